// Stand-in for MPAndroidChart (com.github.mikephil.charting): IDataSet, the read/write view of
// a data set that ChartData works with.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IDataSet<T extends Entry> {
    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    /** Smallest and largest y of the entries, 0 when there are none. */
    float getYMin();

    float getYMax();

    int getColor();

    boolean isDrawValuesEnabled();

    void setDrawValues(boolean enabled);

    IValueFormatter getValueFormatter();

    void setValueFormatter(IValueFormatter formatter);

    float getValueTextSize();

    void setValueTextSize(float size);

    int getValueTextColor();

    boolean isHighlightEnabled();

    YAxis.AxisDependency getAxisDependency();

    void clear();
}
