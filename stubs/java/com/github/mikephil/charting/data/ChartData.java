// Stand-in for MPAndroidChart (com.github.mikephil.charting): ChartData, the list of data sets
// a chart shows. Settings given here are passed on to every data set it holds.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected final List<T> dataSets = new ArrayList<>();

    public ChartData() {
    }

    @SafeVarargs
    public ChartData(T... sets) {
        if (sets != null) {
            for (T set : sets) {
                dataSets.add(set);
            }
        }
    }

    public ChartData(List<? extends T> sets) {
        if (sets != null) {
            dataSets.addAll(sets);
        }
    }

    /** The data sets in order (live list). */
    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** Entries over all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public void setDrawValues(boolean enabled) {
        for (T set : dataSets) {
            set.setDrawValues(enabled);
        }
    }

    public void setValueFormatter(IValueFormatter formatter) {
        for (T set : dataSets) {
            set.setValueFormatter(formatter);
        }
    }

    public void setValueTextSize(float size) {
        for (T set : dataSets) {
            set.setValueTextSize(size);
        }
    }

    /** Removes every data set. */
    public void clearValues() {
        dataSets.clear();
    }

    public void addDataSet(T set) {
        if (set != null) {
            dataSets.add(set);
        }
    }

    /** Smallest y over all entries, 0 when there are none. */
    public float getYMin() {
        boolean any = false;
        float min = 0f;
        for (T set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float y = set.getEntryForIndex(i).getY();
                if (!any || y < min) {
                    min = y;
                    any = true;
                }
            }
        }
        return min;
    }

    /** Largest y over all entries, 0 when there are none. */
    public float getYMax() {
        boolean any = false;
        float max = 0f;
        for (T set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float y = set.getEntryForIndex(i).getY();
                if (!any || y > max) {
                    max = y;
                    any = true;
                }
            }
        }
        return max;
    }
}
