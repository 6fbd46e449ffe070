// Stand-in for MPAndroidChart (com.github.mikephil.charting): Chart, the base chart View. It is
// a real android ViewGroup so layouts and containers can hold it, but it draws nothing: it only
// keeps the data and settings it is given so a test can read them back.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup {
    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private boolean touchEnabled = true;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The data last set, or null. */
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // No child views to place.
    }

    /** The older API: the description's text. */
    public void setDescription(String text) {
        getDescription().setText(text);
    }

    private com.github.mikephil.charting.animation.Easing.EasingOption lastAnimation;

    /** Nothing is drawn, so an animation only records its option. */
    public void animateX(int durationMillis, com.github.mikephil.charting.animation.Easing.EasingOption option) {
        lastAnimation = option;
    }

    public com.github.mikephil.charting.animation.Easing.EasingOption getLastAnimation() {
        return lastAnimation;
    }
}
