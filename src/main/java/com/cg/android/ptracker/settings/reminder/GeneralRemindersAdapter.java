/*
 * Binds general reminders into rows that show a title, a formatted date and time, a repeat label
 * and an enable switch. Turning the switch saves the reminder's isReminder flag and then schedules
 * or cancels its alarm through ReminderUtils.setGeneralReminder. Tapping a row opens
 * FragmentAddNewGeneralReminder for that reminder's id. Each row's entity is stored on its views
 * as tags keyed by resource ids, so the one shared listener (this adapter) can tell which reminder
 * was touched. The list is supplied from outside through setGeneralReminderEntityList.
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
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.ReminderUtils;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class GeneralRemindersAdapter extends RecyclerView.Adapter<GeneralRemindersViewHolder> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    Context context;
    List<ReminderEntity> generalReminderEntityList;
    SharedPreferences sharedPreferences;
    Typeface typeface;


    public GeneralRemindersAdapter(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The saved font index defaults to 0 when none is stored; it is read once, so a font
        // changed later applies only to a new adapter.
        typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
    }


    @Override
    public GeneralRemindersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return GeneralRemindersViewHolder.getInstance(parent);
    }

    @Override
    public void onBindViewHolder(GeneralRemindersViewHolder holder, int position) {

        holder.textViewReminderTitle.setTypeface(typeface);
        holder.textViewReminderTimeDate.setTypeface(typeface);
        holder.textViewReminderRepeatType.setTypeface(typeface);

        // When the list is null or empty, no text or tags are set, and the listeners below are
        // still attached.
        if (generalReminderEntityList != null && generalReminderEntityList.size() > 0) {
            ReminderEntity reminderEntity = generalReminderEntityList.get(position);

            holder.textViewReminderTitle.setText(reminderEntity.title);

            // reminderEntity.time is taken as epoch milliseconds and shown in the device's default
            // time zone.
            Calendar reminderCalender = Calendar.getInstance(TimeZone.getDefault());
            reminderCalender.setTimeInMillis(reminderEntity.time);
            holder.textViewReminderTimeDate.setText(ReminderUtils.generalReminderDateTimeFormat.format(reminderCalender.getTime()));

            // The listener is removed before setChecked so that binding a recycled row does not
            // fire onCheckedChanged and re-save or reschedule the reminder.
            holder.switchEnableReminder.setOnCheckedChangeListener(null);
            holder.switchEnableReminder.setChecked(reminderEntity.isReminder);

            // Repeat type codes: 200 daily, 201 weekly, 202 monthly, 203 no repeat
            switch (reminderEntity.repeatType) {
                case 200:
                    holder.textViewReminderRepeatType.setText(R.string.string_daily);
                    break;
                case 201:
                    holder.textViewReminderRepeatType.setText(R.string.string_weekly);
                    break;
                case 202:
                    holder.textViewReminderRepeatType.setText(R.string.string_monthly);
                    break;
                case 203:
                    holder.textViewReminderRepeatType.setText(R.string.string_no_repeat);
                    break;
            }

            // These resource ids serve only as tag keys; onCheckedChanged and onClick must read
            // with the same keys to find the entity.
            holder.switchEnableReminder.setTag(R.id.layout_reminder, reminderEntity);
            holder.itemView.setTag(R.id.txt_no_reminder, reminderEntity);
        }

        // Re-attached only after setChecked, so only real user toggles reach onCheckedChanged.
        holder.switchEnableReminder.setOnCheckedChangeListener(this);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return generalReminderEntityList.size();
    }

    /**
     * The caller's list reference is kept as given and no notify call is made, so the caller must
     * refresh the view itself.
     */
    public void setGeneralReminderEntityList(List<ReminderEntity> generalReminderEntityList) {
        this.generalReminderEntityList = generalReminderEntityList;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is null if the row was bound while the list was empty, and then nothing is saved
        // or scheduled.
        ReminderEntity reminderEntity = (ReminderEntity) buttonView.getTag(R.id.layout_reminder);
        boolean cancelAlarm;
        if (reminderEntity != null) {
            if (isChecked) {
                cancelAlarm = false;
                reminderEntity.isReminder = true;
                ReminderEntity.saveReminderEntity(context, reminderEntity);
            } else {
                cancelAlarm = true;
                reminderEntity.isReminder = false;
                ReminderEntity.saveReminderEntity(context, reminderEntity);
            }
            // cancelAlarm is the opposite of isChecked; for example, switching off saves
            // isReminder false and then calls setGeneralReminder with true to cancel.
            ReminderUtils.setGeneralReminder(context, reminderEntity, cancelAlarm);
        }
    }

    @Override
    public void onClick(View v) {
        ReminderEntity reminderEntity = (ReminderEntity) v.getTag(R.id.txt_no_reminder);

        if (reminderEntity != null) {
            int reminderId = reminderEntity.id;
            FragmentAddNewGeneralReminder fragmentAddNewGeneralReminder = new FragmentAddNewGeneralReminder();
            Bundle args = new Bundle();
            // The edit screen gets only the reminder's id under selected_reminder_id; the cast
            // below requires the adapter's context to be a SettingsActivity.
            args.putInt("selected_reminder_id", reminderId);
            fragmentAddNewGeneralReminder.setArguments(args);
            ((SettingsActivity) context).switchFragment(fragmentAddNewGeneralReminder);
        }
    }
}
