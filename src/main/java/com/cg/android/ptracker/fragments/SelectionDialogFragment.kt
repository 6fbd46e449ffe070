/*
 * Builds an AlertDialog from optional fields: title, message, custom view, a selectable item list
 * and up to two buttons. newInstance sets only the title, items and callback. The message and
 * button texts are set on the instance before it is shown. The string fields and the Serializable
 * callback are written in onSaveInstanceState and read back in onCreateDialog, so they survive
 * recreation. customView and customPosOnClick are not saved. After recreation they are null, and
 * the positive button falls back to defaultPosOnClick. An item tap reports its zero-based index to
 * the callback.
 */
package com.cg.android.ptracker.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import androidx.fragment.app.DialogFragment

import java.io.Serializable

class SelectionDialogFragment: DialogFragment() {
    var title: String? = null
    var customView: View? = null
    var message: String? = null
    var customPosOnClick: DialogInterface.OnClickListener? = null
    var negativeButtonText: String? = null
    var positiveButtonText: String? = null
    var itemSelectionArray: Array<String>? = null
    var selectionDialogInterface: SelectionDialogInterface? = null

    /**
     * It extends Serializable so putSerializable can store it in the saved-state bundle. Each
     * implementation must also be serializable for that to succeed.
     */
    interface SelectionDialogInterface : Serializable {
        fun onClick(position: Int)
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"
        private const val KEY_NEGATIVE_TEXT = "negativeButtonText"
        private const val KEY_POSITIVE_TEXT = "positiveButtonText"
        private const val KEY_ITEMS = "itemSelectionArray"
        private const val KEY_CALLBACK = "selectionDialogInterface"

        fun newInstance(
            title: String?,
            itemSelectionArray: Array<String>?,
            selectionDialogInterface: SelectionDialogInterface?
        ): SelectionDialogFragment {
            val selectionDialogFragment = SelectionDialogFragment()
            selectionDialogFragment.title = title
            selectionDialogFragment.itemSelectionArray = itemSelectionArray
            selectionDialogFragment.selectionDialogInterface = selectionDialogInterface
            return selectionDialogFragment
        }
    }

    /**
     * This is the positive-button handler used when customPosOnClick is null. It only cancels the
     * dialog.
     */
    val defaultPosOnClick = DialogInterface.OnClickListener { dialogInterface, _ ->
        dialogInterface?.cancel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_TITLE, title)
        outState.putString(KEY_MESSAGE, message)
        outState.putString(KEY_NEGATIVE_TEXT, negativeButtonText)
        outState.putString(KEY_POSITIVE_TEXT, positiveButtonText)
        outState.putStringArray(KEY_ITEMS, itemSelectionArray)
        outState.putSerializable(KEY_CALLBACK, selectionDialogInterface)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When the dialog is recreated, these values replace whatever the fields held. A key
        // missing from the bundle yields null.
        savedInstanceState?.let {
            title = it.getString(KEY_TITLE)
            message = it.getString(KEY_MESSAGE)
            negativeButtonText = it.getString(KEY_NEGATIVE_TEXT)
            positiveButtonText = it.getString(KEY_POSITIVE_TEXT)
            itemSelectionArray = it.getStringArray(KEY_ITEMS)
            // The safe cast leaves the callback null if the stored object is not a
            // SelectionDialogInterface.
            selectionDialogInterface = it.getSerializable(KEY_CALLBACK) as? SelectionDialogInterface
        }
        val builder = AlertDialog.Builder(this@SelectionDialogFragment.activity)
        // A null or empty title is skipped, so the dialog shows no title bar.
        if(!title.isNullOrEmpty()){
            builder.setTitle(title)
        }
        customView?.let {
            builder.setView(it)
        }

        if(!message.isNullOrEmpty()){
            builder.setMessage(message)
        }

        // The callback receives the tapped item's index. For example, tapping "c" in ["a","b","c"]
        // gives 2. With no callback the tap is ignored.
        itemSelectionArray?.let {
            builder.setItems(it,  DialogInterface.OnClickListener { _, position ->
                selectionDialogInterface?.onClick(position)
            })
        }

        if(!positiveButtonText.isNullOrEmpty()){
            // The property is copied into a local val so the null check can smart-cast it, since
            // the mutable property cannot be smart-cast.
            val customPosOnClick = customPosOnClick
            if(customPosOnClick==null) {
                builder.setPositiveButton(positiveButtonText, defaultPosOnClick)
            } else {
                builder.setPositiveButton(positiveButtonText, customPosOnClick)
            }
        }

        // The negative button appears only with non-empty text, and it always just cancels the
        // dialog.
        if(!negativeButtonText.isNullOrEmpty()){
            builder.setNegativeButton(negativeButtonText) {
                    dialogInterface, _ ->
                dialogInterface.cancel()
            }
        }

        return builder.create()
    }

}
