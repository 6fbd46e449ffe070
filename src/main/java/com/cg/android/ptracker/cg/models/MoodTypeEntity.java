/*
 * Maps the MoodType table of mood titles keyed by a generated moodId, with a one-time seeding
 * helper and a cached reader. insertInitialMoodTypes writes the given list only when the table is
 * empty, and getMoodTypeList queries all rows on its first call and afterwards returns the same
 * static list without querying again. Equality and ordering use moodId alone.
 */
package com.cg.android.ptracker.cg.models;

import android.content.Context;

import com.cg.android.ptracker.cg.utils.CgUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * This class represents the title of a mood which can be added in the app
 */
@DatabaseTable(tableName = "MoodType")
public class MoodTypeEntity implements Comparable {
    @DatabaseField(columnName = "mood_id", generatedId = true)
    public int moodId;

    @DatabaseField(columnName = "mood_title")
    public String moodTitle;

    static List<MoodTypeEntity> moodTypeEntityList;

    public MoodTypeEntity(String moodTitle) {
        this.moodTitle = moodTitle;
    }

    public MoodTypeEntity() {
        //Required by ORMLite
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MoodTypeEntity)) return false;
        MoodTypeEntity dataEntryMoodsEntity = (MoodTypeEntity) o;
        if (this.moodId != dataEntryMoodsEntity.moodId)
            return false;
        return true;
    }

    @Override
    public int compareTo(Object another) {
        int otherId = ((MoodTypeEntity) another).moodId;
        // Ascending by id, e.g. ids 2 and 5 give -1 and equal ids give 0; the unchecked cast
        // throws ClassCastException for any other type.
        return this.moodId < otherId ? -1 : (this.moodId == otherId ? 0 : 1);
    }

    public static void insertInitialMoodTypes(final List<MoodTypeEntity> moodTypeEntityList, Context context) {
        final RuntimeExceptionDao<MoodTypeEntity, Integer> moodTypeDao =
                CgUtils.getHelper(context).getMoodTypeEntityDao();
        // Seeds only an empty table, so calling this on every start does not duplicate moods,
        // while a table that already holds some moods is left unchanged.
        if (moodTypeDao.queryForAll().isEmpty()) {
            // All inserts run as one batch; failures surface as runtime exceptions from the
            // RuntimeExceptionDao.
            moodTypeDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (MoodTypeEntity moodTypeEntity : moodTypeEntityList) {
                        moodTypeDao.createOrUpdate(moodTypeEntity);
                    }
                    return null;
                }
            });

        }
    }

    public static List<MoodTypeEntity> getMoodTypeList(Context context) {
        // Only the first call queries, using that caller's context; later calls ignore context,
        // and rows inserted after the first call do not appear in the returned list.
        if (moodTypeEntityList == null) {
            RuntimeExceptionDao<MoodTypeEntity, Integer> moodTypeDao =
                    CgUtils.getHelper(context).getMoodTypeEntityDao();
            moodTypeEntityList = moodTypeDao.queryForAll();
        }
        return moodTypeEntityList;
    }
}
