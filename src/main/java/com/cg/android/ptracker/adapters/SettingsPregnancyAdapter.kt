/*
 * Lists the stored pregnancies for SettingsPregnancyActivity. Each row shows the start date and
 * due date, both formatted with SLViewUtils.monthYearFormatEEE. The bound Pregnancy object is kept
 * as the row view's tag, and tapping the row passes it to the activity through
 * notifyViewPregnancyClick. Assigning a new list to pregnancies redraws every row.
 */
package com.cg.android.ptracker.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.SettingsPregnancyActivity
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.utils.SLViewUtils

class SettingsPregnancyAdapter(var activity: SettingsPregnancyActivity) :
    RecyclerView.Adapter<SettingsPregnancyAdapter.PregnancyViewHolder>() {

    var pregnancies = arrayListOf<Pregnancy>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PregnancyViewHolder {
        var view = LayoutInflater.from(activity).inflate(R.layout.recycler_settings_pregancy, parent, false)
        return PregnancyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return pregnancies.size
    }

    override fun onBindViewHolder(holder: PregnancyViewHolder, position: Int) {
        var pregnancy = pregnancies[position]
        // The tag stores the whole Pregnancy object, so the click handler can get the item
        // currently bound to this recycled holder.
        holder.itemView.tag = pregnancy

        holder.startDateTextView.text = SLViewUtils.monthYearFormatEEE.format(pregnancy.startDate)
        // The view named endDateTextView shows the pregnancy's dueDate.
        holder.endDateTextView.text = SLViewUtils.monthYearFormatEEE.format(pregnancy.dueDate)
    }

    inner class PregnancyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val startDateTextView = itemView.findViewById(com.cg.android.R.id.startDateTextView) as TextView
        val endDateTextView = itemView.findViewById(com.cg.android.R.id.endDateTextView) as TextView

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // This plain cast depends on onBindViewHolder having already stored a
                    // Pregnancy in the tag.
                    activity.notifyViewPregnancyClick(itemView.tag as Pregnancy)
                }
            })
        }
    }
}
