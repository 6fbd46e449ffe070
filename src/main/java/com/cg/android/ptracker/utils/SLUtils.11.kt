package com.cg.android.ptracker.utils

import android.content.Context
import android.graphics.drawable.Drawable

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.year
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.Reminder
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.MainDayModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SLUtils {
    companion object {
        fun generateDailyEntryItemsFromDB(context: Context, dbDataSource: DBDataSource, startDate:Date, endDate: Date) : List<DailyEntry> {
            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            val dailyEntryList = dbDataSource.getDailyEntryItems(startDate, endDate)
            val dailyEntryWeatherList = dbDataSource.getDailyEntryWeatherItems(startDate, endDate)
            val dailyEntryPhotoList = dbDataSource.getDailyEntryPhotoItems(startDate, endDate)
            for (dailyEntry in dailyEntryList) {
                // Keys must be in yyyyMMdd form, and a key that cannot be parsed throws out of the
                // whole method.
                val dateCurrent = (dateFormat.parse(dailyEntry.dateKey))
                //GET WEATHER, PHOTO, MOOD, MEDICATION, SYMPTOM OBJECTS
                //GET WEATHER (IF ANY)
                for (dayWeather in dailyEntryWeatherList) {
                    // Only the first weather item for the day is used, and only that one gets its
                    // icon built.
                    if (areSameDay(dayWeather.date, dateCurrent)) {
                        dayWeather.iconBitmap = getIconBitmapForDailyWeather(
                                context,
                                dayWeather
                        )
                        dailyEntry.dailyEntryAndroidWeatherObject = dayWeather
                        break
                    }
                }
                //GET PHOTO (IF ANY)
                for (dayPhoto in dailyEntryPhotoList) {
                    if (areSameDay(dayPhoto.date, dateCurrent)) {
                        // The thumbnail is loaded only for the matched photo, not for every photo
                        // in the range.
                        dayPhoto.thumbnailBitmap = dbDataSource.getThumbnailImageAttachment(dayPhoto, "thumbData")
                        dailyEntry.dailyEntryPhotoObject = dayPhoto
                        break
                    }
                }
                //GET MOODS (IF ANY)
                for (moodId in dailyEntry.dailyEntryMoods) {
                    dailyEntry.dailyEntryMoodsObject.add(
                            dbDataSource.getMoodItem(
                                    moodId
                            )
                    )
                }
                // Moods are sorted by name after loading, whatever order their ids had.
                dailyEntry.dailyEntryMoodsObject.sortWith(compareBy { it.moodName })
                //GET MEDICATIONS (IF ANY)
                for (medicationId in dailyEntry.dailyEntryMedications) {
                    dailyEntry.dailyEntryMedicationsObject.add(
                            dbDataSource.getMedicationItem(
                                    medicationId
                            )
                    )
                }
                //GET SYMPTOM LEVELS (IF ANY)
                for (symptomLevelId in dailyEntry.dailyEntrySymptomLevel) {
                    val symptomLevel = dbDataSource.getSymptomLevelItem(
                            symptomLevelId
                    )
                    // Levels at SYMPTOM_LEVEL_NONE are dropped, and so are symptoms whose show
                    // flag is not 1, so the object list can be shorter than the id list.
                    if (symptomLevel.level != AppConstants.SymptomLevel.SYMPTOM_LEVEL_NONE.value) {
                        val symptom = dbDataSource.getSymptomItem(symptomLevel.symptomLevelSymptom)
                        if (symptom.show == 1) {
                            symptomLevel.symptomLevelSymptomObject = symptom
                            dailyEntry.dailyEntrySymptomLevelObject.add(symptomLevel)
                        }
                    }
                }
            }
            // The entries from the database are filled in place and returned as the same list.
            return dailyEntryList
        }

        // Builds day models starting four days before the given date, only for days newer than six years ago
        fun createEmptyDayModelLeftOfDate(context: Context, dbDataSource: DBDataSource, userSetting: UserSetting, date: Date, pregnancies: List<Pregnancy>) : List<MainDayModel> {
            // The calendar advances only when a day is added, so if the first day is not after the
            // six-year limit, every pass checks that same day and the list stays empty. Otherwise
            // it holds five days: a date of day 10 gives days 6 through 10.
            val calendar = Calendar.getInstance()
            val dayModels = ArrayList<MainDayModel>()
            val minimumDate = addYearsToDate(Date(), -6)
            calendar.time = date
            calendar.add(Calendar.DATE, -4)
            for (i in 0 until 5) {
                if (calendar.time.after(minimumDate)) {
                    dayModels.add(generateMainDayModel(context, dbDataSource, calendar.time))
                    calendar.add(Calendar.DATE, 1)
                }
            }
            mergeMainDayModelsWithPregnancies(userSetting, dayModels, pregnancies)
            return dayModels
        }

        fun retrieveFontName(dbDataSource: DBDataSource) : String {
            var fontName: String = dbDataSource.userSetting.androidFontName
            // An empty name falls back to the default without saving it.
            if (fontName.isEmpty()) {
                fontName = AppConstants.DEFAULT_FONT
            }

            return fontName
        }

        fun resetFontNameToDefault(dbDataSource: DBDataSource) : String{
            var userSetting = dbDataSource.userSetting
            userSetting.androidFontName = AppConstants.DEFAULT_FONT
            // The default is saved, so later reads return it.
            dbDataSource.saveModel(userSetting)
            return AppConstants.DEFAULT_FONT
        }

        fun getIconDrawableForTheme(context: Context, themeName: String): Drawable {
            val iconDrawable:Drawable
            when (themeName) {
                AppConstants.THEME_STORY -> {
                    iconDrawable = context.getDrawable(R.drawable.image_story_tn)!!
                }
                AppConstants.THEME_CALM -> {
                    iconDrawable = context.getDrawable(R.drawable.image_calm_tn)!!
                }
                AppConstants.THEME_ARTIST -> {
                    iconDrawable = context.getDrawable(R.drawable.image_art_tn)!!
                }
                AppConstants.THEME_GLAMOROUS -> {
                    iconDrawable = context.getDrawable(R.drawable.image_glam_tn)!!
                }
                AppConstants.THEME_SWEET -> {
                    iconDrawable = context.getDrawable(R.drawable.image_sweet_tn)!!
                }
                AppConstants.THEME_WORLD -> {
                    iconDrawable = context.getDrawable(R.drawable.image_world_tn)!!
                }
                else -> {
                    // Unknown theme names fall back to the story icon. The !! throws if a drawable
                    // cannot be loaded.
                    iconDrawable = context.getDrawable(R.drawable.image_story_tn)!!
                }
            }

            return iconDrawable
        }

        fun doesDateOverlapPregnancies(dbDataSource: DBDataSource, currentPregnancy: Pregnancy?, date:Date) : Boolean {
            val pregnancies = dbDataSource.allPregnancyItems
            for (pregnancy in pregnancies) {
                // When no current item is given, its id reads as null and every stored item is
                // checked.
                if (pregnancy._id != currentPregnancy?._id) {
                    // Pregnancies missing a start or due date are skipped. Both bounds are at
                    // midnight and inclusive, so a time later on the due date falls outside.
                    if (pregnancy.startDate != null && pregnancy.dueDate != null) {
                        val startDate = SLUtils.midnight(pregnancy.startDate!!)
                        val endDate = SLUtils.midnight(pregnancy.dueDate!!)
                        if (date >= startDate && date <= endDate) return true
                    }
                }
            }

            return false
        }

        // True when the date is the day right before or right after another pregnancy
        fun isDateOnMinimumPregnancyGap(dbDataSource: DBDataSource, currentPregnancy: Pregnancy?, date:Date) : Boolean {
            val pregnancies = dbDataSource.allPregnancyItems
            for (pregnancy in pregnancies) {
                if (pregnancy._id != currentPregnancy?._id ) {
                    try {
                        // A key that cannot be parsed is swallowed, so that pregnancy is skipped
                        // instead of failing the check. A start on day 10 and an end on day 20
                        // match days 9 and 21.
                        val startDate = SLUtils.dateKeyFormat.parse(pregnancy.startDateKey)
                        val endDate = SLUtils.dateKeyFormat.parse(pregnancy.dueDateKey)
                        var minusDate = addDaysToDate(startDate, -1)
                        var plusDate = addDaysToDate(endDate,1)
                        if (areSameDay(date, minusDate) || areSameDay(date, plusDate)) return true
                    } catch (exception:Exception) {}
                }
            }

            return false
        }

        fun doesDateOverlapPeriods(dbDataSource: DBDataSource, currentPeriod: Period?, date:Date) : Boolean {
            val periods = dbDataSource.allPeriodItems
            for (period in periods) {
                if (period._id != currentPeriod?._id  ) {
                    // Predicted periods never count as overlaps. Both bounds are inclusive, and
                    // unlike the gap check, a bad key throws here.
                    if (!period.predicted) {
                        val startDate = SLUtils.dateKeyFormat.parse(period.startDateKey)
                        val endDate = SLUtils.dateKeyFormat.parse(period.endDateKey)
                        if (date >= startDate && date <= endDate) return true
                    }
                }
            }

            return false
        }

        fun doesDateOverlapRunningPeriods(dbDataSource: DBDataSource, currentPeriod: Period?, date:Date) : Boolean {
            val periods = dbDataSource.allPeriodItems
            for (period in periods) {
                if (period._id != currentPeriod?._id  ) {
                    if (!period.predicted) {
                        val startDate = SLUtils.dateKeyFormat.parse(period.startDateKey)
                        val endDate = SLUtils.dateKeyFormat.parse(period.endDateKey)
                        if (date >= startDate && date <= endDate) {
                            // Only periods with manualStart set to 1 count.
                            if (period.manualStart == 1) {
                                return true
                            }
                        }
                    }
                }
            }

            return false
        }

        // True when the date is the day right before or right after another recorded period
        fun isDateOnMinimumPeriodGap(dbDataSource: DBDataSource, currentPeriod: Period?, date:Date) : Boolean {
            val periods = dbDataSource.allPeriodItems
            for (period in periods) {
                if (period._id != currentPeriod?._id  ) {
                    // Predicted periods are ignored, and periods whose keys cannot be parsed are
                    // skipped.
                    if (!period.predicted) {
                        try {
                            val startDate = SLUtils.dateKeyFormat.parse(period.startDateKey)
                            val endDate = SLUtils.dateKeyFormat.parse(period.endDateKey)
                            var minusDate = addDaysToDate(startDate, -1)
                            var plusDate = addDaysToDate(endDate,1)
                            if (areSameDay(date, minusDate) || areSameDay(date, plusDate)) return true
                        } catch (exception:Exception) {}
                    }
                }
            }

            return false
        }


        fun generateStartAndEndDateForCalendar(): Pair<Date, Date> {
            val c = Calendar.getInstance()
            // Start at January 1st six years back, moved to the first day of that week
            c.set(c.year - 6, Calendar.JANUARY, 1)
            // Setting DAY_OF_WEEK stays within the same week, so the start can fall in the
            // previous December. If January 1 is a Wednesday and weeks begin on Sunday, the start
            // is December 29. The time of day is kept from now.
            c.set(Calendar.DAY_OF_WEEK, c.firstDayOfWeek)
            val startDate =
                    c.time
            // The end is twelve months past the value returned by getLastDateOfMonth.
            var endDate = addMonthsToDate(this.getLastDateOfMonth(), 12)
            return Pair(startDate, endDate)
        }

        fun generateCalendarCenterDate(startDateKey: String) : Date {
            val currentDate: Date
            // An empty key means now. A non-empty key that cannot be parsed throws.
            if(startDateKey.isNotEmpty()) {
                currentDate = SLUtils.dateKeyFormat.parse(startDateKey)
            } else {
                currentDate = Date()
            }

            return currentDate
        }

        fun getPasscodeSelection(dbDataSource: DBDataSource): Boolean {
            var userSetting = dbDataSource.userSetting
            return (userSetting.passcodeEnable == 1)
        }

        fun setPasscodeSelection(dbDataSource: DBDataSource, hasPasscode: Boolean) {
            val userSetting = dbDataSource.userSetting
            // The flag is stored as 1 or 0, and the getter treats only 1 as on.
            if (hasPasscode) userSetting.passcodeEnable = 1 else userSetting.passcodeEnable =
                    0
            dbDataSource.saveModel(userSetting)
        }

        fun getPasscodeString(dbDataSource: DBDataSource): String {
            var userSetting = dbDataSource.userSetting
            return userSetting.passcode
        }

        fun setPasscodeString(dbDataSource: DBDataSource, newPasscode: String) {
            val userSetting = dbDataSource.userSetting
            userSetting.passcode = newPasscode
            dbDataSource.saveModel(userSetting)
        }

        fun saveReminderAndPerformAllCorrespondingActions(context: Context, dbDataSource: DBDataSource, reminder: Reminder) {
            with(reminder) {
                // Any notification shown under the hash of this id is cancelled before saving, so
                // rescheduling does not leave the old one. A blank id skips the cancel.
                if (!_id.isBlank()) {
                    cancelReminderNotification(context, _id.hashCode())
                }

                dbDataSource.saveModel(this)
                scheduleReminderIfNeeded(context, dbDataSource, this)
            }
        }

        fun deleteReminderAndPerformAllCorrespondingActions(context: Context, dbDataSource: DBDataSource, reminder: Reminder) {
            with(reminder) {
                // Items with a blank id are neither cancelled nor deleted.
                if (!_id.isBlank()) {
                    cancelReminderNotification(context, _id.hashCode())
                    dbDataSource.deleteModel(this)
                }
            }
        }


        fun saveDailyReminderAndPerformAllCorrespondingActions(context: Context, dbDataSource: DBDataSource, userSettings: UserSetting) {
            with(userSettings) {
                // The daily reminder's notification id is the hash of the settings id.
                if (!_id.isBlank()) {
                    cancelReminderNotification(context, _id.hashCode())
                }

                dbDataSource.saveModel(this)
                scheduleDailyReminderIfNeeded(context, this)
            }
        }
    }
}
