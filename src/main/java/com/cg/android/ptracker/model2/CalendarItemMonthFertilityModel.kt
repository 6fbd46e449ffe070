package com.cg.android.ptracker.model2

import java.util.Date

/**
 * All three dates default to the moment of construction until assigned.
 */
class CalendarItemMonthFertilityModel {
    var startDate = Date()
    var endDate = Date()
    var ovulationDate = Date()

    /**
     * The id fields below keep their -1 and empty defaults unless assigned.
     */
    var isPredicted = false

    //store the Android Calendar Id of this Period if not predicted
    var tempAndroidCalId: Long = -1

    //store the Period id of the PeriodEntry from the database if not predicted
    var tempPeriodId = ""
}
