/*
 * Acts as the passive view of a reminder editing screen. It builds a NewRemindersPresenter in
 * onCreate, and the presenter calls back through the notifyView methods. The layout is inflated
 * only inside notifyViewSetTheme, so every view lookup here works only after the presenter has
 * made that call. Taps on rows and buttons are forwarded to the presenter, which reads the chosen
 * values back through daysBeforeText and timeText. The days picker writes its value straight into
 * the screen, while the time picker hands its result to the presenter. Closing runs fade and
 * slide-out animations first and only then calls the real finish.
 */
package com.cg.android.ptracker.activities

import android.annotation.SuppressLint
import android.app.TimePickerDialog
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.cg.android.ptracker.R
import com.cg.android.ptracker.model.Reminder
import com.cg.android.ptracker.presenter.NewRemindersPresenter
import com.cg.android.ptracker.utils.SLViewUtils
import com.cg.android.ptracker.setTouchDelegate
import com.cg.android.ptracker.startTranslationYEnterAnimation
import com.cg.android.ptracker.startTranslationYExitAnimation

class NewRemindersActivity : AppCompatActivity() {
	
	/**
	 * DAYS_BEFORE_MIN and DAYS_BEFORE_MAX are the inclusive bounds of the days-before picker, so
	 * it offers ten choices from 1 to 10.
	 */
	companion object {
		const val DAYS_BEFORE_MIN = 1
		const val DAYS_BEFORE_MAX = 10
		@JvmField
		val REMINDER_OBJECT_INTENT_STRING = "REMINDER_OBJECT_INTENT_STRING"
		@JvmField
		val REMINDER_TYPE_INT = "REMINDER_TYPE_INT"
	}
	
	/**
	 * Assigned in onCreate before the presenter is notified, so the presenter can call back into
	 * the activity at once.
	 */
	lateinit var presenter: NewRemindersPresenter
	lateinit var reminder: Reminder
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The presenter must exist before notifyPresenterOnCreate runs; reading the lateinit field
		// earlier would throw UninitializedPropertyAccessException.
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
	
	/**
	 * setTheme must come before setContentView so the inflated views resolve the new theme's
	 * attributes, and setupViews must come after so its findViewById calls find the views.
	 */
	fun notifyViewSetTheme(themeId: Int) {
		setTheme(themeId)
		setContentView(R.layout.activity_new_reminders)
		setupViews()
	}
	
	fun notifyViewSetBlurredImageUri(uri: Uri) {
		findViewById<ImageView>(com.cg.android.R.id.newReminderBlurredImageView).setImageURI(uri)
	}
	
	private fun setupPresenter() {
		presenter = NewRemindersPresenter(this)
	}
	
	/**
	 * Each row's label and value view trigger the same presenter call, so a tap anywhere on a row
	 * behaves the same way.
	 */
	private fun setupViews() {
		val daysBeforeTextView = findViewById<TextView>(com.cg.android.R.id.daysBeforeLabelTextView)
		daysBeforeTextView.setOnClickListener {
			presenter.notifyDaysBeforeClick()
		}
		findViewById<TextView>(com.cg.android.R.id.daysBeforeValueTextView).setOnClickListener {
			presenter.notifyDaysBeforeClick()
		}
		val timeTextView = findViewById<TextView>(com.cg.android.R.id.timeLabelTextView)
		timeTextView.setOnClickListener {
			presenter.notifyTimeClick()
		}
		findViewById<TextView>(com.cg.android.R.id.timeValueTextView).setOnClickListener {
			presenter.notifyTimeClick()
		}
		
		val deleteTextView = findViewById<TextView>(com.cg.android.R.id.reminderDeleteTextView)
		deleteTextView.setOnClickListener {
			presenter.notifyPresenterDeleteClick()
		}
		
		val newReminderDoneButton = findViewById<Button>(com.cg.android.R.id.newReminderDoneButton)
		newReminderDoneButton.setOnClickListener {
			presenter.notifyPresenterDoneClick()
		}
		
		val newReminderCancelButton = findViewById<Button>(com.cg.android.R.id.newReminderCancelButton)
		newReminderCancelButton.setOnClickListener {
			presenter.notifyPresenterCancelClick()
		}
		
		// Enlarges the tap area of both buttons by dimen_8 on every side without changing how they
		// look.
		val margin = resources.getDimension(R.dimen.dimen_8).toInt()
		newReminderDoneButton.setTouchDelegate(margin, margin, margin, margin)
		newReminderCancelButton.setTouchDelegate(margin, margin, margin, margin)
		
		
		val constraintLayout = findViewById<ConstraintLayout>(com.cg.android.R.id.reminderDetailConstraintLayout)
		constraintLayout.startTranslationYEnterAnimation()
	}
	
	/**
	 * Returns "1", the picker's minimum, while the value view is still empty, for example before
	 * any pick. Otherwise it returns the shown text unchanged.
	 */
	val daysBeforeText: String
		get() {
			val daysBeforeTextViewLength = findViewById<TextView>(com.cg.android.R.id.daysBeforeValueTextView)
			return if (daysBeforeTextViewLength.text.toString().isEmpty()) "1" else findViewById<TextView>(
				com.cg.android.R.id.daysBeforeValueTextView
			).text.toString()
		}
	
	val timeText: String
		get() {
			val timeTextView = findViewById<TextView>(com.cg.android.R.id.timeValueTextView)
			return timeTextView.text.toString()
		}
	
	@SuppressLint("SetTextI18n")
	private fun buildNumberPicker(): NumberPicker {
		val picker = NumberPicker(this)
		picker.minValue = DAYS_BEFORE_MIN
		picker.maxValue = DAYS_BEFORE_MAX
		// Each scroll of the picker writes the new number into the value view at once. The
		// dialog's OK button only dismisses, so this text view holds the choice that
		// daysBeforeText later reads.
		picker.setOnValueChangedListener { _, _, newVal ->
			val daysBeforeTextView = findViewById<TextView>(com.cg.android.R.id.daysBeforeValueTextView)
			daysBeforeTextView.text = newVal.toString()
		}
		// Builds labels where index i shows i + 1, giving "1" through "10". That is one label for
		// each of the ten values between minValue and maxValue, as displayedValues requires.
		val prePopulatedValues = Array(DAYS_BEFORE_MAX, { i -> (i + 1).toString() })
		picker.displayedValues = prePopulatedValues
		return picker
	}
	
	fun notifyViewTimeValueText(text: String) {
		val timeTextView = findViewById<TextView>(com.cg.android.R.id.timeValueTextView)
		timeTextView.text = text
	}
	
	fun notifyViewSetTime(time: String) {
		val timeTextView = findViewById<TextView>(com.cg.android.R.id.timeValueTextView)
		timeTextView.text = time
	}
	
	/**
	 * Clears both labels before one is highlighted, so at most one row shows the selection colour.
	 */
	private fun unselectAllTextViews() {
		val transparentColor = getColorFromContextCompat(R.color.settingsRowItemBackgroundTransparent)
		val daysBeforeTextView = findViewById<TextView>(com.cg.android.R.id.daysBeforeLabelTextView)
		daysBeforeTextView.setBackgroundColor(transparentColor)

		val timeTextView = findViewById<TextView>(com.cg.android.R.id.timeLabelTextView)
		timeTextView.setBackgroundColor(transparentColor)
	}
	
	fun notifyViewSelectDaysBefore() {
		unselectAllTextViews()
		val daysBeforeTextView = findViewById<TextView>(com.cg.android.R.id.daysBeforeLabelTextView)
		daysBeforeTextView.setBackgroundColor(getColorFromContextCompat(R.color.color_layout_blue_bg))
	}
	
	fun notifyViewSelectTimeLabel() {
		unselectAllTextViews()
		val timeTextView = findViewById<TextView>(com.cg.android.R.id.timeLabelTextView)
		timeTextView.setBackgroundColor(getColorFromContextCompat(R.color.color_layout_blue_bg))
	}
	
	private fun getColorFromContextCompat(colorId: Int) : Int {
		return ContextCompat.getColor(this, colorId)
	}
	
	/**
	 * The picker is wrapped in a FrameLayout and used as the dialog's whole content. It starts at
	 * the picker's minimum value, not at the value currently shown.
	 */
	fun notifyViewShowNumberPicker() {
		val frameLayout = FrameLayout(this)
		frameLayout.addView(buildNumberPicker())
		val daysBeforeNumberPicker = AlertDialog.Builder(
			this,
			SLViewUtils.getValueFromAttr(
				this,
				android.R.attr.alertDialogStyle
			)
		).setView(frameLayout)
			.setPositiveButton(getString(R.string.ok)) { dialog, _ ->
				dialog.dismiss()
			}
		daysBeforeNumberPicker.show()
	}
	
	/**
	 * The final false selects a 12-hour clock. The chosen hour and minute go to the presenter
	 * rather than being written into a view here.
	 */
	fun notifyViewShowTimePicker(hour: Int, minute: Int) {
		// Launch Time Picker Dialog
		val timePickerDialog = TimePickerDialog(
			this,
			SLViewUtils.getValueFromAttr(this, android.R.attr.datePickerStyle),
			TimePickerDialog.OnTimeSetListener { _, hourOfDay, minuteOfHour ->
				presenter.notifyPresenterOnTimeChanged(hourOfDay, minuteOfHour)
			}, hour, minute, false
		)
		timePickerDialog.show()
	}
	
	fun notifyViewSetDeleteVisibility(visibility: Int) {
		val deleteButton = findViewById<TextView>(com.cg.android.R.id.reminderDeleteTextView)
		deleteButton.visibility = visibility
	}
	
	/**
	 * The negative button has an empty listener, so choosing it only closes the dialog and nothing
	 * is deleted.
	 */
	fun notifyViewShowDeleteDialog() {
		val builder = AlertDialog.Builder(this)
		builder.setTitle(getString(R.string.reminders_delete))
				.setMessage(getString(R.string.reminders_delete_body))
				.setPositiveButton(getString(R.string.delete)) { _, _ ->
					presenter.notifyPresenterDeleteConfirmed()
				}
				.setNegativeButton(getString(R.string.no)) { _, _ -> }.show()
	}
	
	/**
	 * Both image views fade to transparent over 150 ms while the layout slides out. finish runs
	 * only in the slide animation's completion callback, so the screen does not close before the
	 * animation ends.
	 */
	fun notifyViewToFinish() {
		findViewById<ImageView>(com.cg.android.R.id.newReminderBlurredImageView).animate().alpha(0.0f).setDuration(150L).start()
		findViewById<ImageView>(com.cg.android.R.id.overlayView).animate().alpha(0.0f).setDuration(150L).start()
		val constraintLayout = findViewById<ConstraintLayout>(com.cg.android.R.id.reminderDetailConstraintLayout)
		constraintLayout.startTranslationYExitAnimation(Runnable {
			finish()
		})
	}
	
	/**
	 * Runs on every finish call, including the one at the end of notifyViewToFinish. It replaces
	 * the default close transition with a hold followed by a short fade-out.
	 */
	override fun finish() {
		super.finish()
		overridePendingTransition(R.anim.animator_hold, R.anim.fade_out_shorter)
	}
}
