/*
 * Loads in the background a pair holding the period list and the data-entry list that the weight
 * graph draws, and loads again when the data-entry DAO reports a change. The constructor registers
 * the loader as a DAO observer and onReset unregisters it. loadInBackground first tries the lists
 * already held in GraphActivity's static fields and otherwise queries the database. onStartLoading
 * hands back the cached pair only after a database load, because the static-field path never sets
 * the weight list and so leaves it null.
 */
package com.cg.android.ptracker.graph.tempandweightgraph.weight;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.util.Pair;

import com.cg.android.ptracker.graph.GraphActivity;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class DataEntryEntityWeightListLoader extends AsyncTaskLoader<Pair<List<PeriodEntity>, List<DataEntryEntity>>>
        implements Dao.DaoObserver {

    private static final String TAG = DataEntryEntityWeightListLoader.class.getSimpleName();
    Context context;

    private List<DataEntryEntity> dataEntryEntityWeightList;
    private List<PeriodEntity> periodList;
    private Pair<List<PeriodEntity>, List<DataEntryEntity>> pairPeriodSymptomsList;

    public DataEntryEntityWeightListLoader(Context context) {
        super(context);

        this.context = context;

        CgUtils.getHelper(context).getDataEntryEntityDao().registerObserver(this);
    }

    @Override
    public Pair<List<PeriodEntity>, List<DataEntryEntity>> loadInBackground() {

        // The static lists are used only when both are non-null; if either is missing, both lists
        // come from the database.
        if (GraphActivity.allPeriodEntityList != null && GraphActivity.allDataEntryEntityList != null) {
            // Using data from GraphActivity
            CgUtils.showLog(TAG, "Using  data from GraphActivity");

            pairPeriodSymptomsList =
                    new Pair<>(GraphActivity.allPeriodEntityList, GraphActivity.allDataEntryEntityList);
        } else {
            // using data from database
            CgUtils.showLog(TAG, "Using data from database");

            // Setting this field is what lets onStartLoading later redeliver
            // pairPeriodSymptomsList instead of loading again.
            dataEntryEntityWeightList = DataEntryEntity.getDataEntityWeightList(context);
            periodList = PeriodEntity.getAllPeriodEntities(context);

            pairPeriodSymptomsList = new Pair<>(periodList, dataEntryEntityWeightList);
        }


        return pairPeriodSymptomsList;
    }


    @Override
    public void onChange() {
        // Setting the list to null makes the next onStartLoading load again instead of delivering
        // the old pair, and forceLoad starts that load now.
        if (dataEntryEntityWeightList != null) {
            dataEntryEntityWeightList.clear();
        }
        dataEntryEntityWeightList = null;
        forceLoad();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        CgUtils.showLog(TAG, "onStartLoading");

        if (dataEntryEntityWeightList != null) {
            deliverResult(pairPeriodSymptomsList);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        // Unregistering here matches the registration in the constructor, so a reset loader gets
        // no more onChange calls.
        CgUtils.getHelper(context).getDataEntryEntityDao().unregisterObserver(this);

        super.onReset();
    }


}
