/*
 * Stores period records in the ORMLite "Period" table and reads them back, keeping dates in UTC in
 * the database and in local time in memory. savePeriodEntity converts the local start and end to
 * UTC before createOrUpdate, and each reader converts them back after the query. The stored cycle
 * is 0. getAllPeriodEntities derives cycle on each read from consecutive start dates.
 * calculateAverage uses such a list to write average cycle and duration into the default shared
 * preferences. Saving or deleting a non-pregnant entry also calls DataEntryEntity.asyncUpdateFlow.
 */
package com.cg.android.ptracker.home.top;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "Period")
public class PeriodEntity {

    /**
     * Generated by the database on first insert. It stays 0 until then, so createOrUpdate inserts
     * rather than updates.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    /**
     * UTC in the database and local time on objects returned by the readers. savePeriodEntity
     * converts it in place.
     */
    @DatabaseField(columnName = "start_date")
    public long startDate;

    /**
     * A value of 0 means the period has no end yet. Every conversion skips it, so the 0 is kept.
     */
    @DatabaseField(columnName = "end_date")
    public long endDate;

    /**
     * Saved as 0. It is filled only on lists built by getAllPeriodEntities.
     */
    @DatabaseField(columnName = "cycle")
    public int cycle;

    /**
     * Inclusive day count from start to end, or 0 while endDate is 0.
     */
    @DatabaseField(columnName = "duration")
    public int duration;

    @DatabaseField(columnName = "manual_start")
    public boolean manualStart;

    @DatabaseField(columnName = "created_date")
    public long createdDate;

    /**
     * Pregnancy entries reset cycle to 0 for their neighbours and are skipped in averages and flow
     * updates.
     */
    @DatabaseField(columnName = "is_pregnant", defaultValue = "false")
    public boolean isPregnant;


    /*
     * ORMLite object must have empty constructor defined
     */
    public PeriodEntity() {
    }

    /**
     * Sets only id. That is enough for equals and for ORMLite delete, which matches rows by id.
     */
    public PeriodEntity(int id) {
        this.id = id;
    }

    public PeriodEntity(int cycle, int duration, boolean manualStart,
            long createdDate, long endDate, long startDate, boolean isPregnant) {
        this.cycle = cycle;
        this.duration = duration;
        this.manualStart = manualStart;
        this.createdDate = createdDate;
        this.endDate = endDate;
        this.startDate = startDate;
        this.isPregnant = isPregnant;
    }

    private static final String TAG = PeriodEntity.class.getSimpleName();

    /**
     * Two period entities are equal when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        return id == ((PeriodEntity) o).id;
    }

    /**
     * Expects local-time dates and mutates the given object. After it returns, startDate and
     * endDate hold UTC values.
     */
    public static void savePeriodEntity(final Context context, PeriodEntity periodEntity) {

        CgUtils.showLog(TAG, "{- startdate before conversion: " + periodEntity.startDate);
        CgUtils.showLog(TAG, "{- endDate before conversion: " + periodEntity.endDate);

        // Cycle is derived when entities are read; duration counts both start and end day
        periodEntity.cycle = 0;
        periodEntity.createdDate = System.currentTimeMillis();
        // If getDifferenceBetweenDate returns 3 for a start on the 1st and an end on the 4th,
        // duration is 4. A same-day period gets 1.
        periodEntity.duration = periodEntity.endDate == 0 ? 0
                : (int) CgUtils.getDifferenceBetweenDate(periodEntity.startDate,
                periodEntity.endDate) + 1;
        // This runs before the UTC conversion below, so the flow update sees the local dates.
        if (!periodEntity.isPregnant) {
            DataEntryEntity.asyncUpdateFlow(context, periodEntity, false);
        }

        //Calculate proper date to be saved in database
        long startDate = periodEntity.startDate;
        startDate = ReminderUtils.convertFromLocalToUTC(startDate);
        long endDate = periodEntity.endDate;
        // A 0 end date is left as 0 so that "no end" still reads as 0 after saving.
        if (endDate != 0) {
            endDate = ReminderUtils.convertFromLocalToUTC(endDate);
        }
        periodEntity.startDate = startDate;
        periodEntity.endDate = endDate;

        CgUtils.showLog(TAG, "{- startdate after conversion: " + periodEntity.startDate);
        CgUtils.showLog(TAG, "{- endDate after conversion: " + periodEntity.endDate);

        // Logs the round trip back to local time to check the conversion. The stored fields stay
        // in UTC.
        CgUtils.showLog(TAG, "{- startdate after conversion using method: "
                + ReminderUtils.convertFromUTCToLocal(periodEntity.startDate));
        CgUtils.showLog(TAG, "{- endDate after conversion using method: "
                + ReminderUtils.convertFromUTCToLocal(periodEntity.endDate));

        RuntimeExceptionDao<PeriodEntity, Integer> periodEntityDao = CgUtils.getHelper(context)
                .getPeriodEntityDao();

        // Inserts when id is new and otherwise updates the row with that id.
        periodEntityDao.createOrUpdate(periodEntity);
    }


    public static List<PeriodEntity> getAllPeriodEntities(Context context) {
        return getAllPeriodEntities(context, true);
    }

    /**
     * When forAll is false, only rows with is_pregnant = false are returned. The result is newest
     * start first, and each entry's cycle is derived from its neighbour.
     */
    public static List<PeriodEntity> getAllPeriodEntities(Context context, boolean forAll) {
        List<PeriodEntity> periodEntityList = null;
        RuntimeExceptionDao<PeriodEntity, Integer> periodEntityDao = CgUtils.getHelper(context)
                .getPeriodEntityDao();
        QueryBuilder<PeriodEntity, Integer> queryBuilder = periodEntityDao.queryBuilder();
        try {
            if (!forAll) {
                queryBuilder.where().eq("is_pregnant", forAll);
            }
            // Descending order is required by the cycle loop below and by calculateAverage, which
            // takes the most recent entries first.
            queryBuilder.orderBy("start_date", false);
            periodEntityList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        int size = periodEntityList.size();
        if (size > 1) {
            // Entry i is older than entry i-1. Its cycle is the day difference between its start
            // and the next later start. For example, starts of Mar 29 and Mar 1 give the Mar 1
            // entry a cycle of 28. The newest entry keeps its stored cycle, which is 0.
            for (int i = 1; i < size; i++) {
                PeriodEntity previousPeriodEntity = periodEntityList.get(i - 1);
                PeriodEntity currentPeriodEntity = periodEntityList.get(i);
                // A span that touches a pregnancy entry gets cycle 0, so calculateAverage leaves
                // it out.
                if (previousPeriodEntity.isPregnant || currentPeriodEntity.isPregnant) {
                    currentPeriodEntity.cycle = 0;
                } else {
                    currentPeriodEntity.cycle = (int) CgUtils.getDifferenceBetweenDate(
                            currentPeriodEntity.startDate,
                            previousPeriodEntity.startDate);
                }
            }
        }

        CgUtils.showLog(TAG, "No. of period entities: " + periodEntityList.size());
        // Runs after the cycle loop, so cycles are computed on the stored UTC values.
        for (PeriodEntity periodEntity : periodEntityList) {
            periodEntity.startDate = ReminderUtils.convertFromUTCToLocal(periodEntity.startDate);
            if (periodEntity.endDate != 0) {
                periodEntity.endDate = ReminderUtils.convertFromUTCToLocal(periodEntity.endDate);
            }
        }

        return periodEntityList;
    }

    /**
     * Returns null when no row has this id or when the query throws. Otherwise the dates are
     * converted to local time.
     */
    public static PeriodEntity getPeriodEntityById(Context context, int id) {
        PeriodEntity periodEntity = null;
        RuntimeExceptionDao<PeriodEntity, Integer> periodEntityDao = CgUtils.getHelper(context)
                .getPeriodEntityDao();
        QueryBuilder<PeriodEntity, Integer> qb = periodEntityDao.queryBuilder();
        try {
            qb.where().eq("id", id);
            periodEntity = qb.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (periodEntity == null) {
            return null;
        }
        periodEntity.startDate = ReminderUtils.convertFromUTCToLocal(periodEntity.startDate);
        if (periodEntity.endDate != 0) {
            periodEntity.endDate = ReminderUtils.convertFromUTCToLocal(periodEntity.endDate);
        }
        return periodEntity;
    }

    /**
     * The flow update receives the entity before the row is removed. Its second argument is true
     * here and false on save.
     */
    public static void deletePeriodEntity(final Context context, PeriodEntity periodEntity) {
        if (!periodEntity.isPregnant)
            DataEntryEntity.asyncUpdateFlow(context, periodEntity, true);
        RuntimeExceptionDao<PeriodEntity, Integer> periodEntityDao = CgUtils.getHelper(context)
                .getPeriodEntityDao();
        periodEntityDao.delete(periodEntity);
    }

    /**
     * Passing null makes the background task reload every entry itself.
     */
    public static void asyncCalculateAverage(final Context context,
            List<PeriodEntity> periodEntityList) {
        new AsyncCalculateAverage(context, periodEntityList).execute();
    }

    /**
     * A null list is replaced by getAllPeriodEntities with all entries. A caller's list must
     * already carry derived cycles and be newest first.
     */
    public static void calculateAverage(Context context, List<PeriodEntity> periodEntityList) {
        if (periodEntityList == null)
            periodEntityList = getAllPeriodEntities(context);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The default of 999 takes every usable entry unless a smaller count is stored.
        int numberOfPeriodToBeAveraged = preferences.getInt("periods_to_avg", 999);
        List<PeriodEntity> listToCalculateAvg = new ArrayList<PeriodEntity>();
        for (PeriodEntity periodEntity : periodEntityList) {
            // Skips pregnancy entries and entries with cycle 0. This includes the newest entry and
            // spans next to a pregnancy.
            if (periodEntity.isPregnant || periodEntity.cycle == 0)
                continue;
            listToCalculateAvg.add(periodEntity);

            if (listToCalculateAvg.size() == numberOfPeriodToBeAveraged) {
                break;
            }
        }

        //avg code here
        if (listToCalculateAvg.size() > 0) {
            float totalCycleValue = 0f;
            float totalDurationValue = 0f;
            for (PeriodEntity periodEntity : listToCalculateAvg) {
                totalCycleValue += periodEntity.cycle;
                totalDurationValue += periodEntity.duration;
            }

            CgUtils.showLog(TAG, "Total Cycle value: " + totalCycleValue);
            CgUtils.showLog(TAG, "Total Duration value: " + totalDurationValue);
            CgUtils.showLog(TAG, "ListToCalculateAvg Size: " + listToCalculateAvg.size());
            CgUtils.showLog(TAG,
                    "totalCycleValue/listToCalculateAvg: "
                            + totalCycleValue / listToCalculateAvg.size());
            CgUtils.showLog(TAG,
                    "totalDurationValue/listToCalculateAvg: "
                            + totalDurationValue / listToCalculateAvg.size());
            CgUtils.showLog(TAG,
                    "Avg Cycle: " + Math.ceil(totalCycleValue / listToCalculateAvg.size()));
            CgUtils.showLog(TAG,
                    "Avg Duration: " + Math.ceil(totalDurationValue / listToCalculateAvg.size()));

            // The float average is rounded up. Cycles 28, 30 and 29 give 87/3 = 29. Cycles 28 and
            // 29 give 28.5, which becomes 29.
            editor.putInt("average_cycle_value", (int) Math.ceil(totalCycleValue
                    / listToCalculateAvg.size()));
            editor.putInt("average_duration_value", (int) Math.ceil(totalDurationValue
                    / listToCalculateAvg.size()));
            editor.commit();
        }
        else {
            // With no usable entry, the stored defaults are copied instead, or 28 and 5 if none
            // are set.
            int defaultCycle = preferences.getInt("default_cycle", 28);
            int defaultDuration = preferences.getInt("default_duration", 5);
            editor.putInt("average_cycle_value", defaultCycle);
            editor.putInt("average_duration_value", defaultDuration);
            editor.commit();
        }
    }

    /**
     * Runs calculateAverage off the UI thread. The database read also happens there when the list
     * is null.
     */
    static class AsyncCalculateAverage extends AsyncTask<Void, Void, Void> {
        Context context;
        List<PeriodEntity> periodEntityList;

        AsyncCalculateAverage(Context context, List<PeriodEntity> periodEntityList) {
            this.context = context;
            this.periodEntityList = periodEntityList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            CgUtils.showLog(TAG, "AsyncCalculateAverage");
            calculateAverage(context, periodEntityList);
            return null;
        }
    }

    /**
     * Returns pregnancy entries only, newest first, with local dates. Their cycle is not derived.
     * The list is null if the query throws.
     */
    public static List<PeriodEntity> getPregnancyEntityList(Context context) {
        List<PeriodEntity> pregnantPeriodEntityList = null;
        RuntimeExceptionDao<PeriodEntity, Integer> periodEntityDao = CgUtils.getHelper(context)
                .getPeriodEntityDao();
        QueryBuilder<PeriodEntity, Integer> qb = periodEntityDao.queryBuilder();
        try {
            qb.where().eq("is_pregnant", true);
            qb.orderBy("start_date", false);
            pregnantPeriodEntityList = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (pregnantPeriodEntityList != null && pregnantPeriodEntityList.size() > 0) {
            for (PeriodEntity periodEntity : pregnantPeriodEntityList) {
                periodEntity.startDate = ReminderUtils.convertFromUTCToLocal(periodEntity.startDate);
                if (periodEntity.endDate != 0) {
                    periodEntity.endDate = ReminderUtils.convertFromUTCToLocal(periodEntity.endDate);
                }
            }
        }
        return pregnantPeriodEntityList;
    }
}
