package com.cg.android.ptracker

import java.util.Calendar
import java.util.Date

/*
 * Plain-function forms of the Calendar helpers in ExtensionsKt.kt. They live in their own file
 * because on the JVM `getCalendarInstance(Date)` and `getDay(Calendar)` have the same signatures
 * as the extension `Date.getCalendarInstance()` and the `Calendar.day` getter there; a different
 * file gives them a different facade class (CalendarFunctionsKt).
 */

/**
 * A calendar in the default time zone and locale, set to the given date.
 */
fun getCalendarInstance(date: Date): Calendar {
    return date.getCalendarInstance()
}

/**
 * The day of the month (1 to 31) of the calendar's current time.
 */
fun getDay(calendar: Calendar): Int {
    return calendar.day
}
