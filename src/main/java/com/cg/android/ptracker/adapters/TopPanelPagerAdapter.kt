/*
 * Supplies three ViewPager pages, built from one layout: past periods, predicted periods and
 * fertile windows. When a page is instantiated it creates a new row adapter and stores it with its
 * RecyclerView, then tells MainActivity the page exists, and only after that can data pushed in
 * through the notifyView methods reach it. Until a page is built its adapter fields are null, and
 * those calls do nothing. Row clicks and long clicks go back to the activity with the Int held in
 * the row's tag. The predicted page's empty state is switched by finding views inside
 * predictedView.
 */
package com.cg.android.ptracker.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MainActivity
import com.cg.android.ptracker.model2.CalendarItemMonthFertilityModel
import com.cg.android.ptracker.model2.PastPeriodListModel
import com.cg.android.ptracker.utils.PeriodLogRecyclerView

class TopPanelPagerAdapter(var mainActivity: MainActivity): PagerAdapter() {
    /**
     * These stay null until their page is instantiated, and each new instantiation replaces the
     * adapter with a fresh one.
     */
    var pastPeriodAdapter: TopPanelPastRecyclerAdapter? = null
    var predictedPeriodAdapter: TopPanelPredictedRecyclerAdapter? = null
    var fertileRecyclerAdapter: TopPanelFertileRecyclerAdapter? = null

    private var pastRecyclerView: RecyclerView? = null
    private var predictedRecyclerView: RecyclerView? = null
    private var fertileRecyclerView: RecyclerView? = null

    /**
     * Holds the predicted page so the visibility methods can find views in it. It is set only when
     * that page is built.
     */
    var predictedView: View? = null

    /**
     * These positions line up with the three pages reported by getCount.
     */
    companion object {
        const val PAST_PERIOD_POS = 0
        const val PREDICTED_PERIOD_POS = 1
        const val FERTILE_PERIOD_POS = 2
    }

    /**
     * Each row's tag must hold an Int or the cast throws. These listeners are given to the row
     * adapters.
     */
    private val pastPeriodClickListener = object: View.OnClickListener {
        override fun onClick(view: View) {
            mainActivity.notifyViewPeriodItemClick(view.tag as Int)
        }
    }

    private val predictedPeriodClickListener = object: View.OnClickListener {
        override fun onClick(view: View) {
            mainActivity.notifyViewPredictedPeriodItemClick(view.tag as Int)
        }
    }

    /**
     * Returning true marks the long press as handled.
     */
    private val pastPeriodLongClickListener = object: View.OnLongClickListener {
        override fun onLongClick(view: View): Boolean {
            mainActivity.notifyViewPeriodItemLongClick(view.tag as Int)
            return true
        }
    }

    /**
     * instantiateItem returns the page view itself as the key, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun getCount() = 3

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var view: View? = null

        // Every call inflates a fresh page and a new adapter. The else branch runs only for a
        // position past the three known pages.
        when(position) {
            PAST_PERIOD_POS -> {
                view = LayoutInflater.from(mainActivity).inflate(R.layout.content_top_panel_pager_view, container, false).apply {
                    setupPastPeriodView(this)
                }
            }

            PREDICTED_PERIOD_POS -> {
                view = LayoutInflater.from(mainActivity).inflate(R.layout.content_top_panel_pager_view, container, false).apply {
                    setupPredictedPeriodView(this)
                }
            }

            FERTILE_PERIOD_POS -> {
                view = LayoutInflater.from(mainActivity).inflate(R.layout.content_top_panel_pager_view, container, false).apply {
                    setupFertilePeriodView(this)
                }
            }

            // Any other position falls back to the past period page
            else -> {
                view = LayoutInflater.from(mainActivity).inflate(R.layout.content_top_panel_pager_view, container, false).apply {
                    setupPastPeriodView(this)
                }
            }
        }

        // The page must be attached to the container before it is returned, and destroyItem
        // detaches it again.
        container.addView(view)
        return view!!
    }

    fun notifyViewPastPeriodSetup(pastPeriods: List<PastPeriodListModel>) {
        // The cast requires the caller to pass an ArrayList, and any other List implementation
        // throws ClassCastException.
        pastPeriodAdapter?.periods = pastPeriods as ArrayList<PastPeriodListModel>
    }

    fun notifyViewOfPredictedPeriodList(predictedPeriods: List<PastPeriodListModel>) {
        predictedPeriodAdapter?.periods = predictedPeriods as ArrayList<PastPeriodListModel>
        // With an empty list the overlay and the second message are shown and the recycler is
        // hidden. With a non-empty list only the recycler is shown. The title and the first
        // message are hidden in both cases.
        if (predictedPeriods.isEmpty()) {
            notifyViewSetPredictedOverlayVisibility(View.VISIBLE)
            notifyViewSetPredictedPregMsgVisibility(View.INVISIBLE)
            notifyViewSetPredictedPregnantVisibility(View.INVISIBLE)
            notifyViewSetPredictedPregMsg2Visibility(View.VISIBLE)
            notifyViewSetPredictedRecyclerVisibility(View.INVISIBLE)
        }
        else {
            notifyViewSetPredictedOverlayVisibility(View.INVISIBLE)
            notifyViewSetPredictedPregMsgVisibility(View.INVISIBLE)
            notifyViewSetPredictedPregMsg2Visibility(View.INVISIBLE)
            notifyViewSetPredictedPregnantVisibility(View.INVISIBLE)
            notifyViewSetPredictedRecyclerVisibility(View.VISIBLE)
        }
    }

    fun notifyViewFertilitiesSetup(fertilities: ArrayList<CalendarItemMonthFertilityModel>) {
        // Does nothing before the fertile page exists. The adapter keeps the given list itself, so
        // the caller's later edits show only after the next refresh.
        fertileRecyclerAdapter?.let {
            it.fertilities = fertilities
        }
    }

    private fun setupPastPeriodView(pastView: View): View {
        pastPeriodAdapter = TopPanelPastRecyclerAdapter(mainActivity, pastPeriodClickListener, pastPeriodLongClickListener)
        pastRecyclerView = pastView.findViewById<PeriodLogRecyclerView>(com.cg.android.R.id.topPanelRecyclerView).apply {
            adapter = pastPeriodAdapter
            layoutManager = LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false)
        }
        // The activity is told only after the adapter is attached, so data it pushes back in
        // response lands in the adapter instead of hitting the null check.
        mainActivity.notifyPresenterPastPeriodViewCreated()
        return pastView
    }

    private fun setupPredictedPeriodView(predictedView: View): View {
        // Stored first so the visibility methods work on this page as soon as the activity is
        // notified below.
        this.predictedView = predictedView
        predictedPeriodAdapter = TopPanelPredictedRecyclerAdapter(mainActivity, predictedPeriodClickListener)
        predictedRecyclerView = predictedView.findViewById<PeriodLogRecyclerView>(com.cg.android.R.id.topPanelRecyclerView).apply {
            adapter = predictedPeriodAdapter
            layoutManager = LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false)
        }
        mainActivity.notifyPresenterPredictedPeriodViewCreated()
        return predictedView
    }

    private fun setupFertilePeriodView(fertileView: View): View {
        fertileRecyclerAdapter = TopPanelFertileRecyclerAdapter(mainActivity)

        // Hides the duration and cycle header labels to match the columns the fertile rows hide.
        fertileView.findViewById<TextView>(com.cg.android.R.id.durationLabelTextView).visibility = View.INVISIBLE
        fertileView.findViewById<TextView>(com.cg.android.R.id.cycleLabelTextView).visibility = View.INVISIBLE

        fertileRecyclerView = fertileView.findViewById<PeriodLogRecyclerView>(com.cg.android.R.id.topPanelRecyclerView).apply {
            adapter = fertileRecyclerAdapter
            layoutManager = LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false)
        }
        mainActivity.notifyPresenterFertileViewCreated()
        return fertileView
    }

    /**
     * The view is looked up on every call, and nothing happens if the predicted page is not built
     * yet or the id is not found.
     */
    fun notifyViewSetPredictedOverlayVisibility(visibility: Int) {
        predictedView?.let {
            it.findViewById<View>(com.cg.android.R.id.topPanelOverlayView)?.let { v ->
                v.visibility = visibility
            }
        }
    }

    fun notifyViewSetPredictedPregnantVisibility(visibility: Int) {
        predictedView?.let {
            it.findViewById<TextView>(com.cg.android.R.id.noDataTitleTextView)?.let { v ->
                v.visibility = visibility
            }
        }
    }

    fun notifyViewSetPredictedPregMsgVisibility(visibility: Int) {
        predictedView?.let {
            it.findViewById<TextView>(com.cg.android.R.id.noDataMsgTextView)?.let { v ->
                v.visibility = visibility
            }
        }
    }

    fun notifyViewSetPredictedPregMsg2Visibility(visibility: Int) {
        predictedView?.let {
            it.findViewById<TextView>(com.cg.android.R.id.noDataMsg2TextView)?.let { v ->
                v.visibility = visibility
            }
        }
    }

    fun notifyViewSetPredictedRecyclerVisibility(visibility: Int) {
        predictedView?.let {
            it.findViewById<PeriodLogRecyclerView>(com.cg.android.R.id.topPanelRecyclerView)?.let { v ->
                v.visibility = visibility
            }
        }
    }

    /**
     * Starts at position and passes the adapter's whole itemCount as the length of the range.
     */
    fun notifyViewPastPeriodItemRangeChanged(position: Int) {
        pastPeriodAdapter?.let {
            it.notifyItemRangeChanged(position, it.itemCount)
        }
    }

    /**
     * Only sends the removal event, so the adapter's data must already be missing that row.
     */
    fun notifyViewPastPeriodItemRemoved(position: Int) {
        pastPeriodAdapter?.let {
            it.notifyItemRemoved(position)
        }
    }

    /**
     * Returns null until the matching page has been instantiated.
     */
    fun notifyViewGetPastRecycler(): RecyclerView? {
        return pastRecyclerView
    }

    fun notifyViewGetPredictedRecycler(): RecyclerView? {
        return predictedRecyclerView
    }

    fun notifyViewGetFertileRecycler(): RecyclerView? {
        return fertileRecyclerView
    }

    /**
     * With as?, an object that is not a View is passed on as null.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as? View)
    }
}
