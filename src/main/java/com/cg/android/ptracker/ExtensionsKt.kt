/*
 * Top-level extension helpers shared across the app: parcel read and write helpers, Calendar field
 * getters and setters, bitmap and URI conversions, unit conversions, and view and window tweaks
 * for touch areas, animations and the status bar. Parcel helpers come in pairs whose formats must
 * match: writeDate's -1 marker is what readDate checks, and readParcelable expects a string before
 * the object. Calendar setters rebuild the date from the getters, so the other fields are kept.
 * Each helper stands alone and holds no state.
 */
package com.cg.android.ptracker

import android.animation.Animator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

import java.io.ByteArrayOutputStream
import java.util.Calendar
import java.util.Date
import java.util.Random

/**
 * Being inline with a reified T lets arrayOfNulls build a typed array; createFromParcel just
 * delegates to the given lambda.
 */
inline fun <reified T : Parcelable> createParcel(
        crossinline createFromParcel: (Parcel) -> T?): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T? = createFromParcel(source)
        override fun newArray(size: Int): Array<out T?> = arrayOfNulls(size)
    }

/**
 * The writer must put a string before the object when it writes one, and a null string when it
 * writes none; any non-null string, even an empty one, counts as present.
 */
fun <T : Parcelable> Parcel.readParcelable(creator: Parcelable.Creator<T>): T? {
    val notNullFlag: String? = readString()
    if (notNullFlag != null) {
        return creator.createFromParcel(this)
    } else {
        return null
    }
}

fun Parcel.writeDate(date: Date?) {
    // A null date is written as -1, the marker readDate turns back into null.
    writeLong(date?.time ?: -1)
}

fun Parcel.readDate(): Date? {
    val long: Long = readLong()
    return if (long != -1L) Date(long) else null
}

/**
 * Calendar.MONTH is zero-based, so January is 0; setHour and the other setters pass it straight
 * back to set, which expects the same numbering.
 */
val Calendar.month: Int
    get() = get(Calendar.MONTH)

val Calendar.day: Int
    get() = get(Calendar.DAY_OF_MONTH)

val Calendar.year: Int
    get() = get(Calendar.YEAR)

val Calendar.hour: Int
    get() = get(Calendar.HOUR_OF_DAY)

val Calendar.minutes: Int
    get() = get(Calendar.MINUTE)

fun Date.getCalendarInstance(): Calendar {
    val calendar: Calendar = Calendar.getInstance()
    calendar.time = this
    return calendar
}

fun Uri.getBitmap(context: Context): Bitmap? {
    try {
        return MediaStore.Images.Media.getBitmap(context.contentResolver, this)
    } catch (e: OutOfMemoryError) {
        return null
    }
}

fun Bitmap.getCircularDrawable(context: Context): Drawable {
    val roundedDrawable: RoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
        context.getResources(), this)
    roundedDrawable.isCircular = true
    return roundedDrawable
}

fun Bitmap.getDrawable(context: Context): Drawable {
    return BitmapDrawable(context.resources, this)
}

/**
 * Rebuilds year, month, day and minute from the current fields; the seconds and milliseconds
 * fields are left as they were.
 */
fun Calendar.setHour(hour: Int) {
    set(year, month, day, hour, minutes)
}

fun Calendar.setMinute(minute: Int) {
    set(year, month, day, hour, minute)
}

fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

/**
 * Unlike setHour and setMinute, this form writes every field down to seconds, so only milliseconds
 * stay as they were.
 */
fun Calendar.setSeconds(seconds: Int) {
    set(year, month, day, hour, minutes, seconds)
}

fun Date.addDays(days: Int): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar.add(Calendar.DAY_OF_MONTH, days)
    return calendar.time
}

fun TextView.setBoldFont(context: Context) {
    try {
        val resources = context.resources
        val regularFontTypeface = Typeface.createFromAsset(resources.assets,
                "fonts/quicksand_bold.ttf")
        this.typeface = regularFontTypeface
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * insertImage returns null if the store rejects the image, and that null is returned as is.
 */
fun Bitmap.getImageUri(inContext: Context): Uri? {
    val bytes: ByteArrayOutputStream = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.JPEG, 100, bytes)
    val path: String? = MediaStore.Images.Media.insertImage(inContext.contentResolver, this,
            "Title", null)
    return path?.let { Uri.parse(it) }
}

fun Int.dpToPixels(context: Context): Float {
    val resources = context.resources
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(),
            resources.displayMetrics)
}

fun Int.pixelsToDp(context: Context): Float {
    val resources = context.resources
    // Divides by the density scale: at 320 dpi the scale is 320/160 = 2, so 100 px gives 50 dp.
    return this.toFloat() / (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}

/**
 * The longer side becomes maxSize and the other keeps the ratio: 400x200 with maxSize 100 has
 * ratio 2, giving 100x50; 200x400 has ratio 0.5, giving 50x100. A square takes the else branch and
 * becomes maxSize on both sides.
 */
fun Bitmap.getResizedBitmap(maxSize: Int): Bitmap {
    var width = width
    var height = height

    val bitmapRatio = width.toFloat() / height.toFloat()
    if (bitmapRatio > 1) {
        width = maxSize
        height = (width / bitmapRatio).toInt()
    } else {
        height = maxSize
        width = (height * bitmapRatio).toInt()
    }

    return Bitmap.createScaledBitmap(this, width, height, true)
}

fun AppCompatActivity.changeStatusBarColor(colorResource: Int) {
    var window = window
    // statusBarColor only takes effect while the window draws the system bar backgrounds and the
    // status bar is not translucent.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.statusBarColor = ContextCompat.getColor(this, colorResource)
}

fun Random.rand(from: Int, to: Int) : Int {
    // The result lies in [from, to); to must be greater than from, since nextInt throws for a
    // bound of zero or less.
    return nextInt(to - from) + from
}

fun AppCompatActivity.generateAndStartDialogAnimation(rootView: View) {
    val displayMetrics = resources.displayMetrics
    windowManager.defaultDisplay.getMetrics(displayMetrics)

    // Damping below 1 lets the view overshoot and settle; the animation moves translationY to 1
    // pixel.
    var weSpringForce = SpringForce()
    with(weSpringForce) {
        setDampingRatio(0.72f)
        setStiffness(350f)
    }

    val weSpringAnim = SpringAnimation(rootView, DynamicAnimation.TRANSLATION_Y).apply {
        setSpring(weSpringForce)
    }

    with(weSpringAnim) {
        animateToFinalPosition(1f)
    }
}

/**
 * The hit rect is in the parent's coordinates, so negative left and top and positive right and
 * bottom enlarge it. A parent holds one delegate, so this replaces any delegate it already has.
 */
fun View.setTouchDelegate(left: Int, right: Int, top: Int, bottom: Int) {

    val hitRect = Rect()
    getHitRect(hitRect)
    hitRect.right += right
    hitRect.left += left
    hitRect.top += top
    hitRect.bottom += bottom

    val touchDelegate = TouchDelegate(hitRect, this)
    (this.parent as? View)?.touchDelegate = touchDelegate
}

fun View.startTranslationYEnterAnimation(animatorListener: Animator.AnimatorListener? = null) {
    // Waits for layout so the view's size is known; the listener removes itself, so the slide runs
    // once.
    this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The view starts half a screen above its place and slides down to 0.
            val height = context.resources.displayMetrics.heightPixels / 2
            translationY = -height.toFloat()
            visibility = View.VISIBLE
            animate()
                    .translationY(0f)
                    .setInterpolator(DecelerateInterpolator())
                    .setListener(animatorListener)
                    .start()
            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    })
    // Hidden until the listener makes it visible at its start position.
    this.visibility = View.INVISIBLE
}

fun View.startTranslationYExitAnimation(endAction: Runnable) {
    // Slides up by two-thirds of the screen height while fading out.
    val height: Double = context.resources.displayMetrics.heightPixels / 1.5
    this.animate()
            .translationY(-height.toFloat())
            .setInterpolator(DecelerateInterpolator())
            .alpha(0.0f)
            .withEndAction(endAction)
            .start()
    // endAction is also posted to run 250 ms after the start, whether or not the animation has
    // ended.
    this.postDelayed({
        this.clearAnimation()
        endAction.run()
    }, 250)
}

fun AppCompatActivity.setToFullscreenIfPossible() {
    val decorView = window.decorView
    // These flags lay out content behind the status bar, which is then made transparent.
    decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    window.statusBarColor = Color.TRANSPARENT
}
