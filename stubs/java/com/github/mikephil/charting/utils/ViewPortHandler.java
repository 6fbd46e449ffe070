// Stand-in for MPAndroidChart (com.github.mikephil.charting): ViewPortHandler. The app only
// receives it as a parameter of IValueFormatter.getFormattedValue, so it carries no state here.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    public ViewPortHandler() {
    }
}
