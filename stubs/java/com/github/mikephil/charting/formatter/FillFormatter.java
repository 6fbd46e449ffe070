// Stand-in for MPAndroidChart (com.github.mikephil.charting): FillFormatter, where a filled line
// data set's fill ends (the older graphs implement it).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public interface FillFormatter {
    float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider);
}
