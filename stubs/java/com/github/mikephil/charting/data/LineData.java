// Stand-in for MPAndroidChart (com.github.mikephil.charting): LineData.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineData extends ChartData<ILineDataSet> {
    public LineData(ILineDataSet... sets) {
        super(sets);
    }

    public LineData(java.util.List<? extends ILineDataSet> sets) {
        super(sets);
    }
}
