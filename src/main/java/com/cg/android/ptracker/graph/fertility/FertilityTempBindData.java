/*
 * Builds the temperature line data sets for the fertility chart from a pair holding period entries
 * (first) and daily data entries (second). bindData always returns a flat placeholder set first
 * and then a styled "Temperature" set, which is added only when at least one reading falls on the
 * plotted days. The placeholder's length comes from the earliest period start or recorded reading,
 * so the chart spans that whole range. Readings are converted to the unit saved in default shared
 * preferences and placed half a day left of their day index.
 */
package com.cg.android.ptracker.graph.fertility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class FertilityTempBindData {

    private static final String TAG = FertilityTempBindData.class.getSimpleName();

    /**
     * The caller finds the real readings by the "Temperature" label, so that label must stay in
     * step with the caller's check. The placeholder set is added without styling and is never left
     * out.
     */
    public static ArrayList<ILineDataSet> bindData(Context context,
                                                   Pair<List<PeriodEntity>, List<DataEntryEntity>> dataMap,
                                                   int daysToBeAdded) {
        Resources res = context.getResources();
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        ArrayList<Entry> emptyArrayList = setEmptyEntries(context, dataMap, daysToBeAdded);
        // Each placeholder point sits at y = -1, so this set only stretches the x range and draws
        // no readings.
        LineDataSet emptyDataSet = new LineDataSet(emptyArrayList, "Test");
        emptyDataSet.setHighlightEnabled(false);
        dataSets.add(emptyDataSet);

        ArrayList<Entry> entryArrayList = setDataEntries(context, dataMap);

        // With no usable readings, only the placeholder set is returned.
        if (entryArrayList.size() > 0) {
            LineDataSet dataSet = new LineDataSet(entryArrayList, "Temperature");
            setLineSetSettings(dataSet, res);
            dataSet.setHighlightEnabled(false);
            dataSets.add(dataSet);
        }

        return dataSets;
    }

    private static void setLineSetSettings(LineDataSet set, Resources res) {
        set.setColor(res.getColor(R.color.temperature_line_fertility));
        set.setLineWidth(2.5f);
        set.setCircleColor(res.getColor(R.color.temperature_line_fertility));
        set.setCircleColorHole(res.getColor(R.color.temperature_line_fertility));
        set.setCircleRadius(5f);
        set.setFillColor(res.getColor(R.color.temperature_line_fertility));
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setDrawValues(false);
        set.setValueTextSize(10f);
        set.setValueTextColor(Color.rgb(240, 238, 70));
        // Bound to the left axis because the caller turns the right axis off.
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
    }

    /**
     * Returns one placeholder entry per day, with x running from 0. The start is whichever is
     * earlier: the start date of the last period entity or the earliest kept temperature reading.
     */
    private static ArrayList<Entry> setEmptyEntries(Context context,
                                                    Pair<List<PeriodEntity>, List<DataEntryEntity>> dataMap,
                                                    int daysToBeAdded) {

        // Throws if the period list is empty; the last element's start date is taken as the period
        // bound.
        long periodMinDate = dataMap.first.get(dataMap.first.size() - 1).startDate;
        long minDate = periodMinDate;

        // The bound starts at the date for day index MAX_DAYS, so only readings dated before it
        // can move it earlier.
        long tempMinDate = CalendarUtils.getDateForSelectedDay(CgUtils.MAX_DAYS, true)
                .getTimeInMillis();
        for (DataEntryEntity dataEntryEntity : dataMap.second) {
            // This compares the stored temperature with -18 before any unit conversion, while
            // setDataEntries compares the converted value.
            if (dataEntryEntity.temperature > -18) {
                if (dataEntryEntity.date < tempMinDate) {
                    tempMinDate = dataEntryEntity.date;
                }
            }
        }

        // Reading dates are converted from UTC to local time before they are compared with the
        // period start.
        tempMinDate = ReminderUtils.convertFromUTCToLocal(tempMinDate);

        if (periodMinDate > tempMinDate) {
            minDate = tempMinDate;
        }

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(minDate);
        daysToBeAdded = CgUtils.MAX_DAYS + daysToBeAdded;
        // The loop below runs from day up to daysToBeAdded, so it makes exactly
        // getDayForSelectedDate(minDate) entries. For example, if that returns 90, the entries are
        // x = 0..89, whatever daysToBeAdded is.
        int day = daysToBeAdded - CalendarUtils.getDayForSelectedDate(calendar.getTime(), false);

        ArrayList<Entry> entryArrayList = new ArrayList<>();

        int j = 0;
        for (int i = day; i < daysToBeAdded; i++) {
            entryArrayList.add(new Entry(j, -1));
            j++;
        }

        return entryArrayList;
    }

    /**
     * Maps each kept reading to a day index and emits the points in ascending index order.
     */
    private static ArrayList<Entry> setDataEntries(Context context, Pair<List<PeriodEntity>,
            List<DataEntryEntity>> dataMap) {
        ArrayList<Entry> entryArrayList = new ArrayList<>();

        Map<Integer, Float> retTemperatureMap = new HashMap<>();

        long minDate = dataMap.first.get(dataMap.first.size() - 1).startDate;
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(minDate);

        // Temperature unit code, read from default shared preferences with 0 as the default.
        int tempType = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("selected_temperature_unit", 0);

        for (DataEntryEntity entity : dataMap.second) {
            float tempVal = CgUtils.getTemperatureValue(tempType, entity.temperature, false);
            if (tempVal > -18) {
                // The key is MAX_DAYS minus the day count returned for the reading's date. When
                // two readings share a key, the later one in the list overwrites the earlier.
                retTemperatureMap.put(CgUtils.MAX_DAYS - CalendarUtils.getDayForSelectedDate(new Date(entity.date), true), tempVal);
            }
        }

        // Only keys from 1 to MAX_DAYS are plotted, and each point sits at key minus 0.5. For
        // example, key 5 is drawn at x = 4.5.
        for (int i = 1; i <= CgUtils.MAX_DAYS; i++) {
            if (retTemperatureMap.containsKey(i)) {
                entryArrayList.add(new Entry((float)i - 0.5f, retTemperatureMap.get(i)));
            }
        }

        return entryArrayList;
    }
}
