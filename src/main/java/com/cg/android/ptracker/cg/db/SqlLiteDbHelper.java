/*
 * Serves as the OrmLite SQLite helper for the tracker database. It creates the ten entity tables
 * on first open and hands out a lazily cached RuntimeExceptionDao per entity. It seeds mood and
 * symptom master rows from string-array resources, and copies the database file out to the
 * external cache for export or in from a URI for import. The static DATABASE_PATH is filled only
 * by retrieveDBPath and is read directly by getExportDBFile, so retrieveDBPath must run before an
 * export. Otherwise new File(null) throws, the error is printed, and null is returned. The export
 * file is kept in tempExportDB until deleteTempDBFile removes it.
 */
package com.cg.android.ptracker.cg.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.cg.models.DataEntryEntity;
import com.cg.android.ptracker.cg.models.DataEntryMedicationEntity;
import com.cg.android.ptracker.cg.models.DataEntryMoodsEntity;
import com.cg.android.ptracker.cg.models.DataEntrySymptomEntity;
import com.cg.android.ptracker.cg.models.MedicationEntity;
import com.cg.android.ptracker.cg.models.MoodTypeEntity;
import com.cg.android.ptracker.cg.models.MoodsMasterEntity;
import com.cg.android.ptracker.cg.models.PeriodEntity;
import com.cg.android.ptracker.cg.models.ReminderEntity;
import com.cg.android.ptracker.cg.models.SymptomMasterEntity;
import com.cg.android.ptracker.cg.utils.ItemUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This database contains 10 tables.
 */

public class SqlLiteDbHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Passed to the superclass as the schema version; onUpgrade below is empty, so raising this
     * number would run no migration.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Replaces ".sqlite" in the export name, so "PTracker.sqlite" becomes "temp_PTracker.svnptrkr"
     * in getExportDBFile.
     */
    private static final String DATABASE_EXPORT_EXT = ".svnptrkr";
    private static final String TAG = SqlLiteDbHelper.class.getSimpleName();
    /**
     * Static, so the cached path is shared by every helper instance; it stays null until
     * retrieveDBPath runs.
     */
    private static String DATABASE_PATH;
    public static String DATABASE_NAME = "PTracker.sqlite";
    /**
     * Each DAO field stays null until its getter is first called, then holds the created DAO for
     * later calls.
     */
    private RuntimeExceptionDao<MoodTypeEntity, Integer> moodTypeEntityDao = null;
    private RuntimeExceptionDao<MoodsMasterEntity, Integer> moodsMasterEntityDao = null;
    private RuntimeExceptionDao<SymptomMasterEntity, Integer> symptomMasterEntityDao = null;
    private RuntimeExceptionDao<DataEntryEntity, Integer> dataEntryEntityDao = null;
    private RuntimeExceptionDao<DataEntryMoodsEntity, Integer> dataEntryMoodEntityDao = null;
    private RuntimeExceptionDao<DataEntrySymptomEntity, Integer> dataEntrySymptomEntityDao = null;
    private RuntimeExceptionDao<DataEntryMedicationEntity, Integer> dataEntryMedicationEntityDao = null;
    private RuntimeExceptionDao<MedicationEntity, Integer> medicationEntityDao = null;
    private RuntimeExceptionDao<PeriodEntity, Integer> periodEntityDao = null;
    private RuntimeExceptionDao<ReminderEntity, Integer> reminderEntityDao = null;
    /**
     * Set only by a successful getExportDBFile and read by deleteTempDBFile.
     */
    private File tempExportDB;

    /**
     * Constructor will be called by external classes to interact with entities.
     *
     * @param context context
     */
    public SqlLiteDbHelper(Context context) {
        // A null cursor factory means SQLite's default cursors are used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This method will insert initial Moods Entity values to the respective table
     *
     * @param context used to perform database operations, get string arrays from resources, etc.
     */
    public void populateMoodMaster(Context context) {
        // Below line needs to be called first
        MoodTypeEntity.insertInitialMoodTypes(getInitialMoodTypeList(context), context);
        // getMoodsMasterList reads the mood types back from the database to attach them to master
        // rows, so those types must already be stored when this line runs.
        MoodsMasterEntity.insertIntialMoodSets(getMoodsMasterList(context), context);
    }

    /**
     * This method creates and returns a list of {@link MoodTypeEntity},
     * containing mood list from string array resources.
     *
     * @param context used to get string array resources
     * @return List<MoodTypeEntity>
     */
    private List<MoodTypeEntity> getInitialMoodTypeList(Context context) {
        List<String> list = Arrays.asList(context.getResources().getStringArray(R.array.moodTypeNames)); // Quick way to convert String[] to List<String>
        List<MoodTypeEntity> moodTypEntities = new ArrayList<>();
        // One entity per resource name, in the array's order.
        for (String item : list) {
            moodTypEntities.add(new MoodTypeEntity(item));
        }
        return moodTypEntities;
    }

    /**
     * Builds three rows per stored mood type, one each for the PEBBLE, FURBALL and CREAM sets, so
     * 5 types give 15 rows.
     */
    private List<MoodsMasterEntity> getMoodsMasterList(Context context) {
        List<MoodsMasterEntity> moodsMasterList = new ArrayList<>();
        List<MoodTypeEntity> moodTypeList = MoodTypeEntity.getMoodTypeList(context);

        for (MoodTypeEntity moodTypeEntity : moodTypeList) {
            // The moodId is turned into a MoodType index by subtracting 1 and wrapping at 27:
            // moodId 1 gives 0, 27 gives 26, 28 wraps to 0. A moodId below 1 gives a negative
            // index and throws, and MoodType must have at least 27 constants.
            moodsMasterList.add(new MoodsMasterEntity(moodTypeEntity, ItemUtils.MOOD_SETS.PEBBLE, ItemUtils.getMoodsBackgroundDrawable(ItemUtils.MOOD_SETS.PEBBLE, ItemUtils.MoodType.values()[(moodTypeEntity.moodId - 1) % 27])));
            moodsMasterList.add(new MoodsMasterEntity(moodTypeEntity, ItemUtils.MOOD_SETS.FURBALL, ItemUtils.getMoodsBackgroundDrawable(ItemUtils.MOOD_SETS.FURBALL, ItemUtils.MoodType.values()[(moodTypeEntity.moodId - 1) % 27])));
            moodsMasterList.add(new MoodsMasterEntity(moodTypeEntity, ItemUtils.MOOD_SETS.CREAM, ItemUtils.getMoodsBackgroundDrawable(ItemUtils.MOOD_SETS.CREAM, ItemUtils.MoodType.values()[(moodTypeEntity.moodId - 1) % 27])));
        }

        return moodsMasterList;
    }

    /**
     * Stores the default symptoms built from the symptomNames resource.
     */
    public void populateSymptomMaster(Context context) {
        SymptomMasterEntity.saveMasterEntityList(getDefaultSymptomList(context), context);
    }

    private List<SymptomMasterEntity> getDefaultSymptomList(Context context) {
        List<SymptomMasterEntity> symptomMasterEntityList = new ArrayList<>();
        List<String> symptomList = Arrays.asList(context.getResources().getStringArray(R.array.symptomNames));
        // The i-th resource name is paired with the i-th SymptomType constant, so the resource
        // array may not be longer than SymptomType.values() or indexing throws. The name is passed
        // for both string fields.
        for (int i = 0; i < symptomList.size(); i++) {
            symptomMasterEntityList.add(new SymptomMasterEntity(false,
                    true,
                    ItemUtils.getSymptomsBackground(ItemUtils.SymptomType.values()[i]),
                    symptomList.get(i),
                    symptomList.get(i)));
        }
        return symptomMasterEntityList;
    }

    /**
     * Created on the first call and cached in the field; getRuntimeExceptionDao wraps
     * SQLExceptions as runtime exceptions. The check is unsynchronized, and the other getters
     * below follow the same pattern.
     */
    public RuntimeExceptionDao<MoodTypeEntity, Integer> getMoodTypeEntityDao() {
        if (null == moodTypeEntityDao) {
            moodTypeEntityDao = getRuntimeExceptionDao(MoodTypeEntity.class);
        }
        return moodTypeEntityDao;
    }

    public RuntimeExceptionDao<MoodsMasterEntity, Integer> getMoodsMasterEntityDao() {
        if (null == moodsMasterEntityDao) {
            moodsMasterEntityDao = getRuntimeExceptionDao(MoodsMasterEntity.class);
        }
        return moodsMasterEntityDao;
    }

    public RuntimeExceptionDao<SymptomMasterEntity, Integer> getSymptomMasterEntityDao() {
        if (null == symptomMasterEntityDao) {
            symptomMasterEntityDao = getRuntimeExceptionDao(SymptomMasterEntity.class);
        }
        return symptomMasterEntityDao;
    }

    public RuntimeExceptionDao<DataEntryEntity, Integer> getDataEntryEntityDao() {
        if (null == dataEntryEntityDao) {
            dataEntryEntityDao = getRuntimeExceptionDao(DataEntryEntity.class);
        }
        return dataEntryEntityDao;
    }

    public RuntimeExceptionDao<DataEntryMoodsEntity, Integer> getDataEntryMoodsDao() {
        if (null == dataEntryMoodEntityDao) {
            dataEntryMoodEntityDao = getRuntimeExceptionDao(DataEntryMoodsEntity.class);
        }
        return dataEntryMoodEntityDao;
    }

    public RuntimeExceptionDao<DataEntrySymptomEntity, Integer> getDataEntrySymptomsDao() {
        if (null == dataEntrySymptomEntityDao) {
            dataEntrySymptomEntityDao = getRuntimeExceptionDao(DataEntrySymptomEntity.class);
        }
        return dataEntrySymptomEntityDao;
    }


    public RuntimeExceptionDao<DataEntryMedicationEntity, Integer> getDataEntryMedicationDao() {
        if (null == dataEntryMedicationEntityDao) {
            dataEntryMedicationEntityDao = getRuntimeExceptionDao(DataEntryMedicationEntity.class);
        }
        return dataEntryMedicationEntityDao;
    }

    public RuntimeExceptionDao<MedicationEntity, Integer> getMedicationEntityDao() {
        if (null == medicationEntityDao) {
            medicationEntityDao = getRuntimeExceptionDao(MedicationEntity.class);
        }
        return medicationEntityDao;
    }

    public RuntimeExceptionDao<PeriodEntity, Integer> getPeriodEntityDao() {
        if (null == periodEntityDao) {
            periodEntityDao = getRuntimeExceptionDao(PeriodEntity.class);
        }
        return periodEntityDao;
    }

    public RuntimeExceptionDao<ReminderEntity, Integer> getReminderEntityDao() {
        if (null == reminderEntityDao) {
            reminderEntityDao = getRuntimeExceptionDao(ReminderEntity.class);
        }
        return reminderEntityDao;
    }

    /**
     * Method to create tables for database.
     *
     * @param sqLiteDatabase the database
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        // Runs when the database file is first created. If a table fails, the tables before it
        // remain, the ones after it are not created, and the error is only printed, so opening the
        // database still goes on.
        try {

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
        }

    }

    /**
     * Empty, so an existing database file keeps its schema whatever version the helper passes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i2) {

    }

    public String retrieveDBPath() {
        // On the first call this opens the database to read its file path, then caches the path;
        // later calls return the cached value without touching the database.
        return DATABASE_PATH != null ? DATABASE_PATH : (DATABASE_PATH = getReadableDatabase().getPath());
    }

    public File getExportDBFile(Context context) {
        // Closes the helper's connections before reading the file, so the copy is not taken while
        // this helper has the database open.
        close();
        try {
            File data = new File(DATABASE_PATH);
            if (data.exists()) {
                File sd = context.getExternalCacheDir();
                // Written into the external cache directory as, for example,
                // "temp_PTracker.svnptrkr".
                File internalFile = new File(sd, String.format("temp_%s", DATABASE_NAME.replace(".sqlite", DATABASE_EXPORT_EXT)));
                FileInputStream in = new FileInputStream(data);
                FileOutputStream out;
                // If the output file cannot be opened, the already opened input stream is closed
                // before rethrowing. The outer catch then makes the method return null.
                try {
                    out = new FileOutputStream(internalFile);
                } catch (IOException e) {
                    in.close();
                    throw e;
                }
                // copyFile closes both streams itself, whether it succeeds or throws.
                copyFile(in, out);
                getReadableDatabase().close();
                // Kept so deleteTempDBFile can remove the copy once it is no longer needed.
                return tempExportDB = internalFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the database file does not exist or any step above threw.
        return null;
    }

    /**
     * Returns false when the URI is null or any step of the import throws.
     */
    public boolean importDBFile(Context context, Uri uri) {
        // Closes the helper's connections before the database file is overwritten.
        close();

        try {
            if (uri != null) {
                // If the path is not cached yet, retrieveDBPath opens the database again to learn
                // it.
                File newDB = new File(retrieveDBPath());
                // The URI's path component is opened directly as a local file. Failing to open or
                // copy it ends in the catch below, and the method returns false.
                copyFile(new FileInputStream(uri.getPath()), new FileOutputStream(newDB));
                // Opening the copied file through the helper lets the open-helper logic check its
                // stored version before the connection is closed again.
                getWritableDatabase().close();
                return true;
            } else {
                // Logged only when no URI was given; the method then returns false.
                Log.e(TAG, "exportDB: DB does not exist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the whole input channel into the output and closes both streams in every case. A failed
     * transfer is thrown as a RuntimeException; errors while closing are only printed.
     */
    public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) {

        // Start as null so the finally block closes only the channels that were actually obtained.
        FileChannel fromChannel = null;
        FileChannel toChannel = null;

        try {
            fromChannel = fromFile.getChannel();
            toChannel = toFile.getChannel();
            // Copies from position 0 up to the input's size at this moment, in one transfer call.
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
        } catch (Exception e) {
            // Checked errors are wrapped, so callers must catch RuntimeException. Both callers
            // here catch Exception and treat the failure as an unsuccessful copy.
            throw new RuntimeException(e);
        } finally {
            try {
                if (fromChannel != null) {
                    fromChannel.close();
                }
                fromFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Nested in a finally, so the output side is still closed even when closing the
                // input throws.
                try {
                    if (toChannel != null) {
                        toChannel.close();
                    }
                    toFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Removes the export copy made by getExportDBFile, if any; whether the delete succeeds is not
     * checked, and tempExportDB keeps pointing at the file.
     */
    public void deleteTempDBFile() {
        // Deletes the temp db created for export
        if (tempExportDB != null && tempExportDB.exists())
            tempExportDB.delete();
    }

}
