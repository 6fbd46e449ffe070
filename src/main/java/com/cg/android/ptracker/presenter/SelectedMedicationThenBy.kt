/*
 * Wraps a comparator and breaks only its ties by medicationName; a nonzero result from the wrapped
 * comparator is returned unchanged.
 */
package com.cg.android.ptracker.presenter

import com.cg.android.ptracker.model.Medication

class SelectedMedicationThenBy<T>(private val thisThenBy: Comparator<T>) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {

        val databaseCompare = thisThenBy.compare(o1, o2)

        return if (databaseCompare == 0) {

            compareValues((o1 as Medication).medicationName, (o2 as Medication).medicationName)

        } else {

            databaseCompare

        }
    }

}
