package com.cg.android.ptracker.calendar;

import android.content.Intent;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.CalendarActivity;
import com.cg.android.ptracker.activities.GraphActivity;
import com.cg.android.ptracker.activities.InitialSetupActivity;
import com.cg.android.ptracker.presenter.InitialSetupPresenter;
import com.github.mikephil.charting.data.BarData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The graphs, opened by turning the calendar to landscape, on a period logged through the initial setup. */
@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
        InitialSetupActivity setup = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
        setup.setOnPeriod(true);
        Map<String, Object> answers = new HashMap<>();
        answers.put("VIEW_MAP_START_DATE", new Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
        new InitialSetupPresenter.DataLoaderInitialRunnable(
                new WeakReference<>(setup.getInitialSetupPresenter()), 0, answers).run();
        AppDriver.settle(Duration.ofMillis(300));
    }

    @Test
    public void landscapeCalendarOpensGraphsAndDurationBarsHoldThePeriodsLength() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
                .putExtra("DATE", new Date().getTime());
        ActivityController<CalendarActivity> calendar = Robolectric.buildActivity(CalendarActivity.class, open).setup();
        AppDriver.awaitBackground(Duration.ofSeconds(20));
        RuntimeEnvironment.setQualifiers("+land");
        calendar.configurationChange();
        Intent next = shadowOf(calendar.get()).getNextStartedActivity();
        assertEquals(GraphActivity.class.getName(), next.getComponent().getClassName());

        GraphActivity graph = (GraphActivity) AppDriver.start(next);
        AppDriver.settle(Duration.ofMillis(300));
        graph.findViewById(R.id.durationRadioButton).performClick();
        AppDriver.settle(Duration.ofMillis(500));

        // One bar: the running period, from three days ago through today.
        BarData data = graph.getDurationFragment().getChart().getData();
        assertEquals(1, data.getDataSetByIndex(0).getEntryCount());
        assertEquals(4f, data.getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
    }
}
