/*
 * Runs the community login screen as the view half of a view–presenter pair with
 * SettingsCommunityLoginPresenter. Taps on login, sign up and forgot password, plus the keyboard
 * back key on either text field, are forwarded to the presenter. The presenter reads the
 * credentials through the getter methods and drives the loading overlay and the outcome. The
 * loading and cancel methods wrap their work in runOnUiThread, so they may be called from a
 * background thread. Success ends with RESULT_OK, which SettingsCommunityActivity forwards to its
 * own presenter; forgot password replaces this screen with the web view; sign-up results are
 * sorted three ways in onActivityResult.
 */
package com.cg.android.ptracker.activities

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.cg.android.ptracker.R
import com.cg.android.ptracker.presenter.SettingsCommunityLoginPresenter
import com.cg.android.ptracker.utils.BlurBuilder
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLViewUtils

class SettingsCommunityLoginActivity : AppCompatActivity(){

    companion object {
        /**
         * SIGN_UP_REQ_CODE tags the sign-up launch; RESULT_BACK is a custom result code that
         * onActivityResult keeps apart from RESULT_OK and every other code.
         */
        const val SIGN_UP_REQ_CODE = 7165
        const val RESULT_BACK = 7166
    }

    /**
     * Assigned in onCreate before anything else uses it.
     */
    lateinit var presenter : SettingsCommunityLoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = SettingsCommunityLoginPresenter(this)
        presenter.notifyPresenterOnCreate()
        overridePendingTransition(R.anim.animator_slide_from_right, R.anim.abc_fade_out)
    }

    /**
     * The theme has to be set before inflation to apply; listeners and toolbar lookups need the
     * inflated layout.
     */
    fun notifyViewSetTheme(themeId: Int) {
        setTheme(themeId)
        setContentView(R.layout.activity_community_login)
        setupListeners()
        setupToolbar()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        presenter.notifyPresenterOnConfigurationChanged(newConfig)
    }

    fun notifyViewStartGraphActivity() {
        startActivity(Intent(this, GraphActivity::class.java))
    }

    private fun setupListeners() {
        findViewById<Button>(R.id.loginButton).setOnClickListener {
            presenter.notifyPresenterLoginClicked()
        }

        findViewById<TextView>(R.id.signUpTextView).setOnClickListener {
            presenter.notifyPresenterSignupClicked()
        }

        findViewById<TextView>(R.id.forgotTextView).setOnClickListener {
            presenter.notifyPresenterForgotClicked()
        }

        // Reports the back key pressed while this field's keyboard is up, passing the field so the
        // presenter knows which of the two it came from.
        findViewById<ExtendedEditText>(R.id.userNameEditText).setKeyImeChangeListener(object: ExtendedEditText.KeyImeChange{
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                // Only the back key is forwarded; every other key event is ignored.
                if(KeyEvent.KEYCODE_BACK == event.keyCode){
                    val editText =  findViewById<ExtendedEditText>(R.id.userNameEditText)
                    presenter.notifyPresenterOfEditTextKeyboardBackClick(editText)
                }
            }
        })

        findViewById<ExtendedEditText>(R.id.passwordEditText).setKeyImeChangeListener(object: ExtendedEditText.KeyImeChange{
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                if(KeyEvent.KEYCODE_BACK == event.keyCode){
                    val editText =  findViewById<ExtendedEditText>(R.id.passwordEditText)
                    presenter.notifyPresenterOfEditTextKeyboardBackClick(editText)
                }
            }
        })


    }



    private fun setupToolbar(){
        setSupportActionBar(findViewById(R.id.communityLoginToolbar))
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(this.getDrawable(R.drawable.ic_back))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            android.R.id.home -> {
                presenter.notifyPresenterToolbarBackClicked()
            }
        }
        return super.onOptionsItemSelected(item)
    }


    fun notifyViewSetBlurredImageUri(uri: Uri) {
        findViewById<ImageView>(R.id.loginBlurredImageView).setImageURI(uri)
    }

    fun notifyViewFinish() {
        finish()
    }

    fun notifyViewStartSignupActivity() {
        startActivityForResult(Intent(this, SettingsCommunitySignUpActivity::class.java), SIGN_UP_REQ_CODE)
    }

    /**
     * Read fresh on each call, with no caching; an untouched field yields an empty string.
     */
    fun notifyViewGetUsernameText(): String {
        return findViewById<ExtendedEditText>(R.id.userNameEditText).text.toString()
    }

    fun notifyViewGetPasswordText(): String {
        return findViewById<ExtendedEditText>(R.id.passwordEditText).text.toString()
    }

    fun notifyViewStartForgotPassword() {
        // The flag is how the web view learns to open the forgot-password flow; because this
        // activity then finishes without setResult, its launcher gets the default RESULT_CANCELED.
        val intent = Intent(this, SettingsCommunityWebViewActivity::class.java)
        intent.putExtra("INTENT_KEY_IS_FORGOT", true)
        startActivity(intent)
        finish()
    }

    fun notifyViewFinishWithOK() {
        // The result must be set before finish for the launcher to receive it.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.abc_fade_in, R.anim.animator_slide_right)
    }

    fun notifyViewShowLoadingView() {
        this@SettingsCommunityLoginActivity.runOnUiThread {
            // BlurBuilder.blur builds the overlay's background from this activity; the fade-in
            // starts before the overlay becomes visible so the animation covers its appearance.
            findViewById<ImageView>(R.id.blurredLoadingImageView).setImageBitmap(BlurBuilder.blur(this, 25f))
            findViewById<RelativeLayout>(R.id.blurredLoading).startAnimation(AnimationUtils
                    .loadAnimation(this, R.anim.fade_in_short))
            findViewById<RelativeLayout>(R.id.blurredLoading).visibility = View.VISIBLE
        }
    }

    fun notifyViewHideLoadingView() {
        this@SettingsCommunityLoginActivity.runOnUiThread {
            findViewById<RelativeLayout>(R.id.blurredLoading).startAnimation(AnimationUtils
                    .loadAnimation(this, R.anim.fade_out_short))
            // Setting GONE removes the overlay from layout; it takes touches until the fade-out
            // ends.
            findViewById<RelativeLayout>(R.id.blurredLoading).visibility = View.GONE
        }
    }

    /**
     * Records a canceled result and shows an error dialog but leaves the activity open; the result
     * only reaches the launcher once the activity finishes later.
     */
    fun notifyViewFinishWithCanceled() {
        setResult(Activity.RESULT_CANCELED)
        this@SettingsCommunityLoginActivity.runOnUiThread {
            SLViewUtils.showBasicDialog(this@SettingsCommunityLoginActivity, "", getString(R.string.string_error_community))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the sign-up request is handled; any code other than RESULT_OK or RESULT_BACK,
        // including RESULT_CANCELED, takes the cancel branch.
        if (requestCode == SIGN_UP_REQ_CODE) {
            if (resultCode === Activity.RESULT_OK) {
                presenter.notifyPresenterOfSignUpResultOk()
            } else if (resultCode === RESULT_BACK) {
                presenter.notifyPresenterOfSignUpResultBack()
            } else {
                presenter.notifyPresenterOfSignUpResultCancel()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun notifyViewToClearEditTextFocus() {
        // Clearing focus on the root layout drops focus from whichever field holds it.
        findViewById<ConstraintLayout>(R.id.rootLayout).clearFocus()
    }


}
