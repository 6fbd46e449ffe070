/*
 * Drives the community login screen: the activity forwards lifecycle and click events to the
 * notifyPresenter methods, and the presenter answers by calling the activity's notifyView methods.
 * A login click shows the loading view and passes the typed username and password to the community
 * source along with networkListener. That listener's callbacks hide the loading view and close the
 * screen with an OK or canceled result. The data sources are looked up once in init from the
 * application context and shared by all methods.
 */
package com.cg.android.ptracker.presenter

import android.content.res.Configuration
import android.net.Uri

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.activities.SettingsCommunityLoginActivity
import com.cg.android.ptracker.community_source.CommunitySource
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLUtils

class SettingsCommunityLoginPresenter(var activity: SettingsCommunityLoginActivity) {

  val dbDataSource: DBDataSource

  val localDataSource: LocalDataSource

  val communitySource: CommunitySource

  init {
    dbDataSource = DBDataSource.getInstance(activity.applicationContext)
    localDataSource = LocalDataSource.getInstance(activity.applicationContext)
    communitySource = CommunitySource.instance
  }

  /**
   * Shared callback for every login attempt. On success, the username is read from the view again
   * when the reply arrives and is stored locally before the screen finishes with OK.
   */
  val networkListener: CommunitySource.CommunityNetworkListener = object : CommunitySource.CommunityNetworkListener {
    override fun onSuccess() {
      localDataSource.setCommunityUsername(activity.notifyViewGetUsernameText())
      activity.notifyViewHideLoadingView()
      activity.notifyViewFinishWithOK()
    }

    override fun onError(errorMsg: String) {
      // errorMsg is not shown here; the screen simply closes with a canceled result.
      activity.notifyViewFinishWithCanceled()
      activity.notifyViewHideLoadingView()
    }
  }

  fun notifyPresenterOnCreate() {
    val userSettings = dbDataSource.userSetting
    activity.notifyViewSetTheme(SLUtils.getThemeIdFromName(userSettings.themeName))

    // The blur extra is a format pattern whose placeholder receives the theme's path prefix before
    // it is parsed as a URI. Without the extra, no background image is set.
    val bgUri = activity.intent.getStringExtra(AppConstants.BLUR_KEY)

    if (bgUri != null) {
      val fullPathName = String.format(bgUri,
                                       SLUtils.generatePathNamePrefixFromThemeName(userSettings.themeName))

      activity.notifyViewSetBlurredImageUri(Uri.parse(fullPathName))
    }

  }

  fun notifyPresenterLoginClicked() {
    activity.notifyViewShowLoadingView()

    communitySource.login(activity.notifyViewGetUsernameText(),
                          activity.notifyViewGetPasswordText(),
                          networkListener)
  }

  fun notifyPresenterOfSignUpResultOk() {
    activity.notifyViewFinishWithOK()
  }

  fun notifyPresenterOfSignUpResultBack() {

  }

  fun notifyPresenterOfSignUpResultCancel() {
    activity.notifyViewFinish()
  }

  fun notifyPresenterForgotClicked() {
    activity.notifyViewStartForgotPassword()
  }

  fun notifyPresenterSignupClicked() {
    activity.notifyViewStartSignupActivity()
  }

  fun notifyPresenterToolbarBackClicked() {
    activity.notifyViewFinish()
  }

  fun notifyPresenterOnConfigurationChanged(newConfig: Configuration) {

    // Only landscape opens the graph screen; a portrait change does nothing.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      activity.notifyViewStartGraphActivity()
    }

  }

  fun notifyPresenterOfEditTextKeyboardBackClick(editText: ExtendedEditText) {
    activity.notifyViewToClearEditTextFocus()
  }
}
