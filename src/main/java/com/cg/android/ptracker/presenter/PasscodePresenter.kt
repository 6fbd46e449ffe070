/*
 * Runs a passcode screen as a state machine over the hosting activity's integer state, which holds
 * an ordinal of AppConstants.PasscodeStates. The activity first calls
 * notifyPresenterOfOnCreateCompleted, which reads the starting state and the settings flag from
 * the intent and then sets the title and background. Later pin, back, pause, cancel and dialog
 * events arrive through the other notify methods. Each completed pin is checked against either the
 * passcode read at construction or the activity's temporaryPasscode. Set, change and turn-off
 * flows that succeed write through SLUtils into the DB data source before finishing with success
 * results.
 */
package com.cg.android.ptracker.presenter

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.andrognito.pinlockview.IndicatorDots
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.StartApp
import com.cg.android.ptracker.activities.PasscodeActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.utils.SLUtils

/**
 * Holds no view state of its own: the state, temporaryPasscode and fromSettings fields live on the
 * activity and are read and written there directly.
 */
class PasscodePresenter(val activity: PasscodeActivity) {

    val localDataSource: LocalDataSource = LocalDataSource.getInstance(activity.applicationContext)
    /**
     * Singleton store that backs every passcode read and write and the theme lookup below.
     */
    val dbDataSource: DBDataSource = DBDataSource.getInstance(activity.applicationContext)

    /**
     * Read once at construction, so a passcode saved later by this same presenter is not seen by
     * the EnterPasscode, EnterOldPasscode or TurnOffPasscode checks.
     */
    val currentPasscode: String = SLUtils.getPasscodeString(dbDataSource)

    /**
     * Loaded once and reused for every wrong-entry shake of the indicator dots.
     */
    val animationShake : Animation = AnimationUtils.loadAnimation(activity, R.anim.shake)

    fun notifyPresenterOfOnCreateCompleted() {
        // 'mustBypassPasscodeActivity' - static flag held by StartApp
        if(StartApp.mustBypassPasscodeActivity) {
            // The flag is cleared before finishing, so the bypass covers only one launch;
            // execution continues after finish(), so the state, title and background setup below
            // still runs.
            StartApp.mustBypassPasscodeActivity = false
            activity.finish()
        }

        // A missing extra starts the screen in EnterPasscode, the lock-screen mode.
        activity.state = activity.intent.getIntExtra("passcode_state",
                AppConstants.PasscodeStates.EnterPasscode.ordinal)

        changeTitle(activity.state)

        // This must be read before configureBackground, which branches on it.
        activity.fromSettings = activity.intent.getBooleanExtra("FROM_SETTINGS", false)

        // Set up animation for 'pop-in' of this activity
        if(activity.fromSettings) {
            activity.overridePendingTransition(R.anim.fade_pop_in, R.anim.animator_hold)
        }

        configureBackground()
    }

    private fun configureBackground() {
        var backgroundTheme = activity.intent.getStringExtra("BACKGROUND_THEME")
        // A null theme extra falls back to the calm theme.
        if (backgroundTheme == null) backgroundTheme = AppConstants.THEME_CALM

        // A missing index extra defaults to 1.
        val backgroundIndex = activity.intent.getIntExtra("BACKGROUND_INDEX", 1)

        // A launch from settings shows the tint overlay and loads an untinted image; otherwise
        // "TINT_BACKGROUND" only hides the overlay, and any other theme loads a tinted image.
        if (activity.fromSettings) {
            val tmpBackgroundPrefix = SLUtils.generatePathNamePrefixFromThemeName(backgroundTheme)
            val backgroundDrawable = SLUtils.getBackgroundImage(tmpBackgroundPrefix, backgroundIndex, activity, true)
            activity.notifyViewToSetVisibilityOfSettingsTintOverlay(View.VISIBLE)
            activity.notifyViewToConfigureTintToBackgroundImage(false)
            activity.notifyViewToSetBackgroundDrawable(backgroundDrawable)

        } else {
            if (backgroundTheme == "TINT_BACKGROUND") {
                activity.notifyViewToSetVisibilityOfSettingsTintOverlay(View.GONE)
            } else {
                val tmpBackgroundPrefix = SLUtils.generatePathNamePrefixFromThemeName(backgroundTheme)
                val backgroundDrawable = SLUtils.getBackgroundImage(tmpBackgroundPrefix, backgroundIndex, activity, true)
                activity.notifyViewToSetVisibilityOfSettingsTintOverlay(View.GONE)
                activity.notifyViewToConfigureTintToBackgroundImage(true)
                activity.notifyViewToSetBackgroundDrawable(backgroundDrawable)
            }
        }
    }

    fun notifyPresenterOfPinCompleted(pin: String) {
        // The cancel button is shown again on every completed pin, before the state dispatch
        // below.
        activity.setCancelButtonVisibility(View.VISIBLE)
        activity.startFadeInCancelButton()

        val state = activity.state

        // The first entry is held in temporaryPasscode until the confirming entry arrives in
        // ReEnterPasscode.
        if (state == AppConstants.PasscodeStates.SetPasscode.ordinal) {
            activity.temporaryPasscode = pin
            activity.setTitleText(activity.getString(R.string.passcode_reenter_passcode))
            activity.animateToNewPasscode()
            activity.setVisibilityForWrongPasscodeTextView(View.INVISIBLE)
            activity.state = AppConstants.PasscodeStates.ReEnterPasscode.ordinal

        } else if (state == AppConstants.PasscodeStates.ReEnterPasscode.ordinal) {
            // A match turns the passcode on and stores it. A mismatch shakes the dots and returns
            // to SetPasscode, so both entries must be made again.
            if (pin == activity.temporaryPasscode) {

                SLUtils.setPasscodeSelection(dbDataSource, true)
                SLUtils.setPasscodeString(dbDataSource, pin)

                activity.completeActivityWithSuccessfulResults()

            } else {
                activity.setTitleText(activity.getString(R.string.passcode_set_passcode))
                activity.clearPin()

                (activity.findViewById<View>(com.cg.android.R.id.indicator_dots) as IndicatorDots).startAnimation(animationShake)

                activity.setVisibilityForWrongPasscodeTextView(View.VISIBLE)
                activity.state = AppConstants.PasscodeStates.SetPasscode.ordinal
            }

        } else if (state == AppConstants.PasscodeStates.EnterPasscode.ordinal) {
            // A wrong entry leaves the state at EnterPasscode, so retries are unlimited.
            if (pin == currentPasscode) {

                activity.completeActivityWithSuccessfulResults()
            } else {
                activity.clearPin()

                (activity.findViewById<View>(com.cg.android.R.id.indicator_dots) as IndicatorDots).startAnimation(animationShake)

                activity.setVisibilityForWrongPasscodeTextView(View.VISIBLE)
            }

        } else if (state == AppConstants.PasscodeStates.EnterOldPasscode.ordinal) {
            // The old passcode must match the stored one before moving to EnterNewPasscode.
            if (pin == currentPasscode) {
                activity.setTitleText(activity.getString(R.string.passcode_enter_new_passcode))
                activity.clearPin()

                activity.setVisibilityForWrongPasscodeTextView(View.INVISIBLE)
                activity.animateToNewPasscode()
                activity.state = AppConstants.PasscodeStates.EnterNewPasscode.ordinal
            } else {
                activity.clearPin()

                (activity.findViewById<View>(com.cg.android.R.id.indicator_dots) as IndicatorDots).startAnimation(animationShake)

                activity.setVisibilityForWrongPasscodeTextView(View.VISIBLE)
            }

        } else if (state == AppConstants.PasscodeStates.EnterNewPasscode.ordinal) {
            // The new passcode is accepted unchecked here; it is confirmed in ReEnterNewPasscode.
            activity.temporaryPasscode = pin
            activity.setTitleText(activity.getString(R.string.passcode_reenter_new_passcode))
            activity.clearPin()

            activity.setVisibilityForWrongPasscodeTextView(View.INVISIBLE)
            activity.animateToNewPasscode()
            activity.state = AppConstants.PasscodeStates.ReEnterNewPasscode.ordinal
        } else if (state == AppConstants.PasscodeStates.ReEnterNewPasscode.ordinal) {
            if (pin == activity.temporaryPasscode) {

                // Only the string is written; the selection flag keeps its value from when the
                // passcode was turned on.
                SLUtils.setPasscodeString(dbDataSource, pin)

                activity.completeActivityWithSuccessfulResults()
            } else {
                activity.setTitleText(activity.getString(R.string.passcode_enter_new_passcode))
                activity.clearPin()

                (activity.findViewById<View>(com.cg.android.R.id.indicator_dots) as IndicatorDots).startAnimation(animationShake)

                activity.setVisibilityForWrongPasscodeTextView(View.VISIBLE)

                activity.state = AppConstants.PasscodeStates.EnterNewPasscode.ordinal
            }

        } else if (state == AppConstants.PasscodeStates.TurnOffPasscode.ordinal) {
            if (pin == currentPasscode) {
                // Turning off clears both the selection flag and the stored string.
                SLUtils.setPasscodeSelection(dbDataSource, false)
                SLUtils.setPasscodeString(dbDataSource, "")

                activity.completeActivityWithSuccessfulResults()
            } else {
                activity.clearPin()

                (activity.findViewById<View>(com.cg.android.R.id.indicator_dots) as IndicatorDots).startAnimation(animationShake)

                activity.setVisibilityForWrongPasscodeTextView(View.VISIBLE)
            }
        }
    }

    /**
     * EnterPasscode and TurnOffPasscode reuse the set-passcode title string; any other value
     * leaves the title unchanged.
     */
    private fun changeTitle(state: Int) {
        if (state == AppConstants.PasscodeStates.SetPasscode.ordinal) {
            activity.setTitleText(activity.getString(R.string.passcode_set_passcode))
        } else if (state == AppConstants.PasscodeStates.ReEnterPasscode.ordinal) {
            activity.setTitleText(activity.getString(R.string.passcode_reenter_passcode))
        } else if (state == AppConstants.PasscodeStates.EnterPasscode.ordinal) {
            activity.setTitleText(activity.getString(R.string.passcode_set_passcode))
        } else if (state == AppConstants.PasscodeStates.EnterOldPasscode.ordinal) {
            activity.setTitleText(activity.getString(R.string.passcode_enter_old_passcode))
        } else if (state == AppConstants.PasscodeStates.EnterNewPasscode.ordinal) {
            activity.setTitleText(activity.getString(R.string.passcode_enter_new_passcode))
        } else if (state == AppConstants.PasscodeStates.ReEnterNewPasscode.ordinal) {
            activity.setTitleText(activity.getString(R.string.passcode_reenter_new_passcode))
        } else if (state == AppConstants.PasscodeStates.TurnOffPasscode.ordinal) {
            activity.setTitleText(activity.getString(R.string.passcode_set_passcode))
        }
    }

    fun notifyPresenterOfOnBackPressed() {
        // Back does nothing in EnterPasscode, so the lock screen cannot be dismissed that way; in
        // every other state the default back behaviour runs.
        if (activity.state != AppConstants.PasscodeStates.EnterPasscode.ordinal) {
            activity.onSuperBackPressed()
        }
    }

    fun notifyPresenterOfOnPause() {
        // Leaving any non-lock state finishes it with fail results, so a half-finished set or
        // change flow is abandoned. The lock screen stays in place when paused.
        if (activity.state != AppConstants.PasscodeStates.EnterPasscode.ordinal) {
            activity.completeActivityWithFailResults()
        }
    }

    fun notifyPresenterOfPinChanged(pinLength: Int) {

        // An empty pin shows and fades in the cancel button; once any digit is entered it is
        // hidden. For example, pinLength 0 shows it and pinLength 1 gives GONE.
        if (pinLength <= 0) {
            activity.setCancelButtonVisibility(View.VISIBLE)
            activity.startFadeInCancelButton()
        } else {
            activity.setCancelButtonVisibility(View.GONE)
        }
    }

    fun notifyPresenterOfPinRemoved() {
        // Deleting a digit always brings the cancel button back, even if digits remain.
        activity.startFadeInCancelButton()
        activity.setCancelButtonVisibility(View.VISIBLE)
    }

    fun notifyPresenterOfCancelButtonClick() {
        // On the lock screen cancel goes through a confirmation dialog, whose confirm leads to
        // notifyPresenterOfDialogConfirmClicked; in other states it simply finishes.
        if (activity.state == AppConstants.PasscodeStates.EnterPasscode.ordinal) {
            activity.startRemoveDialog()
        } else {
            activity.finish()
        }
    }

    fun notifyPresenterOfDialogConfirmClicked() {
        // Ends with fail results and closes the app rather than returning to the locked content.
        activity.completeActivityWithFailResultsAndCloseApp()
    }

    /**
     * Maps the stored theme name to a theme id and hands it back so the activity can resume its
     * onCreate.
     */
    fun notifyPresenterToSetTheme() {
        // This requires a stored user setting, because the !! throws if dbDataSource.userSetting is
        // null.
        activity.notifyViewToContinueOnCreate(SLUtils.getThemeIdFromName(dbDataSource.userSetting!!.themeName))
    }
}
