/*
 * Holds an optional drawable and its description as one daily-entry item that can be shown.
 */
package com.cg.android.ptracker.model2

import android.graphics.drawable.Drawable

class CalendarItemIcon : DailyEntryItemInterface {
    var description: String = ""
    var drawable: Drawable? = null
}
