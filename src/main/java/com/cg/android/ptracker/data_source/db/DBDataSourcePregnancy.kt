/*
 * Reads pregnancy records from Couchbase Lite and maps them to Pregnancy objects, with the date
 * fields parsed from yyyyMMdd keys. Both list methods run the same view query and map each row
 * through pregnancyMapper. pregnancyMapper starts from createNewPregnancyItem's defaults, fills
 * the base fields and then overwrites the keys and dates from the document. One shared instance is
 * handed out through getInstance.
 */
package com.cg.android.ptracker.data_source.db

import android.annotation.SuppressLint
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Mapper
import com.couchbase.lite.Query

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DBDataSourcePregnancy private constructor(var dbDataSource : DBDataSource,
                                                var couchbaseManager : CouchbaseManager) {

    companion object {

        private var ourInstance: DBDataSourcePregnancy? = null

        /**
         * The first call creates the instance. Later calls return it and ignore their arguments.
         */
        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager): DBDataSourcePregnancy {
            if (ourInstance == null) ourInstance = DBDataSourcePregnancy(dbDataSource, couchbaseManager)
            return ourInstance!!
        }
    }


    /**
     * The view emits pregnancy documents keyed by startDateKey, so the rows come back ordered by
     * that key. Unlike the period view, it does not filter out documents through markDeleted.
     */
    private fun getAllPregnancyQuery(): Query {
        val view = couchbaseManager.getView("allPregnancyQuery")

        view.takeIf{it.map == null}?.run{
            this.setMap(Mapper { document, emitter ->
                document.takeIf{ "DOC_TYPE_PREGNANCY" == it["type"] as String}?.run {
                    // "4" is the view's map version. It must change whenever this map body
                    // changes.
                    emitter.emit(this["startDateKey"], this)
                }
            }, "4")
        }

        return view.createQuery()
    }

    fun getAllPregnancyItems(): List<Pregnancy> {
        val allPregnancyQuery = getAllPregnancyQuery()
        val pregnancyList : MutableList<Pregnancy> = mutableListOf()
        try {
            val enumerator = allPregnancyQuery.run()
            if (enumerator.count > 0) {
                @SuppressLint("SimpleDateFormat")
                val sdf = SimpleDateFormat("yyyyMMdd")
                while (enumerator.hasNext()) {
                    val row = enumerator.next()
                    val document = row.document
                    val pregnancy = pregnancyMapper(sdf, document)
                    // Records without a due-date key are mapped and then dropped, so they never
                    // appear in this list.
                    if(pregnancy.dueDateKey.isNotEmpty()) {
                        pregnancyList.add(pregnancy)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return pregnancyList
    }

    /**
     * Relevance is checked on the raw properties before mapping, so documents outside the window
     * are never parsed. Unlike getAllPregnancyItems, this method does not drop records that have
     * no due key; isRelevantPregnancy already rejects them.
     */
    fun getAllRelevantPregnancyItems(startKey : Int, endKey : Int): List<Pregnancy> {
        val pregnancyList : MutableList<Pregnancy> = mutableListOf()
        val allPregnancyQuery = getAllPregnancyQuery()
        try {
            val enumerator = allPregnancyQuery.run()
            if (enumerator.count > 0) {
                val sdf = SimpleDateFormat("yyyyMMdd")
                while (enumerator.hasNext()) {
                    val row = enumerator.next()
                    val document = row.document
                    if(isRelevantPregnancy(startKey, endKey, document)) {
                        val pregnancy = pregnancyMapper(sdf, document)
                        pregnancyList.add(pregnancy)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return pregnancyList
    }

    /**
     * Both dates default to now, with keys in yyyyMMdd form. pregnancyMapper replaces these
     * values, except the due date, which stays at now when the document has no due key.
     */
    fun createNewPregnancyItem(): Pregnancy {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
        val pregnancyItem = Pregnancy()
        pregnancyItem.startDate = Date()
        val startDateKey = sdf.format(pregnancyItem.startDate)
        pregnancyItem.startDateKey = startDateKey
        pregnancyItem.dueDate = Date()
        val dueDateKey = sdf.format(pregnancyItem.dueDate)
        pregnancyItem.dueDateKey = dueDateKey
        return pregnancyItem
    }

    /**
     * A ParseException from pregnancyMapper reaches the caller here, because there is no catch.
     */
    @Throws(ParseException::class)
    fun getPregnancyFromId(sdf : SimpleDateFormat, id: String): Pregnancy {
        val document = couchbaseManager.getDocumentForId(id)
        return pregnancyMapper(sdf, document)
    }

    @Throws(ParseException::class)
    fun pregnancyMapper(sdf : SimpleDateFormat, document: Document): Pregnancy {
        val pregnancy = createNewPregnancyItem()
        DBDataSource.baseModelMapper(sdf, pregnancy, document)
        val documentProperties = document.properties ?: HashMap<String, Any?>()

        pregnancy.startDateKey = SLUtils.parseString(documentProperties["startDateKey"])
        pregnancy.dueDateKey = SLUtils.parseString(documentProperties["dueDateKey"])

        pregnancy.startDate = sdf.parse(pregnancy.startDateKey)
        // Parsing is skipped for an empty due key. The object then keeps an empty dueDateKey
        // together with the default dueDate from createNewPregnancyItem.
        if(pregnancy.dueDateKey.isNotEmpty()) {
            pregnancy.dueDate = sdf.parse(pregnancy.dueDateKey)
        }

        return pregnancy
    }

    // A pregnancy is relevant if it spans startDate or starts within [startDate, endDate]
    private fun isRelevantPregnancy(startDate: Int, endDate: Int, document : Document) : Boolean {
        val pregnancyStartDateKey = SLUtils.parseString(document.properties["startDateKey"])
        val pregnancyEndDateKey = SLUtils.parseString(document.properties["dueDateKey"])
        if(pregnancyStartDateKey != "" && pregnancyEndDateKey != "") {
            val periodStartKey : Int = Integer.parseInt(pregnancyStartDateKey)
            val periodEndKey : Int = Integer.parseInt(pregnancyEndDateKey)
            if((periodStartKey < startDate || periodStartKey == startDate) && (periodEndKey > startDate || periodEndKey == startDate)) {
                return true
            } else if ((periodStartKey > startDate || periodStartKey == startDate) && (periodStartKey < endDate || periodStartKey == endDate)) {
                return true
            }
        }
        return false
    }
}
