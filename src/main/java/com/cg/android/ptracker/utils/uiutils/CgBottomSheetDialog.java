package com.cg.android.ptracker.utils.uiutils;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;

/**
 * The app's bottom sheet dialog, themed by the style it is given.
 */
public class CgBottomSheetDialog extends BottomSheetDialog {

    public CgBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }
}
