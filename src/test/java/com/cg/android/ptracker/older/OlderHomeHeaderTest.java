package com.cg.android.ptracker.older;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.center.AddEditPeriodFromHeaderActivity;
import com.cg.android.ptracker.home.top.PeriodEntity;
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

import java.time.Duration;
import java.util.List;

import static com.cg.android.ptracker.older.OlderDataEntryHome.localDaysAgo;
import static org.junit.Assert.assertEquals;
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
        assertTrue(header(OlderScreens.start(HomeActivity.class, null)) instanceof FragmentNextPeriodIn);

        PeriodEntity period = PeriodEntity.getAllPeriodEntities(app).get(0);
        period.startDate = localDaysAgo(40);                // the next one was due 12 days ago
        period.endDate = localDaysAgo(36);
        PeriodEntity.savePeriodEntity(app, period);
        AppDriver.settle(Duration.ofSeconds(1));
        assertTrue(header(OlderScreens.start(HomeActivity.class, null)) instanceof FragmentLateOnPeriod);
    }

    @Test
    public void runningPeriodHeaderLogsTheEnd() {
        PeriodEntity running = new PeriodEntity();
        running.startDate = localDaysAgo(2);
        PeriodEntity.savePeriodEntity(app, running);
        AppDriver.settle(Duration.ofSeconds(1));
        HomeActivity home = OlderScreens.start(HomeActivity.class, null);
        assertTrue(header(home) instanceof FragmentRunningPeriod);

        home.findViewById(R.id.layout_main_header_running).performClick();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(AddEditPeriodFromHeaderActivity.class.getName(), editor.getComponent().getClassName());
        AddEditPeriodFromHeaderActivity end = OlderScreens.start(AddEditPeriodFromHeaderActivity.class, editor);
        OlderScreens.clickDay((CaldroidFragment) end.getSupportFragmentManager().findFragmentById(R.id.layout_for_calendar),
                localDaysAgo(1));
        end.findViewById(R.id.btnPeriodState).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        PeriodEntity saved = PeriodEntity.getAllPeriodEntities(end).get(0);
        assertEquals(localDaysAgo(2), saved.startDate);
        assertEquals(localDaysAgo(1), saved.endDate);
        assertTrue(end.isFinishing());
    }

    @Test
    public void nextPeriodHeaderLogsAStart() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        AppDriver.settle(Duration.ofSeconds(2));
        header(controller.get()).getView().performClick();
        Intent editor = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop();                          // the editor covers the home screen
        AddEditPeriodFromHeaderActivity start = OlderScreens.start(AddEditPeriodFromHeaderActivity.class, editor);
        OlderScreens.clickDay((CaldroidFragment) start.getSupportFragmentManager().findFragmentById(R.id.layout_for_calendar),
                localDaysAgo(1));
        start.findViewById(R.id.btnPeriodState).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        List<PeriodEntity> periods = PeriodEntity.getAllPeriodEntities(start);
        assertEquals(2, periods.size());
        assertEquals(localDaysAgo(1), periods.get(0).startDate);
        assertEquals(9, periods.get(1).cycle);
        assertTrue(start.isFinishing());
    }

    @Test
    public void homeComesBackToTheFront() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        AppDriver.settle(Duration.ofSeconds(2));
        header(controller.get()).getView().performClick();
        controller.pause().stop();                          // the period editor covers the home screen
        controller.restart().start().resume();              // and is left
        AppDriver.settle(Duration.ofSeconds(2));

        assertTrue(header(controller.get()) instanceof FragmentNextPeriodIn);
        assertTrue(OlderDataEntryHome.today(controller.get()).isResumed());
    }

    @Test
    public void homeComesBackAfterTheRunningPeriodIsEndedFromTheHeader() {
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

        controller.get().findViewById(R.id.layout_main_header_running).performClick();
        Intent editor = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop();                          // the editor covers the home screen
        AddEditPeriodFromHeaderActivity end = OlderScreens.start(AddEditPeriodFromHeaderActivity.class, editor);
        OlderScreens.clickDay((CaldroidFragment) end.getSupportFragmentManager().findFragmentById(R.id.layout_for_calendar),
                localDaysAgo(1));
        end.findViewById(R.id.btnPeriodState).performClick();
        AppDriver.settle(Duration.ofSeconds(1));
        controller.restart().start().resume();              // the editor is left
        AppDriver.settle(Duration.ofSeconds(2));

        assertEquals(localDaysAgo(1), PeriodEntity.getAllPeriodEntities(app).get(0).endDate);
        assertTrue(header(controller.get()) instanceof FragmentNextPeriodIn);
        assertTrue(OlderDataEntryHome.today(controller.get()).isResumed());
    }

    private static Fragment header(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_header_container);
    }
}
