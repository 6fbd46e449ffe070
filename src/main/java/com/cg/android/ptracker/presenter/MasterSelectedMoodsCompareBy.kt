/*
 * Puts selected moods ahead of unselected ones by comparing the negated isSelected, where false
 * sorts before true.
 */
package com.cg.android.ptracker.presenter

import com.cg.android.ptracker.model2.DailyMood

class MasterSelectedMoodsCompareBy<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as DailyMood).isSelected.not(),(o2 as DailyMood).isSelected.not())
    }
}
