/*
 * Acts as the entry screen, which leaves routing decisions to StartPresenter. The presenter is
 * notified on every resume, including the return from the passcode screen. The passcode screen is
 * opened for a result with request code PASSCODE_ACTIVITY_RESULT, and OK or canceled results are
 * reported back to the presenter. The remaining methods are navigation targets and a splash fade
 * the presenter can trigger.
 */
package com.cg.android.ptracker.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.presenter.StartPresenter

class StartActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code 0 used to tell the passcode result apart in onActivityResult.
         */
        val PASSCODE_ACTIVITY_RESULT = 0
    }

    var bypassPasscode: Boolean = false

    lateinit var startPresenter: StartPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        // Created after setContentView, so views are already there for any presenter callback.
        startPresenter = StartPresenter(this)
    }

    override fun onResume() {
        super.onResume()

        startPresenter.notifyPresenterOfOnResume()
    }

    /* onActivityResult() is called after the PasscodeActivity comes back from its finish() call.
     * That is how we know to continue on with our App.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results with other request codes, and result codes other than OK or canceled, are
        // ignored.
        if (requestCode == PASSCODE_ACTIVITY_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                startPresenter.notifyPresenterOfSuccessfulPasscode()
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                startPresenter.notifyPresenterOfCanceledPasscode()
            }
        }
    }

    /*
    **
    ** Public Methods
    **
     */

    fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short)
    }

    fun startMigrationActivity() {
        val intent = Intent(this, MigrationActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short)
    }

    fun startActivityWithIntent(intent: Intent) {
        startActivity(intent)
    }

    fun startInitialSetupActivity() {
        val i = Intent(this, InitialSetupActivity::class.java)
        startActivity(i)
    }

    fun startPasscodeActivity() {
        // The passcode state is sent as the enum ordinal, so reordering PasscodeStates changes
        // which state the receiver sees.
        val intent = Intent(applicationContext, PasscodeActivity::class.java).apply {
            putExtra("BACKGROUND_THEME", "TINT_BACKGROUND")
            putExtra("passcode_state", AppConstants.PasscodeStates.EnterPasscode.ordinal)
        }
        startActivityForResult(intent, PASSCODE_ACTIVITY_RESULT)
    }

    fun displaySplashScreen(listener: Animation.AnimationListener) {
        val weddingTextAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in_short)
        // The listener is attached before the animation starts so it receives the start and end
        // callbacks.
        weddingTextAnim.setAnimationListener(listener)
        findViewById<ConstraintLayout>(com.cg.android.R.id.weddingPlannerLayout).startAnimation(weddingTextAnim)
        // The layout becomes visible at the same moment its fade-in starts.
        findViewById<ConstraintLayout>(com.cg.android.R.id.weddingPlannerLayout).visibility = View.VISIBLE
    }
}
