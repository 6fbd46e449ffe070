/*
 * Runs the create-account screen of the sync flow. Nearly every user event is forwarded to
 * SyncCreatePresenter, which calls back into the public methods here to set the theme, show
 * dialogs, toggle the loading overlay, start verification and finish. onCreate only builds and
 * notifies the presenter. The layout is inflated and listeners are attached only in
 * notifyViewSetTheme, so no view may be touched before the presenter calls it. The email
 * verification result is mapped back to the presenter.
 */
package com.cg.android.ptracker.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import com.cg.android.ptracker.R
import com.cg.android.ptracker.presenter.SyncCreatePresenter
import com.cg.android.ptracker.utils.AgeRangePickerDialog
import com.cg.android.ptracker.utils.BlurBuilder
import com.cg.android.ptracker.utils.SLViewUtils
import kotlinx.android.synthetic.main.activity_sync_create.*

class SyncCreateActivity : AppCompatActivity() {

    // Assigned in onCreate, and every listener below dereferences it, so none may run before
    // onCreate.
    lateinit var syncCreatePresenter: SyncCreatePresenter

    companion object {
        /**
         * Request code matched in onActivityResult to recognise the verify screen's result.
         */
        const val VERIFY_ACTIVITY_RESULT: Int = 0
    }

    val backClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(p0: View?) {
            syncCreatePresenter.notifyPresenterOfBackButtonPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        syncCreatePresenter = SyncCreatePresenter(this)
        syncCreatePresenter.notifyPresenterOnCreate()

        overridePendingTransition(R.anim.fade_in_short, R.anim.animator_hold)
    }

    fun notifyViewSetTheme(themeId: Int) {
        // The theme must be set before setContentView so that the inflated views use it.
        setTheme(themeId)

        setContentView(R.layout.activity_sync_create)
        setupToolbar()
        initButton()
    }

    private fun setupToolbar(){
        setSupportActionBar(syncCreateToolbar)
        supportActionBar?.title = ""

        // The action bar title is blanked above, and the activity title is shown in this custom
        // TextView instead.
        syncCreateTitleTextView.setText(title)

        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.ic_back))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun notifyViewSetBlurredImageUri(uri: Uri) {
        syncCreateBlurredImageView.setImageURI(uri)
    }

    override fun onResume() {
        super.onResume()

        syncCreatePresenter.notifyPresenterOfOnResume()

        // Focus is placed on the label rather than left on a field, because the age field opens
        // the picker whenever it gains focus.
        nameLabelTextView.requestFocus()
    }

    internal var syncCreateClickListener: View.OnClickListener = object: View.OnClickListener {
        override fun onClick(p0: View?) {
            syncCreatePresenter.notifyPresenterOfCreateClicked()
        }
    }

    // Only focus gain opens the picker; focus loss is ignored.
    val ageOnClickListener: View.OnFocusChangeListener = object: View.OnFocusChangeListener {
        override fun onFocusChange(p0: View?, p1: Boolean) {
            if (p1) {
                syncCreatePresenter.notifyPresenterOfAgeClicked()
            }
        }
    }

    // Covers taps on an age field that already has focus, where the focus listener would not fire
    // again.
    var syncAgeClickListener: View.OnClickListener = object: View.OnClickListener {
        override fun onClick(p0: View?) {
            syncCreatePresenter.notifyPresenterOfAgeClicked()
        }
    }

    fun initButton() {
        syncCreateButton.setOnClickListener(syncCreateClickListener)
        signUpAgeEditText.setOnFocusChangeListener(ageOnClickListener)
        signUpAgeEditText.setOnClickListener(syncAgeClickListener)
        backArrowImageView.setOnClickListener(backClickListener)
        backArrowTextView.setOnClickListener(backClickListener)
    }

    fun showAgeDialog() {
        var dialog: AgeRangePickerDialog = AgeRangePickerDialog.newInstance(this.syncCreatePresenter)
        // The presenter is handed to the dialog, and the dialog is shown through the framework
        // fragmentManager, not the support one.
        dialog.show(this.fragmentManager, "age_picker")
    }

    fun startVerifyActivity(){
        val verifyActivityIntent: Intent = Intent(this, SyncVerifyEmailActivity::class.java)
        // Copies every extra of the intent that launched this screen onto the verify intent.
        verifyActivityIntent.putExtras(intent)
        startActivityForResult(verifyActivityIntent, VERIFY_ACTIVITY_RESULT)
    }
    
    fun disableLoadingBlur() {
        blurredLoading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_short))
        blurredLoading.visibility = View.GONE
    }

    fun enableLoadingBlur(loadingText: String) {
        // Shows a blurred image from BlurBuilder behind the loading text.
        blurredLoadingImageView.setImageBitmap(BlurBuilder.blur( this, 25f))
        blurredLoadingTextView.setText(loadingText)

        blurredLoading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_short))
        blurredLoading.visibility = View.VISIBLE
    }

    fun displayErrorDialog(title: String?, message: String?) {
        // With a null message, the title becomes the body and the dialog gets no title. For
        // example, ("Failed", null) shows the body "Failed". If both are null, the body is empty.
        SLViewUtils.showBasicDialog(this, if (message != null) title else null, message ?: title ?: "")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            syncCreatePresenter.notifyPresenterofCloseClick()
        }
        // The home item is still passed on to super after the presenter is notified.
        return super.onOptionsItemSelected(item)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            syncCreatePresenter.notifyPresenterOfEnterClick()
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun finish() {
        super.finish()

        // Overriding finish makes every exit, including both finishWithResult methods, play the
        // hold/fade-out transition.
        overridePendingTransition(R.anim.animator_hold, R.anim.fade_out_short)
    }

    fun finishWithResultOK() {
        setResult(Activity.RESULT_OK)
        this.finish()
    }

    fun finishWithResultBack() {
        // Uses a result code defined in SyncLoginActivity so the caller can tell "back" apart from
        // OK.
        setResult(SyncLoginActivity.RESULT_BACK)
        this.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any code other than OK or RESULT_LOGOUT, including a plain RESULT_CANCELED, is reported
        // as a cancel.
        if (requestCode == VERIFY_ACTIVITY_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                syncCreatePresenter.notifyPresenterOfVerifyActivityResultOK()
            } else if (resultCode == SyncLoginActivity.RESULT_LOGOUT) {
                syncCreatePresenter.notifyPresenterOfVerifyActivityResultLogout()
            } else {
                syncCreatePresenter.notifyPresenterOfVerifyActivityResultCancel()
            }
        }
    }
}
