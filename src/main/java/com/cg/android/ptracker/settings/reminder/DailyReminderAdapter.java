/*
 * Drives a RecyclerView of up to three daily-reminder settings rows whose layout comes from
 * default SharedPreferences, not from a backing list. The rows are an enable switch, then either
 * the time and random-phrase controls or a disabled-state text, then a custom phrase field that
 * appears only when reminders are on and random phrases are off. Switch listeners commit the new
 * flag and call add/remove, which only send insert/remove notifications, so getItemCount and
 * onCreateViewHolder must read the updated preferences when the RecyclerView asks again. A shared
 * calendar seeds the time picker and the displayed time, and picking a time stores epoch millis
 * and reschedules through ReminderUtils when reminders are enabled.
 */
package com.cg.android.ptracker.settings.reminder;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.viewholderutils.ListItemTextEdittextHolder;
import com.cg.android.ptracker.utils.viewholderutils.ListItemTextTextSwitchHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * <h1>DailyReminderAdapter</h1>
 * <p>
 * Daily Reminder Adapter to populate various element of the daily reminder section
 * </p>
 *
 */
public class DailyReminderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = DailyReminderAdapter.class.getSimpleName();
    /**
     * Used to inflate rows, open the time picker dialog and pass to ReminderUtils when scheduling.
     */
    Context context;
    SharedPreferences sharedPreferences;
    /**
     * One editor is reused for every preference write; each write is followed by commit, so the
     * value is stored before the next read of sharedPreferences.
     */
    SharedPreferences.Editor editor;
    /**
     * Formats the reminder time for display, for example 20:30 becomes "8:30 PM".
     */
    SimpleDateFormat reminderTimeFormat = new SimpleDateFormat("h:mm a");
    /**
     * Holds the current reminder time. DailyReminderViewHolder reads it to fill its time text, and
     * the picker reads it for its initial hour and minute. onTimeSet replaces it with a new
     * instance.
     */
    Calendar calendar;
    /**
     * Single watcher for the custom phrase field, so a rebind replaces it rather than stacking.
     */
    private final TextWatcher customPhraseWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Every edit, including clearing the field, is written under the custom phrase key and
        // committed right away.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() >= 0) {
                CgUtils.showLog(TAG, "Saving phrase: " + s.toString());
                editor.putString("daily_reminder_custom_phrase", s.toString());
                editor.commit();
            }
        }
    };

    /**
     * Constructor
     * @param context context
     */
    public DailyReminderAdapter(Context context) {
        this.context = context;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        calendar = Calendar.getInstance();
        // A stored time of 0 means no time has been picked yet, so the default of today at
        // 08:00:00.000 in the local zone is used instead.
        if (sharedPreferences.getLong("daily_reminder_time", 0) != 0) {
            long reminderTimeInUTC = sharedPreferences.getLong("daily_reminder_time", 0);
            calendar.setTimeZone(TimeZone.getDefault());
            calendar.setTimeInMillis(reminderTimeInUTC);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
    }

    /**
     * Each row has its own view type
     * @param position int value to represent position
     * @return int value on 0, 1, 2
     */
    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder made for one row is never recycled into
        // another. Row 1's layout is fixed by the enable flag at the moment its holder is created.
        return position;
    }

    /**
     * Create its view holder
     * @param parent1 View group the parent
     * @param viewType ViewType of the row
     * @return the view holder for the row
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent1, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (viewType == 0) {
            viewHolder = ListItemTextTextSwitchHolder.getInstance(parent1);
        } else if (viewType == 1 && sharedPreferences.getBoolean("enable_daily_reminder", false)) {
            View view = layoutInflater.inflate(R.layout.layout_daily_reminder_enabled, parent1, false);
            viewHolder = new DailyReminderViewHolder(view, true);
        } else if (viewType == 1 && !sharedPreferences.getBoolean("enable_daily_reminder", false)) {
            View view = layoutInflater.inflate(R.layout.layout_reminds_textview, parent1, false);
            viewHolder = new DailyReminderViewHolder(view, false);
        } else if (viewType == 2 && !sharedPreferences.getBoolean("random_phrases_in_reminder", false)) {
            viewHolder = ListItemTextEdittextHolder.getInstance(parent1);
        } else {
            throw new RuntimeException();
        }
        return viewHolder;
    }

    /**
     * Bind view holder
     * @param viewHolder viewholder
     * @param position position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // The tag stores this row's position so the listener can compute the rows below it as tag
        // + 1 and tag + 2.
        if (position == 0) {
            ((ListItemTextTextSwitchHolder) viewHolder).leftTextView.setText(R.string.string_enable_daily_reminder);
            ((ListItemTextTextSwitchHolder) viewHolder).leftTextView.setTypeface(FontUtils.selectedTypeFace);
            ((ListItemTextTextSwitchHolder) viewHolder).middleTextView.setVisibility(View.GONE);
            ((ListItemTextTextSwitchHolder) viewHolder).rightSwitch.setTag(position);
            ((ListItemTextTextSwitchHolder) viewHolder).rightSwitch.setChecked(sharedPreferences.getBoolean("enable_daily_reminder", false));
            ((ListItemTextTextSwitchHolder) viewHolder).rightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    boolean isCancel;
                    if (isChecked) {
                        CgUtils.showLog(TAG, "Now show enabled layout");
                        // Turning on: row 1 is removed and reinserted so it is recreated with the
                        // enabled layout. The flag is committed between the two notifications, so
                        // getItemCount goes from 2 to 3, or stays at 2 when random phrases are on,
                        // and the phrase row is inserted only in the first case.
                        remove((int) buttonView.getTag() + 1);
                        editor.putBoolean("enable_daily_reminder", true);
                        editor.commit();
                        isCancel = false;
                        add((int) buttonView.getTag() + 1);
                        if (!sharedPreferences.getBoolean("random_phrases_in_reminder", false)) {
                            add((int) buttonView.getTag() + 2);
                        }
                    } else {
                        CgUtils.showLog(TAG, "Now show Reminds Layout");
                        // Turning off: row 2 is removed first, while it still exists, so index 1
                        // stays valid. Row 1 is then swapped for the disabled layout, and the
                        // count drops to 2.
                        if (!sharedPreferences.getBoolean("random_phrases_in_reminder", false)) {
                            CgUtils.showLog(TAG, "Removing last row");
                            remove((int) buttonView.getTag() + 2);
                        }
                        remove((int) buttonView.getTag() + 1);
                        editor.putBoolean("enable_daily_reminder", false);
                        editor.commit();
                        isCancel = true;
                        add((int) buttonView.getTag() + 1);
                    }
                    // Schedules or cancels using the stored time. That value is 0 if no time was
                    // ever picked, not the 08:00 default held in calendar.
                    ReminderUtils.setDailyReminder(context, isCancel, sharedPreferences.getLong("daily_reminder_time", 0));
                }
            });
        }

        // Only the enabled layout has controls to wire up. The disabled text row needs no binding.
        if (position == 1 && sharedPreferences.getBoolean("enable_daily_reminder", false)) {
            CgUtils.showLog(TAG, "Now set the enabled layout");
            ((DailyReminderViewHolder) viewHolder).layoutTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at calendar's hour and minute and uses 24-hour mode when
                    // the system setting asks for it.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(context, ThemeUtils.getCurrentDialogTheme(context), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // The stored value is today's date at the chosen time with seconds and
                            // millis zeroed. For example, picking 7:05 stores today's 07:05:00.000
                            // in epoch millis and shows "7:05 AM".
                            calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            editor.putLong("daily_reminder_time", calendar.getTimeInMillis());
                            editor.commit();
                            ((DailyReminderViewHolder) viewHolder).textViewTimeValue.setText(reminderTimeFormat.format(calendar.getTime()));
                            // The new time is always saved, but the reminder is only rescheduled
                            // while the enable flag is on.
                            if (sharedPreferences.getBoolean("enable_daily_reminder", false)) {
                                ReminderUtils.setDailyReminder(context, false, calendar.getTimeInMillis());
                            }
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));
                    timePickerDialog.setTitle("");
                    timePickerDialog.show();
                }
            });
            ((DailyReminderViewHolder) viewHolder).randomPhraseSwitch.setChecked(sharedPreferences.getBoolean("random_phrases_in_reminder", false));
            ((DailyReminderViewHolder) viewHolder).randomPhraseSwitch.setTag(position);
            ((DailyReminderViewHolder) viewHolder).randomPhraseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag is committed before the notification, so getItemCount already
                    // returns the new size. Turning random phrases on drops the count from 3 to 2
                    // and removes row 2 (tag 1 + 1). Turning them off restores that row.
                    if (isChecked) {
                        editor.putBoolean("random_phrases_in_reminder", true);
                        editor.commit();
                        remove((int) buttonView.getTag() + 1);
                    } else {
                        editor.putBoolean("random_phrases_in_reminder", false);
                        editor.commit();
                        add((int) buttonView.getTag() + 1);
                    }
                }
            });
        }

        // The shared watcher is detached before the stored phrase is put back. That keeps setText
        // from writing the same value back through the watcher, and it keeps a rebind from
        // attaching a second watcher.
        if (position == 2) {
            ((ListItemTextEdittextHolder) viewHolder).textView.setText(R.string.string_custom_phrase);
            ((ListItemTextEdittextHolder) viewHolder).textView.setTypeface(FontUtils.selectedTypeFace);
            ((ListItemTextEdittextHolder) viewHolder).editText.setHint(R.string.string_enter_your_own);
            ((ListItemTextEdittextHolder) viewHolder).editText.setTypeface(FontUtils.selectedTypeFace);
            ((ListItemTextEdittextHolder) viewHolder).editText.removeTextChangedListener(customPhraseWatcher);
            // With no stored phrase the field keeps its current text and shows the hint when
            // empty.
            if (sharedPreferences.getString("daily_reminder_custom_phrase", null) != null) {
                ((ListItemTextEdittextHolder) viewHolder).editText.setText(sharedPreferences.getString("daily_reminder_custom_phrase", null));
            }
            ((ListItemTextEdittextHolder) viewHolder).editText.addTextChangedListener(customPhraseWatcher);
        }
    }

    /**
     * Calculates and returns the no. of rows to be rendered
     * @return int value which represents the total no. of rows
     */
    @Override
    public int getItemCount() {
        // Rows 0 and 1 are always present. Row 2 is counted only when reminders are enabled and
        // random phrases are off, for example enabled with random off gives 3 and enabled with
        // random on gives 2.
        int size = 2;
        if (sharedPreferences.getBoolean("enable_daily_reminder", false)) {
            if (!sharedPreferences.getBoolean("random_phrases_in_reminder", false)) {
                size++;
            }
        }
        return size;
    }

    /**
     * Adds a new row
     * @param position Position where to add the row
     */
    public void add(int position) {
        // There is no list to update; the adapter only notifies. The row count must already
        // reflect the change through the preferences read in getItemCount.
        notifyItemInserted(position);
    }

    /**
     * Removes a row
     * @param position position value
     */
    public void remove(int position) {
        // Like add, this only notifies. The matching preference change decides whether the row is
        // really gone when the count is next read.
        notifyItemRemoved(position);
    }

    /**
     * Main view holder for the Daily Reminder
     */
    public class DailyReminderViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layoutTime, layoutRandomPhrases, layoutEnableSub;
        TextView textViewTime, textViewTimeValue, textViewRandomPhrases, textEnableSub;
        Switch randomPhraseSwitch;

        /**
         * Constructor
         *
         * @param itemView the view wrt to which view holder needs to be initialized
         * @param shouldInitialize the variable containts the condition for selecting the view holder
         */
        public DailyReminderViewHolder(View itemView, boolean shouldInitialize) {
            super(itemView);
            // True only for the enabled layout. The disabled layout just gets its text view font
            // set.
            if (shouldInitialize) {
                layoutTime = (LinearLayout) itemView.findViewById(R.id.layout_time);
                layoutRandomPhrases = (LinearLayout) itemView.findViewById(R.id.layout_random_phrases);
                // Both sub-layouts reuse the same child ids, so each lookup is scoped to its
                // parent layout to get the right view.
                textViewTime = (TextView) layoutTime.findViewById(R.id.list_item_text_left);
                textViewTimeValue = (TextView) layoutTime.findViewById(R.id.list_item_text_right);
                textViewRandomPhrases = (TextView) layoutRandomPhrases.findViewById(R.id.list_item_text_left);
                randomPhraseSwitch = (Switch) layoutRandomPhrases.findViewById(R.id.list_item_switch);

                textViewTime.setTypeface(FontUtils.selectedTypeFace);
                textViewTimeValue.setTypeface(FontUtils.selectedTypeFace);
                textViewRandomPhrases.setTypeface(FontUtils.selectedTypeFace);

                textViewTime.setText(R.string.string_time);
                // The time text is taken from the adapter's calendar when the holder is created.
                // Later changes made through the picker update it in onTimeSet.
                textViewTimeValue.setText(reminderTimeFormat.format(calendar.getTime()));
                textViewRandomPhrases.setText(R.string.string_random_phrases);
                TextViewCompat.setTextAppearance(textViewTimeValue, R.style.PeriodTextSelected);
                // The font is set again after the text appearance style, so the selected font
                // stays in effect even if the style sets its own typeface.
                textViewTimeValue.setTypeface(FontUtils.selectedTypeFace);
            } else {
                layoutEnableSub = (LinearLayout) itemView.findViewById(R.id.layout_enable_sub);
                textEnableSub = (TextView) itemView.findViewById(R.id.txt_enable_sub);
                textEnableSub.setTypeface(FontUtils.selectedTypeFace);
            }
        }
    }

}
