/*
 * A Robolectric test checks that the chosen track plays while StartActivity is in the foreground
 * and stops when it leaves. It registers media info for the track URI with ShadowMediaPlayer,
 * stores the track and the "play on start" flag in LocalDataSource, and then drives StartActivity
 * through its lifecycle. The player is read from the StartApp application object.
 */
package com.cg.android.ptracker.settings;

import android.app.Application;
import android.net.Uri;
import android.provider.MediaStore;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.StartApp;
import com.cg.android.ptracker.activities.StartActivity;
import com.cg.android.ptracker.data_source.LocalDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The chosen track with "play on start" on plays when the app comes to the foreground. */
@RunWith(RobolectricTestRunner.class)
public class PlayOnStartTest {

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
    }

    @Test
    public void chosenTrackPlaysWhenTheAppStartsAndStopsWhenItLeaves() {
        Application app = RuntimeEnvironment.getApplication();
        // The track is an item under the external audio content URI.
        Uri track = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "42");
        // Registers the data source with ShadowMediaPlayer, giving a 60000 ms duration and no
        // preparation delay, so the player can prepare this URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, track), new ShadowMediaPlayer.MediaInfo(60000, 0));
        LocalDataSource local = LocalDataSource.Companion.getInstance(app);
        local.setSelectedMusicUri(track);
        // Both the track and the flag are stored before the activity starts, because playback is
        // checked right after setup.
        local.setIsPlayOnStartOn(true);

        // setup() creates, starts and resumes the activity, bringing the app to the foreground.
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(((StartApp) app).getMediaPlayer().isPlaying());

        // Pausing and then stopping the activity sends the app to the background.
        start.pause().stop();
        assertFalse(((StartApp) app).getMediaPlayer().isPlaying());
    }
}
