/*
 * Reads period records from the Couchbase Lite store and turns them into Period objects, either
 * all of them or a subset chosen by flags or by a date-key window. Every public list method
 * rebuilds the same view query through getAllPeriodQuery, runs it, filters rows on raw document
 * properties and passes each kept document to periodMapper. periodMapper first lets
 * DBDataSource.baseModelMapper fill the shared fields and then sets the period-specific ones. The
 * one instance is shared through getInstance, so every caller works with the same
 * CouchbaseManager.
 */
package com.cg.android.ptracker.data_source.db

import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Mapper
import com.couchbase.lite.Query

import java.text.SimpleDateFormat

/**
 * The constructor is private, so the only way to get an instance is through getInstance.
 */
class DBDataSourcePeriod private constructor(internal var dbDataSource : DBDataSource,
                                             internal var couchbaseManager : CouchbaseManager) {

    companion object {

        private var ourInstance: DBDataSourcePeriod? = null

        /**
         * Creates the instance on the first call and returns that same object after that.
         * Arguments passed on later calls are ignored, so the DBDataSource and CouchbaseManager
         * from the first call are kept for the life of the process.
         */
        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager): DBDataSourcePeriod {
            if (ourInstance == null) ourInstance = DBDataSourcePeriod(dbDataSource, couchbaseManager)
            return ourInstance!!
        }
    }


    /**
     * Builds a query over the "allPeriodQuery" view, which holds period documents keyed by their
     * _id. The mapper is registered only while the view has none, so it is set once per view
     * object.
     */
    private fun getAllPeriodQuery(): Query {
        val view = couchbaseManager.getView("allPeriodQuery")

        view.takeIf{it.map == null}?.run{
            // The "1" is the map version Couchbase Lite stores with the view. A changed map body
            // needs a new version string, or the index already built stays in use.
            this.setMap(Mapper { document, emitter ->
                document.takeIf{ "DOC_TYPE_PERIOD" == it["type"] as String && !couchbaseManager.markDeleted(it)}?.run {
                    emitter.emit(this["_id"], this)
                }
            }, "1")
        }

        return view.createQuery()
    }

    /**
     * Returns every indexed period in view order.
     */
    fun getAllPeriodItems(): List<Period> {
        val allPeriodQuery = getAllPeriodQuery()
        val periodList : MutableList<Period> = mutableListOf()
        try {
            val enumerator = allPeriodQuery.run()
            if (enumerator.count > 0) {
                // One formatter is created per run and shared by all rows. It is created only when
                // there is at least one row, so an empty view returns an empty list without making
                // one.
                val sdf = SLUtils.newDateStringConverter
                while (enumerator.hasNext()) {
                    val row = enumerator.next()
                    val document = row.document
                    val period = periodMapper(sdf, document)
                    periodList.add(period)

                    if(period.predicted == true) {
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception stops the loop. The rows mapped before it are still returned, so
            // callers cannot tell a partial list from a complete one.
            e.printStackTrace()
        }
        return periodList
    }

    /**
     * Keeps periods whose stored "predicted" value is 0 or false. A document with no "predicted"
     * property matches neither value and is left out.
     */
    fun getPastAndRunningPeriods(): List<Period>
    {
        val allPeriodQuery = getAllPeriodQuery()
        val periodList : MutableList<Period> = mutableListOf()
        try {
            val enumerator = allPeriodQuery.run()
            if (enumerator.count > 0) {
                val sdf = SLUtils.newDateStringConverter
                while (enumerator.hasNext()) {
                    val row = enumerator.next()
                    val document = row.document
                    if (document.properties["predicted"] == 0 ||
                        document.properties["predicted"] == false ) {
                        periodList.add(periodMapper(sdf, document))
                    }

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return periodList
    }

    /**
     * Narrows the past set to periods that were also started manually, meaning "manualStart" is 1
     * or true. A missing "manualStart" excludes the period.
     */
    fun getRunningPeriods(): List<Period>
    {
        val allPeriodQuery = getAllPeriodQuery()
        val periodList : MutableList<Period> = mutableListOf()
        try {
            val enumerator = allPeriodQuery.run()
            if (enumerator.count > 0) {
                val sdf = SLUtils.newDateStringConverter
                while (enumerator.hasNext()) {
                    val row = enumerator.next()
                    val document = row.document
                    if ((document.properties["predicted"] == 0 ||
                        document.properties["predicted"] == false ) &&
                        (document.properties["manualStart"] == 1 ||
                        document.properties["manualStart"] == true)) {
                        periodList.add(periodMapper(sdf, document))
                    }

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return periodList
    }

    /**
     * The reverse of getPastAndRunningPeriods: keeps only documents whose "predicted" value is 1
     * or true.
     */
    fun getPredictedPeriods(): List<Period>
    {
        val allPeriodQuery = getAllPeriodQuery()
        val periodList : MutableList<Period> = mutableListOf()
        try {
            val enumerator = allPeriodQuery.run()
            if (enumerator.count > 0) {
                val sdf = SLUtils.newDateStringConverter
                while (enumerator.hasNext()) {
                    val row = enumerator.next()
                    val document = row.document
                    if (document.properties["predicted"] == 1 ||
                        document.properties["predicted"] == true) {
                        periodList.add(periodMapper(sdf, document))
                    }

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return periodList
    }


    /**
     * Keeps periods that overlap the given window, as decided by isRelevantPeriod. The keys are
     * compared as plain integers.
     */
    fun getPeriodItems(startDateKey : Int, endDateKey : Int): List<Period> {
        val allPeriodQuery = getAllPeriodQuery()
        val periodList : MutableList<Period> = mutableListOf()
        try {
            val enumerator = allPeriodQuery.run()
            if (enumerator.count > 0) {
                val sdf = SLUtils.newDateStringConverter
                while (enumerator.hasNext()) {
                    val row = enumerator.next()
                    val document = row.document
                    if(isRelevantPeriod(startDateKey, endDateKey, document)) {
                        periodList.add(periodMapper(sdf, document))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return periodList
    }

    fun createNewPeriodItem(): Period {
        return Period()
    }

    /**
     * Loads one document by id and maps it with a fresh formatter. It does not check the
     * document's type.
     */
    fun getPeriodItemFromId(id: String): Period {
        val sdf = SLUtils.newDateStringConverter
        val document = couchbaseManager.getDocumentForId(id)
        return periodMapper(sdf, document)
    }

    /**
     * Public so that other code can map documents it has already fetched. The base fields are
     * filled before the period fields, so any shared key is overwritten by the value set here.
     */
    fun periodMapper(sdf : SimpleDateFormat, document: Document): Period {
        val period = createNewPeriodItem()
        DBDataSource.baseModelMapper(sdf, period, document)
        // Null properties become an empty map, so every field gets whatever the SLUtils parsers
        // return for null.
        val documentProperties = document.properties ?: HashMap<String, Any?>()

        period.createdDate = SLUtils.convertFromDateString(sdf, documentProperties["createdDate"]  as? String)
        period.cycle = SLUtils.parseNumber(documentProperties["cycle"])
        period.duration = SLUtils.parseNumber(documentProperties["duration"])
        period.manualStart = SLUtils.parseNumber(documentProperties["manualStart"])
        // "predicted" is read as a Boolean, while cycle, duration and manualStart are read as
        // numbers. This matches the list filters, which accept both the numeric and the boolean
        // form.
        period.predicted = SLUtils.parseBoolean(documentProperties["predicted"])
        period.periodCalendarSync = SLUtils.parseString(documentProperties["periodCalendarSync"])
        period.startDateKey = SLUtils.parseString(documentProperties["startDateKey"])
        period.endDateKey = SLUtils.parseString(documentProperties["endDateKey"])

        return period
    }


    // A period is relevant if it spans startDate or starts within [startDate, endDate]
    private fun isRelevantPeriod(startDate: Int, endDate : Int, document : Document) : Boolean {
        // For the window [10, 20]: the period 5..12 covers 10 and passes the first test; 15..30
        // starts inside the window and passes the second; 3..8 and 25..30 fail both. A document
        // with an empty start or end key is never relevant.
        val periodStartDateKey = SLUtils.parseString(document.properties["startDateKey"])
        val periodEndDateKey = SLUtils.parseString(document.properties["endDateKey"])
        if(periodStartDateKey != "" && periodEndDateKey != "") {
            // A key that is not numeric makes parseInt throw. The exception reaches the catch
            // block in getPeriodItems, which then returns only the periods gathered so far.
            val periodStartKey : Int = Integer.parseInt(periodStartDateKey)
            val periodEndKey : Int = Integer.parseInt(periodEndDateKey)
            if((periodStartKey < startDate || periodStartKey == startDate) && (periodEndKey > startDate || periodEndKey == startDate)) {
                return true
            } else if ((periodStartKey > startDate || periodStartKey == startDate) && (periodStartKey < endDate || periodStartKey == endDate)) {
                return true
            }
        }
        return false
    }

}
