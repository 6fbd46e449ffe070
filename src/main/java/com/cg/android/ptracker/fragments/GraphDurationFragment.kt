/*
 * Shows a bar chart of period durations inside GraphActivity, with the same call sequence as the
 * cycle graph. After the view is created, notifyViewInitialBarChartDataReady builds the chart from
 * the periods and axis maxima. notifyViewBarChartDataReady then sets the bar entries, and
 * notifyViewShowChart places the chart in singleLabelChartContainer. Bar data that arrives before
 * the chart is built is ignored by the null check.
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

/**
 * when GraphDurationFragment's view is created, it notifies the activity via notifyViewDurationFragmentCreated
 */
class GraphDurationFragment: Fragment() {

    companion object {

        fun newInstance(activity: GraphActivity): GraphDurationFragment {

            val graphDurationFragment = GraphDurationFragment()
            // The activity is assigned at creation and again in onAttach, because onCreateView and
            // onViewCreated both depend on it being set.
            graphDurationFragment.activity = activity

            return graphDurationFragment
        }
    }

    lateinit var activity: GraphActivity
    var chartContainer: FrameLayout? = null
    var chart: BarChart?  = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GraphActivity) {
            activity = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates through the activity rather than the supplied inflater, using the layout shared
        // with the cycle graph. Only the y-axis title set in onViewCreated tells the two apart.
        return LayoutInflater.from(activity).inflate(R.layout.fragment_graph_single_label, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Looked up before the activity is notified, so any call from the activity during that
        // notification sees a non-null container.
        chartContainer = view.findViewById(R.id.singleLabelChartContainer)

        activity.notifyViewDurationFragmentCreated()

        val textView: TextView = view.findViewById(R.id.yAxisTitleTextView)
        // The shared layout's y-axis title is switched to the duration header here.
        textView.text = getString(R.string.string_duration_header)
    }

    // can call when GraphDurationFragment created and initial data for Periods ready...
    fun notifyViewInitialBarChartDataReady(maxX: Float, maxY: Float, periods: List<Period>) {
        chart = ChartManager.inflateSimpleBarChart(activity, maxX, maxY, periods)
    }

    // called to process data for bar chart entries
    fun notifyViewBarChartDataReady(durationBarEntryList: ArrayList<ChartBarEntry>) {
        chart?.let {
            ChartManager.setSimpleBarChartData(activity, it, durationBarEntryList)
        }
    }

    fun notifyViewShowChart() {
        // Limits the visible window to at most 8 x-axis units. For example, with 20 bars only 8
        // are in view at a time and the rest are reached by scrolling.
        chart?.setVisibleXRange(0f, 8f)
        chartContainer?.addView(this.chart)
    }
}
