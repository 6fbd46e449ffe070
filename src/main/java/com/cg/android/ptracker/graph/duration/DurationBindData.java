/*
 * Turns a map from x position to bar height into a single-set BarData for the graph fragments.
 * bindData collects entries through setDataEntries, which sorts them by x, styles the set through
 * setBarSetSettings, and wraps it in BarData.
 */
package com.cg.android.ptracker.graph.duration;

import android.content.Context;
import android.content.res.Resources;

import com.cg.android.ptracker.R;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Bind bar graph data
 */
public class DurationBindData {
    private final static String TAG = DurationBindData.class.getSimpleName();

    /**
     * Populate data to bar graph
     */
    public static BarData bindData(Context context, Map<Integer, Float> dataMap) {
        Resources res = context.getResources();
        // Sorting inside setDataEntries makes the bar order independent of the map's iteration
        // order.
        ArrayList<BarEntry> entryArrayList = setDataEntries(dataMap);

        // This label appears only in the chart legend, which both graph fragments disable.
        BarDataSet dataSet = new BarDataSet(entryArrayList, "Duration Cycle");
        setBarSetSettings(dataSet, res);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        return new BarData(dataSets);

    }


    /**
     * Set all graph features
     */
    private static void setBarSetSettings(BarDataSet setComp1, Resources res) {
        // The later setDrawValues(true) in this method overrides this call, so value labels are
        // drawn.
        setComp1.setDrawValues(false);
        setComp1.setAxisDependency(YAxis.AxisDependency.LEFT);
        // All bars share one color and plot against the left axis, the only y-axis the fragments
        // keep enabled.
        setComp1.setColor(res.getColor(R.color.blue_circle));
        setComp1.setDrawValues(true);

        // disable highlight color / tap option
        setComp1.setHighlightEnabled(false);
    }


    /**
     * Get all bar entries sorted by x value
     */
    private static ArrayList<BarEntry> setDataEntries(Map<Integer, Float> dataMap) {
        // Each map entry becomes one BarEntry, with the key as x and the value as height.
        ArrayList<BarEntry> entryArrayList = new ArrayList<>();
        for (Map.Entry<Integer, Float> entry : dataMap.entrySet()) {
            entryArrayList.add(new BarEntry(entry.getKey(), entry.getValue()));
        }
        // Orders entries by ascending x; map keys are unique, so no two entries share an x value.
        Collections.sort(entryArrayList, new Comparator<Entry>() {
            @Override
            public int compare(Entry lhs, Entry rhs) {
                return lhs.getX() < rhs.getX() ? -1 : 1;
            }
        });
        return entryArrayList;
    }
}
