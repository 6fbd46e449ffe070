/*
 * Holds a reminder setting as a document of type DOC_TYPE_REMINDER and copies it through a Parcel.
 * A new instance gets a default time of today at 08:00 from getInitialDate, and the Parcel
 * constructor then replaces it with the written time. Reading follows the same order as
 * writeToParcel, with the inherited type, createdDate and _id last.
 */
package com.cg.android.ptracker.model

import android.os.Parcel
import android.os.Parcelable

import com.cg.android.ptracker.setHour
import com.cg.android.ptracker.setMinute

import java.util.Date
import java.util.GregorianCalendar

class Reminder : BaseModel {

    var title: String = ""

    var daysBefore: Number = 3

    var enableReminder: Number = 0

    var repeatType: Number = 0

    /**
     * This is evaluated during construction by a private method that uses only the current clock,
     * not other fields.
     */
    var time: Date = getInitialDate()

    var reminderType: Number = 0

    constructor()

    override fun toString(): String {
        return String.format(
            "\nReminder - %s\ntitle: %s\ndaysBefore: %d\nenableReminder: %s\nrepeatType: %d\ntime: %s\nreminderType: %d",
            _id, title, daysBefore, enableReminder, repeatType, time, reminderType
        )
    }

    /**
     * It starts from the current date and time and changes only what setHour and setMinute change.
     * The day is therefore the one on which the Reminder is created.
     */
    private fun getInitialDate(): Date {
        val nowDate = Date()
        val calendar = GregorianCalendar()
        calendar.time = nowDate
        calendar.setHour(8) //Set initial time to 8 am: 08:00
        calendar.setMinute(0)
        return calendar.time
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(daysBefore.toInt())
        parcel.writeInt(enableReminder.toInt())
        parcel.writeInt(repeatType.toInt())
        // The time is written as epoch milliseconds, so the exact instant survives the round trip.
        parcel.writeLong(time.time)
        parcel.writeString(title)
        parcel.writeInt(reminderType.toInt())
        parcel.writeStringList(cblChannel)
        parcel.writeString(type)
        parcel.writeLong(createdDate.time)
        parcel.writeString(_id)
    }

    override fun docType(): String {
        return "DOC_TYPE_REMINDER"
    }

    /**
     * Numeric fields come back as Int whatever Number type was set before writing.
     */
    constructor(parcel: Parcel) : this() {
        daysBefore = parcel.readInt()
        enableReminder = parcel.readInt()
        repeatType = parcel.readInt()
        time = Date(parcel.readLong())
        title = parcel.readString() ?: ""
        reminderType = parcel.readInt()
        parcel.readStringList(cblChannel)
        type = parcel.readString() ?: ""
        createdDate = Date(parcel.readLong())
        _id = parcel.readString() ?: ""
    }

    companion object {
        val TAG = Reminder::class.java.simpleName

        @JvmField
        val CREATOR: Parcelable.Creator<Reminder> = object : Parcelable.Creator<Reminder> {
            override fun newArray(size: Int): Array<Reminder?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): Reminder {
                return Reminder(source)
            }
        }
    }
}
