package com.cg.android.ptracker.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.provider.MediaStore
import android.text.format.DateUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class SLUtils {

	companion object {
		private val queryDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

		var decimalFormat: DecimalFormat
		var decimalFormat2: DecimalFormat
		var wholeNumberAndDecimalFormat: DecimalFormat
		var twoDecimalFormat: DecimalFormat

		init {
			// "#.0" formats 0.5 as ".5", while "0.0" below gives "0.5".
			decimalFormat = DecimalFormat("#.0")
			decimalFormat2 = DecimalFormat(".0")
			wholeNumberAndDecimalFormat = DecimalFormat("0.0")
			twoDecimalFormat = DecimalFormat("0.00")
		}

		/**
		 * Each access builds a new formatter, so callers never share one SimpleDateFormat
		 * instance.
		 */
		val singleHourFormat: SimpleDateFormat get() = SimpleDateFormat("h:mm a", Locale.getDefault())

		val monthYearFormatEEE: SimpleDateFormat get() = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
		val monthDayFormat: SimpleDateFormat get() = SimpleDateFormat("MMM d", Locale.getDefault())

		val dateFormat4: SimpleDateFormat get() = SimpleDateFormat("EEE, MMM d", Locale.getDefault())

		val dateKeyFormat: SimpleDateFormat get() = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
		val monthFormat: SimpleDateFormat get() = SimpleDateFormat("MMM", Locale.getDefault())
		val fullMonthYearFormat: SimpleDateFormat get() = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
		val fullDateAndTimeFormat: SimpleDateFormat get() = SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.getDefault())
		val singleMonthDateFormat: SimpleDateFormat get() = SimpleDateFormat("M/dd/yy", Locale.getDefault())
		val dateFormat: SimpleDateFormat get() = SimpleDateFormat("MM/dd/yy", Locale.getDefault())
		/**
		 * A null or unparseable string yields the current time, never null; use
		 * convertFromDateStringWithNull to tell a failure apart.
		 */
		fun convertFromDateString(queryDateFormatWithZ: SimpleDateFormat, dateString: String?): Date {
			if (dateString != null) {
				try {
					return queryDateFormatWithZ.parse(dateString)
				} catch (e: Exception) { }
			}
			return Date()
		}

		fun convertFromDateStringWithNull(queryDateFormatWithZ: SimpleDateFormat, dateString: String?): Date? {
			if (dateString != null) {
				try {
					return queryDateFormatWithZ.parse(dateString)
				} catch (e: Exception) { }
			}
			return null
		}

		/**
		 * Only an ArrayList is accepted, and its elements are not checked to be strings; any other
		 * List gives an empty list.
		 */
		fun parseStringList(parseValue: Any?): List<String> {
			return if (parseValue == null) {
				ArrayList()
			} else if (parseValue is ArrayList<*>) {
				(parseValue as? List<String>) ?: ArrayList()
			} else {
				ArrayList()
			}
		}

		fun parseNullableStringList(parseValue: Any?): List<String>? {
			return if (parseValue == null) {
				null
			} else if (parseValue is ArrayList<*>) {
				(parseValue as List<String>)
			} else {
				null
			}
		}

		fun parseString(parseValue: Any?): String {
			return if (parseValue == null) {
				""
			} else if (parseValue is String) {
				parseValue
			} else {
				""
			}
		}

		fun parseBoolean(parseValue: Any?): Boolean {
			return if (parseValue == null) {
				false
			} else if (parseValue is Boolean) {
				parseValue
			} else {
				false
			}
		}

		/**
		 * Null and unsupported types give 0; true maps to 1.
		 */
		fun parseNumber(parseValue: Any?): Number {
			return if (parseValue == null) {
				0
			} else if (parseValue is Number) {
				parseValue
			} else if (parseValue is Boolean) {
				if (parseValue) 1 else 0
			} else {
				0
			}
		}

		/**
		 * Null and unsupported types give -1, so a missing value differs from a stored 0; booleans
		 * map to 1 and 0.
		 */
		fun parseNumberWithNullCheck(parseValue: Any?): Number {
			return if (parseValue == null) {
				-1
			} else if (parseValue is Number) {
				parseValue
			} else if (parseValue is Boolean) {
				if (parseValue) 1 else 0
			} else {
				-1
			}
		}

		/**
		 * A fresh UTC formatter on each access, so the literal 'Z' suffix matches times read and
		 * written in UTC.
		 */
		val newDateStringConverter: SimpleDateFormat get() {
			val timeZone = TimeZone.getTimeZone("UTC")
			val queryDateFormatWithZ = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			queryDateFormatWithZ.timeZone = timeZone
			return queryDateFormatWithZ
		}

		fun journalDetailDate(date: Date): String {
			val dateFormat = dateFormat4
			return dateFormat.format(date)
		}

		// Draws the bitmap onto a screen-sized canvas; the source bitmap itself is returned
		fun rescaleBitmap(activity: Activity, bitmap: Bitmap): Bitmap {
			 val displayMetrics = activity.resources.displayMetrics
			activity.windowManager.defaultDisplay.getMetrics(displayMetrics)

			// Falls back to a 1080 by 1080 canvas when either reported dimension is zero or
			// negative.
			val screenWidth = if (displayMetrics.widthPixels > 0 && displayMetrics.heightPixels > 0) displayMetrics.widthPixels else 1080
			val screenHeight = if (displayMetrics.widthPixels > 0 && displayMetrics.heightPixels > 0) displayMetrics.heightPixels else 1080

			val output = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888)
			val originalWidth = bitmap.width
			val originalHeight = bitmap.height
			val canvas = Canvas(output)

			// Integer division, so the ratio is a whole number: a 1080-pixel screen and a
			// 500-pixel bitmap give 2, and any bitmap wider than the screen gives 0.
			val newWidthRatio = screenWidth / originalWidth
			val newHeightRatio = newWidthRatio
			// Both ratios are the same value, so this equals newWidthRatio, converted to a float
			// for the matrix.
			val AVERAGE_RATIO = (newWidthRatio + newHeightRatio) / 2f
			val newHeight = originalHeight * newHeightRatio
			val dy = (screenWidth - newHeight) / 2f

			val m = Matrix()
			m.postTranslate(0f, dy)
			// preScale is applied before the earlier postTranslate, so points are scaled first and
			// then shifted down by dy.
			m.preScale(AVERAGE_RATIO, AVERAGE_RATIO)
			val paint = Paint()
			paint.isFilterBitmap = true
			canvas.drawBitmap(bitmap, m, paint)
			return bitmap
		}

		val REQUEST_CODE_FOR_CAMERA = 795
		val REQUEST_CODE_FOR_CAMERA_VIDEO = 796
		val REQUEST_CODE_FOR_GALLERY = 797
		val REQUEST_PERMISSION_CODE = 1

		val PERMISSION_REQUEST_CODE_CAMERA = 1234
		val PERMISSION_REQUEST_CODE_CAMERA_VIDEO = 3456
		val PERMISSION_REQUEST_CODE_READ_GALLERY = 2345

		var saveToLibrary = arrayOf<CharSequence>("Save to Library")

		/**
		 * ObjectOutputStream writes its stream header before the raw bytes. Any exception is
		 * printed and reported as false.
		 */
		fun writeData(path: String, data: ByteArray): Boolean {
			val file = File(path)
			try {
				val fos = FileOutputStream(file)
				val oos = ObjectOutputStream(fos)
				oos.write(data)
				oos.close()
				fos.close()
				return true
			} catch (e: Exception) {
				e.printStackTrace()
			}

			return false
		}

		/**
		 * Any failure, including a missing file or an unreadable stream, returns null.
		 */
		fun readData(path: String, context: Context): Any? {
			val file = File(path)
			try {
				val fis = FileInputStream(file)
				val `is` = ObjectInputStream(fis)
				var simpleClass: Any? = null
				simpleClass = `is`.readObject()
				`is`.close()
				fis.close()

				return simpleClass
			} catch (e: Exception) {
				e.printStackTrace()
			}

			return null
		}

		fun isYesterday(date: Date): Boolean {
			val yesterday = Calendar.getInstance()
			// Calendar arithmetic rolls over months and years, so on January 1 this is December 31
			// of the prior year.
			yesterday.add(Calendar.DATE, -1)

			val instance = Calendar.getInstance()
			instance.timeInMillis = date.time
			return (yesterday.get(Calendar.YEAR) == instance.get(Calendar.YEAR)
				&& yesterday.get(Calendar.MONTH) == instance.get(Calendar.MONTH) && yesterday.get(Calendar.DAY_OF_MONTH) == instance.get(Calendar.DAY_OF_MONTH))
		}

		fun isTomorrow(date: Date): Boolean {
			val tomorrow = Calendar.getInstance()
			tomorrow.add(Calendar.DATE, 1)

			val instance = Calendar.getInstance()
			instance.timeInMillis = date.time
			return (tomorrow.get(Calendar.YEAR) == instance.get(Calendar.YEAR)
				&& tomorrow.get(Calendar.MONTH) == instance.get(Calendar.MONTH) && tomorrow.get(Calendar.DAY_OF_MONTH) == instance.get(Calendar.DAY_OF_MONTH))
		}

		/**
		 * Positive when date1 is later; toSeconds truncates, so 1999 ms gives 1.
		 */
		fun timeDifferenceInSeconds(date1: Date, date2: Date): Long {
			val difference = date1.time - date2.time
			return TimeUnit.MILLISECONDS.toSeconds(difference)
		}

		/**
		 * month is the zero-based Calendar value, where 0 is January; out-of-range days roll into
		 * the next month, so day 32 of January is February 1.
		 */
		fun getDateFrom(year: Int, month: Int, day: Int): Date {
			val cal = GregorianCalendar()
			cal.time = Date()
			cal.set(Calendar.YEAR, year)
			cal.set(Calendar.MONTH, month)
			cal.set(Calendar.DAY_OF_MONTH, day)
			cal.set(Calendar.HOUR_OF_DAY, 0)
			cal.set(Calendar.MINUTE, 0)
			cal.set(Calendar.SECOND, 0)
			cal.set(Calendar.MILLISECOND, 0)
			return cal.time
		}

		fun isToday(date: Date): Boolean {
			return DateUtils.isToday(date.time)
		}

		/**
		 * Characters up to and including the space are trimmed, so "  " and "\t" count as empty.
		 */
		fun isEmptyString(string: String?): Boolean {
			return if (string == null) {
				true
			} else string.trim { it <= ' ' }.equals("", true)

		}

		fun pathFromMedia(uri: Uri, context: Context): String {
			val projection = arrayOf(MediaStore.Images.Media.DATA)
			// A null cursor is reported as a NullPointerException.
			val cursor = context.contentResolver.query(uri, projection, null, null, null) ?: throw NullPointerException()
			val column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
			cursor.moveToFirst()
			val imagePath = cursor.getString(column_index)
			return imagePath
		}

		fun stringWithFormat(pattern: String, obj: Any): String {
			// applyPattern changes the shared decimalFormat, so the pattern stays in effect for
			// every later caller of decimalFormat.
			decimalFormat.applyPattern(pattern)
			return decimalFormat.format(obj)
		}

		fun dateString(date: Date, pattern: String): String
		{
			// The no-argument constructor uses the default locale.
			val results: SimpleDateFormat = SimpleDateFormat()
			results.applyPattern(pattern)
			return results.format(date)
		}

		fun dateFromString(dateString: String, pattern: String): Date?
		{
			var results: Date? = null
			var formatter: SimpleDateFormat = SimpleDateFormat()
			formatter.applyPattern(pattern)
			try
			{
				results = formatter.parse(dateString)
			}
			catch (x: Exception)
			{
			}
			return results
		}

		/**
		 * The passed calendar is modified and keeps the midnight time afterwards; a null date is
		 * returned as null.
		 */
		fun midnight(date: Date?, gregorianCalendar: Calendar): Date? {
			if (date != null) {
				gregorianCalendar.time = date
				gregorianCalendar.set(Calendar.HOUR_OF_DAY, 0)
				gregorianCalendar.set(Calendar.MINUTE, 0)
				gregorianCalendar.set(Calendar.SECOND, 0)
				gregorianCalendar.set(Calendar.MILLISECOND, 0)
				return gregorianCalendar.time
			}
			return date
		}

		fun midnight(date: Date?): Date {
			if (date != null) {
				val gregorianCalendar = Calendar.getInstance()
				gregorianCalendar.time = date
				gregorianCalendar.set(Calendar.HOUR_OF_DAY, 0)
				gregorianCalendar.set(Calendar.MINUTE, 0)
				gregorianCalendar.set(Calendar.SECOND, 0)
				gregorianCalendar.set(Calendar.MILLISECOND, 0)
				return gregorianCalendar.time
			}
			// A null date yields the current time, not today's midnight.
			return Calendar.getInstance().time
		}

		fun endOfDay(date: Date?): Date {
			if (date != null) {
				val gregorianCalendar = Calendar.getInstance()
				gregorianCalendar.time = date
				gregorianCalendar.set(Calendar.HOUR_OF_DAY, 23)
				gregorianCalendar.set(Calendar.MINUTE, 59)
				gregorianCalendar.set(Calendar.SECOND, 59)
				// The last millisecond of the day in the default time zone.
				gregorianCalendar.set(Calendar.MILLISECOND, 999)
				return gregorianCalendar.time
			}
			return Calendar.getInstance().time
		}

		fun weekdayOf(date: Date): Int {
			val cal = GregorianCalendar()
			cal.time = date
			// Calendar numbering, from 1 for Sunday through 7 for Saturday.
			val days = cal.get(Calendar.DAY_OF_WEEK)
			return days
		}

		fun weekdayShortStringOf(date: Date): String
		{
			val weekday = weekdayOf(date)
			val days = when (weekday) {
				Calendar.SUNDAY -> {
					"sun"
				}
				Calendar.MONDAY -> {
					"mon"
				}
				Calendar.TUESDAY -> {
					"tue"
				}
				Calendar.WEDNESDAY -> {
					"wed"
				}
				Calendar.THURSDAY -> {
					"thu"
				}
				Calendar.FRIDAY -> {
					"fri"
				}
				Calendar.SATURDAY -> {
					"sat"
				}
				else -> "error"
			}
			return days
		}

		fun weekdayStringOf(date: Date): String {
			val weekday = weekdayOf(date)
			val days = when (weekday) {
				Calendar.SUNDAY -> {
					"sunday"
				}
				Calendar.MONDAY -> {
					"monday"
				}
				Calendar.TUESDAY -> {
					"tuesday"
				}
				Calendar.WEDNESDAY -> {
					"wednesday"
				}
				Calendar.THURSDAY -> {
					"thursday"
				}
				Calendar.FRIDAY -> {
					"friday"
				}
				Calendar.SATURDAY -> {
					"saturday"
				}
				else -> "error"
			}
			return days
		}
	}
}
