/*
 * Presenter for the sync-success screen. On create it reads the user setting and the intent to
 * theme the view and set a blurred background. On each resume it fills in the signed-in email. It
 * turns button clicks into account actions through the auth singleton. Password reset and logout
 * run asynchronously, so their results come back through InterfaceNetworkCallback objects that
 * update the activity when each request ends.
 */
package com.cg.android.ptracker.presenter

import android.net.Uri
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.SyncSuccessfulActivity
import com.cg.android.ptracker.auth.AuthSource
import com.cg.android.ptracker.auth.InterfaceNetworkCallback
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.utils.SLUtils

class SyncSuccessfulPresenter(val syncBackupActivity: SyncSuccessfulActivity) {

    val localDataSource: LocalDataSource = LocalDataSource.getInstance(syncBackupActivity.applicationContext)
    val dbDataSource: DBDataSource = DBDataSource.getInstance(syncBackupActivity.applicationContext)
    val authSource = AuthSource.getInstance()

    fun notifyPresenterOfCancelClick() {
        syncBackupActivity.finish()
    }

    fun notifyPresenterOfOnCreate() {
        val userSetting: UserSetting = dbDataSource.userSetting
        val themeId = SLUtils.getThemeIdFromName(userSetting.themeName)
        syncBackupActivity.notifyViewSetTheme(themeId)

        // The extra is a format string whose %s is filled with the theme's path prefix, so one
        // blur name can serve every theme. With no extra, the background is left unset.
        val blurFileName = syncBackupActivity.intent.getStringExtra(AppConstants.BLUR_KEY)
        if (blurFileName != null) {

            // For example, a pattern "dir/%s.png" with prefix "dark" becomes "dir/dark.png" before
            // it is parsed as a Uri.
            val updatedFileName =
                String.format(
                    blurFileName,
                    SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName)
                )
            val blurredImageUri = Uri.parse(updatedFileName)

            syncBackupActivity.notifyViewSetBlurredImageUri(blurredImageUri)
        }
    }

    fun notifyPresenterOfOnResume() {
        // This runs on every resume, so the shown address follows any change made while the screen
        // was hidden.
        populateEmailUi()
    }

    private fun populateEmailUi() {
        val email = authSource.currentUserEmail
        // A null or empty email leaves the text view as it was instead of writing a blank.
        if (!email.isNullOrEmpty()) {
            syncBackupActivity.setEmailTextView(email)
        }
    }

    fun notifyPresenterOfSyncSettingClick() {
        // The bottom sheet opens only for a user who is logged in and verified; otherwise the
        // click does nothing. The label is null when there is no email.
        if (authSource.isLoggedIn && authSource.isEmailVerified) {
            val email: String? =
                if (!authSource.currentUserEmail.isNullOrEmpty()) {
                    "Logged in as: ${authSource.currentUserEmail}"
                }
                else {
                    null
                }
            syncBackupActivity.showLoggedInBottomSheet(email)
        }
    }

    fun notifyPresenterOfChangePassword() {
        val email = authSource.currentUserEmail
        if (!email.isNullOrEmpty()) {
            // The blur goes up before the request and is cleared in both callbacks, so it cannot
            // stay after success or failure. With no email, nothing is sent and no blur appears.
            syncBackupActivity.enableLoadingBlur(syncBackupActivity.getString(R.string.reset_loading_message))
            authSource.sendPasswordResetEmail(
                email,
                object : InterfaceNetworkCallback {
                    override fun onSuccess() {
                        syncBackupActivity.displayChangePasswordDialog()
                        syncBackupActivity.disableLoadingBlur()
                    }

                    override fun onFailed() {
                        syncBackupActivity.disableLoadingBlur()
                    }
                }
            )
        }
    }

    fun notifyPresenterOfStopSyncing() {
        syncBackupActivity.displayStopSyncDialog()
    }

    fun notifyPresenterOfLogoutClicked() {
        // The current email is stored locally before logout starts. Sync is stopped and the login
        // screen opened only once logout reports success.
        localDataSource.setMainEmail(authSource.currentUserEmail)
        authSource.logout(object : InterfaceNetworkCallback {
            override fun onSuccess() {
                dbDataSource.stopSync()
                syncBackupActivity.startLoginActivity()
            }

            override fun onFailed() {
            }
        })
    }

    fun notifyPresenterOfSuccessfulLogin() {
        syncBackupActivity.completeActivityWithOKResult()
    }

    fun notifyPresenterOfUnSuccessfulLogin() {
        syncBackupActivity.finish()
    }

    companion object {

        val emailBody =
            "1. Download Wedding Planner : %s<br><br>2. Once you've opened the app, tap \"Log in to existing\" during setup.<br><br>3. Log in with %s and the shared password (ask me!)"
    }
}
