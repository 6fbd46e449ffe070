/*
 * Tests the account screens end to end: sign-up, e-mail verification, login, forgotten password,
 * the signed-in screen's menu sheet, and the settings sync row that picks among them.
 * LocalAccountStore stands behind FirebaseAuth and holds accounts, verification flags and counts
 * of sent mails, and SyncServer receives what the store pushes. setUp completes the initial setup
 * and drains every activity it started, so each test reads only the intents its own clicks queue.
 * Tests under the phone-size qualifier go through AppDriver.touch and answerDialog, while the
 * others click views directly.
 */
package com.cg.android.ptracker.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.SettingsActivity;
import com.cg.android.ptracker.activities.SyncCreateActivity;
import com.cg.android.ptracker.activities.SyncForgotPasswordActivity;
import com.cg.android.ptracker.activities.SyncLoginActivity;
import com.cg.android.ptracker.activities.SyncSuccessfulActivity;
import com.cg.android.ptracker.activities.SyncVerifyEmailActivity;
import com.cg.android.ptracker.data_source.LocalDataSource;
import com.cg.android.ptracker.data_source.db.CouchbaseManager;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.DailyEntry;
import com.cg.android.ptracker.model.Mood;
import com.cg.android.ptracker.model.Symptom;
import com.cg.android.ptracker.model.SymptomLevel;
import com.cg.android.stubs.SyncServer;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.LocalAccountStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncAccountTest {

    private static final String EMAIL = "ann@example.com";
    /**
     * Seven characters. The create cases show that the five-character "abcde" is refused as too
     * short.
     */
    private static final String PASSWORD = "secret1";

    private SyncServer server;
    private DBDataSource db;
    private LocalDataSource local;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startSyncServer();
        AppDriver.resetSingletons();
        LocalAccountStore.reset();
        AppDriver.completeInitialSetup(3, -1, 0);
        db = DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        local = LocalDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        // getNextStartedActivity removes each intent it returns, so looping until null empties the
        // queue left by the setup.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the setup's own next screen
        }
    }

    @After
    public void tearDown() {
        DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication()).stopSync();
        server.close();
        System.clearProperty(CouchbaseManager.SYNC_URL_PROPERTY);
    }

    /**
     * Adds the account with the given verified flag and then signs in. The 200 ms settle lets the
     * sign-in complete before the caller reads the current user.
     */
    private static void signIn(String email, boolean verified) {
        LocalAccountStore.addAccount(email, PASSWORD, verified);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD);
        AppDriver.settle(Duration.ofMillis(200));
    }

    /**
     * Sets the text only and fires no editor action, unlike typeAndDone.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Picks an option of the bottom sheet that is showing (FittedBottomSheetDialog). */
    private static void chooseSheetOption(int position) {
        AppDriver.settle(Duration.ofMillis(200));
        // The sheet's list is measured at 1080 wide, at most 1920 tall, and laid out, because a
        // RecyclerView has no child views until a layout pass, and getChildAt would otherwise
        // return null. position counts the laid-out rows from the top: in these tests, 0 sends a
        // password reset and 1 logs out.
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1080, options.getMeasuredHeight());
        options.getChildAt(position).performClick();
        AppDriver.settle(Duration.ofMillis(300));
    }

    /** Types into a field and sends the keyboard's Done, which the field listens for. */
    private static void typeAndDone(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        field.setText(text);
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        AppDriver.settle(Duration.ofMillis(100));
    }

    /** Touches the OK of the alert showing and returns its message. */
    private static String answerDialog() {
        // Checks that the alert is showing before the touch and dismissed after it, so a touch
        // that does not reach the button fails here.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = dialogMessage();
        AppDriver.touch(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        return message;
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown yet, otherwise the message of the most recent
        // one.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static SyncCreateActivity filledCreateForm(String name, String age, String zip, String email,
                                                       String password, String confirm) {
        // Each call builds a new create screen, so no field carries over from a previous call.
        SyncCreateActivity create = Robolectric.buildActivity(SyncCreateActivity.class).setup().get();
        type(create, R.id.signUpNameEditText, name);
        type(create, R.id.signUpAgeEditText, age);
        type(create, R.id.signUpZipEditText, zip);
        type(create, R.id.emailSignUpEditText, email);
        type(create, R.id.passwordSignUpEditText, password);
        type(create, R.id.passwordConfirmSignUpEditText, confirm);
        return create;
    }

    @Test
    public void creatingAnAccountSignsUpSendsTheVerificationAndOpensVerify() {
        SyncCreateActivity create = filledCreateForm("Ann", "", "12345", EMAIL, PASSWORD, PASSWORD);
        // With the age left empty, focusing its field opens an alert. Its positive button fills in
        // "18 and under", which the next assertion checks.
        create.findViewById(R.id.signUpAgeEditText).requestFocus();
        AppDriver.settle(Duration.ofMillis(200));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(Duration.ofMillis(100));
        assertEquals("18 and under", ((TextView) create.findViewById(R.id.signUpAgeEditText)).getText().toString());
        create.findViewById(R.id.syncCreateButton).performClick();
        AppDriver.settle(Duration.ofMillis(500));

        // A completed sign-up must create the account, send exactly one verification mail, leave
        // the user signed in and queue the verify screen.
        assertTrue(LocalAccountStore.hasAccount(EMAIL));
        assertEquals(1, LocalAccountStore.getVerificationEmailCount(EMAIL));
        assertEquals(EMAIL, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(SyncVerifyEmailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void createRefusesEachMissingOrBadFieldAndATakenAddress() {
        // Each row holds name, age, zip, e-mail, password, confirmation and the expected message
        // resource, and differs from a valid form in one field only.
        Object[][] cases = {
                {"", "25-34", "12345", EMAIL, PASSWORD, PASSWORD, R.string.invalid_name_message},
                {"Ann", "", "12345", EMAIL, PASSWORD, PASSWORD, R.string.invalid_age_message},
                {"Ann", "25-34", "", EMAIL, PASSWORD, PASSWORD, R.string.invalid_zip_message},
                {"Ann", "25-34", "12345", "ann@", PASSWORD, PASSWORD, R.string.invalid_email_message},
                {"Ann", "25-34", "12345", EMAIL, "abcde", "abcde", R.string.invalid_password_length_message},
                {"Ann", "25-34", "12345", EMAIL, PASSWORD, "secret2", R.string.invalid_password_match_message},
        };
        for (Object[] c : cases) {
            SyncCreateActivity create = filledCreateForm((String) c[0], (String) c[1], (String) c[2],
                    (String) c[3], (String) c[4], (String) c[5]);
            create.findViewById(R.id.syncCreateButton).performClick();
            AppDriver.settle(Duration.ofMillis(200));
            assertEquals(create.getString((Integer) c[6]), dialogMessage());
            // No refused form may create the account, which also keeps the later taken-address
            // case meaningful.
            assertFalse(LocalAccountStore.hasAccount(EMAIL));
        }

        // The address already belongs to another account, so sign-up must show the general invalid
        // message and queue no screen.
        LocalAccountStore.addAccount(EMAIL, "other1", false);
        SyncCreateActivity create = filledCreateForm("Ann", "25-34", "12345", EMAIL, PASSWORD, PASSWORD);
        create.findViewById(R.id.syncCreateButton).performClick();
        AppDriver.settle(Duration.ofMillis(300));
        assertEquals(create.getString(R.string.invalid_message), dialogMessage());
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    @Test
    public void verifyScreenResendsChecksAndOnceVerifiedPutsTheStoreOnTheAccountsChannel() {
        signIn(EMAIL, false);
        SyncVerifyEmailActivity verify = Robolectric.buildActivity(SyncVerifyEmailActivity.class).setup().get();
        // The verify screen shows the signed-in user's address.
        assertEquals(EMAIL, ((TextView) verify.findViewById(R.id.emailAddressTextView)).getText().toString());

        verify.findViewById(R.id.syncSendAgainButton).performClick();
        AppDriver.settle(Duration.ofMillis(200));
        // signIn sends no mail itself, so the single counted mail comes from Send again.
        assertEquals(1, LocalAccountStore.getVerificationEmailCount(EMAIL));

        verify.findViewById(R.id.syncVerifyButton).performClick();
        AppDriver.settle(Duration.ofMillis(200));
        // Pressing the verified button while the account is still unverified shows an alert and
        // keeps the screen open.
        assertEquals(verify.getString(R.string.not_verified_message), dialogMessage());
        assertFalse(verify.isFinishing());

        LocalAccountStore.markEmailVerified(EMAIL);
        verify.findViewById(R.id.syncVerifyButton).performClick();
        // Once the account is verified, the same button finishes with RESULT_OK after background
        // work. It records the main e-mail, the verified and initial-sync flags, and a channel
        // list holding only the user's uid.
        AppDriver.awaitBackground(Duration.ofSeconds(10));

        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertEquals(EMAIL, local.getMainEmail());
        assertTrue(local.getWasPreviouslyVerified());
        assertTrue(local.getDidInitialSync());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(Collections.singletonList(uid), db.getUserSetting().getCblChannel());
    }

    @Test
    public void signUpAgainOnTheVerifyScreenSignsOut() {
        signIn(EMAIL, false);
        SyncVerifyEmailActivity verify = Robolectric.buildActivity(SyncVerifyEmailActivity.class).setup().get();
        verify.findViewById(R.id.signUpAgainTextView).performClick();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(verify.isFinishing());
        // Sign up again signs out and returns SyncLoginActivity's RESULT_LOGOUT, not RESULT_OK.
        assertEquals(SyncLoginActivity.Companion.getRESULT_LOGOUT(), shadowOf(verify).getResultCode());
    }

    @Test
    public void signUpAgainAfterCreatingAnAccountClosesOnlyTheCreateScreen() {
        SyncLoginActivity login = Robolectric.buildActivity(SyncLoginActivity.class).setup().get();
        login.findViewById(R.id.signUpTextView).performClick();
        Intent toCreate = shadowOf(login).getNextStartedActivity();
        SyncCreateActivity create = filledCreateForm("Ann", "25-34", "12345", EMAIL, PASSWORD, PASSWORD);
        create.findViewById(R.id.syncCreateButton).performClick();
        AppDriver.settle(Duration.ofMillis(500));
        Intent toVerify = shadowOf(create).getNextStartedActivity();
        SyncVerifyEmailActivity verify = Robolectric.buildActivity(SyncVerifyEmailActivity.class, toVerify).setup().get();
        verify.findViewById(R.id.signUpAgainTextView).performClick();

        // receiveResult matches a result to the intent that screen started, so each intent must be
        // the one that screen queued. The logout result closes the create screen, while the create
        // screen's own result leaves the login open.
        shadowOf(create).receiveResult(toVerify, shadowOf(verify).getResultCode(), null);
        assertTrue(create.isFinishing());
        shadowOf(login).receiveResult(toCreate, shadowOf(create).getResultCode(), null);
        assertFalse(login.isFinishing());
    }

    @Test
    public void firstLoginPullsTheAccountsMoodsAndSymptomsAndRelinksTheDayToThem() throws Exception {
        Mood oldMood = db.getAllMoodItems().get(0);
        Symptom oldSymptom = firstDefaultSymptom();
        SymptomLevel level = saveDayWith(oldMood, oldSymptom);
        DailyEntry day = db.getDailyEntryById(level.getSymptomLevelDailyEntry());
        // The account is added as verified before pushFromAnotherDevice signs in with it.
        LocalAccountStore.addAccount(EMAIL, PASSWORD, true);
        // The account's mood and symptom (same names, other ids), pushed from another device.
        String[] accountIds = pushFromAnotherDevice(oldMood.getOriginalName(), oldSymptom.getOriginalName());

        SyncLoginActivity login = Robolectric.buildActivity(SyncLoginActivity.class).setup().get();
        type(login, R.id.emailLoginEditText, EMAIL);
        type(login, R.id.passwordLoginEditText, PASSWORD);
        login.findViewById(R.id.syncLoginButton).performClick();
        // The login finishes only after its first sync, so up to sixty seconds are allowed.
        AppDriver.waitFor(login::isFinishing, Duration.ofSeconds(60));

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(local.getDidInitialSync());
        assertEquals(EMAIL, local.getMainEmail());
        DailyEntry stored = db.getDailyEntryById(day.get_id());
        // The day's mood list and the level's symptom must now hold the account's ids in place of
        // this device's.
        assertEquals(Collections.singletonList(accountIds[0]), stored.getDailyEntryMoods());
        assertEquals(accountIds[1], db.getSymptomLevelByID(level.get_id()).getSymptomLevelSymptom());
    }

    @Test
    public void firstLoginWhoseSyncFailsKeepsTheDaysMoodAndSymptomForTheNextLogin() throws Exception {
        Mood oldMood = db.getAllMoodItems().get(0);
        Symptom oldSymptom = firstDefaultSymptom();
        SymptomLevel level = saveDayWith(oldMood, oldSymptom);
        LocalAccountStore.addAccount(EMAIL, PASSWORD, true);
        // Closing the server makes the first sync fail after the login itself succeeds.
        server.close(); // the network is down

        SyncLoginActivity login = Robolectric.buildActivity(SyncLoginActivity.class).setup().get();
        type(login, R.id.emailLoginEditText, EMAIL);
        type(login, R.id.passwordLoginEditText, PASSWORD);
        login.findViewById(R.id.syncLoginButton).performClick();
        View blur = login.findViewById(R.id.blurredLoading);
        // Stops waiting once the screen either finishes or hides its loading overlay. A failed
        // sync is expected to take the second path.
        AppDriver.waitFor(() -> login.isFinishing() || blur.getVisibility() != View.VISIBLE, Duration.ofSeconds(60));

        assertFalse(login.isFinishing());
        assertFalse(local.getDidInitialSync());
        // The day still points at a stored mood and symptom, so the next login can relink it.
        String dayMood = db.getDailyEntryById(level.getSymptomLevelDailyEntry()).getDailyEntryMoods().get(0);
        assertTrue(db.getAllMoodItems().stream().anyMatch(mood -> mood.get_id().equals(dayMood)));
        String levelSymptom = db.getSymptomLevelByID(level.get_id()).getSymptomLevelSymptom();
        assertTrue(db.getAllSymptomItems().stream().anyMatch(symptom -> symptom.get_id().equals(levelSymptom)));
    }

    /**
     * Returns the first symptom whose custom flag is 0, or null when every symptom is custom.
     */
    private Symptom firstDefaultSymptom() {
        for (Symptom symptom : db.getAllSymptomItems()) {
            if (symptom.getCustom().intValue() == 0) {
                return symptom;
            }
        }
        return null;
    }

    /** Saves a day that holds the mood and a level of the symptom; returns the level. */
    private SymptomLevel saveDayWith(Mood mood, Symptom symptom) {
        // The day is saved first so its id exists for the level's link. After the level is saved,
        // its id is added to the day and the day is saved again, so each record points at the
        // other.
        DailyEntry day = new DailyEntry();
        day.setDateKey("20240102");
        day.getDailyEntryMoods().add(mood.get_id());
        db.saveModel(day);
        SymptomLevel level = new SymptomLevel();
        level.setLevel(2);
        level.setSymptomLevelSymptom(symptom.get_id());
        level.setSymptomLevelDailyEntry(day.get_id());
        db.saveModel(level);
        day.getDailyEntrySymptomLevel().add(level.get_id());
        db.saveModel(day);
        return level;
    }

    /**
     * Another device signed in to the account saves a mood and a symptom of the given names and
     * pushes them to the server; returns their ids. This device's store is opened again after.
     */
    private String[] pushFromAnotherDevice(String moodName, String symptomName) throws InterruptedException {
        // Signs in to the shared account, then resets the singletons so the second device's store
        // opens under that sign-in.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, PASSWORD);
        AppDriver.settle(Duration.ofMillis(200));
        AppDriver.resetSingletons();
        DBDataSource other = DBDataSource.Companion.getInstance(AppDriver.secondDevice());
        Mood mood = other.createNewMood();
        mood.setMoodName(moodName);
        // The original names are set equal to the display names, since the relinking test matches
        // items by original name.
        mood.setOriginalName(moodName);
        Symptom symptom = other.createNewSymptom();
        symptom.setSymptomName(symptomName);
        symptom.setOriginalName(symptomName);
        String[] ids = {other.saveModel(mood), other.saveModel(symptom)};
        assertTrue(other.startSync());
        for (String id : ids) {
            assertNotNull(server.awaitDocument(id, 20000));
        }
        // Sync is stopped and the user signed out before the reset, so the login under test starts
        // signed out.
        other.stopSync();
        FirebaseAuth.getInstance().signOut();
        AppDriver.resetSingletons();
        // The reset dropped the instances held in db and local, so both fields are fetched again.
        // The test would otherwise keep using the dropped ones.
        db = DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        local = LocalDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        return ids;
    }

    @Test
    public void loginRefusesAWrongPasswordAndSendsAnUnverifiedAccountToVerify() {
        LocalAccountStore.addAccount(EMAIL, PASSWORD, false);
        SyncLoginActivity login = Robolectric.buildActivity(SyncLoginActivity.class).setup().get();
        type(login, R.id.emailLoginEditText, EMAIL);
        type(login, R.id.passwordLoginEditText, "wrong12");
        login.findViewById(R.id.syncLoginButton).performClick();
        AppDriver.settle(Duration.ofMillis(300));
        // A wrong password shows the general invalid message and leaves nobody signed in.
        assertEquals(login.getString(R.string.invalid_message), dialogMessage());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(login, R.id.passwordLoginEditText, PASSWORD);
        login.findViewById(R.id.syncLoginButton).performClick();
        AppDriver.settle(Duration.ofMillis(300));
        Intent next = shadowOf(login).getNextStartedActivity();
        // The right password for an unverified account signs in but queues the verify screen, and
        // no initial sync runs.
        assertEquals(SyncVerifyEmailActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(local.getDidInitialSync());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aMistypedPasswordIsCorrectedByTouchAndTheLoginGoesThrough() {
        LocalAccountStore.addAccount(EMAIL, PASSWORD, false);
        SyncLoginActivity login = Robolectric.buildActivity(SyncLoginActivity.class).setup().get();
        AppDriver.settle(Duration.ofMillis(300));
        AppDriver.touch(login.findViewById(R.id.emailLoginEditText));
        // Each field is touched before typing, and Done is sent, as on a device. This checks that
        // the screen still takes touches after the refusal alert is answered.
        typeAndDone(login, R.id.emailLoginEditText, EMAIL);
        AppDriver.touch(login.findViewById(R.id.passwordLoginEditText));
        typeAndDone(login, R.id.passwordLoginEditText, "wrong12");
        AppDriver.touch(login.findViewById(R.id.syncLoginButton));
        assertEquals(login.getString(R.string.invalid_message), answerDialog());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        AppDriver.touch(login.findViewById(R.id.passwordLoginEditText));
        typeAndDone(login, R.id.passwordLoginEditText, PASSWORD);
        AppDriver.touch(login.findViewById(R.id.syncLoginButton));
        // After the alert is answered, the right password signs the user in even though the
        // account is unverified.
        assertEquals(EMAIL, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SyncVerifyEmailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void signUpVerifyAndForgotPasswordTakeTouchesAfterARefusal() {
        // Sign-up with an address already taken, then another one.
        LocalAccountStore.addAccount(EMAIL, "other1", false);
        SyncCreateActivity create = filledCreateForm("Ann", "25-34", "12345", EMAIL, PASSWORD, PASSWORD);
        AppDriver.settle(Duration.ofMillis(300));
        AppDriver.touch(create.findViewById(R.id.syncCreateButton));
        // The taken address is refused. Changing only the e-mail field then lets the same form
        // create a second account.
        assertEquals(create.getString(R.string.invalid_message), answerDialog());
        type(create, R.id.emailSignUpEditText, "bea@example.com");
        AppDriver.touch(create.findViewById(R.id.syncCreateButton));
        assertTrue(LocalAccountStore.hasAccount("bea@example.com"));
        Intent toVerify = shadowOf(create).getNextStartedActivity();
        assertEquals(SyncVerifyEmailActivity.class.getName(), toVerify.getComponent().getClassName());

        // "I've Verified" before the link came, then "Send again".
        Activity verify = AppDriver.start(toVerify);
        AppDriver.settle(Duration.ofMillis(300));
        AppDriver.touch(verify.findViewById(R.id.syncVerifyButton));
        assertEquals(verify.getString(R.string.not_verified_message), answerDialog());
        AppDriver.touch(verify.findViewById(R.id.syncSendAgainButton));
        // Two mails are counted: one from the sign-up and one from Send again.
        assertEquals(2, LocalAccountStore.getVerificationEmailCount("bea@example.com"));

        // A reset asked for an unknown address, then for the account's.
        SyncForgotPasswordActivity forgot = Robolectric.buildActivity(SyncForgotPasswordActivity.class).setup().get();
        AppDriver.settle(Duration.ofMillis(300));
        typeAndDone(forgot, R.id.emailForgotEditText, "nobody@example.com");
        AppDriver.touch(forgot.findViewById(R.id.syncForgotButton));
        // An unknown address shows the oops message. The known address then gets one reset mail.
        assertEquals(forgot.getString(R.string.oops_message), answerDialog());
        typeAndDone(forgot, R.id.emailForgotEditText, EMAIL);
        AppDriver.touch(forgot.findViewById(R.id.syncForgotButton));
        assertEquals(1, LocalAccountStore.getPasswordResetEmailCount(EMAIL));
    }

    @Test
    public void forgotPasswordSendsTheResetMailOrSaysTheAddressIsUnknown() {
        LocalAccountStore.addAccount(EMAIL, PASSWORD, true);
        SyncForgotPasswordActivity forgot = Robolectric.buildActivity(SyncForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.emailForgotEditText, EMAIL);
        forgot.findViewById(R.id.syncForgotButton).performClick();
        AppDriver.settle(Duration.ofMillis(300));
        // One reset mail is counted, and the alert reports it.
        assertEquals(1, LocalAccountStore.getPasswordResetEmailCount(EMAIL));
        assertEquals(forgot.getString(R.string.password_reset_message), dialogMessage());

        type(forgot, R.id.emailForgotEditText, "nobody@example.com");
        forgot.findViewById(R.id.syncForgotButton).performClick();
        AppDriver.settle(Duration.ofMillis(300));
        // The count for the known address stays at 1 when an unknown address is tried.
        assertEquals(1, LocalAccountStore.getPasswordResetEmailCount(EMAIL));
        assertEquals(forgot.getString(R.string.oops_message), dialogMessage());
    }

    @Test
    public void signedInScreenChangesPasswordAndStopsSyncing() {
        signIn(EMAIL, true);
        SyncSuccessfulActivity signedIn = Robolectric.buildActivity(SyncSuccessfulActivity.class).setup().get();
        assertEquals(EMAIL, ((TextView) signedIn.findViewById(R.id.emailTextView)).getText().toString());

        shadowOf(signedIn).clickMenuItem(R.id.menu_sync_backup);
        // Option 0 of the menu sheet sends a password reset to the signed-in address.
        chooseSheetOption(0);
        assertEquals(1, LocalAccountStore.getPasswordResetEmailCount(EMAIL));
        assertEquals(signedIn.getString(R.string.password_reset_message), dialogMessage());

        shadowOf(signedIn).clickMenuItem(R.id.menu_sync_backup);
        // Option 1 opens a confirmation alert whose positive button logs out. The main e-mail
        // stays stored, and the login screen is queued.
        chooseSheetOption(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(Duration.ofMillis(200));

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(EMAIL, local.getMainEmail());
        Intent next = shadowOf(signedIn).getNextStartedActivity();
        assertEquals(SyncLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggingOutFromTheSignedInScreenStopsTheSync() throws Exception {
        signIn(EMAIL, true);
        assertTrue(db.startSync());
        // A day logged while syncing must reach the server within 20 seconds, so the sync is known
        // to be running before the logout.
        assertNotNull(server.awaitDocument(AppDriver.logDay(30, day -> { }).get_id(), 20000));
        SyncSuccessfulActivity signedIn = Robolectric.buildActivity(SyncSuccessfulActivity.class).setup().get();
        shadowOf(signedIn).clickMenuItem(R.id.menu_sync_backup);
        chooseSheetOption(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(Duration.ofMillis(200));

        // A day logged after the logout must not reach the server within 5 seconds. awaitDocument
        // gives null once its wait runs out.
        assertNull(server.awaitDocument(AppDriver.logDay(31, day -> { }).get_id(), 5000));
    }

    @Test
    public void settingsSyncRowOpensLoginThenVerifyThenTheSignedInScreen() {
        String[] expected = {SyncLoginActivity.class.getName(), SyncVerifyEmailActivity.class.getName(),
                SyncSuccessfulActivity.class.getName()};
        // Each pass opens a fresh settings screen. Pass 0 has no user and expects login, pass 1
        // has an unverified user and expects verify, and pass 2 has a verified user and expects
        // the signed-in screen.
        for (int state = 0; state < 3; state++) {
            if (state == 1) {
                signIn(EMAIL, false);
            } else if (state == 2) {
                LocalAccountStore.markEmailVerified(EMAIL);
                // reload makes the signed-in user pick up the verified flag just set in the store,
                // before the settle and the next settings screen.
                FirebaseAuth.getInstance().getCurrentUser().reload();
                AppDriver.settle(Duration.ofMillis(200));
            }
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            AppDriver.settle(Duration.ofMillis(300));
            settings.findViewById(R.id.settingsSyncTextView).performClick();
            assertEquals(expected[state], shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
