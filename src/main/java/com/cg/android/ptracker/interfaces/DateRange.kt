/*
 * Exposes a start and an end date. Neither return type is nullable.
 */
package com.cg.android.ptracker.interfaces

import java.util.Date

interface DateRange {
    fun retrieveEnd(): Date
    fun retrieveStart(): Date
}
