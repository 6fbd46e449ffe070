/*
 * ViewPager whose swipe paging is off by default and can be switched on or off through
 * disableScroll.
 */
package com.cg.android.ptracker.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * Creates a view pager whose swiping can be disabled
 */
class NoSwipeViewPager : ViewPager {
    /**
     * Starts as true, so a new pager ignores swipes until disableScroll(false) is called.
     */
    private var disable: Boolean = true;

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Returning false while disabled lets touches reach child views instead of the pager
        // taking over the gesture.
        return if (disable) false else super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (disable) false else super.onTouchEvent(event)
    }

    fun disableScroll(disable: Boolean) {
        this.disable = disable
    }
}
