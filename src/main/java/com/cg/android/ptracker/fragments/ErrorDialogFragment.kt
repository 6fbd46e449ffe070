/*
 * Shows a simple alert dialog whose title and message travel through the fragment's arguments
 * bundle. newInstance stores them under the TITLE and MESSAGE keys, and onCreateDialog reads them
 * back with the same keys to build the dialog with a single OK button.
 */
package com.cg.android.ptracker.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.cg.android.ptracker.R

class ErrorDialogFragment: DialogFragment() {

    companion object {

        var TITLE = "title"
            private set
        var MESSAGE = "message"
            private set

        fun newInstance(title: String?, message: String?): ErrorDialogFragment {
            val dialog = ErrorDialogFragment()

            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(MESSAGE, message)
            dialog.arguments = args

            return dialog
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString(TITLE)

        val message = arguments?.getString(MESSAGE)

        val builder = AlertDialog.Builder(activity)

        // A null or empty title or message is left off the builder, so the dialog shows no title
        // or body text for it.
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        if (!message.isNullOrEmpty()) builder.setMessage(message)

        // OK only cancels the dialog, and nothing is reported back to the caller.
        builder.setPositiveButton(getString(R.string.ok)) { dialogInterface, _ -> dialogInterface.cancel() }

        return builder.create()
    }
}
