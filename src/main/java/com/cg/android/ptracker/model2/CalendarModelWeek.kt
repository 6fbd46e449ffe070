/*
 * Holds one calendar row of days, with its month label and a flag that says whether it contains
 * today. The copy constructor copies each day through CalendarModelDay's copy constructor.
 */
package com.cg.android.ptracker.model2

class CalendarModelWeek {


    var calendarModelDayList: MutableList<CalendarModelDay> = mutableListOf()

    var monthRowString: String = ""
    var containsToday = false

    constructor()

    constructor(calendarModelWeek: CalendarModelWeek) {
        // Each day is copied, so changing flags or icon lists on the copy doesn't touch the source
        // week's days.
        for (calendarModelDay in calendarModelWeek.calendarModelDayList) {
            this.calendarModelDayList.add(CalendarModelDay(calendarModelDay))
        }

        this.containsToday = calendarModelWeek.containsToday
        this.monthRowString = calendarModelWeek.monthRowString

    }
}
