/*
 * Drives the mood-set picker screen. On creation it reads the stored user setting to apply a theme
 * and, if one is passed in, a blurred background image. It then loads the mood items from the
 * database, sorts them by name and hands them to the activity. Page changes update the toolbar
 * title. Done stores the current pager page as the selected mood set in the user setting, then
 * finishes with RESULT_OK. Turning to landscape opens the graph screen.
 */
package com.cg.android.ptracker.presenter

import android.app.Activity
import android.content.res.Configuration
import android.net.Uri
import androidx.viewpager.widget.ViewPager
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MoodsActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.Mood
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.utils.SLUtils

class MoodsPresenter(var activity: MoodsActivity) {

    val localDataSource: LocalDataSource = LocalDataSource.getInstance(activity.applicationContext)
    val dbDataSource: DBDataSource = DBDataSource.getInstance(activity.applicationContext)

    fun notifyPresenterOnCreate() {

        // The same stored setting supplies both the theme id here and the path prefix for the
        // blurred image below.
        val userSetting: UserSetting = dbDataSource.userSetting
        activity.notifyViewSetTheme(SLUtils.getThemeIdFromName(userSetting.themeName))

        // The extra is optional. When present it is a format pattern whose %s is filled with the
        // theme-specific path prefix before it is parsed as a URI. When absent, no background
        // image is set.
        val bluredImageUriString: String? = activity.intent.getStringExtra(AppConstants.BLUR_KEY)
        if (bluredImageUriString != null) {
            var pathNamePrefix = SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName)
            var bluredImageUriString = String.format(bluredImageUriString, pathNamePrefix)
            val bluredImageUri = Uri.parse(bluredImageUriString)
            activity.notifyViewSetBlurredImageUri(bluredImageUri)
        }

        setupMoodsData()

    }

    private fun setupMoodsData() {

        // A null result from the data source is treated as an empty mood list rather than as an
        // error.
        val moodsList: List<Mood> = dbDataSource.allMoodItems.orEmpty()

        // sort the moods by name when the list can be sorted in place
        (moodsList as? MutableList<Mood>)?.sortWith(Comparator { mood1, mood2 -> mood1.moodName.compareTo(mood2.moodName) })

        activity.notifyViewSetMoodsList(moodsList as? ArrayList<Mood> ?: ArrayList())

    }

    /**
     * Builds a drawable resource name from the pager position and the mood name. Positions 0, 1
     * and 2 select the pebble, furball and cream art, and any other position falls back to cream.
     * Spaces are then removed and the result lowercased, so position 1 with "Very Happy" becomes
     * moods_Very Happy_furball and then moods_veryhappy_furball.
     */
    fun getMoodsDrawableNameFor(position: Int, moodName: String): String {
        var resultString: String = ""

        when (position) {
            0 -> {
                resultString = String.format("moods_%s_pebble", moodName)
            }

            1 -> {
                resultString = String.format("moods_%s_furball", moodName)
            }

            2 -> {
                resultString = String.format("moods_%s_cream", moodName)

            }

            else -> {
                resultString = String.format("moods_%s_cream", moodName)
            }
        }

        resultString = resultString.replace(" ", "")

        return resultString.toLowerCase()
    }

    /**
     * Maps the pager page to a toolbar title in the same page order as getMoodsDrawableNameFor.
     * Unknown pages fall back to the pebble title rather than the cream one.
     */
    fun notifyPresenterPageChanged(page: Int) {

        var titleText: String = ""

        when (page) {
            0 -> {
                titleText = String.format("Mood - %s", activity.getString(R.string.string_little_pebble))
            }

            1 -> {
                titleText = String.format("Mood - %s", activity.getString(R.string.string_furball))
            }

            2 -> {
                titleText = String.format("Mood - %s", activity.getString(R.string.string_sweet_cream))
            }

            else -> {
                titleText = String.format("Mood - %s", activity.getString(R.string.string_little_pebble))
            }
        }

        activity.notifyViewUpdateToolbarTitle(titleText)


    }

    /**
     * The pager's current page index is stored as selectedMoodSet, so page order and saved
     * mood-set values must stay in step. The setting is saved before the activity reports
     * RESULT_OK and finishes.
     */
    fun notifyPresenterDoneClick() {

        var moodsViewPager = activity.findViewById<ViewPager>(com.cg.android.R.id.moodsViewPager)

        var selectedMoodSet: Int = moodsViewPager.currentItem

        var userSetting: UserSetting = dbDataSource.userSetting

        userSetting.selectedMoodSet = selectedMoodSet

        dbDataSource.saveModel(userSetting)

        activity.setResult(Activity.RESULT_OK)

        activity.finish()


    }

    fun notifyPresenterOnConfigurationChanged(newConfig: Configuration) {

        // Turning to landscape hands off to the graph screen; portrait changes do nothing here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.notifyViewStartGraphActivity()
        }
    }












}
