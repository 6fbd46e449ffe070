/*
 * Performs the database work for inserting a period as one task. Batch-generated symptom levels
 * are processed first. The two clear lists, the other changed models, the new period and both
 * altered tail periods are then saved, and the obsolete models are deleted last.
 */
package com.cg.android.ptracker.utils

import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.BaseModel
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model2.SymptomLevelBatchGenerateModel

internal class SavePeriodRunnable(
    private val dbDataSource: DBDataSource,
    private val symptomLevelBatchGenerateModelList: List<SymptomLevelBatchGenerateModel>,
    private val symptomLevelClearList1: List<BaseModel>?,
    private val symptomLevelClearList2: List<BaseModel>?,
    private val baseModelsToSave: List<BaseModel>,
    private val insertionPeriod: Period,
    private val alteredTailPreviousPeriod: Period?,
    private val alteredTailInsertionPeriod: Period?,
    private val baseModelsToDelete: List<BaseModel>
) :
    Runnable {
    override fun run() {
        // Passes the same data source to SLUtils so that the batch symptom-level generation runs
        // before any other save in this task.
        SLUtils.processSymptomLevelBatchGenerateModelSaving(dbDataSource, symptomLevelBatchGenerateModelList)
        dbDataSource.saveModel(symptomLevelClearList1)
        dbDataSource.saveModel(symptomLevelClearList2)
        dbDataSource.saveModel(baseModelsToSave)
        dbDataSource.saveModel(insertionPeriod)
        // Both altered tail periods are nullable here and are passed on as they are.
        dbDataSource.saveModel(alteredTailPreviousPeriod)
        dbDataSource.saveModel(alteredTailInsertionPeriod)
        dbDataSource.deleteModel(baseModelsToDelete)
    }
}
