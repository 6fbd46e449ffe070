/*
 * Holds one weather reading (type name, numeric code, location, Fahrenheit and Celsius text, date
 * and an optional icon bitmap) as a BaseModel that can be passed between Android components as a
 * Parcelable. The parcel constructor and writeToParcel must handle the same fields in the same
 * order, and CREATOR sends parcel restoration to that constructor.
 */
package com.cg.android.ptracker.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import java.util.Date

class DailyEntryWeather(): BaseModel() {

    var weatherTypeName : String = ""
    var weatherCode : Number = 0
    var location : String = ""
    var tempF : String = ""
    var tempC : String = ""
    var date : Date = Date()

    /**
     * Jackson skips the bitmap, so it travels only through the parcel.
     */
    @JsonIgnore
    var iconBitmap : Bitmap? = null


    constructor(parcel: Parcel) : this(
    ) {
        weatherTypeName = parcel.readString() ?: ""
        // The code crosses the parcel as an Int: a stored 3.7 is written by toInt() as 3 and comes
        // back as Int 3.
        weatherCode = parcel.readInt()
        location = parcel.readString() ?: ""
        tempF = parcel.readString() ?: ""
        tempC = parcel.readString() ?: ""
        iconBitmap = parcel.readParcelable(Bitmap::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(weatherTypeName)
        parcel.writeInt(this.weatherCode.toInt())
        parcel.writeString(location)
        parcel.writeString(tempF)
        parcel.writeString(tempC)
        parcel.writeParcelable(iconBitmap, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun docType(): String = "DOC_TYPE_DAILY_ENTRY_WEATHER"


    companion object {
        const val ICON_ATTACHMENT : String = "thumbData"

        @JvmField
        val CREATOR : Parcelable.Creator<DailyEntryWeather> = object : Parcelable.Creator<DailyEntryWeather> {
            override fun createFromParcel(parcel: Parcel): DailyEntryWeather {
                return DailyEntryWeather(parcel)
            }

            override fun newArray(size: Int): Array<DailyEntryWeather?> {
                return arrayOfNulls(size)
            }
        }

        val TAG : String = DailyEntryWeather::class.java.simpleName
    }
}
