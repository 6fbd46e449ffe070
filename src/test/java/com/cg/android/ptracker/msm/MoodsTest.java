/*
 * Drives the choice of a mood set from the settings screen through to storage. Before each test,
 * singletons are reset and Steps.afterInitialSetup seeds the store this test later reads. The test
 * clicks the moods row in SettingsMSMActivity and starts the recorded MoodsActivity intent through
 * AppDriver. It then pages to the second set and confirms it with the menu item. Finally it checks
 * the stored index, the drawable theme derived from that index and the refreshed settings label,
 * settling the looper after each step that posts work.
 */
package com.cg.android.ptracker.msm;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.MoodsActivity;
import com.cg.android.ptracker.activities.SettingsMSMActivity;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.utils.SLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoodsTest {

    private DBDataSource db;

    @Before
    public void setUp() {
        // The reset comes before the seeding so that the store returned next is built for this
        // test.
        AppDriver.resetSingletons();
        db = Steps.afterInitialSetup();
    }

    @Test
    public void choosingTheFurballSetFromSettingsStoresItForMainScreenAndCalendar() {
        ActivityController<SettingsMSMActivity> settings =
                Robolectric.buildActivity(SettingsMSMActivity.class).setup();
        settings.get().findViewById(R.id.moodsTextView).performClick();
        // Under Robolectric the click only records the intent, and AppDriver.start launches it.
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        MoodsActivity moods = (MoodsActivity) AppDriver.start(next);
        AppDriver.settle(Duration.ofMillis(300));

        ((ViewPager) moods.findViewById(R.id.moodsViewPager)).setCurrentItem(1);
        assertEquals("Mood - Furball",
                ((TextView) moods.findViewById(R.id.moodsTitleTextView)).getText().toString());
        shadowOf(moods).clickMenuItem(R.id.menu_moods);
        AppDriver.settle(Duration.ofMillis(300));

        assertTrue(moods.isFinishing());
        // Pager page 1 is stored as index 1, the same number the drawable theme is looked up by
        // next.
        int stored = db.getUserSetting().getSelectedMoodSet().intValue();
        assertEquals(1, stored);
        // The main screen's and the calendar's mood drawables are named by this theme.
        assertEquals("furball", SLUtils.Companion.getMoodsThemeForDrawable(stored));
        // Pausing and resuming runs the settings screen's resume again, after which its label must
        // show the newly stored set.
        settings.pause().resume();
        assertEquals("Moods - Furball",
                ((TextView) settings.get().findViewById(R.id.moodsTextView)).getText().toString());
    }
}
