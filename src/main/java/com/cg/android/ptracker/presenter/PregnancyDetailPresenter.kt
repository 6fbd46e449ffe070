/*
 * Runs the screen where a pregnancy's start and due dates are added or edited. On create it reads
 * the pregnancy and its flags from the activity's intent. It then builds a week-by-week calendar
 * with highlights from stored pregnancies and periods, and checks each tapped day against future
 * dates, other pregnancies, the minimum pregnancy gap and recorded periods. On Done it writes the
 * date keys and saves through SLUtils. The activity holds the shared state (pregnancy,
 * isCurrentPregnancy, the start and end tags, displayingMonthRow), which the presenter reads and
 * writes through its notifyView calls; later methods read activity.pregnancy, which
 * notifyPresenterOnCreate sets.
 */
package com.cg.android.ptracker.presenter

import android.content.res.Configuration
import android.net.Uri
import android.util.TypedValue
import android.view.View
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.PregnancyDetailActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.getCalendarInstance
import com.cg.android.ptracker.getDay
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarModelWeek
import com.cg.android.ptracker.utils.SLUtils
import com.cg.android.ptracker.utils.SLViewUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class PregnancyDetailPresenter(
    var activity: PregnancyDetailActivity
)
{
    val localDataSource: LocalDataSource = LocalDataSource.getInstance(activity.applicationContext)
    /**
     * Database source that every lookup of pregnancies and periods in this class reads, and that
     * save and delete hand to SLUtils.
     */
    val dbDataSource = DBDataSource.getInstance(activity.applicationContext)

    fun notifyPresenterOnCreate()
    {
        val userSetting = dbDataSource.userSetting
        // When the extra is absent, the whole let block is skipped, so theme, title and date tags
        // are not set here.
        val pregnancy = activity.intent.extras?.getParcelable("ADD_PREGNANCY_MODEL_INTENT_KEY") as Pregnancy?
        pregnancy?.let { pregModel ->
            activity.pregnancy = pregModel
            // Falls back to false when the extras bundle or the key is missing.
            activity.isCurrentPregnancy = activity.intent.extras?.getBoolean("IS_CURRENT_PREGNANCY_KEY", false) ?: false

            activity.notifyViewSetupTheme(SLUtils.getDetailThemeIdFromName(userSetting.themeName))

            // An empty _id marks a pregnancy not yet saved, so the title says add and the delete
            // button is hidden because there is nothing stored to delete.
            if(pregModel._id.isEmpty())
            {
                activity.notifyViewUpdateTitleText(activity.getString(R.string.preg_add))
                activity.notifyViewSetDeleteButtonVisibility(View.INVISIBLE)
            }
            else
            {
                activity.notifyViewUpdateTitleText(activity.getString(R.string.preg_edit))
                // Prefilling both tags lets Done save an existing pregnancy without reselecting
                // days; the ?: Date() fallback covers only the tag's Date value, not the formatted
                // text.
                activity.notifyViewSetStartDateTag(SLUtils.monthYearFormatEEE.format(pregModel.startDate), pregModel.startDate ?: Date())
                activity.notifyViewSetEndDateTag(SLUtils.monthYearFormatEEE.format(pregModel.dueDate), pregModel.dueDate ?: Date())
            }
        }

        // The blur extra is a format template: the theme-derived path prefix is substituted into
        // it before it is parsed as a Uri.
        val blurUri = activity.intent.getStringExtra(AppConstants.BLUR_KEY)?.run{
            val path = this.format(SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName))
            Uri.parse(path)
        }

        blurUri?.let { uri ->
            activity.notifyViewSetBlurredUri(uri)
        }
    }

    fun notifyPresenterCancelClick() {
        activity.notifyViewToAnimateAndFinishActivity()
    }

    fun notifyPresenterDeleteClick() {
        activity.notifyViewShowDeleteDialog()
    }

    fun notifyPresenterDeletePositiveButtonClicked(pregnancy: Pregnancy) {
        // Deletion and all its follow-up work go through SLUtils before the screen closes.
        SLUtils.deletePregnancyAndPerformAllCorrespondingActions(dbDataSource, pregnancy)
        activity.notifyViewToAnimateAndFinishActivity()
    }

    fun notifyPresenterDoneClick() {
        // Locale.US keeps the eight-digit year-month-day keys in ASCII digits whatever the device
        // locale is.
        val dataKeyFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
        val startDate = activity.notifyViewGetStartDateTag()
        val endDate = activity.notifyViewGetEndDateTag()
        // On success the pregnancy is updated in place, keyed and saved; on failure only a message
        // is shown and the screen stays open.
        if(validateDateSelection(startDate, endDate)) {
            activity.pregnancy.startDate = startDate
            activity.pregnancy.dueDate = endDate
            activity.pregnancy.startDateKey = dataKeyFormat.format(activity.pregnancy.startDate)
            activity.pregnancy.dueDateKey = dataKeyFormat.format(activity.pregnancy.dueDate)
            SLUtils.savePregnancyAndPerformAllCorrespondingActions(activity.applicationContext, dbDataSource, activity.pregnancy)
            activity.notifyViewToAnimateAndFinishActivity()
        }
        else {
            // The order matters: a missing start is reported first, then a missing end, and only
            // when both exist does the failure mean the two dates are equal.
            if (startDate == null) {
                activity.notifyViewNoStartDate()
            } else if (endDate == null) {
                activity.notifyViewNoEndDate()
            } else {
                activity.notifyViewSameDate()
            }
        }
    }

    private fun validateDateSelection(startDate: Date?, endDate: Date?): Boolean {
        // Date equality compares the exact millisecond value, so it detects "same day" only
        // because the tags come from midnight calendar dates.
        return startDate != null && endDate != null && startDate != endDate
    }

    /**
     * Builds whole weeks of seven days from start until a week begins on or after end, so the last
     * week can run past end. The single forward cursors over pregnancies and periods only
     * highlight correctly when both lists are in ascending date order.
     */
    private fun generateCalendarMonthWeekListInclusiveAndCurrentWeekPosition(
        start: Date,
        end: Date,
        dateForStartPosition: Date,
        pregnancies: List<Pregnancy>,
        periods: List<Period>
    ) : Pair<List<CalendarModelWeek>, Int> {

        val returnList: MutableList<CalendarModelWeek> = ArrayList()
        // Stays 0 until the start-position day is met; it is then set two weeks above that day's
        // week. For example, if the day falls in the week being built when returnList holds 10
        // weeks, the position becomes 8.
        var weekPositionInSixMonthRecyclerView = 0
        val todaysDateMidnight = SLUtils.midnight(Date())
        // Normalized to midnight so that it can equal calendar.time, which starts at startMidnight
        // and moves in whole days.
        val dateForStartPositionMidnight = SLUtils.midnight(dateForStartPosition)

        val startMidnight = SLUtils.midnight(start)
        val endMidnight = SLUtils.midnight(end)

        val calendar = getCalendarInstance(startMidnight)

        // Pregnancies and periods are walked in order; the next one is taken once a day passes the current one's end
        var currentPregnancyIterationIndex = 0
        // The index always points at the next unread item, hence the post-increment when the first
        // item is taken.
        var currentPregnancy: Pregnancy? = if (pregnancies.size > 0) pregnancies[currentPregnancyIterationIndex++] else null

        var currentPeriodIterationIndex = 0
        var currentPeriod: Period? = if (periods.size > 0) periods[currentPeriodIterationIndex++] else null

        while (calendar.time.compareTo(endMidnight) < 0) {
            val days: MutableList<CalendarModelDay> = ArrayList()
            val week = CalendarModelWeek()
            for (i in 0..6) {
                val day = CalendarModelDay()
                day.date = calendar.time
                val dayNumber = getDay(calendar)
                day.dayString = dayNumber.toString()
                // Plain equality works because both the day and today are midnight values.
                if (day.date == todaysDateMidnight) {
                    day.isToday = true
                    week.containsToday = true
                }
                if (SLUtils.isYesterday(day.date)) {
                    day.isYesterday = true
                }
                if (dayNumber == 1) {
                    day.monthString = SLUtils.monthFormat.format(day.date)
                }
                if (dayNumber == 15) {
                    week.monthRowString = SLUtils.fullMonthYearFormat.format(day.date)
                }
                // The search stops once a position has been set, so the first matching day wins.
                if(weekPositionInSixMonthRecyclerView == 0) {
                    if (calendar.time == dateForStartPositionMidnight) {
                        weekPositionInSixMonthRecyclerView = returnList.size - 2
                    }
                }

                // The pregnancy range includes both ends. A day past the current due date moves
                // the cursor by one pregnancy, but that day is not tested against the new one; the
                // check starts on the next day.
                currentPregnancy?.let { c ->
                    if (day.date.compareTo(c.startDate) >= 0 && day.date.compareTo(c.dueDate) <= 0) {
                        // The pregnancy being edited is drawn in the selected colour so it stands
                        // apart from other pregnancies.
                        day.highlightColor = if (c._id == activity.pregnancy._id) {
                            AppConstants.CalendarHighlightColors.selected
                        } else {
                            AppConstants.CalendarHighlightColors.pregnant
                        }
                    }
                    else {
                        if(currentPregnancyIterationIndex < pregnancies.size && day.date.compareTo(c.dueDate) > 0) {
                            currentPregnancy = pregnancies[currentPregnancyIterationIndex++]
                        }
                    }
                }

                // Skips every period that ended before this day; unlike the pregnancy cursor, this
                // can jump several items on one day. Each step parses endDateKey again.
                while (currentPeriodIterationIndex < periods.size && currentPeriod != null &&
                    day.date.compareTo(SLUtils.dateKeyFormat.parse(currentPeriod!!.endDateKey)) > 0) {
                    currentPeriod = periods[currentPeriodIterationIndex++]
                }
                currentPeriod?.let { p ->
                    val periodStartDate = SLUtils.dateKeyFormat.parse(p.startDateKey)
                    val periodEndDate = SLUtils.dateKeyFormat.parse(p.endDateKey)
                    // Applied after the pregnancy check, so a period colour replaces a pregnancy
                    // colour on the same day.
                    if (day.date.compareTo(periodStartDate) >= 0 && day.date.compareTo(periodEndDate) <= 0) {
                        day.highlightColor = AppConstants.CalendarHighlightColors.period
                    }
                    else {
                        if (currentPeriodIterationIndex < periods.size && day.date.compareTo(periodEndDate) > 0) {
                            currentPeriod = periods[currentPeriodIterationIndex++]
                        }
                    }
                }

                days.add(day)
                // Calendar handles month and year rollover when it adds one day.
                calendar.add(Calendar.DATE, 1)
            }
            week.calendarModelDayList.addAll(days)
            returnList.add(week)
        }
        return Pair(returnList, weekPositionInSixMonthRecyclerView)
    }

    fun notifyPresenterCalendarDataRequest() {
        val startEndDate = SLUtils.generateStartAndEndDateForCalendar()
        // The window comes from SLUtils and is centred on the edited pregnancy's startDateKey;
        // periods come pre-sorted for the cursor walk.
        val weekListAndCenterPosition = generateCalendarMonthWeekListInclusiveAndCurrentWeekPosition(
            startEndDate.first,
            startEndDate.second,
            SLUtils.generateCalendarCenterDate(activity.pregnancy.startDateKey),
            dbDataSource.allPregnancyItems.orEmpty(),
            getSortedPastPeriods()
        )

        val weekList = weekListAndCenterPosition.first
        val weekListPosition = weekListAndCenterPosition.second

        // The list is pushed before the position so that the scroll target refers to the new list.
        activity.notifyViewOfCalendarAdapterListUpdate(weekList)
        activity.notifyViewOfPositionChangeInCalendarRecycler(weekListPosition)
    }

    private fun getSortedPastPeriods() : List<Period> {
        // Missing results become an empty list, and SLUtils sorts them for the cursor logic in the
        // calendar builder.
        val allPeriods = dbDataSource.allPastAndRunningPeriodItems.orEmpty()
        return SLUtils.getSortedPastAndRunningPeriods(allPeriods)
    }

    /**
     * Height is the space left after the status and action bars, times the gap between the two
     * guide fractions. For example, screen 2000, status 80, action bar 160, guides 0.9 and 0.3
     * give (2000 − 80 − 160) × 0.6 = 1056 px.
     */
    fun getCalendarMonthRecyclerViewHeight() : Int {

        val screenHeight = activity.resources.displayMetrics.heightPixels

        val calendarBottomValue = TypedValue()
        // The guide dimens are read as raw float fractions through TypedValue, not as pixel sizes.
        activity.resources.getValue(R.dimen.bottomGuideLineMonthCalendar, calendarBottomValue, true)

        val calendarTopValue = TypedValue()
        activity.resources.getValue(R.dimen.topGuideLineMonthCalendar, calendarTopValue, true)

        val percentage = calendarBottomValue.float - calendarTopValue.float

        val statusBarHeight = SLViewUtils.retrieveStatusBarHeight(activity)

        val tv = TypedValue()
        // The theme attribute resolves to a resource id, and that id is then turned into pixels.
        activity.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)
        val actionBarHeight = activity.resources.getDimensionPixelSize(tv.resourceId)

        return ((screenHeight.toFloat() - statusBarHeight - actionBarHeight) * percentage).toInt()
    }

    fun notifyPresenterCalendarItemClick(calendarModelWeekList: List<CalendarModelWeek>, selectedModel: CalendarModelDay) {

        // Tells whether the tap edits the start field or the end field; this choice drives both
        // the validation and which range gets painted.
        val startDateSelected = activity.isStartDateSelected()

        if(isSelectedItemValid(selectedModel, startDateSelected)) {
            // All highlights are cleared first so the range is repainted from scratch.
            SLUtils.clearAllHighlightsForModelDayModels(calendarModelWeekList)
            if (startDateSelected) {
                val endDate = activity.notifyViewGetEndDateTag()
                // With no end date there is no range to paint, so only the tapped day is marked.
                if (endDate == null) {
                    selectedModel.highlightColor = AppConstants.CalendarHighlightColors.selected
                    activity.notifyViewSetEndChecked()
                } else {
                    SLUtils.processHightlightColorFromCalendarModelDayToEndDate(
                        calendarModelWeekList,
                        selectedModel,
                        endDate
                    )
                }
                activity.notifyViewSetStartDateTag(SLUtils.monthYearFormatEEE.format(selectedModel.date), selectedModel.date)
            } else {
                val startDate = activity.notifyViewGetStartDateTag()
                if (startDate == null) {
                    selectedModel.highlightColor = AppConstants.CalendarHighlightColors.selected
                    activity.notifyViewSetStartChecked()
                } else {
                    SLUtils.processHightlightColorFromStartDateToCalendarModelDay(
                        calendarModelWeekList,
                        startDate,
                        selectedModel
                    )
                }
                activity.notifyViewSetEndDateTag(SLUtils.monthYearFormatEEE.format(selectedModel.date), selectedModel.date)
            }
            // The tapped day is marked again after range painting so that it always ends in the
            // selected colour.
            selectedModel.highlightColor = AppConstants.CalendarHighlightColors.selected
            activity.notifyViewNotifyItemRangeChanged()
        }
    }

    /**
     * Checks run in a fixed order: future days first, then pregnancy overlap, minimum gap, period
     * overlap, then the rules for each field. Each rejecting branch shows its own message, either
     * directly or through a helper, and falls through to false.
     */
    private fun isSelectedItemValid(selectedModel: CalendarModelDay, isStartDateSelected: Boolean) : Boolean {

        val startDate = activity.notifyViewGetStartDateTag()
        val endDate = activity.notifyViewGetEndDateTag()
        val pregs = dbDataSource.allPregnancyItems.orEmpty()

        // A future day is accepted only as the end date of the current pregnancy; such days skip
        // the overlap and gap checks entirely.
        if(selectedModel.date.compareTo(Date()) > 0) {
            if(activity.isCurrentPregnancy && !isStartDateSelected)
            {
                return true
            } else {
                activity.notifyViewFutureDateChosen()
            }
        }
        else if (doesSelectedDayOverlapPregnanciesAndDisplayErrorIfNeeded(selectedModel)) return false
        else if (isSelectedDayOnMinimumPregnancyGapAndDisplayErrorIfNeeded(selectedModel)) return false
        else if (doesSelectedDayOverlapPeriodAndDisplayErrorIfNeeded(selectedModel)) return false

        else if(isStartDateSelected){
            // For the start field: accept when the day is at or before the end and the range is
            // clear, accept anything when there is no end yet, and report an error when the day is
            // after the end. When the range is not clear, isNewRangeValid has already shown its
            // message.
            if(endDate != null && selectedModel.date.compareTo(endDate) <= 0 && isNewRangeValid(pregs, selectedModel.date, endDate)){
                return true
            }
            else if(endDate == null) {
                return true
            }
            else if(selectedModel.date.compareTo(endDate) > 0) {
                activity.notifyViewInvalidStartDateChosen()
            }
        }
        else if(!isStartDateSelected){
            // For the end field, with no start chosen yet any day is accepted.
            if(startDate == null) {
                return true
            }
            else if(activity.isCurrentPregnancy && selectedModel.date.compareTo(Date()) < 0){
                activity.notifyViewShowEndDateInPast()
            }
            else if(selectedModel.date.compareTo(startDate) < 0) {
                activity.notifyViewInvalidEndDateChosen()
            }
            else if(isNewRangeValid(pregs, startDate, selectedModel.date)){
                return true
            }
        }

        return false
    }

    /**
     * Other pregnancies are widened by one day on each side, and the new range is rejected when
     * either widened bound falls inside it, bounds included. For example, another pregnancy from
     * day 10 to day 20 gives check points 9 and 21, so a new range 21–30 is rejected and 22–30
     * passes.
     */
    private fun isNewRangeValid(pregs: List<Pregnancy>, startDate: Date, endDate: Date) : Boolean {
        pregs.forEach {preg ->
            if(preg._id != activity.pregnancy._id) {
                if (preg.startDate != null && preg.dueDate != null) {
                    val startDateRangeCheck = SLUtils.midnight(SLUtils.addDaysToDate(preg.startDate!!, -1))
                    val endDateRangeCheck = SLUtils.midnight(SLUtils.addDaysToDate(preg.dueDate!!, 1))
                    if ((startDateRangeCheck >= startDate && startDateRangeCheck <= endDate) || (endDateRangeCheck >= startDate && endDateRangeCheck <= endDate)) {
                        activity.notifyViewAlreadyHavePregnancy()
                        return false
                    }
                }
            }
        }

        // The period check runs only after every pregnancy has passed.
        val overlapPeriods = doesSelectedRangeOverlapPeriods(startDate, endDate)
        return if(overlapPeriods) {
            activity.notifyViewOverlapPeriods()
            false
        } else {
            true
        }
    }

    private fun doesSelectedDayOverlapPregnanciesAndDisplayErrorIfNeeded(calendarModelDay: CalendarModelDay) : Boolean {
        // Returns true after showing the message, so the caller only needs to return false.
        val overlapPregnancies = SLUtils.doesDateOverlapPregnancies(dbDataSource, activity.pregnancy, calendarModelDay.date)
        return if(overlapPregnancies) {
            activity.notifyViewAlreadyHavePregnancy()
            true
        } else {
            false
        }
    }

    private fun doesSelectedDayOverlapPeriodAndDisplayErrorIfNeeded(calendarModelDay: CalendarModelDay) : Boolean {
        // Passes null where the pregnancy helpers receive the edited pregnancy.
        val overlapPeriods = SLUtils.doesDateOverlapPeriods(dbDataSource, null, calendarModelDay.date)
        return if(overlapPeriods) {
            activity.notifyViewOverlapPeriods()
            true
        } else {
            false
        }
    }

    private fun isSelectedDayOnMinimumPregnancyGapAndDisplayErrorIfNeeded(calendarModelDay: CalendarModelDay) : Boolean {
        // A true result has already shown the minimum-gap dialog.
        val isMinimumPregnancyGap = SLUtils.isDateOnMinimumPregnancyGap(dbDataSource, activity.pregnancy, calendarModelDay.date)
        return if(isMinimumPregnancyGap) {
            activity.notifyViewToDisplayMinimumPregnancyGapDialog()
            true
        } else {
            false
        }
    }

    fun notifyPresenterOnConfigurationChanged(newConfig: Configuration) {
        // Turning to landscape hands off to the graph screen.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.notifyViewStartGraphActivity()
        }
    }

    /**
     * Only recorded periods count, not predicted ones. A period overlaps when its parsed start or
     * end key lies within the range, bounds included.
     */
    private fun doesSelectedRangeOverlapPeriods(startRange: Date, endRange: Date) : Boolean {
        val periods = dbDataSource.allPeriodItems.orEmpty()
        for (period in periods) {
            if(!period.predicted) {
                val startDate = SLUtils.dateKeyFormat.parse(period.startDateKey)
                val endDate = SLUtils.dateKeyFormat.parse(period.endDateKey)

                if ((startDate >= startRange && startDate <= endRange) || (endDate >= startRange && endDate <= endRange)) {
                    return true
                }
            }
        }

        return false
    }

    fun notifyPresenterOfPeriodCalendarScrollStateIdle() {
        // The displayingMonthRow flag makes show and hide fire once per change rather than on
        // every scroll-state callback.
        if(activity.displayingMonthRow) {
            activity.displayingMonthRow = false
            activity.notifyViewOfHideMonthRowText()
        }
    }

    fun notifyPresenterOfPeriodCalendarScrollStateDragging() {
        // Dragging shows the month row only when it is not already showing, and sets the flag that
        // the idle handler later clears.
        if(!activity.displayingMonthRow) {
            activity.displayingMonthRow = true
            activity.notifyViewOfDisplayMonthRowText()
        }
    }
}
