/*
 * Reads calendar selection documents from the Couchbase Lite store and turns them into
 * CalendarSelection models. The list path builds a view query, runs it, and passes each row's
 * document through calendarSelectionMapper with one shared date formatter. Lookup by id fetches a
 * single document and feeds it to the same mapper. One instance per process is kept in the
 * companion object and is created on the first getInstance call.
 */
package com.cg.android.ptracker.data_source.db

import com.cg.android.ptracker.model.CalendarSelection
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Emitter
import com.couchbase.lite.Mapper
import com.couchbase.lite.Query

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap

/**
 * Instances come only from getInstance, so both constructor values stay as they were on the first
 * call.
 */
class DBDataSourceCalendarSelection private constructor(var dbDataSource: DBDataSource, var couchbaseManager: CouchbaseManager) {
    /**
     * Returns every selection the view emits, in key order, which here is the createdDate value.
     * On any exception the stack trace is printed and the items mapped up to that point are
     * returned, so callers get an empty or partial list instead of an error.
     */
    fun getAllCalendarSelectionItems(): List<CalendarSelection> {
        val allCalendarSelectionQuery = getAllCalendarSelectionQuery()
        val calendarSelectionItems = ArrayList<CalendarSelection>()
        try {
            val caleadnarSelectionQueryEnum = allCalendarSelectionQuery.run()
            // With zero rows the formatter is never built and the empty list is returned.
            if (caleadnarSelectionQueryEnum.count > 0) {
                // One formatter is reused for every row instead of creating one per document.
                val sdf = SLUtils.newDateStringConverter
                while (caleadnarSelectionQueryEnum.hasNext()) {
                    val calendarSelectionQueryRows = caleadnarSelectionQueryEnum.next()
                    val calendarSelectionQueryDocument = calendarSelectionQueryRows.document
                    calendarSelectionItems.add(calendarSelectionMapper(sdf, calendarSelectionQueryDocument))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return calendarSelectionItems
    }

    private fun getAllCalendarSelectionQuery(): Query {
        val view = couchbaseManager.getView("allCalendarSelectionQuery")
        // The map is attached only when the view has none yet, so later calls reuse the existing
        // index.
        if (view.map == null) {
            view.setMap(object : Mapper {
                override fun map(document: Map<String, Any>, emitter: Emitter) {
                    val typeValue = document["type"] as String
                    if ("DOC_TYPE_CALENDAR_SELECTION" == typeValue) {
                        // A document is emitted only when markDeleted returns false for it.
                        if (!couchbaseManager.markDeleted(document)) {
                            // Keying on createdDate makes query rows come back sorted by that
                            // value, and the whole document map is stored as the row value.
                            emitter.emit(document["createdDate"], document)
                        }
                    }
                }
            }, "1")
        }
        return view.createQuery()
    }

    fun createNewCalendarSelectionItem(): CalendarSelection {
        return CalendarSelection()
    }

    /**
     * Unlike the sync lookups, this one builds its own date formatter, so callers pass only the
     * id.
     */
    fun getCalendarSelectionItemFromId(id: String): CalendarSelection {
        val sdf = SLUtils.newDateStringConverter
        val doc = couchbaseManager.getDocumentForId(id)
        return calendarSelectionMapper(sdf, doc)
    }

    /**
     * Fields shared by all models are filled by DBDataSource.baseModelMapper first, and then the
     * selection-specific fields are read from the document properties.
     */
    fun calendarSelectionMapper(sdf: SimpleDateFormat, document: Document): CalendarSelection {
        val calendarSelection = createNewCalendarSelectionItem()
        DBDataSource.baseModelMapper(sdf, calendarSelection, document)
        val calendarSelectionQueryPropertiesRaw = document.properties
        // Null properties become an empty map, so each field below is parsed from a null value
        // instead of throwing.
        val calendarSelectionQueryProperties = calendarSelectionQueryPropertiesRaw
                ?: HashMap<String, Any>()
        calendarSelection.createdDate =
                SLUtils.convertFromDateString(sdf, calendarSelectionQueryProperties["createdDate"] as? String)
        calendarSelection.selectionType = SLUtils.parseString(calendarSelectionQueryProperties["selectionType"])
        calendarSelection.selectionValue = SLUtils.parseString(calendarSelectionQueryProperties["selectionValue"])

        calendarSelection.calendarSelectionUserSetting = SLUtils.parseString(calendarSelectionQueryProperties["calendarSelectionUserSetting"])

        return calendarSelection
    }

    companion object {
        private var ourInstance: DBDataSourceCalendarSelection? = null

        /**
         * Later calls return the first instance and ignore the arguments they pass.
         */
        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager): DBDataSourceCalendarSelection {
            if (ourInstance == null) {
                ourInstance = DBDataSourceCalendarSelection(dbDataSource, couchbaseManager)
            }
            return ourInstance!!
        }
    }
}
