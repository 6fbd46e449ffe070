/*
 * Maps calendar sync setting documents from Couchbase Lite into CalendarSyncSetting models,
 * exposing the query and the full list as computed properties rather than functions. Reading
 * allCalendarSyncSettingItems evaluates the private query property, which installs the view map on
 * first use. It then runs the query and feeds each row's document through
 * calendarSyncSettingMapper with one formatter. getCalendarSyncSettingItemFromId maps a single
 * document using a caller-supplied formatter, and the companion holds one shared instance.
 */
package com.cg.android.ptracker.data_source.db

import com.cg.android.ptracker.model.CalendarSyncSetting
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Emitter
import com.couchbase.lite.Mapper
import com.couchbase.lite.Query

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap

class DBDataSourceCalendarSyncSetting private constructor(var dbDataSource: DBDataSource, var couchbaseManager: CouchbaseManager) {

    /**
     * This is a getter, so every access calls getView and createQuery again and hands back a fresh
     * Query.
     */
    private val allCalendarSyncSettingListQuery: Query
        get() {
            val view = couchbaseManager.getView("allCalendarSyncSettingListQuery")
            if (view.map == null) {
                // Like the selection and sync views, this map skips setting documents marked
                // deleted. Its version is "3"; change it
                // whenever the map body changes so Couchbase Lite rebuilds the index.
                view.setMap(object : Mapper {
                    override fun map(document: Map<String, Any>, emitter: Emitter) {
                        val typeValue = document["type"] as String
                        // The type check and the markDeleted check are joined in one condition,
                        // and rows are keyed by _id, so results come back in id order.
                        if ("DOC_TYPE_CALENDAR_SYNC_SETTING" == typeValue && !couchbaseManager.markDeleted(document)) {
                            emitter.emit(document["_id"], document)
                        }
                    }
                }, "3")
            }
            return view.createQuery()
        }

    /**
     * Every read runs the query again and nothing is cached, so two reads can differ if documents
     * changed between them.
     */
    val allCalendarSyncSettingItems: List<CalendarSyncSetting>
        get() {
            val allCalendarSyncSettingListQuery = allCalendarSyncSettingListQuery
            val calendarSyncSettingItems = ArrayList<CalendarSyncSetting>()
            try {
                val calendarSyncSettingQueryEnum = allCalendarSyncSettingListQuery.run()
                // An empty result skips creating the formatter and returns an empty list. Any
                // exception is printed, and the list built so far is returned.
                if (calendarSyncSettingQueryEnum.count > 0) {
                    val sdf = SLUtils.newDateStringConverter
                    while (calendarSyncSettingQueryEnum.hasNext()) {
                        val calendarSyncSettingQueryRows = calendarSyncSettingQueryEnum.next()
                        val calendarSyncSettingQueryDocument = calendarSyncSettingQueryRows.document
                        calendarSyncSettingItems.add(calendarSyncSettingMapper(sdf, calendarSyncSettingQueryDocument))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return calendarSyncSettingItems
        }

    fun createNewCalendarSyncSettingItem(): CalendarSyncSetting {
        return CalendarSyncSetting()
    }

    fun getCalendarSyncSettingItemFromId(sdf: SimpleDateFormat, id: String): CalendarSyncSetting {
        val doc = couchbaseManager.getDocumentForId(id)
        return calendarSyncSettingMapper(sdf, doc)
    }

    /**
     * Follows the same pattern as the other mappers: baseModelMapper fills the shared fields, then
     * four string fields and two numeric fields are read from the properties.
     */
    fun calendarSyncSettingMapper(sdf: SimpleDateFormat, document: Document): CalendarSyncSetting {
        val calendarSyncSetting = createNewCalendarSyncSettingItem()
        DBDataSource.baseModelMapper(sdf, calendarSyncSetting, document)
        val calendarSyncSettingQueryPropertiesRaw = document.properties
        // Missing properties fall back to an empty map, so each parse call receives null.
        val calendarSyncSettingQueryProperties = calendarSyncSettingQueryPropertiesRaw
                ?: HashMap<String, Any>()
        calendarSyncSetting.calendarIdentifier = SLUtils.parseString(calendarSyncSettingQueryProperties["calendarIdentifier"])
        calendarSyncSetting.fertileTitle = SLUtils.parseString(calendarSyncSettingQueryProperties["fertileTitle"])
        calendarSyncSetting.periodTitle = SLUtils.parseString(calendarSyncSettingQueryProperties["periodTitle"])
        calendarSyncSetting.calendarSyncSettingUserSetting = SLUtils.parseString(calendarSyncSettingQueryProperties["calendarSyncSettingUserSetting"])
        // sync and syncType are read with parseNumber, so how a null or non-numeric value turns
        // out is decided inside that helper.
        calendarSyncSetting.sync = SLUtils.parseNumber(calendarSyncSettingQueryProperties["sync"])
        calendarSyncSetting.syncType = SLUtils.parseNumber(calendarSyncSettingQueryProperties["syncType"])


        return calendarSyncSetting
    }

    companion object {
        /**
         * This field is public and mutable, so setting it to null makes the next getInstance build
         * a new instance with the arguments given then.
         */
        var ourInstance: DBDataSourceCalendarSyncSetting? = null


        /**
         * Returns the stored instance when one exists, whatever arguments are passed.
         */
        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager): DBDataSourceCalendarSyncSetting {
            if (ourInstance == null) {
                ourInstance = DBDataSourceCalendarSyncSetting(dbDataSource, couchbaseManager)
            }

            return ourInstance!!
        }
    }
}
