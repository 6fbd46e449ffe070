/*
 * Presents the community web view screen. On create it installs a fresh java.net cookie handler
 * and applies the user's theme, then forwards login, back and rotation events to the activity.
 */
package com.cg.android.ptracker.presenter

import android.app.Activity
import android.content.res.Configuration

import com.cg.android.ptracker.activities.SettingsCommunityWebViewActivity
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.utils.SLUtils

import java.net.CookieHandler
import java.net.CookieManager

class SettingsCommunityWebViewPresenter(var activity: SettingsCommunityWebViewActivity) {
  val dbDataSource: DBDataSource

  init {
    dbDataSource = DBDataSource.getInstance(activity)
  }

  fun notifyPresenterOnCreate() {
    CookieHandler.setDefault(CookieManager())
    val userSettings = dbDataSource.userSetting
    activity.notifyViewSetTheme(SLUtils.getThemeIdFromName(userSettings.themeName))
  }

  fun notifyPresenterLoginClicked() {
    activity.notifyViewStartLoginActivity()
  }

  fun notifyPresenterBackPressed() {
    activity.notifyViewFinish()
  }

  fun notifyPresenterOnActivityResult(resultCode: Int) {
    // Only RESULT_OK reloads the page and sets this screen's result to success; any other result
    // code changes nothing.
    if (resultCode == Activity.RESULT_OK) {
      activity.notifyViewReloadPage()
      activity.notifyViewSetResultSucess()
    }
  }

  fun notifyPresenterOnConfigurationChanged(newConfig: Configuration) {
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      activity.notifyViewStartGraphActivity()
    }
  }
}
