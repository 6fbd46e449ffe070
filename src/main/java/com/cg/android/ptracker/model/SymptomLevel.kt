/*
 * Holds one symptom's level for a daily entry, keeping the entry and symptom ids as strings plus
 * their resolved objects, which are left out of JSON. It writes itself to an Android Parcel and is
 * rebuilt from one through CREATOR. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.cg.android.ptracker.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import java.util.Date

class SymptomLevel : BaseModel {

    var level : Number = 0
    var symptomLevelDailyEntry = ""
    var symptomLevelSymptom = ""

    @JsonIgnore
    var symptomLevelDailyEntryObject: DailyEntry? = null

    @JsonIgnore
    var symptomLevelSymptomObject: Symptom? = null


    override fun toString(): String {
        return String.format("\nSymptomLevel - %s\nlevel: %d", _id, level)
    }

    override fun docType(): String {
        return "DOC_TYPE_SYMPTOM_LEVEL"
    }

    // ------------------------------------------------------------------------------------
    // Parcelable Boiler Plate
    // ------------------------------------------------------------------------------------

    constructor(): super()

    override fun writeToParcel(dest: Parcel, flags: Int) {

        // The level is parcelled as an Int, so a fractional value loses its fraction: 2.7 comes
        // back as 2.
        dest.writeInt(this.level.toInt())
        dest.writeString(this.symptomLevelDailyEntry)
        dest.writeString(this.symptomLevelSymptom)
        dest.writeStringList(this.cblChannel)
        dest.writeString(this.type)
        dest.writeLong(this.createdDate.time)
        dest.writeString(this._id)
    }

    /**
     * If a parcelled string is null, it comes back as an empty string.
     */
    constructor(src: Parcel): super() {

        this.level = src.readInt()
        this.symptomLevelDailyEntry = src.readString() ?: ""
        this.symptomLevelSymptom = src.readString() ?: ""
        // readStringList fills the existing cblChannel list rather than assigning a new one.
        src.readStringList(this.cblChannel)
        this.type = src.readString() ?: ""
        // The date is restored from the epoch milliseconds written by writeToParcel.
        this.createdDate =  Date(src.readLong())
        this._id = src.readString() ?: ""
    }

    override fun describeContents() = 0

    companion object {
        val TAG : String = SymptomLevel::class.java.simpleName

        @JvmField
        val CREATOR: Parcelable.Creator<SymptomLevel> = object : Parcelable.Creator<SymptomLevel> {
            override fun createFromParcel(source: Parcel): SymptomLevel = SymptomLevel(source)
            override fun newArray(size: Int): Array<SymptomLevel?> = arrayOfNulls(size)
        }
    }

}
