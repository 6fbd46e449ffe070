/*
 * Maps a row of the SYMPTOMMASTER table through ORMLite and holds the static helpers that save,
 * load, query and delete those rows. A static list caches the enabled rows.
 * `getSymptomMasterEntityList` fills it lazily, and the save and delete helpers force it to reload
 * after they write. When a nonzero selected day is passed, save and delete also make sure that day
 * has a `DataEntryEntity`. A newly created custom symptom that is enabled is added to that day at
 * the LIGHT level.
 */
package com.cg.android.ptracker.home.bottom.dataentry.symptoms;

import android.content.Context;

import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.utils.CgUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Entity class for SymptomMaster Table
 */
@DatabaseTable(tableName = "SYMPTOMMASTER")
public class SymptomMasterEntity implements Comparable {

    /**
     * Tag passed to `CgUtils.showLog` by the save and delete helpers.
     */
    final static String TAG = SymptomMasterEntity.class.getSimpleName();
    /**
     * Stays 0 until ORMLite inserts the row and fills in the generated key.
     * `saveSymptomMasterEntity` relies on this: an id above 0 marks an existing row that is being
     * edited.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;

    @DatabaseField(columnName = "is_custom")
    public boolean isCustom;

    /**
     * Only rows with this flag set are loaded into the shared cache, so disabling a symptom drops
     * it from every list built on that cache.
     */
    @DatabaseField(columnName = "is_enabled")
    public boolean isEnabled;

    @DatabaseField(columnName = "background")
    public String background;

    @DatabaseField(columnName = "original_name")
    public String original_name;

    /**
     * The display name. `compareTo` uses it as the sort key.
     */
    @DatabaseField(columnName = "custom_name")
    public String custom_name;

    /**
     * No-argument constructor that ORMLite needs to build entities from query rows.
     * `getSymptomMasterEntityById` also uses it for the value it returns when the query throws.
     */
    public SymptomMasterEntity() {
    }

    /**
     * Constructor for Symptoms Master Entity.
     *
     * @param isCustom      true for custom symptoms
     * @param isEnabled     true if enabled
     * @param background    background drawable for Symptoms master item
     * @param original_name symptom name
     * @param custom_name   symptom name
     */
    public SymptomMasterEntity(boolean isCustom, boolean isEnabled,
                               String background, String original_name,
                               String custom_name) {
        this.isCustom = isCustom;
        this.isEnabled = isEnabled;
        this.background = background;
        this.original_name = original_name;
        this.custom_name = custom_name;
    }

    /**
     * Cache shared by all callers. It is null until the first load, is replaced on every forced
     * reload, and holds only enabled rows.
     */
    static List<SymptomMasterEntity> symptomMasterEntityList;

    @Override
    public int compareTo(Object another) {
        // Compares names ignoring case, so "back pain" sorts before "Cramps". The argument is cast
        // without a check, so passing any other type throws ClassCastException.
        return String.CASE_INSENSITIVE_ORDER.compare(custom_name,
                ((SymptomMasterEntity) another).custom_name);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests only on the database id, so two entities with different names but the
        // same id are equal. `contains` and `indexOf` in the adapter depend on this.
        boolean retValue = true;
        if (obj != this) {
            if (!(obj instanceof SymptomMasterEntity)) {
                return false;
            }

            SymptomMasterEntity symptomMasterEntity = (SymptomMasterEntity) obj;
            if (id != symptomMasterEntity.id) {
                retValue = false;
            }
        }
        return retValue;
    }

    /**
     * Save the Default symptom entities.
     *
     * @param symptomMasterEntityList List of symptoms
     * @param context                 Application context
     */
    public static void saveMasterEntityList(final
                                            List<SymptomMasterEntity>
                                                    symptomMasterEntityList,
                                            Context context) {
        final RuntimeExceptionDao<SymptomMasterEntity, Integer>
                symptomMasterEntityDao =
                CgUtils.getHelper(context)
                        .getSymptomMasterEntityDao();

        // ORMLite runs all of the `createOrUpdate` calls as one batch. Each call inserts a row
        // whose id is not yet stored and updates one whose id is.
        symptomMasterEntityDao.callBatchTasks(new Callable<Void>() {
            public Void call() throws Exception {
                for (SymptomMasterEntity entryEntity :
                        symptomMasterEntityList) {
                    symptomMasterEntityDao.createOrUpdate(entryEntity);
                }
                return null;
            }
        });
    }


    /**
     * Save the Symptom Master Entity to DB.
     *
     * @param context              calling activity context
     * @param symptomMasterEntity  symptom master entity
     * @param selectedDate         selected date
     */
    public static void saveSymptomMasterEntity(Context context,
                                               SymptomMasterEntity
                                                       symptomMasterEntity,
                                               long selectedDate) {

        // Must be read before `createOrUpdate`, because inserting a new row fills in its generated
        // id, after which this test would report every save as an edit.
        boolean isEdit = symptomMasterEntity.id > 0;

        RuntimeExceptionDao<SymptomMasterEntity, Integer>
                symptomMasterEntityDao =
                CgUtils.getHelper(context)
                        .getSymptomMasterEntityDao();
        symptomMasterEntityDao.createOrUpdate(symptomMasterEntity);

        // Forces the cache to reload, so a new, renamed or newly disabled symptom is reflected
        // right away.
        getSymptomMasterEntityList(context, true);

        // A day value of 0 means no day was chosen, so the day's entry is left untouched.
        if (selectedDate != 0) {
            CgUtils.showLog(TAG, "Selected Date ->"
                    + " " + selectedDate + " Med Id "
                    + symptomMasterEntity.id + " | "
                    + symptomMasterEntity.custom_name
                    + "|" + symptomMasterEntity.isCustom);


            // TODO: Refactor needed in below code.
            DataEntryEntity dataEntryEntity = DataEntryEntity
                    .getDataEntryEntityForDay(context, selectedDate);
            // Creates and stores the day's entry first, so it has a database id before symptoms
            // are attached to it.
            if (dataEntryEntity == null) {
                CgUtils.showLog(TAG, "DEE NULL ");
                dataEntryEntity = new DataEntryEntity(selectedDate);
                DataEntryEntity.saveDataEntryEntity(context, dataEntryEntity);
            }

            CgUtils.showLog(TAG, "DEE Id " + dataEntryEntity.id);

            // Only a brand-new symptom that is both custom and enabled is recorded for the day,
            // starting at the LIGHT level. Edits never change the day's levels here.
            if ((!isEdit)
                    && symptomMasterEntity.isCustom
                    && symptomMasterEntity.isEnabled) {
                List<DataEntrySymptomEntity> dataEntrySymptomEntityList =
                        new ArrayList<>();
                dataEntrySymptomEntityList
                        .add(new DataEntrySymptomEntity(symptomMasterEntity,
                                ItemUtils.SYMPTOM_LEVELS.LIGHT));
                DataEntrySymptomEntity.insertDataEntrySymptomsList(dataEntryEntity,
                        dataEntrySymptomEntityList,
                        context);
            }
            // Stores the day's entry again after any symptom has been attached.
            DataEntryEntity.saveDataEntryEntity(context, dataEntryEntity);

        }

    }

    /**
     * Get the Lists.
     *
     * @param context     calling activity
     * @param forceReload flag to force load from DB.
     *                    can be false if not needed.
     * @return list of all symptom master entity
     */
    public static List<SymptomMasterEntity> getSymptomMasterEntityList(
            Context
                    context, boolean forceReload) {
        // Reuses the cache unless it has never loaded or the caller forces a reload.
        if (symptomMasterEntityList == null || forceReload) {
            try {
                RuntimeExceptionDao<SymptomMasterEntity, Integer> dao =
                        CgUtils.getHelper(context).
                                getSymptomMasterEntityDao();
                final QueryBuilder<SymptomMasterEntity, Integer>
                        symptomMasterEntityIntegerQueryBuilder =
                        dao.queryBuilder();
                Where<SymptomMasterEntity,
                        Integer>
                        where = symptomMasterEntityIntegerQueryBuilder.where();
                where.eq("is_enabled", true);
                symptomMasterEntityList = symptomMasterEntityIntegerQueryBuilder
                        .query();
            } catch (SQLException e) {
                // If the query fails, the previous cache is returned unchanged. That is still null
                // if the first load fails.
                e.printStackTrace();
            }
        }

        return symptomMasterEntityList;
    }

    /**
     * Get the Flows entity no data will be created
     * if nothing is specified in master table.
     *
     * @param context calling activity context
     * @return Flow entity
     */
    public static SymptomMasterEntity getFlowEntity(Context context) {
        // Returns the first enabled row in query order. An empty cache throws
        // IndexOutOfBoundsException.
        return getSymptomMasterEntityList(context, false).get(0);
    }

    /**
     * Get the entities based on categories(custom or not).
     *
     * @param context  calling activity
     * @param isCustom true for custom symptoms
     * @return List of all SymptomMasterEntity
     */
    public static List<SymptomMasterEntity>
    getAllSymptomsMasterEntitiesByType(Context context,
                                       boolean isCustom) {
        // Starts with an empty list, so a failed query returns an empty list rather than null.
        List<SymptomMasterEntity> symptomMasterEntities = new ArrayList<>();
        RuntimeExceptionDao<SymptomMasterEntity, Integer> dao =
                CgUtils.getHelper(context)
                        .getSymptomMasterEntityDao();
        QueryBuilder<SymptomMasterEntity, Integer>
                symptomMasterEntityIntegerQueryBuilder =
                dao.queryBuilder();
        try {
            Where<SymptomMasterEntity, Integer> where =
                    symptomMasterEntityIntegerQueryBuilder.where();
            where.eq("is_custom", isCustom);
            symptomMasterEntities = symptomMasterEntityIntegerQueryBuilder
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return symptomMasterEntities;
    }

    /**
     * Helper method to get the entity based on entity id.
     *
     * @param context              Calling Activity context
     * @param symptomId            id of the entity.
     * @return SymptomMasterEntity
     */
    public static SymptomMasterEntity getSymptomMasterEntityById(
            Context context, int symptomId) {
        // If the query throws, this blank entity with id 0 is returned. When no row matches,
        // `queryForFirst` yields null instead.
        SymptomMasterEntity symptomMasterEntity = new SymptomMasterEntity();
        RuntimeExceptionDao<SymptomMasterEntity, Integer> dao =
                CgUtils.getHelper(context)
                        .getSymptomMasterEntityDao();
        QueryBuilder<SymptomMasterEntity, Integer>
                symptomMasterEntityIntegerQueryBuilder =
                dao.queryBuilder();
        try {
            final Where<SymptomMasterEntity, Integer>
                    where =
                    symptomMasterEntityIntegerQueryBuilder.where();
            where.eq("id", symptomId);
            symptomMasterEntity = symptomMasterEntityIntegerQueryBuilder
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return symptomMasterEntity;
    }

    /**
     * Helper method to delete the entry.
     */
    public static void deleteSymptomMasterEntity(Context context,
                                                 SymptomMasterEntity
                                                         symptomMasterEntity,
                                                 long selectedDate) {
        // Removes the day-symptom rows that point at this master first, so no day keeps a
        // reference to a deleted row.
        DataEntrySymptomEntity.deleteDataEntrySymptomsForMasterEntity(context,
                symptomMasterEntity);
        RuntimeExceptionDao<SymptomMasterEntity, Integer> dao =
                CgUtils.getHelper(context)
                        .getSymptomMasterEntityDao();
        dao.delete(symptomMasterEntity);
        // Reloads the cache so the deleted row leaves every list built from it.
        getSymptomMasterEntityList(context, true);

        // As in the save path, ensures the selected day has a stored entry and saves it again. No
        // symptom levels are changed.
        if (selectedDate != 0) {
            CgUtils.showLog(TAG, "Selected Date ->"
                    + " " + selectedDate + " Med Id "
                    + symptomMasterEntity.id + " | "
                    + symptomMasterEntity.custom_name
                    + "|" + symptomMasterEntity.isCustom);


            // TODO: Refactor needed in below code.
            DataEntryEntity dataEntryEntity = DataEntryEntity
                    .getDataEntryEntityForDay(context, selectedDate);

            if (dataEntryEntity == null) {
                CgUtils.showLog(TAG, "DEE NULL ");
                dataEntryEntity = new DataEntryEntity(selectedDate);
                DataEntryEntity.saveDataEntryEntity(context, dataEntryEntity);
            }

            CgUtils.showLog(TAG, "DEE Id " + dataEntryEntity.id);

            DataEntryEntity.saveDataEntryEntity(context, dataEntryEntity);

        }
    }
}
