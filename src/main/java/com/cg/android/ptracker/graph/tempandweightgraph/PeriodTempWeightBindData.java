/*
 * Builds chart datasets that mark period days behind a temperature or weight line. For each
 * non-pregnant period entity, bindLineData expands the entity into its dates and makes two
 * datasets. The first is a transparent line near the top of the y range whose fill paints a band
 * down toward the bottom. The second is an invisible line near the bottom whose points are
 * labelled "d1", "d2" and so on by PeriodDayValueFormatter. Both use MAX_DAYS minus the day from
 * CalendarUtils as the x value, the same mapping FragmentTemperature uses for its temperature
 * points.
 */
package com.cg.android.ptracker.graph.tempandweightgraph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.util.Pair;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PeriodTempWeightBindData {

    private static final String TAG = PeriodTempWeightBindData.class.getSimpleName();

    public static ArrayList<ILineDataSet> bindLineData(Context context,
                                                       Pair<List<PeriodEntity>, List<DataEntryEntity>> dataMap,
                                                       int type, final float yMin, final float yMax) {
        ArrayList<ILineDataSet> retList = new ArrayList<ILineDataSet>();
        Resources res = context.getResources();
        float plotAt;
        // The band top and bottom are offset from the range ends by a fraction of (range / yMax).
        // For example, with yMin 0 and yMax 100 this gives maxY 99.6, minY 0.3 and plotAt 5. With
        // yMin 36 and yMax 38 it gives maxY about 37.98, minY about 36.02 and plotAt 36.1.
        float maxY = yMax - (((yMax - yMin) / yMax) * 0.4f);
        float minY = yMin + (((yMax - yMin) / yMax) * 0.3f);
        plotAt = (float) (yMin + ((yMax - yMin) * 0.05));
        List<PeriodEntity> periodEntityList = dataMap.first;
        for (PeriodEntity entity : periodEntityList) {
            List<Date> dateList;
            // Pregnant entities produce no datasets at all.
            if (!entity.isPregnant) {
                LineDataSet set;
                // The single entity is wrapped in a list so the list-based date helper can be
                // reused.
                dateList = PeriodUtils.getDatesInPeriodEntityList(Arrays.asList(entity));
                // configure line
                set = new LineDataSet(setDataEntries(dateList, maxY),
                        String.valueOf(entity.id));
                // The band dataset is labelled with the entity id. Its fill runs from the line at
                // maxY down to the position that the FillFormatter returns.
                setLineSetSettings(set, res, minY);
                retList.add(set);
                // The day-label dataset is labelled with the entity's createdDate and plots every
                // day at plotAt, near the bottom of the range.
                set = new LineDataSet(setDataEntriesForDay(dateList, plotAt),
                        String.valueOf(entity.createdDate));
                setLineDaySetSettings(set, res);
                // setLineDaySetSettings turns value drawing off, so it is switched back on here;
                // this is why only this dataset shows the "dN" labels.
                set.setDrawValues(true);
                set.setValueFormatter(new PeriodDayValueFormatter());
                retList.add(set);
            }
        }
        return retList;
    }

    private static ArrayList<Entry> setDataEntries(List<Date> dateList, float maxY) {
        ArrayList<Entry> entryArrayList = new ArrayList<Entry>();
        for (Date date : dateList) {
            // Each period day is plotted at x = MAX_DAYS minus the day number, with no attached
            // data.
            entryArrayList.add(new Entry(CgUtils.MAX_DAYS - CalendarUtils.getDayForSelectedDate(date, false), maxY));
        }
        return entryArrayList;
    }

    private static ArrayList<Entry> setDataEntriesForDay(List<Date> dateList,
                                                         float plotAt) {
        ArrayList<Entry> entryArrayList = new ArrayList<Entry>();
        int size = dateList.size();
        for (int i = 0; i < size; i++) {
            Date date = dateList.get(i);
            // The i-th date in the list carries i + 1 as its entry data, which the formatter
            // prints as "d1", "d2" and so on.
            entryArrayList.add(new Entry(CgUtils.MAX_DAYS - CalendarUtils
                    .getDayForSelectedDate(date, false), plotAt, (i + 1)));
        }
        return entryArrayList;
    }

    private static void setLineSetSettings(LineDataSet set, Resources res, final float minY) {
        set.setLineWidth(res.getDimension(R.dimen.line_axis_width));
        set.setCircleRadius(0.5f);
        // The line and its circles are transparent, so only the filled area is visible.
        set.setColor(Color.TRANSPARENT);
        set.setCircleColorHole(Color.TRANSPARENT);
        set.setCircleColor(Color.TRANSPARENT);
        set.setDrawFilled(true);
        set.setFillFormatter(new FillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {

                // The fill bottom is minY, but never below -18, which keeps it above the -19
                // placeholder line built by TempWeightBindData.
                return Math.max(minY, -18f);
            }
        });
        set.setFillColor(res.getColor(R.color.period_background_graph));
        // An alpha of 255 makes the band fully opaque.
        set.setFillAlpha(255);
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setDrawValues(false);
        set.setValueTextSize(10f);
        set.setValueTextColor(res.getColor(R.color.period_pink));
    }

    private static void setLineDaySetSettings(LineDataSet set, Resources res) {
        set.setLineWidth(0f);
        set.setCircleRadius(0.5f);
        set.setColor(res.getColor(R.color.caldroid_transparent));
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setDrawValues(false);
        set.setValueTextSize(10f);
        set.setValueTextColor(res.getColor(R.color.period_pink));
    }

    public static class PeriodDayValueFormatter implements ValueFormatter {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // An entry with no data gets a null label; only the day-label entries carry data.
            return entry.getData() != null ? "d" + entry.getData().toString()
                    : null;
        }
    }
}
