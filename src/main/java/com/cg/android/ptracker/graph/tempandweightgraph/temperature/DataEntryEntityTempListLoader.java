/*
 * Loads period entities and temperature entries off the main thread for the temperature chart.
 * loadInBackground uses the static lists held on GraphActivity when both are set; otherwise it
 * reads both lists from the database. The loader registers as an observer of the data-entry DAO
 * when it is constructed and unregisters in onReset. Every DAO change drops the stored list and
 * forces a reload.
 */
package com.cg.android.ptracker.graph.tempandweightgraph.temperature;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.util.Pair;

import com.cg.android.ptracker.graph.GraphActivity;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class DataEntryEntityTempListLoader extends AsyncTaskLoader<Pair<List<PeriodEntity>, List<DataEntryEntity>>>
        implements Dao.DaoObserver {

    private final static String TAG = DataEntryEntityTempListLoader.class.getSimpleName();

    Context context;

    private List<PeriodEntity> periodEntityList;
    private List<DataEntryEntity> dataEntryEntityTempList;
    /**
     * The last delivered pair, which onStartLoading can hand back again without reloading.
     */
    private Pair<List<PeriodEntity>, List<DataEntryEntity>> pairPeriodSymptomsList;

    public DataEntryEntityTempListLoader(Context context) {
        super(context);
        this.context = context;
        CgUtils.getHelper(context).getDataEntryEntityDao().registerObserver(this);
    }

    @Override
    public Pair<List<PeriodEntity>, List<DataEntryEntity>> loadInBackground() {
        // Both cached lists must be non-null; if either is missing, both are read from the
        // database.
        if(GraphActivity.allPeriodEntityList != null && GraphActivity.allDataEntryEntityList != null) {
            CgUtils.showLog(TAG, "Using  data from GraphActivity");
            pairPeriodSymptomsList = new Pair<List<PeriodEntity>, List<DataEntryEntity>>(
                    GraphActivity.allPeriodEntityList, GraphActivity.allDataEntryEntityList);
        } else {
            CgUtils.showLog(TAG, "Using data from database");
            periodEntityList = PeriodEntity.getAllPeriodEntities(context);
            dataEntryEntityTempList = DataEntryEntity.getDataEntityTempList(context);
            pairPeriodSymptomsList = new Pair<List<PeriodEntity>, List<DataEntryEntity>>(periodEntityList, dataEntryEntityTempList);
        }

        return pairPeriodSymptomsList;
    }

    @Override
    public void onChange() {
        // the list is only set when data was read from the database
        if (dataEntryEntityTempList != null) {
            dataEntryEntityTempList.clear();
        }
        dataEntryEntityTempList = null;
        // forceLoad runs loadInBackground again, which rebuilds the pair from the cache or the
        // database.
        forceLoad();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        CgUtils.showLog(TAG, "onStartLoading");
        // dataEntryEntityTempList is set only on the database path. So when the data came from
        // GraphActivity, each start forces a new load instead of redelivering the stored pair.
        if (dataEntryEntityTempList != null) {
            deliverResult(pairPeriodSymptomsList);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        // The observer is removed here, so DAO changes no longer trigger onChange after a reset.
        CgUtils.getHelper(context)
                .getDataEntryEntityDao().unregisterObserver(this);
        super.onReset();
    }
}
