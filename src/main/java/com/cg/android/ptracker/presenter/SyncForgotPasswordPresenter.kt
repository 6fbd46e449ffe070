/*
 * Presenter for a forgot-password screen that reacts to the activity's events and tells the
 * activity what to show. On create it applies the user's stored theme and, when the launching
 * intent carries a blur key, builds a blurred-background URI from it. The reset button shows a
 * loading blur and sends the typed email to the auth source for a reset email. The callback then
 * clears the blur and shows a success or invalid-email dialog.
 */
package com.cg.android.ptracker.presenter

import android.net.Uri
import android.view.View
import android.widget.EditText

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.SyncForgotPasswordActivity
import com.cg.android.ptracker.auth.AuthSource
import com.cg.android.ptracker.auth.InterfaceNetworkCallback
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLUtils

class SyncForgotPasswordPresenter(val syncForgotPasswordActivity : SyncForgotPasswordActivity) {

    val dbDataSource = DBDataSource.getInstance(syncForgotPasswordActivity.applicationContext)
    val authSource = AuthSource.getInstance()

    fun notifyPresenterOnCreate() {

        val userSetting = dbDataSource.userSetting
        syncForgotPasswordActivity.notifyViewSetTheme(SLUtils.getThemeIdFromName(userSetting.themeName))

        // The key is used as a format pattern, so the theme prefix fills its placeholder; a key
        // with no placeholder passes through unchanged.
        val blurKey = syncForgotPasswordActivity!!.intent.getStringExtra(AppConstants.BLUR_KEY)

        // Runs only when the intent carried the extra; otherwise no blurred image is set.
        blurKey?.apply {
            val themePrefix = SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName)
            val blurPathName = String.format(blurKey, themePrefix)
            val blurPathUri = Uri.parse(blurPathName)
            syncForgotPasswordActivity.notifyViewSetBlurredImageUri(blurPathUri)
        }
    }

    fun notifyPresenterOfOnResume() {
        syncForgotPasswordActivity.disableLoadingBlur()
    }

    fun notifyBackPressed() {
        syncForgotPasswordActivity.notifyViewToFinishWithBackResult()
    }

    /**
     * The loading blur goes up before the request, and each callback takes it down again.
     */
    fun notifyPresenterOfSyncForgotButtonClicked() {

        syncForgotPasswordActivity?.apply {
            val loadingMessage = getString(R.string.reset_loading_message)
            syncForgotPasswordActivity.enableLoadingBlur(loadingMessage)
        }

        val emailForgotEditText = syncForgotPasswordActivity.findViewById<ExtendedEditText>(com.cg.android.R.id.emailForgotEditText)
        // The email is sent as typed, even when empty; only the failure callback reports a bad
        // address.
        val email = emailForgotEditText.text.toString()

        authSource.sendPasswordResetEmail(email, object: InterfaceNetworkCallback {

            override fun onSuccess() {
                // On success the dialog is shown before the blur is removed, the reverse of the
                // failure path.
                syncForgotPasswordActivity.displaySuccessForgotDialog()
                syncForgotPasswordActivity.disableLoadingBlur()
            }

            override fun onFailed() {
                syncForgotPasswordActivity.disableLoadingBlur()
                syncForgotPasswordActivity.displayInvalidEmailDialog()
            }
        })
    }

    fun notifyPresenterCancelClick() {
        syncForgotPasswordActivity.finish()
    }

    fun notifyPresenterOfBackPressedForEditText(editText : EditText, focusedView: View) {
        focusedView?.requestFocus()
    }

    /**
     * Hides the keyboard first, then moves focus to the given view.
     */
    fun notifyPresenterOfIMEDoneClickForEditText(editText : EditText, focusedView: View) {
        syncForgotPasswordActivity?.apply {
            syncForgotPasswordActivity.hideKeyboard(editText)
            focusedView?.requestFocus()
        }
    }

    fun notifyPresenterOfEditTextKeyboardBackClick(editText : ExtendedEditText) {
        syncForgotPasswordActivity.notifyViewToClearEditText()
    }
}
