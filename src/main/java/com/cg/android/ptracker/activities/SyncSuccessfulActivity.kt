/*
 * Shows the screen for a signed-in sync account and acts as the view for SyncSuccessfulPresenter.
 * Lifecycle events, toolbar and menu taps, bottom-sheet choices and login results are all
 * forwarded to the presenter. The presenter in turn calls the public methods here to set the theme
 * and layout, show dialogs, toggle the loading overlay, start the login screen or finish with a
 * result. The presenter must exist before anything is forwarded. notifyViewSetTheme must also run
 * before any method that looks up views, because it is what inflates the layout.
 */
package com.cg.android.ptracker.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.cg.android.ptracker.R
import com.cg.android.ptracker.StartApp
import com.cg.android.ptracker.presenter.SyncSuccessfulPresenter
import com.cg.android.ptracker.utils.BlurBuilder
import com.cg.android.ptracker.utils.FittedBottomSheetDialog
import com.cg.android.ptracker.utils.SLViewUtils

class SyncSuccessfulActivity: AppCompatActivity() {

    companion object {
        /**
         * Request code used by startLoginActivity; onActivityResult recognises the login result
         * only by this value.
         */
        const val LOGIN_RESULT = 0
    }

    /**
     * Set in onCreate; every callback below uses it, so none of them may run before onCreate.
     */
    lateinit var syncSuccessfulPresenter: SyncSuccessfulPresenter

    /**
     * Positions follow the order of the array built in showLoggedInBottomSheet: 0 is change
     * password and 1 is stop syncing. Any other position is ignored, so reordering that array
     * means changing this mapping too.
     */
    val loggedInBottomSheetClickListener = object:FittedBottomSheetDialog.FittedBottomSheetInterface{
        override fun onClick(postion: Int) {
            when(postion){
                0 -> {
                    syncSuccessfulPresenter.notifyPresenterOfChangePassword()
                }
                1 -> {
                    syncSuccessfulPresenter.notifyPresenterOfStopSyncing()
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is built before it is notified, since it is handed this activity as its
        // view.
        syncSuccessfulPresenter = SyncSuccessfulPresenter(this)
        syncSuccessfulPresenter.notifyPresenterOfOnCreate()
        overridePendingTransition(R.anim.animator_slide_from_right, R.anim.abc_fade_out)
    }
    /**
     * The theme must be set before setContentView so the inflated views pick it up, and
     * setupToolbar needs the inflated layout. Every findViewById in this class relies on this
     * having run.
     */
    fun notifyViewSetTheme(id: Int){
        setTheme(id)
        setContentView(R.layout.activity_sync_backup)
        setupToolbar()
    }
    fun notifyViewSetBlurredImageUri(uri: Uri){
        findViewById<ImageView>(com.cg.android.R.id.syncBackupBlurredImageView).setImageURI(uri)
    }
    private fun setupToolbar(){
        this.setSupportActionBar(findViewById(com.cg.android.R.id.syncBackupToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.ic_arrow_back_white_24dp))
        // The action bar's own title is blanked, and the activity title is shown in the layout's
        // text view instead.
        supportActionBar?.setTitle("")
        findViewById<TextView>(com.cg.android.R.id.toolbarTitleTextView).text = title
    }
    override fun onResume() {
        super.onResume()
        syncSuccessfulPresenter.notifyPresenterOfOnResume()
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_sync_backup, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){
            // Both handled items return true to mark the tap as consumed; other items go to the
            // default handling.
            android.R.id.home -> {
                syncSuccessfulPresenter.notifyPresenterOfCancelClick()
                true
            }
            R.id.menu_sync_backup -> {
                syncSuccessfulPresenter.notifyPresenterOfSyncSettingClick()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun showLoggedInBottomSheet(email: String?){
        val fittedBottomSheetDialog = FittedBottomSheetDialog(this)
        val array = arrayOf(
            getString(R.string.change_password),
            getString(R.string.stop_syncing))
        fittedBottomSheetDialog.show(array, email, loggedInBottomSheetClickListener)
    }
    fun displayChangePasswordDialog(){
        // The dialog style is read from the alertDialogStyle theme attribute, so the dialog
        // follows the theme set in notifyViewSetTheme.
        val dialog = AlertDialog.Builder(this,
            SLViewUtils.getValueFromAttr(this, android.R.attr.alertDialogStyle)).create()
        dialog.setTitle(R.string.sent)
        dialog.setMessage(getString(R.string.password_reset_message))
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE, "OK", { d: DialogInterface, _:Int ->
                d.cancel() })
        dialog.show()
    }
    fun displayStopSyncDialog(){
        val dialog = AlertDialog.Builder(this,
            SLViewUtils.getValueFromAttr(this, android.R.attr.alertDialogStyle)).create()
        dialog.setMessage(getString(R.string.logout_message))
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE, getString(R.string.logout),
            object:DialogInterface.OnClickListener {
                // The presenter is told before the dialog is dismissed, while Cancel only
                // dismisses.
                override fun onClick(d: DialogInterface, p1: Int) {
                    syncSuccessfulPresenter.notifyPresenterOfLogoutClicked()
                    d.cancel()
                }
            })
        dialog.setButton(
            AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), {
                    d: DialogInterface, _:Int -> d.cancel()
            })
        dialog.show()
    }
    fun disableLoadingBlur(){
        findViewById<ConstraintLayout>(com.cg.android.R.id.blurredLoading).visibility = View.GONE
    }
    fun enableLoadingBlur(text: String){
        findViewById<ConstraintLayout>(com.cg.android.R.id.blurredLoading).visibility = View.VISIBLE
        findViewById<ImageView>(com.cg.android.R.id.blurredLoadingImageView)
            .setImageBitmap(BlurBuilder.blur(this, 25f))
        findViewById<TextView>(com.cg.android.R.id.blurredLoadingTextView).text = text
    }
    fun startLoginActivity(){
        val intent = Intent(this, SyncLoginActivity::class.java)
        // The extras this activity was started with are passed on unchanged to the login screen.
        intent.putExtras(this@SyncSuccessfulActivity.intent)
        startActivityForResult(intent,
            com.cg.android.ptracker.activities.SyncSuccessfulActivity.Companion.LOGIN_RESULT)
    }
    override fun finish() {
        super.finish()
        // Called after super.finish to set the exit animation. It therefore applies to every path
        // that finishes this activity, including completeActivityWithOKResult.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.animator_slide_right)
    }

    fun setEmailTextView(email: String) {
        findViewById<TextView>(com.cg.android.R.id.emailTextView).text = email
    }

    fun sendEmail(subject: String, body: String) {
        // ACTION_SENDTO with a bare mailto: URI offers only email apps, and leaves the recipient
        // for the user to fill in.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        // The body is parsed as HTML, so its markup reaches the mail app as styled text.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body))
        // The shared flag on StartApp is set before the chooser takes the user out of the app.
        StartApp.mustBypassPasscodeActivity = true
        startActivity(Intent.createChooser(intent, "Send mail..."))
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            com.cg.android.ptracker.activities.SyncSuccessfulActivity.Companion.LOGIN_RESULT -> {
                // Any result other than RESULT_OK, including a cancelled login, counts as
                // unsuccessful; other request codes are ignored.
                if(resultCode == Activity.RESULT_OK){
                    syncSuccessfulPresenter.notifyPresenterOfSuccessfulLogin()
                }
                else{
                    syncSuccessfulPresenter.notifyPresenterOfUnSuccessfulLogin()
                }
            }
        }
    }

    fun completeActivityWithOKResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
