package com.cg.android.ptracker.utils.databaseutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.medication.DataEntryMedicationEntity;
import com.cg.android.ptracker.home.bottom.dataentry.medication.MedicationEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.DataEntryMoodsEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodTypeEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodsMasterEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.DataEntrySymptomEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.settings.ReminderEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Database Helper class used for managing the creation and upgrading of your database. This class also provides the DAOs used by
 * the other classes.
 */
public class SqlLiteDbHelper extends OrmLiteSqliteOpenHelper {
    /**
     * String Tag for Class.
     */
    private static final String TAG = SqlLiteDbHelper.class.getSimpleName();

    /**
     * Name of the database.
     */
    private static String DATABASE_NAME = "PTracker.sqlite";
    /**
     * Version of the Database.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Database FIle path.
     */
    private static String DATABASE_PATH;

    /**
     * DAO used for Mood Type Table.
     */
    private RuntimeExceptionDao<MoodTypeEntity, Integer> moodTypeEntityDao = null;
    /**
     * DAO used for Moods Master Table.
     */
    private RuntimeExceptionDao<MoodsMasterEntity, Integer> moodsMasterEntityDao = null;
    /**
     * DAO used for Symptom Master Table.
     */
    private RuntimeExceptionDao<SymptomMasterEntity, Integer> symptomMasterEntityDao = null;
    /**
     * DAO used for Data Entry Table.
     */
    private RuntimeExceptionDao<DataEntryEntity, Integer> dataEntryEntityDao = null;
    /**
     * DAO used for Data Entry Moods Table.
     */
    private RuntimeExceptionDao<DataEntryMoodsEntity, Integer> dataEntryMoodEntityDao = null;
    /**
     * DAO used for Data Entry Symptoms Table.
     */
    private RuntimeExceptionDao<DataEntrySymptomEntity, Integer> dataEntrySymptomEntityDao = null;
    /**
     * DAO used for Data Entry Medications Table.
     */
    private RuntimeExceptionDao<DataEntryMedicationEntity, Integer> dataEntryMedicationEntityDao = null;
    /**
     * DAO used for Medications table.
     */
    private RuntimeExceptionDao<MedicationEntity, Integer> medicationEntityDao = null;
    /**
     * DAO used for Period Table.
     */
    private RuntimeExceptionDao<PeriodEntity, Integer> periodEntityDao = null;
    /**
     * DAO used for Reminder Table.
     */
    private RuntimeExceptionDao<ReminderEntity, Integer> reminderEntityDao = null;


    /**
     * Constructor to initialize sqLite DB for the first time.
     */
    public SqlLiteDbHelper(Context context) {
        // No cursor factory is passed, so default cursors are used. The platform calls onCreate on
        // the first open of PTracker.sqlite, and calls onUpgrade instead when DATABASE_VERSION is
        // raised above the version stored in the file.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Opens the database once so that the tables get created if needed.
     */
    public boolean initializeDatabase() {
        CgUtils.showLog(TAG, "initializeDatabase");
        // Opening for writing is what triggers onCreate on a fresh install. The handle is needed
        // only for that side effect, so it is closed right away. Open failures surface as
        // exceptions from this call, so true is the only value ever returned.
        SQLiteDatabase database = this.getWritableDatabase();
        database.close();
        return true;
    }

    /**
     * Function to populate predefined moods into database.
     *
     * @param context Application Context.
     */
    public void populateMoodMaster(Context context) {
        // List of all predefined Mood Types.
        List<MoodTypeEntity> moodTypeEntityList = getInitialMoodTypeList(context);
        // Types go in first: getMoodsMasterList builds its rows from
        // MoodTypeEntity.getMoodTypeList rather than from the list above, and each row uses its
        // type's moodId.
        MoodTypeEntity.insertInitialMoodTypes(moodTypeEntityList, context);

        // List of all predefined Mood Sets.
        List<MoodsMasterEntity> moodsMasterEntityList = getMoodsMasterList(context);
        MoodsMasterEntity.insertIntialMoodSets(moodsMasterEntityList, context);
    }

    /**
     * Function to return default list of predefined Moods Types.
     *
     * @param context The Application Context
     * @return List of Predefined Mood Type Categories.
     */
    private List<MoodTypeEntity> getInitialMoodTypeList(Context context) {
        // One entity per name, in the order of R.array.moodTypeNames; an empty array yields an
        // empty list.
        List<String> moodTypes = Arrays.asList(context.getResources().getStringArray(R.array.moodTypeNames));
        List<MoodTypeEntity> moodTypeEntityList = new ArrayList<>();
        for (String mood : moodTypes) {
            MoodTypeEntity moodTypeEntity = new MoodTypeEntity(mood);
            moodTypeEntityList.add(moodTypeEntity);
        }
        return moodTypeEntityList;
    }

    /**
     * Function that prepares the list of Predefined Moods.
     *
     * @param context The Application Context.
     * @return List of Moods to be added.
     */
    private List<MoodsMasterEntity> getMoodsMasterList(Context context) {
        List<MoodsMasterEntity> moodsMasterEntityList = new ArrayList<>();

        List<MoodTypeEntity> moodTypeEntityList = MoodTypeEntity.getMoodTypeList(context);

        for (MoodTypeEntity moodTypeEntity : moodTypeEntityList) {
            // moodId - 1 indexes ItemUtils.MoodType.values(), so moodIds must start at 1 and
            // follow the enum order: moodId 1 picks values()[0]. A moodId of 0, or one past the
            // enum's length, throws ArrayIndexOutOfBoundsException. Each type yields three rows,
            // PEBBLE, FURBALL and CREAM, so 8 types give 24 rows.
            moodsMasterEntityList.add(new MoodsMasterEntity(moodTypeEntity, ItemUtils.MOOD_SETS.PEBBLE, ItemUtils.getMoodsBackgroundDrawable(ItemUtils.MOOD_SETS.PEBBLE, ItemUtils.MoodType.values()[(moodTypeEntity.moodId - 1)])));
            moodsMasterEntityList.add(new MoodsMasterEntity(moodTypeEntity, ItemUtils.MOOD_SETS.FURBALL, ItemUtils.getMoodsBackgroundDrawable(ItemUtils.MOOD_SETS.FURBALL, ItemUtils.MoodType.values()[(moodTypeEntity.moodId - 1)])));
            moodsMasterEntityList.add(new MoodsMasterEntity(moodTypeEntity, ItemUtils.MOOD_SETS.CREAM, ItemUtils.getMoodsBackgroundDrawable(ItemUtils.MOOD_SETS.CREAM, ItemUtils.MoodType.values()[(moodTypeEntity.moodId - 1)])));
        }

        return moodsMasterEntityList;
    }

    /**
     * Add default predefined Symptoms to Symptom Table.
     *
     * @param context The application context.
     */
    public void populateSymptomMaster(Context context) {
        List<SymptomMasterEntity> symptomMasterEntityList = getDefaultSymptomList(context);
        SymptomMasterEntity.saveMasterEntityList(symptomMasterEntityList, context);
    }


    /**
     * Function to get list of default symptoms that are going to populate by default.
     *
     * @param context The Application Context
     * @return The list of default symptoms to store in DB.
     */
    private List<SymptomMasterEntity> getDefaultSymptomList(Context context) {
        List<SymptomMasterEntity> symptomMasterEntityList = new ArrayList<>();
        List<String> symptomNames = Arrays.asList(context.getResources().getStringArray(R.array.symptomNames));

        // Name i is paired with SymptomType.values()[i], so R.array.symptomNames must list names
        // in enum order and be no longer than the enum. An extra name throws
        // ArrayIndexOutOfBoundsException before anything is saved.
        for (int i = 0; i < symptomNames.size(); i++) {
            symptomMasterEntityList.add(new SymptomMasterEntity(false, true, ItemUtils.getSymptomsBackground(ItemUtils.SymptomType.values()[i]), symptomNames.get(i), symptomNames.get(i)));
        }

        return symptomMasterEntityList;
    }

    /**
     * Returns the Database Access Object that is used for performing database operations on Mood Type Table
     *
     * @return The Instance of the Data Access Object.
     */
    public RuntimeExceptionDao<MoodTypeEntity, Integer> getMoodTypeEntityDao() {
        // The DAO is looked up on the first call and the same instance is returned afterwards. The
        // getters below follow the same pattern.
        if (null == moodTypeEntityDao) {
            moodTypeEntityDao = getRuntimeExceptionDao(MoodTypeEntity.class);
        }
        return moodTypeEntityDao;
    }

    /**
     * Returns the Database Access Object that is used for performing database operations on Moods Master Table
     *
     * @return The Instance of the Data Access Object.
     */
    public RuntimeExceptionDao<MoodsMasterEntity, Integer> getMoodsMasterEntityDao() {
        if (null == moodsMasterEntityDao) {
            moodsMasterEntityDao = getRuntimeExceptionDao(MoodsMasterEntity.class);
        }
        return moodsMasterEntityDao;
    }

    /**
     * Returns the Database Access Object that is used for performing database operations on Symptom Master Table
     *
     * @return The Instance of the Data Access Object.
     */
    public RuntimeExceptionDao<SymptomMasterEntity, Integer> getSymptomMasterEntityDao() {
        if (null == symptomMasterEntityDao) {
            symptomMasterEntityDao = getRuntimeExceptionDao(SymptomMasterEntity.class);
        }
        return symptomMasterEntityDao;
    }

    /**
     * Returns the Database Access Object that is used for performing database operations on Data Entry Table
     *
     * @return The Instance of the Data Access Object.
     */
    public RuntimeExceptionDao<DataEntryEntity, Integer> getDataEntryEntityDao() {
        if (null == dataEntryEntityDao) {
            dataEntryEntityDao = getRuntimeExceptionDao(DataEntryEntity.class);
        }
        return dataEntryEntityDao;
    }

    /**
     * Returns the Database Access Object that is used for performing database operations on Data Entry Moods Table
     *
     * @return The Instance of the Data Access Object.
     */
    public RuntimeExceptionDao<DataEntryMoodsEntity, Integer> getDataEntryMoodsDao() {
        if (null == dataEntryMoodEntityDao) {
            dataEntryMoodEntityDao = getRuntimeExceptionDao(DataEntryMoodsEntity.class);
        }
        return dataEntryMoodEntityDao;
    }

    /**
     * Returns the Database Access Object that is used for performing database operations on Data Entry Symptoms Table
     *
     * @return The Instance of the Data Access Object.
     */
    public RuntimeExceptionDao<DataEntrySymptomEntity, Integer> getDataEntrySymptomsDao() {
        if (null == dataEntrySymptomEntityDao) {
            dataEntrySymptomEntityDao = getRuntimeExceptionDao(DataEntrySymptomEntity.class);
        }
        return dataEntrySymptomEntityDao;
    }

    /**
     * Returns the Database Access Object that is used for performing database operations on Data Entry Medications Table
     *
     * @return The Instance of the Data Access Object.
     */
    public RuntimeExceptionDao<DataEntryMedicationEntity, Integer> getDataEntryMedicationDao() {
        if (null == dataEntryMedicationEntityDao) {
            dataEntryMedicationEntityDao = getRuntimeExceptionDao(DataEntryMedicationEntity.class);
        }
        return dataEntryMedicationEntityDao;
    }

    /**
     * Returns the Database Access Object that is used for performing database operations on Medications Table
     *
     * @return The Instance of the Data Access Object.
     */
    public RuntimeExceptionDao<MedicationEntity, Integer> getMedicationEntityDao() {
        if (null == medicationEntityDao) {
            medicationEntityDao = getRuntimeExceptionDao(MedicationEntity.class);
        }
        return medicationEntityDao;
    }

    /**
     * Returns the Database Access Object that is used for performing database operations on Period Table
     *
     * @return The Instance of the Data Access Object.
     */
    public RuntimeExceptionDao<PeriodEntity, Integer> getPeriodEntityDao() {
        if (null == periodEntityDao) {
            periodEntityDao = getRuntimeExceptionDao(PeriodEntity.class);
        }
        return periodEntityDao;
    }

    /**
     * Returns the Database Access Object that is used for performing database operations on Reminder Table
     *
     * @return The Instance of the Data Access Object.
     */
    public RuntimeExceptionDao<ReminderEntity, Integer> getReminderEntityDao() {
        if (null == reminderEntityDao) {
            reminderEntityDao = getRuntimeExceptionDao(ReminderEntity.class);
        }
        return reminderEntityDao;
    }

    /**
     * This function is used to create all the required tables for this application.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Create Tables
        try {
            // Each call issues CREATE TABLE for one entity class. A failure skips the remaining
            // creates, is printed and rethrown, so the open fails and onCreate runs again on the
            // next open.
            TableUtils.createTable(connectionSource, MoodTypeEntity.class);
            TableUtils.createTable(connectionSource, MoodsMasterEntity.class);
            TableUtils.createTable(connectionSource, SymptomMasterEntity.class);
            TableUtils.createTable(connectionSource, DataEntryEntity.class);
            TableUtils.createTable(connectionSource, DataEntryMoodsEntity.class);
            TableUtils.createTable(connectionSource, DataEntrySymptomEntity.class);
            TableUtils.createTable(connectionSource, DataEntryMedicationEntity.class);
            TableUtils.createTable(connectionSource, MedicationEntity.class);
            TableUtils.createTable(connectionSource, PeriodEntity.class);
            TableUtils.createTable(connectionSource, ReminderEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Does nothing; the database has only one schema version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }


}
