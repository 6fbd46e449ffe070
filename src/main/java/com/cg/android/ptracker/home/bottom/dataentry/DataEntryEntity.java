/*
 * Maps one row of the DataEntry table per day, with eagerly loaded symptom, mood and medication
 * child collections, and gives static helpers to query, aggregate and save those rows through the
 * helper's RuntimeExceptionDao. Day lookups match the stored date value exactly, so writers and
 * readers must pass the same converted millisecond value; the flow update converts local time to
 * UTC before both its lookup and its insert. Saves can run on AsyncTask background threads:
 * AsyncUpdateDataEntryEntity wraps createOrUpdate, and AsyncUpdateFlow adds or removes the flow
 * symptom for each day of a period. Most query helpers print SQL errors and return null rather
 * than throwing.
 */
package com.cg.android.ptracker.home.bottom.dataentry;

import android.content.Context;
import android.os.AsyncTask;

import com.cg.android.ptracker.home.bottom.dataentry.medication.DataEntryMedicationEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.DataEntryMoodsEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodTypeEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.DataEntrySymptomEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "DataEntry")
public class DataEntryEntity {
    public static String TAG = DataEntryEntity.class.getSimpleName();

    //Unique serial id generated
    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    /*
     * We are storing the date and time in milliseconds in a long value.
     */
    @DatabaseField(columnName = "date")
    public long date;


    /**
     * -18 acts as the "no temperature" marker: it is the column default, and getDataEntityTempList
     * excludes rows holding it.
     */
    @DatabaseField(columnName = "temperature", defaultValue = "-18")
    public float temperature = -18;

    /**
     * getDataEntityWeightList treats a weight of 0 as no recorded weight.
     */
    @DatabaseField(columnName = "weight")
    public float weight;

    @DatabaseField(columnName = "note")
    public String note;

    /*
     * This field represents spotting on DataEntry for that day. Ex: true = spotting present
     * and false = spotting absent;
     */
    @DatabaseField(columnName = "spotting")
    public boolean spotting;

    @DatabaseField(columnName = "cervical_fluid")
    public ItemUtils.CERVICAL_FLUID_STATE cervicalFluidState;


    /**
     * Eager collections are filled when the parent row is read; symptom rows come ordered by their
     * symptom master id, and related objects are loaded up to three levels deep.
     */
    @ForeignCollectionField(maxEagerLevel = 3, orderColumnName = "symptommasterentity_id", eager = true)
    public ForeignCollection<DataEntrySymptomEntity> dataEntrySymptomEntities;

    @ForeignCollectionField(orderColumnName = "moods", eager = true)
    public ForeignCollection<DataEntryMoodsEntity> dataEntryMoodsEntities;

    @DatabaseField(columnName = "intimate")
    public ItemUtils.INTIMATE_STATE intimateState;

    @ForeignCollectionField(orderColumnName = "medication", eager = true)
    public ForeignCollection<DataEntryMedicationEntity> dataEntryMedicationEntities;

    @DatabaseField(columnName = "image_path")
    public String imagePath;

    @DatabaseField(columnName = "location_name")
    public String locationCity;

    @DatabaseField(columnName = "location_weather")
    public String locationWeather;

    @DatabaseField(columnName = "thoughts_for_day")
    public String thoughtsForDay;

    public DataEntryEntity() {

    }

    public DataEntryEntity(long date) {
        this.date = date;
    }

    /**
     * Two entries are equal when their date values match, whatever their id or other fields, so
     * list contains and indexOf match entries by day.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof DataEntryEntity)) {
            return false;
        }
        DataEntryEntity dataEntryEntity = (DataEntryEntity) object;

        if (date == dataEntryEntity.date) {
            return true;
        }
        return false;
    }

    //Static DataEntry Methods
    public static DataEntryEntity getDataEntryEntityForDay(Context context, long localtimeInMillis) {

        DataEntryEntity dataEntryEntity = null;
        RuntimeExceptionDao<DataEntryEntity, Integer> dataEntryEntityDao = CgUtils
                .getHelper(context).getDataEntryEntityDao();

        QueryBuilder<DataEntryEntity, Integer> qb = dataEntryEntityDao.queryBuilder();

        try {
            qb.where()
                    .eq("date", localtimeInMillis);

            dataEntryEntity = qb.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return dataEntryEntity;
    }

    /**
     * Returns the row with that generated id or null; any exception is printed and swallowed.
     */
    public static DataEntryEntity getDataEntryEntityByID(Context context, int dataEntryEntityId) {
        DataEntryEntity dataEntryEntity = null;
        RuntimeExceptionDao<DataEntryEntity, Integer> dataEntryEntityDao = CgUtils
                .getHelper(context).getDataEntryEntityDao();

        try {
            dataEntryEntity = dataEntryEntityDao.queryForId(dataEntryEntityId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataEntryEntity;
    }

    public static List<DataEntryEntity> getDataEntityList(Context context) {
        RuntimeExceptionDao<DataEntryEntity, Integer> dataEntryEntityDao = CgUtils
                .getHelper(context).getDataEntryEntityDao();

        return dataEntryEntityDao.queryForAll();
    }

    /**
     * Returns only rows whose temperature differs from the -18 default, that is, days with a
     * recorded temperature; null on SQLException.
     */
    public static List<DataEntryEntity> getDataEntityTempList(Context context) {
        RuntimeExceptionDao<DataEntryEntity, Integer> dataEntryEntityDao = CgUtils
                .getHelper(context).getDataEntryEntityDao();

        QueryBuilder<DataEntryEntity, Integer> qb = dataEntryEntityDao.queryBuilder();
        List<DataEntryEntity> dataEntryEntity = null;

        try {
            qb
                    .where()
                    .ne("temperature", -18.0F);
            dataEntryEntity = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return dataEntryEntity;
    }

    /**
     * Counts mood occurrences across all entries whose date lies in the inclusive range
     * [startDate, endDate], with both bounds converted from local time to UTC first. Each mood row
     * is compared with every other by moodId, so for mood ids [2, 5, 2] the result maps mood 2 to
     * 2 and mood 5 to 1.
     */
    public static Map<MoodTypeEntity, Integer> getDataEntityMoodList(Context
                                                                             context, long startDate, long endDate) {

        RuntimeExceptionDao<DataEntryEntity, Integer> dataEntryEntityDao = CgUtils
                .getHelper(context).getDataEntryEntityDao();

        QueryBuilder<DataEntryEntity, Integer> qb = dataEntryEntityDao.queryBuilder();
        List<DataEntryEntity> dataEntryEntity = null;

        try {
            qb
                    .where()
                    .le("date", ReminderUtils.convertFromLocalToUTC(endDate))
                    .and()
                    .ge("date", ReminderUtils.convertFromLocalToUTC(startDate));

            dataEntryEntity = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        List<DataEntryMoodsEntity> dataEntryMoodsEntities = new ArrayList<>();

        // count is reset for every outer row, so it ends up holding the number of mood rows that
        // share row i's moodId.
        int count = 0;
        for (DataEntryEntity dataEntryEntity1 : dataEntryEntity) {
            if (dataEntryEntity1.dataEntryMoodsEntities.size() > 0) {
                for (DataEntryMoodsEntity moodsEntity : dataEntryEntity1.dataEntryMoodsEntities) {
                    dataEntryMoodsEntities.add(moodsEntity);
                }
            }
        }

        Map<MoodTypeEntity, Integer> map = new Hashtable<>();

        for (int i = 0; i < dataEntryMoodsEntities.size(); i++) {

            count = 0;
            for (int j = 0; j < dataEntryMoodsEntities.size(); j++) {

                CgUtils.showLog(TAG, dataEntryMoodsEntities.get(i).moodTypeEntity.moodId +
                        " " + dataEntryMoodsEntities.get(j).moodTypeEntity.moodId);

                if (dataEntryMoodsEntities.get(i).moodTypeEntity.moodId ==
                        dataEntryMoodsEntities.get(j).moodTypeEntity.moodId) {
                    count++;

                    MoodTypeEntity moodEn = dataEntryMoodsEntities.get(j).moodTypeEntity;

                    // Removing a matching key before the put makes the key object come from the
                    // latest row, and the count is then written once per outer row.
                    if (map.containsKey(moodEn)) {
                        map.remove(moodEn);
                    }
                }
            }
            map.put(dataEntryMoodsEntities.get(i).moodTypeEntity, count);
        }

        return map;
    }

    /**
     * Returns rows with a nonzero weight; null on SQLException.
     */
    public static List<DataEntryEntity> getDataEntityWeightList(Context context) {
        RuntimeExceptionDao<DataEntryEntity, Integer> dataEntryEntityDao = CgUtils
                .getHelper(context).getDataEntryEntityDao();

        QueryBuilder<DataEntryEntity, Integer> qb = dataEntryEntityDao.queryBuilder();
        List<DataEntryEntity> dataEntryEntity = null;

        try {
            qb
                    .where()
                    .ne("weight", 0);
            dataEntryEntity = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return dataEntryEntity;
    }

    /**
     * createOrUpdate inserts when the id is not found and updates otherwise; failures are only
     * logged, so callers get no signal when a save fails.
     */
    public static void saveDataEntryEntity(Context context, DataEntryEntity dataEntryEntity) {
        RuntimeExceptionDao<DataEntryEntity, Integer> dataEntryEntityDao = CgUtils
                .getHelper(context).getDataEntryEntityDao();

        try {
            dataEntryEntityDao.createOrUpdate(dataEntryEntity);
        } catch (Exception e) {
            CgUtils.showLog(TAG, "Error " + e.toString());
        }
    }

    /**
     * With userClicked false, the save happens only when isDataPresent accepts the entity.
     */
    public static void asyncSaveDataEntryEntity(Context context, DataEntryEntity dataEntryEntity) {
        boolean userClicked = false;

        asyncSaveDataEntryEntity(context, dataEntryEntity, userClicked);
    }

    public static void asyncSaveDataEntryEntity(Context context, DataEntryEntity dataEntryEntity, boolean userClicked) {
        if (userClicked || isDataPresent(dataEntryEntity)) {
            new AsyncUpdateDataEntryEntity(context, dataEntryEntity).execute();
        }
    }

    /**
     * A non-user save goes ahead when the entity is non-null and has a cervical fluid state, an
     * intimate state, a temperature at or above -18, or a weight at or above 0.
     */
    static boolean isDataPresent(DataEntryEntity dataEntryEntity) {
        return dataEntryEntity != null
                && (dataEntryEntity.cervicalFluidState != null
                || dataEntryEntity.intimateState != null
                || dataEntryEntity.temperature >= -18
                || dataEntryEntity.weight >= 0);
    }

    public static void asyncUpdateFlow(Context context, PeriodEntity periodEntity, boolean shouldDelete) {
        new AsyncUpdateFlow(context, periodEntity, shouldDelete).execute();
    }

    /**
     * For every day in one period, makes sure a DataEntry row exists and then adds or removes the
     * medium-level flow symptom, depending on shouldDelete.
     */
    static class AsyncUpdateFlow extends AsyncTask<Void, Void, Void> {
        Context context;
        PeriodEntity periodEntity;
        boolean shouldDelete;

        AsyncUpdateFlow(Context context, PeriodEntity periodEntity, boolean shouldDelete) {
            this.context = context;
            this.periodEntity = periodEntity;
            this.shouldDelete = shouldDelete;
        }

        @Override
        protected Void doInBackground(Void... params) {
            CgUtils.showLog(DataEntryEntity.TAG, "AsyncUpdateFlow");
            // The period is wrapped in a single-element list because the date helper takes a list
            // of periods.
            List<PeriodEntity> periodEntityList = Arrays.asList(periodEntity);
            List<Date> dateList = PeriodUtils.getDatesInPeriodEntityList(periodEntityList);

            for (Date date : dateList) {
                // The date is converted from local time to UTC for both the lookup and the new
                // row, so the exact-match query finds rows created here.
                DataEntryEntity entity = DataEntryEntity.getDataEntryEntityForDay(
                        context,
                        ReminderUtils.convertFromLocalToUTC(date.getTime()));

                // The new row is saved first so it has a generated id before any child symptom row
                // points at it.
                if (entity == null) {
                    entity = new DataEntryEntity(
                            ReminderUtils.convertFromLocalToUTC(date.getTime()));
                    DataEntryEntity.saveDataEntryEntity(context, entity);
                }

                if (entity.dataEntrySymptomEntities == null) {
                    entity.dataEntrySymptomEntities = CgUtils.getHelper(context)
                            .getDataEntryEntityDao()
                            .getEmptyForeignCollection("dataEntrySymptomEntities");
                }

                // A plain snapshot is used for contains and indexOf, while changes go through the
                // foreign collection, which writes to the database.
                List<DataEntrySymptomEntity> dataEntrySymptomEntityList = new
                        ArrayList<>(entity.dataEntrySymptomEntities);

                // Whether an existing flow row counts as a match depends on
                // DataEntrySymptomEntity.equals, for example whether it also compares the MEDIUM
                // level.
                DataEntrySymptomEntity flowEntity = new DataEntrySymptomEntity
                        (SymptomMasterEntity.getFlowEntity(context),
                                ItemUtils.SYMPTOM_LEVELS.MEDIUM);

                flowEntity.dataEntryEntity = entity;

                if (!shouldDelete && !dataEntrySymptomEntityList.contains(flowEntity)) {
                    entity.dataEntrySymptomEntities.add(flowEntity);
                }

                // The stored instance taken from the snapshot is what gets removed, not the newly
                // built flowEntity; the boolean result is only logged.
                if (shouldDelete && dataEntrySymptomEntityList.contains(flowEntity)) {
                    int index = dataEntrySymptomEntityList.indexOf(flowEntity);
                    boolean status = entity.dataEntrySymptomEntities
                            .remove(dataEntrySymptomEntityList.get(index));
                    CgUtils.showLog(DataEntryEntity.TAG, "Status --> " + status);
                }
            }

            return null;
        }
    }

    /**
     * Runs saveDataEntryEntity on a background thread, so save errors are only logged and never
     * reach the caller.
     */
    static class AsyncUpdateDataEntryEntity extends AsyncTask<Void, Void, Void> {
        Context context;
        DataEntryEntity dataEntryEntity;

        AsyncUpdateDataEntryEntity(Context context, DataEntryEntity dataEntry) {
            this.context = context;
            this.dataEntryEntity = dataEntry;
        }

        @Override
        protected Void doInBackground(Void... params) {
            CgUtils.showLog(DataEntryEntity.TAG, "AsyncUpdateDataEntryEntity");
            saveDataEntryEntity(context, dataEntryEntity);
            return null;
        }
    }
}
