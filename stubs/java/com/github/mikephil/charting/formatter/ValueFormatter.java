// Stand-in for MPAndroidChart (com.github.mikephil.charting): ValueFormatter, the older name of
// the value label formatter that the older graphs implement (same method as IValueFormatter).
package com.github.mikephil.charting.formatter;

public interface ValueFormatter extends IValueFormatter {
}
