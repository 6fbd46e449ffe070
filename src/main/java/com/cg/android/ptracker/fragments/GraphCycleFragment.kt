/*
 * Shows a bar chart of cycle data inside GraphActivity, and every step is driven by calls from
 * that activity. Once the view exists, the fragment notifies the activity.
 * notifyViewInitialBarChartDataReady then builds the chart, notifyViewBarChartDataReady fills it,
 * and notifyViewShowChart attaches it to the container. Until the chart has been built, the null
 * check on chart drops any data passed in.
 */
package com.cg.android.ptracker.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.GraphActivity
import com.cg.android.ptracker.managers.ChartManager
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model2.ChartBarEntry
import com.github.mikephil.charting.charts.BarChart

class GraphCycleFragment: Fragment() {

    companion object {

        fun newInstance(activity: GraphActivity): GraphCycleFragment {
            val graphCycleFragment = GraphCycleFragment()
            // Setting the activity here means it can be read before onAttach runs. onAttach
            // replaces it with the attached context when that context is a GraphActivity.
            graphCycleFragment.activity = activity
            return graphCycleFragment
        }
    }

    lateinit var activity: GraphActivity
    var chartContainer: FrameLayout? = null
    var chart: BarChart?  = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GraphActivity) activity = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates through the activity rather than the supplied inflater. The layout is the same
        // single-label one the duration graph uses.
        return LayoutInflater.from(activity).inflate(R.layout.fragment_graph_single_label, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        chartContainer = view.findViewById(R.id.singleLabelChartContainer)

        // chartContainer is assigned before this call, so a call back from the activity during the
        // notification finds the container ready.
        activity.notifyViewCycleFragmentCreated()

        val textView: TextView = view.findViewById(R.id.yAxisTitleTextView)
        textView.text = getString(R.string.string_cycle_graph)
    }

    // get called when the cycle fragment is created and the initial period data ready...
    fun notifyViewInitialBarChartDataReady(maxX: Float, maxY: Float, periods: List<Period>) {
        chart = ChartManager.inflateSimpleBarChart(activity, maxX, maxY, periods)
    }

    fun notifyViewBarChartDataReady(cycleBarEntryList: ArrayList<ChartBarEntry>) {
        chart?.let { ChartManager.setSimpleBarChartData(activity, it, cycleBarEntryList) }
    }

    fun notifyViewShowChart() {
        // Limits the visible window to at most 8 x-axis units, so a longer series scrolls instead
        // of being squeezed.
        chart?.setVisibleXRange(0f, 8f)
        chartContainer?.addView(this.chart)
    }
}
