/*
 * Builds a form for creating or editing a general reminder, with rows for title, date, time and
 * repeat, and a days-before row that stays hidden. The form starts at today's date, 08:00, with no
 * repeat. If the arguments carry a selected_reminder_id, the loaded list of general reminders is
 * searched for that id and the match fills the form. The date and time pickers and the repeat
 * popup all write into one shared Calendar and selectedRepeatType, which the save action reads.
 * Saving rejects a blank title or a time already taken by another reminder, then stores and
 * schedules the entity and pops the back stack.
 */
package com.cg.android.ptracker.settings.reminder;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class FragmentAddNewGeneralReminder extends Fragment implements
        LoaderManager.LoaderCallbacks<List<ReminderEntity>> {

    private static final String TAG = FragmentAddNewGeneralReminder.class.getSimpleName();

    /**
     * Row holders are bound to the inflated layout in initializeControls, so they are null until
     * onCreateView has run.
     */
    ListItemTextEdittextHolder titleHolder;
    ListItemTextTextHolder daysBeforeHolder;
    ListItemTextTextHolder dateHolder;
    ListItemTextTextHolder timeHolder;
    ListItemTextTextHolder repeatHolder;

    /**
     * Holds the date and time the form will save. Both pickers, setInitialValues and
     * setValuesFromReminderEntity change it, and the save action reads it with getTimeInMillis.
     */
    Calendar calendar;
    SimpleDateFormat reminderDateFormat, reminderTimeFormat;
    PopupMenu popupMenu;

    View view;
    Resources resources;
    /**
     * Stays null until the loader delivers a non-null list. The duplicate check guards against
     * null, but setValuesFromReminderEntity iterates it directly.
     */
    List<ReminderEntity> existingGeneralReminders = null;

    /**
     * Repeat codes as mapped in this class: 200 is daily, 201 weekly, 202 monthly and 203 no
     * repeat. The default of 203 matches the "no repeat" label shown at start.
     */
    int selectedRepeatType = 203;
    ReminderEntity selectedReminderEntity;

    /**
     * Zero means a new reminder. Any other value is the id of the reminder being edited, and it
     * switches the toolbar title, the visibility of the first menu item and the save branch.
     */
    int id = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getActivity().getResources();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The callbacks are this fragment. onLoadFinished later writes into the holders that
        // initializeControls creates below.
        getLoaderManager().initLoader(502, null, this);
        view = inflater.inflate(R.layout.fragment_add_new_reminder, container, false);
        setHasOptionsMenu(true);

        // The order matters: the holders and formats must exist before the typeface, visibility,
        // value and listener steps touch them.
        initializeControls();
        setTypeface();
        setInitialVisibilities();
        setInitialValues();
        setListeners();

        return view;
    }

    void initializeControls() {
        titleHolder = new ListItemTextEdittextHolder(view.findViewById(R.id.layout_title));
        daysBeforeHolder = new ListItemTextTextHolder(view.findViewById(R.id.layout_days_before));
        dateHolder = new ListItemTextTextHolder(view.findViewById(R.id.layout_date));
        timeHolder = new ListItemTextTextHolder(view.findViewById(R.id.layout_time));
        repeatHolder = new ListItemTextTextHolder(view.findViewById(R.id.layout_repeat));

        calendar = Calendar.getInstance();
        reminderDateFormat = new SimpleDateFormat("M/dd/yy");
        reminderTimeFormat = new SimpleDateFormat("hh:mm a");

        // Wrapping the activity context in the current popup theme lets the repeat menu follow the
        // app theme rather than the activity's default.
        Context wrapper = new ContextThemeWrapper(getActivity(), ThemeUtils.getCurrentPopUpTheme(getContext()));
        popupMenu = new PopupMenu(wrapper, repeatHolder.rightTextView, Gravity.RIGHT);
        // Items are added by string resource, and onMenuItemClick identifies the choice by
        // comparing the item's text with these same strings.
        popupMenu.getMenu().add(R.string.string_no_repeat);
        popupMenu.getMenu().add(R.string.string_daily);
        popupMenu.getMenu().add(R.string.string_weekly);
        popupMenu.getMenu().add(R.string.string_monthly);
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
        daysBeforeHolder.itemView.setVisibility(View.GONE);
    }

    void setInitialValues() {
        titleHolder.textView.setText(R.string.string_title);
        titleHolder.editText.setHint(R.string.string_title);
        dateHolder.leftTextView.setText(R.string.string_date);
        // The date label shows the calendar's current date, which the time reset below leaves
        // unchanged.
        dateHolder.rightTextView.setText(reminderDateFormat.format(calendar.getTime()));
        timeHolder.leftTextView.setText(R.string.string_time);
        timeHolder.rightTextView.setText(reminderTimeFormat.format(calendar.getTime()));
        repeatHolder.leftTextView.setText(R.string.string_repeat);
        repeatHolder.rightTextView.setText(R.string.string_no_repeat);

        timeHolder.leftTextView.setText(R.string.string_time);
        // Resets the time of day to exactly 08:00:00.000. For example, a form opened at 14:37 on
        // some day holds that day at 08:00, and the time label is rewritten to "08:00 AM".
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        timeHolder.rightTextView.setText(reminderTimeFormat.format(calendar.getTime()));

        // Reads the id only when the key is present; otherwise id stays 0 and the form creates a
        // new reminder.
        if ((getArguments() != null) && (getArguments().containsKey("selected_reminder_id"))) {
            id = getArguments().getInt("selected_reminder_id");
        }
    }

    /**
     * One shared listener serves all three rows and tells them apart by comparing the clicked view
     * with each holder's itemView.
     */
    void setListeners() {
        dateHolder.itemView.setOnClickListener(reminderDateTimeClickListener);
        timeHolder.itemView.setOnClickListener(reminderDateTimeClickListener);
        repeatHolder.itemView.setOnClickListener(reminderDateTimeClickListener);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The label is set to the tapped item's text, and the repeat code is then derived
                // by matching that text against the four option strings.
                repeatHolder.rightTextView.setText(item.toString());

                if (item.toString().equals(getActivity().getString(R.string.string_no_repeat))) {
                    selectedRepeatType = 203;
                } else if (item.toString().equals(getActivity().getString(R.string.string_daily))) {
                    selectedRepeatType = 200;
                } else if (item.toString().equals(getActivity().getString(R.string.string_weekly))) {
                    selectedRepeatType = 201;
                } else if (item.toString().equals(getActivity().getString(R.string.string_monthly))) {
                    selectedRepeatType = 202;
                }

                return false;
            }
        });
    }

    /**
     * Finds the first loaded reminder whose id equals the argument id. If none matches,
     * selectedReminderEntity stays null and the form keeps its defaults.
     */
    void setValuesFromReminderEntity() {
        for (ReminderEntity reminderEntity : existingGeneralReminders) {
            if (reminderEntity.id == id) {
                selectedReminderEntity = reminderEntity;
                break;
            }
        }

        if (selectedReminderEntity != null) {
            titleHolder.editText.setText(selectedReminderEntity.title);
            // Both labels format the same stored time in milliseconds, one as a date and one as a
            // time.
            dateHolder.rightTextView.setText(reminderDateFormat.format(selectedReminderEntity.time));
            timeHolder.rightTextView.setText(reminderTimeFormat.format(selectedReminderEntity.time));
            selectedRepeatType = selectedReminderEntity.repeatType;

            // A repeat code outside 200 to 203 leaves the label at its earlier text, although
            // selectedRepeatType still takes the stored code.
            switch (selectedReminderEntity.repeatType) {
                case 200:
                    repeatHolder.rightTextView.setText(R.string.string_daily);
                    break;
                case 201:
                    repeatHolder.rightTextView.setText(R.string.string_weekly);
                    break;
                case 202:
                    repeatHolder.rightTextView.setText(R.string.string_monthly);
                    break;
                case 203:
                    repeatHolder.rightTextView.setText(R.string.string_no_repeat);
                    break;
            }

            // Copies the stored time into the shared calendar so that the pickers open on it and
            // an unchanged save keeps the same milliseconds.
            calendar.setTimeInMillis(selectedReminderEntity.time);
        }
    }

    View.OnClickListener reminderDateTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == dateHolder.itemView) {
                CgUtils.showLog(TAG, "Date clicked.");
                // The picker opens on the calendar's current date. Its callback changes only year,
                // month and day, so the chosen time of day survives.
                DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                        ThemeUtils.getCurrentDialogTheme(getContext()), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        dateHolder.rightTextView.setText(reminderDateFormat.format(calendar.getTime()));
                    }

                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.setTitle("");
                dialog.show();

            } else if (v == timeHolder.itemView) {
                CgUtils.showLog(TAG, "Time Clicked.");
                // The 24-hour flag follows the device setting. The callback sets hour and minute
                // but leaves seconds and milliseconds as they were, which is zero after
                // setInitialValues.
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                        ThemeUtils.getCurrentDialogTheme(getContext()), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        timeHolder.rightTextView.setText(reminderTimeFormat.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
                timePickerDialog.setTitle("");
                timePickerDialog.show();

            } else if (v == repeatHolder.itemView) {
                CgUtils.showLog(TAG, "RepeatType clicked");
                popupMenu.show();
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.medication_menu_save, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The first item of the inflated menu is shown only when editing an existing reminder.
        if (id != 0) {
            menu.getItem(0).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // The entity is passed with true before it is deleted from storage, so its
                // scheduled reminder is handled while the entity still exists.
                ReminderUtils.setGeneralReminder(getActivity(), selectedReminderEntity, true);
                ReminderEntity.deleteReminderEntity(getActivity(), selectedReminderEntity);
                getFragmentManager().popBackStack();
                break;

            case R.id.action_save_medication:
                boolean reminderIsAlreadyPresent = false;

                // The reminder being edited does not count as a duplicate of itself
                if ((existingGeneralReminders != null) && (existingGeneralReminders.size() > 0)) {
                    for (ReminderEntity reminderEntity : existingGeneralReminders) {
                        // Compares exact milliseconds. For example, if reminder 5 at 08:00 is
                        // edited and saved unchanged, its own entry is skipped; another reminder
                        // at that same instant blocks the save.
                        if (reminderEntity.time == calendar.getTimeInMillis()
                                && !(id != 0 && reminderEntity.id == id)) {
                            reminderIsAlreadyPresent = true;
                            break;
                        }
                    }
                }

                // Checks the title first, so a blank title shows its own message even when the
                // time also clashes.
                if (TextUtils.isEmpty(titleHolder.editText.getText().toString().trim())) {
                    Snackbar.make(view, R.string.string_enter_title_for_reminder, Snackbar.LENGTH_SHORT).show();
                } else if (reminderIsAlreadyPresent) {
                    Snackbar.make(view, R.string.string_already_have_reminder, Snackbar.LENGTH_SHORT).show();
                } else {
                    // Editing updates the loaded entity in place and reschedules it only if its
                    // isReminder flag is set. A new entity is always marked as a reminder, typed
                    // GENERAL, and scheduled.
                    if (id != 0) {
                        selectedReminderEntity.title = titleHolder.editText.getText().toString().trim();
                        selectedReminderEntity.time = calendar.getTimeInMillis();
                        selectedReminderEntity.repeatType = selectedRepeatType;

                        ReminderEntity.saveReminderEntity(getActivity(), selectedReminderEntity);
                        if (selectedReminderEntity.isReminder) {
                            ReminderUtils.setGeneralReminder(getActivity(), selectedReminderEntity, false);
                        }
                    } else {
                        ReminderEntity reminderEntity = new ReminderEntity();
                        reminderEntity.isReminder = true;
                        reminderEntity.title = titleHolder.editText.getText().toString().trim();
                        reminderEntity.reminderType = ReminderUtils.REMINDER_TYPE.GENERAL;
                        reminderEntity.time = calendar.getTimeInMillis();
                        reminderEntity.repeatType = selectedRepeatType;

                        ReminderEntity.saveReminderEntity(getActivity(), reminderEntity);
                        ReminderUtils.setGeneralReminder(getActivity(), reminderEntity, false);
                    }

                    // Leaves the form only after a successful save; on a validation failure the
                    // user stays on the form to correct it.
                    getFragmentManager().popBackStack();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar is a static field of SettingsActivity, so its title is set on every resume
        // to match new or edit mode.
        if (id == 0) {
            SettingsActivity.mToolbar.setTitle(R.string.string_new_reminder);
        } else {
            SettingsActivity.mToolbar.setTitle(R.string.string_edit_reminder);
        }
    }

    @Override
    public Loader<List<ReminderEntity>> onCreateLoader(int id, Bundle args) {
        // The requested id and args are ignored, and every load returns general reminders only.
        return new ReminderLoader(getActivity(), ReminderUtils.REMINDER_TYPE.GENERAL);
    }

    @Override
    public void onLoadFinished(Loader<List<ReminderEntity>> loader, List<ReminderEntity> data) {
        // A null result keeps any earlier list rather than clearing it.
        if (data != null) {
            existingGeneralReminders = data;
        }

        // Fills the form only when arguments exist. With id 0 no entity matches, so nothing
        // changes.
        if (getArguments() != null) {
            setValuesFromReminderEntity();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<ReminderEntity>> loader) {}
}
