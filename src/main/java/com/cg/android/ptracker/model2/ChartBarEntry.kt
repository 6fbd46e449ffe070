/*
 * Wraps an MPAndroidChart BarEntry so that a label string can be attached to it as the entry's
 * data.
 */
package com.cg.android.ptracker.model2

import com.github.mikephil.charting.data.BarEntry

class ChartBarEntry {
    var barEntry:BarEntry

    constructor(barEntry: BarEntry) {
        this.barEntry = barEntry
    }

    fun setDisplayString(displayString: String){
        barEntry.setData(displayString)
    }
}
