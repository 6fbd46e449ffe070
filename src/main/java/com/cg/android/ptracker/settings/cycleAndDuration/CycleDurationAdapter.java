/*
 * Runs a two-row settings list for cycle and duration. Row 0 holds a switch that picks between
 * entered default values and calculated averages. Row 1 is inflated from whichever of two layouts
 * matches the stored "show_default_cycle_duration" flag. The flag, the default cycle and duration,
 * and the periods to average all live in the default shared preferences. Edits in row 1's fields
 * are checked and saved when a field loses focus. Toggling the switch commits the flag, then
 * removes and reinserts row 1 so it is rebuilt from the other layout.
 */
package com.cg.android.ptracker.settings.cycleAndDuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.cg.android.ptracker.utils.uiutils.CgEditText;

public class CycleDurationAdapter extends RecyclerView.Adapter<CycleDurationAdapter.ViewHolder> implements
        View.OnFocusChangeListener , SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = CycleDurationAdapter.class.getSimpleName();

    /**
     * Row positions compared in onBindViewHolder: 0 is the switch row and 1 is the values row.
     */
    public final int AVG_DURATION_0 = 0, AVG_DURATION_1 = 1, AVG_DURATION_2 = 2;
    SharedPreferences sharedPreferences;
    /**
     * A single editor is kept for the adapter's life and reused for every write, each followed by
     * commit().
     */
    SharedPreferences.Editor editor;
    Resources resources;
    Context context;
    Typeface typeface;

    /**
     * The font is read from SELECTED_FONT once here, so a later font change does not reach rows
     * bound by this adapter.
     */
    public CycleDurationAdapter(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        resources = context.getResources();
        int fontId = sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0);
        typeface = FontUtils.getTypeface(fontId);

        // Registering here lets onSharedPreferenceChanged redraw the rows whenever an average
        // value is written to these preferences.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        // View type equals position (see getItemViewType), so type 0 is always the switch row.
        if (viewType == 0) {
            holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_medication_reminder_switch, parent, false));
        } else if (viewType == 1 && sharedPreferences.getBoolean("show_default_cycle_duration", true)) {
            holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_default_cycle_and_duration, parent, false));
        } else if (viewType == 1 && !sharedPreferences.getBoolean("show_default_cycle_duration", true)) {
            holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_average_cycle_and_duration, parent, false));
        } else {
            // Only types 0 and 1 can occur, because getItemCount returns 2 and the type is the
            // position.
            throw new RuntimeException();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == AVG_DURATION_0) {
            holder.txtAvgCycleDuration.setText(context.getResources().getString(R.string.string_avg_cycle_duration));
            //Set button status
            if (!sharedPreferences.getBoolean("show_default_cycle_duration", true)) {
                holder.switchAvgCycleDuration.setChecked(true);
            }
            //Setting listener for swtich button
            holder.switchAvgCycleDuration.setTag(position);
            holder.switchAvgCycleDuration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked means averages mode. Row 1 is removed, the flag is committed as
                    // false, and row 1 is added back. The commit comes before add so the recreated
                    // row reads the new flag and inflates the average layout.
                    if (isChecked == true) {
                        remove(((int) buttonView.getTag() + 1));
                        editor.putBoolean("show_default_cycle_duration", false);
                        editor.commit();
                        CgUtils.showLog(TAG, "showdefaultcycleduration: " + sharedPreferences.getBoolean("show_default_cycle_duration", true));
                        add(((int) buttonView.getTag() + 1));
                        //Reset average reminders
                        ReminderUtils.asyncResetReminders(context);
                    } else {
                        // Unchecked goes back to defaults mode with the same remove, commit, add
                        // order, this time storing true.
                        remove(((int) buttonView.getTag() + 1));
                        editor.putBoolean("show_default_cycle_duration", true);
                        editor.commit();
                        CgUtils.showLog(TAG, "showdefaultcycleduration: " + sharedPreferences.getBoolean("show_default_cycle_duration", false));
                        add(((int) buttonView.getTag() + 1));
                        //Reset reminders
                        ReminderUtils.asyncResetReminders(context);
                    }
                }
            });
            // Type 0 styles only the title of the switch layout.
            holder.setFont(typeface, 0);
        }
        // Defaults mode: both fields show the stored values, falling back to 28 and 5 when nothing
        // is saved.
        if(position == AVG_DURATION_1 && sharedPreferences.getBoolean("show_default_cycle_duration", true))
        {
            CgUtils.showLog(TAG, "set default cycle layout");
            holder.defaultCycleValue.setMinEms(2);
            holder.defaultCycleValue.setText(String.valueOf(sharedPreferences.getInt("default_cycle", 28)));
            holder.defaultDurationValue.setText(String.valueOf(sharedPreferences.getInt("default_duration", 5)));
            // The label is singular only for exactly 1. For example, a duration of 1 shows
            // string_day and 5 shows string_days.
            if(Integer.parseInt(holder.defaultDurationValue.getText().toString()) == 1) {
                holder.txtDurationDaysLabel.setText(R.string.string_day);
            } else {
                holder.txtDurationDaysLabel.setText(R.string.string_days);
            }
            // The holder is stored on both fields under the same key, so the focus handler for
            // either field can read the other one and compare cycle with duration.
            holder.defaultCycleValue.setTag(R.id.txt_cycle,holder);
            holder.defaultDurationValue.setTag(R.id.txt_cycle, holder);
            // The adapter is the single focus listener for all three edit texts and tells them
            // apart by view id.
            holder.defaultCycleValue.setOnFocusChangeListener(this);
            holder.defaultDurationValue.setOnFocusChangeListener(this);
            holder.setFont(typeface, 1);
        }
        // Averages mode shows the computed values plus the editable count of periods, which
        // defaults to 999.
        if(position== AVG_DURATION_1 && !sharedPreferences.getBoolean("show_default_cycle_duration", true))
        {
            CgUtils.showLog(TAG, "set avg cycle layout");
            setAvgCycleAndDurationValue(holder);
            holder.periodToAvg.setText(String.valueOf(sharedPreferences.getInt("periods_to_avg", 999)));
            holder.periodToAvg.setTag(R.id.txt_period_avg,holder);
            holder.periodToAvg.setOnFocusChangeListener(this);
            // Type 2 matches the views of the average layout.
            holder.setFont(typeface, 2);
        }
    }

    /**
     * Add View in recyclerview list
     * @param position
     */
    public void add(int position)
    {
        // getItemCount never changes, so this call only notifies. It must follow a remove at the
        // same position, as the switch listener does, so that RecyclerView drops the row and
        // creates it again.
        notifyItemInserted(position);
    }

    /**
     * Remove View in recyclerview list
     * @param position
     */
    public void remove(int position) {
        // This call only notifies and does not change the data. Pair it with add at the same
        // position, because the item count stays at 2.
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so the switch row and the values row never share
        // recycled holders.
        return position;
    }

    /**
     * OnFocusChanged of EditText for default cycle and duration value
     * @param v View
     * @param hasFocus boolean
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each case handles one edit text. Values are checked only when focus is lost; gaining
        // focus just hides the days label.
        switch(v.getId()) {
            case R.id.etxt_default_cycle_value:
                // The holder comes from the tag set in onBindViewHolder under the txt_cycle key.
                final  ViewHolder holder = (ViewHolder) v.getTag(R.id.txt_cycle);
                if(!hasFocus){
                    CgUtils.showLog(TAG, "Focus lost of default cycle textView");
                    // An empty field is refilled with the stored cycle and nothing is written.
                    if(holder.defaultCycleValue.getText().toString().equals("")) {
                        holder.defaultCycleValue.setText(String.valueOf(sharedPreferences.getInt("default_cycle", 28)));
                    } else if(Integer.parseInt(holder.defaultCycleValue.getText().toString()) < 3) {
                        // A cycle below 3 is rejected and the stored value is restored.
                        CgUtils.showLog(TAG, "value entered less than 3 and show snackbar");
                        Snackbar.make(v, "Cycle must be between 3 and 99 days", Snackbar.LENGTH_SHORT).show();
                        //Restore previous value
                        holder.defaultCycleValue.setText(String.valueOf(sharedPreferences.getInt("default_cycle", 28)));
                    } else if(Integer.parseInt(holder.defaultDurationValue.getText().toString()) > Integer.parseInt(holder.defaultCycleValue.getText().toString())) {
                        //Invalidate the change and show snackBar
                        CgUtils.showLog(TAG, "Invalidate change and show snackbar");
                        Snackbar.make(v, "Default Cycle must be longer than Default Duration", Snackbar.LENGTH_SHORT).show();
                        //Restore previous value
                        holder.defaultCycleValue.setText(String.valueOf(sharedPreferences.getInt("default_cycle", 28)));
                    } else {
                        CgUtils.showLog(TAG, "saving defaultcycle as: " + holder.defaultCycleValue.getText().toString());
                        editor.putInt("default_cycle", Integer.parseInt(holder.defaultCycleValue.getText().toString()));
                        editor.commit();
                    }
                    // The days label is shown again once editing ends, whatever the outcome.
                    holder.txtCycleDaysLabel.setVisibility(View.VISIBLE);
                } else {
                    holder.txtCycleDaysLabel.setVisibility(View.GONE);
                }
                break;
            case R.id.etxt_default_duration_value:
                // The duration field carries the same holder under the same txt_cycle key.
                final  ViewHolder holder1 = (ViewHolder) v.getTag(R.id.txt_cycle);
                if(!hasFocus){
                    CgUtils.showLog(TAG, "Focus lost of default duration textView");
                    // Empty input is refilled from storage. 0 is rejected. A duration longer than
                    // the cycle field's current text is rejected. Otherwise the value is saved;
                    // for example, 7 against a cycle of 28 is stored.
                    if(holder1.defaultDurationValue.getText().toString().equals("")) {
                        holder1.defaultDurationValue.setText(String.valueOf(sharedPreferences.getInt("default_duration", 5)));
                    } else if(Integer.parseInt(holder1.defaultDurationValue.getText().toString()) == 0) {
                        CgUtils.showLog(TAG, "value entered 0 and show snackbar");
                        Snackbar.make(v, "Duration must be between 1 and 99 days", Snackbar.LENGTH_SHORT).show();
                        holder1.defaultDurationValue.setText(String.valueOf(sharedPreferences.getInt("default_duration", 5)));
                    } else if(Integer.parseInt(holder1.defaultDurationValue.getText().toString()) > Integer.parseInt(holder1.defaultCycleValue.getText().toString())) {
                        //Invalidate the change and show snackBar
                        CgUtils.showLog(TAG, "Invalidate change and show snackbar");
                        Snackbar.make(v, "Default Duration must be shorter than Default Cycle", Snackbar.LENGTH_SHORT).show();
                        //Restore previous value
                        holder1.defaultDurationValue.setText(String.valueOf(sharedPreferences.getInt("default_duration", 5)));
                    } else {
                        CgUtils.showLog(TAG, "saving defaultduration as: " + holder1.defaultDurationValue.getText().toString());
                        editor.putInt("default_duration", Integer.parseInt(holder1.defaultDurationValue.getText().toString()));
                        editor.commit();
                    }
                    // The label follows the text that is left, which may be the restored value and
                    // not the one entered.
                    if(Integer.parseInt(holder1.defaultDurationValue.getText().toString()) == 1) {
                        holder1.txtDurationDaysLabel.setText(R.string.string_day);
                    } else {
                        holder1.txtDurationDaysLabel.setText(R.string.string_days);
                    }
                    holder1.txtDurationDaysLabel.setVisibility(View.VISIBLE);
                } else {
                    holder1.txtDurationDaysLabel.setVisibility(View.GONE);
                }
                break;
            // Periods to average is checked only on focus loss, and its days label is not toggled.
            case R.id.etxt_period_to_avg:
                if(!hasFocus) {
                    CgUtils.showLog(TAG, "Focus lost of periods to avg edittext");
                    // The holder comes from the txt_period_avg tag key, not the txt_cycle key used
                    // by the other two fields.
                    final  ViewHolder holder2 = (ViewHolder) v.getTag(R.id.txt_period_avg);
                    if(holder2.periodToAvg.getText().toString().equals("")) {
                        holder2.periodToAvg.setText(String.valueOf(sharedPreferences.getInt("periods_to_avg", 999)));
                    } else if(Integer.parseInt(holder2.periodToAvg.getText().toString()) < 3) {
                        Snackbar.make(v, "Please specify a number between 3 and 999", Snackbar.LENGTH_SHORT).show();
                        holder2.periodToAvg.setText(String.valueOf(sharedPreferences.getInt("periods_to_avg", 999)));
                    } else {
                        CgUtils.showLog(TAG, "saving periods to average as: " + holder2.periodToAvg.getText().toString());
                        editor.putInt("periods_to_avg", Integer.parseInt(holder2.periodToAvg.getText().toString()));
                        editor.commit();
                        PeriodEntity.asyncCalculateAverage(context, null);
                    }
                }
        }
    }

    /**
     * Sets avg cycle and duration value if average period is turned ON
     * @param holder ViewHolder
     */
    void setAvgCycleAndDurationValue(ViewHolder holder) {
        //Setting default values
        holder.txtAvgCycleValue.setText(String.valueOf(sharedPreferences.getInt("average_cycle_value", sharedPreferences.getInt("default_cycle", 28))));
        // Each average falls back to the entered default, and that in turn to 28 or 5. For
        // example, with no average stored and default_cycle at 30, the cycle shows 30.
        holder.txtAvgDurationValue.setText(String.valueOf(sharedPreferences.getInt("average_duration_value", sharedPreferences.getInt("default_duration", 5))));
    }

    /**
     * OnSharedPreference Change called after calculating cycle and duration average.
     * @param sharedPreferences SharedPreferences
     * @param key String
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the two average keys trigger a full refresh. Flag changes are handled by the switch
        // listener's remove and add instead.
        if(key.equals("average_cycle_value") || key.equals("average_duration_value")) {
            CgUtils.showLog(TAG, "onSharedPreferenceChanged " + key);
            notifyDataSetChanged();
        }
    }

    /**
     * One holder class serves all three layouts. Lookups for ids missing from the inflated layout
     * yield null, so only the fields of that layout can be used, and setFont must get the type
     * that matches it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {

        TextView txtReminderTit, txtDefaultCycleLabel, txtDefaultDurationLabel, txtCycleDaysLabel;
        TextView txtDurationDaysLabel, txtMinPeriod, txtAvgCycleLabel, txtAvgCycleValue, txtAvgDuration;
        TextView txtCycleDaysLabelOn, txtAvgCycleDuration, txtAvgDurationValue, txtDurationDaysLabelOn, txtPeriodAvg;
        Switch switchAvgCycleDuration;

        CgEditText defaultCycleValue, defaultDurationValue, periodToAvg;
        LinearLayout defaultCycleLayout, defaultDurationLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            txtReminderTit = (TextView) itemView.findViewById(R.id.txt_reminder_title);
            txtDefaultCycleLabel = (TextView) itemView.findViewById(R.id.txt_default_cycle_label);
            defaultCycleValue = (CgEditText) itemView.findViewById(R.id.etxt_default_cycle_value);
            txtCycleDaysLabel = (TextView) itemView.findViewById(R.id.txt_cycle_days_label);
            txtDefaultDurationLabel = (TextView) itemView.findViewById(R.id.txt_default_duration_label);
            defaultDurationValue = (CgEditText) itemView.findViewById(R.id.etxt_default_duration_value);
            txtDurationDaysLabel = (TextView) itemView.findViewById(R.id.txt_duration_days_label);
            txtMinPeriod= (TextView) itemView.findViewById(R.id.text_min_period);
            txtAvgCycleLabel = (TextView) itemView.findViewById(R.id.txt_avg_cycle);
            txtAvgCycleValue= (TextView) itemView.findViewById(R.id.txt_avg_cycle_value);
            txtAvgDuration = (TextView) itemView.findViewById(R.id.txt_avg_duration);
            txtCycleDaysLabelOn = (TextView) itemView.findViewById(R.id.txt_cycle_days_label_on);
            // This looks up the same id as txtReminderTit, so both fields refer to the same title
            // view.
            txtAvgCycleDuration = (TextView) itemView.findViewById(R.id.txt_reminder_title);
            txtAvgDurationValue = (TextView) itemView.findViewById(R.id.txt_avg_duration_value);
            txtDurationDaysLabelOn = (TextView) itemView.findViewById(R.id.txt_duration_days_label_on);
            switchAvgCycleDuration = (Switch) itemView.findViewById(R.id.switch_medication_reminder);
            txtPeriodAvg = (TextView) itemView.findViewById(R.id.txt_period_avg);
            periodToAvg = (CgEditText) itemView.findViewById(R.id.etxt_period_to_avg);

            defaultCycleLayout = (LinearLayout) itemView.findViewById(R.id.defaultCycleLayout);
            // Only the default layout has this container, so the null check skips the other
            // layouts.
            if(defaultCycleLayout != null) {
                defaultCycleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere on the row moves focus into the field and asks the
                        // input method to show the keyboard.
                        defaultCycleValue.requestFocus();
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(defaultCycleValue, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
            defaultDurationLayout = (LinearLayout) itemView.findViewById(R.id.defaultDurationLayout);
            if(defaultDurationLayout != null) {
                defaultDurationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        defaultDurationValue.requestFocus();
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(defaultDurationValue, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        }

        /**
         * Sets typeface of views from stored value of SELECTED_FONT
         * @param typeface Typeface
         * @param type int
         */
        public void setFont(Typeface typeface, int type) {
            // Types 0, 1 and 2 match the switch, default and average layouts; any other value
            // changes nothing.
            switch(type) {
                case 0:
                    txtReminderTit.setTypeface(typeface);
                    break;
                case 1:
                    txtDefaultCycleLabel.setTypeface(typeface);
                    defaultCycleValue.setTypeface(typeface);
                    defaultDurationValue.setTypeface(typeface);
                    txtCycleDaysLabel.setTypeface(typeface);
                    txtDefaultDurationLabel.setTypeface(typeface);
                    txtDurationDaysLabel.setTypeface(typeface);
                    break;
                case 2:
                    txtMinPeriod.setTypeface(typeface);
                    txtAvgCycleLabel.setTypeface(typeface);
                    txtAvgCycleValue.setTypeface(typeface);
                    txtCycleDaysLabelOn.setTypeface(typeface);
                    txtAvgDuration.setTypeface(typeface);
                    txtAvgDurationValue.setTypeface(typeface);
                    txtDurationDaysLabelOn.setTypeface(typeface);
                    txtPeriodAvg.setTypeface(typeface);
                    periodToAvg.setTypeface(typeface);
                    break;
            }
        }
    }
}
