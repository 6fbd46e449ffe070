/*
 * Drives a sync login screen as a passive view. onCreate builds a SyncLoginPresenter and hands
 * control to it, and the presenter calls back into the public methods here to apply the theme and
 * layout, show the blurred background, loading overlay and dialogs, and open the verify,
 * forgot-password, sign-up or graph screens. User events go straight to the presenter with no
 * local decisions. Child screens are started for result with the companion's request codes, and
 * onActivityResult maps each request and result pair to one presenter callback.
 */
package com.cg.android.ptracker.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.cg.android.ptracker.R
import com.cg.android.ptracker.presenter.SyncLoginPresenter
import com.cg.android.ptracker.utils.BlurBuilder
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLViewUtils

class SyncLoginActivity : AppCompatActivity()
{
    /**
     * Read by notifyViewSetTheme and finish. When true, the screen slides up on entry and slides
     * down on exit; when false, it slides in from the right and out to the right.
     */
    var hasBottomTransition = false

    /**
     * Assigned in onCreate. Every listener and onResume reads it, and all of them run after
     * onCreate, so none touches it uninitialized.
     */
    lateinit var syncLoginPresenter: SyncLoginPresenter

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // onCreate sets no content view, so every findViewById in this class depends on
        // notifyViewSetTheme having run setContentView first.
        syncLoginPresenter = SyncLoginPresenter(this@SyncLoginActivity)
        syncLoginPresenter.notifyOnCreate()
    }

    // ----------------------------------------------------------------------------------------
    // region viewActivity

    fun notifyViewSetTheme(themeId : Int)
    {
        // The theme must be applied before setContentView so the inflated layout resolves its
        // attributes against it. Reversing these two lines would inflate with the previous theme.
        setTheme(themeId)
        setContentView(R.layout.activity_sync_login)
        setupToolbar()

        if(hasBottomTransition)
            overridePendingTransition(R.anim.animator_slide_up, R.anim.abc_fade_out)
        else
            overridePendingTransition(R.anim.animator_slide_from_right, R.anim.abc_fade_out)

        // Both init calls look up views in the layout inflated above, so they must come after
        // setContentView.
        initSyncButton()
        initListeners()
    }

    fun notifyViewSetBlurredUri(uri: Uri)
    {
        findViewById<ImageView>(com.cg.android.R.id.loginBlurredImageView).setImageURI(uri)
    }

    fun startGraphActivity()
    {
        startActivity(Intent(this, GraphActivity::class.java))
    }

    private fun setupToolbar()
    {
        val toolbar = findViewById<Toolbar>(com.cg.android.R.id.syncLoginToolbar)
        setSupportActionBar(toolbar)

        // The built-in title is blanked so the activity title appears only in the custom TextView
        // set at the end of this method.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.ic_back))

        findViewById<TextView>(com.cg.android.R.id.syncLoginTitleTextView).text = title
    }

    override fun onResume()
    {
        super.onResume()
        syncLoginPresenter.notifyPresenterOfOnResume()
    }

    fun initSyncButton()
    {
        findViewById<Button>(com.cg.android.R.id.syncLoginButton).setOnClickListener(syncLoginClickListener)
        findViewById<TextView>(com.cg.android.R.id.forgotPasswordTextView).setOnClickListener(syncForgotClickListener)
    }

    fun initListeners()
    {
        // Each field consumes only IME_ACTION_DONE by returning true. Other actions return false,
        // so the system's default handling, such as moving to the next field, still happens.
        findViewById<ExtendedEditText>(com.cg.android.R.id.passwordLoginEditText).setOnEditorActionListener { _, actionId, _ ->

            if(actionId == EditorInfo.IME_ACTION_DONE)
            {
                syncLoginPresenter.notifyPresenterOfIMEDoneClickForEditText(findViewById<ExtendedEditText>(com.cg.android.R.id.passwordLoginEditText))
                return@setOnEditorActionListener true
            }

            return@setOnEditorActionListener false
        }

        findViewById<ExtendedEditText>(com.cg.android.R.id.emailLoginEditText).setOnEditorActionListener { _, actionId, _ ->

            if(actionId == EditorInfo.IME_ACTION_DONE)
            {
                syncLoginPresenter.notifyPresenterOfIMEDoneClickForEditText(findViewById<ExtendedEditText>(com.cg.android.R.id.emailLoginEditText))
                return@setOnEditorActionListener true
            }

            return@setOnEditorActionListener false
        }

        // ExtendedEditText reports keys from the soft keyboard, and only the back key is
        // forwarded, along with the field it came from, so the presenter knows which field to act
        // on.
        findViewById<ExtendedEditText>(com.cg.android.R.id.emailLoginEditText).setKeyImeChangeListener(object: ExtendedEditText.KeyImeChange
        {
            override fun onKeyIme(keyCode: Int, event: KeyEvent)
            {
                if (KeyEvent.KEYCODE_BACK == event.keyCode)
                    syncLoginPresenter.notifyPresenterOfEditTextKeyboardBackClick(findViewById<ExtendedEditText>(com.cg.android.R.id.emailLoginEditText))
            }
        })

        findViewById<ExtendedEditText>(com.cg.android.R.id.passwordLoginEditText).setKeyImeChangeListener(object: ExtendedEditText.KeyImeChange
        {
            override fun onKeyIme(keyCode: Int, event: KeyEvent)
            {
                if (KeyEvent.KEYCODE_BACK == event.keyCode)
                    syncLoginPresenter.notifyPresenterOfEditTextKeyboardBackClick(findViewById<ExtendedEditText>(com.cg.android.R.id.passwordLoginEditText))
            }
        })

        findViewById<TextView>(com.cg.android.R.id.signUpTextView).setOnClickListener { syncLoginPresenter.notifyPresenterSignUpClicked() }
    }


    /**
     * The presenter is read only inside the lambdas, when a click happens, so building these
     * listeners before onCreate assigns the presenter does not touch the lateinit field.
     */
    internal var syncLoginClickListener = View.OnClickListener { syncLoginPresenter.notifyPresenterOfSyncLoginButtonClick() }
    internal var syncForgotClickListener = View.OnClickListener { syncLoginPresenter.notifyPresenterOfSyncForgotButtonClick() }

    /**
     * Takes a View so it can serve as a layout onClick handler. It goes straight to the default
     * back behaviour and bypasses the presenter, unlike the toolbar home button.
     */
    fun onBackPressed(v: View)
    {
        super.onBackPressed()
    }

    fun disableLoadingBlur()
    {
        // Wrapped in runOnUiThread so it can be called from a background callback.
        // enableLoadingBlur has no such wrapper and must be called on the main thread.
        runOnUiThread {

            findViewById<RelativeLayout>(com.cg.android.R.id.blurredLoading).startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.fade_out_short))

            findViewById<RelativeLayout>(com.cg.android.R.id.blurredLoading).visibility = View.GONE
        }
    }

    fun enableLoadingBlur(loadingText: String)
    {
        // The overlay image is a bitmap produced by BlurBuilder for this activity, and the text
        // shows what is loading.
        findViewById<ImageView>(com.cg.android.R.id.blurredLoadingImageView).setImageBitmap(BlurBuilder.blur(this, 25f))
        findViewById<TextView>(com.cg.android.R.id.blurredLoadingTextView).text = loadingText

        findViewById<RelativeLayout>(com.cg.android.R.id.blurredLoading).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.fade_in_short))

        findViewById<RelativeLayout>(com.cg.android.R.id.blurredLoading).visibility = View.VISIBLE
    }

    fun startVerifyActivity()
    {
        val intent = Intent(this@SyncLoginActivity, SyncVerifyEmailActivity::class.java)
        // The extras this screen was started with are copied, so the child screen receives the
        // same arguments.
        intent.putExtras(getIntent()) // Pass bundle forward
        startActivityForResult(intent, VERIFY_ACTIVITY_RESULT)
    }

    fun startForgotPasswordActivity()
    {
        val intent = Intent(this@SyncLoginActivity, SyncForgotPasswordActivity::class.java)
        intent.putExtras(getIntent()) // Pass bundle forward
        startActivityForResult(intent, FORGOT_ACTIVITY_RESULT)
    }

    fun notifyViewStartSignUpActivity()
    {
        val intent = Intent(this@SyncLoginActivity, SyncCreateActivity::class.java)
        intent.putExtras(getIntent()) // Pass bundle forward
        startActivityForResult(intent, CREATE_ACTIVITY_RESULT)
    }

    fun displayInvalidLoginDialog()
    {
        // The dialog style comes from the current theme's alertDialogStyle attribute, resolved
        // through SLViewUtils. The OK button only dismisses the dialog.
        val builder = AlertDialog.Builder(this, SLViewUtils.getValueFromAttr(this, android.R.attr.alertDialogStyle)).create()
        builder.setTitle(R.string.invalid_title)
        builder.setMessage(getString(R.string.invalid_message))
        builder.setButton(DialogInterface.BUTTON_POSITIVE, "OK") { dialog, which -> dialog.cancel() }
        builder.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        // The toolbar up arrow is routed to the presenter. super is still called, and its return
        // value is passed back.
        if (item.itemId == android.R.id.home)
            syncLoginPresenter.notifyBackPressed()

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        // For a verify result, RESULT_OK calls notifyPresenterOfResultOK, RESULT_LOGOUT (3) calls
        // the logout callback, and any other code, including RESULT_BACK (4), calls
        // notifyPresenterOfResultCancel.
        if (requestCode == VERIFY_ACTIVITY_RESULT)
        {
            if (resultCode != Activity.RESULT_OK)
            {
                if (resultCode == RESULT_LOGOUT)
                    syncLoginPresenter.notifyPresenterOfVerifyActivityResultLogout()
                else
                    syncLoginPresenter.notifyPresenterOfResultCancel()
            }
            else
                syncLoginPresenter.notifyPresenterOfResultOK()
        }

        // For a create or forgot-password result, RESULT_BACK (4) calls
        // notifyPresenterOfResultBack. Any other non-OK code, for example RESULT_CANCELED (0),
        // calls notifyPresenterOfResultCancel.
        if (requestCode == CREATE_ACTIVITY_RESULT || requestCode == FORGOT_ACTIVITY_RESULT)
        {
            if (resultCode != Activity.RESULT_OK)
            {
                if (resultCode == RESULT_BACK)
                    syncLoginPresenter.notifyPresenterOfResultBack()
                else
                    syncLoginPresenter.notifyPresenterOfResultCancel()
            }
            else
                syncLoginPresenter.notifyPresenterOfResultOK()
        }
    }

    override fun finish()
    {
        super.finish()
        // overridePendingTransition is called right after super.finish() so the closing animation
        // replaces the default one. The direction matches the entry animation chosen in
        // notifyViewSetTheme.
        if(hasBottomTransition)
            overridePendingTransition(R.anim.abc_fade_in, R.anim.animator_slide_down)
        else
            overridePendingTransition(R.anim.abc_fade_in, R.anim.animator_slide_right)
    }

    fun finishWithResultOK()
    {
        // The result must be set before finish so the calling screen's onActivityResult receives
        // RESULT_OK.
        setResult(Activity.RESULT_OK)
        finish()
    }

    // endregion
    // ---------------------------------------------------------------------------------------------
    // region editTextListener

    // hideKeyboard
    fun hideKeyboard(view: View)
    {
        // Hides the soft keyboard attached to the window that holds the given view; flag 0
        // requests no special hide behaviour.
        val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        im.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun setVisibilityForSignUpOption(visibility: Int)
    {
        findViewById<TextView>(com.cg.android.R.id.dontHaveAccountTextView).visibility = visibility
        findViewById<TextView>(com.cg.android.R.id.signUpTextView).visibility = visibility
    }

    fun notifyViewToClearEditText()
    {
        // Moving focus onto the root layout takes it off both edit texts. The request only
        // succeeds if the root layout is focusable.
        findViewById<ConstraintLayout>(com.cg.android.R.id.rootLayout).requestFocus()
    }

    fun notifyViewToClearAndHideEditText(editText: ExtendedEditText)
    {
        // Focus is placed on the field first, and then SLViewUtils hides the keyboard using the
        // application context.
        editText.requestFocus()
        SLViewUtils.hideKeyboard(editText, applicationContext)
    }

    // endregion
    // ---------------------------------------------------------------------------------------------

    companion object
    {
        // Request codes for the three child screens. They are distinct, so onActivityResult can
        // tell the children apart.
        val VERIFY_ACTIVITY_RESULT = 0
        val CREATE_ACTIVITY_RESULT = 1
        val FORGOT_ACTIVITY_RESULT = 2
        // Custom result codes returned by child screens. Neither equals RESULT_OK (-1) or
        // RESULT_CANCELED (0), so the checks in onActivityResult cannot mistake them for the
        // standard codes.
        val RESULT_LOGOUT = 3
        val RESULT_BACK = 4
    }

}
