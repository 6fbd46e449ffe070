package com.cg.android.ptracker.adapters

import android.view.MotionEvent
import android.view.View

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth

/**
 * Class that listens to touch events for the nested scroll
 */

internal class NestedScrollTouchListener(private val holder: ViewHolderMainMonth) : View.OnTouchListener {

    /**
     * Called when a touch event is dispatched to a view. This allows listeners to
     * get a chance to respond before the target view.
     *
     * @param v     The view the touch event has been dispatched to.
     * @param event The MotionEvent object containing full information about
     * *              the event.
     *
     * @return True if the listener has consumed the event, false otherwise.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Every touch event goes to the presenter unchanged, and it may be null.
        holder.adapter.mainActivity.mainPresenter.notifyPresenterOfNestedScrollTouchEvent(holder, event)
        // False leaves the event unconsumed, so the touched view still handles it and the nested
        // scroll keeps working.
        return false
    }
}
