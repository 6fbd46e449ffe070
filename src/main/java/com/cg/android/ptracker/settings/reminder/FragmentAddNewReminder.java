/*
 * Lets the user create or edit one days-before reminder of the period or fertile type, chosen by
 * the "reminder_type" argument; a nonzero "selected_reminder_id" argument switches it to edit
 * mode. The loader started in onCreateView delivers the stored reminders of that type, and
 * onLoadFinished then picks the entity to work on, fills the days-before and time rows, and takes
 * the edited reminder out of the list. The popup menu and time picker write into the row text and
 * the shared calendar, and the save action reads both back, rejects a duplicate, stores the
 * entity, passes the old values with the flag true when an edit changed them, schedules the new
 * values and pops the back stack.
 */
package com.cg.android.ptracker.settings.reminder;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TimePicker;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.settings.ReminderEntity;
import com.cg.android.ptracker.settings.SettingsActivity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.viewholderutils.ListItemTextEdittextHolder;
import com.cg.android.ptracker.utils.viewholderutils.ListItemTextTextHolder;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class FragmentAddNewReminder extends Fragment implements LoaderManager.LoaderCallbacks<List<ReminderEntity>> {
    View view;
    private static final String TAG = FragmentAddNewReminder.class.getSimpleName();
    ListItemTextEdittextHolder titleHolder;
    ListItemTextTextHolder daysBeforeHolder;
    ListItemTextTextHolder dateHolder;
    ListItemTextTextHolder timeHolder;
    ListItemTextTextHolder repeatHolder;
    View separator1;
    View separator2;
    Resources resources;
    PopupMenu popupMenu;
    String calledFrom;
    /**
     * Holds the chosen time of day; the time picker opens on it and writes into it, and save
     * stores its getTimeInMillis().
     */
    Calendar calendar;
    ReminderEntity reminderEntity;
    ReminderEntity oldReminderEntity;
    /**
     * 0 means adding a reminder; any other value is the id being edited, and save, the options
     * menu and the toolbar title all branch on it.
     */
    int id = 0;
    /**
     * Reminders of the current type from the loader; in edit mode the edited entry is removed
     * after setup, so the duplicate check on save compares only against other reminders.
     */
    List<ReminderEntity> existingReminderList;
    /**
     * Captured in initializeEntity before any change, because reminderEntity is then the very
     * object from the list and save overwrites its fields before the old alarm call needs them.
     */
    int oldDaysBefore;
    long oldReminderEntityTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getActivity().getResources();
        // The arguments Bundle must be set before this runs, and reminder_type must name a
        // REMINDER_TYPE constant, since initializeEntity and onCreateLoader pass it to valueOf.
        if (getArguments().containsKey("reminder_type")) {
            calledFrom = getArguments().getString("reminder_type");
        }
        if (getArguments().containsKey("selected_reminder_id")) {
            id = getArguments().getInt("selected_reminder_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Results arrive in onLoadFinished, which fills the holders built below.
        getLoaderManager().initLoader(503, null, this);
        view = inflater.inflate(R.layout.fragment_add_new_reminder, container, false);
        setHasOptionsMenu(true);
        initializeControls();
        setFontColor();
        setTypeface();
        setInitialVisibilities();
        setListeners();
        return view;
    }

    void initializeControls() {
        titleHolder = new ListItemTextEdittextHolder(view.findViewById(R.id.layout_title));
        daysBeforeHolder = new ListItemTextTextHolder(view.findViewById(R.id.layout_days_before));
        dateHolder = new ListItemTextTextHolder(view.findViewById(R.id.layout_date));
        separator1 = view.findViewById(R.id.view_separator);
        timeHolder = new ListItemTextTextHolder(view.findViewById(R.id.layout_time));
        repeatHolder = new ListItemTextTextHolder(view.findViewById(R.id.layout_repeat));
        separator2 = view.findViewById(R.id.view_separator2);
        calendar = Calendar.getInstance();
        Context wrapper = new ContextThemeWrapper(getActivity(), ThemeUtils.getCurrentPopUpTheme(getContext()));
        // Anchored to the days-before value so the choice list drops from that row.
        popupMenu = new PopupMenu(wrapper, daysBeforeHolder.rightTextView, Gravity.RIGHT);
        // Adds the choices "1" to "10"; the picked title is later parsed back with
        // Integer.parseInt.
        for (int i = 1; i < 11; i++) {
            popupMenu.getMenu().add(String.valueOf(i));
        }
    }

    void initializeEntity() {
        // Starts from a fresh entity and swaps in the list entry whose id matches; when none
        // matches, the fresh entity stays and the old values remain 0. The type is set from
        // calledFrom in both cases.
        if (getArguments() != null && existingReminderList != null) {
            reminderEntity = new ReminderEntity();
            CgUtils.showLog(TAG, "Initializing entity now");
            for (ReminderEntity re : existingReminderList) {
                if (re.id == id) {
                    reminderEntity = re;
                    oldDaysBefore = re.daysBefore;
                    oldReminderEntityTime = re.time;
                    break;
                }
            }
            reminderEntity.reminderType = ReminderUtils.REMINDER_TYPE.valueOf(calledFrom);
        }
    }

    private void setFontColor() {
        TextViewCompat.setTextAppearance(daysBeforeHolder.rightTextView, R.style.PeriodTextSelected);
        TextViewCompat.setTextAppearance(timeHolder.rightTextView, R.style.PeriodTextSelected);
    }

    void setTypeface() {
        titleHolder.editText.setTypeface(FontUtils.selectedTypeFace);
        titleHolder.textView.setTypeface(FontUtils.selectedTypeFace);
        daysBeforeHolder.leftTextView.setTypeface(FontUtils.selectedTypeFace);
        daysBeforeHolder.rightTextView.setTypeface(FontUtils.selectedTypeFace);
        dateHolder.leftTextView.setTypeface(FontUtils.selectedTypeFace);
        dateHolder.rightTextView.setTypeface(FontUtils.selectedTypeFace);
        timeHolder.leftTextView.setTypeface(FontUtils.selectedTypeFace);
        timeHolder.rightTextView.setTypeface(FontUtils.selectedTypeFace);
        repeatHolder.leftTextView.setTypeface(FontUtils.selectedTypeFace);
        repeatHolder.rightTextView.setTypeface(FontUtils.selectedTypeFace);
    }

    void setInitialVisibilities() {
        titleHolder.itemView.setVisibility(View.GONE);
        dateHolder.itemView.setVisibility(View.GONE);
        separator1.setVisibility(View.GONE);
        repeatHolder.itemView.setVisibility(View.GONE);
        separator2.setVisibility(View.GONE);
    }

    /**
     * method to set initial values of the days-before and time fields
     */
    void setInitialValues() {
        daysBeforeHolder.leftTextView.setText(R.string.string_days_before);
        timeHolder.leftTextView.setText(R.string.string_time);
        // Edit mode shows the stored values and seeds the calendar from the stored time so the
        // picker opens there; add mode defaults to 3 days and today at 08:00.
        if (getArguments() != null && getArguments().containsKey("selected_reminder_id")) {
            daysBeforeHolder.rightTextView.setText(String.valueOf(reminderEntity.daysBefore));
            timeHolder.rightTextView.setText(ReminderUtils.reminderTimeFormat.format(reminderEntity.time));
            calendar.setTimeInMillis(reminderEntity.time);
        } else {
            daysBeforeHolder.rightTextView.setText("3");
            // Seconds and milliseconds are zeroed because save stores calendar.getTimeInMillis()
            // as the reminder time.
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            timeHolder.rightTextView.setText(ReminderUtils.reminderTimeFormat.format(calendar.getTime()));
        }
    }

    void setListeners() {
        daysBeforeHolder.container.setOnClickListener(reminderLayoutClickListener);
        timeHolder.container.setOnClickListener(reminderLayoutClickListener);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The choice lives only in this text view; save parses it back, so the text must
                // stay a plain integer.
                daysBeforeHolder.rightTextView.setText(String.valueOf(item.toString()));
                CgUtils.showLog(TAG, "Value saved will be " + Integer.parseInt(item.toString()));
                return false;
            }
        });
    }

    /**
     * Shared by both rows and told apart by comparing the clicked view with each holder's
     * container.
     */
    View.OnClickListener reminderLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == daysBeforeHolder.container) {
                CgUtils.showLog(TAG, "Days before clicked");
                popupMenu.show();
            } else if (v == timeHolder.container) {
                CgUtils.showLog(TAG, "Time clicked");
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                        ThemeUtils.getCurrentDialogTheme(getContext()),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Only hour and minute change; the date and the seconds already in
                                // calendar are kept and stored on save.
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                timeHolder.rightTextView.setText(ReminderUtils.reminderTimeFormat.format(calendar.getTime()));
                            }
                        },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(getActivity())
                );
                timePickerDialog.setTitle("");
                timePickerDialog.show();
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.medication_menu_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_medication) {
            // First check if reminder with same days before and time is already present
            boolean isAlreadyPresent = false;
            // A match needs the same days-before and the same reminderTimeFormat text; for example
            // a stored 3 days at 08:00 blocks saving 3 days at 08:00 if the format prints hours
            // and minutes. Saving an edit unchanged is not flagged, because onLoadFinished removed
            // the edited entry.
            if (existingReminderList != null && existingReminderList.size() > 0) {
                for (ReminderEntity re : existingReminderList) {
                    if (re.daysBefore == Integer.parseInt(daysBeforeHolder.rightTextView.getText().toString())
                            && ReminderUtils.reminderTimeFormat.format(re.time).equals(
                            ReminderUtils.reminderTimeFormat.format(calendar.getTime()))) {
                        isAlreadyPresent = true;
                        break;
                    }
                }
            }
            if (isAlreadyPresent) {
                Snackbar.make(view, R.string.string_already_have_reminder, Snackbar.LENGTH_SHORT).show();
            } else {
                // Only a new reminder is switched on here; an edited one keeps its stored
                // isReminder value.
                if (id == 0) {
                    reminderEntity.isReminder = true;
                }
                reminderEntity.daysBefore = Integer.parseInt(daysBeforeHolder.rightTextView.getText().toString());
                reminderEntity.time = calendar.getTimeInMillis();

                ReminderEntity.saveReminderEntity(getActivity(), reminderEntity);

                // cancel old reminder if it was edited
                if (id != 0 && reminderEntity.isReminder) {
                    Calendar oldReminderCal = Calendar.getInstance();
                    oldReminderCal.set(Calendar.SECOND, 0);
                    oldReminderCal.set(Calendar.MILLISECOND, 0);
                    oldReminderCal.setTimeInMillis(oldReminderEntityTime);

                    if (reminderEntity.daysBefore != oldDaysBefore || oldReminderCal.get(Calendar.HOUR_OF_DAY) != calendar.get(Calendar.HOUR_OF_DAY) || oldReminderCal.get(Calendar.MINUTE) != calendar.get(Calendar.MINUTE)) {
                        CgUtils.showLog(TAG, "Reminder edited");
                        if (oldReminderEntity == null) {
                            oldReminderEntity = new ReminderEntity();
                        }
                        oldReminderEntity.daysBefore = oldDaysBefore;
                        oldReminderEntity.time = oldReminderEntityTime;
                        if (calledFrom.equals(ReminderUtils.REMINDER_TYPE.PERIOD.toString())) {
                            ReminderUtils.setPeriodReminder(getActivity(), oldReminderEntity, true);
                        } else if (calledFrom.equals(ReminderUtils.REMINDER_TYPE.FERTILE.toString())) {
                            ReminderUtils.setFertileReminder(getActivity(), oldReminderEntity, true);
                        }
                    }
                }

                // save new/updated reminder
                if (calledFrom.equals(ReminderUtils.REMINDER_TYPE.PERIOD.toString())) {
                    if (reminderEntity.isReminder)
                        ReminderUtils.setPeriodReminder(getActivity(), reminderEntity, false);
                } else if (calledFrom.equals(ReminderUtils.REMINDER_TYPE.FERTILE.toString())) {
                    if (reminderEntity.isReminder)
                        ReminderUtils.setFertileReminder(getActivity(), reminderEntity, false);
                }
                getFragmentManager().popBackStack();
            }
        }
        // Same flag-true call per type as for an edited reminder, then the stored entity is
        // deleted before leaving the screen.
        if (item.getItemId() == R.id.action_delete) {
            if (reminderEntity.reminderType.equals(ReminderUtils.REMINDER_TYPE.PERIOD))
                ReminderUtils.setPeriodReminder(getActivity(), reminderEntity, true);
            if (reminderEntity.reminderType.equals(ReminderUtils.REMINDER_TYPE.FERTILE))
                ReminderUtils.setFertileReminder(getActivity(), reminderEntity, true);
            ReminderEntity.deleteReminderEntity(getActivity(), reminderEntity);
            getFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The first item of the inflated menu is shown only when editing.
        if (id != 0) {
            menu.getItem(0).setVisible(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (id != 0) {
            SettingsActivity.mToolbar.setTitle(R.string.string_edit_reminder);
        } else {
            SettingsActivity.mToolbar.setTitle(R.string.string_new_reminder);
        }
    }

    @Override
    public Loader<List<ReminderEntity>> onCreateLoader(int id, Bundle args) {
        // The id parameter is not used; the loader is limited to the type named by calledFrom.
        return new ReminderLoader(getActivity(), ReminderUtils.REMINDER_TYPE.valueOf(calledFrom));
    }

    @Override
    public void onLoadFinished(Loader<List<ReminderEntity>> loader, List<ReminderEntity> data) {
        if (data != null) {
            CgUtils.showLog(TAG, "size: " + data.size());
            existingReminderList = data;
            initializeEntity();
            setInitialValues();
            // Must follow initializeEntity, which searches this list for the id. The probe is a
            // local ReminderEntity(id), so matching in contains and remove depends on
            // ReminderEntity's equals; the reminderEntity field is untouched.
            if (id != 0) {
                CgUtils.showLog(TAG, "Removing current reminder in edit case");
                ReminderEntity reminderEntity = new ReminderEntity(id);
                if (existingReminderList.contains(reminderEntity)) {
                    existingReminderList.remove(reminderEntity);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<ReminderEntity>> loader) {

    }
}
