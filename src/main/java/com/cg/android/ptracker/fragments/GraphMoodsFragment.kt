/*
 * Shows a moods bar chart for GraphActivity, with clickable start and end date labels and a
 * calendar overlay. Date clicks go to the activity, which pushes the label text and Date back
 * through notifyViewUpdateStartDate and notifyViewUpdateEndDate. Each Date is kept in its label's
 * tag and read back by getStartDate and getEndDate. The calendar is added as a child fragment in
 * moodsCalendarContainer, while calendarContainer's visibility is set separately. The chart is
 * built by notifyViewSetupInitialChart, filled by notifyViewSetMoodsBarData, and displayed by
 * notifyViewShowChart.
 */
package com.cg.android.ptracker.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.GraphActivity
import com.cg.android.ptracker.managers.ChartManager
import com.cg.android.ptracker.model.Mood
import com.cg.android.ptracker.model2.ChartBarEntry
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.YAxis

import java.util.Date

class GraphMoodsFragment: Fragment() {

    companion object {

        /**
         * Create through this method: the lateinit activity is set here (and again in onAttach) and
         * read by the listeners and lifecycle callbacks.
         */
        fun newInstance(activity: GraphActivity): GraphMoodsFragment {
            val moodsFragment = GraphMoodsFragment()
            moodsFragment.activity = activity

            return moodsFragment
        }
    }

    var isStart = false
    /**
     * Kept from onViewCreated so the date setters and getters can find their labels later.
     */
    lateinit var moodsView: View
    lateinit var activity: GraphActivity
    lateinit var container: FrameLayout
    var chart: BarChart? = null
    // absorbs touches while the calendar is shown; a click on it removes the calendar
    lateinit var calendarContainer: ConstraintLayout
    /**
     * Holds the last calendar shown so notifyViewRemoveCalendarFragment can remove it. It is not
     * cleared after removal.
     */
    var calendarFragment: Fragment? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GraphActivity) {
            activity = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val moodsView: View = inflater.inflate(R.layout.fragment_graph_moods, container, false)

        return moodsView
    }

    // listen for start or enddate clicks
    private val  startDateClickListener = View.OnClickListener {
        activity.notifyViewStartDateClicked()
    }

    private val endDateClickListener = View.OnClickListener {
        activity.notifyViewEndDateClicked()
    }

    // when calendar container visible, want to absorb clicks so
    //...it's not interrupted.
    // Clicks it receives hide it and remove the calendar fragment.
    private val calendarContainerListener = View.OnClickListener {
        notifyViewRemoveCalendarFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        calendarContainer = view.findViewById(R.id.calendarContainer)
        // Wired before the activity is notified, so the overlay already responds when the activity
        // shows a calendar.
        calendarContainer.setOnClickListener(calendarContainerListener)

        moodsView = view
        container = view.findViewById(R.id.moodsChartContainer)

        // set listeners for the date label views
        val startDateClickableTextView: TextView = view.findViewById(R.id.startDateTextView)
        startDateClickableTextView.setOnClickListener(startDateClickListener)

        val endDateClickableTextView: TextView = view.findViewById(R.id.endDateTextView)
        endDateClickableTextView.setOnClickListener(endDateClickListener)

        // tell the activity the moodsView is set up
        activity.notifyViewMoodsFragmentCreated()
    }

    fun notifyViewUpdateStartDate(dateString: String, date: Date) {
        val startDateTextView: TextView = moodsView.findViewById(R.id.startDateTextView)
        startDateTextView.text = dateString
        // Storing the Date in the tag lets getStartDate return it without parsing dateString.
        startDateTextView.tag = date
    }

    fun notifyViewUpdateEndDate(dateString: String, date: Date) {
        val endDateTextView: TextView = moodsView.findViewById(R.id.endDateTextView)
        endDateTextView.text = dateString
        endDateTextView.tag = date
    }

    fun notifyViewShowCalendarFragment(fragment: Fragment, tag: String) {
        this.calendarFragment = fragment
        val transaction = childFragmentManager.beginTransaction()
        // The tag lets getFragmentByTag find this fragment later. calendarContainer's visibility
        // is not changed here and must be set through notifyViewSetCalendarContainerVisibility.
        transaction.add(R.id.moodsCalendarContainer, fragment, tag).commit()
    }

    fun getFragmentByTag(tag: String): CalendarDialogFragment? {
        val fm = childFragmentManager.findFragmentByTag(tag)
        // Returns null when no fragment has the tag, or when the fragment found is not a
        // CalendarDialogFragment.
        return fm as? CalendarDialogFragment
    }

    fun notifyViewSetCalendarContainerVisibility(visibility: Int) {
        calendarContainer.visibility = visibility
    }

    fun notifyViewRemoveCalendarFragment() {
        // The container is hidden even when no calendar has been shown.
        notifyViewSetCalendarContainerVisibility(View.GONE)

        if (null != calendarFragment) {
            childFragmentManager.beginTransaction().remove(calendarFragment as Fragment).commit()
        }
    }

    fun getEndDate(): Date {
        val endDateTextView: TextView = moodsView.findViewById(R.id.endDateTextView)
        // Only notifyViewUpdateEndDate sets this tag, so it must run first for the cast to
        // succeed.
        return endDateTextView.tag as Date
    }

    fun getStartDate(): Date {
        val startDateTextView: TextView = moodsView.findViewById(R.id.startDateTextView)
        // Likewise, this needs notifyViewUpdateStartDate to have set the tag.
        return startDateTextView.tag as Date
    }

    fun notifyViewSetupInitialChart(moods: List<Mood>) {
        chart = ChartManager.inflateMoodsBarChart(activity, moods)
    }

    // sets the moods data on the chart, if the chart exists
    fun notifyViewSetMoodsBarData(moodsData: List<ChartBarEntry>) {
        chart?.let {
            ChartManager.setMoodsBarChartData(activity, it, moodsData as ArrayList<ChartBarEntry>)
        }
    }

    fun notifyViewShowChart(startX: Int) {
        // Shows at most 7 x units and centres the view on startX at y 100 on the left axis. For
        // example, startX 10 puts entry 10 in the middle of the window.
        chart?.setVisibleXRange(0f, 7f)
        chart?.centerViewTo(startX.toFloat(), 100f, YAxis.AxisDependency.LEFT)
        // Clearing the container first lets this be called again for a new chart without stacking
        // old chart views.
        container.removeAllViews()
        container.addView(chart)
    }
}
