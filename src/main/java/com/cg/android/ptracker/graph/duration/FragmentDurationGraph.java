/*
 * Draws a scrollable bar chart of the duration of each finished period, meaning each entry with a
 * nonzero endDate, labelled by start date. onCreateView either takes
 * GraphActivity.allPeriodEntityList and drops pregnant entries, or starts a loader whose
 * onLoadFinished charts the delivered list without that filtering. Both paths store the list in
 * periodEntityList and pass it to getDurationData, which reverses it in place and maps positions
 * to durations. They then call populateGraph, or clear the chart when the map is empty. The x-axis
 * formatter looks up periodEntityList by bar x value, so the field must stay the reversed list
 * that produced the map.
 */
package com.cg.android.ptracker.graph.duration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.graph.GraphActivity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.home.top.slidingTab.PeriodEntityLoader;
import com.cg.android.ptracker.utils.CgUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentDurationGraph extends Fragment implements LoaderManager.LoaderCallbacks<List<PeriodEntity>> {

    private final static String TAG = FragmentDurationGraph.class.getSimpleName();
    private View view;

    // axis views
    private TextView txtYAxis;
    private BarChart mChart;
    ContentLoadingProgressBar progressBar;
    /**
     * Starts empty and is replaced in onCreateView or onLoadFinished; after getDurationData it is
     * reversed, and the x-axis formatter indexes it by bar x value.
     */
    List<PeriodEntity> periodEntityList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_flow_graph, container, false);
        mChart = (BarChart) view.findViewById(R.id.chart);
        txtYAxis = (TextView) view.findViewById(R.id.txtYAxis);
        progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);
        // The label text is set again in populateGraph; the label stays hidden until at least one
        // bar exists.
        txtYAxis.setText(getResources().getString(R.string.string_duration_header));
        txtYAxis.setVisibility(View.GONE);
        mChart.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        if (GraphActivity.allPeriodEntityList == null) {
            CgUtils.showLog(TAG, "Calling loader for duration graph");
            // Loader id 2 with no arguments; results arrive in onLoadFinished through this
            // fragment's callbacks.
            getLoaderManager().initLoader(2, null, this);
        } else {
            CgUtils.showLog(TAG, "Using  data from GraphActivity");
            List<PeriodEntity> periodEntityListIncludingPregnancy = GraphActivity.allPeriodEntityList;
            CgUtils.showLog(TAG, "periodEntityListIncludingPregnancy: " + periodEntityListIncludingPregnancy.size());
            // Filtering builds a new list, so the in-place reversal in getDurationData does not
            // reorder the list held by GraphActivity.
            periodEntityListIncludingPregnancy = getPeriodEntityListExcludingPregnancy(periodEntityListIncludingPregnancy);
            periodEntityList = periodEntityListIncludingPregnancy;
            CgUtils.showLog(TAG, "periodEntityList size: " + periodEntityList.size());
            // An empty list hides the progress bar and shows an empty chart.
            if (periodEntityList.size() > 0) {
                Map<Integer, Float> map = getDurationData(periodEntityList);
                // Empty when no entry has a nonzero endDate; the chart is then cleared instead of
                // drawn.
                if (map.size() > 0) {
                    progressBar.setVisibility(View.GONE);
                    txtYAxis.setVisibility(View.VISIBLE);
                    mChart.setVisibility(View.VISIBLE);
                    populateGraph(map);
                } else {
                    progressBar.setVisibility(View.GONE);
                    mChart.setVisibility(View.VISIBLE);
                    mChart.setData(null);
                    mChart.invalidate();
                }
            } else {
                progressBar.setVisibility(View.GONE);
                mChart.setVisibility(View.VISIBLE);
                mChart.setData(null);
                mChart.invalidate();
            }
        }
        return view;
    }

    /**
     * Returns a new list of only the non-pregnant entities in their original order; the input is
     * not changed and an empty input gives an empty list.
     */
    public List<PeriodEntity> getPeriodEntityListExcludingPregnancy(List<PeriodEntity> periodEntityListIncludingPregnancy) {
        List<PeriodEntity> retList = new ArrayList<PeriodEntity>();
        for (PeriodEntity periodEntity : periodEntityListIncludingPregnancy) {
            if (!periodEntity.isPregnant) {
                retList.add(periodEntity);
            }
        }
        return retList;
    }

    @Override
    public Loader<List<PeriodEntity>> onCreateLoader(int id, Bundle args) {
        // Called by the LoaderManager for id 2 only when no loader with that id exists yet.
        return new PeriodEntityLoader(getContext(), false);
    }

    @Override
    public void onLoadFinished(Loader<List<PeriodEntity>> loader, List<PeriodEntity> data) {
        // Stored before getDurationData runs, so the reversal there also applies to this field and
        // formatter indices match bar x values.
        // A copy keeps the loader's cached list in its delivered order.
        periodEntityList = new ArrayList<>(data);
        // The loaded data is charted as delivered, with no pregnancy filtering, unlike the
        // GraphActivity path in onCreateView.
        if (data.size() > 0) {
            Map<Integer, Float> map = getDurationData(periodEntityList);
            if (map.size() > 0) {
                progressBar.setVisibility(View.GONE);
                txtYAxis.setVisibility(View.VISIBLE);
                mChart.setVisibility(View.VISIBLE);
                populateGraph(map);
            } else {
                progressBar.setVisibility(View.GONE);
                mChart.setVisibility(View.VISIBLE);
                mChart.setData(null);
                mChart.invalidate();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);
            mChart.setData(null);
            mChart.invalidate();
        }
    }

    /**
     * Left empty; the fragment charts from its own copy in periodEntityList.
     */
    @Override
    public void onLoaderReset(Loader<List<PeriodEntity>> loader) {

    }


    /**
     * Get duration data of all finished periods
     */
    private Map<Integer, Float> getDurationData(List<PeriodEntity> periodEntityList) {
        // Maps each position in the reversed list to that entity's duration, only for entries with
        // a nonzero endDate, so keys can have gaps. Example: [A ended, duration 5; B endDate 0; C
        // ended, duration 4] reverses to [C, B, A] and gives {0: 4.0, 2: 5.0}. A duration of 0
        // still gets a key, and its bar shows no value label.
        Map<Integer, Float> retWeightMap = new HashMap<>();
        // Callers pass the periodEntityList field, so this reversal changes that field; the list's
        // last entry ends up at x = 0.
        Collections.reverse(periodEntityList);
        int len = periodEntityList.size();

        for (int i = 0; i < len; i++) {
            PeriodEntity entity = periodEntityList.get(i);
            if (periodEntityList.get(i).endDate != 0) {
                retWeightMap.put(i, (float) entity.duration);
            }
        }
        return retWeightMap;
    }


    /**
     * Configures interaction, both axes and the border, then builds bar data through
     * DurationBindData and sets it. Expects a non-empty dataMap whose keys are indices into the
     * current periodEntityList.
     */
    private void populateGraph(Map<Integer, Float> dataMap) {
        mChart.setDrawGridBackground(false);
        txtYAxis.setText(getResources().getString(R.string.string_duration_header));
        mChart.setDescription("");
        mChart.setDrawValueAboveBar(true);

        // scaling can now only be done on x- and y-axis separately
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleXEnabled(true);
        // Only horizontal zoom and drag are allowed; with auto-scaling on, the y range follows the
        // bars in view as the user scrolls.
        mChart.setScaleYEnabled(false);
        mChart.setAutoScaleMinMaxEnabled(true);


        XAxis xAxis = mChart.getXAxis();
        xAxis.setAxisLineWidth(getResources().getDimension(R.dimen.line_axis_width));
        xAxis.setDrawGridLines(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f); // one label per period
        xAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // x values outside the list, such as the -1 axis minimum set below, get an empty
                // label.
                if (value < 0 || value >= periodEntityList.size()) {
                    return "";
                }
                String dateString = "";
                // The float is truncated to an index; granularity 1 keeps labels on whole x
                // values. Entries with endDate 0 get no label.
                PeriodEntity entity = periodEntityList.get((int) value);
                if (entity.endDate != 0) {
                    // Uses the device's default time zone, whereas the cycle graph reads startDate
                    // in UTC.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(entity.startDate);
                    dateString = CgUtils.getDateStringFormat(cal.getTime());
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
        yAxis.setDrawLimitLinesBehindData(true);
        yAxis.setSpaceTop(40f);
        // Ticks are at least 1 unit apart, with about 10 labels, since durations are small whole
        // numbers.
        yAxis.setGranularity(1f);
        yAxis.setLabelCount(10);
        yAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return String.valueOf((int) value);
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
        mChart.setDrawBorders(true);
        mChart.setBorderWidth(getResources().getDimension(R.dimen.line_axis_width));
        mChart.setBorderColor(xAxis.getAxisLineColor());
        mChart.getLegend().setEnabled(false);
        mChart.invalidate();

        // Map keys become bar x positions and durations become bar heights, sorted by x.
        BarData tempData = DurationBindData.bindData(getContext(), dataMap);
        tempData.setBarWidth(0.5f);
        tempData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                            ViewPortHandler viewPortHandler) {
                // Zero durations show no number; other values drop any fraction.
                return value == 0.0 ? "" : String.valueOf((int) value);
            }
        });
        tempData.setValueTextSize(10f);
        mChart.setData(tempData);
        mChart.getAxisLeft().setAxisMinValue(0); // avoid gap between min founded value and 0
        mChart.getAxisRight().setEnabled(false);
        // The x range starts at -1 to leave space left of the bar at x = 0. The maximum is the bar
        // count, less one when there are fewer than 8 bars: 5 bars give -1 to 4, and 12 bars give
        // -1 to 12. The bound uses the number of bars, not the highest key.
        xAxis.setAxisMinValue(-1);
        xAxis.setAxisMaxValue(tempData.getEntryCount() < 8 ? tempData.getEntryCount() - 1 : tempData.getEntryCount());
        mChart.setFitBars(true);
        mChart.setVisibleXRange(8f, 8f);  // show 8 bars at a time
    }
}
