// Stand-in for MPAndroidChart (com.github.mikephil.charting): BarChart (stores, draws nothing).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

/**
 * Holds the bar shadow, value-above-bar and fit-bars flags as plain fields that only their getters
 * read back, since no bars are drawn.
 */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawBarShadow = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isDrawBarShadowEnabled() {
        return drawBarShadow;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    private boolean drawValueAboveBar = true;
    private boolean fitBars = false;

    public boolean isDrawValueAboveBarEnabled() {
        return drawValueAboveBar;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    public boolean isFitBars() {
        return fitBars;
    }

    public void setFitBars(boolean enabled) {
        this.fitBars = enabled;
    }
}
