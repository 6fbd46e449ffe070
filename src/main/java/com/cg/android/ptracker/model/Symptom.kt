/*
 * Holds one symptom as a document of type DOC_TYPE_SYMPTOM and passes it through a Parcel. The
 * flags custom and show are stored as numbers where 1 means true, and toString turns them into
 * booleans. The Parcel constructor reads createdDate first and _id last, mirroring writeToParcel
 * field by field.
 */
package com.cg.android.ptracker.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Date

class Symptom : BaseModel {

    var custom: Number = 0

    var iconName: String = ""

    var originalName: String = ""

    /**
     * Whether this symptom is enabled; 1 means enabled.
     */
    var show: Number = 0

    var symptomName: String = ""

    var symptomUserSetting: String = ""

    constructor()

    override fun toString(): String {
        // Any value other than 1, such as 0 or 2, prints as false for custom and enabled.
        return String.format(
            "\nSymptom - %s\ncustom: %s\nenabled: %s\nsymptomName: %s\noriginalName: %s\niconName:%s",
            _id, custom == 1, show == 1, symptomName, originalName, iconName
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun docType(): String {
        return "DOC_TYPE_SYMPTOM"
    }

    /**
     * Reads must keep the write order exactly. Swapping two of the string reads would load one
     * field's text into another without any error, since all of them are plain strings.
     */
    constructor(parcel: Parcel) : this() {
        createdDate = Date(parcel.readLong())
        custom = parcel.readInt()
        iconName = parcel.readString() ?: ""
        originalName = parcel.readString() ?: ""
        show = parcel.readInt()
        symptomName = parcel.readString() ?: ""
        symptomUserSetting = parcel.readString() ?: ""
        parcel.readStringList(cblChannel)
        type = parcel.readString() ?: ""
        _id = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This side must stay in step with the Parcel constructor above, field for field.
        parcel.writeLong(createdDate.time)
        parcel.writeInt(custom.toInt())
        parcel.writeString(iconName)
        parcel.writeString(originalName)
        parcel.writeInt(show.toInt())
        parcel.writeString(symptomName)
        parcel.writeString(symptomUserSetting)
        parcel.writeStringList(cblChannel)
        parcel.writeString(type)
        parcel.writeString(_id)
    }

    companion object {
        val TAG = Symptom::class.java.simpleName

        @JvmField
        val CREATOR: Parcelable.Creator<Symptom> = object : Parcelable.Creator<Symptom> {
            override fun newArray(size: Int): Array<Symptom?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): Symptom {
                return Symptom(source)
            }
        }

        val NUMBER_OF_CUSTOM_SYMPTOMS = 32
    }
}
