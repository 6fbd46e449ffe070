package com.cg.android.ptracker.presenter

import android.content.res.Configuration
import android.net.Uri

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.SettingsCycleDurationActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.utils.SLUtils
import com.cg.android.ptracker.utils.SLViewUtils

/**
 * SettingsCycleDurationPresenter will be responsible for getting data from the proper data sources and send it back to
 * the attached interface as needed
 */

public class SettingsCycleDurationPresenter(activity: SettingsCycleDurationActivity){

    var activity: SettingsCycleDurationActivity = activity


    /**
     * This var allows us to call local data source methods
     */
    val localDataSource : LocalDataSource = LocalDataSource.getInstance(this.activity.applicationContext)

    /**
     * This var allows us to call database manipulating methods
     */
    val dbDataSource : DBDataSource = DBDataSource.getInstance(this.activity.applicationContext)

    fun notifyPresenterOnCreate(){
        // The setting read here is handed to the activity. Later handlers work on that copy, not
        // on a fresh database read.
        val userSetting = dbDataSource.userSetting
        activity.userSetting = userSetting

        activity.notifyViewSetTheme(SLUtils.getThemeIdFromName(userSetting.themeName))

        // Only autoCycle equal to 1 counts as on.
        processCycleDurationSwitchUi(userSetting.autoCycle == 1)

        activity.notifyViewSetupListeners()

        // The extra is a format string. Its placeholder is filled with the path prefix derived
        // from the theme name. Without the extra, no blurred image is set.
        val blurPathNamePrefix = activity.intent.getStringExtra(AppConstants.BLUR_KEY)
        blurPathNamePrefix?.let {
            val formattedBlurString = String.format(it,
                SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName))
            activity.notifyViewSetBlurredImageUri(Uri.parse(formattedBlurString))
        }
    }

    /**
     * This method will set the auto cycle switch in the ui according to the given param
     * @param isAutoCycleOn true if auto cycle is on and false if auto cycle is off
     */
    private fun processCycleDurationSwitchUi(isAutoCycleOn: Boolean){

        if(isAutoCycleOn){
            activity.notifyViewSetSwitchChecked(true)
        }else{
            activity.notifyViewSetSwitchChecked(false)
        }

    }

    /**
     * This method will show/hide fields according to the auto cycle value. If auto cycle is 0 it will set default
     * label texts and default values in the accent colour. Otherwise it will show average cycle, average duration and
     * number of periods to average. Finally, it will update the switch and the editability of the edit texts.
     * @param userSetting is the setting that will be used to check if auto cycle is 1 or 0 and acts accordingly
     * @param willAnimate true if the shown fields should be animated
     */
    private fun processFullCycleDurationUi(userSetting: UserSetting, willAnimate: Boolean){

        if(userSetting.autoCycle == 0) {
            // Default values are drawn in the theme's accent colour. The average branch passes -1
            // instead.
            var finalHexColorRes: Int = SLViewUtils.getValueFromAttr(activity, R.attr.colorAccent)

            activity.notifyViewHidePeriodsToAverageVisibility()

            activity.notifyViewHideMinimumPeriodsVisibility()

            activity.notifyViewUpdateCycleLabel(activity.getString(R.string.string_default_cycle))

            activity.notifyViewSetCycleValue(userSetting.defaultCycle.toString(), finalHexColorRes)

            activity.notifyViewUpdateDurationLabel(activity.getString(R.string.string_default_duration))

            activity.notifyViewSetDurationValue(userSetting.defaultDuration.toString(), finalHexColorRes)

        }else{
            activity.notifyViewShowPeriodsToAverageVisibility(willAnimate)

            activity.notifyViewShowMinimumPeriodsVisibility(willAnimate)

            activity.notifyViewToSetPeriodsToAverageValue(userSetting.numOfPeriodsForAvg.toString())

            activity.notifyViewUpdateCycleLabel(activity.getString(R.string.string_average_cycle))

            // Average values are shown with -1 as the colour argument.
            activity.notifyViewSetCycleValue(userSetting.averageCycle.toString(), -1)

            activity.notifyViewUpdateDurationLabel(activity.getString(R.string.string_average_duration))

            activity.notifyViewSetDurationValue(userSetting.averageDuration.toString(), -1)
        }

        // The switch is checked only when autoCycle is exactly 1.
        val isAutoCycleOn = userSetting.autoCycle == 1
        activity.notifyViewSetSwitchChecked(isAutoCycleOn)

        // The edit texts can be edited only when auto cycle is off.
        activity.notifyViewSetEditTextsEditability(isAutoCycleOn.not())
    }

    /**
     * This method will be called when the auto cycle switch is toggled by the user. It will then show the proper fields
     * according to the isChecked parameter
     * @param isChecked true if the auto cycle checkbox is on and false if its off
     */
    fun notifyPresenterAutoCycleChecked(isChecked: Boolean){
        // Changes the setting object held by the activity in place, then saves it and rebuilds
        // predictions right away, so a toggle is stored even if the screen is left without the
        // back button.
        val userSetting = activity.userSetting
        if(isChecked){
            userSetting.autoCycle = 1
        }else{
            userSetting.autoCycle = 0
        }
        processNewUserSettingChanges(userSetting)
        // Runs after the save, redrawing with animation so the shown or hidden fields slide in.
        processFullCycleDurationUi(userSetting, true)
    }

    /**
     * This method will be called when the screen is rotated it will check the orientation and based
     * on that it will call different activities in the view
     * @param newConfig is the new configuration
     */
    fun notifyPresenterOnConfigurationChanged(newConfig: Configuration){
        // Only a switch into landscape opens the graph screen. Returning to portrait does nothing
        // here.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            activity.notifyViewStartGraphActivity()
        }
    }

    /**
     * This method will check the current values in the UI elements and check and see if the user has made any
     * changes or not.
     * @return true if the user has made a change and false if the user has not made any change
     */
    private fun hasMadeChanges(): Boolean{
        // Returns false only when the switch matches the stored autoCycle and the values shown
        // for that mode equal the stored ones. Example: switch on, autoCycle 1, periods tag
        // "6", numOfPeriodsForAvg 6 gives false; a tag of "5", or the switch off while
        // autoCycle is 1, gives true. Each tag must hold an integer string, or toInt() throws.
        val userSetting = activity.userSetting

        if(activity.notifyViewGetAverageCycleSwitchIsChecked()){
            if(userSetting.autoCycle == 1){
                val newValue = activity.notifyViewGetPeriodsToAverageTag().toInt()
                if(newValue == userSetting.numOfPeriodsForAvg){
                    return false
                }
            }
        }

        if(activity.notifyViewGetAverageCycleSwitchIsChecked().not()){
            if(userSetting.autoCycle == 0){
                val tempDuration = activity.notifyViewGetDurationTag().toInt()
                if(tempDuration == userSetting.defaultDuration){
                    val tempCycle = activity.notifyViewGetCycleTag().toInt()
                    if(tempCycle == userSetting.defaultCycle){
                        return false
                    }
                }
            }
        }

        return true
    }

    /**
     * This method will do all the needed logic to generate the new predicted periods and then saving them to the store
     * @param userSetting the setting to use to create the new predicted periods
     */
    private fun processNewUserSettingChanges(userSetting: UserSetting){
        val sortedTimeLine = dbDataSource.allPeriodItems.orEmpty()
        val pastAndRunningOnly = SLUtils.getSortedPastAndRunningPeriods(sortedTimeLine)
        val predictedOnly = SLUtils.getSortedPredictedPeriods(sortedTimeLine)
        // The returned pair holds the periods to save first and the periods to delete second.
        val periodsToSaveAndDelete = SLUtils.generatePredictedPeriodsAndDurationAndCyclesToBeSaved(
            pastAndRunningOnly,
            predictedOnly,
            dbDataSource.allPregnancyItems.orEmpty(),
            userSetting
        )
        val periodsToSave = periodsToSaveAndDelete.first
        val periodsToDelete = periodsToSaveAndDelete.second
        // The setting is written first, then new predictions are batch saved, then outdated ones
        // are deleted.
        dbDataSource.saveModel(userSetting)
        dbDataSource.saveModelAsBatch(periodsToSave)
        dbDataSource.deleteModel(periodsToDelete)
    }

    /**
     * Method to notify the presenter on clicked of the text field. This will then move focus to the cycle edit text
     */
    fun notifyPresenterDefaultCycleClicked(){
        activity.notifyViewRequestFocusCycleEditText()
    }

    /**
     * Method to notify the presenter on clicked of the text field. This will then move focus to the duration edit text
     */
    fun notifyPresenterDefaultDurationClicked(){
        activity.notifyViewRequestFocusDurationEditText()
    }

    /**
     * Method to notify the presenter on clicked of the text field. This will then move focus to the periods to average
     * edit text
     */
    fun notifyPresenterPeriodsToAverageClicked(){
        activity.notifyViewRequestFocusPeriodsEditText()
    }

    /**
     * Method that will be called when the back button in the toolbar is clicked. It will check to see
     * if the user has made any changes to the settings and if it has changed it will generate proper
     * predicted periods based on that
     */
    fun notifyPresenterOfBackButtonClick(){
        // Nothing is written unless a change is detected. The screen always finishes.
        if(hasMadeChanges()){
            val userSetting = activity.userSetting
            getUserSettingsUiDataAndStoreIntoUserSetting(userSetting)
            processNewUserSettingChanges(userSetting)
        }
        activity.notifyViewOfFinishActivity()
    }

    /**
     * This method will take all the current ui data and will store them into the given
     * userSetting
     * @param userSetting to store data into from the view
     */
    private fun getUserSettingsUiDataAndStoreIntoUserSetting(userSetting: UserSetting){
        // Only the fields of the active mode are read from the view. The other mode's stored
        // values stay as they were.
        if(activity.notifyViewGetAverageCycleSwitchIsChecked()){
            userSetting.autoCycle = 1
        }else{
            userSetting.autoCycle = 0
        }

        if(activity.notifyViewGetAverageCycleSwitchIsChecked()){
            userSetting.numOfPeriodsForAvg = activity.notifyViewGetPeriodsToAverageTag().toInt()
        }else{
            userSetting.defaultDuration = activity.notifyViewGetDurationTag().toInt()
            userSetting.defaultCycle = activity.notifyViewGetCycleTag().toInt()
        }
    }

    /**
     * This method will be called when the activity is resumed and will then set the values in the ui
     */
    fun notifyPresenterOfOnResume(){
        // Redraws from the activity's in-memory setting without animation, so unsaved edits
        // survive a pause.
        processFullCycleDurationUi(activity.userSetting, false)
        activity.notifyViewRequestFocusAverageCycleDurTextView()
    }

    /**
     * This method will be called when the keyboard done has been clicked on for edit text for cycle
     */
    fun notifyPresenterOfCycleValueEditTextDoneClick(){
        val newValueToSetString = activity.notifyViewGetCycleCurrentString()
        val newValueToSetInt = newValueToSetString.toIntOrNull()

        // Accepts 3 to 999. Input such as "2", "1000" or "abc" shows the error and puts back the
        // value held in the cycle tag, so a rejected entry never replaces the last accepted one.
        if(newValueToSetInt != null && newValueToSetInt in 3..999){
            activity.notifyViewSetCycleValue(newValueToSetInt.toString(), null)
        }else{
            activity.notifyViewToShowCycleError()
            activity.notifyViewSetCycleValue(
                activity.notifyViewGetCycleTag(), null)
        }

        activity.notifyViewToClearAndHideCycleEditText()
    }

    /**
     * This method will be called when the back button has been clicked on for edit text for cycle
     */
    fun notifyPresenterOfCycleValueEditTextBackClick(){
        // Discards the typed text and shows the cycle tag value again.
        activity.notifyViewSetCycleValue(activity.notifyViewGetCycleTag(), null)
        activity.notifyViewToClearEditTextFocus()
    }

    /**
     * This method will be called when the keyboard done has been clicked on for edit text for duration
     */
    fun notifyPresenterOfDurationValueEditTextDoneClick(){
        val newValueToSetString = activity.notifyViewGetDurationCurrentString()
        val newValueToSetInt = newValueToSetString.toIntOrNull()

        // Duration accepts 1 to 999, a wider lower bound than cycle or periods to average.
        // Rejected input reverts to the duration tag.
        if(newValueToSetInt != null && newValueToSetInt in 1..999){
            activity.notifyViewSetDurationValue(newValueToSetInt.toString(), null)
        }else{
            activity.notifyViewToShowDurationError()
            activity.notifyViewSetDurationValue(activity.notifyViewGetDurationTag(), null)
        }

        activity.notifyViewToClearAndHideDurationEditText()
    }

    /**
     * This method will be called when the back button has been clicked on for edit text for duration
     */
    fun notifyPresenterOfDurationValueEditTextBackClick(){
        // Discards the typed text and shows the duration tag value again.
        activity.notifyViewSetDurationValue(activity.notifyViewGetDurationTag(), null)
        activity.notifyViewToClearEditTextFocus()
    }

    /**
     * This method will be called when the keyboard done has been clicked on for edit text for periods to average
     */
    fun notifyPresenterOfPeriodsToAverageValueEditTextDoneClick(){
        val newValueToSetString = activity.notifyViewGetPeriodsToAverageCurrentString()
        val newValueToSetInt = newValueToSetString.toIntOrNull()

        // Accepts 3 to 999. Anything else reverts to the value in the periods tag.
        if(newValueToSetInt != null && newValueToSetInt in 3..999){
            activity.notifyViewToSetPeriodsToAverageValue(newValueToSetInt.toString())
        }else{
            activity.notifyViewToShowPeriodsToAverageError()
            activity.notifyViewToSetPeriodsToAverageValue(
                activity.notifyViewGetPeriodsToAverageTag())
        }

        activity.notifyViewToClearAndHidePeriodToAverageEditText()
    }

    /**
     * This method will be called when the back button has been clicked on for edit text for periods to average
     */
    fun notifyPresenterOfPeriodsToAverageValueEditTextBackClick(){
        // Discards the typed text and shows the periods tag value again.
        activity.notifyViewToSetPeriodsToAverageValue(activity.notifyViewGetPeriodsToAverageTag())
        activity.notifyViewToClearEditTextFocus()
    }
}
