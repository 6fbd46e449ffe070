/*
 * Orders Mood items by moodName, case-sensitively, so uppercase initials come before lowercase
 * ones.
 */
package com.cg.android.ptracker.presenter

import com.cg.android.ptracker.model.Mood

class MoodsCloseButtonCompareBy<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Mood).moodName,(o2 as Mood).moodName)
    }
}
