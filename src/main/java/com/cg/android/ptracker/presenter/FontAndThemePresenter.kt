/*
 * Drives the font and theme picker screen. On create it reads the stored user setting and pushes
 * the theme, toolbar mode, optional blurred background and starting tab to the activity. When each
 * page is created it builds that page's list, and row binding compares each item with the stored
 * setting to show or hide its checkmark. A click on a list item saves the new choice inside the
 * callback handed to the activity's loading bar, then finishes and restarts; a font choice also
 * goes to the local source and the app-wide typeface override. Each method reads
 * dbDataSource.userSetting itself instead of keeping a copy in the presenter.
 */
package com.cg.android.ptracker.presenter

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import android.widget.RadioButton

import androidx.core.content.ContextCompat

import com.cg.android.R
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.activities.FontAndThemeActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model2.FontRecyclerModel
import com.cg.android.ptracker.model2.ThemeRecyclerModel
import com.cg.android.ptracker.utils.SLUtils
import com.cg.android.ptracker.utils.TypefaceUtil

class FontAndThemePresenter(
    var activity: FontAndThemeActivity
) {
    /**
     * Both sources come from getInstance with the activity as context; the presenter keeps no
     * other state of its own.
     */
    val dbDataSource = DBDataSource.getInstance(activity)
    val localDataSource = LocalDataSource.getInstance(activity)

    fun notifyPresenterOnCreate() {
        //Getting necessary data
        val userSetting = dbDataSource.userSetting

        //get appropriate theme
        activity.notifyViewSetTheme(SLUtils.getThemeIdFromName(userSetting.themeName))

        //setup views for use
        val startedFromQuickSettings = activity.intent.getBooleanExtra(
            AppConstants.STARTED_FROM_QUICK_SETTINGS_BOOLEAN,
            false
        )
        activity.notifyViewToSetupToolbar(startedFromQuickSettings)
        // The blur extra is a format pattern, not a finished path: its placeholder is filled with
        // a prefix derived from the current theme name before it is parsed as a Uri. If the extra
        // is absent, no blurred image is set.
        val blurKey = activity.intent.getStringExtra(AppConstants.BLUR_KEY)
        blurKey?.apply {
            val separator = SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName)
            val string = String.format(this, separator)
            val uri = Uri.parse(string)
            activity.notifyViewSetBlurredImage(uri)
        }

        //setup the tabs
        val whichPage =
            activity.intent.getIntExtra("FONT_THEME_INTENT_KEY", 1)

        // All buttons are cleared first so only one ends up selected. whichPage defaults to 1 when
        // the extra is absent, so the theme tab opens. Only 0 picks the font button; any other
        // value picks the theme button, while the raw value is still passed to notifyViewSetPage.
        activity.notifyViewUnselectAllButtons()
        if (whichPage == 0) {
            activity.notifyViewSelectButton(activity.findViewById(R.id.fontsAndThemesFontButton))
        } else {
            activity.notifyViewSelectButton(activity.findViewById(R.id.fontsAndThemesThemeButton))
        }

        activity.notifyViewSetPage(whichPage)
    }

    fun notifyPresenterFontViewCreated() {
        retrieveFontList(activity)
    }

    private fun retrieveFontList(context: Context) {
        // The capacity only sizes the initial backing array; a longer font array simply makes the
        // list grow.
        val fontRecyclerData = ArrayList<FontRecyclerModel>(43)

        // Entries are asset file names under "fonts/". Stripping ".ttf" gives the display name,
        // which is matched against the stored font name ignoring case, so a stored "roboto"
        // matches the entry "Roboto.ttf".
        val fonts = context.resources.getStringArray(com.cg.android.ptracker.R.array.fonts)
        val userSetting = dbDataSource.userSetting
        // Stays 0 when no entry matches, so the first font is preselected. If several entries
        // match, the last one wins.
        var selectedPosition = 0

        fonts.forEachIndexed { index, it ->
            val fontName = it.replace(".ttf", "")
            val typeFace =
                Typeface.createFromAsset(activity.assets, "fonts/$it")

            fontRecyclerData.add(FontRecyclerModel(fontName, typeFace))

            if (userSetting.androidFontName.equals(fontName, true)) {
                selectedPosition = index
            }
        }

        activity.notifyViewSetFontList(fontRecyclerData, selectedPosition)
    }

    fun notifyPresenterThemeViewCreated() {
        retrieveThemeList(activity)
    }

    private fun retrieveThemeList(context: Context) {
        // As with the font list, the capacity is only a starting size.
        val themeRecyclerData = ArrayList<ThemeRecyclerModel>(10)

        val themes = context.resources.getStringArray(com.cg.android.ptracker.R.array.themes)

        // Each theme name from the array becomes one row carrying its background colour, its icon
        // and its text colour, in array order.
        themes.forEach {
            val backgroundColor = getColorForTheme(it)
            val iconDrawable = SLUtils.getIconDrawableForTheme(context, it)
            val textColor = getTextColorForTheme(it)

            themeRecyclerData.add(ThemeRecyclerModel(it, backgroundColor, iconDrawable, textColor))
        }

        activity.notifyViewSetThemeList(themeRecyclerData)
    }

    /**
     * Returns a colour resource ID, not a resolved colour, unlike getTextColorForTheme, which
     * resolves through ContextCompat; the list consumer must resolve this value itself. Unknown
     * names fall back to the story theme.
     */
    private fun getColorForTheme(themeName: String): Int {
        return when (themeName) {
            AppConstants.THEME_STORY -> com.cg.android.ptracker.R.color.story_theme_nav_bg_color
            AppConstants.THEME_CALM -> com.cg.android.ptracker.R.color.calm_theme_nav_bg_color
            AppConstants.THEME_ARTIST -> com.cg.android.ptracker.R.color.artist_theme_nav_bg_color
            AppConstants.THEME_GLAMOROUS -> com.cg.android.ptracker.R.color.glamorous_theme_nav_bg_color
            AppConstants.THEME_SWEET -> com.cg.android.ptracker.R.color.sweet_theme_nav_bg_color
            AppConstants.THEME_WORLD -> com.cg.android.ptracker.R.color.world_theme_nav_bg_color
            else -> com.cg.android.ptracker.R.color.story_theme_nav_bg_color
        }
    }

    /**
     * Resolves the colour against the activity, so the row receives a ready ARGB int. Unknown
     * theme names fall back to the story colour.
     */
    private fun getTextColorForTheme(themeName: String): Int {
        return when (themeName) {
            AppConstants.THEME_STORY -> ContextCompat.getColor(
                activity,
                com.cg.android.ptracker.R.color.story_theme_nav_font_color
            )
            AppConstants.THEME_CALM -> ContextCompat.getColor(
                activity,
                com.cg.android.ptracker.R.color.calm_theme_nav_font_color
            )
            AppConstants.THEME_ARTIST -> ContextCompat.getColor(
                activity,
                com.cg.android.ptracker.R.color.artist_theme_nav_font_color
            )
            AppConstants.THEME_GLAMOROUS -> ContextCompat.getColor(
                activity,
                com.cg.android.ptracker.R.color.glamorous_theme_nav_font_color
            )
            AppConstants.THEME_SWEET -> ContextCompat.getColor(
                activity,
                com.cg.android.ptracker.R.color.sweet_theme_nav_font_color
            )
            AppConstants.THEME_WORLD -> ContextCompat.getColor(
                activity,
                com.cg.android.ptracker.R.color.world_theme_nav_font_color
            )
            else -> ContextCompat.getColor(
                activity,
                com.cg.android.ptracker.R.color.story_theme_nav_font_color
            )
        }
    }

    fun notifyPresenterOnBindFontViewHolder(
        checkMarkView: RecyclerCheckmarkInterface,
        fontName: String
    ) {
        //setup checkmark for font
        val userSetting = dbDataSource.userSetting

        // INVISIBLE rather than GONE keeps the checkmark's space, so rows stay aligned whether or
        // not they are selected.
        if (userSetting.androidFontName.equals(fontName, true)) {
            checkMarkView.setCheckMarkVisibility(View.VISIBLE)
        } else {
            checkMarkView.setCheckMarkVisibility(View.INVISIBLE)
        }
    }

    fun notifyPresenterOnBindThemeViewHolder(
        checkMarkView: RecyclerCheckmarkInterface,
        themeName: String
    ) {
        //setup checkmark for theme
        val userSetting = dbDataSource.userSetting

        // The theme comparison also ignores case, the same as the font check.
        if (userSetting.themeName.equals(themeName, true)) {
            checkMarkView.setCheckMarkVisibility(View.VISIBLE)
        } else {
            checkMarkView.setCheckMarkVisibility(View.INVISIBLE)
        }
    }

    /**
     * Lets the presenter toggle a row's checkmark without depending on the concrete view holder
     * type.
     */
    interface RecyclerCheckmarkInterface {
        fun setCheckMarkVisibility(visibility: Int)
    }

    fun notifyPresenterThemeItemClicked(themeName: String) {
        // The database write runs only when the activity invokes this Runnable, so the save
        // happens after the loading bar is shown. The restart argument 1 matches the value used
        // for the theme page elsewhere.
        activity.notifyViewShowLoadingThemeBar(Runnable {
            //change theme in db
            val userSetting = dbDataSource.userSetting
            userSetting.themeName = themeName
            dbDataSource.saveModel(userSetting)

            //finish with animation and restart
            activity.notifyViewToFinishWithAnimation1(-1)
            activity.notifyViewRestartActivity(1)
        })
    }

    fun notifyPresenterFontItemClicked(fontName: String) {
        // The name is written to both the local source and the database model before the typeface
        // override is applied. The override uses the application context so it is not tied to the
        // finishing activity. The restart argument 0 matches the font page value.
        activity.notifyViewShowLoadingFontBar(Runnable {
            //change font in db
            val userSetting = dbDataSource.userSetting
            userSetting.androidFontName = fontName
            localDataSource.setFont(fontName)
            dbDataSource.saveModel(userSetting)

            //change app font
            TypefaceUtil.overrideFont(activity.applicationContext, fontName)

            //finish with animation and restart
            activity.notifyViewToFinishWithAnimation1(-1)
            activity.notifyViewRestartActivity(0)
        })
    }

    fun notifyPresenterFontClicked(view: View) {
        activity.notifyViewUnselectAllButtons()
        // A view that is not a RadioButton is passed on as null by the safe cast.
        activity.notifyViewSelectButton(view as? RadioButton)
        activity.notifyViewSetPage(0)
    }

    fun notifyPresenterThemeClicked(view: View) {
        activity.notifyViewUnselectAllButtons()
        activity.notifyViewSelectButton(view as? RadioButton)
        activity.notifyViewSetPage(1)
    }

    fun notifyPresenterToolbarBackClicked() {
        //retrieve the nullable intent key
        val intentKey = activity.intent.getIntExtra(
            "ACTIVITY_TRANSITION_KEY_NULLABLE",
            -1
        )

        // A missing extra yields -1, so only an explicit 1 selects the second finishing animation;
        // every other value uses the first.
        if (intentKey == 1)
            activity.notifyViewToFinishWithAnimation2(0)
        else
            activity.notifyViewToFinishWithAnimation1(0)
    }
}
