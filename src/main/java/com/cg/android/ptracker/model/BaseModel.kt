package com.cg.android.ptracker.model

import android.os.Parcel
import android.os.Parcelable
import com.couchbase.lite.UnsavedRevision
import java.util.ArrayList
import java.util.Date

abstract class BaseModel : Parcelable {

    //Access control
    var cblChannel: MutableList<String> = ArrayList()
    var type: String = ""
    var createdDate: Date = Date()

    //The Couchbase Lite doc _id (not the id field in a document)
    var _id: String = ""


    /**
     * This is called from the base constructor before subclass field initializers run. It must
     * return a constant and not read subclass state.
     */
    abstract fun docType(): String

    /**
     * Base constructor used for each basic and derived models required fields
     */
    constructor() {
        // Required fields
        //Each model has it's own unique type field. Not related to the _id field which is automatically created by Couchbase
        type = docType()
    }

    /**
     * The read order must match writeToParcel exactly: channel list, type, created time, then _id.
     */
    constructor(parcel: Parcel) {
        // Reads into the list created by the field initializer.
        parcel.readStringList(cblChannel)
        type = parcel.readString() ?: ""
        createdDate = Date(parcel.readLong())
        _id = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(cblChannel)
        parcel.writeString(type)
        parcel.writeLong(createdDate.time)
        parcel.writeString(_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        val TAG = CalendarSync::class.java.simpleName

        val ATTACHMENT_IMAGE_NAME = "imageData"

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

    /**
     * No-op by default. Subclasses override it to adjust a revision before saving.
     */
    open fun checkForNulls(unsavedRevision: UnsavedRevision) {}
}
