// Stand-in for MPAndroidChart (com.github.mikephil.charting): CombinedData, one bar, one line
// and one scatter part shown together in a CombinedChart. setData replaces only that part;
// getDataSets() lists the sets of all parts (line, bar, scatter order).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {
    private LineData lineData;
    private BarData barData;
    private ScatterData scatterData;

    public CombinedData() {
        super();
    }

    public void setData(LineData data) {
        lineData = data;
        rebuild();
    }

    public void setData(BarData data) {
        barData = data;
        rebuild();
    }

    public void setData(ScatterData data) {
        scatterData = data;
        rebuild();
    }

    public LineData getLineData() {
        return lineData;
    }

    public BarData getBarData() {
        return barData;
    }

    public ScatterData getScatterData() {
        return scatterData;
    }

    /** Drops every part and every data set. */
    @Override
    public void clearValues() {
        lineData = null;
        barData = null;
        scatterData = null;
        super.clearValues();
    }

    private void rebuild() {
        dataSets.clear();
        if (lineData != null) {
            dataSets.addAll(lineData.getDataSets());
        }
        if (barData != null) {
            dataSets.addAll(barData.getDataSets());
        }
        if (scatterData != null) {
            dataSets.addAll(scatterData.getDataSets());
        }
    }
}
