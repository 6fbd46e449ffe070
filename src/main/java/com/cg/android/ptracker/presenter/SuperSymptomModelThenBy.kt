/*
 * When the wrapped comparator ties, ranks symptoms with a nonzero level before those at level 0,
 * because level==0 yields true, which sorts last.
 */
package com.cg.android.ptracker.presenter

import com.cg.android.ptracker.model2.SuperSymptomModel

class SuperSymptomModelThenBy<T>(private val thisThenBy: Comparator<T>) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {

        val databaseCompare = thisThenBy.compare(o1, o2)

        return if (databaseCompare == 0) {

            compareValues((o1 as SuperSymptomModel).symptomLevel.level==0, (o2 as SuperSymptomModel).symptomLevel.level==0)

        } else {

            databaseCompare

        }
    }

}
