// Stand-in for MPAndroidChart (com.github.mikephil.charting): BarData, bar data sets plus the
// bar width (in x units).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    private float barWidth = 0.85f;

    public BarData(IBarDataSet... sets) {
        super(sets);
    }

    public BarData(List<? extends IBarDataSet> sets) {
        super(sets);
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float width) {
        this.barWidth = width;
    }
}
