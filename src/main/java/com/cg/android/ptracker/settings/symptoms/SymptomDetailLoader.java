/*
 * Loads the symptom master rows for one of two symptom lists on a background thread and caches
 * them between starts. The constructor subscribes the loader to the symptom DAO as an ORMLite
 * observer. onChange clears the cache and reloads whenever that table changes, and onReset removes
 * the subscription, so each instance listens from construction until reset.
 */
package com.cg.android.ptracker.settings.symptoms;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class SymptomDetailLoader extends AsyncTaskLoader<List<SymptomMasterEntity>> implements
        Dao.DaoObserver {

    public static final String TAG = SymptomDetailLoader.class.getSimpleName();

    private Context context;
    /**
     * Chooses which query loadInBackground runs; set once in the constructor.
     */
    boolean isCalledFromGeneralSymptom;

    /**
     * Cached result; null means no load has finished or the table changed since, and
     * onStartLoading then queries instead of redelivering.
     */
    private List<SymptomMasterEntity> symptomMasterEntityList = null;

    public SymptomDetailLoader(Context context, boolean isCalledFromGeneralSymptom) {
        super(context);
        this.context = context;
        this.isCalledFromGeneralSymptom = isCalledFromGeneralSymptom;

        // Registered a DAO observer to get notifications when the table is modified.
        CgUtils.getHelper(context).getSymptomMasterEntityDao().registerObserver(this);
    }

    @Override
    public List<SymptomMasterEntity> loadInBackground() {

        CgUtils.showLog(TAG, "inside loadInBackgroud");
        // The general list is fetched with false and its first entry removed, so that query must
        // return at least one row; the other list is fetched with true and returned whole.
        if (isCalledFromGeneralSymptom == true) {
            symptomMasterEntityList = SymptomMasterEntity.getAllSymptomsMasterEntitiesByType(context, false);
            symptomMasterEntityList.remove(0);
        } else {
            symptomMasterEntityList = SymptomMasterEntity.getAllSymptomsMasterEntitiesByType(context, true);
        }
        SymptomMasterEntity.getSymptomMasterEntityList(context,true);
        return symptomMasterEntityList;
    }

    @Override
    protected void onStartLoading() {
        CgUtils.showLog(TAG, "inside onStartLoading");
        if (symptomMasterEntityList != null) {
            deliverResult(symptomMasterEntityList);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        // Removes the subscription made in the constructor, so a reset loader stops reloading on
        // table changes.
        CgUtils.getHelper(context).getSymptomMasterEntityDao().unregisterObserver(this);
        super.onReset();
    }

    @Override
    public void onChange() {
        CgUtils.showLog(TAG, "inside onChange");
        //The data changed. Reload the data.
        // Setting the list to null makes the next onStartLoading query again instead of delivering
        // the old result.
        symptomMasterEntityList = null;
        forceLoad();
    }

}
