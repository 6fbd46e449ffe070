/*
 * Builds the symptom-flow graph series, which ties the selected symptom to period days. bindData
 * returns an unstyled placeholder series with one point per graph day, followed by the styled data
 * series from setDataEntries. setDataEntries gets the period days from the pair's period list
 * through PeriodUtils and keeps a symptom point only when its local date is one of those days. It
 * then walks from the first to the last period day, giving period days without a logged symptom
 * level 2 and non-period days level 0, and sorts the points by x.
 */
package com.cg.android.ptracker.graph.symptoms;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.DataEntrySymptomEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SymptomsFlowBindData {

    private final static String TAG = SymptomsFlowBindData.class.getSimpleName();

    public static List<ILineDataSet> bindData(Context context, Pair<List<PeriodEntity>,
            List<DataEntrySymptomEntity>> dataMap) {

        Resources res = context.getResources();

        //placeholder entries for every day of the graph
        ArrayList<Entry> emptyEntries = setEmptyEntries();
        // Only the data series is styled below; this one keeps the chart library's default look.
        LineDataSet emptyLineDataSet = new LineDataSet(emptyEntries, "Symptom");

        ArrayList<Entry> entries = setDataEntries(context, dataMap);
        LineDataSet lineDataSet = new LineDataSet(entries, "Symptom Flow");

        //Setting the data set's settings
        setLineSetSettings(lineDataSet, res);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(emptyLineDataSet);
        dataSets.add(lineDataSet);
        return dataSets;
    }

    /**
     * pre set data
     */
    private static ArrayList<Entry> setEmptyEntries() {
        ArrayList<Entry> entries = new ArrayList<>();

        for (int i = 0; i < CgUtils.MAX_DAYS; i++) {
            // Each slot 0..MAX_DAYS-1 gets y = -1, below any severity level, so the series covers
            // the whole x range.
            entries.add(new Entry(i, -1f));
        }
        return entries;
    }

    /**
     * setting LineDataSet settings
     */
    private static void setLineSetSettings(LineDataSet lineDataSet, Resources res) {
        lineDataSet.setColor(res.getColor(R.color.caldroid_sky_blue));
        lineDataSet.setLineWidth(2.5f);
        lineDataSet.setCircleColor(res.getColor(R.color.caldroid_sky_blue));
        lineDataSet.setCircleRadius(5f);
        lineDataSet.setFillColor(res.getColor(R.color.caldroid_sky_blue));
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);
        lineDataSet.setDrawValues(false);
        lineDataSet.setValueTextSize(10f);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
    }

    /**
     * Setting data entries
     */
    private static ArrayList<Entry> setDataEntries(Context context, Pair<List<PeriodEntity>, List<DataEntrySymptomEntity>> dataMap) {
        ArrayList<Entry> arrayList = new ArrayList<>();
        List<DataEntrySymptomEntity> dataOfSymptoms = dataMap.second;

        // Sorts the caller's list in place, oldest date first. Entries with no
        // dataEntryEntity sort first.
        Collections.sort(dataOfSymptoms, new Comparator<DataEntrySymptomEntity>() {
            @Override
            public int compare(DataEntrySymptomEntity lhs, DataEntrySymptomEntity rhs) {
                if (lhs.dataEntryEntity == null || rhs.dataEntryEntity == null) {
                    // A missing date counts as 0 and a present one as 1, so the difference is -1
                    // when only lhs lacks a date, 1 when only rhs does, and 0 when both do.
                    return (lhs.dataEntryEntity == null ? 0 : 1) - (rhs.dataEntryEntity == null ? 0 : 1);
                }
                return lhs.dataEntryEntity.date < rhs.dataEntryEntity.date ? -1
                        : (lhs.dataEntryEntity.date > rhs.dataEntryEntity.date ? 1 : 0);
            }
        });

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Symptom id 1 is the default when nothing has been chosen; this is the same key the
        // symptoms graph reads.
        int symId = preferences.getInt("SelectedGraphSymptom", 1);
        float level;
        List<Date> symptomsDates = new ArrayList<>();
        List<Date> pDates = PeriodUtils.getDatesInPeriodEntityListExcludingPregnancy(dataMap.first);
        // The list is sorted so that its first and last elements bound the range walked after the
        // loop.
        Collections.sort(pDates);
        for (DataEntrySymptomEntity entitySymptom : dataOfSymptoms) {
            if (entitySymptom.dataEntryEntity == null) {
                continue;
            }
            level = 0f;
            // Entries of other symptoms are skipped before they can add a point or a date.
            if (symId == entitySymptom.symptomMasterEntity.id) {
                switch (entitySymptom.symptomLevels) {
                    case LIGHT:
                        level = 1;
                        break;

                    case MEDIUM:
                        level = 2;
                        break;

                    case SEVERE:
                        level = 3;
                        break;
                    default:
                        level = 0;
                        break;
                }
            } else {
                continue;
            }
            Calendar cal = Calendar.getInstance(CalendarUtils.UTCTimeZone);
            cal.setTimeInMillis(entitySymptom.dataEntryEntity.date);
            Date date = new Date();
            // The UTC date is shifted to local time so it can match dates from PeriodUtils;
            // contains uses Date.equals, so only an exact millisecond match counts as a period
            // day.
            date.setTime(ReminderUtils.convertFromUTCToLocal(cal.getTimeInMillis()));
            // A symptom logged on a non-period day is dropped; if that day lies inside the period
            // range, it gets a level 0 filler below instead.
            if (pDates.contains(date)) {
                symptomsDates.add(date);
                arrayList.add(new Entry(CgUtils.MAX_DAYS - CalendarUtils.getDayForSelectedDate(cal.getTime(), true), level));
            }
        }

        // With no period days no symptom passed the filter, so the list is empty here, and the
        // check keeps get(0) below from throwing.
        if (pDates.isEmpty()) {
            return arrayList;
        }

        //period days without a symptom entry get level 2, other days in the range level 0
        PeriodEntity period = new PeriodEntity();
        // For example, with periods on days 1–5 and 29–33, days 6–28 get level 0, while a period
        // day such as day 3 with no logged symptom gets level 2.
        period.startDate = pDates.get(0).getTime();
        period.endDate = pDates.get(pDates.size() - 1).getTime();
        List<Date> dates = PeriodUtils.getDatesInPeriodEntityList(Arrays.asList(period));
        for (Date date : dates) {
            if (pDates.contains(date)) {
                if (!symptomsDates.contains(date)) {
                    // Level 2 is the value a MEDIUM entry maps to, so an unlogged period day plots
                    // the same as a medium one.
                    arrayList.add(new Entry(CgUtils.MAX_DAYS - CalendarUtils.getDayForSelectedDate(date, false), 2f));
                }
            } else {
                arrayList.add(new Entry(CgUtils.MAX_DAYS - CalendarUtils.getDayForSelectedDate(date, false), 0f));
            }
        }


        // Filler points were appended after the symptom points, so the list is reordered by x; the
        // chart library expects line entries in ascending x.
        Collections.sort(arrayList, new Comparator<Entry>() {
            @Override
            public int compare(Entry lhs, Entry rhs) {
                return Float.compare(lhs.getX(), rhs.getX());
            }
        });

        return arrayList;
    }

}
