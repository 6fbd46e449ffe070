/*
 * Maps one row of the Medication table: a named medication with a reminder flag, a reminder time
 * and a repeat type. Equality and ordering both use only the generated id, so two unsaved
 * instances, both with id 0, are equal and compare as 0 whatever their names. A static list set
 * through setMedicationList is shared across all instances.
 */
package com.cg.android.ptracker.cg.models;

import com.cg.android.ptracker.cg.utils.ReminderUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "Medication")
public class MedicationEntity implements Comparable {
    private final static String TAG = MedicationEntity.class.getSimpleName();

    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    @DatabaseField(columnName = "medication_name")
    public String medicationName;

    @DatabaseField(columnName = "reminder_time")
    public long reminderTime;

    @DatabaseField(columnName = "is_reminder")
    public boolean isReminder;

    @DatabaseField(columnName = "repeat_type")
    public ReminderUtils.REMINDER_REPEAT_TYPE reminderRepeatType;

    /**
     * Holds whatever list was last passed to setMedicationList and is null until that call.
     */
    static List<MedicationEntity> medicationEntityList;

    public MedicationEntity() {
        //Required by ORMLite
    }

    public MedicationEntity(String medicationName, boolean isReminder, long reminderTime, ReminderUtils.REMINDER_REPEAT_TYPE medicationRepeatType) {
        this.medicationName = medicationName;
        this.isReminder = isReminder;
        this.reminderTime = reminderTime;
        this.reminderRepeatType = medicationRepeatType;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MedicationEntity)) return false;
        MedicationEntity medicationEntity = (MedicationEntity) o;
        if (this.id != medicationEntity.id)
            return false;
        return true;
    }

    @Override
    public int compareTo(Object another) {
        // Ascending by id, e.g. ids 3 and 7 give -1; the unchecked cast throws ClassCastException
        // for any other type.
        return Integer.compare(this.id, ((MedicationEntity) another).id);
    }

    public static void setMedicationList(List<MedicationEntity> medicationEntityList) {
        // Stores the caller's list reference, so later changes to that list are visible here.
        MedicationEntity.medicationEntityList = medicationEntityList;
    }
}
