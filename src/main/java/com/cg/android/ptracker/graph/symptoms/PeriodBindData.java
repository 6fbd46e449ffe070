/*
 * Turns the period list of the loader's pair into chart datasets that shade each period's days and
 * label them "d1", "d2" and so on. Each period that is not marked pregnant yields two sets over
 * the same dates: a fill up to y 3.085 and a low set at y 0.05 that carries each date's 1-based
 * position for the labels. X for a date is CgUtils.MAX_DAYS minus the day number CalendarUtils
 * gives for it. Lines and circles are transparent, so only the fills and the day labels show.
 */
package com.cg.android.ptracker.graph.symptoms;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.util.Pair;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.DataEntrySymptomEntity;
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

public class PeriodBindData {
    private static final String TAG =PeriodBindData.class.getSimpleName();

    public static ArrayList<ILineDataSet> bindLineData(Context context, Pair<List<PeriodEntity>, List<DataEntrySymptomEntity>> dataMap) {

        ArrayList<ILineDataSet> retList = new ArrayList<ILineDataSet>();

        Resources res = context.getResources();

        //For Period Entities
        List<PeriodEntity> periodEntityList = dataMap.first;
        for(PeriodEntity entity : periodEntityList){
            // Pregnant periods add no datasets, so they get neither shading nor day labels.
            if(!entity.isPregnant){

                //Get the Dates in a period
                List<Date> dateList = PeriodUtils.getDatesInPeriodEntityList(Arrays.asList(entity));

                //For Period Background
                LineDataSet set = new LineDataSet(setDataEntries(dateList,3.085f), String.valueOf(entity.id));
                setLineSetSettings(set,res);
                retList.add(set);

                //For Period Day
                LineDataSet daySet = new LineDataSet(setDataEntriesForDay(dateList), String.valueOf(entity.createdDate));
                setLineSetSettings(daySet,res);
                // This is the only set with values switched on; setLineSetSettings turns them off
                // for both sets.
                daySet.setDrawValues(true);
                daySet.setValueFormatter(new PeriodDayValueFormatter());
                retList.add(daySet);

            }
        }

        return retList;

    }

    private static ArrayList<Entry> setDataEntries(List<Date> dateList, float maxY) {

        ArrayList<Entry> entryArrayList = new ArrayList<>();

        for(Date date : dateList){
            // For a day number d the x is MAX_DAYS minus d, so a larger day number lands further
            // left.
            entryArrayList.add(new Entry((CgUtils.MAX_DAYS-CalendarUtils.getDayForSelectedDate(date,false)), maxY));
        }

        return entryArrayList;
    }

    private static ArrayList<Entry> setDataEntriesForDay(List<Date> dateList) {

        ArrayList<Entry>  entryArrayList = new ArrayList<>();

        int size = dateList.size();

        for(int i=0;i<size;i++){
            Date date =  dateList.get(i);
            // The third Entry argument is the entry's data, which the formatter reads. The first
            // date of the list gets 1, the second 2, and so on. A y of 0.05 keeps the labels near
            // the x axis.
            entryArrayList.add(new Entry((CgUtils.MAX_DAYS-CalendarUtils.getDayForSelectedDate(date,false)), 0.050f, (i + 1)));
        }

        return entryArrayList;
    }

    private static void  setLineSetSettings(LineDataSet set,Resources res){
        // Zero width and transparent circles hide the line itself, so only the fill below it is
        // visible.
        set.setLineWidth(0f);
        set.setCircleRadius(0.5f);
        set.setColor(Color.TRANSPARENT);
        set.setCircleColorHole(Color.TRANSPARENT);
        set.setCircleColor(Color.TRANSPARENT);

        set.setFillFormatter(new FillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                // Fills run down to 0.01, so the day set at 0.05 paints only a thin strip above
                // the axis.
                return 0.01f;
            }
        });
        set.setDrawFilled(true);
        set.setFillColor(res.getColor(R.color.period_background_graph));
        set.setFillAlpha(255);



        set.setMode(LineDataSet.Mode.LINEAR);

        set.setDrawValues(false);
        set.setValueTextSize(10f);
        set.setValueTextColor(res.getColor(R.color.period_pink));
    }


    public static class PeriodDayValueFormatter implements com.github.mikephil.charting.formatter.ValueFormatter {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

            // An entry whose data is 3 shows "d3"; an entry with no data returns null.
            return entry.getData() != null ? "d" + entry.getData().toString() : null;
        }

    }
}
