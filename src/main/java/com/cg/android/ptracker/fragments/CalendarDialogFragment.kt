/*
 * Shows the period calendar as a vertical list inside a dialog, with the host GraphActivity acting
 * as Context, as the adapter's listener and as the route to its presenter. When the view is
 * created, the list gets its height from the presenter. Idle and drag scroll states are then
 * forwarded to the presenter as they occur. The last setup step asks the presenter to send
 * calendar data. Two public methods show or hide month row text by handing the adapter's
 * viewHolderMap to SLViewUtils.
 */
package com.cg.android.ptracker.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.GraphActivity
import com.cg.android.ptracker.adapters.PeriodCalendarRecyclerAdapter
import com.cg.android.ptracker.utils.SLViewUtils

/**
 * Created through newInstance. graphActivity is also set from the host activity in onAttach, so it
 * is set before onCreateView runs when the system re-creates the fragment.
 */
class CalendarDialogFragment : DialogFragment() {

    lateinit var graphActivity: GraphActivity
    lateinit var recyclerView: RecyclerView
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var adapter: PeriodCalendarRecyclerAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GraphActivity) {
            graphActivity = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_calendar_dialog, container, false)
        setupRecycler(view)

        return view
    }

    private fun setupRecycler(view: View) {
        // The activity must also implement PeriodCalendarRecyclerAdapter.PeriodCalendarListener,
        // or this cast throws ClassCastException.
        adapter = PeriodCalendarRecyclerAdapter(graphActivity as Context, graphActivity as PeriodCalendarRecyclerAdapter.PeriodCalendarListener)
        recyclerView = view.findViewById(com.cg.android.R.id.calendarDialogRecyclerView)
        recyclerView.apply {
            /* Remove flickering effect */
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            linearLayoutManager = LinearLayoutManager(graphActivity as Context, LinearLayoutManager.VERTICAL, false)
            layoutManager = linearLayoutManager
            // The qualified this picks the fragment's adapter field; a bare adapter inside apply
            // would refer to the RecyclerView's own property.
            adapter = this@CalendarDialogFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Only IDLE and DRAGGING reach the presenter; SETTLING after a fling is
                    // ignored until the list comes to rest as IDLE.
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            /* Sync view with presenter */
                            graphActivity.presenter.notifyPresenterOfPeriodCalendarScrollStateIdle()
                        }
                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            /* Sync view with presenter */
                            graphActivity.presenter.notifyPresenterOfPeriodCalendarScrollStateDragging()
                        }
                    }
                }
            })

            /* Height is supplied by the presenter */
            layoutParams.height = graphActivity.presenter.getCalendarMonthRecyclerViewHeight()
        }

        /* Notify presenter to pass data to view */
        graphActivity.presenter.notifyPresenterCalendarDataRequest()
    }

    /**
     * Both methods read adapter, so they may only run after onCreateView has built it.
     */
    fun notifyViewOfDisplayMonthRowText() {
        SLViewUtils.notifyViewOfDisplayMonthRowText(adapter.viewHolderMap)
    }

    fun notifyViewOfHideMonthRowText() {
        SLViewUtils.notifyViewOfHideMonthRowText(adapter.viewHolderMap)
    }

    companion object {

        /**
         * Sets graphActivity directly, so the field is usable before onAttach runs.
         */
        fun newInstance(context: GraphActivity) = CalendarDialogFragment().apply {
            graphActivity = context
        }
    }
}
