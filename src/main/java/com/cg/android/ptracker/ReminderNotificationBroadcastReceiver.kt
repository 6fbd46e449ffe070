/*
 * Receives a broadcast and, only when both context and intent are non-null, hands them to a new
 * ReminderNotificationPresenter built with this receiver, so the presenter can call back into it.
 * notifyViewToDisplayNotification builds a high-priority notification that opens StartActivity
 * with its parent back stack.
 */
package com.cg.android.ptracker

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder

import com.cg.android.ptracker.activities.StartActivity

class ReminderNotificationBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let { nonNullContext ->
            intent?.let { nonNullIntent ->
                ReminderNotificationPresenter(this).notifyPresenterOnReceive(nonNullContext,
                        nonNullIntent)
            }
        }
    }

    /*
     * Called by the presenter to show a reminder notification that opens the start screen. */
    fun notifyViewToDisplayNotification(context: Context, contentTitle: String,
                                        contentString: String, hashCode: Int)
    {
        val intent: Intent = Intent(context, StartActivity::class.java)

        // hashCode is also the PendingIntent request code, so equal values share one
        // PendingIntent, which FLAG_UPDATE_CURRENT refreshes.
        val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(context)

        // Adds the intent together with its parent stack.
        stackBuilder.addNextIntentWithParentStack(intent)

        // Gets a PendingIntent containing the entire back stack.
        val resultPendingIntent: PendingIntent = stackBuilder
                .getPendingIntent(hashCode, PendingIntent.FLAG_UPDATE_CURRENT)!!

        // The channel id is "channel_id_" followed by the package name.
        val channelId: String = "channel_id_${context.packageName}"

        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(context,
                channelId)

        with (notificationBuilder) {
            setSmallIcon(R.drawable.ic_notification)
            setContentTitle(contentTitle)
            setContentText(contentString)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setContentIntent(resultPendingIntent)
            // The shared key lets the system bundle these reminders together.
            setGroup(GROUP_KEY_REMINDER)
            // Tapping the notification dismisses it.
            setAutoCancel(true)
        }

        val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)

        // The hash code also serves as the notification id.
        notificationManager.notify(hashCode, notificationBuilder.build())
    }

    companion object {
        val GROUP_KEY_REMINDER: String = "group_key_reminder"
    }
}
