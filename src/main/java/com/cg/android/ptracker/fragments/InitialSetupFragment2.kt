/*
 * A setup screen that shows a scrolling calendar of week rows, two radio buttons for a start and
 * an end date, and a duration field, and passes the user's choices to the host
 * InitialSetupActivity. onCreateView inflates the layout and preselects the start button. It waits
 * for the first layout pass to build the recycler, then asks the activity for month data. The
 * activity and its presenter send results back through updateAdapterList, setRecyclerPosition and
 * the text and tag setters. Chosen dates and the duration are kept as view tags, and
 * getViewHashMap reads them back.
 */
package com.cg.android.ptracker.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.InitialSetupActivity
import com.cg.android.ptracker.adapters.PeriodCalendarRecyclerAdapter
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarModelWeek
import com.cg.android.ptracker.utils.SLViewUtils
import java.util.Date

class InitialSetupFragment2 : Fragment() {

    var rootView: View? = null
    /**
     * Assigned only in initRecycler, which runs on the first layout pass, so methods that touch
     * the adapter throw UninitializedPropertyAccessException if called before then.
     */
    lateinit var adapter: PeriodCalendarRecyclerAdapter
    lateinit var activity: InitialSetupActivity
    /**
     * Row height in pixels handed to the adapter through monthlyCalendarListener; it stays 0 until
     * initRecycler measures the recycler.
     */
    var cellHeight = 0
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var recyclerView: RecyclerView

    companion object {
        fun newInstance(): InitialSetupFragment2 {
            return InitialSetupFragment2()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_initial_setup_fragment_2, container, false)
        // Throws ClassCastException if this fragment is hosted by any other activity type.
        activity = getActivity() as InitialSetupActivity
        // The non-null local shadows the field, so the listeners below work with a value that
        // can't be null.
        val rootView = rootView!!

        val radioGroup = rootView.findViewById<RadioGroup>(R.id.startEndRadioGroup)
        val startRadioButton = rootView.findViewById<RadioButton>(R.id.startRadioButton)
        // The button is checked before the change listener is attached, so this first selection
        // does not call the activity.
        radioGroup.check(startRadioButton.id)

        val startEndRadioGroup = rootView.findViewById<RadioGroup>(R.id.startEndRadioGroup)
        startEndRadioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // checkedId is the view id of the newly checked button, and this also fires when
                // selectRadioButtonFromGroup changes the selection in code.
                activity.notifyActivityOfRadioGroupChange(checkedId)
            }
        })

        // The recycler is set up once the layout is measured, so its height is known
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                initRecycler(rootView)
                // Month data is requested only after initRecycler has created the adapter, so
                // updateAdapterList has an adapter to fill when the data comes back.
                activity.notifyActivityOfCalendarMonthDataRequest()
                // Removing the listener makes this block run once. Without it, every later
                // relayout would build another adapter and add another scroll listener.
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        return rootView
    }

    private fun initRecycler(rootView: View) {
        val calendarRecycler = rootView.findViewById<View>(R.id.periodCalendarRecycler)
        // Each calendar row takes a fifth of the recycler's height
        cellHeight = calendarRecycler.height / 5
        recyclerView = rootView.findViewById(R.id.periodCalendarRecycler)
        adapter = PeriodCalendarRecyclerAdapter(
            activity.applicationContext,
            monthlyCalendarListener
        )
        linearLayoutManager =
            LinearLayoutManager(activity.applicationContext, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.layoutManager = linearLayoutManager
        // LinearSnapHelper lines a row up with the recycler's center after a fling.
        // attachToRecyclerView throws if the recycler already has a fling listener, so
        // initRecycler must not run twice.
        LinearSnapHelper().attachToRecyclerView(rootView.findViewById(R.id.periodCalendarRecycler))
    }

    /**
     * The adapter calls these methods to read the month-row flag, report a tapped day and get its
     * row height.
     */
    private val monthlyCalendarListener: PeriodCalendarRecyclerAdapter.InitialCalendarListener =
        object : PeriodCalendarRecyclerAdapter.InitialCalendarListener {
            override fun notifyListenerOfGetDisplayingMonthRow(): Boolean {
                return activity.displayingMonthRow
            }

            override fun notifyListenerOfCalendarItemClick(
                calendarModelWeekList: List<CalendarModelWeek>,
                selectedModel: CalendarModelDay
            ) {
                activity.notifyActivityOfCalendarItemClick(
                    calendarModelWeekList,
                    selectedModel
                )
            }

            override fun notifyListenerOfCalendarItemHeightRequest(): Int {
                // cellHeight is set before the adapter is constructed in initRecycler, so this
                // does not return the initial 0 once rows are bound.
                return cellHeight
            }
        }

    private val scrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            // Only IDLE and DRAGGING reach the presenter. SETTLING, which occurs during a fling or
            // snap animation, is ignored.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    activity.initialSetupPresenter.notifyPresenterOfPeriodCalendarScrollStateIdle()
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    activity.initialSetupPresenter.notifyPresenterOfPeriodCalendarScrollStateDragging()
                }
            }
        }

    fun notifyViewOfDisplayMonthRowText() {
        // Passes the adapter's viewHolderMap to SLViewUtils; needs initRecycler to have run.
        SLViewUtils.notifyViewOfDisplayMonthRowText(adapter.viewHolderMap)
    }

    fun notifyViewOfHideMonthRowText() {
        SLViewUtils.notifyViewOfHideMonthRowText(adapter.viewHolderMap)
    }

    /**
     * Shows exactly one of the two prompts. When on period, periodStartTextView appears and the
     * last-period text and its layout are GONE; otherwise the reverse.
     */
    fun updateViewBasedOnPeriod(onPeriod: Boolean) {
        if (onPeriod) {
            val periodTextView = requireView().findViewById<TextView>(R.id.lastPeriodTextView)
            periodTextView.visibility = View.GONE
            val periodStartTextView =
                requireView().findViewById<TextView>(R.id.periodStartTextView)
            periodStartTextView.visibility = View.VISIBLE
            val lastPeriodConstraintLayout =
                requireView().findViewById<ConstraintLayout>(R.id.lastPeriodConstraintLayout)
            lastPeriodConstraintLayout.visibility = View.GONE
        } else {
            val periodTextView = requireView().findViewById<TextView>(R.id.lastPeriodTextView)
            periodTextView.visibility = View.VISIBLE
            val periodStartTextView =
                requireView().findViewById<TextView>(R.id.periodStartTextView)
            periodStartTextView.visibility = View.GONE
            val lastPeriodConstraintLayout =
                requireView().findViewById<ConstraintLayout>(R.id.lastPeriodConstraintLayout)
            lastPeriodConstraintLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Each value is null when the tag is unset or has another type, because of the safe casts.
     * LinkedHashMap keeps the key order start, end, duration.
     */
    fun getViewHashMap(): Map<String, Any?> {
        val viewMap: MutableMap<String, Any?> = LinkedHashMap()
        val startRadioButton = requireView().findViewById<RadioButton>(R.id.startRadioButton)
        viewMap["VIEW_MAP_START_DATE"] = startRadioButton.tag as? Date

        val endRadioButton = requireView().findViewById<RadioButton>(R.id.endRadioButton)
        viewMap["VIEW_MAP_END_DATE"] = endRadioButton.tag as? Date

        val durationInputTextView =
            requireView().findViewById<TextView>(R.id.durationInputTextView)
        viewMap["VIEW_MAP_DURATION"] = durationInputTextView.tag as? Int

        return viewMap
    }

    /**
     * 0 selects start and 1 selects end; any other index does nothing. A real change fires the
     * listener set in onCreateView.
     */
    fun selectRadioButtonFromGroup(index: Int) {
        when (index) {
            0 -> {
                requireView().findViewById<RadioGroup>(R.id.startEndRadioGroup)
                    .check(R.id.startRadioButton)
            }
            1 -> {
                requireView().findViewById<RadioGroup>(R.id.startEndRadioGroup)
                    .check(R.id.endRadioButton)
            }
        }
    }

    /**
     * The text is only for display; the tag holds the Date that getViewHashMap returns as
     * VIEW_MAP_START_DATE.
     */
    fun setTextAndTagForStartRadioButton(text: String, date: Date?) {
        val startRadioButton = requireView().findViewById<RadioButton>(R.id.startRadioButton)
        startRadioButton.text = text
        startRadioButton.tag = date
    }

    fun setTextAndTagForEndRadioButton(text: String, date: Date?) {
        val endRadioButton = requireView().findViewById<RadioButton>(R.id.endRadioButton)
        endRadioButton.text = text
        endRadioButton.tag = date
    }

    fun setVisibilityOfDuration(visibility: Int) {
        val durationInputTextView =
            requireView().findViewById<TextView>(R.id.durationInputTextView)
        durationInputTextView.visibility = visibility
        val durationTextView = requireView().findViewById<TextView>(R.id.durationTextView)
        durationTextView.visibility = visibility
    }

    /**
     * The Int tag is what getViewHashMap returns under VIEW_MAP_DURATION.
     */
    fun setTextAndTagForDuration(text: String, index: Int?) {
        val durationInputTextView =
            requireView().findViewById<TextView>(R.id.durationInputTextView)
        durationInputTextView.text = text
        durationInputTextView.tag = index
    }

    /**
     * Changes only the tag, so the visible text can differ from the stored date.
     */
    fun setTagForStartRadioButton(date: Date?) {
        val startRadioButton = requireView().findViewById<RadioButton>(R.id.startRadioButton)
        startRadioButton.tag = date
    }

    fun updateAdapterList(
        list: List<CalendarModelWeek>
    ) {
        adapter.calendarModelWeekList = list
        // notifyDataSetChanged rebinds every row because the whole list was swapped.
        adapter.notifyDataSetChanged()
    }

    fun setRecyclerPosition(position: Int) {
        // An offset of 0 puts the row at position at the top edge of the recycler.
        linearLayoutManager.scrollToPositionWithOffset(position, 0)
    }

    fun clearAdapterAndRefactorDates(onPeriod: Boolean) {
        // The adapter is always refreshed; the fields below are reset only when not on period.
        adapter.notifyDataSetChanged()

        if (!onPeriod) {
            val startRadioButton = requireView().findViewById<RadioButton>(R.id.startRadioButton)
            // Clearing the tags makes getViewHashMap return null for both dates afterwards.
            startRadioButton.tag = null
            startRadioButton.text = activity.getString(R.string.string_choose_a_date)
            val endRadioButton = requireView().findViewById<RadioButton>(R.id.endRadioButton)
            endRadioButton.tag = null
            endRadioButton.text = activity.getString(R.string.initial_startup_default_chosen_date)
            // If end was checked, this switches back to start and so notifies the activity through
            // the change listener.
            selectRadioButtonFromGroup(0)

            val durationTextView = requireView().findViewById<TextView>(R.id.durationTextView)
            durationTextView.visibility = View.INVISIBLE

            val durationInputTextView =
                requireView().findViewById<TextView>(R.id.durationInputTextView)
            // INVISIBLE rather than GONE keeps the duration's space in the layout.
            durationInputTextView.visibility = View.INVISIBLE
            durationInputTextView.text = ""
            durationInputTextView.tag = null
        }
    }

    val isStartDateSelected: Boolean
        get() {
            val startEndRadioGroup = requireView().findViewById<RadioGroup>(R.id.startEndRadioGroup)
            // True only while the start button is checked. The result is false when end is checked
            // or nothing is checked, in which case checkedRadioButtonId is -1.
            return startEndRadioGroup.checkedRadioButtonId == requireView().findViewById<RadioButton>(
                R.id.startRadioButton
            ).id
        }

    fun notifyAdapterOfAllItemsChanged() {
        // Asks every row from 0 to itemCount to rebind without telling the recycler of any
        // insertions or removals.
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
    }

    fun getAdapterList(): List<CalendarModelWeek>? {
        return adapter.calendarModelWeekList
    }
}
