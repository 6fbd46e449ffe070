/*
 * Acts as the passive view of a medication reminder editor: every click, switch toggle and
 * keyboard action is forwarded to MedicationDetailPresenter, and the presenter drives the screen
 * back through the public notifyView methods. The layout is inflated only in notifyViewSetTheme,
 * so any callback that calls findViewById depends on that method having run first. Picked values
 * are kept as view tags: the date and time value views hold Date tags, and the repeat value view
 * holds an Int index from 0 to 3. The notifyViewRetrieve methods read these tags back, with
 * defaults. The reminder section is shown and hidden by animating its height between 0 and its
 * minHeight.
 */
package com.cg.android.ptracker.activities

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.cg.android.ptracker.R
import com.cg.android.ptracker.model.Medication
import com.cg.android.ptracker.model.Reminder
import com.cg.android.ptracker.presenter.MedicationDetailPresenter
import com.cg.android.ptracker.startTranslationYEnterAnimation
import com.cg.android.ptracker.startTranslationYExitAnimation
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLViewUtils

import java.util.Date

class MedicationDetailActivity : AppCompatActivity() {

    //presenter objects
    lateinit var presenter: MedicationDetailPresenter

    //model objects
    lateinit var medication: Medication
    lateinit var reminder: Reminder


    companion object {
        const val MEDICATION_MODEL_INTENT_STRING: String = "MEDICATION_MODEL_INTENT_STRING"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must exist before it is notified, because reading the lateinit property
        // first would throw UninitializedPropertyAccessException.
        setupPresenter()
        presenter.notifyPresenterOnCreate()
        // Fades this screen in while the previous screen holds still; finish() applies the
        // matching exit transition.
        overridePendingTransition(R.anim.fade_in_short, R.anim.animator_hold)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        presenter.notifyPresenterOnConfigurationChanged(newConfig)
    }


    //region SetupViews

    fun notifyViewStartGraphActivity() {
        startActivity(Intent(this@MedicationDetailActivity, GraphActivity::class.java))
    }

    fun notifyViewSetBlurredImage(uri: Uri) {
        findViewById<ImageView>(com.cg.android.R.id.medicationDetailBlurredImageView).setImageURI(uri)
    }

    fun notifyViewSetTheme(themeID: Int) {
        // setTheme has to precede setContentView so the inflated views pick up the theme's
        // attributes, and setupViews has to follow it because the listeners need the inflated
        // views.
        setTheme(themeID)
        setContentView(R.layout.activity_medication_detail)
        setupViews()
    }

    private fun setupViews() {
        findViewById<Button>(com.cg.android.R.id.newMedicationDoneButton).setOnClickListener { presenter.notifyPresenterDoneClick() }
        findViewById<Button>(com.cg.android.R.id.newMedicationCancelButton).setOnClickListener { presenter.notifyPresenterCancelClick() }
        findViewById<TextView>(com.cg.android.R.id.medicationReminderTimeValueTextView).setOnClickListener { presenter.notifyPresenterTimeClick() }
        findViewById<TextView>(com.cg.android.R.id.medicationReminderDateValueTextView).setOnClickListener { presenter.notifyPresenterDateClick() }
        findViewById<TextView>(com.cg.android.R.id.medicationReminderRepeatLabelTextView).setOnClickListener { presenter.notifyPresenterRepeatClick() }
        // CompoundButton also fires this listener when isChecked is changed in code, so
        // notifyViewSetInitialCheck reaches the presenter too whenever it flips the state.
        findViewById<Switch>(com.cg.android.R.id.medicationReminderSwitch).setOnCheckedChangeListener { buttonView, isChecked ->
            presenter.notifyPresenterMedicationSwitchChecked(isChecked)
        }
        findViewById<TextView>(com.cg.android.R.id.medicationReminderTextView).setOnClickListener { presenter.notifyPresenterMedicationTextViewClicked() }

        // Returning true consumes the Done action, so the presenter alone decides what happens
        // next; any other IME action returns false and gets the default handling.
        findViewById<ExtendedEditText>(com.cg.android.R.id.newMedicationNameEditText).setOnEditorActionListener { view, actionID, keyEvent ->
            if (actionID == EditorInfo.IME_ACTION_DONE) {
                presenter.notifyPresenterOfIMEDoneClickForEditText(findViewById(com.cg.android.R.id.newMedicationNameEditText))
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // Only the back key is forwarded to the presenter; any other key reported through this
        // listener is ignored.
        findViewById<ExtendedEditText>(com.cg.android.R.id.newMedicationNameEditText).setKeyImeChangeListener(object : ExtendedEditText.KeyImeChange {
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                    presenter.notifyPresenterOfEditTextKeyboardBackClick(findViewById(com.cg.android.R.id.newMedicationNameEditText))
                }
            }
        })

        var constraintLayout = findViewById<ConstraintLayout>(com.cg.android.R.id.medicationDetailConstraintLayout)
        // Runs after every listener is attached, so the panel is fully wired by the time it slides
        // in.
        constraintLayout.startTranslationYEnterAnimation()
    }

    private fun setupPresenter() {
        presenter = MedicationDetailPresenter(this)
    }
    //endregion SetupViews

    fun notifyViewSetInitialCheck(ischecked: Boolean) {
        var medicationSwitch = findViewById<Switch>(com.cg.android.R.id.medicationReminderSwitch)
        medicationSwitch.isChecked = ischecked
    }

    fun notifyViewInitializeEditText(text: String) {
        findViewById<ExtendedEditText>(com.cg.android.R.id.newMedicationNameEditText).setText(text)
    }

    fun notifyViewInitializeRepeatTextView(text: String, repeatPeriod: Int) {
        findViewById<TextView>(com.cg.android.R.id.medicationReminderRepeatValueTextView).text = text
        // The repeat index goes into the tag so notifyViewRetrieveRepeatTag can read it back
        // without parsing the localized display text.
        findViewById<TextView>(com.cg.android.R.id.medicationReminderRepeatValueTextView).tag = repeatPeriod
    }

    fun notifyViewUpdateTitleText(title: String) {

        //TODO:add this string as a custom Resource

        var titleText = findViewById<TextView>(com.cg.android.R.id.newMedicationTitleTextView)
        titleText.text = title
    }

    fun notifyViewShowTimePicker(hour: Int, minute: Int) {
        // The theme is resolved from the datePickerStyle attribute, and the final false selects a
        // 12-hour clock; the chosen time goes only to the presenter, which is expected to call
        // notifyViewUpdateTimeText.
        TimePickerDialog(this@MedicationDetailActivity,
                SLViewUtils.getValueFromAttr(this@MedicationDetailActivity, android.R.attr.datePickerStyle),
                TimePickerDialog.OnTimeSetListener { view, hourOfDay, minuteOfHour ->
                    presenter.notifyPresenterOnTimeChanged(hourOfDay, minuteOfHour)
                }, hour, minute, false).show()
    }

    /**
     * month is zero-based, as DatePickerDialog expects, and it comes back zero-based in the
     * listener.
     */
    fun notifyViewShowDatePicker(year: Int, month: Int, dayOfMonth: Int) {
        var datePicker = DatePickerDialog(this@MedicationDetailActivity,
                SLViewUtils.getValueFromAttr(this@MedicationDetailActivity, android.R.attr.datePickerStyle),
                DatePickerDialog.OnDateSetListener { view: DatePicker, year: Int, month: Int, dayOfMonth: Int ->
                    presenter.notifyPresenterOnDateChanged(year, month, dayOfMonth)
                }, year, month, dayOfMonth)
        datePicker.show()
    }


    /**
     * The OK button only dismisses the dialog. The picker's value listener has already written
     * each selection into the repeat value view, so the last value scrolled to stays even if the
     * dialog is closed some other way.
     */
    fun notifyViewShowRepeatPicker() {
        var frameLayout = FrameLayout(this@MedicationDetailActivity)
        frameLayout.addView(getViewForNumberPicker())
        AlertDialog.Builder(this, SLViewUtils.getValueFromAttr(this, android.R.attr.alertDialogStyle))
                .setView(frameLayout)
                .setPositiveButton(getString(R.string.ok),
                        { dialogInterface: DialogInterface, i: Int -> dialogInterface.dismiss() })
                .show()
    }

    /**
     * Indexes 0 to 3 map onto the four strings, so maxValue minus minValue plus one must equal the
     * array size. For example, scrolling to the third entry sets the text to the weekly string and
     * the tag to 2. The picker opens at minValue 0 rather than at the current tag.
     */
    private fun getViewForNumberPicker(): NumberPicker {
        var numberPicker = NumberPicker(this@MedicationDetailActivity)
        var repeatStringArray = arrayOf(
                getString(R.string.string_no_repeat),
                getString(R.string.string_daily),
                getString(R.string.string_weekly),
                getString(R.string.string_monthly))

        numberPicker.setOnValueChangedListener { numberPicker: NumberPicker, oldValue: Int, newValue: Int ->
            findViewById<TextView>(com.cg.android.R.id.medicationReminderRepeatValueTextView).text = repeatStringArray[newValue]
            findViewById<TextView>(com.cg.android.R.id.medicationReminderRepeatValueTextView).setTag(newValue)
        }

        numberPicker.minValue = 0
        numberPicker.maxValue = 3
        numberPicker.displayedValues = repeatStringArray
        return numberPicker
    }

    /**
     * Reads the live switch state, so the presenter sees changes made both by the user and by
     * notifyViewSetInitialCheck.
     */
    fun notifyViewGetChecked(): Boolean {
        var medicationSwitch = findViewById<Switch>(com.cg.android.R.id.medicationReminderSwitch)
        return medicationSwitch.isChecked
    }

    fun notifyViewShowReminderOnLayout() {
        notifyViewShowReminderOnLayout(true)
    }

    /**
     * animate() changes no property here and is used only as a ticking clock. Each frame sets the
     * height to the interpolated fraction times minHeight; with a minHeight of 200px, a fraction
     * of 0.5 gives 100px. Without animation, only the visibility is changed.
     */
    fun notifyViewShowReminderOnLayout(willAnimate: Boolean) {
        var reminderContainerConstraintLayout = findViewById<ConstraintLayout>(com.cg.android.R.id.reminderOnContainer)

        if (willAnimate) {
            reminderContainerConstraintLayout.animate()
                    .setUpdateListener { valueAnimator ->

                        reminderContainerConstraintLayout.layoutParams.height = (valueAnimator.animatedFraction * reminderContainerConstraintLayout.minHeight).toInt()
                        reminderContainerConstraintLayout.requestLayout()

                        // View.INVISIBLE is 4 and View.GONE is 8, so >= INVISIBLE matches both
                        // hidden states. The container becomes visible once it has grown past a
                        // tenth of its height.
                        if (reminderContainerConstraintLayout.visibility >= View.INVISIBLE && valueAnimator.animatedFraction > .1f)
                            reminderContainerConstraintLayout.visibility = View.VISIBLE
                    }
                    .setInterpolator(DecelerateInterpolator())
                    .start()

        } else {
            reminderContainerConstraintLayout.visibility = View.VISIBLE

        }

    }


    //TODO:should von't visible happen during/before animation
    fun notifyViewHideReminderOnLayout() {
        var reminderContainerConstraintLayout = findViewById<ConstraintLayout>(com.cg.android.R.id.reminderOnContainer)

        // This mirrors the show animation: the height shrinks from minHeight to 0. The container
        // is set to GONE past 0.95, and withEndAction sets it to GONE again so it ends hidden
        // whatever the last frame's fraction was.
        reminderContainerConstraintLayout.animate().setUpdateListener { valueAnimator ->

            reminderContainerConstraintLayout.layoutParams.height = ((1.0f - valueAnimator.animatedFraction) * reminderContainerConstraintLayout.minHeight).toInt()
            reminderContainerConstraintLayout.requestLayout()

            if (valueAnimator.animatedFraction > .95f && reminderContainerConstraintLayout.visibility == View.VISIBLE)
                reminderContainerConstraintLayout.visibility = View.GONE
        }.setInterpolator(DecelerateInterpolator())
                .withEndAction { reminderContainerConstraintLayout.visibility = View.GONE }.start()
    }

    // Color related view updates


    private fun unselectAllTextViews() {
        // Both label backgrounds are reset before one is highlighted, so at most one row appears
        // selected.
        val transparentColorId = getColorFromContextCompat(R.color.settingsRowItemBackgroundTransparent)

        findViewById<TextView>(com.cg.android.R.id.medicationReminderRepeatLabelTextView)
                .setBackgroundColor(transparentColorId)
        findViewById<TextView>(com.cg.android.R.id.medicationReminderDateLabelTextView)
                .setBackgroundColor(transparentColorId)
    }

    fun notifyViewSelectRepeatLabel() {
        unselectAllTextViews()


        findViewById<TextView>(com.cg.android.R.id.medicationReminderRepeatLabelTextView)
                .setBackgroundColor(getColorFromContextCompat(R.color.color_layout_blue_bg))
    }


    fun notifyViewSelectTimeLabel() {
        unselectAllTextViews()


        findViewById<TextView>(com.cg.android.R.id.medicationReminderDateLabelTextView)
                .setBackgroundColor(getColorFromContextCompat(R.color.color_layout_blue_bg))
    }

    /**
     * ContextCompat resolves the color resource to an ARGB int, using the theme-aware lookup on
     * platform versions that support it.
     */
    private fun getColorFromContextCompat(colorId: Int): Int {
        return ContextCompat.getColor(this@MedicationDetailActivity, colorId)
    }


    fun notifyViewUpdateDateText(text: String, date: Date) {
        findViewById<TextView>(com.cg.android.R.id.medicationReminderDateValueTextView).text = text
        // The Date stored here is what notifyViewRetrieveDateTag later returns to the presenter.
        findViewById<TextView>(com.cg.android.R.id.medicationReminderDateValueTextView).setTag(date)
    }

    fun notifyViewUpdateTimeText(text: String, date: Date) {
        findViewById<TextView>(com.cg.android.R.id.medicationReminderTimeValueTextView).text = text
        // Time is kept as a full Date tag as well, and notifyViewRetrieveTimeTag reads it back.
        findViewById<TextView>(com.cg.android.R.id.medicationReminderTimeValueTextView).setTag(date)
    }

    fun notifyViewGetMedicationBirthText(): String {
        // Returns the name field's current text as typed, without trimming; an empty field gives
        // an empty string.
        return findViewById<ExtendedEditText>(com.cg.android.R.id.newMedicationNameEditText).text.toString()
    }

    fun notifyViewShowMissingNameDialog() {
        //TODO:fix this string
        SLViewUtils.showBasicDialog(this, null, getString(R.string.string_missing_med_name))
    }

    fun notifyViewRetrieveDateTag(): Date {
        // If no Date tag has been set yet, or the tag holds another type, the safe cast yields
        // null and the current moment is returned instead.
        return findViewById<TextView>(com.cg.android.R.id.medicationReminderDateValueTextView).getTag() as? Date ?: Date()

    }

    fun notifyViewRetrieveTimeTag(): Date {
        return findViewById<TextView>(com.cg.android.R.id.medicationReminderTimeValueTextView).getTag() as? Date ?: Date()

    }

    fun notifyViewRetrieveRepeatTag(): Int {
        // The fallback 0 is the first picker entry, the no-repeat string.
        return findViewById<TextView>(com.cg.android.R.id.medicationReminderRepeatValueTextView).getTag() as? Int ?: 0

    }

    fun notifyViewFinish() {
        // The blurred background and the overlay fade out over 150 ms while the panel slides away.
        // finish() is passed as the exit callback, so the activity stays until the slide ends.
        findViewById<ImageView>(com.cg.android.R.id.medicationDetailBlurredImageView).animate().alpha(0f).setDuration(150L).start()
        findViewById<ImageView>(com.cg.android.R.id.overlayView).animate().alpha(0f).setDuration(150L).start()
        var constraintLayout = findViewById<ConstraintLayout>(com.cg.android.R.id.medicationDetailConstraintLayout)
        constraintLayout.startTranslationYExitAnimation(Runnable { finish() })
    }

    /**
     * Overriding finish gives every exit path, including the animated one above, the same hold and
     * fade-out transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.animator_hold, R.anim.fade_out_shorter)
    }

    fun notifyViewToClearEditText() {
        // Moving focus to the root layout takes it off the name field without hiding the keyboard.
        findViewById<ConstraintLayout>(com.cg.android.R.id.rootLayout).requestFocus()
    }

    fun notifyViewToClearAndHideEditText(editText: ExtendedEditText) {
        findViewById<ConstraintLayout>(com.cg.android.R.id.rootLayout).requestFocus()
        // Same focus move as above, followed by hiding the soft keyboard for the given field.
        SLViewUtils.hideKeyboard(editText, applicationContext)
    }

}
