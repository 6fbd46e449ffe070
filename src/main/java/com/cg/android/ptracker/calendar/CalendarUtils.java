package com.cg.android.ptracker.calendar;

import android.content.Context;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ReminderUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarUtils {


    private static final String TAG = CalendarUtils.class.getSimpleName();
    /**
     * SimpleDateFormat is not thread-safe. These shared instances should be used from one thread
     * only.
     */
    public static SimpleDateFormat dateWithDay = new SimpleDateFormat("EEE, MMM dd");
    public static SimpleDateFormat dateWithoutDay = new SimpleDateFormat(", MMM dd");

    public static final TimeZone UTCTimeZone = TimeZone.getTimeZone("UTC");

    /**
     * Calculates and returns the date from the index of the date
     *
     * @param dayIndex  index of the date (CgUtils.MAX_DAYS for Today)
     * @param getInUTC boolean specifying if date needs to be returned in UTC
     * @return Calendar object representing date at 12:00 am with corresponding day id
     */
    public static Calendar getDateForSelectedDay(int dayIndex, boolean getInUTC) {

        // Converts the index into days back from today: MAX_DAYS gives 0 and MAX_DAYS - 1 gives 1.
        dayIndex = CgUtils.MAX_DAYS - dayIndex;
        //first find day in local time zone
        Calendar todayCal = Calendar.getInstance(TimeZone.getDefault());
        // Adding to DAY_OF_YEAR rolls over year boundaries.
        todayCal.add(Calendar.DAY_OF_YEAR, -dayIndex);
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);

        Calendar retCal;
        if (getInUTC) {
            retCal = Calendar.getInstance(UTCTimeZone);
            retCal.setTimeInMillis(ReminderUtils.convertFromLocalToUTC(todayCal
                    .getTimeInMillis()));
        } else {
            retCal = Calendar.getInstance(TimeZone.getDefault());
            retCal.setTimeInMillis(todayCal.getTimeInMillis());
        }

        return retCal;
    }


    /**
     * Calculates and returns the number of days between today and the given date
     *
     * @param date     the date for which the day count needs to be calculated
     * @param getInUTC boolean specifying if today needs to be taken in UTC
     * @return number of days from the date to today
     */

    public static int getDayForSelectedDate(Date date, boolean getInUTC) {

        //first find day in local time zone
        Calendar todayCal = getDateForSelectedDay(CgUtils.MAX_DAYS, getInUTC);
        // The result is positive for past dates and negative for future ones.
        Calendar tempCalendar = Calendar.getInstance(TimeZone.getDefault());
        tempCalendar.setTime(date);
        //find difference in milliseconds
        long modResult = todayCal.getTimeInMillis() - tempCalendar.getTimeInMillis();
        CgUtils.showLog(TAG, "mod result: " + modResult % (3600 * 24 * 1000));

        // Across a daylight saving change, the difference between two local midnights is an hour
        // short or long. Adding the DST amount before truncating division turns 2 days 23 h into 3
        // days. 3 days 1 h + 1 h still gives 3.
        if (modResult % (3600 * 24 * 1000) != 0) {
            /**
             * The difference is not a whole number of days, so move it away
             * from zero by the daylight saving offset of the default time zone.
             * */

            modResult += modResult < 0 ? -TimeZone.getDefault().getDSTSavings()
                    : TimeZone.getDefault().getDSTSavings();
        }

        //return day count
        return (int) (modResult / (3600 * 24 * 1000));
    }

    public static String getDateString(Context context, int dayIndex) {
        StringBuilder dayString = new StringBuilder();

        // Today and yesterday get a word prefix before ", MMM dd". Other days are shown as "EEE,
        // MMM dd".
        if (dayIndex == CgUtils.MAX_DAYS) {
            dayString.append(context.getResources().getString(R.string.string_today));
            dayString.append(dateWithoutDay.format(getDateForSelectedDay(dayIndex, false).getTime()));
        } else if (dayIndex == CgUtils.MAX_DAYS - 1) {
            dayString.append(context.getResources().getString(R.string.string_yesterday));
            dayString.append(dateWithoutDay.format(getDateForSelectedDay(dayIndex, false).getTime()));
        } else {
            dayString.append(dateWithDay.format(getDateForSelectedDay(dayIndex, false).getTime()));
        }

        return dayString.toString();
    }

    /**
     * Sets CgUtils.MAX_DAYS to the number of days from 1st Jan, 2012 to today
     */
    public static void setMaxDays() {

        // set today's date to start of day
        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);

        // set start date to 1st Jan, 2012
        Calendar minCal = Calendar.getInstance();
        // Month 0 is January. MILLISECOND is left at its current value. Every day-index conversion
        // offsets from MAX_DAYS, so this must run before any of them.
        minCal.set(2012, 0, 1, 0, 0, 0);

        CgUtils.MAX_DAYS = (int) CgUtils.getDifferenceBetweenDate(minCal.getTimeInMillis(), todayCal.getTimeInMillis(), true);
    }

}
