/*
 * Holds one day's state for display: its date, image and phrase indices, daily entry, item list
 * and section expand flags.
 */
package com.cg.android.ptracker.model2

import com.cg.android.ptracker.model.DailyEntry
import java.util.Date

class MainDayModel(
        val date : Date,
        var drawableAndBlurDrawableIndex : Int,
        val randomPhraseStringIndex : Int
) {
    var isPregnantDay = false
    /**
     * Defaults to an empty DailyEntry, never null.
     */
    var dailyEntry : DailyEntry = DailyEntry()
    var dailyEntryItemInterfaceList : List<DailyEntryItemInterface> = ArrayList()
    var isThoughtsExpanded = false
    var isThoughtsPhotoExpanded = false
    var isSymptomsExpanded = false
    var isMoodsExpanded = false
    var isMedicationExpanded = false
}
