/*
 * Shows a Caldroid month calendar whose day cells are drawn by PeriodCalendarGridAdapter, and
 * feeds two kinds of data to those adapters. Period entities come from a loader started in
 * onCreate. Data entry entities are pushed in by callers through setDataEntryEntityList. Both are
 * forwarded to every page adapter that exists at that moment, and each adapter then redraws.
 */
package com.cg.android.ptracker.calendar.custom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.home.top.slidingTab.PeriodEntityLoader;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import java.util.List;

public class PeriodCalendarFragment extends CaldroidFragment implements LoaderManager.LoaderCallbacks<List<PeriodEntity>> {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Id 99 names this loader inside the fragment's LoaderManager, and the fragment itself
        // gets the callbacks, so the loaded list arrives in onLoadFinished.
        getLoaderManager().initLoader(99, null, this);
    }

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        // Overriding this factory is what makes the page adapters PeriodCalendarGridAdapter
        // instances, which the casts in the two update methods rely on.
        PeriodCalendarGridAdapter periodCalendarGridAdapter = new PeriodCalendarGridAdapter(getActivity(), month, year, getCaldroidData(), extraData);
        return  periodCalendarGridAdapter;
    }

    /**
     * The list is not kept here; only adapters existing now receive it, and an adapter created
     * later has no entries until this is called again.
     */
    public void setDataEntryEntityList(List<DataEntryEntity> dataEntryEntityList){
        List<CaldroidGridAdapter> datePagerAdapters = getDatePagerAdapters();
        if(datePagerAdapters != null) {
            for(CaldroidGridAdapter periodCalendarGridAdapter:datePagerAdapters) {
                (( PeriodCalendarGridAdapter )periodCalendarGridAdapter).updateDataEntryEntityList(dataEntryEntityList);
            }
        }
    }


    @Override
    public Loader<List<PeriodEntity>> onCreateLoader(int id, Bundle args) {
        // The id and args are not used; every call builds a new PeriodEntityLoader for the
        // activity.
        return new PeriodEntityLoader(getActivity(), true);
    }

    @Override
    public void onLoadFinished(Loader<List<PeriodEntity>> loader, List<PeriodEntity> data) {
        // Each adapter rebuilds its own date lists from the same loaded data.
        List<CaldroidGridAdapter> datePagerAdapters = getDatePagerAdapters();
        if(datePagerAdapters != null) {
            for(CaldroidGridAdapter periodCalendarGridAdapter:datePagerAdapters) {
                (( PeriodCalendarGridAdapter )periodCalendarGridAdapter).updatePeriodEntityList(data);
            }
        }
    }

    /**
     * Adapters keep the last lists they were given, since nothing is cleared here.
     */
    @Override
    public void onLoaderReset(Loader<List<PeriodEntity>> loader) {

    }
}
