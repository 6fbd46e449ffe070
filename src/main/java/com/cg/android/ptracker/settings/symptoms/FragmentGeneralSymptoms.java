/*
 * Lists the general symptoms. Loader 1 delivers a list from SymptomDetailLoader to onLoadFinished,
 * which hands it to GeneralSymptomsAdapter. That adapter keeps its list in a static field, so the
 * adapter rebuilt in each onResume shows the last delivered list without a reload. The
 * RecyclerView gets its layout and divider in onCreateView, but its adapter only in onResume.
 */
package com.cg.android.ptracker.settings.symptoms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.settings.DividerItemDecoration;
import com.cg.android.ptracker.utils.CgUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentGeneralSymptoms extends Fragment implements
        LoaderManager.LoaderCallbacks<List<SymptomMasterEntity>> {

    GeneralSymptomsAdapter generalSymptomsAdapter;
    RecyclerView recyclerViewGeneralSymptoms;
    List<SymptomMasterEntity> symptomMasterEntityList, generalSymptomsList;
    View view;

    private static final String TAG = FragmentGeneralSymptoms.class.getSimpleName();

    public static FragmentGeneralSymptoms newInstance() {
        FragmentGeneralSymptoms fragmentGeneralSymptoms = new FragmentGeneralSymptoms();
        return fragmentGeneralSymptoms;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CgUtils.showLog(TAG, "inside onCreateView");
        // The loader is started before the view exists. onLoadFinished relies on
        // generalSymptomsAdapter, so one is created here and replaced again in onResume.
        generalSymptomsAdapter = new GeneralSymptomsAdapter(getActivity());
        // initLoader reuses this fragment's loader with id 1 if one already exists, rather than
        // creating another.
        getLoaderManager().initLoader(1, null, this);
        view = inflater.inflate(R.layout.fragment_general_symptoms, container, false);
        initializeControls();
        recyclerViewGeneralSymptoms.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewGeneralSymptoms.hasFixedSize();
        recyclerViewGeneralSymptoms.addItemDecoration(new DividerItemDecoration(getActivity(),
                1));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        CgUtils.showLog(TAG, "onResume called");
        // Each resume builds a fresh adapter, which rereads the font and theme preferences, and
        // attaches it; the rows come from the adapter's shared static list.
        generalSymptomsAdapter= new GeneralSymptomsAdapter(getActivity());
        recyclerViewGeneralSymptoms.setAdapter(generalSymptomsAdapter);
    }

    void initializeControls() {
        recyclerViewGeneralSymptoms = (RecyclerView) view.findViewById(R.id.rv_general_symptoms);
        generalSymptomsList = new ArrayList<>();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Passes true, where FragmentCustomSymptoms passes false; what the flag filters is decided
        // inside SymptomDetailLoader.
        return new SymptomDetailLoader(getActivity(), true);
    }

    @Override
    public void onLoadFinished(Loader<List<SymptomMasterEntity>> loader, List<SymptomMasterEntity> data) {
        CgUtils.showLog(TAG, "inside onloadFinished");
        // Whichever instance the field holds, setSymptomMasterList writes the shared static list
        // and refreshes that instance.
        generalSymptomsAdapter.setSymptomMasterList(data);
    }

    @Override
    public void onLoaderReset(Loader<List<SymptomMasterEntity>> loader) {

    }
}
