/*
 * Persists app settings and flags in one private SharedPreferences file, opened once by a lazily
 * created singleton. Each setting has a getter that supplies a default when the key is absent and
 * a setter that writes through an editor and calls apply(), which updates memory at once and disk
 * asynchronously. The getter and setter of a pair must use the identical key string, spelled
 * exactly as written, or stored values stop being found.
 */
package com.cg.android.ptracker.data_source

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import java.util.Date

class LocalDataSource private constructor(context: Context) {

    /**
     * Opened once in init from the context first passed to getInstance.
     */
    private val sharedPreferences: SharedPreferences

    companion object {

        /**
         * Name of the preferences file; changing it would make every getter read a new, empty file
         * and fall back to its default.
         */
        var SHARED_PREFERENCES: String = "period_tracker_shared_preferences"
            private set

        private var ourInstance: LocalDataSource? = null

        /**
         * Only the first call's context is used; later calls return the existing instance and
         * ignore their argument.
         */
        fun getInstance(context: Context): LocalDataSource {
            if (ourInstance == null) {
                ourInstance = LocalDataSource(context)
            }

            return ourInstance!!
        }
    }

    init {
        sharedPreferences = context.getSharedPreferences(LocalDataSource.SHARED_PREFERENCES, Context.MODE_PRIVATE)
    }


    /**
     * Defaults to true, so playback on start counts as on until false has been saved.
     */
    fun getIsPlayOnStartOn(): Boolean {
        return sharedPreferences.getBoolean("MUSIC_PLAY_ON_START_IS_ON", true)
    }

    fun setIsPlayOnStartOn(isOn: Boolean) {
        sharedPreferences.edit().apply {
            putBoolean("MUSIC_PLAY_ON_START_IS_ON", isOn)
            apply()
        }
    }



    fun getIsCongratulationsMessageOn(): Boolean {
        return sharedPreferences.getBoolean("CONGRATULATIONS_MESSAGE_IS_ON", false)
    }

    fun setIsCongratulationsMessageOn(isOn: Boolean) {
        sharedPreferences.edit().apply {
            putBoolean("CONGRATULATIONS_MESSAGE_IS_ON", isOn)
            apply()
        }
    }




    fun getSelectedMusicUri(): Uri? {
        // An empty string marks no selection: setSelectedMusicUri(null) writes "", and both "" and
        // a missing key come back as null.
        val str = sharedPreferences.getString("MUSIC_URI", "")

        return if(str.isNullOrEmpty()) null else Uri.parse(str)
    }

    fun setSelectedMusicUri(uri: Uri?) {
        sharedPreferences.edit().apply {
            if(uri == null) {
                putString("MUSIC_URI", "")
            } else {
                putString("MUSIC_URI", uri.toString())
            }
            apply()
        }
    }




    /**
     * The elvis fallback turns a null result into "", so callers get a non-null String.
     */
    fun getSelectedMusicTitle(): String {
        return sharedPreferences .getString("MUSIC_TITLE", "") ?: ""
    }

    fun setSelectedMusicTitle(titleString: String) {
        sharedPreferences.edit().apply {
            putString("MUSIC_TITLE", titleString)
            apply()
        }
    }

    fun getHasPassedInitialSetupPeriod(): Boolean {

        return sharedPreferences.getBoolean("passed_initial_setup", false)

    }

    fun setHasPassedInitialSetupPeriod(hasPassed: Boolean) {
        sharedPreferences.edit().apply {
            putBoolean("passed_initial_setup", hasPassed)
            apply()
        }
    }


    /**
     * Backed by the "previously_login" key, which setWasPreviouslyVerified writes.
     */
    fun getWasPreviouslyVerified(): Boolean {

        return sharedPreferences.getBoolean("previously_login", false)

    }

    fun setWasPreviouslyVerified(hasPassed: Boolean) {
        sharedPreferences.edit().apply {
            putBoolean("previously_login", hasPassed)
            apply()
        }
    }





    /**
     * Returns 1 when nothing has been stored.
     */
    fun getPasscodeBackgroundIndex(): Int {


        return sharedPreferences.getInt("BACKGROUND_INDEX", 1)
    }

    fun setPasscodeBackgroundIndex(index: Int) {
        sharedPreferences.edit().apply {
            putInt("BACKGROUND_INDEX", index)
            apply()
        }
    }

    /**
     * Falls back to AppConstants.THEME_STORY both when the key is missing and when getString
     * yields null.
     */
    fun getPasscodeBackgroundTheme(): String {


        return sharedPreferences.getString("BACKGROUND_THEME", AppConstants.THEME_STORY) ?: AppConstants.THEME_STORY
    }

    fun setPasscodeBackgroundTheme(themeName: String) {
        sharedPreferences.edit().apply {
            putString("BACKGROUND_THEME", themeName)
            apply()
        }
    }


    fun getMainEmail(): String {

        return sharedPreferences.getString("user_email", "") ?: ""
    }


    fun setMainEmail(email: String) {
        sharedPreferences.edit().apply {
            putString("user_email", email)
            apply()
        }
    }





    /**
     * Stored as epoch milliseconds; -1 means never set, and then the current time is returned, so
     * each call before setSetupCompletionDate gives a fresh Date, e.g. two calls a second apart
     * differ by about 1000 ms.
     */
    fun getSetupCompletionDate(): Date {
        val l: Long = sharedPreferences.getLong("SETUP_COMPLETION_DATE", -1)
        return if (l == -1L) Date() else Date(l)
    }

    fun setSetupCompletionDate(date: Date) {
        sharedPreferences.edit().apply {
            putLong("SETUP_COMPLETION_DATE", date.time)
            apply()
        }
    }




    fun getInitialWelcome(): Boolean {
        return sharedPreferences.getBoolean("WELCOME_START", false)
    }

    fun setInitialWelcome(bool: Boolean) {
        sharedPreferences.edit().apply {
            putBoolean("WELCOME_START", bool)
            apply()
        }
    }



    /**
     * Falls back to the R.style.Theme_Story style resource id when no theme has been saved.
     */
    fun getTheme(): Int {
        return sharedPreferences.getInt(AppConstants.THEME_KEY, R.style.Theme_Story)
    }

    fun setTheme(themeId: Int) {
        sharedPreferences.edit().apply {
            putInt(AppConstants.THEME_KEY, themeId)
            apply()
        }
    }

    fun setFont(fontName: String){
        sharedPreferences.edit().apply {
            putString(AppConstants.FONT_KEY, fontName)
            apply()
        }
    }

    /**
     * Unlike the other String getters, returns null rather than "" when no font has been saved.
     */
    fun getFont(): String?{
         return sharedPreferences.getString(AppConstants.FONT_KEY, null)

    }



    fun getCommunityUsername(): String {

        return sharedPreferences.getString(AppConstants.COMMUNITY_USERNAME, "") ?: ""
    }


    fun setCommunityUsername(username: String) {
        sharedPreferences.edit().apply {
            putString(AppConstants.COMMUNITY_USERNAME, username)
            apply()
        }
    }

    /**
     * Writes the version code and the in-migration flag in one editor, so both become visible
     * together on apply().
     */
    fun setInitialFlagsForMigration() {

        sharedPreferences.edit().apply {
            putInt("VERSION_CODE_KEY", 2019617985)
            putBoolean("IS_IN_MIDDLE_OF_MIGRATION", true)
            apply()
        }
    }

    fun getMiddleOfMigrationFlag(): Boolean {
        return sharedPreferences.getBoolean("IS_IN_MIDDLE_OF_MIGRATION", false)
    }

    fun setMiddleOfMigrationFlag(isInMiddleOfMigration: Boolean) {
        sharedPreferences.edit().apply {
            putBoolean("IS_IN_MIDDLE_OF_MIGRATION", isInMiddleOfMigration)
            apply()
        }
    }


    fun getHasMigrated(): Boolean {
        return sharedPreferences.getBoolean("HAS_MIGRATED", false)
    }

    /**
     * Same write as the other setters, chained on one line.
     */
    fun setHasMigrated(hasMigrated: Boolean) {
        sharedPreferences.edit().putBoolean("HAS_MIGRATED", hasMigrated).apply()
    }


    /**
     * Returns -1 until setInitialFlagsForMigration has stored a value.
     */
    fun getVersionCodeKey(): Int {
        return sharedPreferences.getInt("VERSION_CODE_KEY", -1)

    }

    /**
     * Returns -1 when no calendar id has been stored.
     */
    fun getSelectedCalID(): Long {
        return  sharedPreferences.getLong("SELECTED_CAL_ID", -1)
    }

    fun setSelectedCalID(calID: Long) {
        sharedPreferences.edit().apply {
            putLong("SELECTED_CAL_ID", calID)
            apply()
        }
    }





    /**
     * Starts at 0; the setter overwrites the count with whatever value the caller passes, so
     * incrementing means reading, adding one and writing back.
     */
    fun getMainActivityCreateCount(): Int {

        return sharedPreferences.getInt("main_activity_create_count", 0)
    }

    fun setMainActivityCreateCount(newCount: Int) {
        sharedPreferences.edit().apply {
            putInt("main_activity_create_count", newCount)
            apply()
        }
    }


    /**
     * Each tutorial flag defaults to false, so a tutorial counts as unseen until its setter stores
     * true.
     */
    fun getTutorialJournal(): Boolean {
        return sharedPreferences.getBoolean("TUTORAL_JOURNAL_SHARED", false)
    }

    fun setTutorialJournal(bool: Boolean) {
        sharedPreferences.edit().apply {
            putBoolean("TUTORAL_JOURNAL_SHARED", bool)
            apply()
        }
    }

    fun getTutorialLog(): Boolean {
        return sharedPreferences.getBoolean("TUTORAL_LOG_SHARED", false)
    }

    fun setTutorialLog(bool: Boolean) {
        sharedPreferences.edit().apply {
            putBoolean("TUTORAL_LOG_SHARED", bool)
            apply()
        }
    }


    fun getTutorialPreviousDay(): Boolean {
        return sharedPreferences.getBoolean("TUTORAL_PREVIOUS_DAY_SHARED", false)
    }

    fun setTutorialPreviousDay(bool: Boolean) {
        sharedPreferences.edit().apply {
            putBoolean("TUTORAL_PREVIOUS_DAY_SHARED", bool)
            apply()
        }
    }
    fun getTutorialGraph(): Boolean {
        return sharedPreferences.getBoolean("TUTORAL_GRAPH_SHARED", false)
    }

    fun setTutorialGraph(bool: Boolean) {
        sharedPreferences.edit().apply {
            putBoolean("TUTORAL_GRAPH_SHARED", bool)
            apply()
        }
    }


    /**
     * Reads the same key that setInitialSync writes.
     */
    fun getDidInitialSync(): Boolean {
        return sharedPreferences.getBoolean("INITIAL_SYNC", false)
    }

    fun setInitialSync(bool: Boolean) {
        sharedPreferences.edit().apply {
            putBoolean("INITIAL_SYNC", bool)
            apply()
        }
    }







}
