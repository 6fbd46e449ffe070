/*
 * Holds a user's calendar sync settings as a stored document whose kind is named by docType, and
 * lets the object be passed between Android components through a Parcel. The Parcel constructor
 * rebuilds the object by reading values in exactly the order writeToParcel writes them. That order
 * covers this class's own fields first and then the inherited cblChannel, type, createdDate and
 * _id.
 */
package com.cg.android.ptracker.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Date

class CalendarSyncSetting() : BaseModel() {

    var calendarIdentifier: String = ""
    var fertileTitle: String = "Fertile"
    var periodTitle: String = "Period"
    /**
     * sync and syncType are declared as Number but go through the parcel as Int, so a fractional
     * value is cut on a round trip, for example 1.7 comes back as 1.
     */
    var sync: Number = 0
    var syncType: Number = 0
    var calendarSyncSettingUserSetting: String = ""




    // Parcelable Implementation

    constructor(parcel: Parcel) : this() {
        // A string that was written as null is read back as an empty string rather than null.
        calendarIdentifier = parcel.readString() ?: ""
        fertileTitle = parcel.readString() ?: ""
        periodTitle = parcel.readString() ?: ""
        sync = parcel.readInt()
        syncType = parcel.readInt()
        calendarSyncSettingUserSetting = parcel.readString() ?: ""
        // The channel strings are read into the inherited cblChannel list in place.
        parcel.readStringList(cblChannel)
        type = parcel.readString() ?: ""
        // createdDate travels as epoch milliseconds.
        createdDate = Date(parcel.readLong())
        _id = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(calendarIdentifier)
        parcel.writeString(fertileTitle)
        parcel.writeString(periodTitle)
        parcel.writeInt(sync.toInt())
        parcel.writeInt(syncType.toInt())
        parcel.writeString(calendarSyncSettingUserSetting)
        parcel.writeStringList(cblChannel)
        parcel.writeString(type)
        parcel.writeLong(createdDate.time)
        parcel.writeString(_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun docType(): String {
        return "DOC_TYPE_CALENDAR_SYNC_SETTING"
    }

    companion object {

        val TAG: String = CalendarSyncSetting::class.java.simpleName

        /**
         * JvmField exposes CREATOR as a static Java field, the form in which the Android parcel
         * machinery looks it up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CalendarSyncSetting> = object : Parcelable.Creator<CalendarSyncSetting> {

            override fun createFromParcel(parcel: Parcel): CalendarSyncSetting? {
                return CalendarSyncSetting(parcel)
            }

            override fun newArray(size: Int): Array<CalendarSyncSetting?> {
                return arrayOfNulls(size)
            }
        }
    }
}
