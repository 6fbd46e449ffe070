/*
 * Drives the top panel of the main screen: a status bar that shows the running, late or upcoming
 * period, the fertile window or the pregnancy due date, and three pages that list past periods and
 * pregnancies, predicted periods and fertility windows. Every view change goes through
 * MainActivity's notifyView* methods, and every read comes from the DBDataSource and
 * LocalDataSource singletons. processTopPanelAndStatusBarDataReload is the main entry point: it
 * reloads the user setting into mainActivity.userSetting, refreshes the three lists and then
 * redraws the status bar, which reads that setting. The past and predicted lists load on a
 * background executor, each guarded by its own AtomicBoolean, and post their results back to the
 * UI thread. Top-sheet callbacks keep MainActivity's expanded, collapsed and hidden flags mutually
 * exclusive, and the slide callback scales translations and alphas by the slide offset.
 */
package com.cg.android.ptracker.presenter

import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.widget.RadioButton
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MainActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.executor.DefaultExecutorSupplier
import com.cg.android.ptracker.interfaces.DateRange
import com.cg.android.ptracker.model.BaseModel
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.CalendarItemMonthFertilityModel
import com.cg.android.ptracker.model2.MainDayModel
import com.cg.android.ptracker.model2.PastPeriodListModel
import com.cg.android.ptracker.utils.SLUtils
import com.cg.android.ptracker.utils.SLUtils.Companion.addDaysToDate
import com.cg.android.ptracker.utils.SLUtils.Companion.dateFormat4
import com.cg.android.ptracker.utils.SLUtils.Companion.dateKeyFormat
import com.cg.android.ptracker.utils.SLUtils.Companion.deletePeriodAndPerformAllCorrespondingActions
import com.cg.android.ptracker.utils.SLUtils.Companion.deletePregnancyAndPerformAllCorrespondingActions
import com.cg.android.ptracker.utils.SLUtils.Companion.generatePathNamePrefixFromThemeName
import com.cg.android.ptracker.utils.SLUtils.Companion.getBackgroundImageIndexFromDailyEntry
import com.cg.android.ptracker.utils.SLUtils.Companion.getNumDaysBetweenTwoDatesExclusive
import com.cg.android.ptracker.utils.SLUtils.Companion.getNumDaysBetweenTwoDatesInclusive
import com.cg.android.ptracker.utils.SLUtils.Companion.getSortedPastAndRunningPeriods
import com.cg.android.ptracker.utils.SLUtils.Companion.getSortedPeriods
import com.cg.android.ptracker.utils.SLUtils.Companion.getSortedPredictedPeriods
import com.cg.android.ptracker.utils.SLUtils.Companion.midnight
import com.cg.android.ptracker.utils.SLUtils.Companion.monthDayFormat
import com.cg.android.ptracker.utils.SLUtils.Companion.monthYearFormatEEE
import com.cg.android.ptracker.utils.SLUtils.Companion.retrieveDurationAndCycle
import com.cg.android.ptracker.utils.SLUtils.Companion.savePeriodAndPerformAllCorrespondingActions
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds the activity strongly. Background loaders reach it only through a WeakReference, so a
 * queued task does not keep the presenter alive.
 */
class MainTopPresenter(var mainActivity: MainActivity) {

    /**
     * Both data sources are process-wide singletons taken from the application context, so they
     * are not tied to this activity instance.
     */
    val dbDataSource: DBDataSource = DBDataSource.getInstance(mainActivity.applicationContext)
    val localDataSource: LocalDataSource = LocalDataSource.getInstance(mainActivity.applicationContext)
    /**
     * True while a LoadPastPeriodRunnable is queued or running. processPastPeriod sets it with
     * compareAndSet, and the runnable clears it when it finishes, so a request made during a load
     * is dropped rather than queued.
     */
    val pastPeriodAtomicBoolean = AtomicBoolean(false)
    /**
     * Same guard as pastPeriodAtomicBoolean, but for LoadPredictedPeriodRunnable.
     */
    val predictedPeriodAtomicBoolean = AtomicBoolean(false)

    /**
     * Clears the birth-congratulations flag on every resume, so processTopStatusBar takes the
     * normal path unless pregnancy processing sets the flag again. When the activity has just
     * returned from the manual-start screen, the reload is skipped here: the start/end button
     * animation callbacks reload instead and then clear returnedFromManualStartPeriodActivity.
     */
    fun notifyPresenterOnResume() {
        localDataSource.setIsCongratulationsMessageOn(false)
        if (!mainActivity.returnedFromManualStartPeriodActivity) {
            // Runs before the reload so that running periods already end today when the panel
            // reads them.
            processRunningPeriodForNewDayIfNeeded()
            processTopPanelAndStatusBarDataReload()
        }
    }

    /**
     * Shows the first fertility window that matters relative to today, or relative to a late
     * predicted start when latePredictedDateEnd is non-null, and returns all generated windows.
     * Returns null when ovulationShow is not 1. If no window qualifies, the fertile texts stay
     * empty as resetTopStatusBar left them.
     */
    private fun setupFertilityViews(userSetting: UserSetting, sortedPeriods: List<Period>, latePredictedDateEnd: Date?): List<CalendarItemMonthFertilityModel>? {
        val currentDate = midnight(Date())
        if (userSetting.ovulationShow == 1) {
            // Plural suffix passed into the format strings. It is dropped only when the count is
            // exactly 1, so 1 gives "day" while 0 or 3 get "s".
            val fertileInterval = "s"
            val fertilityModels = SLUtils.generateFertilityModelsFromPeriodModels(userSetting, sortedPeriods as MutableList<Period>)
            for (fertility in fertilityModels) {
                // Enters the "expected" branch when a period is late or when today lies outside
                // this window. The else branch is reached only with no late period and start <=
                // today <= end, that is, while currently fertile.
                if (latePredictedDateEnd != null || fertility.startDate > currentDate || fertility.endDate < currentDate) {
                    // A window qualifies only if it starts in the future, or after the late
                    // predicted start. Past windows fall through and the loop moves on.
                    if (fertility.startDate > currentDate || (latePredictedDateEnd != null && fertility.startDate > latePredictedDateEnd)) {
                        // During a late period the countdown is measured from the late predicted
                        // start rather than from today.
                        val startDate = if (latePredictedDateEnd == null) currentDate else latePredictedDateEnd
                        // abs makes the argument order irrelevant, so the displayed count is never
                        // negative.
                        val diffCurrentDateInDays = Math.abs(getNumDaysBetweenTwoDatesExclusive(fertility.startDate, startDate)).toInt()
                        mainActivity.notifyViewSetFertileText(mainActivity.getString(R.string.expected_fertile))
                        mainActivity.notifyViewSetFertileValueText(String.format(mainActivity.getString(R.string.string_expected_fertile_format), diffCurrentDateInDays, if (diffCurrentDateInDays != 1) fertileInterval else ""))
                        // Only the first qualifying window is shown, so the order of the generated
                        // models decides which one is used.
                        break
                    }
                } else {
                    // Days left in the current window, counted from today to the window's end.
                    val diffCurrentDateInDays = Math.abs(getNumDaysBetweenTwoDatesInclusive(fertility.endDate, currentDate)).toInt()
                    mainActivity.notifyViewSetFertileText(mainActivity.getString(R.string.string_fertile_exclamatory))
                    mainActivity.notifyViewSetFertileValueText(String.format(mainActivity.getString(R.string.string_fertile_days_remaining_format), diffCurrentDateInDays, if (diffCurrentDateInDays != 1) fertileInterval else ""))
                    break
                }
            }
            return fertilityModels
        }

        return null
    }

    /**
     * Retries exactly once, 200 ms later on the main handler, when no pregnancy rows are found.
     * The retry processes whatever it reads, and with an empty list findLatestPregnancyDueDate
     * returns null and nothing is shown.
     */
    private fun updateTopStatusBarForPregnantMode() {
        var pregnancyItems = dbDataSource.allPregnancyItems
        if (pregnancyItems.isEmpty()) {
            // retry in 200ms
            mainActivity.mainHandler.postDelayed({
                pregnancyItems = dbDataSource.allPregnancyItems
                processTopStatusBarForPregnantMode(pregnancyItems)
            }, 200L)
        } else {
            processTopStatusBarForPregnantMode(pregnancyItems)
        }
    }

    /**
     * Either leaves pregnant mode once the latest due date is more than a day past, or shows the
     * due date and the days left. Does nothing when no pregnancy has a start key.
     */
    private fun processTopStatusBarForPregnantMode(pregnancyItems: List<Pregnancy>) {
        val latestPregnancyDueDate = findLatestPregnancyDueDate(pregnancyItems)
        if (latestPregnancyDueDate != null) {
            // Example: for a due date parsed as March 10, the threshold is March 11 at the same
            // time of day. Any moment after that ends pregnant mode.
            val plus1DayToAvoidCongratulationMessageAppearUntilAtLeast1DayHasPassed = addDaysToDate(latestPregnancyDueDate, 1)
            if (Date().after(plus1DayToAvoidCongratulationMessageAppearUntilAtLeast1DayHasPassed)) {
                // due date has passed by more than a day: leave pregnant mode
                localDataSource.setIsCongratulationsMessageOn(true)
                mainActivity.userSetting.pregnantMode = 0
                // Saving pregnantMode = 0 makes the next processUserSetting load the non-pregnant
                // setting.
                dbDataSource.saveModel(mainActivity.userSetting)
                processCongratulationsOnBirthMessageDisplay()
            } else {
                mainActivity.notifyViewSetFertileText(mainActivity.getString(R.string.due_date))
                mainActivity.notifyViewSetFertileValueText(dateFormat4.format(latestPregnancyDueDate))

                val days = getNumDaysBetweenTwoDatesExclusive(latestPregnancyDueDate, midnight(Date()))
                mainActivity.notifyViewSetDaysUntilText(days.toString())
                // Only counts above 1 get the plural label; 1, 0 or a negative count use the
                // singular string.
                if (days > 1) {
                    mainActivity.notifyViewSetDaysTextView(mainActivity.getString(R.string.days_until_birth))
                } else {
                    mainActivity.notifyViewSetDaysTextView(mainActivity.getString(R.string.day_until_birth))
                }
            }
        }
    }

    /**
     * Used when there are no predicted periods at all. It shows the start prompt and the start/end
     * button that resetTopStatusBar hid.
     */
    private fun updateTopStatusBarForNoPredictedPeriod() {
        mainActivity.notifyViewSetTapStartPeriod(View.VISIBLE)
        mainActivity.notifyViewUpdatePeriodStartEndVisibility(View.VISIBLE)
    }

    /**
     * Keeps the segmented tab control in step with ovulationShow. When the fertile tab is hidden,
     * the predicted button becomes the rightmost segment, so it takes the right-rounded background
     * and the group is weighted for two buttons instead of three.
     */
    private fun updateFertileButtonViews() {
        if (mainActivity.userSetting.ovulationShow == 0) {
            // If the fertile page is showing while fertility is turned off, it switches to the
            // past page so the pager does not stay on a page whose tab is gone.
            if (mainActivity.notifyViewGetSelectedRadioButton() == mainActivity.findViewById<RadioButton>(com.cg.android.R.id.fertileRadioButton)) {
                val pastRadioButton = mainActivity.findViewById<RadioButton>(com.cg.android.R.id.pastRadioButton)
                pastRadioButton.isSelected = true
                notifyPresenterPastClicked(mainActivity.findViewById(com.cg.android.R.id.pastRadioButton))
            }
            mainActivity.notifyViewSetFertilityButtonVisibility(View.GONE)
            mainActivity.notifyViewSetRadioGroupWeightSum(2)
            mainActivity.notifyViewSetPredictedPeriodDrawable(R.drawable.rounded_rect_right_selector)
        } else {
            mainActivity.notifyViewSetFertilityButtonVisibility(View.VISIBLE)
            mainActivity.notifyViewSetRadioGroupWeightSum(3)
            mainActivity.notifyViewSetPredictedPeriodDrawable(R.drawable.rounded_rect_center_selector)
        }
    }

    /**
     * Walks the sorted periods and stops at the first running or predicted one; past, finished
     * periods are skipped. A running period shows "Day N" and returns null. A predicted period
     * that already started shows days late and returns its start date, which setupFertilityViews
     * then measures from. A future predicted period shows "in N days" and returns null. The order
     * of sortedPeriods therefore decides which period is displayed.
     */
    private fun setupPeriodViews(userSetting: UserSetting, sortedPeriods: List<Period>): Date? {
        val expanded = mainActivity.isTopPanelExpanded
        // When collapsed, this undoes resetTopStatusBar's fertile-view offset and hidden start/end
        // button. When expanded, those values are left as the reset set them, matching
        // notifyPresenterOfTopSheetStateExpanded.
        if (!expanded) {
            mainActivity.notifyViewUpdateFertileViewTranslation(0f)
            mainActivity.notifyViewUpdatePeriodStartEndVisibility(View.VISIBLE)
        }
        val currentDate = midnight(Date())
        val keyDateFormatter = dateKeyFormat
        for (period in sortedPeriods) {
            val date = keyDateFormatter.parse(period.startDateKey)
            if (period.manualStart == 1 && !period.predicted) {
                // it's a running period
                val diff = getNumDaysBetweenTwoDatesInclusive(currentDate, date)
                val dayValue = diff.toString()
                mainActivity.notifyViewSetTopPanelLabelText(mainActivity.getString(R.string.string_day_capital))
                mainActivity.notifyViewSetDaysUntilText(dayValue)
                mainActivity.notifyViewSetDaysTextViewVisibility(View.INVISIBLE)
                mainActivity.notifyViewSetDaysUntilTextColor(R.attr.topFooterRunningPeriodValueColor)
                mainActivity.notifyViewSetFertileValueTextColor(R.attr.topFooterRunningPeriodValueColor)
                mainActivity.notifyViewOfSetStartEndButtonText(mainActivity.getString(R.string.string_end))
                // The fertile slot shows the expected end only when fertility display is off;
                // otherwise setupFertilityViews fills it.
                if (userSetting.ovulationShow == 0) {
                    // show the expected end date of the running period
                    mainActivity.notifyViewSetFertileText(mainActivity.getString(R.string.expected_end))
                    val duration = retrieveDurationAndCycle(userSetting).first
                    // Example: a start of June 1 with a duration of 5 gives June 1 + 4 = June 5,
                    // because the start day counts as day one.
                    mainActivity.notifyViewSetFertileValueText(dateFormat4.format(addDaysToDate(date, duration - 1)))
                }
                return null
            } else if (period.predicted) {
                mainActivity.notifyViewSetDaysUntilTextColor(R.attr.topFooterUpcomingPeriodLabelColor)
                mainActivity.notifyViewSetFertileValueTextColor(R.attr.topFooterUpcomingPeriodLabelColor)
                // A predicted start before today's midnight means the period is late.
                if (date < currentDate) {
                    // predicted period is late
                    val days = getNumDaysBetweenTwoDatesExclusive(currentDate, date)
                    mainActivity.notifyViewSetTopPanelLabelText("")
                    mainActivity.notifyViewSetDaysUntilText(days.toString())
                    mainActivity.notifyViewSetDaysTextViewVisibility(View.VISIBLE)
                    // Counts of 0 or 1 use the singular "day late" string.
                    if (days < 2) {
                        mainActivity.notifyViewSetDaysTextView(mainActivity.getString(R.string.string_day_late))
                    } else {
                        mainActivity.notifyViewSetDaysTextView(mainActivity.getString(R.string.string_days_late))
                    }

                    if (userSetting.ovulationShow == 0) {
                        mainActivity.notifyViewSetFertileText(mainActivity.getString(R.string.string_expected_period))
                        mainActivity.notifyViewSetFertileValueText(dateFormat4.format(date))
                    }
                    // Returning the late date makes setupFertilityViews count fertility days from
                    // it, not from today.
                    return date
                } else {
                    val days = getNumDaysBetweenTwoDatesExclusive(date, currentDate)
                    mainActivity.notifyViewSetTopPanelLabelText(mainActivity.getString(R.string.in_string))
                    mainActivity.notifyViewSetDaysUntilText(days.toString())
                    mainActivity.notifyViewSetDaysTextViewVisibility(View.VISIBLE)
                    // Only exactly 1 takes the singular, so 0 days shows the plural label.
                    mainActivity.notifyViewSetDaysTextView(if (days == 1L) mainActivity.getString(R.string.string_day) else mainActivity.getString(R.string.string_days))
                    if (userSetting.ovulationShow == 0) {
                        mainActivity.notifyViewSetFertileText(mainActivity.getString(R.string.string_next_period))
                        mainActivity.notifyViewSetFertileValueText(dateFormat4.format(date))
                    }
                    // Stops at the first upcoming prediction; the method then returns null.
                    break
                }

            }
        }

        return null
    }

    /**
     * Extends every running period whose end key parses to anything other than today's midnight.
     * Each one gets today's key as its end and is saved through the helper that also performs the
     * dependent actions, so a running period grows by one day each new day it is seen.
     */
    private fun processRunningPeriodForNewDayIfNeeded() {
        // if current date is different to endDate of a running period, update period to reflect new update date
        val periods = dbDataSource.allRunningPeriodItems
        val dayStart = midnight(Date())
        val format = dateKeyFormat

        for (period in periods) {
            // end date is no longer today
            if (dayStart != format.parse(period.endDateKey)) {
                period.endDateKey = format.format(dayStart)
                savePeriodAndPerformAllCorrespondingActions(mainActivity.applicationContext, dbDataSource, period)
            }
        }
    }

    /**
     * VISIBLE shows the pregnancy overlay and messages and hides the predicted list; any other
     * value does the reverse. The second message is set INVISIBLE in both cases.
     */
    private fun updatePredictedPeriodPregnancyErrorVisibilities(visibility: Int) {
        mainActivity.notifyViewSetPredictedOverlayVisibility(visibility)
        mainActivity.notifyViewSetPredictedPregMsgVisibility(visibility)
        mainActivity.notifyViewSetPredictedPregMsg2Visibility(View.INVISIBLE)
        mainActivity.notifyViewSetPredictedPregnantVisibility(visibility)
        // The recycler's visibility is always the opposite of the overlay's.
        mainActivity.notifyViewSetPredictedRecyclerVisibility(if (visibility != View.VISIBLE) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * Returns the latest due date among pregnancies that have a non-empty start key, or null when
     * the list is empty or every entry is skipped.
     */
    private fun findLatestPregnancyDueDate(pregnancies: List<Pregnancy>): Date? {
        var latestDate: Date? = null
        for (pregnancy in pregnancies) {
            if (pregnancy.startDateKey.isNotEmpty()) {
                val pregnancyDate = dateKeyFormat.parse(pregnancy.dueDateKey)
                if (latestDate == null || pregnancyDate.after(latestDate)) {
                    latestDate = pregnancyDate
                }
            }
        }

        return latestDate
    }

    /**
     * A running manual-start period opens the manual screen with its id so it can be ended. A
     * period that only looks running, having ended within a day, is marked manual-start and the
     * button animates to "End" without opening a screen. With neither, the manual screen opens
     * with an empty id.
     */
    fun notifyPresenterStartEndClicked() {
        mainActivity.notifyViewToHideAllTutorials()
        val runningPeriod = getRunningOrShouldBeRunningPeriodForManualStart()

        if (runningPeriod != null) {
            if (runningPeriod.manualStart == 1) {
                // show ManualStartPeriodActivity to enter start-end data
                mainActivity.startManualPeriodActivity(runningPeriod._id)
                return
            } else {
                convertPeriodToRunningPeriod(runningPeriod)
                mainActivity.notifyViewToBeginStartEndButtonTextChange("End")
            }
        } else {
            // show ManualStartPeriodActivity to enter start-end data
            mainActivity.startManualPeriodActivity("")
        }
    }

    /**
     * Returns the first period that either has manualStart == 1 or ended at most one day before
     * today. Both checks run per item, so the order of allPastAndRunningPeriodItems decides which
     * one wins. Returns null when none match.
     */
    private fun getRunningOrShouldBeRunningPeriodForManualStart(): Period? {
        val pastAndRunningPeriods = dbDataSource.allPastAndRunningPeriodItems
        val nowMidnight = midnight(Date())

        for (period in pastAndRunningPeriods) {
            if (period.manualStart == 1) {
                // it's a running period
                return period
            }
            if (shouldPeriodBeRunning(period, nowMidnight)) {
                return period
            }
        }

        // create new period
        val newPeriod = dbDataSource.createNewPeriod()
        newPeriod.startDateKey = dateKeyFormat.format(Date())
        newPeriod.endDateKey = dateKeyFormat.format(Date())
        newPeriod.manualStart = 1
        return null
    }

    /**
     * Setting manualStart is what makes setupPeriodViews and processRunningPeriodForNewDayIfNeeded
     * treat the period as running from now on.
     */
    private fun convertPeriodToRunningPeriod(runningPeriod: Period) {
        runningPeriod.manualStart = 1
        dbDataSource.saveModel(runningPeriod)
    }

    /**
     * Start of the start/end button animation: it redraws the status bar for the new state, then
     * sets the button text and tells the view to finish the text change.
     */
    fun notifyPresenterOfStartEndButtonAnimationStarted(startEndButtonText: String) {
        processTopStatusBar()
        mainActivity.notifyViewOfSetStartEndButtonText(startEndButtonText)
        mainActivity.notifyViewToEndStartEndButtonTextChange()
    }

    /**
     * End of the animation: the lists are reloaded, and the returned flag is cleared so the next
     * onResume reloads normally.
     */
    fun notifyPresenterOfStartEndButtonAnimationEnded() {
        processTopPanelDataReload()
        mainActivity.returnedFromManualStartPeriodActivity = false
    }

    /**
     * True when the helper's day count between the period's end and today's midnight is at most 1,
     * so an end date of today or yesterday counts as still running.
     */
    private fun shouldPeriodBeRunning(period: Period, nowMidnight: Date): Boolean {
        val keyDateFormatter = dateKeyFormat
        val date = keyDateFormatter.parse(period.endDateKey)
        return getNumDaysBetweenTwoDatesExclusive(nowMidnight, date) <= 1
    }

    /**
     * Resets every status-bar field, then fills it in this order of precedence: birth
     * congratulations, then pregnant mode, then the no-prediction prompt, then period and
     * fertility views. It reads mainActivity.userSetting, which is only refreshed by
     * processUserSetting.
     */
    private fun processTopStatusBar() {
        val userSetting = mainActivity.userSetting
        val isPregnantMode = userSetting.pregnantMode == 1
        resetTopStatusBar()
        if (localDataSource.getIsCongratulationsMessageOn()) {
            processCongratulationsOnBirthMessageDisplay()
        } else if (isPregnantMode) {
            updateTopStatusBarForPregnantMode()
        } else {
            val predictedPeriodData = dbDataSource.allPredictedPeriods
            if (predictedPeriodData.isEmpty()) {
                updateTopStatusBarForNoPredictedPeriod()
            } else {
                val periodData = dbDataSource.allPeriodItems
                val sortedPeriods = getSortedPeriods(periodData)
                // The period views must run first, because their return value (a late start date
                // or null) is needed by the fertility views.
                val latePredictedDateEnd = setupPeriodViews(userSetting, sortedPeriods)
                setupFertilityViews(userSetting, sortedPeriods, latePredictedDateEnd)
            }
        }
    }

    /**
     * Shown after leaving pregnant mode. Along with the message it also shows the start prompt and
     * the start/end button.
     */
    private fun processCongratulationsOnBirthMessageDisplay() {
        mainActivity.notifyViewSetCongratulationsOnBirthVisibility(View.VISIBLE)
        mainActivity.notifyViewSetTapToStartPeriod(View.VISIBLE)
        mainActivity.notifyViewUpdatePeriodStartEndVisibility(View.VISIBLE)
    }

    private fun resetTopStatusBar() {
        // This offset equals the value notifyPresenterOfTopSheetSlide applies at slide offset 1,
        // so the reset state matches the fully expanded position until setupPeriodViews zeroes it
        // for a collapsed panel.
        mainActivity.notifyViewUpdateFertileViewTranslation(mainActivity.resources.getDimension(R.dimen.top_panel_fertile_margin_end) - mainActivity.resources.getDimension(R.dimen.dimen_16))
        mainActivity.notifyViewUpdatePeriodStartEndVisibility(View.INVISIBLE)
        mainActivity.notifyViewSetCongratulationsOnBirthVisibility(View.GONE)
        mainActivity.notifyViewSetTapStartPeriod(View.GONE)
        mainActivity.notifyViewSetTapToStartPeriod(View.GONE)
        mainActivity.notifyViewOfSetStartEndButtonText(mainActivity.getString(R.string.string_start))
        mainActivity.notifyViewSetFertileText("")
        mainActivity.notifyViewSetFertileValueText("")
        mainActivity.notifyViewSetDaysUntilText("")
        mainActivity.notifyViewSetDaysTextView("")
        mainActivity.notifyViewSetTopPanelLabelText("")
    }

    /**
     * Every other method reads the setting from mainActivity, so this must run before anything
     * that depends on pregnantMode, ovulationShow or themeName.
     */
    private fun processUserSetting() {
        val userSetting = dbDataSource.userSetting
        mainActivity.userSetting = userSetting
    }

    fun notifyPresenterFertilityItemClicked(fertilityModel: CalendarItemMonthFertilityModel) {
        mainActivity.startCalendarActivity(fertilityModel.startDate)
    }

    /**
     * Converts a stored date key into the month-day display form.
     */
    fun notifyPresenterFormatStartDateKey(dateKey: String): String {
        return monthDayFormat.format(dateKeyFormat.parse(dateKey))
    }

    fun notifyPresenterFormatEndDateKey(dateKey: String): String {
        return monthYearFormatEEE.format(dateKeyFormat.parse(dateKey))
    }

    fun notifyPresenterPastPeriodViewCreated() {
        processPastPeriod()
    }

    /**
     * The load is skipped, not deferred, when one is already in flight. The WeakReference lets the
     * presenter be collected while the task waits.
     */
    private fun processPastPeriod() {
        // load past periods and pregnancies in the background
        if (pastPeriodAtomicBoolean.compareAndSet(false, true)) {
            DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
                    .execute(LoadPastPeriodRunnable(WeakReference<MainTopPresenter>(this)))
        }
    }

    fun notifyPresenterPredictedPeriodViewCreated() {
        processPredictedPeriod()
    }

    /**
     * In pregnant mode the overlay replaces the predicted list and no load is started. Otherwise
     * the overlay is hidden and a guarded background load is started.
     */
    fun processPredictedPeriod() {
        val userSetting = mainActivity.userSetting
        val isPregnantMode = userSetting.pregnantMode == 1

        if (isPregnantMode) {
            updatePredictedPeriodPregnancyErrorVisibilities(View.VISIBLE)
        } else {
            updatePredictedPeriodPregnancyErrorVisibilities(View.INVISIBLE)
            if (predictedPeriodAtomicBoolean.compareAndSet(false, true)) {
                DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
                        .execute(LoadPredictedPeriodRunnable(WeakReference(this)))
            }
        }
    }

    fun notifyPresenterFertileViewCreated() {
        processFertile()
    }

    /**
     * Unlike the past and predicted lists, fertility windows are built synchronously on the
     * calling thread. The adapter receives a new ArrayList copy of the models.
     */
    private fun processFertile() {
        val periods = dbDataSource.allPeriodItems
        val sortedPeriods = getSortedPeriods(periods)
        val userSetting = mainActivity.userSetting
        val fertilityList = SLUtils.generateFertilityModelsFromPeriodModels(userSetting, sortedPeriods as MutableList<Period>)
        val mainTopPanelAdapter = mainActivity.notifyViewGetTopPanelAdapter()
        mainTopPanelAdapter.notifyViewFertilitiesSetup(ArrayList(fertilityList))
    }

    /**
     * Page indices 0, 1 and 2 are past, predicted and fertile, in that order; the two handlers
     * below use the same scheme.
     */
    fun notifyPresenterPastClicked(radioButton: RadioButton) {
        resetButtonProps(radioButton)
        mainActivity.notifyViewSetPage(0)
    }

    fun notifyPresenterPredictedClicked(radioButton: RadioButton) {
        resetButtonProps(radioButton)
        mainActivity.notifyViewSetPage(1)
    }

    fun notifyPresenterFertileClicked(radioButton: RadioButton) {
        resetButtonProps(radioButton)
        mainActivity.notifyViewSetPage(2)
    }

    /**
     * Clears every button, highlights the chosen one, then rebuilds the options menu.
     */
    private fun resetButtonProps(selectedButton: RadioButton) {
        mainActivity.notifyViewUnselectAllButtons()

        // highlight the selected button
        mainActivity.notifyViewSetButtonColor(selectedButton)
        mainActivity.notifyViewInvalidateOptionsMenu()
    }

    /**
     * A stored duration above 0 wins. Otherwise the length is computed from the start and end
     * keys, so a period saved with duration 0 still shows a day count.
     */
    fun notifyPresenterGetPeriodDuration(period: Period): String {
        return if (period.duration.toInt() > 0) {
            period.duration.toString()
        } else {
            val startDate = dateKeyFormat.parse(period.startDateKey)
            val endDate = dateKeyFormat.parse(period.endDateKey)
            getNumDaysBetweenTwoDatesInclusive(endDate, startDate).toString()
        }
    }

    /**
     * The flags and the tutorial hiding change only on the transition into the expanded state.
     * Drag and visibility settings are reapplied on every call.
     */
    fun notifyPresenterOfTopSheetStateExpanded() {
        Log.d("test2", "notifyPresenterOfTopSheetStateExpanded()")
        if (!mainActivity.isTopPanelExpanded) {
            mainActivity.notifyViewToHideAllTutorials()
            mainActivity.isTopPanelExpanded = true
            mainActivity.isTopPanelCollapsed = false
            mainActivity.isTopPanelHidden = false
        }
        mainActivity.notifyViewOfCenterLayoutDragEnabled(false)
        mainActivity.notifyViewSetTopPanelDragViewToGiantWhiteView()
        mainActivity.notifyViewUpdatePeriodStartEndVisibility(View.INVISIBLE)
    }

    fun notifyPresenterOfTopSheetStateCollapsed() {
        Log.d("test2", "notifyPresenterOfTopSheetStateCollapsed()")
        // Inside this guard the graph tutorial is shown at most once: only after the journal and
        // log tutorials are done and before the graph flag has been stored.
        if (!mainActivity.isTopPanelCollapsed) {
            mainActivity.isTopPanelExpanded = false
            mainActivity.isTopPanelHidden = false
            mainActivity.isTopPanelCollapsed = true

            if (localDataSource.getTutorialJournal() && localDataSource.getTutorialLog() && !localDataSource.getTutorialGraph()) {
                mainActivity.notifyViewToDisplayGraphTutorial()
                localDataSource.setTutorialGraph(true)
            }
        }
        mainActivity.notifyViewOfCenterLayoutDragEnabled(true)
        mainActivity.notifyViewSetTopPanelDragViewToStatusLayoutView()
        // In pregnant mode the start/end button stays hidden when the panel collapses.
        if (mainActivity.userSetting.pregnantMode != 1) {
            mainActivity.notifyViewUpdatePeriodStartEndVisibility(View.VISIBLE)
        }
    }

    /**
     * The anchored state is not kept: the panel is collapsed straight away, and the collapsed
     * callback then updates the flags.
     */
    fun notifyPresenterOfTopSheetStateAnchored() {
        mainActivity.notifyViewToCollapseTopPanel()
        mainActivity.notifyViewOfCenterLayoutDragEnabled(true)
        mainActivity.notifyViewSetTopPanelDragViewToStatusLayoutView()
    }

    fun notifyPresenterOfTopSheetStateHidden() {
        Log.d("test2", "notifyPresenterOfTopSheetStateHidden()")
        if (!mainActivity.isTopPanelHidden) {
            mainActivity.isTopPanelHidden = true
            mainActivity.isTopPanelCollapsed = false
            mainActivity.isTopPanelExpanded = false
        }
    }

    fun notifyPresenterOfTopSheetDragging() {
        mainActivity.notifyViewOfCenterLayoutDragEnabled(false)
    }

    /**
     * Offset runs from 0 when collapsed to 1 when expanded. Alpha is 1 - 2 × offset, clamped at 0,
     * so at offset 0.25 the controls are at 0.5 alpha and from 0.5 onward they are fully
     * transparent.
     */
    fun notifyPresenterOfTopSheetSlide(slidePercentOffset: Float, yPosition: Float) {
        if (slidePercentOffset > 0f) {
            // The bottom panel moves only for positive offsets, by that fraction of the display
            // height.
            mainActivity.notifyViewToTranslateBottomPanel((AppConstants.DISPLAY_HEIGHT_PIXEL * slidePercentOffset).toInt())
        }

        val topPanelMarginBottom = mainActivity.resources.getDimension(R.dimen.top_panel_margin_bottom_with_community)
        val displayHeight = mainActivity.resources.getDimension(R.dimen.neg_dimen_100)

        var alphaValue = 1f - 2 * slidePercentOffset
        if (alphaValue < 0) {
            alphaValue = 0f
        }

        // move the panel from its negative offset towards zero as it expands
        val translationY = (1f - slidePercentOffset) * displayHeight
        mainActivity.notifyViewUpdatePanelTranslation(topPanelMarginBottom * slidePercentOffset)
        mainActivity.notifyViewUpdatePanelTranslationY(translationY)
        if (mainActivity.userSetting.pregnantMode != 1) {
            // At offset 1 this equals resetTopStatusBar's fertile offset, and at offset 0 it is
            // zero.
            mainActivity.notifyViewUpdateFertileViewTranslation((mainActivity.resources.getDimension(R.dimen.top_panel_fertile_margin_end) - mainActivity.resources.getDimension(R.dimen.dimen_16)) * slidePercentOffset)
            mainActivity.notifyViewUpdatePeriodStartEndAlpha(alphaValue)
            mainActivity.notifyViewUpdateTapStartPeriodAlpha(alphaValue)
            // Manual start stays clickable until the controls have fully faded.
            mainActivity.notifyViewSetManualStartEnabled(alphaValue != 0f)
            mainActivity.notifyViewUpdatePeriodStartEndVisibility(View.VISIBLE)
        }
        mainActivity.notifyViewUpdateCommunityAlpha(alphaValue)
        mainActivity.notifyViewUpdatePanelViewPagerAlpha(slidePercentOffset)
        // The pager is GONE until the offset passes 0.1, so a barely opened panel does not lay it
        // out.
        mainActivity.notifyViewSetViewpagerVisibility(if (slidePercentOffset > 0.1f) View.VISIBLE else View.GONE)

        mainActivity.notifyViewToUpdateTopPanelBgImageViews(slidePercentOffset, yPosition, -displayHeight * slidePercentOffset)
    }

    /**
     * Uses the activity's current day model, or falls back to the adapter position. Nothing opens
     * when neither yields a model.
     */
    fun notifyPresenterCommunityIconClicked() {
        val mainDayModels = mainActivity.notifyViewGetMainModelList()
        var mainDayModel = mainActivity.getMainRecyclerItem()
        if (mainDayModel == null) {
            mainDayModel = retrieveMainModelFromAdapterPosition(mainDayModels)
        }

        if (mainDayModel != null) {
            // start Quick Settings Activity
            mainActivity.notifyViewToStartQuickSettingsActivity(buildUriBlurString(mainDayModel))
        }
    }

    /**
     * Builds an android.resource URI under the app's package for a blur drawable whose name ends
     * in "_blur_" plus the index derived from the day's entry.
     */
    private fun buildUriBlurString(mainDayModel: MainDayModel): String {
        val drawableIndex = SLUtils.getBackgroundImageIndexFromDailyEntry(mainDayModel.dailyEntry)
        return String.format("android.resource://%s/drawable/%s", mainActivity.applicationContext.packageName, "image_%s_blur_" + drawableIndex)
    }

    /**
     * A position of -1 yields null, any other negative value falls back to the first model, and
     * otherwise the model at that position is returned.
     */
    private fun retrieveMainModelFromAdapterPosition(mainDayModels: List<MainDayModel>): MainDayModel? {
        val adapterPosition = mainActivity.notifyViewGetAdapterPosition()
        if (adapterPosition != -1) {
            return if (adapterPosition < 0) {
                mainDayModels[0]
            } else {
                mainDayModels[adapterPosition]
            }
        }

        return null
    }

    fun notifyViewTopPannelInsetsEvent(insets: WindowInsets) {
        // Padding is applied only for the first insets event; once hasStatusBarBeenCalculated is
        // set, later events are ignored.
        if (!mainActivity.hasStatusBarBeenCalculated) {
            mainActivity.hasStatusBarBeenCalculated = true
            val topInset = insets.systemWindowInsetTop
            mainActivity.notifyViewToUpdateStatusBarPadding(topInset)
        }
    }

    /**
     * Setting the returned flag makes the following onResume skip its reload; the animation begun
     * here reloads in its callbacks and clears the flag.
     */
    fun notifyPresenterOfManualStartPeriodActivityResultOk(manualPeriodStarted: Boolean) {
        val buttonText = if (manualPeriodStarted) {
            mainActivity.getString(R.string.string_end)
        } else {
            mainActivity.getString(R.string.string_start)
        }
        mainActivity.returnedFromManualStartPeriodActivity = true
        mainActivity.notifyViewToBeginStartEndButtonTextChange(buttonText)
    }

    fun notifyPresenterSettingsClicked() {
        val mainDayModels = mainActivity.notifyViewGetMainModelList()
        var mainDayModel = mainActivity.getMainRecyclerItem()
        if (mainDayModel == null) {
            mainDayModel = retrieveMainModelFromAdapterPosition(mainDayModels)
        }

        if (mainDayModel != null) {
            mainActivity.startSettingsActivity(buildUriBlurString(mainDayModel))
        }
    }

    /**
     * Opens a fresh period in the period editor. Its background URI includes the theme prefix and
     * the day's image index.
     */
    fun notifyPresenterAddClicked() {
        val mainDayModels = mainActivity.notifyViewGetMainModelList()
        var mainDayModel = mainActivity.getMainRecyclerItem()
        if (mainDayModel == null) {
            mainDayModel = retrieveMainModelFromAdapterPosition(mainDayModels)
        }

        if (mainDayModel != null) {
            // open a new period for editing
            val drawableIndex = SLUtils.getBackgroundImageIndexFromDailyEntry(mainDayModel.dailyEntry)

            val pathNamePrefix = generatePathNamePrefixFromThemeName(mainActivity.userSetting.themeName)
            val builtUri = String.format("android.resource://%s/drawable/%s", mainActivity.applicationContext.packageName, "image_" + pathNamePrefix + "_blur_" + drawableIndex)

            mainActivity.startPeriodActivity(dbDataSource.createNewPeriod(), builtUri)
        }
    }

    /**
     * The position indexes the activity's past-period list. A Period opens the period editor and a
     * Pregnancy opens the pregnancy screen with its current flag; any other model type does
     * nothing.
     */
    fun notifyPresenterPastPeriodClicked(position: Int) {
        val topPanelList = mainActivity.notifyViewOfPastPeriodListRequest()
        if (topPanelList != null) {
            val mainDayModels = mainActivity.notifyViewGetMainModelList()
            var mainDayModel = mainActivity.getMainRecyclerItem()
            if (mainDayModel == null) {
                mainDayModel = retrieveMainModelFromAdapterPosition(mainDayModels)
            }

            @Suppress("UNUSED_VARIABLE")
            val userSetting = dbDataSource.userSetting

            if (mainDayModel != null) {
                val drawableIndex = getBackgroundImageIndexFromDailyEntry(mainDayModel.dailyEntry)
                val pathNamePrefix = generatePathNamePrefixFromThemeName(mainActivity.userSetting.themeName)
                val builtUri = String.format("android.resource://%s/drawable/%s", mainActivity.applicationContext.packageName, "image_" + pathNamePrefix + "_blur_" + drawableIndex)

                val baseModel = topPanelList[position].model
                when (baseModel) {
                    is Period -> {
                        mainActivity.startPeriodActivity(baseModel, builtUri)
                    }
                    is Pregnancy -> {
                        val isCurrentPregnancy = isCurrentPregnancy(baseModel)
                        mainActivity.startPregnancyActivity(baseModel, isCurrentPregnancy, builtUri)
                    }
                }
            }
        }
    }

    /**
     * True only when both keys parse and now lies in [start, due), so the start instant counts as
     * current and the due instant does not.
     */
    private fun isCurrentPregnancy(pregnancy: Pregnancy): Boolean {
        val dueDate = dateKeyFormat.parse(pregnancy.dueDateKey)
        val startDate = dateKeyFormat.parse(pregnancy.startDateKey)
        val now = Date()

        return dueDate != null && startDate != null && now >= startDate && now < dueDate
    }

    /**
     * Opens the calendar at the predicted start. Any exception while parsing falls back to today's
     * date.
     */
    fun notifyPresenterPredictedPeriodClicked(position: Int) {
        val topPanelPredictedList = mainActivity.notifyViewGetPredictedPeriodList()
        if (topPanelPredictedList != null) {
            val baseModel = topPanelPredictedList[position].model
            if (baseModel is Period) {
                try {
                    val startDate = dateKeyFormat.parse(baseModel.startDateKey)
                    mainActivity.startCalendarActivity(startDate)
                } catch (e: Exception) {
                    mainActivity.startCalendarActivity(Date())
                }
            }
        }
    }

    /**
     * Only opens the delete sheet; the deletion itself happens in notifyDeletePastPeriod with the
     * same position.
     */
    fun notifyPresenterPeriodItemLongClick(position: Int) {
        val topPanelList = mainActivity.notifyViewOfPastPeriodListRequest()
        if (topPanelList != null) {
            mainActivity.notifyViewShowBottomSheetForDelete(position)
        }
    }

    /**
     * Ignores positions outside the list. The row leaves the list and adapter first, and the
     * database change follows.
     */
    fun notifyDeletePastPeriod(position: Int) {
        val topPanelList = mainActivity.notifyViewOfPastPeriodListRequest()
        if (topPanelList != null) {
            val size = topPanelList.size
            if (position >= 0 && size > position) {
                val baseModel = topPanelList[position].model
                topPanelList.removeAt(position)
                mainActivity.notifyViewGetTopPanelAdapter().notifyViewPastPeriodItemRemoved(position)

                if (baseModel is Period) {
                    val pastAndRunningPeriodItemCount = dbDataSource.allPastAndRunningPeriodItems.size
                    // A period is deleted only while at least two past or running periods exist;
                    // otherwise the error is shown. Either way the reload below rebuilds the lists
                    // from the database.
                    if (pastAndRunningPeriodItemCount >= 2) {
                        deletePeriodAndPerformAllCorrespondingActions(dbDataSource, baseModel)
                    } else {
                        mainActivity.notifyViewToDisplayDeleteError()
                    }
                } else if (baseModel is Pregnancy) {
                    deletePregnancyAndPerformAllCorrespondingActions(dbDataSource, baseModel)
                }

                mainActivity.notifyViewGetTopPanelAdapter().notifyViewPastPeriodItemRangeChanged(position)
                processTopPanelAndStatusBarDataReload()
                // Also refreshes the main screen's presenter, since deleting a period or pregnancy
                // changes data it shows.
                mainActivity.mainPresenter.notifyPresenterOfOnResume()
            }
        }
    }

    /**
     * Panel data goes first because it reloads the user setting that the status bar reads.
     */
    fun processTopPanelAndStatusBarDataReload() {
        processTopPanelDataReload()
        processTopStatusBar()
    }

    /**
     * Past and predicted lists load asynchronously while fertility loads synchronously. The button
     * views run last because they may switch the pager page.
     */
    private fun processTopPanelDataReload() {
        processUserSetting()
        processPastPeriod()
        processPredictedPeriod()
        processFertile()
        updateFertileButtonViews()
    }

    /**
     * Background loader for the past page. It merges past and running periods with pregnancies,
     * orders them by end date with the newest first, wraps each one as a list row, posts the rows
     * to the UI thread and then clears pastPeriodAtomicBoolean. If the presenter has been
     * collected, it does nothing.
     */
    class LoadPastPeriodRunnable(val mainTopPresenterWeakReference: WeakReference<MainTopPresenter>) : Runnable {

        override fun run() {

            val mainTopPresenter = mainTopPresenterWeakReference.get()
            if (mainTopPresenter != null) {

                val dbDataSource = mainTopPresenter.dbDataSource

                val periods = getSortedPastAndRunningPeriods(dbDataSource.allPeriodItems)
                val pregnancies = dbDataSource.allPregnancyItems
                val models = ArrayList<BaseModel>(periods.size + pregnancies.size)
                models.addAll(periods)
                models.addAll(pregnancies)

                // newest end date first
                models.sortWith(Comparator { p1, p2 ->
                    val p1Date = (p1 as? DateRange)?.retrieveEnd() ?: Date()
                    val p2Date = (p2 as? DateRange)?.retrieveEnd() ?: Date()
                    -p1Date.compareTo(p2Date)
                })

                val periodModels = ArrayList<PastPeriodListModel>(models.size)
                for (m in models) {
                    if (m is Period) {
                        // Periods are never marked current; only pregnancies get the flag,
                        // computed by isCurrentPregnancy.
                        periodModels.add(PastPeriodListModel(m, false))
                    } else if (m is Pregnancy) {
                        periodModels.add(PastPeriodListModel(m, mainTopPresenter.isCurrentPregnancy(m)))
                    }
                }

                val mainTopPanelAdapter = mainTopPresenter.mainActivity.notifyViewGetTopPanelAdapter()
                // Without an adapter no rows are delivered, but the guard flag is still cleared
                // below.
                if (mainTopPanelAdapter != null) {
                    mainTopPresenter.mainActivity.runOnUiThread({ mainTopPanelAdapter.notifyViewPastPeriodSetup(periodModels) })
                }

                // The flag clears once the rows are posted, not when the UI applies them, so a new
                // load may start before the previous result is shown.
                mainTopPresenter.pastPeriodAtomicBoolean.set(false)
            }
        }
    }

    /**
     * Background loader for the predicted page. It wraps the sorted predicted periods as list
     * rows, hands them to the adapter on the UI thread only if the activity is not finishing, then
     * clears predictedPeriodAtomicBoolean.
     */
    class LoadPredictedPeriodRunnable(val mainTopPresenterWeakReference: WeakReference<MainTopPresenter>) : Runnable {

        override fun run() {
            val mainTopPresenter = mainTopPresenterWeakReference.get()
            if (mainTopPresenter != null) {
                val topPanelList = ArrayList<PastPeriodListModel>()
                val periods = mainTopPresenter.dbDataSource.allPredictedPeriods
                val sortedPeriods = getSortedPredictedPeriods(periods)
                for (period in sortedPeriods) {
                    topPanelList.add(PastPeriodListModel(period, false))
                }

                mainTopPresenter.mainActivity.runOnUiThread({
                    if (!mainTopPresenter.mainActivity.isFinishing) {
                        mainTopPresenter.mainActivity.notifyViewGetTopPanelAdapter().notifyViewOfPredictedPeriodList(topPanelList)
                    }
                })

                mainTopPresenter.predictedPeriodAtomicBoolean.set(false)
            }
        }
    }
}
