/*
 * Reads symptom-level documents from Couchbase Lite and turns them into SymptomLevel models. Two
 * views index the same document type: one is keyed by document id and the other by the referenced
 * symptom id. A query is built from one of these views, and each result row's document passes
 * through symptomLevelMapper. That mapper fills the base fields through
 * DBDataSource.baseModelMapper and then the level and link fields. Some lookups also attach the
 * linked daily entry or symptom object by calling back into the shared DBDataSource.
 */
package com.cg.android.ptracker.data_source.db

import com.cg.android.ptracker.model.SymptomLevel
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Emitter
import com.couchbase.lite.Mapper
import com.couchbase.lite.Query
import java.text.SimpleDateFormat

/**
 * The private constructor means instances come only from getInstance in the companion.
 */
class DBDataSourceSymptomLevel private constructor(var dbDataSource: DBDataSource, var couchbaseManager: CouchbaseManager) {

    private val allSymptomLevelQuery: Query
        get() {
            val view = couchbaseManager.getView("allSymptomLevelQuery")
            // The map function is set only when the view has none, so it is registered once per
            // view object; the "1" passed with it is the version string that Couchbase Lite uses
            // to decide when the index must be rebuilt.
            if (view.map == null) {
                view.setMap(object : Mapper {
                    override fun map(doc: Map<String, Any>?, emitter: Emitter) {
                        val type = doc?.get("type") as String
                        if ("DOC_TYPE_SYMPTOM_LEVEL" == type) {
                            // Documents for which couchbaseManager.markDeleted returns true are
                            // kept out of the index, so no query built on this view returns them.
                            if (!couchbaseManager.markDeleted(doc)) {
                                emitter.emit(doc["_id"], doc)
                            }
                        }
                    }
                }, "1")
            }

            return view.createQuery()
        }

    private val allSymptomLevelWithSymptomQuery: Query
        get() {
            val view = couchbaseManager.getView("allSymptomLevelWithSymptomQuery")
            if (view.map == null) {
                view.setMap(object : Mapper {
                    override fun map(doc: Map<String, Any>?, emitter: Emitter) {
                        val type = doc?.get("type") as String
                        if ("DOC_TYPE_SYMPTOM_LEVEL" == type) {
                            if (!couchbaseManager.markDeleted(doc)) {
                                // Keying rows by symptomLevelSymptom lets
                                // getAllSymptomLevelsFromSymptom select every level of one symptom
                                // through a key range.
                                emitter.emit(doc["symptomLevelSymptom"], doc)
                            }
                        }
                    }
                }, "1")
            }
            return view.createQuery()
        }

    //Get All SymptomLevel list
    val allSymptomLevelItems: List<SymptomLevel>
        get() {
            // The getter runs again on each read, so every call gets a new Query from the view.
            val query = allSymptomLevelQuery
            val moodList = ArrayList<SymptomLevel>()
            try {
                val result = query.run()
                if (result.count > 0) {
                    // One date converter is created per run, only when rows exist, and is shared
                    // by every row's mapping.
                    val sdf = SLUtils.newDateStringConverter
                    while (result.hasNext()) {
                        val document = result.next().document
                        moodList.add(symptomLevelMapper(sdf, document))
                    }
                }
            } catch (e: Exception) {
                // Any exception is printed and the rows collected so far are returned, so a
                // failure gives a partial or empty list instead of an error.
                e.printStackTrace()
            }

            return moodList

        }

    fun getAllSymptomLevelsFromSymptom(symptomID: String): List<SymptomLevel> {
        val query = allSymptomLevelWithSymptomQuery
        // Equal start and end keys restrict the rows to that exact key; for example, "s1" matches
        // only levels whose symptomLevelSymptom is "s1".
        query.startKey = symptomID
        query.endKey = symptomID
        val moodList = ArrayList<SymptomLevel>()
        try {
            val result = query.run()
            if (result.count > 0) {
                val sdf = SLUtils.newDateStringConverter
                while (result.hasNext()) {
                    val document = result.next().document
                    val moodModel = symptomLevelMapper(sdf, document)
                    // The linked daily entry is fetched through dbDataSource only when the stored
                    // id is non-empty; otherwise symptomLevelDailyEntryObject is left as the new
                    // model had it.
                    if (moodModel.symptomLevelDailyEntry != "") {
                        moodModel.symptomLevelDailyEntryObject = dbDataSource.getDailyEntryById(moodModel.symptomLevelDailyEntry!!)
                    }
                    moodList.add(moodModel)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return moodList

    }

    /**
     * Ids are checked in list order, and the first existing document whose symptomLevelSymptom
     * equals flowId is mapped and returned. Ids with no document or no properties are skipped, and
     * null is returned when nothing matches.
     */
    fun getFlowSymptomLevelFromListIfAvailable(list: List<String>, flowId: String): SymptomLevel? {
        val sdf = SLUtils.newDateStringConverter
        for (moodId in list) {
            val document = couchbaseManager.getDocumentForId(moodId)
            if (document != null && document.properties != null) {
                val map = document.properties
                if (map["symptomLevelSymptom"] == flowId) {
                    return symptomLevelMapper(sdf, document)
                }
            }

        }
        return null
    }


    fun createNewSymptomLevelItem(): SymptomLevel {
        return SymptomLevel()
    }

    /**
     * Maps the document with this id without resolving the linked daily entry or symptom.
     */
    fun getSymptomLevelItemFromId(id: String): SymptomLevel {
        val sdf = SLUtils.newDateStringConverter
        val document = couchbaseManager.getDocumentForId(id)
        return symptomLevelMapper(sdf, document)
    }

    /**
     * Like getSymptomLevelItemFromId, but it also loads the symptom named by symptomLevelSymptom
     * through dbDataSource.getSymptomByID.
     */
    fun getSymptomLevelItemWithSymptomObjectFromId(id: String): SymptomLevel {
        val sdf = SLUtils.newDateStringConverter
        val document = couchbaseManager.getDocumentForId(id)
        val symptomLevel = symptomLevelMapper(sdf, document)
        symptomLevel.symptomLevelSymptomObject = dbDataSource.getSymptomByID(symptomLevel.symptomLevelSymptom!!)
        return symptomLevel
    }

    fun symptomLevelMapper(sdf: SimpleDateFormat, document: Document): SymptomLevel {
        val symptomLevel = createNewSymptomLevelItem()
        DBDataSource.baseModelMapper(sdf, symptomLevel, document)
        // A document without properties is treated as an empty map, so each field gets whatever
        // the SLUtils parsers return for a missing value.
        val properties = document.properties ?: HashMap()

        symptomLevel.level = SLUtils.parseNumber(properties["level"])
        symptomLevel.symptomLevelDailyEntry = SLUtils.parseString(properties["symptomLevelDailyEntry"])
        symptomLevel.symptomLevelSymptom = SLUtils.parseString(properties["symptomLevelSymptom"])
        return symptomLevel
    }

    companion object {

        private var instance: DBDataSourceSymptomLevel? = null      //For Singleton

        /**
         * The first call creates the instance; later calls return that same object and ignore the
         * arguments they are given.
         */
        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager): DBDataSourceSymptomLevel {
            if (instance == null) {
                instance = DBDataSourceSymptomLevel(dbDataSource, couchbaseManager)
            }
            return instance!!
        }
    }
}
