/*
 * Records a module's name, its position and a related user-setting string as a BaseModel. It is
 * parcelled as name, order and setting, then the inherited cblChannel, type, createdDate and _id.
 * The parcel constructor reads in the same order that writeToParcel writes, and CREATOR builds
 * instances from a parcel.
 */
package com.cg.android.ptracker.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

class ModuleOrdering() : BaseModel() {

    var moduleName : String = ""
    var order : Number = 0
    var moduleOrderingUserSetting : String = ""

    constructor(parcel: Parcel) : this() {
        moduleName = parcel.readString() ?: ""
        // order crosses the parcel as an Int, so a Double 2.9 is written by toInt() as 2 and
        // restored as Int 2.
        order = parcel.readInt()
        moduleOrderingUserSetting = parcel.readString() ?: ""
        // Fills the existing cblChannel list in place.
        parcel.readStringList(cblChannel)
        type = parcel.readString() ?: ""
        createdDate = Date(parcel.readLong())
        _id = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(moduleName)
        parcel.writeInt(order.toInt())
        parcel.writeString(moduleOrderingUserSetting)
        parcel.writeStringList(cblChannel)
        parcel.writeString(type)
        parcel.writeLong(createdDate.time)
        parcel.writeString(_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun docType(): String = "DOC_TYPE_MODULE_ORDERING"

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<ModuleOrdering> = object : Parcelable.Creator<ModuleOrdering> {
            override fun createFromParcel(parcel: Parcel): ModuleOrdering {
                return ModuleOrdering(parcel)
            }

            override fun newArray(size: Int): Array<ModuleOrdering?> {
                return arrayOfNulls(size)
            }
        }

        val TAG : String = ModuleOrdering::class.java.simpleName
    }

}
