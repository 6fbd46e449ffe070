/*
 * Puts selected DailyMood items first: negating isSelected makes them false, and false sorts
 * before true.
 */
package com.cg.android.ptracker.presenter

import com.cg.android.ptracker.model2.DailyMood

class DailyEntrySelectedMoodsCompareBy<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as DailyMood).isSelected.not(),(o2 as DailyMood).isSelected.not())
    }
}
