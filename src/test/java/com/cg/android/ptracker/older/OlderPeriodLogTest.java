/*
 * Robolectric tests that open HomeActivity after OlderDataEntryHome.walkthroughDone has prepared
 * it, slide open the top period log and check what its past, predicted and fertile tabs list or
 * do. Most tests go through open(), which builds and settles the home screen and keeps its
 * controller in the shared field. editor() then reads the activity the home screen started, pauses
 * and stops the home screen through that controller, and starts the editor from the same intent.
 * Expected dates are built with localDaysAgo and, for row text, with the PeriodUtils format the
 * rows use.
 */
package com.cg.android.ptracker.older;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.home.top.slidingTab.past.AddEditPeriodActivity;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.roomorama.caldroid.CaldroidFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.cg.android.ptracker.older.OlderDataEntryHome.localDaysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older home screen's period log (its top panel): the past, predicted and fertile tabs. */
@RunWith(RobolectricTestRunner.class)
public class OlderPeriodLogTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of the walkthroughDone call every test makes.
        OlderDataEntryHome.reset();
    }

    /**
     * Set by open() or by the pregnancy test, and read by editor() to take the home screen through
     * pause and stop; JUnit makes a new instance per test, so it never outlives one test.
     */
    private ActivityController<HomeActivity> controller;

    @Test
    public void pastTabAddsAPeriodAndSetsThePreviousCycle() {
        HomeActivity home = open(false);                      // a period 10 to 6 days ago
        home.findViewById(R.id.past_fab).performClick();
        AddEditPeriodActivity editor = editor(home);
        pickDates(editor, 3, 1);
        // Saving goes through the editor's menu item, and one second of settling lets the save
        // finish before the database is read.
        shadowOf(editor).clickMenuItem(R.id.action_save_medication);
        AppDriver.settle(Duration.ofSeconds(1));

        List<PeriodEntity> periods = PeriodEntity.getAllPeriodEntities(editor);
        // The new period comes first; the seeded one, started 10 days ago, gets a cycle of 10 − 3
        // = 7 days up to the new start.
        assertEquals(2, periods.size());
        assertEquals(localDaysAgo(3), periods.get(0).startDate);
        assertEquals(localDaysAgo(1), periods.get(0).endDate);
        assertEquals(7, periods.get(1).cycle);
    }

    @Test
    public void pastTabRowEditsItsPeriod() {
        HomeActivity home = open(false);
        expandLog(home);
        // The row at adapter position 1 is expected to open the seeded period; the panel is
        // expanded first so the list has laid out its rows.
        OlderDataEntryHome.item((RecyclerView) home.findViewById(R.id.recyclerView_past), 1).itemView.performClick();
        AddEditPeriodActivity editor = editor(home);
        pickDates(editor, 11, 5);
        shadowOf(editor).clickMenuItem(R.id.action_save_medication);
        AppDriver.settle(Duration.ofSeconds(1));

        List<PeriodEntity> periods = PeriodEntity.getAllPeriodEntities(editor);
        // Still one period: editing replaced the seeded dates instead of adding an entry.
        assertEquals(1, periods.size());
        assertEquals(localDaysAgo(11), periods.get(0).startDate);
        assertEquals(localDaysAgo(5), periods.get(0).endDate);
    }

    @Test
    public void predictedTabStartsOneCycleAfterTheLastPeriod() {
        HomeActivity home = open(false);
        RecyclerView predicted = showTab(home, 1, R.id.recyclerView_predicted, 2);
        // The seeded period started 10 days ago and the expected cycle is 28 days, so the first
        // predicted row starts at localDaysAgo(10 − 28), 18 days from now.
        assertEquals(PeriodUtils.periodLogStartDateFormat.format(localDaysAgo(10 - 28)), startText(predicted, 1));
    }

    @Test
    public void predictedTabSaysPredictionsAreOffWhilePregnant() {
        OlderDataEntryHome.walkthroughDone(false);
        // Pregnancy is stored before the activity is built so the home screen reads it at setup,
        // which is why this test cannot use open().
        OlderHomeHeaderTest.pregnant(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        AppDriver.settle(Duration.ofSeconds(2));
        showTab(controller.get(), 1, R.id.recyclerView_predicted, 2);

        TextView pregnant = controller.get().findViewById(R.id.txt_you_are_pregnant);
        TextView off = controller.get().findViewById(R.id.txt_prediction_is_off);
        assertTrue(pregnant.isShown() && off.isShown());
        assertEquals("You're pregnant", pregnant.getText().toString());
        assertEquals("Period predictions are off while pregnancy mode is on.", off.getText().toString());
        assertFalse(controller.get().findViewById(R.id.txt_enter_new_period_for_prediction).isShown());
    }

    @Test
    public void fertileTabListsThePastWindowThenThePredictedOnes() {
        HomeActivity home = open(true);
        RecyclerView fertile = showTab(home, 2, R.id.recyclerView_fertile, 3);
        // each window opens 14 + 5 days before its period: the past period's, then the first predicted one's
        assertEquals(PeriodUtils.periodLogStartDateFormat.format(localDaysAgo(10 + 19)), startText(fertile, 1));
        // 10 − 28 + 19 = 1: the first predicted period starts 18 days ahead, so its window opened
        // one day ago.
        assertEquals(PeriodUtils.periodLogStartDateFormat.format(localDaysAgo(10 - 28 + 19)), startText(fertile, 2));
    }

    /** The home screen after the walkthrough (a period 10 to 6 days ago; fertility shown or not). */
    private HomeActivity open(boolean fertility) {
        OlderDataEntryHome.walkthroughDone(fertility);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        AppDriver.settle(Duration.ofSeconds(2));
        return controller.get();
    }

    /** The period editor the home screen started, the home screen stopped behind it. */
    private AddEditPeriodActivity editor(HomeActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AddEditPeriodActivity.class.getName(), intent.getComponent().getClassName());
        // The editor starts only after the home screen is stopped, as happens when a new activity
        // covers it.
        controller.pause().stop();
        return OlderScreens.start(AddEditPeriodActivity.class, intent);
    }

    /** Opens the period log panel; Robolectric draws no frames, so its settling scroll runs here. */
    private static void expandLog(HomeActivity home) {
        home.mTopSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // 40 steps of 20 ms give the panel 800 ms of looper time; each computeScroll advances its
        // scroller, and the assertion below fails if the slide has not ended by then.
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            home.mTopSlidingPanel.computeScroll();
        }
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, home.mTopSlidingPanel.getPanelState());
    }

    private static void pickDates(AddEditPeriodActivity editor, int startDaysAgo, int endDaysAgo) {
        CaldroidFragment calendar = (CaldroidFragment) editor.getSupportFragmentManager().findFragmentById(R.id.calendar2);
        // Both dates are tapped in the same calendar, so touching the start or end row first
        // chooses which date the next tapped day sets.
        OlderScreens.touch(editor.findViewById(R.id.layout_start_date));
        OlderScreens.clickDay(calendar, localDaysAgo(startDaysAgo));
        OlderScreens.touch(editor.findViewById(R.id.layout_end_date));
        OlderScreens.clickDay(calendar, localDaysAgo(endDaysAgo));
    }

    /** Opens the period log on a tab (checking how many tabs it has) and returns the tab's list. */
    private static RecyclerView showTab(HomeActivity home, int tab, int listId, int tabCount) {
        expandLog(home);
        TabLayout tabs = home.findViewById(R.id.period_log_sliding_tab_layout);
        // The count tells whether the fertile tab is there: 2 without fertility, 3 with it.
        assertEquals(tabCount, tabs.getTabCount());
        tabs.getTabAt(tab).select();
        AppDriver.settle(Duration.ofSeconds(2));
        return home.findViewById(listId);
    }

    private static String startText(RecyclerView list, int position) {
        // The start-date text of a row, compared by the tests with a date formatted by
        // periodLogStartDateFormat.
        return ((TextView) OlderDataEntryHome.item(list, position).itemView.findViewById(R.id.txt_period_start_date)).getText().toString();
    }
}
