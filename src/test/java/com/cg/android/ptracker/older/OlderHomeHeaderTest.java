/*
 * Robolectric tests of the home screen's header fragment and of the period editor it opens. setUp
 * clears stored data and runs walkthroughDone(false), leaving one period 10 to 6 days ago; tests
 * then move or add periods, start HomeActivity and check which fragment sits in
 * home_header_container. Logging a period goes through yesterdayFromTheHeader, or its steps
 * inline: touch the header, start the captured intent, click yesterday in the editor's calendar,
 * and press its period-state button. Some tests stop and restart home's controller around the
 * editor to check that the header and today's page come back, and pregnant sets up pregnancy mode.
 */
package com.cg.android.ptracker.older;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.TextView;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.center.AddEditPeriodFromHeaderActivity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.home.top.footerFragments.FragmentDuringPregnancy;
import com.cg.android.ptracker.home.top.footerFragments.FragmentLateOnPeriod;
import com.cg.android.ptracker.home.top.footerFragments.FragmentNextPeriodIn;
import com.cg.android.ptracker.home.top.footerFragments.FragmentRunningPeriod;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;

import static com.cg.android.ptracker.older.OlderDataEntryHome.localDaysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older home screen's header (next period, late, running period), and ending a running period from it. */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeHeaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        OlderDataEntryHome.reset();
        OlderDataEntryHome.walkthroughDone(false);          // a period 10 to 6 days ago
    }

    @Test
    public void endedPeriodShowsTheNextPeriodAndAnOverdueOneShowsLate() {
        // With the walkthrough's period ended 6 days ago, the header shows the next period.
        assertTrue(header(OlderScreens.start(HomeActivity.class, null)) instanceof FragmentNextPeriodIn);

        PeriodEntity period = PeriodEntity.getAllPeriodEntities(app).get(0);
        // Moved 30 days further back; the header is checked on a fresh start of home.
        period.startDate = localDaysAgo(40);                // the next one was due 12 days ago
        period.endDate = localDaysAgo(36);
        PeriodEntity.savePeriodEntity(app, period);
        // Gives the save a second to settle before home starts again.
        AppDriver.settle(Duration.ofSeconds(1));
        assertTrue(header(OlderScreens.start(HomeActivity.class, null)) instanceof FragmentLateOnPeriod);
    }

    @Test
    public void runningPeriodHeaderLogsTheEnd() {
        PeriodEntity running = new PeriodEntity();
        // No end date, so this is a running period.
        running.startDate = localDaysAgo(2);
        PeriodEntity.savePeriodEntity(app, running);
        AppDriver.settle(Duration.ofSeconds(1));
        HomeActivity home = OlderScreens.start(HomeActivity.class, null);
        assertTrue(header(home) instanceof FragmentRunningPeriod);

        OlderScreens.touch(home.findViewById(R.id.textDaysRunning));    // the day number, in the header
        // Robolectric records the started intent instead of opening the editor, so the test starts
        // it from that intent.
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(AddEditPeriodFromHeaderActivity.class.getName(), editor.getComponent().getClassName());
        AddEditPeriodFromHeaderActivity end = OlderScreens.start(AddEditPeriodFromHeaderActivity.class, editor);
        OlderScreens.clickDay((CaldroidFragment) end.getSupportFragmentManager().findFragmentById(R.id.layout_for_calendar),
                localDaysAgo(1));
        Button ended = end.findViewById(R.id.btnPeriodState);
        // With a running period and a day picked, the button offers to end it.
        assertEquals("Period ended", ended.getText().toString());
        OlderScreens.touch(ended);
        AppDriver.settle(Duration.ofSeconds(1));

        // get(0) is the period with the newest start, as the assertions expect.
        PeriodEntity saved = PeriodEntity.getAllPeriodEntities(end).get(0);
        assertEquals(localDaysAgo(2), saved.startDate);
        assertEquals(localDaysAgo(1), saved.endDate);
        assertTrue(end.isFinishing());
    }

    @Test
    public void nextPeriodHeaderLogsAStart() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        AppDriver.settle(Duration.ofSeconds(2));
        AddEditPeriodFromHeaderActivity start = yesterdayFromTheHeader(controller, header(controller.get()).getView());

        // Two periods: the walkthrough's and the one logged yesterday.
        List<PeriodEntity> periods = PeriodEntity.getAllPeriodEntities(start);
        assertEquals(2, periods.size());
        assertEquals(localDaysAgo(1), periods.get(0).startDate);
        // The older period's cycle runs from its start 10 days ago to the new start 1 day ago: 9
        // days.
        assertEquals(9, periods.get(1).cycle);
        assertTrue(start.isFinishing());
    }

    @Test
    public void homeComesBackToTheFront() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        AppDriver.settle(Duration.ofSeconds(2));
        // The touch requests the editor, but it is never started; only home's lifecycle is driven.
        OlderScreens.touch(header(controller.get()).getView());
        controller.pause().stop();                          // the period editor covers the home screen
        controller.restart().start().resume();              // and is left
        AppDriver.settle(Duration.ofSeconds(2));

        assertTrue(header(controller.get()) instanceof FragmentNextPeriodIn);
        // Today's day page has to be resumed again after the restart, not only the activity.
        assertTrue(OlderDataEntryHome.today(controller.get()).isResumed());
    }

    @Test
    public void homeComesBackAfterTheRunningPeriodIsEndedFromTheHeader() {
        // Each day page's load starts the app's symptom pass (an AsyncTask) on the entry it then
        // reads for its summary; here AsyncTasks run on the main looper, after that read.
        ShadowPausedAsyncTask.overrideExecutor(new Handler(Looper.getMainLooper())::post);
        // The walkthrough period is moved to 47 to 43 days ago, so the running period from 3 days
        // ago has a past period before it.
        PeriodEntity past = PeriodEntity.getAllPeriodEntities(app).get(0);
        past.startDate = localDaysAgo(47);
        past.endDate = localDaysAgo(43);
        PeriodEntity.savePeriodEntity(app, past);
        PeriodEntity running = new PeriodEntity();
        running.startDate = localDaysAgo(3);
        PeriodEntity.savePeriodEntity(app, running);
        AppDriver.settle(Duration.ofSeconds(1));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        AppDriver.settle(Duration.ofSeconds(2));

        // Touching the running header leads the helper to end the running period yesterday.
        yesterdayFromTheHeader(controller, controller.get().findViewById(R.id.layout_main_header_running));
        // No pause or stop here, since the helper already stopped home when it opened the editor.
        controller.restart().start().resume();              // the editor is left
        AppDriver.settle(Duration.ofSeconds(2));

        // The running period, first in the list, now ends yesterday.
        assertEquals(localDaysAgo(1), PeriodEntity.getAllPeriodEntities(app).get(0).endDate);
        assertTrue(header(controller.get()) instanceof FragmentNextPeriodIn);
        assertTrue(OlderDataEntryHome.today(controller.get()).isResumed());
    }

    @Test
    public void pregnancyHeaderTapAsksToTurnPregnancyModeOff() {
        pregnant(app);
        HomeActivity home = OlderScreens.start(HomeActivity.class, null);
        assertTrue(header(home) instanceof FragmentDuringPregnancy);
        // In pregnancy mode the header's label reads "Due date".
        assertEquals("Due date", ((TextView) home.findViewById(R.id.textExpectedEndPregnant)).getText().toString());

        OlderScreens.touch(home.findViewById(R.id.textDaysPregnant));     // the days to go, in the header
        // The tap is expected to show a confirmation dialog, whose positive button turns pregnancy
        // mode off.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_pregnant", true));
        assertTrue(PeriodEntity.getPregnancyEntityList(app).isEmpty());   // added today, so removed
    }

    /** Pregnancy mode on, with a pregnancy from 5 days ago, due in 200 days. */
    static void pregnant(Application app) {
        PeriodEntity pregnancy = new PeriodEntity();
        pregnancy.startDate = localDaysAgo(5);
        // A negative daysAgo puts the end 200 days ahead.
        pregnancy.endDate = localDaysAgo(-200);
        pregnancy.isPregnant = true;
        PeriodEntity.savePeriodEntity(app, pregnancy);
        // commit writes synchronously, so the preference is set before home starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_pregnant", true).commit();
        AppDriver.settle(Duration.ofSeconds(1));
    }

    private static Fragment header(HomeActivity home) {
        // The header is whichever fragment the activity placed in home_header_container.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_header_container);
    }

    /** Touches the header, and in the period editor it opens picks yesterday and presses its button. */
    private static AddEditPeriodFromHeaderActivity yesterdayFromTheHeader(ActivityController<HomeActivity> controller,
                                                                          android.view.View header) {
        OlderScreens.touch(header);
        Intent editor = shadowOf(controller.get()).getNextStartedActivity();
        // Stopping home mirrors the editor covering it; one caller later brings it back with
        // restart.
        controller.pause().stop();                          // the editor covers the home screen
        AddEditPeriodFromHeaderActivity editing = OlderScreens.start(AddEditPeriodFromHeaderActivity.class, editor);
        OlderScreens.clickDay((CaldroidFragment) editing.getSupportFragmentManager().findFragmentById(R.id.layout_for_calendar),
                localDaysAgo(1));
        // performClick instead of a touch; a second of settle lets the save finish before the
        // caller reads periods.
        editing.findViewById(R.id.btnPeriodState).performClick();
        AppDriver.settle(Duration.ofSeconds(1));
        // Returned so callers read periods through the editor's context and check that it is
        // finishing.
        return editing;
    }
}
