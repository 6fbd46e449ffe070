/*
 * A data-loader callback that does not update any view. It stores the prepared day-model list, the
 * load date given at construction and the center index in MainActivity's single-use static fields,
 * where later code can pick them up.
 */
package com.cg.android.ptracker.utils

import com.cg.android.ptracker.activities.MainActivity
import com.cg.android.ptracker.model2.MainDayModel

import java.util.Date

public class PreloadedDataLoader(private val preloadedLoadDate: Date) : SLUtils.Companion.DataLoaderInterface {
    override fun updateDayModelListDataAndPosition(dayModelList: List<MainDayModel>, indexOfCenterDate: Int) {
        //update the variables to hold the existing model data
        MainActivity.singleUsePreloadedMainDayModel = dayModelList
        MainActivity.singleUsePreloadedLoadDate = preloadedLoadDate
        MainActivity.singleUsePreloadedScrollToPosition = indexOfCenterDate
    }

    /**
     * Single-position updates do nothing; only the full-list callback fills the preloaded fields.
     */
    override fun updateDayModelListDataAtPosition(dayModelList: List<MainDayModel>, position: Int) {
        //intentionally left empty
    }
}
