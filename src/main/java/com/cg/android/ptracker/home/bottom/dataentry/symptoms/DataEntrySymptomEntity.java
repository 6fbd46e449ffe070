/*
 * Defines the ORMLite row for the DataEntrySymptom table, linking a symptom master row and a level
 * to one data entry. Two entries are equal when they refer to the same symptom master id, and the
 * natural order puts master id 1 first, then higher level ordinals, then names. Static helpers
 * write a day's symptoms in one batch, delete them by day or by symptom, and read rows back.
 * Failures in the delete and query helpers are printed and not thrown.
 */
package com.cg.android.ptracker.home.bottom.dataentry.symptoms;

import android.content.Context;

import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.utils.CgUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

@DatabaseTable(tableName = "DataEntrySymptom")
public class DataEntrySymptomEntity implements Comparable<DataEntrySymptomEntity> {
    static final String TAG = DataEntrySymptomEntity.class.getSimpleName();
    @DatabaseField(columnName = "id", generatedId = true)
    public int id;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public SymptomMasterEntity symptomMasterEntity;
    @DatabaseField(columnName = "level")
    public ItemUtils.SYMPTOM_LEVELS symptomLevels;
    /**
     * With default ORMLite naming this foreign field becomes the column dataentryentity_id, the
     * name deleteDataEntrySymptomsForDay filters on.
     */
    @DatabaseField( foreign = true, foreignAutoRefresh = true)
    public DataEntryEntity dataEntryEntity;

    DataEntrySymptomEntity() {
    }

    public DataEntrySymptomEntity(SymptomMasterEntity symptomMasterEntity, ItemUtils.SYMPTOM_LEVELS symptomLevel) {
        this.symptomMasterEntity = symptomMasterEntity;
        this.symptomLevels = symptomLevel;
    }

    @Override
    public boolean equals (Object o) {
        boolean isEqual = true;
        // Only the symptom master id is compared, so two entries for the same symptom are equal
        // even when their levels or days differ.
        if(o != this){
            if (!(o instanceof DataEntrySymptomEntity)) {
                isEqual = false;
            } else {
                DataEntrySymptomEntity dataEntrySymptomEntity = (DataEntrySymptomEntity)o;
                if(symptomMasterEntity.id != dataEntrySymptomEntity.symptomMasterEntity.id) {
                    isEqual = false;
                }
            }
        }
        return isEqual;
    }

    @Override
    public int compareTo(DataEntrySymptomEntity another) {
        int result = 1;
        if(symptomMasterEntity.id==1){
            result = -1;
        } else  if(another.symptomMasterEntity.id==1) {
            result = 1;
        } else {
            result = Integer.compare(another.symptomLevels.ordinal(), this.symptomLevels.ordinal());
            if (result == 0) {
                result = String.CASE_INSENSITIVE_ORDER.compare(symptomMasterEntity.original_name, another.symptomMasterEntity.original_name);
            }
        }
        return result;
    }

    public static void insertDataEntrySymptomsList(final DataEntryEntity dataEntryEntity,
                                                   final List<DataEntrySymptomEntity> dataEntrySymptomEntityList, Context context) {
        final RuntimeExceptionDao<DataEntrySymptomEntity, Integer> dataEntrySymptomsDao = CgUtils.getHelper(context).getDataEntrySymptomsDao();
        // A null or empty list writes nothing.
        if(dataEntrySymptomEntityList!=null && dataEntrySymptomEntityList.size()>0) {
            dataEntrySymptomsDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (DataEntrySymptomEntity dataEntrySymptomEntity : dataEntrySymptomEntityList) {
                        // Each entry is linked to the given day before it is saved, so the
                        // caller's objects are changed in place.
                        dataEntrySymptomEntity.dataEntryEntity =  dataEntryEntity;
                        // createOrUpdate inserts entries without a stored id and updates those
                        // that have one.
                        dataEntrySymptomsDao.createOrUpdate(dataEntrySymptomEntity);
                    }
                    return null;
                }
            });
        }
    }

    public static void deleteDataEntrySymptomsForDay(Context context, DataEntryEntity entryEntity) {
        final RuntimeExceptionDao<DataEntrySymptomEntity, Integer> dataEntrySymptomsDao = CgUtils.getHelper(context).getDataEntrySymptomsDao();
        try {
            DeleteBuilder <DataEntrySymptomEntity, Integer> deleteBuilder = dataEntrySymptomsDao.deleteBuilder();
            // Removes every symptom row linked to the given entry's id.
            deleteBuilder.where().eq("dataentryentity_id", entryEntity.id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteDataEntrySymptomsForMasterEntity(Context context, SymptomMasterEntity entryEntity) {
        final RuntimeExceptionDao<DataEntrySymptomEntity, Integer> dataEntrySymptomsDao = CgUtils.getHelper(context).getDataEntrySymptomsDao();
        try {
            DeleteBuilder <DataEntrySymptomEntity, Integer> deleteBuilder = dataEntrySymptomsDao.deleteBuilder();
            // Removes the rows for this symptom across all days, filtering on the foreign column
            // symptommasterentity_id.
            deleteBuilder.where().eq("symptommasterentity_id", entryEntity.id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<DataEntrySymptomEntity> getDataEntitySymptomsList(Context context, int id) {
        RuntimeExceptionDao<DataEntrySymptomEntity, Integer> dataEntryEntityDao = CgUtils.getHelper(context).getDataEntrySymptomsDao();
        QueryBuilder<DataEntrySymptomEntity, Integer> qb = dataEntryEntityDao.queryBuilder();
        List<DataEntrySymptomEntity> dataEntrySymptomEntityList = null;
        try {
            dataEntrySymptomEntityList = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        CgUtils.showLog(TAG, "data: " + dataEntrySymptomEntityList.size());
        return dataEntrySymptomEntityList;
    }




}
