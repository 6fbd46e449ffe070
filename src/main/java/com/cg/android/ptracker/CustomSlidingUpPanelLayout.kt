package com.cg.android.ptracker

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.widget.NestedScrollView
import com.sothree.slidinguppanel.ScrollableViewHelper
import com.sothree.slidinguppanel.SlidingUpPanelLayout

/**
 * The bottom sheet of a day page in the main pager. Panel state, touch switch and slide listeners
 * are the ones of [SlidingUpPanelLayout]; this type is what the day layout and its view holder
 * refer to.
 */
class CustomSlidingUpPanelLayout : SlidingUpPanelLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /** The modules' scroll position when the finger went down: a drag that starts scrolled only scrolls them back. */
    private var scrollAtDown = 0

    // The library's default helper knows ScrollView but not the modules' NestedScrollView, which it
    // would read as being at its top, so a drag down put the sheet down instead of scrolling.
    init {
        setScrollableViewHelper(object : ScrollableViewHelper() {
            override fun getScrollableViewScrollPosition(scrollableView: View?, isSlidingUp: Boolean): Int =
                if (scrollableView is NestedScrollView) scrollAtDown
                else super.getScrollableViewScrollPosition(scrollableView, isSlidingUp)
        })
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) scrollAtDown = getChildAt(1)?.scrollY ?: 0
        return super.dispatchTouchEvent(ev)
    }
}
