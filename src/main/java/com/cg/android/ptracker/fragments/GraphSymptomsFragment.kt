/*
 * Shows a chart for one chosen symptom next to a two-column grid of symptoms, all driven by
 * GraphActivity. onViewCreated wires the header image and text to report taps to the activity,
 * sets up the grid and its adapter, finds the chart container, and then tells the activity the
 * view is ready. The activity pushes symptom lists, header updates and grid visibility changes
 * through the notify methods. The chart follows the same order as the period chart: it is built
 * from initial data, gets line, scatter and bar layers only if it exists, and is then placed in
 * the container by notifyViewShowChart.
 */
package com.cg.android.ptracker.fragments

import android.graphics.drawable.Drawable
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.GraphActivity
import com.cg.android.ptracker.adapters.SymptomChartRecyclerAdapter
import com.cg.android.ptracker.managers.ChartManager
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model2.ChartBarEntry
import com.cg.android.ptracker.model2.ChartDotEntry
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.YAxis
import java.util.Date

class GraphSymptomsFragment : Fragment() {

    /**
     * Only stored, by notifyViewSetSelectedSymptom; nothing in this class reads it, and reading it
     * before that call throws.
     */
    lateinit var symptom: Symptom

    // Fragment already declares getActivity(), so the getter gets its own JVM name
    @get:JvmName("getActivity_2")
    lateinit var activity: GraphActivity
    /**
     * Created in onViewCreated, so notifyViewSetSymptomData throws if it is called before the view
     * exists.
     */
    lateinit var adapter: SymptomChartRecyclerAdapter
    lateinit var chartContainer: FrameLayout
    var chart: CombinedChart? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GraphActivity) activity = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_graph_symptoms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The image and the text share one listener, so tapping either one has the same effect.
        view.findViewById<ImageView>(com.cg.android.R.id.symptomChartImageView).setOnClickListener(onSymptomClickListener)
        view.findViewById<TextView>(com.cg.android.R.id.symptomChartTextView).setOnClickListener(onSymptomClickListener)

        // Two columns, scrolling vertically and not reversed.
        view.findViewById<RecyclerView>(com.cg.android.R.id.symptomsChartRecyclerView).layoutManager = GridLayoutManager(activity,2, androidx.recyclerview.widget.RecyclerView.VERTICAL, false)
        adapter = SymptomChartRecyclerAdapter(activity)
        view.findViewById<RecyclerView>(com.cg.android.R.id.symptomsChartRecyclerView).adapter = adapter

        chartContainer = view.findViewById(com.cg.android.R.id.symptomsChartContainer)

        activity.notifyViewSymptomFragmentCreated()
    }

    fun notifyViewSetSymptomData(symptoms: List<Symptom>, drawableMap: Map<String, Drawable>) {
        // The drawable map is assigned before the list, so it is already in place when the adapter
        // receives the symptoms.
        adapter.symptomDrawableMap = drawableMap
        adapter.symptoms = symptoms
    }

    fun notifyViewSetSelectedSymptom(symptom: Symptom) {
        this.symptom = symptom
    }

    fun notifyViewUpdateSymptomImageView(drawable: Drawable) {
        // The safe call on view makes this a no-op before onCreateView and after the view is
        // destroyed, and the same holds for the other view lookups here.
        view?.findViewById<ImageView>(com.cg.android.R.id.symptomChartImageView)?.setImageDrawable(drawable)
    }

    fun notifyViewUpdateSymptomTextView(text: String) {
        view?.findViewById<TextView>(com.cg.android.R.id.symptomChartTextView)?.text = text
    }

    fun notifyViewInitialChartDataReady(maxX: Float, chartMap: HashMap<Date, Int>) {
        // Replaces any earlier chart, and the new one stays off screen until notifyViewShowChart
        // adds it.
        chart = ChartManager.inflateSymptomCombinedChart(activity, maxX, chartMap)
    }

    fun notifyViewSymptomLineDataReady(temperatureLineEntries: ArrayList<ChartDotEntry>, colorResId: Int) {
        chart?.let {
            // Unlike the period chart, this call passes a second color, white, after the line
            // color.
            ChartManager.setTemperatureLineData(it, temperatureLineEntries, colorResId, R.color.colorWhite)
        }
    }

    fun notifyViewPeriodDataReady(nursingDotEntries: ArrayList<ChartDotEntry>, minY: Float) {
        chart?.let {
            ChartManager.setTemperaturePeriodScatterData(it, nursingDotEntries, minY)
        }
    }

    fun notifyViewPeriodBarDataReady(barEntries: ArrayList<ChartBarEntry>) {
        chart?.let {
            ChartManager.setTemperatureBarData(it, barEntries)
        }
    }

    fun notifyViewHideRecyclerView() {
        // INVISIBLE keeps the grid's space in the layout, unlike GONE.
        view?.findViewById<RecyclerView>(com.cg.android.R.id.symptomsChartRecyclerView)?.visibility = View.INVISIBLE
    }

    fun notifyViewShowRecyclerView() {
        view?.findViewById<RecyclerView>(com.cg.android.R.id.symptomsChartRecyclerView)?.visibility = View.VISIBLE
    }

    fun notifyViewDisableChartTouchEvents() {
        // Nothing in this class turns touch back on for the current chart.
        chart?.setTouchEnabled(false)
    }

    fun notifyViewShowChart(startX: Int?) {
        // Only 8 x units are visible at once here, against 28 on the period chart; a null startX
        // centers the view on 0.
        chart?.setVisibleXRange(0f, 8f)
        chart?.centerViewTo(startX?.toFloat() ?: 0f, 0f, YAxis.AxisDependency.LEFT)
        // The container is cleared before adding because a view can have only one parent.
        chartContainer.removeAllViews()
        chartContainer.addView(chart)
    }

    /**
     * A property initializer runs during construction, so the listener already exists when
     * onViewCreated uses it, even though it is declared below.
     */
    val onSymptomClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            activity.notifyViewSymptomClicked()
        }
    }

    companion object {

        /**
         * Sets activity directly; a fragment recreated by the system gets it from onAttach
         * instead.
         */
        fun newInstance(activity: GraphActivity): GraphSymptomsFragment {
            val fragment = GraphSymptomsFragment()
            fragment.activity = activity
            return fragment
        }
    }

}
