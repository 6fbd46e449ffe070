/*
 * Puts a symptom named exactly "Flow" ahead of all others, since its key is false; all other
 * symptoms compare equal.
 */
package com.cg.android.ptracker.presenter

import com.cg.android.ptracker.model2.SuperSymptomModel

class SuperSymptomModelCompareBy<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as SuperSymptomModel).symptom.symptomName!="Flow",(o2 as SuperSymptomModel).symptom.symptomName!="Flow")
    }
}
