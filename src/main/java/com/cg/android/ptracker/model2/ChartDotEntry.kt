/*
 * Wraps a chart Entry so that any object can be attached to it as data.
 */
package com.cg.android.ptracker.model2

import com.github.mikephil.charting.data.Entry

class ChartDotEntry {
    var entry:Entry

    constructor(entry: Entry) {
        this.entry = entry
    }

    fun setData(data:Any){
        entry.setData(data)
    }
}
