package com.cg.android.ptracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.cg.android.ptracker.activities.PasscodeActivity;
import com.cg.android.ptracker.activities.StartActivity;
import com.cg.android.ptracker.data_source.LocalDataSource;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.utils.SLUtils;

import java.io.IOException;

/**
 * Tracks how many activities are started through the LifecycleHandler counter; the change from 0
 * to 1 marks the app coming to the foreground, and the change from 1 to 0 marks it going to the
 * background.
 */
public class LifecycleHandlerPresenter {

    /*
        The goal of this presenter/class is to react to application life cycle events.
        It will know when the app has been "stopped"/"pulled" into the background
        and when it has been "started"/"pulled" into the forground

        - APPLICATION LIFE CYCLE EVENTS -
        @start Application
        - start DB pull on start of first activity
        - start passcode lock
        - start audio playing
        @stop Application
        - stop db pull
        - stop audio
     */

    LifecycleHandler lifecycleHandler;

    public LifecycleHandlerPresenter(LifecycleHandler lifecycleHandler) {
        this.lifecycleHandler = lifecycleHandler;
    }

    /*
    Notify presenter a new activity has been started
 */
    public void notifyPresenterOfActivityStarted(Activity activity) {

        // Increment before the check so the first started activity sees a count of 1. Every start
        // needs a matching stop, or the count never gets back to 0.
        lifecycleHandler.setNumActivityActive(
                lifecycleHandler.getNumActivityActive() + 1);

        // Only the activity that makes the count exactly 1 triggers these; a second activity
        // (count 2) does not repeat the pull, the lock screen or the music.
        if(checkIfFirstActivity(lifecycleHandler.getNumActivityActive())){

            startDBPull(activity.getApplicationContext());

            // Runs after startDBPull, so the pull has already been started when the passcode
            // setting is read.
            startPasscodeActivityIfNeeded(activity);

            playMusicIfNeeded(activity);

        }

    }

    /*
        Notify the presenter an activity has been stopped

     */

    public void notifyPresenterOfActivityStopped(Activity activity) {

        lifecycleHandler.setNumActivityActive(
                lifecycleHandler.getNumActivityActive() - 1);

        // Any count of 0 or below counts as background.
        if(!checkIfAppIsInForground(lifecycleHandler.getNumActivityActive())){

            stopDBPull(activity.getApplicationContext());

            stopMusic(activity);

        }
    }

    /*******************************************************************************************************************
     *                                                Application life cycle actions
     * *****************************************************************************************************************
     */

    void stopDBPull(Context applicationContext) {

        DBDataSource dBDataSource = DBDataSource.Companion.getInstance(applicationContext);

        dBDataSource.stopPull();

    }

    void startDBPull(Context applicationContext) {

        DBDataSource dBDataSource = DBDataSource.Companion.getInstance(applicationContext);

        dBDataSource.startSync();

    }

    void startPasscodeActivityIfNeeded(Activity activity) {

        DBDataSource dBDataSource =
                DBDataSource.Companion.getInstance(activity.getApplicationContext());

        LocalDataSource localDataSource =
                LocalDataSource.Companion.getInstance(activity.getApplicationContext());

        // PasscodeActivity and StartActivity are excluded so that opening the lock screen itself,
        // or the start screen, never opens another lock screen.
        if(SLUtils.Companion
                .getPasscodeSelection(dBDataSource)
                && !(activity instanceof PasscodeActivity) && !(activity instanceof StartActivity)){

            // If passcode is "on/yes" then start the passcode lockscreen activity
            // so user can enter passcode and unlock the lockscreen before using any of the apps information

            Intent intent = new Intent(activity.getApplicationContext(), PasscodeActivity.class);

            // The background index and theme are handed to the lock screen as extras under these
            // key names.
            intent.putExtra("BACKGROUND_INDEX", localDataSource.getPasscodeBackgroundIndex());
            intent.putExtra("BACKGROUND_THEME", localDataSource.getPasscodeBackgroundTheme());

            activity.startActivity(intent);

        }

    }

    void stopMusic(Activity activity) {

        Application application = activity.getApplication();

        // Music is controlled only when the Application is StartApp; otherwise this does nothing.
        if(application instanceof StartApp) {
            MediaPlayer mediaPlayer = ((StartApp) application).getMediaPlayer();

            mediaPlayer.stop();

        }
    }

    void playMusicIfNeeded(Activity activity) {

        LocalDataSource localDataSource =
                LocalDataSource.Companion.getInstance(activity.getApplicationContext());

        boolean isPlayOnStartOn = localDataSource.getIsPlayOnStartOn();

        // The selected music Uri may be null when nothing has been chosen
        Uri selectedMusicUri = localDataSource.getSelectedMusicUri();

        Application application = activity.getApplication();

        // Playback needs both the play-on-start option and a chosen Uri; a null Uri skips
        // playback.
        if(isPlayOnStartOn && selectedMusicUri != null) {

            if (application instanceof StartApp) {

                MediaPlayer mediaPlayer = ((StartApp) application).getMediaPlayer();


                try {

                    // IMPORTANT:
                    // RESET BECAUSE OTHERWISE YOU WILL START TO RECEIVE ILLEGAL STATE EXCEPTION

                    mediaPlayer.reset();
                    // The same player is reused on every return to the foreground. setDataSource
                    // is only valid after reset(), including after an earlier stop().
                    mediaPlayer.setDataSource(activity.getApplicationContext(),
                            selectedMusicUri);
                    mediaPlayer.setLooping(true);

                    // prepare() is synchronous and blocks the calling activity-start thread until
                    // the source is ready.
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                } catch (IllegalArgumentException e) {
                    // Failures are only logged; the app keeps running without music.
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*******************************************************************************************************************
     *                                                Helpers - Checks
     * *****************************************************************************************************************
     */

    boolean checkIfAppIsInForground(int currentActivityCount){
        return currentActivityCount > 0;
    }

    boolean checkIfFirstActivity(int currentActivityCount){
        return currentActivityCount == 1;
    }

}
