/*
 * Handles the quick-settings menu. Each click handler asks the activity to open a theme, settings,
 * calendar or community screen, or to finish. The result handlers turn what those screens return
 * into the way this menu finishes. Only the calendar result carries data back: a selected date
 * inside an intent.
 */
package com.cg.android.ptracker.presenter

import android.app.Activity
import android.content.Intent
import com.cg.android.ptracker.activities.QuickSettingsActivity
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.utils.SLUtils
import java.util.Date

class QuickSettingsPresenter(val activity: QuickSettingsActivity) {
    val dbDataSource: DBDataSource = DBDataSource.getInstance(activity)

    /**
     * Shows the icon that matches the stored theme name.
     */
    fun notifyPresenterOfOnCreate() {
        val userSetting = dbDataSource.userSetting
        val themeDrawable = SLUtils
                .getIconDrawableForTheme(activity.applicationContext, userSetting.themeName)
        activity.notifyViewUpdateThemeImage(themeDrawable)
    }

    /**
     * Starts the community screen, then finishes this one without animation and with no result
     * code.
     */
    fun notifyPresenterOfCommunityClick() {
        activity.notifyViewToStartCommunityWebViewActivity()
        activity.notifyViewFinishWithNoAnimation(null)
    }

    fun notifyPresenterOfThemeClick() {
        activity.notifyViewStartThemeActivity()
    }

    fun notifyPresenterOfCalendarClick() {
        // Passes today's date as normalised by SLUtils.midnight.
        val todaysDateMid = SLUtils.midnight(Date())
        activity.notifyViewToStartCalendarActivity(todaysDateMid)
    }

    fun notifyPresenterOfSettingsClick() {
        activity.notifyViewStartSettingsActivity()
    }

    fun notifyPresenterOfCancelClick() {
        activity.notifyViewFinishWithAnimation()
    }

    /**
     * RESULT_OK is passed on to this activity's caller; any other code, such as a cancel, finishes
     * with null. The settings handler below follows the same rule.
     */
    fun notifyPresenterOnActivityResultTheme(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            activity.notifyViewFinish(Activity.RESULT_OK)
        } else {
            activity.notifyViewFinish(null)
        }
    }

    fun notifyPresenterOnActivityResultSettings(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            activity.notifyViewFinish(Activity.RESULT_OK)
        } else {
            activity.notifyViewFinish(null)
        }
    }

    /**
     * A selected date finishes with RESULT_OK and a return intent; a null date finishes with no
     * result code.
     */
    fun notifyPresenterOnActivityResultCalendar(selectedCalendarDate: Date? = null) {
        if (selectedCalendarDate != null) {
            val intent = setIntentForActivity(selectedCalendarDate)
            activity.notifyViewFinishWithNoAnimation(Activity.RESULT_OK, intent)
        } else {
            activity.notifyViewFinishWithNoAnimation(null)
        }
    }

    /**
     * Example: yesterday compares below now, so it is put under DATE. Tomorrow compares above now,
     * so the intent comes back without DATE while the result code is still RESULT_OK.
     */
    private fun setIntentForActivity(selectedCalendarDate: Date): Intent {
        val returnIntent = Intent()
        // Only past or current dates are handed back to the caller
        if (selectedCalendarDate.compareTo(Date()) <= 0) {
            returnIntent.putExtra("DATE", selectedCalendarDate)
        }
        return returnIntent
    }
}
