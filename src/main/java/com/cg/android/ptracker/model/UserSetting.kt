/*
 * UserSetting holds one user's preference record, read and written as JSON through Jackson and
 * passed between Android components as a Parcelable. The Parcel constructor reads values in
 * exactly the order writeToParcel writes them, finishing with the inherited cblChannel, type,
 * createdDate and _id, and CREATOR rebuilds instances through that constructor. Numeric settings
 * are typed as Number and flattened to Int when parcelled, so they always come back from a parcel
 * as Int. Fields marked @JsonIgnore stay out of JSON but still travel through the parcel.
 */
package com.cg.android.ptracker.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import java.util.ArrayList
import java.util.Date

class UserSetting : BaseModel {
    var userName = ""
    var userAge = ""
    var userZip = ""
    /**
     * Typed as Number so any numeric type can be assigned, but writeToParcel narrows each with
     * toInt(), so a value such as 28.7 comes back from a parcel round trip as 28.
     */
    var autoCycle: Number = 0
    var autoDuration: Number = 0
    var averageCycle: Number = 0
    var averageDuration: Number = 0
    var badgeEnable: Number = 0
    var dailyReminderCustomPhrase = ""
    var dailyReminderCustomPhraseOff: Number = 0
    var dailyReminderEnable: Number = 0
    /**
     * Defaults to the moment of construction, so a fresh instance never holds a null reminder
     * time.
     */
    var dailyReminderTime = Date()
    var defaultCycle: Number = 0
    var defaultDuration: Number = 0
    var androidFontName = ""
    var healthKitEnabled: Number = 0
    var musicTitle = ""
    var numOfPeriodsForAvg: Number = 0
    var ovulationDays: Number = 0
    var ovulationShow: Number = 0
    var passcode = ""
    var passcodeEnable: Number = 0
    var playOnDefault: Number = 0
    var pregnantMode: Number = 0
    var selectedMoodSet: Number = 0
    var selectedPeriodLog: Number = 0
    var selectedReminder: Number = 0
    var temperatureType: Number = 0
    var timeZone = ""
    var weightType: Number = 0
    /**
     * These lists start empty and non-null because the Parcel constructor fills the existing
     * instances with readStringList instead of assigning new lists.
     */
    var calendarSelections: MutableList<String> = ArrayList()
    var calendarSyncSettings: MutableList<String> = ArrayList()
    var moduleOrderings: MutableList<String> = ArrayList()
    var selectedSymptoms: MutableList<String> = ArrayList()
    var themeName = ""
    var vendorIds: MutableList<String> = ArrayList()

    /**
     * Excluded from JSON but still written to and read from the parcel, so these values survive
     * passing between components but not storage as JSON.
     */
    @JsonIgnore
    var weightTypeString: String = ""

    @JsonIgnore
    var temperatureTypeString: String = ""

    @JsonIgnore
    var cycle: Int = 0

    @JsonIgnore
    var duration: Int = 0

    @JsonIgnore
    var hasCalendarSelection: Boolean = false

    @JsonIgnore
    var userSelectedTheme: Int = 0


    constructor() : super()

    /**
     * Each read must match the type and position of the corresponding write in writeToParcel;
     * adding, removing or reordering a field on one side only shifts every later value into the
     * wrong field.
     */
    constructor(parcel: Parcel) : this() {
        // A null string in the parcel becomes "", which keeps the non-null String properties
        // valid.
        userName = parcel.readString() ?: ""
        userAge = parcel.readString() ?: ""
        userZip = parcel.readString() ?: ""
        autoCycle = parcel.readInt()
        autoDuration = parcel.readInt()
        averageCycle = parcel.readInt()
        averageDuration = parcel.readInt()
        badgeEnable = parcel.readInt()
        dailyReminderCustomPhrase = parcel.readString() ?: ""
        dailyReminderCustomPhraseOff = parcel.readInt()
        dailyReminderEnable = parcel.readInt()
        // No null marker is used here, so the stored epoch milliseconds are always turned into a
        // Date.
        dailyReminderTime = Date(parcel.readLong())
        defaultCycle = parcel.readInt()
        defaultDuration = parcel.readInt()
        androidFontName = parcel.readString() ?: ""
        healthKitEnabled = parcel.readInt()
        musicTitle = parcel.readString() ?: ""
        numOfPeriodsForAvg = parcel.readInt()
        ovulationDays = parcel.readInt()
        ovulationShow = parcel.readInt()
        passcode = parcel.readString() ?: ""
        passcodeEnable = parcel.readInt()
        playOnDefault = parcel.readInt()
        pregnantMode = parcel.readInt()
        selectedMoodSet = parcel.readInt()
        selectedPeriodLog = parcel.readInt()
        selectedReminder = parcel.readInt()
        temperatureType = parcel.readInt()
        timeZone = parcel.readString() ?: ""
        weightType = parcel.readInt()
        parcel.readStringList(calendarSelections)
        parcel.readStringList(calendarSyncSettings)
        parcel.readStringList(moduleOrderings)
        parcel.readStringList(selectedSymptoms)
        themeName = parcel.readString() ?: ""
        parcel.readStringList(vendorIds)
        weightTypeString = parcel.readString() ?: ""
        temperatureTypeString = parcel.readString() ?: ""
        cycle = parcel.readInt()
        duration  = parcel.readInt()
        // Booleans are carried as 1 or 0, matching the encoding in writeToParcel; any value other
        // than 1 reads as false.
        hasCalendarSelection = parcel.readInt()==1
        userSelectedTheme = parcel.readInt()
        // Inherited fields come last, in the same order the writer puts them.
        parcel.readStringList(cblChannel)
        type = parcel.readString() ?: ""
        createdDate = Date(parcel.readLong())
        _id = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userName)
        parcel.writeString(userAge)
        parcel.writeString(userZip)
        // Converts the Number to Int, so a value outside the Int range does not keep its original
        // value after the round trip.
        parcel.writeInt(autoCycle.toInt())
        parcel.writeInt(autoDuration.toInt())
        parcel.writeInt(averageCycle.toInt())
        parcel.writeInt(averageDuration.toInt())
        parcel.writeInt(badgeEnable.toInt())
        parcel.writeString(dailyReminderCustomPhrase)
        parcel.writeInt(dailyReminderCustomPhraseOff.toInt())
        parcel.writeInt(dailyReminderEnable.toInt())
        // Stored as epoch milliseconds and rebuilt with Date(long) on the reading side.
        parcel.writeLong(dailyReminderTime.time)
        parcel.writeInt(defaultCycle.toInt())
        parcel.writeInt(defaultDuration.toInt())
        parcel.writeString(androidFontName)
        parcel.writeInt(healthKitEnabled.toInt())
        parcel.writeString(musicTitle)
        parcel.writeInt(numOfPeriodsForAvg.toInt())
        parcel.writeInt(ovulationDays.toInt())
        parcel.writeInt(ovulationShow.toInt())
        parcel.writeString(passcode)
        parcel.writeInt(passcodeEnable.toInt())
        parcel.writeInt(playOnDefault.toInt())
        parcel.writeInt(pregnantMode.toInt())
        parcel.writeInt(selectedMoodSet.toInt())
        parcel.writeInt(selectedPeriodLog.toInt())
        parcel.writeInt(selectedReminder.toInt())
        parcel.writeInt(temperatureType.toInt())
        parcel.writeString(timeZone)
        parcel.writeInt(weightType.toInt())
        parcel.writeStringList(calendarSelections)
        parcel.writeStringList(calendarSyncSettings)
        parcel.writeStringList(moduleOrderings)
        parcel.writeStringList(selectedSymptoms)
        parcel.writeString(themeName)
        parcel.writeStringList(vendorIds)
        parcel.writeString(weightTypeString)
        parcel.writeString(temperatureTypeString)
        parcel.writeInt(cycle)
        parcel.writeInt(duration)
        parcel.writeInt(if (hasCalendarSelection) 1 else 0)
        parcel.writeInt(userSelectedTheme)
        parcel.writeStringList(cblChannel)
        parcel.writeString(type)
        parcel.writeLong(createdDate.time)
        parcel.writeString(_id)
    }

    // A stored value of -1 stands for a null date
    private fun dateFromParcel(parcel: Parcel): Date? {
        val millSeconds = parcel.readLong()
        return if (millSeconds == -1L) null else Date(millSeconds)
    }

    /**
     * Writes -1 for null and the epoch milliseconds otherwise, the same encoding that
     * dateFromParcel decodes.
     */
    private fun dateToParcel(date: Date?, parcel: Parcel) {
        if (date == null) {
            parcel.writeLong(-1L)
        } else {
            parcel.writeLong(date.time)
        }
    }

    /**
     * Shows only a subset of fields; flag fields are printed as true or false by comparing them
     * with 1, so a flag holding 2 shows as false.
     */
    override fun toString(): String {
        return String.format("userSetting - %s\nautoCycle - %s\naverageCycle - %d\naverageDuration - %d\ncustomPhrase - %s\ncustomPhaseOn - %s\ndailyReminderEnabled - %s\ndailyReminderTime - %s\ndefaultCycle - %d\ndefaultDuration - %d\nnumOfPeriodsAvg - %d\novulationShow - %s\novulationDays - %d\nisPregnant - %s\ntempType - %d\nweightType - %d",
                _id,
                autoCycle == 1,
                averageCycle, averageDuration,
                dailyReminderCustomPhrase,
                dailyReminderCustomPhraseOff == 1,
                dailyReminderEnable == 1,
                dailyReminderTime,
                defaultCycle, defaultDuration,
                numOfPeriodsForAvg,
                ovulationShow == 1, ovulationDays,
                pregnantMode == 1,
                temperatureType, weightType)
    }

    /**
     * 0 signals that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Constant string identifying this record type; every UserSetting returns the same value.
     */
    override fun docType(): String = "DOC_TYPE_USER_SETTING"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserSetting> {
            // Returns an array of the requested size with every slot null, for the platform to
            // fill.
            override fun newArray(size: Int): Array<UserSetting?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): UserSetting {
                return UserSetting(source)
            }
        }
        /**
         * Evaluates to the simple class name "UserSetting", for use as a tag.
         */
        val TAG = UserSetting::class.java.simpleName
    }

}
