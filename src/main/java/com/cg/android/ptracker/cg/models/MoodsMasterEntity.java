/*
 * Stores mood master rows in the MoodMaster table, each linking a mood type row to a mood set and
 * a background string. A static seeding method fills the table in one batch, and only when the
 * table is empty. A static lookup returns the rows of one set. It keeps the last result in a
 * class-wide field, so repeated calls for the same set skip the query.
 */
package com.cg.android.ptracker.cg.models;

import android.content.Context;

import com.cg.android.ptracker.cg.utils.CgUtils;
import com.cg.android.ptracker.cg.utils.ItemUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

@DatabaseTable(tableName = "MoodMaster")
public class MoodsMasterEntity {



    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    /**
     * foreignAutoRefresh loads the full referenced MoodTypeEntity whenever this row is read, which
     * adds one extra query per row returned.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public MoodTypeEntity moodTypeEntity;
    /**
     * ORMLite stores enums by constant name by default, so renaming a MOOD_SETS constant makes
     * existing rows unreadable.
     */
    @DatabaseField(columnName = "mood_set")
    public ItemUtils.MOOD_SETS moodSet;

    @DatabaseField(columnName = "background")
    public String background;


    public MoodsMasterEntity(MoodTypeEntity moodTypeEntity, ItemUtils.MOOD_SETS moodSet, String background) {
        this.moodTypeEntity = moodTypeEntity;
        this.moodSet = moodSet;
        this.background = background;
    }

    public MoodsMasterEntity() {

    }

    /**
     * The seeding runs only when queryForAll finds no rows, so a later call with another list adds
     * and replaces nothing. callBatchTasks runs the whole loop as one batch, and each entity with
     * id 0 is created with a generated id.
     */
    public static void insertIntialMoodSets(final List<MoodsMasterEntity> moodsMasterEntityList, Context context) {
        final RuntimeExceptionDao<MoodsMasterEntity, Integer> moodsMasterEntitiesDao = CgUtils.getHelper(context).getMoodsMasterEntityDao();
        if (moodsMasterEntitiesDao.queryForAll().isEmpty()) {
            moodsMasterEntitiesDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (MoodsMasterEntity moodsMasterEntity : moodsMasterEntityList) {
                        moodsMasterEntitiesDao.createOrUpdate(moodsMasterEntity);
                    }
                    return null;
                }
            });
        }

    }

    /**
     * This is a shared cache holding the rows of one mood set only; the lookup below replaces it
     * whenever a different set is asked for.
     */
    static List<MoodsMasterEntity> moodsMasterEntityList;

    public static List<MoodsMasterEntity> getMoodsMasterEntityList(Context context, ItemUtils.MOOD_SETS moodSet) {

        // A cache of another set is dropped and queried again. An empty cached list is also
        // dropped, so every later call queries again.
        if (moodsMasterEntityList != null && (moodsMasterEntityList.isEmpty() || moodsMasterEntityList.get(0).moodSet != moodSet)) {
            moodsMasterEntityList = null;
        }

        if (moodsMasterEntityList == null) {

            try {
                RuntimeExceptionDao<MoodsMasterEntity, Integer> moodsMasterEntitiesDao = CgUtils.getHelper(context).getMoodsMasterEntityDao();
                QueryBuilder<MoodsMasterEntity, Integer> queryBuilder = moodsMasterEntitiesDao.queryBuilder();
                queryBuilder.where().eq("mood_set", moodSet);
                moodsMasterEntityList = queryBuilder.query();

            } catch (SQLException e) {
                // On failure the cache stays null, so this call returns null and the next call
                // tries the query again.
                e.printStackTrace();
            }


        }
        return moodsMasterEntityList;
    }
}
