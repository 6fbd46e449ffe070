/*
 * Turns the period list of a fertility data pair into chart data: bar sets that score every day in
 * a range with 100 or -1, and filled line sets that shade fertile windows and ovulation days as
 * horizontal bands. Each builder recomputes predicted periods and the combined fertile windows
 * from dataMap.first through PeriodUtils, and maps dates to x positions through CalendarUtils and
 * CgUtils.MAX_DAYS. dataMap.second is not read here. The set...Settings helpers only style a set
 * after its entries have been built.
 */
package com.cg.android.ptracker.graph.fertility;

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
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FertilityOvulationBindData {

    private static final String TAG = FertilityOvulationBindData.class.getSimpleName();
    /**
     * The returned BarData holds the fertile-day set followed by the ovulation set; maxDays
     * extends each bar range beyond CgUtils.MAX_DAYS days.
     */
    public static BarData bindData(Context context, Pair<List<PeriodEntity>, List<DataEntryEntity>> dataMap, int maxDays) {
        Resources res = context.getResources();

        ArrayList<BarEntry> entryArrayList = setDataEntries(context, dataMap, maxDays);
        BarDataSet dataSet = new BarDataSet(entryArrayList, "Fertile Days");

        ArrayList<BarEntry> entryOvulationList = setOvulationData(context, dataMap, maxDays);
        BarDataSet ovulationDataSet = new BarDataSet(entryOvulationList, "Ovulation Day");
        setOvulationBarSetSettings(ovulationDataSet, res);

        ArrayList<BarEntry> entryCycleFirstDateList = setCycleFirstDateData(context, dataMap, maxDays);
        BarDataSet cycleDataSet = new BarDataSet(entryCycleFirstDateList, "Cycle First Day");
        setCycleBarSetSettings(cycleDataSet, res);

       setBarSetSettings(dataSet, res);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

        dataSets.add(dataSet);
        dataSets.add(ovulationDataSet);
        BarData retBarData = new BarData(dataSets);
        return retBarData;
    }

    public static List<ILineDataSet> bindLineData(Context context, Pair<List<PeriodEntity>,
                                List<DataEntryEntity>> dataMap, int maxDays, float yMin, float yMax) {
        List<ILineDataSet> retSets = new ArrayList<>();
        Resources res = context.getResources();
        float maxY = yMax;
        float minY = 0.2f;
        // Bands are drawn between minY and maxY. With yMax of 0 they span 0.2 to 100; otherwise
        // both edges move inward by a share of the range relative to yMax, e.g. yMin 0 and yMax 10
        // give a ratio of 1, so maxY = 10 - 0.4 = 9.6 and minY = 0 + 0.3 = 0.3.
        if(maxY == 0) {
            maxY = 100;
        } else {
            maxY = yMax - (((yMax - yMin)/yMax) * 0.400000f);

            minY = yMin + (((yMax - yMin)/yMax) * 0.300000f);
        }
        // Fertile windows come from both the recorded and the predicted periods, and each window
        // becomes its own line set.
        List<PeriodEntity> predictedEntityList = PeriodUtils.getPredictedPeriodEntityList(context, dataMap.first);
        List<PeriodEntity> fertileEntityList = PeriodUtils.getCombinedFertileEntityList(context, dataMap.first, predictedEntityList);

        for(PeriodEntity entity : fertileEntityList) {
            List<Date> dateList = PeriodUtils.getDatesInPeriodEntityList(Arrays.asList(entity));

            // Only dates after the startDate of the last element of dataMap.first are plotted, so
            // dataMap.first must not be empty or get(size - 1) throws; the entity id serves as the
            // set label.
            LineDataSet set = new LineDataSet(setDataEntries(dateList, maxY, dataMap.first.get(dataMap.first.size()-1).startDate), String.valueOf(entity.id));
            setLineSetSettings(set, res, minY);
            set.setHighlightEnabled(false);

            retSets.add(set);
        }
        List<Date> ovulationDates = PeriodUtils.getOvulationDates(fertileEntityList);

        // Each ovulation date becomes a two-point set running from the previous day's x to the
        // date's x; it reuses the fertile styling, then overrides the fill colour and raises fill
        // alpha from 128 to 200.
        for(Date date : ovulationDates) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DAY_OF_MONTH,-1);
            Date previous = c.getTime();
            LineDataSet set = new LineDataSet(setDataEntries(Arrays.asList(previous, date), maxY, dataMap.first.get(dataMap.first.size()-1).startDate),
                    String.valueOf(date.getTime()));
            setLineSetSettings(set, res, minY);
            set.setFillColor(res.getColor(R.color.ovulation_fertility));
            set.setFillAlpha(200);
            set.setHighlightEnabled(false);

            retSets.add(set);
        }
        return retSets;
    }

    /**
     * Each date strictly after startDate becomes an entry at height maxY, with x equal to
     * CgUtils.MAX_DAYS minus the day index CalendarUtils returns for that date, so a date with
     * index 3 lands at MAX_DAYS - 3; dates equal to or before startDate are dropped.
     */
    private static ArrayList<Entry> setDataEntries(List<Date> dateList, float maxY, long startDate) {

        ArrayList<Entry> entryArrayList = new ArrayList<>();
        Date firstPeriodStartDate = new Date(startDate);
        for(Date date:dateList) {
            if(date.after(firstPeriodStartDate)) {
                entryArrayList.add(new Entry(CgUtils.MAX_DAYS - CalendarUtils.getDayForSelectedDate(date, false), maxY));
            }
        }
        return entryArrayList;
    }

    /**
     * Line and circles are transparent, so only the fill shows; the FillFormatter fills from the
     * entries at maxY down to minY (floored at -200), which makes each set a shaded band.
     */
    private static void setLineSetSettings(LineDataSet set, Resources res, float minY) {
        set.setLineWidth(res.getDimension(R.dimen.line_axis_width));
        set.setCircleRadius(0.5f);
        set.setColor(Color.TRANSPARENT);
        set.setCircleColorHole(Color.TRANSPARENT);
        set.setCircleColor(Color.TRANSPARENT);
        set.setDrawFilled(true);
        set.setFillFormatter(new FillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return Math.max(minY, -200f);
            }
        });

        set.setFillColor(res.getColor(R.color.fertile_fertility));
        set.setFillAlpha(128);
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setDrawValues(false);
        set.setValueTextSize(10f);
        set.setValueTextColor(res.getColor(R.color.period_pink));
    }

    private static void setCycleBarSetSettings(BarDataSet dataSet, Resources res) {
        dataSet.setDrawValues(false);
        dataSet.setBarBorderWidth(0.5f);
        dataSet.setColor(res.getColor(R.color.black_overlay));
        dataSet.setValueTextColor(Color.rgb(60, 220, 78));
        dataSet.setValueTextSize(10f);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setHighlightEnabled(false);
    }

    /**
     * Marks with 100 each day whose date equals the start date of a predicted or recorded period;
     * addAll appends the recorded entities onto the list returned by getPredictedPeriodEntityList,
     * changing that list in place.
     */
    private static ArrayList<BarEntry> setCycleFirstDateData(Context context, Pair<List<PeriodEntity>, List<DataEntryEntity>> dataMap, int daystToBeAdded) {

        List<PeriodEntity> predictedEntityList = PeriodUtils.getPredictedPeriodEntityList(context, dataMap.first);
        predictedEntityList.addAll(dataMap.first);
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        List<Date> periodDates = new ArrayList<>();
        for(PeriodEntity entity : predictedEntityList) {
            // The Date keeps the exact millisecond start value, so a match below needs startDate
            // to equal, to the millisecond, the Date that getDateForSelectedDay returns for that
            // day.
            calendar.setTimeInMillis(entity.startDate);
            periodDates.add(calendar.getTime());
        }
        int maxDays = CgUtils.MAX_DAYS + daystToBeAdded;

        ArrayList<BarEntry> entryArrayList = new ArrayList<>();

        // Every index from 0 to maxDays - 1 gets an entry with y -1 by default; contains uses
        // Date.equals, so only exact millisecond matches are raised to 100. With daystToBeAdded of
        // 5 the loop produces MAX_DAYS + 5 entries.
        for(int i =0; i <maxDays; i++) {
            BarEntry entry = new BarEntry(i, -1);

            final Date date = CalendarUtils.getDateForSelectedDay(i, false).getTime();
            if(periodDates.contains(date)) {
                entry.setY(100);
            }
            entryArrayList.add(entry);
        }
        return entryArrayList;
    }

    private static ArrayList<BarEntry> setOvulationData(Context context,
                               Pair<List<PeriodEntity>, List<DataEntryEntity>> dataMap, int daystToBeAdded) {

        // Ovulation dates come from the same combined fertile windows that bindLineData shades.
        List<PeriodEntity> predictedEntityList = PeriodUtils.getPredictedPeriodEntityList(context, dataMap.first);
        List<PeriodEntity> fertileEntityList = PeriodUtils.getCombinedFertileEntityList(context, dataMap.first, predictedEntityList);
        List<Date> ovulationDates = PeriodUtils.getOvulationDates(fertileEntityList);

        int maxDays = CgUtils.MAX_DAYS + daystToBeAdded;

        ArrayList<BarEntry> entryArrayList = new ArrayList<>();

        for(int i =0; i <maxDays; i++) {
            BarEntry entry = new BarEntry(i, -1);

            final Date date = CalendarUtils.getDateForSelectedDay(i, false).getTime();
            if(ovulationDates.contains(date)) {
                entry.setY(100);
            }
            entryArrayList.add(entry);
        }
        return entryArrayList;
    }

    private static void setOvulationBarSetSettings(BarDataSet dataSet, Resources res) {
        dataSet.setDrawValues(false);
        dataSet.setColor(res.getColor(R.color.ovulation_yellow));
        dataSet.setValueTextColor(Color.rgb(60, 220, 78));
        dataSet.setValueTextSize(10f);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setHighlightEnabled(false);
        dataSet.setHighlightEnabled(false);
    }


    private static void setBarSetSettings(BarDataSet dataSet, Resources res) {
        dataSet.setDrawValues(false);
        dataSet.setColor(res.getColor(R.color.caldroid_sky_blue));
        dataSet.setValueTextColor(Color.rgb(60, 220, 78));
        dataSet.setValueTextSize(10f);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setHighlightEnabled(false);
    }


    /**
     * Fertile-day bars: every date inside the combined fertile windows, except those PeriodUtils
     * treats as pregnancy, is raised to 100; the loop and the -1 default match the other bar
     * builders.
     */
    private static ArrayList<BarEntry> setDataEntries(Context context,
                                 Pair<List<PeriodEntity>, List<DataEntryEntity>> dataMap, int daystToBeAdded) {
        List<PeriodEntity> predictedEntityList = PeriodUtils.getPredictedPeriodEntityList(context, dataMap.first);
        List<PeriodEntity> fertileEntityList = PeriodUtils.getCombinedFertileEntityList(context, dataMap.first, predictedEntityList);
        List<Date> periodDates = PeriodUtils.getDatesInPeriodEntityListExcludingPregnancy(fertileEntityList);

        int maxDays = CgUtils.MAX_DAYS + daystToBeAdded;

        ArrayList<BarEntry> entryArrayList = new ArrayList<>();

        for(int i =0; i <maxDays; i++) {
            BarEntry entry = new BarEntry(i, -1);

            final Date date = CalendarUtils.getDateForSelectedDay(i, false).getTime();
            if(periodDates.contains(date)) {
                entry.setY(100);
            }
            entryArrayList.add(entry);
        }
        return entryArrayList;
    }
}
