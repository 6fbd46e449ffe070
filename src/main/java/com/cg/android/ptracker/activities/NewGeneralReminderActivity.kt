/*
 * A reminder editing screen that acts as a passive view for GeneralReminderPresenter: its widgets
 * forward clicks and keyboard events to the presenter, and the presenter calls the notifyView*
 * methods to change or read the UI. onCreate builds the presenter before notifying it. The layout
 * is inflated and the listeners attached only in notifyViewSetTheme, so no view exists until the
 * presenter calls it. The chosen date, time and repeat values live in the tags of their value text
 * views, and the retrieve methods read them back with defaults. Closing fades the background,
 * slides the panel out, then finishes with a fade-out transition.
 */
package com.cg.android.ptracker.activities

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.cg.android.ptracker.R
import com.cg.android.ptracker.model.Reminder
import com.cg.android.ptracker.presenter.GeneralReminderPresenter
import com.cg.android.ptracker.setTouchDelegate
import com.cg.android.ptracker.startTranslationYEnterAnimation
import com.cg.android.ptracker.startTranslationYExitAnimation
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLViewUtils
import kotlinx.android.synthetic.main.activity_new_general_reminder.*
import java.util.Date

class NewGeneralReminderActivity : AppCompatActivity() {

    companion object {
        const val REMINDER_OBJECT_INTENT_STRING = "REMINDER_OBJECT_INTENT_STRING"
    }

    /**
     * Assigned in setupPresenter during onCreate; every listener and dialog callback here calls
     * into it.
     */
    lateinit var presenter: GeneralReminderPresenter
    lateinit var reminder: Reminder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter has to exist before notifyPresenterOnCreate, because that call leads to
        // theme and content setup on this activity.
        setupPresenter()
        presenter.notifyPresenterOnCreate()
        overridePendingTransition(R.anim.fade_in_short, R.anim.animator_hold)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        presenter.notifyPresenterOnConfigurationChanged(newConfig)
    }

    fun notifyViewStartGraphActivity() {
        val intent = Intent(this, GraphActivity::class.java)
        startActivity(intent)
    }

    fun notifyViewSetTheme(themeId: Int) {
        // The theme is set before setContentView so the inflated views resolve its attributes, and
        // setupViews needs those views. The order theme, layout, listeners must hold.
        setTheme(themeId)
        setContentView(R.layout.activity_new_general_reminder)
        setupViews()
    }

    fun notifyViewSetBlurredImageUri(uri: Uri) {
        generalReminderBlurredImageView.setImageURI(uri)
    }

    private fun setupViews() {

        // The 8dp dimension is truncated to whole pixels, then used to widen the touch area on all
        // four sides of the done and cancel buttons.
        val padding = resources.getDimension(R.dimen.dimen_8).toInt()

        newGeneralReminderDoneButton.setOnClickListener {
            presenter.notifyPresenterDoneClick()
        }

        newGeneralReminderDoneButton.setTouchDelegate(padding, padding, padding, padding)


        newGeneralReminderCancelButton.setOnClickListener {
            presenter.notifyPresenterCancelClick()
        }

        newGeneralReminderCancelButton.setTouchDelegate(padding, padding, padding, padding)


        generalReminderTimeValueTextView.setOnClickListener {
            presenter.notifyPresenterTimeClick()
        }


        generalReminderDateValueTextView.setOnClickListener {
            presenter.notifyPresenterDateClick()
        }

        // The repeat label and the repeat value both open the same picker.
        generalReminderRepeatLabelTextView.setOnClickListener {
            presenter.notifyPresenterRepeatClick()
        }

        generalReminderRepeatValueTextView.setOnClickListener {
            presenter.notifyPresenterRepeatClick()
        }

        reminderDeleteTextView.setOnClickListener {
            presenter.notifyPresenterDeleteClick()
        }

        // Returning true consumes the Done action so the default IME handling is skipped. Other
        // actions return false and keep their default behaviour.
        generalReminderTitleEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                presenter.notifyPresenterOfEditTextKeyboardConfirmClick(generalReminderTitleEditText)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        generalReminderTitleEditText.setKeyImeChangeListener(object : ExtendedEditText.KeyImeChange {
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {

                // 4 equals KeyEvent.KEYCODE_BACK, so only the back key reaches the presenter. The
                // check reads event.keyCode, not the keyCode parameter.
                if (4 == event.keyCode) {
                    presenter.notifyPresenterOfEditTextKeyboardBackClick(generalReminderTitleEditText)
                }
            }
        })

        // The detail panel slides in once all listeners are in place.
        generalReminderDetailConstraintLayout.startTranslationYEnterAnimation()

    }

    /**
     * Picker index 0..3 maps to the items order: no repeat, daily, weekly, monthly. Each change
     * writes the label text and the index tag at once, so the choice counts before OK is pressed.
     * notifyViewRetrieveRepeatTag reads that tag.
     */
    private fun buildNumberPicker(): NumberPicker {

        val picker = NumberPicker(this)

        val items = arrayOf(getString(R.string.string_no_repeat), getString(R.string.string_daily), getString(R.string.string_weekly), getString(R.string.string_monthly))

        picker.setOnValueChangedListener { picker, oldVal, newVal ->
            generalReminderRepeatValueTextView.text = items[newVal]
            generalReminderRepeatValueTextView.tag = newVal
        }

        picker.minValue = 0
        picker.maxValue = 3
        // Set after min and max: the range 0..3 holds four values, and the four items cover it.
        picker.displayedValues = items

        return picker
    }

    private fun setupPresenter() {
        presenter = GeneralReminderPresenter(this)
    }

    /**
     * Resets both highlightable labels to the transparent colour, so at most one stays blue after
     * a select call.
     */
    private fun unselectAllTextViews() {
        val white = getColorFromContextCompat(R.color.settingsRowItemBackgroundTransparent)

        generalReminderRepeatLabelTextView.setBackgroundColor(white)
        generalReminderDateLabelTextView.setBackgroundColor(white)

    }

    fun notifyViewInitialEditText(text: String) {
        generalReminderTitleEditText.setText(text)
    }

    fun notifyViewInitializeRepeatTextView(text: String, repeatType: Int) {
        generalReminderRepeatValueTextView.text = text
        // The tag holds the same 0..3 index the repeat picker writes, so a pre-filled reminder and
        // a picked one are read back the same way.
        generalReminderRepeatValueTextView.tag = repeatType
    }

    fun notifyViewSelectRepeatLabel() {
        unselectAllTextViews()
        generalReminderRepeatLabelTextView.setBackgroundColor(getColorFromContextCompat(R.color.color_layout_blue_bg))
    }

    fun notifyViewSelectTimeLabel() {
        unselectAllTextViews()
        generalReminderDateLabelTextView.setBackgroundColor(getColorFromContextCompat(R.color.color_layout_blue_bg))
    }

    private fun getColorFromContextCompat(colorId: Int): Int {
        return ContextCompat.getColor(this, colorId)
    }

    fun notifyViewShowTimePicker(currentHour: Int, currentMinute: Int) {

        // The style comes from the theme's datePickerStyle attribute and is used as the dialog
        // theme. The false argument gives a 12-hour clock.
        val timePickerStyle = SLViewUtils.getValueFromAttr(this, android.R.attr.datePickerStyle)

        // The chosen time goes only to the presenter. The text view changes only when
        // notifyViewUpdateTimeText is called.
        val timeSetListener = TimePickerDialog.OnTimeSetListener { timePicker, hourOfDay, minute -> presenter.notifyPresenterOnTimeChanged(hourOfDay, minute)}
        TimePickerDialog(this, timePickerStyle, timeSetListener, currentHour, currentMinute, false).show()

    }

    fun notifyViewShowDatePicker(year: Int, month: Int, dayOfMonth: Int) {

        val datePickerStyle = SLViewUtils.getValueFromAttr(this, android.R.attr.datePickerStyle)

        // The month is zero-based, as DatePickerDialog uses it, and passes to the presenter
        // unchanged.
        val dateSetListener = DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth -> presenter.notifyPresenterOnDateChanged(year, month, dayOfMonth) }
        DatePickerDialog(this, datePickerStyle, dateSetListener, year, month, dayOfMonth).show()

    }

    fun notifyViewShowRepeatPicker() {

        // The picker is wrapped in a FrameLayout and used as the dialog view. OK only dismisses,
        // because the value was already written on each change.
        val numberPicker = FrameLayout(this)
        numberPicker.addView(buildNumberPicker())

        val alertDialogStyle = SLViewUtils.getValueFromAttr(this, android.R.attr.alertDialogStyle)
        val datePickerDialog = AlertDialog.Builder(this, alertDialogStyle)
        datePickerDialog.setView(numberPicker)
            .setPositiveButton(getString(R.string.ok), {dialod, i -> dialod.dismiss() })
            .show()
    }

    fun notifyViewSetDeleteButtonVisibility(visibility: Int) {
        reminderDeleteTextView.visibility = visibility
    }

    fun notifyViewSetTitleText(title: String) {
        newGeneralReminderTitleTextView.text = title
    }

    /**
     * The Date tag is what notifyViewRetrieveDateTag returns later. The text is for display only.
     */
    fun notifyViewUpdateDateText(text: String, tag: Date) {
        generalReminderDateValueTextView.text = text
        generalReminderDateValueTextView.tag = tag
    }

    fun notifyViewUpdateTimeText(text: String, tag: Date) {
        generalReminderTimeValueTextView.text = text
        generalReminderTimeValueTextView.tag = tag
    }

    fun notifyViewRetrieveTitleText(): String {
        return generalReminderTitleEditText.text.toString()
    }

    fun notifyViewRetrieveDateTag(): Date {
        // With no tag, or a tag of another type, this falls back to the current moment. The time
        // and repeat getters use the same pattern, with 0 (no repeat) for repeat.
        return generalReminderDateValueTextView.tag as? Date ?: Date()
    }

    fun notifyViewRetrieveTimeTag(): Date {
        return generalReminderTimeValueTextView.tag as? Date ?: Date()
    }

    fun notifyViewRetrieveRepeatTag(): Int {
        return generalReminderRepeatValueTextView.tag as? Int ?: 0
    }

    fun notifyViewShowDeleteDialog() {
        // Only the positive button acts, through the presenter. The negative button just lets the
        // dialog dismiss.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.reminders_delete))
            .setMessage(getString(R.string.reminders_delete_body))
            .setPositiveButton(getString(R.string.delete), { dialog, _ ->
                presenter.notifyPresenterDeletePositiveButtonClick()
            })
            .setNegativeButton(getString(R.string.no), { dialog, _ ->

            })
            .show()
    }

    /**
     * The blurred image and the overlay fade out over 150 ms in parallel. finish is passed as the
     * Runnable for the panel's exit animation, so the activity closes after the slide-out, not at
     * once.
     */
    fun notifyViewToFinish() {

        generalReminderBlurredImageView.animate().alpha(0.0f).setDuration(150).start()
        overlayView.animate().alpha(0.0f).setDuration(150).start()
        generalReminderDetailConstraintLayout.startTranslationYExitAnimation(Runnable {
            finish()
        })
    }

    /**
     * Every finish, including the one after the exit animation, replaces the default exit
     * transition with a short fade-out.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.animator_hold, R.anim.fade_out_shorter)
    }

    fun notifyViewToClearEditText() {
        // Moving focus to the root layout takes it off the edit text. Unlike
        // notifyViewToClearAndHideEditText, this does not hide the keyboard.
        rootLayout.requestFocus()
    }

    fun notifyViewToClearAndHideEditText(editText: ExtendedEditText) {
        editText.clearFocus()
        // The keyboard is hidden only after focus is cleared, using the application context.
        SLViewUtils.hideKeyboard(editText, this.applicationContext)
    }
}
