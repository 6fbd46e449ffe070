/*
 * Reads user-setting documents from Couchbase Lite into UserSetting models. One view indexes
 * documents of the user-setting type, keyed by createdDate when present and by _id otherwise, and
 * every read builds a query from it. allUserSettingItems maps every row, while getUserSetting maps
 * only the first row and falls back to a fresh UserSetting when there is none or the query fails.
 * userSettingMapper fills the base fields through DBDataSource.baseModelMapper, then copies each
 * stored setting through SLUtils parsers.
 */
package com.cg.android.ptracker.data_source.db

import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Emitter
import com.couchbase.lite.Mapper
import com.couchbase.lite.Query
import java.text.SimpleDateFormat

class DBDataSourceUserSetting private constructor(var dbDataSource: DBDataSource, var couchbaseManager: CouchbaseManager) {

    private val allUserSettingQuery: Query
        get() {
            val view = couchbaseManager.getView("allUserSettingQuery")
            // The map is registered only when the view has none; its version string is "2", and
            // Couchbase Lite rebuilds the index when a view's version string changes.
            if (view.map == null) {
                view.setMap(object : Mapper {
                    override fun map(doc: Map<String, Any>?, emitter: Emitter) {
                        val type = doc?.get("type") as String
                        if ("DOC_TYPE_USER_SETTING" == type) {
                            if (!couchbaseManager.markDeleted(doc)) {
                                // The key decides row order: documents with createdDate sort by
                                // that value, and those without it fall back to their _id as the
                                // key.
                                if(doc.contains("createdDate"))
                                    emitter.emit(doc["createdDate"], doc)
                                else
                                    emitter.emit(doc["_id"], doc)
                            }
                        }
                    }
                }, "2")
            }

            return view.createQuery()
        }

    //Get All UserSetting list
    val allUserSettingItems: List<UserSetting>
        get() {
            val query = allUserSettingQuery
            val userSettingList = ArrayList<UserSetting>()
            try {
                val result = query.run()
                if (result.count > 0) {
                    // One date converter per run is reused for all rows, including the
                    // dailyReminderTime conversion in the mapper.
                    val sdf = SLUtils.newDateStringConverter
                    while (result.hasNext()) {
                        val document = result.next().document
                        userSettingList.add(userSettingMapper(sdf, document))
                    }
                }
            } catch (e: Exception) {
                // Exceptions are printed and swallowed, so callers get the rows mapped before the
                // failure, or an empty list.
                e.printStackTrace()
            }

            return userSettingList

        }
    //Get UserSetting
    fun getUserSetting(): UserSetting {
        val query = allUserSettingQuery
        try {
            val result = query.run()
            // Only the first row in key order is used, so when several setting documents exist,
            // the one whose key sorts first wins.
            if (result.hasNext()) {
                val sdf = SLUtils.newDateStringConverter
                val document = result.next().document
                return userSettingMapper(sdf, document)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached when the view has no rows or the query throws; the returned UserSetting is only
        // constructed here, not stored.
        return createNewUserSettingItem()
    }

    fun createNewUserSettingItem(): UserSetting {
        return UserSetting()
    }


    fun getUserSettingItemFromId(id: String): UserSetting {
        val sdf = SLUtils.newDateStringConverter
        val document = couchbaseManager.getDocumentForId(id)
        return userSettingMapper(sdf, document)
    }

    fun userSettingMapper(sdf: SimpleDateFormat, document: Document): UserSetting {
        val userSetting = createNewUserSettingItem()
        DBDataSource.baseModelMapper(sdf, userSetting, document)
        // Missing properties become an empty map, so every field below takes the parsers' result
        // for an absent value.
        val properties = document.properties ?: HashMap()

        userSetting.userName = SLUtils.parseString(properties["userName"])
        userSetting.userAge = SLUtils.parseString(properties["userAge"])
        userSetting.userZip = SLUtils.parseString(properties["userZip"])
        userSetting.dailyReminderCustomPhrase = SLUtils.parseString(properties["dailyReminderCustomPhrase"])
        userSetting.androidFontName = SLUtils.parseString(properties["androidFontName"])
        userSetting.musicTitle = SLUtils.parseString(properties["musicTitle"])

        // The reminder time is stored as a date string and parsed with the shared converter; `as?
        // String` turns a non-string value into null before conversion.
        userSetting.dailyReminderTime = SLUtils.convertFromDateString(sdf, properties["dailyReminderTime"] as? String)
        userSetting.passcode = SLUtils.parseString(properties["passcode"])
        userSetting.timeZone = SLUtils.parseString(properties["timeZone"])
        userSetting.themeName = SLUtils.parseString(properties["themeName"])

        // Numeric settings, flags and counts all go through parseNumber, in the same way as level
        // in the symptom-level mapper.
        userSetting.autoCycle = SLUtils.parseNumber(properties["autoCycle"])
        userSetting.autoDuration = SLUtils.parseNumber(properties["autoDuration"])
        userSetting.averageCycle = SLUtils.parseNumber(properties["averageCycle"])
        userSetting.averageDuration = SLUtils.parseNumber(properties["averageDuration"])
        userSetting.badgeEnable = SLUtils.parseNumber(properties["badgeEnable"])
        userSetting.dailyReminderCustomPhraseOff = SLUtils.parseNumber(properties["dailyReminderCustomPhraseOff"])
        userSetting.dailyReminderEnable = SLUtils.parseNumber(properties["dailyReminderEnable"])
        userSetting.defaultCycle = SLUtils.parseNumber(properties["defaultCycle"])
        userSetting.defaultDuration = SLUtils.parseNumber(properties["defaultDuration"])
        userSetting.healthKitEnabled = SLUtils.parseNumber(properties["healthKitEnabled"])
        userSetting.numOfPeriodsForAvg = SLUtils.parseNumber(properties["numOfPeriodsForAvg"])
        userSetting.ovulationDays = SLUtils.parseNumber(properties["ovulationDays"])
        userSetting.ovulationShow = SLUtils.parseNumber(properties["ovulationShow"])
        userSetting.passcodeEnable = SLUtils.parseNumber(properties["passcodeEnable"])
        userSetting.playOnDefault = SLUtils.parseNumber(properties["playOnDefault"])
        userSetting.pregnantMode = SLUtils.parseNumber(properties["pregnantMode"])
        userSetting.selectedMoodSet = SLUtils.parseNumber(properties["selectedMoodSet"])
        userSetting.selectedPeriodLog = SLUtils.parseNumber(properties["selectedPeriodLog"])
        userSetting.selectedReminder = SLUtils.parseNumber(properties["selectedReminder"])
        userSetting.temperatureType = SLUtils.parseNumber(properties["temperatureType"])
        userSetting.weightType = SLUtils.parseNumber(properties["weightType"])

        // A null parse result is replaced by a new empty ArrayList, so after mapping these five
        // list fields are never null and can be modified by callers.
        userSetting.calendarSelections = SLUtils.parseNullableStringList(properties["calendarSelections"])?.toMutableList() ?: ArrayList()
        userSetting.calendarSyncSettings = SLUtils.parseNullableStringList(properties["calendarSyncSettings"])?.toMutableList() ?: ArrayList()
        userSetting.moduleOrderings = SLUtils.parseNullableStringList(properties["moduleOrderings"])?.toMutableList() ?: ArrayList()
        userSetting.selectedSymptoms = SLUtils.parseNullableStringList(properties["selectedSymptoms"])?.toMutableList() ?: ArrayList()
        userSetting.vendorIds = SLUtils.parseNullableStringList(properties["vendorIds"])?.toMutableList() ?: ArrayList()
        return userSetting
    }

    companion object {
        private var instance: DBDataSourceUserSetting? = null      //For Singleton
        /**
         * Lazily creates the single instance on first call; later calls return it unchanged,
         * whatever arguments they pass.
         */
        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager): DBDataSourceUserSetting {
            if (instance == null) {
                instance = DBDataSourceUserSetting(dbDataSource, couchbaseManager)
            }
            return instance!!
        }

    }



}
