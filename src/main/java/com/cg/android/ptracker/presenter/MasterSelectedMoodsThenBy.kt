/*
 * Keeps any nonzero result of the wrapped comparator and breaks its ties by moodName in
 * case-sensitive order, where uppercase initials precede lowercase.
 */
package com.cg.android.ptracker.presenter

import com.cg.android.ptracker.model2.DailyMood

class MasterSelectedMoodsThenBy<T>(private val thisThenBy: Comparator<T>) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {

        val databaseCompare = thisThenBy.compare(o1, o2)

        return if (databaseCompare == 0) {

            compareValues((o1 as DailyMood).mood.moodName, (o2 as DailyMood).mood.moodName)

        } else {

            databaseCompare

        }
    }

}
