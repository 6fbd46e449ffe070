/*
 * Holds an optional photo drawable as a daily-entry item; its description starts as "photo".
 */
package com.cg.android.ptracker.model2

import android.graphics.drawable.Drawable

class CalendarItemPhoto : DailyEntryItemInterface {
    var drawable: Drawable? = null
    var description = "photo"
}
