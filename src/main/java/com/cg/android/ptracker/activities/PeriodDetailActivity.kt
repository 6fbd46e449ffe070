/*
 * Serves as the screen for picking a period's start and end dates on a vertical week calendar,
 * acting as a passive view for PeriodDetailPresenter. onCreate builds the presenter and hands
 * control to it. The presenter calls back into notifyViewSetTheme, which inflates the layout and
 * wires the recycler and buttons. Day taps reach the presenter through the adapter listener. The
 * presenter answers through the notifyView methods: it stores chosen dates as Date tags on the two
 * radio buttons, reads them back through the tag getters, shows validation dialogs and runs the
 * exit animation.
 */
package com.cg.android.ptracker.activities

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.cg.android.ptracker.R
import com.cg.android.ptracker.startTranslationYExitAnimation
import com.cg.android.ptracker.adapters.PeriodCalendarRecyclerAdapter
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarModelWeek
import com.cg.android.ptracker.presenter.PeriodDetailPresenter
import com.cg.android.ptracker.utils.CenteredLinearLayoutManager
import com.cg.android.ptracker.utils.SLViewUtils

import kotlinx.android.synthetic.main.activity_period_detail.*

import java.util.Date

/**
 * Implementing the adapter's listener lets the adapter ask this screen for row height and
 * month-row state, and report day clicks.
 */
class PeriodDetailActivity : AppCompatActivity(),
    PeriodCalendarRecyclerAdapter.PregnancyCalendarListener {

    /**
     * Constants in the companion can be read without an instance of the activity.
     */
    companion object {
        const val ADD_PERIOD_MODEL_INTENT_KEY = "ADD_PERIOD_MODEL_INTENT_KEY"
        const val IS_START = "IS_START"
    }

    /**
     * Returned to the adapter unchanged. This class never writes it, so it stays false unless code
     * outside the class sets it.
     */
    var displayingMonthRow = false
    lateinit var presenter: PeriodDetailPresenter
    lateinit var adapter: PeriodCalendarRecyclerAdapter
    lateinit var centeredLinearLayoutManager: CenteredLinearLayoutManager
    /**
     * lateinit: reading it before assignment throws UninitializedPropertyAccessException. This
     * applies to both the delete dialog's positive button and notifyViewToGetCurrentPeriod.
     */
    lateinit var period: Period

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must exist before notifyPresenterOnCreate runs, because the callback chain
        // reaches setupRecycler, which reads presenter.
        setupPresenter()
        presenter.notifyPresenterOnCreate()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotating to landscape opens GraphActivity on top of this one. This activity is not
        // finished.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            startActivity(Intent(this, GraphActivity::class.java))
    }

    fun notifyViewSetTheme(themeId: Int) {
        // The theme is applied before setContentView so that the inflated views pick it up. Every
        // view access in this class relies on this call having happened first.
        setTheme(themeId)
        setContentView(R.layout.activity_period_detail)
        SLViewUtils.setToFullscreenIfPossible(this)
        setupRecycler()
        setupListeners()
        overridePendingTransition(R.anim.fade_slide_down_half, R.anim.animator_hold)
    }

    private fun setupPresenter() {
        presenter = PeriodDetailPresenter(this)
    }

    private fun setupRecycler() {
        // The activity is passed twice: once as the context and once as the click and height
        // listener.
        adapter = PeriodCalendarRecyclerAdapter(this, this)
        (periodCalendarRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        centeredLinearLayoutManager = CenteredLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        periodCalendarRecyclerView.layoutManager = centeredLinearLayoutManager
        periodCalendarRecyclerView.adapter = adapter
        periodCalendarRecyclerView.addOnScrollListener(scrollListener)
        // The snap helper settles the list on a row after each fling.
        LinearSnapHelper().attachToRecyclerView(periodCalendarRecyclerView)
        // The layout params are changed in place, and the height comes from the presenter rather
        // than the XML.
        val p = periodCalendarRecyclerView.layoutParams
        p.height = presenter.calendarMonthRecyclerViewHeight
        // Data is requested only after the adapter is attached, so the posted list update always
        // finds an adapter.
        presenter.notifyPresenterCalendarDataRequest()
    }

    /**
     * Only idle and dragging states are forwarded. SETTLING, between release and snap, is ignored.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                presenter.notifyPresenterOfPeriodCalendarScrollStateIdle()
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                presenter.notifyPresenterOfPeriodCalendarScrollStateDragging()
            }
        }
    }

    private fun setupListeners() {
        addPeriodReminderCancelButton.setOnClickListener {
            presenter.notifyPresenterCancelClick()
        }

        addPeriodReminderDoneButton.setOnClickListener {
            presenter.notifyPresenterDoneClick()
        }

        deletePeriodTextView.setOnClickListener {
            presenter.notifyPresenterDeleteClick()
        }

        // This listener fires on the first global layout and then removes itself, so the 550 ms
        // fade-in of the blur and overlay runs only once.
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                blurImageView.animate().alpha(1F).setDuration(550).start()
                overlayView.animate().alpha(1F).setDuration(550).start()
                window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    override fun notifyListenerOfGetDisplayingMonthRow(): Boolean {
        return displayingMonthRow
    }

    fun notifyViewOfDisplayMonthRowText() {
        SLViewUtils.notifyViewOfDisplayMonthRowText(adapter.viewHolderMap)
    }

    fun notifyViewOfHideMonthRowText() {
        SLViewUtils.notifyViewOfHideMonthRowText(adapter.viewHolderMap)
    }

    fun notifyViewOfCalendarAdapterListUpdate(list: List<CalendarModelWeek>) {
        periodCalendarRecyclerView.post {
            // The cast succeeds only if the runtime list is a MutableList; a read-only list would
            // throw ClassCastException. The post defers the swap until after any pending layout.
            adapter.calendarModelWeekList = list as MutableList<CalendarModelWeek>
            adapter.notifyDataSetChanged()
        }
    }

    fun notifyViewOfPositionChangeInCalendarRecycler(index: Int) {
        periodCalendarRecyclerView.post {
            // An offset of 0 aligns the item at index with the start edge of the layout manager's
            // scroll area.
            centeredLinearLayoutManager.scrollToPositionWithOffset(index, 0)
        }
    }

    fun notifyViewUpdateTitleText(text: String) {
        addPeriodReminderTitleTextView.text = text
    }

    fun notifyViewFutureDateChosen() {
        SLViewUtils.showBasicDialog(
            this,
            getString(R.string.pregnancy_oops),
            getString(R.string.string_start_date_cant_be_in_future))
    }

    fun notifyViewAlreadyHavePregnancy() {
        SLViewUtils.showBasicDialog(
            this,
            getString(R.string.pregnancy_oops),
            getString(R.string.string_already_have_a_pregnancy))
    }

    fun notifyViewOverlapPeriods() {
        SLViewUtils.showBasicDialog(
            this,
            getString(R.string.oops_title),
            getString(R.string.string_already_have_a_period))
    }

    fun notifyViewToDisplayMinimumPeriodGapDialog() {
        SLViewUtils.showBasicDialog(
            this,
            getString(R.string.oops_title),
            getString(R.string.string_gap_between_period_msg))
    }

    fun notifyViewNoStartDate() {
        SLViewUtils.showBasicDialog(this, null, getString(R.string.string_enter_start_date))
    }

    fun notifyViewNoEndDate() {
        SLViewUtils.showBasicDialog(this, null, getString(R.string.string_enter_end_date))
    }

    fun notifyViewSameDate() {
        SLViewUtils.showBasicDialog(
            this,
            null,
            getString(R.string.string_preg_cannot_be_one_day))
    }

    fun notifyViewSetEndChecked() {
        endRadioButton.isChecked = true
    }

    fun notifyViewSetStartChecked() {
        startRadioButton.isChecked = true
    }

    fun notifyViewGetStartDateTag(): Date? {
        // The safe cast yields null while no date tag has been stored, or if the tag holds
        // something other than a Date.
        return (startRadioButton.tag as? Date)
    }

    fun notifyViewGetEndDateTag(): Date? {
        return (endRadioButton.tag as? Date)
    }

    fun notifyViewHideDeleteButton() {
        // INVISIBLE keeps the button's space, so the surrounding layout does not shift.
        deletePeriodTextView.visibility = View.INVISIBLE
    }

    /**
     * The Date tag carries the value for later checks, and the text carries its display form.
     */
    fun notifyViewSetEndDateTag(dateString: String, date: Date) {
        endRadioButton.tag = date
        endRadioButton.text = dateString
    }

    fun notifyViewSetStartDateTag(dateString: String, date: Date) {
        startRadioButton.tag = date
        startRadioButton.text = dateString
    }

    fun isStartDateSelected(): Boolean {
        return startRadioButton.isChecked
    }

    fun notifyViewNotifyItemRangeChanged() {
        // Rebinding the full range refreshes the day highlights without replacing the list.
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
    }

    override fun notifyListenerOfCalendarItemClick(
        calendarModelWeekList: List<CalendarModelWeek>,
        selectedModel: CalendarModelDay
    ) {
        presenter.notifyPresenterCalendarItemClick(calendarModelWeekList, selectedModel)
    }

    override fun notifyListenerOfCalendarItemHeightRequest(): Int {
        // Dividing by five fits five week rows in view; for example, a 1000 px recycler gives 200
        // px rows. Before the first layout the height is 0.
        return periodCalendarRecyclerView.height / 5
    }

    fun notifyViewShowDeleteDialog() {
        // The negative button's empty lambda only dismisses the dialog. The positive button passes
        // the current period to the presenter.
        AlertDialog.Builder(this, SLViewUtils.getValueFromAttr(this, android.R.attr.alertDialogStyle))
            .setTitle(getString(R.string.string_delete_period))
            .setMessage(getString(R.string.string_sure_to_delete_period))
            .setNegativeButton(getString(R.string.no)) { dialog, which ->
            }
            .setPositiveButton(getString(R.string.delete)) { dialog, which ->
                presenter.notifyPresenterDeleteConfirmed(period)
            }
            .show()
    }

    /**
     * Because finish is overridden, every way of closing the screen plays the short fade-out
     * instead of the default transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.fade_out_shorter)
    }

    /**
     * The background fades out over 150 ms while the container slides away. finish runs only in
     * the extension's completion callback.
     */
    fun notifyViewToAnimateAndFinishActivity() {
        blurImageView.animate().alpha(0F).setDuration(150).start()
        overlayView.animate().alpha(0F).setDuration(150).start()
        layoutContainer.startTranslationYExitAnimation {
            finish()
        }
    }

    fun notifyViewSetBlurredBackground(uri: Uri) {
        blurImageView.setImageURI(uri)
    }

    fun notifyViewToGetCurrentPeriod(): Period {
        return period
    }

    fun notifyViewToPerformSaveAnimation() {
        layoutContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_slide_up))
    }

    fun notifyViewToDisplayDeleteError() {
        // An empty title is passed here, whereas the other message dialogs pass null.
        SLViewUtils.showBasicDialog(this, "", getString(R.string.delete_last_period_warning))
    }

}
