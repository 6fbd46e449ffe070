/*
 * Loads the full-size photo of one daily entry when its view resumes, finding the entry by an id
 * passed in the intent, and hands the bitmap to the activity; the close button just finishes it.
 */
package com.cg.android.ptracker.presenter

import com.cg.android.ptracker.activities.ViewPhotoActivity
import com.cg.android.ptracker.data_source.db.DBDataSource

class ViewPhotoPresenter(val activity: ViewPhotoActivity) {

    val dbDataSource: DBDataSource = DBDataSource.getInstance(activity.applicationContext)

    fun notifyPresenterOfOnResumeCompleted() {
        val dailyEntryId = activity.intent.getStringExtra("daily_entry_photo_id_key")
        // With no id in the intent, no image is loaded. The id must match an existing entry,
        // because the !! throws on null.
        if (dailyEntryId != null) {
            val dailyEntry = dbDataSource.getDailyEntryById(dailyEntryId)!!
            val fileName: String = dailyEntry.dailyEntryPhotoID
            // A blank photo id skips the attachment lookup entirely.
            if (fileName.isNotBlank()) {
                val bitmap =
                    dbDataSource.getFullSizeImageAttachment(fileName, "fullData")
                activity.notifyViewOfPhotoImageView(bitmap)
            }
        }
    }

    fun notifyPresenterOfCloseButtonClicked() {
        activity.finish()
    }
}
