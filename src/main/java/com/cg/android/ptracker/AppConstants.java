/*
 * Holds the app's shared constants: preference and intent key strings, display labels, unit
 * postfixes, and enums for reminders, calendar highlighting, symptoms, themes and weather. The
 * only logic is in a few static mappers that turn integer codes back into enum constants, falling
 * back to a default for any code they don't know, and in weatherApiBaseUrl, which reads a system
 * property on every call. Several enums carry a value or label next to their ordinal, and some
 * arrays line up index for index with an enum's constants, so reordering constants changes what
 * ordinals and indexes mean. Many fields are non-final statics, so their values are process-wide
 * and any code can reassign them.
 */
package com.cg.android.ptracker;

import java.util.Map;

public class AppConstants {

    /**
     * ScrollDirection.LEFT and RIGHT are separate constants from Direction.LEFT and RIGHT: the
     * enums are different types, so a value of one never equals a value of the other.
     */
    public enum ScrollDirection {
        fromStart,
        fromEnd,
        none,
        LEFT,
        RIGHT;
    }

    public enum SwipeDirection {
        all,
        left,
        right,
        none;
    }

    /**
     * Evaluated once, when the class initializes, to the simple name "AppConstants"; being
     * private, only code in this class can read it.
     */
    private static final String TAG = AppConstants.class.getSimpleName();

    public enum Direction {
        LEFT,
        RIGHT
    }

    /**
     * Maps 1 to Sunday through 7 to Saturday, the same order as java.util.Calendar's DAY_OF_WEEK
     * constants, so repeatWeekdays(4) gives wednesday with bit value 0x08. Any other input, such
     * as 0, 8 or a negative number, also gives sunday, so callers can't tell an invalid day from a
     * real Sunday by the result.
     */
    public static ScheduleRepeatWeekdays repeatWeekdays(int day) {

        switch (day) {
            case 1: return ScheduleRepeatWeekdays.sunday;
            case 2: return ScheduleRepeatWeekdays.monday;
            case 3: return ScheduleRepeatWeekdays.tuesday;
            case 4: return ScheduleRepeatWeekdays.wednesday;
            case 5: return ScheduleRepeatWeekdays.thursday;
            case 6: return ScheduleRepeatWeekdays.friday;
            case 7: return ScheduleRepeatWeekdays.saturday;
            default:return ScheduleRepeatWeekdays.sunday;
        }
    }

    /**
     * The codes 0, 1 and 2 equal the ordinals of Unknown, Celsius and Fahrenheit, so
     * setTemperatureScaleType(t.ordinal()) returns t for every constant; reordering
     * TemperatureScaleType would end that round trip. Codes outside 0..2 give Unknown rather than
     * throwing.
     */
    public static TemperatureScaleType setTemperatureScaleType(int value) {
        if (value == 0) {
            return TemperatureScaleType.Unknown;
        }
        if (value == 1) {
            return TemperatureScaleType.Celsius;
        }
        if (value == 2) {
            return TemperatureScaleType.Fahrenheit;
        }
        return TemperatureScaleType.Unknown;
    }

    /**
     * Same scheme as the temperature mapper: 0, 1 and 2 equal the ordinals of Unknown, Pounds and
     * Kg, and any other code gives Unknown, so setWeightScaleType(3) returns Unknown.
     */
    public static WeightScaleType setWeightScaleType(int value) {
        if (value == 0) {
            return WeightScaleType.Unknown;
        }
        if (value == 1) {
            return WeightScaleType.Pounds;
        }
        if (value == 2) {
            return WeightScaleType.Kg;
        }
        return WeightScaleType.Unknown;
    }

    public static Map<String, Object> buildScheduleCalendarInfo(String scheduleText) {
        return null;
    }

    public enum TextViewPosition {
        TOP,
        CENTER,
        BOTTOM
    }


    public enum PasscodeStates {
        SetPasscode,
        ReEnterPasscode,
        EnterPasscode,
        EnterOldPasscode,
        EnterNewPasscode,
        ReEnterNewPasscode,
        TurnOffPasscode
    }

    /**
     * Each value string is the same text as the constant's name(), so either can be used where
     * that string is expected.
     */
    public enum PasscodeBackgroundStates {
        TINTED_BACKGROUND("TINTED_BACKGROUND"),
        SETTINGS_BACKGROUND("SETTINGS_BACKGROUND");

        public String value;

        PasscodeBackgroundStates(String value) {
            this.value = value;
        }
    };

    public enum CalendarSyncType {
        Unknown,
        iCalendar,
        GoogleCalendar
    }

    /**
     * Declares Fahrenheit before Celsius, the reverse of TemperatureScaleType, so an ordinal from
     * one enum does not pick the same unit in the other.
     */
    public enum UnitType {
        Fahrenheit,
        Celsius
    }

    public enum TemperatureScaleType {
        Unknown,
        Celsius,
        Fahrenheit
    }

    public enum WeightScaleType {
        Unknown,
        Pounds,
        Kg
    }

    public enum PeriodReminderType {
        Unknown,
        Daily,
        Period,
        Fertile,
        General,
        All,
        Medication;

        /*
            Returns the name of the type with the given ordinal, or "Error" if there is none.
        */
        public static String getAlarmTypeForOrdinal(int ordinal) {
            // Gives the same names as values()[ordinal].name() for 0..6 without the index
            // exception: 6 gives "Medication" and 7 gives "Error". A constant added to the enum
            // needs its own case here, or its ordinal also yields "Error".
            switch (ordinal) {
                case 0:
                    return PeriodReminderType.Unknown.name();
                case 1:
                    return PeriodReminderType.Daily.name();
                case 2:
                    return PeriodReminderType.Period.name();
                case 3:
                    return PeriodReminderType.Fertile.name();
                case 4:
                    return PeriodReminderType.General.name();
                case 5:
                    return PeriodReminderType.All.name();
                case 6:
                    return PeriodReminderType.Medication.name();
                default:
                    return "Error";
            }
        }
    }

    public enum ReminderRepeat {
        Never,
        Daily,
        Weekly,
        Monthly
    }

    /**
     * Declaration order matters: displayReminderTypes holds one label per constant, in this order.
     */
    public enum ReminderType {
        off,
        onTime,
        minutes,
        hours,
        days,
        weeks
    }

    public enum CalendarLegendTypes {
        period,
        fertile,
        pregnant
    }

    public enum CalendarPredictedModelTypes {
        none,
        period,
        ovulation,
        fertile,
        dueDate
    }

    public enum CalendarHighlightColors {
        none,
        period,
        ovulation,
        fertile,
        pregnant,
        selected,
        manualPeriodFirstSelected,
        manualPeriodSelected,
        gray,
        predictedPeriod,
        manualPeriodUnselectable,
        manualPeriodSelectable
    }

    public enum CervicalTypes {
        none,
        dry,
        sticky,
        eggWhite
    }

    /**
     * Each value equals the constant's ordinal, 0 through 3. The text is the display label, and
     * for SYMPTOM_LEVEL_HIGH it is "Severe", not "High".
     */
    public enum SymptomLevel {
        SYMPTOM_LEVEL_NONE(0, "None"),
        SYMPTOM_LEVEL_LIGHT(1, "Light"),
        SYMPTOM_LEVEL_MEDIUM(2, "Medium"),
        SYMPTOM_LEVEL_HIGH(3, "Severe");

        int value;
        String text;

        SymptomLevel(int value, String text) {
            this.value = value;
            this.text = text;
        }

        /**
         * Returns the numeric level; for SYMPTOM_LEVEL_MEDIUM that is 2.
         */
        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }
    }

    public enum Intimate {
        Unchecked,
        Intimate,
        Protected,
        Unprotected
    }


    /**
     * 280 days is 40 weeks of 7 days.
     */
    public static final int DEFAULT_PREGNANCY_LENGTH_IN_DAYS = 280;

    /**
     * Each day holds its own single bit, so days can be ORed into one mask and tested with AND.
     * Monday, Wednesday and Friday give 0x02 | 0x08 | 0x20 = 0x2A (42), and all seven days give
     * 0x7F (127).
     */
    public enum ScheduleRepeatWeekdays {
        sunday(0x01),
        monday(0x02),
        tuesday(0x04),
        wednesday(0x08),
        thursday(0x10),
        friday(0x20),
        saturday(0x40);

        int value;

        ScheduleRepeatWeekdays(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * toString is overridden to return the display text, so string concatenation and anything else
     * that calls toString shows "Bi-Weekly" rather than "BiWeekly". valueOf still expects the
     * constant name, so it throws when given the display text.
     */
    public enum RepeatType {
        DoesNotRepeat("Does not repeat"),
        Daily("Daily"),
        Weekly("Weekly"),
        Monthly("Monthly"),
        BiWeekly("Bi-Weekly"),
        Yearly("Yearly"),
        Multiple("Multiple");

        String value;

        RepeatType(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * SLWeatherCode_Unknown is declared first and so has ordinal 0. Any mapping by ordinal depends
     * on this declaration order of the 38 constants.
     */
    public enum WeatherCode {
        SLWeatherCode_Unknown,
        SLWeatherCode_Cloudy,
        SLWeatherCode_DarkCloudy,
        SLWeatherCode_MoreCloudySunny,
        SLWeatherCode_CloudySunny,
        SLWeatherCode_CloudyMoreSunny,
        SLWeatherCode_Sunny,
        SLWeatherCode_HotSunny,
        SLWeatherCode_StrongWindy,
        SLWeatherCode_Windy,
        SLWeatherCode_CalmWindy,
        SLWeatherCode_LittleRain,
        SLWeatherCode_DarkLittleRain,
        SLWeatherCode_LittleRainSunny,
        SLWeatherCode_ModerateRainSunny,
        SLWeatherCode_DarkModerateRain,
        SLWeatherCode_DarkHeavyRain,
        SLWeatherCode_LightThunderStorm,
        SLWeatherCode_HeavyThunderStorm,
        SLWeatherCode_ThunderNoRainSunny,
        SLWeatherCode_ModerateRainThunderSunny,
        SLWeatherCode_LightSnow,
        SLWeatherCode_LightSnowSunny,
        SLWeatherCode_Snow,
        SLWeatherCode_RainSnow,
        SLWeatherCode_DarkRainSnow,
        SLWeatherCode_DarkRainSnowSunny,
        SLWeatherCode_HeavySnow,
        SLWeatherCode_ThunderSnow,
        SLWeatherCode_ThunderNoRain,
        SLWeatherCode_HeavyThunderNoRain,
        SLWeatherCode_ClearNight,
        SLWeatherCode_CloudyNight,
        SLWeatherCode_DarkCloudyNight,
        SLWeatherCode_SnowScatter,
        SLWeatherCode_SnowFlake,
        SLWeatherCode_SnowScatterCloud,
        SLWeatherCode_CloudDirty
    }

    /**
     * A compile-time constant, so javac inlines it into every class that reads it; changing it
     * takes effect only in classes that are recompiled.
     */
    public static final boolean USE_PRODUCTION_SERVERS = true;

    public static final String COMMUNITY_DOMAIN_URL = "http://www.appmaker.example";
    public static final String PLAY_URL = "http://play.google.com/";
    public static final String PRIVACY_URL = "http://www.appmaker.example/privacy/";
    public static final String PLAY_STORE_URI = "market://details?id=com.cg.android.ptracker";
    public static final String SHARING_SUBJECT = "Period Tracker";
    /**
     * Both parts are compile-time constants, so the whole body is one constant string: the line, a
     * newline, then the store URI.
     */
    public static final String SHARING_BODY = "Check out this Application\n" + PLAY_STORE_URI;

    public static final String PREFERENCES = "my preferences";

    public static final String CURRENT_FIREBASE_TOKEN = "current_firebase_token";

    public static final String NOTIFICATION_BUNDLE_KEY = "NOTIFICATION_BUNDLE_KEY";
    public static final String NOTIFICATION_CHANNEL_ID_BASE = "channel_id_";

    public static final String MUSIC_URI = "MUSIC_URI";
    public static final String MUSIC_TITLE = "MUSIC_TITLE";

    public static final String SHOW_ALL_ANDROID_CALENDARS = "SHOW_ALL_ANDROID_CALENDARS";
    public static final String ANDROID_CALENDAR_ACCOUNT_NAME = "P.Tracker";
    public static final String ANDROID_CALENDAR_OWNER_NAME = "P.Tracker";
    public static final String ANDROID_CALENDAR_PERIOD_TITLE = "Period";
    public static final String ANDROID_CALENDAR_FERTILE_TITLE = "Fertile";
    public static final String TODO = "todo";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_SETTING_MODEL_ID_KEY = "USER_SETTING_MODEL_ID_KEY";
    public static final String PREVIOUSLY_LOGIN = "previously_login";
    public static final String PASSED_INITIAL_SETUP = "passed_initial_setup";
    public static final String DATE = "DATE";
    public static final String NOTIFICATION_BODY_KEY = "NOTIFICATION_BODY_KEY";
    public static final String NOTIFICATION_FAMILY_AND_REMINDER_BUNDLE_KEY = "notification_family_and_reminder_bundle_key";
    public static final String REMINDER_MODEL_ID_KEY = "REMINDER_MODEL_ID_KEY";

    public static final String NOTIFICATION_REPEAT_TYPE_KEY = "NOTIFICATION_REPEAT_TYPE_KEY";
    public static final String VERSION_CODE_KEY = "VERSION_CODE_KEY";

    /**
     * DAILY_ENTRY_ID_KEY and DAILY_ENTRY_ID hold different strings, so a value stored under one is
     * not found under the other.
     */
    public static final String DAILY_ENTRY_ID_KEY = "daily_entry_photo_id_key";
    public static final String DAILY_ENTRY_ID = "DAILY_ENTRY_ID";

    public static final String PASSED_VERIFICATION = "passed_verification";

    public static final String EXPORTER = "export type";

    public static final String INITIAL_SYNC = "INITIAL_SYNC";

    public static final String FILTER_MEMBER_ID = "filter member id";

    public static final float MAIN_PEEK_HEIGHT = 0.16f;

    public static final double VERTICAL_MOOD_RECYCLER_ITEMS_TO_DISPLAY = 6.5;
    public static final double VERTICAL_SYMPTOM_RECYCLER_ITEMS_TO_DISPLAY = 7.5;

    /**
     * Not final, so any code can change it and every reader in the process sees the change.
     */
    public static int MAX_DISPLAY_NUMBER_FOR_CALENDAR = 3;

    public static final int HOURS_FROM_MIDNIGHT = 8;

    public static final String TEMP_PIC_PREFIX = "IMG";
    public static final float BLUR_RADIUS = 25f;
    public static final int NUM_OF_BACKGROUND_PHOTOS = 5;

    /**
     * Width and height start at 1080 and are not final, so they hold whatever was last assigned
     * and are shared across the process.
     */
    public static int DISPLAY_WIDTH_PIXEL = 1080;
    public static int DISPLAY_HEIGHT_PIXEL = 1080;

    public static final String SELECTED_FAMILY_MEMBER_DOC_ID = "selected_family_member_doc_id";

    public static final int MAX_CALENDAR_DAY_ITEM = 6;

    public static final int CALENDAR_POSITION_OFFSET = 2;

    public static final String SELECTED_CAL_ID = "SELECTED_CAL_ID";
    public static final String CAL_ID_LIST = "CAL_ID_LIST";

    public static final String IS_IN_MIDDLE_OF_MIGRATION = "IS_IN_MIDDLE_OF_MIGRATION";
    public static final String HAS_MIGRATED = "HAS_MIGRATED";

    /**
     * Six labels, one per ReminderType constant in the same order, so
     * displayReminderTypes[t.ordinal()] is the label of t, for example "hours before" for hours at
     * index 3. Adding or moving a ReminderType constant needs the same change here.
     */
    public static final String[] displayReminderTypes = new String[]{"Off", "On time", "minutes before", "hours before",
            "days before", "weeks before"};
    /**
     * Twelve string entries from "5" to "60" in steps of 5, so index i holds the text of (i + 1) *
     * 5.
     */
    public static final String[] displayMinutesReminder = new String[]{"5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60"};

    public static final String AD_PREFERENCE = "AD_PREFERENCE";
    public static final String NOTIFICATION_CONTENT_TITLE = "Period Tracker";
    /**
     * These repeat PACKAGE_NAME's text as literals instead of concatenating it, so changing
     * PACKAGE_NAME leaves RECEIVER and RESULT_DATA_KEY unchanged, unlike LOCATION_DATA_EXTRA.
     */
    public static final String RECEIVER = "com.google.android.gms.location.sample.locationaddress.RECEIVER";
    public static final String RESULT_DATA_KEY = "com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY";

    public static final String PASSCODE_STATE = "passcode_state";
    public static final String FROM_SETTINGS = "FROM_SETTINGS";
    public static final String MUST_RETURN_TO_SYMPTOMS_MODULE = "MUST_RETURN_TO_SYMPTOMS_MODULE";
    public static final String MUST_RETURN_TO_MEDICATION_MODULE = "MUST_RETURN_TO_MEDICATION_MODULE";

    public static final String CONGRATULATIONS_MESSAGE_IS_ON = "CONGRATULATIONS_MESSAGE_IS_ON";
    public static final String MUSIC_PLAY_ON_START_IS_ON = "MUSIC_PLAY_ON_START_IS_ON";

    public static final String AUTHORITY = "com.cg.android.ptracker.export.provider";

    public static final int EMAIL_INTENT = 22;

    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    /**
     * Two distinct result codes, 0 for success and 1 for failure; a receiver has to compare
     * against these same values.
     */
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    public static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress";
    /**
     * Built from PACKAGE_NAME, so it always equals that name followed by ".LOCATION_DATA_EXTRA".
     */
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";

    /**
     * Each postfix starts with a space, so appending it to a formatted number gives text such as
     * "36.6 °C" or "60 kg".
     */
    public static final String CELSIUS_VALUE_POSTFIX = " °C";
    public static final String FAHRENHEIT_VALUE_POSTFIX = " °F";
    public static final String KILIOGRAM_VALUE_POSTFIX = " kg";
    public static final String POUNDS_VALUE_POSTFIX = " lb";

    public static final String BACKGROUND_INDEX = "BACKGROUND_INDEX";
    public static final String BACKGROUND_THEME = "BACKGROUND_THEME";
    public static final String INDEX = "INDEX";
    public static final String MOODS_NOT_EMPTY = "MOODS_NOT_EMPTY";
    public static final String MEDICATION_NOT_EMPTY = "MEDICATION_NOT_EMPTY";

    // tips
    public static final String TUTORAL_START_STOP_SHARED = "TUTORAL_GRAPH_SHARED";
    public static final String TUTORAL_GRAPH_SHARED = "TUTORAL_GRAPH_SHARED";
    public static final String TUTORAL_LOG_SHARED = "TUTORAL_LOG_SHARED";
    public static final String TUTORAL_JOURNAL_SHARED = "TUTORAL_JOURNAL_SHARED";
    public static final String TUTORAL_PREVIOUS_DAY_SHARED = "TUTORAL_PREVIOUS_DAY_SHARED";
    public static final String TUTORAL_WELCOME_SHARED = "TUTORAL_WELCOME_SHARED";
    public static final String WELCOME_START = "WELCOME_START";
    public static final String SOLID_BACKGROUND = "TINT_BACKGROUND";

    public static final String MAIN_ACTIVITY_CREATE_COUNT = "main_activity_create_count";

    /**
     * FONT_KEY and DEFAULT_FONT are not final, so they can be reassigned at run time for the whole
     * process.
     */
    public static String FONT_KEY = "FONT_KEY";
    public static String DEFAULT_FONT = "Lato-Regular";

    /**
     * A boxed Long rather than a primitive long, so compare it with equals() or unbox it, not with
     * ==.
     */
    public static final Long NO_DELAY = -1L;

    public static String STARTED_FROM_QUICK_SETTINGS_BOOLEAN = "started_from_quick_settings_boolean";
    public static final int MAX_NUM_BACKGROUND_IMAGES = 5;

    public static final String SETUP_COMPLETION_DATE = "SETUP_COMPLETION_DATE";

    /**
     * Each constant pairs a display name taken from a THEME_* field with a short path prefix.
     * DEFAULT has exactly the same name and prefix as STORY, so neither getter can tell the two
     * apart.
     */
    public enum Theme{
        CALM(THEME_CALM, "calm"),
        GLAMOROUS(THEME_GLAMOROUS, "glam"),
        INTOTHEWORLD(THEME_WORLD, "world"),
        STORY(THEME_STORY, "story"),
        SWEET(THEME_SWEET, "sweet"),
        TECHNICOLOR(THEME_TECHNICOLOR, "calm"),
        THEARTIST(THEME_ARTIST, "art"),
        DEFAULT(THEME_STORY, "story");

        String themeName;
        String pathPrefix;
        /**
         * The THEME_* fields passed in are non-final statics of the outer class, so their values
         * are copied when Theme first initializes; reassigning a THEME_* field afterwards does not
         * change any constant's themeName.
         */
        Theme(String name, String path){
            this.themeName = name;
            this.pathPrefix = path;
        }

        public String getThemeName(){
            return themeName;
        }

        public String getPathPrefixName(){
            return pathPrefix;
        }
    }

    /**
     * Not final, so these strings are read at run time rather than inlined; Theme takes its names
     * from them when it first initializes.
     */
    public static String THEME_CALM = "Calm";
    public static String THEME_GLAMOROUS = "Glamorous";
    public static String THEME_WORLD = "Into The World";
    public static String THEME_TECHNICOLOR = "Technicolor";
    public static String THEME_STORY = "Story";
    public static String THEME_SWEET = "Sweet";
    public static String THEME_ARTIST = "The Artist";
    public static String THEME_KEY = "THEME_KEY";
    public static String BLUR_KEY = "BLUR_KEY";

    public static String IS_INITIAL_SETUP = "IS_INITIAL_SETUP";

    /**
     * A weight or temperature of zero written as text with two decimal places.
     */
    public static final String DEFAULT_WEIGHT_TEMP_VALUE = "0.00";

    /**
     * getValue returns the short string given to each constant, such as "cream" for SweetCream,
     * not the constant's name.
     */
    public enum MoodTheme{
        LittlePebble("pebble"),
        Furball("furball"),
        SweetCream("cream");

        String string;

        MoodTheme(String str) {
            this.string = str;
        }

        public String getValue() {
            return string;
        }
    }

    /**
     * These tag keys are non-final statics, so every class in the process sees the same current
     * value.
     */
    public static String MAIN_TEMP_UNIT_TAG = "MAIN_TEMP_UNIT_TAG";
    public static String MAIN_TEMP_AMOUNT_TAG = "MAIN_TEMP_AMOUNT_TAG";

    public static String MAIN_BODY_TEMP_UNIT_TAG = "MAIN_BODY_TEMP_UNIT_TAG";
    public static String MAIN_BODY_TEMP_AMOUNT_TAG = "MAIN_BODY_TEMP_AMOUNT_TAG";
    public static String MAIN_CERVICAL_TYPE_TAG = "MAIN_CERVICAL_TYPE_TAG";


    public static String MAIN_WEIGHT_UNIT_TAG = "MAIN_WEIGHT_UNIT_TAG";
    public static String MAIN_WEIGHT_AMOUNT_TAG = "MAIN_WEIGHT_AMOUNT_TAG";

    public static String MAIN_ENTRY_SYMPTOM_LEVEL_LIST = "MAIN_ENTRY_SYMPTOM_LEVEL_LIST";
    public static String MAIN_ENTRY_NOTE_TEXT_TAG = "MAIN_ENTRY_NOTE_TEXT_TAG";
    public static String MAIN_ENTRY_MOODS_LIST = "MAIN_ENTRY_MOODS_LIST";
    public static String MAIN_ENTRY_MEDICATION_LIST = "MAIN_ENTRY_MEDICATION_LIST";
    public static String MAIN_INTIMATE_TAG = "MAIN_INTIMATE_TAG";
    public static String MAIN_SPOTTING_TAG = "MAIN_SPOTTING_TAG";

    // Module names
    public static String MODULE_NAME_GENERAL = "general";
    public static String MODULE_NAME_NOTES = "notes";
    public static String MODULE_NAME_HEALTH = "health";
    public static String MODULE_NAME_WEATHER = "weather";
    public static String MODULE_NAME_SYMPTOMS = "symptoms";
    public static String MODULE_NAME_MOODS = "moods";
    public static String MODULE_NAME_MEDICATION = "medication";
    public static String MODULE_NAME_BODY_TEMP = "bodyTemp";
    public static String MODULE_NAME_CERVICAL = "cervical";
    public static String MODULE_NAME_NATIVE_AD = "nativead";

    /** System property that points the weather API at another server (tests use a local stand-in). */
    public static final String WEATHER_API_BASE_URL_PROPERTY = "ptracker.weather.baseUrl";
    /**
     * Used only when the system property is unset.
     */
    public static final String WEATHER_API_BASE_URL_DEFAULT = "http://api.worldweatheronline.com";

    /**
     * Reads the property on each call instead of caching it, so a value set with
     * System.setProperty applies to the next call, and clearing it brings back the default.
     */
    public static String weatherApiBaseUrl() {
        return System.getProperty(WEATHER_API_BASE_URL_PROPERTY, WEATHER_API_BASE_URL_DEFAULT);
    }

    public static String COMMUNITY_USERNAME = "COMMUNITY_USERNAME";

    public static final int BUDGET_MIN_AMOUNT = 100;
}
