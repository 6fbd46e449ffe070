/*
 * Shows the period and fertility chart for GraphActivity, which drives it step by step. Once the
 * view exists, onViewCreated finds the chart container and tells the activity. The activity then
 * calls notifyViewInitialChartDataReady to build the chart, feeds it layers through the other
 * notify methods, and finally calls notifyViewShowChart to place it in the container. The
 * container and the chart are the only state these calls share.
 */
package com.cg.android.ptracker.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.GraphActivity
import com.cg.android.ptracker.managers.ChartManager
import com.cg.android.ptracker.model2.ChartBarEntry
import com.cg.android.ptracker.model2.ChartDotEntry
import com.cg.android.ptracker.model2.ChartLimitLine
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.YAxis

class GraphPeriodFragment : Fragment() {

    // Fragment already declares getActivity(), so the getter gets its own JVM name
    @get:JvmName("getActivity_2")
    lateinit var activity: GraphActivity

    /**
     * Set in onViewCreated, so calling notifyViewShowChart before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var chartContainer: FrameLayout
    /**
     * Null until notifyViewInitialChartDataReady runs, and every layer setter below skips silently
     * while it is null.
     */
    var chart: CombinedChart? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only set when the host is a GraphActivity; otherwise it keeps the value from
        // newInstance, or stays uninitialized and onViewCreated throws.
        if (context is GraphActivity) activity = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_graph_period, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        chartContainer = view.findViewById(com.cg.android.R.id.fertilityChartContainer)

        // Called after chartContainer is assigned, so the activity can start sending chart data
        // that notifyViewShowChart will need the container for.
        activity.notifyViewFertilityFragmentCreated()
    }

    fun notifyViewInitialChartDataReady(xAxisValueMap: HashMap<Float, Int>, maxX: Int, minY: Float, maxY: Float) {
        // Replaces any earlier chart, and the new one stays off screen until notifyViewShowChart
        // adds it.
        chart = ChartManager.inflateFertilityChart(activity, xAxisValueMap, maxX, minY, maxY)
    }

    fun notifyViewScatterDataReady(periodEntryList: ArrayList<ChartDotEntry>,
                                   dryDotEntries: ArrayList<ChartDotEntry>,
                                   eggWhiteDotEntries: ArrayList<ChartDotEntry>,
                                   stickyDotEntries: ArrayList<ChartDotEntry>) {
        chart?.let {
            ChartManager.setScatterData(activity, it, periodEntryList, dryDotEntries, eggWhiteDotEntries, stickyDotEntries)
        }
    }

    fun notifyViewFertilityDataReady(fertilityBarEntries: ArrayList<ChartBarEntry>,
                                     ovulationBarEntry: java.util.ArrayList<ChartBarEntry>) {
        chart?.let {
            ChartManager.setFertilityData(activity, it, fertilityBarEntries, ovulationBarEntry)
        }
    }

    fun notifyViewTemperatureLineDataReady(temperatureLineEntries: ArrayList<ChartDotEntry>) {
        chart?.let {
            ChartManager.setTemperatureLineData(it, temperatureLineEntries, R.color.temperature_line_fertility)
        }
    }

    fun notifyViewLimitLineDataReady(limitLines: ArrayList<ChartLimitLine>) {
        chart?.let {
            ChartManager.setLimitLineData(it, limitLines)
        }
    }

    fun notifyViewShowChart(xCenterValue: Float) {
        // A view can have only one parent, so clearing the container first lets the same or a new
        // chart be shown again without a duplicate child.
        chartContainer.removeAllViews()
        // Shows at most 28 x units at once, so longer data scrolls horizontally.
        chart?.setVisibleXRange(0f, 28f)
        chart?.centerViewTo(xCenterValue, 0f, YAxis.AxisDependency.LEFT)
        chartContainer.addView(chart)
    }

    companion object {

        /**
         * Sets activity directly; a fragment recreated by the system gets it from onAttach
         * instead.
         */
        fun newInstance(activity: GraphActivity): GraphPeriodFragment {
            val fragment = GraphPeriodFragment()
            fragment.activity = activity
            return fragment
        }

    }

}
