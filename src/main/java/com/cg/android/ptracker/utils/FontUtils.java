/*
 * Holds one process-wide set of typefaces read from the app's asset fonts and returns them by a
 * numeric position. initializeFonts must run before getTypeface, because every typeface field
 * stays null until then and getTypeface would return null. The position numbering is fixed by the
 * switch in getTypeface, so a stored position shows the same face only while that numbering is
 * unchanged.
 */
package com.cg.android.ptracker.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {

    /**
     * Loaded typefaces; shared static state written only by initializeFonts and read by
     * getTypeface.
     */
    private static Typeface RobotoRegular;
    private static Typeface RobotoBold;
    private static Typeface RobotoItalic;
    private static Typeface RobotoBoldItalic;
    private static Typeface RobotoLight;
    private static Typeface RobotoLightItalic;
    private static Typeface RobotoThin;
    private static Typeface RobotoThinItalic;
    private static Typeface BalooRegular;
    private static Typeface ComfortaaBold;
    private static Typeface CraftyGirls;
    private static Typeface FarsanRegular;
    private static Typeface LatoRegular;
    private static Typeface LatoItalic;
    private static Typeface LatoLight;
    private static Typeface LatoLightItalic;
    private static Typeface PoiretOneRegular;
    private static Typeface ShortStackRegular;
    private static Typeface WellfleetRegular;
    public static Typeface selectedTypeFace;

    /**
     * Asset file names passed to createFromAsset, which throws a RuntimeException when a named
     * file cannot be loaded.
     */
    public static final String FONT_ROBOTO_REGULAR = "Roboto_Regular.ttf";
    public static final String FONT_ROBOTO_BOLD = "Roboto-Bold.ttf";
    public static final String FONT_ROBOTO_ITALIC = "Roboto-Italic.ttf";
    public static final String FONT_ROBOTO_BOLD_ITALIC = "Roboto-BoldItalic.ttf";
    public static final String FONT_ROBOTO_LIGHT = "Roboto-Light.ttf";
    public static final String FONT_ROBOTO_LIGHT_ITALIC = "Roboto-LightItalic.ttf";
    public static final String FONT_ROBOTO_THIN = "Roboto-Thin.ttf";
    public static final String FONT_ROBOTO_THIN_ITALIC = "Roboto-ThinItalic.ttf";
    public static final String FONT_BALOO_REGULAR = "Baloo-Regular.ttf";
    public static final String FONT_COMFORTAA_BOLD = "Comfortaa-Bold.ttf";
    public static final String FONT_CRAFTYGIRLS = "CraftyGirls.ttf";
    public static final String FONT_FARSAN_REGULAR = "Farsan-Regular.ttf";
    public static final String FONT_LATO_REGULAR = "Lato-Regular.ttf";
    public static final String FONT_LATO_ITALIC = "Lato-Italic.ttf";
    public static final String FONT_LATO_LIGHT = "Lato-Light.ttf";
    public static final String FONT_LATO_LIGHT_ITALIC = "Lato-LightItalic.ttf";
    public static final String FONT_POIRETONE_REGULAR = "PoiretOne-Regular.ttf";
    public static final String FONT_SHORTSTACK_REGULAR = "ShortStack-Regular.ttf";
    public static final String FONT_WELLFLEET_REGULAR = "Wellfleet-Regular.ttf";

    public static String SELECTED_FONT = "selected_font";
    /**
     * Position 4 maps to LatoRegular in getTypeface.
     */
    public static int DEFAULT_FONT_POSITION = 4;

    /**
     * Each call reads all 19 fonts from assets again and replaces the cached typefaces, so one
     * call at startup is enough. The context is used only for its asset manager and is not kept.
     */
    public static void initializeFonts(Context context) {
        RobotoRegular = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_ROBOTO_REGULAR);
        RobotoBold = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_ROBOTO_BOLD);
        RobotoItalic = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_ROBOTO_ITALIC);
        RobotoBoldItalic = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_ROBOTO_BOLD_ITALIC);
        RobotoLight = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_ROBOTO_LIGHT);
        RobotoLightItalic = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_ROBOTO_LIGHT_ITALIC);
        RobotoThin = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_ROBOTO_THIN);
        RobotoThinItalic = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_ROBOTO_THIN_ITALIC);
        BalooRegular = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_BALOO_REGULAR);
        ComfortaaBold = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_COMFORTAA_BOLD);
        CraftyGirls = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_CRAFTYGIRLS);
        FarsanRegular = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_FARSAN_REGULAR);
        // The Lato faces load in a different order from their field declarations; the order does
        // not matter, because each assignment is independent.
        LatoItalic = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_LATO_ITALIC);
        LatoLight = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_LATO_LIGHT);
        LatoLightItalic = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_LATO_LIGHT_ITALIC);
        LatoRegular = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_LATO_REGULAR);
        PoiretOneRegular = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_POIRETONE_REGULAR);
        ShortStackRegular = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_SHORTSTACK_REGULAR);
        WellfleetRegular = Typeface.
                createFromAsset(context.getResources().getAssets(), FONT_WELLFLEET_REGULAR);
    }

    /**
     * Maps a position to a cached typeface. Positions 0 to 18 each pick one face, ordered
     * alphabetically by family, and any other value falls back to RobotoRegular. For example, pos
     * 4 gives LatoRegular, and pos 9, 25 and -1 all give RobotoRegular.
     */
    public static Typeface getTypeface(int pos) {
        // Default for positions outside 0 to 18; it is null if initializeFonts has not run.
        Typeface typeface = RobotoRegular;
        switch (pos) {
            case 0 : typeface = BalooRegular;
                break;
            case 1 : typeface = ComfortaaBold;
                break;
            case 2 : typeface = CraftyGirls;
                break;
            case 3 : typeface = FarsanRegular;
                break;
            // Same face as DEFAULT_FONT_POSITION; renumbering these cases changes what a saved
            // position displays.
            case 4:  typeface = LatoRegular;
                break;
            case 5 : typeface = LatoItalic;
                break;
            case 6 : typeface = LatoLight;
                break;
            case 7 : typeface = LatoLightItalic;
                break;
            case 8 : typeface = PoiretOneRegular;
                break;
            // Because RobotoRegular is also the default, a caller cannot tell a valid position 9
            // from an out-of-range one by the result.
            case 9 : typeface = RobotoRegular;
                break;
            case 10 : typeface = RobotoBold;
                break;
            case 11 : typeface = RobotoItalic;
                break;
            case 12 : typeface = RobotoBoldItalic;
                break;
            case 13 : typeface = RobotoLight;
                break;
            case 14 : typeface = RobotoLightItalic;
                break;
            case 15 : typeface = RobotoThin;
                break;
            case 16 : typeface = RobotoThinItalic;
                break;
            case 17 : typeface = ShortStackRegular;
                break;
            case 18 : typeface = WellfleetRegular;
                break;
        }
        return typeface;
    }
}
