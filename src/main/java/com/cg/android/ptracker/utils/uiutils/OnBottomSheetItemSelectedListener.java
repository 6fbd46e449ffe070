/*
 * Callback through which a bottom sheet reports the selected item's position.
 */
package com.cg.android.ptracker.utils.uiutils;

public interface OnBottomSheetItemSelectedListener {

    public void onBottomSheetItemSelected(int position) ;
}
