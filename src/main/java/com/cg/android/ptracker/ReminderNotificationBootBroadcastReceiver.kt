/*
 * On any broadcast, passes the context to a new BootBroadcastReceiverPresenter; a null context is
 * ignored.
 */
package com.cg.android.ptracker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ReminderNotificationBootBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        context?.apply {
            BootBroadcastReceiverPresenter().notifyPresenterOfBootBroadcastReceived(this)
        }
    }
}
