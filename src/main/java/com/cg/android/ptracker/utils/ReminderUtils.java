package com.cg.android.ptracker.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.medication.MedicationEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.settings.ReminderEntity;
import com.cg.android.ptracker.settings.reminder.ReminderReceiver;

import java.util.List;

/**
 * Reminders of the older screens, scheduled with AlarmManager to settings.reminder.ReminderReceiver
 * with the extras it reads (title, message, notification_repeat_type, notification_time,
 * reminder_entity_id, is_medication_reminder). The reminder types, repeat codes, formats, message
 * texts and time conversions are those of com.cg.android.ptracker.cg.utils.ReminderUtils, which
 * this extends.
 */
public class ReminderUtils extends com.cg.android.ptracker.cg.utils.ReminderUtils {

    /** Request code of the daily reminder's alarm; stored reminders use their id. */
    private static final int DAILY_REMINDER_REQUEST_CODE = 1;
    /** Medication alarms are kept apart from reminder alarms of the same id. */
    private static final int MEDICATION_REQUEST_CODE_OFFSET = 100000;

    /**
     * Schedules (or with cancel, cancels) the daily reminder at the given time, 8:00 today when it
     * is 0, moved on by days until it lies ahead.
     */
    public static void setDailyReminder(Context context, boolean cancel, long timeInLong) {
        if (timeInLong == 0) {
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.set(java.util.Calendar.HOUR_OF_DAY, 8);
            calendar.set(java.util.Calendar.MINUTE, 0);
            calendar.set(java.util.Calendar.SECOND, 0);
            calendar.set(java.util.Calendar.MILLISECOND, 0);
            timeInLong = calendar.getTimeInMillis();
        }
        while (timeInLong < System.currentTimeMillis()) {
            timeInLong += PeriodUtils.ONE_DAY_IN_MILLISECONDS;
        }
        Intent intent = reminderIntent(context, context.getResources().getString(R.string.app_name), "", DAILY, timeInLong, 0, false);
        schedule(context, DAILY_REMINDER_REQUEST_CODE, intent, timeInLong, cancel);
    }

    public static void setPeriodReminder(Context context, ReminderEntity reminderEntity, boolean cancel) {
        setReminder(context, reminderEntity, cancel, true);
    }

    public static void setFertileReminder(Context context, ReminderEntity reminderEntity, boolean cancel) {
        setReminder(context, reminderEntity, cancel, true);
    }

    /**
     * A general reminder goes off at its own time with its title, repeating by its repeat type.
     */
    public static void setGeneralReminder(Context context, ReminderEntity reminderEntity, boolean cancel) {
        Intent intent = reminderIntent(context, reminderEntity.title, "", reminderEntity.repeatType, reminderEntity.time, reminderEntity.id, false);
        schedule(context, reminderEntity.id, intent, reminderEntity.time, cancel);
    }

    /**
     * A period or fertile reminder. With fromPrediction its time is worked out from the next
     * predicted period (or fertile window) start, daysBefore days earlier at the reminder's time of
     * day; without, it goes off at the entity's time. It repeats every cycle (204).
     */
    public static void setReminder(Context context, ReminderEntity reminderEntity, boolean cancel, boolean fromPrediction) {
        long time = reminderEntity.time;
        if (fromPrediction) {
            time = nextReminderTime(context, reminderEntity);
            if (time == 0) {
                cancel = true;
            }
        }
        Intent intent = reminderIntent(context, context.getResources().getString(R.string.app_name),
                getMessage(reminderEntity), PERIODORFERTILE, time, reminderEntity.id, false);
        schedule(context, reminderEntity.id, intent, time, cancel);
    }

    public static void setMedicationReminder(Context context, MedicationEntity medicationEntity, boolean cancel) {
        int repeatType;
        REMINDER_REPEAT_TYPE type = medicationEntity.reminderRepeatType;
        if (type == REMINDER_REPEAT_TYPE.DAILY) {
            repeatType = DAILY;
        } else if (type == REMINDER_REPEAT_TYPE.WEEKLY) {
            repeatType = WEEKLY;
        } else if (type == REMINDER_REPEAT_TYPE.MONTHLY) {
            repeatType = MONTHLY;
        } else {
            repeatType = NOREPEAT;
        }
        Intent intent = reminderIntent(context, medicationEntity.medicationName,
                context.getResources().getString(R.string.string_medications), repeatType,
                medicationEntity.reminderTime, medicationEntity.id, true);
        schedule(context, MEDICATION_REQUEST_CODE_OFFSET + medicationEntity.id, intent, medicationEntity.reminderTime,
                cancel || !medicationEntity.isReminder);
    }

    /**
     * Reschedules every period and fertile reminder (on a background thread), e.g. after the
     * periods or the cycle changed.
     */
    public static void asyncResetReminders(final Context context) {
        runAsync(context, false);
    }

    /**
     * Cancels every period and fertile reminder (on a background thread), e.g. during a pregnancy.
     */
    public static void asyncDisableReminders(final Context context) {
        runAsync(context, true);
    }

    private static void runAsync(final Context context, final boolean cancel) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ReminderEntity> reminders = ReminderEntity.getAllFertileAndPeriodReminders(appContext);
                if (reminders == null) {
                    return;
                }
                for (ReminderEntity reminderEntity : reminders) {
                    setReminder(appContext, reminderEntity, cancel || !reminderEntity.isReminder, true);
                }
            }
        }).start();
    }

    private static long nextReminderTime(Context context, ReminderEntity reminderEntity) {
        List<PeriodEntity> periods = PeriodEntity.getAllPeriodEntities(context);
        List<PeriodEntity> upcoming = PeriodUtils.getPredictedPeriodEntityList(context, periods);
        if (reminderEntity.reminderType == REMINDER_TYPE.FERTILE) {
            upcoming = PeriodUtils.getCombinedFertileEntityList(context, periods, upcoming);
        }
        long start = 0;
        if (upcoming != null) {
            for (PeriodEntity periodEntity : upcoming) {
                if (periodEntity.startDate > System.currentTimeMillis()) {
                    start = periodEntity.startDate;
                    break;
                }
            }
        }
        if (start == 0) {
            return 0;
        }
        long time = start - getTimeDifferenceToSave(reminderEntity.daysBefore, reminderEntity.time);
        while (time < System.currentTimeMillis()) {
            time += PeriodUtils.getPeriodCycle(context) * PeriodUtils.ONE_DAY_IN_MILLISECONDS;
        }
        return time;
    }

    static String getMessage(ReminderEntity entity) {
        StringBuilder message = new StringBuilder();
        if (entity.reminderType == REMINDER_TYPE.PERIOD) {
            message.append("Your cycle is starting in ").append(entity.daysBefore).append(entity.daysBefore == 1 ? " day." : " days.");
        }
        if (entity.reminderType == REMINDER_TYPE.FERTILE) {
            message.append("You're fertile in ").append(entity.daysBefore).append(entity.daysBefore == 1 ? " day." : " days.");
        }
        return message.toString();
    }

    private static Intent reminderIntent(Context context, String title, String message, int repeatType, long time, int id, boolean isMedication) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(MESSAGE, message);
        intent.putExtra(NOTIFICATION_REPEAT_TYPE, repeatType);
        intent.putExtra(NOTIFICATION_TIME, time);
        intent.putExtra(REMINDER_ENTITY_ID, id);
        intent.putExtra(IS_MEDICATION_REMINDER, isMedication);
        return intent;
    }

    private static void schedule(Context context, int requestCode, Intent intent, long time, boolean cancel) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (cancel) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }
}
