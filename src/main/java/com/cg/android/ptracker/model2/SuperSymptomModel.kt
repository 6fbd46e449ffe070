package com.cg.android.ptracker.model2

import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model.SymptomLevel

// Wraps a Symptom together with its SymptomLevel.
class SuperSymptomModel {

    /**
     * Starts as a default instance, so neither field is ever null.
     */
    var symptom : Symptom = Symptom()
    var symptomLevel : SymptomLevel = SymptomLevel()

}
