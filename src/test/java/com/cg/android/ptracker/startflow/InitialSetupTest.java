/*
 * Walks the first-run flow. The splash screen's next started activity decides the route, and the
 * setup wizard is driven by clicks and by tapping calendar days found through the adapter's week
 * model. The database and local store are then checked for seeded defaults and the entered period.
 * A second splash launch, sharing the first one's stored data, must go straight to the main
 * screen. The restore button is checked to open sync login in setup mode.
 */
package com.cg.android.ptracker.startflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.InitialSetupActivity;
import com.cg.android.ptracker.activities.MainActivity;
import com.cg.android.ptracker.activities.SyncLoginActivity;
import com.cg.android.ptracker.adapters.PeriodCalendarRecyclerAdapter;
import com.cg.android.ptracker.data_source.LocalDataSource;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.Period;
import com.cg.android.ptracker.model.UserSetting;
import com.cg.android.ptracker.model2.CalendarModelWeek;
import com.cg.android.ptracker.utils.SLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitialSetupTest {

    /**
     * View ids of the seven day cells in one week row, indexed by the day's position in that
     * week's day list.
     */
    private static final int[] CELLS = {com.cg.android.R.id.layoutOne, com.cg.android.R.id.layoutTwo,
            com.cg.android.R.id.layoutThree, com.cg.android.R.id.layoutFour, com.cg.android.R.id.layoutFive,
            com.cg.android.R.id.layoutSix, com.cg.android.R.id.layoutSeven};

    private Context app;

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Launches the splash screen and returns the intent it started, which names the screen the app
     * routes to.
     */
    private static Intent route() {
        return shadowOf(AppDriver.launchSplash()).getNextStartedActivity();
    }

    /** Taps the calendar cell of the day daysFromToday away. */
    private static void tapDay(InitialSetupActivity setup, int daysFromToday) {
        // Finds the week and day whose date key matches today plus daysFromToday, e.g. -20 for
        // twenty days ago. Formatted keys are compared, so the time of day is ignored.
        RecyclerView calendar = setup.findViewById(R.id.periodCalendarRecycler);
        List<CalendarModelWeek> weeks = ((PeriodCalendarRecyclerAdapter) calendar.getAdapter()).getCalendarModelWeekList();
        SimpleDateFormat key = SLUtils.Companion.getDateKeyFormat();
        String wanted = key.format(SLUtils.Companion.addDaysToDate(new Date(), daysFromToday));
        for (int w = 0; w < weeks.size(); w++) {
            for (int d = 0; d < weeks.get(w).getCalendarModelDayList().size(); d++) {
                if (key.format(weeks.get(w).getCalendarModelDayList().get(d).getDate()).equals(wanted)) {
                    // The row is scrolled into view and settled first so its view holder exists to
                    // be clicked.
                    calendar.scrollToPosition(w);
                    AppDriver.settle(Duration.ofMillis(300));
                    calendar.findViewHolderForAdapterPosition(w).itemView.findViewById(CELLS[d]).performClick();
                    AppDriver.settle(Duration.ofMillis(500));
                    return;
                }
            }
        }
        // Reached only when no loaded week holds the date, so a day outside the calendar's range
        // fails the test.
        throw new AssertionError("no calendar cell for " + wanted);
    }

    @Test
    public void wizardStoresDefaultsAndPeriodThenOpensMainAndSecondStartGoesStraightThere() {
        InitialSetupActivity setup = (InitialSetupActivity) AppDriver.start(route());
        // Takes the no button on the first page; the restore test takes the other path.
        setup.findViewById(R.id.btn_no).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        // A date three days ahead is rejected: the Error Dialog fragment appears and the start
        // radio button gets no tag.
        tapDay(setup, 3);
        assertNotNull(setup.getSupportFragmentManager().findFragmentByTag("Error Dialog"));
        RadioButton start = setup.findViewById(R.id.startRadioButton);
        assertNull(start.getTag());

        // Start twenty days ago and end sixteen days ago, a five-day period.
        tapDay(setup, -20);
        tapDay(setup, -16);
        setup.findViewById(R.id.intro_btn_next).performClick();
        AppDriver.settle(Duration.ofSeconds(1));
        TextView yes = setup.findViewById(com.cg.android.R.id.yesPregnantButton);
        assertEquals("Yes, show fertility & ovulation", yes.getText().toString());
        yes.performClick();
        // Waits up to 30 seconds for background work; the next screen and all stored data are
        // checked only after it.
        AppDriver.awaitBackground(Duration.ofSeconds(30));

        assertEquals(MainActivity.class.getName(),
                shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        DBDataSource db = DBDataSource.Companion.getInstance(app);
        UserSetting setting = db.getUserSetting();
        // 1 records the fertility and ovulation display that the yes button chose.
        assertEquals(1, setting.getOvulationShow().intValue());
        assertEquals(AppConstants.DEFAULT_FONT, setting.getAndroidFontName());
        // Seeded default rows: one calendar sync item, nine module orderings, 27 moods and 18
        // symptoms.
        assertEquals(1, db.getAllCalendarSyncSettingItems().size());
        assertEquals(9, db.getAllModuleOrderingItems().size());
        assertEquals(27, db.getAllMoodItems().size());
        assertEquals(18, db.getAllSymptomItems().size());
        List<Period> periods = db.getAllPastAndRunningPeriodItems();
        assertEquals(1, periods.size());
        SimpleDateFormat key = SLUtils.Companion.getDateKeyFormat();
        // Keys use the same format as tapDay, so the stored period spans exactly the two tapped
        // days.
        assertEquals(key.format(SLUtils.Companion.addDaysToDate(new Date(), -20)), periods.get(0).getStartDateKey());
        assertEquals(key.format(SLUtils.Companion.addDaysToDate(new Date(), -16)), periods.get(0).getEndDateKey());
        assertFalse(db.getAllPredictedPeriods().isEmpty());
        assertTrue(LocalDataSource.Companion.getInstance(app).getHasPassedInitialSetupPeriod());

        // A second route, now that the setup flag is set, skips the wizard.
        assertEquals(MainActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void restoreOnFirstPageOpensSyncLoginForSetup() {
        InitialSetupActivity setup = (InitialSetupActivity) AppDriver.start(route());
        setup.findViewById(R.id.btn_restore).performClick();

        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(SyncLoginActivity.class.getName(), next.getComponent().getClassName());
        // The restore path marks its login as part of initial setup through the IS_INITIAL_SETUP
        // extra.
        assertTrue(next.getBooleanExtra(AppConstants.IS_INITIAL_SETUP, false));
    }
}
