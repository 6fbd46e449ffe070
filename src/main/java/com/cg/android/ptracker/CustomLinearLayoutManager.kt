package com.cg.android.ptracker

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * LinearLayoutManager whose horizontal scrolling can be switched off, e.g. while a module of the
 * main pager is expanded and the day must not be swiped away.
 */
class CustomLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Horizontal scrolling is allowed until switched off.
     */
    private var horizontalScrollAllowed: Boolean = true

    fun setHorizontalScrollEnabled(isEnabled: Boolean) {
        horizontalScrollAllowed = isEnabled
    }

    /**
     * Blocks horizontal scrolling, both by touch and by scrollBy, while the switch is off.
     */
    override fun canScrollHorizontally(): Boolean {
        return horizontalScrollAllowed && super.canScrollHorizontally()
    }
}
