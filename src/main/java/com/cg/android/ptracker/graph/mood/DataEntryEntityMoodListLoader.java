/*
 * Loads, off the main thread, the list of all period entries together with a count per mood for
 * the range held in startDate and endDate, and returns both as one Pair. The constructor registers
 * the loader as an observer of the data-entry DAO, so any change there drops the cached Pair and
 * forces a fresh load; onReset removes that registration again. onStartLoading hands back the
 * cached Pair when one exists and otherwise starts a load. setStartEndDate has to be called before
 * a load so the mood query sees the chosen range.
 */
package com.cg.android.ptracker.graph.mood;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.util.Pair;

import com.cg.android.ptracker.graph.GraphActivity;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodTypeEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.Map;

public class DataEntryEntityMoodListLoader extends AsyncTaskLoader<Pair<List<PeriodEntity>, Map<MoodTypeEntity, Integer>>> implements Dao.DaoObserver {

    Context context;
    private List<PeriodEntity> periodEntityList;

    private Map<MoodTypeEntity, Integer> moodCounts;
    /**
     * Cached result of the last load; onStartLoading reuses it and onChange clears it before
     * reloading.
     */
    private Pair<List<PeriodEntity>, Map<MoodTypeEntity, Integer>> pairPeriodMoodsList;
    private static final String TAG = DataEntryEntityMoodListLoader.class.getSimpleName();

    /**
     * Static, so the range is shared by every instance of this loader and the most recent
     * setStartEndDate call decides what the next load queries.
     */
    static long startDate;
    static long endDate;

    public DataEntryEntityMoodListLoader(Context context) {
        super(context);
        this.context = context;

        //Register Listener
        CgUtils.getHelper(context).getDataEntryEntityDao().registerObserver(this);
    }

    @Override
    public Pair<List<PeriodEntity>, Map<MoodTypeEntity, Integer>> loadInBackground() {
        CgUtils.showLog(TAG, "loadInBackground");

        //Fetch all periods data
        if (GraphActivity.allPeriodEntityList == null) {
            // Only a null list in GraphActivity triggers this database read; otherwise the list
            // already held there is reused as is.
            periodEntityList = PeriodEntity.getAllPeriodEntities(context);
        } else {
            periodEntityList = GraphActivity.allPeriodEntityList;
        }

        moodCounts = DataEntryEntity.getDataEntityMoodList(context, startDate, endDate);
        pairPeriodMoodsList = new Pair<>(periodEntityList, moodCounts);
        return pairPeriodMoodsList;
    }


    @Override
    protected void onStartLoading() {
        CgUtils.showLog(TAG, "onStartLoading");
        // A non-null cache means a finished load is still valid, so it is delivered again instead
        // of querying.
        if (pairPeriodMoodsList != null)
            deliverResult(pairPeriodMoodsList);
        else
            forceLoad();
    }

    @Override
    protected void onReset() {
        CgUtils.getHelper(context).getDataEntryEntityDao().unregisterObserver(this);
        super.onReset();
    }

    @Override
    public void onChange() {
        CgUtils.showLog(TAG, "onDataEntryEntityUpdated");
        // The cache is cleared first so a later onStartLoading cannot deliver the stale Pair while
        // the forced load runs.
        pairPeriodMoodsList = null;
        forceLoad();
    }

    public void setStartEndDate(long start, long end) {
        this.startDate = start;
        this.endDate = end;
    }
}
