/*
 * Callbacks for a touch gesture classified by direction. The horizontal move and the up and down
 * vertical moves each have an initial event and then continuing events. Up and cancel events are
 * split by whether the motion was going up or down.
 */
package com.cg.android.ptracker.interfaces

import android.view.MotionEvent

interface CenterTouchSystemListener {
    fun onDownEvent(motionEvent: MotionEvent)
    fun onUpEventGoingUp(motionEvent: MotionEvent)
    fun onUpEventGoingDown(motionEvent: MotionEvent)
    fun onInitialHorizontalMoveEvent(motionEvent: MotionEvent)
    fun onHorizontalMoveEvent(motionEvent: MotionEvent)
    fun onInitialVerticalMoveEventGoingUp(motionEvent: MotionEvent)
    fun onVerticalMoveEventGoingUp(motionEvent: MotionEvent)
    fun onInitialVerticalMoveEventGoingDown(motionEvent: MotionEvent)
    fun onVerticalMoveEventGoingDown(motionEvent: MotionEvent)
    fun onCancelEventGoingUp(motionEvent: MotionEvent)
    fun onCancelEventGoingDown(motionEvent: MotionEvent)
}
