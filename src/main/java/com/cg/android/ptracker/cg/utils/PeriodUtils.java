/*
 * Static helpers for a period tracker. They hold shared constants used as keys and status codes,
 * read cycle length, period duration and ovulation day from the default shared preferences, and
 * expand PeriodEntity records into per-day Date lists. Predictions chain forward from the first
 * entity in the list, adding the cycle length to each start to build twelve future periods.
 * Fertile windows are then found by stepping back from each start by the ovulation day plus five
 * days. The formatter fields have no initial value, so InitializeDateFormats must run before they
 * are used. Each Calendar here uses the device default time zone.
 */
package com.cg.android.ptracker.cg.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cg.android.ptracker.cg.models.PeriodEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PeriodUtils {
    private static final String TAG = PeriodUtils.class.getSimpleName();
    public static final String CALLED_FROM ="called_from";
    public static final int ADD_NEW_PERIOD =0;
    public static final int EDIT_PERIOD = 1;
    public static final int EDIT_PREGNANCY = 2;

    public static final String CALLED_TO = "called_to";
    public static final String CLICKED_ON = "clicked_on";
    public static final int START_DATE = 0;
    public static final int DUE_DATE = 1;
    public static final int REQUEST_CODE_FOR_HEADER = 1000;
    public static final String PERIOD_ENTITY_ID_FOR_HEADER = "period_entity_id_for_header";
    public static final String SELECTED_PERIOD_ID = "selected_period_id";
    public static final String IS_RUNNING_PERIOD = "is_running_period";
    public static final String IS_PREGNANCY_RECORD = "is_pregnancy_record";

    public static final int RUNNING_PERIOD = 101;
    public static final int NEXT_PERIOD_IN = 102;
    public static final int LATE_ON_PERIOD = 103;
    public static final int DURING_PREGNANCY = 104;
    public static final int PERIOD_START = 105;


    public static final String AVERAGE_CYCLE_VALUE = "average_cycle_value";
    public static final String AVERAGE_DURATION_VALUE ="average_duration_value";

    /**
     * Exactly this many entries come out of getPredictedPeriodEntityList, because its do-while
     * stops once the list reaches this size.
     */
    public static final int PREDICTED_PERIOD_COUNT = 12;

    public static final int FERTILE_PERIOD_COUNT = 13;
    public static final int DEFAULT_PREGNANCY_DURATION = 276;


    /* Shared date formats, set up by InitializeDateFormats() */
    public static SimpleDateFormat periodLogStartDateFormat;
    public static SimpleDateFormat periodLogEndDateFormat;
    /**
     * This is a fixed 24 × 60 × 60 × 1000. A gap across a DST change differs from a multiple of it
     * by the DST saving, and setPeriodReminder relies on that to detect such a change.
     */
    public static final long ONE_DAY_IN_MILLISECONDS =86400000;
    public static SimpleDateFormat headerExpectedEndDateFormat;
    public static SimpleDateFormat headerExpectedEndDateFormatWithComma;
    /**
     * Each call creates new formatter instances. The two period-log formats are set to the default
     * zone explicitly; the header formats keep the zone chosen when they are built.
     */
    public static void InitializeDateFormats(){
        periodLogStartDateFormat = new SimpleDateFormat("MMM d");
        periodLogEndDateFormat   = new SimpleDateFormat("MMM d, yyyy");
        headerExpectedEndDateFormat = new SimpleDateFormat("EEE MMM d");
        headerExpectedEndDateFormatWithComma = new SimpleDateFormat("EEE, MMM d");
        TimeZone tz =  TimeZone.getTimeZone("UTC");
        periodLogStartDateFormat.setTimeZone(TimeZone.getDefault());
        periodLogEndDateFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * A default-zone Calendar does not shift the instant, so the result represents the same moment
     * as the input milliseconds.
     */
    public static Date getDateInstanceForLong(long time){
        Calendar cal= Calendar.getInstance(TimeZone.getDefault());
        cal.setTimeInMillis(time);
        return cal.getTime();
    }

    /* When "show_default_cycle_duration" is off, the average value is used,
     * otherwise the default value from the preferences */
    public static int getPeriodCycle(Context context) {
        // 28 is used only when no "default_cycle" value is stored.
        int DEFAULT_CYCLE =28;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        DEFAULT_CYCLE = sharedPreferences.getInt("default_cycle",DEFAULT_CYCLE);
        int cycle = DEFAULT_CYCLE;
        // The switch defaults to true, so with nothing stored the default cycle wins. A missing
        // stored average also falls back to the default cycle.
        if(sharedPreferences.getBoolean("show_default_cycle_duration",true) == false)
            cycle = sharedPreferences.getInt(AVERAGE_CYCLE_VALUE,DEFAULT_CYCLE);
        return cycle;
    }

    /**
     * Uses the same selection as getPeriodCycle, driven by the same "show_default_cycle_duration"
     * switch, with 5 days as the last fallback.
     */
    public static int getPeriodDuration(Context context) {
        int DEFAULT_DURATION =5;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        DEFAULT_DURATION = sharedPreferences.getInt("default_duration",DEFAULT_DURATION);
        int duration = DEFAULT_DURATION;
        if(sharedPreferences.getBoolean("show_default_cycle_duration",true) == false)
            duration = sharedPreferences.getInt(AVERAGE_DURATION_VALUE,DEFAULT_DURATION);
        return duration;
    }
    public static int getOvulationDay(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 14 when no value has been stored.
        int ovulation_day = sharedPreferences.getInt("ovulation_day_value",14);
        return ovulation_day;
    }


    /**
     * Expands one entity into Dates at local midnight, one per calendar day from startDate through
     * endDate inclusive. An endDate of 0 counts up to the current time instead. Example: start Mar
     * 3 14:00 and end Mar 5 09:00 give Mar 3, Mar 4 and Mar 5 at 00:00. An endDate before the
     * start day's midnight gives an empty list.
     */
    private static List<Date> getDatesInPeriodEntity(PeriodEntity entity){
        List<Date> dateList = new ArrayList<>();
        Calendar start=Calendar.getInstance(TimeZone.getDefault());
        start.setTimeInMillis(entity.startDate);
        // Truncating to midnight makes the last day count even when endDate's time of day is
        // earlier than startDate's.
        start.set(Calendar.HOUR_OF_DAY,0);
        start.set(Calendar.MINUTE,0);
        start.set(Calendar.SECOND,0);
        start.set(Calendar.MILLISECOND,0);
        if(entity.endDate!=0) {
            while (start.getTimeInMillis() <= entity.endDate) {
                dateList.add( (start.getTime()));
                // Adding DAY_OF_YEAR follows calendar days, so across a DST change each entry
                // stays at local midnight instead of drifting by an hour.
                start.add(Calendar.DAY_OF_YEAR, 1);
            }
        }else if(entity.endDate==0){
            // running period: count days up to now
            while(start.getTimeInMillis()<= System.currentTimeMillis()){
                dateList.add(start.getTime());
                start.add(Calendar.DAY_OF_YEAR,1);
            }
        }
        return dateList;
    }

    /* Pregnancy records are skipped */
    public static List<Date> getDatesInPeriodEntityListExcludingPregnancy(List<PeriodEntity> periodEntityList) {
        List<Date> dateList = new ArrayList<>();
        for (PeriodEntity entity : periodEntityList) {
            if(entity.isPregnant == true)
                continue;
            dateList.addAll(getDatesInPeriodEntity(entity));
        }
        return dateList;
    }
    /**
     * Mirrors the method above: only entities with isPregnant set contribute, each expanded day by
     * day. A pregnancy with endDate 0 therefore runs up to today.
     */
    public static List<Date> getPregnancyDatesInPeriodEntityList(List<PeriodEntity> periodEntityList) {
        List<Date> dateList = new ArrayList<>();
        for (PeriodEntity entity : periodEntityList) {
            if(entity.isPregnant == false) continue;
            dateList.addAll(getDatesInPeriodEntity(entity));
        }
        return dateList;
    }
    /*The end date of a pregnancy record is its due date*/
    public static List<Date> getPregnancyDueDatesInPeriodEntityList(List<PeriodEntity> periodEntityList) {
        List<Date> dateList = new ArrayList<>();
        for (PeriodEntity entity : periodEntityList) {
            if(entity.isPregnant == false) continue;
            // Adds one Date per pregnancy record at the exact endDate instant, with no truncation
            // to midnight.
            Calendar calendar =Calendar.getInstance(TimeZone.getDefault());
            calendar.setTimeInMillis(entity.endDate);
            dateList.add(calendar.getTime());
        }
        return dateList;
    }

    /*Returns every day covered by the given entities*/
    public static List<Date> getDatesInPeriodEntityList(List<PeriodEntity> periodEntityList) {
        // Days of overlapping entities appear more than once, since nothing is deduplicated or
        // sorted.
        List<Date> dateList = new ArrayList<>();
        for (PeriodEntity entity : periodEntityList) {
            dateList.addAll(getDatesInPeriodEntity(entity));
        }
        return dateList;
    }

    /**
     * For each entity this returns local midnight of the day before its endDate; for example, an
     * end of Mar 10 18:00 gives Mar 9 00:00. One Calendar is reused, which works because every
     * field is reset from endDate on each pass and getTime returns a new Date.
     */
    public static List<Date> getOvulationDates(List<PeriodEntity> periodEntityList) {
        List<Date> dateList = new ArrayList<>();
        Calendar calendar=Calendar.getInstance(TimeZone.getDefault());
        for (PeriodEntity entity : periodEntityList) {
            calendar.setTimeInMillis(entity.endDate);
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);
            calendar.add(Calendar.DAY_OF_YEAR,-1);
            dateList.add(calendar.getTime());
        }
        return dateList;
    }

    /*for 12 prediction periods*/
    public static List<PeriodEntity> getPredictedPeriodEntityList(Context context , List<PeriodEntity> periodEntityList){
        // Null or empty input gives null. A first entity marked pregnant gives an empty list, so
        // callers must handle both results.
        List<PeriodEntity> predictedPeriodList = null ;
        if(periodEntityList!=null && periodEntityList.size()>0) {
            predictedPeriodList = new ArrayList<>();
            // Only index 0 seeds the chain; later entities are never read.
            PeriodEntity mirrorpredictedPeriodEntity = periodEntityList.get(0);
            if(mirrorpredictedPeriodEntity.isPregnant == true) return predictedPeriodList;
            do{
                Calendar predictedStartCalendar = Calendar.getInstance(TimeZone.getDefault());
                Calendar predictedEndCalendar = Calendar.getInstance(TimeZone.getDefault());
                PeriodEntity predictedPeriodEntity = new PeriodEntity();

                predictedStartCalendar.setTimeInMillis(mirrorpredictedPeriodEntity.startDate);
                // Each start is the previous start plus the cycle, and the end is that start plus
                // duration minus one, so the span is inclusive. Example: last start Jan 1, cycle
                // 28 and duration 5 give Jan 29–Feb 2, then Feb 26–Mar 2. Preferences are re-read
                // on every pass.
                predictedStartCalendar.add(Calendar.DAY_OF_YEAR, getPeriodCycle(context));
                //DST will be accounted for
                predictedEndCalendar.setTimeInMillis(predictedStartCalendar.getTimeInMillis());

                predictedEndCalendar.add(Calendar.DAY_OF_YEAR, getPeriodDuration(context) - 1);

                predictedPeriodEntity.startDate = predictedStartCalendar.getTimeInMillis();
                predictedPeriodEntity.endDate = predictedEndCalendar.getTimeInMillis();
                predictedPeriodList.add(predictedPeriodEntity);
                // The new prediction becomes the seed, so the chain advances by one cycle per
                // pass.
                mirrorpredictedPeriodEntity = predictedPeriodEntity;
            }while(predictedPeriodList.size()<PREDICTED_PERIOD_COUNT);
        }
        return predictedPeriodList;
    }
    /**
     * Combines fertile windows for the record list and for the predicted periods into one list.
     * The record windows are reversed before the predicted windows are appended. The result is
     * null only when both inputs are null.
     */
    public static List<PeriodEntity> getCombinedFertileEntityList(Context context , List<PeriodEntity> fertilePeriodEntityList , List<PeriodEntity> predictedPeriodList){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        List<PeriodEntity> combinedFertileList =(fertilePeriodEntityList==null && predictedPeriodList==null) ? null:new ArrayList<PeriodEntity>();
        if(fertilePeriodEntityList!=null && fertilePeriodEntityList.size()>0) {
            combinedFertileList.addAll(getFertileEntityList(context,fertilePeriodEntityList));
            // Reversing flips the history's order. If that list is newest-first, the result runs
            // oldest-first into the predicted windows, which are already in ascending order.
            Collections.reverse(combinedFertileList);
        }
        if(predictedPeriodList!=null && predictedPeriodList.size()>0) {
            combinedFertileList.addAll(getFertileEntityList(context,predictedPeriodList));
        }
        // When "is_pregnant" is unset or false, the full list is returned and the trimming below
        // is skipped.
        if(combinedFertileList==null || sharedPreferences.getBoolean("is_pregnant",false) == false)return combinedFertileList;
        // while pregnant, keep only as many fertile entries as there are non-pregnancy records
        int predictedCount=0;
        // Reached only when pregnant; a null fertilePeriodEntityList counts no records.
        if(fertilePeriodEntityList!=null)
        for(PeriodEntity entity : fertilePeriodEntityList){
            if(entity.isPregnant==true) continue;
            predictedCount++;
        }
        // Removing from the end keeps the remaining indices valid. Example: 3 non-pregnancy
        // records and 12 predictions give 15 entries, trimmed to the first 3, which are the record
        // windows.
        for(int counter = combinedFertileList.size()-1; counter >= predictedCount;counter--) {
            combinedFertileList.remove(counter);
        }

        return combinedFertileList;
    }
    /**
     * Maps each entity to a seven-day window. The start is the entity start minus (ovulation day +
     * 5) days and the end is that start plus 6 days, both keeping the entity's time of day.
     * Example: start Mar 29 with ovulation day 14 gives Mar 10 to Mar 16. Null or empty input
     * gives null.
     */
    public static List<PeriodEntity> getFertileEntityList(Context context, List<PeriodEntity> predictedPeriodList){
        List<PeriodEntity>fertilePeriodList;
        if(predictedPeriodList!=null && predictedPeriodList.size()>0) {
            fertilePeriodList = new ArrayList<>();
            for(PeriodEntity predictedPeriodEntity : predictedPeriodList){
                Calendar fertileStartCalendar =Calendar.getInstance(TimeZone.getDefault());
                Calendar fertileEndCalendar =Calendar.getInstance(TimeZone.getDefault());
                fertileStartCalendar.setTimeInMillis(predictedPeriodEntity.startDate);
                fertileStartCalendar.add(Calendar.DAY_OF_YEAR,-(getOvulationDay(context)+5));
                fertileEndCalendar.setTimeInMillis(fertileStartCalendar.getTimeInMillis());
                fertileEndCalendar.add(Calendar.DAY_OF_YEAR,6);

                PeriodEntity fertilePeriodEntity = new PeriodEntity();
                fertilePeriodEntity.startDate = fertileStartCalendar.getTimeInMillis();
                fertilePeriodEntity.endDate = fertileEndCalendar.getTimeInMillis();
                fertilePeriodList.add(fertilePeriodEntity);

            }
        }else{
            fertilePeriodList = null;
        }
        return fertilePeriodList;
    }
    /* Pregnancy records are skipped */

    public static List<PeriodEntity> getPeriodEntityListExcludingPregnancy(List<PeriodEntity> historicalPeriodEntityList) {
        List<PeriodEntity> periodEntityListExcludingPregnancy;
        if(historicalPeriodEntityList!=null && historicalPeriodEntityList.size()>0){
            periodEntityListExcludingPregnancy=new ArrayList<>();
            for(PeriodEntity entity: historicalPeriodEntityList){
                if(entity.isPregnant==true) continue;
                periodEntityListExcludingPregnancy.add(entity);
            }

        }else{
            periodEntityListExcludingPregnancy=null;
        }
        return periodEntityListExcludingPregnancy;
    }
}
