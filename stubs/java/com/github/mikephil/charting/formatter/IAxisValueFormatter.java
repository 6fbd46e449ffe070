// Stand-in for MPAndroidChart (com.github.mikephil.charting): IAxisValueFormatter, the label
// callback an axis uses for each value it shows.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
