/*
 * Stores medication records in the Medication table through ORMLite and links them to a day's data
 * entry. Every row is cached in a static list on the first getMedicationList call, and later calls
 * return that same list. setMedicationList replaces the cache, and nothing in this class refreshes
 * it after a save or a delete. When saving or deleting with a nonzero selected date, the code also
 * fetches or creates the DataEntryEntity for that date and saves it again. Equality and ordering
 * use only the generated id.
 */
package com.cg.android.ptracker.home.bottom.dataentry.medication;

import android.content.Context;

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

/**
 * Maps to the Medication table. ORMLite builds rows read from the database through the no-argument
 * constructor below.
 */
@DatabaseTable(tableName = "Medication")
public class MedicationEntity implements Comparable {

    private static final String TAG = MedicationEntity.class.getSimpleName();

    /**
     * The database fills this in when the row is first created. equals and compareTo compare only
     * this value.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    @DatabaseField(columnName = "medication_name")
    public String medicationName;

    @DatabaseField(columnName = "is_reminder")
    public boolean isReminder;

    @DatabaseField(columnName = "reminder_time")
    public long reminderTime;

    @DatabaseField(columnName = "repeat_type")
    public ReminderUtils.REMINDER_REPEAT_TYPE reminderRepeatType; // Stores the name of the enum type


    /**
     * Process-wide cache shared by every caller. Null means it has not been loaded yet.
     */
    static List<MedicationEntity> medicationEntityList;


    public MedicationEntity() {
    }

    public MedicationEntity(String medicationName, boolean isReminder, long reminderTime, ReminderUtils.REMINDER_REPEAT_TYPE reminderRepeatType) {
        this.medicationName = medicationName;
        this.isReminder = isReminder;
        this.reminderTime = reminderTime;
        this.reminderRepeatType = reminderRepeatType;
    }

    /**
     * Two objects are equal when both are MedicationEntity with the same id. Two unsaved objects,
     * both with id 0, therefore compare equal whatever their names.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = true;
        if (obj == this) return isEqual;
        if (!(obj instanceof MedicationEntity)) {
            isEqual = false;
        } else {
            MedicationEntity medicationEntity = (MedicationEntity) obj;
            if (id != medicationEntity.id) {
                isEqual = false;
            }
        }
        return isEqual;
    }

    /**
     * Orders by id ascending: ids 3 and 7 give -1, 7 and 7 give 0. Passing any other type throws
     * ClassCastException at the cast.
     */
    @Override
    public int compareTo(Object another) {
        int otherId = ((MedicationEntity) another).id;
        return id > otherId ? 1 : (id < otherId ? -1 : 0);
    }

    public static void setMedicationList(List<MedicationEntity> medicationList) {
        medicationEntityList = medicationList;
    }

    /**
     * Queries all rows only while the cache is null. After that it returns the cached list, even
     * if rows were added since, unless setMedicationList replaced it.
     */
    public static List<MedicationEntity> getMedicationList(Context context) {

        if (medicationEntityList == null) {
            RuntimeExceptionDao<MedicationEntity, Integer> medicationEntityDao = CgUtils.getHelper(context).getMedicationEntityDao();
            medicationEntityList = medicationEntityDao.queryForAll();
        }

        return medicationEntityList;
    }

    /**
     * createOrUpdate runs first so the entity carries its stored id before it is wrapped in a
     * DataEntryMedicationEntity. A selectedDate of 0 skips the day link entirely.
     */
    public static void saveMedicationEntity(MedicationEntity medicationEntity, Context context, long selectedDate) {
        RuntimeExceptionDao<MedicationEntity, Integer> medicationEntityDao = CgUtils.getHelper(context).getMedicationEntityDao();
        medicationEntityDao.createOrUpdate(medicationEntity);

        if (selectedDate != 0) {
            CgUtils.showLog(TAG, "Selected Date -> " + selectedDate + " " + "Med Id " + medicationEntity.id + " | "
                    + medicationEntity.medicationName);
            // Save the medication entity to dataentrymedicationentity table
            DataEntryEntity dataEntryEntity = DataEntryEntity.getDataEntryEntityForDay(context, selectedDate);
            // No record exists for that day yet, so one is created and saved before any link rows
            // reference it.
            if (dataEntryEntity == null) {
                CgUtils.showLog(TAG, "DEE NULL ");
                dataEntryEntity = new DataEntryEntity(selectedDate);
                // Save the data entry entity for anything else to be added to it later
                DataEntryEntity.saveDataEntryEntity(context, dataEntryEntity);
            }
            CgUtils.showLog(TAG, "DEE Id " + dataEntryEntity.id);
            // Wrapped in a one-element list because insertDataEntryMedicationList takes a list.
            // The day entity is then saved again after the link is inserted.
            List<DataEntryMedicationEntity> dataEntryMedicationEntityList = new ArrayList<>();
            dataEntryMedicationEntityList.add(new DataEntryMedicationEntity(medicationEntity));
            DataEntryMedicationEntity.insertDataEntryMedicationList(dataEntryEntity, dataEntryMedicationEntityList, context);
            DataEntryEntity.saveDataEntryEntity(context, dataEntryEntity);
        }
    }

    /**
     * Returns the first row whose id matches, or null from queryForFirst when none does. Only when
     * the query throws SQLException is the blank object built above returned instead.
     */
    public static MedicationEntity getMedicationEntityByID(Context context, int id) {
        MedicationEntity medicationEntity = new MedicationEntity();

        RuntimeExceptionDao<MedicationEntity, Integer> medicationEntityDao = CgUtils.getHelper(context).getMedicationEntityDao();
        QueryBuilder<MedicationEntity,Integer> qb = medicationEntityDao.queryBuilder();
        try {
            qb.where().eq("id", id);
            medicationEntity = qb.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return medicationEntity;
    }

    /**
     * Link rows for this medication are removed before the medication row itself is deleted. With
     * a nonzero date, the day's DataEntryEntity is then looked up, created if missing, and saved.
     */
    public static void deleteMedicationEntity(Context context, MedicationEntity medicationEntity, long selectedDate) {
        DataEntryMedicationEntity.deleteDataEntryMedication(context, medicationEntity);

        RuntimeExceptionDao<MedicationEntity, Integer> medicationEntityDao = CgUtils.getHelper(context).getMedicationEntityDao();
        medicationEntityDao.delete(medicationEntity);

        if (selectedDate != 0) {
            CgUtils.showLog(TAG, "Selected Date -> " + selectedDate + " " + "Med Id " + medicationEntity.id + " | "
                    + medicationEntity.medicationName);
            DataEntryEntity dataEntryEntity = DataEntryEntity.getDataEntryEntityForDay(context, selectedDate);
            if (dataEntryEntity == null) {
                CgUtils.showLog(TAG, "DEE NULL ");
                dataEntryEntity = new DataEntryEntity(selectedDate);
                // Save the data entry entity for anything else to be added to it later
                DataEntryEntity.saveDataEntryEntity(context, dataEntryEntity);
            }
            DataEntryEntity.saveDataEntryEntity(context, dataEntryEntity);
        }
    }

}
