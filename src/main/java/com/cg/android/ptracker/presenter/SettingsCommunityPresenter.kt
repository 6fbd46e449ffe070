/*
 * Runs the community settings screen. It decides whether the user is logged in by inspecting the
 * WebView cookies for the forum URL, and shows that state in the login text, its color and its
 * tag. A login click either offers logout or starts the login activity. A returning result for
 * request code 106 marks the user as logged in, using the username stored in LocalDataSource.
 * Logging out clears all WebView cookies and the stored username.
 */
package com.cg.android.ptracker.presenter

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.ValueCallback

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.SettingsCommunityActivity
import com.cg.android.ptracker.community_source.CommunityManager
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.utils.SLUtils
import com.cg.android.ptracker.utils.SLViewUtils

import java.net.CookieHandler

class SettingsCommunityPresenter(var activity: SettingsCommunityActivity) {

  val dbDataSource: DBDataSource

  val localDataSource: LocalDataSource

  init {
    dbDataSource = DBDataSource.getInstance(activity.applicationContext)

    localDataSource = LocalDataSource.getInstance(activity.applicationContext)
  }

  fun notifyPresenterOnCreate() {
    val userSettings = dbDataSource.userSetting

    activity.notifyViewSetTheme(SLUtils.getThemeIdFromName(userSettings.themeName))

    val bgUri = activity.intent.getStringExtra(AppConstants.BLUR_KEY)
    if (bgUri != null) {
      val fullPathName = String.format(bgUri,
          SLUtils.generatePathNamePrefixFromThemeName(userSettings.themeName))

      activity.notifyViewSetBlurredImage(Uri.parse(fullPathName))
    }

    // Cookies are read from the WebView cookie store, not from the java.net handler installed by
    // the click methods.
    val cookie = CookieManager.getInstance().getCookie(CommunityManager.forumUrl())

    if (isCookieValid(cookie)) {
      activity.notifyViewSetLoggedInTextColor(
          SLViewUtils.getValueFromAttr(activity as Context, R.attr.colorAccent))
      activity.notifyViewSetLoggedInText(
          String.format(activity.getString(R.string.login_format), localDataSource.getCommunityUsername()))
      activity.notifyViewSetLoggedInTag(localDataSource.getCommunityUsername())
    }
  }

  // Logged in when more than one cookie entry mentions password or userid
  private fun isCookieValid(cookie: String?): Boolean {
    if (cookie == null)
      return false

    // Example: "userid=5; password=x; lang=en" splits into three entries, and two contain a
    // keyword, so the count is 2 and the result is true. A lone "userid=5" gives 1 and false, and
    // an empty string gives 0. The regex matches anywhere in an entry, in the name or in the
    // value.
    val cookies = cookie.split(";")
    var loginCount = 0
    for (s in cookies) {
      val str = s.trim()
      if ("password|userid".toRegex().containsMatchIn(str)) {
        loginCount += 1
      }

    }

    return loginCount > 1
  }

  fun notifyPresenterOnLoginClicked() {
    // Installs a fresh in-memory java.net.CookieManager as the process-wide default handler,
    // replacing any handler set before. The check below still uses the WebView store.
    CookieHandler.setDefault(java.net.CookieManager())
    val cookie = CookieManager.getInstance().getCookie(CommunityManager.forumUrl())

    if (isCookieValid(cookie)) {
      activity.notifyViewShowLogoutDialog()
    } else {
      activity.notifyViewStartLoginActivity()
    }
  }

  fun notifyPresenterGoToCommunityClicked() {
    CookieHandler.setDefault(java.net.CookieManager())
    activity.notifyViewStartWebViewActivity()
  }

  fun notifyPresenterOnActivityResult(requestCode: Int) {
    when (requestCode) {

      // Only this request code is handled. It repeats the logged-in updates from
      // notifyPresenterOnCreate and also shows the success dialog; any other code does nothing.
      106 -> {
        activity.notifyViewShowLoggedInSuccessfulDialog()
        activity.notifyViewSetLoggedInTextColor(
            SLViewUtils.getValueFromAttr(activity,
                                         R.attr.colorAccent))
        activity.notifyViewSetLoggedInText(
            String.format(activity.getString(R.string.login_format), localDataSource.getCommunityUsername()))
        activity.notifyViewSetLoggedInTag(localDataSource.getCommunityUsername())
      }

    }
  }

  fun notifyPresenterOnConfigurationChanged(newConfig: Configuration) {
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      activity.notifyViewStartGraphActivity()
    }
  }

  fun notifyPresenterLogout() {
    // Cookie removal is asynchronous, so the text color turns white only in the callback, while
    // the username and text below are reset at once.
    CookieManager.getInstance().removeAllCookies(object : ValueCallback<Boolean> {
      override fun onReceiveValue(aBoolean: Boolean?) {
        activity.notifyViewSetLoggedInTextColor(Color.WHITE)
      }
    })

    localDataSource.setCommunityUsername("")
    activity.notifyViewSetLoggedInText(activity.getString(R.string.login))
  }

  fun notifyPresenterToolbarBackClicked() {
    activity.notifyViewFinish()
  }

}
