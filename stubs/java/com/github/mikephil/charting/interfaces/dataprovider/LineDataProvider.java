// Stand-in for MPAndroidChart (com.github.mikephil.charting): LineDataProvider, a chart holding
// line data (handed to a FillFormatter).
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider {
    LineData getLineData();
}
