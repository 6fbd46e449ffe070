/*
 * A shared dialog button listener that simply cancels the dialog it was clicked in.
 */
package com.cg.android.ptracker.utils

import android.content.DialogInterface

internal object AlertOkClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
