/*
 * Represents a photo document that carries a date and two in-memory bitmaps, a thumbnail and a
 * full-size image. Both bitmaps are marked JsonIgnore, so they stay out of the JSON mapping.
 * Through a Parcel only the two bitmaps are written and then read back, in the same order.
 */
package com.cg.android.ptracker.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnore

import java.util.Date

class DailyEntryPhoto() : BaseModel() {

    /**
     * The default is the moment the object is constructed.
     */
    var date: Date = Date()

    @JsonIgnore
    var thumbnailBitmap: Bitmap? = null

    @JsonIgnore
    var fullBitmap: Bitmap? = null

    companion object {
      /**
       * Constant keys for the thumbnail and full-size attachment data.
       */
      const  val THUMBNAIL_ATTACHMENT = "thumbData"
       const val FULL_ATTACHMENT = "fullData"
        val TAG: String = DailyEntryPhoto::class.java.simpleName

        @JvmField
        val CREATOR: Parcelable.Creator<DailyEntryPhoto> = object : Parcelable.Creator<DailyEntryPhoto> {
            override fun createFromParcel(parcel: Parcel): DailyEntryPhoto? {
                return DailyEntryPhoto(parcel)
            }

            override fun newArray(size: Int): Array<DailyEntryPhoto?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Parcelable Implementation
    constructor(parcel: Parcel) : this() {
        // Bitmap is Parcelable, and a bitmap written as null is read back as null, so either image
        // may be absent. The thumbnail must be read before the full image to match writeToParcel.
        thumbnailBitmap = parcel.readParcelable(Bitmap::class.java.classLoader)
        fullBitmap = parcel.readParcelable(Bitmap::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(thumbnailBitmap, flags)
        parcel.writeParcelable(fullBitmap, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun docType(): String {
        return "DOC_TYPE_DAILY_ENTRY_PHOTO"
    }
}
