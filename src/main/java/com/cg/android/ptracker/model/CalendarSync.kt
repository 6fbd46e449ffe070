package com.cg.android.ptracker.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 *
 * CalendarSync Class Used to keep track of which dates we have synced with the google calendar
 *
 * Internal naming scheme
 *
 * Period: Our period tracker dates
 *
 * GoogleCalendar: Events read and sent to google calendar
 * iCalendar: Events read from iCalendar
 *
 */
class CalendarSync : BaseModel {
    var fertileEventKeyGoogleCalendar: String = ""
    var fertileEventKeyICalendar: String = ""
    var periodEventKeyGoogleCalendar: String = ""
    var periodEventKeyICalendar: String = ""
    var periodKey: String = ""

    // Time period for which calendar events have been synced
    var calendarSyncPeriod: String = ""

    constructor() : super() {}

    /**
     * Field order here must mirror writeToParcel: six sync strings, then channel list, type,
     * created time and _id. A new field has to go in the same position on both sides, or every
     * later read shifts.
     */
    constructor(parcel: Parcel) : this() {
        fertileEventKeyGoogleCalendar = parcel.readString() ?: ""
        fertileEventKeyICalendar = parcel.readString() ?: ""
        periodEventKeyGoogleCalendar = parcel.readString() ?: ""
        periodEventKeyICalendar = parcel.readString() ?: ""
        periodKey = parcel.readString() ?: ""
        calendarSyncPeriod = parcel.readString() ?: ""
        // These are base fields read directly rather than through super(parcel), so any change to
        // BaseModel's layout must be repeated here.
        parcel.readStringList(cblChannel)
        type = parcel.readString() ?: ""
        createdDate = Date(parcel.readLong())
        _id = parcel.readString() ?: ""
    }

    /**
     * Writes the base fields itself instead of calling super, keeping the exact layout the parcel
     * constructor expects.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fertileEventKeyGoogleCalendar)
        parcel.writeString(fertileEventKeyICalendar)
        parcel.writeString(periodEventKeyGoogleCalendar)
        parcel.writeString(periodEventKeyICalendar)
        parcel.writeString(periodKey)
        parcel.writeString(calendarSyncPeriod)
        parcel.writeStringList(cblChannel)
        parcel.writeString(type)
        parcel.writeLong(createdDate.time)
        parcel.writeString(_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun docType(): String {
        // Stored in type by the base constructor and used to tell sync records apart from other
        // document kinds.
        return "DOC_TYPE_CALENDAR_SYNC"
    }

    companion object {
        val TAG = CalendarSync::class.java.simpleName

        @JvmField
        val CREATOR: Parcelable.Creator<CalendarSync> = object : Parcelable.Creator<CalendarSync> {
            override fun newArray(size: Int): Array<CalendarSync?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): CalendarSync {
                return CalendarSync(source)
            }

        }
    }
}
