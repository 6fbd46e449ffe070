/*
 * Builds the scatter data for the fertility chart: one set of period days from dataMap.first and
 * up to three sets of cervical fluid observations (dry, sticky, egg white) from dataMap.second.
 * All points sit on one row just above yMin, and each builder turns day indexes into x positions
 * with a half-unit shift to the left. The cervical builders collect matching days into a map and
 * share getEntryList, which limits output to days from the start of the first fertile window; the
 * period set has no such limit.
 */
package com.cg.android.ptracker.graph.fertility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.util.Pair;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class FertilityPeriodBindData {

    private static final String TAG = FertilityPeriodBindData.class.getSimpleName();
    /**
     * Cervical sets that end up empty are left out, while the period set is always added last, so
     * the result holds one to four sets in the order dry, sticky, egg, period.
     */
    public static ScatterData bindData(Context context, Pair<List<PeriodEntity>,
                        List<DataEntryEntity>> dataMap, float yMin, float yMax) {

        Resources res = context.getResources();

        // Points sit 5% of the range above yMin, e.g. yMin 0 and yMax 10 give entryY 0.5; this
        // value becomes the y of every entry.
        float entryY = (float) (yMin + (yMax - yMin)*0.050000);
        ArrayList<Entry> entryCervicalDryArrayList = setCervicalDryDataEntries(context, dataMap, entryY);
        ScatterDataSet cervicalDryDataSet = new ScatterDataSet(entryCervicalDryArrayList, "Cervical Dry");
        setCervicalBubbleSetSettings(cervicalDryDataSet, res, ItemUtils.CERVICAL_FLUID_STATE.DRY);

        ArrayList<Entry> entryCervicalStickyArrayList = setCervicalStickyDataEntries(context, dataMap, entryY);
        ScatterDataSet cervicalStickyDataSet = new ScatterDataSet(entryCervicalStickyArrayList, "Cervical Sticky");
        setCervicalBubbleSetSettings(cervicalStickyDataSet, res, ItemUtils.CERVICAL_FLUID_STATE.STICKY);

        ArrayList<Entry> entryCervicalEggArrayList = setCervicalEggDataEntries(context, dataMap, entryY);
        ScatterDataSet cervicalEggDataSet = new ScatterDataSet(entryCervicalEggArrayList, "Cervical Egg");
        setCervicalBubbleSetSettings(cervicalEggDataSet, res, ItemUtils.CERVICAL_FLUID_STATE.EGG);


        ArrayList<Entry> entryArrayList = setDataEntries(dataMap, entryY);
        ScatterDataSet dataSet = new ScatterDataSet(entryArrayList, "Period");
        setBubbleSetSettings(dataSet, res);

        ArrayList<IScatterDataSet> dataSets = new ArrayList<IScatterDataSet>();

        if(cervicalDryDataSet.getValues().size() > 0) {
            dataSets.add(cervicalDryDataSet);
        }

        if(cervicalStickyDataSet.getValues().size() > 0) {
            dataSets.add(cervicalStickyDataSet);
        }

        if(cervicalEggDataSet.getValues().size() > 0) {
            dataSets.add(cervicalEggDataSet);
        }

        dataSets.add(dataSet);

        return new ScatterData(dataSets);
    }

    private static void setCervicalBubbleSetSettings(ScatterDataSet dataSet, Resources res,
                                                   ItemUtils.CERVICAL_FLUID_STATE cervicleFluid) {
        // A state outside the three handled cases leaves color at 0.
        int color = 0;
        switch (cervicleFluid) {
            case DRY:
                color = res.getColor(R.color.cervical_fluid_dry_fertility);
                break;
            case STICKY:
                color = res.getColor(R.color.cervical_fluid_sticky_fertility);
                break;
            case EGG:
                color = res.getColor(R.color.cervical_fluid_egg_white_fertility);
                break;
        }

        dataSet.setColor(color);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setDrawValues(false);
        dataSet.setHighlightEnabled(false);
        dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
    }

    private static void setBubbleSetSettings(ScatterDataSet dataSet, Resources res) {
        dataSet.setColor(res.getColor(R.color.period_bubble_fertility));
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setDrawValues(false);
        dataSet.setHighlightEnabled(false);
        dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
    }

    private static ArrayList<Entry> setCervicalDryDataEntries(Context context,
                                    Pair<List<PeriodEntity>, List<DataEntryEntity>> dataMap, float yMin) {
        // Keys are day indexes from CalendarUtils called with true; several entries on the same
        // day collapse into one key, entries without a fluid state are skipped, and getEntryList
        // reads only the keys.
        Map<Integer, Float> retCervicalMap = new HashMap<>();

        for(DataEntryEntity entity : dataMap.second) {
            if(entity.cervicalFluidState != null &&  entity.cervicalFluidState == ItemUtils.CERVICAL_FLUID_STATE.DRY) {
                retCervicalMap.put(CalendarUtils.getDayForSelectedDate(new Date(entity.date), true), yMin);
            }
        }
        return getEntryList(context, retCervicalMap, dataMap, yMin);
    }

    private static ArrayList<Entry> getEntryList(Context context, Map<Integer, Float> retCervicalMap,
                                                Pair<List<PeriodEntity>, List<DataEntryEntity>> dataMap, float yMin) {
        ArrayList<Entry> entryArrayList = new ArrayList<>();

        // The fertile list is recomputed for each cervical set; the startDate of its first element
        // sets the lower limit, so an empty combined fertile list makes get(0) throw.
        List<PeriodEntity> predictedEntityList = PeriodUtils.getPredictedPeriodEntityList(context, dataMap.first);
        List<PeriodEntity> fertileEntityList = PeriodUtils.getCombinedFertileEntityList(context, dataMap.first, predictedEntityList);
        long minDate = fertileEntityList.get(0).startDate;

        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(minDate);
        // Only days from the first fertile window onwards are plotted
        int day = CgUtils.MAX_DAYS
                - CalendarUtils.getDayForSelectedDate(calendar.getTime(), false);
        // i runs from that start up to MAX_DAYS inclusive and is matched against key MAX_DAYS - i;
        // with a start index of 20, keys 20 down to 0 are checked, and a hit at key 7 plots at x =
        // MAX_DAYS - 7.5.
        for(int i = day; i <= CgUtils.MAX_DAYS; i++) {
            if(retCervicalMap.containsKey(CgUtils.MAX_DAYS - i)) {
                entryArrayList.add(new Entry(i - 0.5f, yMin));
            }
        }
        return entryArrayList;
    }

    private static ArrayList<Entry> setCervicalStickyDataEntries(Context context,
                                 Pair<List<PeriodEntity>, List<DataEntryEntity>> dataMap, float yMin) {
        Map<Integer, Float> retCervicalMap = new HashMap<>();

        // Same as the dry builder, but for STICKY.
        for(DataEntryEntity entity : dataMap.second) {
            if(entity.cervicalFluidState != null &&  entity.cervicalFluidState == ItemUtils.CERVICAL_FLUID_STATE.STICKY) {
                retCervicalMap.put(CalendarUtils.getDayForSelectedDate(new Date(entity.date), true), yMin);
            }
        }
        return getEntryList(context, retCervicalMap, dataMap, yMin);
    }

    private static ArrayList<Entry> setCervicalEggDataEntries(Context context,
                                 Pair<List<PeriodEntity>, List<DataEntryEntity>> dataMap, float yMin) {
        Map<Integer, Float> retCervicalMap = new HashMap<>();

        // Same as the dry builder, but for EGG.
        for(DataEntryEntity entity : dataMap.second) {
            if(entity.cervicalFluidState != null &&  entity.cervicalFluidState == ItemUtils.CERVICAL_FLUID_STATE.EGG) {
                retCervicalMap.put(CalendarUtils.getDayForSelectedDate(new Date(entity.date), true), yMin);
            }
        }
        return getEntryList(context, retCervicalMap, dataMap, yMin);
    }


    /**
     * Period points come straight from dataMap.first, excluding pregnancy dates, with no predicted
     * periods and no fertile-window limit; yMin here is the entryY height from bindData.
     */
    private static ArrayList<Entry> setDataEntries(Pair<List<PeriodEntity>, List<DataEntryEntity>> dataMap, float yMin) {
        ArrayList<Entry> entryArrayList = new ArrayList<>();

        List<Date> periodDates = PeriodUtils.getDatesInPeriodEntityListExcludingPregnancy(dataMap.first);

        // Unlike getEntryList, x is i - 0.5, where i is the index passed to getDateForSelectedDay,
        // over 0 to MAX_DAYS inclusive; a match again relies on Date.equals, i.e. the same
        // millisecond value.
        for(int i = 0; i <= CgUtils.MAX_DAYS; i++) {
            final Date date = CalendarUtils.getDateForSelectedDay(i, false).getTime();
            if(periodDates.contains(date)) {
                Entry entry = new Entry(i - 0.5f, yMin);
                entryArrayList.add(entry);
            }

        }
        return entryArrayList;
    }
}
