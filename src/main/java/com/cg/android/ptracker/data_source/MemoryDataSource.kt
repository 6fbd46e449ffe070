/*
 * Keeps bitmaps in two in-process maps, one for "DOC_TYPE_DAILY_ENTRY_PHOTO" and one for every
 * other document type, keyed by docId followed by imageName.
 */
package com.cg.android.ptracker.data_source

import android.graphics.Bitmap

object MemoryDataSource {

    private val bitmapCacheDailyEntryPhoto = HashMap<String, Bitmap>()
    private val bitmapCache = HashMap<String, Bitmap>()


    fun getBitmap(docType: String?, docId: String?, imageName: String): Bitmap? {
        return if(docId.isNullOrEmpty() || imageName.isEmpty() || docType.isNullOrEmpty()) {
            null
        } else {
            getBitmapCache(docType)[docId + imageName]
        }
    }

    /**
     * Returns false without storing when docId or imageName is empty; a stored null reads back
     * like a miss.
     */
    @Suppress("UNCHECKED_CAST")
    fun setBitmap(docType: String, docId: String, imageName: String, bitmap: Bitmap?): Boolean {
        if(docId.isEmpty() || imageName.isEmpty()) {
            return false
        } else {
            (getBitmapCache(docType) as MutableMap<String, Bitmap?>)[docId + imageName] = bitmap
        }
        return true
    }

    fun clearBitmap(docType: String) {
        getBitmapCache(docType).clear()
    }

    /**
     * Removes by id as given, so it must be the combined key, e.g. "12" + "a.png" gives "12a.png".
     */
    fun clearBitmapEntry(docType: String, id: String) {
        getBitmapCache(docType).remove(id)
    }

    private fun getBitmapCache(docType: String): HashMap<String, Bitmap> {
        return when(docType) {
            "DOC_TYPE_DAILY_ENTRY_PHOTO" -> bitmapCacheDailyEntryPhoto
            else -> bitmapCache
        }
    }



}
