/*
 * Declares onCancelClick, the one callback implementers receive for cancel clicks.
 */
package com.cg.android.ptracker.utils

interface DeleteItemBottomSheetListener {
    fun onCancelClick()
}
