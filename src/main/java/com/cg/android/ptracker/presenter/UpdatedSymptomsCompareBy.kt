/*
 * Orders SymptomLevel items by their linked symptom's name; a null symptom object gives a null
 * key, which compareValues sorts first.
 */
package com.cg.android.ptracker.presenter

import com.cg.android.ptracker.model.SymptomLevel

class UpdatedSymptomsCompareBy<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as SymptomLevel).symptomLevelSymptomObject?.symptomName,(o2 as SymptomLevel).symptomLevelSymptomObject?.symptomName)
    }
}
