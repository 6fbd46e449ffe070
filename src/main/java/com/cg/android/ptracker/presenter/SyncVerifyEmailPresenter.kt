/*
 * Presenter for the verify-email screen: it themes the view from the user setting, shows the
 * signed-in address, and drives the verify, resend and logout buttons through the auth singleton.
 * A verify click asks AuthSource to reload the verification flag. If the user is verified, the
 * presenter records local flags and queues a runnable on a background executor. That runnable
 * updates channel ids, starts sync, and finishes the activity with an OK result back on the UI
 * thread. The loading blur is enabled before each network call and cleared on the callback paths
 * that end the wait.
 */
package com.cg.android.ptracker.presenter

import android.net.Uri
import android.widget.TextView
import com.cg.android.R
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.activities.SyncVerifyEmailActivity
import com.cg.android.ptracker.auth.AuthSource
import com.cg.android.ptracker.auth.InterfaceNetworkCallback
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.executor.DefaultExecutorSupplier
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.utils.SLUtils
import java.lang.ref.WeakReference

class SyncVerifyEmailPresenter(
    val syncVerifyEmailActivity: SyncVerifyEmailActivity
) {

    val localDataSource: LocalDataSource =
        LocalDataSource.getInstance(syncVerifyEmailActivity.applicationContext)
    val dbDataSource: DBDataSource =
        DBDataSource.getInstance(syncVerifyEmailActivity.applicationContext)
    val authSource: AuthSource = AuthSource.getInstance()

    fun notifyPresenterOnCreate() {
        val userSetting: UserSetting = dbDataSource.userSetting
        val themeId = SLUtils.getThemeIdFromName(userSetting.themeName)
        syncVerifyEmailActivity.notifyViewSetTheme(themeId)

        // Same blur handling as on create elsewhere: %s in the extra is replaced with the theme's
        // path prefix, and a missing extra leaves the background unset.
        val blurFileName = syncVerifyEmailActivity.intent.getStringExtra(AppConstants.BLUR_KEY)
        if (blurFileName != null) {

            val updatedFileName =
                String.format(
                    blurFileName,
                    SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName)
                )
            val blurredImageUri = Uri.parse(updatedFileName)

            syncVerifyEmailActivity.notifyViewSetBlurredImageUri(blurredImageUri)
        }
    }

    fun notifyPresenterOfOnResume() {
        // The text view is looked up by id on each resume and rewritten. Any loading blur left
        // from an earlier request is then cleared.
        val emailTextView =
            syncVerifyEmailActivity.findViewById<TextView>(R.id.emailAddressTextView)
        emailTextView.text = getUserEmailAddress()

        syncVerifyEmailActivity.disableLoadingBlur()
    }

    /**
     * Never returns null: a null or empty address becomes "".
     */
    fun getUserEmailAddress(): String {
        val emailAddress = authSource.currentUserEmail
        return if (emailAddress.isNullOrEmpty()) {
            ""
        } else {
            emailAddress
        }
    }

    fun notifyPresenterOfSyncVerifyButtonClick() {

        syncVerifyEmailActivity.enableLoadingBlur(syncVerifyEmailActivity.getString(com.cg.android.ptracker.R.string.verifying_loading))

        authSource.reloadIsEmailVerified(object : InterfaceNetworkCallback {
            override fun onSuccess() {
                // A successful reload can still report the user as unverified. That case is
                // handled like a failure: the not-verified dialog is shown and the blur removed.
                if (authSource.isEmailVerified) {

                    // On this path the blur stays up with a new message and is not disabled here.
                    // The activity is finished from the runnable instead.
                    syncVerifyEmailActivity.enableLoadingBlur(syncVerifyEmailActivity.getString(com.cg.android.ptracker.R.string.syncing_loading))

                    // These flags are written before the task is queued, so they stay set even if
                    // the runnable later skips its work.
                    localDataSource.setMainEmail(authSource.currentUserEmail)

                    localDataSource.setWasPreviouslyVerified(true)
                    localDataSource.setHasPassedInitialSetupPeriod(true)

                    // Updating every DB document and starting sync happen on a light-weight
                    // background executor. The presenter is passed only weakly.
                    DefaultExecutorSupplier.getInstance()
                        .forLightWeightBackgroundTasks()
                        .execute(
                            UpdateChannelIdAndStartSyncRunnable(
                                WeakReference(
                                    this@SyncVerifyEmailPresenter
                                )
                            )
                        )
                }
                else {
                    syncVerifyEmailActivity.displayNotVerifiedDialog()
                    syncVerifyEmailActivity.disableLoadingBlur()
                }
            }

            override fun onFailed() {
                syncVerifyEmailActivity.displayNotVerifiedDialog()
                syncVerifyEmailActivity.disableLoadingBlur()
            }
        })
    }

    /**
     * The task holds the presenter only through a WeakReference, so the queued work does not keep
     * the presenter and its activity reachable. If the presenter is gone when run executes, all
     * four steps are skipped.
     */
    class UpdateChannelIdAndStartSyncRunnable(
        private val syncVerifyEmailPresenterWeakReference: WeakReference<SyncVerifyEmailPresenter>
    ) :Runnable {

        override fun run() {
            syncVerifyEmailPresenterWeakReference.get()?.let {

                // Channel ids are updated across all documents before sync starts, and then the
                // initial-sync flag is set. Only after that does the activity finish with OK,
                // posted through runOnUiThread because it touches the UI.
                it.dbDataSource.updateChannelIdInAllDBDocuments()
                it.dbDataSource.startSync()
                it.localDataSource.setInitialSync(true)

                it.syncVerifyEmailActivity.runOnUiThread(Runnable {
                    it.syncVerifyEmailActivity.completeActivityWithOKResult()
                })
            }
        }
    }

    fun notifyPresenterOfCancelClick() {
        syncVerifyEmailActivity.finish()
    }

    fun notifyPresenterOfSyncSendAgainButtonClick() {

        syncVerifyEmailActivity.enableLoadingBlur(syncVerifyEmailActivity.getString(com.cg.android.ptracker.R.string.resending_loading))
        authSource.sendEmailVerification(object : InterfaceNetworkCallback {
            override fun onSuccess() {
                syncVerifyEmailActivity.displayResendSuccessDialog()
                syncVerifyEmailActivity.disableLoadingBlur()
            }

            override fun onFailed() {
                syncVerifyEmailActivity.disableLoadingBlur()
            }
        })

    }

    fun notifyPresenterOfSyncLogoutButtonClick() {
        // The logout callbacks are empty. stopSync and the logout result run right after the call
        // returns, without waiting for the logout outcome.
        authSource.logout(object : InterfaceNetworkCallback {
            override fun onSuccess() {
            }

            override fun onFailed() {
            }
        })
        dbDataSource.stopSync()

        syncVerifyEmailActivity.completeActivityWithLogoutResult()
    }
}
