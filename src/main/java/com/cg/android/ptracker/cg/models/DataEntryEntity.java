package com.cg.android.ptracker.cg.models;

import android.content.Context;
import android.os.AsyncTask;

import com.cg.android.ptracker.cg.utils.CgUtils;
import com.cg.android.ptracker.cg.utils.ItemUtils;
import com.cg.android.ptracker.cg.utils.PeriodUtils;
import com.cg.android.ptracker.cg.utils.ReminderUtils;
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

/**
 * This class represents the data entered for a particular date
 */
@DatabaseTable(tableName = "DataEntry")
public class DataEntryEntity {

    public static String TAG = DataEntryEntity.class.getSimpleName();

    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    // Date is stored in UTC format
    @DatabaseField(columnName = "date")
    public long date;

    /*One to Many Relationship - Has many symptoms*/
    @ForeignCollectionField(eager = true, maxEagerLevel = 3, orderColumnName = "symptommasterentity_id")
    public ForeignCollection<DataEntrySymptomEntity> dataEntrySymptomEntities;

    /*One to Many Relationship - Has many medications*/
    @ForeignCollectionField(eager = true, orderColumnName = "medication")
    public ForeignCollection<DataEntryMedicationEntity> dataEntryMedicationEntities;

    /*One to Many Relationship - Has many moods*/
    @ForeignCollectionField(eager = true, orderColumnName = "moods")
    public ForeignCollection<DataEntryMoodsEntity> dataEntryMoodsEntities;

    @DatabaseField(columnName = "cervical_fluid")
    public ItemUtils.CERVICAL_FLUID_STATE cervicalFluidState;

    @DatabaseField(columnName = "spotting")
    public boolean spotting;

    /**
     * -18 marks a day with no temperature. getDataEntityTempList filters on this same value, so
     * the default and that query must change together.
     */
    @DatabaseField(columnName = "temperature", defaultValue = "-18")
    public float temperature = -18f;

    @DatabaseField(columnName = "weight")
    public float weight;

    @DatabaseField(columnName = "note")
    public String note;

    @DatabaseField(columnName = "thoughts_for_day")
    public String thoughtsForDay;

    @DatabaseField(columnName = "image_path")
    public String imagePath;

    @DatabaseField(columnName = "intimate")
    public ItemUtils.INTIMATE_STATE intimateState;

    @DatabaseField(columnName = "location_weather")
    public String locationWeather;

    @DatabaseField(columnName = "location_name")
    public String locationCity;

    public DataEntryEntity() {
        //For ORMLite
    }

    /**
     * The date must already be in UTC, as stored. AsyncUpdateFlow converts local dates with
     * ReminderUtils.convertFromLocalToUTC before calling this.
     */
    public DataEntryEntity(long date) {
        this.date = date;
    }

    /**
     * Two entries are equal when their dates match, whatever their ids, so an unsaved entry equals
     * the saved row for the same day.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DataEntryEntity)) return false;
        DataEntryEntity dataEntryEntity = (DataEntryEntity) o;
        if (this.date != dataEntryEntity.date)
            return false;
        return true;
    }

    /**
     * Returns {@link com.cg.android.ptracker.cg.models.DataEntryEntity} for a particular date
     *
     * @param context context of the activity/fragment
     * @param date    date for which data is needed
     * @return returns {@link com.cg.android.ptracker.cg.models.DataEntryEntity} for given {@param date}, null if no entity is found
     */
    public static DataEntryEntity getDataEntryEntityForDay(Context context, long date) {
        // The date must be the stored UTC value and must match exactly, so a local time finds
        // nothing. If several rows share the date, the first one returned is used. A SQLException
        // also gives null.
        RuntimeExceptionDao<DataEntryEntity, Integer> dataEntryEntityDao =
                CgUtils.getHelper(context).getDataEntryEntityDao();
        DataEntryEntity dataEntryEntity = null;
        QueryBuilder<DataEntryEntity, Integer> dataEntryEntityIntegerQueryBuilder =
                dataEntryEntityDao.queryBuilder();

        try {
            Where<DataEntryEntity, Integer> dataEntryEntityIntegerWhere =
                    dataEntryEntityIntegerQueryBuilder.where();
            dataEntryEntityIntegerWhere.eq("date", date);
            dataEntryEntity = dataEntryEntityIntegerQueryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataEntryEntity;
    }

    /**
     * Returns {@link com.cg.android.ptracker.cg.models.DataEntryEntity} for a particular ID
     *
     * @param context     context of the activity/fragment
     * @param dataEntryId ID of data entity
     * @return returns {@link com.cg.android.ptracker.cg.models.DataEntryEntity} for given {@param dataEntryId}, null if no entity is found
     */
    public static DataEntryEntity getDataEntryEntityByID(Context context, int dataEntryId) {
        RuntimeExceptionDao<DataEntryEntity, Integer> dataEntryEntityDao =
                CgUtils.getHelper(context).getDataEntryEntityDao();
        DataEntryEntity dataEntryEntity = null;
        try {
            // Gives null when no row has this id; any exception is printed and also gives null.
            dataEntryEntity = dataEntryEntityDao.queryForId(dataEntryId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataEntryEntity;
    }

    /**
     * Returns {@link com.cg.android.ptracker.cg.models.DataEntryEntity} list for each date which has data added
     *
     * @param context context of the activity/fragment
     * @return returns {@link com.cg.android.ptracker.cg.models.DataEntryEntity} list for each date which has data populated
     */
    public static List<DataEntryEntity> getDataEntityList(Context context) {
        RuntimeExceptionDao<DataEntryEntity, Integer> dataEntryEntityDao =
                CgUtils.getHelper(context).getDataEntryEntityDao();
        List<DataEntryEntity> dataEntryEntityList = null;
        // Returns every row, including entries that hold nothing but a date.
        dataEntryEntityList = dataEntryEntityDao.queryForAll();
        return dataEntryEntityList;
    }

    /**
     * Returns {@link com.cg.android.ptracker.cg.models.DataEntryEntity} list for each date which has temperature added
     *
     * @param context context of the activity/fragment
     * @return returns {@link com.cg.android.ptracker.cg.models.DataEntryEntity} list for each date which has temperature populated
     */
    public static List<DataEntryEntity> getDataEntityTempList(Context context) {
        RuntimeExceptionDao<DataEntryEntity, Integer> dataEntryEntityDao =
                CgUtils.getHelper(context).getDataEntryEntityDao();
        List<DataEntryEntity> dataEntryEntityList = null;
        QueryBuilder<DataEntryEntity, Integer> dataEntryEntityIntegerQueryBuilder =
                dataEntryEntityDao.queryBuilder();
        try {
            Where<DataEntryEntity, Integer> dataEntryEntityIntegerWhere =
                    dataEntryEntityIntegerQueryBuilder.where();
            // Keeps only rows whose temperature differs from the -18 default that marks no
            // reading. Returns null if the query throws.
            dataEntryEntityIntegerWhere.ne("temperature", -18f);
            dataEntryEntityList = dataEntryEntityIntegerQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataEntryEntityList;
    }

    /**
     * Returns how often each mood was added between the given times
     *
     * @param context   context of the activity/fragment
     * @param startTime start time in local milliseconds
     * @param endTime   end time in local milliseconds
     * @return returns a map of {@link com.cg.android.ptracker.cg.models.MoodTypeEntity} to the number of times it was added
     */
    public static Map<MoodTypeEntity, Integer> getDataEntityMoodList(Context context, long startTime, long endTime) {
        RuntimeExceptionDao<DataEntryEntity, Integer> dataEntryEntityDao =
                CgUtils.getHelper(context).getDataEntryEntityDao();
        List<DataEntryEntity> dataEntryEntityList = null;
        QueryBuilder<DataEntryEntity, Integer> dataEntryEntityIntegerQueryBuilder =
                dataEntryEntityDao.queryBuilder();
        try {
            Where<DataEntryEntity, Integer> dataEntryEntityIntegerWhere =
                    dataEntryEntityIntegerQueryBuilder.where();
            // Both bounds are inclusive and are converted from local time to UTC to match the
            // stored dates. The no-argument and() joins the clause before it with the one after,
            // so it must stay between le and ge.
            dataEntryEntityIntegerWhere.le("date", ReminderUtils.convertFromLocalToUTC(endTime));

            dataEntryEntityIntegerWhere.and();
            dataEntryEntityIntegerWhere.ge("date", ReminderUtils.convertFromLocalToUTC(startTime));
            dataEntryEntityList = dataEntryEntityIntegerQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Puts the mood rows of every matching day into one list. The moods collection is loaded
        // eagerly, so no further query runs here.
        List<DataEntryMoodsEntity> dataEntryEntities = new ArrayList<>();
        for (DataEntryEntity dataEntryEntity : dataEntryEntityList) {
            if (dataEntryEntity.dataEntryMoodsEntities.size() > 0) {
                for (DataEntryMoodsEntity moodEntities : dataEntryEntity.dataEntryMoodsEntities) {
                    dataEntryEntities.add(moodEntities);
                }
            }
        }

        // Each mood row is counted against all rows with the same moodId, so rows with ids 3, 3
        // and 5 give counts of 2, 2 and 1. A key equal to a matching mood is removed before the
        // put, so the count stored comes from the last row checked.
        Map<MoodTypeEntity, Integer> moodCountMap = new Hashtable<>();
        for (int i = 0; i < dataEntryEntities.size(); i++) {
            int count = 0;
            for (int j = 0; j < dataEntryEntities.size(); j++) {
                if (dataEntryEntities.get(i).moodTypeEntity.moodId == dataEntryEntities.get(j).moodTypeEntity.moodId) {
                    count = count + 1;
                    MoodTypeEntity moodTypeEntity = dataEntryEntities.get(j).moodTypeEntity;
                    if (moodCountMap.containsKey(moodTypeEntity)) {
                        moodCountMap.remove(moodTypeEntity);
                    }
                }
            }
            moodCountMap.put(dataEntryEntities.get(i).moodTypeEntity, count);
        }
        return moodCountMap;
    }

    /**
     * Returns {@link com.cg.android.ptracker.cg.models.DataEntryEntity} list for each date which has weight added
     *
     * @param context context of the activity/fragment
     * @return returns {@link com.cg.android.ptracker.cg.models.DataEntryEntity} list for each date which has weight populated
     */
    public static List<DataEntryEntity> getDataEntityWeightList(Context context) {
        RuntimeExceptionDao<DataEntryEntity, Integer> dataEntryEntityDao =
                CgUtils.getHelper(context).getDataEntryEntityDao();
        List<DataEntryEntity> dataEntryEntityList = null;
        QueryBuilder<DataEntryEntity, Integer> dataEntryEntityIntegerQueryBuilder =
                dataEntryEntityDao.queryBuilder();
        try {
            Where<DataEntryEntity, Integer> dataEntryEntityIntegerWhere =
                    dataEntryEntityIntegerQueryBuilder.where();
            // A weight of 0 is treated as not entered, so those days are left out. Returns null if
            // the query throws.
            dataEntryEntityIntegerWhere.ne("weight", 0);
            dataEntryEntityList = dataEntryEntityIntegerQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataEntryEntityList;
    }

    /**
     * Saves {@link com.cg.android.ptracker.cg.models.DataEntryEntity} object to local SQLite database
     *
     * @param context         context of the activity/fragment
     * @param dataEntryEntity {@link com.cg.android.ptracker.cg.models.DataEntryEntity} object which needs to be saved
     */
    public static void saveDataEntryEntity(Context context, DataEntryEntity dataEntryEntity) {
        RuntimeExceptionDao<DataEntryEntity, Integer> dataEntryEntityDao =
                CgUtils.getHelper(context).getDataEntryEntityDao();
        try {
            // createOrUpdate inserts when the id is unset or not found, and updates otherwise. Any
            // exception is dropped, so callers get no sign that the save failed.
            dataEntryEntityDao.createOrUpdate(dataEntryEntity);
        } catch (Exception e) {

        }
    }

    /**
     * Saves {@link com.cg.android.ptracker.cg.models.DataEntryEntity} object to local SQLite database asynchronously
     *
     * @param context         context of the activity/fragment
     * @param dataEntryEntity {@link com.cg.android.ptracker.cg.models.DataEntryEntity} object which needs to be saved
     */
    public static void asyncSaveDataEntryEntity(Context context, DataEntryEntity dataEntryEntity) {
        asyncSaveDataEntryEntity(context, dataEntryEntity, false);
    }

    /**
     * doNotCheckForEmpty skips the isDataPresent check, so the entry is saved whatever its fields
     * hold.
     */
    public static void asyncSaveDataEntryEntity(Context context, DataEntryEntity dataEntryEntity, boolean doNotCheckForEmpty) {
        if (doNotCheckForEmpty || isDataPresent(dataEntryEntity))
            new AsyncUpdateDataEntryEntity(context, dataEntryEntity).execute();
    }

    /**
     * Returns false for null. Otherwise it looks only at cervical fluid, intimacy, temperature and
     * weight, so moods, symptoms, medications, notes or location alone do not count.
     */
    static boolean isDataPresent(DataEntryEntity dataEntry) {
        return dataEntry != null && (dataEntry.cervicalFluidState != null ||
                dataEntry.intimateState != null ||
                dataEntry.temperature >= -18 ||
                dataEntry.weight >= 0);
    }

    /**
     * Updates flow in local SQLite database for given period asynchronously
     *
     * @param context           context of the activity/fragment
     * @param periodEntityToAdd {@link com.cg.android.ptracker.cg.models.PeriodEntity} object for which flow needs to be updated
     * @param shouldDelete      set to true to delete a flow entry in the database
     */
    public static void asyncUpdateFlow(final Context context, final PeriodEntity periodEntityToAdd, final boolean shouldDelete) {
        new AsyncUpdateFlow(context, periodEntityToAdd, shouldDelete).execute();
    }

    /**
     * Adds or removes the flow symptom on every day of one period and creates the day's entry when
     * it is missing. Runs off the main thread and holds the context until it finishes.
     */
    static class AsyncUpdateFlow extends AsyncTask<Void, Void, Void> {
        Context context;
        PeriodEntity periodEntity;
        boolean shouldDelete;

        AsyncUpdateFlow(final Context context, final PeriodEntity periodEntityToAdd, boolean shouldDelete) {
            this.context = context;
            this.periodEntity = periodEntityToAdd;
            this.shouldDelete = shouldDelete;
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<PeriodEntity> periodEntityList = Arrays.asList(periodEntity);
            List<Date> datesList = PeriodUtils.getDatesInPeriodEntityList(periodEntityList);
            for (Date date : datesList) {
                // Dates from the period are local, so they are converted to UTC to match the
                // stored date column.
                DataEntryEntity dataEntryEntity = DataEntryEntity.getDataEntryEntityForDay(context, ReminderUtils.convertFromLocalToUTC(date.getTime()));
                if (dataEntryEntity == null) {
                    // The new entry is saved first so that it has a generated id before a symptom
                    // row can point to it.
                    dataEntryEntity = new DataEntryEntity(ReminderUtils.convertFromLocalToUTC(date.getTime()));
                    saveDataEntryEntity(context, dataEntryEntity);
                }
                // An entry built here was not loaded by ORMLite, so its collection is null. An
                // empty foreign collection lets add() below write the symptom row.
                if (dataEntryEntity.dataEntrySymptomEntities == null) {
                    RuntimeExceptionDao<DataEntryEntity, Integer> dataEntryEntityDao = CgUtils.getHelper(context).getDataEntryEntityDao();
                    dataEntryEntity.dataEntrySymptomEntities = dataEntryEntityDao.getEmptyForeignCollection("dataEntrySymptomEntities");
                }
                // This copy is used for contains and indexOf. DataEntrySymptomEntity.equals
                // compares only the master symptom id, so a flow row at any level counts as
                // present.
                List<DataEntrySymptomEntity> dataEntrySymptomEntities = new ArrayList<>(dataEntryEntity.dataEntrySymptomEntities);
                DataEntrySymptomEntity symptom = new DataEntrySymptomEntity(SymptomMasterEntity.getFlowEntity(context), ItemUtils.SYMPTOM_LEVELS.MEDIUM);
                symptom.dataEntryEntity = dataEntryEntity;
                // Adding to the foreign collection inserts the row into the database. A flow
                // already present for the day keeps its own level.
                if (!shouldDelete && !dataEntrySymptomEntities.contains(symptom)) {
                    dataEntryEntity.dataEntrySymptomEntities.add(symptom);
                }
                if (shouldDelete && dataEntrySymptomEntities.contains(symptom)) {
                    int index = dataEntrySymptomEntities.indexOf(symptom);
                    // The loaded instance, which carries the row id, is removed rather than the
                    // new probe, whose id is unset.
                    dataEntryEntity.dataEntrySymptomEntities.remove(dataEntrySymptomEntities.get(index));
                }
            }
            return null;
        }
    }

    /**
     * Saves one entry off the main thread through saveDataEntryEntity, so failures are not
     * reported back.
     */
    static class AsyncUpdateDataEntryEntity extends AsyncTask<Void, Void, Void> {
        DataEntryEntity dataEntryEntity;
        Context context;

        AsyncUpdateDataEntryEntity(Context context, DataEntryEntity dataEntryEntity) {
            this.context = context;
            this.dataEntryEntity = dataEntryEntity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveDataEntryEntity(context, dataEntryEntity);
            return null;
        }
    }
}
