/*
 * Shows the screen that waits for the user to verify their email, and acts as the view for
 * SyncVerifyEmailPresenter. Button taps, the cancel icon and lifecycle events are forwarded to the
 * presenter. The presenter calls back to set the theme and layout, show dialogs and toggle an
 * animated loading overlay. It ends the screen with RESULT_OK or with the logout result from
 * SyncLoginActivity.
 */
package com.cg.android.ptracker.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.cg.android.ptracker.R
import com.cg.android.ptracker.presenter.SyncVerifyEmailPresenter
import com.cg.android.ptracker.utils.BlurBuilder
import com.cg.android.ptracker.utils.SLViewUtils

class SyncVerifyEmailActivity: AppCompatActivity() {

    lateinit var syncVerifyEmailPresenter: SyncVerifyEmailPresenter

    /**
     * The three listeners are fields so initButton attaches the same instances each time; each one
     * only forwards its click to the presenter.
     */
    private val syncVerifyClickListener = object : View.OnClickListener{
        override fun onClick(v: View?) {
            syncVerifyEmailPresenter.notifyPresenterOfSyncVerifyButtonClick()
        }
    }

    private val syncSendAgainClickListener = object : View.OnClickListener{
        override fun onClick(v: View?) {
            syncVerifyEmailPresenter.notifyPresenterOfSyncSendAgainButtonClick()
        }
    }
    private val syncLogoutClickListener = object : View.OnClickListener{
        override fun onClick(v: View?) {
            syncVerifyEmailPresenter.notifyPresenterOfSyncLogoutButtonClick()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        syncVerifyEmailPresenter = SyncVerifyEmailPresenter(this)
        syncVerifyEmailPresenter.notifyPresenterOnCreate()
        overridePendingTransition(R.anim.animator_slide_from_right, R.anim.abc_fade_out)
    }
    /**
     * Order matters: the theme goes before setContentView so the views are styled, then the
     * toolbar and buttons, which both need the inflated layout.
     */
    fun notifyViewSetTheme(id: Int){
        setTheme(id)
        setContentView(R.layout.activity_sync_verify)
        setupToolbar()
        initButton()
    }
    fun notifyViewSetBlurredImageUri(uri: Uri){
        findViewById<ImageView>(com.cg.android.R.id.syncVerifyBlurredImageView).setImageURI(uri)
    }
    private fun setupToolbar(){
        this.setSupportActionBar(findViewById(com.cg.android.R.id.syncVerifyToolbar))
        supportActionBar?.setTitle("")
        findViewById<TextView>(com.cg.android.R.id.syncVerifyTitleTextView).text =title
        // A cancel icon replaces the default up arrow; taps on it arrive in onOptionsItemSelected
        // as android.R.id.home.
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.ic_cancel))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
    override fun onResume() {
        super.onResume()
        syncVerifyEmailPresenter.notifyPresenterOfOnResume()
    }

    fun initButton() {
        findViewById<TextView>(com.cg.android.R.id.syncVerifyButton).setOnClickListener(syncVerifyClickListener)
        findViewById<TextView>(com.cg.android.R.id.syncSendAgainButton).setOnClickListener(syncSendAgainClickListener)
        findViewById<TextView>(com.cg.android.R.id.signUpAgainTextView).setOnClickListener(syncLogoutClickListener)
    }
    /**
     * The View argument is unused; this only runs the default back handling.
     */
    fun  onBackPressed(v: View){
        super.onBackPressed()
    }
    fun  displayResendSuccessDialog(){
        val  dialog  = AlertDialog.Builder(this,
            SLViewUtils.getValueFromAttr(this, android.R.attr.alertDialogStyle)).create()
        dialog.setTitle(R.string.sent)
        // Two strings are joined with a single space to form the message.
        dialog.setMessage(getString(R.string.confirmation_message) + " " + getString(R.string.please_check_message))
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK"){
                d: DialogInterface, _:Int -> d.cancel()
        }
        dialog.show()
    }
    fun   displayNotVerifiedDialog(){
        val  dialog  = AlertDialog.Builder(this,
            SLViewUtils.getValueFromAttr(this, android.R.attr.alertDialogStyle)).create()
        dialog.setTitle(R.string.not_verified_title)
        dialog.setMessage(getString(R.string.not_verified_message))
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK"){
                d: DialogInterface, _:Int -> d.cancel()
        }
        dialog.show()
    }
    fun   disableLoadingBlur(){
        // The fade-out is started and the overlay is set GONE in the same call.
        findViewById<RelativeLayout>(com.cg.android.R.id.blurredLoading).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_short))
        findViewById<RelativeLayout>(com.cg.android.R.id.blurredLoading).visibility = View.GONE
    }
    fun  enableLoadingBlur(text: String){
        // Image and text are filled in before the fade-in starts, so the overlay appears with its
        // content already set.
        findViewById<ImageView>(com.cg.android.R.id.blurredLoadingImageView)
            .setImageBitmap(BlurBuilder.blur(this, 25f))
        findViewById<TextView>(com.cg.android.R.id.blurredLoadingTextView).text = text
        findViewById<RelativeLayout>(com.cg.android.R.id.blurredLoading).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_short))
        findViewById<RelativeLayout>(com.cg.android.R.id.blurredLoading).visibility = View.VISIBLE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home taps are reported to the presenter and then still passed to the default handler,
        // whose result is returned.
        when(item.itemId){
            android.R.id.home -> {
                syncVerifyEmailPresenter.notifyPresenterOfCancelClick()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun completeActivityWithOKResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }
    fun completeActivityWithLogoutResult() {
        // RESULT_LOGOUT from SyncLoginActivity lets the caller tell a logout apart from RESULT_OK.
        setResult(SyncLoginActivity.RESULT_LOGOUT)
        finish()
    }

    /**
     * Every finish, including both complete methods, gets the slide-out exit animation set here.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.abc_fade_in, R.anim.animator_slide_right)
    }
}
