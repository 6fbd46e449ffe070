/*
 * Declares a single click callback that takes no arguments, for items to implement.
 */
package com.cg.android.ptracker.model2

interface ItemClickInterface {
    fun onClick()
}
