/*
 * Shows a temperature line chart with period-day bands behind it. onCreateView hides the chart,
 * shows a progress bar and starts loader 1, a DataEntryEntityTempListLoader. onLoadFinished turns
 * the temperature entries into a map of day index to value in the user's chosen unit. If any
 * entries pass the cutoff, populateGraph builds the chart; otherwise the chart is cleared. Inside
 * populateGraph the yMin and yMax fields must be computed from the temperature dataset before the
 * period datasets are built, because the bands are placed relative to that range.
 */
package com.cg.android.ptracker.graph.tempandweightgraph.temperature;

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
import com.github.mikephil.charting.components.Legend;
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

public class FragmentTemperature extends Fragment implements LoaderManager.LoaderCallbacks<Pair<List<PeriodEntity>, List<DataEntryEntity>>> {

    private final static String TAG = FragmentTemperature.class.getSimpleName();
    ContentLoadingProgressBar progressBar;
    private View view;
    private LineChart mChart;
    private SharedPreferences sharedPreferences;
    private TextView txtYAxis;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_temp_graph, container, false);
        mChart = (LineChart) view.findViewById(R.id.chart);
        txtYAxis = (TextView) view.findViewById(R.id.txtYAxis);
        progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        mChart.setVisibility(View.GONE);
        txtYAxis.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // initLoader with id 1 reuses an existing loader of that id, if there is one, instead of
        // creating a new one.
        getLoaderManager().initLoader(1, null, this);

        return view;
    }

    private void populateGraph(Map<Integer, Float> dataMap, Pair<List<PeriodEntity>, List<DataEntryEntity>> data) {
        mChart.setDescription("");
        txtYAxis.setText(getResources().getString(R.string.string_temperature));

        // background color
        mChart.setBackgroundColor(Color.WHITE);

        mChart.setDrawGridBackground(false);

        mChart.setDrawGridBackground(false);
        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleXEnabled(true);
        // Only horizontal zoom is allowed, so the fixed y range set below is not changed by the
        // user.
        mChart.setScaleYEnabled(false);

        XAxis xAxis = mChart.getXAxis();

        xAxis.setAxisLineWidth(getResources().getDimension(R.dimen.line_axis_width));
        xAxis.setDrawGridLines(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String dateString = "";
                // Values past MAX_DAYS, such as the extra half day of axis padding, get an empty
                // label. Other values are passed as a day number to CalendarUtils and shown as a
                // date.
                if (value > CgUtils.MAX_DAYS) {
                    dateString = "";
                } else {
                    Calendar selectedDate = CalendarUtils.getDateForSelectedDay((int) value, false);
                    dateString = CgUtils.getDateStringFormat(selectedDate.getTime());
                }
                return dateString;
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        YAxis yAxis = mChart.getAxisLeft();
        yAxis.setAxisLineWidth(getResources().getDimension(R.dimen.line_axis_width));
        yAxis.setSpaceTop(0);
        yAxis.setSpaceBottom(0);
        yAxis.setGranularityEnabled(true);
        yAxis.setGranularity(0.1f);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        yAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Whole values print without decimals, so 37.0 becomes "37", and others print with
                // one decimal, so 36.8 becomes "36.8". String.format uses the default locale, so
                // the decimal separator can be a comma.
                if (value % 1 == 0) {
                    return String.valueOf((int) value);
                } else {
                    return String.format("%.1f", value);
                }
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        mChart.setDrawBorders(true);
        mChart.setBorderWidth(getResources().getDimension(R.dimen.line_axis_width));
        mChart.setBorderColor(xAxis.getAxisLineColor());

        ArrayList<ILineDataSet> tempDataSets = TempWeightBindData.bindData(getContext(), dataMap, false);

        // Only the real data set is used to set the range, so the -19 placeholder cannot pull yMin
        // down.
        for (ILineDataSet tempLineData : tempDataSets){
            if(tempLineData.getLabel().equals("TempWeight Data")){
                getYMinAndYMax(tempLineData);
            }
        }

        // The period sets go into the chart before the temperature sets, so they come first in the
        // chart's dataset order.
        ArrayList<ILineDataSet> dataSets = PeriodTempWeightBindData.bindLineData(getContext(), data, 1, yMin, yMax);

        LineData newData = new LineData();
        for (ILineDataSet lineData : dataSets) {
            newData.addDataSet(lineData);
        }
        for (ILineDataSet lineData : tempDataSets){
            newData.addDataSet(lineData);
        }

        // The axis is fixed to the computed range, which also leaves the -19 placeholder points
        // outside the visible area.
        yAxis.setAxisMinValue(yMin);
        yAxis.setAxisMaxValue(yMax);

        mChart.setData(newData);

        // The extra half day keeps the last day's point from sitting on the right border.
        xAxis.setAxisMaxValue(CgUtils.MAX_DAYS + 0.5f);

        yAxis.setDrawLimitLinesBehindData(true);

        mChart.getAxisRight().setEnabled(false);

        // limit the number of visible entries
        mChart.setVisibleXRange(8, 8);
        // The view is centred on the last day, so the most recent part of the 8-day window is
        // shown first.
        mChart.centerViewTo(CgUtils.MAX_DAYS, 100, YAxis.AxisDependency.LEFT);

        l.setForm(Legend.LegendForm.LINE);
    }

    /**
     * These defaults (0 to 100) are used until getYMinAndYMax runs, and the fields keep their last
     * values across calls.
     */
    float yMin = 0f;
    float yMax = 100f;

    public void getYMinAndYMax(ILineDataSet tempLineData){
        // There are three cases. If every value is 0, the range becomes 0 to 100. If every value
        // is 36.5, the range becomes 16.5 to 56.5, and yMin is never allowed below 0. If values
        // span 36.2 to 37.4, a 5% buffer of 0.06 gives a range of 36.14 to 37.46.
        if(tempLineData.getYMin() == tempLineData.getYMax()){
            if (tempLineData.getYMin() == 0.0f && tempLineData.getYMax() == 0.0f) {
                CgUtils.showLog(TAG,"Both YMin and YMax are 0");
                yMin = 0f;
                yMax = 100f;
            }else{
                CgUtils.showLog(TAG,"Both YMin and YMax are same but not 0");
                yMin = Math.max(tempLineData.getYMin() - 20f, 0f);
                yMax = tempLineData.getYMax() + 20f;
            }
        }else{
            float buffer = (tempLineData.getYMax() - tempLineData.getYMin() ) * 0.05f;
            yMin = tempLineData.getYMin() - buffer;
            yMax = tempLineData.getYMax() + buffer;
        }
    }

    private Map<Integer, Float> getTemperatureData(List<DataEntryEntity> dataEntryEntityList) {
        Map<Integer, Float> retTemperatureMap = new HashMap<>();
        // The unit index is read from shared preferences, defaulting to 0, and passed straight to
        // CgUtils.getTemperatureValue.
        int tempType = sharedPreferences.getInt("selected_temperature_unit", 0);

        for (DataEntryEntity entity : dataEntryEntityList) {
            float tempVal = CgUtils.getTemperatureValue(tempType, entity.temperature, false);
            // Values at or below -18 are dropped. Keys follow the same x mapping as the period
            // bands. When several entries fall on the same day, the one latest in the list
            // overwrites the others.
            if (tempVal > -18f) {
                retTemperatureMap.put(CgUtils.MAX_DAYS - CalendarUtils.getDayForSelectedDate(new Date(entity.date), true), tempVal);
            }
        }
        return retTemperatureMap;
    }

    @Override
    public Loader<Pair<List<PeriodEntity>, List<DataEntryEntity>>> onCreateLoader(int id, Bundle args) {
        return new DataEntryEntityTempListLoader(getContext());

    }

    @Override
    public void onLoadFinished(Loader<Pair<List<PeriodEntity>, List<DataEntryEntity>>> loader,
                               Pair<List<PeriodEntity>, List<DataEntryEntity>> data) {
        // The progress bar is hidden and the chart shown before deciding whether there is anything
        // to plot.
        mChart.setVisibility(View.VISIBLE);
        txtYAxis.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // When no entry passes the cutoff, including when the entry list is empty, the chart
        // is cleared.
        if (getTemperatureData(data.second).size() > 0) {
            populateGraph(getTemperatureData(data.second), data);
        }else{
            // Clearing the data and invalidating makes the chart redraw with no datasets.
            mChart.setData(null);
            mChart.invalidate();
        }
    }

    @Override
    public void onLoaderReset(Loader<Pair<List<PeriodEntity>, List<DataEntryEntity>>> loader) {

    }
}
