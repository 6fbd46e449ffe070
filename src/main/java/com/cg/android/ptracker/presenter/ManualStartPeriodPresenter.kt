/*
 * Drives a screen where the user sets the start or end of a period by tapping days in a scrolling
 * calendar of week rows. With no period id in the intent it works on a new period; otherwise it
 * loads that period so it can be ended. Whether it is starting or ending is read back from the
 * activity's starting tag. The calendar is built twice: once as a rough list on the calling
 * thread, then as a full list on a background executor that colours every day and reports the
 * scroll position. Taps recolour the chosen range in place. Confirming reads those colours back
 * into start and end dates, writes them into the activity's period and saves it.
 */
package com.cg.android.ptracker.presenter

import android.content.res.Configuration
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.ManualStartPeriodActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.executor.DefaultExecutorSupplier
import com.cg.android.ptracker.getCalendarInstance
import com.cg.android.ptracker.day
import com.cg.android.ptracker.year
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarModelWeek
import com.cg.android.ptracker.utils.SLUtils
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds the activity strongly for its whole life and calls back into it for every view change;
 * only the background runnable reaches it through a weak reference.
 */
class ManualStartPeriodPresenter(
    var activity: ManualStartPeriodActivity) {
    /**
     * Both data sources are looked up with the application context, not the activity.
     */
    val localDataSource: LocalDataSource = LocalDataSource.getInstance(activity.applicationContext)
    val dbDataSource: DBDataSource = DBDataSource.getInstance(activity.applicationContext)

    /**
     * True while a background calendar build is queued or running. A compare-and-set in
     * notifyPresenterCalendarDataRequest sets it and the runnable clears it, so overlapping
     * requests start at most one build.
     */
    val calendarAtomicBoolean = AtomicBoolean(false)

    /**
     * A missing or empty id means a new period, and the button gets the start label with true.
     * Otherwise the stored period with that id becomes the activity's period and the button gets
     * the end label with false; the !! throws if no period has that id.
     */
    fun notifyPresenterOfOnCreate() {
        val mid: String? = activity.intent.getStringExtra("MANUAL_PERIOD_INTENT_KEY")
        if(mid.isNullOrEmpty()) {
            activity.notifyViewSetPeriodButtonText(true, activity.getString(R.string.string_start_period))
        } else {
            val periodToSetActivityTo: Period = dbDataSource.getPeriodFromId(mid)!!
            activity.period = periodToSetActivityTo
            activity.notifyViewSetPeriodButtonText(false, activity.getString(R.string.string_end_period))
        }
    }

    // Earliest selectable date: two days after the end of the latest other period,
    // pushed past any pregnancy due date that already lies in the past.
    private fun calculateFirstAvailableSelectionDateFromPeriodAndPregnancy(): Date? {
        val periodList: List<Period> = dbDataSource.allPeriodItems.orEmpty()
        val sortedPeriodList: List<Period> = SLUtils.getSortedPastAndRunningPeriods(periodList)
        var returnDate: Date? = null
        // Walks back from the end of the sorted list and stops at the first entry that isn't the
        // period being edited, so a period never limits itself. Example: the other period ends on
        // the 10th, so the first selectable day is the 12th.
        for(i in sortedPeriodList.size-1 downTo 0) {
            if(sortedPeriodList[i]._id == activity.period._id) {
                continue
            }
            returnDate = SLUtils.dateKeyFormat.parse(sortedPeriodList[i].endDateKey)
            returnDate = SLUtils.addDaysToDate(returnDate, 2)
            break
        }
        val pregnancyList: List<Pregnancy> = dbDataSource.allPregnancyItems.orEmpty()
        val todayDate = Date()
        // Only due dates already passed count, and only one on or after the current bound moves
        // it, to the day after. With the bound at the 12th, a due date on the 15th gives the 16th
        // and one on the 9th is ignored. A null result sets no lower limit.
        for(pregnancy in pregnancyList) {
            val dueDate = pregnancy.dueDate
            if(dueDate != null && dueDate.compareTo(todayDate) < 0) {
                if(returnDate == null || dueDate.compareTo(returnDate) >= 0) {
                    returnDate = SLUtils.addDaysToDate(dueDate, 1)
                }
            }
        }
        return returnDate
    }

    fun getLatestPregnancyDateAfterDate(referenceDate: Date?): Date? {
        val pregnancyList: List<Pregnancy> = dbDataSource.allPregnancyItems.orEmpty()
        val todayDate = Date()
        var returnDate = referenceDate
        for(pregnancy in pregnancyList) {
            // The elvis fallbacks make a null due date fail both tests. When several pregnancies
            // qualify, the one later in the list wins whatever its date; with none, the reference
            // date is returned.
            if(pregnancy.dueDate?.compareTo(todayDate) ?: 1 < 0 && pregnancy.dueDate?.compareTo(referenceDate) ?: -1 > 0) {
                returnDate = pregnancy.dueDate
            }
        }
        return returnDate
    }

    /**
     * The rough calendar is rebuilt on the calling thread every time; the full build goes to the
     * background executor only when no other build is pending.
     */
    fun notifyPresenterCalendarDataRequest() {
        generateTempCalendar()
        if(calendarAtomicBoolean.compareAndSet(false, true))
            DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(getCalendarDataRunnable())
    }

    private fun generateTempCalendar() {
        val calendar = Calendar.getInstance()
        // Month 0 is January, so this is 1 January of last year.
        calendar.set(calendar.year - 1, 0, 1)
        // Re-assigning the time makes Calendar recompute all fields, so the DAY_OF_WEEK change
        // moves back to the start of that week; minDate can fall in the preceding December.
        calendar.time = calendar.time
        calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
        val minDate = calendar.time
        val currentWeekDate: Date
        // The centre is the stored period start when there is one, else the first week start of
        // the current month plus two weeks.
        currentWeekDate = if (activity.period.startDateKey.isNotEmpty()) {
            SLUtils.dateKeyFormat.parse(activity.period.startDateKey)
        } else {
            calendar.time = SLUtils.getFirstDateOfMonthFrom(Date())
            calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
            val tempDateToReturn = calendar.time
            SLUtils.addWeeksToDate(tempDateToReturn, 2)
        }
        val maxDate = SLUtils.addMonthsToDate(SLUtils.getLastDateOfMonth(), 12)

        // The position is dropped here because this early list only fills the adapter; the
        // background build later sends both the list and the scroll position.
        val periodActivityPair: Pair<List<CalendarModelWeek>, Int> = SLUtils.generateCalendarMonthWeekListInclusiveAndCurrentWeekPosition(minDate,
            maxDate, currentWeekDate)
        val calendarList: List<CalendarModelWeek> = periodActivityPair.first
        val currentWeekPosition: Int = periodActivityPair.second
        activity.notifyViewOfCalendarAdapterListUpdate(calendarList)
    }

    private fun getCalendarDataRunnable(): Runnable {
        return object: Runnable{
            /**
             * The worker thread reads the activity through this reference; if it is gone, the view
             * isn't updated but the flag is still cleared.
             */
            private val activityRef: WeakReference<ManualStartPeriodActivity> = WeakReference(activity)
            override fun run() {
                notifyPresenterCalendarDataRequest()
            }

            private fun getActivity(): ManualStartPeriodActivity? {
                return activityRef.get()
            }

            private fun notifyPresenterCalendarDataRequest() {
                val calendarDateRange = SLUtils.generateStartAndEndDateForCalendar()
                val minDate = calendarDateRange.first
                val maxDate = calendarDateRange.second
                val currentWeekDate = SLUtils.generateCalendarCenterDate("")

                val activity = getActivity()
                if (activity != null) {
                    // When starting, choices are limited by the previous period and past due
                    // dates; when ending, by the stored start, so no day before it can be picked.
                    val periodActivityPair: Pair<MutableList<CalendarModelWeek>, Int> =
                        generateCalendarMonthWeekListInclusiveAndCurrentWeekPosition(activity, minDate, maxDate, currentWeekDate, if(activity.notifyViewGetPeriodIsStartingTag() == true) calculateFirstAvailableSelectionDateFromPeriodAndPregnancy() else SLUtils.dateKeyFormat.parse(activity.period.startDateKey))
                    val calendarList: MutableList<CalendarModelWeek> = periodActivityPair.first
                    val currentWeekPosition: Int = periodActivityPair.second
                    activity.notifyViewOfCalendarAdapterListUpdate(calendarList)
                    activity.notifyViewOfPositionChangeInCalendarRecycler(currentWeekPosition)
                }
                calendarAtomicBoolean.set(false)
            }

            private fun generateCalendarMonthWeekListInclusiveAndCurrentWeekPosition(manualStartPeriodActivityRef: ManualStartPeriodActivity,
                                                                                     minDate: Date, maxDate: Date, currentWeekDate: Date, firstAvailableSelectionDate: Date?): Pair<MutableList<CalendarModelWeek>, Int> {
                var startPosition = 0
                val calendarModelWeekList: MutableList<CalendarModelWeek> = ArrayList()
                val todayMidnightBasedDate: Date = SLUtils.midnight(Date())
                val currentWeekMidnightBasedDate = SLUtils.midnight(currentWeekDate)
                val minMidnightBasedDate: Date = SLUtils.midnight(minDate)
                val maxMidnightBasedDate: Date = SLUtils.midnight(maxDate)

                val calendarInstance: Calendar = getCalendarInstance(minMidnightBasedDate)
                // The bound is only tested between weeks, so every week has seven days and the
                // last week may run past maxDate.
                while (calendarInstance.time.compareTo(maxMidnightBasedDate) < 0) {
                    val calendarModelWeek = CalendarModelWeek()
                    for (i in 0..6) {

                        val calendarModelDay = CalendarModelDay()
                        calendarModelDay.date = calendarInstance.time

                        val dayInt = calendarInstance.day
                        calendarModelDay.dayString = dayInt.toString()

                        // Every day starts selectable and later checks override this in order; the
                        // unselectable check runs last, so it beats every other colour.
                        val calendarHighlightColor = AppConstants.CalendarHighlightColors.manualPeriodSelectable
                        calendarModelDay.highlightColor = calendarHighlightColor

                        if (calendarModelDay.date == todayMidnightBasedDate) {
                            calendarModelDay.isToday = true
                            calendarModelWeek.containsToday = true
                        }
                        if (SLUtils.isYesterday(calendarModelDay.date)) {
                            calendarModelDay.isYesterday = true
                        }
                        // Day 1 gets a short month label on its own cell, while day 15 labels the
                        // whole week row, so each month's row text comes from a week in its
                        // middle.
                        if (dayInt == 1) {
                            calendarModelDay.monthString = SLUtils.monthFormat.format(calendarModelDay.date)
                        }
                        if(dayInt == 15) {
                            calendarModelWeek.monthRowString = SLUtils.fullMonthYearFormat.format(calendarModelDay.date)
                        }
                        // Scroll target sits two weeks above the week holding the centre date
                        if (startPosition==0 && calendarInstance.time == currentWeekMidnightBasedDate) {
                            // The week is appended only after its seven days, so size is still
                            // this week's index: a centre in week 5 gives position 3.
                            startPosition = calendarModelWeekList.size - 2
                        }
                        // When ending a period, days from its stored start up to yesterday are
                        // pre-coloured as the selected range.
                        if(manualStartPeriodActivityRef.notifyViewGetPeriodIsStartingTag() == false) {
                            val previousStartDate = SLUtils.dateKeyFormat.parse(manualStartPeriodActivityRef.period.startDateKey)
                            if(calendarModelDay.date.compareTo(previousStartDate) >= 0 && calendarModelDay.date.compareTo(todayMidnightBasedDate) < 0)
                                calendarModelDay.highlightColor =
                                    AppConstants.CalendarHighlightColors.manualPeriodSelected
                        }
                        // Today is both isSelected and first-selected by default, so confirming
                        // without a tap uses today. Taps move the first-selected colour but never
                        // this flag.
                        if(calendarModelDay.date == todayMidnightBasedDate) {
                            calendarModelDay.isSelected = true
                            calendarModelDay.highlightColor = AppConstants.CalendarHighlightColors.manualPeriodFirstSelected
                        }
                        // Example: when ending a period that started on the 3rd, days up to the
                        // 2nd and every day after today are greyed out.
                        if(calendarModelDay.date.compareTo(todayMidnightBasedDate) > 0 || (firstAvailableSelectionDate != null && calendarModelDay.date.compareTo(firstAvailableSelectionDate) < 0)) {
                            calendarModelDay.highlightColor = AppConstants.CalendarHighlightColors.manualPeriodUnselectable
                        }
                        calendarModelWeek.calendarModelDayList.add(calendarModelDay)
                        calendarInstance.add(Calendar.DAY_OF_MONTH, 1)
                    }
                    calendarModelWeekList.add(calendarModelWeek)
                }
                return Pair(calendarModelWeekList, startPosition)
            }
        }
    }

    fun notifyPresenterCalendarItemClick(
        calendarModelWeekList: MutableList<CalendarModelWeek>,
        selectedCalendarModel: CalendarModelDay) {
        // A tap on an unselectable day changes nothing, but the adapter is still refreshed below.
        if(selectedCalendarModel.highlightColor != AppConstants.CalendarHighlightColors.manualPeriodUnselectable) {
            val todayDate = SLUtils.midnight(Date())
            // The coloured range is [endDateToUse, startDateToUse]: from the tapped day to today
            // when starting, or from the stored start to the tapped day when ending. Example: with
            // today the 20th, tapping the 17th when starting colours the 17th to the 20th. Both
            // ends lie inside the selectable window, so no greyed day gets recoloured.
            val startDateToUse = if(activity.notifyViewGetPeriodIsStartingTag() == true) todayDate else selectedCalendarModel.date
            val endDateToUse = if(activity.notifyViewGetPeriodIsStartingTag() == true) selectedCalendarModel.date else SLUtils.dateKeyFormat.parse(activity.period.startDateKey)
            for (calendarModelWeek in calendarModelWeekList) {
                for (calendarModelDay in calendarModelWeek.calendarModelDayList) {
                    if (calendarModelDay.date.compareTo(endDateToUse) >= 0 && calendarModelDay.date.compareTo(startDateToUse) <= 0
                    ) {
                        calendarModelDay.highlightColor =
                            AppConstants.CalendarHighlightColors.manualPeriodSelected
                    } else {
                        // Days outside the range go back to selectable unless greyed, which clears
                        // the range of any earlier tap.
                        if(calendarModelDay.highlightColor != AppConstants.CalendarHighlightColors.manualPeriodUnselectable) {
                            calendarModelDay.highlightColor =
                                AppConstants.CalendarHighlightColors.manualPeriodSelectable
                        }
                    }
                }
            }
            // The tapped day is set last so it overrides the range colour; the confirm step looks
            // for this colour.
            selectedCalendarModel.highlightColor =
                AppConstants.CalendarHighlightColors.manualPeriodFirstSelected
        }
        activity.notifyViewOfCalendarAdapterListUpdate(calendarModelWeekList)
    }

    fun notifyPresenterStartPeriodClicked() {
        val calendarModelWeekList = activity.notifyViewRetrieveCalendarList()

        // Both dates default to now and are kept if no matching day is found.
        var periodStartDate = Date()
        var periodEndDate = Date()

        val isNewPeriodIntention = activity.notifyViewGetPeriodIsStartingTag()

        for(calendarModelWeek in calendarModelWeekList) {
            for(calendarModelDay in calendarModelWeek.calendarModelDayList) {
                // When starting, the first-selected day is the start and today's isSelected day is
                // the end. A break leaves only the day loop, but later weeks lie after today, so
                // nothing in them matches.
                if(isNewPeriodIntention == true) {
                    if(calendarModelDay.highlightColor == AppConstants.CalendarHighlightColors.manualPeriodFirstSelected)
                        periodStartDate = calendarModelDay.date
                    if(calendarModelDay.isSelected) {
                        periodEndDate = calendarModelDay.date
                        break
                    }
                } else {
                    // When ending, the stored start is kept and the first-selected day becomes the
                    // end.
                    if (calendarModelDay.highlightColor == AppConstants.CalendarHighlightColors.manualPeriodFirstSelected) {
                        periodStartDate = SLUtils.dateKeyFormat.parse(activity.period.startDateKey)
                        periodEndDate = calendarModelDay.date
                        break
                    }
                }
            }
        }

        (activity.period.apply {
            // Writes into the activity's own period object and then saves it. The period is marked
            // not predicted, and manualStart is 1 only when the tag is true, so a null tag counts
            // as ending.
            startDateKey = SLUtils.dateKeyFormat.format(periodStartDate)
            endDateKey = SLUtils.dateKeyFormat.format(periodEndDate)
            predicted = false
            if(isNewPeriodIntention == true) manualStart = 1 else manualStart = 0 }).also {
            SLUtils.savePeriodAndPerformAllCorrespondingActions(activity.applicationContext,
                dbDataSource, it)
        }
        // Saving passes -1 while the cancel paths pass 0, so the two outcomes reach the view
        // differently.
        activity.notifyViewFinish(-1)
    }

    fun notifyPresenterOnConfigurationChanged(newConfig: Configuration) {
        // Turning to landscape hands off to the graph screen.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            activity.notifyViewStartGraphActivity()
    }


    fun notifyPresenterOfFinish() {
        activity.notifyViewFinish(0)

    }

    fun notifyPresenterOfTransparentClick() {
        activity.notifyViewFinish(0)
    }

    fun notifyPresenterOfPeriodCalendarScrollStateIdle() {
        // The displayingMonthRow flag makes show and hide fire once per drag: dragging shows the
        // month row text and going idle hides it.
        if(activity.displayingMonthRow) {
            activity.displayingMonthRow = false
            activity.notifyViewOfHideMonthRowText()
        }
    }

    fun notifyPresenterOfPeriodCalendarScrollStateDragging() {
        if(!activity.displayingMonthRow) {
            activity.displayingMonthRow = true
            activity.notifyViewOfDisplayMonthRowText()
        }

    }
}
