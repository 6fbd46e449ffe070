/*
 * Drives the settings screen under Robolectric. Each test resets the app singletons and serves a
 * two-app store page from a local stub, passing its URL through a system property. It then
 * completes initial setup, opens the settings activity and clicks its rows. The tests check the
 * intents the screen starts and what lands in the local store and the database. The music test
 * also registers a fake media provider and shadow media info so a picked track can be stored and
 * played. Setup and teardown pair up: the property and the stub server are created for each test
 * and cleared after it.
 */
package com.cg.android.ptracker.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Switch;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.pinlockview.PinLockView;
import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.StartApp;
import com.cg.android.ptracker.activities.PasscodeActivity;
import com.cg.android.ptracker.activities.SettingsActivity;
import com.cg.android.ptracker.activities.SettingsMSMActivity;
import com.cg.android.ptracker.app_list.AppListManager;
import com.cg.android.ptracker.data_source.LocalDataSource;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model2.SettingsAppRecyclerItem;
import com.cg.android.stubs.StorePageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Stub store-page server, created fresh in setUp and closed in tearDown for every test.
     */
    private StorePageServer storePage;

    @Before
    public void setUp() throws IOException {
        // Singletons are reset first so state built by an earlier test in the same process is not
        // reused here.
        AppDriver.resetSingletons();
        // Insertion order matters: otherAppsComeFromTheStorePageWithTheirIcons expects
        // com.example.one at index 0 and Second App at index 1, an order a LinkedHashMap keeps.
        Map<String, String> apps = new LinkedHashMap<>();
        apps.put("com.example.one", "First App");
        apps.put("com.example.two", "Second App");
        storePage = new StorePageServer(apps);
        // The URL is set before initial setup and before any settings screen is built, so the
        // other-apps list is read from this stub.
        System.setProperty(AppListManager.URL_PROPERTY, storePage.url());
        AppDriver.completeInitialSetup(2, -1, 0);
    }

    @After
    public void tearDown() {
        // The property is cleared before the server stops so nothing later in the process is
        // pointed at a closed stub.
        System.clearProperty(AppListManager.URL_PROPERTY);
        storePage.close();
    }

    private static SettingsActivity openSettings() {
        // setup() takes the activity through create, start and resume; the 500 ms settle then runs
        // before any test clicks on the screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppDriver.settle(Duration.ofMillis(500));
        return settings;
    }

    /** The media store: one track, id 42. */
    public static class FakeMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection, selection and sort order: every call returns a fresh cursor
         * holding the one row 42 / Song / Singer, so any lookup of the picked track finds it.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {
                    MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.ARTIST});
            cursor.addRow(new Object[] {42L, "Song", "Singer"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes are not supported: insert returns null, and delete and update report zero
         * affected rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedTrackIsStoredAndPlaysStopsAndPlaysOnStart() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage read permission is granted up front; the test then expects the library row to
        // start an ACTION_PICK activity at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registered under the media authority so queries on MediaStore URIs reach FakeMediaStore
        // rather than a real provider.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // Appending 42 to the external audio URI matches the row id the fake provider returns.
        Uri track = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "42");
        // Gives the shadow player media info for this exact data source, a 60000 ms duration and 0
        // ms preparation delay, so playback of the picked track can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, track),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.selectMusicFromLibraryTextView).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Feeds the picker result back as if the user chose track 42; the activity's result
        // handling must store it and start playback.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(track));
        AppDriver.settle(Duration.ofMillis(300));

        LocalDataSource local = LocalDataSource.Companion.getInstance(app);
        assertEquals(track, local.getSelectedMusicUri());
        // The stored title puts the artist first, then a dash, then the title: Singer and Song
        // give "Singer - Song".
        assertEquals("Singer - Song", local.getSelectedMusicTitle());
        // The media player is reached through the application object, cast to StartApp, not
        // through the activity.
        StartApp startApp = (StartApp) app;
        assertTrue(startApp.getMediaPlayer().isPlaying());

        // The play icon works as a toggle: pressed while the track is playing, it stops playback.
        settings.findViewById(R.id.musicPlayIconImageView).performClick();
        assertFalse(startApp.getMediaPlayer().isPlaying());
        // The old value is read first, so the check only needs the switch to flip it, whatever the
        // default is.
        boolean playOnStart = local.getIsPlayOnStartOn();
        settings.findViewById(R.id.playOnStartSwitch).performClick();
        assertEquals(!playOnStart, local.getIsPlayOnStartOn());
    }

    @Test
    public void passcodeRowsOpenThePasscodeScreenInTheirState() {
        SettingsActivity settings = openSettings();

        // With no passcode selected, the row opens PasscodeActivity in SetPasscode state. The
        // state travels as the enum ordinal in the passcode_state extra, and the -1 default makes
        // a missing extra fail.
        settings.findViewById(R.id.settingsPasscodeTextView).performClick();
        Intent set = shadowOf(settings).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), set.getComponent().getClassName());
        assertEquals(AppConstants.PasscodeStates.SetPasscode.ordinal(), set.getIntExtra("passcode_state", -1));

        // Marking the passcode as on makes the same row ask to turn it off instead.
        settings.setPasscodeSelection(true);
        settings.findViewById(R.id.settingsPasscodeTextView).performClick();
        assertEquals(AppConstants.PasscodeStates.TurnOffPasscode.ordinal(),
                shadowOf(settings).getNextStartedActivity().getIntExtra("passcode_state", -1));

        // Changing the passcode starts by asking for the old one.
        settings.findViewById(R.id.changePasscodeTextView).performClick();
        assertEquals(AppConstants.PasscodeStates.EnterOldPasscode.ordinal(),
                shadowOf(settings).getNextStartedActivity().getIntExtra("passcode_state", -1));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aTouchOnThePasscodeSwitchSetsThePasscode() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        AppDriver.settle(Duration.ofMillis(500));
        Switch passcode = controller.get().findViewById(R.id.passcodeSwitch);
        AppDriver.touch(passcode);
        Intent set = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), set.getComponent().getClassName());
        Activity setScreen = AppDriver.start(set);
        PinLockView keys = setScreen.findViewById(R.id.pinLockView);
        // The code is keyed twice, eight taps, and the stored passcode is the four digits 2580.
        // Each char minus '0' gives the digit button index, e.g. '5' - '0' = 5.
        for (char digit : "25802580".toCharArray()) {
            AppDriver.touch(keys.getDigitButton(digit - '0'));
        }
        // A finishing set screen shows the eight taps were accepted.
        assertTrue(setScreen.isFinishing());
        // The switch is expected to be checked only after the settings screen is paused and
        // resumed, which this line simulates.
        controller.pause().resume();
        assertTrue(passcode.isChecked());
        assertEquals("2580", DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication()).getUserSetting().getPasscode());
    }

    @Test
    public void moodsFeedbackRateShareAndPrivacyRowsSendTheirIntents() {
        SettingsActivity settings = openSettings();

        // The moods and symptoms row opens SettingsMSMActivity directly, with no wrapper intent.
        settings.findViewById(R.id.moodsSymptomsTextView).performClick();
        assertEquals(SettingsMSMActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.sendUsFeedbackTextView).performClick();
        // Feedback and share are started wrapped: the started intent carries the real one in
        // EXTRA_INTENT, as a chooser does, so the inner intent is the one checked.
        Intent feedback = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertArrayEquals(new String[] {"support@vendor.example"}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The email body must carry an "App Version: " label.
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: "));

        settings.findViewById(R.id.rateOnAppStoreTextView).performClick();
        // Rating opens a market details URI for this app's own package name.
        assertEquals("market://details?id=" + settings.getPackageName(),
                shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.shareThisAppTextView).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text must end with the same details?id= suffix for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + settings.getPackageName()));

        settings.findViewById(R.id.privacyPolicyTextView).performClick();
        assertEquals("https://www.vendor.example/privacy", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void otherAppsComeFromTheStorePageWithTheirIcons() {
        SettingsActivity settings = openSettings();
        // Two more seconds on top of the 500 ms in openSettings give the store-page list and its
        // icons time to load.
        AppDriver.settle(Duration.ofSeconds(2));

        List<SettingsAppRecyclerItem> apps = settings.otherAppsAdapter.getAppList();
        // Two entries, in the stub's insertion order.
        assertEquals(2, apps.size());
        assertEquals("com.example.one", apps.get(0).getPackageName());
        assertEquals("Second App", apps.get(1).getAppName());
        RecyclerView list = settings.findViewById(R.id.otherAppsRecyclerView);
        // The list is measured and laid out by hand at an exact 480 x 800 px. Without a layout
        // pass, RecyclerView binds no view holders and findViewHolderForAdapterPosition returns
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ImageView icon = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.settingsAppIconImageView);
        assertNotNull(icon.getDrawable());
        // Both the bound row's ImageView and the model item must hold the loaded icon.
        assertNotNull(apps.get(0).getBitmap());

        // Tapping the second row opens the store details for that row's package, not this app's.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("market://details?id=com.example.two",
                shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
