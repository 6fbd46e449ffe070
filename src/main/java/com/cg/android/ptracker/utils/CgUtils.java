/*
 * Static helpers and process-wide state used across the app's screens: a cached ORMLite database
 * helper, one looping MediaPlayer, conversions between stored and displayed units, theme and font
 * styling of toolbars and labels, a launch counter in default shared preferences, and lookups for
 * version, screen metrics and picked content URIs. All state lives in static fields, so every
 * caller in the process shares it. playMusic always stops the current player before building a new
 * one, and releaseHelper only drops the cached reference, so the next getHelper asks
 * OpenHelperManager again.
 */
package com.cg.android.ptracker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.databaseutils.SqlLiteDbHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers and state of the older screens. The date arithmetic and preference keys are
 * those of com.cg.android.ptracker.cg.utils.CgUtils, which this hands on to; the database helper
 * is the older screens' own (utils.databaseutils.SqlLiteDbHelper).
 */
public class CgUtils {

    private static final String TAG = CgUtils.class.getSimpleName();

    public static final String SHOW_FERTILITY = com.cg.android.ptracker.cg.utils.CgUtils.SHOW_FERTILITY;

    /**
     * Preference key of the counter that getSessionCount reads and incrementSessionCount raises;
     * an unset key counts as 0.
     */
    private static final String SESSION_COUNT = "session_count";

    public enum SwipeDirection {
        all, left, right, none
    }

    /** Number of day pages: the days from 1 Jan 2012 to today (set by CalendarUtils). */
    public static int MAX_DAYS = 2000;
    /** State of the home screen's data entry panel. */
    public static SlidingUpPanelLayout.PanelState mBottomPanelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
    /** Rows of the pregnancy settings list. */
    public static int noOfRows = 2;
    /** Page of the walkthrough on show. */
    public static int fragmentNo = 0;
    /** Rows of the add medication list. */
    public static int noOfRowsForAddMedicationMenu = 2;
    /** The walkthrough's intro animation plays while this is set. */
    public static boolean shouldAnimate = true;

    /**
     * Null until the first getHelper call and again after releaseHelper.
     */
    private static SqlLiteDbHelper databaseHelper = null;
    /**
     * The one player shared by playMusic, stopMusic and isMusicPlaying; null whenever nothing was
     * started or starting failed.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Only the first call's context is used; later calls return the same helper.
     */
    public static SqlLiteDbHelper getHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context, SqlLiteDbHelper.class);
        }
        return databaseHelper;
    }

    public static void releaseHelper() {
        databaseHelper = null;
    }

    public static void showLog(String tag, String message) {
        // String.valueOf turns a null message into the text "null", so Log.d always gets a string.
        Log.d(tag, String.valueOf(message));
    }

    public static long getDifferenceBetweenDate(long date1, long date2, boolean isForPeriod) {
        return com.cg.android.ptracker.cg.utils.CgUtils.getDifferenceBetweenDate(date1, date2, isForPeriod);
    }

    public static long getDifferenceBetweenDate(long date1, long date2) {
        return com.cg.android.ptracker.cg.utils.CgUtils.getDifferenceBetweenDate(date1, date2);
    }

    public static String getDateString(Date date) {
        // A new formatter per call shares no SimpleDateFormat state between callers; the pattern
        // gives the abbreviated month, the day without a leading zero and the four-digit year in
        // the device locale.
        return new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(date);
    }

    /** Short date of a graph's axis labels, e.g. "Mar 5". */
    public static String getDateStringFormat(Date date) {
        return new SimpleDateFormat("MMM d", Locale.getDefault()).format(date);
    }

    /**
     * Temperatures are stored in Fahrenheit. Unit 0 is Fahrenheit; any other unit is Celsius.
     * toStorage converts an entered value to Fahrenheit, otherwise a stored value to the unit.
     */
    public static float getTemperatureValue(int unit, float value, boolean toStorage) {
        if (unit == 0) {
            return value;
        }
        // Celsius 37 is stored as 37 × 1.8 + 32 = 98.6, and a stored 98.6 is shown as (98.6 − 32)
        // / 1.8 = 37.
        return toStorage ? value * 1.8f + 32f : (value - 32f) / 1.8f;
    }

    /**
     * Weights are stored in pounds. Unit 0 is pounds; any other unit is kilograms.
     */
    public static float getWeightValue(int unit, float value, boolean toStorage) {
        if (unit == 0) {
            return value;
        }
        // An entered 70 kg is stored as 70 × 2.2046 ≈ 154.32 lb; reading divides by the same
        // factor, giving 70 back.
        return toStorage ? value * 2.2046f : value / 2.2046f;
    }

    public static int getThemeLabelFontColor(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Theme index 3 is used when no "selected_theme" has been saved.
        return ThemeUtils.getLabelFontColorByTheme(context, sharedPreferences.getInt("selected_theme", 3));
    }

    public static void setTextValueColor(Context context, TextView textView) {
        if (textView != null) {
            textView.setTextColor(getThemeLabelFontColor(context));
        }
    }

    public static void setToolbarFont(Context context, Toolbar toolbar) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The toolbar must be non-null here. Only TextView children present at call time get the
        // saved font, or the default font position when none is saved.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, FontUtils.DEFAULT_FONT_POSITION)));
            }
        }
    }

    public static void setToolBarThemeColorFont(Context context, Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        setToolbarFont(context, toolbar);
        toolbar.setTitleTextColor(getThemeLabelFontColor(context));
    }

    public static int getSessionCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(SESSION_COUNT, 0);
    }

    public static void incrementSessionCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the stored count, adds one and writes it back with apply, which saves in the
        // background; the first call stores 1.
        sharedPreferences.edit().putInt(SESSION_COUNT, sharedPreferences.getInt(SESSION_COUNT, 0) + 1).apply();
    }

    /**
     * Plays the chosen music (the "music_path" setting) in a loop.
     */
    public static void playMusic(Context context) {
        String path = PreferenceManager.getDefaultSharedPreferences(context).getString("music_path", null);
        // With no saved path nothing is played, and a player already running is left alone.
        if (path == null || path.isEmpty()) {
            return;
        }
        // Stopping first means at most one player is held.
        stopMusic();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(true);
            // prepare blocks until the file is ready to play.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // On any failure the half-built player is released and the field cleared, so
            // isMusicPlaying then returns false.
            showLog(TAG, "Cannot play " + path + ": " + e);
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
        }
    }

    public static void stopMusic() {
        if (mediaPlayer != null) {
            // stop throws IllegalStateException when the player is not in a stoppable state; it is
            // ignored so release still runs.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static boolean isMusicPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public static void hideNavBar(Activity activity) {
        // Immersive sticky mode lets a swipe show the navigation bar for a moment before it hides
        // again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns 0 when the package information cannot be read.
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionText(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The result is the app name, a space and the version name; without a version name it ends
        // in the trailing space.
        return context.getString(R.string.app_name) + " " + (info != null && info.versionName != null ? info.versionName : "");
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no dimension of that name, and the height
        // is then 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Height of the home screen's collapsed panels (the header's).
     */
    public static int getPanelHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.home_panel_height);
    }

    public static int getDimensionPixelSizeForAttribute(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        // The size is 0 when the theme does not set the attribute.
        int size = a.getDimensionPixelSize(0, 0);
        a.recycle();
        return size;
    }

    /**
     * File path of a picked audio file, or null.
     */
    public static String getPath(Context context, Uri uri) {
        // File URIs carry the path themselves; others are queried for the MediaStore DATA column.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Takes the first row only, or null when the query returns no rows.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Display name of a picked audio file, or its last path segment.
     */
    public static String getTitle(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                // A null display name, an empty result or a null cursor all fall back to the URI's
                // last path segment.
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }
}
