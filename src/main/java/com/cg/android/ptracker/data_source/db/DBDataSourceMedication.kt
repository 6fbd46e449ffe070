/*
 * Loads medication documents from the Couchbase Lite database and maps them into Medication
 * objects. A view keyed by document id lists medication documents that markDeleted does not flag.
 * getAllMedicationItems maps every row, and getMedicationItemFromId maps one document fetched by
 * id. Both go through medicationMapper, which fills the base fields and then the medication
 * fields.
 */
package com.cg.android.ptracker.data_source.db

import com.cg.android.ptracker.model.Medication
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Query

import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * The first getInstance call fixes both collaborators, and later calls return that same instance.
 */
class DBDataSourceMedication private constructor(var dbDataSource: DBDataSource, var couchbaseManager: CouchbaseManager) {

    companion object {

        private var ourInstance: DBDataSourceMedication? = null

        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager): DBDataSourceMedication {
            if (ourInstance == null) {
                ourInstance = DBDataSourceMedication(dbDataSource, couchbaseManager)
            }
            return ourInstance!!
        }
    }

    private val allMedicationQuery: Query
        get() {
            val view = couchbaseManager.getView("allMedicationQuery")
            if (view.map == null) {
                // Emits non-flagged medication documents keyed by "_id", so results come back in
                // id order.
                view.setMap({ document, emitter ->
                    val type = document["type"] as String
                    if ("DOC_TYPE_MEDICATION" == type) {
                        if (!couchbaseManager.markDeleted(document)) {
                            emitter.emit(document["_id"], document)
                        }
                    }
                }, "1")
            }

            return view.createQuery()
        }

    //****************************************************************
    // CRUD calls
    //****************************************************************

    fun getAllMedicationItems(): List<Medication> {

        val query = allMedicationQuery
        val resultList = ArrayList<Medication>()
        try {
            val enumerator = query.run()
            // The loop simply ends when rows run out, building a new date converter for each row;
            // failures are printed and leave a partial or empty list.
            while (enumerator.hasNext()) {
                val sdf1 = SLUtils.newDateStringConverter
                val row = enumerator.next()
                val document = row.document
                resultList.add(medicationMapper(sdf1, document))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return resultList
    }

    fun createNewMedicationItem(): Medication {
        return Medication()
    }

    /**
     * Reads the document directly by id; nothing is caught, so errors reach the caller.
     */
    fun getMedicationItemFromId(id: String): Medication {
        val sdf = SLUtils.newDateStringConverter
        val document = couchbaseManager.getDocumentForId(id)
        return medicationMapper(sdf, document)
    }


    //****************************************************************
    // Mappers
    //****************************************************************

    fun medicationMapper(sdf: SimpleDateFormat, document: Document): Medication {
        val medication = createNewMedicationItem()
        // Base fields are set first with the same formatter.
        DBDataSource.baseModelMapper(sdf, medication, document)

        val properties = if (document.properties == null) HashMap<String, Any>() else document.properties

        val strDate = properties["createdDate"] as String
        medication.createdDate = SLUtils.convertFromDateString(sdf, strDate)

        medication.medicationName = SLUtils.parseString(properties["medicationName"])

        val dailyEntriesList = SLUtils.parseNullableStringList(properties["medicationDailyEntries"])
        // The parsed list is copied into a new mutable list, or replaced by an empty one when
        // parsing gives null, so medicationDailyEntries is never null; e.g. a document without
        // that key yields an empty list.
        medication.medicationDailyEntries = dailyEntriesList?.toMutableList() ?: mutableListOf()

        return medication
    }
}
