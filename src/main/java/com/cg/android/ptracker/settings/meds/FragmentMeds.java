/*
 * Lists every stored medication, loading them through a LoaderManager loader with id 1, and shows
 * a "no medication" text when the list is empty. onCreateView starts the loader and draws any list
 * kept from an earlier load. onResume forces a reload, and onLoadFinished passes the result to the
 * existing adapter or creates one. The arguments say whether the host is DataEntrySettings and
 * carry a selected date, which goes on to the adapter and to the add screen. The add menu item
 * opens FragmentAddNewMedication through the host's switchFragment.
 */
package com.cg.android.ptracker.settings.meds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntrySettings;
import com.cg.android.ptracker.home.bottom.dataentry.medication.MedicationEntity;
import com.cg.android.ptracker.settings.DividerItemDecoration;
import com.cg.android.ptracker.settings.SettingsActivity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;

import java.util.List;

public class FragmentMeds extends Fragment implements LoaderManager.LoaderCallbacks<List<MedicationEntity>>
{
    View view;
    private static final String TAG = FragmentMeds.class.getSimpleName();
    RecyclerView medicationRecyclerView;
    MedicationListAdapter medicationListAdapter;
    TextView txtNoMedication;
    /**
     * True only when the "clicked_from_dataentry" argument is true; it picks which host's static
     * toolbar gets the title.
     */
    public boolean setTitleOfDataEntryActivity = false;
    List<MedicationEntity> medicationEntityList;
    public long selectedDate=0;

    public static FragmentMeds newInstance()
    {
        return new FragmentMeds();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // initLoader reuses a loader already registered under id 1, otherwise it calls
        // onCreateLoader.
        getLoaderManager().initLoader(1, null, this);
        view = inflater.inflate(R.layout.fragment_meds, container, false);
        if (getArguments() != null && getArguments().containsKey("clicked_from_dataentry")) {
            setTitleOfDataEntryActivity = getArguments().getBoolean("clicked_from_dataentry");
            // The date is read only inside this branch, so without the data-entry flag
            // selectedDate stays 0.
            selectedDate = getArguments().getLong("selected_date_in_millis");
        }
        setHasOptionsMenu(true);
        txtNoMedication = (TextView) view.findViewById(R.id.txt_no_medication);
        txtNoMedication.setTypeface(FontUtils.selectedTypeFace);
        medicationRecyclerView = (RecyclerView) view.findViewById(R.id.meds_recyclerview);
        medicationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        medicationRecyclerView.setHasFixedSize(true);
        medicationRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // medicationEntityList lives on the fragment instance, so when the view is recreated a
        // list from an earlier load is shown at once, before the loader answers.
        if (medicationEntityList != null && medicationEntityList.size() > 0)
        {
            CgUtils.showLog(TAG, "no of medications: " + medicationEntityList.size());
            txtNoMedication.setVisibility(View.GONE);
            medicationListAdapter = new MedicationListAdapter(getActivity(), medicationEntityList,selectedDate);
            medicationRecyclerView.setAdapter(medicationListAdapter);
            medicationRecyclerView.setVisibility(View.VISIBLE);
        }
        else
        {
            medicationRecyclerView.setVisibility(View.GONE);
            txtNoMedication.setVisibility(View.VISIBLE);
        }
        return view;
    }
    @Override
    public void onResume()
    {
        super.onResume();
        CgUtils.showLog(TAG, "inside onResume of FragmentMeds: ");
        // Uses DataEntrySettings' toolbar when the flag is set, else SettingsActivity's.
        if(setTitleOfDataEntryActivity)
            DataEntrySettings.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_medications));
        else
            SettingsActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_medications));
            // Runs on every resume whichever toolbar was titled, so the list is reread after
            // coming back from the add or edit screen.
            getLoaderManager().getLoader(1).forceLoad();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.medication_menu_add, menu);
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_new_medication:
                // A SettingsActivity host gets no arguments, so the new fragment's selectedDate
                // stays 0. A DataEntrySettings host gets the selected date and calls
                // switchFragment with a second argument of true.
                if(getActivity() instanceof SettingsActivity){
                    ((SettingsActivity) getActivity()).switchFragment(FragmentAddNewMedication.newInstance());
                }
                else if(getActivity() instanceof DataEntrySettings)
                {
                    Fragment fragment =FragmentAddNewMedication.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putLong("selected_date_in_millis",selectedDate);
                    fragment.setArguments(bundle);
                    ((DataEntrySettings)getActivity()).switchFragment(fragment,true);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // loader callback methods
    @Override
    public Loader<List<MedicationEntity>> onCreateLoader(int id, Bundle args)
    {
        // The loader id and args are ignored; each call builds a new MedicationListLoader.
        return new MedicationListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<MedicationEntity>> loader, List<MedicationEntity> data)
    {
        // For null or empty data, only visibility changes; the previous list and adapter are kept.
        if(data != null && data.size()>0)
        {
            medicationEntityList = data;
            medicationRecyclerView.setVisibility(View.VISIBLE);
            txtNoMedication.setVisibility(View.GONE);
            // An adapter already exists if onCreateView found a non-empty list or an earlier load
            // created one; it is then given the new list instead of being replaced.
            if(medicationListAdapter != null)
            {
                medicationListAdapter.setMedicationEntityList(medicationEntityList);
            }
            else
            {
                CgUtils.showLog(TAG,"refreshing adapter in onLoadFinished");
                medicationListAdapter = new MedicationListAdapter(getActivity(), medicationEntityList, selectedDate);
                medicationRecyclerView.setAdapter(medicationListAdapter);
            }
            CgUtils.showLog(TAG,"inside onLoadFinished :"+data.size());

        }
        else
        {
            medicationRecyclerView.setVisibility(View.GONE);
            txtNoMedication.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<MedicationEntity>> loader)
    {

    }
}
