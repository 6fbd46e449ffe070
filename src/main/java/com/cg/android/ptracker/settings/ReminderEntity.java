/*
 * Persists reminder settings as rows of the Reminder table through ORMLite, with static helpers
 * that fetch the table's DAO from CgUtils.getHelper(context) on every call. Callers build an
 * instance with a constructor, save it with saveReminderEntity, and later read it back by id, by
 * one reminder type, or by the PERIOD-or-FERTILE pair, or delete it. The id column is generated by
 * the database, and equality between instances rests on that id alone.
 */
package com.cg.android.ptracker.settings;

import android.content.Context;

import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "Reminder")
public class ReminderEntity {

    /**
     * Assigned by the database on insert; createOrUpdate uses it to choose between insert and
     * update, and equals compares only this field.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    @DatabaseField(columnName = "days_before")
    public int daysBefore;

    @DatabaseField(columnName = "is_reminder")
    public boolean isReminder;

    @DatabaseField(columnName = "repeat_type")
    public int repeatType;

    @DatabaseField(columnName = "reminder_type")
    public ReminderUtils.REMINDER_TYPE reminderType;

    @DatabaseField(columnName = "time")
    public long time;

    @DatabaseField(columnName = "title")
    public String title;

    /**
     * No-argument constructor that ORMLite uses to build objects when it reads rows.
     */
    public ReminderEntity(){}

    /**
     * Builds an instance that carries only an id, which is enough for equals or for an id-based
     * delete; every other field keeps its default.
     */
    public ReminderEntity(int id) {
        this.id = id;
    }

    /**
     * Leaves id at 0, so the first save inserts a new row and the object receives a generated id.
     */
    public ReminderEntity(int daysBefore, boolean isReminder, int repeatType, ReminderUtils.REMINDER_TYPE reminderType, long time, String title) {
        this.daysBefore = daysBefore;
        this.isReminder = isReminder;
        this.repeatType = repeatType;
        this.reminderType = reminderType;
        this.time = time;
        this.title = title;
    }

    /**
     * Two reminders are equal when their ids match
     */
    @Override
    public boolean equals(Object o){

        // Only the ids are compared, so two objects with different titles or times but the same id
        // count as equal.
        return id == ((ReminderEntity)o).id;
    }



    /**
     * Use this to save a ReminderEntity
     */
    public static void saveReminderEntity(Context context, ReminderEntity reminderEntity){

        RuntimeExceptionDao<ReminderEntity, Integer> reminderEntityDao = CgUtils.getHelper(context).getReminderEntityDao();
        // Inserts when no row has this id; otherwise it overwrites every mapped column of the
        // matching row.
        reminderEntityDao.createOrUpdate(reminderEntity);

    }

    /**
     * Use this to query for the ReminderEnity by a particular type
     */
    public static List<ReminderEntity> getAllReminderEntityByType(Context context, ReminderUtils.REMINDER_TYPE reminderType){
        List<ReminderEntity> reminderEntityList = new ArrayList<>();
        RuntimeExceptionDao<ReminderEntity, Integer> reminderEntityDao = CgUtils.getHelper(context).getReminderEntityDao();
        QueryBuilder<ReminderEntity, Integer> qb = reminderEntityDao.queryBuilder();

        try {
            // The enum is handed to ORMLite as is, so it is converted the same way the
            // reminder_type column was written.
            qb.where().eq("reminder_type", reminderType);
            reminderEntityList = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return reminderEntityList;
    }


    /**
     * Use get a list of All reminders of type Period and Fertile
     */
    public static List<ReminderEntity> getAllFertileAndPeriodReminders(Context context){
        List<ReminderEntity> fertilePeriodReminders = null;
        RuntimeExceptionDao<ReminderEntity, Integer> reminderEntityDao = CgUtils.getHelper(context).getReminderEntityDao();
        QueryBuilder<ReminderEntity, Integer> qb = reminderEntityDao.queryBuilder();

        try {
            // Matches rows whose type is PERIOD or FERTILE; reminders of any other type are left
            // out.
            qb.where().eq("reminder_type", ReminderUtils.REMINDER_TYPE.PERIOD).or().eq("reminder_type", ReminderUtils.REMINDER_TYPE.FERTILE);
            fertilePeriodReminders = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return fertilePeriodReminders;
    }

    /**
     * Deletes the given reminder from the database
     */
    public static void deleteReminderEntity(Context context, ReminderEntity reminderEntity){
        RuntimeExceptionDao<ReminderEntity, Integer> reminderEntityDao = CgUtils.getHelper(context).getReminderEntityDao();
        // ORMLite deletes by the object's id, so only the id of the argument matters.
        reminderEntityDao.delete(reminderEntity);
    }

    /**
     * Use this to query reminder by its id
     */
    public static ReminderEntity getReminderEntityByID(Context context, int id) {
        RuntimeExceptionDao<ReminderEntity, Integer> reminderEntityDao = CgUtils.getHelper(context).getReminderEntityDao();
        ReminderEntity retReminderEntity = new ReminderEntity();
        QueryBuilder<ReminderEntity, Integer> qb = reminderEntityDao.queryBuilder();
        try {
            qb.where().eq("id", id);
            // queryForFirst yields null when no row has this id; if the query throws, the blank
            // entity made above, with id 0, is returned instead.
            retReminderEntity = qb.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return retReminderEntity;
    }
}
