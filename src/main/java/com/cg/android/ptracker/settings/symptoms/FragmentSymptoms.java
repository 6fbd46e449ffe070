/*
 * Hosts a tabbed symptoms screen: a ViewPager backed by SymptomsTabAdapter, with a TabLayout bound
 * to it so the tabs follow the adapter's pages. The tab fragments live in this fragment's child
 * fragment manager. Each resume sets the host toolbar's title, and the clicked_from_dataentry
 * argument chooses which toolbar.
 */
package com.cg.android.ptracker.settings.symptoms;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntrySettings;
import com.cg.android.ptracker.settings.SettingsActivity;
import com.cg.android.ptracker.utils.CgUtils;

public class FragmentSymptoms extends Fragment {

    public TabLayout symptomsSlidingTabLayout;
    View view;
    public ViewPager symptomsPager;
    public SymptomsTabAdapter symptomsTabAdapter;
    private static final String TAG = FragmentSymptoms.class.getSimpleName();
    /**
     * Stays false unless the clicked_from_dataentry argument sets it; in onResume it decides
     * whether the static toolbar of DataEntrySettings or of SettingsActivity gets the title.
     */
    public boolean setTitleOfDataEntryActivity = false;

    public static FragmentSymptoms newInstance() {
        FragmentSymptoms fragmentSymptoms = new FragmentSymptoms();
        return fragmentSymptoms;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_symptoms, container, false);
        if (getArguments() != null && getArguments().containsKey("clicked_from_dataentry")) {
            setTitleOfDataEntryActivity = getArguments().getBoolean("clicked_from_dataentry");
        }
        initializeControls();
        return view;
    }

    void initializeControls() {
        symptomsSlidingTabLayout = (TabLayout) view.findViewById(R.id.symptoms_sliding_tab_layout);
        symptomsPager = (ViewPager) view.findViewById(R.id.pager_symptoms);
        // The child fragment manager makes this fragment, not the activity, the owner of the tab
        // fragments.
        symptomsTabAdapter = new SymptomsTabAdapter(getChildFragmentManager());
        symptomsPager.setAdapter(symptomsTabAdapter);
        symptomsPager.setCurrentItem(0);
        // setupWithViewPager builds the tabs from the adapter's pages and titles, so it has to
        // come after setAdapter.
        symptomsSlidingTabLayout.setupWithViewPager(symptomsPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        CgUtils.showLog(TAG, "inside onresume");
        if (setTitleOfDataEntryActivity) {
            DataEntrySettings.mToolbar.setTitle(R.string.string_symptoms);
        } else {
            SettingsActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_symptoms));
        }
    }
}
