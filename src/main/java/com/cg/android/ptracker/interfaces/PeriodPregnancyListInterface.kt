package com.cg.android.ptracker.interfaces

/**
 * Ready-made, non-null display strings, so callers get text rather than dates.
 */
interface PeriodPregnancyListInterface {
    val durationString: String
    val cycleString: String
    val startString: String
    val endString: String
}
