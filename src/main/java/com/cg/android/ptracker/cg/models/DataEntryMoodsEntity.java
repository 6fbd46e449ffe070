/*
 * Maps one row of DataEntryMoods, linking a mood type to a day's data entry; the mood is
 * auto-refreshed on read so its moodId and title are filled in, while the day is held as a foreign
 * id.
 */
package com.cg.android.ptracker.cg.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This class represents a mood added on a particular date
 */
@DatabaseTable(tableName = "DataEntryMoods")
public class DataEntryMoodsEntity {
    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    @DatabaseField(columnName = "moods", foreign = true, foreignAutoRefresh = true)
    public MoodTypeEntity moodTypeEntity;

    @DatabaseField(foreign = true)
    public DataEntryEntity dataEntryEntity;

    public DataEntryMoodsEntity() {
        //Required Constructor by ORMLite
    }

    public DataEntryMoodsEntity(DataEntryEntity dataEntryEntity, MoodTypeEntity moodTypeEntity) {
        this.moodTypeEntity = moodTypeEntity;
        this.dataEntryEntity = dataEntryEntity;
    }
}
