/*
 * Replaces MainActivity's static lists of medications, symptoms, module orderings and pregnancies
 * with the four given lists when it runs. Whichever thread runs it therefore decides when other
 * code sees the new data.
 */
package com.cg.android.ptracker.utils

import com.cg.android.ptracker.activities.MainActivity
import com.cg.android.ptracker.model.Medication
import com.cg.android.ptracker.model.ModuleOrdering
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.Symptom

internal class SaveStoredModelsRunnable(
    private val medications: List<Medication>,
    private val symptoms: List<Symptom>,
    private val moduleOrderings: List<ModuleOrdering>,
    private val pregnancies: List<Pregnancy>
) : Runnable {
    override fun run() {
        MainActivity.medicationsList = medications
        MainActivity.symptomsList = symptoms
        MainActivity.moduleOrderingList = moduleOrderings
        MainActivity.pregnancyList = pregnancies
    }
}
