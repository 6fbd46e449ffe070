/*
 * Orders periods by their parsed startDateKey dates, using the shared date-key format, instead of
 * comparing the key strings.
 */
package com.cg.android.ptracker.utils

import com.cg.android.ptracker.model.Period

import java.util.Comparator

internal object PeriodStartDateComparator : Comparator<Period> {
    override fun compare(period1: Period, period2: Period): Int
        = SLUtils.dateKeyFormat.parse(period1.startDateKey).compareTo(SLUtils.dateKeyFormat.parse(period2.startDateKey))
}
