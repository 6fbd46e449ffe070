/*
 * Shows a list of fertile-period reminders in a RecyclerView for SettingsReminderActivity, each
 * row giving a days-before count, a time and an on/off switch. Binding copies one Reminder into a
 * row's views. The listeners, set up once per view holder, send switch toggles, taps and long
 * presses to the activity's presenter, together with the row's current position. A shared flag is
 * cleared during binding so that switch values set from data are not reported as user changes.
 */
package com.cg.android.ptracker.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.SettingsReminderActivity
import com.cg.android.ptracker.model.Reminder
import com.cg.android.ptracker.utils.SLViewUtils

class ReminderFertileRecyclerAdapter(var settingsReminderActivity: SettingsReminderActivity)
    : RecyclerView.Adapter<ReminderFertileRecyclerAdapter.PeriodViewHolder>() {

    /**
     * Assigning a new list redraws every row; changes made inside the existing list are not shown
     * until something else notifies the adapter.
     */
    var reminders: ArrayList<Reminder> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Shared by all rows of this adapter and read by every switch listener; true means a checked
     * change came from the user.
     */
    private var didUserCheckFlag = true




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PeriodViewHolder {
        val view = LayoutInflater.from(settingsReminderActivity).inflate(R.layout.recycler_reminder_period, parent, false)
        return PeriodViewHolder(view)
    }

    override fun getItemCount(): Int {
        return reminders.size
    }

    override fun onBindViewHolder(holder: PeriodViewHolder, position: Int) {
        val reminder = reminders[position]

        holder.itemView.tag = position

        // Avoid reporting what is just setting the switch value when the value of it is changed programatically
        didUserCheckFlag = false
        // A reminder whose daysBefore converts to 2 shows "2 days before".
        holder.daysBeforeTextView.text = String.format("%d days before", reminder.daysBefore.toInt())
        holder.timeTextView.text = SLViewUtils.singleHourFormat.format(reminder.time)
        // Only an enableReminder of exactly 1 turns the switch on, and this assignment can fire
        // the switch listener, which is why the flag is false here.
        holder.reminderSwitch.isChecked = reminder.enableReminder == 1
        // Restored so that later toggles by the user reach the presenter.
        didUserCheckFlag = true
    }

    /**
     * Inner so its listeners can read the adapter's flag and activity; the listeners are attached
     * once when the holder is made and stay in place when it is rebound to other rows.
     */
    inner class PeriodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        val daysBeforeTextView: TextView
        val timeTextView: TextView
        val reminderSwitch: Switch

        init {
            daysBeforeTextView = itemView.findViewById(com.cg.android.R.id.recyclerPeriodDaysBeforeTextView)
            timeTextView = itemView.findViewById(com.cg.android.R.id.recyclerPeriodTimeTextView)
            reminderSwitch = itemView.findViewById(com.cg.android.R.id.recyclerPeriodSwitch)

            reminderSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if(didUserCheckFlag) {
                        // adapterPosition is read when the toggle happens, so it follows the row's
                        // current place in the list rather than its position at bind time.
                        settingsReminderActivity.presenter.notifyPresenterOfReminderFertileSwitchChanged(isChecked, adapterPosition)
                    }
                }
            })

            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    settingsReminderActivity.presenter.notifyPresenterOfReminderFertileClick(adapterPosition)
                }
            })

            itemView.setOnLongClickListener(object : View.OnLongClickListener{
                override fun onLongClick(view: View?): Boolean {
                    settingsReminderActivity.presenter.notifyPresenterOfDeleteReminderFertileClick(adapterPosition)
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire when the finger lifts.
                    return true
                }
            })
        }
    }
}
