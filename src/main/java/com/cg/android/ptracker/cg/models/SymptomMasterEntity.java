/*
 * Stores the master list of symptoms through ORMLite and keeps a static in-memory cache of the
 * enabled rows. All database access goes through the shared helper from CgUtils. Saving or
 * deleting one symptom reloads the cache. When a day timestamp is given, it also makes sure a
 * DataEntryEntity exists for that day and saves it, and a newly created enabled custom symptom is
 * logged on that day at LIGHT level. Identity is the database id, and sorting is by custom name,
 * ignoring case.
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@DatabaseTable(tableName = "SYMPTOMMASTER")
public class SymptomMasterEntity implements Comparable {

    static final String TAG = SymptomMasterEntity.class.getSimpleName();

    /**
     * Shared cache of enabled symptoms. It is null until the first getSymptomMasterEntityList
     * call, and every caller gets this same list instance until a forced reload replaces it.
     */
    static List<SymptomMasterEntity> symptomMasterEntityList;

    /**
     * Set by the database on insert, so 0 means the entity has never been saved;
     * saveSymptomMasterEntity relies on this to tell a create from an update.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    @DatabaseField(columnName = "is_custom")
    public boolean isCustom;

    @DatabaseField(columnName = "is_enabled")
    public boolean isEnabled;

    @DatabaseField(columnName = "custom_name")
    public String custom_name;

    @DatabaseField(columnName = "original_name")
    public String original_name;

    @DatabaseField(columnName = "background")
    public String background;

    public SymptomMasterEntity(boolean isCustom, boolean isEnabled, String background, String original_name, String custom_name) {
        this.isCustom = isCustom;
        this.isEnabled = isEnabled;
        this.background = background;
        this.original_name = original_name;
        this.custom_name = custom_name;
    }

    public SymptomMasterEntity() {

    }


    /**
     * Writes each entity with createOrUpdate inside one ORMLite batch task. The parameter hides
     * the static cache of the same name, so the cache is not refreshed here; call
     * getSymptomMasterEntityList with forceLoad true if callers need the new rows.
     */
    public static void saveMasterEntityList(final List<SymptomMasterEntity> symptomMasterEntityList, Context context) {
        final RuntimeExceptionDao<SymptomMasterEntity, Integer> symptomMasterEntityDao = CgUtils.getHelper(context).getSymptomMasterEntityDao();
        symptomMasterEntityDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (SymptomMasterEntity symptomMasterEntity : symptomMasterEntityList) {
                    symptomMasterEntityDao.createOrUpdate(symptomMasterEntity);
                }
                return null;
            }
        });
    }


    public static void saveSymptomMasterEntity(Context context, SymptomMasterEntity symptomMasterEntity, long timeStamp) {
        // This must be read before createOrUpdate, which fills in the generated id on insert; read
        // afterwards, it would be positive for new rows as well.
        boolean isUpdate = symptomMasterEntity.id > 0;
        RuntimeExceptionDao<SymptomMasterEntity, Integer> symptomMasterEntityDao = CgUtils.getHelper(context).getSymptomMasterEntityDao();
        symptomMasterEntityDao.createOrUpdate(symptomMasterEntity);
        getSymptomMasterEntityList(context, true);
        // A timeStamp of 0 skips all per-day work.
        if (timeStamp != 0) {
            DataEntryEntity dataEntryEntity = DataEntryEntity.getDataEntryEntityForDay(context, timeStamp);
            if (dataEntryEntity == null) {
                dataEntryEntity = new DataEntryEntity(timeStamp);
                DataEntryEntity.saveDataEntryEntity(context, dataEntryEntity);
            }
            // Only a brand-new, enabled custom symptom is logged for the day, at LIGHT; editing an
            // existing symptom never adds an entry.
            if (!isUpdate && symptomMasterEntity.isCustom && symptomMasterEntity.isEnabled) {
                List<DataEntrySymptomEntity> dataEntrySymptomEntities = new ArrayList<>();
                dataEntrySymptomEntities.add(new DataEntrySymptomEntity(symptomMasterEntity, ItemUtils.SYMPTOM_LEVELS.LIGHT));
                DataEntrySymptomEntity.insertDataEntrySymptomsList(dataEntryEntity, dataEntrySymptomEntities, context);
            }
            DataEntryEntity.saveDataEntryEntity(context, dataEntryEntity);
        }
    }

    public static List<SymptomMasterEntity> getSymptomMasterEntityList(Context context, boolean forceLoad) {
        // Queries only when nothing is cached or forceLoad is set. On SQLException the previous
        // cache is returned unchanged, and that may be null.
        if (symptomMasterEntityList == null || forceLoad) {
            try {
                QueryBuilder<SymptomMasterEntity, Integer> queryBuilder = CgUtils.getHelper(context).getSymptomMasterEntityDao().queryBuilder();
                queryBuilder.where().eq("is_enabled", true);
                symptomMasterEntityList = queryBuilder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return symptomMasterEntityList;
    }

    public static SymptomMasterEntity getFlowEntity(Context context) {
        // Returns element 0 of the cached enabled list, loading it only if the cache is null. The
        // list must not be empty, or get(0) throws IndexOutOfBoundsException.
        return getSymptomMasterEntityList(context, false).get(0);
    }

    /**
     * Unlike the cache, this queries every time and includes disabled rows; it returns an empty
     * list if the query throws SQLException.
     */
    public static List<SymptomMasterEntity> getAllSymptomsMasterEntitiesByType(Context context, boolean isCustom) {
        List<SymptomMasterEntity> symptomMasterEntityList = new ArrayList<>();
        QueryBuilder<SymptomMasterEntity, Integer> queryBuilder = CgUtils.getHelper(context).getSymptomMasterEntityDao().queryBuilder();
        try {
            queryBuilder.where().eq("is_custom", isCustom);
            symptomMasterEntityList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return symptomMasterEntityList;
    }

    /**
     * Returns the first row with a matching id, or null when none matches; only when the query
     * throws does the blank entity with id 0 come back.
     */
    public static SymptomMasterEntity getSymptomMasterEntityById(Context context, int symptomId) {
        SymptomMasterEntity symptomMasterEntity = new SymptomMasterEntity();
        QueryBuilder<SymptomMasterEntity, Integer> queryBuilder = CgUtils.getHelper(context).getSymptomMasterEntityDao().queryBuilder();
        try {
            queryBuilder.where().eq("id", symptomId);
            symptomMasterEntity = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return symptomMasterEntity;
    }

    public static void deleteSymptomMasterEntity(Context context, SymptomMasterEntity symptomMasterEntity, long timeStamp) {
        // The symptom's day-entry rows are removed before the master row itself.
        DataEntrySymptomEntity.deleteDataEntrySymptomsForMasterEntity(context, symptomMasterEntity);
        RuntimeExceptionDao<SymptomMasterEntity, Integer> dao = CgUtils.getHelper(context).getSymptomMasterEntityDao();
        dao.delete(symptomMasterEntity);
        // Reload so the cache drops the row that was just deleted.
        getSymptomMasterEntityList(context, true);

        // As in saveSymptomMasterEntity, a nonzero timeStamp makes sure that day's entry exists
        // and then saves it again.
        if (timeStamp != 0) {
            DataEntryEntity dataEntryEntity = DataEntryEntity.getDataEntryEntityForDay(context, timeStamp);
            if (dataEntryEntity == null) {
                dataEntryEntity = new DataEntryEntity(timeStamp);
                DataEntryEntity.saveDataEntryEntity(context, dataEntryEntity);
            }
            DataEntryEntity.saveDataEntryEntity(context, dataEntryEntity);
        }
    }

    @Override
    public int compareTo(Object another) {
        SymptomMasterEntity anotherSymptomMaster = (SymptomMasterEntity) another;
        // Orders by custom_name, ignoring case, so "acne" sorts before "Bloating"; original_name
        // plays no part.
        return String.CASE_INSENSITIVE_ORDER.compare(this.custom_name, anotherSymptomMaster.custom_name);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;

        if (!(other instanceof SymptomMasterEntity)) return false;

        SymptomMasterEntity otherSymptomMaster = (SymptomMasterEntity) other;
        boolean equals = false;
        // Equality uses the database id alone, so two unsaved entities (both id 0) are equal;
        // hashCode returns the id to stay consistent with this.
        if (this.id == otherSymptomMaster.id) {
            equals = true;
        }

        return equals;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
