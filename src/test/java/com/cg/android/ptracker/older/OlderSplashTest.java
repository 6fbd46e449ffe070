/*
 * Builds the splash activity under Robolectric and keeps polling until it starts another activity.
 * It then checks that this is the walkthrough, that both the moods and symptom master tables hold
 * rows, and that the session count is 1. Each poll advances the app's queued work through
 * AppDriver and also sleeps, because the splash waits on the real clock.
 */
package com.cg.android.ptracker.older;

import android.content.Intent;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.onboarding.SplashScreen;
import com.cg.android.ptracker.onboarding.WalkthroughActivity;
import com.cg.android.ptracker.utils.CgUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's splash: seeds its database, then routes a first launch to the walkthrough. */
@RunWith(RobolectricTestRunner.class)
public class OlderSplashTest {

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
        CgUtils.releaseHelper();
    }

    @Test
    public void firstLaunchSeedsTheMastersAndOpensTheWalkthrough() {
        // setup() takes the activity through create, start and resume, so the splash has already
        // begun its wait and its database task.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        // The splash waits 3.5 s of real time and for its database task.
        Intent next = null;
        // A 20 s deadline bounds the loop: if nothing is started by then, next stays null and
        // assertNotNull fails instead of the test hanging.
        long end = System.currentTimeMillis() + 20000;
        while (next == null && System.currentTimeMillis() < end) {
            AppDriver.settle(Duration.ofMillis(200));
            sleep(100);
            // Robolectric's getNextStartedActivity removes the intent it returns, so each pass
            // sees only newly started activities.
            next = shadowOf(splash).getNextStartedActivity();
        }

        assertNotNull(next);
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(CgUtils.getHelper(splash).getMoodsMasterEntityDao().countOf() > 0);
        assertTrue(CgUtils.getHelper(splash).getSymptomMasterEntityDao().countOf() > 0);
        // setUp released the helper, so this launch must count as session 1.
        assertEquals(1, CgUtils.getSessionCount(splash));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the loop still ends at its deadline.
            Thread.currentThread().interrupt();
        }
    }
}
