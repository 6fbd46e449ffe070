/*
 * Turns a map of mood counts into chart data for one bar series: each entry becomes a bar at x
 * index 0, 1, 2 in the map's iteration order, its height the count as a percentage of the selected
 * days. The caller's map order therefore fixes which mood each bar belongs to, and any labels must
 * follow that same order.
 */
package com.cg.android.ptracker.graph.mood;

import android.content.Context;
import android.content.res.Resources;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodTypeEntity;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Map;

public class MoodBindData {

    private static final String TAG = MoodBindData.class.getSimpleName();

    public static BarData bindData(Context context, Map<MoodTypeEntity, Integer> dataMap, int numOfDaysSelected) {

        // initialize
        Resources res = context.getResources();

        // create data entries for bar chart
        ArrayList<BarEntry> entryArrayList = setDataEntries(dataMap, numOfDaysSelected);

        // The label "Moods" names the single series; the chart's legend is turned off by its
        // caller.
        BarDataSet set1 = new BarDataSet(entryArrayList, "Moods");

        setBarSetSettings(set1, res);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        dataSets.add(set1);

        // create a data object with the dataSets
        BarData mData = new BarData(dataSets);

        return mData;
    }

    private static void setBarSetSettings(BarDataSet set1, Resources res) {
        // setDrawValues is called twice here; the later true is the one that stays in effect.
        set1.setDrawValues(false);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(res.getColor(R.color.blue_circle));

        // draw the values on the bars
        set1.setDrawValues(true);

        // remove greyed out color on selecting a value chart
        set1.setHighlightEnabled(false);
    }

    /**
     * Height is count divided by days times 100, for example 3 entries over 6 days gives 50. The
     * cast to float makes the division fractional, so 1 entry over 3 days gives about 33.3 rather
     * than 0.
     */
    private static ArrayList<BarEntry> setDataEntries(Map<MoodTypeEntity, Integer> dataMap, int numOfDaysSelected) {
        ArrayList<BarEntry> entryArrayList = new ArrayList<BarEntry>();

        int i = 0;
        for(Map.Entry<MoodTypeEntity, Integer> entry : dataMap.entrySet()) {
            entryArrayList.add(new BarEntry(i, ((float)entry.getValue()/numOfDaysSelected) * 100));
            i++;
        }
        return entryArrayList;
    }
}
