/*
 * Robolectric tests drive the start/end period button from MainActivity into
 * ManualStartPeriodActivity and then check the periods that the store holds. Each test resets
 * shared singletons and builds its starting state with PeriodScreens helpers, whose numbers are
 * day offsets from today. It then clicks views, lets queued work run with AppDriver.settle, and
 * reads the result back through PeriodScreens.store(). The third test edits the store between
 * setup and opening the main screen, so it splits finishSetup from openMain.
 */
package com.cg.android.ptracker.periods;

import android.content.Intent;


import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.activities.MainActivity;
import com.cg.android.ptracker.activities.ManualStartPeriodActivity;
import com.cg.android.ptracker.model.Period;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start / end period button and the manual start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartEndPeriodTest {

    @Before
    public void setUp() {
        // Runs before every test, so store contents and singletons left by an earlier test do not
        // leak into the next one.
        AppDriver.resetSingletons();
    }

    @Test
    public void startButtonStartsAPeriodOnTheChosenDay() {
        // The setup period has an end date 26 days ago, so no period is running and the button
        // starts a new one.
        MainActivity main = PeriodScreens.finishSetupAndOpenMain(-30, -26, 0);

        main.findViewById(com.cg.android.R.id.periodStartEndButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ManualStartPeriodActivity.class.getName(), next.getComponent().getClassName());
        ManualStartPeriodActivity manual = (ManualStartPeriodActivity) AppDriver.start(next);
        // Lets pending work run so the day list is bound before a day is tapped.
        AppDriver.settle(Duration.ofSeconds(2));
        PeriodScreens.tapDay(manual.findViewById(com.cg.android.R.id.manualPeriodRecyclerView), PeriodScreens.day(-2));
        manual.findViewById(com.cg.android.R.id.startPeriodTextView).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        List<Period> running = PeriodScreens.store().getAllRunningPeriodItems();
        assertEquals(1, running.size());
        assertEquals(PeriodScreens.key(-2), running.get(0).getStartDateKey());
        // A started period is stored as running from the chosen day through today, so its end key
        // is today's key.
        assertEquals(PeriodScreens.key(0), running.get(0).getEndDateKey());
        assertTrue(manual.isFinishing());
    }

    @Test
    public void endButtonEndsTheRunningPeriod() {
        // A null end date leaves the period from three days ago running, so the same button now
        // ends it.
        MainActivity main = PeriodScreens.finishSetupAndOpenMain(-3, null, 0);

        main.findViewById(com.cg.android.R.id.periodStartEndButton).performClick();
        ManualStartPeriodActivity manual = (ManualStartPeriodActivity) AppDriver.start(shadowOf(main).getNextStartedActivity());
        AppDriver.settle(Duration.ofSeconds(2));
        // On this screen the tapped day becomes the end day of the running period.
        PeriodScreens.tapDay(manual.findViewById(com.cg.android.R.id.manualPeriodRecyclerView), PeriodScreens.day(-1));
        manual.findViewById(com.cg.android.R.id.startPeriodTextView).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        assertTrue(PeriodScreens.store().getAllRunningPeriodItems().isEmpty());
        Period ended = PeriodScreens.store().getAllPastAndRunningPeriodItems().get(0);
        assertEquals(PeriodScreens.key(-3), ended.getStartDateKey());
        assertEquals(PeriodScreens.key(-1), ended.getEndDateKey());
        // Ending the period is expected to produce at least one predicted period.
        assertFalse(PeriodScreens.store().getAllPredictedPeriods().isEmpty());
    }

    @Test
    public void aRunningPeriodIsExtendedToTodayOnResumeAndCountedInTheStatusLine() {
        // Only setup is finished here, so the running period can be edited before MainActivity
        // resumes and acts on it.
        com.cg.android.ptracker.activities.InitialSetupActivity setup = PeriodScreens.finishSetup(-3, null, 0);
        Period running = PeriodScreens.store().getAllRunningPeriodItems().get(0);
        // The end is pulled back to yesterday so the test can see it moved forward again to today.
        running.setEndDateKey(PeriodScreens.key(-2));
        PeriodScreens.store().saveModel(running);

        MainActivity main = PeriodScreens.openMain(setup);

        assertEquals(PeriodScreens.key(0), PeriodScreens.store().getAllRunningPeriodItems().get(0).getEndDateKey());
        // The running period covers days -3, -2, -1 and 0, which gives the count of 4.
        assertEquals("4", ((android.widget.TextView) main.findViewById(com.cg.android.R.id.daysUntilPeriodTextView)).getText().toString());
        assertEquals("End", ((android.widget.TextView) main.findViewById(com.cg.android.R.id.startEndTextView)).getText().toString());
    }
}
