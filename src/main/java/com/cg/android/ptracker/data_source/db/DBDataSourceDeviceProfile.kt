/*
 * Loads device profile documents from the Couchbase Lite database and maps them into DeviceProfile
 * objects. A view lists every device profile that markDeleted does not flag, keyed by document id.
 * getAllDeviceProfileItems runs that view and maps each row through deviceProfileMapper, and
 * getDeviceProfileItemFromId maps a single document fetched by id. The mapper fills the shared
 * base fields first and then the device and location fields.
 */
package com.cg.android.ptracker.data_source.db

import com.cg.android.ptracker.model.DeviceProfile
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Query

import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * There is one instance at most: the first getInstance call fixes both collaborators, and later
 * calls ignore their arguments.
 */
class DBDataSourceDeviceProfile private constructor(var dbDataSource: DBDataSource, var couchbaseManager: CouchbaseManager) {

    companion object {

        private var ourInstance: DBDataSourceDeviceProfile? = null

        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager): DBDataSourceDeviceProfile {
            if (ourInstance == null) {
                ourInstance = DBDataSourceDeviceProfile(dbDataSource, couchbaseManager)
            }
            return ourInstance!!
        }
    }

    private val allDeviceProfileQuery: Query
        get() {
            val view = couchbaseManager.getView("allDeviceProfileQuery")
            if (view.map == null) {
                // Emits device profile documents for which markDeleted returns false, keyed by
                // "_id"; the version string passed to setMap must change for Couchbase Lite to
                // rebuild this index after the map logic changes.
                view.setMap({ document, emitter ->
                    val type = document["type"] as String
                    if ("DOC_TYPE_DEVICE_PROFILE" == type) {
                        if (!couchbaseManager.markDeleted(document)) {
                            emitter.emit(document["_id"], document)
                        }
                    }
                }, "1")
            }
            return view.createQuery()
        }

    //****************************************************************
    // CRUD calls
    //****************************************************************

    fun getAllDeviceProfileItems(): ArrayList<DeviceProfile> {
        // No key range is set, so every indexed profile is returned in _id order; failures inside
        // the try are printed and leave a partial or empty list.
        val query = allDeviceProfileQuery
        val resultList = ArrayList<DeviceProfile>()
        try {
            val enumerator = query.run()
            if (enumerator.count > 0) {
                val sdf1 = SLUtils.newDateStringConverter
                while (enumerator.hasNext()) {
                    val row = enumerator.next()
                    val document = row.document
                    resultList.add(deviceProfileMapper(sdf1, document))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return resultList
    }

    fun createNewDeviceProfileItem(): DeviceProfile {
        return DeviceProfile()
    }

    /**
     * The caller supplies the date formatter here, and it is used for both the base fields and
     * lastUsed; lookup errors are not caught.
     */
    fun getDeviceProfileItemFromId(sdf: SimpleDateFormat, id: String): DeviceProfile {
        val document = couchbaseManager.getDocumentForId(id)
        return deviceProfileMapper(sdf, document)
    }

    //****************************************************************
    // Mappers
    //****************************************************************

    fun createDeviceProfile(): DeviceProfile {
        // Builds the default object that deviceProfileMapper fills; it returns the same kind of
        // fresh instance as createNewDeviceProfileItem.
        return DeviceProfile()
    }

    fun deviceProfileMapper(sdf: SimpleDateFormat, document: Document): DeviceProfile {
        val deviceProfile = createDeviceProfile()
        // Common base fields are set first with the same formatter, and the lines below then add
        // the profile-specific ones.
        DBDataSource.baseModelMapper(sdf, deviceProfile, document)

        // With null properties an empty map stands in, so every key below is absent and the parse
        // helpers receive null instead of the code dereferencing null.
        val properties = if (document.properties == null) HashMap<String, Any>() else document.properties

        deviceProfile.adId = SLUtils.parseString(properties["adId"])

        deviceProfile.vendorId = SLUtils.parseString(properties["vendorId"])

        deviceProfile.deviceModel = SLUtils.parseString(properties["deviceModel"])

        deviceProfile.deviceName = SLUtils.parseString(properties["deviceName"])

        deviceProfile.deviceOS = SLUtils.parseString(properties["deviceOS"])

        deviceProfile.deviceOSVersion = SLUtils.parseString(properties["deviceOSVersion"])

        // lastUsed is stored as a string and parsed with the supplied formatter, so it must follow
        // that formatter's pattern.
        val strLastUsed = properties["lastUsed"] as String
        deviceProfile.lastUsed = SLUtils.convertFromDateString(sdf, strLastUsed)

        deviceProfile.locationAccessStatus = SLUtils.parseString(properties["locationAccessStatus"])

        // Latitude and longitude go through parseNumber, while the remaining location fields are
        // kept as strings.
        deviceProfile.locationLatitude = SLUtils.parseNumber(properties["locationLatitude"])

        deviceProfile.locationLongitude = SLUtils.parseNumber(properties["locationLongitude"])

        deviceProfile.locationCountry = SLUtils.parseString(properties["locationCountry"])

        deviceProfile.locationState = SLUtils.parseString(properties["locationState"])

        deviceProfile.locationCity = SLUtils.parseString(properties["locationCity"])

        deviceProfile.locationZip = SLUtils.parseString(properties["locationZip"])

        return deviceProfile
    }
}
