/*
 * Runs the medication list screen. It applies the theme and optional blurred background on
 * creation, and reloads the adapter from the database on every resume. Adding creates a medication
 * through the data source and opens the detail screen with it, and tapping an existing item opens
 * the same screen. Long-pressing offers delete, which removes the item from both the adapter and
 * the database.
 */
package com.cg.android.ptracker.presenter

import android.content.res.Configuration
import android.net.Uri
import android.view.View
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.activities.MedicationActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.BaseModel
import com.cg.android.ptracker.model.Medication
import com.cg.android.ptracker.utils.SLUtils
import java.util.ArrayList

class MedicationPresenter(var activity: MedicationActivity) {

    val localDataSource: LocalDataSource
    val dbDataSource: DBDataSource

    init {
        this.localDataSource = LocalDataSource.getInstance(activity.applicationContext)
        this.dbDataSource = DBDataSource.getInstance(activity.applicationContext)
    }

    fun notifyPresenterOnCreate() {
        val sharedActivity = activity
        val userSetting = dbDataSource.userSetting

        sharedActivity.notifyViewSetTheme(SLUtils.getThemeIdFromName(userSetting.themeName))

        val imageUriString = sharedActivity.intent.getStringExtra(AppConstants.BLUR_KEY)
        // The intent extra is a format pattern, filled with the theme's path prefix before
        // parsing.
        if (imageUriString != null) {
            val uriStringFormatted = String.format(imageUriString,
                    SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName))
            val imageUri = Uri.parse(uriStringFormatted)
            sharedActivity.notifyViewSetBlurredImageUri(imageUri)
        }
    }

    fun notifyPresenterOnResume() {
        val sharedActivity = activity
        // The list is replaced from the database on each resume, so rows saved from the detail
        // screen appear on return.
        sharedActivity.adapter.medications = dbDataSource.allMedicationItems as ArrayList<Medication>
        // The empty-state label is visible only when the reloaded list has no items.
        sharedActivity.notifyViewSetNoMedicationTextView(if (sharedActivity.adapter.medications.isEmpty()) View.VISIBLE else View.INVISIBLE)
    }

    fun notifyPresenterAddClick() {
        val medicationModel = dbDataSource.createNewMedication()
        activity.notifyViewStartMedicationDetailActivity(medicationModel)
    }

    fun notifyPresenterMedicationClick(medication: Medication) {
        activity.notifyViewStartMedicationDetailActivity(medication)
    }

    fun notifyPresenterMedicationLongClick(medication: Medication) {
        activity.notifyViewShowBottomSheetForDelete(medication)
    }

    fun notifyPresenterMedicationDeleteClick(medication: Medication) {
        val adapter = activity.adapter
        // The index is taken before removal so notifyItemRemoved can name the row that held the
        // item.
        val indexOf = adapter.medications.indexOf(medication)
        adapter.medications.remove(medication)
        adapter.notifyItemRemoved(indexOf)
        // The database row is deleted after the adapter update. The empty-state label is then
        // recomputed from the shortened list.
        dbDataSource.deleteModel(medication as BaseModel)
        adapter.activity.notifyViewSetNoMedicationTextView(if (adapter.medications.isEmpty()) View.VISIBLE else View.INVISIBLE)
    }

    fun notifyPresenterOnConfigurationChanged(newConfig: Configuration) {
        // Landscape orientation switches to the graph screen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.notifyViewStartGraphActivity()
        }
    }

}
