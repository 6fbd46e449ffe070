/*
 * Acts as the passive view of a settings screen for cycle length, period duration and the number
 * of periods to average. Every user event is forwarded to SettingsCycleDurationPresenter: switch
 * toggles, field focus, keyboard Done or back, label taps and back navigation. The presenter then
 * calls back into the public notifyView methods to set values, colours, focus, editability and
 * animated visibility. The layout is inflated only in notifyViewSetTheme, so every other view
 * method depends on that call having run first. Each edit text keeps in its tag the value last
 * written by code, which the tag getters return alongside the live text.
 */
package com.cg.android.ptracker.activities

import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.cg.android.R
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.presenter.SettingsCycleDurationPresenter
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLViewUtils

class SettingsCycleDurationActivity : AppCompatActivity() {

    /**
     * Assigned in setupPresenter; being lateinit, it must be set before the first presenter call
     * in onCreate or reading it throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: SettingsCycleDurationPresenter
    lateinit var userSetting: UserSetting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter has to exist before notifyPresenterOnCreate, since every later callback in
        // this class goes through it.
        setupPresenter()
        presenter.notifyPresenterOnCreate()
        // Entry transition: this screen slides in from the right while the previous one fades out;
        // finish plays the reverse pair.
        overridePendingTransition(com.cg.android.ptracker.R.anim.animator_slide_from_right, com.cg.android.ptracker.R.anim.abc_fade_out)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only forwards the new configuration; any re-theming or relayout is left to the
        // presenter.
        presenter.notifyPresenterOnConfigurationChanged(newConfig)
    }

    /**
     * Opens GraphActivity without finishing this one, so backing out of the graph returns here.
     */
    fun notifyViewStartGraphActivity() {
        startActivity(Intent(this, GraphActivity::class.java))
    }

    /**
     * The only place the layout is inflated: the theme is set before setContentView so the
     * inflated views use it, and the toolbar is wired right after because it needs those views.
     * Any findViewById call made before this finds nothing, and the chained calls would throw.
     */
    fun notifyViewSetTheme(themeId: Int) {
        setTheme(themeId)
        setContentView(com.cg.android.ptracker.R.layout.activity_cycle_duration)
        setupToolbar()
    }

    fun notifyViewSetBlurredImageUri(uri: Uri) {
        // View ids are read from com.cg.android.R, while layouts, animations, drawables and
        // strings use com.cg.android.ptracker.R.
        findViewById<ImageView>(R.id.cycleBlurredImageView).setImageURI(uri)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.cycleToolbar))
        // The action bar title is blanked and the activity title is shown in a TextView from the
        // layout instead, next to a custom back arrow.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(com.cg.android.ptracker.R.drawable.ic_back))
        val cycleTitle = findViewById<TextView>(R.id.cycleTitleTextView)
        cycleTitle.text = title
    }

    /**
     * Does not call super, so the back key never closes the screen by itself; closing happens only
     * if the presenter calls notifyViewOfFinishActivity.
     */
    override fun onBackPressed() {
        presenter.notifyPresenterOfBackButtonClick()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow arrives as android.R.id.home and is handled like the back key;
        // super's result is still returned for every item.
        if (item.itemId==android.R.id.home)
            presenter.notifyPresenterOfBackButtonClick()
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        presenter.notifyPresenterOfOnResume()
    }

    // Keeps the cursor at the end of whichever field has focus.
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        // Looks the fields up inside the callback and moves the cursor only in whichever field has
        // focus, whichever field fired. For example, text "28" set in a focused field leaves the
        // cursor at index 2; unfocused fields keep their selection.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if(findViewById<ExtendedEditText>(R.id.cycleValueEditText).hasFocus()){
                findViewById<ExtendedEditText>(R.id.cycleValueEditText).setSelection(findViewById<ExtendedEditText>(R.id.cycleValueEditText).text.length)
            }
            if(findViewById<ExtendedEditText>(R.id.durationValueEditText).hasFocus()){
                findViewById<ExtendedEditText>(R.id.durationValueEditText).setSelection(findViewById<ExtendedEditText>(R.id.durationValueEditText).text.length)
            }
            if(findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText).hasFocus()){
                findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText).setSelection(findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText).text.length)
            }
        }
    }

    private fun setupPresenter() {
        presenter = SettingsCycleDurationPresenter(this)
    }

    /**
     * Must run after notifyViewSetTheme has inflated the layout, because each listener is attached
     * to the view instances found at this moment.
     */
    fun notifyViewSetupListeners() {
        findViewById<Switch>(R.id.averageCycleSwitch).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                // The checked-change listener also fires on programmatic changes, so
                // notifyViewSetSwitchChecked with a new state reaches the presenter too.
                presenter.notifyPresenterAutoCycleChecked(isChecked)
            }
        })

        findViewById<ExtendedEditText>(R.id.cycleValueEditText).onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                // The "days" suffix label is hidden while the number is being edited and comes
                // back when focus leaves the field.
                findViewById<TextView>(R.id.cycleDaysTextView).visibility = if (hasFocus) View.GONE else View.VISIBLE
            }
        }
        findViewById<ExtendedEditText>(R.id.cycleValueEditText).setOnEditorActionListener( object : TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The cycle field treats both Done and Next as confirming. Returning true consumes
                // the action so the keyboard's default handling is skipped; any other action
                // returns false and keeps it.
                if(actionId== EditorInfo.IME_ACTION_DONE||actionId==EditorInfo.IME_ACTION_NEXT){
                    presenter.notifyPresenterOfCycleValueEditTextDoneClick()
                    return true
                }
                return false
            }
        })
        findViewById<ExtendedEditText>(R.id.cycleValueEditText).setKeyImeChangeListener (object : ExtendedEditText.KeyImeChange{
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                // Only the event's key code is compared, not the keyCode argument; a back key
                // while this field's keyboard is up is reported to the presenter.
                if(KeyEvent.KEYCODE_BACK==event.keyCode)
                    presenter.notifyPresenterOfCycleValueEditTextBackClick()
            }
        })
        findViewById<ExtendedEditText>(R.id.durationValueEditText).onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                findViewById<TextView>(R.id.durationDaysTextView).visibility = if (hasFocus) View.GONE else View.VISIBLE
            }
        }
        findViewById<ExtendedEditText>(R.id.durationValueEditText).setOnEditorActionListener( object : TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Unlike the cycle field, only Done is consumed here, so Next falls through to the
                // default handling.
                if(actionId== EditorInfo.IME_ACTION_DONE){
                    presenter.notifyPresenterOfDurationValueEditTextDoneClick()
                    return true
                }
                return false
            }
        })
        findViewById<ExtendedEditText>(R.id.durationValueEditText).setKeyImeChangeListener (object : ExtendedEditText.KeyImeChange{
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                if(KeyEvent.KEYCODE_BACK==event.keyCode)
                    presenter.notifyPresenterOfDurationValueEditTextBackClick()
            }
        })
        // This field has no focus listener, so its label stays visible while it is edited.
        findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText).setOnEditorActionListener( object : TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if(actionId== EditorInfo.IME_ACTION_DONE){
                    presenter.notifyPresenterOfPeriodsToAverageValueEditTextDoneClick()
                    return true
                }
                return false
            }
        })
        findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText).setKeyImeChangeListener (object : ExtendedEditText.KeyImeChange{
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                if(KeyEvent.KEYCODE_BACK==event.keyCode)
                    presenter.notifyPresenterOfPeriodsToAverageValueEditTextBackClick()
            }
        })
        // One shared watcher serves all three fields, because it picks the field to adjust by
        // focus rather than by source.
        findViewById<ExtendedEditText>(R.id.durationValueEditText).addTextChangedListener(textWatcher)
        findViewById<ExtendedEditText>(R.id.cycleValueEditText).addTextChangedListener(textWatcher)
        findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText).addTextChangedListener(textWatcher)

        // Tapping a label only reports to the presenter; focusing the matching field is left to
        // the notifyViewRequestFocus methods.
        findViewById<TextView>(R.id.defaultCycleTextView).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                presenter.notifyPresenterDefaultCycleClicked()
            }
        })
        findViewById<TextView>(R.id.averageDurationTextView).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                presenter.notifyPresenterDefaultDurationClicked()
            }
        })
        findViewById<TextView>(R.id.periodsToAverageTextView).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                presenter.notifyPresenterPeriodsToAverageClicked()
            }
        })
    }

    fun notifyViewRequestFocusAverageCycleDurTextView() {
        findViewById<TextView>(R.id.averageCycleDurTextView).requestFocus()
    }

    fun notifyViewRequestFocusPeriodsEditText() {
        findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText).requestFocus()
    }

    fun notifyViewRequestFocusDurationEditText() {
        findViewById<ExtendedEditText>(R.id.durationValueEditText).requestFocus()
    }

    fun notifyViewRequestFocusCycleEditText() {
        findViewById<ExtendedEditText>(R.id.cycleValueEditText).requestFocus()
    }

    fun notifyViewGetAverageCycleSwitchIsChecked(): Boolean {
        return findViewById<Switch>(R.id.averageCycleSwitch).isChecked
    }

    /**
     * Returns the live text, which may include user edits; comparing it with the matching tag
     * getter shows whether it differs from what code last set.
     */
    fun notifyViewGetCycleCurrentString(): String {
        return findViewById<ExtendedEditText>(R.id.cycleValueEditText).text.toString()
    }

    fun notifyViewGetDurationCurrentString(): String {
        return findViewById<ExtendedEditText>(R.id.durationValueEditText).text.toString()
    }

    fun notifyViewGetPeriodsToAverageCurrentString(): String {
        return findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText).text.toString()
    }

    fun notifyViewGetCycleTag(): String {
       // The safe cast plus elvis turns an unset (null) or non-String tag into "" instead of
       // throwing.
       return findViewById<ExtendedEditText>(R.id.cycleValueEditText).tag as? String ?: ""
    }

    fun notifyViewGetDurationTag(): String {
        return findViewById<ExtendedEditText>(R.id.durationValueEditText).tag as? String ?: ""
    }

    fun notifyViewGetPeriodsToAverageTag(): String {
        return findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText).tag as? String ?: ""
    }

    fun notifyViewSetSwitchChecked(isChecked: Boolean) {
        // Triggers the switch listener above whenever the state actually changes.
        findViewById<Switch>(R.id.averageCycleSwitch).isChecked = isChecked
    }

    fun notifyViewHideMinimumPeriodsVisibility() {
        // Uses animate() with no property targets purely as a 350 ms timer. Each frame shrinks the
        // height from minHeight toward 0; for example, minHeight 120 px at fraction 0.25 gives 120
        // × 0.75 = 90 px. The end action then sets GONE so the view stops taking space. The !!
        // asserts that the animator passed in is non-null.
        findViewById<TextView>(R.id.minimumPeriodsTextView).animate().setUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(animator: ValueAnimator?) {
                val layoutParams = findViewById<TextView>(R.id.minimumPeriodsTextView).layoutParams
                layoutParams.height = (findViewById<TextView>(R.id.minimumPeriodsTextView).minHeight*(1-animator!!.animatedFraction)).toInt()
                findViewById<TextView>(R.id.minimumPeriodsTextView).requestLayout()
            }
        }).withEndAction(object : Runnable{
            override fun run() {
                findViewById<TextView>(R.id.minimumPeriodsTextView).visibility = View.GONE
            }
        }).setDuration(350).start()
    }

    fun notifyViewShowMinimumPeriodsVisibility(willAnimate: Boolean) {
        // Visibility is set first so the growing height can be drawn. When willAnimate is false,
        // only visibility changes and layoutParams.height keeps whatever value it already holds.
        findViewById<TextView>(R.id.minimumPeriodsTextView).visibility = View.VISIBLE
        if(willAnimate)
            findViewById<TextView>(R.id.minimumPeriodsTextView).animate().setUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
                override fun onAnimationUpdate(animator: ValueAnimator?) {
                    val layoutParams = findViewById<TextView>(R.id.minimumPeriodsTextView).layoutParams
                    // Grows from 0 to minHeight; for example, fraction 0.5 with minHeight 120 px
                    // gives 60 px. The last frame, at fraction 1, leaves the height exactly at
                    // minHeight.
                    layoutParams.height = (findViewById<TextView>(R.id.minimumPeriodsTextView).minHeight*(animator!!.animatedFraction)).toInt()
                    findViewById<TextView>(R.id.minimumPeriodsTextView).requestLayout()
                }
            }).setDuration(350).start()
    }

    fun notifyViewHidePeriodsToAverageVisibility() {
        // Same timer technique, but one height computed from the label's minHeight drives both the
        // label and its edit text, so the row collapses as a unit.
        findViewById<TextView>(R.id.periodsToAverageTextView).animate().setUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(animator: ValueAnimator?) {
                val newHeight = (findViewById<TextView>(R.id.periodsToAverageTextView).minHeight*(1-animator!!.animatedFraction)).toInt()
                findViewById<TextView>(R.id.periodsToAverageTextView).layoutParams.height = newHeight
                findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText).layoutParams.height = newHeight
                findViewById<TextView>(R.id.periodsToAverageTextView).requestLayout()
                findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText).requestLayout()
            }
        }).withEndAction(object : Runnable{
            override fun run() {
                // Both views go GONE only after the 350 ms run ends, so the row keeps its space
                // until then.
                findViewById<TextView>(R.id.periodsToAverageTextView).visibility = View.GONE
                findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText).visibility = View.GONE
            }
        }).setDuration(350).start()
    }

    fun notifyViewShowPeriodsToAverageVisibility(willAnimate: Boolean) {
        // Both views are made visible before the animation; the grow is driven only by the label's
        // animator, and that height is copied to the edit text each frame.
        findViewById<TextView>(R.id.periodsToAverageTextView).visibility = View.VISIBLE
        findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText).visibility = View.VISIBLE
        if(willAnimate)
            findViewById<TextView>(R.id.periodsToAverageTextView).animate().setUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
                override fun onAnimationUpdate(animator: ValueAnimator?) {
                    val newHeight = (findViewById<TextView>(R.id.periodsToAverageTextView).minHeight*(animator!!.animatedFraction)).toInt()
                    findViewById<TextView>(R.id.periodsToAverageTextView).layoutParams.height = newHeight
                    findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText).layoutParams.height = newHeight
                    findViewById<TextView>(R.id.periodsToAverageTextView).requestLayout()
                    findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText).requestLayout()
                }
            }).setDuration(350).start()
    }

    fun notifyViewToSetPeriodsToAverageValue(value: String) {
        // setText also fires the shared text watcher; the tag set next records this value as the
        // one code wrote.
        findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText).setText(value)
        findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText).tag = value
    }

    fun notifyViewUpdateCycleLabel(label: String) {
        findViewById<TextView>(R.id.defaultCycleTextView).text = label
    }

    /**
     * A null colour leaves the number and its suffix label in their current colours; a non-null
     * colour is applied to both so they stay matched.
     */
    fun notifyViewSetCycleValue(value: String, color: Int?) {
        findViewById<ExtendedEditText>(R.id.cycleValueEditText).setText(value)
        findViewById<ExtendedEditText>(R.id.cycleValueEditText).tag = value
        if(color!=null){
            findViewById<ExtendedEditText>(R.id.cycleValueEditText).setTextColor(color)
            findViewById<TextView>(R.id.cycleDaysTextView).setTextColor(color)
        }
    }

    fun notifyViewUpdateDurationLabel(label: String) {
        findViewById<TextView>(R.id.averageDurationTextView).text = label
    }

    fun notifyViewSetDurationValue(text: String, color: Int?) {
        findViewById<ExtendedEditText>(R.id.durationValueEditText).setText(text)
        findViewById<ExtendedEditText>(R.id.durationValueEditText).tag = text
        if(color!=null) {
            findViewById<ExtendedEditText>(R.id.durationValueEditText).setTextColor(color)
            findViewById<TextView>(R.id.durationDaysTextView).setTextColor(color)
        }
    }

    /**
     * Editable mode restores a numeric keyboard and enables touch focus, which on Android also
     * makes the view focusable. Read-only mode switches to plain text, drops focus, then makes
     * both fields unfocusable, which also clears touch focusability. The periods field is not
     * affected.
     */
    fun notifyViewSetEditTextsEditability(isEditable: Boolean) {
        if(isEditable){
            findViewById<ExtendedEditText>(R.id.durationValueEditText).inputType = InputType.TYPE_CLASS_NUMBER
            findViewById<ExtendedEditText>(R.id.cycleValueEditText).inputType = InputType.TYPE_CLASS_NUMBER
            findViewById<ExtendedEditText>(R.id.durationValueEditText).isFocusableInTouchMode = true
            findViewById<ExtendedEditText>(R.id.cycleValueEditText).isFocusableInTouchMode = true
        }else{
            findViewById<ExtendedEditText>(R.id.durationValueEditText).inputType = InputType.TYPE_CLASS_TEXT
            findViewById<ExtendedEditText>(R.id.cycleValueEditText).inputType = InputType.TYPE_CLASS_TEXT
            findViewById<ExtendedEditText>(R.id.durationValueEditText).clearFocus()
            findViewById<ExtendedEditText>(R.id.cycleValueEditText).clearFocus()
            findViewById<ExtendedEditText>(R.id.durationValueEditText).isFocusable = false
            findViewById<ExtendedEditText>(R.id.cycleValueEditText).isFocusable = false
        }
    }

    fun notifyViewOfFinishActivity() {
        finish()
    }

    /**
     * Every finish path, whether it comes from the presenter or not, gets the fade-in and
     * slide-right exit. overridePendingTransition right after finish is what applies it.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(com.cg.android.ptracker.R.anim.abc_fade_in, com.cg.android.ptracker.R.anim.animator_slide_right)
    }

    fun notifyViewToClearEditTextFocus() {
        // Focus leaves the fields by moving to the root layout, which works only if that layout
        // can take focus. The keyboard is not hidden here.
        findViewById<ConstraintLayout>(R.id.rootLayout).requestFocus()
    }

    fun notifyViewToClearAndHideDurationEditText() {
        // Same focus move as above, then SLViewUtils.hideKeyboard is handed the duration field and
        // the application context.
        findViewById<ConstraintLayout>(R.id.rootLayout).requestFocus()
        SLViewUtils.hideKeyboard(findViewById<ExtendedEditText>(R.id.durationValueEditText), applicationContext)
    }

    fun notifyViewToClearAndHideCycleEditText() {
        findViewById<ConstraintLayout>(R.id.rootLayout).requestFocus()
        SLViewUtils.hideKeyboard(findViewById<ExtendedEditText>(R.id.cycleValueEditText), applicationContext)
    }

    fun notifyViewToClearAndHidePeriodToAverageEditText() {
        findViewById<ConstraintLayout>(R.id.rootLayout).requestFocus()
        SLViewUtils.hideKeyboard(findViewById<ExtendedEditText>(R.id.periodsToAverageValueEditText), applicationContext)
    }

    fun notifyViewToShowCycleError() {
        // Shows a dialog with an empty title and the cycle error text from resources; the field's
        // value is not changed here.
        SLViewUtils.showBasicDialog(this, "", getString(com.cg.android.ptracker.R.string.string_cycle_error))
    }

    fun notifyViewToShowDurationError() {
        SLViewUtils.showBasicDialog(this, "", getString(com.cg.android.ptracker.R.string.string_duration_error))
    }

    fun notifyViewToShowPeriodsToAverageError() {
        SLViewUtils.showBasicDialog(this, "", getString(com.cg.android.ptracker.R.string.string_periods_to_average_error))
    }
}
