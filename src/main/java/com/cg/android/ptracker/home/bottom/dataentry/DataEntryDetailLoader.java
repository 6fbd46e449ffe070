/*
 * Loads one day's data entry row off the main thread and loads it again whenever the DataEntry DAO
 * reports a change. The constructor registers the loader as an observer of that DAO, onChange
 * drops the cached entity and forces a new load, and onReset unregisters it, so the loader stays
 * registered from construction until reset. loadInBackground replaces null foreign collections
 * with empty ones so callers can iterate them without null checks, and it removes repeated symptom
 * rows. The cached dataEntryEntity field is shared by the background load, onStartLoading and
 * onChange.
 */
package com.cg.android.ptracker.home.bottom.dataentry;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.cg.android.ptracker.home.bottom.dataentry.symptoms.DataEntrySymptomEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

public class DataEntryDetailLoader extends AsyncTaskLoader<DataEntryEntity>
        implements Dao.DaoObserver {

    private static String TAG = DataEntryDetailLoader.class.getSimpleName();
    private long date;
    private Context context;
    private DataEntryEntity dataEntryEntity;

    public DataEntryDetailLoader(Context context, long day) {
        super(context);
        this.date = day;
        this.context = context;

        // Registration happens at construction, so DAO changes reach this loader even before the
        // first load; onReset is the only place it is undone.
        CgUtils.getHelper(context).getDataEntryEntityDao().registerObserver(this);
    }

    @Override
    public DataEntryEntity loadInBackground() {
        CgUtils.showLog(TAG, "inside loadInBackground " + date);
        // This is an exact match on the stored long, and the result is null when no row has that
        // date; a null is returned as is, with no collections filled.
        dataEntryEntity = DataEntryEntity.getDataEntryEntityForDay(context, date);

        if (dataEntryEntity != null) {
            // An empty foreign collection bound to the DAO takes the place of null, so later code
            // can add to and iterate all three collections without a null check.
            if (dataEntryEntity.dataEntryMoodsEntities == null) {
                dataEntryEntity.dataEntryMoodsEntities = CgUtils.getHelper(context)
                        .getDataEntryEntityDao()
                        .getEmptyForeignCollection("dataEntryMoodsEntities");
            }

            if (dataEntryEntity.dataEntrySymptomEntities == null) {
                dataEntryEntity.dataEntrySymptomEntities = CgUtils.getHelper(context)
                        .getDataEntryEntityDao()
                        .getEmptyForeignCollection("dataEntrySymptomEntities");
            }

            // Keeps the first occurrence of each symptom and preserves order, as judged by
            // DataEntrySymptomEntity.equals: for [A, B, A] the result is [A, B].
            if (!dataEntryEntity.dataEntrySymptomEntities.isEmpty()) {
                //Code to Remove duplicates
                List<DataEntrySymptomEntity> dataEntrySymptomEntityList = new
                        ArrayList<>(dataEntryEntity.dataEntrySymptomEntities);
                List<DataEntrySymptomEntity> retDataEntrySymptomEntityList = new ArrayList<>();

                for (DataEntrySymptomEntity symptomEntity : dataEntrySymptomEntityList) {

                    if (!retDataEntrySymptomEntityList.contains(symptomEntity)) {
                        retDataEntrySymptomEntityList.add(symptomEntity);
                    }
                }

                // The collection is rewritten only when something was dropped; on an ORMLite
                // foreign collection, clear and addAll also delete and insert rows.
                if (dataEntrySymptomEntityList.size() != retDataEntrySymptomEntityList.size()) {
                    dataEntryEntity.dataEntrySymptomEntities.clear();
                    dataEntryEntity.dataEntrySymptomEntities.addAll(retDataEntrySymptomEntityList);
                }
                //Code to Remove duplicates
            }

            if (dataEntryEntity.dataEntryMedicationEntities == null) {
                dataEntryEntity.dataEntryMedicationEntities = CgUtils.getHelper(context)
                        .getDataEntryEntityDao()
                        .getEmptyForeignCollection("dataEntryMedicationEntities");
            }
        }

        return dataEntryEntity;
    }

    @Override
    protected void onStartLoading() {
        CgUtils.showLog(TAG, "inside onStartLoading " + date);
        // A cached result is delivered without querying; onChange nulls the cache so that the next
        // start reloads.
        if (dataEntryEntity != null) {
            deliverResult(dataEntryEntity);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        CgUtils.showLog(TAG, "inside onReset: " + date);
        // Unregistering stops DAO changes from forcing loads once the loader has been reset.
        CgUtils.getHelper(context).getDataEntryEntityDao().unregisterObserver(this);
        super.onReset();
    }

    @Override
    public void onChange() {
        CgUtils.showLog(TAG, "inside onChange: " + date);
        // Clearing the cache first means a later onStartLoading queries fresh data instead of
        // redelivering the old entity.
        dataEntryEntity = null;
        forceLoad();
    }
}
