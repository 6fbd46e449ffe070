/*
 * Loads all medications in the background, keeps the last result, and reloads whenever the
 * medication DAO reports a change. The constructor registers the loader as a DAO observer and
 * onReset unregisters it. onChange clears the cached list here and through
 * MedicationEntity.setMedicationList, then forces a new load.
 */
package com.cg.android.ptracker.settings.meds;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.cg.android.ptracker.home.bottom.dataentry.medication.MedicationEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class MedicationListLoader extends AsyncTaskLoader<List<MedicationEntity>> implements Dao.DaoObserver
{
    List<MedicationEntity> medicationEntityList;
    Context context;
    private static final String TAG = MedicationListLoader.class.getSimpleName();
    public MedicationListLoader(Context context)
    {
        super(context);
        this.context = context;
        // register for changes
        CgUtils.getHelper(context).getMedicationEntityDao().registerObserver(this);
    }

    @Override
    public List<MedicationEntity> loadInBackground()
    {
        // The result is kept in medicationEntityList so that onStartLoading can deliver it again
        // without reloading.
        medicationEntityList = MedicationEntity.getMedicationList(context);
        CgUtils.showLog(TAG,"-----inside loadInBackground: "+ medicationEntityList.size());
        return medicationEntityList;
    }

    @Override
    protected void onStartLoading()
    {
        CgUtils.showLog(TAG, "-----inside onStartLoading");
        // A cached list is delivered at once; the first start, or a start after onChange cleared
        // the cache, forces a background load.
        if (medicationEntityList != null)
            deliverResult(medicationEntityList);
        else
            forceLoad();
    }

    @Override
    protected void onReset()
    {
        // Unregisters before the superclass reset, pairing with the registration in the
        // constructor.
        CgUtils.getHelper(context).getMedicationEntityDao().unregisterObserver(this);
        super.onReset();
    }

    @Override
    public void onChange()
    {
        // Both caches are set to null before forceLoad, so a later onStartLoading cannot deliver
        // the list from before the change.
        medicationEntityList = null;
        MedicationEntity.setMedicationList(null);
        CgUtils.showLog(TAG,"-----inside onChange");
        forceLoad();
    }
}
