/*
 * Reads module-ordering documents from the Couchbase Lite database and turns them into
 * ModuleOrdering objects. getInstance hands out one shared instance. The allModuleOrderingItems
 * getter builds the view query, runs it, and passes each row's document through
 * moduleOrderingMapper. getModuleOrderingItemFromId uses the same mapper for a lookup of one
 * document.
 */
package com.cg.android.ptracker.data_source.db

import com.cg.android.ptracker.model.ModuleOrdering
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Emitter
import com.couchbase.lite.Mapper
import com.couchbase.lite.Query

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap

class DBDataSourceModuleOrdering private constructor(
        internal var dbDataSource: DBDataSource,
        internal var couchbaseManager: CouchbaseManager
) {

    /**
     * Each read returns a new Query on the same view. The map function is registered only while
     * the view has none, under version "1", and it indexes non-deleted module-ordering documents
     * by their _id.
     */
    private val allModuleOrderingQuery: Query
        get() {
            val view = couchbaseManager.getView("allModuleOrderingQuery")
            if (view.map == null) {
                view.setMap(object : Mapper {
                    override fun map(map: Map<String, Any>, emitter: Emitter) {
                        val type = map.get("type") as String
                        if ("DOC_TYPE_MODULE_ORDERING" == type) {
                            if (!couchbaseManager.markDeleted(map))
                                emitter.emit(map.get("_id"), map)
                        }
                    }
                }, "1")
            }
            val moduleOrderingQuery = view.createQuery()
            return moduleOrderingQuery
        }

    val allModuleOrderingItems: List<ModuleOrdering>
        get() {
            val allModuleOrderingQuery1 = allModuleOrderingQuery
            val list = ArrayList<ModuleOrdering>()
            // Any failure while running or iterating is printed and swallowed, so callers get the
            // items mapped before it, or an empty list.
            try {
                val result = allModuleOrderingQuery1.run()
                if (result.getCount() > 0) {
                    // One date converter is created per run and shared by every row's mapping.
                    val isoDateFormat = SLUtils.newDateStringConverter
                    while (result.hasNext()) {
                        val row = result.next()
                        val document = row.document
                        val moduleOrdering = moduleOrderingMapper(isoDateFormat, document)
                        list.add(moduleOrdering)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return list
        }

    fun createNewModuleOrderingItem(): ModuleOrdering {
        return ModuleOrdering()
    }

    fun getModuleOrderingItemFromId(sdf: SimpleDateFormat,
                                    id: String): ModuleOrdering? {
        val document = couchbaseManager.getDocumentForId(id)
        val moduleOrdering = moduleOrderingMapper(sdf, document)
        return moduleOrdering
    }

    fun moduleOrderingMapper(sdf: SimpleDateFormat, document: Document): ModuleOrdering {
        val moduleOrdering = createNewModuleOrderingItem()
        // Common model fields are filled first. A document with null properties still goes through
        // the base mapper, and the empty map below makes each module field parse from null.
        DBDataSource.baseModelMapper(sdf, moduleOrdering, document)
        val values = document.properties ?: HashMap<String, Any>()
        moduleOrdering.moduleName = SLUtils.parseString(values["moduleName"])
        moduleOrdering.order = SLUtils.parseNumber(values["order"])
        moduleOrdering.moduleOrderingUserSetting = SLUtils.parseString(values["moduleOrderingUserSetting"])
        return moduleOrdering
    }

    companion object {
        private var ourInstance: DBDataSourceModuleOrdering? = null

        fun getInstance(dbDataSource: DBDataSource,
                        couchbaseManager: CouchbaseManager): DBDataSourceModuleOrdering {
            // Only the first call's dbDataSource and couchbaseManager are kept; later calls get
            // the same instance whatever they pass.
            if (ourInstance == null) {
                ourInstance = DBDataSourceModuleOrdering(dbDataSource, couchbaseManager)
            }
            return ourInstance as DBDataSourceModuleOrdering
        }
    }
}
