/*
 * Shows a bottom sheet that lists strings, optionally under a title, and reports the chosen index
 * back to the caller before closing. onCreate dims the screen behind the sheet and stops taps
 * outside from closing it. show inflates fresh content on each call, routes the adapter's item
 * clicks into the caller's callback, sends the cancel row to an optional listener, and forces the
 * sheet fully expanded once it appears.
 */
package com.cg.android.ptracker.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.ptracker.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class FittedBottomSheetDialog(var mContext: Context) : BottomSheetDialog(mContext) {

    interface FittedBottomSheetInterface {
        fun onClick(position: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        val layoutParams = window?.attributes
        // A dim amount of 0.25 gives a light dim; it only applies together with the
        // FLAG_DIM_BEHIND flag added below.
        layoutParams?.dimAmount = 0.25f
        window?.attributes = layoutParams
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Tapping outside the sheet does not close it; show adds the cancel row and item choices
        // as ways to close it.
        setCanceledOnTouchOutside(false)
    }

    private val screenHeight: Int
        get() {
            val displayMetrics = DisplayMetrics()
            val windowManager = (mContext as AppCompatActivity).windowManager
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            return displayMetrics.heightPixels
        }

    private val screenWidth: Int
        get() {
            val displayMetrics = DisplayMetrics()
            val windowManager = (mContext as AppCompatActivity).windowManager
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            return displayMetrics.widthPixels
        }

    @get:SuppressLint("DiscouragedApi", "InternalInsetResource")
    private val statusBarHeight: Int
        get() {
            var result = 0
            val resources = mContext.resources
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
            return result
        }

    /**
     * listener is optional and only hears about the cancel row; item choices are reported through
     * fittedBottomSheetInterface.
     */
    fun show(displayList: Array<String>, title: String?, fittedBottomSheetInterface: FittedBottomSheetInterface,listener : DeleteItemBottomSheetListener? = null) {
        val sheetDialog = LayoutInflater.from(context)
        val bottomSheetView = sheetDialog.inflate(R.layout.bottom_sheet_dialog, null)
        // The optional listener is told about the cancel first, then the dialog is dismissed.
        bottomSheetView?.findViewById<LinearLayout>(R.id.cancel_item)?.setOnClickListener {
            listener?.onCancelClick()
            dismiss()
        }
        // With a null title the header is left at the visibility the layout gives it.
        if (title != null) {
            bottomSheetView.findViewById<LinearLayout>(com.cg.android.R.id.bottomSheetHeader).visibility = View.VISIBLE
            val bottomSheetHeaderText = bottomSheetView.findViewById<TextView>(com.cg.android.R.id.bottomSheetHeaderText)
            bottomSheetHeaderText.text = title
        }
        val recyclerView = bottomSheetView?.findViewById<RecyclerView>(R.id.recyclerView)
        // The non-null assertion throws if the inflated layout has no view with the recyclerView
        // id.
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        recyclerView.setHasFixedSize(true)
        // This local listener shadows the parameter of the same name for the rest of show; it
        // forwards the index first and then dismisses, so the caller's callback runs while the
        // dialog is still showing.
        val listener: FittedBottomSheetAdapter.ItemClickListener = object : FittedBottomSheetAdapter.ItemClickListener {
            override fun onItemClicked(position: Int) {
                fittedBottomSheetInterface.onClick(position)
                dismiss()
            }
        }
        recyclerView.adapter = FittedBottomSheetAdapter(context, displayList, listener)
        setContentView(bottomSheetView)
        // Expansion is done in the show listener because the sheet container can only be found
        // once the dialog is showing; without it a long list could open at the collapsed peek
        // height.
        setOnShowListener { dialog: DialogInterface ->
            val bottomSheetDialog = dialog as BottomSheetDialog
            val listBottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            if (listBottomSheet != null) {
                val behavior = BottomSheetBehavior.from(listBottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        // Display starts only after the content and listeners above are in place.
        super.show()
    }
}
