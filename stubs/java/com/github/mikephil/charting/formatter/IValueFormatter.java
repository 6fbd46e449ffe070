// Stand-in for MPAndroidChart (com.github.mikephil.charting): IValueFormatter, the label
// callback a data set uses for the value drawn next to each entry.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
