/*
 * Shows each reminder period as a row with its days-before text, reminder time and an on/off
 * switch, and passes switch toggles, taps and long presses to the activity's presenter along with
 * the row's adapter position. The list is replaced as a whole through the reminders setter, which
 * redraws every row. While rows are bound, didUserCheckFlag is turned off so that setting the
 * switch from the model does not reach the presenter.
 */
package com.cg.android.ptracker.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.SettingsReminderActivity
import com.cg.android.ptracker.model.Reminder
import com.cg.android.ptracker.utils.SLViewUtils

class ReminderPeriodRecyclerAdapter(var activity: SettingsReminderActivity) : RecyclerView.Adapter<ReminderPeriodRecyclerAdapter.PeriodViewHolder>() {

    /**
     * Assigning a new list redraws all rows; changing the existing list in place does not, so
     * callers must assign a list to refresh.
     */
    var reminders: ArrayList<Reminder> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    // Cleared while binding so programmatic switch changes are not reported as user input
    private var didUserCheckFlag = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReminderPeriodRecyclerAdapter.PeriodViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.recycler_reminder_period, parent, false)
        return PeriodViewHolder(view)
    }

    override fun getItemCount(): Int = reminders.size

    override fun onBindViewHolder(holder: ReminderPeriodRecyclerAdapter.PeriodViewHolder, position: Int) {
        val model = reminders[position]
        holder.itemView.tag = position

        didUserCheckFlag = false
        // The count is inserted as a decimal, so daysBefore 3 shows "3 days before".
        holder.daysBeforeTextView.text = "%d days before".format(model.daysBefore)
        holder.timeTextView.text = SLViewUtils.singleHourFormat.format(model.time)
        // The switch is on only when enableReminder is exactly 1; 0 or any other value leaves it
        // off.
        holder.reminderSwitch.isChecked = model.enableReminder == 1
        // The flag must be set back after isChecked, or every later user toggle on any row would
        // be ignored.
        didUserCheckFlag = true
    }

    inner class PeriodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val daysBeforeTextView: TextView = itemView.findViewById(com.cg.android.R.id.recyclerPeriodDaysBeforeTextView)
        val timeTextView: TextView = itemView.findViewById(com.cg.android.R.id.recyclerPeriodTimeTextView)
        val reminderSwitch: Switch = itemView.findViewById(com.cg.android.R.id.recyclerPeriodSwitch)

        init {
            reminderSwitch.setOnCheckedChangeListener { _, isChecked ->
                if (didUserCheckFlag)
                    // adapterPosition is read when the event fires, so it gives the row's current
                    // place in the list rather than the place it had at bind time.
                    activity.presenter.notifyPresenterOfReminderPeriodSwitchChanged(isChecked, adapterPosition)
            }
            itemView.setOnClickListener { activity.presenter.notifyPresenterOfReminderPeriodClick(adapterPosition) }
            itemView.setOnLongClickListener {
                activity.presenter.notifyPresenterOfDeleteReminderPeriodClick(adapterPosition)
                // Returning true consumes the long press, so the click listener above does not
                // also fire.
                true
            }
        }
    }

}
