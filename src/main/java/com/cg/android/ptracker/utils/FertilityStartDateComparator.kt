/*
 * Sorts fertility ranges in ascending order of startDate by delegating to that value's own
 * compareTo.
 */
package com.cg.android.ptracker.utils

import com.cg.android.ptracker.model2.CalendarItemMonthFertilityModel

import java.util.Comparator

internal object FertilityStartDateComparator : Comparator<CalendarItemMonthFertilityModel> {
    override fun compare(fertilityRange1: CalendarItemMonthFertilityModel, fertilityRange2: CalendarItemMonthFertilityModel): Int {
        return fertilityRange1.startDate.compareTo(fertilityRange2.startDate)
    }
}
