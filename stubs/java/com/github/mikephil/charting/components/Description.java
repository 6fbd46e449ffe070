// Stand-in for MPAndroidChart (com.github.mikephil.charting): Description, the chart corner
// label. Only its text is kept; nothing is drawn.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
