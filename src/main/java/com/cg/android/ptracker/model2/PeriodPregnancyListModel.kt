/*
 * Stores four preformatted strings for a period or pregnancy list row and returns them unchanged
 * through the interface getters.
 */
package com.cg.android.ptracker.model2

import com.cg.android.ptracker.interfaces.PeriodPregnancyListInterface

class PeriodPregnancyListModel(startString: String, endString: String, duration: String, cycleString: String) : PeriodPregnancyListInterface {
    private val startDateString: String
    private val endDateString: String
    private val duration: String
    private val cycleString: String

    override fun getStartString(): String { return startDateString }
    override fun getEndString(): String { return endDateString }
    override fun getDurationString(): String { return duration }
    override fun getCycleString(): String { return cycleString }

    /**
     * Assigns each constructor argument to its private field, so each getter returns exactly what
     * was passed.
     */
    init {
        this.startDateString = startString
        this.endDateString = endString
        this.duration = duration
        this.cycleString = cycleString
    }
}
