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
import com.cg.android.ptracker.utils.viewholderutils.ListItemTextTextSwitchHolder;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * <h1>Reminder Adapter</h1>
 * <p>
 * Adapter to populate the fertile reminders of the Reminder section
 * </p>
 *
 */
public class FertileRemindersAdapter extends RecyclerView.Adapter<ListItemTextTextSwitchHolder> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    Context context;
    List<ReminderEntity> fertileReminderEntityList;
    Typeface typeface;
    SharedPreferences sharedPreferences;

    /**
     * Constructor
     * @param context context
     */
    public FertileRemindersAdapter(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The typeface is resolved once, from the stored font index (default 0). A font change
        // after construction is not picked up here.
        this.typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
    }

    /**
     * Creates the view holder
     * @param parent View group
     * @param viewType int value of view type
     * @return ListItemTextTextSwitchHolder
     */
    @Override
    public ListItemTextTextSwitchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ListItemTextTextSwitchHolder.getInstance(parent);
    }

    /**
     * Set content to the view holder
     *
     * @param viewHolder view holder
     * @param position position
     */
    @Override
    public void onBindViewHolder(ListItemTextTextSwitchHolder viewHolder, int position) {
        viewHolder.leftTextView.setTypeface(typeface);
        viewHolder.middleTextView.setTypeface(typeface);
        // ListItemTextTextSwitchHolder is also used with the middle text hidden, so visibility is
        // set explicitly on every bind.
        viewHolder.middleTextView.setVisibility(View.VISIBLE);
        // With no list set, the row is left without text, state or tags.
        if (fertileReminderEntityList != null) {
            ReminderEntity reminderEntity = fertileReminderEntityList.get(position);
            viewHolder.leftTextView.setText(ReminderUtils.getDaysBeforeString(context, reminderEntity.daysBefore));
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            calendar.setTimeInMillis(reminderEntity.time);
            viewHolder.middleTextView.setText(ReminderUtils.reminderTimeFormat.format(calendar.getTime()));
            // The same entity is stored under two keys, one on the switch and one on the row, so
            // each listener can recover it from the view it receives.
            viewHolder.rightSwitch.setOnCheckedChangeListener(null);
            viewHolder.rightSwitch.setChecked(reminderEntity.isReminder);
            viewHolder.rightSwitch.setTag(R.id.txt_fertile_in, reminderEntity);
            viewHolder.itemView.setTag(R.id.txt_fertile_in_days, reminderEntity);
        }
        // One adapter-wide listener serves every row; the tags set above identify the entity.
        viewHolder.rightSwitch.setOnCheckedChangeListener(this);
        viewHolder.itemView.setOnClickListener(this);
    }

    /**
     * Returns the total size of the element
     * @return int value of total elements in the list
     */
    @Override
    public int getItemCount() {
        // The list must be set before RecyclerView asks for the count; a null list here throws.
        return fertileReminderEntityList.size();
    }

    /**
     * Sets the value of the elements in the list
     *
     * @param fertileReminderEntityList list of ReminderEntity
     */
    public void setFertileReminderEntityList(List<ReminderEntity> fertileReminderEntityList) {
        // No change notification is sent. Set the list before attaching the adapter, or notify
        // separately.
        this.fertileReminderEntityList = fertileReminderEntityList;
    }

    /**
     * Saves and schedules or cancels the reminder when its switch is toggled
     * @param buttonView switch button view
     * @param isChecked true or false based on if the reminder is checked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        boolean isCancel;
        // The shared entity is changed in place, so later binds of this row show the new state. It
        // is saved before the reminder is scheduled or cancelled.
        ReminderEntity reminderEntity = (ReminderEntity) buttonView.getTag(R.id.txt_fertile_in);
        if (isChecked) {
            isCancel = false;
            reminderEntity.isReminder = true;
        } else {
            isCancel = true;
            reminderEntity.isReminder = false;
        }
        ReminderEntity.saveReminderEntity(context, reminderEntity);
        ReminderUtils.setFertileReminder(context, reminderEntity, isCancel);
    }

    /**
     * Handles the onclick of View
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        ReminderEntity reminderEntity = (ReminderEntity) v.getTag(R.id.txt_fertile_in_days);
        int reminderId = reminderEntity.id;

        // Opens the edit screen for this fertile reminder by type and id. context must be a
        // SettingsActivity, since it is cast to call switchFragment.
        FragmentAddNewReminder fragmentAddNewReminder = new FragmentAddNewReminder();
        Bundle extras = new Bundle();
        extras.putString("reminder_type", ReminderUtils.REMINDER_TYPE.FERTILE.toString());
        extras.putInt("selected_reminder_id", reminderId);
        fragmentAddNewReminder.setArguments(extras);
        ((SettingsActivity) context).switchFragment(fragmentAddNewReminder);
    }
}
