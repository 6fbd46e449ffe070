/*
 * Runs a screen for choosing a pregnancy's start and end dates on a vertically scrolling calendar.
 * The activity acts as a passive view: it forwards clicks, scroll states and calendar taps to
 * PregnancyDetailPresenter, and it exposes notifyView* methods that the presenter calls back to
 * change the screen. The layout is inflated only in notifyViewSetupTheme, so the presenter must
 * call it before any other method here uses findViewById or the lateinit adapter and layout
 * manager. The chosen dates are kept as Date tags on the two radio buttons, which the presenter
 * reads and writes through the tag getters and setters.
 */
package com.cg.android.ptracker.activities

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.cg.android.ptracker.startTranslationYExitAnimation
import com.cg.android.ptracker.R
import com.cg.android.ptracker.adapters.PeriodCalendarRecyclerAdapter
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarModelWeek
import com.cg.android.ptracker.presenter.PregnancyDetailPresenter
import com.cg.android.ptracker.utils.SLViewUtils

import java.util.Date

/**
 * Implements the adapter's listener, so the calendar asks this activity for row height and
 * month-row state and reports taps to it.
 */
class PregnancyDetailActivity : AppCompatActivity(), PeriodCalendarRecyclerAdapter.PregnancyCalendarListener {

    /**
     * Intent extra keys; nothing in this class reads them.
     */
    companion object {
        const val ADD_PREGNANCY_MODEL_INTENT_KEY = "ADD_PREGNANCY_MODEL_INTENT_KEY"
        const val IS_CURRENT_PREGNANCY_KEY = "IS_CURRENT_PREGNANCY_KEY"
    }

    lateinit var pregnancyDetailPresenter: PregnancyDetailPresenter
    var isCurrentPregnancy: Boolean = false

    /**
     * Starts as an empty model and is the object handed to the presenter when a delete is
     * confirmed.
     */
    var pregnancy: Pregnancy = Pregnancy()

    /**
     * Returned to the adapter through notifyListenerOfGetDisplayingMonthRow.
     */
    var displayingMonthRow = false

    /**
     * Recycler management
     */
    lateinit var periodCalendarRecyclerAdapter: PeriodCalendarRecyclerAdapter
    lateinit var linearLayoutManager: LinearLayoutManager

    override fun notifyListenerOfGetDisplayingMonthRow(): Boolean {
        return displayingMonthRow
    }


    /**
     * Passes only the idle and dragging states on to the presenter; SCROLL_STATE_SETTLING, such as
     * a snap in progress, is ignored.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                pregnancyDetailPresenter.notifyPresenterOfPeriodCalendarScrollStateIdle()
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                pregnancyDetailPresenter.notifyPresenterOfPeriodCalendarScrollStateDragging()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter must exist before the next line, because notifyPresenterOnCreate may call
        // straight back into notifyViewSetupTheme and the other view methods.
        setupPresenter()
        pregnancyDetailPresenter.notifyPresenterOnCreate()

        // Plays the entry animation on this activity and holds the previous screen in place
        // underneath.
        overridePendingTransition(R.anim.fade_slide_down_half, R.anim.animator_hold)
    }


    /**
     * setTheme comes before setContentView so the inflated views pick up the theme's attributes;
     * the recycler and listeners need the inflated views, so they follow.
     */
    fun notifyViewSetupTheme(themeId: Int) {
        setTheme(themeId)
        setContentView(R.layout.activity_settings_add_pregnancy)
        SLViewUtils.setToFullscreenIfPossible(this)

        setupRecycler()

        setupListeners()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        pregnancyDetailPresenter.notifyPresenterOnConfigurationChanged(newConfig)
    }

    fun notifyViewStartGraphActivity() {
        startActivity(Intent(this, GraphActivity::class.java))
    }


    private fun setupPresenter() {
        pregnancyDetailPresenter = PregnancyDetailPresenter(this)
    }

    fun notifyViewSetBlurredUri(uri: Uri) {
        findViewById<ImageView>(R.id.pregnancyBlurredImageView)
                .setImageURI(uri)
    }

    private fun setupRecycler() {
        periodCalendarRecyclerAdapter = PeriodCalendarRecyclerAdapter(this, this)
        (findViewById<RecyclerView>(R.id.pregnancyCalendarRecyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The item change animation was turned off on the line above, so rebinding a row replaces
        // it without a cross-fade.
        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.pregnancyCalendarRecyclerView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.pregnancyCalendarRecyclerView).adapter = periodCalendarRecyclerAdapter
        // Fixes the calendar height from the presenter; notifyListenerOfCalendarItemHeightRequest
        // then gives each row a fifth of it, so five week rows fill the view.
        findViewById<RecyclerView>(R.id.pregnancyCalendarRecyclerView).layoutParams.height = pregnancyDetailPresenter.getCalendarMonthRecyclerViewHeight()
        findViewById<RecyclerView>(R.id.pregnancyCalendarRecyclerView).addOnScrollListener(scrollListener)
        // Snaps the nearest row into place after a fling ends.
        LinearSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(R.id.pregnancyCalendarRecyclerView))

        // Calendar data is requested last, so the list arrives after the adapter and layout
        // manager are attached.
        pregnancyDetailPresenter.notifyPresenterCalendarDataRequest()
    }

    private fun setupListeners() {

        findViewById<Button>(R.id.addPregnancyReminderCancelButton).setOnClickListener {
            pregnancyDetailPresenter.notifyPresenterCancelClick()
        }

        findViewById<Button>(R.id.addPregnancyReminderDoneButton).setOnClickListener {
            pregnancyDetailPresenter.notifyPresenterDoneClick()
        }

        findViewById<TextView>(R.id.deletePregTextView).setOnClickListener {
            pregnancyDetailPresenter.notifyPresenterDeleteClick()
        }

        // Fires after the first layout pass and fades the blurred background in over 400 ms. It
        // then removes itself so that later layouts do not start the animation again.
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<ImageView>(R.id.pregnancyBlurredImageView).animate()
                        .alpha(1.0f)
                        .setDuration(400)
                        .start()
                window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

    }


    override fun notifyListenerOfCalendarItemClick(calendarModelWeekList: List<CalendarModelWeek>, selectedModel: CalendarModelDay) {
        pregnancyDetailPresenter.notifyPresenterCalendarItemClick(calendarModelWeekList, selectedModel)
    }

    override fun notifyListenerOfCalendarItemHeightRequest(): Int {
        // Uses integer division, so a 1003 px tall recycler gives 200 px rows; before layout the
        // height is 0, and so is the result.
        return findViewById<RecyclerView>(R.id.pregnancyCalendarRecyclerView).height / 5
    }


    fun notifyViewOfDisplayMonthRowText() {
        SLViewUtils.notifyViewOfDisplayMonthRowText(periodCalendarRecyclerAdapter.viewHolderMap)
    }

    fun notifyViewOfHideMonthRowText() {
        SLViewUtils.notifyViewOfHideMonthRowText(periodCalendarRecyclerAdapter.viewHolderMap)
    }

    fun notifyViewOfCalendarAdapterListUpdate(list: List<CalendarModelWeek>) {
        // Posting lets the list swap and the full rebind run after any layout or scroll callback
        // in progress, rather than during it.
        findViewById<RecyclerView>(R.id.pregnancyCalendarRecyclerView).post {
            periodCalendarRecyclerAdapter.calendarModelWeekList = list as MutableList<CalendarModelWeek>
            periodCalendarRecyclerAdapter.notifyDataSetChanged()
        }
    }


    /**
     * When the start button is checked, the presenter treats the next calendar tap as the start
     * date; otherwise the tap sets the end date.
     */
    fun isStartDateSelected(): Boolean {
        return findViewById<RadioButton>(R.id.startRadioButton).isChecked
    }

    fun notifyViewSetEndChecked() {
        findViewById<RadioButton>(R.id.endRadioButton).isChecked = true
    }

    fun notifyViewSetStartChecked() {
        findViewById<RadioButton>(R.id.startRadioButton).isChecked = true
    }

    /**
     * as? gives null when no tag was set or the tag is not a Date, which is how an unset date is
     * seen.
     */
    fun notifyViewGetStartDateTag(): Date? {
        return findViewById<RadioButton>(R.id.startRadioButton).tag as? Date
    }

    fun notifyViewGetEndDateTag(): Date? {
        return findViewById<RadioButton>(R.id.endRadioButton).tag as? Date
    }

    /**
     * The tag holds the Date value and the text shows it, so the two are always set together.
     */
    fun notifyViewSetEndDateTag(dateString: String, date: Date) {
        findViewById<RadioButton>(R.id.endRadioButton).tag = date
        findViewById<RadioButton>(R.id.endRadioButton).text = dateString
    }

    fun notifyViewSetStartDateTag(dateString: String, date: Date) {
        findViewById<RadioButton>(R.id.startRadioButton).tag = date
        findViewById<RadioButton>(R.id.startRadioButton).text = dateString
    }

    fun notifyViewNotifyItemRangeChanged() {
        // Rebinds every row in place, for example to redraw the selection, without replacing the
        // list.
        periodCalendarRecyclerAdapter.notifyItemRangeChanged(0, periodCalendarRecyclerAdapter.itemCount)
    }

    fun notifyViewInvalidStartDateChosen() {
        SLViewUtils.showBasicDialog(this, getString(R.string.pregnancy_oops), getString(R.string.pregnancy_invalid_start))
    }

    fun notifyViewFutureDateChosen() {
        SLViewUtils.showBasicDialog(this, getString(R.string.pregnancy_oops), getString(R.string.string_start_date_cant_be_in_future))
    }

    fun notifyViewAlreadyHavePregnancy() {
        SLViewUtils.showBasicDialog(this, getString(R.string.pregnancy_oops), getString(R.string.string_already_have_a_pregnancy))
    }

    fun notifyViewOverlapPeriods() {
        SLViewUtils.showBasicDialog(this, getString(R.string.oops_title), getString(R.string.string_already_have_a_period))
    }

    fun notifyViewToDisplayMinimumPregnancyGapDialog() {
        SLViewUtils.showBasicDialog(this, getString(R.string.oops_title), getString(R.string.string_gap_between_pregnancy_msg))
    }

    fun notifyViewInvalidEndDateChosen() {
        SLViewUtils.showBasicDialog(this, getString(R.string.pregnancy_oops), getString(R.string.pregnancy_invalid_end))
    }

    fun notifyViewShowEndDateInPast() {
        SLViewUtils.showBasicDialog(this, getString(R.string.pregnancy_oops), getString(R.string.pregnancy_end_in_past))

    }

    fun notifyViewNoStartDate() {
        // A null title shows the dialog with only its message.
        SLViewUtils.showBasicDialog(this, null, getString(R.string.string_enter_start_date))
    }

    fun notifyViewNoEndDate() {
        SLViewUtils.showBasicDialog(this, null, getString(R.string.string_enter_end_date))
    }

    fun notifyViewSameDate() {
        SLViewUtils.showBasicDialog(this, null, getString(R.string.string_preg_cannot_be_one_day))
    }


    /**
     * Posted so the scroll happens after the adapter's pending update; an offset of 0 puts the row
     * at index at the top edge.
     */
    fun notifyViewOfPositionChangeInCalendarRecycler(index: Int) {
        findViewById<RecyclerView>(R.id.pregnancyCalendarRecyclerView).post {
            linearLayoutManager.scrollToPositionWithOffset(index, 0)
        }
    }


    fun notifyViewSetDeleteButtonVisibility(visibility: Int) {
        findViewById<TextView>(R.id.deletePregTextView).visibility = visibility
    }

    fun notifyViewUpdateTitleText(title: String) {
        findViewById<TextView>(R.id.addPregnancyReminderTitleTextView).text = title
    }

    fun notifyViewShowDeleteDialog() {
        // The dialog style comes from the theme's alertDialogStyle attribute. The negative button
        // only dismisses the dialog, and the positive one passes the current pregnancy to the
        // presenter.
        AlertDialog.Builder(this, SLViewUtils.getValueFromAttr(this, android.R.attr.alertDialogStyle))
                .setTitle(getString(R.string.string_delete_past_preg_title))
                .setMessage(getString(R.string.string_delete_past_preg_msg))
                .setNegativeButton(getString(R.string.no)) { _, _ -> }
                .setPositiveButton(getString(R.string.delete)) { _, _ ->
                    pregnancyDetailPresenter.notifyPresenterDeletePositiveButtonClicked(pregnancy)
                }.show()
    }


    /**
     * Overriding finish gives every way of closing the screen the same hold-and-fade exit
     * transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.animator_hold, R.anim.fade_out_short)
    }

    /**
     * Fades the background and overlay over 150 ms and slides the container out; finish runs only
     * in the slide's end callback, so the screen closes after the animation.
     */
    fun notifyViewToAnimateAndFinishActivity() {
        findViewById<ImageView>(R.id.pregnancyBlurredImageView).animate().alpha(0f).setDuration(150).start()
        findViewById<ImageView>(R.id.overlayView).animate().alpha(0f).setDuration(150).start()
        val layout = findViewById<ConstraintLayout>(R.id.layoutContainer)
        layout.startTranslationYExitAnimation (Runnable {
            finish()
        })
    }

}
