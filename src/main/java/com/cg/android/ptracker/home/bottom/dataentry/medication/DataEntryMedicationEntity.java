/*
 * ORMLite table that links one day's data entry to one medication, one row per pair. Static
 * helpers use the DAO from CgUtils.getHelper to delete every link of a data entry, to insert a
 * list of links for an entry in one batch while skipping pairs already stored, and to delete every
 * link to a medication across all days. Equality goes by medication id alone and ordering by
 * medication name, so in-memory lists such as the adapter's selection treat each medication as one
 * item.
 */
package com.cg.android.ptracker.home.bottom.dataentry.medication;

import android.content.Context;

import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.utils.CgUtils;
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
 * uniqueCombo on both foreign fields makes the database refuse a second row for the same entry and
 * medication. foreignAutoRefresh loads the full medication whenever a row is read, so its name is
 * available for sorting.
 */
@DatabaseTable(tableName = "DataEntryMedication")
public class DataEntryMedicationEntity implements Comparable
{
    //region attributes
    private static final String TAG = DataEntryMedicationEntity.class.getSimpleName();

    /**
     * Unique id of the column
     */

    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    /**
     * dataEntryEntity which is attached to DataEntryEntity
     */
    @DatabaseField(foreign = true, uniqueCombo = true)
    public DataEntryEntity dataEntryEntity;

    /**
     * MedicationEntity which is attached to MedicationEntity
     */
    @DatabaseField(columnName = "medication", foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    public MedicationEntity medicationEntity;
    //endregion

    //region Constructors
    public DataEntryMedicationEntity()
    {
    }

    /**
     * Builds an unsaved link that holds only the medication; insertDataEntryMedicationList sets
     * the data entry later. Because equals looks only at the medication, this also serves as a
     * probe for contains and remove.
     */
    public DataEntryMedicationEntity(MedicationEntity medicationEntity)
    {
        this.medicationEntity = medicationEntity;
    }
    //endregion

    //region Public Override Methods

    @Override
    public boolean equals(Object obj)
    {
        boolean equalObject = false;
        if (obj == this)
            return true;

        if (!(obj instanceof DataEntryMedicationEntity))
            return false;

        DataEntryMedicationEntity dataEntryMedicationEntity = (DataEntryMedicationEntity) obj;
        // Only medication ids are compared; the row id and data entry are ignored. Two links for
        // medication 4 on entries 10 and 11 are therefore equal, and a null medication on either
        // side throws NullPointerException.
        if (medicationEntity.id == dataEntryMedicationEntity.medicationEntity.id)
            equalObject = true;

        return equalObject;
    }

    @Override
    public int compareTo(Object dataEntryMedicationEntityObject)
    {
        // Orders by medication name ignoring case, so "aspirin" sorts before "Ibuprofen". The
        // argument must be a DataEntryMedicationEntity, or the cast throws ClassCastException.
        return String.CASE_INSENSITIVE_ORDER.compare(medicationEntity.medicationName, ((DataEntryMedicationEntity) dataEntryMedicationEntityObject).medicationEntity.medicationName);
    }


    //endregion

    //region Public Static Methods
    public static void deleteDataEntryMedicationForDay(Context context, DataEntryEntity dataEntryEntity)
    {
        /*************************************************
         * get a medicationEntity dao
         *************************************************/
        RuntimeExceptionDao<DataEntryMedicationEntity, Integer> dataEntryMedicationDao =
                CgUtils.getHelper(context).getDataEntryMedicationDao();


        /*************************************************
         * delete the medication for the dataEntryEntity
         *************************************************/
        try
        {

            DeleteBuilder<DataEntryMedicationEntity, Integer> deleteBuilder = dataEntryMedicationDao.deleteBuilder();
            // Filters on the foreign-key column that holds the data entry's id, so every
            // medication link of that day is removed in one statement.
            Where<DataEntryMedicationEntity, Integer> where = deleteBuilder.where();
            where.eq("dataentryentity_id", dataEntryEntity.id);
            deleteBuilder.delete();

        } catch (SQLException e)
        {
            // SQL failures are only printed; the caller gets no signal and continues.
            e.printStackTrace();
        }
    }

    public static void insertDataEntryMedicationList(DataEntryEntity dataEntryEntity,
                                                     final List<DataEntryMedicationEntity> dataEntryMedicationEntityList,
                                                     Context context
                                                     )
    {
        /***********************************************
         * get a medicationEntity dao
         ***********************************************/
        final RuntimeExceptionDao<DataEntryMedicationEntity, Integer> dataEntryMedicationDao =
                CgUtils.getHelper(context).getDataEntryMedicationDao();

        // A null or empty list does nothing, and no batch is started.
        if (dataEntryMedicationEntityList != null && dataEntryMedicationEntityList.size() > 0)
        {
            // callBatchTasks runs the whole loop as one batch through the DAO, so the lookups and
            // creates are grouped together.
            dataEntryMedicationDao.callBatchTasks(new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    for (DataEntryMedicationEntity dataEntryMedicationEntity : dataEntryMedicationEntityList)
                    {
                        // Each link is stamped with the given entry before the query, because the
                        // query reads its id. The objects in the caller's list are changed in
                        // place.
                        dataEntryMedicationEntity.dataEntryEntity = dataEntryEntity;
                        QueryBuilder<DataEntryMedicationEntity, Integer> qb = dataEntryMedicationDao.queryBuilder();
                        Where<DataEntryMedicationEntity, Integer> where = qb.where();
                        //query for medicationId and dataEntryEntityId
                        where.eq("medication", dataEntryMedicationEntity.medicationEntity.id).and()
                                .eq("dataentryentity_id", dataEntryMedicationEntity.dataEntryEntity.id);

                        // Pairs already stored are skipped, so saving the same selection again
                        // does not hit the unique constraint. Saving medications 3 and 5 when 3 is
                        // stored creates only 5.
                        if (qb.queryForFirst() == null)
                        {
                            //If no DataEntryMedicationEntity found, create one
                            CgUtils.showLog(TAG, "Saving dataEntrymedicationEntity now");
                            // New links still have the default id 0, so createOrUpdate inserts
                            // them rather than updating.
                            dataEntryMedicationDao.createOrUpdate(dataEntryMedicationEntity);
                        }
                    }

                    return null;
                }
            });

        }
    }

    /**
     * Removes one medication's links from every data entry, whichever day they belong to.
     */
    public static void deleteDataEntryMedication(Context context,
                                                 MedicationEntity medicationEntity
                                                 )
    {
        /*************************************************
         * get a medicationEntity dao
         *************************************************/
        RuntimeExceptionDao<DataEntryMedicationEntity, Integer> dataEntryMedicationEntity =
                CgUtils.getHelper(context).getDataEntryMedicationDao();


        /*************************************************
         * delete the medication from every dataEntryEntity
         *************************************************/
        try
        {
            DeleteBuilder<DataEntryMedicationEntity, Integer> deleteBuilder = dataEntryMedicationEntity.deleteBuilder();
            Where<DataEntryMedicationEntity, Integer> where = deleteBuilder.where();
            where.eq("medication", medicationEntity.id);
            // delete returns the number of rows removed, which is logged; 0 means the medication
            // had no links.
            int rows = deleteBuilder.delete();
            CgUtils.showLog(TAG, "Rows Deleted -> " + rows);
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public static List<DataEntryMedicationEntity> getDataEntryMedicationEntityListForDay(Context context,
                                                                                         long selectedDay)
    {
        return null;
    }
    //endregion
}
