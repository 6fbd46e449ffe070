/*
 * Deletes a custom symptom together with all of its symptom levels. Each level is first unlinked
 * from its daily entry, and that entry is saved, so that no entry still refers to a deleted level.
 */
package com.cg.android.ptracker.utils

import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.Symptom

internal class RemoveCustomSymptomRunnable(private val symptom: Symptom, private val dbDataSource: DBDataSource) : Runnable{
    override fun run() {

        //now delete all custom symptom levels associated with this symptom
       if (symptom._id != "") {
            val symptomLevelList = dbDataSource.getSymptomLevelListFromSymptom(symptom._id)
            symptomLevelList?.forEach {symptomLevel ->
                symptomLevel.symptomLevelDailyEntryObject?.let {
                    // The entry is changed and saved before the level is deleted; a level without
                    // an entry is simply deleted.
                    it.dailyEntrySymptomLevel.remove(symptomLevel._id)
                    dbDataSource.saveModel(it)
                }
                dbDataSource.deleteModel(symptomLevel)
            }
            //then delete the symptom itself
            dbDataSource.deleteModel(symptom)
        }
    }
}
