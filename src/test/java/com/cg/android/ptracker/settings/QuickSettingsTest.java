/*
 * Drives the quick-settings screen under Robolectric. It checks that the theme, settings and
 * calendar entries each start their own activity. It also checks that a day picked in the calendar
 * comes back as the screen's own result before the screen finishes. Before each test, setUp clears
 * the singletons and completes the initial setup, so the test starts from one known stored state.
 */
package com.cg.android.ptracker.settings;

import android.app.Activity;
import android.content.Intent;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.CalendarActivity;
import com.cg.android.ptracker.activities.FontAndThemeActivity;
import com.cg.android.ptracker.activities.QuickSettingsActivity;
import com.cg.android.ptracker.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickSettingsTest {

    @Before
    public void setUp() {
        // Clears state left by earlier tests in the same process. It runs before the setup call so
        // that the state that call builds is kept.
        AppDriver.resetSingletons();
        AppDriver.completeInitialSetup(2, -1, 0);
    }

    @Test
    public void themeCalendarAndSettingsOpenTheirScreensAndTheChosenDayComesBack() {
        QuickSettingsActivity quick = Robolectric.buildActivity(QuickSettingsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(quick);

        quick.findViewById(R.id.themeCardView).performClick();
        Intent theme = shadow.getNextStartedActivity();
        assertEquals(FontAndThemeActivity.class.getName(), theme.getComponent().getClassName());
        // The fallback is false, so this only passes when the intent carries the flag set to true.
        assertTrue(theme.getBooleanExtra(AppConstants.STARTED_FROM_QUICK_SETTINGS_BOOLEAN, false));

        quick.findViewById(R.id.settingsCardView).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        quick.findViewById(R.id.calendarImageView).performClick();
        Intent calendar = shadow.getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        // The calendar must open on today. The DATE extra is compared with daysAgo(0) in
        // milliseconds, so the two must be the same instant.
        assertEquals(AppDriver.daysAgo(0).getTime(), calendar.getLongExtra("DATE", 0));

        Date chosen = AppDriver.daysAgo(3);
        // Feeds the calendar's OK result back as if the user had picked the day three days ago.
        // The screen is expected to forward that same Date in its own result.
        shadow.receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("DATE", chosen));
        // Lets queued work run, so the finish and the result the screen sets in response are in
        // place for the assertions.
        AppDriver.settle(Duration.ofMillis(300));

        assertTrue(quick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(chosen, shadow.getResultIntent().getSerializableExtra("DATE"));
    }
}
