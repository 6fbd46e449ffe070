/*
 * Reads app settings from the default SharedPreferences of the given Context, one property per
 * key, each with a fallback value used when the key is absent. Every property reads the store
 * again on each access, so values written elsewhere show up on the next read without reloading.
 * One instance is created on the first getInstance call and kept for all later calls.
 */
package com.cg.android.ptracker.cg

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.cg.android.ptracker.cg.utils.CgUtils

class CGLocalDataSource private constructor(context: Context) {
    private val sharedPreferences: SharedPreferences

    /**
     * Java callers see getIsDefaultCycleEnabled rather than the isDefaultCycleEnabled accessor
     * Kotlin would otherwise generate.
     */
    @get:JvmName("getIsDefaultCycleEnabled")
    val isDefaultCycleEnabled: Boolean
        get() = sharedPreferences.getBoolean("show_default_cycle_duration", false)

    val averageCycle: Int
        get() = sharedPreferences.getInt("average_cycle_value", 28)

    val averageDuration: Int
        get() = sharedPreferences.getInt("average_duration_value", 5)

    val numPeriodsToAverage: Int
        get() = sharedPreferences.getInt("periods_to_avg", 999)

    val defaultCycle: Int
        get() = sharedPreferences.getInt("default_cycle", 28)

    val defaultDuration: Int
        get() = sharedPreferences.getInt("default_duration", 5)

    val shouldAutoPlay: Boolean
        get() = sharedPreferences.getBoolean("should_auto_play", false)

    @get:JvmName("getIsPregnant")
    val isPregnant: Boolean
        get() = sharedPreferences.getBoolean("is_pregnant", false)

    val selectedMoodSet: Int
        get() = sharedPreferences.getInt("selected_moodset", 0)

    val selectedTemperatureUnit: Int
        get() = sharedPreferences.getInt("selected_temperature_unit", 0)

    /**
     * The stored value is shifted up by one, so a stored 0 returns 1 and a stored 2 returns 3; an
     * unset key also gives 1.
     */
    val selectedWeightUnit: Int
        get() = sharedPreferences.getInt("selected_weight_unit", 0) + 1

    val showFertility: Boolean
        get() = sharedPreferences.getBoolean("show_fertility", false)

    val enableDailyReminder: Boolean
        get() = sharedPreferences.getBoolean("enable_daily_reminder", false)

    /**
     * Returns 0 when no reminder time has been stored.
     */
    val dailyReminderTime: Long
        get() = sharedPreferences.getLong("daily_reminder_time", 0)

    /**
     * A null from getString is turned into an empty string, so callers always get a non-null
     * value.
     */
    val customPhrase: String
        get() = sharedPreferences.getString("daily_reminder_custom_phrase", "") ?: ""

    @get:JvmName("getIsRandomPhraseOn")
    val isRandomPhraseOn: Boolean
        get() = sharedPreferences.getBoolean("random_phrases_in_reminder", false)

    val reminderType: Int
        get() = sharedPreferences.getInt("reminder_type", 0)

    val ovulationDayCount: Int
        get() = sharedPreferences.getInt("ovulation_day_value", 14)

    val themeId: Int
        get() = sharedPreferences.getInt("selected_theme", 3)

    val fontId: Int
        get() = sharedPreferences.getInt(CgUtils.SELECTED_FONT, 0)

    init {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    companion object {
        private var ourInstance: CGLocalDataSource? = null
        val SHARED_PREFERENCES = "period_tracker_shared_preferences"

        /**
         * The context is used only on the first call; later calls return the existing instance and
         * ignore their argument.
         */
        fun getInstance(context: Context): CGLocalDataSource {
            if (ourInstance == null) {
                ourInstance = CGLocalDataSource(context)
            }
            return ourInstance ?: throw NullPointerException()

        }
    }
}
