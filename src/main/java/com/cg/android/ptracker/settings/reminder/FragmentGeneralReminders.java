/*
 * Lists the stored general reminders and offers an add action. Loader 501 returns GENERAL
 * reminders; onLoadFinished passes them to the adapter, and populateData chooses between the list
 * and the no-reminder text. The add action opens FragmentAddNewGeneralReminder with no arguments.
 */
package com.cg.android.ptracker.settings.reminder;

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
import com.cg.android.ptracker.settings.DividerItemDecoration;
import com.cg.android.ptracker.settings.ReminderEntity;
import com.cg.android.ptracker.settings.SettingsActivity;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.ReminderUtils;

import java.util.List;

public class FragmentGeneralReminders extends Fragment implements LoaderManager.LoaderCallbacks<List<ReminderEntity>> {
    View view;
    TextView txtNoReminder;
    RecyclerView recyclerViewGeneralReminders;
    GeneralRemindersAdapter generalRemindersAdapter;
    List<ReminderEntity> existingGeneralRemindersList;

    public static FragmentGeneralReminders newInstance() {
        FragmentGeneralReminders fragmentGeneralReminders = new FragmentGeneralReminders();
        return fragmentGeneralReminders;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The result is handled in onLoadFinished, which uses the adapter built in
        // initializeControls.
        getLoaderManager().initLoader(501, null, this);
        view = inflater.inflate(R.layout.fragment_general_reminders, container, false);
        setHasOptionsMenu(true);
        initializeControls();
        return view;
    }

    void initializeControls() {
        txtNoReminder = (TextView) view.findViewById(R.id.txt_no_reminder);
        txtNoReminder.setTypeface(FontUtils.selectedTypeFace);
        recyclerViewGeneralReminders = (RecyclerView) view.findViewById(R.id.recyclerView_general_reminders);
        // Layout manager and dividers are set here once, so populateData only has to toggle
        // visibility and attach the adapter.
        recyclerViewGeneralReminders.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewGeneralReminders.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        generalRemindersAdapter = new GeneralRemindersAdapter(getActivity());
    }

    /**
     * Skips all work while no non-null result has arrived. Zero items show the message and hide
     * the list; one or more hide the message, show the list and attach the adapter.
     */
    void populateData() {
        if (existingGeneralRemindersList != null) {
            if (existingGeneralRemindersList.size() == 0) {
                txtNoReminder.setVisibility(View.VISIBLE);
                recyclerViewGeneralReminders.setVisibility(View.GONE);
            } else {
                txtNoReminder.setVisibility(View.GONE);
                recyclerViewGeneralReminders.setVisibility(View.VISIBLE);
                recyclerViewGeneralReminders.setAdapter(generalRemindersAdapter);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the add action back after onPause switched the options menu off.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the add action while paused. It is turned back on in onResume.
        setHasOptionsMenu(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.medication_menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_new_medication) {
            // Opened without arguments, unlike the fertile screen's add flow.
            FragmentAddNewGeneralReminder fragmentAddNewGeneralReminder = new FragmentAddNewGeneralReminder();
            ((SettingsActivity) getActivity()).switchFragment(fragmentAddNewGeneralReminder);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<List<ReminderEntity>> onCreateLoader(int id, Bundle args) {
        return new ReminderLoader(getActivity(), ReminderUtils.REMINDER_TYPE.GENERAL);
    }

    @Override
    public void onLoadFinished(Loader<List<ReminderEntity>> loader, List<ReminderEntity> data) {
        if (data != null) {
            existingGeneralRemindersList = data;
        }
        // A null result leaves the earlier list in place and passes it to the adapter once more.
        generalRemindersAdapter.setGeneralReminderEntityList(existingGeneralRemindersList);
        populateData();
    }

    @Override
    public void onLoaderReset(Loader<List<ReminderEntity>> loader) {

    }
}
