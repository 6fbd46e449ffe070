/*
 * Holds preference keys and theme numbers used across the app, a lazily opened ORMLite database
 * helper, day-count arithmetic on millisecond timestamps, and mappings from stored numbers to font
 * and theme names. getHelper asks OpenHelperManager for a helper only while none is cached, then
 * hands the same instance to later callers until releaseHelper clears it.
 */
package com.cg.android.ptracker.cg.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.cg.db.SqlLiteDbHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.TimeZone;

public class CgUtils {


    public static final String DAILY_REMINDER_TIME = "daily_reminder_time";
    public static final String DAILY_REMINDER_CUSTOM_PHRASE = "daily_reminder_custom_phrase";
    public static final String ENABLE_DAILY_REMINDER = "enable_daily_reminder";
    public static final String REMINDER_TYPE = "reminder_type";
    public static final String RANDOM_PHRASES_IN_REMINDER = "random_phrases_in_reminder";

    public static final String DEFAULT_CYCLE = "default_cycle";
    public static final String DEFAULT_DURATION = "default_duration";
    public static final String PERIODS_TO_AVG = "periods_to_avg";
    public static final String SHOW_DEFAULT_CYCLE_DURATION = "show_default_cycle_duration";
    public static final String SELECTED_TEMPERATURE_UNIT = "selected_temperature_unit";
    public static final String SELECTED_WEIGHT_UNIT = "selected_weight_unit";
    public static final String SELECTED_THEME = "selected_theme";
    public static final String SELECTED_MOODSET = "selected_moodset";
    public static final String IS_PREGNANT = "is_pregnant";
    public static final String SHOW_FERTILITY = "show_fertility";
    public static final String SHOULD_AUTO_PLAY = "should_auto_play";

    public static final String OVULATION_DAY_VALUE = "ovulation_day_value";
    public static final String AVERAGE_CYCLE_VALUE = "average_cycle_value";
    public static final String AVERAGE_DURATION_VALUE = "average_duration_value";

    public static final String MUSIC_PATH = "music_path";
    public static final String MUSIC_TITLE = "music_title";

    /**
     * Stored theme numbers; getCurrentTheme maps each value from 0 to 5 to an AppConstants theme
     * name.
     */
    public static final int THEME_CALM = 0;
    public static final int THEME_GLAM = 1;
    public static final int THEME_WORLD = 2;
    public static final int THEME_STORY = 3;
    public static final int THEME_SWEET = 4;
    public static final int THEME_ART = 5;
    public static String SELECTED_FONT = "selected_font";
    /**
     * Shared by every getHelper caller; it is null before the first call and after releaseHelper.
     */
    private static SqlLiteDbHelper databaseHelper = null;



    public static SqlLiteDbHelper getHelper(Context context) {
        // Only the first call, or the first after releaseHelper, goes to OpenHelperManager.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context, SqlLiteDbHelper.class);
        }
        return databaseHelper;
    }

    /**
     * Releases the helper through OpenHelperManager and drops the cached reference, so the next
     * getHelper asks OpenHelperManager again.
     */
    public static void releaseHelper() {
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
        }
        databaseHelper = null;
    }


    /**
     * Adds one day to date2, or two days when isForPeriod, before counting. With date1 at midnight
     * of day 1 and date2 at midnight of day 5, the plain difference is 4; this returns 5, or 6 for
     * a period.
     */
    public static long getDifferenceBetweenDate(long date1, long date2, boolean isForPeriod) {
        if (isForPeriod) {
            date2 = date2 + DateUtils.DAY_IN_MILLIS * 2;
        } else {
            date2 = date2 + DateUtils.DAY_IN_MILLIS;
        }
        return getDifferenceBetweenDate(date1, date2);
    }

    // Days between two dates; a span that isn't whole days is corrected by the DST offset
    public static long getDifferenceBetweenDate(long date1, long date2) {
        // Example: from midnight to midnight three days later across a spring-forward change, diff
        // is 3 days minus one hour (255,600,000 ms). The remainder is nonzero, so the zone's DST
        // saving of 3,600,000 ms is added, giving 259,200,000 ms, which is 3 days. In a zone with
        // no DST the saving is 0, and the division simply truncates toward zero.
        long diff = date2 - date1;
        if (diff % DateUtils.DAY_IN_MILLIS != 0) {
            diff = diff + TimeZone.getDefault().getDSTSavings();
        }
        return (diff / DateUtils.DAY_IN_MILLIS);
    }


    public static String getTypeface(int fontNo) {
        // Maps a stored font index to a typeface name. Index 4 has no case, so like any index
        // outside 0 to 18 it yields Lato-Regular.
        switch (fontNo) {
            case 0:
                return "Baloo-Regular";
            case 1:
                return "Comfortaa-Bold";
            case 2:
                return "CraftyGirls";
            case 3:
                return "Farsan-Regular";
            case 5:
                return "Lato-Italic";
            case 6:
                return "Lato-Light";
            case 7:
                return "Lato-LightItalic";
            case 8:
                return "PoiretOne-Regular";
            case 9:
                return "Roboto-Regular";
            case 10:
                return "Roboto-Bold";
            case 11:
                return "Roboto-Italic";
            case 12:
                return "Roboto-BoldItalic";
            case 13:
                return "Roboto-Light";
            case 14:
                return "Roboto-LightItalic";
            case 15:
                return "Roboto-Thin";
            case 16:
                return "Roboto-ThinItalic";
            case 17:
                return "ShortStack-Regular";
            case 18:
                return "Wellfleet-Regular";
        }
        return "Lato-Regular";
    }

    public static String getCurrentTheme(int selectedTheme) {
        // Any value outside THEME_CALM to THEME_ART ends up with the story theme, which is also
        // the starting value.
        String currentTheme = AppConstants.THEME_STORY;
        switch (selectedTheme) {

            case THEME_CALM:
                currentTheme = AppConstants.THEME_CALM;
                break;
            case THEME_GLAM:
                currentTheme = AppConstants.THEME_GLAMOROUS;
                break;
            case THEME_WORLD:
                currentTheme = AppConstants.THEME_WORLD;
                break;
            case THEME_STORY:
                currentTheme = AppConstants.THEME_STORY;
                break;
            case THEME_SWEET:
                currentTheme = AppConstants.THEME_SWEET;
                break;
            case THEME_ART:
                currentTheme = AppConstants.THEME_ARTIST;
                break;
            default:
                currentTheme = AppConstants.THEME_STORY;

        }
        return currentTheme;
    }

}
