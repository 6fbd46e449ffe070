/*
 * Drives the symptoms screen by reading settings and symptom rows from the database source and
 * pushing them into the activity and its adapter, while the activity forwards lifecycle events,
 * clicks and results here. On create it applies the theme, takes an optional daily entry id and
 * fills in the blur image path; on resume it rebuilds the general and custom lists and the
 * drawable maps. Clicks switch the tab page or open a symptom screen by adapter position.
 * Deletions and new-symptom results set the activity's containsChange flag, which
 * notifyPresenterOfFinish turns into RESULT_OK.
 */
package com.cg.android.ptracker.presenter

import android.app.Activity
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.TextView

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.activities.SymptomsActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.utils.SLUtils

class SymptomsPresenter(var activity: SymptomsActivity) {


    val localDataSource: LocalDataSource
    val dbDataSource: DBDataSource

    init {
        this.localDataSource = LocalDataSource.getInstance(activity.applicationContext)
        this.dbDataSource = DBDataSource.getInstance(activity.applicationContext)
    }


    fun notifyPresenterOnCreate() {
        val userSetting = dbDataSource.userSetting

        //Get daily entry id from intent if it exists
        val dailyEntryIDPossible = activity.intent.getStringExtra("DAILY_ENTRY_ID") ?: ""
        // A missing extra becomes an empty string, so the activity's existing dailyEntryID is only
        // replaced when a non-empty id was passed.
        if (dailyEntryIDPossible.isNotEmpty()) {
            activity.dailyEntryID = dailyEntryIDPossible
        }

        activity.notifyViewSetTheme(SLUtils.getThemeIdFromName(userSetting.themeName))

        val alarmUri = activity.intent.getStringExtra(AppConstants.BLUR_KEY)
        if (alarmUri != null) {
            // The blur extra is a format pattern; its placeholder is filled with a path prefix
            // derived from the theme name, so one extra resolves to a theme-specific image.
            val fullBlurUri = String.format(alarmUri, SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName))
            val uri = Uri.parse(fullBlurUri)
            activity.notifyViewSetBlurredImageUri(uri)
        }
    }

    fun notifyPresenterOnResume() {
        // A null result becomes an empty list, so the adapter then receives two empty lists.
        val allSymptoms = dbDataSource.allSymptomItems.orEmpty()

        val generalSymptoms = ArrayList<Symptom>()
        val customSymptoms = ArrayList<Symptom>()

        // Both maps are built from the full list, Flow included, with the boolean flag false for
        // the map stored as "on" and true for the one stored as "off".
        val onDrawableMap = SLUtils.getCustomSymptomsDrawableMap(activity, false, allSymptoms)
        val offDrawableMap = SLUtils.getCustomSymptomsDrawableMap(activity, true, allSymptoms)

        //Split up general and custom symptoms
        for (symptom in allSymptoms) {
            //Don't show Flow
            if (symptom.originalName == "Flow") {
                continue
            }

            // A custom value of 0 means general and any other value, such as 1, means custom;
            // source order is kept, so adapter positions index straight into these lists, which
            // the click and delete handlers rely on.
            if (symptom.custom == 0) {
                generalSymptoms.add(symptom)
            } else {
                customSymptoms.add(symptom)
            }

        }

        val adapter = activity.adapter

        adapter.generalSymptoms = generalSymptoms
        adapter.customSymptoms = customSymptoms
        // The casts require the utility to return HashMap instances; any other Map type throws
        // ClassCastException here.
        adapter.drawableOnMap = onDrawableMap as HashMap<String, Drawable>
        adapter.drawableOffMap = offDrawableMap as HashMap<String, Drawable>

        // Called only after all four adapter fields are set, so the redraw sees matching lists and
        // maps.
        adapter.notifyDataSetChanged()
    }

    fun notifyPresenterCustomButtonClick(view: View) {
        activity.notifyViewSetButtonsUnselected()
        activity.notifyViewSetButtonSelected(view as TextView)
        // Page 1 holds the custom list and page 0 the general list; the options menu is
        // invalidated so it is rebuilt for the newly shown page.
        activity.notifyViewSetCurrentPage(1)
        activity.invalidateOptionsMenu()
    }

    fun notifyPresenterGeneralButtonClick(view: View) {
        activity.notifyViewSetButtonsUnselected()
        activity.notifyViewSetButtonSelected(view as TextView)
        activity.notifyViewSetCurrentPage(0)
        activity.invalidateOptionsMenu()
    }

    fun notifyPresenterStartNewSymptomsActivity() {
        // A fresh symptom row is created before the editing screen opens, and the current daily
        // entry id goes with it.
        val symptom = dbDataSource.createNewSymptom()
        activity.notifyViewStartNewCustomSymptomsActivity(activity.dailyEntryID, symptom)
    }

    fun notifyPresenterGeneralSymptomClick(pos: Int) {
        val adapter = activity.adapter
        val numGeneralSymptoms = adapter.generalSymptoms.size
        // Positions outside the list, such as -1 or a stale index after a refresh, are ignored.
        if (pos >= 0 && numGeneralSymptoms > pos) {
            val symptom = adapter.generalSymptoms[pos]
            adapter.activity.notifyViewStartNewGeneralSymptomsActivity(symptom)
        }
    }

    /**
     * Only a turn to landscape opens the graph screen; other orientation changes do nothing.
     */
    fun notifyPresenterOnConfigurationChanged(newConfig: Configuration) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.notifyViewStartGraphActivity()
        }
    }

    fun notifyPresenterCustomSymptomClick(pos: Int) {
        val adapter = activity.adapter
        val numCustomSymptoms = adapter.customSymptoms.size
        if (pos >= 0 && numCustomSymptoms > pos) {
            val symptom = adapter.customSymptoms[pos]
            adapter.activity.notifyViewStartNewCustomSymptomsActivity(adapter.activity.dailyEntryID, symptom)
        }

    }

    fun notifyPresenterCustomSymptomLongClicked(pos: Int) {
        activity.notifyViewShowBottomSheet(pos)
    }

    fun notifyCustomSymptomDeleteClicked(pos: Int) {
        val adapter = activity.adapter

        // The list item is removed and the removal is announced before the stored data is deleted,
        // all using the same index; deleting position 2 of 5 shifts the old items 3 and 4 down to
        // 2 and 3.
        if(pos >= 0 && pos < adapter.customSymptoms.size) {
            val symptom = adapter.customSymptoms[pos]
            adapter.customSymptoms.removeAt(pos)
            adapter.customSymptomsAdapter.notifyItemRemoved(pos)
            SLUtils.removeCustomSymptomData(symptom, dbDataSource)
            adapter.activity.containsChange = true
        }
    }

    fun notifyPresenterOfNewSymptomResult() {
        activity.containsChange = true
    }

    fun notifyPresenterOfFinish() {
        // With no change, no result is set here.
        if(activity.containsChange) {
            activity.setResult(Activity.RESULT_OK)
        }
    }


}
