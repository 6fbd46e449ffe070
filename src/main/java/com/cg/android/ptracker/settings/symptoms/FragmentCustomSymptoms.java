/*
 * Shows the user's custom symptoms in a list, or a "none" message when there are none, and offers
 * a toolbar action that opens FragmentAddCustomSymptom. onCreateView starts loader 2, whose
 * SymptomDetailLoader result flows through onLoadFinished into CustomSymptomsAdapter, which is
 * created in initializeControls. Whether the list or the message is shown is decided once, while
 * the view is built, from a direct SymptomMasterEntity query rather than from the loader's data.
 * The add action is registered only while the fragment is resumed.
 */
package com.cg.android.ptracker.settings.symptoms;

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
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.settings.DividerItemDecoration;
import com.cg.android.ptracker.settings.SettingsActivity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;

import java.util.List;

public class FragmentCustomSymptoms extends Fragment implements
        LoaderManager.LoaderCallbacks<List<SymptomMasterEntity>> {

    /**
     * Receives the loaded list in onLoadFinished; it is created in initializeControls, so it is
     * null until onCreateView has run.
     */
    CustomSymptomsAdapter customSymptomsAdapter;
    RecyclerView rvCustomSymptoms;
    TextView txtNoCustomSymptom;
    View view;

    private static final String TAG = FragmentCustomSymptoms.class.getSimpleName();

    public static FragmentCustomSymptoms newInstance() {
        FragmentCustomSymptoms fragment = new FragmentCustomSymptoms();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_custom_symptoms, container, false);
        // initLoader reuses a loader this fragment already created with id 2 instead of starting a
        // new one, so later calls attach to the existing load.
        getLoaderManager().initLoader(2, null, this);
        setHasOptionsMenu(true);
        initializeControls();
        // Queries the store directly, and the same call runs again for the log line. With zero
        // results the RecyclerView is hidden and gets no layout manager or adapter, and
        // onLoadFinished does not revisit this choice.
        if (SymptomMasterEntity.getAllSymptomsMasterEntitiesByType
                (getActivity(), true).size() > 0) {
            CgUtils.showLog(TAG, "custom symptoms no: " +
                    SymptomMasterEntity.getAllSymptomsMasterEntitiesByType(getActivity(),
                            true).size());
            txtNoCustomSymptom.setVisibility(View.GONE);
            rvCustomSymptoms.setVisibility(View.VISIBLE);
            rvCustomSymptoms.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvCustomSymptoms.addItemDecoration(new DividerItemDecoration(getActivity(),
                    1));
            rvCustomSymptoms.setAdapter(customSymptomsAdapter);
        } else {
            rvCustomSymptoms.setVisibility(View.GONE);
            txtNoCustomSymptom.setVisibility(View.VISIBLE);
        }
        return view;
    }

    void initializeControls() {
        txtNoCustomSymptom = (TextView) view.findViewById(R.id.txt_no_custom_symptom);
        txtNoCustomSymptom.setTypeface(FontUtils.selectedTypeFace);
        rvCustomSymptoms = (RecyclerView) view.findViewById(R.id.rv_custom_symptoms);
        customSymptomsAdapter = new CustomSymptomsAdapter(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.medication_menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The menu's add action; on either host activity it swaps in FragmentAddCustomSymptom,
            // and on any other host the click only logs.
            case R.id.action_add_new_medication:
                CgUtils.showLog(TAG, "Clicked on add new custom symptom");
                if (getActivity() instanceof SettingsActivity) {
                    ((SettingsActivity) getActivity()).switchFragment(new FragmentAddCustomSymptom());
                } else if (getActivity() instanceof DataEntrySettings) {
                    ((DataEntrySettings) getActivity()).switchFragment(new FragmentAddCustomSymptom(), true);
                }
                break;
        }
        // Always defers to super, whether or not the fragment was switched above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<List<SymptomMasterEntity>> onCreateLoader(int id, Bundle args) {
        // Passes false, where FragmentGeneralSymptoms passes true; what the flag selects is
        // decided inside SymptomDetailLoader.
        return new SymptomDetailLoader(getActivity(), false);
    }

    @Override
    public void onLoadFinished(Loader<List<SymptomMasterEntity>> loader, List<SymptomMasterEntity> data) {
        CgUtils.showLog(TAG, "inside onloadFinished");
        // Replaces the adapter's list with the loaded one.
        customSymptomsAdapter.setSymptomMasterList(data);
    }

    @Override
    public void onLoaderReset(Loader<List<SymptomMasterEntity>> loader) {

    }

    @Override
    public void onPause() {
        // Withdrawing the options menu while paused keeps the add action off the toolbar while
        // another fragment covers this one; onResume registers it again.
        setHasOptionsMenu(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
    }
}
