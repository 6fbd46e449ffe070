/*
 * Maps one symptom recorded for a day, pairing a SymptomMasterEntity and a severity level with the
 * owning DataEntryEntity, and offers static helpers that batch-save, delete and read these rows
 * through the DAO from CgUtils. Equality uses the master symptom id alone, and ordering puts the
 * master symptom with id 1 first, then higher levels before lower ones, then names alphabetically
 * ignoring case. Saving assigns the parent entry to each symptom before writing, and each delete
 * helper filters on one foreign-key column.
 */
package com.cg.android.ptracker.cg.models;

import android.content.Context;

import com.cg.android.ptracker.cg.utils.CgUtils;
import com.cg.android.ptracker.cg.utils.ItemUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * This class represents symptom for a particular date
 */
@DatabaseTable(tableName = "DataEntrySymptom")
public class DataEntrySymptomEntity implements Comparable<DataEntrySymptomEntity> {
    static final String TAG = DataEntrySymptomEntity.class.getSimpleName();

    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public SymptomMasterEntity symptomMasterEntity;

    @DatabaseField(columnName = "level")
    public ItemUtils.SYMPTOM_LEVELS symptomLevels;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public DataEntryEntity dataEntryEntity;

    DataEntrySymptomEntity() {
        //Required by ORMLite
    }

    public DataEntrySymptomEntity(SymptomMasterEntity symptomMasterEntity, ItemUtils.SYMPTOM_LEVELS symptomLevels) {
        this.symptomMasterEntity = symptomMasterEntity;
        this.symptomLevels = symptomLevels;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DataEntrySymptomEntity)) return false;
        DataEntrySymptomEntity dataEntrySymptomEntity = (DataEntrySymptomEntity) o;
        // Level and parent entry are not compared, so contains() and indexOf() on a day's symptom
        // list find a symptom whatever its level, as AsyncUpdateFlow relies on when it looks up a
        // MEDIUM entry.
        if (this.symptomMasterEntity.id != dataEntrySymptomEntity.symptomMasterEntity.id)
            return false;
        return true;
    }

    @Override
    public int compareTo(DataEntrySymptomEntity another) {
        // The master id 1 check runs before level and name, so that symptom is placed ahead of all
        // others.
        if (this.symptomMasterEntity.id == 1)
            return -1;
        if (another.symptomMasterEntity.id == 1)
            return 1;
        // Arguments are reversed so a level declared later in SYMPTOM_LEVELS sorts first; e.g.
        // this ordinal 2 against another ordinal 0 gives compare(0, 2) = -1, placing this ahead.
        int level = Integer.compare(another.symptomLevels.ordinal(), this.symptomLevels.ordinal());
        // Equal levels fall back to original_name ignoring case, e.g. "acne" before "Bloating".
        if (level == 0)
            return String.CASE_INSENSITIVE_ORDER.compare(this.symptomMasterEntity.original_name, another.symptomMasterEntity.original_name);
        return level;
    }

    /**
     * Saves a list of {@link com.cg.android.ptracker.cg.models.DataEntrySymptomEntity} to local SQLite DB
     *
     * Caution: All symptoms in {@param dataEntrySymptomEntityList} will be associated to {@param dataEntryEntity}
     * @param dataEntryEntity {@link com.cg.android.ptracker.cg.models.DataEntryEntity} instance to which symptoms will be associated
     * @param dataEntrySymptomEntityList List of symptoms that needs to be saved to local SQLite DB
     * @param context Activity/Fragment context
     */
    public static void insertDataEntrySymptomsList(final DataEntryEntity dataEntryEntity, final List<DataEntrySymptomEntity> dataEntrySymptomEntityList, Context context) {
        final RuntimeExceptionDao<DataEntrySymptomEntity, Integer> dataEntrySymptomsDao =
                CgUtils.getHelper(context).getDataEntrySymptomsDao();
        // A null or empty list returns at once without opening a batch.
        if (dataEntrySymptomEntityList != null && dataEntrySymptomEntityList.size() > 0) {
            // callBatchTasks runs all writes as one batch; the RuntimeExceptionDao rethrows SQL
            // failures as runtime exceptions, so a failure surfaces to the caller.
            dataEntrySymptomsDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (DataEntrySymptomEntity dataEntrySymptomEntity : dataEntrySymptomEntityList) {
                        // Replaces any parent already set, so every symptom in the list ends up
                        // under this entry.
                        dataEntrySymptomEntity.dataEntryEntity = dataEntryEntity;
                        // createOrUpdate inserts a symptom whose generated id is unset and updates
                        // the existing row when the id is already stored.
                        dataEntrySymptomsDao.createOrUpdate(dataEntrySymptomEntity);
                    }
                    return null;
                }
            });
        }
    }


    public static void deleteDataEntrySymptomsForDay(Context context, DataEntryEntity dataEntryEntity) {
        final RuntimeExceptionDao<DataEntrySymptomEntity, Integer> dataEntrySymptomsDao =
                CgUtils.getHelper(context).getDataEntrySymptomsDao();
        DeleteBuilder<DataEntrySymptomEntity, Integer> deleteBuilder = null;
        try {
            deleteBuilder = dataEntrySymptomsDao.deleteBuilder();
            Where<DataEntrySymptomEntity, Integer> where = deleteBuilder.where();
            where.eq("dataentryentity_id", dataEntryEntity.id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            // Failures are only printed; the caller gets no signal that nothing was deleted.
            e.printStackTrace();
        }
    }

    /**
     * @param context             context of the activity/fragment
     * @param symptomMasterEntity Database instance of the symptom which needs to be remove from local database
     */
    public static void deleteDataEntrySymptomsForMasterEntity(Context context, SymptomMasterEntity symptomMasterEntity) {
        final RuntimeExceptionDao<DataEntrySymptomEntity, Integer> dataEntrySymptomsDao =
                CgUtils.getHelper(context).getDataEntrySymptomsDao();
        DeleteBuilder<DataEntrySymptomEntity, Integer> deleteBuilder = null;
        try {
            deleteBuilder = dataEntrySymptomsDao.deleteBuilder();
            Where<DataEntrySymptomEntity, Integer> where = deleteBuilder.where();
            where.eq("symptommasterentity_id", symptomMasterEntity.id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<DataEntrySymptomEntity> getDataEntitySymptomsList(Context context, int dataEntryId) {
        final RuntimeExceptionDao<DataEntrySymptomEntity, Integer> dataEntrySymptomsDao =
                CgUtils.getHelper(context).getDataEntrySymptomsDao();
        QueryBuilder<DataEntrySymptomEntity, Integer> queryBuilder = dataEntrySymptomsDao.queryBuilder();
        List<DataEntrySymptomEntity> dataEntrySymptomEntityList = null;
        try {
            // On SQLException the stack trace is printed and null is returned, so callers must
            // handle a null list.
            dataEntrySymptomEntityList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataEntrySymptomEntityList;
    }
}
