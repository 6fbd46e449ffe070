/*
 * Runs the multi-page first-launch setup screen. The activity forwards taps, page changes,
 * calendar clicks and scroll states here, and the presenter answers by calling the activity's
 * notifyView methods for pages, button alpha, radio text and tags, and calendar highlights. The
 * activity's onPeriod flag is set on page 0 and decides, from then on, whether page 1 takes a
 * single start date or a start-to-end range. The dates chosen on page 1 are read back from the
 * activity's view map under the VIEW_MAP_* keys. A yes/no answer on the last page starts
 * DataLoaderInitialRunnable on a background executor. That runnable saves the user setting, the
 * period and the preset moods, symptoms and modules, records setup completion, then opens the main
 * activity on the UI thread.
 */
package com.cg.android.ptracker.presenter

import android.view.View
import android.widget.RadioButton
import com.cg.android.R
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.activities.InitialSetupActivity
import com.cg.android.ptracker.auth.AuthSource
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.executor.DefaultExecutorSupplier
import com.cg.android.ptracker.model.ModuleOrdering
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarModelWeek
import com.cg.android.ptracker.utils.SLUtils
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Holds a strong reference to the activity, which serves both as the view and as the holder of
 * shared state such as onPeriod and displayingMonthRow.
 */
class InitialSetupPresenter(private val initialSetupActivity: InitialSetupActivity) {
    /**
     * Both data sources come from getInstance with the application context rather than the
     * activity. localDataSource keeps the setup-completion flags; dbDataSource creates and saves
     * every model written during setup.
     */
    val localDataSource = LocalDataSource.getInstance(initialSetupActivity.applicationContext)
    val dbDataSource = DBDataSource.getInstance(initialSetupActivity.applicationContext)
    /**
     * Used only by the restore-period flow, to choose between the main, verify and login screens.
     */
    val authSource = AuthSource.getInstance()

    /**
     * Alpha values passed to the activity: 1.0 means fully shown, 0.0 means invisible, and 0.4 is
     * the dimmed look used for the Next button and the inactive date radio button.
     */
    companion object {
        const val NO_TRANSPARENT_ALPHA = 1.0F
        const val FULL_TRANSPARENT_ALPHA = 0.0F
        const val DIMMED_ALPHA = 0.4F
    }

    fun notifyPresenterOfOnCreateCompleted() {
        initialSetupActivity.adjustLayoutsForTransparentStatusBar()
    }

    /**
     * Intentionally empty resume hook; the activity can call it without any effect.
     */
    fun notifyPresenterOfOnResume() {}

    /**
     * Back steps one page down from page 1 or page 2. On page 0, or on any other index, nothing
     * happens here.
     */
    fun notifyPresenterOfBackClick() {
        when (initialSetupActivity.getCurrentViewPagerPage()) {
            1 -> {
                initialSetupActivity.notifyViewToSetViewPagerPage(0)
            }
            2 -> {
                initialSetupActivity.notifyViewToSetViewPagerPage(1)
            }
        }
    }

    /**
     * Next does anything only on page 1. On other pages the tap is ignored, and on page 1 it is
     * also ignored until the required dates exist. For example, with onPeriod false and only a
     * start date chosen, the user stays on page 1.
     */
    fun notifyPresenterOfNextClick() {
        when (initialSetupActivity.getCurrentViewPagerPage()) {
            1 -> {
                val viewHashMap = initialSetupActivity.getViewHashMapFromFragment2()
                // Only presence is checked here; the values are typed Any? and are not checked to
                // be Date until initDefaultData runs.
                val startDateSelectedObj = viewHashMap["VIEW_MAP_START_DATE"]
                val endDateSelectedObj = viewHashMap["VIEW_MAP_END_DATE"]

                // if on period, only start date needed, otherwise at least a start and end date required
                if ((initialSetupActivity.onPeriod && startDateSelectedObj != null)
                    || (!initialSetupActivity.onPeriod && startDateSelectedObj != null && endDateSelectedObj != null)
                ) {
                    // Next is hidden after the move because the last page advances through its own
                    // yes/no buttons instead.
                    initialSetupActivity.notifyViewOfDisplayFragment3()
                    initialSetupActivity.notifyViewOfHideNextButton()
                }
            }
        }
    }

    /**
     * A successful login skips default-data creation and goes straight to the main screen.
     */
    fun notifyPresenterOfSuccessfulLogin() {
        initialSetupActivity.startMainActivityAndEndThisActivity()
    }

    /**
     * onPeriod must be set before page 1 is shown, because every later date check and calendar
     * click branch reads it.
     */
    fun notifyPresenterOfYesPeriodClick() {
        initialSetupActivity.onPeriod = true
        initialSetupActivity.notifyViewOfDisplayFragment2()
    }

    fun notifyPresenterOfNoPeriodClick() {
        initialSetupActivity.onPeriod = false
        initialSetupActivity.notifyViewOfDisplayFragment2()
    }

    /**
     * Yes maps to 1, and no (below) to 0.
     */
    fun notifyPresenterOfYesPregnantClick() {
        processDefaultData(1)
    }

    fun notifyPresenterOfNoPregnantClick() {
        processDefaultData(0)
    }

    /**
     * ovulationOption is 1 for "yes, show fertility & ovulation" and 0 for "no", and ends up as
     * ovulationShow. The yes/no buttons are disabled first: every run creates a new user setting
     * and a fresh set of preset moods, symptoms and modules, so a second tap would duplicate them.
     */
    private fun processDefaultData(ovulationOption: Int) {
        // The loading view and disabled buttons are set on the caller's thread before the
        // background job is queued.
        initialSetupActivity.notifyViewToDisplayLoading()
        initialSetupActivity.notifyViewToDisableYesAndNoPregnantClick()

        // The view map is read here, on the caller's thread, and handed to the runnable, so the
        // background job never queries the fragment itself.
        val viewHashMap = initialSetupActivity.getViewHashMapFromFragment2()

        // lightweight background
        DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(
            DataLoaderInitialRunnable(
                WeakReference(this),
                ovulationOption, viewHashMap
            )
        )
    }

    /**
     * Called from the background runnable only after the default data has been saved. The common
     * preloaded data is processed before the single-use records.
     */
    fun processPreloadedDataIfNeeded() {
        // process any preloaded common dependency data
        SLUtils.processMainActivityCommonPreloadedData(
            initialSetupActivity.applicationContext,
            dbDataSource
        )
        // process any preloaded single use records
        SLUtils.processMainActivitySingleUsePreloadedData(initialSetupActivity, dbDataSource)
    }

    /**
     * A nested rather than inner class, so it reaches the presenter only through the
     * WeakReference. If the presenter has already been collected, run does nothing: no records are
     * saved, no flags are set and there is no navigation.
     */
    class DataLoaderInitialRunnable(
        val initialSetupPresenterWeakReference: WeakReference<InitialSetupPresenter>,
        val showOvulation: Int,
        val hashMap: Map<String, Any?>
    ) : Runnable {
        override fun run() {
            val initialSetupPresenter = initialSetupPresenterWeakReference.get()
            if (initialSetupPresenter != null) {
                // ovulationShow is set on the new, still unsaved setting;
                // insertRemainingDefaultData saves it later along with the other defaults.
                val userSetting: UserSetting = initialSetupPresenter.dbDataSource.createNewUserSetting()
                userSetting.ovulationShow = showOvulation

                initialSetupPresenter.initDefaultData(userSetting, hashMap)
                // Both completion flags are set even when initDefaultData wrote nothing because
                // the map values had unexpected types.
                initialSetupPresenter.localDataSource.setHasPassedInitialSetupPeriod(true)
                initialSetupPresenter.localDataSource.setSetupCompletionDate(Date())

                initialSetupPresenter.processPreloadedDataIfNeeded()

                // Starting the next activity is posted to the UI thread because run executes on
                // the background executor.
                initialSetupPresenter.initialSetupActivity.runOnUiThread {
                    initialSetupPresenter.initialSetupActivity.startMainActivityAndEndThisActivity()
                }
            }
        }
    }


    /**
     * Builds one Period from the view map and saves it together with all default records. In both
     * branches insertRemainingDefaultData runs before savePeriodAndPerformAllCorrespondingActions,
     * so the user setting and presets already exist when the period is processed. If the expected
     * types are missing, nothing is written at all. Example: with onPeriod true and a start of the
     * 3rd, the period runs from the 3rd to today with manualStart set to 1.
     */
    private fun initDefaultData(
        userSetting: UserSetting,
        hashMap: Map<String, Any?>
    ) {
        // go ahead and create default data
        if (initialSetupActivity.onPeriod) {
            val startDateObj = hashMap["VIEW_MAP_START_DATE"]

            if (startDateObj is Date) {
                val period: Period = dbDataSource.createNewPeriod()
                // Dates are stored as string keys produced by SLUtils.dateKeyFormat, not as Date
                // objects.
                period.startDateKey = SLUtils.dateKeyFormat.format(startDateObj)

                period.manualStart = 1
                // period is on so make end date until today
                period.endDateKey = SLUtils.dateKeyFormat.format(SLUtils.midnight(Date()))

                insertRemainingDefaultData(userSetting)

                SLUtils.savePeriodAndPerformAllCorrespondingActions(
                    initialSetupActivity.applicationContext,
                    dbDataSource,
                    period
                )
            }
        } else {
            val startDateObj = hashMap["VIEW_MAP_START_DATE"]
            val endDateObj = hashMap["VIEW_MAP_END_DATE"]
            val durationObj = hashMap["VIEW_MAP_DURATION"]

            // All three values must have these types or nothing is saved. The duration is only
            // type-checked; the period keys come from the two dates alone.
            if (startDateObj is Date && endDateObj is Date && durationObj is Int) {
                val period: Period = dbDataSource.createNewPeriod()
                val startDate = startDateObj
                val endDate = endDateObj

                period.startDateKey = SLUtils.dateKeyFormat.format(startDate)
                period.endDateKey = SLUtils.dateKeyFormat.format(endDate)

                insertRemainingDefaultData(userSetting)

                SLUtils.savePeriodAndPerformAllCorrespondingActions(
                    initialSetupActivity.applicationContext,
                    dbDataSource,
                    period
                )
            }
        }
    }

    /**
     * Fills in and saves the user setting, and the order of steps matters. The calendar sync
     * setting is saved first so its id can be added to the setting. The setting is then saved to
     * obtain _id, which insertModules stores on every ModuleOrdering. A final save persists the
     * module ids appended afterwards. Defaults include a 28-day cycle, a 5-day duration and 14
     * ovulation days.
     */
    private fun insertRemainingDefaultData(userSetting: UserSetting) {
        // insert default data that must always exist
        userSetting.averageCycle = 28
        userSetting.defaultCycle = 28
        userSetting.defaultDuration = 5
        userSetting.averageDuration = 5
        userSetting.ovulationDays = 14
        userSetting.autoCycle = 1
        userSetting.autoDuration = 1
        // Enum values are stored by ordinal, so reordering these AppConstants enums would change
        // the meaning of values already saved.
        userSetting.temperatureType = AppConstants.TemperatureScaleType.Fahrenheit.ordinal

        userSetting.selectedReminder = AppConstants.PeriodReminderType.Daily.ordinal
        // set default value here
        userSetting.themeName = AppConstants.THEME_STORY.lowercase(Locale.getDefault())

        // set android default font name
        userSetting.androidFontName = AppConstants.DEFAULT_FONT

        userSetting.numOfPeriodsForAvg = 999

        // set reasonable default time (8am)
        userSetting.dailyReminderTime = SLUtils.addHoursToDate(
            SLUtils.midnight(Date()),
            8
        )

        userSetting.weightType = AppConstants.WeightScaleType.Pounds.ordinal

        // Stores the ID of the device's default time zone at setup time, for example
        // "America/New_York".
        userSetting.timeZone = Calendar.getInstance().timeZone.id

        // add default calendar sync setting
        val calendarSyncSetting = dbDataSource.createNewCalendarSyncSetting()
        calendarSyncSetting.syncType = AppConstants.CalendarSyncType.Unknown.ordinal
        calendarSyncSetting.periodTitle = "Period"
        calendarSyncSetting.fertileTitle = "Fertile"
        // saveModel returns the new record's id as a String, which is the value added to
        // calendarSyncSettings.
        val calendarSettingId = dbDataSource.saveModel(calendarSyncSetting)
        userSetting.calendarSyncSettings.add(calendarSettingId)

        // save model
        userSetting._id = dbDataSource.saveModel(userSetting)

        // load preset moods
        insertMoods()

        // load preset symptoms
        insertSymptoms()

        // load preset modules
        insertModules(userSetting)

        // save model
        dbDataSource.saveModel(userSetting)
    }

    /**
     * Saves 27 preset moods. The returned ids are discarded, so the moods are not linked to the
     * user setting here.
     */
    private fun insertMoods() {
        // load preset moods
        insertMoodByNameAndReturnID("Angry")
        insertMoodByNameAndReturnID("Anxious")
        insertMoodByNameAndReturnID("Bored")
        insertMoodByNameAndReturnID("Calm")
        insertMoodByNameAndReturnID("Confident")
        insertMoodByNameAndReturnID("Depressed")
        insertMoodByNameAndReturnID("Embarrassed")
        insertMoodByNameAndReturnID("Energized")
        insertMoodByNameAndReturnID("Flirty")
        insertMoodByNameAndReturnID("Forgetful")
        insertMoodByNameAndReturnID("Frustrated")
        insertMoodByNameAndReturnID("Gloomy")
        insertMoodByNameAndReturnID("Happy")
        insertMoodByNameAndReturnID("Impatient")
        insertMoodByNameAndReturnID("In Love")
        insertMoodByNameAndReturnID("Insecure")
        insertMoodByNameAndReturnID("Irritable")
        insertMoodByNameAndReturnID("Lonely")
        insertMoodByNameAndReturnID("Lost")
        insertMoodByNameAndReturnID("Nervous")
        insertMoodByNameAndReturnID("Refreshed")
        insertMoodByNameAndReturnID("Sad")
        insertMoodByNameAndReturnID("Satisfied")
        insertMoodByNameAndReturnID("Scared")
        insertMoodByNameAndReturnID("Shy")
        insertMoodByNameAndReturnID("Stressed")
        insertMoodByNameAndReturnID("Tired")
    }

    /**
     * Saves 18 preset symptoms; as with moods, the returned ids are not kept.
     */
    private fun insertSymptoms() {
        // load preset symptoms
        insertSymptomByNameAndReturnID("Acne")
        insertSymptomByNameAndReturnID("Backache")
        insertSymptomByNameAndReturnID("Bloating")
        insertSymptomByNameAndReturnID("Constipation")
        insertSymptomByNameAndReturnID("Cramps")
        insertSymptomByNameAndReturnID("Craving")
        insertSymptomByNameAndReturnID("Diarrhea")
        insertSymptomByNameAndReturnID("Dizziness")
        insertSymptomByNameAndReturnID("Fatigue")
        insertSymptomByNameAndReturnID("Flow")
        insertSymptomByNameAndReturnID("Headache")
        insertSymptomByNameAndReturnID("Hot Flashes")
        insertSymptomByNameAndReturnID("Indigestion")
        insertSymptomByNameAndReturnID("Insomnia")
        insertSymptomByNameAndReturnID("Migraine")
        insertSymptomByNameAndReturnID("Moody")
        insertSymptomByNameAndReturnID("Nausea")
        insertSymptomByNameAndReturnID("Tender Breasts")
    }

    /**
     * Saves 9 module orderings with order 0 through 8 and appends each id in the same sequence, so
     * an entry's position in moduleOrderings matches its order field. userSetting._id must already
     * be assigned.
     */
    private fun insertModules(userSetting: UserSetting) {
        userSetting.moduleOrderings.add(
            insertModulesByNameAndIndexAndReturnID(
                AppConstants.MODULE_NAME_BODY_TEMP,
                0,
                userSetting._id
            )
        )
        userSetting.moduleOrderings.add(
            insertModulesByNameAndIndexAndReturnID(
                AppConstants.MODULE_NAME_CERVICAL,
                1,
                userSetting._id
            )
        )
        userSetting.moduleOrderings.add(
            insertModulesByNameAndIndexAndReturnID(
                AppConstants.MODULE_NAME_NOTES,
                2,
                userSetting._id
            )
        )
        userSetting.moduleOrderings.add(
            insertModulesByNameAndIndexAndReturnID(
                AppConstants.MODULE_NAME_WEATHER,
                3,
                userSetting._id
            )
        )
        userSetting.moduleOrderings.add(
            insertModulesByNameAndIndexAndReturnID(
                AppConstants.MODULE_NAME_HEALTH,
                4,
                userSetting._id
            )
        )
        userSetting.moduleOrderings.add(
            insertModulesByNameAndIndexAndReturnID(
                AppConstants.MODULE_NAME_GENERAL,
                5,
                userSetting._id
            )
        )
        userSetting.moduleOrderings.add(
            insertModulesByNameAndIndexAndReturnID(
                AppConstants.MODULE_NAME_SYMPTOMS,
                6,
                userSetting._id
            )
        )
        userSetting.moduleOrderings.add(
            insertModulesByNameAndIndexAndReturnID(
                AppConstants.MODULE_NAME_MOODS,
                7,
                userSetting._id
            )
        )
        userSetting.moduleOrderings.add(
            insertModulesByNameAndIndexAndReturnID(
                AppConstants.MODULE_NAME_MEDICATION,
                8,
                userSetting._id
            )
        )
    }

    /**
     * Unlike moods and symptoms, a ModuleOrdering is built with its constructor rather than a
     * dbDataSource factory. It points back to its owning setting through the id string.
     */
    private fun insertModulesByNameAndIndexAndReturnID(
        name: String,
        index: Int,
        userSettingID: String
    ): String {
        val moduleOrdering = ModuleOrdering()
        moduleOrdering.moduleName = name
        moduleOrdering.moduleOrderingUserSetting = userSettingID
        moduleOrdering.order = index
        return dbDataSource.saveModel(moduleOrdering)
    }

    /**
     * originalName starts out equal to symptomName, show = 1 makes the symptom visible, and
     * createdDate is set to now. Moods below do not set createdDate.
     */
    private fun insertSymptomByNameAndReturnID(name: String): String {
        val symptom = dbDataSource.createNewSymptom()
        symptom.symptomName = name
        symptom.originalName = name
        symptom.createdDate = Date()
        symptom.show = 1
        return dbDataSource.saveModel(symptom)
    }

    private fun insertMoodByNameAndReturnID(name: String): String {
        val mood = dbDataSource.createNewMood()
        mood.moodName = name
        mood.originalName = name
        mood.show = 1
        return dbDataSource.saveModel(mood)
    }

    /**
     * There are three outcomes: a logged-in, verified user goes to the main screen; a logged-in
     * but unverified user goes to verification; anyone else goes to login.
     */
    fun notifyPresenterOfRestorePeriodClick() {
        if (authSource.isLoggedIn() && authSource.getIsEmailVerified()) {
            initialSetupActivity.startMainActivity()
        } else if (authSource.isLoggedIn()) {
            initialSetupActivity.startSyncVerifyActivity()
        } else {
            initialSetupActivity.startSyncLoginActivity()
        }
    }

    /**
     * Dot indicators are always updated first. Page 0 hides both buttons and clears the calendar,
     * so a later switch of onPeriod starts from an empty selection. Page 1 shows Next at full
     * alpha only under the same date rule used by the Next click, and dims it otherwise. Page 2
     * makes Next invisible.
     */
    fun notifyPresenterOfViewPagerPositionChange(newPosition: Int) {
        initialSetupActivity.updateDotIndicators(newPosition)

        // hide for fragment 1 (period intro fragment), otherwise flex back/next buttons for period range date selection
        when (newPosition) {
            0 -> {
                initialSetupActivity.notifyViewOfHideBackButton()
                initialSetupActivity.notifyViewOfHideNextButton()
                resetCalendar() // clear calendar highlights
            }
            1 -> {
                val viewHashMap = initialSetupActivity.getViewHashMapFromFragment2()
                val startDateSelectedObj = viewHashMap["VIEW_MAP_START_DATE"]
                val endDateSelectedObj = viewHashMap["VIEW_MAP_END_DATE"]

                if ((startDateSelectedObj != null && endDateSelectedObj != null && !initialSetupActivity.onPeriod)
                    || (startDateSelectedObj != null && initialSetupActivity.onPeriod)
                ) {
                    initialSetupActivity.notifyViewToAnimateBackNextButton(
                        backWillBeAnimated = true,
                        backAlpha = NO_TRANSPARENT_ALPHA,
                        nextWillBeAnimated = true,
                        nextAlpha = NO_TRANSPARENT_ALPHA
                    )
                } else {
                    initialSetupActivity.notifyViewToAnimateBackNextButton(
                        backWillBeAnimated = true,
                        backAlpha = NO_TRANSPARENT_ALPHA,
                        nextWillBeAnimated = true,
                        nextAlpha = DIMMED_ALPHA
                    )
                }
            }
            2 -> {
                initialSetupActivity.notifyViewToAnimateBackNextButton(
                    backWillBeAnimated = false,
                    backAlpha = NO_TRANSPARENT_ALPHA,
                    nextWillBeAnimated = true,
                    nextAlpha = FULL_TRANSPARENT_ALPHA
                )
            }
        }
    }

    /**
     * Runs only when the activity returns a non-null week list; the highlights are cleared before
     * the calendar is redrawn.
     */
    private fun resetCalendar() {
        initialSetupActivity.notifyViewOfCalendarListRequest()?.let {
            SLUtils.clearAllHighlightsForModelDayModels(it)
            initialSetupActivity.notifyViewToResetCalendar()
        }
    }

    /**
     * Matches the checked button by comparing view ids. The active button gets full alpha and the
     * other is dimmed. Any unset date shows a placeholder: the active side gets the choose-a-date
     * string, and the inactive side gets the default chosen-date string.
     */
    fun notifyPresenterOfDateRadioGroupChange(checkedId: Int) {
        // if the "End Date" radio button is selected, dim the start button, otherwise dim the end button
        val endRadioButtonChecked =
            initialSetupActivity.findViewById<RadioButton>(checkedId).id == initialSetupActivity.findViewById<RadioButton>(
                R.id.endRadioButton
            ).id

        val viewHashMap = initialSetupActivity.getViewHashMapFromFragment2()
        val startDateSelectedObj = viewHashMap["VIEW_MAP_START_DATE"]
        val endDateSelectedObj = viewHashMap["VIEW_MAP_END_DATE"]

        if (endRadioButtonChecked) {
            // end date is selected
            initialSetupActivity.findViewById<RadioButton>(R.id.startRadioButton).alpha =
                DIMMED_ALPHA
            initialSetupActivity.findViewById<RadioButton>(R.id.endRadioButton).alpha =
                NO_TRANSPARENT_ALPHA

            if (startDateSelectedObj == null) {
                // set default start text if start date not set
                initialSetupActivity.notifyViewOfTextAndTagChangeOfStartDateRadioButton(
                    initialSetupActivity.getString(com.cg.android.ptracker.R.string.initial_startup_default_chosen_date),
                    null
                )
            }

            if (endDateSelectedObj == null) {
                // display placeholder if end date not set
                initialSetupActivity.notifyViewOfTextAndTagChangeOfEndDateRadioButton(
                    initialSetupActivity.getString(com.cg.android.ptracker.R.string.string_choose_a_date),
                    null
                )
            }
        } else {
            // start date is selected
            initialSetupActivity.findViewById<RadioButton>(R.id.startRadioButton).alpha =
                NO_TRANSPARENT_ALPHA
            initialSetupActivity.findViewById<RadioButton>(R.id.endRadioButton).alpha = DIMMED_ALPHA

            if (startDateSelectedObj == null) {
                // display placeholder if start date not set
                initialSetupActivity.notifyViewOfTextAndTagChangeOfStartDateRadioButton(
                    initialSetupActivity.getString(com.cg.android.ptracker.R.string.string_choose_a_date),
                    null
                )
            }

            if (endDateSelectedObj == null) {
                // set default end text if end date not set
                initialSetupActivity.notifyViewOfTextAndTagChangeOfEndDateRadioButton(
                    initialSetupActivity.getString(com.cg.android.ptracker.R.string.initial_startup_default_chosen_date),
                    null
                )
            }
        }
    }

    /**
     * Builds the calendar's week list between the generated start and end dates. It then asks the
     * activity to show that list and scroll to the week position returned with it for the center
     * date.
     */
    fun notifyPresenterOfCalendarDataRequest() {
        val startAndEndDate = SLUtils.generateStartAndEndDateForCalendar()
        val startActualDate = startAndEndDate.first
        val endActualDate = startAndEndDate.second
        val currentDate = SLUtils.generateCalendarCenterDate("")
        val dateModelListAndPosition =
            SLUtils.generateCalendarMonthWeekListInclusiveAndCurrentWeekPosition(
                startActualDate,
                endActualDate,
                currentDate
            )

        val calendarWeekModelList = dateModelListAndPosition.first
        val weekPosition = dateModelListAndPosition.second

        initialSetupActivity.notifyViewOfCalendarAdapterListUpdate(calendarWeekModelList)
        initialSetupActivity.notifyViewOfPositionChangeInCalendarRecycler(weekPosition)
    }

    /**
     * Handles a day tap on page 1. A future date is rejected with a dialog before any highlight
     * changes. Otherwise all highlights are cleared, and either a single start date (onPeriod) or
     * a range is rebuilt, depending on which radio button is active. The Next alpha is then
     * updated, and the calendar is refreshed once at the end.
     */
    fun notifyPresenterOfCalendarItemClick(
        calendarWeekModelList: MutableList<CalendarModelWeek>,
        selectedCalendarModelDay: CalendarModelDay
    ) {
        // The limit is the end of today, so any time today is still accepted while tomorrow is
        // rejected.
        if (selectedCalendarModelDay.date > SLUtils.endOfDay(
                Date()
            )
        ) {
            // if user selects date in future disallow and tell user dates in future cannot be selected
            val dialogTitle =
                initialSetupActivity.getString(com.cg.android.ptracker.R.string.initial_startup_date_error_title)
            val dialogContent =
                initialSetupActivity.getString(com.cg.android.ptracker.R.string.initial_startup_date_error_message)

            initialSetupActivity.notifyViewToShowWrongDateDialog(dialogTitle, dialogContent)

            return
        }

        val viewHashMap = initialSetupActivity.getViewHashMapFromFragment2()

        // clear any previous highlights before applying the new selection
        SLUtils.clearAllHighlightsForModelDayModels(calendarWeekModelList)

        // whether the start date radio button is currently selected
        val isStartDateSelected = initialSetupActivity.isStartDateSelected()

        // When on a period, only the start tag is updated; the start button's text and the
        // duration are left unchanged, and Next is enabled right away.
        if (initialSetupActivity.onPeriod) {
            // on period only one date can be selected which is the start
            selectedCalendarModelDay.highlightColor = AppConstants.CalendarHighlightColors.selected

            // allow progress
            initialSetupActivity.notifyViewToAnimateBackNextButton(
                backWillBeAnimated = false,
                backAlpha = FULL_TRANSPARENT_ALPHA,
                nextWillBeAnimated = true,
                nextAlpha = NO_TRANSPARENT_ALPHA
            )

            // set start radio button tag with the date object
            initialSetupActivity.notifyViewOfTagChangeOfStartDateRadioButton(selectedCalendarModelDay.date)
        } else {
            // With Start active there are three cases. If there is no end, the day becomes the
            // start and focus moves to End. If the day is after the end, it becomes a new start
            // and the end is cleared. Otherwise the day-to-end range is highlighted. Example: with
            // the end on the 10th, tapping the 12th clears the end, while tapping the 5th gives a
            // 5th-to-10th range.
            if (isStartDateSelected) {
                // start date is selected, check end and proceed accordingly
                val endDateObj = viewHashMap["VIEW_MAP_END_DATE"]

                val previousEndDate = endDateObj as? Date

                if (previousEndDate == null) {
                    // simply set start to this date
                    selectedCalendarModelDay.highlightColor =
                        AppConstants.CalendarHighlightColors.selected

                    // set start button text with the date and date object
                    val startButtonDateString =
                        SLUtils.monthYearFormatEEE.format(selectedCalendarModelDay.date)
                    initialSetupActivity.notifyViewOfTextAndTagChangeOfStartDateRadioButton(
                        startButtonDateString,
                        selectedCalendarModelDay.date
                    )

                    // force focus to switch to "End" radio button
                    initialSetupActivity.notifyViewToChangeRadioButtonSelectionTo(1)
                } else {
                    // previous end date exist, handle accordingly
                    if (selectedCalendarModelDay.date > previousEndDate) {
                        // treat as a new start
                        selectedCalendarModelDay.highlightColor =
                            AppConstants.CalendarHighlightColors.selected

                        // reset end button
                        updateEndButtonBasedOnNewDate(null)

                        // set duration and start date based on selected date
                        updateStartButtonAndDurationBasedOnDateRange(
                            selectedCalendarModelDay.date,
                            selectedCalendarModelDay.date
                        )

                        // force focus to switch to "End" radio button
                        initialSetupActivity.notifyViewToChangeRadioButtonSelectionTo(1)
                    } else {
                        // date click fall in range and normal date range calculation procedure will ensue
                        SLUtils.processHightlightColorFromCalendarModelDayToEndDate(
                            calendarWeekModelList,
                            selectedCalendarModelDay,
                            previousEndDate
                        )

                        // set start and duration based on selected
                        updateStartButtonAndDurationBasedOnDateRange(
                            selectedCalendarModelDay.date,
                            previousEndDate
                        )
                    }
                }
            } else {
                // end date is selected, check start and proceed accordingly
                val startDateObj = viewHashMap["VIEW_MAP_START_DATE"]

                val previousStartDate = startDateObj as? Date

                // With End active: if there is no start, the day becomes the end, the duration is
                // computed from that same date, and focus moves to Start.
                if (previousStartDate == null) {
                    // simply set end to this date
                    selectedCalendarModelDay.highlightColor =
                        AppConstants.CalendarHighlightColors.selected

                    // set end and duration
                    updateEndButtonAndDurationBasedOnDateRange(
                        selectedCalendarModelDay.date,
                        selectedCalendarModelDay.date
                    )

                    // force focus to switch to "Start" radio button
                    initialSetupActivity.notifyViewToChangeRadioButtonSelectionTo(0)
                } else {
                    // previous start date date exist, handle accordingly
                    if (previousStartDate > selectedCalendarModelDay.date) {
                        // find index of the day before the selected date
                        val indexInclusiveOfDateBeforeStartDate =
                            findIndexOfWeekByDayDate(
                                calendarWeekModelList,
                                SLUtils.addDaysToDate(selectedCalendarModelDay.date, -1)
                            )
                        val weekPosition = indexInclusiveOfDateBeforeStartDate.first
                        val dayPosition = indexInclusiveOfDateBeforeStartDate.second

                        if (weekPosition == -1 && dayPosition == -1) {
                            return
                        }

                        val newPreviousStartDate =
                            calendarWeekModelList[weekPosition].calendarModelDayList[dayPosition].date

                        // highlight calendar cell of the day before
                        calendarWeekModelList[weekPosition].calendarModelDayList[dayPosition].highlightColor =
                            AppConstants.CalendarHighlightColors.selected

                        selectedCalendarModelDay.highlightColor =
                            AppConstants.CalendarHighlightColors.selected

                        // set start to the day before the selected date
                        updateStartButtonBasedOnNewDate(newPreviousStartDate)

                        // set end and duration
                        updateEndButtonAndDurationBasedOnDateRange(
                            newPreviousStartDate,
                            selectedCalendarModelDay.date
                        )
                    } else {
                        // date click fall in range and normal date range calculation procedure will ensue
                        SLUtils.processHightlightColorFromStartDateToCalendarModelDay(
                            calendarWeekModelList,
                            previousStartDate,
                            selectedCalendarModelDay
                        )

                        // set end and duration
                        updateEndButtonAndDurationBasedOnDateRange(
                            previousStartDate,
                            selectedCalendarModelDay.date
                        )
                    }
                }
            }

            // The map is read again because the radio tags have just changed; the copy read at the
            // top holds the values from before this click.
            val viewHashMap2 = initialSetupActivity.getViewHashMapFromFragment2()
            val startDateSelectedObj = viewHashMap2["VIEW_MAP_START_DATE"]
            val endDateSelectedObj = viewHashMap2["VIEW_MAP_END_DATE"]
            // if both start and end date selected enable the next button
            if (startDateSelectedObj != null && endDateSelectedObj != null) {
                // allow progress
                initialSetupActivity.notifyViewToAnimateBackNextButton(
                    backWillBeAnimated = false,
                    backAlpha = FULL_TRANSPARENT_ALPHA,
                    nextWillBeAnimated = true,
                    nextAlpha = NO_TRANSPARENT_ALPHA
                )
            } else {
                // do not allow progress
                initialSetupActivity.notifyViewToAnimateBackNextButton(
                    backWillBeAnimated = false,
                    backAlpha = FULL_TRANSPARENT_ALPHA,
                    nextWillBeAnimated = true,
                    nextAlpha = DIMMED_ALPHA
                )
            }

            // Makes sure the tapped cell ends in the selected color, whichever range branch ran
            // above.
            selectedCalendarModelDay.highlightColor = AppConstants.CalendarHighlightColors.selected
        }

        // A single refresh after all highlight changes, reached on every path except the two early
        // returns.
        initialSetupActivity.notifyViewOfCalendarItemRangeChanged()
    }

    /**
     * Linear scan through every week and day, returning the first exact match. Date equality
     * compares milliseconds, so the dates must match to the instant. Returns (-1, -1) when no day
     * matches.
     */
    private fun findIndexOfWeekByDayDate(
        weekList: MutableList<CalendarModelWeek>,
        dateToFind: Date
    ): Pair<Int, Int> {
        for (weekIndex in weekList.indices) {
            for (dayIndex in 0 until weekList[weekIndex].calendarModelDayList.size) {
                if (weekList[weekIndex].calendarModelDayList[dayIndex].date == dateToFind) {
                    // return indices of week and day of that matching modelList
                    return Pair(weekIndex, dayIndex)
                }
            }
        }

        // return -1 indicates not found
        return Pair(-1, -1)
    }

    /**
     * Both helpers update the duration first and then the button for the given side.
     */
    private fun updateEndButtonAndDurationBasedOnDateRange(startDate: Date, endDate: Date) {
        updateDurationBasedOnDates(startDate, endDate)
        updateEndButtonBasedOnNewDate(endDate)
    }

    private fun updateStartButtonAndDurationBasedOnDateRange(startDate: Date, endDate: Date) {
        updateDurationBasedOnDates(startDate, endDate)
        updateStartButtonBasedOnNewDate(startDate)
    }

    /**
     * The end date is passed first, so abs keeps the result positive when the start comes later.
     * The duration is shown as text and also passed as an Int tag.
     */
    private fun updateDurationBasedOnDates(startDate: Date, endDate: Date) {
        // because order of date does not matter then take absolute value, because first date can come after second date
        val duration =
            Math.abs(SLUtils.getNumDaysBetweenTwoDatesInclusive(endDate, startDate).toLong())

        initialSetupActivity.notifyViewOfVisibilityChangeForDuration(View.VISIBLE)

        initialSetupActivity.notifyViewOfTextAndTagChangeForDuration(
            "$duration days",
            duration.toInt()
        )

    }

    private fun updateEndButtonBasedOnNewDate(newEndDateOrNull: Date?) {
        // Passing null resets the end button to the default text and clears its tag, as happens
        // when a new start is placed after the old end.
        if (newEndDateOrNull == null) {
            // reset end button to default text
            initialSetupActivity.notifyViewOfTextAndTagChangeOfEndDateRadioButton(
                initialSetupActivity.getString(com.cg.android.ptracker.R.string.initial_startup_default_chosen_date),
                null
            )
        } else {
            // set end button text with the date and date object
            val endButtonDateString = SLUtils.monthYearFormatEEE.format(newEndDateOrNull)
            initialSetupActivity.notifyViewOfTextAndTagChangeOfEndDateRadioButton(
                endButtonDateString,
                newEndDateOrNull
            )
        }
    }

    private fun updateStartButtonBasedOnNewDate(newStartDate: Date) {
        // set start button to selected date
        val startButtonDateString = SLUtils.monthYearFormatEEE.format(newStartDate)
        initialSetupActivity.notifyViewOfTextAndTagChangeOfStartDateRadioButton(
            startButtonDateString,
            newStartDate
        )
    }

    /**
     * Starts the intro animation once page 0's view tree callback fires.
     */
    fun notifyPresenterOfFragmentOneViewTreeCallback() {
        initialSetupActivity.notifyViewToAnimateInitialSetupIntro()
    }

    /**
     * The month row text is shown while dragging and hidden when idle. The displayingMonthRow
     * check limits the show and hide calls to one each per change of scroll state.
     */
    fun notifyPresenterOfPeriodCalendarScrollStateIdle() {
        if (initialSetupActivity.displayingMonthRow) {
            initialSetupActivity.displayingMonthRow = false
            initialSetupActivity.notifyViewOfHideMonthRowText()
        }
    }

    fun notifyPresenterOfPeriodCalendarScrollStateDragging() {
        if (!initialSetupActivity.displayingMonthRow) {
            initialSetupActivity.displayingMonthRow = true
            initialSetupActivity.notifyViewOfDisplayMonthRowText()
        }
    }
}
