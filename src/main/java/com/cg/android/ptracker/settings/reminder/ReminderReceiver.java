/*
 * Handles a reminder alarm broadcast by choosing the notification text, scheduling the next
 * occurrence, and then posting a notification with sound and a short vibration. The intent extras
 * carry the title, message, repeat type, scheduled time and an optional entity id. A non-zero id
 * loads either a medication entity or a reminder entity, and that choice decides which
 * ReminderUtils call receives the advanced time. Rescheduling runs before the notification is
 * built. Repeat codes handled are 200 daily, 201 weekly, 202 thirty days and 204 one period cycle.
 */
package com.cg.android.ptracker.settings.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.medication.MedicationEntity;
import com.cg.android.ptracker.onboarding.SplashScreen;
import com.cg.android.ptracker.settings.ReminderEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.cg.android.ptracker.utils.ReminderUtils;

import java.util.Random;

public class ReminderReceiver extends BroadcastReceiver {

    private static final String TAG = ReminderReceiver.class.getSimpleName();

    /**
     * Each call loads at most one of these from the id extra, and a non-null medicationEntity
     * selects the medication rescheduling branch.
     */
    ReminderEntity reminderEntity = null;
    MedicationEntity medicationEntity = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        CgUtils.showLog(TAG, "On recive Notification");

        showNotification(context, intent);
    }

    private void showNotification(Context context, Intent intent) {
        // Default preferences hold the daily-reminder phrase settings read below.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        CgUtils.showLog(TAG, "Notification");

        CharSequence title = intent.getExtras().getString("title");
        CharSequence notificationText;
        // Only a daily reminder (type 200) with an empty message gets generated text: the saved
        // custom phrase when random phrases are off (falling back to "test" if none is stored),
        // otherwise a random phrase from ReminderUtils. Every other case shows the message extra
        // as given.
        if (intent.getExtras().getInt("notification_repeat_type") == 200 && intent.getExtras().getString("message").equals("")) {
            if (!sharedPreferences.getBoolean("random_phrases_in_reminder", true)) {
                notificationText = sharedPreferences.getString("daily_reminder_custom_phrase", "test");
            } else {
                notificationText = ReminderUtils.getRandomMsgForDailyReminder(context);
            }
        } else {
            notificationText = intent.getExtras().getString("message");
        }

        // The next occurrence is computed from this scheduled time rather than from the current
        // clock, so later occurrences stay on the original schedule instead of shifting with
        // delivery time.
        long notificationTime = intent.getExtras().getLong("notification_time");
        int id = intent.getExtras().getInt("reminder_entity_id");

        // getInt yields 0 when the extra is absent, so 0 means no stored entity, and only the
        // daily branch below has a path for that case.
        if (id != 0) {
            if (intent.getExtras().getBoolean("is_medication_reminder")) {
                medicationEntity = MedicationEntity.getMedicationEntityByID(context,id);
            } else {
                reminderEntity = ReminderEntity.getReminderEntityByID(context, id);
            }
        }

        // For medication reminders, the new time is written to reminderTime and passed to
        // setMedicationReminder, and unknown repeat types are not rescheduled.
        if (medicationEntity != null) {
            switch (intent.getExtras().getInt("notification_repeat_type")) {
                case 200:
                    //daily
                    notificationTime = notificationTime + 24 * 60 * 60 * 1000;
                    medicationEntity.reminderTime = notificationTime;
                    ReminderUtils.setMedicationReminder(context, medicationEntity, false);
                    break;

                case 201:
                    //weekly
                    notificationTime = notificationTime + 24 * 60 * 60 * 1000 * 7;
                    medicationEntity.reminderTime = notificationTime;
                    ReminderUtils.setMedicationReminder(context, medicationEntity, false);
                    break;

                case 202:
                    //monthly
                    notificationTime = notificationTime + 24 * 60 * 60 * 1000L * 30;
                    medicationEntity.reminderTime = notificationTime;
                    ReminderUtils.setMedicationReminder(context, medicationEntity, false);
                    break;

                default:
                    break;
            }
        } else {
            switch (intent.getExtras().getInt("notification_repeat_type")) {
                case 200:
                    //daily
                    notificationTime = notificationTime + 24 * 60 * 60 * 1000;
                    if (reminderEntity != null) {
                        reminderEntity.time = notificationTime;
                        ReminderUtils.setGeneralReminder(context, reminderEntity, false);
                    } else {
                        ReminderUtils.setDailyReminder(context, false, notificationTime);
                    }
                    break;

                case 201:
                    //weekly
                    notificationTime = notificationTime + 24 * 60 * 60 * 1000 * 7;
                    reminderEntity.time = notificationTime;
                    ReminderUtils.setGeneralReminder(context, reminderEntity, false);
                    break;

                case 202:
                    //monthly
                    notificationTime = notificationTime + 24 * 60 * 60 * 1000L * 30;
                    reminderEntity.time = notificationTime;
                    ReminderUtils.setGeneralReminder(context, reminderEntity, false);
                    break;

                case 204:
                    // Advances by the cycle length in days from PeriodUtils, computed in long
                    // through 24L; a 28-day cycle adds 2,419,200,000 ms. This type goes to
                    // setReminder rather than setGeneralReminder.
                    notificationTime = notificationTime + PeriodUtils.getPeriodCycle(context) * 24L * 60 * 60 * 1000;
                    reminderEntity.time = notificationTime;
                    ReminderUtils.setReminder(context, reminderEntity, false, false);
                    break;

                default:
                    break;
            }
        }


        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);

            notification.setSmallIcon(R.mipmap.ic_launcher);

            notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher));
            // Tapping dismisses the notification.
            notification.setAutoCancel(true);

            // Set pending intent
            Intent callIntent = new Intent(context, SplashScreen.class);
            callIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, callIntent, 0);
            notification.setContentText(notificationText);
            notification.setContentTitle(title);
            notification.setContentIntent(contentIntent);
            Notification notification1 = notification.getNotification();
            notification1.flags |= Notification.FLAG_AUTO_CANCEL;
            // The notification id is a clock-seeded random number in 0..9999, so separate
            // reminders usually get their own entries instead of replacing one another.
            Random mRandom = new Random(System.currentTimeMillis());
            int rand = mRandom.nextInt(10000);
            // Plays the device's default notification sound.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notification.setSound(uri);
            mNM.notify(rand, notification.build());
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Adds a 300 ms vibration on top of the notification.
            v.vibrate(300);
    }
}
