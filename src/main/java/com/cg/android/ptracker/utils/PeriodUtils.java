/*
 * Static helpers for a period tracker: shared date formats, cycle settings read from the default
 * SharedPreferences, expansion of period records into day-by-day dates, and prediction of future
 * periods and fertile windows. Predictions chain together: getPredictedPeriodEntityList steps
 * forward using getPeriodCycle and getPeriodDuration, getFertileEntityList places a window using
 * getOvulationDay, and getCombinedFertileEntityList merges fertile windows for recorded and
 * predicted periods. Index 0 of a recorded list is treated as the latest entry. The four format
 * fields stay null until InitializeDateFormats runs, so it must be called before any of them is
 * used.
 */
package com.cg.android.ptracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cg.android.ptracker.home.top.PeriodEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PeriodUtils {

    private static final String TAG = PeriodUtils.class.getSimpleName();

    /**
     * The product is 86,400,000, which still fits in an int before it is widened to long.
     */
    public static final long ONE_DAY_IN_MILLISECONDS = 60 * 60 * 24 * 1000;

    public static final int DEFAULT_PREGNANCY_DURATION = 276;

    public static SimpleDateFormat periodLogStartDateFormat;

    public static SimpleDateFormat periodLogEndDateFormat;

    public static SimpleDateFormat headerExpectedEndDateFormat;

    public static SimpleDateFormat headerExpectedEndDateFormatWithComma;

    public static final int RUNNING_PERIOD = 101;

    public static final int NEXT_PERIOD_IN = 102;

    public static final int LATE_ON_PERIOD = 103;

    public static final int DURING_PREGNANCY = 104;

    public static final int PERIOD_START = 105;

    public static final int START_DATE = 0;

    public static final int DUE_DATE = 1;

    public static final int ADD_NEW_PERIOD = 0;

    public static final int EDIT_PERIOD = 1;

    public static final int EDIT_PREGNANCY = 2;


    public static final String SELECTED_PERIOD_ID = "selected_period_id";

    public static final String IS_PREGNANCY_RECORD = "is_pregnancy_record";

    public static final String IS_RUNNING_PERIOD = "is_running_period";

    public static final String PERIOD_ENTITY_ID_FOR_HEADER = "period_entity_id_for_header";



    public static final String CALLED_FROM = "called_from";
    public static final String CALLED_TO = "called_to";
    public static final String CLICKED_ON = "clicked_on";


    public static final String AVERAGE_CYCLE_VALUE = "average_cycle_value";
    public static final String AVERAGE_DURATION_VALUE = "average_duration_value";

    public static final int REQUEST_CODE_FOR_HEADER = 1000;
    public static final int FERTILE_PERIOD_COUNT = 13;
    public static final int PREDICTED_PERIOD_COUNT = 12;

    /**
     * Method initialize date format instances
     */
    public static void InitializeDateFormats() {
        // These fields are created here and are not final, so a later call replaces the shared
        // instances used everywhere.
        periodLogStartDateFormat = new SimpleDateFormat("MMM d");
        periodLogEndDateFormat = new SimpleDateFormat("MMM d, yyyy");
        headerExpectedEndDateFormat = new SimpleDateFormat("EEE MMM d");
        headerExpectedEndDateFormatWithComma = new SimpleDateFormat("EEE, MMM d");

        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        // Only the two log formats get an explicit zone; the two header formats keep the zone
        // SimpleDateFormat picks up when it is created.
        periodLogStartDateFormat.setTimeZone(TimeZone.getDefault());
        periodLogEndDateFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Method to return instance of date from a specific long
     */
    public static Date getDateInstanceForLong(long dateInLong){
        // The zone affects only calendar fields; the returned Date holds exactly the same instant
        // as the argument.
        Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
        mCalendar.setTimeInMillis(dateInLong);
        return mCalendar.getTime();
    }

    /**
     * Method to get user's cycle duration
     */
    public static int getPeriodCycle(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored default_cycle value, or 28 if none is stored, is the answer unless the user
        // turned off the default-duration switch.
        int cycle = preferences.getInt("default_cycle", 28);
        if (!preferences.getBoolean("show_default_cycle_duration", true)) {
            // With the switch off, the saved average wins; the default cycle value is used only
            // when no average has been stored yet.
            cycle = preferences.getInt(PeriodUtils.AVERAGE_CYCLE_VALUE, cycle);
        }
        return cycle;
    }

    /**
     * Method to get user's period duration
     */
    public static int getPeriodDuration(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Mirrors getPeriodCycle: default_duration, or 5 if none is stored, unless the switch is
        // off and an average is stored.
        int duration = preferences.getInt("default_duration", 5);
        if (!preferences.getBoolean("show_default_cycle_duration", true)) {
            duration = preferences.getInt(PeriodUtils.AVERAGE_DURATION_VALUE, duration);
        }
        return duration;
    }

    /**
     * Method to get user's ovulation day. By default it is 14 days before the start of the next period
     */
    public static int getOvulationDay(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A count of days before the next period starts; getFertileEntityList subtracts it from a
        // period's start date.
        return preferences.getInt("ovulation_day_value", 14);
    }

    /**
     * Returns each day from the start date to the end date, or up to now for a running period
     */
    private static List<Date> getDatesInPeriodEntity(PeriodEntity periodEntity){
        List<Date> dateList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // The start is cut back to local midnight so each listed Date marks the beginning of a
        // day, whatever time was stored.
        calendar.setTimeInMillis(periodEntity.startDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // An endDate of 0 marks a period still running, which the else branch extends through
        // today.
        if(periodEntity.endDate != 0L){
            // The bound is the raw endDate, so a day counts whenever its midnight is not after the
            // end; start Jan 1 10:00 with end Jan 3 00:00 yields Jan 1, 2 and 3. If the end falls
            // before the start's midnight, the list is empty.
            while(calendar.getTimeInMillis() <= periodEntity.endDate){
                dateList.add(calendar.getTime());
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
        }else if(periodEntity.endDate == 0L){
            // The current time is read again on every pass, so the range runs from the start day
            // through today.
            while(calendar.getTimeInMillis() <= System.currentTimeMillis()){
                dateList.add(calendar.getTime());
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
        return dateList;
    }

    /**
     * Convert period entity list to date list, including only period dates, not pregnancy
     */
    public static List<Date> getDatesInPeriodEntityListExcludingPregnancy(List<PeriodEntity> periodEntityList){
        List<Date> periodDatesList = new ArrayList<>();
        for(PeriodEntity periodEntity : periodEntityList){
            if(!periodEntity.isPregnant){
                // Dates from separate entries are appended in input order and are neither sorted
                // nor de-duplicated.
                periodDatesList.addAll(getDatesInPeriodEntity(periodEntity));
            }
        }
        return periodDatesList;
    }

    /**
     * Get pregnancy dates from entity list
     */
    public static List<Date> getPregnancyDatesInPeriodEntityList(List<PeriodEntity> periodEntityList){
        List<Date> periodDatesList = new ArrayList<>();
        for(PeriodEntity periodEntity : periodEntityList){
            if(periodEntity.isPregnant){
                periodDatesList.addAll(getDatesInPeriodEntity(periodEntity));
            }
        }
        return periodDatesList;
    }

    /**
     * Get pregnancy due dates from entity list
     */
    public static List<Date> getPregnancyDueDatesInPeriodEntityList(List<PeriodEntity> periodEntityList){
        List<Date> periodDatesList = new ArrayList<>();
        for(PeriodEntity periodEntity : periodEntityList){
            if(periodEntity.isPregnant){
                Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
                // The due date is the pregnancy record's endDate exactly as stored, with no cut
                // back to midnight.
                mCalendar.setTimeInMillis(periodEntity.endDate);
                periodDatesList.add(mCalendar.getTime());
            }
        }
        return periodDatesList;
    }

    /**
     * Convert period entity list to date list, including both period and pregnancy dates
     */
    public static List<Date> getDatesInPeriodEntityList(List<PeriodEntity> periodEntityList){
        List<Date> periodDatesList = new ArrayList<>();
        for(PeriodEntity periodEntity : periodEntityList){
            periodDatesList.addAll(getDatesInPeriodEntity(periodEntity));
        }
        return periodDatesList;
    }

    /**
     * Returns list of dates, on which user had ovulation, first day of ovulation
     */
    public static List<Date> getOvulationDates(List<PeriodEntity> fertilePeriodEntities){
        List<Date> ovulationDates = new ArrayList<>();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        for (PeriodEntity entity : fertilePeriodEntities) {
            // A fertile window from getFertileEntityList ends one day after ovulation, so its end
            // date minus one day, taken at midnight, gives the ovulation day; a window ending Mar
            // 7 yields Mar 6.
            calendar.setTimeInMillis(entity.endDate);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            ovulationDates.add(calendar.getTime());
        }
        return ovulationDates;
    }

    /**
     * Method to get next 12 predicted periods, starting from last period entry
     */
    public static List<PeriodEntity> getPredictedPeriodEntityList(Context context, List<PeriodEntity> existingPeriodList){

        // The result is null for a null or empty input, empty when the latest entry is a
        // pregnancy, and otherwise exactly PREDICTED_PERIOD_COUNT entries.
        List<PeriodEntity> predictedPeriodEntityList = null;

        if(existingPeriodList != null && existingPeriodList.size() > 0){
            predictedPeriodEntityList = new ArrayList<>();
            /**
             * Get last period entry
             */
            PeriodEntity lastPeriodEntity = existingPeriodList.get(0);
            /**
             * If last entry is a pregnancy, predict no periods
             */
            if(!lastPeriodEntity.isPregnant){
                do {
                    Calendar mPredictedPeriodStartCalendar = Calendar.getInstance(TimeZone.getDefault());
                    Calendar mPredictedPeriodEndCalendar = Calendar.getInstance(TimeZone.getDefault());
                    PeriodEntity predictedPeriodEntity = new PeriodEntity();
                    mPredictedPeriodStartCalendar.setTimeInMillis(lastPeriodEntity.startDate);
                    // Each prediction starts one cycle after the previous start; with a 28-day
                    // cycle and a 5-day duration, a last start of Jan 1 gives Jan 29 to Feb 2,
                    // then Feb 26 to Mar 1.
                    mPredictedPeriodStartCalendar.add(Calendar.DAY_OF_YEAR, getPeriodCycle(context));
                    mPredictedPeriodEndCalendar.setTimeInMillis(mPredictedPeriodStartCalendar.getTimeInMillis());
                    // The minus one makes the end inclusive, so a 5-day duration spans start
                    // through start plus 4 days.
                    mPredictedPeriodEndCalendar.add(Calendar.DAY_OF_YEAR, getPeriodDuration(context) - 1);
                    predictedPeriodEntity.startDate =  mPredictedPeriodStartCalendar.getTimeInMillis();
                    predictedPeriodEntity.endDate = mPredictedPeriodEndCalendar.getTimeInMillis();
                    // Each new entry becomes the base for the next one, so predictions chain
                    // forward from the latest recorded start.
                    lastPeriodEntity = predictedPeriodEntity;
                    predictedPeriodEntityList.add(predictedPeriodEntity);
                }while(predictedPeriodEntityList.size() < PREDICTED_PERIOD_COUNT);
            }
        }
        return predictedPeriodEntityList;
    }

    /**
     * Expected list of fertile periods, for existing and predicted periods
     * Current list of existing periods for past dates
     * list of future predicted period dates
     */
    public static List<PeriodEntity> getCombinedFertileEntityList(Context context, List<PeriodEntity> existingPeriodList, List<PeriodEntity> futurePeriodList){

        List<PeriodEntity> periodEntities = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once, this flag decides whether the merged list is cut back after it is built.
        boolean isPregnant = preferences.getBoolean("is_pregnant", false);

        // The result stays null only when both inputs are null; if either is non-null, an empty
        // list is returned even when nothing is added.
        if(existingPeriodList != null || futurePeriodList != null){
            periodEntities = new ArrayList<>();
        }

        if(existingPeriodList != null && existingPeriodList.size() > 0){
            periodEntities.addAll(getFertileEntityList(context, existingPeriodList));
            // Recorded input is newest first, so reversing puts past windows in date order ahead
            // of the future windows appended next.
            Collections.reverse(periodEntities);
        }

        if(futurePeriodList != null && futurePeriodList.size() > 0){
            periodEntities.addAll(getFertileEntityList(context, futurePeriodList));
        }

        if(isPregnant && periodEntities != null){
            int pregnancyDateCount = 0;
            // The count covers only recorded entries that are not pregnancies, which is how many
            // of the oldest-first windows at the front are kept.
            if(existingPeriodList != null) for(PeriodEntity entity : existingPeriodList){
                if(!entity.isPregnant){
                    pregnancyDateCount++;
                }

            }

            // Removing from the back keeps lower indexes valid; with 3 recorded entries (one a
            // pregnancy) plus 12 predicted, 15 windows drop to the first 2, so no future windows
            // survive.
            for(int i = periodEntities.size() -1; i >= pregnancyDateCount ;i--){
                periodEntities.remove(i);
            }


            CgUtils.showLog(TAG, "Fertile list size: "+ periodEntities.size());

        }

        return periodEntities;
    }

    /**
     * Method to predict fertile period entities for given list period entities
     */
    public static List<PeriodEntity> getFertileEntityList(Context context, List<PeriodEntity> periodEntityList){
        List<PeriodEntity> predictedFertileEntityList = null;
        if(periodEntityList != null && periodEntityList.size() > 0){
            predictedFertileEntityList = new ArrayList<>();
            for(PeriodEntity periodEntity : periodEntityList){

                Calendar mFertilePeriodStartCalendar = Calendar.getInstance(TimeZone.getDefault());
                Calendar mFertilePeriodEndCalendar = Calendar.getInstance(TimeZone.getDefault());

                mFertilePeriodStartCalendar.setTimeInMillis(periodEntity.startDate);
                // The window opens ovulation day plus 5 days before the period's start; with 14, a
                // start of Mar 20 gives Mar 1.
                mFertilePeriodStartCalendar.add(Calendar.DAY_OF_YEAR, -getOvulationDay(context) - 5 );

                mFertilePeriodEndCalendar.setTimeInMillis(mFertilePeriodStartCalendar.getTimeInMillis());
                // Adding 6 makes a 7-day inclusive window, Mar 1 to Mar 7 in that example: five
                // days before ovulation on Mar 6, that day, and one after.
                mFertilePeriodEndCalendar.add(Calendar.DAY_OF_YEAR, 6);

                // Only the two dates are set on the new entity; the window is not linked to the
                // period it came from.
                PeriodEntity fertilePeriodEntity = new PeriodEntity();
                fertilePeriodEntity.startDate = mFertilePeriodStartCalendar.getTimeInMillis();
                fertilePeriodEntity.endDate = mFertilePeriodEndCalendar.getTimeInMillis();
                predictedFertileEntityList.add(fertilePeriodEntity);

            }
        }
        return predictedFertileEntityList;
    }

    /**
     * Returns null for a null or empty input, otherwise the non-pregnancy entries in their
     * original order; the entries themselves are shared with the input list, not copied.
     */
    public static List<PeriodEntity> getPeriodEntityListExcludingPregnancy(List<PeriodEntity> existingPeriodList){
        List<PeriodEntity> retPeriodEntityList = null;
        if(existingPeriodList != null && existingPeriodList.size() > 0){
            retPeriodEntityList = new ArrayList<>();
            for(PeriodEntity periodEntity : existingPeriodList){
                if(!periodEntity.isPregnant){
                    retPeriodEntityList.add(periodEntity);
                }
            }
        }
        return retPeriodEntityList;
    }

}
