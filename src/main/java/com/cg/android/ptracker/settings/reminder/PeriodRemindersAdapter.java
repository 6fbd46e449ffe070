/*
 * Binds period reminders into a shared three-part row: left text for the days-before label, middle
 * text for the reminder time, and a right switch for whether the reminder is on. Turning the
 * switch saves the flag and calls ReminderUtils.setPeriodReminder to set or cancel the alarm.
 * Tapping a row opens FragmentAddNewReminder in period mode with that reminder's id. Each row's
 * entity is stored on its views as tags, so this one adapter-wide listener can find the reminder
 * that was touched.
 */
package com.cg.android.ptracker.settings.reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.settings.ReminderEntity;
import com.cg.android.ptracker.settings.SettingsActivity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.cg.android.ptracker.utils.viewholderutils.ListItemTextTextSwitchHolder;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class PeriodRemindersAdapter extends RecyclerView.Adapter<ListItemTextTextSwitchHolder> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = PeriodRemindersAdapter.class.getSimpleName();
    Context context;
    List<ReminderEntity> periodReminderEntityList;
    SharedPreferences sharedPreferences;
    Typeface typeface;

    public PeriodRemindersAdapter(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The font is read once from default preferences, falling back to index 0, and reused for
        // every row.
        typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
    }

    @Override
    public ListItemTextTextSwitchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ListItemTextTextSwitchHolder.getInstance(parent);
    }

    @Override
    public void onBindViewHolder(ListItemTextTextSwitchHolder holder, int position) {
        holder.leftTextView.setTypeface(typeface);
        holder.middleTextView.setTypeface(typeface);
        // Made visible on every bind because this row uses the middle text for the time.
        holder.middleTextView.setVisibility(View.VISIBLE);

        if (periodReminderEntityList != null) {
            CgUtils.showLog(TAG, "Binding Period Reminders now");
            ReminderEntity periodReminderEntity = periodReminderEntityList.get(position);
            Calendar reminderCalender = Calendar.getInstance(TimeZone.getDefault());
            reminderCalender.setTimeInMillis(periodReminderEntity.time);
            // The daysBefore count is turned into display text by ReminderUtils, while the middle
            // text shows only the time of day, not a date.
            holder.leftTextView.setText(ReminderUtils.getDaysBeforeString(context, periodReminderEntity.daysBefore));
            holder.middleTextView.setText(ReminderUtils.reminderTimeFormat.format(reminderCalender.getTime()));
            // The listener is cleared before setChecked so that rebinding a recycled row does not
            // save or reschedule anything.
            holder.rightSwitch.setOnCheckedChangeListener(null);
            holder.rightSwitch.setChecked(periodReminderEntity.isReminder);
            // The switch and the row view use different tag keys; onCheckedChanged and onClick
            // each read the matching one.
            holder.rightSwitch.setTag(R.id.layout_reminder, periodReminderEntity);
            holder.itemView.setTag(R.id.layout_delete_reminder, periodReminderEntity);
        }
        holder.rightSwitch.setOnCheckedChangeListener(this);

        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return periodReminderEntityList.size();
    }

    public void setPeriodReminderEntityList(List<ReminderEntity> periodReminderEntityList) {
        this.periodReminderEntityList = periodReminderEntityList;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ReminderEntity reminderEntity = (ReminderEntity) buttonView.getTag(R.id.layout_reminder);
        boolean cancelAlarm;
        // Both branches save the entity, and cancelAlarm is always the opposite of isChecked; for
        // example, switching on saves isReminder true and schedules with cancelAlarm false.
        if (isChecked) {
            reminderEntity.isReminder = true;
            cancelAlarm = false;
        } else {
            cancelAlarm = true;
            reminderEntity.isReminder = false;
        }
        ReminderEntity.saveReminderEntity(context, reminderEntity);
        ReminderUtils.setPeriodReminder(context, reminderEntity, cancelAlarm);
    }

    @Override
    public void onClick(View v) {
        ReminderEntity reminderEntity = (ReminderEntity) v.getTag(R.id.layout_delete_reminder);

        int reminderId = reminderEntity.id;
        FragmentAddNewReminder fragmentAddNewReminder = new FragmentAddNewReminder();
        Bundle args = new Bundle();
        args.putString("reminder_type", ReminderUtils.REMINDER_TYPE.PERIOD.toString());
        // Sends the type and the id, unlike the add action in FragmentPeriodReminders, which sends
        // only the type.
        args.putInt("selected_reminder_id", reminderId);
        fragmentAddNewReminder.setArguments(args);
        ((SettingsActivity) context).switchFragment(fragmentAddNewReminder);
    }
}
