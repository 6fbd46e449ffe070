/*
 * Connects the reminder settings screen to stored settings and reminders: the activity forwards
 * each UI event to one of the notify methods here, which update data and then call the activity's
 * notifyView methods back. Two pieces of state are shared with the activity. One is
 * activity.userSettings, which notifyOnCreate fills from dbDataSource and every later handler
 * edits and saves. The other is the reminder lists of the three recycler adapters, which the
 * ViewCreated methods fill and the switch, click and delete handlers index by position.
 * notifyOnCreate must run before any handler that reads userSettings, and a list must be filled
 * before its position handlers are called.
 */
package com.cg.android.ptracker.presenter

import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.SettingsReminderActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.Reminder
import com.cg.android.ptracker.utils.SLUtils
import java.util.Calendar

/**
 * Keeps a reference to the activity and reaches its views, its pager adapter and its userSettings
 * directly, so the activity must expose all three.
 */
class SettingsReminderPresenter(var activity: SettingsReminderActivity){

    val localDataSource = LocalDataSource.getInstance(activity.applicationContext)
    val dbDataSource =  DBDataSource.getInstance(activity.applicationContext)

    fun notifyOnCreate(){
        // The settings object read here is the one all later handlers change in place and pass
        // back to dbDataSource or SLUtils to persist.
        val userSetting = dbDataSource.userSetting
        activity.userSettings = userSetting
        val themeId = SLUtils.getThemeIdFromName(userSetting.themeName)
        activity.notifyViewSetTheme(themeId)
        // ovulationShow is stored as a number, and only the value 1 counts as shown; any other
        // value hides the fertile button.
        val fertileShow = userSetting.ovulationShow.toInt() == 1
        if (!fertileShow){
            activity.notifyViewHideFertileButton()
        }
        // selectedReminder is matched against enum ordinals, so reordering PeriodReminderType
        // changes which page a stored value restores. A value that matches no branch leaves every
        // button unselected.
        when(userSetting.selectedReminder){
            AppConstants.PeriodReminderType.General.ordinal->{
                activity.notifyViewSelectGeneralButton()
            }
            AppConstants.PeriodReminderType.Daily.ordinal->{
                activity.notifyViewSelectDailyButton()
            }
            AppConstants.PeriodReminderType.Period.ordinal->{
                activity.notifyViewSelectPeriodButton()
            }
            AppConstants.PeriodReminderType.Fertile.ordinal->{
                // With fertile info hidden, the fertile page falls back to the general one
                when(fertileShow){
                    true->{
                        activity.notifyViewSelectFertileButton()
                    }
                    else->
                        activity.notifyViewSelectGeneralButton()
                }
            }
        }
        // The extra is a format pattern whose placeholder receives the theme's path prefix, so
        // each theme gets its own blurred image. Without the extra, no image is set. If the
        // pattern has more placeholders than the single argument, String.format throws.
        val blurPathStringFormat = activity.intent.getStringExtra(AppConstants.BLUR_KEY)
        if (blurPathStringFormat != null){
            val pathNamePrefix = SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName)
            val imagePhotoPathString = String.format(blurPathStringFormat, pathNamePrefix)
            val imagePhotoFileUri = Uri.parse(imagePhotoPathString)
            activity.notifyViewSetBlurredImageUri(imagePhotoFileUri)
        }
    }

    /**
     * Unlike the random-phrases toggle, this change goes through the SLUtils helper, which both
     * saves the settings and carries out the related daily-reminder actions.
     */
    fun notifyPresenterDailyReminderChecked(isChecked: Boolean) {
        activity.userSettings.dailyReminderEnable = if (isChecked) 1 else 0
        SLUtils.saveDailyReminderAndPerformAllCorrespondingActions(
            activity.applicationContext,
            dbDataSource,
            activity.userSettings
        )
    }

    /**
     * Checking the box stores 1 in dailyReminderCustomPhraseOff, and only the model is saved.
     */
    fun notifyPresenterRandomPhrasesChecked(isChecked: Boolean) {
        activity.userSettings.dailyReminderCustomPhraseOff = if (isChecked) 1 else 0
        dbDataSource.saveModel(activity.userSettings)
    }

    fun notifyPresenterOfDailyTimeSet(hour: Int, min: Int) {
        val userSettings = activity.userSettings
        // Only the hour and minute are replaced, so the date, seconds and milliseconds stay those
        // of the current moment. For example, picking 8:30 at 14:05:37.200 stores today at
        // 08:30:37.200.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, min)
        val dailyReminderTime = calendar.time
        userSettings.dailyReminderTime = dailyReminderTime

        SLUtils.saveDailyReminderAndPerformAllCorrespondingActions(
            activity.applicationContext,
            dbDataSource,
            userSettings
        )
        // Rebinds the pager pages so any view showing the daily time picks up the new value.
        activity.adapter.notifyDataSetChanged()
    }

    fun notifyPresenterViewPagerAnimationComplete() {
        activity.notifyViewInvalidateOptionsMenu()
    }

    /**
     * The four tab handlers share one pattern. The page index (0 daily, 1 period, 2 fertile, 3
     * general) must match the pager adapter's page order. The saved selectedReminder is what
     * notifyOnCreate later restores.
     */
    fun notifyPresenterDailyClick(button: View) {
        updateButtonViews(button)
        activity.notifyViewUpdateCurrentItem(0)
        val title = activity.getString(R.string.string_daily_reminder)
        activity.notifyViewUpdateTitleTextView(title)
        activity.userSettings.selectedReminder = AppConstants.PeriodReminderType.Daily.ordinal
        dbDataSource.saveModel(activity.userSettings)
    }

    fun notifyPresenterPeriodClick(button: View) {
        updateButtonViews(button)
        activity.notifyViewUpdateCurrentItem(1)
        val title = activity.getString(R.string.string_period_reminders)
        activity.notifyViewUpdateTitleTextView(title)
        activity.userSettings.selectedReminder = AppConstants.PeriodReminderType.Period.ordinal
        dbDataSource.saveModel(activity.userSettings)
    }

    fun notifyPresenterFertileClick(button: View) {
        updateButtonViews(button)
        activity.notifyViewUpdateCurrentItem(2)
        val title = activity.getString(R.string.string_fertile_reminders)
        activity.notifyViewUpdateTitleTextView(title)
        activity.userSettings.selectedReminder = AppConstants.PeriodReminderType.Fertile.ordinal
        dbDataSource.saveModel(activity.userSettings)
    }

    fun notifyPresenterGeneralClick(button: View) {
        updateButtonViews(button)
        activity.notifyViewUpdateCurrentItem(3)
        val title = activity.getString(R.string.string_general_reminders)
        activity.notifyViewUpdateTitleTextView(title)
        activity.userSettings.selectedReminder = AppConstants.PeriodReminderType.General.ordinal
        dbDataSource.saveModel(activity.userSettings)
    }

    /**
     * Every button is cleared first, so exactly one stays highlighted; if the clicked view is not
     * a TextView, none are highlighted.
     */
    private fun updateButtonViews(button: View) {
        activity.notifyViewSetButtonsUnselected()
        if (button is TextView){
            activity.notifyViewSetButtonSelected(button)
        }
    }

    /**
     * The bounds check ignores positions such as -1 or one past the end, which can arrive while
     * the list is changing; in that case nothing is saved.
     */
    fun notifyPresenterOfReminderPeriodSwitchChanged(isChecked: Boolean, position: Int){
        val adapter = activity.adapter.reminderPeriodRecyclerAdapter
        val size = adapter.reminders.size
        if (position in 0 until size){
            val reminder = adapter.reminders[position]
            // The reminder is changed in place inside the adapter's list, so the list and the
            // saved record agree without reloading.
            reminder.enableReminder = when(isChecked){
                true-> 1
                else-> 0
            }
            SLUtils.saveReminderAndPerformAllCorrespondingActions(adapter.activity.applicationContext,
                    dbDataSource, reminder)
        }
    }

    fun notifyPresenterOfReminderFertileSwitchChanged(isChecked: Boolean, position: Int) {
        val adapter = activity.adapter.reminderFertileRecyclerAdapter
        val size = adapter.reminders.size
        if (position in 0 until size){
            val reminder = adapter.reminders[position]
            reminder.enableReminder = when(isChecked){
                true-> 1
                else-> 0
            }
            SLUtils.saveReminderAndPerformAllCorrespondingActions(activity.applicationContext,
                    dbDataSource, reminder)
        }
    }

    fun notifyPresenterOfReminderGeneralSwitchChanged(isChecked: Boolean, position: Int) {
        val adapter = activity.adapter.reminderGeneralRecyclerAdapter
        val size = adapter.reminders.size
        if (position in 0 until size){
            val reminder = adapter.reminders[position]
            reminder.enableReminder = when(isChecked){
                true-> 1
                else-> 0
            }
            SLUtils.saveReminderAndPerformAllCorrespondingActions(adapter.activity.applicationContext,
                    dbDataSource, reminder)
        }
    }

    /**
     * The capacity of half the total is only a starting guess, and trimToSize shrinks it to the
     * result. For example, 10 stored reminders with 3 of period type give capacity 5, then 3. A
     * null list from the source becomes empty.
     */
    fun notifyPresenterPeriodViewCreated() {
        val allReminderItems = dbDataSource.allReminderItems.orEmpty()
        val reminders = ArrayList<Reminder>(allReminderItems.size/2).apply {
            allReminderItems.filterTo(this){it.reminderType.toInt()== AppConstants.PeriodReminderType.Period.ordinal}
            trimToSize()
        }
        activity.adapter.reminderPeriodRecyclerAdapter.reminders = reminders
    }

    fun notifyPresenterFertileViewCreated() {
        val allReminderItems = dbDataSource.allReminderItems.orEmpty()
        val reminders = ArrayList<Reminder>(allReminderItems.size/2).apply {
            allReminderItems.filterTo(this){it.reminderType.toInt()== AppConstants.PeriodReminderType.Fertile.ordinal}
            trimToSize()
        }
        activity.adapter.reminderFertileRecyclerAdapter.reminders = reminders
    }

    fun notifyPresenterGeneralViewCreated() {
        val allReminderItems = dbDataSource.allReminderItems.orEmpty()
        val reminders = ArrayList<Reminder>(allReminderItems.size/2).apply {
            // The general page also lists Medication reminders, so they are edited and deleted
            // through the general handlers.
            allReminderItems.filterTo(this){it.reminderType.toInt()==AppConstants.PeriodReminderType.General.ordinal || it.reminderType.toInt()== AppConstants.PeriodReminderType.Medication.ordinal}
            trimToSize()
        }
        activity.adapter.reminderGeneralRecyclerAdapter.reminders = reminders
    }

    /**
     * A fresh record is created before the editor opens, and the type passed tells the editor
     * which kind of reminder it is. The general variant opens a different editor and passes no
     * type.
     */
    fun notifyAddPeriodReminderClicked() {
        val newReminder = dbDataSource.createNewReminder()
        activity.notifyViewOfStartNewReminderActivity(newReminder, AppConstants.PeriodReminderType.Period.ordinal)
    }

    fun notifyAddFertileReminderClicked() {
        val newReminder = dbDataSource.createNewReminder()
        activity.notifyViewOfStartNewReminderActivity(newReminder, AppConstants.PeriodReminderType.Fertile.ordinal)
    }

    fun notifyAddGeneralReminderClicked() {
        val newReminder = dbDataSource.createNewReminder()
        activity.notifyViewOfStartNewGeneralReminderActivity(newReminder)
    }

    /**
     * Turning to landscape opens the graph screen; other orientations do nothing.
     */
    fun notifyPresenterOnConfigurationChanged(newConfig: Configuration) {
        when(newConfig.orientation){
            Configuration.ORIENTATION_LANDSCAPE->{
                activity.notifyViewStartGraphActivity()
            }
        }
    }

    /**
     * An existing reminder opens in the same editor as a new one, with its own stored type.
     */
    fun notifyPresenterOfReminderFertileClick(adapterPosition: Int) {
        val adapter = activity.adapter.reminderFertileRecyclerAdapter
        val size = adapter.reminders.size
        if (adapterPosition in 0 until size){
            val reminder = adapter.reminders[adapterPosition]
            activity.notifyViewOfStartNewReminderActivity(reminder, reminder.reminderType.toInt())
        }
    }

    /**
     * This only asks for confirmation. The deletion happens in the matching confirm handler, which
     * receives the same position.
     */
    fun notifyPresenterOfDeleteReminderFertileClick(adapterPosition: Int) {
        activity.notifyViewToShowBottomSheetDeleteReminderFertile(adapterPosition)
    }

    fun notifyPresenterOfReminderPeriodClick(adapterPosition: Int) {
        val adapter = activity.adapter.reminderPeriodRecyclerAdapter
        val size = adapter.reminders.size
        if (adapterPosition in 0 until size){
            val reminder = adapter.reminders[adapterPosition]
            adapter.activity.notifyViewOfStartNewReminderActivity(reminder, reminder.reminderType.toInt())
        }
    }

    fun notifyPresenterOfDeleteReminderPeriodClick(adapterPosition: Int) {
        activity.notifyViewToShowBottomSheetDeleteReminderPeriod(adapterPosition)
    }

    fun notifyPresenterOfReminderGeneralClick(adapterPosition: Int) {
        val adapter = activity.adapter.reminderGeneralRecyclerAdapter
        val size = adapter.reminders.size
        if (adapterPosition in 0 until size){
            val reminder = adapter.reminders[adapterPosition]
            adapter.activity.notifyViewOfStartNewGeneralReminderActivity(reminder)
        }
    }

    fun notifyPresenterOfDeleteReminderGeneralClick(adapterPosition: Int) {
        activity.notifyViewToShowBottomSheetDeleteReminderGeneral(adapterPosition)
    }

    /**
     * The position is checked again because the list may have changed while the sheet was open.
     * The reminder is captured before removeAt, and the row is removed from the list and animated
     * out before the stored copy is deleted. Removing the last item switches to the empty view.
     */
    fun notifyPresenterOfDeleteReminderPeriodConfirmClick(position: Int) {
        val adapter = activity.adapter.reminderPeriodRecyclerAdapter
        val size = adapter.reminders.size
        if (position in 0 until size){
            val reminder = adapter.reminders[position]
            adapter.reminders.removeAt(position)
            adapter.notifyItemRemoved(position)
            SLUtils.deleteReminderAndPerformAllCorrespondingActions(adapter.activity.applicationContext, dbDataSource, reminder)
            if (adapter.reminders.isEmpty()){
                adapter.activity.notifyViewEmptyReminder()
            }
        }
    }

    /**
     * Same steps as the period confirm handler, for the fertile list.
     */
    fun notifyPresenterOfDeleteReminderFertileConfirmClick(position: Int) {
        val adapter = activity.adapter.reminderFertileRecyclerAdapter
        val size = adapter.reminders.size
        if (position in 0 until size){
            val reminder = adapter.reminders[position]
            adapter.reminders.removeAt(position)
            adapter.notifyItemRemoved(position)
            SLUtils.deleteReminderAndPerformAllCorrespondingActions(activity.applicationContext, dbDataSource, reminder)
            if (adapter.reminders.isEmpty()){
                activity.notifyViewEmptyReminder()
            }
        }
    }

    /**
     * Same steps as the period confirm handler, for the general list, which also holds Medication
     * reminders.
     */
    fun notifyPresenterOfDeleteReminderGeneralConfirmClick(position: Int) {
        val adapter = activity.adapter.reminderGeneralRecyclerAdapter
        val size = adapter.reminders.size
        if (position in 0 until size){
            val reminder = adapter.reminders[position]
            adapter.reminders.removeAt(position)
            adapter.notifyItemRemoved(position)
            SLUtils.deleteReminderAndPerformAllCorrespondingActions(adapter.activity.applicationContext, dbDataSource, reminder)
            if (adapter.reminders.isEmpty()){
                adapter.activity.notifyViewEmptyReminder()
            }
        }
    }

    /**
     * Seeds the picker with the stored hour and minute. The chosen time comes back through
     * notifyPresenterOfDailyTimeSet.
     */
    fun notifyPresenterOfDailyReminderTimeClicked() {
        val userSettings = activity.userSettings
        val calendar = Calendar.getInstance()
        calendar.time = userSettings.dailyReminderTime
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)

        activity.notifyViewToShowDailyReminderTimePicker(hour, minute)
    }

    /**
     * Focus is cleared before the text is read, and whatever text the field holds, including an
     * empty one, replaces the saved phrase.
     */
    fun notifyPresenterOfCustomPhraseEditTextDoneClick() {
        activity.adapter.notifyViewToClearCustomPhraseEditTextFocus()
        val customPhrase = activity.adapter.notifyViewToGetCustomPhraseText()
        activity.userSettings.dailyReminderCustomPhrase = customPhrase
        dbDataSource.saveModel(activity.userSettings)
    }

    /**
     * Pressing back on the keyboard discards the edits by putting the last saved phrase back into
     * the field.
     */
    fun notifyPresenterOfCustomPhraseEditTextKeyboardBackClick() {
        val userSettings = activity.userSettings
        activity.adapter.notifyViewToSetCustomPhraseText(userSettings.dailyReminderCustomPhrase)
        activity.adapter.notifyViewToClearCustomPhraseEditTextFocus()
    }
}
