/*
 * Wraps a SymptomLevel with an optional new Symptom and DailyEntry, both null until assigned.
 */
package com.cg.android.ptracker.model2

import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model.SymptomLevel

class SymptomLevelBatchGenerateModel(val symptomLevel: SymptomLevel) {
    var newSymptom : Symptom? = null
    var newDailyEntry : DailyEntry? = null
}
