/*
 * Holds a month's date, its text and its day cells; the day list starts empty, with capacity for
 * 42.
 */
package com.cg.android.ptracker.model2

import java.util.ArrayList
import java.util.Date

class CalendarMonthModel {

    var monthDate = Date()
    var monthText = ""

    var calendarDaysList: List<CalendarModelDay> = mutableListOf()

    init {
        calendarDaysList = ArrayList(42)
    }
}
