/*
 * Maps one row of the Reminder table to public fields, with constructors for ORMLite, for an
 * id-only instance and for a full new row, and compares reminders by id alone.
 */
package com.cg.android.ptracker.cg.models;

import com.cg.android.ptracker.cg.utils.ReminderUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Reminder")
public class ReminderEntity {

    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    @DatabaseField(columnName = "days_before")
    public int daysBefore;

    @DatabaseField(columnName = "is_reminder")
    public boolean isReminder;

    @DatabaseField(columnName = "repeat_type")
    public int repeatType;

    /**
     * Stored by enum constant name by ORMLite's default, so renaming a REMINDER_TYPE constant
     * breaks reading existing rows.
     */
    @DatabaseField(columnName = "reminder_type")
    public ReminderUtils.REMINDER_TYPE reminderType;

    @DatabaseField(columnName = "time")
    public long time;

    @DatabaseField(columnName = "title")
    public String title;

    public ReminderEntity() {
        // Empty constructor
    }

    public ReminderEntity(int id) {
        this.id = id;
    }

    /**
     * The id stays 0, so creating this entity through the DAO assigns a generated id.
     */
    public ReminderEntity(int daysBefore, boolean isReminder, int repeatType, ReminderUtils.REMINDER_TYPE reminderType,
                          long time, String title) {
        this.daysBefore = daysBefore;
        this.isReminder = isReminder;
        this.repeatType = repeatType;
        this.reminderType = reminderType;
        this.time = time;
        this.title = title;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the id is compared, so two unsaved reminders, both with id 0, are equal whatever
        // their other fields hold.
        return (this.id == ((ReminderEntity) obj).id);
    }
}
