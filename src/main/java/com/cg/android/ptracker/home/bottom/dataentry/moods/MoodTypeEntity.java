/*
 * Mood types stored in the MoodType table. insertInitialMoodTypes seeds them, and getMoodTypeList
 * loads them once into a static cache. Equality and ordering use only moodId, so mood objects from
 * different queries match in contains and remove and sort by id.
 */
package com.cg.android.ptracker.home.bottom.dataentry.moods;

import android.content.Context;

import com.cg.android.ptracker.utils.CgUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;
import java.util.concurrent.Callable;

@DatabaseTable(tableName = "MoodType")
public class MoodTypeEntity implements Comparable {

    @DatabaseField(columnName = "mood_id", generatedId = true)
    public int moodId;

    @DatabaseField(columnName = "mood_title")
    public String moodTitle;

    /**
     * Cache shared by every caller. It is filled on first use and never reloaded here, so types
     * inserted later are not seen through it.
     */
    static List<MoodTypeEntity> moodTypeEntityList;

    public MoodTypeEntity(String moodTitle) {
        this.moodTitle = moodTitle;
    }

    public MoodTypeEntity() {
    }

    /**
     * Compares only moodId, so every unsaved object, all with moodId 0, equals every other.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = true;
        if (obj == this) return isEqual;

        if (!(obj instanceof MoodTypeEntity)) {
            isEqual = false;
        } else {
            MoodTypeEntity moodTypeEntityOther = (MoodTypeEntity) obj;
            if (moodId != moodTypeEntityOther.moodId) {
                isEqual = false;
            }
        }

        return isEqual;

    }

    /**
     * Ascending by moodId: 2 against 5 gives -1, 5 against 5 gives 0.
     */
    @Override
    public int compareTo(Object another) {
        int otherId = ((MoodTypeEntity) another).moodId;
        return moodId < otherId ? -1 : (moodId == otherId ? 0 : 1);
    }

    public static List<MoodTypeEntity> getMoodTypeList(Context context) {
        if (moodTypeEntityList == null) {
            RuntimeExceptionDao<MoodTypeEntity, Integer> moodTypeDao = CgUtils.getHelper(context).getMoodTypeEntityDao();
            moodTypeEntityList = moodTypeDao.queryForAll();
        }
        return moodTypeEntityList;
    }

    /**
     * Writes the whole list in one batch. createOrUpdate updates rows whose id already exists and
     * creates the rest.
     */
    public static void insertInitialMoodTypes(final List<MoodTypeEntity> moodTypeEntityList, Context context) {

        final RuntimeExceptionDao<MoodTypeEntity, Integer> moodTypeDao = CgUtils.getHelper(context).getMoodTypeEntityDao();

        moodTypeDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for(MoodTypeEntity moodTypeEntity : moodTypeEntityList) {
                    moodTypeDao.createOrUpdate(moodTypeEntity);
                }

                return null;
            }
        });
    }
}
