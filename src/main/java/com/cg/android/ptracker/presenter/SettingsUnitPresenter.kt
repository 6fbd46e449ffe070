/*
 * Drives the unit settings screen. On creation it reads the stored user setting from the database,
 * applies its theme, highlights one temperature button and one weight button, wires listeners and,
 * if the intent carries the extra, sets a blurred background image. Button taps only change the
 * activity's in-memory userSettings and the button highlights. The choice reaches the database
 * only when notifyPresenterActivityFinish saves it, so that call must come after the last tap.
 * Turning the device to landscape asks the activity to open its graph screen.
 */
package com.cg.android.ptracker.presenter

import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.cg.android.R
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.activities.SettingsUnitsActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.BaseModel
import com.cg.android.ptracker.utils.SLUtils

class SettingsUnitPresenter(var activity: SettingsUnitsActivity) {
    val localDataSource: LocalDataSource
    val dbDataSource: DBDataSource

    init {
        localDataSource = LocalDataSource.getInstance(activity.applicationContext)
        dbDataSource = DBDataSource.getInstance(activity.applicationContext)
    }

    fun notifyPresenterOnCreate() {
        val userSetting = dbDataSource.userSetting

        // The activity keeps this object; every click handler below edits it in place, and
        // notifyPresenterActivityFinish saves it.
        activity.userSettings = userSetting
        activity.notifyViewSetupTheme(SLUtils.getThemeIdFromName(userSetting.themeName))
        // Both temperature buttons are cleared before one is highlighted, the same order the click
        // handlers use.
        activity.notifyViewSetTemperatureButtonsUnselected()
        // The scale is stored as an enum ordinal; any stored value other than Fahrenheit's ordinal
        // selects the Celsius button.
        if (userSetting.temperatureType == AppConstants.TemperatureScaleType.Fahrenheit.ordinal) {
            val view = activity.findViewById<Button>(R.id.settingsFahrenheitButton)
            initializeButtonColors(view)
        } else {
            val view = activity.findViewById<Button>(R.id.settingsCelsiusButton)
            initializeButtonColors(view)
        }
        activity.notifyViewSetWeightButtonsUnselected()
        // Likewise, any stored weight value other than Kg's ordinal selects the pounds button.
        if (userSetting.weightType == AppConstants.WeightScaleType.Kg.ordinal) {
            val view = activity.findViewById<Button>(R.id.settingsKilogramsButton)
            initializeButtonColors(view)
        } else {
            val view = activity.findViewById<Button>(R.id.settingsPoundsButton)
            initializeButtonColors(view)
        }
        activity.notifyViewSetupListeners()

        // The extra is used as a format string whose placeholder receives the theme's path prefix;
        // when the extra is absent no blurred image is set.
        val blurKey = activity.intent.getStringExtra(AppConstants.BLUR_KEY)
        if (null != blurKey) {
            val blurValue = String.format(blurKey, SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName))
            val uri = Uri.parse(blurValue)

            activity.notifyViewSetBlurredImageUri(uri)
        }
    }

    /**
     * Highlights the view only when it is a Button; any other view is ignored.
     */
    private fun initializeButtonColors(view: View) {
        (view as? Button)?.run {
            val button = view as TextView
            activity.notifyViewSetButtonSelected(button)
        }
    }


    /**
     * Unselecting before selecting leaves only the tapped temperature button highlighted. The
     * setting changes even when the view is not a Button, and it is saved only later by
     * notifyPresenterActivityFinish.
     */
    fun notifyPresenterCelsiusClicked(view: View) {
        (view as? Button)?.run {
            val button = view as TextView
            activity.notifyViewSetTemperatureButtonsUnselected()
            activity.notifyViewSetButtonSelected(button)
        }
        activity.userSettings.temperatureType = AppConstants.TemperatureScaleType.Celsius.ordinal
    }


    fun notifyPresenterFahrenheitClicked(view: View) {
        (view as? Button)?.run {
            val button = view as TextView
            activity.notifyViewSetTemperatureButtonsUnselected()
            activity.notifyViewSetButtonSelected(button)
        }
        activity.userSettings.temperatureType = AppConstants.TemperatureScaleType.Fahrenheit.ordinal
    }

    fun notifyPresenterPoundsClicked(view: View) {

        (view as? Button)?.run {
            val button = view as TextView
            activity.notifyViewSetWeightButtonsUnselected()
            activity.notifyViewSetButtonSelected(button)

        }
        activity.userSettings.weightType = AppConstants.WeightScaleType.Pounds.ordinal
    }

    /**
     * Only landscape is handled; any other orientation change does nothing.
     */
    fun notifyPresenterOnConfigurationChanged(newConfig: Configuration) {
        when(newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                activity.notifyViewStartGraphActivity()
            }
        }
    }

    fun notifyPresenterKilogramsClicked(view: View) {
        (view as? Button)?.run {
            val button = view as TextView
            activity.notifyViewSetWeightButtonsUnselected()
            activity.notifyViewSetButtonSelected(button)

        }
        activity.userSettings.weightType = AppConstants.WeightScaleType.Kg.ordinal
    }

    /**
     * Writes the edited userSettings back through the database source; taps made after this call
     * stay unsaved unless it is called again.
     */
    fun notifyPresenterActivityFinish() {
        dbDataSource.saveModel(activity.userSettings as BaseModel)
    }
}
