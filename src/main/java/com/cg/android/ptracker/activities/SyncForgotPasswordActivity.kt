/*
 * A passive screen driven by SyncForgotPasswordPresenter. onCreate builds the presenter and
 * notifies it, and the presenter calls back into the notifyView, display, enable and disable
 * methods to theme and inflate the layout, show dialogs and toggle a blurred loading overlay.
 * Clicks, the toolbar home item, the IME done action and the back key pressed while the keyboard
 * is up are all forwarded to the presenter instead of being handled here. The methods that look up
 * views only work once notifyViewSetTheme has set the content view.
 */
package com.cg.android.ptracker.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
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
import com.cg.android.ptracker.presenter.SyncForgotPasswordPresenter
import com.cg.android.ptracker.utils.BlurBuilder
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLViewUtils

class SyncForgotPasswordActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener is attached; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var syncForgotPasswordPresenter: SyncForgotPasswordPresenter

    /**
     * Both the back text and the back arrow share this listener, so they take the same presenter
     * path.
     */
    val backClickListener = View.OnClickListener {
        syncForgotPasswordPresenter.notifyBackPressed()
    }

    val syncForgotListener = View.OnClickListener {
        syncForgotPasswordPresenter.notifyPresenterOfSyncForgotButtonClicked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must exist before it is notified, because the listeners and lifecycle
        // callbacks all go through this lateinit field.
        syncForgotPasswordPresenter = SyncForgotPasswordPresenter(this)
        syncForgotPasswordPresenter.notifyPresenterOnCreate()
        // Entry transition: this screen fades in while the previous one holds with animator_hold.
        overridePendingTransition(R.anim.fade_in_short, R.anim.animator_hold)
    }

    @SuppressLint("NewApi")
    fun notifyViewSetTheme(themeId: Int) {
        // setTheme runs before setContentView so the layout inflates with that theme. The toolbar,
        // listeners and button are wired afterwards because they look up views in the layout just
        // inflated.
        setTheme(themeId)
        setContentView(R.layout.activity_sync_forgot)
        setupToolbar()
        initListeners()
        initButton()
    }

    fun notifyViewSetBlurredImageUri(uri: Uri) {
        findViewById<ImageView>(com.cg.android.R.id.syncForgotBlurredImageView).setImageURI(uri)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(com.cg.android.R.id.syncForgotToolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar?.title = ""
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.ic_back))
        val title = findViewById<TextView>(com.cg.android.R.id.ssyncForgotPasswordTitleTextView)
        title.text = this.title
    }

    override fun onResume() {
        super.onResume()
        syncForgotPasswordPresenter.notifyPresenterOfOnResume()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow goes to the presenter's cancel handling, but the super result is
            // still returned, so the item is not reported as consumed here.
            android.R.id.home -> syncForgotPasswordPresenter.notifyPresenterCancelClick()
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun initListeners() {
        findViewById<ExtendedEditText>(com.cg.android.R.id.emailForgotEditText)
                .setOnEditorActionListener { _, actionId, _ ->
                    when (actionId) {
                        EditorInfo.IME_ACTION_DONE -> {
                            syncForgotPasswordPresenter.notifyPresenterOfIMEDoneClickForEditText(
                                    findViewById(com.cg.android.R.id.emailForgotEditText),
                                    findViewById(com.cg.android.R.id.forgotPasswordTextView))
                            // Returning true consumes the done action so the default IME handling
                            // does not also run. Any other action returns false.
                            true
                        }
                        else -> false
                    }
                }
        findViewById<TextView>(com.cg.android.R.id.backTextView).setOnClickListener(backClickListener)
        findViewById<ImageView>(com.cg.android.R.id.backArrowImageView).setOnClickListener(backClickListener)
        // Back key pressed while the keyboard is shown for the e-mail field
        findViewById<ExtendedEditText>(com.cg.android.R.id.emailForgotEditText).setKeyImeChangeListener(object : ExtendedEditText.KeyImeChange {
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                // Only the back key is forwarded; other keys reported by ExtendedEditText are
                // ignored.
                if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                    syncForgotPasswordPresenter.notifyPresenterOfEditTextKeyboardBackClick(
                            findViewById(com.cg.android.R.id.emailForgotEditText))
                }
            }
        })
    }

    fun initButton() {
        findViewById<Button>(com.cg.android.R.id.syncForgotButton).setOnClickListener(syncForgotListener)
    }

    fun onBackPressed(v: View) {
        // The View argument is unused; this simply runs the default back handling.
        super.onBackPressed()
    }

    fun displayInvalidEmailDialog() {
        // The dialog style is resolved from the current theme's alertDialogStyle attribute through
        // SLViewUtils. The OK button just cancels the dialog.
        val dialog = AlertDialog.Builder(this, SLViewUtils.getValueFromAttr(this, android.R.attr.alertDialogStyle)).create()
        dialog.setTitle(R.string.oops_title)
        dialog.setMessage(getString(R.string.oops_message))
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", { di, _ -> di.cancel() })
        dialog.show()
    }

    fun displaySuccessForgotDialog() {
        val dialog = AlertDialog.Builder(this, SLViewUtils.getValueFromAttr(this, android.R.attr.alertDialogStyle)).create()
        dialog.setTitle(R.string.sent)
        dialog.setMessage(getString(R.string.password_reset_message))
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", { di, _ -> di.cancel() })
        dialog.show()
    }

    fun disableLoadingBlur() {
        findViewById<RelativeLayout>(com.cg.android.R.id.blurredLoading)
                .startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_short))
        findViewById<RelativeLayout>(com.cg.android.R.id.blurredLoading).visibility = View.GONE
    }

    fun enableLoadingBlur(loadingText: String) {
        findViewById<ImageView>(com.cg.android.R.id.blurredLoadingImageView)
                .setImageBitmap(BlurBuilder.blur(this, 25f))
        findViewById<TextView>(com.cg.android.R.id.blurredLoadingTextView).text = loadingText
        findViewById<RelativeLayout>(com.cg.android.R.id.blurredLoading)
                .startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_short))
        findViewById<RelativeLayout>(com.cg.android.R.id.blurredLoading).visibility = View.VISIBLE
    }

    override fun finish() {
        super.finish()
        // Applied on every finish, including notifyViewToFinishWithBackResult: no enter animation
        // for the next screen and a fade-out for this one.
        overridePendingTransition(0, R.anim.fade_out_short)
    }

    fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun notifyViewToFinishWithBackResult() {
        // The result is set before finish so it is delivered to the calling activity.
        setResult(SyncLoginActivity.RESULT_BACK)
        finish()
    }

    fun notifyViewToClearEditText() {
        // Moving focus to the root layout takes focus away from the email field; the field's text
        // is not changed.
        findViewById<ConstraintLayout>(com.cg.android.R.id.rootLayout).requestFocus()
    }
}
