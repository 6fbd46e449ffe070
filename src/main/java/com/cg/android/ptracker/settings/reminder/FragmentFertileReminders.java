/*
 * Lists the stored fertile-window reminders and offers an add action. Loader 506 returns FERTILE
 * reminders; onLoadFinished hands the list to the adapter and populateData then shows either the
 * list or the no-reminder text. The add action opens FragmentAddNewReminder with reminder_type
 * FERTILE and no selected_reminder_id, so that screen starts in add mode.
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

public class FragmentFertileReminders extends Fragment implements LoaderManager.LoaderCallbacks<List<ReminderEntity>> {
    View view;
    private static final String TAG = FragmentFertileReminders.class.getSimpleName();
    RecyclerView recyclerViewFertileReminders;
    TextView txtNoReminder;
    /**
     * Created once in initializeControls and reused for every load; populateData attaches it only
     * when there is something to show.
     */
    FertileRemindersAdapter fertileRemindersAdapter;
    List<ReminderEntity> existingFertileReminderEntityList;

    public static FragmentFertileReminders newInstance() {
        FragmentFertileReminders fragmentFertileReminders = new FragmentFertileReminders();
        return fragmentFertileReminders;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Results come back through onLoadFinished, which needs the adapter and views set up
        // below.
        getLoaderManager().initLoader(506, null, this);
        view = inflater.inflate(R.layout.fragment_fertile_reminders, container, false);
        setHasOptionsMenu(true);
        initializeControls();
        recyclerViewFertileReminders.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewFertileReminders.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        return view;
    }

    void initializeControls() {
        recyclerViewFertileReminders = (RecyclerView) view.findViewById(R.id.recyclerView_fertile_reminders);
        txtNoReminder = (TextView) view.findViewById(R.id.txt_no_reminder);
        txtNoReminder.setTypeface(FontUtils.selectedTypeFace);
        fertileRemindersAdapter = new FertileRemindersAdapter(getActivity());
    }

    /**
     * Does nothing while the list is null, as before the first non-null load. An empty list shows
     * the message and hides the RecyclerView; one or more items do the reverse and attach the
     * adapter.
     */
    void populateData() {
        if (existingFertileReminderEntityList != null) {
            if (existingFertileReminderEntityList.size() == 0) {
                txtNoReminder.setVisibility(View.VISIBLE);
                recyclerViewFertileReminders.setVisibility(View.GONE);
            } else {
                txtNoReminder.setVisibility(View.GONE);
                recyclerViewFertileReminders.setVisibility(View.VISIBLE);
                recyclerViewFertileReminders.setAdapter(fertileRemindersAdapter);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns the add action back on after onPause dropped it.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the add action while paused. It is turned back on in onCreateView and onResume.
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
            FragmentAddNewReminder addNewReminder = new FragmentAddNewReminder();
            Bundle args = new Bundle();
            // The type string must match a REMINDER_TYPE name, as the add screen passes it to
            // valueOf.
            args.putString("reminder_type", ReminderUtils.REMINDER_TYPE.FERTILE.toString());
            addNewReminder.setArguments(args);
            ((SettingsActivity) getActivity()).switchFragment(addNewReminder);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<List<ReminderEntity>> onCreateLoader(int id, Bundle args) {
        return new ReminderLoader(getActivity(), ReminderUtils.REMINDER_TYPE.FERTILE);
    }

    @Override
    public void onLoadFinished(Loader<List<ReminderEntity>> loader, List<ReminderEntity> data) {
        if (data != null) {
            CgUtils.showLog(TAG, "data size: " + data.size());
            existingFertileReminderEntityList = data;
        }
        // A null result keeps the previous list, which is handed to the adapter again; it can
        // still be null if no load has returned data.
        fertileRemindersAdapter.setFertileReminderEntityList(existingFertileReminderEntityList);
        populateData();
    }

    @Override
    public void onLoaderReset(Loader<List<ReminderEntity>> loader) {

    }
}
