/*
 * Loads all period entities off the main thread for the loader framework, caches the result, and
 * reloads whenever the period DAO reports a change. Each constructor registers the observer and
 * onReset removes it, so the loader stays attached to the DAO for its whole life. Each load also
 * recomputes averages and switches reminders off or back on.
 */
package com.cg.android.ptracker.home.top.slidingTab;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * Loader to get list of period entities. Reloads when the DAO reports a change.
 */
public class PeriodEntityLoader extends AsyncTaskLoader<List<PeriodEntity>> implements Dao.DaoObserver {

    Context context;

    private static final String TAG = PeriodEntityLoader.class.getSimpleName();
    private List<PeriodEntity> periodEntityList = null;
    boolean shouldIncludePregnancy;

    public PeriodEntityLoader(Context context) {
        super(context);
        this.context = context;
        CgUtils.getHelper(context).getPeriodEntityDao().registerObserver(this);
    }

    public PeriodEntityLoader(Context context, boolean includePregnancy) {
        super(context);
        this.context = context;
        shouldIncludePregnancy = includePregnancy;
        CgUtils.getHelper(context).getPeriodEntityDao().registerObserver(this);
    }

    @Override
    public List<PeriodEntity> loadInBackground() {
        // The result is kept in the field so onStartLoading can deliver it again without another
        // query.
        periodEntityList = PeriodEntity.getAllPeriodEntities(context, shouldIncludePregnancy);
        PeriodEntity.calculateAverage(context, periodEntityList);
        // Only the first entity's pregnancy flag decides the reminder state; a null or empty list
        // leaves reminders untouched.
        if(periodEntityList != null && !periodEntityList.isEmpty()){
            if(periodEntityList.get(0).isPregnant){
                ReminderUtils.asyncDisableReminders(context);
            }else{
                ReminderUtils.asyncResetReminders(context);
            }
        }
        return periodEntityList;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // A cached list is delivered at once. Null means nothing has loaded yet or onChange has
        // cleared it, so a fresh load is forced.
        if (periodEntityList != null) {
            deliverResult(periodEntityList);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        CgUtils.getHelper(context).getPeriodEntityDao().unregisterObserver(this);
    }

    @Override
    public void onChange() {
        CgUtils.showLog(TAG, "inside onChange");
        // Clearing the cache first stops a later onStartLoading from delivering the stale list.
        periodEntityList = null;
        forceLoad();
    }
}
