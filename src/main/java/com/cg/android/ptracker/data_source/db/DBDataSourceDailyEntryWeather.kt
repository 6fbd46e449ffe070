/*
 * Reads daily weather records from the Couchbase Lite database and turns each document into a
 * DailyEntryWeather object. A view indexes weather documents by their date string.
 * getDailyEntryWeather puts a key range on a query over that view, walks the returned rows and
 * passes each document through dailyEntryWeatherMapper. Single lookups by id use the same mapper.
 */
package com.cg.android.ptracker.data_source.db

import com.cg.android.ptracker.model.DailyEntryWeather
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Query

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * There is one instance at most: the first getInstance call fixes dbDataSource and
 * couchbaseManager, and later calls return that instance and ignore their arguments.
 */
class DBDataSourceDailyEntryWeather private constructor(var dbDataSource: DBDataSource, var couchbaseManager: CouchbaseManager) {

    companion object {

        private var ourInstance: DBDataSourceDailyEntryWeather? = null

        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager): DBDataSourceDailyEntryWeather {
            if (ourInstance == null) {
                ourInstance = DBDataSourceDailyEntryWeather(dbDataSource, couchbaseManager)
            }
            return ourInstance!!
        }
    }

    /**
     * Each read builds a fresh Query, so a key range set by one caller never carries over to the
     * next; the map function is registered only while the view has none.
     */
    private val allDailyEntryWeatherQuery: Query
        get() {
            val view = couchbaseManager.getView("allDailyEntryWeatherQuery")
            if (view.map == null) {
                // Emits only weather documents for which markDeleted returns false, keyed by
                // "date" so rows can be range-filtered by day; the second setMap argument is the
                // view version, and Couchbase Lite rebuilds the index only when it changes.
                view.setMap({ document, emitter ->
                    val type = document["type"] as String
                    if ("DOC_TYPE_DAILY_ENTRY_WEATHER" == type) {
                        if (!couchbaseManager.markDeleted(document)) {
                            emitter.emit(document["date"], document)
                        }
                    }
                }, "6")
            }

            return view.createQuery()
        }

    //****************************************************************
    // CRUD calls
    //****************************************************************

    fun getDailyEntryWeather(startDate: Date, endDate: Date): List<DailyEntryWeather> {

        val sdf = SimpleDateFormat("yyyyMMdd")
        val query = allDailyEntryWeatherQuery
        val resultList = ArrayList<DailyEntryWeather>()
        try {
            // Widening to midnight and end of day makes both ends inclusive of whole days; e.g.
            // passing the same date twice returns every entry stored for that day. Keys compare as
            // strings, so this relies on convertToDateString output sorting in date order.
            val startDateMidnight = SLUtils.midnight(startDate)
            val endDateEndOf = SLUtils.endOfDay(endDate)
            query.startKey = SLUtils.convertToDateString(startDateMidnight)
            query.endKey = SLUtils.convertToDateString(endDateEndOf)
            val enumerator = query.run()
            if (enumerator.count > 0) {
                val sdf1 = SLUtils.newDateStringConverter
                while (enumerator.hasNext()) {
                    val row = enumerator.next()
                    val document = row.document
                    resultList.add(dailyEntryWeatherMapper(sdf1, document))
                }
            }
        } catch (e: Exception) {
            // Failures inside the try are only printed; rows mapped before the failure stay, so
            // callers may get a partial or empty list.
            e.printStackTrace()
        }

        return resultList
    }

    fun createNewDailyEntryWeatherItem(): DailyEntryWeather {
        return DailyEntryWeather()
    }

    /**
     * Reads the document directly by id rather than through the view; nothing is caught here, so
     * errors reach the caller.
     */
    fun getDailyEntryWeatherItemFromId(id: String): DailyEntryWeather {
        val sdf = SLUtils.newDateStringConverter
        val document = couchbaseManager.getDocumentForId(id)

        return dailyEntryWeatherMapper(sdf, document)
    }

    //****************************************************************
    // Mappers
    //****************************************************************

    fun dailyEntryWeatherMapper(sdf: SimpleDateFormat, document: Document): DailyEntryWeather {
        val dailyEntryWeather = createNewDailyEntryWeatherItem()
        // Without properties the default object is returned as is; this mapper does not call
        // DBDataSource.baseModelMapper, so only the fields below come from the document.
        if (document.properties != null) {

            dailyEntryWeather.location = SLUtils.parseString(document.properties["location"])

            dailyEntryWeather.weatherCode = SLUtils.parseNumber(document.properties["weatherCode"])

            dailyEntryWeather.weatherTypeName = SLUtils.parseString(document.properties["weatherTypeName"])

            // The stored date is a raw string parsed with the caller's formatter, so it must match
            // that formatter's pattern.
            val strDate = document.properties["date"] as String
            dailyEntryWeather.date = SLUtils.convertFromDateString(sdf, strDate)

            dailyEntryWeather.tempF = SLUtils.parseString(document.properties["tempF"])

            dailyEntryWeather.tempC = SLUtils.parseString(document.properties["tempC"])

        }
        return dailyEntryWeather
    }

}
