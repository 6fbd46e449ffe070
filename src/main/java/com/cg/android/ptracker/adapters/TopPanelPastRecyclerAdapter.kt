/*
 * Binds a list of past entries to table rows with start, end, duration and cycle columns, where
 * each entry wraps either a Period or a Pregnancy. Assigning periods triggers a full rebind, and
 * onBindViewHolder then resets colors, picks an alternating background and fills the columns
 * according to the model type. MainActivity supplies the inflater context, theme attribute lookups
 * and all date and duration formatting. Each holder gets the shared click and long-click listeners
 * once, when it is created.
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
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model2.PastPeriodListModel
import com.cg.android.ptracker.utils.SLViewUtils

import java.util.ArrayList

/**
 * The longClickListener may be null; it is passed as is to every row view, while itemClickListener
 * is always set.
 */
class TopPanelPastRecyclerAdapter(
    var mainActivity: MainActivity,
    var itemClickListener: View.OnClickListener,
    var longClickListener: View.OnLongClickListener?
) : RecyclerView.Adapter<TopPanelPastRecyclerAdapter.TopPanelViewHolder>() {

    /**
     * Only assigning a new list notifies the adapter; adding to or removing from the current list
     * in place does not refresh the rows.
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
        // Text colors are reset on every bind because holders are recycled, so a row that earlier
        // showed the accent color of a running period would otherwise keep it.
        val textColor = SLViewUtils.getValueFromAttr(mainActivity, R.attr.tableRowDataColor)
        holder.startTextView.setTextColor(textColor)
        holder.endTextView.setTextColor(textColor)
        holder.durationTextView.setTextColor(textColor)
        holder.cycleTextView.setTextColor(textColor)
        // The adapter position is stored on the row view so the shared listeners, which receive
        // only the view, can map a tap back to an index in periods.
        holder.itemView.tag = position
        // Rows alternate by position: 0 light, 1 dark, 2 light, and so on.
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
        if (currentPeriodModel is Period) {
            holder.startTextView.text =
                mainActivity.notifyPresenterFormatStartDate((currentPeriodModel as Period).startDateKey)
            holder.endTextView.text =
                mainActivity.notifyPresenterFormatEndDate((currentPeriodModel as Period).endDateKey)
            holder.durationTextView.text =
                mainActivity.notifyPresenterFormatDuration((currentPeriodModel as Period))
            // Cycle shows "-" when the first row is not predicted or the cycle is 0, e.g. position
            // 0 with predicted false and cycle 28 gives "-", while position 3 with cycle 28 gives
            // "28".
            if ((!currentPeriodModel.predicted && position == 0) || currentPeriodModel.cycle == 0) {
                holder.cycleTextView.text = "-"
            } else {
                holder.cycleTextView.text = currentPeriodModel.cycle.toString()
            }
            // A manually started period overrides the end, duration and cycle columns set above
            // and switches all four colors to the accent, so this block must stay after them.
            if (currentPeriodModel.manualStart == 1) {
                holder.endTextView.text = mainActivity.getString(R.string.string_running)
                holder.durationTextView.text = "-"
                holder.cycleTextView.text = "-"
                val accentTextColor = SLViewUtils.getValueFromAttr(mainActivity, R.attr.colorAccent)
                holder.startTextView.setTextColor(accentTextColor)
                holder.endTextView.setTextColor(accentTextColor)
                holder.durationTextView.setTextColor(accentTextColor)
                holder.cycleTextView.setTextColor(accentTextColor)
            }
        } else if (currentPeriodModel is Pregnancy) {
            // The current pregnancy shows only the pregnant label in the end column; a past
            // pregnancy shows its start and due dates with the label moved to the duration column.
            if (currentPeriodListModel.isCurrentPregnancy) {
                holder.endTextView.text = mainActivity.getString(R.string.string_pregnant)
                holder.startTextView.text = ""
                holder.cycleTextView.text = ""
                holder.durationTextView.text = ""
            } else {
                holder.startTextView.text =
                    mainActivity.notifyPresenterFormatStartDate(currentPeriodModel.startDateKey)
                holder.endTextView.text =
                    mainActivity.notifyPresenterFormatEndDate(currentPeriodModel.dueDateKey)
                holder.cycleTextView.text = ""
                holder.durationTextView.text =
                    mainActivity.getString(R.string.string_pregnant)
            }
        }
    }

    /**
     * Being inner, the holder reads the adapter's listeners directly; they are attached once per
     * holder, not on each bind.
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
            itemView.setOnLongClickListener(longClickListener)
        }
    }

}
