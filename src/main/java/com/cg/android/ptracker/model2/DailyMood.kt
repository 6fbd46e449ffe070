/*
 * Pairs a fixed mood with a selection flag that can change.
 */
package com.cg.android.ptracker.model2

import com.cg.android.ptracker.model.Mood

class DailyMood(val mood: Mood, var isSelected: Boolean)
