/*
 * Sorts ModuleOrdering items by order converted to Int. Any other element type throws
 * ClassCastException.
 */
package com.cg.android.ptracker.utils

import com.cg.android.ptracker.model.ModuleOrdering

import java.util.Comparator

import kotlin.comparisons.compareValues

public class ModuleOrderingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as ModuleOrdering).order.toInt(), (b as ModuleOrdering).order.toInt())
    }
}
