/*
 * Breaks ties from the wrapped comparator by symptomName, ignoring case because both names are
 * lowercased before comparing.
 */
package com.cg.android.ptracker.presenter

import com.cg.android.ptracker.model2.SuperSymptomModel

class SuperSymptomModelThenByName<T>(private val thisThenBy: Comparator<T>): Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        var databaseCompare = thisThenBy.compare(o1, o2)
        if (databaseCompare == 0) {
            val sym1 = (o1 as SuperSymptomModel).symptom.symptomName.toLowerCase()
            val sym2 = (o2 as SuperSymptomModel).symptom.symptomName.toLowerCase()
            // For example, "acne" precedes "Bloating" here, although case-sensitive order would
            // put "Bloating" first.
            databaseCompare = compareValues(sym1, sym2)
        }
        return databaseCompare
    }
}
