/*
 * Lists device calendars by display name and shows a check mark on the one whose name matches,
 * ignoring case, the text in the activity's calendarValueTextView. The adapter keeps no selection
 * of its own; that text view holds the selected state. A tap sends the row's model to the activity
 * and then rebinds every row so the check marks are worked out again.
 */
package com.cg.android.ptracker.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.SettingsCalendarActivity
import com.cg.android.ptracker.model2.AndroidCalendarModel

class SettingsCalendarRecyclerAdapter(var activity: SettingsCalendarActivity) : RecyclerView.Adapter<SettingsCalendarRecyclerAdapter.SettingsCalendarViewHolder>() {

    /**
     * This property has no setter that refreshes, so after assigning a new list the caller must
     * notify the adapter itself.
     */
    var calendarList: ArrayList<AndroidCalendarModel> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsCalendarRecyclerAdapter.SettingsCalendarViewHolder {
        var inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.recycler_settings_calendar_item, parent, false)
        return SettingsCalendarViewHolder(view)
    }

    override fun getItemCount(): Int = calendarList.size

    override fun onBindViewHolder(holder: SettingsCalendarRecyclerAdapter.SettingsCalendarViewHolder, position: Int) {
        val model = calendarList[position]
        holder.itemView.tag = model
        // A calendar with a null display name shows blank text.
        holder.calendarTextView.text = model.displayName ?: ""
        // The mark is hidden first because rows are recycled; otherwise a reused row could keep
        // the mark from another calendar.
        holder.calendarCheckImageView.visibility = View.INVISIBLE

        //  Check for selected calendar
        val calendarName = model.displayName
        val textView: TextView = activity.findViewById(com.cg.android.R.id.calendarValueTextView)
        // The comparison ignores case, so "work" matches "Work"; a null name never matches.
        if (calendarName.equals(textView.text.toString(), true)) {
            holder.calendarCheckImageView.visibility = View.VISIBLE
        }
    }

    inner class SettingsCalendarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val calendarTextView: TextView = itemView.findViewById(com.cg.android.R.id.calendarRecyclerTextView)
        val calendarCheckImageView: ImageView = itemView.findViewById(com.cg.android.R.id.calendarCheckMarkImageView)

        init {
            itemView.setOnClickListener {
                // The safe cast passes null to the activity if the tag holds no calendar model.
                activity.notifyViewCalendarModelSelected((itemView.tag as? AndroidCalendarModel))
                // The marks move only if calendarValueTextView shows the new name by the time the
                // rows are bound again.
                notifyDataSetChanged()
            }
        }
    }
}
