/*
 * Supplies display strings for a list row: duration, cycle, start and end.
 */
package com.cg.android.ptracker.interfaces

interface PeriodPregnancyListInterface {
    fun getDurationString(): String
    fun getCycleString(): String
    fun getStartString(): String
    fun getEndString(): String
}
