// Stand-in for MPAndroidChart (com.github.mikephil.charting): DataSet, a labelled list of
// entries plus its display settings. Everything is only stored, so tests can read it back.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    /** The list passed to the constructor, kept by reference as in the library. */
    private List<T> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 17f;
    private boolean drawValues = true;
    private boolean highlightEnabled = true;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private IValueFormatter valueFormatter;

    public DataSet(List<T> values, String label) {
        this.values = values != null ? values : new ArrayList<T>();
        this.label = label;
    }

    /** The entries (live list). */
    public List<T> getValues() {
        return values;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    @Override
    public void setValueTextSize(float size) {
        // Stored exactly as given here; the library converts the size from dp to pixels.
        this.valueTextSize = size;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    @Override
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.axisDependency = dependency;
    }

    /** The formatter last set, or null when none was set. */
    @Override
    public IValueFormatter getValueFormatter() {
        // This stub returns null when no formatter was set, while the library returns its default
        // formatter instead.
        return valueFormatter;
    }

    @Override
    public void setValueFormatter(IValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    @Override
    public void clear() {
        values.clear();
    }

    @Override
    public float getYMin() {
        // An empty set gives 0 here, while the library's cached minimum stays at Float.MAX_VALUE
        // when there are no entries.
        float min = 0f;
        for (int i = 0; i < getEntryCount(); i++) {
            float y = getEntryForIndex(i).getY();
            if (i == 0 || y < min) {
                min = y;
            }
        }
        return min;
    }

    @Override
    public float getYMax() {
        // An empty set gives 0 here, while the library's cached maximum stays at -Float.MAX_VALUE
        // when there are no entries.
        float max = 0f;
        for (int i = 0; i < getEntryCount(); i++) {
            float y = getEntryForIndex(i).getY();
            if (i == 0 || y > max) {
                max = y;
            }
        }
        return max;
    }
}
