/*
 * Holds one pregnancy as a document of type DOC_TYPE_PREGNANCY that can travel through a Parcel.
 * Start and due dates are held twice, as key strings and as nullable Date fields. Only the Date
 * fields feed retrieveStart and retrieveEnd, and nothing here keeps the two forms in agreement.
 */
package com.cg.android.ptracker.model

import android.os.Parcel
import android.os.Parcelable

import com.cg.android.ptracker.interfaces.DateRange

import java.util.Date

class Pregnancy : BaseModel, DateRange {

    var startDateKey: String = ""

    var dueDateKey: String = ""

    var dueDate: Date? = null
    var startDate: Date? = null

    constructor()

    /**
     * A null date is written as 0 and read back as Date(0), the epoch instant, so after a round
     * trip dueDate and startDate are never null.
     */
    constructor(parcel: Parcel) : this() {
        dueDate = Date(parcel.readLong())
        startDate = Date(parcel.readLong())
        startDateKey = parcel.readString() ?: ""
        dueDateKey = parcel.readString() ?: ""
        parcel.readStringList(cblChannel)
        type = parcel.readString() ?: ""
        createdDate = Date(parcel.readLong())
        _id = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(dueDate?.time ?: 0)
        parcel.writeLong(startDate?.time ?: 0)
        parcel.writeString(startDateKey)
        parcel.writeString(dueDateKey)
        parcel.writeStringList(cblChannel)
        parcel.writeString(type)
        parcel.writeLong(createdDate.time)
        parcel.writeString(_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun docType(): String {
        return "DOC_TYPE_PREGNANCY"
    }

    override fun retrieveStart(): Date {
        // This throws NullPointerException if startDate was never set, and retrieveEnd does the
        // same for dueDate.
        return startDate!!
    }

    override fun retrieveEnd(): Date {
        return dueDate!!
    }

    override fun toString(): String {
        // dueDateKey is printed under the label endDate.
        return String.format("pregnancy - %s\nstartDate: %s\n endDate: %s", _id, startDateKey, dueDateKey)
    }

    companion object {
        val TAG = Pregnancy::class.java.simpleName

        @JvmField
        val CREATOR: Parcelable.Creator<Pregnancy> = object : Parcelable.Creator<Pregnancy> {
            override fun newArray(size: Int): Array<Pregnancy?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): Pregnancy {
                return Pregnancy(source)
            }
        }
    }

}
