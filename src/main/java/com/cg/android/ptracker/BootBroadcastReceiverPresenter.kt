/*
 * When told the device booted, builds a one-time work request for NotificationWorker with no
 * constraints or input data and enqueues it on the default WorkManager instance.
 */
package com.cg.android.ptracker

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.cg.android.ptracker.utils.NotificationWorker

class BootBroadcastReceiverPresenter {
    fun notifyPresenterOfBootBroadcastReceived(context:Context){
        val notificationWorkRequest:OneTimeWorkRequest = OneTimeWorkRequest.Builder(NotificationWorker::class.java)
                .build()
        val workManager = WorkManager.getInstance()
        workManager.enqueue(notificationWorkRequest)
    }
}
