/*
 * Drives the add or edit medication form as a list of up to three rows: the name field, the
 * reminder switch, and a row with reminder date, time and repeat type. Edits are written into the
 * static medicationEntity, and the picked reminder moment is kept in the static selectedTime
 * calendar, so other code can read both once the form is done. The row count lives in
 * CgUtils.noOfRowsForAddMedicationMenu: the constructor sets it to 2 or 3, and the switch listener
 * grows or shrinks it through add and remove while notifying the list. Each position has its own
 * view type and layout.
 */
package com.cg.android.ptracker.settings.meds;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.medication.MedicationEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.uiutils.CgBottomSheetDialog;
import com.cg.android.ptracker.utils.uiutils.CgEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class AddNewMedsAdapter extends RecyclerView.Adapter<AddNewMedsAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Each constant is both a row position and its view type, since getItemViewType returns the
     * position unchanged.
     */
    final int NAME_POS = 0;
    final int SWITCH_POS = 1;
    final int DATA_POS = 2;
    public static int selectedReminderRepeatType = 0;
    /**
     * Shared between binding and the date and time pickers; every pick updates it and then copies
     * its millis into medicationEntity.reminderTime.
     */
    public static Calendar selectedTime;
    public static MedicationEntity medicationEntity; //Shared entity holding the medication being edited
    SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    private static final String TAG = AddNewMedsAdapter.class.getSimpleName();
    Typeface typeface;
    Context context;
    SimpleDateFormat dateFormat, timeFormat;
    int selectedTheme;

    AddNewMedsAdapter(Context context, int selectedTheme, MedicationEntity medicationEntity) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        // Read once here, so a font chosen while this adapter exists only shows up in a newly
        // built adapter.
        typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
        /**
         * Initialize Calendar with default time 08:00
         */
        selectedTime = Calendar.getInstance(TimeZone.getDefault());
        // Seconds and milliseconds are cleared so the default reminderTime falls exactly on 08:00
        // in the device time zone.
        selectedTime.set(Calendar.HOUR_OF_DAY, 8);
        selectedTime.set(Calendar.MINUTE, 0);
        selectedTime.set(Calendar.SECOND, 0);
        selectedTime.set(Calendar.MILLISECOND, 0);

        // M/d/yy prints month and day without padding and a two-digit year; h:mm a prints a
        // 12-hour time with the AM or PM marker.
        dateFormat = new SimpleDateFormat("M/d/yy");
        timeFormat = new SimpleDateFormat("h:mm a");
        // Without an entity a new one is created whose reminderTime is today at 08:00, so the date
        // row has a value when the reminder is first turned on.
        if (medicationEntity != null) {
            this.medicationEntity = medicationEntity;
        } else {
            this.medicationEntity = new MedicationEntity();
            this.medicationEntity.reminderTime = selectedTime.getTimeInMillis();
        }
        /**
         * Show the date/time row only when the reminder is enabled
         */
        if (medicationEntity != null && medicationEntity.isReminder) {
            // The check reads the constructor argument, so a new entity starts with two rows,
            // while a saved entity with a reminder starts with three.
            CgUtils.noOfRowsForAddMedicationMenu = 3;
        } else {
            CgUtils.noOfRowsForAddMedicationMenu = 2;
        }
        this.selectedTheme = selectedTheme;
    }

    @Override
    public AddNewMedsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder sViewHolder;
        // viewType equals the position, so positions 0 to 2 map to the three layouts and any other
        // value throws.
        switch (viewType) {
            case NAME_POS:
                sViewHolder = new AddNewMedsAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_medication_name, parent, false));
                break;
            case SWITCH_POS:
                sViewHolder = new AddNewMedsAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_medication_reminder_switch, parent, false));
                break;
            case DATA_POS:
                sViewHolder = new AddNewMedsAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_medication_date_time, parent, false));
                break;
            default:
                throw new RuntimeException();
        }
        return sViewHolder;
    }

    @Override
    public void onBindViewHolder(AddNewMedsAdapter.ViewHolder holder, int position) {
        // Sets the shared typeface only on the views that exist in this row's layout.
        holder.setFont(typeface, position);
        if (position == NAME_POS) {
            if (medicationEntity != null) {
                holder.editTextMedicationName.setText(medicationEntity.medicationName);
            }
            holder.editTextMedicationName.setTextColor(ThemeUtils.getLabelFontColorByTheme(context, selectedTheme));
        }

        if (position == SWITCH_POS) {
            // The position tag lets the listener pass the switch row's index to add or remove.
            holder.reminderSwitch.setTag(position);
            if (medicationEntity != null && medicationEntity.isReminder) {
                holder.reminderSwitch.setChecked(true);
            }
            // Registered after setChecked, so restoring a saved reminder on this binding does not
            // insert a second date row. Checking calls add(1), which raises the count from 2 to 3
            // and inserts the date row at position 2; unchecking calls remove(1), which reverses
            // it.
            holder.reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        CgUtils.showLog(TAG, "reminder switch checked");
                        medicationEntity.isReminder = true;
                        add((int) buttonView.getTag());
                    } else {
                        CgUtils.showLog(TAG, "reminder switch unchecked");
                        medicationEntity.isReminder = false;
                        remove((int) buttonView.getTag());
                    }
                }
            });
        }
        if (position == DATA_POS) {
            // A stored time above 0 replaces the default in selectedTime, so the pickers and
            // labels start from the saved reminder.
            if (medicationEntity != null && medicationEntity.reminderTime > 0) {
                selectedTime.setTimeInMillis(medicationEntity.reminderTime);
            }
            if (medicationEntity != null && medicationEntity.reminderRepeatType != null) {
                String repeatType = "";
                // The stored enum is turned into its localized label; a value matching none of the
                // four leaves the empty string.
                if (medicationEntity.reminderRepeatType.equals(ReminderUtils.REMINDER_REPEAT_TYPE.NO_REPEAT)) {
                    repeatType = context.getString(R.string.string_no_repeat);
                } else if (medicationEntity.reminderRepeatType.equals(ReminderUtils.REMINDER_REPEAT_TYPE.DAILY)) {
                    repeatType = context.getString(R.string.string_daily);
                } else if (medicationEntity.reminderRepeatType.equals(ReminderUtils.REMINDER_REPEAT_TYPE.WEEKLY)) {
                    repeatType = context.getString(R.string.string_weekly);
                } else if (medicationEntity.reminderRepeatType.equals(ReminderUtils.REMINDER_REPEAT_TYPE.MONTHLY)) {
                    repeatType = context.getString(R.string.string_monthly);
                }
                holder.txtRepeatType.setText(repeatType);
            } else {
                // Without a stored repeat type the entity gets NO_REPEAT, so it holds a type even
                // if the repeat sheet is never opened.
                medicationEntity.reminderRepeatType = ReminderUtils.REMINDER_REPEAT_TYPE.NO_REPEAT;
            }
            holder.txtReminderDayValue.setText(dateFormat.format(selectedTime.getTime()));
            holder.txtReminderTimeValue.setText(timeFormat.format(selectedTime.getTime()));
            holder.txtReminderDayValue.setTextColor(ThemeUtils.getLabelFontColorByTheme(context, selectedTheme));
            holder.txtReminderTimeValue.setTextColor(ThemeUtils.getLabelFontColorByTheme(context, selectedTheme));
            holder.txtRepeatType.setTextColor(ThemeUtils.getLabelFontColorByTheme(context, selectedTheme));
            holder.txtReminderDayValue.setTag(position);

            holder.txtReminderDayValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The date listener changes only day, month and year on selectedTime, keeping
                    // the chosen hour and minute, then copies the result into the entity and
                    // refreshes the label. Calendar and DatePicker both number months from 0, so
                    // monthOfYear is stored unchanged.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(context, ThemeUtils.getCurrentDialogTheme(context), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            CgUtils.showLog(TAG, "Date set");
                            selectedTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            selectedTime.set(Calendar.MONTH, monthOfYear);
                            selectedTime.set(Calendar.YEAR, year);
                            medicationEntity.reminderTime = selectedTime.getTimeInMillis();
                            holder.txtReminderDayValue.setText(dateFormat.format(selectedTime.getTime()));
                        }
                    }, selectedTime.get(Calendar.DAY_OF_MONTH), selectedTime.get(Calendar.MONTH), selectedTime.get(Calendar.YEAR));
                    // updateDate sets the picker to the year, month and day of selectedTime before
                    // the dialog opens.
                    datePickerDialog.getDatePicker().updateDate(selectedTime.get(Calendar.YEAR), selectedTime.get(Calendar.MONTH), selectedTime.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.setTitle("");
                    datePickerDialog.show();
                }
            });

            holder.txtReminderTimeValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only hour and minute change, keeping the chosen date; the picker's 12 or 24
                    // hour mode follows the device setting while the label is formatted with
                    // timeFormat.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(context, ThemeUtils.getCurrentDialogTheme(context), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            CgUtils.showLog(TAG, "Set time");
                            selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            selectedTime.set(Calendar.MINUTE, minute);
                            medicationEntity.reminderTime = selectedTime.getTimeInMillis();
                            holder.txtReminderTimeValue.setText(timeFormat.format(selectedTime.getTime()));
                        }
                    }, selectedTime.get(Calendar.HOUR_OF_DAY), selectedTime.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));
                    timePickerDialog.setTitle("");
                    timePickerDialog.show();
                }
            });

            holder.txtRepeatType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReminderRepeatTypeBottomSheet(context, holder);
                }
            });
        }
    }

    /**
     * Function to insert a row
     */
    public void add(int pos) {
        // Called by the switch with its own position; the count rises before notifyItemInserted so
        // getItemCount already includes the new row at pos + 1.
        CgUtils.noOfRowsForAddMedicationMenu++;
        notifyItemInserted(pos + 1);
    }

    /**
     * Function to remove a row
     */
    public void remove(int pos) {
        // The count drops before notifyItemRemoved so getItemCount matches the list without the
        // row at pos + 1.
        CgUtils.noOfRowsForAddMedicationMenu--;
        notifyItemRemoved(pos + 1);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CgEditText editTextMedicationName;
        Switch reminderSwitch;
        TextView txtReminderDayValue, txtReminderTimeValue, txtRepeatType, txtReminderTitle, txtDateTitle, txtTimeTitle, txtRepeatTitle;

        /**
         * Each row layout holds only some of these views, so lookups for the others return null
         * and only the fields belonging to this row's type may be used.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            editTextMedicationName = (CgEditText) itemView.findViewById(R.id.edittext_medication_name);
            reminderSwitch = (Switch) itemView.findViewById(R.id.switch_medication_reminder);
            txtReminderDayValue = (TextView) itemView.findViewById(R.id.txt_meds_reminder_day_value);
            txtReminderTimeValue = (TextView) itemView.findViewById(R.id.txt_meds_reminder_time_value);
            txtRepeatType = (TextView) itemView.findViewById(R.id.txt_meds_reminder_repeat_type);
            txtReminderTitle = (TextView) itemView.findViewById(R.id.txt_reminder_title);
            txtDateTitle = (TextView) itemView.findViewById(R.id.txt_date_title);
            txtTimeTitle = (TextView) itemView.findViewById(R.id.txt_time_title);
            txtRepeatTitle = (TextView) itemView.findViewById(R.id.txt_repeat_title);
        }

        public void setFont(Typeface typeface, int position) {
            switch (position) {
                case NAME_POS:
                    editTextMedicationName.setTypeface(typeface);
                    break;
                case SWITCH_POS:
                    txtReminderTitle.setTypeface(typeface);
                    break;
                case DATA_POS:
                    txtDateTitle.setTypeface(typeface);
                    txtReminderDayValue.setTypeface(typeface);
                    txtTimeTitle.setTypeface(typeface);
                    txtReminderTimeValue.setTypeface(typeface);
                    txtRepeatTitle.setTypeface(typeface);
                    txtRepeatType.setTypeface(typeface);
            }
        }
    }

    /**
     * Function to show reminder repeat type selection bottom sheet
     */
    public void showReminderRepeatTypeBottomSheet(Context context, final AddNewMedsAdapter.ViewHolder viewHolder) {
        final BottomSheetDialog bottomsheetRepeatTypeDialog = new CgBottomSheetDialog(context, R.style.BottomSheetDialog);
        // The cast requires context to be an Activity; the sheet layout is inflated without a
        // parent because setContentView attaches it afterwards.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
        final RecyclerView recyclerViewReminderType = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerViewReminderType.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewReminderType.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerViewReminderType.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerViewReminderType.setAdapter(new ReminderTypeAdapter(context, new ReminderTypeAdapter.ItemListener() {
            @Override
            public void onItemClick(String selectedRepeatType, int position) {
                /**
                 * Dismissing the BottomSheetDialog
                 */
                if (bottomsheetRepeatTypeDialog != null) {
                    bottomsheetRepeatTypeDialog.dismiss();
                }
                CgUtils.showLog(TAG, "selectedRepeatType: " + selectedRepeatType);
                viewHolder.txtRepeatType.setText(selectedRepeatType);
                // The tapped position indexes the enum values, so the sheet's list must follow the
                // enum's declaration order and have no more entries than it.
                medicationEntity.reminderRepeatType = ReminderUtils.REMINDER_REPEAT_TYPE.values()[position];
            }
        }));

        bottomsheetRepeatTypeDialog.setContentView(view);
        bottomsheetRepeatTypeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                // The peek height is set to the list's measured height once the sheet is shown, so
                // it opens far enough to show every option without dragging.
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(recyclerViewReminderType.getHeight());
            }
        });
        bottomsheetRepeatTypeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        bottomsheetRepeatTypeDialog.show();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getItemCount() {
        // Shared static count, reset by each constructor and changed by add and remove.
        return CgUtils.noOfRowsForAddMedicationMenu;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
