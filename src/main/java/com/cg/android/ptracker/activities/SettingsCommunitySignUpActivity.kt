/*
 * Hosts the community sign-up form as a passive view. Lifecycle events, the toolbar home button,
 * the two text buttons and keyboard back presses on the four edit fields are forwarded to
 * SettingsCommunitySignUpPresenter. The presenter answers through the notifyView methods, which
 * read field text, show validation or failure dialogs, toggle a blurred loading overlay, navigate
 * or finish. The layout is inflated only in notifyViewSetTheme, so every view lookup here needs
 * that method to have run first. Every exit passes through finish, which plays the fade-out
 * transition.
 */
package com.cg.android.ptracker.activities

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.cg.android.ptracker.R
import com.cg.android.ptracker.presenter.SettingsCommunitySignUpPresenter
import com.cg.android.ptracker.utils.BlurBuilder
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLViewUtils

class SettingsCommunitySignUpActivity : AppCompatActivity() {

    /**
     * Created in onCreate. onConfigurationChanged and every listener use it, so none of them may
     * run before onCreate.
     */
    lateinit var presenter: SettingsCommunitySignUpPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = SettingsCommunitySignUpPresenter(this)
        presenter.notifyPresenterOnCreate()
        // The screen fades in on entry while the previous screen holds, and finish uses the
        // reverse pair.
        overridePendingTransition(R.anim.fade_in_short, R.anim.animator_hold)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The presenter receives every configuration change this activity is told about.
        presenter.notifyPresenterOnConfigurationChanged(newConfig)
    }

    fun notifyViewStartGraphActivity(){
        val intent = Intent(this, GraphActivity::class.java)
        startActivity(intent)
    }

    /**
     * setTheme must come before setContentView so the inflated views pick up the theme. Listeners
     * and toolbar are wired afterwards because findViewById finds these views only once the layout
     * is set. Calling this again re-inflates the layout and wires fresh views, dropping any text
     * typed into the old ones.
     */
    fun notifyViewSetTheme(theme: Int){
        setTheme(theme)
        setContentView(R.layout.activity_community_signup)
        setupListeners()
        setupToolbar()
    }

    private fun setupToolbar(){
        // The toolbar becomes the action bar, so its back arrow arrives in onOptionsItemSelected
        // as android.R.id.home.
        setSupportActionBar(findViewById(com.cg.android.R.id.communityLoginToolbar))
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.ic_back))

    }

    /**
     * Only the home item is forwarded to the presenter. The call still falls through to super,
     * whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id == android.R.id.home) {
            presenter.notifyPresenterOfCloseClick()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each listener only forwards to the presenter; validation and navigation decisions are made
     * there.
     */
    private fun setupListeners(){
        findViewById<TextView>(com.cg.android.R.id.signUpTextView).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                presenter.notifyPresenterSignUpClicked()
            }
        })

        findViewById<TextView>(com.cg.android.R.id.backTextView).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                presenter.notifyPresenterBackClicked()
            }
        })

        // Only the back key is forwarded, together with the field it came from, so the presenter
        // can act on that specific field.
        findViewById<ExtendedEditText>(com.cg.android.R.id.userNameEditText).setKeyImeChangeListener(object : ExtendedEditText.KeyImeChange {
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                    presenter.notifyPresenterOfUserNameEditTextKeyboardBackClick(findViewById<ExtendedEditText>(com.cg.android.R.id.userNameEditText))
                }
            }
        })

        findViewById<ExtendedEditText>(com.cg.android.R.id.emailEditText).setKeyImeChangeListener(object : ExtendedEditText.KeyImeChange {
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                    presenter.notifyPresenterOfEmailEditTextEditTextKeyboardBackClick(findViewById<ExtendedEditText>(com.cg.android.R.id.emailEditText))
                }
            }
        })

        findViewById<ExtendedEditText>(com.cg.android.R.id.passwordEditText).setKeyImeChangeListener(object : ExtendedEditText.KeyImeChange {
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                    presenter.notifyPresenterOfPasswordEditTextKeyboardBackClick(findViewById<ExtendedEditText>(com.cg.android.R.id.passwordEditText))
                }
            }
        })

        findViewById<ExtendedEditText>(com.cg.android.R.id.confirmPasswordEditText).setKeyImeChangeListener(object : ExtendedEditText.KeyImeChange {
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                    presenter.notifyPresenterOfConfirmPasswordEditTextKeyboardBackClick(findViewById<ExtendedEditText>(com.cg.android.R.id.confirmPasswordEditText))
                }
            }
        })
    }

    /**
     * These readers look the field up again on every call and return a String snapshot of its
     * text; later typing does not change the returned value.
     */
    fun notifyViewGetUserNameText(): String{
        val editText = findViewById<ExtendedEditText>(com.cg.android.R.id.userNameEditText)
        return editText.getText().toString()
    }

    fun notifyViewGetEmailText(): String{
        val editText = findViewById<ExtendedEditText>(com.cg.android.R.id.emailEditText)
        return editText.getText().toString()
    }

    fun notifyViewGetPasswordText(): String{
        val editText = findViewById<ExtendedEditText>(com.cg.android.R.id.passwordEditText)
        return editText.getText().toString()
    }

    fun notifyViewGetPasswordConfirmText(): String{
        val editText = findViewById<ExtendedEditText>(com.cg.android.R.id.confirmPasswordEditText)
        return editText.getText().toString()
    }

    /**
     * Validation dialogs use an empty title and a fixed message resource. They are not wrapped in
     * runOnUiThread, so they must be called on the UI thread, unlike the methods below.
     */
    fun notifyViewInvalidUsername(){
        SLViewUtils.showBasicDialog(this, "", getString(R.string.string_community_invalid_username))
    }

    fun notifyViewInvalidEmail(){
        SLViewUtils.showBasicDialog(this, "", getString(R.string.string_community_invalid_email))
    }

    fun notifyViewInvalidPasswordLength(){
        SLViewUtils.showBasicDialog(this, "", getString(R.string.string_community_invalid_pw))
    }

    fun notifyViewPasswordMismatch(){
        SLViewUtils.showBasicDialog(this, "", getString(R.string.string_community_pw_mismatch))
    }

    /**
     * runOnUiThread lets the presenter call this from a worker thread; on the UI thread it runs at
     * once. The bitmap returned by BlurBuilder.blur is placed in the overlay image, then the
     * overlay fades in and is made visible.
     */
    fun notifyViewShowLoadingView(){
        runOnUiThread(Runnable {
            val blurredBool = BlurBuilder.blur(this@SettingsCommunitySignUpActivity, 25f)
            findViewById<ImageView>(com.cg.android.R.id.blurredLoadingImageView).setImageBitmap(blurredBool)
            findViewById<RelativeLayout>(com.cg.android.R.id.blurredLoading).startAnimation(AnimationUtils.loadAnimation(this@SettingsCommunitySignUpActivity, R.anim.fade_in_short))
            (findViewById<RelativeLayout>(com.cg.android.R.id.blurredLoading)).visibility = View.VISIBLE
        })
    }

    /**
     * The fade-out animation is started on the overlay, and the overlay is then set GONE.
     */
    fun notifyViewHideLoadingView() {
        runOnUiThread(Runnable {
            findViewById<RelativeLayout>(com.cg.android.R.id.blurredLoading).startAnimation(AnimationUtils.loadAnimation(this@SettingsCommunitySignUpActivity, R.anim.fade_out_short))
            (findViewById<RelativeLayout>(com.cg.android.R.id.blurredLoading)).visibility = View.GONE
        })
    }

    /**
     * errorMsg fills the placeholder in the localized format string, so the dialog shows the fixed
     * text with the given message inserted.
     */
    fun notifyViewShowSignUpFailed(errorMsg: String){
        runOnUiThread(Runnable {
            SLViewUtils.showBasicDialog(this@SettingsCommunitySignUpActivity, "", String.format(getString(R.string.string_error_community_sign_up), errorMsg))
        })
    }

    /**
     * RESULT_OK lets the launching activity tell a completed sign-up from other exits.
     */
    fun notifyViewFinishWithSuccess(){
        setResult(Activity.RESULT_OK)
        this.finish()
    }

    /**
     * 7166 is returned as a result code distinct from RESULT_OK, so the caller must match this
     * exact value.
     */
    fun notifyViewFinishWithResultBack(){
        setResult(7166)
        this.finish()
    }

    /**
     * Finishes without setting a result, so the caller sees whatever result was set before, or
     * RESULT_CANCELED if none was.
     */
    fun notifyViewFinish(){
        this@SettingsCommunitySignUpActivity.finish()
    }

    /**
     * Skips super, so the system back key closes the screen through the overridden finish without
     * notifying the presenter and without changing the result.
     */
    override fun onBackPressed() {
        this.finish()
    }

    /**
     * Every finish path in this class ends in this override, so the fade-out transition plays
     * however the screen closes.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.animator_hold, R.anim.fade_out_short)
    }

    /**
     * Focus moves to the root layout, taking it off whichever edit text held it. This works only
     * if the root layout can take focus.
     */
    fun notifyViewToRemoveFocusFromEditText() {
        var layout = findViewById<ConstraintLayout>(com.cg.android.R.id.rootLayout)
        layout.requestFocus()
    }
}
