/*
 * Loads calendar sync documents from Couchbase Lite and maps them into CalendarSync models made of
 * string properties. getAllCalendarSyncItems runs the view query built by
 * getAllCalendarSyncListQuery and maps each row's document through calendarSyncMapper, sharing one
 * formatter across rows. getCalendarSyncItemFromId maps a single document by id with a formatter
 * the caller supplies. The companion keeps one process-wide instance.
 */
package com.cg.android.ptracker.data_source.db

import com.cg.android.ptracker.model.CalendarSync
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Emitter
import com.couchbase.lite.Mapper
import com.couchbase.lite.Query

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap

class DBDataSourceCalendarSync private constructor(var dbDataSource: DBDataSource, var couchbaseManager: CouchbaseManager) {

    /**
     * This is public, so other code can take this query and run or adjust it itself. Rows are
     * keyed by document _id, so they come back in id order.
     */
    fun getAllCalendarSyncListQuery(): Query {
        val view = couchbaseManager.getView("allCalendarSyncListQuery")
        // The first call on a view without a map installs it. Documents whose type is not
        // DOC_TYPE_CALENDAR_SYNC, or for which markDeleted returns true, are left out of the
        // index.
        if (view.map == null) {
            view.setMap(object : Mapper {
                override fun map(document: Map<String, Any>, emitter: Emitter) {
                    val typeValue = document["type"] as String
                    if ("DOC_TYPE_CALENDAR_SYNC" == typeValue) {
                        if (!couchbaseManager.markDeleted(document)) {
                            emitter.emit(document["_id"], document)
                        }
                    }
                }
            }, "1")
        }
        return view.createQuery()
    }

    /**
     * Gives an empty list when the view has no rows. On an exception it prints the trace and
     * returns the items mapped before the exception was thrown.
     */
    fun getAllCalendarSyncItems(): List<CalendarSync> {
        val allCalendarSyncListQuery = getAllCalendarSyncListQuery()
        val calendarSyncItems = ArrayList<CalendarSync>()
        try {
            val calendarSyncQueryEnum = allCalendarSyncListQuery.run()
            if (calendarSyncQueryEnum.count > 0) {
                val sdf = SLUtils.newDateStringConverter
                while (calendarSyncQueryEnum.hasNext()) {
                    val calendarSyncQueryRows = calendarSyncQueryEnum.next()
                    val calendarSyncQueryDocument = calendarSyncQueryRows.document
                    calendarSyncItems.add(calendarSyncMapper(sdf, calendarSyncQueryDocument))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return calendarSyncItems
    }

    fun createNewCalendarSyncItem(): CalendarSync {
        return CalendarSync()
    }

    /**
     * The caller supplies the formatter, which lets a loop over many ids share one instance.
     */
    fun getCalendarSyncItemFromId(sdf: SimpleDateFormat, id: String): CalendarSync {
        val doc = couchbaseManager.getDocumentForId(id)
        return calendarSyncMapper(sdf, doc)
    }

    /**
     * Runs baseModelMapper for the shared model fields and then copies six string properties. With
     * null properties, each of them is parsed from null.
     */
    fun calendarSyncMapper(sdf: SimpleDateFormat, document: Document): CalendarSync {
        val calendarSync = createNewCalendarSyncItem()
        DBDataSource.baseModelMapper(sdf, calendarSync, document)
        val calendarSyncQueryPropertiesRaw = document.properties
        val calendarSyncQueryProperties = calendarSyncQueryPropertiesRaw
                ?: HashMap<String, Any>()
        calendarSync.fertileEventKeyGoogleCalendar = SLUtils.parseString(calendarSyncQueryProperties["fertileEventKeyGoogleCalendar"])
        calendarSync.fertileEventKeyICalendar = SLUtils.parseString(calendarSyncQueryProperties["fertileEventKeyICalendar"])
        calendarSync.periodEventKeyGoogleCalendar = SLUtils.parseString(calendarSyncQueryProperties["periodEventKeyGoogleCalendar"])
        calendarSync.periodEventKeyICalendar = SLUtils.parseString(calendarSyncQueryProperties["periodEventKeyICalendar"])
        calendarSync.periodKey = SLUtils.parseString(calendarSyncQueryProperties["periodKey"])
        calendarSync.calendarSyncPeriod = SLUtils.parseString(calendarSyncQueryProperties["calendarSyncPeriod"])

        return calendarSync
    }

    companion object {
        /**
         * Unlike the selection source, this field is public. Outside code can read it, or reset it
         * to null so the next getInstance builds a fresh instance.
         */
        var ourInstance: DBDataSourceCalendarSync? = null


        /**
         * Once an instance exists, the arguments are ignored.
         */
        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager): DBDataSourceCalendarSync {
            if (ourInstance == null) {
                ourInstance = DBDataSourceCalendarSync(dbDataSource, couchbaseManager)
            }

            return ourInstance!!
        }
    }
}
