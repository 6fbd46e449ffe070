/*
 * Robolectric tests for the passcode flows: setting a passcode from settings, the lock on the next
 * start, the lock after a return from the background, changing and turning off a passcode, and the
 * cancel buttons. Each test writes a user setting straight into the database with saveSetting. It
 * then starts the screens that settings or the splash ask for, using the intents they queued, and
 * types PINs through the PinLockView digit buttons. Results go back to the calling screen by hand
 * with receiveResult, so the test controls the lifecycle order around them.
 */
package com.cg.android.ptracker.startflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.andrognito.pinlockview.PinLockView;
import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.MainActivity;
import com.cg.android.ptracker.activities.PasscodeActivity;
import com.cg.android.ptracker.activities.SettingsActivity;
import com.cg.android.ptracker.activities.StartActivity;
import com.cg.android.ptracker.data_source.LocalDataSource;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.UserSetting;
import com.cg.android.ptracker.older.OlderScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    private Context app;
    private DBDataSource db;

    @Before
    public void setUp() {
        // Runs before the two getInstance calls, so whatever it clears is gone before this test
        // fetches its data sources for the fresh application.
        AppDriver.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        db = DBDataSource.Companion.getInstance(app);
        // Every test here starts past the initial setup period, so the splash and settings screens
        // take their normal paths and not the first-run path.
        LocalDataSource.Companion.getInstance(app).setHasPassedInitialSetupPeriod(true);
    }

    /**
     * Saves a new setting whose enable flag follows the passcode. For example, "" stores passcode
     * "" with enable 0, and "1234" stores enable 1.
     */
    private void saveSetting(String passcode) {
        UserSetting setting = db.createNewUserSetting();
        setting.setThemeName("story");
        setting.setPasscode(passcode);
        setting.setPasscodeEnable(passcode.isEmpty() ? 0 : 1);
        db.saveModel(setting);
    }

    /**
     * Clicks one digit button per character. For example, for '7' the expression digit - '0' gives
     * 7, so the PIN must hold only the characters 0 to 9.
     */
    private static void type(Activity screen, String pin) {
        PinLockView keys = screen.findViewById(R.id.pinLockView);
        for (char digit : pin.toCharArray()) {
            keys.getDigitButton(digit - '0').performClick();
        }
        // The one-second settle lets the pin view finish handling the entered PIN before the
        // caller checks the screen.
        AppDriver.settle(Duration.ofSeconds(1));
    }

    /**
     * The screen reports a wrong or differing PIN only by making this text view visible.
     */
    private static boolean mismatchShown(Activity screen) {
        return screen.findViewById(R.id.passcodeDoesNotMatchTextView).getVisibility() == View.VISIBLE;
    }

    @Test
    public void passcodeSetInSettingsLocksTheNextStartUntilTheRightPin() {
        saveSetting("");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settingsPasscodeTextView).performClick();
        // With the passcode off, the settings row queues a PasscodeActivity intent in the
        // SetPasscode state. The default of -1 makes a missing extra fail the comparison.
        Intent setIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppConstants.PasscodeStates.SetPasscode.ordinal(), setIntent.getIntExtra("passcode_state", -1));
        Activity set = AppDriver.start(setIntent);
        type(set, "1234");
        // The second entry differs from the first, so the screen must show the mismatch text and
        // not finish.
        type(set, "1299");
        assertTrue(mismatchShown(set));
        // After the mismatch, 1234 is typed twice, and only then is the screen checked for
        // finishing with RESULT_OK.
        type(set, "1234");
        type(set, "1234");
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());

        // Builds the launch intent the way a launcher would, so StartActivity sees an ordinary app
        // start.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class, launch).setup();
        // Three seconds give the splash time to queue its next screen, which here must be the
        // lock.
        AppDriver.settle(Duration.ofSeconds(3));
        Intent lockIntent = shadowOf(splash.get()).getNextStartedActivity();
        Activity lock = AppDriver.start(lockIntent);
        // A wrong PIN on the lock keeps it open and shows the mismatch text, while the saved PIN
        // closes it.
        type(lock, "1111");
        assertFalse(lock.isFinishing());
        assertTrue(mismatchShown(lock));
        type(lock, "1234");
        assertTrue(lock.isFinishing());

        // Pause, deliver the lock's result, then resume: the order in which a returning result
        // reaches the splash. The splash is expected to move on to MainActivity only after this.
        splash.pause();
        shadowOf(splash.get()).receiveResult(lockIntent, shadowOf(lock).getResultCode(), null);
        splash.resume();
        // Up to thirty seconds are allowed for background work to finish before the splash's next
        // started screen is read.
        AppDriver.awaitBackground(Duration.ofSeconds(30));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returnFromBackgroundLocksAgain() {
        // With a passcode already on, creating the settings screen queues the lock right away.
        saveSetting("1234");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        Intent lock = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), lock.getComponent().getClassName());

        // Stopping and restarting the same screen, as a return from the background does, must
        // queue a second lock intent.
        settings.pause().stop();
        settings.restart().resume();
        assertEquals(PasscodeActivity.class.getName(),
                shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeNeedsTheOldPinAndTurnOffClearsIt() {
        saveSetting("1234");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Drains the lock intent queued on creation, so the next read returns the change screen's
        // intent.
        shadowOf(settings).getNextStartedActivity();

        settings.findViewById(R.id.changePasscodeTextView).performClick();
        Activity change = AppDriver.start(shadowOf(settings).getNextStartedActivity());
        // A wrong old PIN shows the mismatch. The right old PIN leads to the new PIN, whose
        // differing confirmation (5670) shows it again. Two entries of 5678 then finish the screen
        // and store 5678.
        type(change, "9999");
        assertTrue(mismatchShown(change));
        type(change, "1234");
        type(change, "5678");
        type(change, "5670");
        assertTrue(mismatchShown(change));
        type(change, "5678");
        type(change, "5678");
        assertTrue(change.isFinishing());
        assertEquals("5678", db.getUserSetting().getPasscode());

        // With the passcode on, the same row now opens a screen that asks for the current PIN. The
        // old PIN 1234 is refused, and only 5678 closes it, which sets enable to 0 and the
        // passcode to "".
        settings.findViewById(R.id.settingsPasscodeTextView).performClick();
        Activity off = AppDriver.start(shadowOf(settings).getNextStartedActivity());
        type(off, "1234");
        assertFalse(off.isFinishing());
        type(off, "5678");
        assertTrue(off.isFinishing());
        assertEquals(0, db.getUserSetting().getPasscodeEnable().intValue());
        assertEquals("", db.getUserSetting().getPasscode());
    }

    /**
     * The qualifiers give a 411 by 891 dp phone screen, so the cancel button must lie wholly on
     * screen at that size before it is touched.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void cancelLiesOnAPhoneScreenAndCancelsTheSetAndTheLockScreen() {
        saveSetting("");
        // The FROM_SETTINGS and SetPasscode extras open the set screen, where cancel finishes at
        // once.
        Activity set = AppDriver.start(new Intent(app, PasscodeActivity.class).putExtra("FROM_SETTINGS", true)
                .putExtra("passcode_state", AppConstants.PasscodeStates.SetPasscode.ordinal()));
        assertTrue(OlderScreens.wholeOnScreen(set.findViewById(R.id.cancelButton)));
        AppDriver.touch(set.findViewById(R.id.cancelButton));
        assertTrue(set.isFinishing());

        // An intent with no extras opens the lock screen. There, cancel first shows an alert, and
        // its positive button is what finishes the screen.
        Activity lock = AppDriver.start(new Intent(app, PasscodeActivity.class));
        assertTrue(OlderScreens.wholeOnScreen(lock.findViewById(R.id.cancelButton)));
        AppDriver.touch(lock.findViewById(R.id.cancelButton));
        AppDriver.touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(lock.isFinishing());
    }
}
