package com.cg.android.ptracker.adapters

import android.view.View

import com.cg.android.ptracker.setTouchDelegate

/**
 * Enlarges the touch areas of this holder's close and edit buttons.
 */
internal class ViewHolderTouchDelegateRunnable(private val viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) : Runnable {
    override fun run() {
        // Each button gets the same four margins of 100. Every button listed must be a View, or
        // the cast throws.
        setTouchDelegate(viewHolder.medicationCloseButton as View, 100, 100, 100, 100)
        setTouchDelegate(viewHolder.moodsCloseButton as View, 100, 100, 100, 100)
        setTouchDelegate(viewHolder.notesCloseButton as View, 100, 100, 100, 100)
        setTouchDelegate(viewHolder.symptomsCloseButton as View, 100, 100, 100, 100)
        setTouchDelegate(viewHolder.medicationEditButton as View, 100, 100, 100, 100)
        setTouchDelegate(viewHolder.moodsEditButton as View, 100, 100, 100, 100)
        setTouchDelegate(viewHolder.symptomsEditButton as View, 100, 100, 100, 100)
    }
}
