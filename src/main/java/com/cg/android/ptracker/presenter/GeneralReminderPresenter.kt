/*
 * Backs the screen for creating or editing a general reminder. On create it copies the reminder
 * extra into the activity and applies the theme, then fills the title, date, time and repeat views
 * and the optional blurred background. The activity keeps the chosen date and time as Date tags:
 * the date and time click handlers read those tags to seed the pickers, and the change callbacks
 * replace them. On Done the date tag's day is merged with the time tag's hour and minute, and the
 * title, repeat choice and General type are copied into the reminder before SLUtils saves it.
 * Deletion passes through a confirmation dialog before SLUtils removes the reminder.
 */
package com.cg.android.ptracker.presenter

import android.content.res.Configuration
import android.net.Uri
import android.view.View

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.NewGeneralReminderActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLUtils

import java.util.Calendar

class GeneralReminderPresenter(
    var activity: NewGeneralReminderActivity
) {
    val localDataSource = LocalDataSource.getInstance(activity.applicationContext)
    val dbDataSource = DBDataSource.getInstance(activity.applicationContext)

    fun notifyPresenterOnCreate() {

        //get reminder model
        activity.apply {
            // The non-null assertion throws if the reminder extra is missing, so every caller must
            // put a reminder in the intent.
            reminder = intent.getParcelableExtra("REMINDER_OBJECT_INTENT_STRING")!!

            //get appropriate theme
            val userSetting = dbDataSource.userSetting
            activity.notifyViewSetTheme(SLUtils.getDetailThemeIdFromName(userSetting.themeName))

            //change title if editing and set delete button visibility
            if (activity.reminder._id.isEmpty()) {
                activity.notifyViewSetDeleteButtonVisibility(View.INVISIBLE)
            } else {
                activity.notifyViewSetTitleText(getString(R.string.string_edit_reminder))
                activity.notifyViewSetDeleteButtonVisibility(View.VISIBLE)
            }

            //initializing date and time
            activity.notifyViewUpdateDateText(
                SLUtils.dateFormat.format(reminder.time),
                reminder.time
            )
            activity.notifyViewUpdateTimeText(
                SLUtils.singleHourFormat.format(reminder.time),
                reminder.time
            )

            //initialize repeat text view
            activity.notifyViewInitializeRepeatTextView(
                SLUtils.stringFromRepeatType(reminder.repeatType.toInt()),
                reminder.repeatType.toInt()
            )

            //initiate the edit text
            activity.notifyViewInitialEditText(reminder.title)

            //get uri of image
            intent.getStringExtra(AppConstants.BLUR_KEY)?.apply {
                // The blur extra is a pattern whose placeholder receives the theme-derived prefix;
                // without the extra, no blurred image is set.
                val blurUriPath = String.format(
                    this, SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName)
                )

                //send blur uri to view
                val uri = Uri.parse(blurUriPath)
                activity.notifyViewSetBlurredImageUri(uri)
            }
        }
    }

    fun notifyPresenterOnDateChanged(year: Int, month: Int, dayOfMonth: Int) {
        // The calendar starts at the current moment, so its hour and minute are still the present
        // time; notifyPresenterDoneClick replaces them later. Month is zero-based.
        val date = Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
            set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }

        //updating date text
        val dateInString = String.format(
            "%d/%d/%s", month + 1, dayOfMonth, year.toString().substring(2)
        )
        activity.notifyViewUpdateDateText(dateInString, date.time)
    }

    fun notifyPresenterOnTimeChanged(hour: Int, minute: Int) {
        // Only the hour and minute are set; the date part is today, and only the time of day is
        // read back later.
        val time = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
        }

        //update time, showing 12 instead of 0 on a 12-hour clock
        val displayHour = if (time.get(Calendar.HOUR) == 0) 12 else time.get(Calendar.HOUR)
        val timeInString = String.format(
            "%d:%02d %s",
            displayHour, minute, if (hour >= 12) "PM" else "AM"
        )
        activity.notifyViewUpdateTimeText(timeInString, time.time)
    }

    fun notifyPresenterTimeClick() {
        activity.notifyViewSelectTimeLabel()

        val time = Calendar.getInstance().apply {
            setTime(activity.notifyViewRetrieveTimeTag())
        }

        val hour = time.get(Calendar.HOUR_OF_DAY)
        val minute = time.get(Calendar.MINUTE)

        activity.notifyViewShowTimePicker(hour, minute)
    }

    fun notifyPresenterDateClick() {
        activity.notifyViewSelectTimeLabel()

        val date = Calendar.getInstance().apply {
            time = activity.notifyViewRetrieveDateTag()
        }

        val year = date.get(Calendar.YEAR)
        val month = date.get(Calendar.MONTH)
        val day = date.get(Calendar.DAY_OF_MONTH)

        activity.notifyViewShowDatePicker(year, month, day)
    }

    fun notifyPresenterRepeatClick() {
        activity.notifyViewSelectRepeatLabel()
        activity.notifyViewShowRepeatPicker()
    }

    fun notifyPresenterDoneClick() {
        val timeCalendar = Calendar.getInstance()

        // The hour and minute are taken from the time tag first, because loading the date tag into
        // the same calendar overwrites them. For example, a date tag at 09:00 and a time tag at
        // 18:30 give that day at 18:30.
        timeCalendar.time = activity.notifyViewRetrieveTimeTag()
        val minute = timeCalendar[Calendar.MINUTE]
        val hour = timeCalendar[Calendar.HOUR_OF_DAY]

        timeCalendar.time = activity.notifyViewRetrieveDateTag()
        timeCalendar.set(Calendar.MINUTE, minute)
        timeCalendar.set(Calendar.HOUR_OF_DAY, hour)

        //update the model before saving to db
        activity.reminder.title = activity.notifyViewRetrieveTitleText()
        activity.reminder.time = timeCalendar.time
        activity.reminder.repeatType = activity.notifyViewRetrieveRepeatTag()
        // Always stored as General, whatever type the incoming reminder carried.
        activity.reminder.reminderType = AppConstants.PeriodReminderType.General.ordinal

        //save reminder
        SLUtils.saveReminderAndPerformAllCorrespondingActions(
            activity.applicationContext,
            dbDataSource,
            activity.reminder
        )

        //finish activity
        activity.notifyViewToFinish()
    }

    fun notifyPresenterOnConfigurationChanged(newConfig: Configuration) {
        // Only a change to landscape opens the graph activity; returning to portrait does nothing
        // here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            activity.notifyViewStartGraphActivity()
    }

    fun notifyPresenterDeleteClick() {
        activity.notifyViewShowDeleteDialog()
    }

    fun notifyPresenterDeletePositiveButtonClick() {
        // Deletion uses the reminder as loaded on create; unsaved edits on the screen are not
        // applied first.
        SLUtils.deleteReminderAndPerformAllCorrespondingActions(activity.applicationContext, dbDataSource, activity.reminder)
        activity.notifyViewToFinish()
    }

    fun notifyPresenterCancelClick() {
        activity.notifyViewToFinish()
    }

    fun notifyPresenterOfEditTextKeyboardConfirmClick(editText: ExtendedEditText) {
        activity.notifyViewToClearAndHideEditText(editText)
    }

    fun notifyPresenterOfEditTextKeyboardBackClick(editText: ExtendedEditText) {
        activity.notifyViewToClearEditText()
    }
}
