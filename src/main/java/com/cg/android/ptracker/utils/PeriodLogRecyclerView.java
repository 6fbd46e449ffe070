/*
 * RecyclerView whose fading edge is drawn at full strength at the bottom and never at the top,
 * whatever the scroll position, when vertical fading edges are enabled for it.
 */
package com.cg.android.ptracker.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class PeriodLogRecyclerView extends RecyclerView {

    public PeriodLogRecyclerView(Context context) {
        super(context);
    }

    public PeriodLogRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PeriodLogRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 1.f;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 0.f;
    }
}
