/*
 * Inflates one general-reminder row and keeps references to its three text views and switch, so
 * GeneralRemindersAdapter can bind rows without repeated lookups. getInstance inflates with
 * attachToRoot false because the RecyclerView adds rows itself. The date-time and repeat text
 * views get the PeriodTextSelected appearance once, at construction; the adapter sets the typeface
 * later on every bind.
 */
package com.cg.android.ptracker.settings.reminder;

import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.cg.android.ptracker.R;

public class GeneralRemindersViewHolder extends RecyclerView.ViewHolder {

    public TextView textViewReminderTitle, textViewReminderTimeDate, textViewReminderRepeatType;
    public Switch switchEnableReminder;

    public static GeneralRemindersViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.layout_general_reminders_viewholder, parent, false);
        return new GeneralRemindersViewHolder(view);
    }

    public GeneralRemindersViewHolder(View itemView) {
        super(itemView);

        textViewReminderTitle = (TextView) itemView.findViewById(R.id.txt_general_reminder_title);
        textViewReminderTimeDate = (TextView) itemView.findViewById(R.id.txt_reminder_date_time);
        textViewReminderRepeatType = (TextView) itemView.findViewById(R.id.txt_reminder_repeat_type);
        switchEnableReminder = (Switch) itemView.findViewById(R.id.switch_enable_general_reminder);
        // Applied only to the secondary texts, so the title keeps the style set in the layout.
        TextViewCompat.setTextAppearance(textViewReminderTimeDate, R.style.PeriodTextSelected);
        TextViewCompat.setTextAppearance(textViewReminderRepeatType, R.style.PeriodTextSelected);
    }
}
