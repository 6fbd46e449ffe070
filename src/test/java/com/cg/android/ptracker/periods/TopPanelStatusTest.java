/*
 * Robolectric tests for the status line in the main screen's top panel: how many days until the
 * predicted period, how many days it is late, and the due date in pregnant mode. Each test sets up
 * periods through PeriodScreens, opens MainActivity, and reads TextView text by id with a small
 * helper. The pregnant case turns pregnant mode on through the settings screen before the main
 * screen opens.
 */
package com.cg.android.ptracker.periods;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.activities.InitialSetupActivity;
import com.cg.android.ptracker.activities.MainActivity;
import com.cg.android.ptracker.activities.SettingsPregnancyActivity;
import com.cg.android.ptracker.model.Pregnancy;
import com.cg.android.ptracker.utils.SLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

/** The status line of the main screen's top panel. */
@RunWith(RobolectricTestRunner.class)
public class TopPanelStatusTest {

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
    }

    /**
     * Reads the current text of a TextView on the main screen, looked up by id.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void statusLineCountsTheDaysUntilThePredictedPeriod() {
        // a 5-day period that began 10 days ago; the default cycle of 28 puts the next one in 18 days
        MainActivity main = PeriodScreens.finishSetupAndOpenMain(-10, -6, 0);

        assertEquals("In", text(main, com.cg.android.R.id.inStringTextView));
        assertEquals("18", text(main, com.cg.android.R.id.daysUntilPeriodTextView));
        assertEquals("days", text(main, com.cg.android.R.id.daysTextView));
    }

    @Test
    public void aLatePredictionCountsTheDaysLate() {
        // began 40 days ago: the period due 12 days ago has not come
        MainActivity main = PeriodScreens.finishSetupAndOpenMain(-40, -36, 0);

        // A start at day -40 plus the 28-day cycle gives a due day of -12, which is 12 days in the
        // past.
        assertEquals("12", text(main, com.cg.android.R.id.daysUntilPeriodTextView));
        assertEquals("days late", text(main, com.cg.android.R.id.daysTextView));
    }

    @Test
    public void pregnantModeShowsTheDueDate() {
        InitialSetupActivity setup = PeriodScreens.finishSetup(-10, -6, 0);
        Activity settings = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), SettingsPregnancyActivity.class));
        AppDriver.settle(Duration.ofSeconds(1));
        settings.findViewById(com.cg.android.R.id.imPregnantTextView).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        MainActivity main = PeriodScreens.openMain(setup);

        // The pregnancy stored by that tap is read back so that its due date can be compared.
        Pregnancy current = PeriodScreens.store().getAllPregnancyItems().get(0);
        assertEquals("Due date", text(main, com.cg.android.R.id.expectedFertileTextView));
        // The expected text uses the same SLUtils formatter, so the check does not depend on the
        // date format of the locale.
        assertEquals(SLUtils.Companion.getDateFormat4().format(current.getDueDate()),
                text(main, com.cg.android.R.id.expectedFertileValueTextView));
    }
}
