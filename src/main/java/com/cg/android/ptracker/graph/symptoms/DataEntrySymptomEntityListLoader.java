/*
 * Loads the chart data for the symptom graph on a background thread and pairs the period list with
 * the symptom entries for one symptom id. The period list comes from the static
 * GraphActivity.allPeriodEntityList when it is set, otherwise from a fresh query. The loader
 * registers itself as an observer of the data-entry DAO when it starts. Any change there drops the
 * cached pair and forces a reload, and a reset unregisters the observer.
 */
package com.cg.android.ptracker.graph.symptoms;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.util.Pair;

import com.cg.android.ptracker.graph.GraphActivity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.DataEntrySymptomEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class DataEntrySymptomEntityListLoader extends android.support.v4.content.AsyncTaskLoader<Pair<List<PeriodEntity>, List<DataEntrySymptomEntity>>> implements Dao.DaoObserver {
    private final static String TAG = DataEntrySymptomEntityListLoader.class.getSimpleName();

    Context context;

    /**
     * Cached result of the last load; null means nothing has been loaded yet or a DAO change has
     * invalidated it, and onStartLoading checks this to choose between delivering and loading.
     */
    private Pair<List<PeriodEntity>,List<DataEntrySymptomEntity>> pairPeriodSymptomsList;

    private List<DataEntrySymptomEntity> dataEntrySymptomEntities;

    private List<PeriodEntity> periodEntityList;
    int defaultSelectedSymptom;

    public DataEntrySymptomEntityListLoader(Context context,int defaultSelectedSymptom) {
        super(context);
        this.context = context;
        this.defaultSelectedSymptom=defaultSelectedSymptom;
    }

    @Override
    public Pair<List<PeriodEntity>,List<DataEntrySymptomEntity>> loadInBackground() {

        // The static list shared through GraphActivity is reused as-is when present, so the
        // database is queried for periods only when that cache is null.
        if (GraphActivity.allPeriodEntityList == null) {
            this.periodEntityList = PeriodEntity.getAllPeriodEntities(context);
        }else{
            this.periodEntityList = GraphActivity.allPeriodEntityList;
        }

        this.dataEntrySymptomEntities = DataEntrySymptomEntity.getDataEntitySymptomsList(context,defaultSelectedSymptom);

        this.pairPeriodSymptomsList = new Pair<List<PeriodEntity>, List<DataEntrySymptomEntity>>(periodEntityList,dataEntrySymptomEntities);


        return this.pairPeriodSymptomsList;
    }

    @Override
    protected void onStartLoading() {
        CgUtils.showLog(TAG,"onStartLoading");
        // Registration happens on every start, and the observer is removed only in onReset.
        CgUtils.getHelper(context).getDataEntryEntityDao().registerObserver(this);
        // A cached pair is handed back at once with no query; without one a background load is
        // started.
        if (pairPeriodSymptomsList!=null)
            deliverResult(pairPeriodSymptomsList);
        else forceLoad();
    }

    @Override
    protected void onReset() {
        CgUtils.getHelper(context).getDataEntryEntityDao().unregisterObserver(this);
        super.onReset();
    }

    @Override
    public void onChange() {
        CgUtils.showLog(TAG,"onDataEntryEntityUpdated");
        // Clearing the cache first means a restart that comes before the reload finishes cannot
        // redeliver the stale pair.
        this.pairPeriodSymptomsList = null;
        forceLoad();
    }
}
