/*
 * Runs as a WorkManager task that loads the stored user settings and schedules the app's reminders
 * again, reporting success or failure back to WorkManager.
 */
package com.cg.android.ptracker.utils

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.UserSetting

/**
 * Schedule notification in WorkManager
 */
class NotificationWorker(val context: Context, val params: WorkerParameters) :
        Worker(context, params) {

    /**
     * Any exception from the database or from scheduling becomes Result.failure, so WorkManager
     * does not retry this run.
     */
    override fun doWork(): Result {
        return try {
            initializeNotifications(context)
            Result.success()
        }
        catch (e: Exception) {
            Result.failure()
        }
    }

    /**
     * Initialize notification
     *
     * @param context context to use
     */
    private fun initializeNotifications(context: Context) {
        val dbDataSource = DBDataSource.getInstance(context)
        val userSetting: UserSetting = dbDataSource.userSetting
        // Reminders based on the data source are scheduled first, then the daily reminder from the
        // settings read above.
        SLUtils.scheduleAllReminderIfNeeded(context, dbDataSource)
        SLUtils.scheduleDailyReminderIfNeeded(context, userSetting)
    }
}
