/*
 * Orders Medication items alphabetically by medicationName in case-sensitive order; an element
 * that is not a Medication throws ClassCastException.
 */
package com.cg.android.ptracker.presenter

import com.cg.android.ptracker.model.Medication

class MedicationCloseButtonCompareBy<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Medication).medicationName,(o2 as Medication).medicationName)
    }
}
