/*
 * Shows a single picker over four fixed age-range labels and reports the chosen label to an
 * AgeListener. Build it through newInstance, since that sets the picker bounds and the lateinit
 * listener that the Done button reads.
 */
package com.cg.android.ptracker.utils

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

class AgeRangePickerDialog : NumberPickerDialogFragment() {
    lateinit var mListener: AgeListener

    interface AgeListener {
        fun onFinishedPickingAge(ageString: String)
    }

    companion object {
        /**
         * min 0 to max 3 maps one-to-one onto the four entries of ageIntervals, and index 0
         * preselects the first label.
         */
        fun newInstance(
            listener: AgeListener
        ): AgeRangePickerDialog {
            val dialog = AgeRangePickerDialog()

            val index = 0
            val min = 0
            val max = 3
            val indexTwo = 0
            val minTwo = 0
            val maxTwo = 3

            dialog.min = min
            dialog.max = max
            dialog.index = index

            dialog.minTwo = minTwo
            dialog.maxTwo = maxTwo
            dialog.indexTwo = indexTwo

            dialog.mListener = listener

            dialog.title = "Pick an Age Range"

            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ageIntervals = arrayOf("18 and under", "19 - 24", "25 - 35", "36+")

        val numberPicker = EasyNumberPicker(activity,  min, max, index, ageIntervals)

        mNumberPickerLayout.addView(numberPicker, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER.toFloat()))

        builder.setView(mNumberPickerLayout)

        // Done reports the label at the picker's current value, so value 2 sends "25 - 35". Cancel
        // only dismisses and never calls the listener.
        builder.setPositiveButton("Done", DialogInterface.OnClickListener { dialogInterface, i ->
            mListener.onFinishedPickingAge(numberPicker.displayedValues[numberPicker.value])

            dismiss()
        })

        builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialogInterface, i ->
            dialogInterface.dismiss()
        })

        return builder.create()
    }
}
