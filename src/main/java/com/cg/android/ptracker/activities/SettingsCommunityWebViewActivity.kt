/*
 * Shows the community forums, or the lost-password page when launched with INTENT_KEY_IS_FORGOT
 * set to true, in a JavaScript-enabled WebView, and offers a login button that the presenter turns
 * into a SettingsCommunityLoginActivity launch. The presenter is created first in onCreate and
 * receives lifecycle, back and login events plus the login screen's result code. It answers
 * through notifyView methods that reload the page, set RESULT_OK or finish. The result defaults to
 * RESULT_CANCELED when the layout is set up, so closing without success reports a cancel.
 */
package com.cg.android.ptracker.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.cg.android.R
import com.cg.android.ptracker.presenter.SettingsCommunityWebViewPresenter

class SettingsCommunityWebViewActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code for the login screen. onActivityResult does not check it, so every returned
         * result goes to the presenter.
         */
        const val LOGIN_REQ_CODE = 9876

        /**
         * Boolean extra that, when true, loads the forgot-password page instead of the forums. It
         * is passed on to the login screen along with the other extras.
         */
        const val INTENT_KEY_IS_FORGOT = "INTENT_KEY_IS_FORGOT"

        const val FORUMS_URL = "https://www.community.example/forums/p-tracker"

        const val FORGOT_URL = "https://www.community.example/forums/lostpw"
    }

    lateinit var presenter: SettingsCommunityWebViewPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = SettingsCommunityWebViewPresenter(this)
        presenter.notifyPresenterOnCreate()

        // findViewById can find the button only if the content view is already set, which in this
        // class happens only in notifyViewSetTheme, so the presenter call above must lead to it.
        findViewById<TextView>(R.id.loginButton).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                presenter.notifyPresenterLoginClicked()
            }
        })

        // The screen slides up on entry while the previous screen holds, and finish plays the
        // matching slide-down.
        overridePendingTransition(com.cg.android.ptracker.R.anim.animator_slide_up, com.cg.android.ptracker.R.anim.animator_hold)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        presenter.notifyPresenterOnConfigurationChanged(newConfig)
    }

    fun notifyViewStartGraphActivity(){
        val intent = Intent(this, GraphActivity::class.java)
        startActivity(intent)
    }

    /**
     * Order matters here. The theme is applied before inflation, then the toolbar and WebView are
     * set up from the inflated views. Finally comes the default cancel result, which
     * notifyViewSetResultSucess can later replace.
     */
    fun notifyViewSetTheme(theme: Int){
        setTheme(theme)
        setContentView(com.cg.android.ptracker.R.layout.activity_community_webview)
        setupToolbar()
        setupWebView()
        setResult(Activity.RESULT_CANCELED)
    }

    private fun setupToolbar(){
        setSupportActionBar(findViewById(R.id.communityLoginToolbar))
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(com.cg.android.ptracker.R.drawable.ic_cancel))
    }

    /**
     * Adds the community menu items. Selections other than home only reach super.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(com.cg.android.ptracker.R.menu.menu_community, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The home icon is a cancel icon here. Its press goes to the presenter as a back press
        // rather than finishing directly.
        if(id == android.R.id.home){
            presenter.notifyPresenterBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    fun notifyViewStartLoginActivity(){
        var intent = Intent(this, SettingsCommunityLoginActivity::class.java)
        // All extras of this screen's launch intent, including INTENT_KEY_IS_FORGOT, are copied to
        // the login screen.
        intent.putExtras(getIntent())
        startActivityForResult(intent, LOGIN_REQ_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The presenter decides the follow-up from resultCode alone; the returned data is not
        // passed on.
        presenter.notifyPresenterOnActivityResult(resultCode)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reloads the current page, which may differ from the start URL if the user has navigated.
     */
    fun notifyViewReloadPage(){
        findViewById<WebView>(R.id.communityWebView).reload()
    }

    /**
     * Only sets the result. The screen stays open until notifyViewFinish or another finish path
     * runs.
     */
    fun notifyViewSetResultSucess(){
        setResult(RESULT_OK)
    }

    fun notifyViewFinish(){
        this.finish()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(com.cg.android.ptracker.R.anim.animator_hold, com.cg.android.ptracker.R.anim.animator_slide_down)
    }

    private fun setupWebView(){
        // Cookies are accepted, including third-party cookies for this WebView only, and
        // JavaScript and DOM storage are turned on before any page loads.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(findViewById<WebView>(R.id.communityWebView), true);
        val webSettings = findViewById<WebView>(R.id.communityWebView).settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        findViewById<WebView>(R.id.communityWebView).webViewClient = object : WebViewClient(){
            // Returning true and loading the URL here keeps web link navigation inside this WebView.
            // Links with other schemes are handed to the app that handles them.
            // If either argument is null, the navigation is dropped.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

                if (request != null && view != null) {
                    val scheme = request.url.scheme
                    if (scheme != "http" && scheme != "https") {
                        // If no app can handle the link, the exception is swallowed and the
                        // WebView stays on its current page.
                        try {
                            this@SettingsCommunityWebViewActivity.startActivity(Intent(Intent.ACTION_VIEW, request.url))
                        } catch (e: ActivityNotFoundException) {
                        }
                        return true
                    }
                    view.loadUrl(request.url.toString())
                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // The progress bar shows from each page start until that page finishes.
                super.onPageFinished(view, url)
                this@SettingsCommunityWebViewActivity.findViewById<ProgressBar>(R.id.webProgressBar).visibility = View.INVISIBLE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                this@SettingsCommunityWebViewActivity.findViewById<ProgressBar>(R.id.webProgressBar).visibility = View.VISIBLE
            }
        }
        // The start URL is chosen once, at setup. The extra defaults to false, so a missing extra
        // loads the forums.
        if(getIntent().getBooleanExtra(INTENT_KEY_IS_FORGOT, false) == true){
            findViewById<WebView>(R.id.communityWebView).loadUrl(FORGOT_URL)
        }
        else{
            findViewById<WebView>(R.id.communityWebView).loadUrl(FORUMS_URL)
        }
    }

    override fun onBackPressed() {
        // Back first walks the WebView history. Only at its first page does the screen close
        // through super, keeping the RESULT_CANCELED default unless success was set.
        if(findViewById<WebView>(R.id.communityWebView).canGoBack()){
            findViewById<WebView>(R.id.communityWebView).goBack()
        }
        else{
            super.onBackPressed()
        }
    }

}
