/*
 * Reads daily entry documents from the Couchbase Lite database and turns them into DailyEntry
 * models. One lazily built view indexes every daily-entry document that markDeleted does not flag,
 * keyed by its dateKey. Each read method queries that view, sometimes limited to a yyyyMMdd key
 * range, and passes each row's document through dailyEntryMapper. The range readers then resolve
 * different amounts of linked data: none, symptom levels only, or symptom levels, medications,
 * moods and the photo, using lookups on the shared DBDataSource. A failure inside a query loop is
 * printed, and the list collected up to that point is returned.
 */
package com.cg.android.ptracker.data_source.db

import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Mapper
import com.couchbase.lite.Query

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Class to handle all  Daily Entry operations
 */
class DBDataSourceDailyEntry private constructor(var dbDataSource: DBDataSource, var couchbaseManager: CouchbaseManager) {

    companion object {
        /**
         * Holds the single instance that every getInstance call hands back.
         */
        private var ourInstance: DBDataSourceDailyEntry? = null

        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager): DBDataSourceDailyEntry {

            // Only the first call's dbDataSource and couchbaseManager are kept; arguments passed
            // on later calls are ignored.
            if (ourInstance == null) {
                ourInstance = DBDataSourceDailyEntry(dbDataSource, couchbaseManager)
            }
            return ourInstance!!
        }
    }
    /**
     * get all the saved DailyEntryItem, keyed by dateKey
     * @return Query
     */


    private fun getAllDailyEntryQuery(): Query {
        val view = couchbaseManager.getView("allDailyEntryQuery")
        // The map function is registered only while the view has none. The "2" passed to setMap is
        // the map version, and Couchbase Lite rebuilds the index when that string changes.
        if (view.map == null) {
            val mapper = Mapper { document, emitter ->
                val type = document["type"] as String
                // Rows are sorted by the emitted dateKey and carry the whole document as their
                // value, so range queries filter by comparing key strings.
                if ("DOC_TYPE_DAILY_ENTRY" == type && !couchbaseManager.markDeleted(document)) {
                    emitter.emit(document["dateKey"], document)
                }
            }
            view.setMap(mapper, "2")
        }

        return view.createQuery()

    }

    fun getAllDailyEntryItems(): List<DailyEntry> {
        val query = getAllDailyEntryQuery()
        val dailyEntryList = mutableListOf<DailyEntry>()

        try {
            // If run or the mapper throws, the catch below prints the error and the list is
            // returned as filled so far, which may be empty.
            val queryEnumerator = query.run()
            if (queryEnumerator.count > 0) {
                // One date converter is created per query and reused for every row.
                val sf = SLUtils.newDateStringConverter
                while (queryEnumerator.hasNext()) {
                    val row = queryEnumerator.next()
                    val recordDocument = row.document
                    val record = dailyEntryMapper(sf, recordDocument)
                    dailyEntryList.add(record)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        return dailyEntryList
    }

    fun createNewDailyEntryItem(): DailyEntry {
        return DailyEntry()
    }

    fun getDailyEntryItemFromId(id: String): DailyEntry {
        val recordSimpleDateFormat = SLUtils.newDateStringConverter
        // No type check is made, so any document id is mapped as if it were a daily entry.
        val entity = couchbaseManager.getDocumentForId(id)
        return dailyEntryMapper(recordSimpleDateFormat, entity)

    }

    fun getDailyEntryItem(startDate: Date, endDate: Date): List<DailyEntry> {
        // The pattern gives eight digits, year then month then day, so string order matches date
        // order. For example, the 9th of a month ends in "09" and sorts before the 10th. This only
        // matches entries whose stored dateKey uses the same format.
        val dateFormat = SimpleDateFormat("yyyyMMdd")
        val query = getAllDailyEntryQuery()
        val dailyEntryList = mutableListOf<DailyEntry>()

        try {
            // Both keys bound the ascending dateKey order, so a start and end on the same day
            // select only that day's entries.
            query.startKey = dateFormat.format(startDate)
            query.endKey = dateFormat.format(endDate)
            val queryEnumerator = query.run()
            if (queryEnumerator.count > 0) {
                val dateFormatForMapper = SLUtils.newDateStringConverter
                while (queryEnumerator.hasNext()) {
                    val row = queryEnumerator.next()
                    val recordDocument = row.document
                    val record = dailyEntryMapper(dateFormatForMapper, recordDocument)
                    dailyEntryList.add(record)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return dailyEntryList

    }

    fun getDailyEntryWithAllObjects(startDate: Date, endDate: Date): List<DailyEntry> {
        val dateFormat = SimpleDateFormat("yyyyMMdd")
        val query = getAllDailyEntryQuery()
        val dailyEntryList = mutableListOf<DailyEntry>()

        try {
            query.startKey = dateFormat.format(startDate)
            query.endKey = dateFormat.format(endDate)

            val queryEnumerator = query.run()
            if (queryEnumerator.count > 0) {
                val dateFormatForMapper = SLUtils.newDateStringConverter
                while (queryEnumerator.hasNext()) {
                    val row = queryEnumerator.next()
                    val recordDocument = row.document
                    val record = dailyEntryMapper(dateFormatForMapper, recordDocument)
                    // Each stored ID costs one lookup, and the resolved objects are added in the
                    // same order as their IDs. IDs that no longer resolve are skipped.
                    for (symptomLevelId in record.dailyEntrySymptomLevel) {
                        dbDataSource.getSymptomLevelWithSymptomObjectByID(symptomLevelId)?.let { record.dailyEntrySymptomLevelObject.add(it) }
                    }

                    for (medicationId in record.dailyEntryMedications) {
                        dbDataSource.getMedicationByID(medicationId)?.let { record.dailyEntryMedicationsObject.add(it) }
                    }

                    for (moodId in record.dailyEntryMoods) {

                        dbDataSource.getMoodByID(moodId)?.let { record.dailyEntryMoodsObject.add(it) }

                    }

                    // The photo object is replaced by whatever the lookup returns for the stored
                    // photo id.
                    record.dailyEntryPhotoObject = (dbDataSource.getDailyEntryPhotoWithThumbnailById(record.dailyEntryPhotoID))
                    dailyEntryList.add(record)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dailyEntryList
    }

    fun getDailyEntryWithSymptomObjects(startDate: Date, endDate: Date): List<DailyEntry> {
        val dateFormat = SimpleDateFormat("yyyyMMdd")
        val query = getAllDailyEntryQuery()
        val dailyEntryList = mutableListOf<DailyEntry>()

        try {
            query.startKey = dateFormat.format(startDate)
            query.endKey = dateFormat.format(endDate)
            val queryEnumerator = query.run()
            if (queryEnumerator.count > 0) {
                val dateFormatForMapper = SLUtils.newDateStringConverter
                while (queryEnumerator.hasNext()) {
                    val row = queryEnumerator.next()
                    val recordDocument = row.document
                    val record = dailyEntryMapper(dateFormatForMapper, recordDocument)
                    for (symptomLevelId in record.dailyEntrySymptomLevel) {
                        // Unlike getDailyEntryWithAllObjects, an id that resolves to null throws
                        // here. The catch then ends the scan, and only entries added before that
                        // row are returned.
                        record.dailyEntrySymptomLevelObject.add(dbDataSource.getSymptomLevelWithSymptomObjectByID(symptomLevelId)!!)
                    }
                    dailyEntryList.add(record)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return dailyEntryList
    }

    fun dailyEntryMapper(sdf: SimpleDateFormat, document: Document): DailyEntry {
        val dailyEntry = createNewDailyEntryItem()
        // Shared base fields are filled first, and the daily-entry fields below are layered on
        // top.
        DBDataSource.baseModelMapper(sdf, dailyEntry, document)
        // If the document has no properties, an empty map is used, so every field gets the
        // parser's result for a missing value.
        val dailyEntryMap = document.properties ?: HashMap<String, Any>()

        dailyEntry.backgroundImage = SLUtils.parseString(dailyEntryMap["backgroundImage"])
        dailyEntry.imagePath = SLUtils.parseString(dailyEntryMap["imagePath"])
        dailyEntry.dateKey = SLUtils.parseString(dailyEntryMap["dateKey"])
        dailyEntry.imageThumbnailPath = SLUtils.parseString(dailyEntryMap["imageThumbnailPath"])
        dailyEntry.intimate = SLUtils.parseNumber(dailyEntryMap["intimate"])
        dailyEntry.note = SLUtils.parseString(dailyEntryMap["note"])
        dailyEntry.placemark = SLUtils.parseString(dailyEntryMap["placemark"])
        dailyEntry.spotting = SLUtils.parseNumber(dailyEntryMap["spotting"])
        // Temperature and weight go through parseNumberWithNullCheck, while intimate, spotting and
        // cervicalFluid use parseNumber.
        dailyEntry.temperature = SLUtils.parseNumberWithNullCheck(dailyEntryMap["temperature"])
        dailyEntry.weather = SLUtils.parseString(dailyEntryMap["weather"])
        dailyEntry.weight = SLUtils.parseNumberWithNullCheck(dailyEntryMap["weight"])
        dailyEntry.cervicalFluid = SLUtils.parseNumber(dailyEntryMap["cervicalFluid"])
        // Each id list is copied into a new mutable list, and a missing key gives an empty list.
        // This lets the resolving readers iterate these lists and callers add to them.
        dailyEntry.dailyEntryMedications = SLUtils.parseNullableStringList(dailyEntryMap["dailyEntryMedications"])?.toMutableList()
                ?: mutableListOf()
        dailyEntry.dailyEntryMoods = SLUtils.parseNullableStringList(dailyEntryMap["dailyEntryMoods"])?.toMutableList()
                ?: mutableListOf()
        dailyEntry.dailyEntrySymptomLevel = SLUtils.parseNullableStringList(dailyEntryMap["dailyEntrySymptomLevel"])?.toMutableList()
                ?: mutableListOf()
        dailyEntry.dailyEntryPhotoID = SLUtils.parseString(dailyEntryMap["dailyEntryPhotoID"])


        return dailyEntry
    }
}
