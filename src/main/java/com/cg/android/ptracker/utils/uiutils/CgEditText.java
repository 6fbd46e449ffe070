package com.cg.android.ptracker.utils.uiutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field in layouts of the settings and data entry rows.
 */
public class CgEditText extends EditText {

    public CgEditText(Context context) {
        super(context);
    }

    public CgEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CgEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
