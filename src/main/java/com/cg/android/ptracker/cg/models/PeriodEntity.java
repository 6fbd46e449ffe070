/*
 * Stores period records in the Period table and converts their dates between the stored UTC form
 * and the local form that callers use. Saving fills in the duration and creation time, passes
 * non-pregnancy rows to DataEntryEntity.asyncUpdateFlow, converts the dates to UTC and writes the
 * row. Every read converts the dates back to local time, and the full-list read also computes each
 * row's cycle from its newer neighbour. calculateAverage then averages the cycle and duration of
 * recent non-pregnancy rows into SharedPreferences. The cycle is never stored: saving sets it to
 * 0, and only the full-list read fills it.
 */
package com.cg.android.ptracker.cg.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.cg.android.ptracker.cg.utils.CgUtils;
import com.cg.android.ptracker.cg.utils.ReminderUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@DatabaseTable(tableName = "Period")
public class PeriodEntity {

    private final static String TAG = PeriodEntity.class.getSimpleName();

    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    /**
     * Computed when read, not stored. It stays 0 for the newest row and for any row next to a
     * pregnancy row.
     */
    @DatabaseField(columnName = "cycle")
    public int cycle;

    @DatabaseField(columnName = "duration")
    public int duration;

    @DatabaseField(columnName = "manual_start")
    public boolean manualStart;

    @DatabaseField(columnName = "created_date")
    public long createdDate;

    /**
     * A value of 0 means no end date. Every conversion below leaves 0 unchanged, so the marker
     * survives saving and reading.
     */
    @DatabaseField(columnName = "end_date")
    public long endDate;

    @DatabaseField(columnName = "start_date")
    public long startDate;

    @DatabaseField(columnName = "is_pregnant", defaultValue = "false")
    public boolean isPregnant;

    public PeriodEntity() {
        // Empty constructor
    }

    @Override
    public String toString() {
        return (String.format(Locale.ENGLISH,
                "Period - %s\ncycle: %d\nduration: %d\nmanualStart: %s\nstart: %s\nend: %s\n\n",
                id, cycle, duration, manualStart, new Date(startDate), new Date(endDate)));
    }


    public PeriodEntity(int id) {
        this.id = id;
    }

    public PeriodEntity(int cycle, int duration, boolean manualStart, long createdDate,
                        long endedDate, long startDate, boolean pregnancyEntity) {
        this.cycle = cycle;
        this.duration = duration;
        this.manualStart = manualStart;
        this.createdDate = createdDate;
        this.endDate = endedDate;
        this.startDate = startDate;
        this.isPregnant = pregnancyEntity;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by id alone, so two unsaved entities, both with id 0, compare equal.
        return (this.id == ((PeriodEntity) obj).id);
    }

    /**
     * Expects local dates and changes the passed entity in place, so after the call the caller's
     * object holds UTC dates and a cycle of 0.
     */
    public static void savePeriodEntity(Context context, PeriodEntity entity) {

        entity.cycle = 0;
        entity.createdDate = System.currentTimeMillis();
        // The count is inclusive: if the date difference is 4, the duration is 5. With no end date
        // the duration is 0.
        entity.duration = entity.endDate == 0 ? 0
                : (int) CgUtils.getDifferenceBetweenDate(entity.startDate, entity.endDate) + 1;

        if (!entity.isPregnant) {

            // This runs before the conversion below, so at the moment of the call the entity still
            // holds local dates.
            DataEntryEntity.asyncUpdateFlow(context, entity, false);
        }

        long startDateTime = entity.startDate;
        long endDateTime = entity.endDate;

        // Dates are stored in UTC; an end date of 0 means no end date
        startDateTime = ReminderUtils.convertFromLocalToUTC(startDateTime);
        if (endDateTime != 0)
            endDateTime = ReminderUtils.convertFromLocalToUTC(endDateTime);

        entity.startDate = startDateTime;
        entity.endDate = endDateTime;



        // An id of 0 creates a new row and receives a generated id; any other id updates the
        // matching row.
        CgUtils.getHelper(context).getPeriodEntityDao().createOrUpdate(entity);
    }

    public static List<PeriodEntity> getAllPeriodEntities(Context context) {
        return getAllPeriodEntities(context, true);
    }

    /**
     * When includePregnancy is false, only rows with is_pregnant false are kept; when it is true,
     * there is no filter. Rows come newest start date first.
     */
    public static List<PeriodEntity> getAllPeriodEntities(Context context, boolean includePregnancy) {
        List<PeriodEntity> periodEntityList = null;
        QueryBuilder<PeriodEntity, Integer> queryBuilder = CgUtils.getHelper(context).getPeriodEntityDao().queryBuilder();
        try {
            if (!includePregnancy) {
                queryBuilder.where().eq("is_pregnant", includePregnancy);
            }
            queryBuilder.orderBy("start_date", false);
            periodEntityList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        //Calculate the cycle
        int startIndex = 1;
        int size = periodEntityList.size();
        if (size > 1) {
            // Each row's cycle is the day gap to the start of the newer row before it. For
            // example, with starts on 30 March and then 2 March, row 1 gets the difference from 2
            // March to 30 March, which is 28. Row 0 keeps its stored cycle of 0.
            for (int i = startIndex; i < size; i++) {
                PeriodEntity prevEntity = periodEntityList.get(i - 1);
                PeriodEntity currentEntity = periodEntityList.get(i);
                // A pregnancy row on either side gives 0, which calculateAverage then skips.
                if (prevEntity.isPregnant || currentEntity.isPregnant) {
                    currentEntity.cycle = 0;
                } else
                    currentEntity.cycle = (int) CgUtils.getDifferenceBetweenDate(currentEntity.startDate, prevEntity.startDate);
            }
        }


        // Cycles are computed on the UTC values first; only after that are the dates converted to
        // local time for the caller.
        for (PeriodEntity periodEntity : periodEntityList) {
            periodEntity.startDate = ReminderUtils.convertFromUTCToLocal(periodEntity.startDate);
            if (periodEntity.endDate != 0)
                periodEntity.endDate = ReminderUtils.convertFromUTCToLocal(periodEntity.endDate);
        }

        return periodEntityList;
    }

    public static PeriodEntity getPeriodEntityById(Context context, int id) {
        PeriodEntity periodEntity = null;

        QueryBuilder<PeriodEntity, Integer> queryBuilder =  CgUtils.getHelper(context).getPeriodEntityDao().queryBuilder();

        try {
            queryBuilder.where().eq("id", id);
            periodEntity = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null means no row has this id, or the query failed.
        if (periodEntity == null)
            return null;
        periodEntity.startDate = ReminderUtils.convertFromUTCToLocal(periodEntity.startDate);
        if (periodEntity.endDate != 0)
            periodEntity.endDate = ReminderUtils.convertFromUTCToLocal(periodEntity.endDate);

        return periodEntity;
    }


    /**
     * Deletes by the entity's id. asyncUpdateFlow is told that this is a removal, and it is called
     * only for non-pregnancy rows.
     */
    public static void deletePeriodEntity(Context context, PeriodEntity entity) {
        if (!entity.isPregnant) {
            DataEntryEntity.asyncUpdateFlow(context, entity, true);
        }
        CgUtils.getHelper(context).getPeriodEntityDao().delete(entity);
    }

    /**
     * A null list reloads every row, pregnancy rows included. The list is expected newest first,
     * as getAllPeriodEntities returns it, so the first numOfPeriods rows that qualify are the most
     * recent ones. The default of 999 takes nearly all of them.
     */
    public static void calculateAverage(Context context, List<PeriodEntity> periodEntityList) {
        if (periodEntityList == null)
            periodEntityList = getAllPeriodEntities(context);

        List<PeriodEntity> list = new ArrayList<>();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        int numOfPeriods = sp.getInt("periods_to_avg", 999);

        for (PeriodEntity p : periodEntityList) {
            // A row with cycle 0, such as the newest row or one next to a pregnancy row, never
            // counts toward the average.
            if (!p.isPregnant && p.cycle != 0) {
                list.add(p);
                if (list.size() == numOfPeriods)
                    break;
            }
        }

        if (list.size() > 0) {
            float cycleSum = 0, durationSum = 0;
            for (PeriodEntity p : list) {
                cycleSum += p.cycle;
                durationSum += p.duration;
            }

            // Both averages are rounded up. For example, cycles of 28 and 29 give 28.5, which is
            // stored as 29.
            editor.putInt("average_cycle_value", (int) Math.ceil(cycleSum / list.size()));
            editor.putInt("average_duration_value", (int) Math.ceil(durationSum / list.size()));
            editor.commit();
        } else {
            // When no row qualifies, the stored defaults are copied instead, falling back to 28
            // and 5 when those keys are absent.
            editor.putInt("average_cycle_value", sp.getInt("default_cycle", 28));
            editor.putInt("average_duration_value", sp.getInt("default_duration", 5));
            editor.commit();
        }
    }

    /**
     * Returns pregnancy rows only, newest first, with local dates, or null if the query fails.
     */
    public static List<PeriodEntity> getPregnancyEntityList(Context context) {
        List<PeriodEntity> periodEntityList = null;
        QueryBuilder<PeriodEntity, Integer> queryBuilder = CgUtils.getHelper(context).getPeriodEntityDao().queryBuilder();

        try {
            queryBuilder.where().eq("is_pregnant", true);
            queryBuilder.orderBy("start_date", false);
            periodEntityList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (periodEntityList != null && periodEntityList.size() > 0) {
            for (PeriodEntity periodEntity : periodEntityList) {
                periodEntity.startDate = ReminderUtils.convertFromUTCToLocal(periodEntity.startDate);
                if (periodEntity.endDate != 0)
                    periodEntity.endDate = ReminderUtils.convertFromUTCToLocal(periodEntity.endDate);
            }
        }

        return periodEntityList;
    }

    /**
     * This is an inner class, so it needs an enclosing PeriodEntity instance; it runs
     * calculateAverage off the main thread.
     */
    class AsyncCalculateAverage extends AsyncTask<Void, Void, Void> {
        Context context;
        List<PeriodEntity> periodEntityList;

        AsyncCalculateAverage(Context context, List<PeriodEntity> periodEntityList) {
            this.context = context;
            this.periodEntityList = periodEntityList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            calculateAverage(context, periodEntityList);
            return null;
        }
    }
}
