/*
 * Runs the account sign-up screen: it themes the activity, reads the form fields, validates them
 * in a fixed order and, if all pass, asks the auth source to create the account while a loading
 * blur covers the screen. On success it sends a verification email and opens the verify screen; on
 * failure it shows an error dialog, and both paths remove the blur. As the age picker's listener
 * it writes the chosen age into the age field, and it maps back, close and verify-screen results
 * onto the activity's finish methods.
 */
package com.cg.android.ptracker.presenter

import android.net.Uri
import android.util.Patterns
import android.widget.EditText

import com.cg.android.R
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.activities.SyncCreateActivity
import com.cg.android.ptracker.auth.AuthSource
import com.cg.android.ptracker.auth.InterfaceNetworkCallback
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.utils.AgeRangePickerDialog
import com.cg.android.ptracker.utils.SLUtils

class SyncCreatePresenter(val syncCreateActivity: SyncCreateActivity):AgeRangePickerDialog.AgeListener {
    val dbDataSource: DBDataSource = DBDataSource.getInstance(syncCreateActivity.applicationContext)
    val authSource: AuthSource = AuthSource.getInstance()

    fun notifyPresenterOnCreate() {
        val userSetting = dbDataSource.userSetting

        syncCreateActivity.notifyViewSetTheme(SLUtils.getThemeIdFromName(userSetting.themeName))

        val alarmUri = syncCreateActivity.intent.getStringExtra(AppConstants.BLUR_KEY)
        if(alarmUri != null) {
            val fullBlurUri = String.format(alarmUri, SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName))
            val uri = Uri.parse(fullBlurUri)
            syncCreateActivity.notifyViewSetBlurredImageUri(uri)
        }
    }

    fun notifyPresenterOfOnResume() {
        // Any loading blur still showing is removed whenever the screen resumes.
        syncCreateActivity.disableLoadingBlur()
    }

    fun notifyPresenterOfCreateClicked() {
        // Field text is read as typed with no trimming, so a name of only spaces passes the empty
        // check.
        val email = syncCreateActivity.findViewById<EditText>(R.id.emailSignUpEditText).text.toString()
        val password = syncCreateActivity.findViewById<EditText>(R.id.passwordSignUpEditText).text.toString()
        val confirmPass = syncCreateActivity.findViewById<EditText>(R.id.passwordConfirmSignUpEditText).text.toString()

        val name = syncCreateActivity.findViewById<EditText>(R.id.signUpNameEditText).text.toString()
        val age = syncCreateActivity.findViewById<EditText>(R.id.signUpAgeEditText).text.toString()
        val zip = syncCreateActivity.findViewById<EditText>(R.id.signUpZipEditText).text.toString()

        // The validator has already shown its dialog on failure; returning here means no blur and
        // no network call.
        if(!validCreationDataAndDisplayErrorIfNeeded(name, age, zip, email, password, confirmPass)) return

        // The blur goes up before the asynchronous call, and each callback branch takes it down
        // again.
        syncCreateActivity.enableLoadingBlur(syncCreateActivity.getString(com.cg.android.ptracker.R.string.signup_loading))

        authSource.createAccount(email, password, object : InterfaceNetworkCallback {
            override fun onFailed() {
                syncCreateActivity.displayErrorDialog(syncCreateActivity.getString(com.cg.android.ptracker.R.string.invalid_message), null)
                syncCreateActivity.disableLoadingBlur()
            }

            override fun onSuccess() {
                // The verification request is fired without waiting for its result, and the verify
                // screen starts straight away.
                sendInitialEmailVerification()
                syncCreateActivity.startVerifyActivity()
                syncCreateActivity.disableLoadingBlur()
            }
        })
    }

    private fun sendInitialEmailVerification() {
        // Both outcomes are ignored, so a failed verification email produces no message on this
        // screen.
        authSource.sendEmailVerification(object : InterfaceNetworkCallback {
            override fun onSuccess() {}
            override fun onFailed() {}
        })
    }

    fun notifyPresenterOfAgeClicked() {
        syncCreateActivity.showAgeDialog()
        // Focus is cleared from the age field once the picker is shown; the picked value arrives
        // through onFinishedPickingAge.
        syncCreateActivity.findViewById<EditText>(R.id.signUpAgeEditText).clearFocus()
    }

    fun notifyPresenterofCloseClick() {
        syncCreateActivity.finish()
    }

    fun notifyPresenterOfEnterClick() {
        // Enter submits the form only while the confirm-password field has focus; in any other
        // field it does nothing here.
        if(syncCreateActivity.currentFocus == syncCreateActivity.findViewById<EditText>(R.id.passwordConfirmSignUpEditText)) {
            notifyPresenterOfCreateClicked()
        }
    }

    /**
     * Checks run in the order name, age, zip, email, password, confirmation, and the first failure
     * shows a single dialog and returns false. With an empty name and a bad email, only the name
     * message appears.
     */
    private fun validCreationDataAndDisplayErrorIfNeeded(name: String, age: String, zip: String, email: String, password: String, confirmPass: String) : Boolean {
        if(name.isEmpty()) {
            syncCreateActivity.displayErrorDialog(syncCreateActivity.getString(com.cg.android.ptracker.R.string.invalid_name_message), null)
            return false
        }

        if(age.isEmpty()) {
            syncCreateActivity.displayErrorDialog(syncCreateActivity.getString(com.cg.android.ptracker.R.string.invalid_age_message), null)
            return false
        }

        if(zip.isEmpty()) {
            syncCreateActivity.displayErrorDialog(syncCreateActivity.getString(com.cg.android.ptracker.R.string.invalid_zip_message), null)
            return false
        }

        // The email has to match Android's Patterns.EMAIL_ADDRESS in full.
        if(email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            syncCreateActivity.displayErrorDialog(syncCreateActivity.getString(com.cg.android.ptracker.R.string.invalid_email_message), null)
            return false
        }

        // At least 6 characters are required: "abc12" fails and "abc123" passes.
        if(password.isEmpty() || password.length < 6) {
            syncCreateActivity.displayErrorDialog(syncCreateActivity.getString(com.cg.android.ptracker.R.string.invalid_password_length_message), null)
            return false
        }

        if(confirmPass.isEmpty() || password != confirmPass) {
            // Unlike the other checks, which pass only a message and null, this dialog passes both
            // a title and a message.
            syncCreateActivity.displayErrorDialog(syncCreateActivity.getString(com.cg.android.ptracker.R.string.oops_title), syncCreateActivity.getString(com.cg.android.ptracker.R.string.invalid_password_match_message))
            return false
        }
        return true
    }

    override fun onFinishedPickingAge(ageString: String) {
        // The picker's string is written into the field unchanged, and that text later fills the
        // age value read on create.
        syncCreateActivity.findViewById<EditText>(R.id.signUpAgeEditText).setText(ageString)
    }

    fun notifyPresenterOfBackButtonPressed() {
        // A back press and a logout result from the verify screen both end this screen through
        // finishWithResultBack.
        syncCreateActivity.finishWithResultBack()
    }

    fun notifyPresenterOfVerifyActivityResultOK() {
        syncCreateActivity.finishWithResultOK()
    }

    fun notifyPresenterOfVerifyActivityResultLogout() {
        syncCreateActivity.finishWithResultBack()
    }

    fun notifyPresenterOfVerifyActivityResultCancel() {
        // A cancelled verify screen ends this screen with plain finish and sets no result here.
        syncCreateActivity.finish()
    }
}
