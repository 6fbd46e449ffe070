/*
 * Describes a mood option as a Parcelable BaseModel: its display name, icon name, original name,
 * custom and show numbers, and the ids of the daily entries that use it. The parcel order follows
 * neither the declaration order nor the name order. It is custom first, then iconName, moodName,
 * originalName, show, the entry list and the inherited cblChannel, type, createdDate and _id.
 * writeToParcel and the parcel constructor must keep this same sequence, or values land in the
 * wrong fields.
 */
package com.cg.android.ptracker.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

class Mood() : BaseModel() {

    var moodName : String = ""
    var iconName : String = ""
    var custom : Number = 0
    var originalName : String = ""
    var show : Number = 0
    var moodDailyEntry : MutableList<String> = mutableListOf()

    constructor(parcel: Parcel) : this() {
        // custom and show cross the parcel as Int via toInt(), so a stored 1.0 comes back as Int
        // 1.
        custom = parcel.readInt()
        iconName = parcel.readString() ?: ""
        moodName = parcel.readString() ?: ""
        originalName = parcel.readString() ?: ""
        show = parcel.readInt()
        // readStringList writes into the existing list rather than replacing it.
        parcel.readStringList(moodDailyEntry)
        parcel.readStringList(cblChannel)
        type = parcel.readString() ?: ""
        createdDate = Date(parcel.readLong())
        _id = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.custom.toInt())
        parcel.writeString(iconName)
        parcel.writeString(moodName)
        parcel.writeString(originalName)
        parcel.writeInt(this.show.toInt())
        parcel.writeStringList(moodDailyEntry)
        parcel.writeStringList(cblChannel)
        parcel.writeString(type)
        parcel.writeLong(createdDate.time)
        parcel.writeString(_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun docType(): String = "DOC_TYPE_MOOD"

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<Mood> = object : Parcelable.Creator<Mood> {
            override fun createFromParcel(parcel: Parcel): Mood {
                return Mood(parcel)
            }

            override fun newArray(size: Int): Array<Mood?> {
                return arrayOfNulls(size)
            }
        }

        val TAG : String = Mood::class.java.simpleName
    }
}
