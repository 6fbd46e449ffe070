/*
 * Sorts date ranges by their retrieveEnd value in ascending order.
 */
package com.cg.android.ptracker.utils

import com.cg.android.ptracker.interfaces.DateRange

import java.util.Comparator
import java.util.Date

internal object MergedDateRangeComparator : Comparator<DateRange?> {
    override fun compare(a: DateRange?, b: DateRange?): Int {
        // A null range falls back to the current time.
        val aEndDate = a?.retrieveEnd() ?: Date()
        val bEndDate = b?.retrieveEnd() ?: Date()

        return aEndDate.compareTo(bEndDate)
    }
}
