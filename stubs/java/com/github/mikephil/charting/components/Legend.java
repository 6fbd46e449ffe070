// Stand-in for MPAndroidChart (com.github.mikephil.charting): Legend. The app switches it off
// (ComponentBase.setEnabled) or sets the form of its keys.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    private LegendForm form = LegendForm.SQUARE;

    public LegendForm getForm() {
        return form;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
