/*
 * Helpers for reminders: key and code constants, formatters, message and label builders, and time
 * computations for daily and period reminders. setPeriodReminder takes PeriodUtils predictions and
 * picks the first predicted start after now. It then shifts that start back by the reminder's
 * days-before and forward by its time of day, using getTimeDifferenceToSave. After a DST
 * correction, it steps forward whole cycles until the time is no longer in the past. The two
 * convert methods carry a calendar date between the local zone and UTC, setting the result to
 * midnight.
 */
package com.cg.android.ptracker.cg.utils;

import android.content.Context;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.cg.models.PeriodEntity;
import com.cg.android.ptracker.cg.models.ReminderEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

public class ReminderUtils {
    private static final String TAG = ReminderUtils.class.getSimpleName();
    public static SimpleDateFormat generalReminderDateTimeFormat = new SimpleDateFormat("M/dd/yy h:mm a");
    //used to display time alone for daily reminder
    public static SimpleDateFormat reminderTimeFormat = new SimpleDateFormat("hh:mm a");
    //Daily reminder random phrases
    public static String[] dailyReminderRandomPhrases;
    public static final String phrase = "P.Tracker";

    public static final String DAILY_REMINDER_TIME = "daily_reminder_time";
    public static final String NOTIFICATION_TIME = "notification_time";
    public static final String SELECTED_REMINDER_ID = "selected_reminder_id";
    public static final String REMINDER_ENTITY_ID = "reminder_entity_id";
    public static final String IS_MEDICATION_REMINDER = "is_medication_reminder";
    public static final String NOTIFICATION_REQUEST_CODE = "notification_request_code";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String NOTIFICATION_REPEAT_TYPE = "notification_repeat_type";

    public enum REMINDER_TYPE {
        PERIOD,
        FERTILE,
        GENERAL;
    }

    /**
     * These int codes 200–204 sit alongside the enum below; PERIODORFERTILE has no enum
     * counterpart.
     */
    public static final int DAILY = 200;
    public static final int WEEKLY = 201;
    public static final int MONTHLY = 202;
    public static final int NOREPEAT = 203;
    public static final int PERIODORFERTILE = 204;

    public static enum REMINDER_REPEAT_TYPE {
        NO_REPEAT,
        DAILY,
        WEEKLY,
        MONTHLY;
    }

    /*Offset in milliseconds between the reminder time and the same time moved back by daysbefore days and forward by its hour and minute*/
    public static long getTimeDifferenceToSave(int daysbefore, long timeinlong) {
        Calendar reminderTimeCalendar = Calendar.getInstance(TimeZone.getDefault());
        reminderTimeCalendar.setTimeInMillis(timeinlong);
        Calendar resetTimeCalendar = Calendar.getInstance(TimeZone.getDefault());
        resetTimeCalendar.setTimeInMillis(reminderTimeCalendar.getTimeInMillis());
        // Example: daysbefore 2 and a reminder at 09:30 give reset = time − 2 days + 9 h + 30 min.
        // The result is 48 h − 9 h 30 min = 38 h 30 min in milliseconds, when no DST change falls
        // in the span.
        resetTimeCalendar.add(Calendar.DAY_OF_YEAR, - daysbefore);
        resetTimeCalendar.add(Calendar.HOUR_OF_DAY, reminderTimeCalendar.get(Calendar.HOUR_OF_DAY));
        resetTimeCalendar.add(Calendar.MINUTE, reminderTimeCalendar.get(Calendar.MINUTE));
        return reminderTimeCalendar.getTimeInMillis() - resetTimeCalendar.getTimeInMillis();
    }

    /**
     * Re-reads the phrase array on every call and stores it in the shared static field. nextInt
     * needs a positive bound, so an empty resource array throws IllegalArgumentException.
     */
    public static String getRandomMsgForDailyReminder(Context context) {

        dailyReminderRandomPhrases = context.getResources().getStringArray(R.array.daily_reminder_phrases);
        Random random = new Random();
        int random_number = random.nextInt(dailyReminderRandomPhrases.length);
        String textToshow = dailyReminderRandomPhrases[random_number];
        return textToshow;
    }

    public static void setDailyReminder(Context context, boolean enabledOnSettings, long timeInLong) {
        String notificationTextTitle = context.getResources().getString(R.string.app_name);

        // no time given: default to 8 AM today
        if (timeInLong == 0) {
            // Calendar.getInstance() uses the default zone, so 08:00 is local time, even if that
            // moment has already passed today.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            timeInLong = calendar.getTimeInMillis();
        }
        final int delta = Long.compare(timeInLong, System.currentTimeMillis());
        // checker is true only when the time is strictly in the future; equal or past times give
        // false.
        boolean checker = delta < 0 ? false : delta == 0 ? false : true;

    }

    public static void setPeriodReminder(Context context, ReminderEntity reminderEntity, boolean enabledonSettings) {
        String notificationTextTitle = context.getResources().getString(R.string.app_name);
        String message;
        long timeInLong = reminderEntity.time;
        int daysbefore = reminderEntity.daysBefore;
        //get Predicted Period Entity
        List<PeriodEntity> predictedPeriodList = PeriodUtils.getPredictedPeriodEntityList(context, PeriodEntity.getAllPeriodEntities(context));
        // A value of 0 means no predicted start lies after the current time, which includes null
        // or empty predictions.
        long resetToday = 0;
        if (predictedPeriodList != null) {
            for (PeriodEntity periodEntity : predictedPeriodList) {
                // Predictions are in ascending order, so the first start after now is the nearest
                // upcoming one.
                if (periodEntity.startDate > System.currentTimeMillis()) {
                    resetToday = periodEntity.startDate;
                    break;
                }
            }
        }

        if (resetToday == 0) {
            timeInLong = 0;
        } else {
            // Example: a next start at local midnight, daysBefore 2 and a reminder at 09:30 give
            // start − 38 h 30 min, which is 09:30 two days earlier.
            timeInLong = resetToday - getTimeDifferenceToSave(daysbefore, reminderEntity.time);
            Calendar tempCal = Calendar.getInstance();
            tempCal.setTimeInMillis(resetToday);
            Calendar tempCal1 = Calendar.getInstance();
            tempCal1.setTimeInMillis(timeInLong);
            // Truncating to midnight means only the reminder's day boundary is compared with
            // resetToday.
            tempCal1.set(Calendar.HOUR_OF_DAY,0);
            tempCal1.set(Calendar.MINUTE,0);
            tempCal1.set(Calendar.SECOND,0);
            tempCal1.set(Calendar.MILLISECOND,0);
            // not a whole number of days apart: a DST transition lies in between
            if( (tempCal.getTimeInMillis() - tempCal1.getTimeInMillis()) % PeriodUtils.ONE_DAY_IN_MILLISECONDS != 0){
                // getDSTSavings is the zone's saving amount, commonly one hour, and 0 for zones
                // without DST.
                timeInLong -= TimeZone.getDefault().getDSTSavings();
            }
        }

        while (timeInLong < System.currentTimeMillis()) {
            // Adds whole cycles until the time is no longer before now. A 28-day cycle moves it
            // 2,419,200,000 ms per step.
            timeInLong = timeInLong + (PeriodUtils.getPeriodCycle(context)) * PeriodUtils.ONE_DAY_IN_MILLISECONDS;
        }

        message = getMessage(reminderEntity);
    }

    /**
     * Builds text for PERIOD and FERTILE reminders, using the singular "day" only when daysBefore
     * is exactly 1. Any other type, including GENERAL or null, gives an empty string.
     */
    static String getMessage(ReminderEntity entity) {
        StringBuilder message = new StringBuilder();
        if (entity.reminderType == ReminderUtils.REMINDER_TYPE.PERIOD) {
            message.append("Your cycle is starting in ").append(entity.daysBefore);
            if (entity.daysBefore == 1) {
                message.append(" day.");
            } else {
                message.append(" days.");
            }
        }
        if (entity.reminderType == ReminderUtils.REMINDER_TYPE.FERTILE) {
            message.append("You're fertile in ").append(entity.daysBefore);
            if (entity.daysBefore == 1) {
                message.append(" day.");
            } else {
                message.append(" days.");
            }
        }
        return message.toString();
    }

    /**
     * Produces the number, a space, then the singular or plural string resource; 0 and negative
     * values take the plural.
     */
    public static String getDaysBeforeString(Context context, int daysbefore) {
        StringBuilder builder = new StringBuilder();
        builder.append(daysbefore).append(" ");
        if (daysbefore == 1) {
            builder.append(context.getResources().getString(R.string.string_day_before_lowercase));
        } else {
            builder.append(context.getResources().getString(R.string.string_days_before_lowercase));
        }
        return builder.toString();
    }

    public static long convertFromLocalToUTC(long timeinMillis) {
       /* LOCAL milliseconds *converting to* UTC milliseconds:
       takes the local calendar date and returns midnight of that date in UTC*/
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Example: 23:00 local on the 5th in a zone behind UTC is already the 6th in UTC. The
        // result is still UTC midnight of the 5th, since only the local date fields are copied.
        calendar.setTimeInMillis(timeinMillis);
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar utcCal = Calendar.getInstance(tz);
        utcCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // set(year, month, day, h, m, s) keeps the milliseconds of the current time from
        // getInstance, so they are cleared separately.
        utcCal.set(Calendar.MILLISECOND, 0);
        return utcCal.getTimeInMillis();
    }

    public static long convertFromUTCToLocal(long timeinMillis) {
    /*UTC milliseconds *converting to* LOCAL milliseconds:
    takes the UTC calendar date and returns midnight of that date in the local timezone*/
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar utcCal = Calendar.getInstance(tz);
        utcCal.setTimeInMillis(timeinMillis);

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Only the UTC year, month and day carry over, so the time of day and the offset are
        // dropped. Milliseconds are cleared next for the same reason as in convertFromLocalToUTC.
        calendar.set(utcCal.get(Calendar.YEAR), utcCal.get(Calendar.MONTH), utcCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }
}
