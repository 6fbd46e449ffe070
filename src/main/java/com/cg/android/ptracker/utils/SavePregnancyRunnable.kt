/*
 * Saves a newly inserted pregnancy and its side effects as one task. The changed models are saved
 * first, then the pregnancy and both adjusted tail periods, and the obsolete models are deleted
 * last.
 */
package com.cg.android.ptracker.utils

import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.BaseModel
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy

internal class SavePregnancyRunnable(
    private val dbDataSource: DBDataSource,
    private val baseModelsToSave: List<BaseModel>,
    private val insertionPregnancy: Pregnancy,
    private val alteredTailPreviousPeriod: Period,
    private val alteredTailInsertionPeriod: Period,
    private val baseModelsToDelete: List<BaseModel>
) :
    Runnable {
    override fun run() {
        dbDataSource.saveModel(baseModelsToSave)
        dbDataSource.saveModel(insertionPregnancy)
        // Both tail periods are non-null in this class, so callers must always supply them.
        dbDataSource.saveModel(alteredTailPreviousPeriod)
        dbDataSource.saveModel(alteredTailInsertionPeriod)
        dbDataSource.deleteModel(baseModelsToDelete)
    }
}
