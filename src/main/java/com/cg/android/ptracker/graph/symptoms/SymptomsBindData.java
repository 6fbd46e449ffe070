/*
 * Turns logged symptom entries into two line series for the symptom graph. bindData builds a
 * placeholder series with one point per graph day, then asks setDataEntries for the real points
 * and styles only that second series. setDataEntries keeps entries for the symptom id stored under
 * the SelectedGraphSymptom preference and maps their severity to a y value. It also adds level 0
 * points for days between the first and last logged day and returns the points sorted by x.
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

/**
 * Bind entry data for symptoms
 *
 */
public class SymptomsBindData {

    private final static String TAG = SymptomsBindData.class.getSimpleName();

    /**
     * Bind data
     */
    public static List<ILineDataSet> bindData(Context context, Pair<List<PeriodEntity>,
            List<DataEntrySymptomEntity>> dataMap) {


        Resources res = context.getResources();

        //placeholder entries for every day of the graph
        ArrayList<Entry> emptyEntries = setEmptyEntries();
        LineDataSet emptyLineDataSet = new LineDataSet(emptyEntries, "Symptoms");

        ArrayList<Entry> entries = setDataEntries(context, dataMap);
        LineDataSet dataSet = new LineDataSet(entries, "Symptoms Data");

        //Setting the data set's settings

        setLineSetSettings(dataSet, res);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(emptyLineDataSet);
        dataSets.add(dataSet);
        return dataSets;

    }

    /**
     * setting LineDataSet settings
     */
    private static void setLineSetSettings(LineDataSet dataSet, Resources res) {
        //Setting the data set's settings
        dataSet.setColor(res.getColor(R.color.caldroid_sky_blue));
        dataSet.setLineWidth(2.5f);
        dataSet.setCircleColor(res.getColor(R.color.caldroid_sky_blue));
        dataSet.setCircleRadius(5f);
        dataSet.setFillColor(res.getColor(R.color.caldroid_sky_blue));
        dataSet.setMode(LineDataSet.Mode.LINEAR);
        dataSet.setDrawValues(false);
        // Values are hidden by setDrawValues(false), so this text size only takes effect if value
        // drawing is turned on.
        dataSet.setValueTextSize(10f);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
    }

    /**
     * Setting data entries
     */
    private static ArrayList<Entry> setDataEntries(Context context, Pair<List<PeriodEntity>, List<DataEntrySymptomEntity>> pair) {
        ArrayList<Entry> entries = new ArrayList<>();
        List<DataEntrySymptomEntity> dataEntrySymptomEntityList = pair.second;

        // Sorts the caller's list in place, oldest date first. Entities without a dataEntryEntity
        // sort first and are skipped in the loop below.
        Collections.sort(dataEntrySymptomEntityList, new Comparator<DataEntrySymptomEntity>() {
            @Override
            public int compare(DataEntrySymptomEntity lhs, DataEntrySymptomEntity rhs) {
                if (lhs.dataEntryEntity == null || rhs.dataEntryEntity == null) {
                    return lhs.dataEntryEntity == null ? (rhs.dataEntryEntity == null ? 0 : -1) : 1;
                }
                // Compares the long dates directly instead of subtracting them, which avoids
                // overflow when a long difference is cast to int.
                return lhs.dataEntryEntity.date < rhs.dataEntryEntity.date ? -1
                        : (lhs.dataEntryEntity.date > rhs.dataEntryEntity.date ? 1 : 0);
            }
        });

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to symptom id 1 when no graph symptom has been chosen; the preference is read
        // on every bind, so a new selection shows on the next call.
        int symId = preferences.getInt("SelectedGraphSymptom", 1);
        float level;

        List<Date> symptomsDates = new ArrayList<>();
        for (DataEntrySymptomEntity entitySymptom : dataEntrySymptomEntityList) {
            if (entitySymptom.dataEntryEntity == null) {
                continue;
            }
            level = 0f;
            // Entries for any other symptom are skipped, so they add neither a point nor a date to
            // the gap fill below.
            if (symId == entitySymptom.symptomMasterEntity.id) {
                // Severity becomes the y value: LIGHT 1, MEDIUM 2, SEVERE 3 and any other level 0,
                // so together with the placeholders at -1 all plotted values fall within -1..3.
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
            // The x position counts back from MAX_DAYS: if getDayForSelectedDate returns 4 for
            // this date, the point lands at x = MAX_DAYS - 4.
            entries.add(new Entry(CgUtils.MAX_DAYS - CalendarUtils.getDayForSelectedDate(cal.getTime(), true), level));
            Date date = new Date();
            // A local-time copy is kept because the gap fill compares against dates from
            // PeriodUtils, and contains relies on Date.equals, which needs an exact millisecond
            // match.
            date.setTime(ReminderUtils.convertFromUTCToLocal(cal.getTimeInMillis()));
            symptomsDates.add(date);
        }

        // With no matching entries there is no range to fill, and get(0) below would throw on an
        // empty list.
        if (symptomsDates.isEmpty()) {
            return entries;
        }

        //level 0 for days between the first and last symptom date that have no entry
        Collections.sort(symptomsDates);
        // A temporary PeriodEntity spanning the first and last symptom day lets PeriodUtils list
        // every day in between. For example, with entries logged three days apart, the two days
        // between them get level 0 points.
        PeriodEntity pe = new PeriodEntity();
        pe.startDate = symptomsDates.get(0).getTime();
        pe.endDate = symptomsDates.get(symptomsDates.size() - 1).getTime();
        List<Date> dates = PeriodUtils.getDatesInPeriodEntityList(Arrays.asList(pe));
        for (Date date : dates) {
            if (!symptomsDates.contains(date)) {
                entries.add(new Entry(CgUtils.MAX_DAYS - CalendarUtils.getDayForSelectedDate(date, false), 0f));
            }
        }

        // Gap points were appended after the logged ones, so the list is reordered by x; the chart
        // library expects line entries in ascending x order.
        Collections.sort(entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry lhs, Entry rhs) {
                return Float.compare(lhs.getX(), rhs.getX());
            }
        });
        return entries;
    }

    /**
     * pre set data
     */
    private static ArrayList<Entry> setEmptyEntries() {
        ArrayList<Entry> entries = new ArrayList<>();

        // Each slot 0..MAX_DAYS-1 gets y = -1, below the lowest severity, so this series spans the
        // full x range even when few days are logged.
        for (int i = 0; i < CgUtils.MAX_DAYS; i++) {
            entries.add(new Entry(i, -1f));
        }
        return entries;
    }
}
