/*
 * Shows a bar chart of how often each mood was recorded over a date range the user picks, with a
 * Caldroid dialog for choosing the start and end dates. The range starts as the week ending today
 * at midnight; tapping either date row flags which end is being edited, paints the current range
 * blue and opens the dialog. A valid pick clears the old highlight, moves one end of the range and
 * restarts loader 4, whose DataEntryEntityMoodListLoader receives the new dates in onCreateLoader.
 * onLoadFinished sorts the moods by title, keeps that order in moodList for the x-axis labels,
 * builds the bars through MoodBindData and paints period days pink in the dialog.
 */
package com.cg.android.ptracker.graph.mood;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodTypeEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class FragmentMoodGraph extends Fragment implements LoaderManager.LoaderCallbacks<Pair<List<PeriodEntity>, Map<MoodTypeEntity, Integer>>>  {

    private View view;
    private static final String TAG = FragmentMoodGraph.class.getSimpleName();

    private BarChart mChart;
    private TextView txtYAxis;
    private TextView txtXAxis;
    private SharedPreferences sharedPreferences;

    /**
     * Moods in the same order as the bars, so the bar at x index i is labelled with
     * moodList.get(i) by the x-axis formatter.
     */
    private List<MoodTypeEntity> moodList = new ArrayList<>();
    Map<MoodTypeEntity, Integer> dataEntryMoodsEntityIntegerMap;

    private TextView txtStartDate;
    private TextView txtEndDate;

    LinearLayout layoutStartDate;
    LinearLayout layoutEndDate;

    /**
     * Replaced by setColorAndMinMaxDates during onCreateView; the click handler, the date listener
     * and the period colours all act on that final instance.
     */
    CaldroidFragment dialogCaldroidFragment;
    Calendar todayCal;
    Calendar startDateCal;
    Calendar endDateCal;

    // Initialize date format
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * Set as a pair by openCaldroidDialog, one true and one false, telling onSelectDate whether a
     * picked date replaces the start or the end.
     */
    boolean setStartDate;
    boolean setEndDate;

    /**
     * Both drawables are created in setColorAndMinMaxDates, which onCreateView runs before any
     * date row can be tapped.
     */
    ColorDrawable blue;
    ColorDrawable backgroundForExistingPeriod;

    ContentLoadingProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Today truncated to local midnight; deselectDates and onLoadFinished compare day values
        // against this exact millisecond value to recognise today.
        todayCal = Calendar.getInstance(TimeZone.getDefault());
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);

        startDateCal = Calendar.getInstance(TimeZone.getDefault());
        endDateCal = Calendar.getInstance(TimeZone.getDefault());

        // Default range: the end is today at midnight and the start is one week earlier, so the
        // 8th back to the 1st counts as eight days in populateGraph.
        endDateCal.setTimeInMillis(todayCal.getTimeInMillis());
        startDateCal.setTimeInMillis(endDateCal.getTimeInMillis());
        startDateCal.add(Calendar.WEEK_OF_YEAR, -1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up first because the calendar setup and the text below write into them.
        view = inflater.inflate(R.layout.fragment_mood_graph, container, false);

        //gather tools
        mChart = (BarChart) view.findViewById(R.id.chart);
        txtYAxis = (TextView) view.findViewById(R.id.txtYAxis);
        txtXAxis = (TextView) view.findViewById(R.id.txtXAxis);

        txtStartDate = (TextView) view.findViewById(R.id.txt_start_date);
        txtEndDate = (TextView) view.findViewById(R.id.txt_end_date);

        layoutStartDate = (LinearLayout) view.findViewById(R.id.layout_start_date);
        layoutEndDate = (LinearLayout) view.findViewById(R.id.layout_end_date);

        progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Loader 4 is started right after this, using the dates set in onCreate; restartLoader in
        // onSelectDate reuses the same id.
        dialogCaldroidFragment = initializeCalendar();

        //call the loader
        getLoaderManager().initLoader(4, null, this);

        // Builds a second dialog that replaces the one just assigned and creates the blue and pink
        // drawables; the listener is attached only after this so it lands on the dialog that is
        // actually shown.
        setColorAndMinMaxDates();

        //add text
        txtStartDate.setTextColor(getActivity().getResources().getColor(R.color.color_selected_date_background));
        txtEndDate.setTextColor(getActivity().getResources().getColor(R.color.color_selected_date_background));
        txtStartDate.setText(dateFormat.format(startDateCal.getTime()));
        txtEndDate.setText(dateFormat.format(endDateCal.getTime()));

        layoutStartDate.setOnClickListener(openCaldroidDialog);
        layoutEndDate.setOnClickListener(openCaldroidDialog);

        dialogCaldroidFragment.setCaldroidListener(listener);

        // The chart and axis captions stay hidden behind the progress bar until onLoadFinished
        // delivers the first result.
        mChart.setVisibility(View.GONE);
        txtYAxis.setVisibility(View.GONE);
        txtXAxis.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        return view;
    }

    View.OnClickListener openCaldroidDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.layout_start_date) {
                setStartDate = true;
                setEndDate = false;
            }
            else if (v.getId() == R.id.layout_end_date) {
                setEndDate = true;
                setStartDate = false;
            }

            // Highlights every day of the current range before the dialog opens, so the user sees
            // what is being edited.
            setBackgroundColorForDates(startDateCal.getTimeInMillis(), endDateCal.getTimeInMillis());
            dialogCaldroidFragment.show(getFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
        }
    };

    CaldroidListener listener = new CaldroidListener() {

        @Override
        public void onSelectDate(Date date, View view) {

            // Perform logic when future date is selected.
            if (date.getTime() > System.currentTimeMillis()) {
                // show error message
                Snackbar.make(view, R.string.string_select_date_before_today, Snackbar.LENGTH_SHORT).show();

            } else if(setEndDate && date.getTime() < startDateCal.getTimeInMillis()) {
                Snackbar.make(view, R.string.string_select_date_after_start_date, Snackbar.LENGTH_SHORT).show();

            }else if(setStartDate && date.getTime() > endDateCal.getTimeInMillis()) {
                Snackbar.make(view, R.string.string_select_date_before_end_date, Snackbar.LENGTH_SHORT).show();

            } else {
                // first deselect prev viewed dates
                deselectDates(startDateCal.getTimeInMillis(), endDateCal.getTimeInMillis());

                // save in corresponding variable
                if (setStartDate) {
                    // deselectDates above ran on the old range, which is why it has to come before
                    // startDateCal or endDateCal is moved.
                    startDateCal.setTimeInMillis(date.getTime());
                    txtStartDate.setText(dateFormat.format(date));
                }
                else if (setEndDate) {
                    endDateCal.setTimeInMillis(date.getTime());
                    txtEndDate.setText(dateFormat.format(date));
                }

                // The x-axis caption is not hidden here; it stays as it was until onLoadFinished
                // sets it again.
                mChart.setVisibility(View.GONE);
                txtYAxis.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // Clearing the data and restarting loader 4 makes onCreateLoader build a new
                // loader with the updated range; the dialog is closed only after the reload has
                // been requested.
                mChart.setData(null);
                getLoaderManager().restartLoader(4, null, FragmentMoodGraph.this);
                dialogCaldroidFragment.dismiss();
            }
        }
    };

    /**
     * Paints each day from s to e blue with white text, stepping one calendar day at a time, then
     * redraws the dialog; with s later than e nothing is painted.
     */
    void setBackgroundColorForDates(long s, long e) {
        while( s <= e) {
            dialogCaldroidFragment.setBackgroundDrawableForDate(blue, new Date(s));

            //set white text for blue colored dates
            dialogCaldroidFragment.setTextColorForDate(R.color.white, new Date(s));

            // Steps one calendar day at a time. The loop covers both ends of the range.
            Calendar next = Calendar.getInstance(TimeZone.getDefault());
            next.setTimeInMillis(s);
            next.add(Calendar.DAY_OF_MONTH, 1);
            s = next.getTimeInMillis();
        }

        //refresh view
        dialogCaldroidFragment.refreshView();
    }

    /**
     * Reverses setBackgroundColorForDates over the same inclusive range: white background and gray
     * text, except the day equal to today's midnight, which gets its blue text back. It does not
     * redraw the dialog itself.
     */
    void deselectDates(long s, long e) {

        while (s <= e) {
            // first set background white
            dialogCaldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.caldroid_white)), new Date(s));

            //set blue color for today
            if(s == todayCal.getTimeInMillis()) {
                dialogCaldroidFragment.setTextColorForDate(R.color.color_selected_date_background, new Date(s));
            } else {
                dialogCaldroidFragment.setTextColorForDate(R.color.caldroid_gray, new Date(s));
            }
            // Adding a calendar day rather than a fixed 24 hours keeps s at local midnight across
            // daylight-saving changes, so the equality test against todayCal can still match.
            Calendar next = Calendar.getInstance(TimeZone.getDefault());
            next.setTimeInMillis(s);
            next.add(Calendar.DAY_OF_MONTH, 1);
            s = next.getTimeInMillis();
        }
    }

    /**
     * Runs for initLoader and for each restartLoader; the range is copied into the loader at
     * creation, so a new range reaches the query only through a restart.
     */
    @Override
    public Loader<Pair<List<PeriodEntity>, Map<MoodTypeEntity, Integer>>> onCreateLoader(int id, Bundle args) {
        DataEntryEntityMoodListLoader loader = new DataEntryEntityMoodListLoader(getContext());
        loader.setStartEndDate(startDateCal.getTimeInMillis(), endDateCal.getTimeInMillis());
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Pair<List<PeriodEntity>, Map<MoodTypeEntity, Integer>>> loader, Pair<List<PeriodEntity>, Map<MoodTypeEntity, Integer>> data) {
        // The captions are shown first and hidden again below when the count map is empty.
        progressBar.setVisibility(View.GONE);
        mChart.setVisibility(View.VISIBLE);
        txtYAxis.setVisibility(View.VISIBLE);
        txtXAxis.setVisibility(View.VISIBLE);

        if(data.second.size() > 0) { //hide graphs if no data exists
            // The sorted map drives both moodList and MoodBindData, so label order and bar order
            // come from iterating the same map.
            dataEntryMoodsEntityIntegerMap = getMoodData(data.second);

            moodList.clear();
            for (Map.Entry<MoodTypeEntity, Integer> entry : dataEntryMoodsEntityIntegerMap.entrySet()) {
                moodList.add(entry.getKey());
            }

            populateGraph(dataEntryMoodsEntityIntegerMap);
        } else if(data.second.size() == 0) {
            //hide Y axis
            txtYAxis.setVisibility(View.GONE);
            txtXAxis.setVisibility(View.GONE);

            mChart.setData(null);
            mChart.invalidate();
        }

        // get period dates
        List<Date> dateList = PeriodUtils.getDatesInPeriodEntityList(data.first);

        // set background pink if that date lies in period
        if( dateList != null) {
            for (Date date : dateList) {
                // Pink overrides any blue or white set earlier for the same day; refreshView below
                // runs only when a list was returned.
                dialogCaldroidFragment.setBackgroundDrawableForDate(backgroundForExistingPeriod, date);

                // set blue color for today
                if(date.getTime() == todayCal.getTimeInMillis())
                    dialogCaldroidFragment.setTextColorForDate(R.color.color_selected_date_background, date);

                    //else set white color for other dates
                else
                    dialogCaldroidFragment.setTextColorForDate(R.color.caldroid_white, date);
            }
            dialogCaldroidFragment.refreshView();
        }
    }

    @Override
    public void onLoaderReset(Loader<Pair<List<PeriodEntity>, Map<MoodTypeEntity, Integer>>> loader) {

    }

    /**
     * Copies the counts into a TreeMap ordered by mood title ignoring case, for example Angry,
     * calm, Happy. Titles equal apart from case count as one key in that map, so only one of those
     * moods remains, holding whichever count was put last.
     */
    private Map<MoodTypeEntity, Integer> getMoodData(Map<MoodTypeEntity, Integer> moodsMap) {
        Map<MoodTypeEntity, Integer> retTemperatureMap = new HashMap<>();
        for (Map.Entry<MoodTypeEntity, Integer> entry : moodsMap.entrySet()) {
            retTemperatureMap.put(entry.getKey(), entry.getValue());
        }

        // sort the Map by keys
        Map<MoodTypeEntity, Integer> sortedByValues = new TreeMap<>(new Comparator<MoodTypeEntity>() {
            @Override
            public int compare(MoodTypeEntity s1, MoodTypeEntity s2) {
                return String.CASE_INSENSITIVE_ORDER.compare(s1.moodTitle, s2.moodTitle);
            }
        });

        sortedByValues.putAll(retTemperatureMap);

        return sortedByValues;
    }

    /**
     * Configures the chart for dragging and x-only zoom, a left y-axis from 0 to 109 in percent,
     * no legend and no right axis, then sets bars at x index 0, 1, 2 and so on whose heights
     * MoodBindData computes as count divided by selected days times 100.
     */
    private void populateGraph(Map<MoodTypeEntity, Integer> dataMap) {
        mChart.setDrawGridBackground(false);

        txtYAxis.setText(getResources().getString(R.string.percent));

        mChart.setDescription("");

        txtXAxis.setText("Moods");

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleXEnabled(true);
        mChart.setScaleYEnabled(false);

        mChart.setDrawValueAboveBar(true);

        mChart.setAutoScaleMinMaxEnabled(true);

        XAxis xAxis = mChart.getXAxis();

        xAxis.setAxisLineWidth(getResources().getDimension(R.dimen.line_axis_width));

        // Set grid for X Axis
        xAxis.setDrawGridLines(true);

        // Set x-axis position bottom
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // set granularity enabled
        xAxis.setGranularityEnabled(true);
        // A granularity of 1 keeps ticks on whole indexes, so each tick maps to at most one mood.
        xAxis.setGranularity(1);

        xAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public int getDecimalDigits() {
                return 0;
            }

            @Override
            public String getFormattedValue(float v, AxisBase axisBase) {
                String moodName = "";
                // Returns an empty label for positions with no mood, such as the padding slots at
                // -1 and at the entry count set below; the cast truncates fractional positions.
                if (v > -1 && moodList.size() > 0 && moodList.size() > v)
                    moodName = moodList.get((int) v).moodTitle;
                return moodName;
            }
        });

        YAxis yAxis = mChart.getAxisLeft();

        yAxis.setAxisLineWidth(getResources().getDimension(R.dimen.line_axis_width));

        yAxis.setDrawLimitLinesBehindData(true);

        yAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public int getDecimalDigits() {
                return 0;
            }

            @Override
            public String getFormattedValue(float v, AxisBase axisBase) {
                // Negative tick values get no label and the rest are truncated to whole numbers.
                return v < 0 ? "" : String.valueOf((int) v);
            }
        });

        // Fixed from 0 to 109 with 10 labels, so the scale does not follow the tallest bar.
        yAxis.setAxisMinValue(0);
        yAxis.setAxisMaxValue(100+9);
        yAxis.setLabelCount(10);//change the axis labels here

        mChart.setDrawBorders(true);
        mChart.setBorderWidth(getResources().getDimension(R.dimen.line_axis_width));
        mChart.setBorderColor(xAxis.getAxisLineColor());
        mChart.getLegend().setEnabled(false);
        mChart.invalidate();

        // Inclusive day count, for example start on the 1st and end on the 8th gives 7 + 1 = 8.
        // Rounding absorbs an hour gained or lost at a daylight-saving change.
        int numOfDaysSelected = (int) (Math.round((endDateCal.getTimeInMillis() - startDateCal.getTimeInMillis()) / (double) (24 * 60 * 60 * 1000)) + 1);

        // numOfDaysSelected is at least 1 while the start stays on or before the end, which
        // onSelectDate enforces.
        BarData tempData = MoodBindData.bindData(getContext(), dataMap, numOfDaysSelected);
        tempData.setBarWidth(0.5f);//50% the bar width occupies

        tempData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                // Shows the percentage and the day count recovered from it, for example 2 days out
                // of 8 gives 25.0% (2); a zero bar gets no label. The int cast truncates the
                // recovered count.
                String res = v == 0.0f? "" : String.format("%.1f", v) + "% (" + (int) (numOfDaysSelected * v / 100.0f) + ")";
                return res;
            }
        });

        tempData.setValueTextSize(10f);
        mChart.setData(tempData);

        // One empty slot on each side: with three moods the axis runs from -1 to 3 and the bars
        // sit at 0, 1 and 2.
        xAxis.setAxisMinValue(-1f);
        xAxis.setAxisMaxValue(tempData.getEntryCount());

        // The visible window is fixed below at 8 x units, so when the moods and padding need more
        // room the chart has to be dragged sideways.
        mChart.setFitBars(true);

        // Hide right y-axis
        mChart.getAxisRight().setEnabled(false);

        //scroll 8 charts width by default
        mChart.setVisibleXRange(8,8);
    }

    /**
     * Builds a Caldroid dialog with swipe, a six-week grid, square cells and the app's calendar
     * theme; colours and date limits are added by the caller.
     */
    private CaldroidFragment initializeCalendar() {
        // init calendar
        CaldroidFragment calendar = new CaldroidFragment();

        Bundle args = new Bundle();

        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", true);
        args.putBoolean("squareTextViewCell", true);
        args.putInt("themeResource", R.style.PTrackerCalendarBaseTheme);

        calendar.setArguments(args);

        return calendar;
    }

    /**
     * Replaces dialogCaldroidFragment with a new dialog, shows today with blue text on white,
     * limits the selectable dates to the span from January 2012 to two years from now and creates
     * the blue and pink drawables used later.
     */
    void setColorAndMinMaxDates() {
        // init calendar
        dialogCaldroidFragment = initializeCalendar();

        // by default set color of today's date blue
        dialogCaldroidFragment.setTextColorForDate(R.color.color_selected_date_background, todayCal.getTime());
        dialogCaldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.caldroid_white)), todayCal.getTime());

        // set min date Calendar.JANUARY, 2012
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.set(2012, 0, 1, 0, 0, 0);
        dialogCaldroidFragment.setMinDate(cal.getTime());

        // set max date 2 years from now
        cal = Calendar.getInstance(TimeZone.getDefault());
        cal.add(Calendar.YEAR, 2);
        dialogCaldroidFragment.setMaxDate(cal.getTime());

        // set the background for dates
        blue = new ColorDrawable(getResources().getColor(R.color.color_selected_date_background));
        backgroundForExistingPeriod = new ColorDrawable(getResources().getColor(R.color.colorPink));
    }
}
