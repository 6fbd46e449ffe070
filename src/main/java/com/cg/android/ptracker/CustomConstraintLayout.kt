/*
 * Splits touch gestures over this layout between its children and a CenterTouchSystemListener. A
 * down whose Y lies strictly between top_panel_height and the display height minus
 * bottom_panel_height is intercepted, so the rest of that gesture reaches this layout's
 * onTouchEvent instead of the children. The first move that changes both X and Y fixes one
 * direction from the larger delta and its sign. Later moves, the up and any cancel are then
 * forwarded to the listener methods for that direction. The flags reset on each down carry state
 * from onInterceptTouchEvent into onTouchEvent, so the down must pass through interception first.
 */
package com.cg.android.ptracker

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout
import com.cg.android.ptracker.interfaces.CenterTouchSystemListener

class CustomConstraintLayout : ConstraintLayout {

    /**
     * DIRECTION_INITIAL means no direction is fixed yet; up and cancel events then reach no
     * listener method.
     */
    companion object {
        const val DIRECTION_UP:Int = 1
        const val DIRECTION_DOWN:Int = 2
        const val DIRECTION_HORIZONTAL:Int = 3
        const val DIRECTION_INITIAL:Int = 0
    }
    var mInitialTouchX:Float = 0F
    var mInitialTouchY:Float = 0F
    val mXTouchSlop: Int
    val mYTouchSlop: Double
    val vc:ViewConfiguration = ViewConfiguration.get(context)

    /**
     * Vertical band a down must fall strictly inside to be claimed, e.g. top 100, display 2000 and
     * bottom panel 200 give 100 < y < 1800.
     */
    var topValidRange:Float = 0F
    var bottomValidRange:Float = 0F

    /**
     * Stays true until the first move with nonzero dx and dy picks currentDirection.
     */
    var initialMoveEventForCurrentDownEvent:Boolean
    var currentDirection:Int = 0

    /**
     * Set only when a down is claimed; onTouchEvent ignores every event while it is false.
     */
    var hasBeenIntercepted:Boolean = false
    /**
     * When false, downs are never intercepted, so children get every gesture.
     */
    var isDragEnabled:Boolean

    var touchSystemListener:CenterTouchSystemListener? = null

    constructor(context: Context): super(context) {
        mXTouchSlop = vc.scaledTouchSlop
        // Y slop is a quarter of the system slop, e.g. a slop of 8 gives 2.0.
        mYTouchSlop = vc.scaledTouchSlop* 0.25
        topValidRange = context.resources.getDimension(R.dimen.top_panel_height)
        // If DISPLAY_HEIGHT_PIXEL is still 0 at construction, this bound is negative and no Y
        // falls inside the band.
        bottomValidRange = AppConstants.DISPLAY_HEIGHT_PIXEL.toFloat() - context.resources.getDimension(R.dimen.bottom_panel_height)
        initialMoveEventForCurrentDownEvent = true
        isDragEnabled = true
    }
    constructor(context: Context, attrs:android.util.AttributeSet): super(context, attrs){
        mXTouchSlop = vc.scaledTouchSlop
        mYTouchSlop = vc.scaledTouchSlop* 0.25
        topValidRange = context.resources.getDimension(R.dimen.top_panel_height)
        bottomValidRange = AppConstants.DISPLAY_HEIGHT_PIXEL.toFloat() - context.resources.getDimension(R.dimen.bottom_panel_height)
        initialMoveEventForCurrentDownEvent = true
        isDragEnabled = true
    }
    constructor(context: Context, attrs:android.util.AttributeSet, defStyle:Int):super(context, attrs, defStyle){
        mXTouchSlop = vc.scaledTouchSlop
        mYTouchSlop = vc.scaledTouchSlop* 0.25
        topValidRange = context.resources.getDimension(R.dimen.top_panel_height)
        bottomValidRange = AppConstants.DISPLAY_HEIGHT_PIXEL.toFloat() - context.resources.getDimension(R.dimen.bottom_panel_height)
        initialMoveEventForCurrentDownEvent = true
        isDragEnabled = true
    }
    /**
     * Clears the previous gesture's direction so a new gesture never inherits it.
     */
    private fun resetFlagsForNewDownEvent(){
        initialMoveEventForCurrentDownEvent = true
        hasBeenIntercepted = false
        currentDirection = DIRECTION_INITIAL
    }
    private fun withinValidRange(y : Float):Boolean{
        return y > topValidRange && y < bottomValidRange
    }
    /**
     * Returns start minus current position, so a positive dy means the finger moved up the screen,
     * e.g. start Y 500 and current Y 420 give dy 80.
     */
    private fun calculateDeltaPostions(mInitialTouchX:Float, mInitialTouchY:Float,
                                       motionEvent:MotionEvent):Pair<Float,Float>{
        val pointerIndex = motionEvent.findPointerIndex(motionEvent.getPointerId(motionEvent.actionIndex))
        val posX = motionEvent.getX(pointerIndex)
        val posY = motionEvent.getY(pointerIndex)
        val dx = mInitialTouchX - posX
        val dy = mInitialTouchY - posY
        return Pair(dx, dy)
    }
    override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
        // Returning false for gestures that were not claimed lets the event go back to the normal
        // dispatch path.
        if(motionEvent == null || !hasBeenIntercepted){
            return false
        }
        // The intercepted down also lands here and matches no branch, but it is still consumed
        // below.
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_UP -> {
                when(currentDirection){
                    DIRECTION_UP -> {
                        touchSystemListener?.onUpEventGoingUp(motionEvent)
                    }
                    DIRECTION_DOWN -> {
                        touchSystemListener?.onUpEventGoingDown(motionEvent)
                    }
                    DIRECTION_HORIZONTAL -> {
                        touchSystemListener?.onHorizontalMoveEvent(motionEvent)
                    }
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                when(currentDirection){
                    DIRECTION_UP -> {
                        touchSystemListener?.onCancelEventGoingUp(motionEvent)
                    }
                    DIRECTION_DOWN -> {
                        touchSystemListener?.onCancelEventGoingDown(motionEvent)
                    }
                    DIRECTION_HORIZONTAL -> {
                        touchSystemListener?.onHorizontalMoveEvent(motionEvent)
                    }
                }
            }

            MotionEvent.ACTION_MOVE ->{
                var (dx:Float, dy:Float) = Pair(0.0F, 0.0F)
                // moves of a gesture that started outside the valid range are consumed silently
                if(!withinValidRange(mInitialTouchY)){ return true }
                else{
                    val response = calculateDeltaPostions(mInitialTouchX, mInitialTouchY, motionEvent)
                    dx = response.first
                    dy = response.second
                }
                if(initialMoveEventForCurrentDownEvent){
                    // A move with exactly zero change on either axis fixes nothing, so a perfectly
                    // vertical drag (dx 0, dy 30) keeps waiting for a later move.
                    if(dx == 0.0F || dy==0.0F){
                        // don't set anything
                    } else{
                        initialMoveEventForCurrentDownEvent = false
                        val absDy = Math.abs(dy)
                        val absDx = Math.abs(dx)
                        // Ties count as horizontal, e.g. dx 20 and dy -20 select
                        // DIRECTION_HORIZONTAL.
                        if(absDy > absDx){
                            //vertical move intercepted!!
                            if(dy>0){
                                //upward scroll detected
                                currentDirection = DIRECTION_UP
                                touchSystemListener?.onInitialVerticalMoveEventGoingUp(motionEvent)
                            }
                            else{
                                //downward scroll detected
                                currentDirection = DIRECTION_DOWN
                                touchSystemListener?.onInitialVerticalMoveEventGoingDown(motionEvent)
                            }
                        }
                        else{
                            //horizontal move intercepted!!
                            currentDirection = DIRECTION_HORIZONTAL
                            touchSystemListener?.onInitialHorizontalMoveEvent(motionEvent)
                        }
                    }
                }else{
                    when(currentDirection){
                        DIRECTION_UP -> {
                            //dispatch
                            touchSystemListener?.onVerticalMoveEventGoingUp(motionEvent)
                        }
                        DIRECTION_DOWN -> {
                            //dispatch
                            touchSystemListener?.onVerticalMoveEventGoingDown(motionEvent)
                        }
                        DIRECTION_HORIZONTAL -> {
                            //dispatch
                            touchSystemListener?.onHorizontalMoveEvent(motionEvent)
                        }
                    }
                }

            }

        }
        // Every event of a claimed gesture is consumed, whatever its action.
        return true

    }
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(motionEvent: MotionEvent?): Boolean {
        if(motionEvent == null){
            return super.onInterceptTouchEvent(motionEvent)
        }
        when(motionEvent.actionMasked){
            MotionEvent.ACTION_DOWN -> {
                /*
                * reset the flags for every new down event
                * check last position of motionEvent to know if it falls within
                * the valid range or not*/
                resetFlagsForNewDownEvent()
                mInitialTouchX = motionEvent.x
                mInitialTouchY = motionEvent.y
                // Outside the band or with drag disabled, the gesture is left to the views below.
                if(!withinValidRange(mInitialTouchY) || !isDragEnabled){
                    return super.onInterceptTouchEvent(motionEvent)
                }
                // The listener sees the down before the flag is set; returning true sends the rest
                // of the gesture to onTouchEvent.
                touchSystemListener?.onDownEvent(motionEvent)
                hasBeenIntercepted = true
                return true
            }
            else -> {
                return super.onInterceptTouchEvent(motionEvent)
            }
        }
    }
}
