/*
 * Puts a note's text and an optional photo drawable into one daily-entry item; its description
 * starts as "note".
 */
package com.cg.android.ptracker.model2

import android.graphics.drawable.Drawable

class CalendarItemNotePhotoCombined : DailyEntryItemInterface {
    var note: String = ""
    var photo: Drawable? = null
    var description = "note"
}
