/*
 * Holds a note's text as a daily-entry item; its description starts as the string "note".
 */
package com.cg.android.ptracker.model2

class CalendarItemNote : DailyEntryItemInterface {
    var note: String = ""
    var description = "note"
}
