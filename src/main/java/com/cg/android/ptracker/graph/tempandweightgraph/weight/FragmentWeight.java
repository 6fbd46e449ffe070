/*
 * Shows a line chart of weight per day, with period markers behind it, in a fragment that starts a
 * loader and builds the chart when the data arrives. onCreateView shows only the progress bar and
 * calls initLoader. onLoadFinished turns the data entries into a map from day index to weight and
 * calls populateGraph, or clears the chart when the map is empty. populateGraph sets up the axes,
 * calls getYMinAndYMax on the weight data set to fill the yMin and yMax fields, then passes those
 * bounds to the period data sets, so that order must be kept.
 */
package com.cg.android.ptracker.graph.tempandweightgraph.weight;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.cg.android.ptracker.graph.tempandweightgraph.PeriodTempWeightBindData;
import com.cg.android.ptracker.graph.tempandweightgraph.TempWeightBindData;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentWeight extends Fragment
        implements LoaderManager.LoaderCallbacks<Pair<List<PeriodEntity>, List<DataEntryEntity>>> {

    private static final String TAG = FragmentWeight.class.getSimpleName();

    private TextView txtYAxis;
    private View view;
    private SharedPreferences sharedPreferences;
    private LineChart mChart;
    /**
     * These defaults apply until getYMinAndYMax sets them. The fields keep their last values
     * between loads if no data set is labelled "TempWeight Data".
     */
    float yMin = 0;
    float yMax = 100.0f;
    ContentLoadingProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_temp_graph, container, false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        mChart = (LineChart) view.findViewById(R.id.chart);
        txtYAxis = (TextView) view.findViewById(R.id.txtYAxis);
        progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);

        mChart.setVisibility(View.GONE);
        txtYAxis.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        // Id 2 names this loader within the fragment's LoaderManager. Calling initLoader again
        // reuses an existing loader with that id instead of creating a new one.
        getLoaderManager().initLoader(2, null, this);

        return view;
    }

    @Override
    public Loader<Pair<List<PeriodEntity>, List<DataEntryEntity>>> onCreateLoader(int i, Bundle bundle) {
        return new DataEntryEntityWeightListLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<Pair<List<PeriodEntity>, List<DataEntryEntity>>> loader,
                               Pair<List<PeriodEntity>, List<DataEntryEntity>> data) {

        // The views are swapped back on every result, even an empty one, so the progress bar never
        // stays up after a load.
        progressBar.setVisibility(View.GONE);
        mChart.setVisibility(View.VISIBLE);
        txtYAxis.setVisibility(View.VISIBLE);

        // If no entry has a positive weight, the chart is cleared.
        if (getWeightData(data.second).size() > 0) {
            // getWeightData builds a new map on each call, so the map tested above and the one
            // passed here are separate but equal.
            populateGraph(getWeightData(data.second), data);
        } else {
            // reset chart
            mChart.setData(null);
            mChart.invalidate();
        }
    }

    @Override
    public void onLoaderReset(Loader<Pair<List<PeriodEntity>, List<DataEntryEntity>>> loader) {

    }

    private void populateGraph(Map<Integer, Float> dataMap, Pair<List<PeriodEntity>, List<DataEntryEntity>> data) {

        // no description text
        mChart.setDescription("");
        txtYAxis.setText(getResources().getString(R.string.string_weight));

        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDrawGridBackground(false);
        mChart.setDrawGridBackground(false);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleXEnabled(true);
        mChart.setScaleYEnabled(false);

        /*
         * X axis
         */
        XAxis xAxis = mChart.getXAxis();

        xAxis.setAxisLineWidth(getResources().getDimension(R.dimen.line_axis_width));
        xAxis.setDrawGridLines(true);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1.0f);
        // Days are whole x values, and the extra 0.5 leaves half a day of room after the last day,
        // MAX_DAYS.
        xAxis.setAxisMaxValue(CgUtils.MAX_DAYS + 0.5f);

        xAxis.setValueFormatter(new AxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The x value is a day index, truncated to an int and changed back into a calendar
                // date for the label.
                Calendar calendar = CalendarUtils.getDateForSelectedDay((int) value, false);
                return CgUtils.getDateStringFormat(calendar.getTime());
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        /*
         * Y axis
         */
        YAxis yAxis = mChart.getAxisLeft();
        yAxis.setAxisLineWidth(getResources().getDimension(R.dimen.line_axis_width));
        yAxis.setSpaceTop(0);

        mChart.getLegend().setEnabled(false);
        mChart.setDrawBorders(true);
        mChart.setBorderWidth(getResources().getDimension(R.dimen.line_axis_width));
        mChart.setBorderColor(xAxis.getAxisLineColor());

        //data
        // Weight data
        ArrayList<ILineDataSet> weightDataSets =
                TempWeightBindData.bindData(getContext(), dataMap, true);
        for (ILineDataSet dataSet : weightDataSets) {
            // Only the data set with this exact label sets the y range. Other sets from bindData
            // do not change yMin or yMax.
            if (dataSet.getLabel().equals("TempWeight Data")) {
                // calculate the yMin and yMax value
                getYMinAndYMax(dataSet);
            }
        }

        // period data
        ArrayList<ILineDataSet> dataSets = PeriodTempWeightBindData.bindLineData(getContext(), data,
                2, yMin, yMax);


        // Period data sets are added first and the weight data sets after them.
        LineData newData = new LineData();

        for (ILineDataSet dataSet : dataSets) {
            newData.addDataSet(dataSet);
        }

        for (ILineDataSet dataSet : weightDataSets) {
            newData.addDataSet(dataSet);
        }

        mChart.setData(newData);
        // The next setAxisMinValue(yMin) call on the same left axis replaces this zero.
        mChart.getAxisLeft().setAxisMinValue(0.0f);

        yAxis.setDrawLimitLinesBehindData(true);
        yAxis.setAxisMinValue(yMin);
        yAxis.setAxisMaxValue(yMax);
        yAxis.setGranularityEnabled(true);
        yAxis.setGranularity(0.1f);
        yAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Whole values print without decimals and others with one decimal, so 72.0 shows
                // as "72" and 72.5 as "72.5".
                return ((value % 1) == 0) ? String.valueOf((int) value) : String.format("%.1f", value);
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        mChart.getAxisRight().setEnabled(false);

        // show only 8 days in start
        mChart.setVisibleXRange(8, 8);

        // The view starts at the newest day, MAX_DAYS, and with the 8-day range set above it shows
        // only the latest days at first.
        mChart.centerViewTo(CgUtils.MAX_DAYS, 100.0f, YAxis.AxisDependency.LEFT);
    }

    /**
     * Sets the yMin and yMax fields from the data set's own range. There are three cases: a flat
     * line at zero, a flat line elsewhere, and a real range.
     */
    public void getYMinAndYMax(ILineDataSet tempLineData) {
        if (tempLineData.getYMin() == tempLineData.getYMax()) {
            if (tempLineData.getYMin() == 0 && tempLineData.getYMax() == 0) {
                CgUtils.showLog(TAG, "Both YMin and YMax are 0");
                yMin = 0;
                yMax = 100;
            } else {
                CgUtils.showLog(TAG, "Both YMin and YMax are same but not 0");
                // A flat line gets 20 units of room on each side, and the bottom is clamped at 0.
                // A flat 60 gives 40 to 80, and a flat 10 gives 0 to 30.
                yMin = Math.max(tempLineData.getYMin() - 20, 0);
                yMax = tempLineData.getYMax() + 20;
            }
        } else {
            // A 5% margin of the range goes on each side. With a minimum of 50 and a maximum of
            // 70, the buffer is 1 and the axis runs from 49 to 71.
            float buffer = (tempLineData.getYMax() - tempLineData.getYMin()) * 0.05f;

            yMin = tempLineData.getYMin() - buffer;
            yMax = tempLineData.getYMax() + buffer;
        }
    }


    private Map<Integer, Float> getWeightData(List<DataEntryEntity> dataEntryEntityList) {

        Map<Integer, Float> retWeightMap = new HashMap<>();
        // The stored unit choice, 0 when no choice is saved, decides how each stored weight is
        // converted before plotting.
        int weightType = sharedPreferences.getInt("selected_weight_unit", 0);

        for (DataEntryEntity entity : dataEntryEntityList) {
            float weightVal = CgUtils.getWeightValue(weightType, entity.weight, false);
            // Entries whose converted weight is zero or less are left out, so an empty map means
            // nothing to plot.
            if (weightVal > 0) {
                // The key counts back from MAX_DAYS by the day number of the entry's date, so it
                // matches the x axis. When two entries map to the same day, the later one in the
                // list replaces the earlier one.
                retWeightMap.put(CgUtils.MAX_DAYS
                        - CalendarUtils.getDayForSelectedDate(new Date(entity.date), true), weightVal);
            }

        }

        return retWeightMap;
    }

}
