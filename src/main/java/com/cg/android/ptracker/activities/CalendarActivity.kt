/*
 * Hosts a calendar screen made of two stacked fragments in one frame layout, a month view and a
 * list view, and acts as the view side of CalendarPresenter. User, scroll and touch events from
 * the fragments are forwarded to the presenter, which calls back the notifyView and request
 * methods to push data into, or read state from, whichever fragment is found by tag. onCreate must
 * run first: it builds the presenter, adds both fragments with the list hidden, and only then
 * reports completion to the presenter. Fragment lookups use the two companion tags, and the safe
 * casts let a missing fragment turn a call into a no-op or a default result. Switching views hides
 * one fragment and shows the other with flip animations.
 */
package com.cg.android.ptracker.activities

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.fragments.CalendarListFragment
import com.cg.android.ptracker.fragments.CalendarMonthFragment
import com.cg.android.ptracker.fragments.ErrorDialogFragment
import com.cg.android.ptracker.model.ModuleOrdering
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.CalendarListModel
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarMonthModel
import com.cg.android.ptracker.presenter.CalendarPresenter
import com.cg.android.ptracker.setToFullscreenIfPossible

import java.util.Date

class CalendarActivity : AppCompatActivity() {

    /**
     * Filled in onCreate; reading it earlier throws because it is lateinit.
     */
    lateinit var displayMetrics: DisplayMetrics

    /**
     * Created in onCreate before initFragment, so every forwarding method below assumes onCreate
     * has run.
     */
    lateinit var presenter: CalendarPresenter
    lateinit var handler: Handler
    var hasStatusBarBeenCalculated = false
    var monthTouchScrollPosition = 0f
    var monthScrollToPositionEnabled = false
    var monthUseScrollForTouch = false

    var monthTouchScrollPosition1  = 0F

    /**
     * Typed as a read-only Map, so holders of this property replace the whole map rather than add
     * entries through it.
     */
    var moodsHashMap: Map<String, Drawable> = mutableMapOf()
    var symptomHashMap: Map<String, Drawable> = mutableMapOf()

    var moduleOrderings: List<ModuleOrdering> = arrayListOf()


    var isInitialized = false
    var userSetting: UserSetting = UserSetting()


    /**
     * The order matters: the layout must exist before initFragment looks up its frame, and the
     * presenter is told of completion only after the fragment transaction is committed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)
        setToFullscreenIfPossible()

        displayMetrics = resources.displayMetrics
        // getMetrics overwrites the object with the default display's current metrics.
        windowManager.defaultDisplay.getMetrics(displayMetrics)


        // The presenter gets this activity as its view and calls its public notifyView and request
        // methods.
        presenter = CalendarPresenter(this)
        handler = Handler(Looper.getMainLooper())


        initFragment()


        // Fades this screen in as it opens; finish uses the matching fade out.
        overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short)


        // commit is asynchronous, so the fragments may not yet be findable by tag when the
        // presenter reacts; the safe casts below make such early calls no-ops.
        presenter.notifyPresenterOfOnCreateCompleted()
    }


    fun notifyViewToSetBackgroundImage(drawable: Drawable): Unit {
        // The image view must exist in the inflated layout, or this call throws on a null view.
        findViewById<ImageView>(com.cg.android.R.id.calendarBackgroundImageView).setImageDrawable(drawable)
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwarded after the superclass call; any relayout for the new configuration is left to
        // the presenter.
        presenter.notifyPresenterOnConfigurationChanged(newConfig)
    }

    fun notifyViewStartGraphActivity() {
        val intent = Intent(this, GraphActivity::class.java)
        startActivity(intent)
    }

    /**
     * Runs on every onCreate, including recreation after a state save.
     */
    private fun initFragment() {
        val frameLayout = findViewById<FrameLayout>(com.cg.android.R.id.frameLayout)

        // Clips the children, including the flip animations, to the frame's outline.
        frameLayout.clipToOutline = true

        val calendarMonthFragment = CalendarMonthFragment()
        val calendarListFragment = CalendarListFragment()

        val fragmentTransaction = supportFragmentManager.beginTransaction()


        // the list fragment starts hidden behind the month fragment
        fragmentTransaction.replace(R.id.frameLayout, calendarListFragment, LIST_FRAGMENT)
        // replace first removes every fragment already in the container, including any the manager
        // restored, then adds the list; add stacks the month fragment on top of it.
        fragmentTransaction.add(R.id.frameLayout, calendarMonthFragment, MONTH_FRAGMENT)
        // Hiding keeps the list fragment and its view alive, so later switches only toggle
        // visibility and do not rebuild its adapter data.
        fragmentTransaction.hide(calendarListFragment)


        fragmentTransaction.commit()

    }


    /**
     * The presenter decides whether to close, answering through notifyViewToFinishActivity.
     */
    fun notifyActivityOfCloseButtonClick() {
        presenter.notifyPresenterOfCloseButtonClick()
    }

    fun notifyViewToFinishActivity() {
        finish()
    }


    /**
     * Called after super.finish so the fade-out replaces the default exit transition; 0 means no
     * enter animation for the screen underneath.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.fade_out_short)
    }

    fun notifyActivityOfMonthMenuButtonClick() {
        presenter.notifyPresenterOfMonthMenuButtonClick()
    }

    fun notifyActivityOfListMenuButtonClick() {
        presenter.notifyPresenterOfListMenuButtonClick()
    }


    /**
     * Acts only when the list exists and is not visible, so a repeated tap while the list shows
     * does nothing; isVisible is also false while the fragment is not added, in which case show is
     * still attempted.
     */
    fun displayAndAnimateListFragment() {
        val monthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        val listFragment = supportFragmentManager.findFragmentByTag(LIST_FRAGMENT)

        if (listFragment != null && !listFragment.isVisible) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()

            // Enter and exit animators for this transaction; the last two apply only to back-stack
            // pops, and this transaction is never added to the back stack.
            fragmentTransaction.setCustomAnimations(
                R.animator.flip_left_in,
                R.animator.flip_left_out,
                R.animator.flip_right_in,
                R.animator.flip_right_out
            )

            if (monthFragment != null) {
                fragmentTransaction.hide(monthFragment)
            }

            fragmentTransaction.show(listFragment)
            fragmentTransaction.commit()
        }
    }


    /**
     * Mirror of displayAndAnimateListFragment; the animator pairs are swapped so the flip runs in
     * the opposite direction.
     */
    fun displayAndAnimateMonthFragment() {
        val monthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        val listFragment = supportFragmentManager.findFragmentByTag(LIST_FRAGMENT)
        if (monthFragment != null && !monthFragment.isVisible) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out
            )

            if (listFragment != null) {
                fragmentTransaction.hide(listFragment)
            }

            fragmentTransaction.show(monthFragment)
            fragmentTransaction.commit()
        }
    }

    /**
     * Loads the first data set: the list adapter gets the whole list, the month adapter is
     * replaced and scrolled to the given adapter index, the month title is set, and the progress
     * bar is hidden last, even when a fragment is missing.
     */
    fun changeInitialData(
        calendarMonthModelList: List<CalendarMonthModel>,
        scrollToPositionForMonthAdapter: Int,
        calendarListModelList: MutableList<CalendarListModel>,
        currentMonthString: String
    ) {


        val calendarListFragment = supportFragmentManager.findFragmentByTag(LIST_FRAGMENT)
        (calendarListFragment as? CalendarListFragment)?.updateAdapterList(calendarListModelList)

        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        (calendarMonthFragment as? CalendarMonthFragment)?.updateMonthAdapterListAndScrollToPosition(
            calendarMonthModelList,
            scrollToPositionForMonthAdapter
        )

        (calendarMonthFragment as? CalendarMonthFragment)?.changeDateTextView(currentMonthString)


        notifyViewToSetVisibilityOfMonthProgressBar(View.GONE)

    }

    /**
     * Newer months go to the end of the month adapter but to the start of the list adapter, so the
     * two adapters hold their items in opposite date order.
     */
    fun notifyViewToChangeFutureDirectionData(
        modelMonthList: List<CalendarMonthModel>,
        calendarListModelList: List<CalendarListModel>
    ) {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        (calendarMonthFragment as? CalendarMonthFragment)?.appendToEndOfMonthAdapterList(modelMonthList)


        val calendarListFragment = supportFragmentManager.findFragmentByTag(LIST_FRAGMENT)
        (calendarListFragment as? CalendarListFragment)?.appendToStartOfAdapter(calendarListModelList)

    }

    /**
     * Mirror of the future case: older months go to the start of the month adapter and the end of
     * the list adapter.
     */
    fun notifyViewToChangePastDirectionData(
        modelMonthList: List<CalendarMonthModel>,
        calendarListModelList: List<CalendarListModel>
    ) {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        (calendarMonthFragment as? CalendarMonthFragment)?.appendToStartOfMonthAdapterList(modelMonthList)

        val calendarListFragment = supportFragmentManager.findFragmentByTag(LIST_FRAGMENT)
        (calendarListFragment as? CalendarListFragment)?.appendToEndOfAdapter(calendarListModelList)

    }

    /**
     * Index is a month adapter position; the fragment refreshes only that item.
     */
    fun notifyViewOfMonthAdapterItemChange(index: Int) {

        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        (calendarMonthFragment as? CalendarMonthFragment)?.notifyFragmentOfAdapterItemChange(index)

    }

    fun notifyViewToShowWrongDateDialog(title: String, message: String) {
        ErrorDialogFragment.newInstance(title, message)
            .show(supportFragmentManager, "Error Dialog")
    }

    fun notifyActivityOfCalendarItemClick(dayModel: CalendarModelDay) {
        presenter.notifyPresenterOfMonthCalendarItemClick(dayModel)
    }

    /**
     * Returns -1 when the month fragment is missing, so callers must treat -1 as no position.
     */
    fun requestMonthRecyclerViewPositionFromView(): Int {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        return (calendarMonthFragment as? CalendarMonthFragment)?.getMonthRecyclerFirstComVisiblePosition() ?: -1
    }

    fun notifyViewToSetPositionForAdapterInMonthFragment(position: Int) {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        (calendarMonthFragment as? CalendarMonthFragment)?.setPosition(position)
    }

    fun notifyViewToSmoothScrollToPositionForAdapterInMonthFragment(position: Int) {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        (calendarMonthFragment as? CalendarMonthFragment)?.smoothScrollToPosition(position)
    }

    /**
     * childCount counts laid-out child views, not adapter items; it returns 0 when the fragment or
     * its recycler is absent.
     */
    fun requestListRecyclerViewChildCountFromView(): Int {
        val calendarListFragment = supportFragmentManager.findFragmentByTag(LIST_FRAGMENT)
        return (calendarListFragment as? CalendarListFragment)?.outterRecyclerView?.childCount ?: 0
    }

    fun requestMonthRecyclerViewChildCountFromView(): Int {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        return (calendarMonthFragment as? CalendarMonthFragment)?.monthRecyclerView?.childCount ?: 0

    }

    /**
     * itemCount is the adapter's full item count, unlike the child counts above; it returns 0 when
     * anything in the chain is null.
     */
    fun requestListLinearLayoutItemCountFromView(): Int {
        val calendarListFragment = supportFragmentManager.findFragmentByTag(LIST_FRAGMENT)
        return (calendarListFragment as? CalendarListFragment)?.outterLayoutManager?.itemCount ?: 0
    }

    fun requestMonthLinearLayoutItemCountFromView(): Int {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        return (calendarMonthFragment as? CalendarMonthFragment)?.monthLinearLayoutManager?.itemCount
            ?: 0
    }

    /**
     * Null when the month fragment is missing or it has no first date to report.
     */
    fun requestFirstDateOfMonthListFromView(): Date? {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        return (calendarMonthFragment as? CalendarMonthFragment)?.getFirstDateOfMonthList()
    }

    fun requestLastDateOfMonthListFromView(): Date? {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        return (calendarMonthFragment as? CalendarMonthFragment)?.getLastDateOfMonthList()
    }


    fun notifyActivityOfListAdapterPositionChangeTop(position: Int) {

    }

    /**
     * Reaching a bottom position of the list asks the presenter to load older data when needed.
     */
    fun notifyActivityOfListAdapterPositionChangeBottom(position: Int) {
        presenter.loadPastSideDataIfNeeded(position, false)
    }


    fun requestListRecyclerViewPositionFromView(): Int {
        val calendarListFragment = supportFragmentManager.findFragmentByTag(LIST_FRAGMENT)
        return (calendarListFragment as? CalendarListFragment)?.getOutterRecyclerFirstComVisiblePosition()
            ?: -1
    }

    /**
     * Returns a new empty list when the fragment or adapter is absent, never null.
     */
    fun requestListModelListFromView(): List<CalendarListModel> {
        val calendarListFragment = supportFragmentManager.findFragmentByTag(LIST_FRAGMENT)
        return (calendarListFragment as? CalendarListFragment)?.outterRecyclerAdapter?.calendarListModelList
            ?: ArrayList()
    }

    fun notifyViewToSetPositionForAdapterInListFragment(position: Int) {
        val calendarListFragment = supportFragmentManager.findFragmentByTag(LIST_FRAGMENT)
        (calendarListFragment as? CalendarListFragment)?.setPosition(position)
    }

    fun notifyViewToSmoothScrollToPositionForAdapterInListFragment(position: Int) {
        val calendarListFragment = supportFragmentManager.findFragmentByTag(LIST_FRAGMENT)
        (calendarListFragment as? CalendarListFragment)?.smoothScrollToPosition(position)

    }

    /**
     * Reads the month fragment's adapter list; the result is empty rather than null when it is
     * absent.
     */
    fun requestWeekModelListFromView(): List<CalendarMonthModel> {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        return (calendarMonthFragment as? CalendarMonthFragment)?.monthRecyclerAdapter?.calendarMonthModelList
            ?: ArrayList()
    }

    fun notifyActivityOfListTodayButtonClick() {
        presenter.notifyPresenterOfTodayClickInListFragment()
    }

    fun notifyActivityOfLegendViewRequest() {
        presenter.notifyPresenterOfLegendViewRequest()
    }

    /**
     * Only the month fragment shows a legend, so only it is updated.
     */
    fun notifyViewOfNewCalendarLegendType(legendType: AppConstants.CalendarLegendTypes) {

        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        (calendarMonthFragment as? CalendarMonthFragment)?.updateLegendView(legendType)

    }

    /**
     * Shares one presenter handler with notifyActivityOfListItemClick; both pass the outer list's
     * adapter position.
     */
    fun notifyActivityOfListItemActionUpEvent(adapterPosition: Int) {
        presenter.notifyPresenterOfOutterListItemClick(adapterPosition)
    }

    fun notifyActivityOfListItemClick(adapterPosition: Int) {
        presenter.notifyPresenterOfOutterListItemClick(adapterPosition)
    }

    /**
     * Unlike requestListModelListFromView, this returns null rather than an empty list when the
     * fragment is missing.
     */
    fun notifyViewToRetrieveListFragmentList(): List<CalendarListModel>? {
        val calendarListFragment = supportFragmentManager.findFragmentByTag(LIST_FRAGMENT)
        return (calendarListFragment as? CalendarListFragment)?.getOutterList()
    }

    fun notifyViewToRetrieveMonthFragmentList(): List<CalendarMonthModel>? {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        return (calendarMonthFragment as? CalendarMonthFragment)?.getOutterList()

    }

    /**
     * Forwards the root view together with its insets; the presenter does the computation.
     */
    fun notifyActivityOfWindowInsets(rootView: View, windowInsets: WindowInsets) {
        presenter.notifyPresenterOfWindowInsetsForCalendar(rootView, windowInsets)
    }

    /**
     * The height is in pixels as given by the caller and is applied only to the month fragment.
     */
    fun notifyViewToUpdateStatusBarHeightForCalendar(rootView: View, statusBarHeight: Int) {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        (calendarMonthFragment as? CalendarMonthFragment)?.notifyFragmentOfStatusBarHeight(rootView, statusBarHeight)
    }

    /**
     * The three arrow animations differ by how the selected date relates to the month on screen;
     * the presenter picks which to call.
     */
    fun notifyViewToAnimateArrowsForSelectedDateEqualsThisMonth() {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        (calendarMonthFragment as? CalendarMonthFragment)?.notifyViewToAnimateArrowsForSelectedDateEqualsThisMonth()
    }

    fun notifyViewToAnimateArrowsForSelectedDateAfterThisMonth() {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        (calendarMonthFragment as? CalendarMonthFragment)?.notifyViewToAnimateArrowsForSelectedDateAfterThisMonth()

    }

    fun notifyViewToAnimateArrowsForSelectedDateBeforeThisMonth() {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        (calendarMonthFragment as? CalendarMonthFragment)?.notifyViewToAnimateArrowsForSelectedDateBeforeThisMonth()


    }

    /**
     * Passes the raw touch event with the range of month items currently visible, so the presenter
     * can reason about the swipe against that range.
     */
    fun notifyActivityOfMonthRecyclerSwipeTouch(event: MotionEvent, firstVisiblePosition: Int, lastVisiblePosition: Int) {
        presenter.notifyActivityOfMonthRecyclerSwipeTouch(event, firstVisiblePosition, lastVisiblePosition)
    }


    fun notifyViewToChangeMonthTextView(text: String, animate: Boolean) {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        (calendarMonthFragment as? CalendarMonthFragment)?.notifyFragmentToChangeMonthTextAndAnimateIfNeeded(text, animate)

    }

    fun notifyViewToDimMonthText() {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        (calendarMonthFragment as? CalendarMonthFragment)?.notifyFragmentToDimMonthTextAlpha()

    }

    /**
     * Takes a View visibility constant such as View.GONE, as used by changeInitialData.
     */
    fun notifyViewToSetVisibilityOfMonthProgressBar(visibility: Int) {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        (calendarMonthFragment as? CalendarMonthFragment)?.notifyFragmentToSetVisibilityOfProgressBar(visibility)

    }

    /**
     * Together with notifyActivityOfMonthRecyclerIdle, this reports the month recycler's scroll
     * state to the presenter.
     */
    fun notifyActivityOfMonthRecyclerNotIdleNorSettling() {
        presenter.notifyPresenterOfRecyclerNotIdleNorSettling()
    }

    fun notifyActivityOfMonthRecyclerIdle() {
        presenter.notifyPresenterOfRecyclerIdle()
    }

    /**
     * Forwarded with the adapter position reached after the scroll.
     */
    fun notifyViewOfMonthOnScrolledRight(position: Int) {
        presenter.notifyPresenterOfMonthOnScrolledRight(position)
    }

    fun notifyViewOfMonthOnScrolledLeft(position: Int) {
        presenter.notifyPresenterOfMonthOnScrolledLeft(position)
    }

    fun notifyActivityOfMonthArrowLeftClick() {
        presenter.notifyPresenterOfMonthArrowLeftClick()
    }

    fun notifyActivityOfMonthArrowRightClick() {
        presenter.notifyPresenterOfMonthArrowRightClick()
    }

    fun notifyActivityOfMonthRootViewTreeCallback() {
        presenter.notifyActivityOfMonthRootViewTreeCallback()
    }

    fun notifyViewToAnimateMonthView() {
        val calendarMonthFragment = supportFragmentManager.findFragmentByTag(MONTH_FRAGMENT)
        (calendarMonthFragment as? CalendarMonthFragment)?.animateMonthView()

    }

    /**
     * The same tags are used when adding the fragments and when finding them, and the fragment
     * manager saves them with its state, so changing one breaks every lookup.
     */
    companion object {
        const val LIST_FRAGMENT = "LIST_FRAGMENT"
        const val MONTH_FRAGMENT = "MONTH_FRAGMENT"

    }


}
