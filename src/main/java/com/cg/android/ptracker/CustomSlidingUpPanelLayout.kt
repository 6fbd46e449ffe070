package com.cg.android.ptracker

import android.content.Context
import android.util.AttributeSet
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
}
