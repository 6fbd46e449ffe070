/*
 * Tests the cycle-and-duration settings screen. Values typed into its fields are committed with
 * the Done editor action, saved when the user backs out, and followed by a rebuild of the stored
 * predictions. Each test builds a fresh activity over a completed initial setup and reads the
 * results back through the database singleton. The type helper performs the focus, text and Done
 * steps that every field edit here goes through.
 */
package com.cg.android.ptracker.settings;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.SettingsCycleDurationActivity;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.Period;
import com.cg.android.ptracker.model.UserSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SettingsCycleDurationTest {

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
    }

    @Test
    public void defaultCycleAndDurationAreSavedOnBackAndPredictionsRebuilt() {
        // The returned date is the start of the first period, used below to work out where the
        // first prediction must fall.
        Date start = AppDriver.completeInitialSetup(2, -1, 0);
        SettingsCycleDurationActivity screen =
                Robolectric.buildActivity(SettingsCycleDurationActivity.class).setup().get();

        // Turns the average-cycle switch off so the typed default cycle applies; autoCycle is
        // expected to be 0 afterwards.
        screen.findViewById(R.id.averageCycleSwitch).performClick();
        type(screen, R.id.cycleValueEditText, "35");
        // The refused 0 leaves the field open for the valid 4 that follows, which is the value the
        // save must store.
        type(screen, R.id.durationValueEditText, "0");   // below the picker's bound: refused
        type(screen, R.id.durationValueEditText, "4");
        // Backing out is what saves the settings. The settle lets the save and the prediction
        // rebuild finish before anything is read.
        screen.onBackPressed();
        AppDriver.settle(Duration.ofMillis(500));

        Context app = RuntimeEnvironment.getApplication();
        DBDataSource db = DBDataSource.Companion.getInstance(app);
        UserSetting setting = db.getUserSetting();
        assertEquals(0, setting.getAutoCycle().intValue());
        assertEquals(35, setting.getDefaultCycle().intValue());
        assertEquals(4, setting.getDefaultDuration().intValue());

        // Collects the start keys of predicted periods only. The keys are yyyyMMdd strings, so
        // sorting them as text orders them by date.
        List<String> predictedStarts = new ArrayList<>();
        for (Period period : db.getAllPeriodItems()) {
            if (period.getPredicted()) {
                predictedStarts.add(period.getStartDateKey());
            }
        }
        assertFalse(predictedStarts.isEmpty());
        Collections.sort(predictedStarts);
        // With a 35-day cycle, the earliest prediction starts 35 days after the first period. For
        // example, a start on the 1st of a 30-day month gives the 6th of the next month.
        Calendar next = Calendar.getInstance();
        next.setTime(start);
        next.add(Calendar.DATE, 35);
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(next.getTime()),
                predictedStarts.get(0));
    }

    @Test
    public void leavingWithTheSwitchOnKeepsTheAverageCycleLength() {
        AppDriver.completeInitialSetup(2, -1, 0);
        DBDataSource db = DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        // Read before the screen opens, so the test can show that backing out with nothing changed
        // leaves the average as it was.
        int averageCycle = db.getUserSetting().getAverageCycle().intValue();

        // The screen is opened and left at once, with the average switch untouched and so still
        // on.
        Robolectric.buildActivity(SettingsCycleDurationActivity.class).setup().get().onBackPressed();
        AppDriver.settle(Duration.ofMillis(500));

        UserSetting setting = db.getUserSetting();
        assertEquals(1, setting.getAutoCycle().intValue());
        assertEquals(averageCycle, setting.getAverageCycle().intValue());
    }

    @Test
    public void periodsToAverageIsSavedOnBackWithinItsBound() {
        AppDriver.completeInitialSetup(2, -1, 0);
        SettingsCycleDurationActivity screen =
                Robolectric.buildActivity(SettingsCycleDurationActivity.class).setup().get();

        type(screen, R.id.periodsToAverageValueEditText, "6");
        // The refused 2 leaves the earlier 6 in place, and 6 is what the save must store.
        type(screen, R.id.periodsToAverageValueEditText, "2");   // below the bound of 3: refused
        screen.onBackPressed();
        AppDriver.settle(Duration.ofMillis(500));

        UserSetting setting = DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication()).getUserSetting();
        assertEquals(1, setting.getAutoCycle().intValue());
        assertEquals(6, setting.getNumOfPeriodsForAvg().intValue());
    }

    /**
     * Requests focus, sets the text, then sends the Done action. That action is the step the tests
     * use to commit a value to the screen.
     */
    private static void type(SettingsCycleDurationActivity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }
}
