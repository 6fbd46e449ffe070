/*
 * Validates the community sign-up form and, when it passes, registers the user and then logs in
 * with the same credentials. The two listeners form a chain: networkListener handles the sign-up
 * reply, and on success it starts a login whose reply goes to loginListener. loginListener stores
 * the username and finishes the screen. Either failure shows the server's message and hides the
 * loading view.
 */
package com.cg.android.ptracker.presenter

import android.content.res.Configuration
import android.util.Patterns

import com.cg.android.ptracker.activities.SettingsCommunitySignUpActivity
import com.cg.android.ptracker.community_source.CommunitySource
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLUtils

class SettingsCommunitySignUpPresenter(var activity: SettingsCommunitySignUpActivity) {

  val dbDataSource: DBDataSource

  val localDataSource: LocalDataSource

  init {

    dbDataSource = DBDataSource.getInstance(activity)
    localDataSource = LocalDataSource.getInstance(activity)
  }

  /**
   * Credentials are read from the view again when the reply arrives, not taken from the values
   * passed to signup.
   */
  val networkListener: CommunitySource.CommunityNetworkListener = object : CommunitySource.CommunityNetworkListener {
    override fun onSuccess() {
      CommunitySource.instance
          .login(activity.notifyViewGetUserNameText(),
                 activity.notifyViewGetPasswordText(),
                 loginListener)
    }

    override fun onError(errorMsg: String) {
      activity.notifyViewShowSignUpFailed(errorMsg)
      activity.notifyViewHideLoadingView()
    }

  }

  val loginListener: CommunitySource.CommunityNetworkListener = object : CommunitySource.CommunityNetworkListener {
    override fun onSuccess() {
      localDataSource.setCommunityUsername(activity.notifyViewGetUserNameText())
      activity.notifyViewHideLoadingView()
      activity.notifyViewFinishWithSuccess()
    }

    override fun onError(errorMsg: String) {
      activity.notifyViewShowSignUpFailed(errorMsg)
      activity.notifyViewHideLoadingView()
    }
  }

  fun notifyPresenterOnCreate() {
    val userSettings = dbDataSource.userSetting

    activity.notifyViewSetTheme(SLUtils.getThemeIdFromName(userSettings.themeName))
  }

  fun notifyPresenterSignUpClicked() {
    val userName = activity.notifyViewGetUserNameText()
    val email = activity.notifyViewGetEmailText()
    val password = activity.notifyViewGetPasswordText()
    val passwordConfirm = activity.notifyViewGetPasswordConfirmText()

    // Checks run in order and only the first failure is reported; for example, an empty username
    // with a bad email shows only the username error. The email must fully match
    // Patterns.EMAIL_ADDRESS, and the password needs at least 4 characters, so "abc" fails even
    // when it is confirmed.
    when {
      userName.isEmpty() -> activity.notifyViewInvalidUsername()
      !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> activity.notifyViewInvalidEmail()
      password.length < 4 -> activity.notifyViewInvalidPasswordLength()
      password != passwordConfirm -> activity.notifyViewPasswordMismatch()
      else -> signup(userName, password, email)
    }
  }

  private fun signup(userName: String, password: String, email: String) {
    activity.notifyViewShowLoadingView()
    CommunitySource.instance.signup(userName, password, email, networkListener)
  }

  fun notifyPresenterBackClicked() {
    activity.notifyViewFinishWithResultBack()
  }

  fun notifyPresenterOfCloseClick() {
    activity.notifyViewFinish()
  }

  fun notifyPresenterOnConfigurationChanged(newConfig: Configuration) {
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      activity.notifyViewStartGraphActivity()
    }
  }

  fun notifyPresenterOfUserNameEditTextKeyboardBackClick(userNameEditText: ExtendedEditText) {
    activity.notifyViewToRemoveFocusFromEditText()
  }

  fun notifyPresenterOfEmailEditTextEditTextKeyboardBackClick(emailEditText: ExtendedEditText) {
    activity.notifyViewToRemoveFocusFromEditText()
  }

  fun notifyPresenterOfPasswordEditTextKeyboardBackClick(passwordEditText: ExtendedEditText) {
    activity.notifyViewToRemoveFocusFromEditText()
  }

  fun notifyPresenterOfConfirmPasswordEditTextKeyboardBackClick(confirmPasswordEditText: ExtendedEditText) {
    activity.notifyViewToRemoveFocusFromEditText()
  }
}
