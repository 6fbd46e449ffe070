package com.cg.android.ptracker.presenter

import android.content.res.Configuration
import android.net.Uri

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.activities.SettingsPregnancyActivity
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLUtils
import com.cg.android.ptracker.utils.SLViewUtils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * SettingsPregnancyPresenter handles the pregnancy and fertility settings: the pregnant mode switch
 * with the current pregnancy's dates, the fertility & ovulation switch with the number of
 * ovulation days, and the list of past pregnancies. Every change is written to the user setting
 * in the database right away; pregnancies themselves are edited in [com.cg.android.ptracker.activities.PregnancyDetailActivity].
 */
class SettingsPregnancyPresenter(var activity: SettingsPregnancyActivity) {

    /**
     * This var allows us to call database manipulating methods
     */
    val dbDataSource: DBDataSource = DBDataSource.getInstance(activity.applicationContext)

    /**
     * The last text of the ovulation day field. It is stored once the field loses focus.
     */
    private var typedOvulationDays: String = ""

    fun notifyPresenterOnCreate() {
        val userSetting = dbDataSource.userSetting
        activity.userSetting = userSetting

        activity.notifyViewSetTheme(SLUtils.getThemeIdFromName(userSetting.themeName))

        // The initial values are set before the listeners exist, so they do not reach the
        // presenter as user changes.
        val isPregnantMode = userSetting.pregnantMode.toInt() == 1
        val isOvulationShown = userSetting.ovulationShow.toInt() == 1
        activity.notifyViewSetInitialPregnancyCheck(isPregnantMode)
        activity.notifyViewSetInitialOvulationCheck(isOvulationShown)

        typedOvulationDays = userSetting.ovulationDays.toInt().toString()
        activity.notifyViewSetOvulationEditText(typedOvulationDays)

        processStartAndEndDateViews(isPregnantMode, false)
        processOvulationViews(isOvulationShown, false)

        activity.notifyViewSetupListeners()

        // The extra is a format pattern whose placeholder takes the theme's path prefix. Without
        // the extra no blurred image is set.
        val blurPathNamePrefix = activity.intent.getStringExtra(AppConstants.BLUR_KEY)
        blurPathNamePrefix?.let {
            val formattedBlurString = String.format(it,
                    SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName))
            activity.notifyViewSetBlurredImageUri(Uri.parse(formattedBlurString))
        }
    }

    /**
     * Runs on every resume, so the screen also shows what was changed in the pregnancy detail
     * screen: a saved or deleted pregnancy, or pregnant mode turned off by deleting the running
     * pregnancy.
     */
    fun notifyPresenterOfOnResumeComplete() {
        val userSetting = dbDataSource.userSetting
        activity.userSetting = userSetting

        val isPregnantMode = userSetting.pregnantMode.toInt() == 1
        // The stored setting is already in activity.userSetting, so the switch listener sees no
        // change to act on; the date rows are updated here.
        if (activity.notifyViewGetInitialPregnancyCheck() != isPregnantMode) {
            activity.notifyViewSetInitialPregnancyCheck(isPregnantMode)
            processStartAndEndDateViews(isPregnantMode, true)
        }

        loadCurrentPregnancy(isPregnantMode)
        loadPastPregnancies()
    }

    /**
     * Only landscape reacts, by opening the graph screen.
     */
    fun notifyPresenterOnConfigurationChanged(newConfig: Configuration) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.notifyViewStartGraphActivity()
        }
    }

    //region Pregnancy

    /**
     * Called by the pregnant switch, also when the switch is set in code. A value equal to the
     * stored pregnant mode changes nothing.
     */
    fun notifyPresenterPregnantChecked(isChecked: Boolean) {
        val userSetting = getCurrentUserSetting()
        val isPregnantMode = userSetting.pregnantMode.toInt() == 1

        if (isChecked && !isPregnantMode) {
            turnOnPregnantMode(userSetting)
        } else if (!isChecked && isPregnantMode) {
            turnOffPregnantMode(userSetting)
        }
    }

    /**
     * A click on the label flips the switch; the switch listener then does the work.
     */
    fun notifyPresenterPregnantTextClicked() {
        activity.notifyViewSetInitialPregnancyCheck(!activity.notifyViewGetInitialPregnancyCheck())
    }

    /**
     * Opens the current pregnancy in the detail screen. Without one, a new pregnancy starting
     * today is handed over, to be stored by the detail screen.
     */
    fun notifyPresenterCurrentPregnancyClicked() {
        if (activity.pregnancy == null) {
            activity.pregnancy = createCurrentPregnancy(SLUtils.midnight(Date()))
        }
        activity.notifyViewStartCurrentPregnancyActivity()
    }

    /**
     * "Add past pregnancy" opens the detail screen with a new, unsaved pregnancy.
     */
    fun notifyPresenterPastPregnancyClicked() {
        activity.notifyViewStartPastPregnancyActivity(dbDataSource.createNewPregnancy())
    }

    fun notifyPresenterPregnancyClicked(pregnancy: Pregnancy) {
        activity.notifyViewStartPastPregnancyActivity(pregnancy)
    }

    /**
     * Pregnant mode needs a day free of periods: with a running period, or with a period logged
     * today, the switch is turned back off and the reason shown. Otherwise the running pregnancy
     * becomes the current one, or a new pregnancy of the default length starting today is stored.
     */
    private fun turnOnPregnantMode(userSetting: UserSetting) {
        val today = SLUtils.midnight(Date())

        if (SLUtils.doesDateOverlapRunningPeriods(dbDataSource, null, today)) {
            activity.notifyViewSetInitialPregnancyCheck(false)
            activity.notifyViewToDisplayRunningPeriodDialog()
            return
        }

        if (SLUtils.doesDateOverlapPeriods(dbDataSource, null, today)) {
            activity.notifyViewSetInitialPregnancyCheck(false)
            activity.notifyViewOverlapPeriodsDialog()
            return
        }

        // The setting is stored first: saving the pregnancy reads it back from the database and
        // may store new cycle averages in it.
        userSetting.pregnantMode = 1
        dbDataSource.saveModel(userSetting)

        var currentPregnancy = SLUtils.findRunningPregnancy(dbDataSource)
        if (currentPregnancy == null) {
            currentPregnancy = createCurrentPregnancy(today)
            SLUtils.savePregnancyAndPerformAllCorrespondingActions(activity.applicationContext,
                    dbDataSource, currentPregnancy)
        }

        activity.userSetting = dbDataSource.userSetting
        showCurrentPregnancy(currentPregnancy)
        processStartAndEndDateViews(true, true)
        loadPastPregnancies()

        activity.notifyViewShowCongratulationDialog()
    }

    /**
     * The running pregnancy ends yesterday, so today is free for a period that counts for the
     * predictions; it is listed with the other pregnancies from now on. A pregnancy started
     * yesterday or today (pregnant mode switched on by mistake) would be left without a day after
     * its start, which the pregnancy detail screen forbids, so it is deleted instead.
     */
    private fun turnOffPregnantMode(userSetting: UserSetting) {
        userSetting.pregnantMode = 0
        dbDataSource.saveModel(userSetting)

        SLUtils.findRunningPregnancy(dbDataSource)?.let {
            val yesterday = SLUtils.addDaysToDate(SLUtils.midnight(Date()), -1)
            if (it.startDate!! >= yesterday) {
                SLUtils.deletePregnancyAndPerformAllCorrespondingActions(dbDataSource, it)
                rescheduleReminders()
            } else {
                it.dueDate = yesterday
                it.dueDateKey = SimpleDateFormat("yyyyMMdd", Locale.US).format(it.dueDate)
                SLUtils.savePregnancyAndPerformAllCorrespondingActions(activity.applicationContext, dbDataSource, it)
            }
        }

        // Saving the pregnancy may store new cycle averages in the setting.
        activity.userSetting = dbDataSource.userSetting
        activity.pregnancy = null
        processStartAndEndDateViews(false, true)
        loadPastPregnancies()
    }

    /**
     * A pregnancy from the given day lasting [AppConstants.DEFAULT_PREGNANCY_LENGTH_IN_DAYS].
     * It is not stored here.
     */
    private fun createCurrentPregnancy(startDate: Date): Pregnancy {
        // Locale.US keeps the yyyyMMdd keys in ASCII digits, as in the pregnancy detail screen.
        val dateKeyFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
        val dueDate = SLUtils.addDaysToDate(startDate, AppConstants.DEFAULT_PREGNANCY_LENGTH_IN_DAYS)

        val pregnancy = dbDataSource.createNewPregnancy()
        pregnancy.startDate = startDate
        pregnancy.dueDate = dueDate
        pregnancy.startDateKey = dateKeyFormat.format(startDate)
        pregnancy.dueDateKey = dateKeyFormat.format(dueDate)
        return pregnancy
    }

    /**
     * In pregnant mode the running pregnancy is the current one; without pregnant mode, or
     * without a running pregnancy, there is none and the date fields are empty.
     */
    private fun loadCurrentPregnancy(isPregnantMode: Boolean) {
        val currentPregnancy = if (isPregnantMode) SLUtils.findRunningPregnancy(dbDataSource) else null
        if (currentPregnancy != null) {
            showCurrentPregnancy(currentPregnancy)
        } else {
            activity.pregnancy = null
            activity.notifyViewSetStartDateText("")
            activity.notifyViewSetEndDateText("")
        }
    }

    private fun showCurrentPregnancy(pregnancy: Pregnancy) {
        activity.pregnancy = pregnancy
        activity.notifyViewSetStartDateText(pregnancy.startDate?.let { SLUtils.monthYearFormatEEE.format(it) } ?: "")
        activity.notifyViewSetEndDateText(pregnancy.dueDate?.let { SLUtils.monthYearFormatEEE.format(it) } ?: "")
    }

    /**
     * Lists every stored pregnancy except the current one, ordered by start date.
     */
    private fun loadPastPregnancies() {
        val currentPregnancyId = activity.pregnancy?._id
        val pregnancies = dbDataSource.allPregnancyItems ?: emptyList()
        val pastPregnancies = pregnancies.filter { currentPregnancyId.isNullOrEmpty() || it._id != currentPregnancyId }

        activity.adapter.pregnancies = ArrayList(SLUtils.getSortedPregnancyByStartDate(pastPregnancies))
    }

    private fun processStartAndEndDateViews(isShown: Boolean, willAnimate: Boolean) {
        if (isShown) {
            // Hidden rows may be GONE, so they are made visible before they grow.
            activity.notifyViewShowStartEndViewsNoAnimation()
            if (willAnimate) {
                activity.notifyViewShowStartAndEndDateViews()
            }
        } else {
            if (willAnimate) {
                activity.notifyViewHideStartAndEndDateViews()
            } else {
                activity.notifyViewHideStartEndViewsNoAnimation()
            }
        }
    }

    //endregion

    //region Fertility & ovulation

    /**
     * Called by the fertility switch, also when the switch is set in code. A value equal to the
     * stored setting changes nothing.
     */
    fun notifyPresenterFertilityChecked(isChecked: Boolean) {
        val userSetting = getCurrentUserSetting()
        val isOvulationShown = userSetting.ovulationShow.toInt() == 1

        if (isChecked != isOvulationShown) {
            userSetting.ovulationShow = if (isChecked) 1 else 0
            dbDataSource.saveModel(userSetting)
            // Fertile reminders are only scheduled while ovulation is shown.
            rescheduleReminders()
            processOvulationViews(isChecked, true)
        }
    }

    fun notifyPresenterFertilityTextClicked() {
        activity.notifyViewSetInitialOvulationCheck(!activity.notifyViewGetInitialOvulationCheck())
    }

    fun notifyOvulationDayValueChanged(value: String) {
        typedOvulationDays = value
    }

    /**
     * Leaving the field stores what was typed.
     */
    fun notifyPresenterOvulationValueFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) {
            processOvulationDaysValue(typedOvulationDays)
        }
    }

    /**
     * Done stores the typed value and closes the keyboard.
     */
    fun notifyPresenterOfEditTextKeyboardConfirmClick(editText: ExtendedEditText) {
        processOvulationDaysValue(editText.text.toString())
        SLViewUtils.hideKeyboard(editText, activity)
        activity.notifyViewToClearEditTextFocus()
    }

    /**
     * Back discards the typed value and shows the stored one again.
     */
    fun notifyPresenterOfEditTextKeyboardBackClick(editText: ExtendedEditText) {
        activity.notifyViewSetOvulationEditText(getCurrentUserSetting().ovulationDays.toInt().toString())
        activity.notifyViewToClearEditTextFocus()
    }

    /**
     * Stores the number of ovulation days. Text that is not a number puts the stored value back
     * into the field.
     */
    private fun processOvulationDaysValue(value: String) {
        val userSetting = getCurrentUserSetting()
        val newOvulationDays = value.trim().toIntOrNull()

        if (newOvulationDays == null) {
            activity.notifyViewSetOvulationEditText(userSetting.ovulationDays.toInt().toString())
            return
        }

        if (newOvulationDays != userSetting.ovulationDays.toInt()) {
            userSetting.ovulationDays = newOvulationDays
            dbDataSource.saveModel(userSetting)
            // The fertile reminder dates are counted back from the period by ovulationDays.
            rescheduleReminders()
        }
    }

    private fun processOvulationViews(isShown: Boolean, willAnimate: Boolean) {
        if (isShown) {
            activity.notifyViewShowOvulationViewsNoAnimation()
            if (willAnimate) {
                activity.notifyViewShowOvulationViews()
            }
        } else {
            if (willAnimate) {
                activity.notifyViewHideOvulationViews()
            } else {
                activity.notifyViewHideOvulationViewsNoAnimation()
            }
        }
    }

    //endregion

    private fun getCurrentUserSetting(): UserSetting {
        return activity.userSetting ?: dbDataSource.userSetting.also { activity.userSetting = it }
    }

    private fun rescheduleReminders() {
        SLUtils.cancelAllReminders(activity.applicationContext, dbDataSource)
        SLUtils.scheduleAllReminderIfNeeded(activity.applicationContext, dbDataSource)
    }
}
