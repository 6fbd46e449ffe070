package com.cg.android.ptracker.utils

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.interfaces.CalendarHighlightHelper
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.CalendarItemMonthFertilityModel
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarModelWeek
import java.util.Collections
import java.util.Date

class SLUtils {
    companion object {
        fun generateWeightString(weight: Float, weightType: Int): String {
            return if(weightType == AppConstants.WeightScaleType.Pounds.ordinal) {
                String.format("%.2f", weight) + " lb"
            } else if(weightType == AppConstants.WeightScaleType.Kg.ordinal) {
                // Weight is taken as pounds and kilograms are derived, e.g. 154 lb / 2.2046 =
                // 69.85 kg. String.format uses the default locale, so the decimal separator may be
                // a comma. An unknown type prints the number with no unit.
                String.format("%.2f", weight / 2.2046) + " kg"
            } else {
                String.format("%.2f", weight)
            }
        }

        fun clearAllHighlightsForModelDayModels(weekList: List<CalendarModelWeek>) {
            weekList.forEach {
                it.calendarModelDayList.forEach {
                    if(it.highlightColor == AppConstants.CalendarHighlightColors.selected)
                        it.highlightColor = AppConstants.CalendarHighlightColors.none
                }
            }
        }
        fun findIndexOfWeekForDayModel(weekList: List<CalendarModelWeek>, dayModel: CalendarModelDay): Int {
            // The binary search needs weekList sorted ascending by each week's first day.
            // getFirstDateOfWeekFrom must give a Date equal to that first day, time included,
            // because matching is by equals. No match returns -1.
            val targetEntryIndex = SLUtils.binarySearchForWeek(weekList, SLUtils.getFirstDateOfWeekFrom(dayModel.date), 0, weekList.size - 1)
            return targetEntryIndex
        }
        fun findIndexOfDayModel(dayList: List<CalendarModelDay>?, dayModel: CalendarModelDay): Int {
            // A null list or no date match gives -1, and the first match wins.
            dayList?.forEachIndexed { index, entry ->
                if(entry.date == dayModel.date) {
                    return index
                }
            }
            return -1
        }

        fun processHightlightColorFromCalendarModelDayToEndDate(calendarModelWeekList: List<CalendarModelWeek>,
                                                                fromSelectedCalendarModelDay: CalendarModelDay,
                                                                endDate: Date) {
            var weekModelIndexPosition = SLUtils.findIndexOfWeekForDayModel(calendarModelWeekList, fromSelectedCalendarModelDay)
            val weekModel = calendarModelWeekList.getOrNull(weekModelIndexPosition)
            var dayModelIndexPosition = SLUtils.findIndexOfDayModel(weekModel?.calendarModelDayList, fromSelectedCalendarModelDay)
            var day = fromSelectedCalendarModelDay.date
            // If the start day isn't found in the week list, the index is -1 and nothing is
            // marked. Nothing is marked either when the start day is already at or past endDate.
            while(day < endDate) {
                if(dayModelIndexPosition != -1) {
                    val weekModel = calendarModelWeekList[weekModelIndexPosition]
                    // The date check lags one step behind: day holds the date of the cell just
                    // marked, so the first cell at or past endDate is still marked and the range
                    // is inclusive. Each week must hold exactly 7 day models, and the list must
                    // hold weeks up to endDate, because the next week is read by direct index.
                    while(dayModelIndexPosition < 7 && day < endDate!!) {
                        weekModel.calendarModelDayList[dayModelIndexPosition].highlightColor = AppConstants.CalendarHighlightColors.selected
                        day = weekModel.calendarModelDayList[dayModelIndexPosition].date
                        dayModelIndexPosition++
                    }
                    weekModelIndexPosition++
                    dayModelIndexPosition = 0
                } else {
                    break
                }

            }
        }
        fun processHightlightColorFromStartDateToCalendarModelDay(calendarModelWeekList: List<CalendarModelWeek>,
                                                          startDate: Date,
                                                          toSelectedCalendarModelDay: CalendarModelDay) {
            var weekModelIndexPosition = SLUtils.findIndexOfWeekForDayModel(calendarModelWeekList, toSelectedCalendarModelDay)
            val weekModel = calendarModelWeekList.getOrNull(weekModelIndexPosition)
            var dayModelIndexPosition = SLUtils.findIndexOfDayModel(weekModel?.calendarModelDayList, toSelectedCalendarModelDay)
            var day = toSelectedCalendarModelDay.date
            while(day > startDate) {
                if(dayModelIndexPosition != -1) {
                    val weekModel = calendarModelWeekList[weekModelIndexPosition]
                    // This mirrors the forward walk. The first cell at or before startDate is
                    // still marked, and after each week the walk restarts at index 6 of the
                    // previous week.
                    while(dayModelIndexPosition > -1 && day > startDate!!) {
                        weekModel.calendarModelDayList[dayModelIndexPosition].highlightColor = AppConstants.CalendarHighlightColors.selected
                        day = weekModel.calendarModelDayList[dayModelIndexPosition].date
                        dayModelIndexPosition--
                    }
                    weekModelIndexPosition--
                    dayModelIndexPosition = 6
                } else {
                    break
                }
            }
        }
        /**
         * Tail recursion runs as a loop, so the call depth doesn't grow with the list size.
         */
        private tailrec fun binarySearchForWeek(
                entries: List<CalendarModelWeek>,
                aDate: Date,
                left: Int,
                right: Int
        ): Int {

            // An empty list gives right = -1, so left > right returns -1 before entries is read.
            val midPoint: Int = (left + right) / 2
            if (left > right) {
                return -1
            } else {
                val entry: Date = retrieveStartDateFromWeekModel(entries.get(midPoint))
                return if (aDate == entry) {
                    midPoint
                } else if (aDate.compareTo(entry) < 0) {
                    binarySearchForWeek(entries, aDate, left, midPoint - 1)
                } else {
                    binarySearchForWeek(entries, aDate, midPoint + 1, right)
                }
            }
        }
        private fun retrieveStartDateFromWeekModel(weekModel: CalendarModelWeek): Date {
            return weekModel.calendarModelDayList[0].date
        }

        fun highlightDayModels(calendarModelWeekList: List<CalendarModelWeek>,
                               selectedModel: CalendarModelDay,
                               helper: CalendarHighlightHelper) {
            // Only cells marked selected are cleared, so other highlight colors survive.
            SLUtils.clearAllHighlightsForModelDayModels(calendarModelWeekList)
            var weekModelIndexPosition = SLUtils.findIndexOfWeekForDayModel(calendarModelWeekList, selectedModel)
            var dayModelIndexPosition: Int

            if (helper.isStartDateSelected) {//Show selection range until tag is reached or just show period
                val endDateTag = helper.getEndDateTag()
                if (endDateTag == null) {
                    selectedModel.highlightColor = AppConstants.CalendarHighlightColors.selected
                } else {
                    val weekModel = calendarModelWeekList.getOrNull(weekModelIndexPosition)
                    dayModelIndexPosition = SLUtils.findIndexOfDayModel(weekModel?.calendarModelDayList, selectedModel)
                    val startPeriodDate = selectedModel.date
                    var day = startPeriodDate!!

                    // If the selected day is at or after the end tag, no cell is marked, not even
                    // the selected one. The start tag is still replaced below.
                    while(day <  endDateTag) {
                        if(dayModelIndexPosition != -1) {
                            val weekModel = calendarModelWeekList[weekModelIndexPosition]
                            while(dayModelIndexPosition < 7 && day < endDateTag!!) {
                                weekModel.calendarModelDayList[dayModelIndexPosition].highlightColor = AppConstants.CalendarHighlightColors.selected
                                day = weekModel.calendarModelDayList[dayModelIndexPosition].date
                                dayModelIndexPosition++
                            }
                            weekModelIndexPosition++
                            dayModelIndexPosition = 0
                        } else {
                            break
                        }
                    }
                }
                // The selected day becomes the new start tag whether or not a range was drawn.
                helper.setStartDateTag(selectedModel.date)
            } else {
                                        val startDateTag = helper.getStartDateTag()
                                        if (startDateTag == null) {
                                            selectedModel.highlightColor = AppConstants.CalendarHighlightColors.selected
                                        } else {
                                            val weekModel = calendarModelWeekList.getOrNull(weekModelIndexPosition)
                                            dayModelIndexPosition = SLUtils.findIndexOfDayModel(weekModel?.calendarModelDayList, selectedModel)

                                            val endPeriodDate = selectedModel.date
                                            var day = endPeriodDate!!
                                            while(day > startDateTag) {
                                                if(dayModelIndexPosition != -1) {
                                                    val weekModel = calendarModelWeekList[weekModelIndexPosition]
                                                    while(dayModelIndexPosition > -1 && day > startDateTag!!) {
                                                        weekModel.calendarModelDayList[dayModelIndexPosition].highlightColor = AppConstants.CalendarHighlightColors.selected
                                                        day = weekModel.calendarModelDayList[dayModelIndexPosition].date
                                                        dayModelIndexPosition--
                                                    }
                                                    weekModelIndexPosition--
                                                    dayModelIndexPosition = 6
                                                } else {
                                                    break
                                                }

                                            }
                                        }
                helper.setEndDateTag(selectedModel.date)
            }
            helper.notifyViewRefreshList()
        }
        fun getSortedPregnancyByDueDate(pregnancyList: List<Pregnancy>): List<Pregnancy> {
            // This returns a new list. The sort is stable, so equal due keys keep their input
            // order.
            return pregnancyList.sortedWith(compareBy<Pregnancy> { it.dueDateKey })
        }
        fun getSortedPregnancyByStartDate(pregnancyList: List<Pregnancy>): List<Pregnancy> {
            return pregnancyList.sortedWith(compareBy<Pregnancy> { it.startDateKey })
        }
        fun getSortedPeriods(periods: List<Period>): List<Period> {
            // This sorts the caller's list in place and returns the same instance, so callers of
            // the two filters below also see their input reordered. A list that doesn't support
            // set throws. The order is string order of startDateKey, which matches date order only
            // for a fixed-width, year-first key.
            Collections.sort(periods, Comparator<Period> { first, second -> compareValues(first.startDateKey, second.startDateKey) })
            return periods
        }

        fun getSortedPastAndRunningPeriods(periods: List<Period>): List<Period> {
            val sortedPeriods = SLUtils.getSortedPeriods(periods)
            // Any period whose predicted isn't exactly true counts as past or running.
            val pastAndRunningPeriods = sortedPeriods.filterNot { it.predicted==true }
            return pastAndRunningPeriods
        }

        fun getSortedPredictedPeriods(periods: List<Period>): List<Period> {
            val sortedPeriods = SLUtils.getSortedPeriods(periods)
            val predictedPeriods = sortedPeriods.filter { it.predicted==true }
            return predictedPeriods
        }

        fun generatePathNamePrefixFromThemeName(themeName: String): String {
            // Unknown names, and DEFAULT's own name, fall back to the DEFAULT prefix.
            return when(themeName) {
                AppConstants.Theme.CALM.themeName -> {
                    AppConstants.Theme.CALM.pathPrefixName
                }
                AppConstants.Theme.GLAMOROUS.themeName -> {
                    AppConstants.Theme.GLAMOROUS.pathPrefixName
                }
                AppConstants.Theme.INTOTHEWORLD.themeName -> {
                    AppConstants.Theme.INTOTHEWORLD.pathPrefixName
                }
                AppConstants.Theme.STORY.themeName -> {
                    AppConstants.Theme.STORY.pathPrefixName
                }
                AppConstants.Theme.SWEET.themeName -> {
                    AppConstants.Theme.SWEET.pathPrefixName
                }
                AppConstants.Theme.TECHNICOLOR.themeName -> {
                    AppConstants.Theme.TECHNICOLOR.pathPrefixName
                }
                AppConstants.Theme.THEARTIST.themeName -> {
                    AppConstants.Theme.THEARTIST.pathPrefixName
                }
                else -> {
                    AppConstants.Theme.DEFAULT.pathPrefixName
                }
            }
        }

        fun generateFertilityModelsFromPeriodModels(userSetting: UserSetting, periodModels: List<Period>): List<CalendarItemMonthFertilityModel> {
            val fertilityModels = periodModels.mapNotNull {
                return@mapNotNull SLUtils.generateFertilityModelFromPeriod(userSetting, it)
            }
            // The result is ordered by window start, not by the order of the periods passed in.
            val sortedFertilityModel = fertilityModels.sortedWith(Comparator<CalendarItemMonthFertilityModel> { first, second -> compareValues(first.startDate, second.startDate) })
            return sortedFertilityModel
        }

        fun generateFertilityModelFromPeriod(userSetting: UserSetting, period: Period): CalendarItemMonthFertilityModel? {
            val sdf = SLUtils.getDateKeyFormat()
            // This returns null when ovulation display is off or either key is empty, and the
            // caller drops those periods.
            if(userSetting.ovulationShow==1 && period.startDateKey!="" && period.endDateKey!="") {
                val fertilityModel = CalendarItemMonthFertilityModel()
                // A malformed startDateKey throws from parse, and the exception isn't caught here.
                val calendarDateTime = sdf.parse(period.startDateKey)
                fertilityModel.predicted = period.predicted
                // Offsets count back from the period start D. With ovulationDays = 14, the window
                // runs from D-19 to D-13 with ovulation on D-14, so it covers five days before
                // ovulation through the day after.
                fertilityModel.startDate = SLUtils.addDaysToDate(calendarDateTime, (userSetting.ovulationDays.times(-1).minus(5)) )
                fertilityModel.endDate = SLUtils.addDaysToDate(calendarDateTime, (userSetting.ovulationDays.times(-1)+(1)) )
                fertilityModel.ovulationDate = SLUtils.addDaysToDate(calendarDateTime, (userSetting.ovulationDays.times(-1)) )
                fertilityModel.tempPeriodId = period._id
                return fertilityModel
            }
            return null
        }

        fun retrieveDurationAndCycle(userSetting: UserSetting): Pair<Int, Int> {
            // The pair is (duration, cycle). Any autoCycle value other than 1 uses the defaults.
            return if(userSetting.autoCycle==1) {
                Pair(userSetting.averageDuration, userSetting.averageCycle)
            } else {
                Pair(userSetting.defaultDuration, userSetting.defaultCycle)
            }
        }

        private fun calculatePeriodStartDateForPrediction(allPeriods: List<Period>, pregnancyList: List<Pregnancy>): Date? {
            val sdf = SLUtils.getDateKeyFormat()
            val sortedPeriods = SLUtils.getSortedPastAndRunningPeriods(allPeriods)
            val sortedPregnancies = SLUtils.getSortedPregnancyByDueDate(pregnancyList)
            val lastPeriod = sortedPeriods.lastOrNull()
            val lastPregnancy = sortedPregnancies.lastOrNull()
            val lastPeriodStartDateKey = lastPeriod?.startDateKey
            val lastPregnancyDueDateKey = lastPregnancy?.dueDateKey
            if(lastPeriodStartDateKey!=null) {
                return try {
                    if(lastPregnancyDueDateKey==null) {
                        sdf.parse(lastPeriodStartDateKey)
                    }  else if(lastPeriodStartDateKey.compareTo(lastPregnancyDueDateKey)> 0) {
                        sdf.parse(lastPeriodStartDateKey)
                    } else {
                        null
                    }
                } catch (exception: Exception) {
                    // An unparsable key yields the current time, not null.
                    Date()
                }
            } else {
                return null
            }
        }

    }
}
