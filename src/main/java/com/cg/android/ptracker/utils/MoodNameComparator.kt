/*
 * Sorts Mood items by moodName via compareValues, which places null before non-null.
 */
package com.cg.android.ptracker.utils

import com.cg.android.ptracker.model.Mood

import java.util.Comparator

import kotlin.comparisons.compareValues

public class MoodNameComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as Mood).moodName, (b as Mood).moodName)
    }
}
