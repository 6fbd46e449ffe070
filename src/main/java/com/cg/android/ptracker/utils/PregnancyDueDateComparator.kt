/*
 * Sorts Pregnancy items by their raw dueDateKey values through compareValues; a non-Pregnancy
 * element fails the cast.
 */
package com.cg.android.ptracker.utils

import com.cg.android.ptracker.model.Pregnancy

import java.util.Comparator

import kotlin.comparisons.compareValues

public class PregnancyDueDateComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as Pregnancy).dueDateKey, (b as Pregnancy).dueDateKey)
    }
}
