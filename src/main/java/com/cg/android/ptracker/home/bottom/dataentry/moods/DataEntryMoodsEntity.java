/*
 * Link rows in DataEntryMoods tie one mood type to one day's DataEntryEntity.
 * insertDataEntryMoodsList writes a day's moods in one batch, and deleteDataEntryMoodsForDay
 * removes them together by matching the day's id. Reading a link refreshes its mood type
 * automatically, while the day reference holds only its id.
 */
package com.cg.android.ptracker.home.bottom.dataentry.moods;

import android.content.Context;

import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

@DatabaseTable(tableName = "DataEntryMoods")
public class DataEntryMoodsEntity {
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;

    /**
     * Stored as the mood type's id in the moods column. foreignAutoRefresh loads the full mood
     * type whenever this row is read.
     */
    @DatabaseField(columnName = "moods", foreign = true, foreignAutoRefresh = true)
    public MoodTypeEntity moodTypeEntity;

    /**
     * No column name is given, so ORMLite names the column from the field name with an _id suffix.
     * deleteDataEntryMoodsForDay filters on that column.
     */
    @DatabaseField(foreign = true)
    public DataEntryEntity dataEntryEntity;

    public DataEntryMoodsEntity() {
    }

    public DataEntryMoodsEntity(DataEntryEntity entryEntity, MoodTypeEntity moodType) {
        this.moodTypeEntity = moodType;
        this.dataEntryEntity = entryEntity;
    }

    /**
     * A null or empty list returns without touching the database. callBatchTasks runs every
     * createOrUpdate together as one batch.
     */
    public static void insertDataEntryMoodsList(final List<DataEntryMoodsEntity> dataEntryMoodsEntityList, Context context) {

        final RuntimeExceptionDao<DataEntryMoodsEntity, Integer> dataEntryMoodsDao = CgUtils.getHelper(context).getDataEntryMoodsDao();

        if(dataEntryMoodsEntityList == null || dataEntryMoodsEntityList.size() <=0) {
            return;
        }

        dataEntryMoodsDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for(DataEntryMoodsEntity dataEntryMoodsEntity : dataEntryMoodsEntityList) {
                    dataEntryMoodsDao.createOrUpdate(dataEntryMoodsEntity);
                }

                return null;
            }
        });

    }

    /**
     * Deletes every link row whose day id equals entryEntity.id. An SQLException is printed and
     * swallowed, leaving the rows in place.
     */
    public static void deleteDataEntryMoodsForDay(Context context, DataEntryEntity entryEntity) {
        RuntimeExceptionDao<DataEntryMoodsEntity, Integer> dataEntryMoodsDao = CgUtils.getHelper(context).getDataEntryMoodsDao();
        DeleteBuilder<DataEntryMoodsEntity, Integer> deleteBuilder = null;
        try {
            deleteBuilder = dataEntryMoodsDao.deleteBuilder();
            deleteBuilder.where().eq("dataentryentity_id", entryEntity.id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
