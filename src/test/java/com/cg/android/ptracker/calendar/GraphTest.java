/*
 * Tests GraphActivity's charts on data built through AppDriver. completeInitialSetup takes start
 * and end days ago and a fertility flag, logDay edits a day's entry, and logSymptom adds symptom
 * levels to an entry. Each test opens the graphs, either directly through openGraphs or from a
 * landscape CalendarActivity, taps a radio button to pick a chart and reads that chart's data
 * sets. set, xs, moodBars and dayX turn the chart data into labels and x positions for the
 * assertions, and tapDay picks dates on the week calendar that the mood chart's date fields open.
 */
package com.cg.android.ptracker.calendar;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.CalendarActivity;
import com.cg.android.ptracker.activities.GraphActivity;
import com.cg.android.ptracker.adapters.PeriodCalendarRecyclerAdapter;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.fragments.GraphSymptomsFragment;
import com.cg.android.ptracker.model2.CalendarModelDay;
import com.cg.android.ptracker.model2.CalendarModelWeek;
import com.cg.android.ptracker.model.Period;
import com.cg.android.ptracker.model.Symptom;
import com.cg.android.ptracker.model.SymptomLevel;
import com.cg.android.ptracker.utils.SLUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The graphs, on periods logged through the initial setup and days logged as the main screen saves them. */
@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
    }

    private static DBDataSource db() {
        // Taken on each call, after setUp's reset, so every helper uses the current test's
        // instance.
        return DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Logs a symptom at a level on a day: the level is saved under the entry, then the entry. */
    private static void logSymptom(int daysAgo, String name, int level) {
        AppDriver.logDay(daysAgo, entry -> {
            // An entry with an empty id has not been saved yet. It is saved first so the symptom
            // level can point to its id.
            if (entry.get_id().isEmpty()) entry.set_id(db().saveModel(entry));
            SymptomLevel symptomLevel = db().createNewSymptomLevel();
            symptomLevel.setLevel(level);
            // The symptom is looked up by name, so the name must match a stored symptom.
            symptomLevel.setSymptomLevelSymptom(db().getSymptomByName(name).get_id());
            symptomLevel.setSymptomLevelDailyEntry(entry.get_id());
            // The saved level's id is added to the entry's symptom level list.
            entry.getDailyEntrySymptomLevel().add(db().saveModel(symptomLevel));
        });
    }

    private static GraphActivity openGraphs() {
        GraphActivity graph = Robolectric.buildActivity(GraphActivity.class).setup().get();
        // Each open and each tap gets 500 ms of AppDriver.settle before chart data is read.
        AppDriver.settle(Duration.ofMillis(500));
        return graph;
    }

    private static void tap(GraphActivity graph, int id) {
        graph.findViewById(id).performClick();
        AppDriver.settle(Duration.ofMillis(500));
    }

    /**
     * Data sets are matched by exact label; a missing label fails the test with the list of sets
     * in the message.
     */
    private static IDataSet<?> set(List<? extends IDataSet<?>> sets, String label) {
        for (IDataSet<?> set : sets) {
            if (set.getLabel().equals(label)) return set;
        }
        throw new AssertionError("no data set " + label + " in " + sets);
    }

    private static List<Float> xs(IDataSet<?> set) {
        List<Float> xs = new ArrayList<>();
        // x values are collected in entry order, so comparing them with List.of also checks the
        // order.
        for (int i = 0; i < set.getEntryCount(); i++) xs.add(set.getEntryForIndex(i).getX());
        return xs;
    }

    @Test
    public void landscapeCalendarOpensGraphsAndDurationBarsHoldThePeriodsLength() {
        // The period starts three days ago, and fertility is off.
        AppDriver.completeInitialSetup(3, -1, 0);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
                .putExtra("DATE", new Date().getTime());
        // The DATE extra here is the current time in milliseconds, not a midnight.
        ActivityController<CalendarActivity> calendar = Robolectric.buildActivity(CalendarActivity.class, open).setup();
        AppDriver.awaitBackground(Duration.ofSeconds(20));
        // Switching to landscape and passing the configuration change to the calendar makes it
        // start GraphActivity. The started intent is taken from the shadow and started through
        // AppDriver.
        RuntimeEnvironment.setQualifiers("+land");
        calendar.configurationChange();
        Intent next = shadowOf(calendar.get()).getNextStartedActivity();
        assertEquals(GraphActivity.class.getName(), next.getComponent().getClassName());

        GraphActivity graph = (GraphActivity) AppDriver.start(next);
        AppDriver.settle(Duration.ofMillis(300));
        // Fertility is off: its graph is neither shown nor offered.
        assertNull(graph.getPeriodFragment());
        assertEquals(View.GONE, graph.findViewById(R.id.fertilityRadioButton).getVisibility());
        tap(graph, R.id.durationRadioButton);

        // One bar: the running period, from three days ago through today.
        BarData data = graph.getDurationFragment().getChart().getData();
        assertEquals(1, data.getDataSetByIndex(0).getEntryCount());
        // Four days: the three days before today, plus today.
        assertEquals(4f, data.getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
    }

    /**
     * The qualifiers fix a 411 by 891 dp screen for this test only.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theTouchedGraphButtonAloneShowsChosen() {
        AppDriver.completeInitialSetup(20, 16, 1);
        GraphActivity graph = openGraphs();
        int[] buttons = {R.id.fertilityRadioButton, R.id.cycleRadioButton, R.id.durationRadioButton,
                R.id.tempRadioButton, R.id.moodRadioButton, R.id.symptomsRadioButton};

        for (int touched : new int[] {R.id.cycleRadioButton, R.id.moodRadioButton}) {
            // Each touch goes through AppDriver.touch. After it, only the touched button of the
            // six may be checked, and a failure names the button by its resource entry name.
            AppDriver.touch(graph.findViewById(touched));
            for (int button : buttons) {
                boolean checked = ((android.widget.RadioButton) graph.findViewById(button)).isChecked();
                assertEquals(graph.getResources().getResourceEntryName(button), button == touched, checked);
            }
        }
        // Touching the mood button last leaves the moods fragment created.
        assertNotNull(graph.getMoodsFragment());
    }

    @Test
    public void fertilityChartHoldsCycleDaysPeriodAndCervicalDotsFertileBarsAndTemperature() {
        AppDriver.completeInitialSetup(20, 16, 1);
        // Egg-white cervical fluid 7 days ago and a 36.5 Celsius temperature 6 days ago fall at x
        // 13 and x 14, counted from the period start twenty days ago at x 0.
        AppDriver.logDay(7, e -> e.setCervicalFluid(AppConstants.CervicalTypes.eggWhite.ordinal()));
        AppDriver.logDay(6, e -> e.setTemperature(36.5));
        GraphActivity graph = openGraphs();

        CombinedChart chart = graph.getPeriodFragment().getChart();
        CombinedData data = chart.getData();
        // Days of the cycle under the x axis: the period started at x 0, the predicted one at x 28,
        // whose next day is day 1 of its cycle.
        assertEquals("14", chart.getXAxis().getValueFormatter().getFormattedValue(14f, chart.getXAxis()));
        assertEquals("1", chart.getXAxis().getValueFormatter().getFormattedValue(29f, chart.getXAxis()));
        // Each dot sits at its day's x plus 0.5. The five days from 20 to 16 days ago give 0.5
        // through 4.5, and egg white on day 13 gives 13.5.
        assertEquals(List.of(0.5f, 1.5f, 2.5f, 3.5f, 4.5f), xs(set(data.getScatterData().getDataSets(), "period")));
        assertEquals(List.of(13.5f), xs(set(data.getScatterData().getDataSets(), "eggwhite")));
        // The window before the predicted period: ovulation 14 days before it, fertile days around.
        assertEquals(List.of(9.5f, 10.5f, 11.5f, 12.5f, 13.5f, 15.5f),
                xs(set(data.getBarData().getDataSets(), "Fertile Days")).subList(0, 6));
        // Ovulation falls at x 14, fourteen days before the predicted period at 28, and is drawn
        // at 14.5. The fertile bars run from 9.5 to 13.5 before it, and 15.5 follows it.
        assertEquals(14.5f, set(data.getBarData().getDataSets(), "Ovulation Days").getEntryForIndex(0).getX(), 0f);
        Entry temperature = data.getLineData().getDataSetByIndex(0).getEntryForIndex(0);
        assertEquals(14.5f, temperature.getX(), 0f);
        // 36.5 × 9 / 5 + 32 = 97.7.
        assertEquals(97.7f, temperature.getY(), 0.01f); // stored in Celsius, shown in Fahrenheit
    }

    @Test
    public void cycleBarsHoldTheDaysBetweenPeriodStarts() {
        // The first period runs 40 to 36 days ago, with fertility off. The second is saved through
        // savePeriodAndPerformAllCorrespondingActions, with null for its last two arguments.
        AppDriver.completeInitialSetup(40, 36, 0);
        Period second = db().createNewPeriod();
        second.setStartDateKey(SLUtils.Companion.getDateKeyFormat().format(AppDriver.daysAgo(10)));
        second.setEndDateKey(SLUtils.Companion.getDateKeyFormat().format(AppDriver.daysAgo(6)));
        SLUtils.Companion.savePeriodAndPerformAllCorrespondingActions(RuntimeEnvironment.getApplication(), db(), second, null, null);
        GraphActivity graph = openGraphs();
        tap(graph, R.id.cycleRadioButton);

        // One bar, at the first period: 30 days to the next start (the last one has no cycle yet).
        BarData data = graph.getCycleFragment().getChart().getData();
        // 40 − 10 = 30 days lie between the two starts. There is one bar, at x 0 for the first
        // period, and none for the second.
        assertEquals(List.of(0f), xs(data.getDataSetByIndex(0)));
        assertEquals(30f, data.getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
    }

    @Test
    public void temperatureLineTurnsToWeightWithTheToggle() {
        AppDriver.completeInitialSetup(10, 6, 0);
        // Weight is logged only on the day 3 days ago, so the weight line has a single point.
        AppDriver.logDay(3, e -> { e.setTemperature(36.5); e.setWeight(130); });
        AppDriver.logDay(2, e -> e.setTemperature(37));
        GraphActivity graph = openGraphs();
        tap(graph, R.id.tempRadioButton);

        IDataSet<?> line = graph.getTemperatureFragment().getChart().getData().getLineData().getDataSetByIndex(0);
        // dayX counts from a year before the first period, 10 days ago, and each point sits half a
        // day in.
        assertEquals(List.of(dayX(10, 3) + .5f, dayX(10, 2) + .5f), xs(line));
        assertEquals(97.7f, line.getEntryForIndex(0).getY(), 0.01f);
        // 37 Celsius is 98.6 Fahrenheit.
        assertEquals(98.6f, line.getEntryForIndex(1).getY(), 0.01f);

        // The toggle swaps the line to weight and the y axis title to Weight.
        tap(graph, R.id.weightToggleButton);
        line = graph.getTemperatureFragment().getChart().getData().getLineData().getDataSetByIndex(0);
        assertEquals(1, line.getEntryCount());
        assertEquals(130f, line.getEntryForIndex(0).getY(), 0f);
        assertEquals("Weight", ((TextView) graph.findViewById(R.id.temperatureYAxisTitleTextView)).getText().toString());
    }

    @Test
    public void moodBarsShowEachMoodsShareOfTheChosenDays() {
        AppDriver.completeInitialSetup(20, 16, 0);
        // Mood ids are looked up by name before the entries are logged.
        String happy = moodId("Happy");
        String sad = moodId("Sad");
        AppDriver.logDay(10, e -> e.getDailyEntryMoods().add(happy));
        AppDriver.logDay(3, e -> { e.getDailyEntryMoods().add(happy); e.getDailyEntryMoods().add(sad); });
        GraphActivity graph = openGraphs();
        tap(graph, R.id.moodRadioButton);
        // The last week (eight days): each mood on one of them.
        assertEquals(Map.of("Happy", "12.5% (1)", "Sad", "12.5% (1)"), moodBars(graph));

        // A start date ten days back, picked on the calendar.
        graph.getMoodsFragment().requireView().findViewById(R.id.startDateTextView).performClick();
        AppDriver.settle(Duration.ofMillis(500));
        // From 10 days ago through today is 11 days: Happy on 2 of them gives 18.2%, and Sad on 1
        // gives 9.1%.
        tapDay(graph.getCalendarFragment().recyclerView, AppDriver.daysAgo(10));
        assertEquals(Map.of("Happy", "18.2% (2)", "Sad", "9.1% (1)"), moodBars(graph));

        // An end date before the start is refused with a message; the bars stay.
        graph.getMoodsFragment().requireView().findViewById(R.id.endDateTextView).performClick();
        AppDriver.settle(Duration.ofMillis(500));
        // Twelve days ago is before the chosen start ten days ago, so a dialog is showing and the
        // labels stay as they were.
        tapDay(graph.getCalendarFragment().recyclerView, AppDriver.daysAgo(12));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Map.of("Happy", "18.2% (2)", "Sad", "9.1% (1)"), moodBars(graph));
    }

    @Test
    public void symptomChartShowsTheLevelsOfTheTappedSymptom() {
        AppDriver.completeInitialSetup(20, 16, 0);
        logSymptom(5, "Cramps", 2);
        logSymptom(4, "Headache", 3);
        GraphActivity graph = openGraphs();
        tap(graph, R.id.symptomsRadioButton);

        // The chart opens on one of the logged symptoms; the other one is tapped in the list.
        GraphSymptomsFragment symptoms = graph.getSymptomsFragment();
        TextView name = symptoms.requireView().findViewById(com.cg.android.R.id.symptomChartTextView);
        // headache is true when the chart opened on Cramps, and Headache is then the symptom
        // tapped; otherwise Cramps is.
        boolean headache = !name.getText().toString().equals("Headache");
        String tapped = headache ? "Headache" : "Cramps";
        // Tapping the name opens the symptom list, which is measured and laid out so its rows have
        // view holders.
        name.performClick();
        RecyclerView list = symptoms.requireView().findViewById(com.cg.android.R.id.symptomsChartRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Each row's tag holds its Symptom, and only the row with the wanted name is clicked.
            if (((Symptom) row.getTag()).getSymptomName().equals(tapped)) row.performClick();
        }
        AppDriver.settle(Duration.ofMillis(300));
        assertEquals(tapped, name.getText().toString());
        IDataSet<?> line = symptoms.getChart().getData().getLineData().getDataSetByIndex(0);
        assertEquals(1, line.getEntryCount());
        // The single point lies at the tapped symptom's day: Headache 4 days ago at level 3, or
        // Cramps 5 days ago at level 2. Unlike the temperature points, this x has no half-day
        // offset.
        assertEquals(dayX(20, headache ? 4 : 5), line.getEntryForIndex(0).getX(), 0f);
        assertEquals(headache ? 3f : 2f, line.getEntryForIndex(0).getY(), 0f);
    }

    /** A day's x on the temperature and symptom charts, whose days run from a year before the first one. */
    private static float dayX(int firstDaysAgo, int daysAgo) {
        // Dividing the millisecond gap by a day as a double, then rounding, absorbs an hour of
        // daylight-saving shift. For example, firstDaysAgo 10 and daysAgo 3 give 7 days plus the
        // 365 or 366 days of the year taken off.
        Calendar first = Calendar.getInstance();
        first.setTime(AppDriver.daysAgo(firstDaysAgo));
        first.add(Calendar.YEAR, -1);
        return Math.round((AppDriver.daysAgo(daysAgo).getTime() - first.getTimeInMillis()) / 86400000.0);
    }

    /** Each mood's bar label, by the mood name under the bar. */
    private static Map<String, String> moodBars(GraphActivity graph) {
        BarChart chart = graph.getMoodsFragment().getChart();
        // The first data set holds one bar per mood.
        IDataSet<?> bars = chart.getData().getDataSetByIndex(0);
        Map<String, String> labels = new HashMap<>();
        for (int i = 0; i < bars.getEntryCount(); i++) {
            Entry bar = bars.getEntryForIndex(i);
            // Keys are what the x axis formatter prints for the bar's x, which is the mood name;
            // values are the label string stored as the bar's data.
            labels.put(chart.getXAxis().getValueFormatter().getFormattedValue(bar.getX(), chart.getXAxis()), (String) bar.getData());
        }
        return labels;
    }

    private static String moodId(String name) {
        for (com.cg.android.ptracker.model.Mood mood : db().getAllMoodItems()) {
            if (mood.getMoodName().equals(name)) return mood.get_id();
        }
        // The message is the name that no stored mood has.
        throw new AssertionError(name);
    }

    /** Taps the day's cell on a week calendar (the period calendar rows). */
    private static void tapDay(RecyclerView calendar, Date date) {
        // The calendar gets 500 ms before its adapter's weeks are read.
        AppDriver.settle(Duration.ofMillis(500));
        // Seven cell ids, one per place in a week, indexed by the day's position in its week's
        // list.
        int[] cells = {com.cg.android.R.id.layoutOne, com.cg.android.R.id.layoutTwo, com.cg.android.R.id.layoutThree,
                com.cg.android.R.id.layoutFour, com.cg.android.R.id.layoutFive, com.cg.android.R.id.layoutSix,
                com.cg.android.R.id.layoutSeven};
        List<CalendarModelWeek> weeks = ((PeriodCalendarRecyclerAdapter) calendar.getAdapter()).getCalendarModelWeekList();
        for (int w = 0; w < weeks.size(); w++) {
            List<CalendarModelDay> days = weeks.get(w).getCalendarModelDayList();
            for (int d = 0; d < days.size(); d++) {
                // Dates are compared with equals, so date must match the day's stored Date to the
                // millisecond.
                if (days.get(d).getDate().equals(date)) {
                    // The week is scrolled into view and settled so its view holder exists before
                    // the cell is clicked.
                    calendar.scrollToPosition(w);
                    AppDriver.settle(Duration.ofMillis(300));
                    calendar.findViewHolderForAdapterPosition(w).itemView.findViewById(cells[d]).performClick();
                    AppDriver.settle(Duration.ofMillis(300));
                    return;
                }
            }
        }
        // Reached when no week holds a day equal to date.
        throw new AssertionError("no calendar cell for " + date);
    }
}
