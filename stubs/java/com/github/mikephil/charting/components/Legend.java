// Stand-in for MPAndroidChart (com.github.mikephil.charting): Legend. The app only switches it
// off (ComponentBase.setEnabled), so it holds nothing else.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
