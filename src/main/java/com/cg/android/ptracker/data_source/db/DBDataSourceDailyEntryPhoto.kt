/*
 * Reads daily entry photo documents from the Couchbase Lite database and maps them to
 * DailyEntryPhoto models. A lazily registered view indexes every photo document that markDeleted
 * does not flag, keyed by its date property. getDailyEntryPhotos queries that index between the
 * start of the first day and the end of the last day, and maps each row with
 * dailyEntryPhotoMapper. That mapper and getDailyEntryPhotoFromId fill the shared base fields and
 * then the photo date. As in the other data sources, a single instance is kept by getInstance.
 */
package com.cg.android.ptracker.data_source.db

import com.cg.android.ptracker.model.DailyEntryPhoto
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Mapper
import com.couchbase.lite.Query

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Class to handle all  Daily Entry Photo operations
 **/
class DBDataSourceDailyEntryPhoto private constructor(var dbDataSource: DBDataSource, var couchbaseManager: CouchbaseManager) {

    companion object {
        /**
         * Holds the single instance; only the first getInstance call's arguments are used.
         */
        private var ourInstance: DBDataSourceDailyEntryPhoto? = null

        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager): DBDataSourceDailyEntryPhoto {

            if (ourInstance == null) {
                ourInstance = DBDataSourceDailyEntryPhoto(dbDataSource, couchbaseManager)
            }
            return ourInstance!!

        }

    }

    /**
     * create a new, empty DailyEntryPhoto
     * @return DailyEntryPhoto
     */
    fun createNewDailyEntryPhotoItem(): DailyEntryPhoto {
        return DailyEntryPhoto()
    }

    private fun getAllDailyEntryPhotosQuery(): Query {
        val view = couchbaseManager.getView("allDailyEntryPhotosQuery")
        // The map function is registered only once per view. Version "1" is the string Couchbase
        // Lite compares to decide whether to rebuild the index.
        if (view.map == null) {
            val mapper = Mapper { document, emitter ->
                val type = document["type"] as String
                if ("DOC_TYPE_DAILY_ENTRY_PHOTO" == type && !couchbaseManager.markDeleted(document)) {
                    // Photos are keyed by their date property rather than a dateKey, so range
                    // bounds must be strings in the same format for key comparison to work.
                    emitter.emit(document["date"], document)
                }
            }
            view.setMap(mapper, "1")
        }
        return view.createQuery()
    }

    fun getDailyEntryPhotos(startDate: Date, endDate: Date): List<DailyEntryPhoto> {
        val dateFormat = SimpleDateFormat("yyyyMMdd")
        val query = getAllDailyEntryPhotosQuery()

        val dailyEntryPhotoList = mutableListOf<DailyEntryPhoto>()
        try {
            // The range is widened to whole days, so a photo stored at any time on the end day
            // still falls within the endKey.
            val startDateNoon = SLUtils.midnight(startDate)
            val endDateNoon = SLUtils.endOfDay(endDate)

            query.startKey = SLUtils.convertToDateString(startDateNoon)
            query.endKey = SLUtils.convertToDateString(endDateNoon)

            val queryEnumerator = query.run()
            if (queryEnumerator.count > 0) {
                val sf = SLUtils.newDateStringConverter
                while (queryEnumerator.hasNext()) {
                    val row = queryEnumerator.next()
                    val recordDocument = row.document
                    val record = dailyEntryPhotoMapper(sf, recordDocument)
                    dailyEntryPhotoList.add(record)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return dailyEntryPhotoList
    }

    /**
     * The document is mapped without a type check.
     */
    fun getDailyEntryPhotoFromId(id: String): DailyEntryPhoto {
        val recordSimpleDateFormat = SLUtils.newDateStringConverter
        val entity = couchbaseManager.getDocumentForId(id)
        return dailyEntryPhotoMapper(recordSimpleDateFormat, entity)
    }

    fun getDailyEntryPhotoFromIdWithThumbnailBitmap(id: String): DailyEntryPhoto? {
        // No database lookup happens here: any id containing a non-whitespace character yields a
        // new, empty DailyEntryPhoto, and the id is not stored on it.
        if (!id.isEmpty() && !id.isBlank()) {
            return createNewDailyEntryPhotoItem()
        }

        return null

    }

    fun dailyEntryPhotoMapper(sdf: SimpleDateFormat, document: Document): DailyEntryPhoto {
        val dailyEntryPhoto = createNewDailyEntryPhotoItem()
        DBDataSource.baseModelMapper(sdf, dailyEntryPhoto, document)

        // Only date is read from the properties, and only when it is a String; otherwise date
        // keeps the new object's default.
        val propertyMap = document.properties ?: HashMap()

        (propertyMap["date"] as? String)?.let { dailyEntryPhoto.date = SLUtils.convertFromDateString(sdf, it) }

        return dailyEntryPhoto
    }

}
