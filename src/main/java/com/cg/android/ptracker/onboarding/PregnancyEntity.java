/*
 * Maps one row of the ORMLite Pregnancy table, keyed by id, with the due and start dates stored as
 * long values. ORMLite uses the no-argument constructor to build rows; the other constructor
 * leaves id at 0.
 */
package com.cg.android.ptracker.onboarding;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Pregnancy")
public class PregnancyEntity {

    @DatabaseField(columnName = "id", id = true)
    private int id;

    @DatabaseField(columnName = "due_date")
    private long dueDate;

    @DatabaseField(columnName = "start_date")
    private long startDate;

    PregnancyEntity() {
    }

    PregnancyEntity(long dueDate, long startDate) {
        this.dueDate = dueDate;
        this.startDate = startDate;
    }

}
