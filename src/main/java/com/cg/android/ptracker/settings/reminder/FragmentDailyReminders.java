/*
 * Shows the daily reminders in a vertical list: onCreateView inflates the layout, finds the
 * RecyclerView, then gives it a linear layout manager and a DailyReminderAdapter built from the
 * activity, with no loader or options menu involved.
 */
package com.cg.android.ptracker.settings.reminder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.R;

public class FragmentDailyReminders extends Fragment {
    View view;
    RecyclerView recyclerViewDailyReminder;

    /**
     * Sets no arguments; the fragment needs none.
     */
    public static FragmentDailyReminders newInstance() {
        FragmentDailyReminders fragmentDailyReminders = new FragmentDailyReminders();
        return fragmentDailyReminders;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_daily_reminders, container, false);
        initializeControls();
        recyclerViewDailyReminder.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewDailyReminder.setAdapter(new DailyReminderAdapter(getActivity()));
        return view;
    }

    void initializeControls() {
        recyclerViewDailyReminder = (RecyclerView) view.findViewById(R.id.recyclerView_daily_reminder);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
