/*
 * Describes a device and its last known location as a BaseModel, and moves it across Android
 * component boundaries as a Parcelable. writeToParcel emits the fourteen own fields and then the
 * inherited cblChannel, type, createdDate and _id. The parcel constructor reads them back in
 * exactly that sequence, so adding or reordering a field means editing both methods alike. CREATOR
 * is what Android calls to rebuild an instance.
 */
package com.cg.android.ptracker.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

class DeviceProfile() : BaseModel() {

    var adId : String = ""
    var vendorId : String = ""
    var deviceModel : String = ""
    var deviceName : String = ""
    var deviceOS : String = ""
    var deviceOSVersion : String = ""
    var lastUsed : Date = Date()
    var locationAccessStatus : String = ""
    var locationLatitude : Number = 0
    var locationLongitude : Number = 0
    var locationCountry : String = ""
    var locationState : String = ""
    var locationCity : String = ""
    var locationZip : String = ""

    constructor(parcel: Parcel) : this() {
        // Null strings in the parcel become empty strings, which keeps every String field
        // non-null.
        adId = parcel.readString() ?: ""
        vendorId = parcel.readString() ?: ""
        deviceModel = parcel.readString() ?: ""
        deviceName = parcel.readString() ?: ""
        deviceOS = parcel.readString() ?: ""
        deviceOSVersion = parcel.readString() ?: ""
        // Dates cross as epoch milliseconds: a lastUsed with time 1000 is written as the long 1000
        // and rebuilt as Date(1000).
        lastUsed = Date(parcel.readLong())
        locationAccessStatus = parcel.readString() ?: ""
        // Coordinates come back as Double even if they were set as Int, so the default 0 is
        // written as 0.0 and read back as 0.0.
        locationLatitude = parcel.readDouble()
        locationLongitude = parcel.readDouble()
        locationCountry = parcel.readString() ?: ""
        locationState = parcel.readString() ?: ""
        locationCity = parcel.readString() ?: ""
        locationZip = parcel.readString() ?: ""
        // Parcel.readStringList fills the given cblChannel list in place rather than assigning a
        // new one.
        parcel.readStringList(cblChannel)
        type = parcel.readString() ?: ""
        createdDate = Date(parcel.readLong())
        _id = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adId)
        parcel.writeString(vendorId)
        parcel.writeString(deviceModel)
        parcel.writeString(deviceName)
        parcel.writeString(deviceOS)
        parcel.writeString(deviceOSVersion)
        parcel.writeLong(lastUsed.time)
        parcel.writeString(locationAccessStatus)
        parcel.writeDouble(locationLatitude.toDouble())
        parcel.writeDouble(locationLongitude.toDouble())
        parcel.writeString(locationCountry)
        parcel.writeString(locationState)
        parcel.writeString(locationCity)
        parcel.writeString(locationZip)
        parcel.writeStringList(cblChannel)
        parcel.writeString(type)
        parcel.writeLong(createdDate.time)
        parcel.writeString(_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun docType(): String = "DOC_TYPE_DEVICE_PROFILE"

    companion object {

        @JvmField
        val CREATOR : Parcelable.Creator<DeviceProfile> = object : Parcelable.Creator<DeviceProfile> {
            override fun createFromParcel(parcel: Parcel): DeviceProfile {
                return DeviceProfile(parcel)
            }

            override fun newArray(size: Int): Array<DeviceProfile?> {
                return arrayOfNulls(size)
            }
        }

        val TAG : String = DeviceProfile::class.java.simpleName
    }

}
