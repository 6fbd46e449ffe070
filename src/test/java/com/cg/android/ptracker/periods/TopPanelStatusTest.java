package com.cg.android.ptracker.periods;

import android.widget.TextView;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 1: the status line of the main screen's top panel. */
@RunWith(RobolectricTestRunner.class)
public class TopPanelStatusTest {

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
    }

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
}
