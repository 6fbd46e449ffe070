package com.cg.android.ptracker.utils

import android.graphics.Canvas
import android.graphics.Point
import android.util.Log
import android.view.View
import java.lang.ref.WeakReference

/**
 * Extension of the default DragShadowBuilder.
 *
 * The shadow is drawn from the view passed to the builder, while the touch point is
 * placed at the far corner of the passed in `currentlyFocusedChildInView`.
 */
class DragShadowChildOfViewBuilder(view: View, val currentlyFocusedChildInView: View) : View.DragShadowBuilder(view) {
    // The child view that has focus when the shadow is created.
    val focusedView: WeakReference<View> = WeakReference(currentlyFocusedChildInView)
    var test : Int = 1
    companion object {
        private const val TAG = "DRAG EVENT"

    }

    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        // The child is held weakly and may already be collected; in that case both out points are
        // left as the framework passed them in.
        val childInView = focusedView.get()
        Log.d(TAG, "onprovidemetric")
        if (view != null && childInView != null) {
            // This builder makes the shadow the size of the view that initiated the drag.
            outShadowSize.set(view.width, view.height)
            // The touch point is the child's bottom-right corner. For example, a 40x20 child puts
            // it at (40, 20) from the shadow's top-left.
            outShadowTouchPoint.set(childInView.width, childInView.height)
        }
    }

    override fun onDrawShadow(canvas: Canvas) {
        Log.d(TAG, "ondrawshadow")
        val view = view
        view?.draw(canvas)
    }

}
