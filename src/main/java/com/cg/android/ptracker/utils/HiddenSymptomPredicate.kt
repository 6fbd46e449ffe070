/*
 * Matches a symptom only when its show field equals 0.
 */
package com.cg.android.ptracker.utils

import com.cg.android.ptracker.model.Symptom

internal object HiddenSymptomPredicate : (Symptom) -> Boolean {
    override fun invoke(symptom: Symptom): Boolean = (symptom.show == 0)
}
