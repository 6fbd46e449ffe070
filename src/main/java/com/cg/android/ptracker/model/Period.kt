/*
 * Holds one period entry as a document of type DOC_TYPE_PERIOD and moves it between Android
 * components through a Parcel. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. That order includes the inherited createdDate, cblChannel, type and
 * _id, so any field added or moved must change in both places together. Start and end are kept as
 * date-key strings and become Date values only when retrieveStart or retrieveEnd is called.
 */
package com.cg.android.ptracker.model

import android.os.Parcel
import android.os.Parcelable

import com.cg.android.ptracker.interfaces.DateRange
import com.cg.android.ptracker.utils.SLUtils
import com.fasterxml.jackson.annotation.JsonIgnore

import java.util.Date

class Period : BaseModel, DateRange {

    var startDateKey: String = ""

    var endDateKey: String = ""

    var manualStart: Number = 0

    var duration: Number = 0

    var predicted: Boolean = false

    var cycle: Number = 0

    var periodCalendarSync: String = ""

    /**
     * Temporary Android calendar id, not serialized.
     */
    @JsonIgnore
    var tempAndroidCalId: Long = -1

    constructor()

    /**
     * Number fields are written with toInt and read back as Int, so a duration set to 5.7 comes
     * back as 5.
     */
    constructor(parcel: Parcel) : this() {
        createdDate = Date(parcel.readLong())
        cycle = parcel.readInt()
        duration = parcel.readInt()
        manualStart = parcel.readInt()
        // Any non-zero byte reads as true, matching the 1 that writeToParcel writes for predicted.
        predicted = parcel.readByte() != (0).toByte()
        periodCalendarSync = parcel.readString() ?: ""
        startDateKey = parcel.readString() ?: ""
        endDateKey = parcel.readString() ?: ""
        // This fills the list already held in cblChannel instead of assigning a new one.
        parcel.readStringList(cblChannel)
        type = parcel.readString() ?: ""
        _id = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(createdDate.time)
        parcel.writeInt(cycle.toInt())
        parcel.writeInt(duration.toInt())
        parcel.writeInt(manualStart.toInt())
        parcel.writeByte((if (predicted) 1 else 0).toByte())
        parcel.writeString(periodCalendarSync)
        parcel.writeString(startDateKey)
        parcel.writeString(endDateKey)
        parcel.writeStringList(cblChannel)
        parcel.writeString(type)
        parcel.writeString(_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun docType(): String {
        return "DOC_TYPE_PERIOD"
    }

    override fun retrieveStart(): Date {
        // The key is parsed again on every call with SLUtils.dateKeyFormat, so startDateKey must
        // be in that format for this to give a Date.
        return SLUtils.dateKeyFormat.parse(startDateKey)
    }

    override fun retrieveEnd(): Date {
        return SLUtils.dateKeyFormat.parse(endDateKey)
    }

    override fun toString(): String {
        return String.format(
            "Period - %s\ncycle: %d\nduration: %d\nmanualStart: %s\nstart: %s\nend: %s\n\n", _id, cycle, duration,
            manualStart == 1, startDateKey, endDateKey
        )
    }

    companion object {

        val TAG = Period::class.java.simpleName

        @JvmField
        val CREATOR: Parcelable.Creator<Period> = object : Parcelable.Creator<Period> {
            override fun newArray(size: Int): Array<Period?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): Period {
                return Period(source)
            }
        }
    }

}
