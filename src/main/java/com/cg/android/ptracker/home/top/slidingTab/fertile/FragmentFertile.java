/*
 * Shows the fertile-window list by running the shared period-entity loader under id 3 and turning
 * each result into fertile windows for FertileAdapter. Predicted periods are first derived from
 * the loaded periods, and both lists feed the combined fertile list. On resume, cycle-related
 * preferences are compared with static values held on HomeActivity, and the loader is restarted
 * when any of them differ.
 */
package com.cg.android.ptracker.home.top.slidingTab.fertile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.home.top.slidingTab.PeriodEntityLoader;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.PeriodUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for Fertile period
 */
public class FragmentFertile extends Fragment implements LoaderManager.LoaderCallbacks<List<PeriodEntity>> {

    View view;
    public RecyclerView fertileRecyclerView;
    public FertileAdapter fertileAdapter;
    SharedPreferences sharedPreferences;
    private static final String TAG = FragmentFertile.class.getSimpleName();

    public static FragmentFertile newInstance() {
        return new FragmentFertile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The loader manager reuses a loader by id, so onResume restarts this same id 3 to force a
        // fresh load.
        getLoaderManager().initLoader(3, null, this);
        view = inflater.inflate(R.layout.fragment_fertile, container, false);
        // This creates the adapter and reads preferences, so it must run before the recycler view
        // setup below and before onResume.
        initializeControls();
        fertileRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        fertileRecyclerView.setHasFixedSize(true);
        fertileRecyclerView.setAdapter(fertileAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The average cycle and duration fall back to the stored default cycle and duration when
        // no average has been saved.
        if (HomeActivity.isDefaultCycle != sharedPreferences.getBoolean("show_default_cycle_duration", false)
                || HomeActivity.ovulationDay != sharedPreferences.getInt("ovulation_day_value", 14)
                || HomeActivity.cycle != sharedPreferences.getInt("default_cycle", 28)
                || HomeActivity.duration != sharedPreferences.getInt("default_duration", 5)
                || HomeActivity.avgCycle != sharedPreferences.getInt("average_cycle_value", sharedPreferences.getInt("default_cycle", 28))
                || HomeActivity.avgDuration != sharedPreferences.getInt("average_duration_value", sharedPreferences.getInt("default_duration", 5))) {
            CgUtils.showLog(TAG, "value changed, restarting fertile loader");
            getLoaderManager().restartLoader(3, null, this);
            // Only the default-cycle flag and ovulation day are written back here; this fragment
            // leaves the other four static values unchanged.
            HomeActivity.isDefaultCycle = sharedPreferences.getBoolean("show_default_cycle_duration", false);
            HomeActivity.ovulationDay = sharedPreferences.getInt("ovulation_day_value", 14);
        }
    }

    void initializeControls() {
        fertileRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_fertile);
        fertileAdapter = new FertileAdapter(getActivity());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter is created right after the recycler view, so a non-null adapter shows the
        // view exists. A hidden page scrolls back to its top.
        if (!isVisibleToUser && fertileAdapter != null) {
            fertileRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public Loader<List<PeriodEntity>> onCreateLoader(int id, Bundle args) {
        // This is built with the one-argument constructor, so shouldIncludePregnancy is false for
        // this loader.
        return new PeriodEntityLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<PeriodEntity>> loader, List<PeriodEntity> data) {
        if (data != null && data.size() > 0) {
            List<PeriodEntity> predictedPeriodEntityList = PeriodUtils.getPredictedPeriodEntityList(getContext(), data);
            List<PeriodEntity> fertilePeriodEntityList = PeriodUtils.getCombinedFertileEntityList(getContext(), data, predictedPeriodEntityList);
            // data.size() is passed as the past-period count, which FertileAdapter uses as its row
            // total while pregnant.
            fertileAdapter.setFertilePeriodList(fertilePeriodEntityList, data.size());
        } else {
            // Null or empty data sets an empty list and a count of 0, leaving only the header row
            // in either mode.
            fertileAdapter.setFertilePeriodList(new ArrayList<PeriodEntity>(), 0);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<PeriodEntity>> loader) {

    }
}
