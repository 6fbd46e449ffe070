/*
 * Performs the database writes for removing a pregnancy as one task. It saves the changed models,
 * deletes the pregnancy, saves the altered tail period and deletes the obsolete models, always in
 * that order.
 */
package com.cg.android.ptracker.utils

import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.BaseModel
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.UserSetting

internal class DeletePregnancyRunnable(
    private val dbDataSource: DBDataSource,
    private val baseModelsToSave: List<BaseModel>,
    private val deletionPregnancy: Pregnancy,
    private val alteredTailPeriod: Period?,
    private val baseModelsToDelete: List<BaseModel>,
    private val deletionPregnancyIsRunningPregnancy: Boolean,
    private val userSetting: UserSetting
) : Runnable {
    override fun run() {
        dbDataSource.saveModel(baseModelsToSave)
        dbDataSource.deleteModel(deletionPregnancy)
        dbDataSource.saveModel(alteredTailPeriod)
        dbDataSource.deleteModel(baseModelsToDelete)
        // The user setting is written only when the removed pregnancy is the running one;
        // otherwise the passed setting is ignored.
        if (deletionPregnancyIsRunningPregnancy) dbDataSource.saveModel(userSetting)
    }
}
