/*
 * Hosts the scrollable calendar list inside CalendarActivity. The list is an outer RecyclerView
 * whose adapter holds a mutable list of CalendarListModel items. Close, menu and today buttons
 * forward their clicks to the activity. onCreateView resolves calendarActivity before the status
 * bar sizing, recycler setup and listener setup, since each of them reads it. Scrolling reports
 * the first fully visible position and the scroll direction to the activity, which can then
 * replace the list, prepend or append items, or jump or smooth-scroll through the public methods
 * here.
 */
package com.cg.android.ptracker.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.CalendarActivity
import com.cg.android.ptracker.adapters.CalendarListOutterRecyclerAdapter
import com.cg.android.ptracker.model2.CalendarListModel
import com.cg.android.ptracker.utils.SLViewUtils

class CalendarListFragment : Fragment() {

    lateinit var outterLayoutManager: LinearLayoutManager
    lateinit var outterRecyclerAdapter: CalendarListOutterRecyclerAdapter
    lateinit var calendarActivity: CalendarActivity
    lateinit var outterRecyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_calendar_list, container, false)

        calendarActivity = activity as CalendarActivity
        adjustLayoutsForTransparentStatusBar(view)
        initRecycler(view)
        initListeners(view)
        return view
    }

    /**
     * Sizes the placeholder view at the top of the layout to the real status bar height in pixels,
     * so the content below starts beneath the transparent status bar.
     */
    private fun adjustLayoutsForTransparentStatusBar(rootView: View) {
        val fakeStatusBar: View = rootView.findViewById(com.cg.android.R.id.fakeStatusBarCalendarList)


        /* Change height of fake status bar */
        val statusHeight = SLViewUtils.retrieveStatusBarHeight(calendarActivity)
        fakeStatusBar.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
            statusHeight)
    }

    private fun initListeners(rootView: View) {
        val listCloseButton: ImageView = rootView.findViewById(com.cg.android.R.id.calListCloseButton)
        listCloseButton.setOnClickListener { calendarActivity.notifyActivityOfCloseButtonClick() }
        val listMenuButton: ImageView = rootView.findViewById(com.cg.android.R.id.calListMenuButton)
        listMenuButton.setOnClickListener { calendarActivity.notifyActivityOfListMenuButtonClick() }
        val listTodayButton: ConstraintLayout = rootView.findViewById(com.cg.android.R.id.calListTodayButton)
        listTodayButton.setOnClickListener { calendarActivity.notifyActivityOfListTodayButtonClick() }
    }

    private fun initRecycler(rootView: View) {
        outterLayoutManager = LinearLayoutManager(calendarActivity)
        outterRecyclerAdapter = CalendarListOutterRecyclerAdapter(this)
        outterRecyclerView = rootView.findViewById(com.cg.android.R.id.calListOutterRecyclerView)
        outterRecyclerView.layoutManager = outterLayoutManager
        outterRecyclerView.adapter = outterRecyclerAdapter
        outterRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                /* Prevent firing when initializing adapter */
                if (calendarActivity.isInitialized) {
                    // This is NO_POSITION (-1) when no item is fully on screen, for example when a
                    // single row is taller than the list.
                    val firstComVisiblePos: Int = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()

                    /* Prevent NO_POSITION from firing */
                    if (firstComVisiblePos != RecyclerView.NO_POSITION) {
                        when {
                            // A positive dy means the content moved up as the user scrolls toward
                            // later items. A dy of 0 or less goes to the Bottom branch, and that
                            // includes layout-triggered calls that pass dy 0.
                            dy > 0 -> {
                                /* Scrolling Top */
                                calendarActivity.notifyActivityOfListAdapterPositionChangeTop(firstComVisiblePos)
                            }
                            else -> {
                                /* Scrolling Bottom */
                                calendarActivity.notifyActivityOfListAdapterPositionChangeBottom(firstComVisiblePos)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Swaps the adapter's list reference, so later append calls mutate newList itself;
     * notifyDataSetChanged rebinds every row.
     */
    fun updateAdapterList(newList: MutableList<CalendarListModel>) {
        outterRecyclerAdapter.calendarListModelList = newList
        outterRecyclerAdapter.notifyDataSetChanged()
    }

    fun appendToEndOfAdapter(newList: List<CalendarListModel>) {
        // The size is read before addAll, so it is the index where the inserted range starts; with
        // 12 items and 6 new ones, the notified range is 12 to 17.
        val mainListSize = outterRecyclerAdapter.calendarListModelList.size
        outterRecyclerAdapter.calendarListModelList.addAll(newList)

        /* notify adapter */
        outterRecyclerAdapter.notifyItemRangeInserted(mainListSize, newList.size)
    }

    fun appendToStartOfAdapter(newList: List<CalendarListModel>) {
        // Prepending shifts every existing item up by newList.size; after adding 6, the item at
        // position 3 is at position 9.
        outterRecyclerAdapter.calendarListModelList.addAll(0, newList)

        /* notify adapter */
        outterRecyclerAdapter.notifyItemRangeInserted(0, newList.size)
    }

    fun setPosition(position: Int) {
        outterRecyclerView.scrollToPosition(position)
    }

    fun smoothScrollToPosition(position: Int) {
        outterRecyclerView.smoothScrollToPosition(position)
    }

    /**
     * Returns NO_POSITION when no row is fully visible.
     */
    fun getOutterRecyclerFirstComVisiblePosition(): Int {
        return outterLayoutManager.findFirstCompletelyVisibleItemPosition()
    }

    /**
     * Returns the adapter's live list, not a copy; any change made to it without a notify call
     * leaves the RecyclerView out of sync.
     */
    fun getOutterList(): MutableList<CalendarListModel> {
        return outterRecyclerAdapter.calendarListModelList
    }

}
