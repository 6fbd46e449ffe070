/*
 * Shows a quick-settings overlay in which a theme card, a calendar image and a settings card
 * spring out from the dots image on entry and spring back toward the cancel image on exit. During
 * both moves the dots, cancel and background-dim images cross-fade, and the cancel and dots images
 * rotate. Clicks go to QuickSettingsPresenter, which calls back into the notifyView methods to
 * start child activities or to finish. Results from those children return through
 * onActivityResult, keyed by request code, and are handed back to the presenter. Click listeners
 * are registered before the presenter is assigned; they read it only when tapped, after onCreate
 * has returned.
 */
package com.cg.android.ptracker.activities

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.presenter.QuickSettingsPresenter
import com.cg.android.ptracker.setToFullscreenIfPossible
import com.cg.android.ptracker.utils.SLViewUtils

import java.util.Date

class QuickSettingsActivity : AppCompatActivity() {
	companion object {
		private val TRANSLATION_X = DynamicAnimation.TRANSLATION_X
		private val TRANSLATION_Y = DynamicAnimation.TRANSLATION_Y
		private val ROTATION = DynamicAnimation.ROTATION

		/**
		 * Each request code lets onActivityResult tell which child activity is returning; any
		 * other code is ignored.
		 */
		private const val REQ_CODE_THEME = 256
		private const val REQ_CODE_SETTINGS = 512
		private const val REQ_CODE_CALENDAR = 333
	}

	/**
	 * Assigned in onCreate after initListeners and setupAnimation, so nothing may use it during
	 * those two calls.
	 */
	lateinit var quickSettingsPresenter: QuickSettingsPresenter

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_quick_settings)

		initListeners()
		setupAnimation()
		setToFullscreenIfPossible()

		quickSettingsPresenter = QuickSettingsPresenter(this)
		quickSettingsPresenter.notifyPresenterOfOnCreate()
		// Turns off the window transition so the custom spring and fade animations are the only
		// visible entry effect.
		overridePendingTransition(0, 0)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == REQ_CODE_THEME){
			quickSettingsPresenter.notifyPresenterOnActivityResultTheme(resultCode)
		}
		if (requestCode == REQ_CODE_SETTINGS){
			quickSettingsPresenter.notifyPresenterOnActivityResultSettings(resultCode)
		}
		if (requestCode == REQ_CODE_CALENDAR){
			// On RESULT_OK the DATE extra is forwarded only if it is a Date; a missing or non-Date
			// extra produces no presenter call. Every other result code calls the no-argument
			// overload.
			when (resultCode){
				Activity.RESULT_OK -> {
					val serializable = data!!.getSerializableExtra("DATE")
					if (serializable is Date) quickSettingsPresenter.notifyPresenterOnActivityResultCalendar(
						serializable
					)
				}
				else -> quickSettingsPresenter.notifyPresenterOnActivityResultCalendar()
			}
		}
	}

	override fun onEnterAnimationComplete() {
		super.onEnterAnimationComplete()
	}

	private fun initListeners() {
		// These view ids are taken from com.cg.android.R, not from the app's own R used for the
		// layout.
		findViewById<CardView>(com.cg.android.R.id.themeCardView).setOnClickListener {
			quickSettingsPresenter.notifyPresenterOfThemeClick()
		}
		findViewById<ImageView>(com.cg.android.R.id.calendarImageView).setOnClickListener {
			quickSettingsPresenter.notifyPresenterOfCalendarClick()
		}
		findViewById<CardView>(com.cg.android.R.id.settingsCardView).setOnClickListener {
			quickSettingsPresenter.notifyPresenterOfSettingsClick()
		}
		findViewById<ImageView>(com.cg.android.R.id.cancelDialogImageView).setOnClickListener {
			quickSettingsPresenter.notifyPresenterOfCancelClick()
		}
	}

	fun notifyViewUpdateThemeImage(drawable: Drawable) {
		// Only a BitmapDrawable is handled; any other drawable leaves the theme image unchanged.
		if (drawable is BitmapDrawable) {
			val srcBitmap: Bitmap = drawable.bitmap
			val circleBitmap = SLViewUtils.makeRoundedBitmap(srcBitmap, 0.1f)
			findViewById<ImageView>(com.cg.android.R.id.themeImageView).setImageBitmap(circleBitmap)
		}
	}

	fun notifyViewToStartCalendarActivity(date: Date) {
		// The date travels as epoch milliseconds, a Long from date.time, not as the Date object.
		startActivityForResult(
			Intent(this, CalendarActivity::class.java).putExtra("DATE", date.time),
			REQ_CODE_CALENDAR
		)
	}

	fun notifyViewToStartCommunityWebViewActivity() {
		startActivity(Intent(this, SettingsCommunityWebViewActivity::class.java))
	}

	fun notifyViewStartThemeActivity() {
		// putExtras(intent) copies every extra of this activity's launching intent after the
		// explicit ones, so an incoming key with the same name replaces them.
		startActivityForResult(
			Intent(this, FontAndThemeActivity::class.java)
				.putExtra(AppConstants.STARTED_FROM_QUICK_SETTINGS_BOOLEAN, true)
				.putExtra("ACTIVITY_TRANSITION_KEY_NULLABLE", 1)
				.putExtras(intent), REQ_CODE_THEME
		)
	}

	fun notifyViewStartSettingsActivity() {
		startActivityForResult(
			Intent(this, SettingsActivity::class.java)
				.putExtra("ACTIVITY_TRANSITION_KEY_NULLABLE", 1)
				.putExtras(intent), REQ_CODE_SETTINGS
		)
	}

	/**
	 * A null resultCode sets no result, leaving any earlier one in place; with a code, the intent
	 * is attached only when given.
	 */
	fun notifyViewFinishWithNoAnimation(resultCode: Int?, intent: Intent? = null) {
		resultCode?.let {
			intent?.let {
				setResult(resultCode, intent)
			} ?: setResult(resultCode)
		}
		super.finish()
		overridePendingTransition(0, 0)
	}

	/**
	 * Same as the no-animation variant, but the default exit transition still plays.
	 */
	fun notifyViewFinish(resultCode: Int?) {
		resultCode?.let {
			setResult(resultCode)
		}
		super.finish()
	}

	/**
	 * Exit sequence: each button springs from rest to the cancel image's position while fading
	 * out, and its clicks are disabled. The cross-fade is played backwards, the rotations spring
	 * from -45 back to 0, and the activity finishes when the dots fade ends.
	 */
	fun notifyViewFinishWithAnimation() {
		val views = arrayOfFloatingButtons()

		/*Springs-animate the 3 circles.*/
		views.forEachIndexed { _, imageView ->
			val cancelImage = findViewById<ImageView>(com.cg.android.R.id.cancelDialogImageView)
			startSpringAnimatorForCircleButtons(
				imageView,
				cancelImage,
				true
			)
			//disable clicks
			imageView.apply {
				isClickable = false
				isEnabled = false
			}
		}
		//dots show - cancel disappear and finish activity.
		getAnimatorSetForEnterExit().let { animSetReversed ->
			//finish once the first child animation ends
			(animSetReversed.childAnimations[0]).addListener(object: Animator.AnimatorListener{
				override fun onAnimationStart(animation: Animator?) {}
				override fun onAnimationCancel(animation: Animator?) {}
				override fun onAnimationRepeat(animation: Animator?) {}
				override fun onAnimationEnd(animation: Animator?) {
					this@QuickSettingsActivity.notifyViewFinishWithNoAnimation(null)
				}
			})
			// The set itself is never started. Each ObjectAnimator is reversed on its own, so it
			// runs from its end value back to its start value: dots fade in, and the cancel and
			// dim images fade out.
			animSetReversed.childAnimations.forEach { child ->
				(child as? ObjectAnimator)?.apply {
					reverse()
					(target as View).apply {
						isClickable = false
						isEnabled = false
					}
				}
			}
		}
		//springAnimate the '+' to correct rotation for reverse.
		val views2 = arrayOfImageViews()
		startRotatorSpringAnimations(views2, true)
	}


	private fun arrayOfImageViews(): Array<out ImageView> {
		return arrayOf(
			findViewById<ImageView>(com.cg.android.R.id.cancelDialogImageView),
			findViewById<ImageView>(com.cg.android.R.id.dotsImageView)
		)
	}

	private fun arrayOfFloatingButtons(): Array<out View> {
		return arrayOf(
			findViewById<CardView>(com.cg.android.R.id.themeCardView),
			findViewById<ImageView>(com.cg.android.R.id.calendarImageView),
			findViewById<CardView>(com.cg.android.R.id.settingsCardView)
		)
	}

	/**
	 * Forward, the view starts offset by (anchor minus view) and springs to zero translation while
	 * fading 0 to 1 over 200 ms; reversing does the opposite. Example: view.x 100 and anchor.x 300
	 * give an offset of 200, so forward starts at translationX 200, over the anchor, and springs
	 * to 0.
	 */
	fun startSpringAnimatorForCircleButtons(
		imageView: View,
		cancelImageView: View,
		isReversing: Boolean
	) {

		val fromTranX: Float
		val fromTranY: Float
		val toTranX: Float
		val toTranY: Float
		val fromAlpha: Float
		val toAlpha: Float

		if (!isReversing) {
			toTranX = 0f
			toTranY = 0f
			toAlpha = 1f
			fromAlpha = 0f
			fromTranX = calculateDiffInXFromCancelImageView(imageView, cancelImageView)
			fromTranY = calculateDiffInYFromCancelImageView(imageView, cancelImageView)
		} else {
			fromTranX = 0f
			fromTranY = 0f
			toAlpha = 0f
			fromAlpha = 1f
			toTranX = calculateDiffInXFromCancelImageView(imageView, cancelImageView)
			toTranY = calculateDiffInYFromCancelImageView(imageView, cancelImageView)
		}

		// The 0 passed to the constructor is replaced by animateToFinalPosition. A damping ratio
		// of 0.8, below 1, allows a slight overshoot. X, Y and rotation springs all share damping
		// 0.8 and stiffness 500.
		SpringAnimation(
			imageView,
			TRANSLATION_X,
			0.0f
		).apply {
			setStartValue(fromTranX)
			spring.dampingRatio = 0.8f
			spring.stiffness = 500f
			setStartVelocity(1f)
			animateToFinalPosition(toTranX)
		}

		SpringAnimation(
			imageView,
			TRANSLATION_Y,
			0f
		).apply {
			setStartValue(fromTranY)
			spring.dampingRatio = 0.8f
			spring.stiffness = 500f
			setStartVelocity(1f)
			animateToFinalPosition(toTranY)
		}

		imageView
			.apply {
				visibility = View.VISIBLE
				alpha = fromAlpha
				animate()
					.setInterpolator(DecelerateInterpolator())
					.setDuration(200)
					.alpha(toAlpha)
					.start()
			}
	}

	private fun calculateDiffInXFromCancelImageView(view: View, cancelImageView: View): Float {
		// View.x includes the current translationX, so the offset is measured from where the view
		// is drawn now.
		return cancelImageView.x - view.x
	}


	private fun calculateDiffInYFromCancelImageView(view: View, cancelImageView: View): Float {
		return cancelImageView.y - view.y
	}

	private fun setupAnimation() {
		// The button springs wait for global layout because view x and y are not final before
		// layout. The listener removes itself so later layout passes do not replay the entry.
		// Entry springs from the dots image, while exit targets the cancel image.
		window.decorView.viewTreeObserver.addOnGlobalLayoutListener(object
			: ViewTreeObserver.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				val views = arrayOfFloatingButtons()

				views.forEachIndexed { _, imageView ->
					startSpringAnimatorForCircleButtons(
						imageView,
						findViewById<ImageView>(com.cg.android.R.id.dotsImageView),
						false
					)
				}
				window.decorView
					.viewTreeObserver.removeOnGlobalLayoutListener(this)
			}
		})

		// The cross-fade and rotations do not depend on positions, so they start at once.
		getAnimatorSetForEnterExit().apply {
			start()
		}
		//springAnimate the cancel and dots buttons
		val views = arrayOfImageViews()
		startRotatorSpringAnimations(views, false)
	}

	private fun startRotatorSpringAnimations(views: Array<out ImageView>, isReversed: Boolean) {
		views.forEach { view ->
			startRotatorSpringAnimations(view, isReversed)
		}
	}

	private fun startRotatorSpringAnimations(view: View, isReversed: Boolean) {
		// Forward rotates 0 to -45 degrees; reversed rotates -45 back to 0.
		val fromRotation = if (isReversed) -45f else 0f
		val toRotation = if (isReversed) 0f else -45f
		SpringAnimation(
			view,
			ROTATION,
			0f
		).apply {
			setStartValue(fromRotation)
			spring.dampingRatio = 0.8f
			spring.stiffness = 500f
			setStartVelocity(1f)
			animateToFinalPosition(toRotation)
		}
	}

	/**
	 * A new set is built on each call, and the order of the children is relied upon by
	 * notifyViewFinishWithAnimation. Forward, dots fade out while cancel and dim fade in over 350
	 * ms; the dim animator keeps the default ValueAnimator duration.
	 */
	private fun getAnimatorSetForEnterExit(): AnimatorSet {
		val dotsObjAnimator = ObjectAnimator.ofFloat(
			findViewById<ImageView>(com.cg.android.R.id.dotsImageView),
			"alpha", 1f, 0f
		).setDuration(350)

		val closeDialogObjAnimator = ObjectAnimator.ofFloat(
			findViewById<ImageView>(com.cg.android.R.id.cancelDialogImageView),
			"alpha", 0f, 1f
		).setDuration(350)

		val toolbarObjAnimator = ObjectAnimator.ofFloat(
			findViewById<ImageView>(com.cg.android.R.id.backgroundDimImageView),
			"alpha", 0f, 1f
		)
		return AnimatorSet().apply {
			playTogether(dotsObjAnimator, closeDialogObjAnimator, toolbarObjAnimator)
		}
	}

}
