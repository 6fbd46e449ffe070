/*
 * Reports single taps to an ItemClickInterface through a GestureDetector, and while handling
 * touches asks an optional parent ViewGroup to stop intercepting them. Both collaborators are
 * supplied through the two setter methods; with neither set, it scrolls as a plain RecyclerView
 * while still feeding events to the detector.
 */
package com.cg.android.ptracker

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.ptracker.model2.ItemClickInterface

class CustomRecyclerView2 : RecyclerView{
    var parentViewGroup:ViewGroup? = null
    constructor(context: Context) :super(context)
    constructor(context: Context,attrs: android.util.AttributeSet):super(context,attrs)
    constructor(context: Context,attrs: android.util.AttributeSet,defStyle:Int):super(context,attrs,defStyle)

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        return super.onInterceptTouchEvent(e)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    val onGestureDetector:GestureDetector.SimpleOnGestureListener
    var itemClickInterface: ItemClickInterface?=null

    val gestureDetector:GestureDetector

    init {
        onGestureDetector = object :GestureDetector.SimpleOnGestureListener(){
            override fun onSingleTapUp(e: MotionEvent?): Boolean {

                // Without a listener the tap is left unconsumed, so RecyclerView's own touch
                // handling processes that event.
                if(itemClickInterface!=null){
                    itemClickInterface?.onClick()
                    return true
                }
                return false
            }
        }
        gestureDetector = GestureDetector(context,onGestureDetector)
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
       // Repeated on every event that reaches here, so the parent's onInterceptTouchEvent is
       // skipped for the rest of the gesture.
       parentViewGroup?.requestDisallowInterceptTouchEvent(true)
        // An event the detector consumes, such as a tap reported to the listener, bypasses
        // RecyclerView's scrolling logic.
        return if(gestureDetector.onTouchEvent(e)){
            true
        } else{
            super.onTouchEvent(e)
        }
    }
    fun setOnClickListener(onClickListener: ItemClickInterface){
        this.itemClickInterface = onClickListener
    }

    fun setParentRequestDisallowInterceptTouchEvent(parentViewGroup: ViewGroup){
        this.parentViewGroup = parentViewGroup
    }
}
