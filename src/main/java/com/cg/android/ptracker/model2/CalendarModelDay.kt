/*
 * Holds the display state of one calendar day cell: its date and day and month text, its
 * prediction type and highlight color, flags for today, yesterday, selection and same month, its
 * daily entry and the drawables to draw. The second constructor copies another day field by field,
 * so a changed grid can be built from an existing one.
 */
package com.cg.android.ptracker.model2

import android.graphics.drawable.Drawable

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.model.DailyEntry

import java.util.Date

class CalendarModelDay {

    var predictedType = AppConstants.CalendarPredictedModelTypes.none

    var dayString: String = ""
    var monthString: String = ""


    var date = Date()

    var drawableList: MutableList<Drawable> = mutableListOf()

    var highlightColor = AppConstants.CalendarHighlightColors.none

    var isToday: Boolean = false
    var isYesterday: Boolean = false

    var dailyEntry: DailyEntry? = null

    var isSelected = false

    var isSameMonth = false



    /**
     * Keeps every default: no prediction type, no highlight, all flags false, and the date at the
     * moment of creation.
     */
    constructor()

    constructor(calendarModelDay: CalendarModelDay) {
        this.isToday = calendarModelDay.isToday
        this.isYesterday = calendarModelDay.isYesterday

        this.dayString = calendarModelDay.dayString
        this.monthString = calendarModelDay.monthString
        // Date is mutable and is shared by reference with the source, not cloned; the daily entry
        // is shared in the same way.
        this.date = calendarModelDay.date

        this.predictedType = calendarModelDay.predictedType
        this.dailyEntry = calendarModelDay.dailyEntry

        // Makes a new list, so adding or removing icons on the copy leaves the source's list
        // unchanged; the drawables inside are still shared.
        this.drawableList = calendarModelDay.drawableList.toMutableList()
        this.isSelected = calendarModelDay.isSelected
        this.highlightColor = calendarModelDay.highlightColor
        this.isSameMonth = calendarModelDay.isSameMonth
    }
}
