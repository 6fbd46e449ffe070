/*
 * Records the rounded position of each down and pointer-down. On a move whose vertical distance
 * from that point exceeds the system touch slop, it declines to intercept, so the child under the
 * finger keeps receiving the touch. Every other event uses RecyclerView's own interception.
 */
package com.cg.android.ptracker

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class CustomRecyclerView : RecyclerView {
    constructor(context: Context) :super(context){
        // vc can be read here because property initialisers run before a secondary constructor's
        // body.
        mTouchSlop = vc.scaledTouchSlop
    }
    constructor(context: Context,attrs: android.util.AttributeSet):super(context,attrs){
        mTouchSlop = vc.scaledTouchSlop
    }
    constructor(context: Context,attrs: android.util.AttributeSet,defStyle:Int):super(context,attrs,defStyle){
        mTouchSlop = vc.scaledTouchSlop
    }
    var mInitialTouchX:Int = 0
    var mInitialTouchY:Int = 0
    val mTouchSlop:Int
    val vc:ViewConfiguration = ViewConfiguration.get(context)
    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        e?.let {
            when(it.actionMasked){
                MotionEvent.ACTION_DOWN ->{
                    //start new gesture
                    //set mInitialTouchX, mInitialTouchY
                    mInitialTouchX = (it.x + 0.5F).toInt()
                    mInitialTouchY = (it.y + 0.5F).toInt()

                    return super.onInterceptTouchEvent(e)
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    //start new gesture update mInitial
                    //set mInitialTouchX, mInitialTouchY
                    mInitialTouchX = (it.x + 0.5F).toInt()
                    mInitialTouchY = (it.y + 0.5F).toInt()
                    return super.onInterceptTouchEvent(e)
                }
                MotionEvent.ACTION_MOVE -> {
                    val pointerIndex = e.findPointerIndex(e.getPointerId(e.actionIndex))
                    val x = e.getX(pointerIndex)
                    val y = e.getY(pointerIndex)
                    val posY = (y + 0.5F).toInt()
                    val dy = mInitialTouchY - posY
                    // Only vertical distance is compared; with a slop of 8, start Y 100 and
                    // current Y 90 give dy 10, so interception is refused.
                    if(abs(dy)> mTouchSlop){
                        //vertical move beyond the slop is not intercepted
                        return false
                    }
                    else{
                        return super.onInterceptTouchEvent(e)
                    }
                }
                else -> {}
            }
            }
        return super.onInterceptTouchEvent(e)
    }


}
