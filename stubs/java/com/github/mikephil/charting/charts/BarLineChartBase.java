// Stand-in for MPAndroidChart (com.github.mikephil.charting): BarLineChartBase, the base of
// charts with a left/right y axis. Zoom, drag, borders and the visible range are only stored;
// getVisibleXRangeMin/Max and getCenterView* are stand-in read-back helpers for tests.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean drawGridBackground = false;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom = false;
    private boolean autoScaleMinMax = false;
    private boolean drawBorders = false;
    private float borderWidth = 1f;
    private float visibleXRangeMin = Float.NaN;
    private float visibleXRangeMax = Float.NaN;
    private float centerViewX = Float.NaN;
    private float centerViewY = Float.NaN;
    private YAxis.AxisDependency centerViewAxis;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public int getGridBackgroundColor() {
        return gridBackgroundColor;
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return drawGridBackground;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return scaleXEnabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return scaleYEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public boolean isAutoScaleMinMaxEnabled() {
        return autoScaleMinMax;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        this.autoScaleMinMax = enabled;
    }

    public boolean isDrawBordersEnabled() {
        return drawBorders;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float width) {
        this.borderWidth = width;
    }

    /** Stores the smallest and largest x range to show at once. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        this.visibleXRangeMin = minXRange;
        this.visibleXRangeMax = maxXRange;
    }

    /** Stand-in helper: the minXRange last given to setVisibleXRange (NaN before). */
    public float getVisibleXRangeMin() {
        return visibleXRangeMin;
    }

    /** Stand-in helper: the maxXRange last given to setVisibleXRange (NaN before). */
    public float getVisibleXRangeMax() {
        return visibleXRangeMax;
    }

    /** Stores the point the view is centred on; nothing scrolls. */
    public void centerViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        this.centerViewX = xValue;
        this.centerViewY = yValue;
        this.centerViewAxis = axis;
    }

    /** Stand-in helper: the x last given to centerViewTo (NaN before). */
    public float getCenterViewX() {
        return centerViewX;
    }

    /** Stand-in helper: the y last given to centerViewTo (NaN before). */
    public float getCenterViewY() {
        return centerViewY;
    }

    /** Stand-in helper: the axis last given to centerViewTo (null before). */
    public YAxis.AxisDependency getCenterViewAxis() {
        return centerViewAxis;
    }

    private int borderColor = 0xFF000000;

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }
}
