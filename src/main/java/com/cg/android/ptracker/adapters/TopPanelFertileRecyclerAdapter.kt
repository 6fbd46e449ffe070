/*
 * Shows fertility windows as rows of a shared period layout, one row per
 * CalendarItemMonthFertilityModel, with the start and end dates formatted through SLViewUtils
 * formatters. Row backgrounds alternate by index, and a window whose end date has already passed
 * is drawn at half alpha. Assigning a new list to fertilities refreshes every row. Each bind
 * stores the model in the row's tag, and a tap hands that model to
 * activity.notifyViewFertilityItemClicked.
 */
package com.cg.android.ptracker.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MainActivity
import com.cg.android.ptracker.model2.CalendarItemMonthFertilityModel
import com.cg.android.ptracker.utils.SLViewUtils

import java.util.Date

class TopPanelFertileRecyclerAdapter(var activity: MainActivity) : RecyclerView.Adapter<TopPanelFertileRecyclerAdapter.TopPanelViewHolder>() {

    /**
     * Only assigning a new list calls notifyDataSetChanged, so changing the current list in place
     * does not refresh the rows.
     */
    var fertilities = ArrayList<CalendarItemMonthFertilityModel>()
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopPanelViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.recycler_top_panel_period, parent, false)
        return TopPanelViewHolder(view)
    }

    override fun getItemCount() = fertilities.size

    override fun onBindViewHolder(holder: TopPanelViewHolder, position: Int) {
        val fertility = fertilities[position]
        // The click listener reads the model back from this tag, so it has to be set on every bind
        // or a recycled row would report the model it showed before.
        holder.itemView.tag = fertility
        val rowDataColor = SLViewUtils.getValueFromAttr(activity, R.attr.tableRowDataColor)
        holder.startTextView.setTextColor(rowDataColor)
        holder.endTextView.setTextColor(rowDataColor)
        // Alpha goes back to 1 because holders are reused, and a holder dimmed for a past window
        // would otherwise stay dimmed.
        holder.startTextView.alpha = 1f
        holder.endTextView.alpha = 1f
        // Even positions get the light background and odd positions the dark one, so position 0 is
        // light and position 3 is dark.
        holder.layout.setBackgroundColor(if (position%2==0) SLViewUtils.getValueFromAttr(activity, R.attr.tableBackgroundLight) else SLViewUtils.getValueFromAttr(activity, R.attr.tableBackgroundDark))
        holder.startTextView.text = SLViewUtils.monthDayFormat.format(fertility.startDate)
        holder.endTextView.text = SLViewUtils.monthYearFormatEEE.format(fertility.endDate)

        // Compares against the current moment, so a window that ends later today is still drawn at
        // full alpha.
        if (fertility.endDate < Date()) {
            holder.startTextView.alpha = 0.5f
            holder.endTextView.alpha = 0.5f
        }

    }

    /**
     * It is inner so the click listener can reach the adapter's activity.
     */
    inner class TopPanelViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val layout: ConstraintLayout = itemView.findViewById(com.cg.android.R.id.recyclerPanelConstraintLayout)
        val startTextView: TextView = itemView.findViewById(com.cg.android.R.id.recyclerPanelStartTextView)
        val endTextView: TextView = itemView.findViewById(com.cg.android.R.id.recyclerPanelEndTextView)

        init {
            // The layout is shared with the period rows, so its duration and cycle columns are
            // hidden here, and INVISIBLE keeps their space in the row.
            itemView.findViewById<TextView>(com.cg.android.R.id.recyclerPanelDurationTextView).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(com.cg.android.R.id.recyclerPanelCycleTextView).visibility = View.INVISIBLE

            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    activity.notifyViewFertilityItemClicked(itemView.tag as CalendarItemMonthFertilityModel)
                }
            })
        }
    }
}
