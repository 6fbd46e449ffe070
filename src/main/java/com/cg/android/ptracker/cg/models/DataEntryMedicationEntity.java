/*
 * Maps one row of the DataEntryMedication table, linking a MedicationEntity to a DataEntryEntity
 * through two foreign columns. Equality compares only the linked medication ids, and ordering
 * compares medication names case-insensitively.
 */
package com.cg.android.ptracker.cg.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This class represents a medication taken on a particular date
 */
@DatabaseTable(tableName = "DataEntryMedication")
public class DataEntryMedicationEntity implements Comparable {
    private final static String TAG = DataEntryMedicationEntity.class.getSimpleName();

    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    /**
     * uniqueCombo here and on dataEntryEntity makes the pair unique, not each column alone, so one
     * medication can be stored for a given day only once; foreignAutoRefresh loads the
     * medication's id and name, which equals and compareTo read.
     */
    @DatabaseField(columnName = "medication", foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    public MedicationEntity medicationEntity;

    @DatabaseField(foreign = true, uniqueCombo = true)
    public DataEntryEntity dataEntryEntity;

    public DataEntryMedicationEntity() {
        //Required by ORMLite
    }

    public DataEntryMedicationEntity(MedicationEntity medicationEntity) {
        this.medicationEntity = medicationEntity;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DataEntryMedicationEntity)) return false;
        DataEntryMedicationEntity dataEntryMedicationEntity = (DataEntryMedicationEntity) o;
        // The parent day is ignored, so entries for different days with the same medication are
        // equal; both sides need a non-null medicationEntity.
        if (this.medicationEntity.id != dataEntryMedicationEntity.medicationEntity.id)
            return false;
        return true;
    }

    @Override
    public int compareTo(Object another) {
        // Sorts by name ignoring case, e.g. "aspirin" before "Ibuprofen"; the unchecked cast
        // throws ClassCastException for any other type.
        return String.CASE_INSENSITIVE_ORDER.compare(medicationEntity.medicationName, ((DataEntryMedicationEntity) another).medicationEntity.medicationName);
    }
}
