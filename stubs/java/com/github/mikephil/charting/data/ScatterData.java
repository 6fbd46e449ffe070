// Stand-in for MPAndroidChart (com.github.mikephil.charting): ScatterData.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

public class ScatterData extends ChartData<IScatterDataSet> {
    public ScatterData(IScatterDataSet... sets) {
        super(sets);
    }

    public ScatterData(List<? extends IScatterDataSet> sets) {
        super(sets);
    }
}
