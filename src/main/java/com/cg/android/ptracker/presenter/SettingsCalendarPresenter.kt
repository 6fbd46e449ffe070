/*
 * Drives the calendar-sync settings screen. It reads the stored user setting and fills the view
 * with the sync setting's titles, chosen calendar and switch state. It lists device calendars once
 * calendar permission is present, and writes the edited values back when the screen stops. The
 * working CalendarSyncSetting lives in the activity's calendarSyncSettings field:
 * setupCalendarSync fills it during creation, and the switch handler, background jobs and
 * notifyPresenterOnStop read it afterwards. Turning sync on or off queues a background job that
 * writes or removes calendar entries for the stored periods, with loadingAtomicBoolean allowing
 * one pending job at a time.
 */
package com.cg.android.ptracker.presenter

import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.activities.SettingsCalendarActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.executor.DefaultExecutorSupplier
import com.cg.android.ptracker.managers.PermissionManager
import com.cg.android.ptracker.model.CalendarSyncSetting
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.AndroidCalendarModel
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLUtils
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class SettingsCalendarPresenter(activity: SettingsCalendarActivity) {
    val dbDataSource: DBDataSource
    val localDataSource: LocalDataSource
    /**
     * Set when a create or delete job is queued and cleared by that job when it finishes. A new
     * job starts only if this flips from false to true, so a toggle made while a job is pending
     * starts no second job.
     */
    val loadingAtomicBoolean = AtomicBoolean(false)
    var activity: SettingsCalendarActivity = activity

    init {
        this.dbDataSource = DBDataSource.getInstance(activity)
        this.localDataSource = LocalDataSource.getInstance(activity)
    }

    /**
     * The theme is set first. The sync values are pushed into the views before listeners are
     * attached. Calendars are loaded last, after the calendar text has been set from the stored
     * calendarIdentifier.
     */
    fun notifyPresenterOnCreate() {
        val activity = this.activity
        val userSetting = dbDataSource.userSetting

        activity.notifyViewSetTheme(SLUtils.getThemeIdFromName(userSetting.themeName))

        // The blur path is optional. When present, it is used as a format pattern whose argument
        // is a prefix derived from the theme name, and the result is parsed as a Uri for the
        // background.
        val blurPath = activity.intent.getStringExtra(AppConstants.BLUR_KEY)
        if (blurPath != null) {
            val formattedBlurPath = String.format(blurPath,
                    SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName))

            activity.notifyViewSetBlurredBackground(Uri.parse(formattedBlurPath))
        }

        setupCalendarSync(userSetting)

        activity.notifyViewSetListeners()

        loadCalendarsIfHasPermission()
    }

    /**
     * Takes the first stored sync setting that still loads from the database, otherwise creates a
     * new one. For example, ids [a, b] where a no longer loads and b does gives b. The chosen
     * setting fills the title, calendar and switch views, decides which fertility and sync views
     * are visible, and is stored on the activity for later calls.
     */
    private fun setupCalendarSync(userSetting: UserSetting) {
        var calendarSyncSetting: CalendarSyncSetting?

        if (userSetting.calendarSyncSettings.isNotEmpty()) {
            calendarSyncSetting = findNonNullCalendarSyncSetting(userSetting.calendarSyncSettings)
            if (calendarSyncSetting == null) {
                calendarSyncSetting = createNewCalendarSync(userSetting)
            }
        } else {
            calendarSyncSetting = createNewCalendarSync(userSetting)
        }

        activity.notifyViewSetPeriodEventTitleText(calendarSyncSetting!!.periodTitle)
        activity.notifyViewSetFertileEventTitleText(calendarSyncSetting.fertileTitle)
        activity.notifyViewSetCalendarTextView(calendarSyncSetting.calendarIdentifier)
        activity.notifyViewSetSyncChecked(calendarSyncSetting.sync == 1)

        showHideFertilityViews(userSetting)

        animateViewsForSyncSwitch(calendarSyncSetting)

        activity.calendarSyncSettings = calendarSyncSetting
    }

    /**
     * The new setting is linked to the user setting's _id here but not saved. Saving it and adding
     * its id to the user setting happen in notifyPresenterOnStop.
     */
    private fun createNewCalendarSync(userSetting: UserSetting): CalendarSyncSetting? {
        val calendarSyncSetting = dbDataSource.createNewCalendarSyncSetting()
        calendarSyncSetting?.calendarSyncSettingUserSetting = userSetting._id

        return calendarSyncSetting
    }

    /**
     * Stops at the first id that modelForId resolves and returns null when none resolves,
     * including for an empty list.
     */
    private fun findNonNullCalendarSyncSetting(listOfIds: List<String>): CalendarSyncSetting? {
        var calendarSyncSetting: CalendarSyncSetting? = null
        for (id in listOfIds) {
            calendarSyncSetting = dbDataSource.modelForId(id, CalendarSyncSetting::class.java)
            if (calendarSyncSetting != null) {
                break
            }
        }

        return calendarSyncSetting
    }

    /**
     * Without permission it requests it and shows the missing-permission text. The list is then
     * loaded from notifyPresenterOnRequestPermissionResult once permission is granted.
     */
    private fun loadCalendarsIfHasPermission() {
        val hasCalendarPermission = PermissionManager.checkCalendarPermission(activity.applicationContext)

        if (!hasCalendarPermission) {
            PermissionManager.requestCalendarPermission(activity,
                    PermissionManager.REQUEST_CODE_FOR_CALENDAR)

            activity.notifyViewShowMissingPermissionsTextView()
        } else {
            loadCalendarsAndNotifyView()
        }
    }

    /**
     * Parses the view's calendar value text as a Long and compares it with each calendar's calID.
     * On a match it tags the view with that id and returns the display name, or an empty string
     * when the name is null. Non-numeric text throws NumberFormatException, which is caught, so
     * the result is an empty string, the same as for no match or an empty list.
     */
    private fun findAndSetCalendarName(calendarList: List<AndroidCalendarModel>): String {
        var calendarName = ""
        try {
            val calId = activity.notifyViewGetCalendarValueText()
            for (calendarModel in calendarList) {
                if (calendarModel.calID == calId.toLong()) {
                    activity.notifyViewSetSelectedCalendarModelTag(calendarModel.calID)
                    calendarName = calendarModel.displayName ?: ""
                    break
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        return calendarName
    }

    /**
     * Switching on copies the current title texts into the activity's sync setting before the
     * create job runs, because that job writes entries under those titles.
     */
    fun notifyPresenterSyncCalendarChecked(isChecked: Boolean) {
        if (isChecked) {
            activity.notifyViewAnimateViewsForSyncSwitchOn()
            activity.calendarSyncSettings.periodTitle = activity.notifyViewGetPeriodTitleText()
            activity.calendarSyncSettings.fertileTitle = activity.notifyViewGetFertileTitleText()
            createAndroidCalendarEntriesOnBackground()
        } else {
            activity.notifyViewAnimateViewsForSyncSwitchOff()
            activity.notifyViewHideCalendarRecyclerView()
            deleteAndroidCalendarEntriesOnBackground()
        }
    }

    /**
     * Inverts the switch state read from the view.
     */
    fun notifyPresenterSyncCalendarClicked() {
        val syncChecked = !activity.notifyViewGetSyncChecked()
        activity.notifyViewSetSyncChecked(syncChecked)
    }

    /**
     * Does nothing while another create or delete job is pending.
     */
    private fun createAndroidCalendarEntriesOnBackground() {
        if (loadingAtomicBoolean.compareAndSet(false, true)) {
            DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
                    .execute(getCreateAndroidCalendarRunnable())
        }
    }

    /**
     * Does nothing while another create or delete job is pending.
     */
    private fun deleteAndroidCalendarEntriesOnBackground() {
        if (loadingAtomicBoolean.compareAndSet(false, true)) {
            DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
                    .execute(getDeleteAndroidCalendarRunnable())
        }
    }

    /**
     * The calendar text becomes the name found by findAndSetCalendarName, which is empty when
     * nothing matches.
     */
    private fun loadCalendarsAndNotifyView() {
        val calendars = dbDataSource.androidCalendars
        activity.notifyViewSetCalendarItems(calendars)
        activity.notifyViewHideMissingPermissionsTextView()
        activity.notifyViewSetCalendarTextView(findAndSetCalendarName(calendars))
    }

    fun notifyPresenterCalendarTextViewClicked() {
        // Only a GONE list is shown; a VISIBLE or INVISIBLE list is left as it is.
        if (activity.notifyViewGetRecyclerVisibility() == View.GONE) {
            activity.notifyViewShowCalendarRecyclerView()
        }
    }

    fun notifyPresenterHideRecyclerClicked() {
        activity.notifyViewHideCalendarRecyclerView()
    }

    /**
     * A null selection is ignored. Otherwise the text shows the display name, or an empty string
     * when it is null. The id is kept as the view's tag, which notifyPresenterOnStop and the
     * background jobs read.
     */
    fun notifyPresenterAndroidCalendarSelected(androidCalendarModel: AndroidCalendarModel?) {
        if (androidCalendarModel != null) {
            val displayName = androidCalendarModel.displayName
            activity.notifyViewSetCalendarTextView(displayName ?: "")

            activity.notifyViewSetSelectedCalendarModelTag(androidCalendarModel.calID)
        }

    }

    fun notifyPresenterAddCalendarClicked() {
        activity.notifyViewShowAddCalendarDialog()
    }

    /**
     * Leaves the list GONE at the end of the collapse animation, which is the state
     * notifyPresenterCalendarTextViewClicked checks before showing it again.
     */
    fun notifyPresenterCollapseAnimationEnd() {
        activity.notifyViewSetVisibilityForRecyclerViewAnimation(View.GONE)
    }

    fun notifyPresenterSwitchCollapseAnimationEnd() {
        activity.notifyViewHideViewsForSyncSwitchAnimation()
    }

    private fun showHideFertilityViews(userSetting: UserSetting) {
        // A value of 1 shows the fertility fields; any other value hides them.
        if (userSetting.ovulationShow == 1) {
            activity.notifyViewShowFertilityViews()
        } else {
            activity.notifyViewHideFertilityViews()
        }
    }

    private fun animateViewsForSyncSwitch(calendarSyncSetting: CalendarSyncSetting) {
        if (calendarSyncSetting.sync == 1) {
            activity.notifyViewShowViewsForSyncSwitchAnimation()
        } else {
            activity.notifyViewHideViewsForSyncSwitchAnimation()
        }
    }

    /**
     * Loads calendars only for the calendar request code and only when the first result is
     * granted. An empty result array makes firstOrNull return null, so nothing happens.
     */
    fun notifyPresenterOnRequestPermissionResult(requestCode: Int,
                                                 permissions: Array<String>,
                                                 grantResults: IntArray) {
        if (requestCode == PermissionManager.REQUEST_CODE_FOR_CALENDAR) {
            val grantResultFirst = grantResults.firstOrNull()

            if (grantResultFirst != null && grantResultFirst == PackageManager.PERMISSION_GRANTED) {
                loadCalendarsAndNotifyView()
            }
        }
    }

    /**
     * The id returned by saveAndroidCalendar becomes the model's calID before the view adds the
     * model to its list and signals the insertion.
     */
    fun notifyPresenterAddCalendarConfirmed(calendarName: String) {
        val androidCalendarModel = dbDataSource.createNewCalendar()

        androidCalendarModel.displayName = calendarName
        androidCalendarModel.setOwnerName("P.Tracker")
        androidCalendarModel.setAccountName("P.Tracker")
        androidCalendarModel.calID = dbDataSource.saveAndroidCalendar(androidCalendarModel)

        activity.notifyViewAddNewCalendar(androidCalendarModel)
        activity.notifyViewItemInserted()
    }

    /**
     * Copies the switch state, titles and selected calendar tag from the view into the activity's
     * sync setting and saves it. A null tag leaves the earlier calendarIdentifier in place. For a
     * setting that had no id before saving, the id returned by saveModel is added to the user
     * setting's list once, with duplicates skipped, and the user setting is saved again.
     */
    fun notifyPresenterOnStop() {
        val activity = this.activity
        val enabled = activity.notifyViewGetSyncChecked()
        val periodTitle = activity.notifyViewGetPeriodTitleText()
        val fertileTitle = activity.notifyViewGetFertileTitleText()
        val calId = activity.notifyViewGetSelectedCalendarTag()

        val userSetting = dbDataSource.userSetting
        val calendarSyncSetting = activity.calendarSyncSettings
        // A setting without an id has not been stored yet
        val isNewCalendarSyncSetting = calendarSyncSetting!!._id.isEmpty()

        // Stored as 1 or 0, matching the sync == 1 checks used when the screen is set up.
        calendarSyncSetting.sync = if (enabled) 1 else 0
        calendarSyncSetting.periodTitle = periodTitle
        calendarSyncSetting.fertileTitle = fertileTitle
        if (calId != null) {
            calendarSyncSetting.calendarIdentifier = calId.toString()
        }


        val savedCalendarSyncSettingId = dbDataSource.saveModel(calendarSyncSetting)
        if (isNewCalendarSyncSetting) {
            if (!userSetting.calendarSyncSettings.contains(savedCalendarSyncSettingId)) {
                userSetting.calendarSyncSettings.add(savedCalendarSyncSettingId)
                dbDataSource.saveModel(userSetting)
            }


        }
    }

    /**
     * The job reads periods through the weakly referenced presenter and treats a null list as
     * empty. It clears loadingAtomicBoolean when done; if the reference has already been cleared,
     * it does neither.
     */
    private fun getCreateAndroidCalendarRunnable(): Runnable {
        return object : Runnable {
            var presenterWeakRef: WeakReference<SettingsCalendarPresenter>? = WeakReference(this@SettingsCalendarPresenter)

            override fun run() {
                val presenter = presenterWeakRef?.get()
                if (presenter != null) {
                    createAndroidCalendarEntries(presenter.dbDataSource.allPeriodItems.orEmpty())
                    loadingAtomicBoolean.set(false)
                }
            }
        }
    }

    /**
     * Same pattern as the create job, but removes the entries instead of writing them.
     */
    private fun getDeleteAndroidCalendarRunnable(): Runnable {
        return object : Runnable {
            var presenterWeakRef: WeakReference<SettingsCalendarPresenter>? = WeakReference(this@SettingsCalendarPresenter)

            override fun run() {
                val presenter = presenterWeakRef?.get()
                if (presenter != null) {
                    deleteAndroidCalendarEntriesForPeriods(presenter.dbDataSource.allPeriodItems.orEmpty())
                    loadingAtomicBoolean.set(false)
                }
            }
        }
    }

    /**
     * Runs on the background executor. Each period is stamped with the selected calendar tag, or
     * -1 when none is tagged, and written under the period title. Fertility models are then
     * generated from the user setting and the same periods, stamped the same way, and written
     * under the fertile title.
     */
    private fun createAndroidCalendarEntries(periodList: List<Period>) {
        val userSetting = dbDataSource.userSetting

        val calendarSyncSetting = activity.calendarSyncSettings
        for (period in periodList) {
            val calId = activity.notifyViewGetSelectedCalendarTag()

            period.tempAndroidCalId = calId ?: -1
            dbDataSource.savePeriodToAndroidDB(period, calendarSyncSetting!!.periodTitle)
        }

        val fertilityList = SLUtils.generateFertilityModelsFromPeriodModels(userSetting,
                periodList.toMutableList())
        for (fertility in fertilityList) {
            val calId = activity.notifyViewGetSelectedCalendarTag()

            fertility.tempAndroidCalId = calId ?: -1
            dbDataSource.saveFertilityToAndroidDB(fertility, calendarSyncSetting!!.fertileTitle)
        }
    }

    /**
     * Each period is stamped with the selected calendar tag, or -1 when none is tagged, before its
     * entry is removed.
     */
    private fun deleteAndroidCalendarEntriesForPeriods(periodList: List<Period>) {
        val calendarsToDelete = periodList
        for (period2Delete in calendarsToDelete) {
            val calId = activity.notifyViewGetSelectedCalendarTag()

            period2Delete.tempAndroidCalId = calId ?: -1
            dbDataSource.removePeriodFromAndroidDB(period2Delete)
        }
    }

    fun notifyPresenterOfEditTextKeyboardBackClick(editText: ExtendedEditText) {
        activity.notifyViewToClearEditText()
    }

    fun notifyPresenterOfEditTextKeyboardConfirmClick(editText: ExtendedEditText) {
        activity.notifyViewToClearAndHideEditText(editText)
    }
}
