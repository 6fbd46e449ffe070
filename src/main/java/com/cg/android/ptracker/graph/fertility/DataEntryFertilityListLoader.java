/*
 * Loads, off the main thread, the pair of period entities and data entry entities that the
 * fertility graph plots, and caches it for reuse. When both static lists on GraphActivity are set
 * it pairs those; otherwise it queries both tables. It observes the data entry DAO from
 * construction until reset, and each change drops the cached pair and forces a new load.
 */
package com.cg.android.ptracker.graph.fertility;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.util.Pair;

import com.cg.android.ptracker.graph.GraphActivity;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class DataEntryFertilityListLoader extends AsyncTaskLoader<Pair<List<PeriodEntity>, List<DataEntryEntity>>> implements Dao.DaoObserver {

    private static final String TAG = DataEntryFertilityListLoader.class.getSimpleName();
    Context context;
    private Pair<List<PeriodEntity>, List<DataEntryEntity>> pairFertilityList;
    private List<PeriodEntity> periodEntityList;
    private List<DataEntryEntity> dataEntryEntityList;

    public DataEntryFertilityListLoader(Context context) {
        super(context);
        this.context = context;
        // Observe changes to the data entry table
        CgUtils.getHelper(context).getDataEntryEntityDao().registerObserver(this);
    }

    @Override
    public Pair<List<PeriodEntity>, List<DataEntryEntity>> loadInBackground() {
        // Both static lists must be non-null for the shortcut; if either is null, both lists come
        // from the database.
        if(GraphActivity.allPeriodEntityList != null && GraphActivity.allDataEntryEntityList != null) {
            CgUtils.showLog(TAG, "Using data from GraphActivity");
            pairFertilityList = new Pair<>(GraphActivity.allPeriodEntityList, GraphActivity.allDataEntryEntityList);
        } else {
            CgUtils.showLog(TAG, "Using data from database");
            periodEntityList = PeriodEntity.getAllPeriodEntities(context);
            dataEntryEntityList = DataEntryEntity.getDataEntityList(context);
            pairFertilityList = new Pair<>(periodEntityList, dataEntryEntityList);
        }
        return pairFertilityList;
    }

    @Override
    protected void onStartLoading() {
       CgUtils.showLog(TAG, "onStartLoading");
        // A cached pair is delivered at once without a background query; only a null cache
        // triggers forceLoad.
        if (pairFertilityList != null) {
            deliverResult(pairFertilityList);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        // Stop observing changes to the data entry table
        CgUtils.getHelper(context).getDataEntryEntityDao().unregisterObserver(this);
        super.onReset();
    }

    @Override
    public void onChange() {
        // Clearing the cache first makes a later onStartLoading load again instead of redelivering
        // the old pair.
        pairFertilityList = null;
        forceLoad();
    }
}
