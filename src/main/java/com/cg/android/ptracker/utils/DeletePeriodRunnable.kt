/*
 * Performs the database writes for removing a period as one task, in a fixed order. It saves the
 * cleared symptom levels, then the other changed models, and then deletes the period. Finally it
 * saves the altered tail period and deletes the remaining obsolete models.
 */
package com.cg.android.ptracker.utils

import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.BaseModel
import com.cg.android.ptracker.model.Period

internal class DeletePeriodRunnable(
    private val dbDataSource: DBDataSource,
    private val symptomLevelClearList: List<BaseModel>,
    private val baseModelsToSave: List<BaseModel>,
    private val deletionPeriod: Period,
    private val alteredTailPeriod: Period?,
    private val baseModelsToDelete: List<BaseModel>
) : Runnable {
    override fun run() {
        dbDataSource.saveModel(symptomLevelClearList)
        dbDataSource.saveModel(baseModelsToSave)
        // The period is deleted only after every save of related models has run.
        dbDataSource.deleteModel(deletionPeriod)
        dbDataSource.saveModel(alteredTailPeriod)
        dbDataSource.deleteModel(baseModelsToDelete)
    }
}
