/*
 * Models a named medication and the ids of the daily entries that reference it. It is parcelled in
 * this order: name, entry list, then the inherited cblChannel, type, createdDate and _id. The
 * parcel constructor must read in the same order that writeToParcel writes.
 */
package com.cg.android.ptracker.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import java.util.Date

class Medication() : BaseModel() {

    var medicationName : String = ""
    var medicationDailyEntries : MutableList<String> = mutableListOf()

    /**
     * UI selection state: Jackson ignores it and it is not parcelled, so a restored copy is always
     * unselected.
     */
    @JsonIgnore
    var isSelected: Boolean = false

    constructor(parcel: Parcel) : this() {
        medicationName = parcel.readString() ?: ""
        // readStringList fills the existing list rather than replacing it.
        parcel.readStringList(medicationDailyEntries)
        parcel.readStringList(cblChannel)
        type = parcel.readString() ?: ""
        createdDate = Date(parcel.readLong())
        _id = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(medicationName)
        parcel.writeStringList(medicationDailyEntries)
        parcel.writeStringList(cblChannel)
        parcel.writeString(type)
        parcel.writeLong(createdDate.time)
        parcel.writeString(_id)
    }

    companion object {

        @JvmField
        val CREATOR : Parcelable.Creator<Medication> = object : Parcelable.Creator<Medication> {
            override fun createFromParcel(parcel: Parcel): Medication {
                return Medication(parcel)
            }

            override fun newArray(size: Int): Array<Medication?> {
                return arrayOfNulls(size)
            }
        }

        val TAG : String = Medication::class.java.simpleName
    }

    override fun toString(): String {
        // Produces two lines: _id "m1" and name "Ibuprofen" give "Medication - m1" followed by
        // "name: Ibuprofen".
        return String.format("Medication - %s\nname: %s", _id, medicationName)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun docType(): String = "DOC_TYPE_MEDICATION"
}
