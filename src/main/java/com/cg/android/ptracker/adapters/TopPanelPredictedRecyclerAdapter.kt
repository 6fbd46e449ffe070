/*
 * Binds predicted periods to the same table row layout as the past-period adapter, but fills rows
 * only for entries whose model is a Period. Assigning periods triggers a full rebind, and each
 * bind resets colors, alternates backgrounds and formats dates and duration through MainActivity.
 * Rows get a click listener but no long-click listener.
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
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model2.PastPeriodListModel
import com.cg.android.ptracker.utils.SLViewUtils

import java.util.ArrayList

class TopPanelPredictedRecyclerAdapter(
    var mainActivity: MainActivity,
    var itemClickListener: View.OnClickListener
) : RecyclerView.Adapter<TopPanelPredictedRecyclerAdapter.TopPanelViewHolder>() {

    /**
     * Replacing the list is the only path that notifies the adapter; in-place changes to the
     * current list are not redrawn.
     */
    var periods = ArrayList<PastPeriodListModel>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopPanelViewHolder {
        val view =
            LayoutInflater.from(mainActivity).inflate(R.layout.recycler_top_panel_period, parent, false)
        return TopPanelViewHolder(view)
    }

    override fun getItemCount(): Int {
        return periods.size
    }

    override fun onBindViewHolder(holder: TopPanelViewHolder, position: Int) {
        val currentPeriodListModel = periods[position]
        val currentPeriodModel = currentPeriodListModel.model
        // Entries whose model is not a Period get no text, colors, background or tag set here.
        if (currentPeriodModel is Period) {
            // Colors are reset on every bind because recycled holders keep whatever was set on
            // them before.
            val textColor = SLViewUtils.getValueFromAttr(mainActivity, R.attr.tableRowDataColor)
            holder.startTextView.setTextColor(textColor)
            holder.endTextView.setTextColor(textColor)
            holder.durationTextView.setTextColor(textColor)
            holder.cycleTextView.setTextColor(textColor)
            // The position tag lets the shared click listener, which receives only the view, map a
            // tap back to an index in periods.
            holder.itemView.tag = position
            // Even positions use the light background and odd ones the dark background, e.g. 0
            // light, 1 dark.
            if (position % 2 == 0) {
                holder.layout.setBackgroundColor(
                    SLViewUtils.getValueFromAttr(
                        mainActivity,
                        R.attr.tableBackgroundLight
                    )
                )
            } else {
                holder.layout.setBackgroundColor(
                    SLViewUtils.getValueFromAttr(
                        mainActivity,
                        R.attr.tableBackgroundDark
                    )
                )
            }
            holder.startTextView.text =
                mainActivity.notifyPresenterFormatStartDate(currentPeriodModel.startDateKey)
            holder.endTextView.text =
                mainActivity.notifyPresenterFormatEndDate(currentPeriodModel.endDateKey)
            holder.durationTextView.text =
                mainActivity.notifyPresenterFormatDuration(currentPeriodModel)
            // The first row shows "-" unless it is predicted, and any row with cycle 0 shows "-";
            // a predicted first row with cycle 30 shows "30".
            if ((!currentPeriodModel.predicted && position == 0) || currentPeriodModel.cycle == 0) {
                holder.cycleTextView.text = "-"
            } else {
                holder.cycleTextView.text = currentPeriodModel.cycle.toString()
            }
        }
    }

    /**
     * The click listener is attached once when the holder is created, so rebinding a recycled
     * holder keeps the same listener.
     */
    inner class TopPanelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layout: ConstraintLayout =
            itemView.findViewById(com.cg.android.R.id.recyclerPanelConstraintLayout)
        val startTextView: TextView =
            itemView.findViewById(com.cg.android.R.id.recyclerPanelStartTextView)
        val endTextView: TextView =
            itemView.findViewById(com.cg.android.R.id.recyclerPanelEndTextView)
        val durationTextView: TextView =
            itemView.findViewById(com.cg.android.R.id.recyclerPanelDurationTextView)
        val cycleTextView: TextView =
            itemView.findViewById(com.cg.android.R.id.recyclerPanelCycleTextView)

        init {
            itemView.setOnClickListener(itemClickListener)
        }
    }

}
