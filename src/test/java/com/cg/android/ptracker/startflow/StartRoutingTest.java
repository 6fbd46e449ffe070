/*
 * Tests which screen the splash opens first. Each test saves a setting and flags in
 * LocalDataSource, launches the splash through AppDriver.launchSplash and reads the class of the
 * first activity it starts. Together the tests show the order of checks: the migration flag, then
 * an old database file, then the passcode lock, and otherwise the main screen. The routing test
 * also checks that the daily reminder alarm is scheduled again.
 */
package com.cg.android.ptracker.startflow;

import android.content.Context;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.activities.MainActivity;
import com.cg.android.ptracker.activities.MigrationActivity;
import com.cg.android.ptracker.activities.PasscodeActivity;
import com.cg.android.ptracker.data_source.LocalDataSource;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.UserSetting;
import com.cg.android.ptracker.utils.SLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    private Context app;
    private DBDataSource db;
    private LocalDataSource local;

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        db = DBDataSource.Companion.getInstance(app);
        local = LocalDataSource.Companion.getInstance(app);
    }

    /**
     * Returns the class name of the first activity the splash started. If the splash started none,
     * it fails with a NullPointerException.
     */
    private static String route() {
        return shadowOf(AppDriver.launchSplash()).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Saves a setting with the daily reminder on at 8 hours after today's midnight, that is 08:00
     * local time. The id returned by saveModel is written back, so the alarm can be looked up by
     * it.
     */
    private UserSetting saveSetting(int passcodeEnable) {
        UserSetting setting = db.createNewUserSetting();
        setting.setThemeName("story");
        setting.setDailyReminderEnable(1);
        setting.setDailyReminderTime(SLUtils.Companion.addHoursToDate(SLUtils.Companion.midnight(new Date()), 8));
        setting.setPasscodeEnable(passcodeEnable);
        setting.set_id(db.saveModel(setting));
        return setting;
    }

    @Test
    public void setUpInstallGoesToMainAfterPreloadAndDailyReminderReset() {
        UserSetting setting = saveSetting(0);
        local.setHasPassedInitialSetupPeriod(true);

        assertEquals(MainActivity.class.getName(), route());
        // The alarm must lie in the future yet still fall at hour 8. When the test runs after
        // 08:00, that means a later day's 08:00, not today's.
        long alarm = AppDriver.alarmFor(setting.get_id());
        assertTrue(alarm > System.currentTimeMillis());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void migrationInProgressThenUnmigratedOldDatabaseThenPasscodeComeBeforeTheMainScreen() throws Exception {
        saveSetting(1);
        local.setHasPassedInitialSetupPeriod(true);

        // With the middle-of-migration flag set, the splash goes to the migration screen ahead of
        // the passcode lock the setting asks for.
        local.setMiddleOfMigrationFlag(true);
        assertEquals(MigrationActivity.class.getName(), route());

        local.setMiddleOfMigrationFlag(false);
        // An empty file named PTracker.sqlite in the database directory is enough for the splash
        // to route to migration, even with the flag cleared.
        File old = app.getDatabasePath("PTracker.sqlite");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        assertEquals(MigrationActivity.class.getName(), route());

        // The file made above is not removed in this test. With the flag cleared again, the third
        // launch must reach the passcode lock, since the setting has passcode enable 1.
        local.setMiddleOfMigrationFlag(false);
        assertEquals(PasscodeActivity.class.getName(), route());
    }
}
