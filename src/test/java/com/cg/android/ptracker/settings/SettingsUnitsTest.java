/*
 * Checks that the units screen saves its choices to the database. After initial setup the test
 * clicks the Celsius and kilogram buttons, finishes the activity and settles. It then reads the
 * stored user setting, whose temperature and weight types hold enum ordinals.
 */
package com.cg.android.ptracker.settings;

import android.content.Context;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.SettingsUnitsActivity;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.UserSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsUnitsTest {

    @Before
    public void setUp() {
        // Only the singleton reset is shared; the test runs initial setup itself.
        AppDriver.resetSingletons();
    }

    @Test
    public void choosingCelsiusAndKilogramsIsSavedOnFinish() {
        AppDriver.completeInitialSetup(2, -1, 0);
        ActivityController<SettingsUnitsActivity> units =
                Robolectric.buildActivity(SettingsUnitsActivity.class).setup();

        units.get().findViewById(R.id.settingsCelsiusButton).performClick();
        units.get().findViewById(R.id.settingsKilogramsButton).performClick();
        // Only finish is called, with no full destroy, so the choices must be saved by then or in
        // the work covered by the 300 ms settle.
        units.get().finish();
        AppDriver.settle(Duration.ofMillis(300));

        Context app = RuntimeEnvironment.getApplication();
        UserSetting stored = DBDataSource.Companion.getInstance(app).getUserSetting();
        // Stored types are Integers compared against enum ordinals, so reordering either enum
        // changes what the stored numbers mean.
        assertEquals(AppConstants.TemperatureScaleType.Celsius.ordinal(), stored.getTemperatureType().intValue());
        assertEquals(AppConstants.WeightScaleType.Kg.ordinal(), stored.getWeightType().intValue());
    }
}
