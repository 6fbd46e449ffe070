/*
 * Passcode entry screen that acts as a passive view for PasscodePresenter: it forwards lifecycle
 * events, back presses, cancel clicks and PIN events to the presenter. The presenter calls back
 * into its public methods to set titles, visibility, background, animations and the final result.
 * Setup happens in two steps: onCreate only builds the presenter and asks it for a theme, and the
 * layout is inflated later in notifyViewToContinueOnCreate. No view reference may be touched
 * before that second step.
 */
package com.cg.android.ptracker.activities

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.andrognito.pinlockview.PinLockListener
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.presenter.PasscodePresenter
import com.cg.android.ptracker.utils.SLViewUtils
import kotlinx.android.synthetic.main.activity_passcode.*

class PasscodeActivity : AppCompatActivity() {
    // Assigned first thing in onCreate, so every later callback can rely on it being initialised.
    lateinit var presenter : PasscodePresenter
    var state = AppConstants.PasscodeStates.EnterNewPasscode.ordinal
    var temporaryPasscode = ""
    // Read by finish to choose the exit transition.
    var fromSettings = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = PasscodePresenter(this)
        // Layout inflation waits for the presenter's theme callback because a theme must be
        // applied before setContentView to affect the inflated views.
        presenter.notifyPresenterToSetTheme()
    }

    fun notifyViewToContinueOnCreate(themeId: Int){
        // Must precede setContentView; in the reverse order the layout would inflate with the
        // previous theme's attributes.
        setTheme(themeId)
        setContentView(R.layout.activity_passcode)
        setToFullscreenIfPossible()

        cancelButton.setOnClickListener {
            presenter.notifyPresenterOfCancelButtonClick()
        }

        // Links the dots to the pad so they track the number of digits entered.
        pinLockView.attachIndicatorDots(indicator_dots)

        pinLockView.setPinLockListener(object : PinLockListener {
            override fun onComplete(pin: String) {
                presenter.notifyPresenterOfPinCompleted(pin)
            }

            override fun onEmpty() {
                presenter.notifyPresenterOfPinRemoved()
            }

            override fun onPinChange(pinLength: Int, intermediatePin: String) {
                // Only the length is passed on; the intermediate digits stay inside this listener.
                presenter.notifyPresenterOfPinChanged(pinLength)
            }
        })
        // Sent last, once the views and listeners exist, so the presenter can safely drive the UI.
        presenter.notifyPresenterOfOnCreateCompleted()

    }



    override fun onPause() {
        super.onPause()
        presenter.notifyPresenterOfOnPause()
    }

    // Lay the content out behind a transparent status bar
    fun setToFullscreenIfPossible() {
        with(window) {

            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            statusBarColor = Color.TRANSPARENT
        }
    }





    fun setTitleText(text: String){
        titleText.text = text
    }

    fun clearPin() {
        pinLockView.resetPinLockView()
    }

    fun setVisibilityForWrongPasscodeTextView(visibilty: Int){
        passcodeDoesNotMatchTextView.visibility = visibilty
    }

    override fun onBackPressed() {
        // Back handling is left to the presenter, which calls onSuperBackPressed when the default
        // behaviour should happen.
        presenter.notifyPresenterOfOnBackPressed()
    }
    fun onSuperBackPressed(){
        super.onBackPressed()
    }


    fun completeActivityWithSuccessfulResults() {
        setResult(AppCompatActivity.RESULT_OK)
        finish()
    }

    fun completeActivityWithFailResults() {
        setResult(AppCompatActivity.RESULT_CANCELED)
        finish()
    }
    fun completeActivityWithFailResultsAndCloseApp() {
        setResult(AppCompatActivity.RESULT_CANCELED)
        // finishAffinity also finishes the activities below this one in the task, so the app
        // closes rather than returning to a previous screen.
        finishAffinity()
    }

    fun setCancelButtonVisibility(visibility: Int){
        cancelButton.visibility = visibility
    }

    fun startFadeInCancelButton(){
        val inAnimation: Animation = AnimationUtils.loadAnimation(this,
                R.anim.fade_in_short)
        // Delays the short fade-in by 300 ms after it is started.
        inAnimation.startOffset = 300
        cancelButton.startAnimation(inAnimation)
    }

    fun startRemoveDialog(){
        // The dialog takes its style from the current theme's alertDialogStyle attribute.
        val builder = AlertDialog.Builder(this, SLViewUtils.getValueFromAttr(this, android.R.attr.alertDialogStyle))
        builder.setMessage(getString(R.string.passcode_dialog_message))
                .setPositiveButton(getString(R.string.yes), DialogInterface.OnClickListener { dialog, id ->
                    presenter.notifyPresenterOfDialogConfirmClicked()
                    dialog.cancel()
                })
                .setNegativeButton(getString(R.string.no), DialogInterface.OnClickListener { dialog, id ->
                    dialog.cancel() })
        // Create the AlertDialog object and show it
        builder.create().show()
    }

    fun notifyViewToSetBackgroundDrawable(drawable: Drawable?){
        backgroundImageView.setImageDrawable(drawable)
    }
    fun notifyViewToSetVisibilityOfSettingsTintOverlay(visibility: Int){
        passcodeTint.visibility = visibility
    }
    fun notifyViewToSetVisibilityOfBackgroundImageView(visibility: Int){
        backgroundImageView.visibility = visibility
    }


    fun notifyViewToConfigureTintToBackgroundImage(isTinted: Boolean){
        // Only shows the overlay; passing false leaves its current visibility unchanged.
        if (isTinted){
            tintOverlay.visibility = View.VISIBLE
        }
    }
    override fun finish() {
        super.finish()
        if (fromSettings){

            // Called after super.finish so it replaces the default exit animation, only when
            // opened from settings.
            overridePendingTransition(R.anim.animator_hold, R.anim.fade_pop_out)
        }

    }

    fun animateToNewPasscode(){
        // Slides the dots off to the left by the display width, then clears the PIN and slides
        // them back in from the right; with a width of 1080 that is 0 to -1080, then 1080 to 0.
        var animator = ObjectAnimator.ofFloat(indicator_dots, View.TRANSLATION_X, 0f, -AppConstants.DISPLAY_WIDTH_PIXEL.toFloat())
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                clearPin()
                ObjectAnimator.ofFloat(indicator_dots, View.TRANSLATION_X, AppConstants.DISPLAY_WIDTH_PIXEL.toFloat(), 0f).start()

            }
            override fun onAnimationRepeat(animation: Animator?) {
            }
            override fun onAnimationCancel(animation: Animator?) {
            }
            override fun onAnimationStart(animation: Animator?) {
            }
        })
        animator.start()
    }
}
