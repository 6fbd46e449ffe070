package com.cg.android.ptracker

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * NestedScrollView of the main page's modules. Its own touch handling can be switched off: the
 * view then neither intercepts nor scrolls on touches, while its children still receive theirs
 * and programmatic scrolling (scrollTo, smoothScrollTo) keeps working.
 */
class CustomScrollView : NestedScrollView {

    /**
     * When true, touches are left to the children and to the views behind this one.
     */
    private var disableAllTouchForCurrentLayout: Boolean = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun setDisableAllTouchForCurrentLayout(disable: Boolean) {
        disableAllTouchForCurrentLayout = disable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Never stealing the gesture keeps it with the touched child.
        if (disableAllTouchForCurrentLayout) {
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Unconsumed, so the event goes back up to the parent instead of scrolling this view.
        if (disableAllTouchForCurrentLayout) {
            return false
        }
        return super.onTouchEvent(ev)
    }
}
