/*
 * Builds a NumberPicker in code with its range and starting value already set, overscroll always
 * shown and wheel wrapping turned off; the second constructor also sets text labels shown in place
 * of the numbers.
 */
package com.cg.android.ptracker.utils

import android.content.Context
import android.widget.NumberPicker

class EasyNumberPicker : NumberPicker {

    constructor(context: Context, minVal: Int, maxVal: Int, currVal: Int) : super(context) {
        // Min and max are set before the value, so currVal is checked against the new range rather
        // than the default one.
        minValue = minVal
        maxValue = maxVal
        value = currVal
        overScrollMode = OVER_SCROLL_ALWAYS
        wrapSelectorWheel = false
    }

    constructor(context: Context, minVal: Int, maxVal: Int, currVal: Int, displayedValues: Array<String>) : super(context) {
        minValue = minVal
        maxValue = maxVal
        value = currVal
        this.displayedValues = displayedValues
        overScrollMode = OVER_SCROLL_ALWAYS
        wrapSelectorWheel = false
    }
}
