/*
 * Robolectric tests drive the community settings screens against a local ForumServer. Each test
 * builds a screen, types into its fields, clicks, waits for background work, then checks the
 * screen's result, the dialog shown, the stored username and the server's members. setUp resets
 * the app's singletons, starts a fresh server and sets CommunityManager's URL property to it
 * before any screen is built, so the screens' forum calls reach that server. tearDown clears the
 * property and closes the server, so no test sees another's members.
 */
package com.cg.android.ptracker.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.SettingsCommunityActivity;
import com.cg.android.ptracker.activities.SettingsCommunityLoginActivity;
import com.cg.android.ptracker.activities.SettingsCommunitySignUpActivity;
import com.cg.android.ptracker.activities.SettingsCommunityWebViewActivity;
import com.cg.android.ptracker.community_source.CommunityManager;
import com.cg.android.ptracker.data_source.LocalDataSource;
import com.cg.android.stubs.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /** The key the app signs its forum calls with (CommunityManager's API_KEY). */
    private static final String API_KEY = "API_KEY_PLACEHOLDER";

    /**
     * New for each test in setUp, so the member list starts empty every time.
     */
    private ForumServer forum;
    /**
     * The app's stored preferences; tests read the community username here, which is empty when
     * nobody is logged in.
     */
    private LocalDataSource local;

    @Before
    public void setUp() throws IOException {
        AppDriver.resetSingletons();
        forum = new ForumServer(API_KEY);
        System.setProperty(CommunityManager.URL_PROPERTY, forum.url());
        // Clears cookies left by an earlier test's login, since the logout check below expects
        // none for the forum URL.
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        AppDriver.completeInitialSetup(3, -1, 0);
        local = LocalDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        // Drains the intents the finished setup queued, so later getNextStartedActivity calls see
        // only what the test itself starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the setup's own next screen
        }
    }

    @After
    public void tearDown() {
        System.clearProperty(CommunityManager.URL_PROPERTY);
        forum.close();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns null when no alert dialog has been shown yet. Otherwise it returns the latest one,
     * which may be left over from an earlier click.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static String loginRowText(Activity community) {
        return ((TextView) community.findViewById(R.id.communityLoginTextView)).getText().toString();
    }

    /**
     * Covers a full login and logout round trip, from the settings row through the login screen
     * and back.
     */
    @Test
    public void loggingInShowsTheNameAndLoggingOutForgetsIt() {
        forum.addMember("ann", "ann@example.com", "pass1");
        SettingsCommunityActivity community = Robolectric.buildActivity(SettingsCommunityActivity.class).setup().get();
        community.findViewById(R.id.communityLoginTextView).performClick();
        Intent toLogin = shadowOf(community).getNextStartedActivity();
        SettingsCommunityLoginActivity login = (SettingsCommunityLoginActivity) AppDriver.start(toLogin);
        type(login, R.id.userNameEditText, "ann");
        type(login, R.id.passwordEditText, "pass1");
        login.findViewById(R.id.loginButton).performClick();
        AppDriver.awaitBackground(Duration.ofSeconds(10));

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("ann", local.getCommunityUsername());
        // Robolectric does not hand the login result back on its own, so it is delivered here; the
        // community screen then rewrites its row.
        shadowOf(community).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertEquals("Logged in as ann", loginRowText(community));

        // Signed in, the row offers to log out.
        community.findViewById(R.id.communityLoginTextView).performClick();
        // While logged in, the click opens a confirmation dialog instead of a new screen.
        assertNull(shadowOf(community).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(Duration.ofMillis(200));
        assertEquals("", local.getCommunityUsername());
        assertEquals(community.getString(R.string.login), loginRowText(community));
        // Logging out must also drop the forum's cookies, not only the stored name.
        assertNull(android.webkit.CookieManager.getInstance().getCookie(CommunityManager.INSTANCE.forumUrl()));
    }

    @Test
    public void aWrongPasswordKeepsTheLoginScreenWithAnError() {
        forum.addMember("ann", "ann@example.com", "pass1");
        SettingsCommunityLoginActivity login = Robolectric.buildActivity(SettingsCommunityLoginActivity.class).setup().get();
        type(login, R.id.userNameEditText, "ann");
        type(login, R.id.passwordEditText, "wrong");
        login.findViewById(R.id.loginButton).performClick();
        AppDriver.awaitBackground(Duration.ofSeconds(10));

        // The login screen shows the error dialog and stores no username.
        assertEquals(login.getString(R.string.string_error_community), dialogMessage());
        assertEquals("", local.getCommunityUsername());
    }

    @Test
    public void signingUpRegistersTheMemberAndLogsIn() {
        SettingsCommunitySignUpActivity signUp = Robolectric.buildActivity(SettingsCommunitySignUpActivity.class).setup().get();
        type(signUp, R.id.userNameEditText, "bea");
        type(signUp, R.id.emailEditText, "bea+forum@example.com");
        type(signUp, R.id.passwordEditText, "pass");
        type(signUp, R.id.confirmPasswordEditText, "pass");
        signUp.findViewById(R.id.signUpTextView).performClick();
        AppDriver.awaitBackground(Duration.ofSeconds(10));

        assertNotNull(forum.member("bea"));
        // Checks that the server got the email exactly as typed, including the plus sign.
        assertEquals("bea+forum@example.com", forum.member("bea").email);
        assertTrue(signUp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertEquals("bea", local.getCommunityUsername());
    }

    @Test
    public void signUpRefusesBadFieldsAndATakenName() {
        // Each row holds username, email, password and confirmation, with one field bad; row i is
        // paired with messages[i]. For example, row 3 has a password of "abc" and expects the
        // invalid-password message.
        String[][] cases = {
                {"", "bea@example.com", "pass", "pass"},
                {"bea", "bea@", "pass", "pass"},
                {"bea", "bea@example.com", "abc", "abc"},
                {"bea", "bea@example.com", "pass", "pasS"},
        };
        int[] messages = {R.string.string_community_invalid_username, R.string.string_community_invalid_email,
                R.string.string_community_invalid_pw, R.string.string_community_pw_mismatch};
        SettingsCommunitySignUpActivity signUp = Robolectric.buildActivity(SettingsCommunitySignUpActivity.class).setup().get();
        for (int i = 0; i < cases.length; i++) {
            type(signUp, R.id.userNameEditText, cases[i][0]);
            type(signUp, R.id.emailEditText, cases[i][1]);
            type(signUp, R.id.passwordEditText, cases[i][2]);
            type(signUp, R.id.confirmPasswordEditText, cases[i][3]);
            signUp.findViewById(R.id.signUpTextView).performClick();
            // A short settle is used here, and the member check after it confirms no registration
            // reached the server. Each expected message differs from the one before it, so a click
            // that showed no new dialog would fail the check.
            AppDriver.settle(Duration.ofMillis(100));
            assertEquals(signUp.getString(messages[i]), dialogMessage());
            assertNull(forum.member("bea"));
        }

        // The fields still hold row 4, where only the confirmation differs. Setting it to "pass"
        // makes every field valid, so the server's refusal of the existing name is the only
        // failure left.
        forum.addMember("bea", "other@example.com", "word");
        type(signUp, R.id.confirmPasswordEditText, "pass");
        signUp.findViewById(R.id.signUpTextView).performClick();
        AppDriver.awaitBackground(Duration.ofSeconds(10));
        // This is the dialog text the app shows when the server refuses the name; no username is
        // stored.
        assertEquals("Could not sign up: usernametaken", dialogMessage());
        assertEquals("", local.getCommunityUsername());
    }

    @Test
    public void goToCommunityOpensTheForumPage() {
        SettingsCommunityActivity community = Robolectric.buildActivity(SettingsCommunityActivity.class).setup().get();
        community.findViewById(R.id.goToCommunityLabelTextView).performClick();
        Activity page = AppDriver.start(shadowOf(community).getNextStartedActivity());

        assertTrue(page instanceof SettingsCommunityWebViewActivity);
        WebView web = page.findViewById(R.id.communityWebView);
        // The shadow records the last URL the WebView was asked to load, so the test needs no
        // network.
        assertEquals(SettingsCommunityWebViewActivity.FORUMS_URL, shadowOf(web).getLastLoadedUrl());
    }
}
