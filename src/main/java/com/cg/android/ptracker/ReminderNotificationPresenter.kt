/*
 * Turns a reminder broadcast into a shown notification. notifyPresenterOnReceive reads the id
 * bundle from the intent, loads either a Reminder or the UserSetting from DBDataSource, and passes
 * it to processReminder or processUserSetting. Each of those first asks SLUtils to schedule the
 * next alarm if needed, then builds the body text and calls back into the receiver given to the
 * constructor, with a fixed title and the model's hashCode as the id.
 */
package com.cg.android.ptracker

import android.content.Context
import android.content.Intent
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.Reminder
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.utils.SLUtils
import java.util.Random

class ReminderNotificationPresenter
/**
 * constructor
 * @param reminderNotificationBroadcastReceiver : the  [ReminderNotificationBroadcastReceiver]
 */
(var reminderNotificationBroadcastReceiver: ReminderNotificationBroadcastReceiver) {

    /**
     * notify  presenter when to display notification .
     * processes the input [Intent] to determine which notification type to display.
     * @param context : the [Context]
     * @param intent : the [Intent]
     */
    fun notifyPresenterOnReceive(context: Context, intent: Intent) {
        val dbDataSource = DBDataSource.getInstance(context)

        val broadcastDataBundle = intent.getBundleExtra("NOTIFICATION_BUNDLE_KEY")
        // A missing key yields an empty string, so the blank checks below skip that branch instead
        // of failing.
        val reminderId = broadcastDataBundle.getString("REMINDER_MODEL_ID_KEY", "")
        val userSettingId = broadcastDataBundle.getString("USER_SETTING_MODEL_ID_KEY", "")

        // A reminder id takes precedence over a setting id; if both are blank, nothing is shown.
        if (!reminderId.isBlank()) {
            val reminder = dbDataSource.getReminderWithId(reminderId)
            // If no reminder has this id, the not-null assertion throws a NullPointerException.
            processReminder(context, dbDataSource, reminder!!)
        } else if (!userSettingId.isBlank()) {
            val userSetting = dbDataSource.userSetting
            processUserSetting(context, userSetting)
        }
    }

    fun processReminder(context: Context, dbDataSource: DBDataSource, reminder: Reminder) {
        SLUtils.scheduleReminderIfNeeded(context, dbDataSource, reminder)

        val contentString = SLUtils.generateReminderContentString(context, reminder)

        reminderNotificationBroadcastReceiver.notifyViewToDisplayNotification(context,
                "Period Tracker",
                contentString,
                reminder.hashCode())
    }

    fun processUserSetting(context: Context, userSetting: UserSetting) {
        SLUtils.scheduleDailyReminderIfNeeded(context, userSetting)

        // use the custom phrase unless it is switched off, otherwise pick a random built-in phrase
        val contentString =
                if (userSetting.dailyReminderCustomPhraseOff == 0) {
                    userSetting.dailyReminderCustomPhrase
                } else {
                    val phraseArray = context.resources.getStringArray(R.array.daily_reminder_phrases)
                    // nextInt(size) gives an index from 0 to size - 1, so with 5 phrases it picks
                    // index 0 to 4; an empty array would throw an IllegalArgumentException.
                    phraseArray[Random().nextInt(phraseArray.size)]
                }

        reminderNotificationBroadcastReceiver.notifyViewToDisplayNotification(context,
                "Period Tracker",
                contentString,
                userSetting.hashCode())
    }
}
