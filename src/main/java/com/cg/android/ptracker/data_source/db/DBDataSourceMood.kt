/*
 * Reads mood documents from the Couchbase Lite database and maps them to Mood objects: all at
 * once, one by id, or filtered by wedding category and note date. Two views are built lazily on
 * the shared CouchbaseManager, and each skips documents that markDeleted flags. Their query
 * getters return a fresh Query per call, and every read path ends in moodMapper. Instances come
 * from getInstance, which keeps the first pair of dependencies it is given.
 */
package com.cg.android.ptracker.data_source.db

import com.cg.android.ptracker.model.Mood
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Emitter
import com.couchbase.lite.Mapper
import com.couchbase.lite.Query

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class DBDataSourceMood private constructor(var dbDataSource: DBDataSource, var couchbaseManager: CouchbaseManager) {

    /**
     * Registers its map once under version "1" and emits each non-deleted mood document keyed by
     * its _id, so rows come back ordered by id.
     */
    private val allMoodQuery: Query
        get() {
            val view = couchbaseManager.getView("allMoodQuery")
            if (view.map == null) {
                view.setMap(object : Mapper {
                    override fun map(map: Map<String, Any>, emitter: Emitter) {
                        val type = map.get("type") as String
                        if ("DOC_TYPE_MOOD" == type) {
                            if (!couchbaseManager.markDeleted(map))
                                emitter.emit(map.get("_id"), map)
                        }
                    }
                }, "1")
            }
            val moodQuery = view.createQuery()
            return moodQuery
        }

    // Keyed by [weddingCategory, noteDate]
    private val moodByCategoryQuery: Query
        get() {
            val view = couchbaseManager.getView("moodByCategoryQuery")
            // The "4" passed with the map versions the index; change it whenever this emit logic
            // changes, or rows built by the old logic are kept.
            if (view.map == null) {
                view.setMap(object : Mapper {
                    override fun map(map: Map<String, Any>, emitter: Emitter) {
                        val type = map.get("type") as String
                        if ("DOC_TYPE_MOOD" == type) {
                            if (!couchbaseManager.markDeleted(map))
                                // The key is a two-element array, so a range query can fix the
                                // category and scan the noteDate values within it.
                                emitter.emit(arrayOf(map.get("weddingCategory"),map.get("noteDate")), map)
                        }
                    }
                }, "4")
            }
            return view.createQuery()
        }

    val allMoodItems: List<Mood>
        get() {
            val allMoodQuery1 = allMoodQuery
            val list = ArrayList<Mood>()
            try {
                val result = allMoodQuery1.run()
                if (result.getCount() > 0) {
                    val isoDateFormat = SLUtils.newDateStringConverter
                    while (result.hasNext()) {
                        val row = result.next()
                        val document = row.document
                        val mood = moodMapper(isoDateFormat, document)
                        list.add(mood)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return list
        }

    fun moodByCategory(category : String): List<Mood> {
        // The getter creates a new query on each call, so setting its keys here does not affect
        // other callers.
        val allMoodQuery1 = moodByCategoryQuery
        val list = ArrayList<Mood>()
        try {
            val isoDateFormat = SLUtils.newDateStringConverter
            // The range runs from the formatted epoch to the formatted current time within the
            // given category, so notes dated in the future are left out. This matches time order
            // only if the converter's date strings sort as text in date order.
            allMoodQuery1.startKey = arrayOf(category,isoDateFormat.format(Date(0L)))
            allMoodQuery1.endKey =arrayOf(category,isoDateFormat.format(Date()))
            val result = allMoodQuery1.run()
            if (result.getCount() > 0) {
                while (result.hasNext()) {
                    val row = result.next()
                    val document = row.document
                    val mood = moodMapper(isoDateFormat, document)
                    list.add(mood)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    fun createNewMoodItem(): Mood {
        return Mood()
    }

    fun getMoodItemFromId(id: String): Mood? {
        val sdf = SLUtils.newDateStringConverter
        val document = couchbaseManager.getDocumentForId(id)
        val mood = moodMapper(sdf, document)
        return mood
    }

    fun moodMapper(sdf: SimpleDateFormat, document: Document): Mood {
        val mood = createNewMoodItem()
        // A document whose properties are null yields a freshly constructed Mood with neither base
        // nor mood fields filled.
        if (document.properties != null) {
            DBDataSource.baseModelMapper(sdf, mood, document)
            val values = document.properties ?: HashMap<String, Any>()
            mood.custom = SLUtils.parseNumber(values["custom"])
            mood.show = SLUtils.parseNumber(values["show"])
            mood.iconName = SLUtils.parseString(values["iconName"])
            mood.originalName = SLUtils.parseString(values["originalName"])
            mood.moodName = SLUtils.parseString(values["moodName"])
            // A missing or null moodDailyEntry becomes an empty mutable list here, so the mapped
            // mood never carries a null entry list from this branch.
            val moodDailyEntryList = SLUtils.parseNullableStringList(values["moodDailyEntry"])?.toMutableList() ?: ArrayList()
            mood.moodDailyEntry = moodDailyEntryList
        }
        return mood
    }


    companion object {
        private var ourInstance: DBDataSourceMood? = null

        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager): DBDataSourceMood {
            // Only the first call's arguments are used; later calls return that same instance.
            if (ourInstance == null) {
                ourInstance = DBDataSourceMood(dbDataSource, couchbaseManager)
            }
            return ourInstance as DBDataSourceMood
        }
    }
}
