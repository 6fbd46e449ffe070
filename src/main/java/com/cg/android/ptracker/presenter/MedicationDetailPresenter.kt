/*
 * Runs the add/edit medication screen by pulling data from the database source and pushing it into
 * the activity through its notifyView calls. On creation it applies the detail theme and optional
 * blurred background, places the incoming medication and a matching or new reminder on the
 * activity, then fills the date, time and repeat labels from that reminder. Picker callbacks send
 * new text and a new Date to the view without changing the reminder. On done, the time and date
 * are read back from the view and copied, with the name, repeat and enable flag, into the reminder
 * before the medication and reminder are saved.
 */
package com.cg.android.ptracker.presenter

import android.content.res.Configuration
import android.net.Uri
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MedicationDetailActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.BaseModel
import com.cg.android.ptracker.model.Medication
import com.cg.android.ptracker.model.Reminder
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLUtils
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Every handler reads the activity's reminder property, so it must hold a reminder before any of
 * them run.
 */
class MedicationDetailPresenter(var activity: MedicationDetailActivity) {

    val localDataSource: LocalDataSource
    val dbDataSource: DBDataSource

    /**
     * Both data sources are obtained with the application context rather than the activity.
     */
    init {
        this.localDataSource = LocalDataSource.getInstance(activity.applicationContext)
        this.dbDataSource = DBDataSource.getInstance(activity.applicationContext)
    }

    fun notifyPresenterOnCreate() {
        val sharedActivity = activity
        val userSetting = dbDataSource.userSetting

        sharedActivity.notifyViewSetTheme(SLUtils.getDetailThemeIdFromName(userSetting.themeName))

        // The extra is used as a format pattern whose single argument is the path prefix derived
        // from the theme name.
        val imageUriString = sharedActivity.intent.getStringExtra(AppConstants.BLUR_KEY)
        if (imageUriString != null) {
            val uriStringFormatted = String.format(imageUriString,
                    SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName))
            val imageUri = Uri.parse(uriStringFormatted)
            sharedActivity.notifyViewSetBlurredImage(imageUri)
        }

        val intent = sharedActivity.intent
        val extras = intent.extras
        val medicationModel: Medication? = extras?.getParcelable("MEDICATION_MODEL_INTENT_STRING")
        if (medicationModel != null) {
            sharedActivity.medication = medicationModel

            val reminder: Reminder
            // An empty _id takes the new-entry path with a fresh reminder. Otherwise the title
            // switches to the edit string and the name field is prefilled.
            if (medicationModel._id.isEmpty()) {
                reminder = dbDataSource.createNewReminder()
            } else {
                val string = sharedActivity.getString(R.string.string_edit_meds)
                sharedActivity.notifyViewUpdateTitleText(string)
                sharedActivity.notifyViewInitializeEditText(medicationModel.medicationName)
                val reminders = dbDataSource.allReminderItems
                val foundReminder = findReminderForMedication(medicationModel, reminders as ArrayList<Reminder>)
                // Falls back to a fresh reminder when no stored reminder carries this medication's
                // name.
                reminder = foundReminder ?: dbDataSource.createNewReminder()

                // Only an enableReminder value of 1 turns the switch on. A fresh reminder goes
                // through the same check.
                if (reminder.enableReminder == 1) {
                    this.activity.notifyViewSetInitialCheck(true)
                    this.activity.notifyViewShowReminderOnLayout(false)
                }
            }

            sharedActivity.reminder = reminder
        }

        // If the intent carried no medication, these labels use whatever reminder the activity
        // already holds.
        var dateString = SLUtils.dateFormat.format(sharedActivity.reminder.time)
        sharedActivity.notifyViewUpdateDateText(dateString, sharedActivity.reminder.time)

        dateString = SLUtils.singleHourFormat.format(sharedActivity.reminder.time)
        sharedActivity.notifyViewUpdateTimeText(dateString, sharedActivity.reminder.time)

        sharedActivity.notifyViewInitializeRepeatTextView(
                SLUtils.stringFromRepeatType(sharedActivity.reminder.repeatType.toInt()),
                sharedActivity.reminder.repeatType.toInt())
    }

    /**
     * Linear scan that returns the first reminder whose title equals the medication name, ignoring
     * case. Names differing only in case therefore match the earliest one in list order. An empty
     * list gives null.
     */
    private fun findReminderForMedication(medication: Medication, reminders: ArrayList<Reminder>): Reminder? {
        for (reminder in reminders) {
            if (reminder.title.equals(medication.medicationName, ignoreCase = true)) {
                return reminder
            }
        }

        return null
    }

    /**
     * The month is zero-based, as Calendar.MONTH uses. For example, 2024, 0, 5 gives "1/5/24", the
     * year being cut to its last two digits by substring(2). Time of day is kept from the
     * reminder.
     */
    fun notifyPresenterOnDateChanged(year: Int, month: Int, dayOfMonth: Int) {
        val timeTag: Calendar = GregorianCalendar()
        timeTag.time = activity.reminder.time
        timeTag.set(Calendar.YEAR, year)
        timeTag.set(Calendar.MONTH, month)
        timeTag.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        val dateString = String.format("%d/%d/%s", month + 1, dayOfMonth, year.toString().substring(2))

        activity.notifyViewUpdateDateText(dateString, timeTag.time)
    }

    fun notifyPresenterOnTimeChanged(hourOfDay: Int, minute: Int) {
        val timeTag: Calendar = GregorianCalendar()
        timeTag.time = activity.reminder.time
        timeTag.set(Calendar.HOUR_OF_DAY, hourOfDay)
        timeTag.set(Calendar.MINUTE, minute)
        // Calendar.HOUR runs 0 to 11, and (h + 11) % 12 + 1 maps 0 to 12. Hour of day 0 with
        // minute 7 gives "12:07 AM", and 13:30 gives "1:30 PM".
        val timeString = String.format("%d:%02d %s", (timeTag.get(Calendar.HOUR) + 11) % 12 + 1,
                minute, if (hourOfDay >= 12) "PM" else "AM")

        activity.notifyViewUpdateTimeText(timeString, timeTag.time)
    }

    fun notifyPresenterTimeClick() {
        activity.notifyViewSelectTimeLabel()
        val timeTag = GregorianCalendar()
        // The picker starts from the saved reminder time, not from a value picked earlier on this
        // screen.
        timeTag.time = activity.reminder.time
        val hourOfDay = timeTag.get(Calendar.HOUR_OF_DAY)
        val minute = timeTag.get(Calendar.MINUTE)
        activity.notifyViewShowTimePicker(hourOfDay, minute)
    }

    fun notifyPresenterDateClick() {
        activity.notifyViewSelectTimeLabel()
        val dateTag = GregorianCalendar()
        // As with the time picker, the starting date comes from the saved reminder.
        dateTag.time = activity.reminder.time
        val year = dateTag.get(Calendar.YEAR)
        val monthOfYear = dateTag.get(Calendar.MONTH)
        val dayOfMonth = dateTag.get(Calendar.DAY_OF_MONTH)
        activity.notifyViewShowDatePicker(year, monthOfYear, dayOfMonth)
    }

    fun notifyPresenterRepeatClick() {
        activity.notifyViewSelectRepeatLabel()
        activity.notifyViewShowRepeatPicker()
    }

    fun notifyPresenterDoneClick() {
        val time: Calendar = GregorianCalendar()
        val sharedActivity = activity
        val medicationName = sharedActivity.notifyViewGetMedicationBirthText()

        // An empty name shows the dialog and saves nothing.
        if (medicationName.isNotEmpty()) {
            // Hour and minute must be read before the date tag replaces the calendar's time. They
            // are then written back, so a 9:15 time tag and a 3 March date tag give 3 March 9:15.
            time.time = sharedActivity.notifyViewRetrieveTimeTag()
            val minute = time.get(Calendar.MINUTE)
            val hourOfDay = time.get(Calendar.HOUR_OF_DAY)
            time.time = sharedActivity.notifyViewRetrieveDateTag()
            time.set(Calendar.MINUTE, minute)
            time.set(Calendar.HOUR_OF_DAY, hourOfDay)
            sharedActivity.medication.medicationName = medicationName
            sharedActivity.reminder.title = medicationName
            sharedActivity.reminder.time = time.time
            sharedActivity.reminder.repeatType = sharedActivity.notifyViewRetrieveRepeatTag()
            sharedActivity.reminder.reminderType = AppConstants.PeriodReminderType.Medication.ordinal
            sharedActivity.reminder.enableReminder = if (sharedActivity.notifyViewGetChecked()) 1 else 0
            // The medication is saved before the reminder, and the screen closes only after both
            // calls return.
            dbDataSource.saveModel(sharedActivity.medication as BaseModel)

            SLUtils.saveReminderAndPerformAllCorrespondingActions(activity
                    .applicationContext, dbDataSource, sharedActivity.reminder)

            activity.notifyViewFinish()
        } else {
            sharedActivity.notifyViewShowMissingNameDialog()
        }
    }

    fun notifyPresenterMedicationSwitchChecked(isChecked: Boolean) {
        if (isChecked) {
            activity.notifyViewShowReminderOnLayout()
        } else {
            activity.notifyViewHideReminderOnLayout()
        }
    }

    fun notifyPresenterMedicationTextViewClicked() {
        val checked = activity.notifyViewGetChecked()
        // Flips the switch state from whatever the view currently reports.
        activity.notifyViewSetInitialCheck(!checked)
    }

    fun notifyPresenterOnConfigurationChanged(newConfig: Configuration) {
        // Turning to landscape opens the graph screen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.notifyViewStartGraphActivity()
        }
    }

    fun notifyPresenterCancelClick() {
        activity.notifyViewFinish()
    }

    fun notifyPresenterOfIMEDoneClickForEditText(editText: ExtendedEditText) {
        activity.notifyViewToClearAndHideEditText(editText)
    }

    fun notifyPresenterOfEditTextKeyboardBackClick(editText: ExtendedEditText) {
        activity.notifyViewToClearEditText()
    }
}
