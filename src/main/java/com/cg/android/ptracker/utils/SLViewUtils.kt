/*
 * Static UI helpers for Android screens: permission result checks, theme attribute lookup, simple
 * dialogs, status-bar layout, keyboard control, animation builders and calendar row fades. A
 * weather entry's numeric code goes through getWeatherCode to a WeatherCode value, then through
 * getImageNameFromWeatherCode to a resource-style image name. makeRoundedBitmap uses
 * buildRoundedPaintObject and calculateStrokeWidth to erase everything outside a centered circle.
 * The only shared state is three SimpleDateFormat instances. The animation builders return
 * unstarted animators, so the caller must start them.
 */
package com.cg.android.ptracker.utils

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.AppConstants.CalendarHighlightColors
import com.cg.android.ptracker.AppConstants.WeatherCode
import com.cg.android.ptracker.R
import com.cg.android.ptracker.adapters.PeriodCalendarRecyclerAdapter
import com.cg.android.ptracker.model.DailyEntryWeather

import java.text.SimpleDateFormat

import kotlin.math.sqrt

class SLViewUtils {

    /**
     * Every helper lives in the companion object, so callers reach it as SLViewUtils.name without
     * an instance.
     */
    companion object {

        /**
         * Abbreviated month, two-digit day and four-digit year; month names come from the default
         * locale when the companion is initialized.
         */
        val monthYearFormatEEE = SimpleDateFormat("MMM dd, yyyy")
        /**
         * Twelve-hour clock with an unpadded hour, two-digit minutes and an AM/PM marker.
         */
        val singleHourFormat = SimpleDateFormat("h:mm a")
        /**
         * Month abbreviation and day only, with no year.
         */
        val monthDayFormat = SimpleDateFormat("MMM dd")

        /**
         * Returns true only when the array has at least one entry and every entry equals
         * PERMISSION_GRANTED. An empty array counts as not granted, so a request that produced no
         * results is treated as a denial.
         */
        fun wasAllPermissionsGranted(grantResults: IntArray): Boolean {
            if (grantResults.isEmpty()) {
                return false
            }
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
            return true
        }

        /**
         * Resolves a theme attribute, following references because resolveRefs is true, and
         * returns the raw data of the result. If the theme lacks the attribute, the TypedValue
         * keeps its default data of 0.
         */
        fun getValueFromAttr(context: Context, attrResId: Int): Int {
            val typedValue = TypedValue()
            context.theme.resolveAttribute(attrResId, typedValue, true)
            return typedValue.data
        }

        /**
         * The OK button has an empty listener, so tapping it only dismisses the dialog. The title
         * is set only when non-null; otherwise the dialog shows just the message.
         */
        fun showBasicDialog(context: Context, title: String? = null, msg: String) {
            val dialogBuilder = AlertDialog.Builder(context, getValueFromAttr(context, android.R.attr.alertDialogStyle))
                    .setMessage(msg)
                    .setPositiveButton("OK") { _, _ -> }
            title?.let {
                dialogBuilder.setTitle(it)
            }
            dialogBuilder.show()
        }

        /**
         * LAYOUT_FULLSCREEN lets content draw beneath the status bar, and LAYOUT_STABLE keeps the
         * insets from changing as system bars show or hide. The transparent color makes the
         * content under the bar visible.
         */
        fun setToFullscreenIfPossible(activity: AppCompatActivity) {
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            activity.window.statusBarColor = Color.TRANSPARENT
        }

        /**
         * Looks up the platform dimension by name in the android package. getIdentifier returns 0
         * when no such resource exists, and the method then returns 0 instead of calling
         * getDimensionPixelSize with an invalid id.
         */
        fun retrieveStatusBarHeight(activity: AppCompatActivity): Int {
            val statusBarIdName = "status_bar_height"
            val resourceId = activity.resources.getIdentifier(statusBarIdName, "dimen", "android")
            return if (resourceId > 0) {
                activity.resources.getDimensionPixelSize(resourceId)
            } else {
                0
            }
        }

        /**
         * Chains the two private lookups: a code of 113 becomes SLWeatherCode_Sunny, then
         * "weather-06.png", and the returned name is "weather_06".
         */
        fun getImageNameFromDailyEntryWeather(dailyEntryWeather: DailyEntryWeather): String {
            val weatherCode = getWeatherCode(dailyEntryWeather.weatherCode.toInt())
            return getImageNameFromWeatherCode(weatherCode)
        }

        /**
         * Copies the source into a new ARGB_8888 bitmap, whose alpha channel lets pixels become
         * transparent, then erases a thick ring so only a centered disc keeps its pixels. For a
         * 100 by 100 source the stroke is about 41.42. With strokeSizeAsPercent 0 the radius is
         * (100 + 41.42) / 2 ≈ 70.71. The stroke is centered on that radius, so it clears from
         * about 50 out to about 91.42, past the corners at 70.71 from the center.
         */
        fun makeRoundedBitmap(bitmap: Bitmap, strokeSizeAsPercent: Float): Bitmap {
            val width  = bitmap.width.toFloat()
            val height = bitmap.height.toFloat()
            val roundedImage = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val paint = buildRoundedPaintObject(width, height)
            val canvas = Canvas(roundedImage)
            // A null paint copies the source pixels unchanged. This must come before the circle,
            // because the clearing stroke only erases what is already on the canvas.
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            // The divisor is 2 plus strokeSizeAsPercent. In the 100-pixel example, 0.5 gives
            // 141.42 / 2.5 ≈ 56.57, and the kept disc has a radius of about 35.86.
            canvas.drawCircle(width / 2f, height / 2f, (Math.min(width, height) + paint.strokeWidth) / (2f + strokeSizeAsPercent), paint)
            return roundedImage
        }

        /**
         * CLEAR makes every pixel under the stroke fully transparent. STROKE style makes
         * drawCircle paint a ring rather than a filled disc.
         */
        private fun buildRoundedPaintObject(width: Float, height: Float): Paint {
            val paint = Paint()
            paint.apply {
                isAntiAlias = true
                color = Color.WHITE
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                strokeWidth = calculateStrokeWidth(width, height)
                style = Paint.Style.STROKE
            }
            return paint
        }

        /**
         * Returns the diagonal of a square on the shorter side minus that side, about 0.414 times
         * the side: sqrt(20000) - 100 ≈ 41.42 for a side of 100. With strokeSizeAsPercent 0, half
         * this width on each side of the radius spans from the inscribed circle to the corners.
         */
        private fun calculateStrokeWidth(width: Float, height: Float): Float {
            val minSideSize = Math.min(width, height)
            return sqrt(squared(minSideSize) + squared(minSideSize)).toFloat() - minSideSize
        }

        private fun squared(num: Float) = num.toDouble() * num.toDouble()

        /**
         * Several codes share one value; for example, 227 and 230 both give
         * SLWeatherCode_SnowFlake. Any code not listed, including 0 and negatives, yields
         * SLWeatherCode_Unknown.
         */
        private fun getWeatherCode(weatherCode: Int): WeatherCode {
            return when (weatherCode) {
                113 -> WeatherCode.SLWeatherCode_Sunny
                116 -> WeatherCode.SLWeatherCode_CloudySunny
                119 -> WeatherCode.SLWeatherCode_Cloudy
                122 -> WeatherCode.SLWeatherCode_CloudDirty
                143 -> WeatherCode.SLWeatherCode_SnowScatterCloud
                176 -> WeatherCode.SLWeatherCode_DarkModerateRain
                179 -> WeatherCode.SLWeatherCode_Snow
                185 -> WeatherCode.SLWeatherCode_RainSnow
                200 -> WeatherCode.SLWeatherCode_ThunderNoRain
                227 -> WeatherCode.SLWeatherCode_SnowFlake
                230 -> WeatherCode.SLWeatherCode_SnowFlake
                248 -> WeatherCode.SLWeatherCode_SnowScatter
                260 -> WeatherCode.SLWeatherCode_SnowScatter
                263 -> WeatherCode.SLWeatherCode_LittleRain
                266 -> WeatherCode.SLWeatherCode_LittleRain
                281 -> WeatherCode.SLWeatherCode_DarkLittleRain
                284 -> WeatherCode.SLWeatherCode_DarkModerateRain
                293 -> WeatherCode.SLWeatherCode_LittleRain
                296 -> WeatherCode.SLWeatherCode_LittleRain
                299 -> WeatherCode.SLWeatherCode_DarkModerateRain
                302 -> WeatherCode.SLWeatherCode_DarkModerateRain
                305 -> WeatherCode.SLWeatherCode_DarkHeavyRain
                308 -> WeatherCode.SLWeatherCode_DarkHeavyRain
                311 -> WeatherCode.SLWeatherCode_DarkLittleRain
                314 -> WeatherCode.SLWeatherCode_DarkHeavyRain
                317 -> WeatherCode.SLWeatherCode_LightSnow
                320 -> WeatherCode.SLWeatherCode_DarkRainSnow
                323 -> WeatherCode.SLWeatherCode_LightSnow
                326 -> WeatherCode.SLWeatherCode_LightSnow
                329 -> WeatherCode.SLWeatherCode_LightSnow
                332 -> WeatherCode.SLWeatherCode_LightSnow
                335 -> WeatherCode.SLWeatherCode_Snow
                338 -> WeatherCode.SLWeatherCode_Snow
                350 -> WeatherCode.SLWeatherCode_DarkRainSnow
                353 -> WeatherCode.SLWeatherCode_DarkLittleRain
                356 -> WeatherCode.SLWeatherCode_DarkHeavyRain
                359 -> WeatherCode.SLWeatherCode_DarkModerateRain
                362 -> WeatherCode.SLWeatherCode_RainSnow
                365 -> WeatherCode.SLWeatherCode_DarkRainSnow
                368 -> WeatherCode.SLWeatherCode_RainSnow
                371 -> WeatherCode.SLWeatherCode_DarkRainSnow
                374 -> WeatherCode.SLWeatherCode_RainSnow
                377 -> WeatherCode.SLWeatherCode_RainSnow
                386 -> WeatherCode.SLWeatherCode_LightThunderStorm
                389 -> WeatherCode.SLWeatherCode_LightThunderStorm
                392 -> WeatherCode.SLWeatherCode_ThunderSnow
                395 -> WeatherCode.SLWeatherCode_HeavySnow
                else -> { WeatherCode.SLWeatherCode_Unknown }
            }
        }

        /**
         * Every WeatherCode not matched falls to "weather-unknown.png". The extension is then
         * stripped and hyphens become underscores, giving a valid Android resource name.
         */
        private fun getImageNameFromWeatherCode(weatherCode: WeatherCode): String {
            val imageName = when (weatherCode) {
                // wind
                WeatherCode.SLWeatherCode_StrongWindy -> "weather-08.png"
                WeatherCode.SLWeatherCode_Windy -> "weather-09.png"
                WeatherCode.SLWeatherCode_CalmWindy -> "weather-10.png"
                // thunderstorms
                WeatherCode.SLWeatherCode_LightThunderStorm -> "weather-17.png"
                WeatherCode.SLWeatherCode_HeavyThunderStorm -> "weather-18.png"
                WeatherCode.SLWeatherCode_ThunderNoRainSunny -> "weather-19.png"
                WeatherCode.SLWeatherCode_ModerateRainThunderSunny -> "weather-20.png"
                // hot sunny
                WeatherCode.SLWeatherCode_HotSunny -> "weather-07.png"
                // sunny
                WeatherCode.SLWeatherCode_Sunny -> "weather-06.png"
                // clear skies
                WeatherCode.SLWeatherCode_ClearNight -> "weather-36.png"
                // mainly clear
                WeatherCode.SLWeatherCode_CloudyMoreSunny -> "weather-05.png"
                // partial cloudy
                WeatherCode.SLWeatherCode_CloudySunny -> "weather-04.png"
                WeatherCode.SLWeatherCode_MoreCloudySunny -> "weather-03.png"
                WeatherCode.SLWeatherCode_CloudyNight -> "weather-37.png"
                // overcast
                WeatherCode.SLWeatherCode_Cloudy -> "weather-01.png"
                WeatherCode.SLWeatherCode_DarkCloudy -> "weather-02.png"
                WeatherCode.SLWeatherCode_DarkCloudyNight -> "weather-38.png"
                WeatherCode.SLWeatherCode_CloudDirty -> "weather-55.png"
                // drizzle
                WeatherCode.SLWeatherCode_LittleRain -> "weather-11.png"
                WeatherCode.SLWeatherCode_DarkLittleRain -> "weather-12.png"
                WeatherCode.SLWeatherCode_LittleRainSunny -> "weather-13.png"
                WeatherCode.SLWeatherCode_ModerateRainSunny -> "weather-14.png"
                // rain
                WeatherCode.SLWeatherCode_DarkModerateRain -> "weather-15.png"
                WeatherCode.SLWeatherCode_DarkHeavyRain -> "weather-16.png"
                // snow
                WeatherCode.SLWeatherCode_LightSnow -> "weather-21.png"
                WeatherCode.SLWeatherCode_LightSnowSunny -> "weather-22.png"
                WeatherCode.SLWeatherCode_Snow -> "weather-23.png"
                WeatherCode.SLWeatherCode_SnowScatter -> "weather-35.png"
                WeatherCode.SLWeatherCode_DarkRainSnowSunny -> "weather-26.png"
                WeatherCode.SLWeatherCode_DarkRainSnow -> "weather-25.png"
                WeatherCode.SLWeatherCode_HeavySnow -> "weather-27.png"
                WeatherCode.SLWeatherCode_SnowFlake -> "weather-34.png"
                // Rain-Snow
                WeatherCode.SLWeatherCode_RainSnow -> "weather-24.png"
                // Snow+Thunderstorm
                WeatherCode.SLWeatherCode_ThunderSnow -> "weather-28.png"
                // heavy thunder no rain
                WeatherCode.SLWeatherCode_ThunderNoRain -> "weather-29.png"
                WeatherCode.SLWeatherCode_HeavyThunderNoRain -> "weather-30.png"
                // snow+cloud
                WeatherCode.SLWeatherCode_SnowScatterCloud -> "weather-31.png"
                // unknown
                else -> "weather-unknown.png"
            }

            // Each literal above contains a dot, so indexOf finds one here. For
            // "weather-unknown.png" the dot is at index 15, giving "weather-unknown" and then
            // "weather_unknown", since replace changes every hyphen.
            val decimalPoint = imageName.indexOf('.')
            val imageNameWithoutExtension = imageName.substring(0, decimalPoint)
            return imageNameWithoutExtension.replace('-', '_')
        }

        /**
         * gray and manualPeriodUnselectable share gray3, and every other value falls back to
         * white. The !! turns a null lookup into a NullPointerException rather than returning
         * null.
         */
        fun getHighlightedColorListWith(context: Context, colorType: CalendarHighlightColors): ColorStateList {
            return when (colorType) {
                CalendarHighlightColors.gray -> {
                    ContextCompat.getColorStateList(context, R.color.gray3)!!
                }
                CalendarHighlightColors.pregnant -> {
                    ContextCompat.getColorStateList(context, R.color.colorCalendarHighlightFuture)!!
                }
                CalendarHighlightColors.selected -> {
                    ContextCompat.getColorStateList(context, R.color.colorCalendarHighlightSelected)!!
                }
                CalendarHighlightColors.period -> {
                    ContextCompat.getColorStateList(context, R.color.colorCalendarHighlightPeriod)!!
                }
                CalendarHighlightColors.manualPeriodUnselectable -> {
                    ContextCompat.getColorStateList(context, R.color.gray3)!!
                }
                else -> {
                    ContextCompat.getColorStateList(context, R.color.white)!!
                }
            }
        }

        /**
         * Scales by density relative to the 160 dpi baseline, so on a 480 dpi screen 10 dp gives
         * 10 × 3 = 30 px. The result stays a Float and is not rounded.
         */
        fun convertDpiToPx(dp: Float, context: Context): Float {
            val resources = context.resources
            val metrics = resources.displayMetrics
            return dp * (metrics.densityDpi / 160f)
        }

        /**
         * With a single target value, the ObjectAnimator animates from the view's alpha at start
         * time to endAmount. The start delay is set only when it differs from the NO_DELAY
         * sentinel; otherwise the animator's default applies. The animator is returned unstarted.
         */
        fun generateAlphaAnimator(view: View, duration: Long, endAmount: Float, startDelay: Long): ObjectAnimator {
            return ObjectAnimator.ofFloat(view, View.ALPHA, endAmount).apply {
                this.duration = duration
                if (startDelay != AppConstants.NO_DELAY) {
                    this.startDelay = startDelay
                }
            }
        }

        /**
         * The view's window token tells the input method which window's keyboard to hide; flags of
         * 0 request no special behavior.
         */
        fun hideKeyboard(view: View, context: Context) {
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * The caller must call start on the returned animation. The stiffness and damping ratio
         * are set on the SpringForce before it is attached, so the spring uses them from its first
         * frame.
         */
        fun createSpringAnimation(view: View, property: DynamicAnimation.ViewProperty, finalPosition: Float, stiffness: Float, dampingRatio: Float): SpringAnimation {
            val springAnimation = SpringAnimation(view, property)
            val springForce = SpringForce(finalPosition)
            springForce.stiffness = stiffness
            springForce.dampingRatio = dampingRatio
            springAnimation.spring = springForce
            return springAnimation
        }

        /**
         * Requests the soft keyboard for the given EditText with no flags.
         */
        fun showKeyboard(activity: AppCompatActivity, editText: EditText) {
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(editText, 0)
        }

        /**
         * Starts the fade-in set on every week holder in the map and skips other holder types. The
         * keys are ignored, and an empty map does nothing.
         */
        fun notifyViewOfDisplayMonthRowText(viewHolderMap: Map<Int, RecyclerView.ViewHolder>) {
            for (viewHolder in viewHolderMap.values) {
                if (viewHolder is PeriodCalendarRecyclerAdapter.ViewHolderWeek) {
                    viewHolder.animatorFadeInSet.start()
                }
            }
        }

        /**
         * Works like notifyViewOfDisplayMonthRowText but starts each week holder's fade-out set.
         */
        fun notifyViewOfHideMonthRowText(viewHolderMap: Map<Int, RecyclerView.ViewHolder>) {
            for (viewHolder in viewHolderMap.values) {
                if (viewHolder is PeriodCalendarRecyclerAdapter.ViewHolderWeek) {
                    viewHolder.animatorFadeOutSet.start()
                }
            }
        }
    }
}
