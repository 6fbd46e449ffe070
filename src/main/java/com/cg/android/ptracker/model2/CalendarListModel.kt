/*
 * Gathers the data for one calendar list row: a date and its text form, the optional daily entry,
 * an optional weather drawable and the items to show.
 */
package com.cg.android.ptracker.model2

import android.graphics.drawable.Drawable

import com.cg.android.ptracker.model.DailyEntry

import java.util.Date

class CalendarListModel {

    var dailyEntry: DailyEntry? = null
    var weatherDrawable: Drawable? = null
    var dateString: String = ""
    var date = Date()


    /**
     * The declared type is a read-only List, so to change the items, assign a whole new list.
     */
    var displayableObjects: List<DailyEntryItemInterface> =
        mutableListOf<DailyEntryItemInterface>()

}
