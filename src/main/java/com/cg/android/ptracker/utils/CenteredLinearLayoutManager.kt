/*
 * Linear layout manager whose smooth scrolls end with the target item centred in the RecyclerView.
 * It also refuses vertical scrolling while isAnimating is true.
 */
package com.cg.android.ptracker.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CenteredLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {
    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        // Throws if recyclerView is null.
        val smoothScroller = CenterSmoothScroller(recyclerView!!.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    var isAnimating = false

    override fun canScrollVertically() = super.canScrollVertically() && !isAnimating

    //This is the code to the new SmoothScroller we created
    class CenterSmoothScroller(context: Context) :
        LinearSmoothScroller(context)
    {
        /**
         * Returns box centre minus view centre, ignoring snapPreference. For a box from 0 to 1000
         * and a view from 100 to 300, that is 500 - 200 = 300.
         */
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart:
        Int, boxEnd: Int, snapPreference: Int): Int {
            //We want the view to be in the center of the RecyclerView
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart +
                    (viewEnd - viewStart) / 2)
        }
    }
}
