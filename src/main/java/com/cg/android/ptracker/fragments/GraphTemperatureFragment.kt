/*
 * Shows a chart of either temperature or weight on behalf of GraphActivity, which drives it
 * through the notifyView* methods. Once onViewCreated has found the chart container, it tells the
 * activity. The activity is then expected to call notifyViewInitialChartDataReady to build the
 * chart, then the line, scatter and bar setters, and finally notifyViewShowChart to place it on
 * screen. The two toggle buttons act as a pair where only one is checked; each click updates the
 * axis title and reports the choice back to the activity.
 */
package com.cg.android.ptracker.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.fragment.app.Fragment

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.GraphActivity
import com.cg.android.ptracker.managers.ChartManager
import com.cg.android.ptracker.model2.ChartBarEntry
import com.cg.android.ptracker.model2.ChartDotEntry
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.YAxis

import java.util.Date
import java.util.HashMap

class GraphTemperatureFragment : Fragment() {

    /**
     * Set by newInstance, and by onAttach when the system recreates the fragment. It must be
     * assigned before onViewCreated runs, or the first access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: GraphActivity

    /**
     * Stays null until notifyViewInitialChartDataReady runs, and the data setters do nothing while
     * it is null.
     */
    var chart: CombinedChart? = null
    lateinit var chartContainer: FrameLayout
    lateinit var temperatureToggleButton: ToggleButton
    lateinit var weightToggleButton: ToggleButton
    lateinit var yAXisTitleTextView: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a GraphActivity host is assigned here; with any other host the field keeps whatever
        // newInstance set.
        if (context is GraphActivity) activity = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_graph_temperature_weight,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        chartContainer = view.findViewById(R.id.temperatureChartContainer)
        // chartContainer is assigned before this notification, so a later notifyViewShowChart from
        // the activity has a container to add the chart to.
        activity.notifyViewTemperatureWeightFragmentCreated()

        yAXisTitleTextView = view.findViewById(R.id
            .temperatureYAxisTitleTextView)
        yAXisTitleTextView.text = getString(R.string.string_temperature)

        temperatureToggleButton = view.findViewById(R.id.temperatureToggleButton)
        temperatureToggleButton.setOnClickListener(temperatureToggleOnClickListener)

        weightToggleButton = view.findViewById(R.id.weightToggleButton)
        weightToggleButton.setOnClickListener(weightToggleOnClickListener)

    }

    /**
     * Both buttons' states are set explicitly, so a click on the already-checked button leaves it
     * checked and still notifies the activity.
     */
    private val temperatureToggleOnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            weightToggleButton.isChecked = false
            temperatureToggleButton.isChecked = true
            yAXisTitleTextView.text = getString(R.string.string_temperature)
            activity.notifyViewTemperatureFragmentTemperatureClicked()
        }
    }

    private val weightToggleOnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            weightToggleButton.isChecked = true
            temperatureToggleButton.isChecked = false
            yAXisTitleTextView.text = getString(R.string.string_weight)
            activity.notifyViewTemperatureFragmentWeightClicked()
        }
    }

    fun notifyViewInitialChartDataReady(
        maxX: Float,
        minY: Float,
        maxY: Float,
        chartMap: HashMap<Date, Int>
    ) {
        // Each call builds a new chart and replaces the previous one, so line, scatter or bar data
        // set on the old chart is not carried over.
        chart = ChartManager.inflateTemperatureCombinedChart(
            activity,
            maxX,
            minY,
            maxY,
            chartMap
        )
    }

    fun notifyViewTemperatureLineDataReady(
        temperatureLineEntries: ArrayList<ChartDotEntry>,
        colorResId: Int
    ) {
        // The line colour comes from the caller, while R.color.white is always passed as the
        // fourth argument.
        chart?.let { chartRef ->
            ChartManager.setTemperatureLineData(
                chartRef,
                temperatureLineEntries,
                colorResId,
                R.color.white
            )
        }
    }

    fun notifyViewPeriodDataReady(
        nursingDotEntries: ArrayList<ChartDotEntry>,
        minY: Float
    ) {
        chart?.let { chartRef ->
            ChartManager.setTemperaturePeriodScatterData(chartRef, nursingDotEntries, minY)
        }
    }

    fun notifyViewTemperatureBarDataReady(
        barEntries: ArrayList<ChartBarEntry>
    ) {
        chart?.let { chartRef ->
            ChartManager.setTemperatureBarData(chartRef, barEntries)
        }
    }

    fun notifyViewShowChart(startX: Int?) {

        // The chart shows at most 8 x-units at a time.
        chart?.setVisibleXRange(0f, 8f)

        var centerXPosition = 0f
        startX?.let {
            // Values above 8 are shifted back by one window width, so startX 20 centres on 12
            // while startX 8 or 5 is used as is; a null startX centres on 0.
            centerXPosition = if (it.toFloat() > 8f) {
                it.toFloat() - 8f
            } else {
                it.toFloat()
            }
        }

        // The view is centred on y = 110 on the left axis, whatever the minY and maxY given
        // earlier.
        chart?.centerViewTo(
            centerXPosition,
            110f,
            YAxis.AxisDependency.LEFT
        )
        // The container is emptied first so that repeated calls swap the chart in rather than
        // stacking views.
        chartContainer.removeAllViews()
        chartContainer.addView(chart)
    }

    companion object {
        fun newInstance(activity: GraphActivity): GraphTemperatureFragment {
            val fragment = GraphTemperatureFragment()
            // Sets the host directly, because onAttach only fills it in when the system recreates
            // the fragment.
            fragment.activity = activity
            return fragment
        }
    }
}
