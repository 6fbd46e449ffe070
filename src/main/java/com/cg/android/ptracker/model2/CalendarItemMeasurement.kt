/*
 * Holds a measurement's description and amount as one daily-entry item; the amount is stored as
 * text, not as a number.
 */
package com.cg.android.ptracker.model2

class CalendarItemMeasurement : DailyEntryItemInterface {
    var description: String = ""
    var amount: String = ""
}
