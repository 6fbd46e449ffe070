package com.cg.android.ptracker.utils

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Reminder
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.MainDayModel
import java.util.Calendar
import java.util.Date

class SLUtils {
    companion object {

        fun generateReminderContentString(context: Context, reminder: Reminder): String {
            var title: String = ""
            // The plural suffix is empty only when daysBefore is exactly 1, so 0 and 2 both get
            // "s".
            var days = if (reminder.daysBefore != 1) "s" else ""

            // General and Medication reminders show their stored title. Period and Fertile
            // reminders format daysBefore into a string resource, which must take one integer
            // argument.
            if (reminder.reminderType.toInt() == AppConstants.PeriodReminderType.General.ordinal ||
                reminder.reminderType.toInt() == AppConstants.PeriodReminderType.Medication.ordinal) {
                title = reminder.title

            } else if (reminder.reminderType.toInt() == AppConstants.PeriodReminderType.Period.ordinal) {
                var message: String = context.getString(R.string.notification_period_reminder)
                message = String.format(message, reminder.daysBefore.toInt())

                title = message + days

            } else if (reminder.reminderType.toInt() == AppConstants.PeriodReminderType.Fertile.ordinal) {
                var message: String = context.getString(R.string.notification_fertile_reminder)
                message = String.format(message, reminder.daysBefore.toInt())

                title = message + days
            } else {
                title = reminder.title
            }

            return title
        }

        fun cancelAllReminders(context: Context, dbDataSource: DBDataSource) {
            // Cancel Reminders
            val allReminders = dbDataSource.allReminderItems
            for (reminder in allReminders) {
                // Each reminder is cancelled under the hash code of its id string. The daily
                // reminder uses the hash of the user setting id.
                cancelReminderNotification(context, reminder._id.hashCode())
            }
            // Cancel Daily Reminder
            val userSetting = dbDataSource.userSetting
            cancelReminderNotification(context, userSetting._id.hashCode())
        } // end fun: cancelAllReminders

        fun scheduleDailyReminderIfNeeded(context: Context, userSetting: UserSetting) {
            // Nothing is scheduled unless the daily reminder flag is exactly 1 and there is a
            // non-blank id to put in the bundle.
            if (userSetting.dailyReminderEnable != 1 || userSetting._id.isBlank()) return

            val bundle: Bundle = Bundle()
            bundle.putString("USER_SETTING_MODEL_ID_KEY", userSetting._id)

            val dateToday = Date()
            var dateDailyReminder = synchronizeHourAndMinuteOfDay(
                dateToday,
                userSetting.dailyReminderTime
            )

            // A reminder time equal to now also moves to the next day, so the scheduled time is
            // always later than now.
            if (dateDailyReminder.compareTo(dateToday) <= 0) {
                dateDailyReminder = addDaysToDate(dateDailyReminder, 1)
            }

            this.setReminderNotification(context, userSetting._id, dateDailyReminder.time, bundle)
        } // end fun: scheduleDailyReminderIfNeeded

        fun scheduleReminderIfNeeded(context: Context, dbDataSource: DBDataSource, reminder: Reminder) {

            val userSetting = dbDataSource.userSetting
            val allPeriods = dbDataSource.allPredictedPeriods
            val sortedPeriodList = getSortedPeriods(allPeriods)

            var scheduleDate = this.calculateScheduledDateFromReminderIfNeeded(
                reminder, sortedPeriodList, userSetting)

            if (scheduleDate != null) {

                val bundle: Bundle = Bundle()
                bundle.putString("REMINDER_MODEL_ID_KEY", reminder._id)

                Log.d("testtest", "_id: " + reminder._id + " time: " +scheduleDate.time )

                this.setReminderNotification(context, reminder._id, scheduleDate.time, bundle)
            }
        } // end fun: scheduleReminderIfNeeded

        fun scheduleAllReminderIfNeeded(context: Context, dbDataSource: DBDataSource) {

            val userSetting = dbDataSource.userSetting
            val allPeriods = dbDataSource.allPredictedPeriods
            // Settings and sorted predicted periods are loaded once and shared by every reminder
            // in the loop.
            val sortedPeriodList = getSortedPeriods(allPeriods)

            val reminders = dbDataSource.allReminderItems

            var scheduleDate: Date?
            var bundle: Bundle

            for (reminder in reminders) {
                scheduleDate = this.calculateScheduledDateFromReminderIfNeeded(
                    reminder, sortedPeriodList, userSetting)

                if (scheduleDate != null) {

                    // A new Bundle is made for each reminder, so ids never carry over between
                    // notifications.
                    bundle = Bundle()
                    bundle.putString("REMINDER_MODEL_ID_KEY", reminder._id)

                    this.setReminderNotification(context, reminder._id, scheduleDate.time, bundle)
                }
            }
        } // end fun: scheduleAllReminderIfNeeded

        private fun calculateScheduledDateFromReminderIfNeeded(
            reminder: Reminder,
            sortedPredictedPeriodList: List<Period>,
            userSetting: UserSetting
        ): Date? {
            var scheduledDate: Date? = null

            // Only enableReminder == 1 schedules anything. Fertile reminders also need
            // ovulationShow == 1, and unknown types give null.
            if (reminder.enableReminder == 1) {
                val reminderType = reminder.reminderType.toInt()

                if (reminderType == AppConstants.PeriodReminderType.Fertile.ordinal) {
                    if (userSetting.ovulationShow == 1) {
                        scheduledDate = this.calculateDateForFertileReminder(
                            reminder, sortedPredictedPeriodList, userSetting
                        )
                    }
                } else if (reminderType == AppConstants.PeriodReminderType.Period.ordinal) {
                    scheduledDate = this.calculateDateForPeriodReminder(reminder, sortedPredictedPeriodList)

                } else if (
                    reminderType == AppConstants.PeriodReminderType.General.ordinal ||
                    reminderType == AppConstants.PeriodReminderType.Medication.ordinal) {
                    scheduledDate = this.calculateDateForGeneralReminders(reminder)
                }
            }

            return scheduledDate
        } // end fun: calculateScheduledDateFromReminderIfNeeded

        private fun calculateDateForFertileReminder(fertileReminder: Reminder,
                              sortedPredictedPeriodList: List<Period>, userSetting: UserSetting): Date? {
            val dateToday = Date()
            val dateKeyFormat = getDateKeyFormat()

            var scheduledDate: Date? = null

            // This relies on the list being sorted. The first period whose computed time is later
            // than now wins. An empty list or no future match gives null.
            for (period in sortedPredictedPeriodList) {
                var date = dateKeyFormat.parse(period.startDateKey)

                // This offset goes back by ovulationDays plus 5 days, then back by daysBefore. For
                // example, with ovulationDays 14 and daysBefore 2, the reminder falls 21 days
                // before the predicted start.
                date = addDaysToDate(date, userSetting.ovulationDays.toInt() * -1 - 5)
                date = addDaysToDate(date, -fertileReminder.daysBefore.toInt())
                date = synchronizeHourAndMinuteOfDay(date, fertileReminder.time)

                // A strict comparison, so a time equal to now is skipped in favour of a later
                // period.
                if (date > dateToday) {
                    scheduledDate = date
                    break
                }
            }

             return scheduledDate
        } // end fun: calculateDateForFertileReminder

        private fun calculateDateForPeriodReminder(
            periodReminder: Reminder,
            sortedPredictedPeriodList: List<Period>
        ): Date? {
            val dateKeyFormat = getDateKeyFormat()
            val dateToday = Date()

            var scheduledDate: Date? = null

            for (period in sortedPredictedPeriodList) {
                var date = dateKeyFormat.parse(period.startDateKey)

                // This goes back daysBefore days from the predicted start. With daysBefore 3, the
                // reminder lands three days before that start.
                date = addDaysToDate(date, -periodReminder.daysBefore.toInt())
                date = synchronizeHourAndMinuteOfDay(date, periodReminder.time)

                if (date > dateToday) {
                    scheduledDate = date
                    break
                }
            }

            return scheduledDate
        } // end fun: calculateDateForPeriodReminder

        private fun calculateDateForGeneralReminders(reminder: Reminder): Date? {
            val date = Date()
            var scheduledDate: Date? = null

            // A reminder time still in the future is used as is, whatever its repeat type.
            if (reminder.time.compareTo(date) > 0) {

                scheduledDate = reminder.time

            } else if (reminder.repeatType !=
                    AppConstants.RepeatType.DoesNotRepeat) {

                val repeatType = reminder.repeatType

                if (repeatType == AppConstants.RepeatType.Daily.ordinal) {

                    scheduledDate = synchronizeHourAndMinuteOfDay(date, reminder.time)

                    // A result at or before now moves to the next day.
                    if (scheduledDate.compareTo(date) <= 0) {

                        scheduledDate = addDaysToDate(scheduledDate, 1)
                    }
                } else if (repeatType == AppConstants.RepeatType.Weekly.ordinal) {

                    scheduledDate = synchronizeDayOfWeek(date, reminder.time)

                    // A result at or before now moves one week later.
                    if (scheduledDate.compareTo(date) <= 0) {
                        scheduledDate = addDaysToDate(scheduledDate, 7)
                    }
                } else if (repeatType == AppConstants.RepeatType.Monthly.ordinal) {

                    scheduledDate = synchronizeDayOfMonth(date, reminder.time)

                    // A result at or before now moves one calendar month later.
                    if (scheduledDate.compareTo(date) <= 0) {
                        scheduledDate = addMonthsToDate(scheduledDate, 1)
                    }
                }
            }

            return scheduledDate
        } // end fun: calculateDateForGeneralReminders

        private fun squared(num: Float): Double {
            // Widening to Double before multiplying makes the product in double precision.
            return num.toDouble() * num
        } // end fun: squared

        fun convertCelsiusToFarenheit(temperatureInCelsius: Float): Float {
            // For example, 37 °C gives 98.6 °F.
            return (9 * temperatureInCelsius) / 5 + 32
        }

        fun convertFarenheitToCelsius(temperatureInFarenheit: Float): Float {
            // 0.5555556 is 5/9, so 98.6 °F gives 37 °C.
            return (temperatureInFarenheit - 32) * 0.5555556f
        }

        fun convertKilogramsToPounds(weightInPounds: Float): Float {
            return weightInPounds * 2.2046f
        }

        fun convertPoundsToKilograms(weightInPounds: Float): Float {
            return weightInPounds / 2.2f
        }

        fun divide(dividend: Double, divisor: Double): Double {
            // A zero divisor returns 0.0 instead of Infinity or NaN.
            return if (divisor == 0.0) {
                0.0
            } else dividend / divisor
        } // end fun: divide

        fun parseString(value: String?): String {
            // Null becomes an empty string. Any other value is returned unchanged.
            return if (value != null) {
                value
            } else {
                ""
            }

        } // end fun: parseString

        fun weekdayStringOf(day: Int): String {
            // Any day outside the Calendar.SUNDAY..SATURDAY constants returns "error".
            var weekday: String = "error"

            when(day) {
                Calendar.SUNDAY     -> weekday = "sunday"
                Calendar.MONDAY     -> weekday = "monday"
                Calendar.TUESDAY    -> weekday = "tuesday"
                Calendar.WEDNESDAY  -> weekday = "wednesday"
                Calendar.THURSDAY   -> weekday = "thursday"
                Calendar.FRIDAY     -> weekday = "friday"
                Calendar.SATURDAY   -> weekday = "saturday"
            }

            return weekday
        } // end fun: weekdayStringOf

        interface DataLoaderInterface {

            fun updateDayModelListDataAndPosition(dayModelList: List<MainDayModel>, indexOfCenterDate: Int)

            fun updateDayModelListDataAtPosition(dayModelList: List<MainDayModel>, position: Int)
        }
    }
}
