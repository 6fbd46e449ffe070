/*
 * Shows the cycle-and-duration settings page as a fragment that puts CycleDurationAdapter's two
 * rows in a vertical list, and sets the toolbar title on each resume.
 */
package com.cg.android.ptracker.settings.cycleAndDuration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.settings.SettingsActivity;

/**
 * Defaul cycle and duration fragment for settings activity
 */
public class FragmentCycleDuration extends Fragment {
    View view;
    RecyclerView recyclerViewCycleDuration;

    public FragmentCycleDuration() {
    }

    public static FragmentCycleDuration newInstance() {
        FragmentCycleDuration fragment = new FragmentCycleDuration();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cycle_duration, container, false);
        // This must run after the inflate, since it looks up the list inside the view just stored.
        initializeControls( );
        recyclerViewCycleDuration.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewCycleDuration.hasFixedSize();
        // A new adapter is built on each view creation; it reads its preferences and font through
        // the activity context.
        recyclerViewCycleDuration.setAdapter(new CycleDurationAdapter(getActivity()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is a static field on SettingsActivity, so the title is set again each time
        // this page returns to the front.
        SettingsActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_cycle_and_duration));
    }

    void initializeControls( ) {
        recyclerViewCycleDuration = (RecyclerView) view.findViewById(R.id.recyclerView_cycle_duration);
    }
}
