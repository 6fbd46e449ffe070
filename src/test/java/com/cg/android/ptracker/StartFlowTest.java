/*
 * Checks that the app's launcher intent, started on a fresh install, ends on the initial setup
 * screen once the splash has run.
 */
package com.cg.android.ptracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cg.android.ptracker.activities.InitialSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
    }

    @Test
    public void freshInstallRoutesThroughTheSplashToInitialSetup() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        // AppDriver.start opens the launcher activity, and follow is given up to five seconds to
        // reach the next screen; only the class of the activity it returns is checked.
        Activity screen = AppDriver.follow(AppDriver.start(launch), Duration.ofSeconds(5));

        assertEquals(InitialSetupActivity.class, screen.getClass());
    }
}
