package com.cg.android.ptracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cg.android.ptracker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class used for Theme Utility functions.
 */
public class ThemeUtils {
    /**
     * Log Tag string.
     */
    private static final String TAG = ThemeUtils.class.getSimpleName();
    /**
     * Key string to store whether user has rated the app or not in SharedPreferences.
     */
    public static final String hasUserRatedApp = "HAS_USER_RATED_APP";
    /**
     * Key string to store boolean for if theme was changed Yes or No in SharedPreferences.
     */
    public static final String WAS_THEME_CHANGED = "wasThemeChanged";
    /**
     * Flag to check if we should click theme buttons or not.
     */
    public static boolean shouldClickOnThemes = false;
    /**
     * Flag to check if we should show Thank you dialog or not.
     */
    public static boolean shouldShowThankYouDialog = false;
    /**
     * Theme Calm id.
     */
    public static final int THEME_CALM = 0;
    /**
     * Theme Glam id.
     */
    public static final int THEME_GLAM = 1;
    /**
     * Theme World id.
     */
    public static final int THEME_WORLD = 2;
    /**
     * Theme Story id.
     */
    public static final int THEME_STORY = 3;
    /**
     * Theme Sweet id.
     */
    public static final int THEME_SWEET = 4;
    /**
     * Theme Art id.
     */
    public static final int THEME_ART = 5;

    /**
     * Return value of preview theme.
     */
    public static final int RESULT_CODE_CHAGE_THEME = 99;

    /**
     * Static method to get list of themes for this application.
     *
     * @param context The Application Context
     * @return List of Strings with Theme names.
     */
    public static List<String> getThemeList(Context context) {
        // The names come in the order of R.array.themes; nothing here ties that order to the
        // THEME_ ids 0 to 5.
        String[] themes = context.getResources().getStringArray(R.array.themes);
        // Arrays.asList wraps the array in a fixed-size list, so callers can set elements, but add
        // or remove throws UnsupportedOperationException.
        return Arrays.asList(themes);
    }

    /**
     * Static method to get a thumb for a theme.
     *
     * @param theme The theme for which the thumb is required.
     * @return The Drawable ID of the Thumb.
     */
    public static int getThemeThumbs(int theme) {
        // Stays 0 for any id outside THEME_CALM to THEME_ART. 0 is never a valid resource ID, so
        // callers must check it before loading a drawable.
        int thumbDrawable = 0;

        switch (theme) {
            case THEME_CALM:
                thumbDrawable = R.drawable.image_calm_thumb;
                break;
            case THEME_GLAM:
                thumbDrawable = R.drawable.image_glam_thumb;
                break;
            case THEME_WORLD:
                thumbDrawable = R.drawable.image_world_thumb;
                break;
            case THEME_STORY:
                thumbDrawable = R.drawable.image_story_thumb;
                break;
            case THEME_SWEET:
                thumbDrawable = R.drawable.image_sweet_thumb;
                break;
            case THEME_ART:
                thumbDrawable = R.drawable.image_art_thumb;
                break;
            default:
                break;
        }
        return thumbDrawable;
    }

    /**
     * Static method to get a list of theme images.
     *
     * @param context The current context.
     * @param theme   Theme for which the list of theme images we want.
     * @return List of Drawable IDs of desired theme. Returns empty list if error.
     */
    public static List<Integer> getThemeImages(Context context, int theme, boolean defaultTheme, int position) {
        // The result holds either nothing or exactly two IDs: the plain image first, then its
        // blurred counterpart. Callers reading index 0 and 1 depend on that order.
        List<Integer> mImageList = new ArrayList<>();
        context.getResources();
        // With defaultTheme set, image 1 is always chosen and position has no effect.
        int theImage = 1;
        if (!defaultTheme) {
            // Cycles through five images per theme: position 0 gives 1, position 4 gives 5,
            // position 7 gives (7 % 5) + 1 = 3. A negative position gives a number below 1, which
            // matches no inner case and leaves the list empty.
            theImage = (position % 5) + 1;
        }
        // An id outside THEME_CALM to THEME_ART matches no case, so the list comes back empty. A
        // new theme id needs a case here with all five image pairs, and a case in every other
        // switch in this class.
        switch (theme) {
            case THEME_CALM:
                switch (theImage) {
                    case 1:
                        mImageList.add(R.drawable.image_calm_1);
                        mImageList.add(R.drawable.image_calm_blur_1);
                        break;
                    case 2:
                        mImageList.add(R.drawable.image_calm_2);
                        mImageList.add(R.drawable.image_calm_blur_2);
                        break;
                    case 3:
                        mImageList.add(R.drawable.image_calm_3);
                        mImageList.add(R.drawable.image_calm_blur_3);
                        break;
                    case 4:
                        mImageList.add(R.drawable.image_calm_4);
                        mImageList.add(R.drawable.image_calm_blur_4);
                        break;
                    case 5:
                        mImageList.add(R.drawable.image_calm_5);
                        mImageList.add(R.drawable.image_calm_blur_5);
                        break;
                }
                break;
            case THEME_GLAM:
                switch (theImage) {
                    case 1:
                        mImageList.add(R.drawable.image_glam_1);
                        mImageList.add(R.drawable.image_glam_blur_1);
                        break;
                    case 2:
                        mImageList.add(R.drawable.image_glam_2);
                        mImageList.add(R.drawable.image_glam_blur_2);
                        break;
                    case 3:
                        mImageList.add(R.drawable.image_glam_3);
                        mImageList.add(R.drawable.image_glam_blur_3);
                        break;
                    case 4:
                        mImageList.add(R.drawable.image_glam_4);
                        mImageList.add(R.drawable.image_glam_blur_4);
                        break;
                    case 5:
                        mImageList.add(R.drawable.image_glam_5);
                        mImageList.add(R.drawable.image_glam_blur_5);
                        break;
                }
                break;
            case THEME_WORLD:
                switch (theImage) {
                    case 1:
                        mImageList.add(R.drawable.image_world_1);
                        mImageList.add(R.drawable.image_world_blur_1);
                        break;
                    case 2:
                        mImageList.add(R.drawable.image_world_2);
                        mImageList.add(R.drawable.image_world_blur_2);
                        break;
                    case 3:
                        mImageList.add(R.drawable.image_world_3);
                        mImageList.add(R.drawable.image_world_blur_3);
                        break;
                    case 4:
                        mImageList.add(R.drawable.image_world_4);
                        mImageList.add(R.drawable.image_world_blur_4);
                        break;
                    case 5:
                        mImageList.add(R.drawable.image_world_5);
                        mImageList.add(R.drawable.image_world_blur_5);
                        break;
                }
                break;
            case THEME_STORY:
                switch (theImage) {
                    case 1:
                        mImageList.add(R.drawable.image_story_1);
                        mImageList.add(R.drawable.image_story_blur_1);
                        break;
                    case 2:
                        mImageList.add(R.drawable.image_story_2);
                        mImageList.add(R.drawable.image_story_blur_2);
                        break;
                    case 3:
                        mImageList.add(R.drawable.image_story_3);
                        mImageList.add(R.drawable.image_story_blur_3);
                        break;
                    case 4:
                        mImageList.add(R.drawable.image_story_4);
                        mImageList.add(R.drawable.image_story_blur_4);
                        break;
                    case 5:
                        mImageList.add(R.drawable.image_story_5);
                        mImageList.add(R.drawable.image_story_blur_5);
                        break;
                }
                break;
            case THEME_SWEET:
                switch (theImage) {
                    case 1:
                        mImageList.add(R.drawable.image_sweet_1);
                        mImageList.add(R.drawable.image_sweet_blur_1);
                        break;
                    case 2:
                        mImageList.add(R.drawable.image_sweet_2);
                        mImageList.add(R.drawable.image_sweet_blur_2);
                        break;
                    case 3:
                        mImageList.add(R.drawable.image_sweet_3);
                        mImageList.add(R.drawable.image_sweet_blur_3);
                        break;
                    case 4:
                        mImageList.add(R.drawable.image_sweet_4);
                        mImageList.add(R.drawable.image_sweet_blur_4);
                        break;
                    case 5:
                        mImageList.add(R.drawable.image_sweet_5);
                        mImageList.add(R.drawable.image_sweet_blur_5);
                        break;
                }
                break;
            case THEME_ART:
                switch (theImage) {
                    case 1:
                        mImageList.add(R.drawable.image_art_1);
                        mImageList.add(R.drawable.image_art_blur_1);
                        break;
                    case 2:
                        mImageList.add(R.drawable.image_art_2);
                        mImageList.add(R.drawable.image_art_blur_2);
                        break;
                    case 3:
                        mImageList.add(R.drawable.image_art_3);
                        mImageList.add(R.drawable.image_art_blur_3);
                        break;
                    case 4:
                        mImageList.add(R.drawable.image_art_4);
                        mImageList.add(R.drawable.image_art_blur_4);
                        break;
                    case 5:
                        mImageList.add(R.drawable.image_art_5);
                        mImageList.add(R.drawable.image_art_blur_5);
                        break;
                }
                break;
        }

        return mImageList;
    }

    /**
     * Get font color to be applied on labels, fields etc for a selected theme.
     *
     * @param context       The Application Context
     * @param selectedTheme The theme that is selected.
     * @return The color resource of font that needs to be applied.
     */
    public static int getLabelFontColorByTheme(Context context, int selectedTheme) {
        // This holds a resolved color value, not a resource ID. It stays 0, which as a color is
        // fully transparent, for an id outside the six themes.
        int headercolor = 0;
        switch (selectedTheme) {
            case ThemeUtils.THEME_CALM:
                headercolor = context.getResources().getColor(R.color.theme_module_font_color_calm);
                break;
            case ThemeUtils.THEME_GLAM:
                headercolor = context.getResources().getColor(R.color.theme_module_font_color_glamrous);
                break;
            case ThemeUtils.THEME_ART:
                headercolor = context.getResources().getColor(R.color.theme_module_font_color_artist);
                break;
            case ThemeUtils.THEME_STORY:
                headercolor = context.getResources().getColor(R.color.theme_module_font_color_story);
                break;
            case ThemeUtils.THEME_SWEET:
                headercolor = context.getResources().getColor(R.color.theme_module_font_color_sweet);
                break;
            case ThemeUtils.THEME_WORLD:
                headercolor = context.getResources().getColor(R.color.theme_module_font_color_world);
                break;
        }
        return headercolor;
    }

    /**
     * Returns the style resource ID for current theme.
     *
     * @param context The Application Context.
     * @return The style resource ID.
     */
    public static int getCurrentTheme(Context context) {
        // Also the fallback: an id stored under "selected_theme" that matches no case leaves the
        // Story style in place.
        int style = R.style.Theme_Story;

        // Reads the default shared preferences with the same key and default as the pop-up and
        // dialog lookups below. All three must keep the same key and the same id-to-style mapping,
        // or one screen's pop-ups and dialogs can get a different theme than the screen itself.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Before any theme is saved, THEME_STORY (3) is used. The stored value must be an int; a
        // value saved under this key as another type makes getInt throw ClassCastException.
        int style_id = preferences.getInt("selected_theme", ThemeUtils.THEME_STORY);
        // GLAM maps to the Glamorous style and ART to the Artist style; the style names differ
        // from the constant names.
        switch (style_id) {
            case THEME_CALM:
                style = R.style.Theme_Calm;
                break;
            case THEME_GLAM:
                style = R.style.Theme_Glamorous;
                break;
            case THEME_WORLD:
                style = R.style.Theme_World;
                break;
            case THEME_STORY:
                style = R.style.Theme_Story;
                break;
            case THEME_SWEET:
                style = R.style.Theme_Sweet;
                break;
            case THEME_ART:
                style = R.style.Theme_Artist;
                break;
        }

        return style;
    }

    /**
     * Returns the style resource ID of Pop Up components for current theme.
     *
     * @param context The Application Context.
     * @return The style resource ID for Pop up components.
     */
    public static int getCurrentPopUpTheme(Context context) {
        // Same fallback rule as getCurrentTheme: Story unless the stored id is one of the six
        // theme ids.
        int style = R.style.Theme_Story_PopUp;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int style_id = preferences.getInt("selected_theme", ThemeUtils.THEME_STORY);
        switch (style_id) {
            case THEME_CALM:
                style = R.style.Theme_Calm_PopUp;
                break;
            case THEME_GLAM:
                style = R.style.Theme_Glamorous_PopUp;
                break;
            case THEME_WORLD:
                style = R.style.Theme_World_PopUp;
                break;
            case THEME_STORY:
                style = R.style.Theme_Story_PopUp;
                break;
            case THEME_SWEET:
                style = R.style.Theme_Sweet_PopUp;
                break;
            case THEME_ART:
                style = R.style.Theme_Artist_PopUp;
                break;
        }

        return style;
    }

    /**
     * Returns the style resource ID of alert dialogs for current theme.
     *
     * @param context The Application Context.
     * @return The style resource ID for alert dialogs.
     */
    public static int getCurrentDialogTheme(Context context) {
        // Same fallback rule as getCurrentTheme: Story unless the stored id is one of the six
        // theme ids.
        int style = R.style.Theme_Story_Dialog_Alert;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int style_id = preferences.getInt("selected_theme", ThemeUtils.THEME_STORY);
        switch (style_id) {
            case THEME_CALM:
                style = R.style.Theme_Calm_Dialog_Alert;
                break;
            case THEME_GLAM:
                style = R.style.Theme_Glamorous_Dialog_Alert;
                break;
            case THEME_WORLD:
                style = R.style.Theme_World_Dialog_Alert;
                break;
            case THEME_STORY:
                style = R.style.Theme_Story_Dialog_Alert;
                break;
            case THEME_SWEET:
                style = R.style.Theme_Sweet_Dialog_Alert;
                break;
            case THEME_ART:
                style = R.style.Theme_Artist_Dialog_Alert;
                break;
        }

        return style;
    }

}
