/*
 * Abstract base for dialog fragments whose onCreate prepares two wrap-content layout params (start
 * and end gravity), a horizontal LinearLayout and an AlertDialog.Builder themed from the
 * activity's alertDialogStyle attribute and titled with title; the protected min, max and index
 * fields are open for subclasses.
 */
package com.cg.android.ptracker.utils

import android.app.AlertDialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

abstract class NumberPickerDialogFragment : DialogFragment() {

    protected var maxTwo: Int = 0
    protected var indexTwo: Int = 0
    protected lateinit var mLayoutParamsLeft: LinearLayout.LayoutParams
    protected lateinit var mLayoutParamsRight: LinearLayout.LayoutParams
    protected lateinit var mNumberPickerLayout: LinearLayout
    protected lateinit var title: String
    protected lateinit var displayedValues: Array<String>
    protected lateinit var builder: AlertDialog.Builder

    protected var max: Int = 0
    protected var min: Int = 0
    protected var minTwo: Int = 0
    protected var index: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mLayoutParamsLeft = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.START }
        mLayoutParamsRight = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.END }

        // Needs an attached activity; the layout is built fresh on each onCreate and is not added
        // to any dialog view here.
        mNumberPickerLayout = LinearLayout(activity)
        mNumberPickerLayout.orientation = LinearLayout.HORIZONTAL
        builder = AlertDialog.Builder(activity, SLViewUtils.getValueFromAttr(activity,
                android.R.attr.alertDialogStyle))

        // title is lateinit, so it must be assigned before onCreate runs or this throws
        // UninitializedPropertyAccessException.
        builder.setTitle(title)
    }
}
