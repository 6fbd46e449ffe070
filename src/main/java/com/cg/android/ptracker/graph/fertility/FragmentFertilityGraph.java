/*
 * Shows the fertility chart: temperatures, an ovulation line and period markers on one
 * CombinedChart whose x axis counts days and whose labels are days within each cycle. onCreateView
 * starts a loader; onLoadFinished stores the result in GraphActivity's static lists, shows the
 * chart and calls populateGraph. populateGraph sets the x range from the earliest period or
 * reading up to the last predicted period. It works out yMin and yMax from the temperature set
 * before building the ovulation and period data that use them. It also adds a limit line for each
 * non-pregnant period start and keeps those dates in startDateList for the x-axis label formatter.
 */
package com.cg.android.ptracker.graph.fertility;

import android.app.AlarmManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.graph.GraphActivity;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FragmentFertilityGraph extends Fragment implements LoaderManager
        .LoaderCallbacks<Pair<List<PeriodEntity>, List<DataEntryEntity>>> {

    private static final String TAG = FragmentFertilityGraph.class.getSimpleName();

    /**
     * Cycle boundaries as x positions, built in populateGraph and read by getValue.
     */
    List<Integer> dayNumbers = new ArrayList<>();
    /**
     * Limit-line dates for past and predicted periods, each one day before a period start, sorted
     * newest first. The x-axis formatter reads this list while the chart draws.
     */
    List<Date> startDateList = new ArrayList<>();

    int firstDay;
    /**
     * These bounds are used when no "Temperature" set exists; otherwise getYMinAndYMax replaces
     * them.
     */
    float yMin = 0f;
    float yMax = 100f;

    private View view;
    private CombinedChart mChart;
    private TextView txtYAxis;

    ContentLoadingProgressBar progressBar;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_fertility_graph, container, false);

        mChart = (CombinedChart) view.findViewById(R.id.chart);
        txtYAxis = (TextView) view.findViewById(R.id.txtYAxis);
        progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);

        // The chart stays hidden behind the progress bar until the loader delivers data.
        mChart.setVisibility(View.GONE);
        txtYAxis.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        getLoaderManager().initLoader(6, null, this);

        return view;
    }

    @Override
    public Loader<Pair<List<PeriodEntity>, List<DataEntryEntity>>> onCreateLoader(int id, Bundle args) {
        CgUtils.showLog(TAG, "onCreateLoader");
        // The loader produces the pair of period entries and data entries that every later step
        // reads.
        return new DataEntryFertilityListLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<Pair<List<PeriodEntity>, List<DataEntryEntity>>> loader,
                               Pair<List<PeriodEntity>, List<DataEntryEntity>> data) {
        CgUtils.showLog(TAG, "onLoadFinished");

        // Publishes the loaded lists on GraphActivity's static fields so other code can read them.
        if (GraphActivity.allPeriodEntityList == null)
            GraphActivity.allPeriodEntityList = new ArrayList<>();
        GraphActivity.allPeriodEntityList = data.first;

        if (GraphActivity.allDataEntryEntityList == null)
            GraphActivity.allDataEntryEntityList = new ArrayList<>();
        GraphActivity.allDataEntryEntityList = data.second;

        CgUtils.showLog(TAG, "GraphActivity.allPeriodEntityList size: "
                + GraphActivity.allPeriodEntityList.size());
        CgUtils.showLog(TAG, "GraphActivity.allDataEntryEntityList size: "
                + GraphActivity.allDataEntryEntityList.size());

        // The progress bar is swapped for the chart before it is filled.
        progressBar.setVisibility(View.GONE);
        txtYAxis.setVisibility(View.VISIBLE);
        mChart.setVisibility(View.VISIBLE);

        populateGraph(data);
    }

    @Override
    public void onLoaderReset(Loader<Pair<List<PeriodEntity>, List<DataEntryEntity>>> loader) {

    }

    /**
     * Sets up the chart and axes, builds all data sets and applies them. The y bounds must be
     * computed before the ovulation and period data are built.
     */
    private void populateGraph(Pair<List<PeriodEntity>, List<DataEntryEntity>> dataMap) {
        mChart.setDescription("");
        txtYAxis.setText(getResources().getString(R.string.string_temperature));

        mChart.setBackgroundColor(Color.WHITE);

        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        // The line sets are drawn first, so the scatter period markers appear on top of them.
        mChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.SCATTER
        });

        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleXEnabled(true);
        // Only horizontal zoom is allowed, so the y bounds set below stay fixed.
        mChart.setScaleYEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setAxisLineWidth(getResources().getDimension(R.dimen.line_axis_width));
        xAxis.setDrawGridLines(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1);

        long periodMinDate = dataMap.first.get(dataMap.first.size() - 1).startDate;
        // The x range starts one day before the earliest period start; this throws if the period
        // list is empty.
        long minDate = periodMinDate - AlarmManager.INTERVAL_DAY;

        // Same search as in FertilityTempBindData: the earliest reading above -18, converted to
        // local time, wins if it is before the period start.
        long tempMinDate = CalendarUtils.getDateForSelectedDay(CgUtils.MAX_DAYS, true)
                .getTimeInMillis();
        for (DataEntryEntity dataEntryEntity : dataMap.second) {
            if (dataEntryEntity.temperature > -18) {
                if (dataEntryEntity.date < tempMinDate) {
                    tempMinDate = dataEntryEntity.date;
                }
            }
        }

        tempMinDate = ReminderUtils.convertFromUTCToLocal(tempMinDate);
        if (periodMinDate > tempMinDate) {
            minDate = tempMinDate;
        }

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(minDate);
        // For example, if getDayForSelectedDate returns 90 for minDate, the axis starts at
        // MAX_DAYS - 91.
        int day = CgUtils.MAX_DAYS -
                CalendarUtils.getDayForSelectedDate(calendar.getTime(), false) - 1;
        xAxis.setAxisMinValue(day);

        int daysToBeAdded;
        List<PeriodEntity> listPredicted = PeriodUtils.getPredictedPeriodEntityList(getContext(),
                dataMap.first);
        // The end is the day count for the last predicted period's end date, negated, so the axis
        // stops at MAX_DAYS plus that many days. With no predictions the constant -300 is negated,
        // giving MAX_DAYS + 300.
        if (listPredicted.size() > 0) {
            long maxDate = listPredicted.get(listPredicted.size() - 1).endDate;
            Calendar endCalendar = Calendar.getInstance(TimeZone.getDefault());
            endCalendar.setTimeInMillis(maxDate);
            daysToBeAdded = CalendarUtils.getDayForSelectedDate(endCalendar.getTime(), false);
        } else {
            daysToBeAdded = -300;
        }
        daysToBeAdded = -daysToBeAdded;
        xAxis.setAxisMaxValue(CgUtils.MAX_DAYS + daysToBeAdded);

        // For DayNumbers
        List<Integer> periodCycleValues = new ArrayList<>();

        for (PeriodEntity periodEntity : dataMap.first) {
            periodCycleValues.add(periodEntity.cycle);
        }
        for (Integer integer : periodCycleValues) {
            CgUtils.showLog(TAG, "cycles: " + integer);
        }

        // The first boundary is the x position of the last period entity's start date.
        firstDay = CgUtils.MAX_DAYS -
                CalendarUtils.getDayForSelectedDate(new Date(dataMap.first.get(dataMap.first.size() - 1).startDate), false);

        // The cycles are reversed so they run in the opposite order to the period list. Each one
        // is added to the running position, and a cycle of 0 uses the default cycle length. For
        // example, a start at 10 with cycles 28 and 30 gives 10, 38, 68.
        Collections.reverse(periodCycleValues);
        dayNumbers.add(firstDay);
        for (Integer cycleValue : periodCycleValues) {
            if (cycleValue != 0) {
                firstDay = firstDay + cycleValue;
            } else {
                firstDay = firstDay + PeriodUtils.getPeriodCycle(getActivity());
            }
            dayNumbers.add(firstDay);
        }

        // Twelve more boundaries, each one default cycle apart, cover the future part of the axis.
        for (int i = 0; i < 12; i++) {
            firstDay = firstDay + PeriodUtils.getPeriodCycle(getActivity());
            dayNumbers.add(firstDay);
        }

        CgUtils.showLog(TAG, "dayNumbers size: " + dayNumbers.size());
        for (Integer integer : dayNumbers) {
            CgUtils.showLog(TAG, "dayNumbers: " + integer);
        }

        // Labels each x value with a day number within its cycle, using startDateList, which is
        // filled further down before the chart is drawn.
        xAxis.setValueFormatter(new AxisValueFormatter(){
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                Calendar calendar = CalendarUtils.getDateForSelectedDay((int) value, false);

                Date current = calendar.getTime();
                // Throws if startDateList is empty when a label is drawn.
                Date startDate = startDateList.get(0);

                // Because the list is newest first, this picks the newest limit date strictly
                // before the labelled day.
                for(Date date: startDateList){
                    if (current.getTime() > date.getTime()) {
                        startDate = date;
                        break;
                    }
                }

                // If the labelled day is earlier than every limit date, it is counted from the
                // oldest one.
                if (current.getTime() < startDate.getTime()) {
                    startDate = startDateList.get(startDateList.size() - 1);
                }

                // Whole days, truncated. Limit dates are one day before a period start, so a
                // period's first day is labelled 1 when both times share the time of day.
                int cycleDay = (int)((current.getTime() - startDate.getTime())/AlarmManager
                        .INTERVAL_DAY);

                return String.valueOf(cycleDay);
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        YAxis yAxis = mChart.getAxisLeft();
        yAxis.setGranularityEnabled(true);
        yAxis.setGranularity(0.1f);
        yAxis.setSpaceTop(0f);

        yAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Whole values show without decimals and others with one digit. For example, 98.0
                // gives "98" and 97.4 gives "97.4"; the format uses the default locale's decimal
                // separator.
                return value % 1 == 0 ? String.valueOf((int)value)
                        : String.format("%.1f", value);
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        yAxis.setAxisLineWidth(getResources().getDimension(R.dimen.line_axis_width));
        yAxis.setDrawLimitLinesBehindData(true);

        // Temperature Lines

        for (ILineDataSet dataSet : FertilityTempBindData.bindData(getContext(),
                dataMap, daysToBeAdded)) {
            // This first pass only measures the temperature set to find the y bounds; its data
            // sets are not added to the chart.
            if (dataSet.getLabel().equals("Temperature")) {
                getYMinAndYMax(dataSet);
            }
        }

        // The ovulation line needs the bounds just computed, which is why the measuring pass runs
        // first.
        LineData tempLineData = new LineData(FertilityOvulationBindData.bindLineData(getContext(), dataMap, daysToBeAdded, yMin, yMax));

        // A second call builds new sets that are added to the same LineData after the ovulation
        // sets.
        for (ILineDataSet dataSet : FertilityTempBindData.bindData(getContext(),
                dataMap, daysToBeAdded)) {
            tempLineData.addDataSet(dataSet);
        }

        // Period Circles

        ScatterData periodBubbleData = FertilityPeriodBindData.bindData(getContext(), dataMap, yMin, yMax);

        // Combine all and display in graph
        CombinedData combinedData = new CombinedData();
        combinedData.setData(tempLineData);
        combinedData.setData(periodBubbleData);

        // The list is refilled on each pass, first with past and then with predicted period dates,
        // and then ordered newest first as the formatter expects.
        startDateList.clear();
        startDateList.addAll(setLimitLines(xAxis, dataMap.first, true));

        List<PeriodEntity> predictedList = PeriodUtils.getPredictedPeriodEntityList(getContext(),
                dataMap.first);
        startDateList.addAll(setLimitLines(xAxis, predictedList, false));

        Collections.sort(startDateList);
        Collections.reverse(startDateList);

        mChart.setDrawBorders(true);
        mChart.setBorderWidth(getResources().getDimension(R.dimen.line_axis_width));
        mChart.setBorderColor(xAxis.getAxisLineColor());
        mChart.getAxisRight().setEnabled(false);
        mChart.animateX(getResources().getInteger(android.R.integer.config_shortAnimTime), Easing
                .EasingOption.EaseInCubic);

        // A fixed 28-unit window with 28 labels; granularity 0.5 lets labels fall on the half-day
        // points where readings sit.
        mChart.setVisibleXRange(28, 28);
        xAxis.setGranularity(0.5f);
        xAxis.setLabelCount(28);
        // The initial view is centred on x = MAX_DAYS.
        mChart.centerViewTo(CgUtils.MAX_DAYS, 100, YAxis.AxisDependency.LEFT);

        mChart.setData(combinedData);
        mChart.getLegend().setEnabled(false);

        // The y bounds are applied after the data is set.
        yAxis.setAxisMinValue(yMin);
        yAxis.setAxisMaxValue(yMax);
        yAxis.setSpaceBottom(0f);

        mChart.invalidate();
    }

    /**
     * With a flat set at zero the bounds are 0..100. With a flat nonzero set they are ±20, floored
     * at 0: a single 36.5 gives 16.5..56.5. Otherwise 15% of the range is added on each side,
     * floored at -200: 36.2..37.2 gives 36.05..37.35.
     */
    public void getYMinAndYMax(ILineDataSet tempLineData) {
        if (tempLineData.getYMin() == tempLineData.getYMax()) {

            if (tempLineData.getYMin() == 0
                    && tempLineData.getYMax() == 0) {
                CgUtils.showLog(TAG, "Both YMin and YMax are 0");
                yMin = 0;
                yMax = 100f;
            } else {
                CgUtils.showLog(TAG, "Both YMin and YMax are same but not 0");
                yMin = Math.max((tempLineData.getYMin() - 20f), 0f);
                yMax = tempLineData.getYMax() + 20f;
            }
        } else {
            float buffer = (tempLineData.getYMax() - tempLineData.getYMin()) * 0.15f;
            yMin = Math.max((tempLineData.getYMin() - buffer), -200f);
            yMax = tempLineData.getYMax() + buffer;
        }
    }

    /**
     * Adds a vertical limit line for each non-pregnant period and returns the dates it used.
     */
    public List<Date> setLimitLines(XAxis axis, List<PeriodEntity> pastPeriodList,
                                            boolean isPastPeriodList) {

        List<Date> retDateList = new ArrayList<>();

        for (PeriodEntity entity : pastPeriodList) {
            if (!entity.isPregnant) {
                Date date = new Date();
                // The line sits one day before the period start; the same date is returned as the
                // cycle start.
                date.setTime(entity.startDate - AlarmManager.INTERVAL_DAY);
                retDateList.add(date);

                SimpleDateFormat labelFormat = new SimpleDateFormat("MMM d,yyyy");
                String label = labelFormat.format(date);

                // In the past list, the entry that makes the date count equal the list size shows
                // its real start date as its label. This happens only for the last entry and only
                // when no pregnant entries were skipped.
                if (isPastPeriodList && retDateList.size() == pastPeriodList.size()) {
                    Date newDate = new Date(date.getTime() + AlarmManager.INTERVAL_DAY);
                    label = labelFormat.format(newDate);
                }

                // The x position uses the same MAX_DAYS-minus-day-count mapping as the rest of the
                // chart.
                LimitLine limitLine = new LimitLine(CgUtils.MAX_DAYS -
                        CalendarUtils.getDayForSelectedDate(date, false), label);
                limitLine.setLineColor(getContext().getResources().getColor(R.color.black_overlay));
                limitLine.setLineWidth(2f);
                limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                limitLine.setTextSize(8f);
                limitLine.setTextColor(getContext().getResources().getColor(R.color.pregnancy_pink));

                axis.addLimitLine(limitLine);
            }
        }

        return retDateList;
    }

    /**
     * Returns the distance from the greatest boundary in dayNumbers that is not above value. With
     * boundaries 10, 38, 66, the value 45 gives "7", 38 gives "0" and 5 gives "-5". This throws if
     * dayNumbers is empty.
     */
    public String getValue(int value) {

        int retVal = 0;
        int threshold = dayNumbers.get(0);

        for (Integer integer : dayNumbers) {
            if (value >= integer) {
                threshold = integer;
            } else {
                break;
            }
        }

        if (value == threshold) {
            retVal = 0;
        }

        if (value > threshold) {
            retVal = value - threshold;
        } else if (value < threshold) {
            for (Integer integer : dayNumbers) {
                if (value >= integer) {
                    threshold = integer;
                } else {
                    break;
                }
            }
            retVal = value - threshold;
        }

        return String.valueOf(retVal);
    }

}
