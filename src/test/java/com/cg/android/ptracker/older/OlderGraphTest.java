/*
 * Robolectric tests of GraphActivity's charts, run in a tall window unless a test sets another.
 * setUp resets the singletons, the database helper and GraphActivity's static period list, then
 * fills the mood and symptom master tables. Each test stores periods or day entries through
 * saveDay, saveMoods and savePeriod, opens GraphActivity, switches graphs with its toggles, and
 * reads the shown chart's entries with chartValues, comparing x against day(), where today is
 * CgUtils.MAX_DAYS. savePeriod waits for the AsyncTasks a save starts, and chartValues polls until
 * the chart has data, since neither is ready as soon as the call returns.
 */
package com.cg.android.ptracker.older;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.graph.GraphActivity;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.moods.DataEntryMoodsEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodTypeEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.DataEntrySymptomEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.cg.android.ptracker.utils.databaseutils.SqlLiteDbHelper;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The older version's graphs: each one, opened from GraphActivity's toggles, charts the stored data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class OlderGraphTest {

    private Context app;
    /**
     * Taken after releaseHelper in setUp, then shared by the save helpers and the master lookups.
     */
    private SqlLiteDbHelper helper;

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
        CgUtils.releaseHelper();
        // A static list kept on GraphActivity; cleared so periods from an earlier test are not
        // charted here.
        GraphActivity.allPeriodEntityList = null;
        app = RuntimeEnvironment.getApplication();
        // As the older splash does before any screen opens.
        CalendarUtils.setMaxDays();
        helper = CgUtils.getHelper(app);
        // The mood and symptom tests look their rows up in these master tables.
        helper.populateMoodMaster(app);
        helper.populateSymptomMaster(app);
    }

    @Test
    public void durationGraphBarsEachFinishedPeriodOldestFirst() {
        // Inclusive day counts: 60 to 56 days ago is 5 days and 30 to 27 is 4, giving bars 5 and 4
        // at x 0 and 1.
        savePeriod(60, 56);
        savePeriod(30, 27);
        savePeriod(2, -1);
        GraphActivity graphs = openGraphs();

        // The running period (x 2) has no bar.
        assertEquals("[0.0=5.0, 1.0=4.0]", chartValues(graphs, "Duration Cycle"));
    }

    @Test
    public void cycleGraphBarsTheDaysBetweenStarts() {
        // Days between starts: 62 - 32 = 30 and 32 - 4 = 28; the newest start has no later start,
        // so there are two bars.
        savePeriod(62, 58);
        savePeriod(32, 28);
        savePeriod(4, 0);
        GraphActivity graphs = openGraphs();

        touch(graphs, R.id.toggle_cycle);

        assertEquals("[0.0=30.0, 1.0=28.0]", chartValues(graphs, "Duration Cycle"));
    }

    @Test
    public void moodGraphBarsTheShareOfDaysWithEachMood() {
        List<MoodTypeEntity> moods = helper.getMoodTypeEntityDao().queryForAll();
        // Angry is saved on two days and Anxious on one: 2 of 8 is 25 and 1 of 8 is 12.5, the bars
        // expected below.
        saveMoods(1, moods.get(0), moods.get(1));
        saveMoods(2, moods.get(0));
        GraphActivity graphs = openGraphs();

        touch(graphs, R.id.toggle_mood);

        // Share of the week's 8 days, bars in the moods' title order.
        assertEquals("Angry", moods.get(0).moodTitle);
        assertEquals("Anxious", moods.get(1).moodTitle);
        assertEquals("[0.0=25.0, 1.0=12.5]", chartValues(graphs, "Moods"));
    }

    @Test
    public void symptomGraphLinesTheFlowOfThePeriodDays() {
        // A period from 3 to 1 days ago, whose save creates the flow entries this graph reads.
        savePeriod(3, 1);
        GraphActivity graphs = openGraphs();

        touch(graphs, R.id.toggle_symptoms);

        // The period's days carry a medium (2) flow, at their day index.
        assertEquals("[" + day(3) + "=2.0, " + day(2) + "=2.0, " + day(1) + "=2.0]", chartValues(graphs, "Symptom Flow"));
    }

    @Test
    public void symptomGraphsNameOpensThePickerAndARowPicksTheSymptom() {
        SymptomMasterEntity cramps = null;
        // Keeps the last master row whose original_name is Cramps.
        for (SymptomMasterEntity each : helper.getSymptomMasterEntityDao().queryForAll()) {
            if ("Cramps".equals(each.original_name)) {
                cramps = each;
            }
        }
        DataEntryEntity entry = saveDay(5, e -> { });
        // An empty collection from the DAO, so adding to it writes the symptom row for this entry,
        // as ORMLite does for collections bound to a DAO.
        entry.dataEntrySymptomEntities = helper.getDataEntryEntityDao().getEmptyForeignCollection("dataEntrySymptomEntities");
        // SEVERE is expected to chart as 3.0 at day(5).
        DataEntrySymptomEntity severe = new DataEntrySymptomEntity(cramps, ItemUtils.SYMPTOM_LEVELS.SEVERE);
        severe.dataEntryEntity = entry;
        entry.dataEntrySymptomEntities.add(severe);
        GraphActivity graphs = openGraphs();
        touch(graphs, R.id.toggle_symptoms);
        TextView shown = graphs.findViewById(R.id.frameLayoutGraph).findViewById(R.id.text_symtom_name);
        // Flow is the symptom shown when the symptom graph opens; the test waits for it before
        // touching the name.
        OlderScreens.waitUntil(() -> "Flow".contentEquals(shown.getText()));

        // The symptom's name opens the picker; a tap on the Cramps row graphs it instead of flow.
        OlderScreens.touch(shown);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull("no picker", picker);
        RecyclerView rows = picker.findViewById(R.id.recyclerView_selected_graph_symptoms);
        TextView crampsName = null;
        // Only laid-out children are scanned, so the Cramps row has to be among the rows the
        // dialog's list has laid out; the class's tall window allows for that.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.text_symtom_name);
            if ("Cramps".contentEquals(name.getText())) {
                crampsName = name;
            }
        }
        assertNotNull("no Cramps row", crampsName);
        OlderScreens.touch(crampsName);

        OlderScreens.waitUntil(() -> "Cramps".contentEquals(shown.getText()));
        assertEquals("[" + day(5) + "=3.0]", chartValues(graphs, "Symptoms Data"));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void inAPhoneSizedWindowTheSymptomGraphsNameIsReachedAndOpensThePicker() {
        // Nothing is saved here; only the picker opening is checked.
        GraphActivity graphs = openGraphs();
        touch(graphs, R.id.toggle_symptoms);
        TextView shown = graphs.findViewById(R.id.frameLayoutGraph).findViewById(R.id.text_symtom_name);
        OlderScreens.waitUntil(() -> "Flow".contentEquals(shown.getText()));

        // The finger drags the screen up until the name lies inside the window, then touches it.
        View root = graphs.getWindow().getDecorView();
        // At most five drags, each half the root's height upward, stopping once the name is wholly
        // in the window; if it never is, the touch below still runs.
        for (int drag = 0; drag < 5 && !OlderScreens.wholeOnScreen(shown); drag++) {
            OlderScreens.drag(root, -root.getHeight() / 2);
        }
        OlderScreens.touch(shown);

        assertNotNull("no picker", ShadowDialog.getLatestDialog());
    }

    @Test
    public void graphTogglesReadTheirWordsAndTheMoodRangeStartOpensItsCalendar() {
        GraphActivity graphs = openGraphs();
        TextView moods = graphs.findViewById(R.id.toggle_mood);
        // The toggle's label is read before and after the tap, so the tap must leave it unchanged.
        assertEquals("Moods", moods.getText().toString());

        touch(graphs, R.id.toggle_mood);
        assertEquals("Moods", moods.getText().toString());
        // The range's start date, below the mood chart.
        OlderScreens.touch(graphs.findViewById(R.id.frameLayoutGraph).findViewById(R.id.txt_start_date));

        // Caldroid's dialog fragment is added under this tag when the start date is touched.
        assertNotNull("no calendar", graphs.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT"));
    }

    @Test
    public void temperatureAndWeightGraphsLineTheStoredDays() {
        // Two days, older first, so entries appear at day(2) and then day(1).
        saveDay(2, entry -> { entry.temperature = 36.5f; entry.weight = 60f; });
        saveDay(1, entry -> { entry.temperature = 36.9f; entry.weight = 61.5f; });
        GraphActivity graphs = openGraphs();

        touch(graphs, R.id.toggle_temp);
        assertEquals("[" + day(2) + "=36.5, " + day(1) + "=36.9]", chartValues(graphs, "TempWeight Data"));

        // The weight toggle of the temperature and weight graph itself.
        OlderScreens.touch(graphs.findViewById(R.id.frameLayoutGraph).findViewById(R.id.toggle_weight));
        assertEquals("[" + day(2) + "=60.0, " + day(1) + "=61.5]", chartValues(graphs, "TempWeight Data"));
    }

    @Test
    public void fertilityGraphLinesTheTemperatureOverThePeriods() {
        // Stored before GraphActivity opens, so it opens on the fertility graph.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_fertility", true).commit();
        savePeriod(30, 26);
        savePeriod(2, 0);
        saveDay(20, entry -> entry.temperature = 36.4f);
        saveDay(14, entry -> entry.temperature = 36.9f);
        GraphActivity graphs = openGraphs();

        // Opens on the fertility graph: the readings half a day left of their day index, and the
        // fertile window before the last period (ovulation 14 days before its start) as a line.
        assertEquals("[" + (day(20) - 0.5f) + "=36.4, " + (day(14) - 0.5f) + "=36.9]", chartValues(graphs, "Temperature"));
        assertEquals("[" + day(21) + ", " + day(15) + "]", firstFertileWindow(graphs));
    }

    /** First and last x of the first fertile window line drawn. */
    private static String firstFertileWindow(GraphActivity graphs) {
        // Here the chart is found from the activity's root, not inside frameLayoutGraph.
        Chart<?> chart = graphs.findViewById(R.id.chart);
        for (IDataSet<? extends Entry> set : chart.getData().getDataSets()) {
            // Fertile window sets carry the label "0"; the first non-empty one is used, and "none"
            // makes the assertion fail with a readable value.
            if ("0".equals(set.getLabel()) && set.getEntryCount() > 0) {
                return "[" + set.getEntryForIndex(0).getX() + ", " + set.getEntryForIndex(set.getEntryCount() - 1).getX() + "]";
            }
        }
        return "none";
    }

    /** The graphs' x of a day: its day index, today being CgUtils.MAX_DAYS. */
    private static float day(int daysAgo) {
        // For example, 3 days ago gives MAX_DAYS - 3; as a float it prints as "x.0", matching
        // chartValues' output.
        return CgUtils.MAX_DAYS - daysAgo;
    }

    /** As the older data entry stores a day: the day's entry (or a new one), filled and saved. */
    private DataEntryEntity saveDay(int daysAgo, java.util.function.Consumer<DataEntryEntity> fill) {
        // The day is keyed by its local date converted to UTC milliseconds; an entry already
        // stored under that key is reused, so two calls for one day edit the same entry.
        long day = ReminderUtils.convertFromLocalToUTC(AppDriver.daysAgo(daysAgo).getTime());
        DataEntryEntity entry = DataEntryEntity.getDataEntryEntityForDay(app, day);
        if (entry == null) {
            entry = new DataEntryEntity(day);
        }
        fill.accept(entry);
        DataEntryEntity.saveDataEntryEntity(app, entry);
        return entry;
    }

    private void saveMoods(int daysAgo, MoodTypeEntity... moods) {
        DataEntryEntity entry = saveDay(daysAgo, e -> { });
        // Replaces the entry's mood collection with an empty one from the DAO; each
        // DataEntryMoodsEntity added is then written through it.
        entry.dataEntryMoodsEntities = helper.getDataEntryEntityDao().getEmptyForeignCollection("dataEntryMoodsEntities");
        for (MoodTypeEntity mood : moods) {
            entry.dataEntryMoodsEntities.add(new DataEntryMoodsEntity(entry, mood));
        }
    }

    private void savePeriod(int startDaysAgo, int endDaysAgo) {
        PeriodEntity period = new PeriodEntity();
        period.startDate = AppDriver.daysAgo(startDaysAgo).getTime();
        // A running period has no end date.
        period.endDate = endDaysAgo < 0 ? 0 : AppDriver.daysAgo(endDaysAgo).getTime();
        PeriodEntity.savePeriodEntity(app, period);
        awaitAsyncTasks();
    }

    /** Lets the older code's AsyncTasks (the period's flow entries) finish. */
    static void awaitAsyncTasks() {
        // The cast holds because AsyncTask's shared pool is a ThreadPoolExecutor. The loop settles
        // at least once, then repeats in 100 ms steps while completed tasks trail submitted ones,
        // for at most 10 seconds.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        do {
            AppDriver.settle(Duration.ofMillis(100));
        } while (pool.getCompletedTaskCount() < pool.getTaskCount() && System.currentTimeMillis() < end);
    }

    private GraphActivity openGraphs() {
        // Built with the position extra set to 0 and taken through setup, then given 500 ms for
        // its first load.
        Intent intent = new Intent(app, GraphActivity.class).putExtra("position", 0);
        GraphActivity graphs = Robolectric.buildActivity(GraphActivity.class, intent).setup().get();
        AppDriver.settle(Duration.ofMillis(500));
        return graphs;
    }

    private void touch(GraphActivity graphs, int id) {
        OlderScreens.touch(graphs.findViewById(id));
    }

    /** "x=y" of each entry of the shown chart's data set of that label, waiting for the loader. */
    private static String chartValues(GraphActivity graphs, String label) {
        // Polls every 200 ms for up to 10 seconds; if time runs out with no data, the assertion
        // fails with "no chart data".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Looked up inside frameLayoutGraph on each pass, so a chart put there after a toggle
            // is found.
            Chart<?> chart = graphs.findViewById(R.id.frameLayoutGraph).findViewById(R.id.chart);
            ChartData<?> data = chart == null ? null : chart.getData();
            if (data != null || System.currentTimeMillis() > end) {
                assertNotNull("no chart data", data);
                IDataSet<? extends Entry> set = null;
                for (IDataSet<? extends Entry> each : data.getDataSets()) {
                    // If several sets share the label, the last one wins.
                    if (label.equals(each.getLabel())) {
                        set = each;
                    }
                }
                assertNotNull("no data set " + label, set);
                List<String> values = new ArrayList<>();
                for (int i = 0; i < set.getEntryCount(); i++) {
                    // Each entry is written as "x=y" in Java's float form, e.g. "0.0=5.0".
                    values.add(set.getEntryForIndex(i).getX() + "=" + set.getEntryForIndex(i).getY());
                }
                return values.toString();
            }
            AppDriver.settle(Duration.ofMillis(200));
        }
    }
}
