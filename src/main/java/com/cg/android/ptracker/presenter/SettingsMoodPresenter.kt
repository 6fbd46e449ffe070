package com.cg.android.ptracker.presenter

import android.net.Uri

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.activities.SettingsMSMActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.utils.SLUtils

/**
 * SettingsMoodPresenter will be responsible for getting data from the proper data sources and send it back to
 * the attached interface as needed
 */

public class SettingsMoodPresenter(activity: SettingsMSMActivity) {

    var activity: SettingsMSMActivity = activity


    /**
     * This var allows us to call local data source methods
     */
    val localDataSource : LocalDataSource = LocalDataSource.getInstance(this.activity.applicationContext)

    /**
     * This var allows us to call database manipulating methods
     */
    val dbDataSource : DBDataSource = DBDataSource.getInstance(this.activity.applicationContext)

    /**
     * This method will initialize and basically setup the ui
     */
    fun notifyPresenterOnCreate(){
        // The theme comes from the stored setting's theme name. The blur extra, when present, is a
        // format string filled with that theme's path prefix.
        val userSetting = dbDataSource.userSetting
        activity.notifyViewSetupTheme(SLUtils.getThemeIdFromName(userSetting.themeName))

        val blurPathNamePrefix = activity.intent.getStringExtra(AppConstants.BLUR_KEY)
        blurPathNamePrefix?.let {
            val formattedBlurString = String.format(it,
                SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName))
            activity.notifyViewSetBlurredImageUri(Uri.parse(formattedBlurString))
        }
    }

    /**
     * This method will be called when the activity is resumed
     */
    fun notifyPresenterOnResume(){
        // The setting is read from the database on every resume, not kept from creation, so the
        // mood text follows the stored value whenever the screen returns.
        val userSetting = dbDataSource.userSetting

        setupMoodText(userSetting)

        // The medication icon appears only when at least one medication item exists.
        if(dbDataSource.allMedicationItems.orEmpty().isEmpty()){
            activity.notifyViewHideMedicationImageView()
        }else{
            activity.notifyViewShowMedicationImageView()
        }
    }

    /**
     * This method will simply set the mood text that should tell the user what the current mood set is
     * @param userSetting is the user setting to use to find the current mood set
     */
    private fun setupMoodText(userSetting: UserSetting){
        val selectedMood = userSetting.selectedMoodSet
        // The stored mood set is converted to Int before looking up its display text.
        activity.notifyViewSetMoodText(SLUtils.getMoodsThemeStringFromInt(selectedMood.toInt()))
    }

    fun notifyPresenterMoodsClicked(){
        activity.notifyViewStartMoodsActivity()
    }

    fun notifyPresenterSymptomsClicked(){
        activity.notifyViewStartSymptomsActivity()
    }

    fun notifyPresenterMedicationsClicked(){
        activity.notifyViewStartMedicationsActivity()
    }

}
