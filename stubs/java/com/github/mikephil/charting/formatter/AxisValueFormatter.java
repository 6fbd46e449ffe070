// Stand-in for MPAndroidChart (com.github.mikephil.charting): AxisValueFormatter, the older name
// of the axis label formatter that the older graphs implement; an IAxisValueFormatter with the
// number of decimal digits.
package com.github.mikephil.charting.formatter;

public interface AxisValueFormatter extends IAxisValueFormatter {
    int getDecimalDigits();
}
