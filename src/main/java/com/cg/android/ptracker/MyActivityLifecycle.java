package com.cg.android.ptracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.top.HeaderUtils;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.home.top.footerFragments.FragmentDuringPregnancy;
import com.cg.android.ptracker.home.top.footerFragments.FragmentLateOnPeriod;
import com.cg.android.ptracker.home.top.footerFragments.FragmentNextPeriodIn;
import com.cg.android.ptracker.home.top.footerFragments.FragmentRunningPeriod;
import com.cg.android.ptracker.utils.CgUtils;

import java.util.Calendar;

/**
 * Tracks whether the app is in the foreground, refreshes data on date change and stops the music when the app leaves the foreground.
 * */

public class MyActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = MyActivityLifecycle.class.getSimpleName();
    /**
     * Written on every resume and pause. AsyncMusic reads it 500 ms after a pause, so a resume
     * that comes within that window keeps the music playing.
     */
    boolean mIsForeground = true;
    /**
     * A non-null handler means one midnight callback is pending. Pause sets it back to null, so
     * the next resume always posts a new one.
     */
    Handler mHandler = null;
    Context mContext;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * Mark the app as being in the foreground and restart the date change handler
     *
     * @param activity activity
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // Holds the application context rather than the activity. The midnight runnable does
        // nothing while this is null.
        mContext = activity.getApplicationContext();
        mIsForeground = true;
        if (mHandler == null) {
            mHandler = new Handler();
            CgUtils.showLog(TAG, "Delay -> " + getTimeToDateChange());
            // The runnable does not post itself again. The refresh fires at most once per resume,
            // at the next local midnight.
            mHandler.postDelayed(mRunnable, getTimeToDateChange());
        }
    }

    /**
     * start the AsyncTask, which will wait for 0.5 second for a new activity to start. and if nothing is started, then stop & release
     * the music & media
     *
     * @param activity activity
     */
    @Override
    public void onActivityPaused(Activity activity) {
        CgUtils.showLog(TAG, "onActivityPaused " + activity.getClass().getSimpleName());

        // When the app switches activities, the old activity is paused before the new one is
        // resumed. Clearing the flag here and setting it again in onActivityResumed leaves it true
        // in that case.
        mIsForeground = false;

        /**
         * in case activity is paused, it's important that handler should not trigger any action
         * */
        mHandler.removeCallbacksAndMessages(null);
        // Clearing the handler here lets the next resume post a callback timed from its own
        // current time.
        mHandler = null;

        new AsyncMusic().execute();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * This will release the resources after 500 ms.
     * so that the resource should not be released in case we are switching to the next activity
     */
    private class AsyncMusic extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... data) {
            try {
                // 500 ms is the time allowed for the next activity to resume before the pause is
                // treated as leaving the app.
                Thread.sleep(500);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            /**
             * This indicates that user moved to any other activity, or switched to the home. in either case, the music should be stopped
             * */
            if (!mIsForeground) {
                CgUtils.showLog(TAG, "Inside Runnable stop music");
                CgUtils.stopMusic();
                // Set again on the next resume.
                mContext = null;
            }
        }
    }

    /**
     * Every night at 12 all the activities will be updated, if they are on foreground. This will help us to refresh data on activity as well as
     * fragment without delay.
     * */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            /*
            * In case, Home activity is on the top, it will get refreshed automatically
            * */

            CgUtils.showLog(TAG, "Date Changed -> " + Calendar.getInstance().toString());
            if (mContext != null) {
                if (HomeActivity.getInstance() != null)
                    HomeActivity.getInstance().refreshDataOnDateChange();

                    /*
                    * Set up the header fragment again to re populate header data
                    * */
                if (FragmentNextPeriodIn.getInstance() != null || FragmentLateOnPeriod.getInstance() != null ||
                        FragmentDuringPregnancy.getInstance() != null || FragmentRunningPeriod.getInstance() != null) {
                    // The header is rebuilt only while one of the four footer fragments has a live
                    // instance. Entities are reloaded from mContext at that moment.
                    HeaderUtils.setupHeaderFragment(HomeActivity.getInstance(), PeriodEntity.getAllPeriodEntities(mContext, true));
                }

            }
        }
    };

    /**
     * Milliseconds until the next local midnight. MILLISECOND is not reset, so both values share
     * it and the result is whole seconds. At 22:30:15.400 this gives 1 h 29 m 45 s = 5,385,000 ms.
     * Calendar accounts for a daylight saving change in between.
     */
    private long getTimeToDateChange() {
        Calendar now = Calendar.getInstance();
        Calendar midNight = Calendar.getInstance();
        midNight.add(Calendar.DAY_OF_YEAR, 1);
        midNight.set(Calendar.HOUR_OF_DAY, 0);
        midNight.set(Calendar.MINUTE, 0);
        midNight.set(Calendar.SECOND, 0);
        return midNight.getTimeInMillis() - now.getTimeInMillis();
    }

}
