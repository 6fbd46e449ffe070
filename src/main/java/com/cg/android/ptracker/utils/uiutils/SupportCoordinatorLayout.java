package com.cg.android.ptracker.utils.uiutils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * The support library's CoordinatorLayout in the bottom sheet layout of the older screens' dialogs
 * (see SupportViewInflater): that layout names the bottom sheet behaviour of androidx's material
 * library, which is replaced by the support library's.
 */
public class SupportCoordinatorLayout extends CoordinatorLayout {

    private static final String MATERIAL_BOTTOM_SHEET_BEHAVIOR = "com.google.android.material.bottomsheet.BottomSheetBehavior";

    public SupportCoordinatorLayout(Context context) {
        super(context);
    }

    public SupportCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{android.support.coordinatorlayout.R.attr.layout_behavior});
        String behavior = a.getString(0);
        a.recycle();
        if (!MATERIAL_BOTTOM_SHEET_BEHAVIOR.equals(behavior)) {
            return super.generateLayoutParams(attrs);
        }
        LayoutParams params = new LayoutParams(new MarginLayoutParams(getContext(), attrs));
        TypedArray g = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_gravity});
        params.gravity = g.getInt(0, Gravity.NO_GRAVITY);
        g.recycle();
        params.setBehavior(new BottomSheetBehavior(getContext(), attrs));
        return params;
    }
}
