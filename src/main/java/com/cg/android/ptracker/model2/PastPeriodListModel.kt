/*
 * Pairs a BaseModel with a flag marking the current pregnancy.
 */
package com.cg.android.ptracker.model2

import com.cg.android.ptracker.model.BaseModel

class PastPeriodListModel (
        var model: BaseModel,
        var isCurrentPregnancy: Boolean
)
