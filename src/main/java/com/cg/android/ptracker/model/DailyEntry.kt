/*
 * Models one day's log entry as a stored document, with scalar readings, free text, image paths
 * and lists of medication, mood and symptom-level strings. The fields holding resolved objects are
 * marked JsonIgnore, so only their string identifiers are mapped to JSON. The Parcel constructor
 * and writeToParcel mirror each other field for field and end with the inherited base fields.
 * Before a save, checkForNulls removes the temperature and weight properties whenever they still
 * hold the -1 "not recorded" value.
 */
package com.cg.android.ptracker.model

import android.os.Parcel
import android.os.Parcelable

import com.couchbase.lite.UnsavedRevision
import com.fasterxml.jackson.annotation.JsonIgnore

import java.util.Date

class DailyEntry(): BaseModel() {

    /**
     * Resolved objects are kept out of JSON, while the matching ID lists and dailyEntryPhotoID are
     * what get stored.
     */
    @JsonIgnore
    var dailyEntryAndroidWeatherObject: DailyEntryWeather? = null
    @JsonIgnore
    var dailyEntryPhotoObject: DailyEntryPhoto? = null
    var backgroundImage: String = ""
    var imagePath: String = ""
    var imageThumbnailPath: String = ""
    var intimate: Number = 0
    var note: String = ""
    var placemark: String = ""
    var spotting: Number = 0
    /**
     * The -1 defaults for temperature and weight mean no reading, and checkForNulls relies on
     * them.
     */
    var temperature: Number = -1
    var weather: String = ""
    var weight: Number = -1
    var cervicalFluid: Number = 0
    var dailyEntryMedications: MutableList<String> = mutableListOf()
    var dailyEntryMoods: MutableList<String> = mutableListOf()
    var dailyEntrySymptomLevel: MutableList<String> = mutableListOf()
    var dateKey: String = ""
    var dailyEntryPhotoID: String = ""
    @JsonIgnore
    var dailyEntryMedicationsObject: MutableList<Medication> = mutableListOf()
    @JsonIgnore
    var dailyEntryMoodsObject: MutableList<Mood> = mutableListOf()
    @JsonIgnore
    var dailyEntrySymptomLevelObject: MutableList<SymptomLevel> = mutableListOf()

    constructor(parcel: Parcel) : this() {
        backgroundImage = parcel.readString() ?: ""
        imagePath = parcel.readString() ?: ""
        imageThumbnailPath = parcel.readString() ?: ""
        // intimate, spotting and cervicalFluid travel as Int, but temperature and weight travel as
        // Double so that decimals such as 36.6 survive.
        intimate = parcel.readInt()
        note = parcel.readString() ?: ""
        placemark = parcel.readString() ?: ""
        spotting = parcel.readInt()
        temperature = parcel.readDouble()
        weather = parcel.readString() ?: ""
        weight = parcel.readDouble()
        cervicalFluid = parcel.readInt()
        // The three lists must be read in the same order as in writeToParcel: medications, then
        // moods, then symptom levels.
        parcel.readStringList(dailyEntryMedications)
        parcel.readStringList(dailyEntryMoods)
        parcel.readStringList(dailyEntrySymptomLevel)
        dateKey = parcel.readString() ?: ""
        dailyEntryPhotoID = parcel.readString() ?: ""
        // The inherited fields come last, in the same order that writeToParcel uses.
        parcel.readStringList(cblChannel)
        type = parcel.readString() ?: ""
        createdDate = Date(parcel.readLong())
        _id = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(backgroundImage)
        parcel.writeString(imagePath)
        parcel.writeString(imageThumbnailPath)
        parcel.writeInt(intimate.toInt())
        parcel.writeString(note)
        parcel.writeString(placemark)
        parcel.writeInt(spotting.toInt())
        parcel.writeDouble(temperature.toDouble())
        parcel.writeString(weather)
        parcel.writeDouble(weight.toDouble())
        parcel.writeInt(cervicalFluid.toInt())
        parcel.writeStringList(dailyEntryMedications)
        parcel.writeStringList(dailyEntryMoods)
        parcel.writeStringList(dailyEntrySymptomLevel)
        parcel.writeString(dateKey)
        parcel.writeString(dailyEntryPhotoID)
        parcel.writeStringList(cblChannel)
        parcel.writeString(type)
        parcel.writeLong(createdDate.time)
        parcel.writeString(_id)
    }

    /**
     * Reads the -1 sentinel that dateToParcel writes for a null date back as null; any other value
     * becomes a Date in epoch milliseconds.
     */
    private fun dateFromParcel(parcel: Parcel): Date? {
        val time = parcel.readLong()
        return if (time == -1L) null else Date(time)
    }

    private fun dateToParcel(dateToStore: Date?, parcel: Parcel) {
        if (dateToStore == null) {
            parcel.writeLong(-1)
        } else {
            parcel.writeLong(dateToStore.time)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun docType(): String {
        return "DOC_TYPE_DAILY_ENTRY"
    }

    companion object {

        val TAG: String = Period::class.java.simpleName

        @JvmField
        val CREATOR: Parcelable.Creator<DailyEntry> = object : Parcelable.Creator<DailyEntry> {

            override fun createFromParcel(parcel: Parcel): DailyEntry? {
                return DailyEntry(parcel)
            }

            override fun newArray(size: Int): Array<DailyEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The test uses toInt(), so any value that truncates to -1 also counts as unset, for example
     * -1.5 becomes -1 and is removed, while 36.6 becomes 36 and is kept.
     */
    override fun checkForNulls(unsavedRevision: UnsavedRevision) {
        if (temperature.toInt() == -1) unsavedRevision.properties.remove("temperature")
        if (weight.toInt() == -1) unsavedRevision.properties.remove("weight")
    }
}
