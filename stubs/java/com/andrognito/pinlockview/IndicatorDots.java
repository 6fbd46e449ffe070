// Stand-in for pinlockview (com.andrognito.pinlockview): IndicatorDots, a row of dots showing
// how many PIN digits are entered. PinLockView fills them once attached with
// PinLockView.attachIndicatorDots. getDotCount/getFilledDotCount are stand-in helpers for tests.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {
    private static final int DOT_COLOR = Color.WHITE;

    private int filledCount = 0;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPinLength(PinLockView.readPinLength(attrs));
    }

    /** Rebuilds the row with one empty dot per PIN digit. */
    void setPinLength(int pinLength) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(12 * density);
        int margin = Math.round(6 * density);
        for (int i = 0; i < pinLength; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(params);
            addView(dot);
        }
        updateDot(Math.min(filledCount, pinLength));
    }

    /** Fills the first {@code filled} dots and empties the rest. */
    void updateDot(int filled) {
        filledCount = filled;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setStroke(Math.max(1, Math.round(density)), DOT_COLOR);
            shape.setColor(i < filled ? DOT_COLOR : Color.TRANSPARENT);
            getChildAt(i).setBackground(shape);
        }
    }

    /** Stand-in helper: how many dots the row has (the pin length). */
    public int getDotCount() {
        return getChildCount();
    }

    /** Stand-in helper: how many dots are filled (the digits entered). */
    public int getFilledDotCount() {
        return filledCount;
    }
}
