/*
 * Shares a start/end date selection and a list-refresh request for calendar highlighting.
 */
package com.cg.android.ptracker.interfaces

import java.util.Date

interface CalendarHighlightHelper {
    var startDateTag: Date?
    var endDateTag: Date?
    val isStartDateSelected: Boolean
    fun notifyViewRefreshList()
}
