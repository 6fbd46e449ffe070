/*
 * Acts as the passive view of a view–presenter pair for the community settings screen. Each user
 * action, whether a tap on the login label, the go-to-community label or the toolbar home button,
 * is forwarded to SettingsCommunityPresenter, which answers through the notifyView* methods. The
 * layout is inflated only inside notifyViewSetTheme, so every notifyView* method that looks up a
 * view depends on that call having run first. The login and web view screens receive this
 * activity's intent extras, and only their RESULT_OK results reach the presenter. The login
 * label's tag carries the username that the logout dialog reads back.
 */
package com.cg.android.ptracker.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cg.android.ptracker.R
import com.cg.android.ptracker.presenter.SettingsCommunityPresenter
import com.cg.android.ptracker.utils.SLViewUtils

class SettingsCommunityActivity : AppCompatActivity(){

    companion object {
        /**
         * Request code used for both the login and the web view launches, so onActivityResult
         * passes the same code to the presenter for either one.
         */
        const val LOGIN_REQ_CODE = 106
    }

    /**
     * Assigned first thing in onCreate; touching it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter : SettingsCommunityPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = SettingsCommunityPresenter(this)
        presenter.notifyPresenterOnCreate()
        // The slide-in here pairs with the reverse slide played in finish().
        overridePendingTransition(R.anim.animator_slide_from_right, R.anim.abc_fade_out)
    }

    /**
     * setTheme must precede setContentView because a theme only affects views inflated after it;
     * listeners and toolbar need the inflated views.
     */
    fun notifyViewSetTheme(themeId: Int) {
        setTheme(themeId)
        setContentView(R.layout.activity_settings_community)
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

    private fun setupToolbar(){
        setSupportActionBar(findViewById(R.id.communityToolbar))
        // An empty title keeps the toolbar free of text while the custom back icon acts as Up.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(this.getDrawable(R.drawable.ic_back))
    }


    /**
     * Home is forwarded to the presenter, which decides whether to close; super's return value is
     * passed through, so this method does not itself mark the item consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            android.R.id.home -> {
                presenter.notifyPresenterToolbarBackClicked()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun notifyViewFinish() {
        finish()
    }

    private fun setupListeners() {
        findViewById<TextView>(R.id.communityLoginTextView).setOnClickListener {
            presenter.notifyPresenterOnLoginClicked()
        }

        findViewById<TextView>(R.id.goToCommunityLabelTextView).setOnClickListener {
            presenter.notifyPresenterGoToCommunityClicked()
        }

    }

    fun notifyViewSetBlurredImage(uri: Uri) {
        findViewById<ImageView>(R.id.communityBlurredImageView).setImageURI(uri)
    }

    fun notifyViewStartLoginActivity() {
        val intent = Intent(this, SettingsCommunityLoginActivity::class.java)
        // Copies every extra of the intent that started this activity into the child intent, so
        // whatever the caller passed also reaches the login screen.
        intent.putExtras(this.intent)
        startActivityForResult(intent, LOGIN_REQ_CODE)
    }

    fun notifyViewStartWebViewActivity() {
        val intent = Intent(this, SettingsCommunityWebViewActivity::class.java)
        intent.putExtras(this.intent)
        startActivityForResult(intent, LOGIN_REQ_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Canceled and custom result codes are dropped here, and the returned data is never read.
        if (resultCode === Activity.RESULT_OK) {
            presenter.notifyPresenterOnActivityResult(requestCode)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun notifyViewShowLoggedInSuccessfulDialog() {
        SLViewUtils.showBasicDialog(this, "", getString(R.string.string_logged_in_success))
    }

    fun notifyViewSetLoggedInTextColor(color: Int) {
        findViewById<TextView>(R.id.communityLoginTextView).setTextColor(color)
    }

    fun notifyViewSetLoggedInText(text: String) {
        findViewById<TextView>(R.id.communityLoginTextView).text = text
    }

    /**
     * Stored on the view so notifyViewShowLogoutDialog can format the username without asking the
     * presenter.
     */
    fun notifyViewSetLoggedInTag(username: String) {
        findViewById<TextView>(R.id.communityLoginTextView).tag = username
    }

    /**
     * Overridden so that every finish, including notifyViewFinish, plays the reverse of the
     * opening slide.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.abc_fade_in, R.anim.animator_slide_right)
    }

    fun notifyViewShowLogoutDialog() {
        val builder = AlertDialog.Builder(this, SLViewUtils.getValueFromAttr(this, android.R.attr.alertDialogStyle))
        // A missing or non-String tag formats an empty name into the message; only the positive
        // button reaches the presenter, while cancel just dismisses.
        builder.setMessage(String.format(getString(R.string.logout_format), findViewById<TextView>(R.id.communityLoginTextView).tag as? String ?: ""))
                .setPositiveButton(getString(R.string.logout)){
                    _, _ ->
                    presenter.notifyPresenterLogout()
                }
                .setNegativeButton(getString(R.string.cancel)) {
                    dialog, _ ->
                    dialog.dismiss()
                }
                .show()

    }
}
