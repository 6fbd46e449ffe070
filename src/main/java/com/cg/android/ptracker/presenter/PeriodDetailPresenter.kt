/*
 * Builds the screen for adding or editing one period: it reads the passed Period and settings to
 * set up the activity, fills a scrolling week-by-week calendar, and checks and adjusts start and
 * end date taps. Calendar data arrives in two passes: a quick list with no highlights, then a
 * background pass that colours period and pregnancy days and scrolls to the period. Date selection
 * state lives in the activity's start and end tags, which the presenter reads, validates against
 * stored periods and pregnancies, moves when the range crosses another entry, and finally saves.
 * Every view change goes back through the activity's notifyView… methods.
 */
package com.cg.android.ptracker.presenter

import android.net.Uri
import android.util.DisplayMetrics
import android.util.TypedValue
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.PeriodDetailActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.executor.DefaultExecutorSupplier
import com.cg.android.ptracker.getCalendarInstance
import com.cg.android.ptracker.day
import com.cg.android.ptracker.year
import com.cg.android.ptracker.interfaces.DateRange
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarModelWeek
import com.cg.android.ptracker.utils.SLUtils
import com.cg.android.ptracker.utils.SLViewUtils
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds a strong reference to the activity for its whole life and calls back into it directly,
 * including from the background calendar Runnable.
 */
class PeriodDetailPresenter {

    //*****************************************************************
    //region member variables
    var activity: PeriodDetailActivity
    /**
     * Both data sources are set once in the constructor from getInstance with the application
     * context, so they outlive the activity passed in.
     */
    val localDataSource: LocalDataSource
        get() {
            return field!!
        }
    val dbDataSource: DBDataSource
        get() {
            return field!!
        }
    /**
     * Guards the background calendar load: true from the moment a load is queued until the
     * Runnable reaches its last line.
     */
    val calendarAtomicBoolean = AtomicBoolean(false)
    //endregion
    //*****************************************************************

    constructor(activity: PeriodDetailActivity) {
        // The activity is stored first because the next two lines read its application context.
        this.activity = activity
        localDataSource = LocalDataSource.getInstance(this.activity!!.`getApplicationContext`())
        dbDataSource = DBDataSource.getInstance(this.activity!!.`getApplicationContext`())
    }

    //*****************************************************************
    //region scoped methods
    fun notifyPresenterOnCreate() {

        // Fetch user settings
        val preferences = dbDataSource!!.userSetting

        // Pass the theme id to the activity to set it
        val period = activity.intent.extras?.getParcelable("ADD_PERIOD_MODEL_INTENT_KEY") as? Period
        // When no Period is passed under this key, the theme and title are never set; only the
        // blurred background step below still runs.
        if (period != null) {
            activity.period = period
            activity!!.notifyViewSetTheme(SLUtils.getDetailThemeIdFromName(preferences.themeName))

            // An empty _id means the Period has never been stored, so the screen is titled as new
            // and deletion is hidden.
            if (period._id.isEmpty()) {
                // New period
                val title = activity.`getString`(R.string.string_new_period)
                activity!!.notifyViewUpdateTitleText(title)
                activity!!.notifyViewHideDeleteButton()
            } else {
                // Edit period, display dates at top of activity
                val title = activity.`getString`(R.string.string_edit_period)
                activity!!.notifyViewUpdateTitleText(title)
                // These keys are parsed with the same dateKeyFormat that notifyPresenterDoneClick
                // uses to write them; a malformed key makes parse throw here.
                val startDate = SLUtils.dateKeyFormat.parse(period.startDateKey)
                val endDate = SLUtils.dateKeyFormat.parse(period.endDateKey)
                val startDateTag = SLUtils.monthYearFormatEEE.format(startDate)
                activity.notifyViewSetStartDateTag(startDateTag, startDate)
                val endDateTag = SLUtils.monthYearFormatEEE.format(endDate)
                activity.notifyViewSetEndDateTag(endDateTag, endDate)
            }
        }
        // Check if blurred background was passed
        val blurredBackgroundUriStr = activity.`getIntent`().getStringExtra(AppConstants.BLUR_KEY)
        // Runs whether or not a Period was found, because the background is read from a separate
        // intent extra.
        if (blurredBackgroundUriStr != null) {
            val blurredBackgroundUri = Uri.parse(blurredBackgroundUriStr)
            activity!!.notifyViewSetBlurredBackground(blurredBackgroundUri)
        }
    }

    /**
     * Publishes a quick calendar at once, then queues at most one background rebuild; a second
     * call while one is pending only regenerates the quick list.
     */
    fun notifyPresenterCalendarDataRequest() {
        // Give a quickly generated calendar to activity
        generateTempCalendar()
        // Do additional processing for adapter list in the background
        if (calendarAtomicBoolean.compareAndSet(false, true)) {
            // compareAndSet lets just one caller flip false to true, so overlapping requests do
            // not queue duplicate database reads.
            DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(loadCalendarRunnable)
        }
    }

    /**
     * Covers from the week holding 1 January of last year to twelve months past the current
     * month's last date, with no period or pregnancy data, so it can run on the calling thread.
     */
    private fun generateTempCalendar() {
        val calendar = Calendar.getInstance()
        calendar.set(calendar.year - 1, 0, 1)
        // Assigning the time back to itself makes Calendar recompute its fields after set(), so
        // the following DAY_OF_WEEK change is resolved against the new year and day.
        calendar.time = calendar.time
        // Moves back to the week's first day: if 1 January is a Wednesday and weeks start on
        // Sunday, the start becomes the Sunday three days earlier.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
        val startDate = calendar.time
        calendar.time = SLUtils.getFirstDateOfMonthFrom(Date())
        calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
        // The scroll target is two weeks after the first-weekday of the current month's week; only
        // the week list is used below, so this target does not reach the view.
        val dateForScroll = SLUtils.addWeeksToDate(calendar.time, 2)
        val end = SLUtils.addMonthsToDate(SLUtils.getLastDateOfMonth(), 12)
        val data =
            SLUtils.generateCalendarMonthWeekListInclusiveAndCurrentWeekPosition(startDate, end, dateForScroll)
        // Only the week list is used; the position in data.second is dropped, and the background
        // pass sends its own position.
        val weeksList = data.first
        activity?.notifyViewOfCalendarAdapterListUpdate(weeksList)
    }

    /**
     * Each read of this property makes a new Runnable; it queries the database, builds the
     * highlighted list and sends both list and scroll position to the activity from the executor's
     * thread.
     */
    private val loadCalendarRunnable: Runnable
        private get() = Runnable {
            // All work done here in background
            val result = SLUtils.generateStartAndEndDateForCalendar()
            val start = result.first
            val end = result.second
            // The centre date comes from the period being edited, so activity.period must already
            // be set by notifyPresenterOnCreate before this runs.
            val centerDate = SLUtils.generateCalendarCenterDate(activity.period.startDateKey)
            // Calls this class's own generator, not the SLUtils one, because only this version
            // colours period and pregnancy days.
            val data = generateCalendarMonthWeekListInclusiveAndCurrentWeekPosition(
                start, end, centerDate,
                dbDataSource.allPregnancyItems.orEmpty(), sortedPeriods
            )
            val weekList = data.first
            val weekPositionToDisplay = data.second
            activity?.notifyViewOfCalendarAdapterListUpdate(weekList)
            activity?.notifyViewOfPositionChangeInCalendarRecycler(weekPositionToDisplay)
            // The flag is cleared only after both view updates; if anything above throws, it stays
            // true and later requests skip the background load.
            calendarAtomicBoolean.set(false)
        }

    /**
     * Periods are sorted before the day walk because the generator moves through them with a
     * single forward index.
     */
    private val sortedPeriods: List<Period>
        private get() = SLUtils.getSortedPeriods(dbDataSource.allPeriodItems.orEmpty())

    /**
     * Returns the part of the usable height between two guideline percentages read from dimension
     * resources.
     */
    val calendarMonthRecyclerViewHeight: Int
        get() {
            val displayMetrics: DisplayMetrics
            displayMetrics = activity.`getResources`().`getDisplayMetrics`()
            val screenHeight = displayMetrics.heightPixels
            val bottomGuideLinePercent = TypedValue()
            activity.`getResources`()
                .`getValue`(R.dimen.bottomGuideLineMonthCalendar, bottomGuideLinePercent, true)
            val topGuideLinePercent = TypedValue()
            activity.`getResources`()
                .`getValue`(R.dimen.topGuideLineMonthCalendar, topGuideLinePercent, true)
            // Both dimensions hold fractions, so percentDiff is a fraction too, for example 0.9 −
            // 0.2 = 0.7.
            val percentDiff = bottomGuideLinePercent.float - topGuideLinePercent.float
            // Get height of status bar
            val statusBarHeight = SLViewUtils.retrieveStatusBarHeight(activity)
            // Get height of action bar
            val typedValue = TypedValue()
            activity.`getTheme`().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)
            val actionBarHeight = activity.`getResources`().`getDimensionPixelSize`(typedValue.resourceId)
            // Example: 2000 px screen, 80 px status bar, 160 px action bar and 0.7 give (2000 − 80
            // − 160) × 0.7 = 1232 px; toInt drops any fraction.
            val calendarHeight = ((screenHeight - statusBarHeight - actionBarHeight) * percentDiff).toInt()
            return calendarHeight
        }

    /**
     * Returns the weeks from start to end and the row to scroll to, walking one day at a time
     * while moving an index forward through periodList and another through pregnancyList. Both
     * lists must be ordered by date for the walk to match each day with the right entry.
     */
    fun generateCalendarMonthWeekListInclusiveAndCurrentWeekPosition(
        start: Date, end: Date,
        dateForStartPosition: Date, pregnancyList: List<Pregnancy>,
        periodList: List<Period>
    ): Pair<List<CalendarModelWeek>, Int> {
        var startWeekPosition = 0
        val weekList = ArrayList<CalendarModelWeek>()
        // All dates are taken to midnight so the equality checks for today and the scroll date
        // compare whole days.
        val today = SLUtils.Companion.midnight(Date())
        val midnightStartSelectedDate = SLUtils.midnight(dateForStartPosition)
        val midnightStartDate = SLUtils.midnight(start)
        val midnightEndDate = SLUtils.midnight(end)
        // Counter cal variable
        val calendar = getCalendarInstance(midnightStartDate)
        var currentPregnancyIndex = 0
        var currentPeriodIndex = 0
        // Add whole weeks until the end date is reached
        while (calendar.time.compareTo(midnightEndDate) < 0) {
            val calendarModelWeek = CalendarModelWeek()
            // Want to set day string and month string at this point
            for (x in 0..6) {
                val calendarModelDay = CalendarModelDay()
                calendarModelDay.date = calendar.time
                val day = calendar.day
                calendarModelDay.dayString = day.toString()
                // Only the row holding today gets containsToday; every other row keeps its
                // default.
                if (calendarModelDay.date == today) {
                    calendarModelDay.isToday = true
                    calendarModelWeek.containsToday = true
                }
                if (SLUtils.Companion.isYesterday(calendarModelDay.date)) {
                    calendarModelDay.isYesterday = true
                }
                // We have a new month
                if (day == 1) {
                    // Only the first day of a month gets a month label, so the grid shows it where
                    // the month changes.
                    calendarModelDay.monthString = SLUtils.monthFormat.format(
                        calendarModelDay.date
                    )
                }
                // We have the middle day of a month row, display its month year in the row
                if (day == 15) {
                    // The 15th is in every month, so each month gives exactly one row its
                    // month-and-year label.
                    calendarModelWeek.monthRowString = SLUtils.fullMonthYearFormat.format(
                        calendarModelDay.date
                    )
                }
                // A zero position means the scroll date has not been met yet; days only increase,
                // so once it is met no later day can match again.
                if (startWeekPosition == 0) {
                    // We have midnight on the start date set the week position
                    if (calendar.time == midnightStartSelectedDate) {
                        // The current week is not yet added, so this points two rows above it: a
                        // match in the eleventh week, with ten weeks stored, gives 8. A match in
                        // the first or second week gives −2 or −1.
                        startWeekPosition = weekList.size - 2
                    }
                }
                // Set the highlight color if it applies
                val incrementedPeriodIndex = processPeriodHighlightColorAndCheckIfIndexNeedsToBeIncremented(
                    periodList,
                    currentPeriodIndex, calendarModelDay
                )
                // The index moves forward at most once per day, even when several periods end
                // before the day.
                if (incrementedPeriodIndex) {
                    currentPeriodIndex++
                }
                // Runs after the period step, so a day inside both a period and a pregnancy ends
                // up with the pregnancy colour.
                val incrementedPregnancyIndex = processPregnancyHighlightColorAndCheckIfIndexNeedsToBeIncremented(
                    pregnancyList,
                    currentPregnancyIndex, calendarModelDay
                )
                if (incrementedPregnancyIndex) {
                    currentPregnancyIndex++
                }
                calendarModelWeek.calendarModelDayList.add(calendarModelDay)
                // Must stay the last step of the day so the next day is built from the next date.
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            }
            weekList.add(calendarModelWeek)
        }
        return Pair(weekList, startWeekPosition)
    }

    /**
     * Colours the day if it lies within the period at currentPeriodIndex, both ends included, and
     * returns true once the day has reached or passed that period's end so the caller moves to the
     * next period.
     */
    private fun processPeriodHighlightColorAndCheckIfIndexNeedsToBeIncremented(
        periodList: List<Period>,
        currentPeriodIndex: Int, calendarModelDay: CalendarModelDay
    ): Boolean {
        val numPeriods = periodList.size
        // An index past the list end is how the walk finishes: no colour and no further
        // increments.
        if (currentPeriodIndex < 0 || numPeriods <= currentPeriodIndex) {
            // Short circuit error
            return false
        }

        // If calendarModelDay day falls between the range of a periods start and end date,
        // highlight it appropriately
        val currentPeriod = periodList[currentPeriodIndex]
        // Parsed keys carry no time of day, so they line up with the midnight dates of the days.
        val currentPeriodStartDate = SLUtils.dateKeyFormat.parse(currentPeriod.startDateKey)
        val currentPeriodEndDate = SLUtils.dateKeyFormat.parse(currentPeriod.endDateKey)

        // Check if needs to be highlighted
        if (calendarModelDay.date.compareTo(currentPeriodStartDate) >= 0 && calendarModelDay.date.compareTo(
                currentPeriodEndDate
            ) <= 0
        ) {
            // Highlight color needs to be updated if is predicted or not
            if (!currentPeriod.predicted) {
                // The period being edited is marked as selected, so its current days stand out
                // from other stored periods.
                if (currentPeriod._id == activity.period._id) {
                    calendarModelDay.highlightColor = AppConstants.CalendarHighlightColors.selected
                } else {
                    calendarModelDay.highlightColor = AppConstants.CalendarHighlightColors.period
                }
            } else {
                calendarModelDay.highlightColor = AppConstants.CalendarHighlightColors.predictedPeriod
            }
        }
        // Example: a period ending on the 5th returns false on the 3rd and 4th and true on the
        // 5th, so the 6th is checked against the next period.
        return if (calendarModelDay.date.compareTo(currentPeriodEndDate) >= 0) {
            true
        } else false
    }

    /**
     * Same forward walk as the period helper, using startDate and dueDate as the range and a
     * single pregnancy colour.
     */
    private fun processPregnancyHighlightColorAndCheckIfIndexNeedsToBeIncremented(
        pregnancyList: List<Pregnancy>,
        currentPregnancyIndex: Int, calendarModelDay: CalendarModelDay
    ): Boolean {
        val numPregnancies = pregnancyList.size
        if (currentPregnancyIndex < 0 || numPregnancies <= currentPregnancyIndex) {
            // Short circuit error
            return false
        }

        // If calendarModelDay day falls between the range of a pregnancies start and end date,
        // highlight it appropriately
        val currentPregnancy = pregnancyList[currentPregnancyIndex]
        // These dates are used as stored, without midnight(), so a time of day on them shifts
        // which days match.
        val currentPregnancyStartDate = currentPregnancy.startDate
        val currentPregnancyEndDate = currentPregnancy.dueDate

        // Check if needs to be highlighted
        if (calendarModelDay.date.compareTo(currentPregnancyStartDate) >= 0 && calendarModelDay.date.compareTo(
                currentPregnancyEndDate
            ) <= 0
        ) {
            // Highlight color for pregnancy
            calendarModelDay.highlightColor = AppConstants.CalendarHighlightColors.pregnant
        }
        // True once the day reaches the due date, which advances the caller to the next pregnancy.
        return if (calendarModelDay.date.compareTo(currentPregnancyEndDate) >= 0) {
            true
        } else false
    }

    /**
     * Validation comes first and may itself move the start or end tag, so the tags read below
     * already hold those changes.
     */
    fun notifyPresenterCalendarItemClick(
        calendarModelWeekList: List<CalendarModelWeek>,
        selectedModel: CalendarModelDay
    ) {
        // Determine if selected start date or end date
        val selectedStartDate = activity.isStartDateSelected()

        // Is selected item valid based on dates that are currently selected
        val selectedItemValid = isSelectedItemValid(selectedModel, selectedStartDate)
        if (selectedItemValid) {
            // Old highlights are cleared before new ones are drawn, so only the current range
            // stays coloured.
            SLUtils.clearAllHighlightsForModelDayModels(calendarModelWeekList)

            // If start date selected, check current end selected date.
            if (selectedStartDate) {
                // When the start was tapped, the end tag is used to colour the range; without an
                // end, only the tapped day is marked and the view switches to picking the end.
                val endDate = activity.notifyViewGetEndDateTag()
                if (endDate == null) {
                    // No end date selected yet
                    selectedModel.highlightColor = AppConstants.CalendarHighlightColors.selected
                    // Update view state to know that end date has been selected
                    activity.notifyViewSetEndChecked()
                } else {
                    // End date is selected, adjust highlight
                    SLUtils.processHightlightColorFromCalendarModelDayToEndDate(
                        calendarModelWeekList,
                        selectedModel, endDate
                    )
                }
                val startDateUnderline = SLUtils.monthYearFormatEEE.format(selectedModel.date)
                activity.notifyViewSetStartDateTag(startDateUnderline, selectedModel.date)
            } else {
                val startDate = activity.notifyViewGetStartDateTag()
                if (startDate == null) {
                    // No start date selected yet
                    selectedModel.highlightColor = AppConstants.CalendarHighlightColors.selected
                    // Update view state to know that start date has been selected
                    activity.notifyViewSetStartChecked()
                } else {
                    // Start date selected, adjust highlight
                    SLUtils.processHightlightColorFromStartDateToCalendarModelDay(
                        calendarModelWeekList, startDate,
                        selectedModel
                    )
                }
                val endDateUnderline = SLUtils.monthYearFormatEEE.format(selectedModel.date)
                activity.notifyViewSetEndDateTag(endDateUnderline, selectedModel.date)
            }
            // Set again after the range colouring, so the tapped day always ends with the selected
            // colour.
            selectedModel.highlightColor = AppConstants.CalendarHighlightColors.selected
            activity.notifyViewNotifyItemRangeChanged()
        }
    }

    /**
     * Runs four blocking checks in order, each showing its own error and returning false, so only
     * the first failure is reported. Past those checks it always returns true, after possibly
     * moving the other tag.
     */
    private fun isSelectedItemValid(
        selectedCalendarModelDay: CalendarModelDay,
        selectedDateIsStartDate: Boolean
    ): Boolean {
        // Both tags are read before any check, so adjustments made later in this method are not
        // seen by these locals.
        val startDate = activity.notifyViewGetStartDateTag()
        val endDate = activity.notifyViewGetEndDateTag()

        // Check if its after today's date
        if (selectedCalendarModelDay.date.compareTo(Date()) > 0) {
            // Display error
            activity.notifyViewFutureDateChosen()
            // Compared with the current moment, not midnight, so a day at today's midnight is
            // allowed and any later day is refused.
            return false
        }
        // Check if pregnancy overlaps
        if (doesSelectedDayOverlapPregnanciesAndDisplayErrorIfNeeded(
                selectedCalendarModelDay
            )
        ) {
            // Pregnancy overlap is checked with no item excluded, while the two period checks
            // below exclude the period being edited.
            return false
        }
        // Check if other periods overlap
        if (doesSelectedDayOverlapPeriodAndDisplayErrorIfNeeded(
                selectedCalendarModelDay
            )
        ) {
            return false
        }
        // Check if on minimum gap of existing period
        if (isSelectedDayOnMinimumPeriodGapAndDisplayErrorIfNeeded(
                selectedCalendarModelDay
            )
        ) {
            return false
        }
        // Selected start date
        if (selectedDateIsStartDate) {
            // With no end chosen yet, any start that passed the checks is accepted as is.
            if (endDate == null) {
                return true
            }

            // Need to check if date falls within valid boundaries.
            // Selected date is after current end date
            if (selectedCalendarModelDay.date.compareTo(endDate) > 0) {
                // A start after the current end is kept, and the end is moved to fit it rather
                // than the tap being refused.
                adjustDateFromIncorrectSelection(selectedCalendarModelDay, selectedDateIsStartDate)
                return true
            }
            // Adjust selection for range overlap
            adjustSelectionIfRangeIsInvalid(selectedCalendarModelDay, endDate, selectedDateIsStartDate)
            // Reached when the start is on or before the end; the range is then trimmed if it
            // crosses another entry.
            return true
        } else {
            if (startDate == null) {
                return true
            }

            // Need to check if date falls within valid boundaries.
            // Selected date is before startDate
            if (selectedCalendarModelDay.date.compareTo(startDate) < 0) {
                adjustDateFromIncorrectSelection(selectedCalendarModelDay, selectedDateIsStartDate)
                return true
            }
            // Adjust selection for range overlap
            adjustSelectionIfRangeIsInvalid(selectedCalendarModelDay, startDate, selectedDateIsStartDate)
            return true
        }
    }

    /**
     * Rebuilds the other end eight days away from the tapped day, then trims it against other
     * entries like a normal selection.
     */
    private fun adjustDateFromIncorrectSelection(
        selectedCalendarModelDay: CalendarModelDay,
        selectedDateIsStartDate: Boolean
    ) {
        if (selectedDateIsStartDate) {
            // Example: a start tapped on the 3rd gives an end on the 11th, unless the 11th is
            // after today, in which case today is used.
            val endDate = SLUtils.addDaysToDate(selectedCalendarModelDay.date, 8)
            val today = SLUtils.getTodayDate()
            // Make sure end date is not in future
            val adustedEndDate: Date = if (endDate.compareTo(today) > 0) {
                today
            } else {
                endDate
            }
            // The tag is updated before trimming, and adjustSelectionIfRangeIsInvalid may replace
            // it with an earlier end.
            val endDateForTag = SLUtils.monthYearFormatEEE.format(adustedEndDate)
            activity.notifyViewSetEndDateTag(endDateForTag, adustedEndDate)

            // Adjust calendar selection state
            adjustSelectionIfRangeIsInvalid(selectedCalendarModelDay, adustedEndDate, selectedDateIsStartDate)
        } else {
            // Selected date is adjust date
            val adjustedStartDate = SLUtils.addDaysToDate(selectedCalendarModelDay.date, -8)

            // Adjust tag
            val startDateForTag = SLUtils.monthYearFormatEEE.format(adjustedStartDate)
            // An end tapped on the 20th gives a start on the 12th; no cap is needed because this
            // date is earlier than a date that already passed the future check.
            activity.notifyViewSetStartDateTag(startDateForTag, adjustedStartDate)

            // Adjust calendar selection state
            adjustSelectionIfRangeIsInvalid(
                selectedCalendarModelDay,
                adjustedStartDate, selectedDateIsStartDate
            )
        }
    }

    /**
     * Finds stored pregnancies and other periods that have an end inside the selected range and
     * moves the opposite tag to just before (start picked) or after (end picked) the nearest one.
     * When nothing crosses, the tags are left unchanged.
     */
    private fun adjustSelectionIfRangeIsInvalid(
        selectedCalendarModelDay: CalendarModelDay,
        currentSelectedDate: Date, selectedDateIsStartDate: Boolean
    ) {
        // Variables to help processing
        val allPregnancies = dbDataSource.allPregnancyItems.orEmpty()
        val allPastRunningPeriods = dbDataSource.allPastAndRunningPeriodItems.orEmpty()

        // Aggregate all date range items
        val allDateRangeItems = ArrayList<DateRange>(
            allPregnancies.size + allPastRunningPeriods.size
        )
        // Pregnancies and periods are both treated through DateRange so one loop can check either
        // kind.
        allDateRangeItems.addAll(allPregnancies)
        for (period in allPastRunningPeriods) {
            // The period being edited is matched by _id and left out, so its old dates do not
            // block its new ones.
            if (period._id != activity.period._id) {
                allDateRangeItems.add(period)
            }
        }

        // Based on pregnancies and periods, check if one of the dates has crossed another calendar entity.
        // Calendar model date
        var calendarModelDate = selectedCalendarModelDay.date
        // minDate and maxDate are the proposed range, whichever side was tapped.
        var minDate = if (selectedDateIsStartDate) calendarModelDate else currentSelectedDate
        var maxDate = if (selectedDateIsStartDate) currentSelectedDate else calendarModelDate
        var selectionMustBeAdjusted = false
        var closestDateCrossed: Date? = null
        for (dateRange in allDateRangeItems) {
            // Sanity
            if (dateRange.retrieveStart() == null || dateRange.retrieveEnd() == null) {
                // Entries missing either end are skipped because both ends are needed for the
                // range test.
                continue
            }

            // Adjust start and end dates for comparison
            val modifiedStartDate = SLUtils.Companion.midnight(dateRange.retrieveStart()!!)
            val modifiedEndDate = SLUtils.Companion.midnight(dateRange.retrieveEnd()!!)

            // Valid range check
            if (modifiedStartDate.compareTo(minDate) < 0 || modifiedStartDate.compareTo(maxDate) > 0) {
                if (modifiedEndDate.compareTo(minDate) < 0 || modifiedEndDate.compareTo(maxDate) > 0) {
                    // Skipped only when neither end lies in the range, which also skips an entry
                    // that starts before minDate and ends after maxDate.
                    continue
                }
            }

            // We have to adjust, check closer date crossed
            if (!selectedDateIsStartDate) {
                // With the end tapped, the nearest crossing is the latest entry end before the
                // tapped day; periods get one extra day of buffer.
                if (closestDateCrossed == null) {
                    if (dateRange is Period) {
                        // Need to add one day to be extra safe
                        val adustedDate = SLUtils.addDaysToDate(modifiedEndDate, 1)
                        closestDateCrossed = adustedDate
                    } else {
                        // Don't need to account for a buffer in this case
                        closestDateCrossed = modifiedEndDate
                    }
                } else {
                    // Find date closer
                    val currentDateInMillis = calendarModelDate.time
                    // Smaller differences are closer; an entry ending after the tapped day gives a
                    // negative difference and wins.
                    val closestDateDiffInMillis = currentDateInMillis - closestDateCrossed.time
                    val diffInMillis = currentDateInMillis - modifiedEndDate.time
                    // Check closer date
                    if (diffInMillis < closestDateDiffInMillis) {
                        if (dateRange is Period) {
                            // Need to add one day to be extra safe
                            val adustedDate = SLUtils.addDaysToDate(modifiedEndDate, 1)
                            closestDateCrossed = adustedDate
                        } else {
                            // Don't need to account for a buffer in this case
                            closestDateCrossed = modifiedEndDate
                        }
                    }
                }
            } else {
                // With the start tapped, the nearest crossing is the earliest entry start after
                // the tapped day; periods are pulled back one extra day.
                if (closestDateCrossed == null) {
                    if (dateRange is Period) {
                        // Need to subtract one day to be extra safe
                        val adustedDate = SLUtils.addDaysToDate(modifiedStartDate, -1)
                        closestDateCrossed = adustedDate
                    } else {
                        // Don't need to account for a buffer in this case
                        closestDateCrossed = modifiedStartDate
                    }
                } else {
                    // Find date closer
                    val currentDateInMillis = calendarModelDate.time
                    // A crossing entry that starts before the tapped start gives a negative
                    // difference and so is chosen over later ones.
                    val closestDateDiffInMillis = closestDateCrossed.time - currentDateInMillis
                    val diffInMillis = modifiedStartDate.time - currentDateInMillis
                    if (diffInMillis < closestDateDiffInMillis) {
                        if (dateRange is Period) {
                            // Need to subtract one day to be extra safe
                            val adustedDate = SLUtils.addDaysToDate(modifiedStartDate, -1)
                            closestDateCrossed = adustedDate
                        } else {

                            // Don't need to account for a buffer in this case
                            closestDateCrossed = modifiedStartDate
                        }
                    }
                }
            }
            // Should adjust selection
            selectionMustBeAdjusted = true
        }
        // Any crossing sets a date, so closestDateCrossed is non-null whenever the flag is true.
        if (selectionMustBeAdjusted) {
            if (closestDateCrossed != null) {
                if (selectedDateIsStartDate) {
                    adjustEndDate(closestDateCrossed)
                } else {
                    adjustStartDate(closestDateCrossed)
                }
            }
        }
    }

    /**
     * Ends the range the day before the crossing. With a start on the 1st and another period from
     * the 7th, the crossing is the 6th and the end becomes the 5th; a pregnancy from the 7th gives
     * the 6th.
     */
    private fun adjustEndDate(overlappingStartDate: Date) {
        val adjustedEndDate = SLUtils.addDaysToDate(overlappingStartDate, -1)
        val endDateString = SLUtils.monthYearFormatEEE.format(adjustedEndDate)
        activity.notifyViewSetEndDateTag(endDateString, adjustedEndDate)
    }

    /**
     * Starts the range the day after the crossing. A period ending on the 5th gives a crossing on
     * the 6th and a start on the 7th.
     */
    private fun adjustStartDate(overlappingEndDate: Date) {
        val adjustedStartDate = SLUtils.addDaysToDate(overlappingEndDate, 1)
        val startDateString = SLUtils.monthYearFormatEEE.format(adjustedStartDate)
        activity.notifyViewSetStartDateTag(startDateString, adjustedStartDate)
    }

    /**
     * Shows the pregnancy error as a side effect and returns whether the tapped day lies in any
     * stored pregnancy.
     */
    private fun doesSelectedDayOverlapPregnanciesAndDisplayErrorIfNeeded(
        selectedCalendarModelDay: CalendarModelDay
    ): Boolean {
        // Null is passed as the item to exclude, so every stored pregnancy counts.
        val overlaps = SLUtils.doesDateOverlapPregnancies(dbDataSource, null, selectedCalendarModelDay.date)
        if (overlaps) {
            activity.notifyViewAlreadyHavePregnancy()
            return true
        }
        // Does not overlap
        return false
    }

    /**
     * The activity's current period is passed in, so that period's own dates are not counted as an
     * overlap.
     */
    private fun doesSelectedDayOverlapPeriodAndDisplayErrorIfNeeded(
        selectedCalendarModelDay:
        CalendarModelDay
    ): Boolean {
        val currentPeriod: Period? = activity.notifyViewToGetCurrentPeriod()
        val overlaps = SLUtils.doesDateOverlapPeriods(dbDataSource, currentPeriod, selectedCalendarModelDay.date)
        // Should display error if needed
        if (overlaps) {
            activity.notifyViewOverlapPeriods()
            return true
        }
        // Does not overlap
        return false
    }

    /**
     * Returns true and shows the minimum-gap dialog when SLUtils reports the tapped day too close
     * to another period, again excluding the current period.
     */
    private fun isSelectedDayOnMinimumPeriodGapAndDisplayErrorIfNeeded(
        selectedCalendarModelDay:
        CalendarModelDay
    ): Boolean {
        val currentPeriod: Period? = activity.notifyViewToGetCurrentPeriod()
        val isInvalidDate = SLUtils.isDateOnMinimumPeriodGap(
            dbDataSource, currentPeriod,
            selectedCalendarModelDay.date
        )
        if (isInvalidDate) {
            activity.notifyViewToDisplayMinimumPeriodGapDialog()
            return true
        }
        return false
    }

    /**
     * Saves only when both tags are set; ordering and overlap were already checked when each date
     * was tapped.
     */
    fun notifyPresenterDoneClick() {
        val startDate = activity.notifyViewGetStartDateTag()
        val endDate = activity.notifyViewGetEndDateTag()
        // Fails only on a missing date; when both are missing, only the missing-start message is
        // shown.
        val validDates = isDateSelectionValid(startDate, endDate)
        if (validDates) {
            // The keys are written with the same format that notifyPresenterOnCreate parses, so an
            // edited period reloads with these dates.
            activity.period.startDateKey = SLUtils.dateKeyFormat.format(startDate)
            activity.period.endDateKey = SLUtils.dateKeyFormat.format(endDate)
            // Write to database
            SLUtils.Companion.savePeriodAndPerformAllCorrespondingActions(
                this.activity!!.`getApplicationContext`(), dbDataSource, activity.period
            )
            activity.notifyViewToPerformSaveAnimation()
            activity.notifyViewToAnimateAndFinishActivity()
        } else if (startDate == null) {
            // Only one message is shown per tap, and a missing start wins over a missing end.
            activity.notifyViewNoStartDate()
        } else if (endDate == null) {
            activity.notifyViewNoEndDate()
        }
    }

    /**
     * Leaves without saving; tag changes never reached activity.period or the database.
     */
    fun notifyPresenterCancelClick() {
        activity.notifyViewToAnimateAndFinishActivity()
    }

    /**
     * Deletion needs at least two past or running periods, so the last one cannot be removed.
     */
    fun notifyPresenterDeleteClick() {
        val allPastRunningPeriods = dbDataSource.allPastAndRunningPeriodItems.orEmpty()
        if (allPastRunningPeriods.size >= 2) {
            activity.notifyViewShowDeleteDialog()
        } else {
            activity.notifyViewToDisplayDeleteError()
        }
    }

    /**
     * Deletes the period passed in, which may differ from activity.period if the caller passes
     * another.
     */
    fun notifyPresenterDeleteConfirmed(period: Period) {
        SLUtils.Companion.deletePeriodAndPerformAllCorrespondingActions(dbDataSource, period)
        activity.notifyViewToAnimateAndFinishActivity()
    }

    /**
     * The displayingMonthRow flag makes repeated idle events hide the month text only once.
     */
    fun notifyPresenterOfPeriodCalendarScrollStateIdle() {
        if (activity.displayingMonthRow) {
            activity.displayingMonthRow = false
            activity.notifyViewOfHideMonthRowText()
        }
    }

    /**
     * Mirrors the idle handler: the first drag event shows the month text, and later drag events
     * do nothing until the list goes idle again.
     */
    fun notifyPresenterOfPeriodCalendarScrollStateDragging() {
        if (!activity.displayingMonthRow) {
            activity.displayingMonthRow = true
            activity.notifyViewOfDisplayMonthRowText()
        }
    }
    //endregion
    //*****************************************************************

    //*****************************************************************
    //region utility methods
    private fun isDateSelectionValid(startDate: Date?, endDate: Date?): Boolean {
        // Make sure start and end date are not null
        if (startDate == null || endDate == null) {
            // Checks only for missing dates; it does not compare the order of the two dates.
            return false
        }
        return true
    }
    //endregion
    //*****************************************************************
}
