package com.cg.android.ptracker.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.activities.MainActivity
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.Mood
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model2.MainDayModel
import java.security.MessageDigest
import java.util.Date

// This file shows part 4 of 12 of the class SLUtils. This part holds the companion's
// date parsing, repeat and reminder labels, preloaded drawable and mood maps,
// temperature formatting, and the data loader callback interface.
// Members used here, declared in other parts:
//   val dateKeyFormat: SimpleDateFormat
//   fun processDataLoaderPreloadInitial(activity: Activity, dbDataSource: DBDataSource, userSetting: UserSetting, date: Date, dataLoaderInterface: DataLoaderInterface)
class SLUtils {

    companion object {
        interface DataLoaderInterface {
            fun updateDayModelListDataAndPosition(dayModelList: MutableList<MainDayModel>, indexOfCenterDate: Int)
            fun updateDayModelListDataAtPosition(dayModelList: MutableList<MainDayModel>, position: Int)
        }

        /**
         * Hashes the string's UTF-8 bytes and writes each byte as two hex digits, giving 32
         * lowercase characters for MD5's 16 bytes.
         */
        fun generateMD5(input: String): String {
            val md = MessageDigest.getInstance("MD5")
            return md.digest(input.toByteArray()).map { String.format("%02X", it) }
                .joinToString(separator = "") { it }.toLowerCase()
        }

        fun parseDateFromDateKey(key: String): Date? {
            // An empty key, or one the date key format rejects, gives null instead of throwing.
            if (key == "") return null

            return try {
                dateKeyFormat.parse(key)
            } catch (e: Exception) {
                null
            }

        }

        /**
         * Null, empty or unparsable input all give null.
         */
        fun parseDate(key: String?): Date? {
            if (key == null || key == "") return null

            return try {
                queryDateFormat.parse(key)
            } catch (e: Exception) {
                null
            }

        }

        fun stringFromRepeatType(repeatType: Int): String {
            // Never, and any value matching no repeat type, both give "No Repeat".
            var result = "No Repeat"
            if (repeatType != AppConstants.ReminderRepeat.Never.ordinal) {
                if (repeatType == AppConstants.ReminderRepeat.Daily.ordinal) {
                    result = AppConstants.ReminderRepeat.Daily.name
                } else if (repeatType == AppConstants.ReminderRepeat.Weekly.ordinal) {
                    result = AppConstants.ReminderRepeat.Weekly.name
                } else if (repeatType == AppConstants.ReminderRepeat.Monthly.ordinal) {
                    result = AppConstants.ReminderRepeat.Monthly.name
                }
            }
            return result
        }

        fun stringFromReminderType(reminderType: Int): String {
            // A value matching no reminder type gives the literal "ELSE HIT".
            var result = "ELSE HIT"
            if (reminderType == AppConstants.PeriodReminderType.Daily.ordinal) {
                result = AppConstants.PeriodReminderType.Daily.name
            } else if (reminderType == AppConstants.PeriodReminderType.Medication.ordinal) {
                result = AppConstants.PeriodReminderType.Medication.name
            } else if (reminderType == AppConstants.PeriodReminderType.Fertile.ordinal) {
                result = AppConstants.PeriodReminderType.Fertile.name
            } else if (reminderType == AppConstants.PeriodReminderType.Period.ordinal) {
                result = AppConstants.PeriodReminderType.Period.name
            } else if (reminderType == AppConstants.PeriodReminderType.General.ordinal) {
                result = AppConstants.PeriodReminderType.General.name
            }
            return result
        }

        fun processMainActivityCommonPreloadedData(context: Context, dbDataSource: DBDataSource) {
            // Each shared map is loaded only while it is empty, so later calls keep the maps
            // already built; moodsDefaultDrawable and moodTheme below are reassigned on every
            // call.
            if (MainActivity.symptomsDrawableHashMap.isEmpty()) MainActivity.symptomsDrawableHashMap =
                getCustomSymptomsDrawableMap(context, dbDataSource, false)
            if (MainActivity.symptomsOffDrawableHashMap.isEmpty()) MainActivity.symptomsOffDrawableHashMap =
                getCustomSymptomsDrawableMap(context, dbDataSource, true)
            // Process all mood stuff

            if (MainActivity.moodsList.isEmpty()) MainActivity.moodsList =
                dbDataSource.allMoodItems as? MutableList<Mood> ?: ArrayList()
            val us = dbDataSource.userSetting
            val selectedTheme = getMoodsThemeForDrawable(us.selectedMoodSet.toInt())

            if (MainActivity.moodsOnHashMap.isEmpty()) MainActivity.moodsOnHashMap =
                getMoodsDrawableNameFor(context, dbDataSource, selectedTheme)
            if (MainActivity.moodsOffHashMap.isEmpty()) MainActivity.moodsOffHashMap =
                getMoodsDrawableNameFor(context, dbDataSource, selectedTheme, false)
            // The default mood image is the "off" image of "calm" in the selected theme, using the
            // same name pattern as the off map.
            val moodOffName = String.format(
                "moods_%s_%s%s",
                selectedTheme,
                "calm",
                "_off"
            ).replace(" ", "").toLowerCase()
            MainActivity.moodsDefaultDrawable = context.getDrawable(
                context.resources.getIdentifier(moodOffName, "drawable", context.packageName)
            )

            MainActivity.moodTheme = dbDataSource.userSetting.selectedMoodSet.toInt()
        }

        fun processMainActivitySingleUsePreloadedData(activity: Activity, dbDataSource: DBDataSource) {
            val us = dbDataSource.userSetting
            val todayDate = Date()
            // Both callbacks do nothing, so any list or position the loader reports back is
            // dropped here.
            val adapterInterface = object : DataLoaderInterface {
                override fun updateDayModelListDataAndPosition(
                    dayModelList: MutableList<MainDayModel>,
                    indexOfCenterDate: Int
                ) {
                }

                override fun updateDayModelListDataAtPosition(
                    dayModelList: MutableList<MainDayModel>,
                    position: Int
                ) {
                }
            }

            processDataLoaderPreloadInitial(activity, dbDataSource, us, todayDate, adapterInterface)

        }

        // Pass in the theme string of the selected mood set
        fun getMoodsDrawableNameFor(
            context: Context,
            dbDataSource: DBDataSource,
            themeString: String,
            isOn: Boolean = true
        ): Map<String, Drawable> {
            val dataList = dbDataSource.allMoodItems
            val result = HashMap<String, Drawable>(dataList.size)
            // Entries are keyed by moodName, so two moods with the same name keep only the later
            // drawable.
            dataList.forEach { mood ->
                if (isOn) {
                    // The "on" name puts the mood before the theme, e.g. "moods_<mood>_<theme>",
                    // with spaces removed and lowercased.
                    val drawableName = String.format(
                        "moods_%s_%s",
                        mood.moodName,
                        themeString
                    ).replace(" ", "").toLowerCase()
                    val m1 = mood.moodName
                    // getIdentifier returns 0 when no drawable has this name, and getDrawable(0)
                    // then throws, so one missing mood image aborts building the whole map.
                    result[m1] = context.getDrawable(
                        context.resources.getIdentifier(
                            drawableName,
                            "drawable",
                            context.packageName
                        )
                    )!!

                } else {
                    // The "off" name puts the theme first and ends in "_off", e.g.
                    // "moods_<theme>_<mood>_off", the reverse order of the "on" name.
                    val drawableName = String.format(
                        "moods_%s_%s%s",
                        themeString,
                        mood.moodName,
                        "_off"
                    ).replace(" ", "").toLowerCase()
                    val m1 = mood.moodName
                    result[m1] = context.getDrawable(
                        context.resources.getIdentifier(
                            drawableName,
                            "drawable",
                            context.packageName
                        )
                    )!!
                }
            }
            return result
        }

        /**
         * A mood set value matching no theme falls back to LittlePebble's value.
         */
        fun getMoodsThemeForDrawable(selectedMoodSetValue: Int): String {
            return when {
                selectedMoodSetValue == AppConstants.MoodTheme.LittlePebble.ordinal -> AppConstants.MoodTheme.LittlePebble.value
                selectedMoodSetValue == AppConstants.MoodTheme.Furball.ordinal -> AppConstants.MoodTheme.Furball.value
                selectedMoodSetValue == AppConstants.MoodTheme.SweetCream.ordinal -> AppConstants.MoodTheme.SweetCream.value
                else -> AppConstants.MoodTheme.LittlePebble.value
            }
        }

        /**
         * Matches return the enum name; any other value returns LittlePebble's value, not its
         * name.
         */
        fun getMoodsThemeStringFromInt(selectedMood: Int): String {
            return when {
                selectedMood == AppConstants.MoodTheme.LittlePebble.ordinal -> AppConstants.MoodTheme.LittlePebble.name
                selectedMood == AppConstants.MoodTheme.Furball.ordinal -> AppConstants.MoodTheme.Furball.name
                selectedMood == AppConstants.MoodTheme.SweetCream.ordinal -> AppConstants.MoodTheme.SweetCream.name
                else -> AppConstants.MoodTheme.LittlePebble.value
            }
        }

        fun getCustomSymptomsDrawableMap(
            context: Context,
            dbDataSource: DBDataSource,
            isOff: Boolean
        ): Map<String, Drawable> {
            val dataList = dbDataSource.allSymptomItems
            val result = HashMap<String, Drawable>(dataList.size)
            // Built-in symptoms (custom == 0) use originalName; custom ones use iconName. With
            // iconName "Head Ache.png" and isOff, the name becomes "symptoms_headache_off" once
            // spaces and ".png" are removed.
            dataList.forEach { symptom ->
                val drawableName: String = if (symptom.custom == 0) {
                    String.format(
                        "symptoms_%s%s",
                        symptom.originalName.toLowerCase(),
                        if (isOff) "_off" else ""
                    ).replace(" ", "")
                        .toLowerCase()
                        .replace(".png", "")
                } else {
                    String.format(
                        "symptoms_%s%s",
                        symptom.iconName.toLowerCase(),
                        if (isOff) "_off" else ""
                    ).replace(" ", "")
                        .toLowerCase()
                        .replace(".png", "")
                }
                // Keyed by symptom _id. A name with no drawable makes getDrawable throw, and a
                // null result fails the !!, so every symptom needs a matching image.
                result[symptom._id] = context.getDrawable(
                    context.resources.getIdentifier(
                        drawableName,
                        "drawable",
                        context.packageName
                    )
                )!!
            }
            return result
        }

        /**
         * Builds the same map as the DB overload, but from the symptom list passed in.
         */
        fun getCustomSymptomsDrawableMap(
            context: Context,
            isOff: Boolean,
            symptomList: List<Symptom>
        ): Map<String, Drawable> {
            val result = HashMap<String, Drawable>(symptomList.size)
            symptomList.forEach { symptom ->
                val drawableName: String = if (symptom.custom == 0) {
                    String.format(
                        "symptoms_%s%s",
                        symptom.originalName,
                        if (isOff) "_off" else ""
                    ).replace(" ", "")
                        .toLowerCase()
                        .replace(".png", "")
                } else {
                    String.format(
                        "symptoms_%s%s",
                        symptom.iconName,
                        if (isOff) "_off" else ""
                    ).replace(" ", "")
                        .toLowerCase()
                        .replace(".png", "")
                }
                result[symptom._id] = context.getDrawable(
                    context.resources.getIdentifier(
                        drawableName,
                        "drawable",
                        context.packageName
                    )
                )!!
            }
            return result
        }

        fun generateTemperatureStringFromTempScaleType(
            temperature: Float,
            temperatureScaleType: Int
        ): String {
            val result: String
            // The stored temperature is taken as Celsius: 37.0 shown as Fahrenheit is 37 * 9 / 5 +
            // 32 = 98.60 °F.
            if (temperatureScaleType == AppConstants.TemperatureScaleType.Fahrenheit.ordinal) {
                val f = (temperature * 9 / 5 + 32)
                // String.format uses the default locale, so the decimal separator can be a comma.
                result = "${String.format("%.2f", f)} \u00B0F"
            } else if (temperatureScaleType == AppConstants.TemperatureScaleType.Celsius.ordinal) {
                result = "${String.format("%.2f", temperature)} \u00B0C"
            } else {
                // A scale type matching neither unit gives the number with two decimals and no
                // unit.
                result = String.format("%.2f", temperature)
            }
            return result
        }

    }

}
