/*
 * Presenter for the settings screen. The activity forwards lifecycle events and clicks here, and
 * the presenter reads settings from the database and local storage, then calls the activity's
 * notifyView methods to update views or start other screens. On create it applies the theme, font
 * and version text. On each resume, populateUI refreshes the passcode, reminder and music state. A
 * chosen track goes through a MediaStore query that stores an "artist - title" string and a
 * content URI, and then playback starts. activity.userSettings is shared state: it is replaced on
 * create and on resume, and it is written when music is chosen.
 */
package com.cg.android.ptracker.presenter

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View

import androidx.loader.content.CursorLoader

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.PasscodeActivity
import com.cg.android.ptracker.activities.SettingsActivity
import com.cg.android.ptracker.app_list.AppListSource
import com.cg.android.ptracker.app_list.AppListTaskListener
import com.cg.android.ptracker.auth.AuthSource
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.managers.PermissionManager
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.SettingsAppRecyclerItem
import com.cg.android.ptracker.utils.SLUtils

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keeps a strong reference to the activity for as long as the presenter lives, and drives every
 * view change through it.
 */
class SettingsPresenter (val activity : SettingsActivity) {

    /**
     * Both data sources are obtained with the application context rather than the activity itself.
     */
    val localDataSource : LocalDataSource = LocalDataSource.getInstance(activity.applicationContext)

    val dbDataSource : DBDataSource = DBDataSource.getInstance(activity.applicationContext)

    val loadingAtomicBoolean = AtomicBoolean(false)

    val authSource = AuthSource.getInstance()

    /**
     * Passed to AppListSource. On success it hands the retrieved items to the activity unchanged.
     */
    private val appListListener = object: AppListTaskListener {
        override fun onSuccessAppListRetrieval(list: List<SettingsAppRecyclerItem>) {
            activity.notifyViewAppListRetrievalSuccess(list)
        }

        override fun onFailAppListRetrieval() {

        }
    }


    /**
     * Loads the settings row and stores it on the activity, because later steps such as
     * setupCurrentTheme and storeMusicDataUriAndTitle read activity.userSettings. Formatting with
     * "%s" yields exactly the literal version string.
     */
    fun notifyPresenterOnCreate() {
        activity.userSettings = dbDataSource.userSetting
        setupCurrentTheme(activity.userSettings)
        setupCurrentFont(activity.userSettings)

        activity.notifyViewSetVersionTextView(String.format("%s", "1.0.1.20200810.1"))
    }

    /**
     * Re-reads settings from the database on every resume, so changes made on other screens appear
     * here. Reminders show when dailyReminderEnable is 1. Otherwise they show only if the database
     * holds reminder items, so a value of 0 with no items hides them. The music player shows only
     * when a selected URI is stored.
     */
    private fun populateUI() {
        activity.userSettings = dbDataSource.userSetting

        updatePasscodeUi()

        val showReminders : Boolean = if (activity.userSettings.dailyReminderEnable == 1) {
            true
        } else {
            dbDataSource.hasReminderItems
        }

        activity.notifyViewToShowReminders(showReminders)

        val showMusic = localDataSource.getSelectedMusicUri() != null
        activity.notifyViewToShowMusicPlayerIfNeeded(showMusic)

        activity.notifyViewUpdateMusicTitleText(activity.userSettings.musicTitle)
        activity.notifyViewSetPlayOnStartChecked(localDataSource.getIsPlayOnStartOn())

        activity.notifyViewToTogglePlayButton(activity.isMusicPlaying())
    }

    fun notifyPresenterOfOnResume() {
        populateUI()
    }

    /**
     * The change-passcode row is VISIBLE only while a passcode is on. GONE removes it from the
     * layout entirely instead of just hiding it.
     */
    private fun updatePasscodeUi() {
        val passcodeOn = SLUtils.getPasscodeSelection(dbDataSource)

        activity.setPasscodeSelection(passcodeOn)

        if (passcodeOn) {
            activity.notifyViewToSetPasscodeChangeVisibility(View.VISIBLE)
        } else {
            activity.notifyViewToSetPasscodeChangeVisibility(View.GONE)
        }
    }

    /**
     * Branch order matters because the first test requires both login and a verified email. A user
     * who is logged in but unverified goes to verification, and anyone not logged in goes to
     * login.
     */
    fun notifyPresenterSyncClick() {
        if (authSource.isLoggedIn && authSource.isEmailVerified) {
            activity.notifyViewStartSyncSuccessfulActivity()
        } else if (authSource.isLoggedIn) {
            activity.notifyViewStartSyncVerifyActivity()
        } else {
            activity.notifyViewStartSyncLoginActivity()
        }
    }

    /**
     * Finishes with RESULT_OK and then asks the view to restart the activity, in that order.
     */
    fun notifyPresenterOnFontActivityResultOK() {
        activity.notifyViewToFinishWithAnimation1(Activity.RESULT_OK)
        activity.notifyViewRestartActivity()
    }

    fun notifyPresenterFontClick() {
        activity.notifyViewStartFontActivity(0)
    }

    fun notifyPresenterThemeClick() {
        activity.notifyViewStartFontActivity(1) //0 for font activity, 1 for theme activity
    }

    fun notifyPresenterRemindersClick() {
        activity.notifyViewStartReminderActivity()
    }

    fun notifyCycleAndDurationClick() {
        activity.notifyViewStartCycleDurationActivity()
    }

    fun notifyFertilityClick() {
        activity.notifyViewStartFertilityActivity()
    }

    fun notifyPresenterFeedbackClick() {
        activity.notifyViewStartFeedbackIntent()
    }

    fun notifyPresenterRateClick() {
        activity.notifyViewStartRateUsIntent()
    }

    fun notifyPresenterShareClick() {
        activity.notifyViewStartShareIntent()
    }

    fun notifyPresenterPrivacyClick() {
        activity.notifyViewStartPrivacyIntent()
    }

    fun notifyPresenterUnitsClick() {
        activity.notifyViewStartUnitsActivity()
    }

    fun notifyPresenterMoodsClick() {
        activity.notifyViewStartMoodsActivity()
    }

    fun notifyPresenterOnCommunityClick() {
        activity.notifyViewStartCommunityActivity()
    }

    fun notifyPresenterCalendarClick() {
        activity.notifyViewStartCalendarActivity()
    }

    /**
     * Only persists the play-on-start flag. It neither starts nor stops playback.
     */
    fun notifyPresenterOnMusicCheckChanged(isChecked: Boolean) {
        localDataSource.setIsPlayOnStartOn(isChecked)
    }

    /**
     * Starts the background app list retrieval. Results arrive through appListListener.
     */
    fun notifyPresenterOnSetContentView(context : Context) {
        retrieveAppList()
    }

    /**
     * Maps the stored theme name to a theme id, then sets the theme label and thumbnail. The
     * BLUR_KEY extra is used as a format string whose placeholder is filled with the path prefix
     * derived from the theme name, and the result is parsed as a URI. If the extra is absent, no
     * blurred background is set.
     */
    private fun setupCurrentTheme(userSetting: UserSetting) {
        val themeId = SLUtils.getThemeIdFromName(userSetting.themeName)

        activity.notifyViewSetTheme(themeId)
        activity.notifyViewSetSettingsThemeText(userSetting.themeName)
        activity.notifyViewToSetSettingsThemeImage(getIconForTheme(userSetting.themeName))

        val themeBlurKey = activity.intent.getStringExtra(AppConstants.BLUR_KEY)
        if (themeBlurKey != null) {
            val uriString = String.format(
                themeBlurKey,
                SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName)
            )

            val themeBlurUri = Uri.parse(uriString)

            activity.notifyViewSetBlurredBackground(themeBlurUri)
        }
    }

    private fun setupCurrentFont(userSetting : UserSetting) {
        activity.notifyViewSetFontText(userSetting.androidFontName)
    }

    private fun retrieveAppList() {
        AppListSource.instance.retrieveAppListInBackground(appListListener)
    }

    private fun getColorForTheme(themeName : String) : Int {
        if (themeName == AppConstants.THEME_STORY) {
            return R.color.story_theme_nav_bg_color
        } else if (themeName == AppConstants.THEME_CALM) {
            return R.color.calm_theme_nav_bg_color
        } else if (themeName == AppConstants.THEME_ARTIST) {
            return R.color.artist_theme_nav_bg_color
        } else if (themeName == AppConstants.THEME_GLAMOROUS) {
            return R.color.glamorous_theme_nav_bg_color
        } else if (themeName == AppConstants.THEME_SWEET) {
            return R.color.sweet_theme_nav_bg_color
        } else if (themeName == AppConstants.THEME_WORLD) {
            return R.color.world_theme_nav_bg_color
        } else {
            return R.color.story_theme_nav_bg_color
        }
    }

    /**
     * Unknown theme names fall back to the story thumbnail. The non-null assertion throws if
     * getDrawable returns null.
     */
    private fun getIconForTheme(themeName: String) : Drawable {
        val themeDrawable : Drawable? = if (themeName == AppConstants.THEME_STORY) {
            activity.getDrawable(R.drawable.image_story_tn)
        } else if (themeName == AppConstants.THEME_CALM) {
            activity.getDrawable(R.drawable.image_calm_tn)
        } else if (themeName == AppConstants.THEME_ARTIST) {
            activity.getDrawable(R.drawable.image_art_tn)
        } else if (themeName == AppConstants.THEME_GLAMOROUS) {
            activity.getDrawable(R.drawable.image_glam_tn)
        } else if (themeName == AppConstants.THEME_SWEET) {
            activity.getDrawable(R.drawable.image_sweet_tn)
        } else if (themeName == AppConstants.THEME_WORLD) {
            activity.getDrawable(R.drawable.image_world_tn)
        } else {
            activity.getDrawable(R.drawable.image_story_tn)
        }

        return themeDrawable!!
    }

    fun notifyPresenterAppIconClick(appIcon : SettingsAppRecyclerItem) {
        activity.notifyViewAppIconClick(appIcon.packageName)
    }

    /**
     * Without permission, this only requests it with request code 1 and does not open the picker
     * in the same call.
     */
    fun notifyPresenterOfSelectMusicClick() {
        val hasPermission = PermissionManager.checkMusicPermission(activity.applicationContext)

        if (hasPermission) {
            activity.openMusicPicker()
        } else {
            PermissionManager.requestMusicPermission(activity, 1)
        }
    }

    /**
     * Plays whatever URI is stored after the store step, and refreshes the title text only when a
     * URI is present.
     */
    fun notifyPresenterOfMusicSelection(musicUri: Uri) {
        storeMusicDataUriAndTitle(musicUri)

        val storedUri = localDataSource.getSelectedMusicUri()
        if (storedUri != null) {
            activity.playMusic(storedUri)

            updateMusicUi()
        }
    }

    /**
     * Clears the stored URI, the title and the play-on-start flag, then stops playback.
     */
    fun notifyPresenterOfMusicCancel() {
        localDataSource.setSelectedMusicUri(null)
        localDataSource.setSelectedMusicTitle("")
        localDataSource.setIsPlayOnStartOn(false)

        activity.stopMusic()
    }

    /**
     * Only the title is pushed to the view. The URI read here is not passed on.
     */
    private fun updateMusicUi() {
        val musicUri = localDataSource.getSelectedMusicUri()
        val musicTitle = localDataSource.getSelectedMusicTitle()

        activity.notifyViewUpdateMusicTitleText(musicTitle)
    }

    /**
     * Runs the CursorLoader query synchronously on the calling thread through loadInBackground.
     * The projection asks for id, title and artist, and only the first row is read.
     */
    private fun storeMusicDataUriAndTitle(musicUri : Uri) {
        var audioCursor : Cursor? = null
        try {
            val projection = arrayOf(
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST
            )

            audioCursor = CursorLoader(
                activity.applicationContext,
                musicUri,
                projection,
                null,
                null,
                null
            ).loadInBackground()

            // getColumnIndexOrThrow throws if a column is absent. The catch below then skips every
            // write.
            val columnIndexId =
                audioCursor?.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
            val columnIndexTitle =
                audioCursor?.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
            val columnIndexArtist = audioCursor?.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)

            // The result of moveToFirst is not checked. With an empty cursor, the getLong call
            // below throws and all writes are skipped.
            audioCursor?.moveToFirst()

            // The stored URI is rebuilt from the row id under the external audio collection, so it
            // can differ from the URI the picker returned.
            val audioId = columnIndexId?.let { audioCursor?.getLong(it) }
            val contentUri =
                audioId?.let { ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, it) }

            // Title is stored as "artist - title"
            val mTitle = StringBuilder()
            // A null artist or title becomes an empty string. For example, artist A with title B
            // gives "A - B", and a missing artist gives " - B".
            mTitle.append(if (columnIndexArtist != null) audioCursor?.getString(columnIndexArtist) ?: "" else "").append(" - ")
                .append(if (columnIndexTitle != null) audioCursor?.getString(columnIndexTitle) ?: "" else "")

            // Writes happen in order: the local title, then the URI, then the database row. An
            // exception partway through leaves the earlier writes in place.
            localDataSource.setSelectedMusicTitle(mTitle.toString())

            localDataSource.setSelectedMusicUri(contentUri)

            val userSetting = activity.userSettings
            userSetting.musicTitle = mTitle.toString()

            dbDataSource.saveModel(userSetting)
        }  catch (exception : Exception) {

        } finally {
            // Closes the cursor whether or not the query or any write failed.
            audioCursor?.close()
        }
    }

    /**
     * Toggles playback like toggleMusic but does not refresh the play button.
     */
    fun notifyPresenterOfStopPlayMusicClick() {
        if (activity.isMusicPlaying()) {
            activity.stopMusic()
        } else {
            val storedUri = localDataSource.getSelectedMusicUri()
            if (storedUri != null) {
                activity.playMusic(storedUri)
            }
        }
    }

    fun notifyPresenterOfPasscodeTextViewClick() {
        generateAndStartIntentForPasscodeActivity()
    }

    /**
     * The passcode_state extra carries the enum ordinal as an int, so the receiver must read it
     * with the same PasscodeStates order. TurnOffPasscode is sent when the activity reports a
     * passcode selection, otherwise SetPasscode.
     */
    fun generateAndStartIntentForPasscodeActivity() {
        val intent : Intent = Intent(activity, PasscodeActivity::class.java)
        intent.putExtra("FROM_SETTINGS", true)
        intent.putExtra("BACKGROUND_INDEX", localDataSource.getPasscodeBackgroundIndex())
        intent.putExtra("BACKGROUND_THEME", localDataSource.getPasscodeBackgroundTheme())

        if (activity.hasPasscodeSelection()) {
            intent.putExtra("passcode_state",
                AppConstants.PasscodeStates.TurnOffPasscode.ordinal
            )
        } else {
            intent.putExtra("passcode_state",
                AppConstants.PasscodeStates.SetPasscode.ordinal
            )
        }

        activity.notifyViewToOpenActivity(intent)

        // Applies the fade-in transition right after the activity start is requested.
        activity.overridePendingTransition(R.anim.fade_pop_in, R.anim.animator_hold)
    }

    /**
     * Always opens the passcode screen in EnterOldPasscode state and applies no transition
     * override.
     */
    fun notifyPresenterOfChangePasscodeContainerClick() {
        val intent : Intent = Intent(activity, PasscodeActivity::class.java)
        intent.putExtra("FROM_SETTINGS", true)
        intent.putExtra("BACKGROUND_INDEX", localDataSource.getPasscodeBackgroundIndex())
        intent.putExtra("BACKGROUND_THEME", localDataSource.getPasscodeBackgroundTheme())

        intent.putExtra("passcode_state",
            AppConstants.PasscodeStates.EnterOldPasscode.ordinal
        )

        activity.notifyViewToOpenActivity(intent)
    }


    fun notifyPresenterOfShowPasscodeSwitchClick() {
        generateAndStartIntentForPasscodeActivity()
    }

    fun notifyPresenterOfSuccessfulLogin() {
        activity.notifyViewStartSyncSuccessfulActivity()
    }

    fun notifyPresenterOfShowMusicContainerClick() {
        activity.openMusicPicker()
    }

    fun notifyPresenterOfMusicTitleClick() {
        toggleMusic()
    }

    fun notifyPresenterOfPlayIconClick() {
        toggleMusic()
    }

    fun notifyPresenterOfMusicTitleLabelClick() {
        toggleMusic()
    }

    /**
     * The play button is set from isMusicPlaying after the call instead of being assumed. If no
     * URI is stored, nothing plays and the button shows stopped.
     */
    private fun toggleMusic() {
        if (this.activity.isMusicPlaying()) {
            this.activity.stopMusic()
        } else {
            val storedUri = localDataSource.getSelectedMusicUri()
            if (storedUri != null) {
                this.activity.playMusic(storedUri)
            }
        }

        this.activity.notifyViewToTogglePlayButton(this.activity.isMusicPlaying())
    }

    fun notifyPresenterOfBackPressed() {
        // The extra defaults to -1 when missing. Only the value 1 selects the second finish
        // animation, and every other value uses the first.
        val transitionKey = activity.intent.getIntExtra("ACTIVITY_TRANSITION_KEY_NULLABLE", -1)
        if (transitionKey == 1) {
            activity.notifyViewToFinishWithAnimation2(null)
        } else {
            activity.notifyViewToFinishWithAnimation1(null)
        }
    }
}
