/*
 * Holds the text of one medication as a daily-entry item that can be shown.
 */
package com.cg.android.ptracker.model2

class CalendarItemMedication : DailyEntryItemInterface {
    var text: String = ""
}
