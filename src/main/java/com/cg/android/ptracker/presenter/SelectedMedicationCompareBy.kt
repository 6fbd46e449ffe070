/*
 * Puts selected Medication items first: negated, a selected item's key is false, which
 * compareValues places before true.
 */
package com.cg.android.ptracker.presenter

import com.cg.android.ptracker.model.Medication

class SelectedMedicationCompareBy<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Medication).isSelected.not(),(o2 as Medication).isSelected.not())
    }
}
