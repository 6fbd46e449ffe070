/*
 * Turns a map of day index to value into two line datasets for the temperature or weight chart.
 * The first is a placeholder, "TempWeight", with a point at y = -19 for every day from 1 to
 * MAX_DAYS. The second, "TempWeight Data", holds only the days present in the map and is coloured
 * for weight or for temperature. FragmentTemperature finds the data set by its label string, so
 * that label has to stay in step with the caller.
 */
package com.cg.android.ptracker.graph.tempandweightgraph;

import android.content.Context;
import android.content.res.Resources;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.CgUtils;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Map;

public class TempWeightBindData {

    private static final String TAG = TempWeightBindData.class.getSimpleName();

    public static ArrayList<ILineDataSet> bindData(Context context, Map<Integer, Float> dataMap, boolean isCalledFromWeight) {
        ArrayList<ILineDataSet> dataSets;

        Resources res = context.getResources();

        ArrayList<Entry> emptyArrayList = setEmptyEntries();
        LineDataSet emptyDataSet = new LineDataSet(emptyArrayList, "TempWeight");

        ArrayList<Entry> entryArrayList = setDataEntries(dataMap);
        LineDataSet dataSet = new LineDataSet(entryArrayList, "TempWeight Data");

        // Only the data set is styled; the placeholder keeps the chart library's default look.
        setLineSetSettings(dataSet, res, isCalledFromWeight);

        dataSets = new ArrayList<ILineDataSet>();
        // The placeholder comes first in the returned list and the real data second.
        dataSets.add(emptyDataSet); // add the datasets
        dataSets.add(dataSet);
        return dataSets;
    }

    private static void setLineSetSettings(LineDataSet set, Resources res, boolean isCalledFromWeight) {
        // The colour chosen here is the only visual difference between the weight line and the
        // temperature line.
        if (isCalledFromWeight) {
            set.setColor(res.getColor(R.color.weight_line_color_weight));
            set.setCircleColor(res.getColor(R.color.weight_line_color_weight));
            set.setFillColor(res.getColor(R.color.weight_line_color_weight));
        } else {
            set.setColor(res.getColor(R.color.caldroid_sky_blue));
            set.setCircleColor(res.getColor(R.color.caldroid_sky_blue));
            set.setFillColor(res.getColor(R.color.caldroid_sky_blue));
        }
        set.setLineWidth(2.5f);
        set.setCircleRadius(5.0f);
        set.setDrawValues(false);
        set.setValueTextSize(10f);
    }

    private static ArrayList<Entry> setDataEntries(Map<Integer, Float> dataMap) {
        ArrayList<Entry> entryArrayList = new ArrayList<Entry>();
        int maxDays = CgUtils.MAX_DAYS;
        // Looping over days 1 to MAX_DAYS, rather than over the map, yields entries in ascending x
        // order whatever order the map iterates in. Keys outside that range are dropped.
        for (int start = 1; start <= maxDays; ++start) {
            if (dataMap.containsKey(start)) {
                entryArrayList.add(new Entry(start, dataMap.get(start)));
            }
        }
        return entryArrayList;
    }

    private static ArrayList<Entry> setEmptyEntries() {
        ArrayList<Entry> entryArrayList = new ArrayList<Entry>();
        int maxDays = CgUtils.MAX_DAYS;
        for (int start = 1; start <= maxDays; ++start) {
            // A point at every day makes the dataset span the full x range even when real data is
            // sparse. The value -19 lies below the -18 cutoff used when temperatures are filtered.
            entryArrayList.add(new Entry(start, -19F));
        }
        return entryArrayList;
    }
}
