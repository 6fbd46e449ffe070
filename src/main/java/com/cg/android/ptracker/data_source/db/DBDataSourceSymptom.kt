/*
 * Reads symptom documents out of a Couchbase Lite view and turns them into Symptom objects, with
 * the same shared-instance and view pattern as the reminder source. getAllSymptomQuery attaches
 * the map function once, under version "2", and its query feeds getAllSymptomItems and
 * getSymptomByName, while getSymptomItemFromId loads one document by id; every path ends in
 * symptomMapper. symptomMapper can delete a document that has no properties, so reading symptoms
 * may change the database. Query failures are printed and give an empty list or null.
 */
package com.cg.android.ptracker.data_source.db

import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Emitter
import com.couchbase.lite.Mapper
import com.couchbase.lite.Query

import java.text.SimpleDateFormat

class DBDataSourceSymptom private constructor(var dbDataSource: DBDataSource, var couchbaseManager: CouchbaseManager) {

    companion object {
        private var ourInstance : DBDataSourceSymptom? = null
        /**
         * Only the first call creates the instance; arguments passed on later calls are ignored.
         */
        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager) : DBDataSourceSymptom {
            if (ourInstance == null) {
                ourInstance = DBDataSourceSymptom(dbDataSource, couchbaseManager)
            }
            return ourInstance!!
        }
    }

    private fun getAllSymptomQuery() : Query {
        val viewAllSymptomQuery = couchbaseManager.getView("allSymptomQuery")
        if (viewAllSymptomQuery.map == null) {
            viewAllSymptomQuery.setMap( object : Mapper {
                override fun map(map: MutableMap<String, Any>, emitter: Emitter) {
                    if("DOC_TYPE_SYMPTOM" == map["type"] as String) {
                        if (!couchbaseManager.markDeleted(map)) {
                            // Rows are keyed by symptomName, so the view returns symptoms sorted
                            // by that name rather than by document id.
                            emitter.emit(map["symptomName"], map)
                        }
                    }
                }
            }, "2")
        }

        return viewAllSymptomQuery.createQuery()
    }

    fun getAllSymptomItems() : List<Symptom> {
        val query = getAllSymptomQuery()
        val resultList: MutableList<Symptom> = ArrayList()
        try {
            val rows = query.run()
            if (rows.count > 0) {
                val sdf = SLUtils.newDateStringConverter
                for (row in rows) {
                    val document = row.document
                    val symptom = symptomMapper(sdf, document)
                    resultList.add(symptom)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        return resultList
    }

    /**
     * Matches on the stored originalName, not on symptomName, and returns the first match in the
     * view's name order; the result is null if nothing matches or the query fails.
     */
    fun getSymptomByName(name: String) : Symptom? {
        val query = getAllSymptomQuery()
        try {
            val rows = query.run()
            if (rows.count > 0) {
                val sdf = SLUtils.newDateStringConverter
                for (row in rows) {
                    val document = row.document
                    val originalName = document.properties["originalName"]
                    if (originalName != null && originalName == name) {
                        return symptomMapper(sdf, document)
                    }
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        return null
    }

    fun createNewSymptomItem() : Symptom {
        return Symptom()
    }

    fun getSymptomItemFromId(id: String) : Symptom {
        val sdf = SLUtils.newDateStringConverter
        val symptomDocument = couchbaseManager.getDocumentForId(id)
        return symptomMapper(sdf, symptomDocument)
    }

    fun symptomMapper(sdf : SimpleDateFormat, document : Document) : Symptom {
        val symptom = createNewSymptomItem()
        // A document without properties is removed and an empty symptom is returned
        if (document.properties == null) {
            document.delete()
            return symptom
        }

        // Base model fields are filled before the symptom-specific fields are read below.
        DBDataSource.baseModelMapper(sdf, symptom, document)

        var docValues = document.properties
        if (docValues == null) {
            docValues = HashMap()
        }

        symptom.custom = SLUtils.parseNumber(docValues["custom"])
        symptom.show = SLUtils.parseNumber(docValues["show"])
        symptom.iconName = SLUtils.parseString(docValues["iconName"])
        symptom.originalName = SLUtils.parseString(docValues["originalName"])
        symptom.symptomName = SLUtils.parseString(docValues["symptomName"])
        symptom.symptomUserSetting = SLUtils.parseString(docValues["symptomUserSetting"])

        return symptom
    }
}
