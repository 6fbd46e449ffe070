/*
 * Calls setTouchDelegate on seven of the holder's buttons, each time with the same four arguments
 * of 100. The buttons are the medication, moods, notes and symptoms close buttons and the
 * medication, moods and symptoms edit buttons. Nothing is applied until some caller runs this
 * Runnable.
 */
package com.cg.android.ptracker.adapters

import android.view.View

import com.cg.android.ptracker.setTouchDelegate

internal class ViewHolderTouchDelegateRunnable(private val viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) : Runnable {
    override fun run() {
        (viewHolder.medicationCloseButton as View).setTouchDelegate(100, 100, 100, 100)
        (viewHolder.moodsCloseButton as View).setTouchDelegate(100, 100, 100, 100)
        (viewHolder.notesCloseButton as View).setTouchDelegate(100, 100, 100, 100)
        (viewHolder.symptomsCloseButton as View).setTouchDelegate(100, 100, 100, 100)
        (viewHolder.medicationEditButton as View).setTouchDelegate(100, 100, 100, 100)
        (viewHolder.moodsEditButton as View).setTouchDelegate(100, 100, 100, 100)
        (viewHolder.symptomsEditButton as View).setTouchDelegate(100, 100, 100, 100)
    }
}
