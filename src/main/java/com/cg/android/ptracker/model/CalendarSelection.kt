/*
 * Holds a calendar selection (a type, a value and a user-setting string) as a model document
 * tagged DOC_TYPE_CALENDAR_SELECTION and lets it pass between Android components as a Parcelable.
 * The parcel constructor and writeToParcel must keep the same field order: this class's fields
 * first, then the BaseModel fields.
 */
package com.cg.android.ptracker.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 *
 * CalendarSelection is used to keep track of which calendars we are to use
 *
 */
class CalendarSelection : BaseModel {
    var selectionType: String = ""
    var selectionValue: String = ""
    var calendarSelectionUserSetting: String = ""

    constructor() : super() {}

    /**
     * Delegates to this(), so the base constructor first sets type from docType(); the value read
     * from the parcel then overwrites it. Reads must match writeToParcel field for field.
     */
    constructor(parcel: Parcel) : this() {
        selectionType = parcel.readString() ?: ""
        selectionValue = parcel.readString() ?: ""
        calendarSelectionUserSetting = parcel.readString() ?: ""
        parcel.readStringList(cblChannel)
        type = parcel.readString() ?: ""
        createdDate = Date(parcel.readLong())
        _id = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(selectionType)
        parcel.writeString(selectionValue)
        parcel.writeString(calendarSelectionUserSetting)
        parcel.writeStringList(cblChannel)
        parcel.writeString(type)
        parcel.writeLong(createdDate.time)
        parcel.writeString(_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun docType(): String {
        return "DOC_TYPE_CALENDAR_SELECTION"
    }

    companion object {
        val TAG = CalendarSelection::class.java.simpleName


        /**
         * Android's Parcelable machinery looks up this static CREATOR field to rebuild
         * CalendarSelection instances.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CalendarSelection> = object : Parcelable.Creator<CalendarSelection> {
            override fun newArray(size: Int): Array<CalendarSelection?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): CalendarSelection {
                return CalendarSelection(source)
            }

        }
    }

}
