/*
 * Shows general reminders in a RecyclerView for SettingsReminderActivity, each row with a title,
 * an on/off switch, a full date and time, and a repeat type label. Binding fills a row from one
 * Reminder. The listeners, built once per view holder, forward switch toggles, taps and long
 * presses to the activity's presenter, together with the row's current adapter position. The
 * didUserCheckFlag field is cleared for the length of each bind so that a switch set from data is
 * not reported back as a user toggle.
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
import com.cg.android.ptracker.utils.SLUtils

class ReminderGeneralRecyclerAdapter(var activity: SettingsReminderActivity)
    : RecyclerView.Adapter<ReminderGeneralRecyclerAdapter.ReminderGeneralViewHolder>() {

    /**
     * Replacing the list refreshes all rows at once; edits made to the same list object need a
     * separate notify call.
     */
    var reminders: ArrayList<Reminder> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Public and shared by every row, so code outside the adapter can also silence the switch
     * listeners by setting it to false.
     */
    var didUserCheckFlag : Boolean = true


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReminderGeneralViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.recycler_reminder_general, parent, false)
        return ReminderGeneralViewHolder(view)
    }

    override fun getItemCount(): Int {
        return reminders.size
    }

    override fun onBindViewHolder(holder: ReminderGeneralViewHolder, position: Int) {

        val reminder = reminders[position]
        // Cleared before the switch is set below, because assigning isChecked on a switch that has
        // a listener calls onCheckedChanged.
        didUserCheckFlag = false
        holder.itemView.tag = position
        holder.nameTextView.text = reminder.title
        // Checked only when enableReminder is exactly 1; any other value leaves the switch off.
        holder.generalSwitch.isChecked = reminder.enableReminder == 1
        holder.dateTextView.text = SLUtils.fullDateAndTimeFormat.format(reminder.time)
        // The repeat type is converted to an Int and passed to SLUtils.stringFromRepeatType for
        // the label text.
        holder.repeatTypeTextView.text = SLUtils.stringFromRepeatType(reminder.repeatType.toInt())
        // Set back only after every view is filled, so a toggle the user makes afterwards is
        // forwarded.
        didUserCheckFlag = true
    }


    inner class ReminderGeneralViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameTextView: TextView
        val generalSwitch: Switch
        val dateTextView: TextView
        val repeatTypeTextView: TextView


        init {
            nameTextView = itemView.findViewById(com.cg.android.R.id.recyclerGeneralReminderNameTextView)
            generalSwitch = itemView.findViewById(com.cg.android.R.id.recyclerGeneralReminderNameSwitch)
            dateTextView = itemView.findViewById(com.cg.android.R.id.recyclerGeneralReminderDateTextView)
            repeatTypeTextView = itemView.findViewById(com.cg.android.R.id.recyclerGeneralReminderRepeatTypeTextView)

            generalSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if(didUserCheckFlag) {
                        // Reads adapterPosition at the moment of the toggle, so the presenter gets
                        // the row's current index rather than the one it had when bound.
                        activity.presenter.notifyPresenterOfReminderGeneralSwitchChanged(
                            isChecked,
                            adapterPosition
                        )
                    }
                }

            })

            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    activity.presenter.notifyPresenterOfReminderGeneralClick(adapterPosition)
                }
            })

            itemView.setOnLongClickListener(object : View.OnLongClickListener{
                override fun onLongClick(view: View?): Boolean {
                    activity.presenter.notifyPresenterOfDeleteReminderGeneralClick(adapterPosition)
                    // Returning true marks the long press as handled, which keeps the tap listener
                    // from running for the same touch.
                    return true
                }
            })

        }
    }
}
