/*
 * Shows the period-type reminders as a list, or a "no reminder" message when there are none, and
 * offers a menu action that opens the add-reminder screen in period mode. onCreateView starts a
 * ReminderLoader for PERIOD reminders and builds the views. Each result reaches onLoadFinished,
 * which stores the list, hands it to the adapter and calls populateData to switch between the list
 * and the message. The options menu is turned on in onResume and off in onPause, so the add action
 * appears only while this fragment is in the foreground.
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
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.ReminderUtils;

import java.util.List;

public class FragmentPeriodReminders extends Fragment implements LoaderManager.LoaderCallbacks<List<ReminderEntity>> {
    private static final String TAG = FragmentPeriodReminders.class.getSimpleName();
    View view;
    TextView txtNoReminder;
    RecyclerView recyclerViewPeriodReminders;
    /**
     * Created in initializeControls but attached to the RecyclerView only when a non-empty list
     * arrives in populateData.
     */
    PeriodRemindersAdapter periodReminderAdapter;
    /**
     * Last non-null list the loader delivered; it stays null until the first delivery, and
     * populateData treats that like an empty list.
     */
    List<ReminderEntity> existingPeriodReminderEntityList;

    public FragmentPeriodReminders() {
    }

    public static FragmentPeriodReminders newInstance() {
        return new FragmentPeriodReminders();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 505 is the ID this loader has in the fragment's LoaderManager; if a loader with that ID
        // already exists, it is reused instead of being created again.
        getLoaderManager().initLoader(505, null, this);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_period_reminders, container, false);
        setHasOptionsMenu(true);
        initializeControls();

        // A RecyclerView lays out no rows until it has a layout manager, so this is set before any
        // adapter is attached.
        recyclerViewPeriodReminders.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 1 = vertical list divider
        recyclerViewPeriodReminders.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        return view;
    }

    /**
     * Must run after view is assigned, because every lookup here searches inside that inflated
     * layout.
     */
    void initializeControls() {
        txtNoReminder = (TextView) view.findViewById(R.id.txt_no_reminder);
        txtNoReminder.setTypeface(FontUtils.selectedTypeFace);
        recyclerViewPeriodReminders = (RecyclerView) view.findViewById(R.id.recyclerView_period_reminders);
        periodReminderAdapter = new PeriodRemindersAdapter(getActivity());
    }

    /**
     * Null and an empty list both show the message and hide the list; only a list with at least
     * one entry shows the rows.
     */
    void populateData() {
        if (existingPeriodReminderEntityList != null) {
            if (existingPeriodReminderEntityList.size() == 0) {
                txtNoReminder.setVisibility(View.VISIBLE);
                recyclerViewPeriodReminders.setVisibility(View.GONE);
            } else {
                txtNoReminder.setVisibility(View.GONE);
                recyclerViewPeriodReminders.setVisibility(View.VISIBLE);
                // Setting the adapter again on each non-empty delivery makes the RecyclerView
                // rebind all rows from the list it was just given.
                recyclerViewPeriodReminders.setAdapter(periodReminderAdapter);
            }
        } else {
            txtNoReminder.setVisibility(View.VISIBLE);
            recyclerViewPeriodReminders.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.medication_menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_new_medication) {
            FragmentAddNewReminder addNewReminder = new FragmentAddNewReminder();
            Bundle args = new Bundle();
            // Only the type is passed, with no selected_reminder_id, which separates adding from
            // the row-tap path in PeriodRemindersAdapter that also sends the id.
            args.putString("reminder_type", ReminderUtils.REMINDER_TYPE.PERIOD.toString());
            addNewReminder.setArguments(args);
            ((SettingsActivity) getActivity()).switchFragment(addNewReminder);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the add action appears only while this fragment is
        // showing.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setHasOptionsMenu(false);
    }

    @Override
    public Loader<List<ReminderEntity>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, so this fragment only ever creates a PERIOD-type loader.
        return new ReminderLoader(getActivity(), ReminderUtils.REMINDER_TYPE.PERIOD);
    }

    @Override
    public void onLoadFinished(Loader<List<ReminderEntity>> loader, List<ReminderEntity> data) {
        CgUtils.showLog(TAG, "data size: " + data.size());
        // A null delivery keeps the previous list, so the screen keeps what it last showed.
        if (data != null)
            existingPeriodReminderEntityList = data;
        // The adapter gets the list before populateData may attach it, so its first getItemCount
        // already sees this data.
        periodReminderAdapter.setPeriodReminderEntityList(existingPeriodReminderEntityList);
        populateData();
    }

    /**
     * Nothing is released here; the fragment keeps its reference to the last delivered list.
     */
    @Override
    public void onLoaderReset(Loader<List<ReminderEntity>> loader) {
    }
}
