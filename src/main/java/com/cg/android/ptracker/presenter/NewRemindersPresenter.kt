/*
 * Runs the screen for creating or editing one reminder. On creation it applies the detail theme
 * and takes the Reminder and its type from the launching intent, keeping the reminder on the
 * activity. It then fills the days-before and time views, shows Delete only for a reminder that
 * already has an id, and sets an optional blurred background. Picker callbacks update the
 * activity's text. Done parses that text back into the shared reminder and saves it through
 * SLUtils, which also performs the related actions. Delete and cancel end the screen too.
 */
package com.cg.android.ptracker.presenter

import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.cg.android.R
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.activities.NewRemindersActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.Reminder
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.utils.SLUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

class NewRemindersPresenter(var activity: NewRemindersActivity) {

    val localDataSource: LocalDataSource = LocalDataSource.getInstance(activity.applicationContext)
    val dbDataSource: DBDataSource = DBDataSource.getInstance(activity.applicationContext)

    fun notifyPresenterOnCreate() {

        val userSetting: UserSetting = dbDataSource.userSetting

        activity.notifyViewSetTheme(SLUtils.getDetailThemeIdFromName(userSetting.themeName))

        // The type comes from a separate extra and is -1 when that extra is missing. The reminder
        // is stored on the activity because later handlers read and change that same object.
        val reminder = activity.intent.getParcelableExtra<Reminder>("REMINDER_OBJECT_INTENT_STRING") as Reminder
        reminder.reminderType = activity.intent.getIntExtra("REMINDER_TYPE_INT", -1)
        activity.reminder = reminder

        initializeViews(reminder)

        var visibility: Int

        // An empty id marks a reminder that has not been saved yet, so there is nothing to delete
        // and the button is hidden.
        visibility = if (reminder._id.isEmpty())
                        View.INVISIBLE
                     else //update
                        View.VISIBLE

        activity.notifyViewSetDeleteVisibility(visibility)


        val bluredImageUriString: String? = activity.intent.getStringExtra(AppConstants.BLUR_KEY)
        if (bluredImageUriString != null) {
            var pathNamePrefix = SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName)
            var bluredImageUriString = String.format(bluredImageUriString, pathNamePrefix)
            val bluredImageUri = Uri.parse(bluredImageUriString)
            activity.notifyViewSetBlurredImageUri(bluredImageUri)
        }

    }

    private fun initializeViews(reminder: Reminder) {


        //days before
        if (reminder.daysBefore.toInt() >= 1
                && reminder.daysBefore.toInt() <= 10) {
            // Only stored values from 1 to 10 are written here; any other value leaves the text
            // view as the layout set it.
            var daysTextView = activity.findViewById<TextView>(R.id.daysBeforeValueTextView)
            daysTextView.text = reminder.daysBefore.toString()
        }

        //time
        val timeString: String = SLUtils.singleHourFormat.format(reminder.time)
        // The formatted stored time becomes the activity's time text, which
        // notifyPresenterDoneClick later parses back.
        activity.notifyViewSetTime(timeString)

    }

    fun notifyDaysBeforeClick() {
        activity.notifyViewSelectDaysBefore()
        activity.notifyViewShowNumberPicker()

    }

    /**
     * The picker opens on the reminder's stored time, using the 24-hour HOUR_OF_DAY value rather
     * than the 12-hour text shown on screen.
     */
    fun notifyTimeClick() {

        activity.notifyViewSelectTimeLabel()

        //get time from reminder object
        var calendar = GregorianCalendar()
        calendar.time = activity.reminder.time

        var hour: Int = calendar.get(Calendar.HOUR_OF_DAY)
        val minute: Int = calendar.get(Calendar.MINUTE)

        activity.notifyViewShowTimePicker(hour, minute)

    }

    fun notifyPresenterOnTimeChanged(hourOfDay: Int, minute: Int) {


        // Converts the picker's 24-hour value to 12-hour form. For example, 0 gives 12 AM, 12
        // gives 12 PM, and 13 with minute 5 gives 01:05 PM.
        val isAM: Boolean = hourOfDay < 12
        var hourInt: Int = hourOfDay % 12
        hourInt = if (hourInt == 0) 12 else hourInt //handle midnight

        val buildTimeString = buildTimeString(hourInt, minute, isAM)

        activity.notifyViewTimeValueText(buildTimeString)
    }


    fun buildTimeString(hour: Int, min: Int, amPm: Boolean) : String {
        return String.format("%02d:%02d %s", hour, min, if (amPm) "AM" else "PM") //use %02d for padding with 0
    }


    fun notifyPresenterDoneClick() {

        // This pattern must match the text built by buildTimeString, such as 01:05 PM. Locale.US
        // keeps the English AM/PM markers parseable whatever the device locale.
        val sdf = SimpleDateFormat("hh:mm a", Locale.US)

        var date = sdf.parse(activity.timeText)

        var reminder : Reminder = activity.reminder

        // The reminder held by the activity is changed in place, then saved along with its related
        // actions before the screen closes.
        reminder.time = date
        reminder.daysBefore = activity.daysBeforeText.toInt()

        SLUtils.saveReminderAndPerformAllCorrespondingActions(activity.applicationContext, dbDataSource, reminder)

        activity.notifyViewToFinish()




    }

    fun notifyPresenterDeleteClick() {

        activity.notifyViewShowDeleteDialog()


    }

    fun notifyPresenterOnConfigurationChanged(newConfig: Configuration) {

        // Turning to landscape hands off to the graph screen; other orientation changes are
        // ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.notifyViewStartGraphActivity()
        }
    }

    /**
     * Deletes the activity's reminder together with its related actions, then closes the screen.
     * notifyPresenterDeleteClick only shows the dialog.
     */
    fun notifyPresenterDeleteConfirmed() {

        SLUtils.deleteReminderAndPerformAllCorrespondingActions(activity.applicationContext, dbDataSource, activity.reminder)
        activity.notifyViewToFinish()
    }

    fun notifyPresenterCancelClick() {
        activity.notifyViewToFinish()

    }











}
