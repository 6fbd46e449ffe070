/*
 * Static helpers in the SLUtils companion cover date arithmetic and formatting on java.util
 * Calendar, loose value parsing, bitmap and screen helpers, and the tracker's period, pregnancy,
 * flow and reminder logic. The record-changing flows read current data from DBDataSource, work out
 * new cycle values, flow symptom levels and twelve fresh predicted periods in memory, and then
 * hand the whole set to dbDataSource.batchRun. The period and pregnancy save flows then cancel the
 * reminder alarms and schedule them again, because predicted dates may have moved. The day-page
 * loaders build MainDayModel lists around a date, fill them from stored daily entries and report
 * them through DataLoaderInterface. Mood and symptom drawable caches and the mood theme live as
 * static fields on MainActivity, and they are filled or rebuilt here before any model that reads
 * them is built. Date keys are yyyyMMdd strings, so comparing them as strings or as integers
 * orders them by date.
 */
package com.cg.android.ptracker.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.ReminderNotificationBroadcastReceiver
import com.cg.android.ptracker.activities.MainActivity
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.getCalendarInstance
import com.cg.android.ptracker.getDay
import com.cg.android.ptracker.interfaces.CalendarHighlightHelper
import com.cg.android.ptracker.interfaces.DateRange
import com.cg.android.ptracker.model.BaseModel
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.DailyEntryWeather
import com.cg.android.ptracker.model.Medication
import com.cg.android.ptracker.model.ModuleOrdering
import com.cg.android.ptracker.model.Mood
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.Reminder
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model.SymptomLevel
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.CalendarItemIcon
import com.cg.android.ptracker.model2.CalendarItemMeasurement
import com.cg.android.ptracker.model2.CalendarItemMedication
import com.cg.android.ptracker.model2.CalendarItemMonthFertilityModel
import com.cg.android.ptracker.model2.CalendarItemNote
import com.cg.android.ptracker.model2.CalendarItemNotePhotoCombined
import com.cg.android.ptracker.model2.CalendarItemPhoto
import com.cg.android.ptracker.model2.CalendarListModel
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarModelWeek
import com.cg.android.ptracker.model2.DailyEntryItemInterface
import com.cg.android.ptracker.model2.MainDayModel
import com.cg.android.ptracker.model2.SymptomLevelBatchGenerateModel
import com.cg.android.ptracker.year
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.channels.FileChannel
import java.security.MessageDigest
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

class SLUtils {

	companion object {
		/**
		 * A single formatter instance shared by convertToDateString and parseDate. Its time zone
		 * is whatever initQueryDateFormat last set, and the quoted Z in the pattern is literal
		 * text, not a zone field.
		 */
		private val queryDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

		/**
		 * With "#.0" a value below one loses its leading zero, so 0.5 prints ".5" and 12.34 prints
		 * "12.3". stringWithFormat replaces this pattern in place, so every later user of this
		 * field formats with the last pattern applied.
		 */
		var decimalFormat: DecimalFormat
		/**
		 * ".0" also drops the leading zero; 0.25 prints ".2" or ".3" depending on DecimalFormat
		 * rounding, and 7 prints "7.0".
		 */
		var decimalFormat2: DecimalFormat
		/**
		 * "0.0" always keeps one digit on each side of the point, so 0.5 prints "0.5" and 3 prints
		 * "3.0".
		 */
		var wholeNumberAndDecimalFormat: DecimalFormat
		/**
		 * Two fixed decimals, so 3.14159 prints "3.14" and 2 prints "2.00".
		 */
		var twoDecimalFormat: DecimalFormat

		init {
			decimalFormat = DecimalFormat("#.0")
			decimalFormat2 = DecimalFormat(".0")
			wholeNumberAndDecimalFormat = DecimalFormat("0.0")
			twoDecimalFormat = DecimalFormat("0.00")
		}

		/**
		 * Each of these getter properties builds a new SimpleDateFormat with the default locale on
		 * every read. A caller may therefore keep one and change it without touching anyone else.
		 * In an English locale "h:mm a" gives "3:05 PM".
		 */
		val singleHourFormat: SimpleDateFormat get() = SimpleDateFormat("h:mm a", Locale.getDefault())

		/**
		 * In an English locale this gives "Mar 5, 2024", and monthDayFormat below gives "Mar 5".
		 */
		val monthYearFormatEEE: SimpleDateFormat get() = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
		val monthDayFormat: SimpleDateFormat get() = SimpleDateFormat("MMM d", Locale.getDefault())

		/**
		 * "EEE, MMM d" gives "Tue, Mar 5" in an English locale; the day list uses it for days
		 * other than today and yesterday.
		 */
		val dateFormat4: SimpleDateFormat get() = SimpleDateFormat("EEE, MMM d", Locale.getDefault())

		/**
		 * The yyyyMMdd key format used by daily entries, periods and pregnancies. Parsing a key
		 * yields local midnight of that day, so 5 March 2024 is stored as "20240305" and parses
		 * back to its midnight.
		 */
		val dateKeyFormat: SimpleDateFormat get() = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
		val monthFormat: SimpleDateFormat get() = SimpleDateFormat("MMM", Locale.getDefault())
		/**
		 * "MMMM yyyy" gives "March 2024"; the calendar week list puts it on the week that holds
		 * the 15th.
		 */
		val fullMonthYearFormat: SimpleDateFormat get() = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
		/**
		 * Month and day come first, both zero-padded, then a 12-hour time: "03/05/2024 3:05 PM".
		 */
		val fullDateAndTimeFormat: SimpleDateFormat get() = SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.getDefault())
		/**
		 * The month has no padding but the day does: 5 March 2024 gives "3/05/24". dateFormat
		 * below pads both: "03/05/24".
		 */
		val singleMonthDateFormat: SimpleDateFormat get() = SimpleDateFormat("M/dd/yy", Locale.getDefault())
		val dateFormat: SimpleDateFormat get() = SimpleDateFormat("MM/dd/yy", Locale.getDefault())
		/**
		 * Parses with the formatter the caller passes in. A null string, or any parse failure,
		 * returns the current instant rather than null, so callers can't tell a failure from
		 * "now".
		 */
		fun convertFromDateString(queryDateFormatWithZ: SimpleDateFormat, dateString: String?): Date {
			if (dateString != null) {
				try {
					return queryDateFormatWithZ.parse(dateString)
				} catch (e: Exception) { }
			}
			return Date()
		}

		/**
		 * Same parsing as convertFromDateString, except that a null input or a failed parse
		 * returns null.
		 */
		fun convertFromDateStringWithNull(queryDateFormatWithZ: SimpleDateFormat, dateString: String?): Date? {
			if (dateString != null) {
				try {
					return queryDateFormatWithZ.parse(dateString)
				} catch (e: Exception) { }
			}
			return null
		}

		/**
		 * Accepts only a java.util.ArrayList. Null and every other type, including other List
		 * classes, yield a new empty list. Because of type erasure the cast does not check element
		 * types, so an ArrayList of numbers passes through as a List<String>.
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

		/**
		 * Like parseStringList, but null and non-ArrayList values give null instead of an empty
		 * list. The element types go unchecked in the same way.
		 */
		fun parseNullableStringList(parseValue: Any?): List<String>? {
			return if (parseValue == null) {
				null
			} else if (parseValue is ArrayList<*>) {
				(parseValue as List<String>)
			} else {
				null
			}
		}

		/**
		 * A String passes through unchanged; null and any other type become the empty string.
		 */
		fun parseString(parseValue: Any?): String {
			return if (parseValue == null) {
				""
			} else if (parseValue is String) {
				parseValue
			} else {
				""
			}
		}

		/**
		 * Only an actual Boolean is returned as itself; null or any other type, including the
		 * string "true", gives false.
		 */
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
		 * Numbers pass through unchanged and Booleans map to 1 or 0. Null and every other type
		 * give 0, so a missing value can't be told apart from a stored zero.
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
		 * Same as parseNumber, except that null and unsupported types give -1. Callers can then
		 * tell a missing value from a stored 0.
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
		 * Builds a fresh formatter on every read, pinned to UTC. Unlike the shared
		 * queryDateFormat, a caller's use of it can't affect other callers.
		 */
		val newDateStringConverter: SimpleDateFormat get() {
			val timeZone = TimeZone.getTimeZone("UTC")
			val queryDateFormatWithZ = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			queryDateFormatWithZ.timeZone = timeZone
			return queryDateFormatWithZ
		}

		/**
		 * Formats with the "EEE, MMM d" pattern, for example "Tue, Mar 5" in an English locale.
		 */
		fun journalDetailDate(date: Date): String {
			val dateFormat = dateFormat4
			return dateFormat.format(date)
		}

		// Draws the bitmap onto a screen-sized canvas; the source bitmap itself is returned
		fun rescaleBitmap(activity: Activity, bitmap: Bitmap): Bitmap {
			 // The resources' DisplayMetrics object is refilled from the default display on the
			 // next line. When either size reads zero or less, both sides fall back to 1080.
			 val displayMetrics = activity.resources.displayMetrics
			activity.windowManager.defaultDisplay.getMetrics(displayMetrics)

			val screenWidth = if (displayMetrics.widthPixels > 0 && displayMetrics.heightPixels > 0) displayMetrics.widthPixels else 1080
			val screenHeight = if (displayMetrics.widthPixels > 0 && displayMetrics.heightPixels > 0) displayMetrics.heightPixels else 1080

			val output = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888)
			val originalWidth = bitmap.width
			val originalHeight = bitmap.height
			val canvas = Canvas(output)

			// This is whole-number division, so a 1080-pixel screen and a 500-pixel-wide bitmap
			// give a ratio of 2.
			val newWidthRatio = screenWidth / originalWidth
			val newHeightRatio = newWidthRatio
			// Both ratios are the same value, so their average is simply that whole ratio as a
			// float, for example 2.0.
			val AVERAGE_RATIO = (newWidthRatio + newHeightRatio) / 2f
			val newHeight = originalHeight * newHeightRatio
			val dy = (screenWidth - newHeight) / 2f

			val m = Matrix()
			m.postTranslate(0f, dy)
			// preScale puts the scaling before the translation already added, so the bitmap is
			// scaled first and then shifted down by dy.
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
		 * Returns true once both streams are closed without an exception; any failure is printed
		 * and gives false. The file holds the ObjectOutputStream stream header followed by the raw
		 * bytes.
		 */
		fun writeData(path: String, data: ByteArray): Boolean {
			val file = File(path)
			try {
				val fos = FileOutputStream(file)
				val oos = ObjectOutputStream(fos)
				oos.write(data)
				// The object stream is closed first, which flushes its buffered bytes before the
				// underlying file stream closes.
				oos.close()
				fos.close()
				return true
			} catch (e: Exception) {
				e.printStackTrace()
			}

			return false
		}

		/**
		 * Deserializes a single object from the file at path. Any failure, whether the file is
		 * missing, the data is unreadable or the class is unknown, is printed and returns null.
		 * The use blocks close both streams on every path.
		 */
		fun readData(path: String, context: Context): Any? {
			val file = File(path)
			try {
				FileInputStream(file).use { fis ->
					ObjectInputStream(fis).use { `is` ->
						var simpleClass: Any? = null
						simpleClass = `is`.readObject()
						`is`.close()
						fis.close()

						return simpleClass
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}

			return null
		}

		/**
		 * Builds "now minus one calendar day" and compares year, month and day of month in the
		 * default time zone, so any time during yesterday matches.
		 */
		fun isYesterday(date: Date): Boolean {
			val yesterday = Calendar.getInstance()
			yesterday.add(Calendar.DATE, -1)

			val instance = Calendar.getInstance()
			instance.timeInMillis = date.time
			return (yesterday.get(Calendar.YEAR) == instance.get(Calendar.YEAR)
				&& yesterday.get(Calendar.MONTH) == instance.get(Calendar.MONTH) && yesterday.get(Calendar.DAY_OF_MONTH) == instance.get(Calendar.DAY_OF_MONTH))
		}

		/**
		 * Mirror of isYesterday with one calendar day added to now.
		 */
		fun isTomorrow(date: Date): Boolean {
			val tomorrow = Calendar.getInstance()
			tomorrow.add(Calendar.DATE, 1)

			val instance = Calendar.getInstance()
			instance.timeInMillis = date.time
			return (tomorrow.get(Calendar.YEAR) == instance.get(Calendar.YEAR)
				&& tomorrow.get(Calendar.MONTH) == instance.get(Calendar.MONTH) && tomorrow.get(Calendar.DAY_OF_MONTH) == instance.get(Calendar.DAY_OF_MONTH))
		}

		/**
		 * Positive when date1 is later. TimeUnit truncates toward zero, so a gap of 1999 ms gives
		 * 1 and a gap of -1999 ms gives -1.
		 */
		fun timeDifferenceInSeconds(date1: Date, date2: Date): Long {
			val difference = date1.time - date2.time
			return TimeUnit.MILLISECONDS.toSeconds(difference)
		}

		/**
		 * month is the zero-based Calendar value, so getDateFrom(2024, 2, 5) returns local
		 * midnight of 5 March 2024. Starting from the current date only supplies the fields that
		 * are then overwritten.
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
		 * Null counts as empty. The trim drops every character up to and including the space,
		 * which covers tabs and newlines, so "  \t\n" is empty and " a " is not.
		 */
		fun isEmptyString(string: String?): Boolean {
			return if (string == null) {
				true
			} else string.trim { it <= ' ' }.equals("", true)

		}

		/**
		 * True when value lies between start and end, both bounds included; e.g. 4 is in range
		 * of 3 and 7, and so are 3 and 7 themselves.
		 */
		fun isInRange(value: Int, start: Int, end: Int): Boolean {
			return value in start..end
		}

		/**
		 * Reads the MediaStore DATA column from the first row of the query. A null cursor throws
		 * NullPointerException. A missing column makes getColumnIndexOrThrow throw
		 * IllegalArgumentException. The cursor is closed by use.
		 */
		fun pathFromMedia(uri: Uri, context: Context): String {
			val projection = arrayOf(MediaStore.Images.Media.DATA)
			val cursor = context.contentResolver.query(uri, projection, null, null, null) ?: throw NullPointerException()
			cursor.use {
				val column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
				cursor.moveToFirst()
				val imagePath = cursor.getString(column_index)
				return imagePath
			}
		}

		/**
		 * Changes the pattern of the shared decimalFormat field before formatting, so the pattern
		 * stays in effect for every later caller of that field. For example, "0.00" with 3.14159
		 * gives "3.14".
		 */
		fun stringWithFormat(pattern: String, obj: Any): String {
			decimalFormat.applyPattern(pattern)
			return decimalFormat.format(obj)
		}

		/**
		 * A new default-locale SimpleDateFormat takes the given pattern, so the output follows the
		 * device locale and time zone.
		 */
		fun dateString(date: Date, pattern: String): String
		{
			val results: SimpleDateFormat = SimpleDateFormat()
			results.applyPattern(pattern)
			return results.format(date)
		}

		/**
		 * Returns null when the pattern is invalid or the text does not parse.
		 * SimpleDateFormat.parse may accept text with trailing characters after a valid date.
		 */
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
		 * Sets the caller's calendar to the given day at 00:00:00.000 and returns that instant, so
		 * the calendar is left changed. A null date returns null and leaves the calendar
		 * untouched.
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

		/**
		 * Local midnight of the given day. For null it returns the current instant with its time
		 * of day, not today's midnight.
		 */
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
			return Calendar.getInstance().time
		}

		/**
		 * The last millisecond of the given day, 23:59:59.999. As with midnight, null gives the
		 * current instant.
		 */
		fun endOfDay(date: Date?): Date {
			if (date != null) {
				val gregorianCalendar = Calendar.getInstance()
				gregorianCalendar.time = date
				gregorianCalendar.set(Calendar.HOUR_OF_DAY, 23)
				gregorianCalendar.set(Calendar.MINUTE, 59)
				gregorianCalendar.set(Calendar.SECOND, 59)
				gregorianCalendar.set(Calendar.MILLISECOND, 999)
				return gregorianCalendar.time
			}
			return Calendar.getInstance().time
		}

		/**
		 * Returns the Calendar constant, 1 for Sunday through 7 for Saturday, whatever the
		 * locale's first day of the week.
		 */
		fun weekdayOf(date: Date): Int {
			val cal = GregorianCalendar()
			cal.time = date
			return cal.get(Calendar.DAY_OF_WEEK)
		}

		/**
		 * Maps the Calendar weekday to a lowercase three-letter English name such as "wed".
		 * "error" is the fallback for any other value.
		 */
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

		/**
		 * Full lowercase English name, for example "wednesday"; "error" is the fallback for any
		 * other value.
		 */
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

        /**
         * WEEK_OF_MONTH depends on the locale's first day of the week and minimal days in the
         * first week, so the same date can give different numbers on different devices.
         */
        fun weekOfMonth(date: Date) : Int {
            val calendar = GregorianCalendar()
            calendar.setTime(date)
            return calendar.get(GregorianCalendar.WEEK_OF_MONTH)
        }

        /**
         * 24-hour clock, 0 to 23, in the default time zone.
         */
        fun hourOf(date: Date): Int {
            val calendar = GregorianCalendar()
            calendar.setTime(date)
            return calendar.get(GregorianCalendar.HOUR_OF_DAY)
        }

        fun minuteOf(date: Date): Int {
            val calendar = GregorianCalendar()
            calendar.setTime(date)
            return calendar.get(GregorianCalendar.MINUTE)
        }

        fun addWeeksToDate(date: Date, weeks: Int): Date {
            return addUnitToDate(date, GregorianCalendar.WEEK_OF_YEAR, weeks)
        }

        fun addDaysToDate(date: Date, days: Int): Date {
            return addUnitToDate(date, GregorianCalendar.DATE, days)
        }

        /**
         * Takes the hour and minute from the calendar's current time, then moves that same
         * calendar to target. The caller's calendar is left at the result. Seconds and
         * milliseconds come from target.
         */
        fun synchronizeHourAndMinuteOfDay(cal: Calendar, target: Date): Date {
            val hour = cal.get(Calendar.HOUR_OF_DAY)
            val minute = cal.get(Calendar.MINUTE)
            cal.setTime(target)
            cal.set(Calendar.HOUR_OF_DAY, hour)
            cal.set(Calendar.MINUTE, minute)
            return cal.getTime()
        }

        /**
         * Keeps the day and the seconds of dateWithNoHours and takes hour and minute from
         * dateWithHours. Midnight of 5 March plus a reminder time of 08:30 gives 5 March 08:30.
         */
        fun synchronizeHourAndMinuteOfDay(dateWithNoHours: Date, dateWithHours: Date): Date {
            val cal = Calendar.getInstance()
            cal.setTime(dateWithHours)
            val hour = cal.get(Calendar.HOUR_OF_DAY)
            val minute = cal.get(Calendar.MINUTE)

            cal.setTime(dateWithNoHours)
            cal.set(Calendar.HOUR_OF_DAY, hour)
            cal.set(Calendar.MINUTE, minute)
            return cal.time
        }

        /**
         * Setting DAY_OF_WEEK keeps the week, so the result can land before the input. With
         * Sunday-first weeks, Wednesday 6 March 2024 with a Monday source gives Monday 4 March.
         * The time of day of dateWithNoDayOfWeek is kept.
         */
        fun synchronizeDayOfWeek(dateWithNoDayOfWeek: Date, dateWithDayOfWeek: Date): Date {
            val cal = Calendar.getInstance()
            cal.setTime(dateWithDayOfWeek)
            val day = cal.get(Calendar.DAY_OF_WEEK)

            cal.setTime(dateWithNoDayOfWeek)
            cal.set(Calendar.DAY_OF_WEEK, day)

            return cal.time
        }

        /**
         * Copies the day of the month. A default lenient calendar rolls an out-of-range day
         * forward, so the 31st applied to an April date becomes 1 May.
         */
        fun synchronizeDayOfMonth(dateWithNoDayOfMonth: Date, dateWithDayOfMonth: Date): Date {
            val cal = Calendar.getInstance()
            cal.setTime(dateWithDayOfMonth)
            val dayOfMonth = cal.get(Calendar.DAY_OF_MONTH)

            cal.setTime(dateWithNoDayOfMonth)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            return cal.time
        }

        /**
         * Works on the caller's calendar instead of a new one. That calendar is left at the
         * result.
         */
        fun addDaysToDate(cal: GregorianCalendar, date: Date, days: Int): Date {
            return addUnitToDate(cal, date, GregorianCalendar.DATE, days)
        }

        fun addSecondsToDate(date: Date, seconds: Int): Date {
            return addUnitToDate(date, GregorianCalendar.SECOND, seconds)
        }

        fun addHoursToDate(date: Date, hours: Int): Date {
            return addUnitToDate(date, GregorianCalendar.HOUR, hours)
        }

        fun addMinutesToDate(date: Date, minutes: Int): Date {
            return addUnitToDate(date, GregorianCalendar.MINUTE, minutes)
        }

        fun addMonthsToDate(date: Date, months: Int): Date {
            return addUnitToDate(date, GregorianCalendar.MONTH, months)
        }

        fun addYearsToDate(date: Date, years: Int): Date {
            return addUnitToDate(date, GregorianCalendar.YEAR, years)
        }

        fun addYearsToDate(cal: GregorianCalendar, date: Date, years: Int): Date {
            return addUnitToDate(cal, date, GregorianCalendar.YEAR, years)
        }

        /**
         * Shared by the overloads that take a calendar. The given calendar is moved to date and
         * then advanced, so it is left at the result.
         */
        fun addUnitToDate(gregorianCalendar: GregorianCalendar, date: Date, field: Int, value: Int): Date {
            gregorianCalendar.setTime(date)
            gregorianCalendar.add(field, value)
            return gregorianCalendar.getTime()
        }

        /**
         * Calendar.add carries overflow into larger fields and clamps the day. 31 January 2024
         * plus one MONTH gives 29 February 2024, and a negative value moves backward.
         */
        fun addUnitToDate(date: Date, field: Int, value: Int): Date {
            val cal = GregorianCalendar()
            cal.setTime(date)
            cal.add(field, value)
            return cal.getTime()
        }

        /**
         * Local midnight of tomorrow, built from getTodayDate, so comparing with before() accepts
         * every moment of today.
         */
        fun getTomorrowDate(): Date {
            val todayDate = getTodayDate()
            val calendar = GregorianCalendar()
            calendar.setTime(todayDate)
            calendar.add(GregorianCalendar.DAY_OF_MONTH, 1)
            return calendar.getTime()
        }

        /**
         * Midnight of the first day of the current week, with the first day taken from the locale.
         * With Sunday-first weeks, Wednesday 6 March 2024 gives Sunday 3 March.
         */
        fun getFirstDateOfWeek(): Date {
            val todayDate = getTodayDate()

            val calendar = GregorianCalendar()
            calendar.setTime(todayDate)
            calendar.set(GregorianCalendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
            return calendar.getTime()
        }


        /**
         * Same as getFirstDateOfWeek, for any date. The result is midnight, which is what
         * binarySearchForWeek needs to match a week's first day exactly.
         */
        fun getFirstDateOfWeekFrom(date: Date): Date {
            val dateFrom = getDateFrom(date)

            val calendar = GregorianCalendar()
            calendar.setTime(dateFrom)
            calendar.set(GregorianCalendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
            return calendar.getTime()
        }

        /**
         * Steps for 10 March: add a month to get 10 April; day 0 rolls back to 31 March; minus one
         * day gives 30 March; then it moves to the first weekday of the week holding 30 March, at
         * midnight.
         */
        fun getLastDateOfWeekFrom(date: Date): Date {
            val calendar = GregorianCalendar()
            val dateFrom = getDateFrom(date)
            calendar.setTime(dateFrom)
            calendar.add(GregorianCalendar.MONTH, 1)
            calendar.set(GregorianCalendar.DAY_OF_MONTH, 0)
            calendar.add(GregorianCalendar.DAY_OF_MONTH, -1)
            calendar.set(GregorianCalendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
            return calendar.getTime()
        }

        /**
         * Runs the same steps as getLastDateOfWeekFrom on a midnight copy of date.
         * getLastDateOfWeekFromWeekdayOfYear uses it as its starting point.
         */
        fun getLastDateOfWeekFromForYear(date: Date): Date {
            val calendar = GregorianCalendar()
            val dateFrom = getDateFrom(date)
            calendar.setTime(dateFrom)
            calendar.add(GregorianCalendar.MONTH, 1)
            calendar.set(GregorianCalendar.DAY_OF_MONTH, 0)
            calendar.add(GregorianCalendar.DAY_OF_MONTH, -1)
            calendar.set(GregorianCalendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
            return calendar.getTime()
        }

        /**
         * Starts from the week found by getLastDateOfWeekFrom and moves within that same week to
         * the given Calendar weekday.
         */
        fun getLastDateOfWeekFromWeekday(date: Date, weekday: Int): Date {
            val calendar = GregorianCalendar()
            calendar.setTime( getLastDateOfWeekFrom(date) )
            calendar.set(GregorianCalendar.DAY_OF_WEEK, weekday)
            return calendar.getTime()
        }

        /**
         * The weekday is set on a midnight copy of the getLastDateOfWeekFromForYear result. It is
         * then compared against the month of the original date.
         */
        fun getLastDateOfWeekFromWeekdayOfYear(date: Date, weekday: Int): Date {

            val cal = Calendar.getInstance()
            val date2 = getLastDateOfWeekFromForYear(date)
            val calendar = GregorianCalendar()
            calendar.setTime(date2)
            cal.setTime(date2)
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            cal.set(GregorianCalendar.DAY_OF_WEEK, weekday)

            val cal2 = Calendar.getInstance()
            cal2.setTime(date)

            if (cal.get(Calendar.MONTH) != cal2.get(Calendar.MONTH)) {
                // the weekday fell outside the month of date, so step back one week
                cal.add(Calendar.DATE, -7)
                // After stepping back seven days the calendar first goes to the week's first day,
                // then to the weekday, so the result stays inside the earlier week.
                cal.set(GregorianCalendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
                cal.set(GregorianCalendar.DAY_OF_WEEK, weekday)
            }

            return cal.getTime()
        }

        fun nowWithNoSeconds(): Date {//this will ensure that the seconds was 00
            val gregorianCalendar = GregorianCalendar()
            val date = Date()
            gregorianCalendar.setTime(date)
            gregorianCalendar.set(GregorianCalendar.SECOND, 0)
            gregorianCalendar.set(GregorianCalendar.MILLISECOND, 0)
            return gregorianCalendar.getTime()
        }

        /**
         * So if times are in the same day
         */
        fun areSameDay(date1: Date, date2: Date): Boolean {
            val midnight1 = midnight(date1)
            val midnight2 = midnight(date2)
            return midnight1.compareTo(midnight2) == 0
        }

        /**
         * Same-day test through year and day-of-year fields. It gives the same answer as
         * areSameDay without building midnight dates.
         */
        fun areEqual(date1: Date, date2: Date): Boolean {
            val calendar1 = Calendar.getInstance()
            val calendar2 = Calendar.getInstance()
            calendar1.setTime(date1)
            calendar2.setTime(date2)
            return if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                    && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)) {
                true
            } else false
        }

        fun areSameMonth(date1: Date, date2: Date): Boolean {
            val firstDateOfMonth1 = getFirstDateOfMonthFrom(date1)
            val firstDateOfMonth2 = getFirstDateOfMonthFrom(date2)

            return firstDateOfMonth1.compareTo(firstDateOfMonth2) == 0
        }

        /**
         * Midnight of the first day of next week; the first weekday comes from the locale.
         */
        fun getFirstDateOfNextWeek(): Date {
            val firstDateOfWeek = getFirstDateOfWeek()

            val calendar = GregorianCalendar()
            calendar.setTime(firstDateOfWeek)
            calendar.add(GregorianCalendar.WEEK_OF_YEAR, 1)

            return calendar.getTime()
        }

        /**
         * Like getFirstDateOfNextWeek, counted from the week that holds date.
         */
        fun getFirstDateOfNextWeekFrom(date: Date): Date {
            val firstDateOfWeek = getFirstDateOfWeekFrom(date)

            val calendar = GregorianCalendar()
            calendar.setTime(firstDateOfWeek)
            calendar.add(GregorianCalendar.WEEK_OF_YEAR, 1)

            return calendar.getTime()
        }

        /**
         * Midnight of the 1st of the current month, because it starts from getTodayDate.
         */
        fun getFirstDateOfMonth(): Date {
            val todayDate = getTodayDate()

            val calendar = GregorianCalendar()
            calendar.setTime(todayDate)
            calendar.set(GregorianCalendar.DAY_OF_MONTH, 1)
            return calendar.getTime()
        }

        /**
         * The first day of next month minus one day, so the result is midnight of the last day of
         * this month: 29 February in 2024.
         */
        fun getLastDateOfMonth(): Date {
            val calendar = GregorianCalendar()
            calendar.setTime(getFirstDateOfNextMonth())
            calendar.add(GregorianCalendar.DAY_OF_MONTH, -1)
            return calendar.getTime()
        }

        /**
         * Going to day 1 before adding a month avoids clamping. From 31 January the steps give 1
         * January, 1 February, then 31 January. Adding a month to 31 January first would give 29
         * February, and minus one day would give 28 February.
         */
        fun getLastDateOfMonthFor(date: Date): Date {
            val calendar = GregorianCalendar()
            calendar.setTime(date)
            //we first set the calendar to the first day of this date
            calendar.set(GregorianCalendar.DAY_OF_MONTH, 1)
            //we then add 1 to month and find that date
            calendar.add(GregorianCalendar.MONTH, 1)
            //then we remove 1 day to this date
            calendar.add(GregorianCalendar.DAY_OF_MONTH, -1)
            return calendar.getTime()
        }

        /**
         * Only the day of the month changes, so the time of day of date is kept.
         * getFirstDateOfMonth, by contrast, starts from today's midnight.
         */
        fun getFirstDateOfMonthFrom(date: Date): Date {
            val calendar = Calendar.getInstance()
            calendar.setTime(date)
            calendar.set(Calendar.DATE, 1)
            return calendar.getTime()
        }

        /**
         * Midnight of the 1st of next month. Adding a MONTH to the 1st never clamps.
         */
        fun getFirstDateOfNextMonth(): Date {
            val firstDateOfMonth = getFirstDateOfMonth()

            val calendar = GregorianCalendar()
            calendar.setTime(firstDateOfMonth)
            calendar.add(GregorianCalendar.MONTH, 1)

            return calendar.getTime()
        }

        /**
         * Like getFirstDateOfNextMonth for any date. The time of day of date is kept.
         */
        fun getFirstDateOfNextMonthFrom(date: Date): Date {
            val firstDateOfMonth = getFirstDateOfMonthFrom(date)

            val calendar = GregorianCalendar()
            calendar.setTime(firstDateOfMonth)
            calendar.add(GregorianCalendar.MONTH, 1)

            return calendar.getTime()
        }

        /**
         * Zero-based Calendar month, so March gives 2.
         */
        fun getMonth(date: Date): Int {
            val calendar = GregorianCalendar()
            calendar.setTime(date)
            return calendar.get(GregorianCalendar.MONTH)
        }

        /**
         * The first day of the month is 1
         */
        fun getDay(date: Date): Int {
            val calendar = GregorianCalendar()
            calendar.setTime(date)
            return calendar.get(GregorianCalendar.DATE)
        }

        fun getYear(date: Date): Int {
            val calendar = GregorianCalendar()
            calendar.setTime(date)
            return calendar.get(GregorianCalendar.YEAR)
        }

        fun getTodayDate(): Date {//this will return todayDate with time info of 00:00:00:000
            val gregorianCalendar = GregorianCalendar()

            val date = Date()
            gregorianCalendar.setTime(date)

            gregorianCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0)
            gregorianCalendar.set(GregorianCalendar.MINUTE, 0)
            gregorianCalendar.set(GregorianCalendar.SECOND, 0)
            gregorianCalendar.set(GregorianCalendar.MILLISECOND, 0)

            return gregorianCalendar.getTime()
        }

        fun getDateFrom(date: Date): Date {//this will return the given date with time info of 00:00:00:000
            val gregorianCalendar = GregorianCalendar()

            gregorianCalendar.setTime(date)
            gregorianCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0)
            gregorianCalendar.set(GregorianCalendar.MINUTE, 0)
            gregorianCalendar.set(GregorianCalendar.SECOND, 0)
            gregorianCalendar.set(GregorianCalendar.MILLISECOND, 0)

            return gregorianCalendar.getTime()
        }

        /**
         * Sets the week of the year and the weekday in startDate's year. Week numbering and the
         * first weekday follow the locale, and the time of day of startDate is kept.
         */
        fun getDateFrom(startDate: Date, weekNumber: Int, weekday: Int): Date {
            val gregorianCalendar = GregorianCalendar()
            gregorianCalendar.setTime(startDate)

            gregorianCalendar.set(GregorianCalendar.WEEK_OF_YEAR, weekNumber)
            gregorianCalendar.set(GregorianCalendar.DAY_OF_WEEK, weekday)

            return gregorianCalendar.getTime()
        }

        /**
         * Sets the zone on the shared queryDateFormat, which changes the output of
         * convertToDateString and the parsing of parseDate for every later call.
         */
        fun initQueryDateFormat(utcTimeZone: TimeZone) {
            queryDateFormat.setTimeZone(utcTimeZone)
        }

        fun convertToDateString(date: Date): String {
            // The pattern's "Z" is literal text; CouchbaseManager.initObjectMapper gives the
            // formatter the UTC zone the store writes its dates in. It is shared by every caller.
            return queryDateFormat.format(date)
        }

        /**
         * Returns an English ordinal suffix wrapped in HTML sup tags. 11, 12 and 13 get "th", and
         * otherwise the last digit decides: 1 gives "st", 22 gives "nd", 23 gives "rd", 24 gives
         * "th".
         */
        fun getDayNumberSuffic(day: Int): String {
            if (day >= 11 && day <= 13) {
                return "<sup>th</sup>"
            }
            when (day % 10) {
                1 -> return "<sup>st</sup>"
                2 -> return "<sup>nd</sup>"
                3 -> return "<sup>rd</sup>"
                else -> return "<sup>th</sup>"
            }
        }

        /**
         * The context must be an Activity; any other Context fails the cast with
         * ClassCastException. The same holds for getScreenWidth.
         */
        fun getScreenHeight(context: Context): Int {
            val displaymetrics = DisplayMetrics()
            (context as android.app.Activity).windowManager.defaultDisplay.getMetrics(displaymetrics)
            return displaymetrics.heightPixels
        }

        fun getScreenWidth(context: Context): Int {
            val displaymetrics = DisplayMetrics()
            (context as android.app.Activity).windowManager.defaultDisplay.getMetrics(displaymetrics)
            return displaymetrics.widthPixels
        }

        /**
         * Looks up the platform dimension named status_bar_height. getIdentifier returns 0 when it
         * is absent, and the height is then 0.
         */
        fun getStatusBarHeight(context: Context): Int {
            var height = 0
            val res = context.getResources()
            val resourceId = res.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                height = res.getDimensionPixelSize(resourceId)
            }
            return height
        }

        fun setPic(mImageView: ImageView, mCurrentPhotoPath: String) {
                  /* There isn't enough memory to open up more than a few camera photos,
   so pre-scale the target bitmap into which the file is decoded */

            // Get the dimensions of the View
            val targetW = mImageView.width
            val targetH = mImageView.height

            // Get the dimensions of the bitmap
            val bmOptions = BitmapFactory.Options()
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
            // size of a large photo is known before the real decode.
            bmOptions.inJustDecodeBounds = true
            BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions)

            val photoW = bmOptions.outWidth
            val photoH = bmOptions.outHeight

            // Determine how much to scale down the image
            val scaleFactor = Math.min(photoW / targetW, photoH / targetH)

            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false
            // A 4000x3000 photo into a 1000x1000 view gives min(4, 3) = 3. BitmapFactory rounds
            // inSampleSize down to a power of two, so it decodes at half size, 2000x1500.
            bmOptions.inSampleSize = scaleFactor
            bmOptions.inPurgeable = true

            val bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions)
            mImageView.setImageBitmap(bitmap)
        }

        /**
         * Builds and shows a dialog with a single OK button that only dismisses it.
         */
        fun alertOk(context: Context, title: String, message: String) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            builder.create().show()
        }

        /**
         * Copies src over dst through file channels starting at position 0. The finally block
         * closes both channels even when the transfer throws. IOException from opening or copying
         * reaches the caller.
         */
        @Throws(IOException::class)
        fun copyFile(src: File, dst: File) {
            val inChannel: FileChannel? = FileInputStream(src).channel
            val outChannel: FileChannel? = FileOutputStream(dst).channel
            try {
                inChannel!!.transferTo(0, inChannel.size(), outChannel)
            } finally {
                inChannel?.close()
                outChannel?.close()
            }
        }

        /**
         * Counts whole months by calendar, then days, hours and minutes from the remaining
         * milliseconds, and reports only the largest unit. Now 20 March 10:00 with past 3 February
         * 08:00 gives 1 month, then 17 days, 2 hours, 0 minutes, and the result "1 month ".
         */
        fun getTimeSinceString(pastTime: Date): String {

            var numMonths = getNumMonthsBetweenTwoDates(nowWithNoSeconds(), pastTime)

            val nowCal: Calendar = GregorianCalendar()
            val pastCal: Calendar = GregorianCalendar()
            pastCal.time = pastTime
            nowCal.time = nowWithNoSeconds()

            // With past 31 January 10:00 and now 1 February 09:00, one month is counted first.
            // That moves past to 29 February, which lies after now, so the count drops to 0 and
            // the result becomes "23 hours ".
            pastCal.add(Calendar.MONTH, numMonths)
            // A month boundary crossed less than a whole month ago (the 31st to the 1st) is not
            // counted as a month.
            if (pastCal.after(nowCal)) { numMonths--; pastCal.time = pastTime; pastCal.add(Calendar.MONTH, numMonths) }

            // 86,400,000 ms per day, and integer division drops the part-day, so 17 days and 2
            // hours gives 17.
            val numDays = ((nowCal.timeInMillis - pastCal.timeInMillis) / (1000 * 60 * 60 * 24)).toInt()

            // pastCal is moved forward by the counted days so that the hour count below covers
            // only what is left, and likewise for minutes.
            pastCal.add(Calendar.DAY_OF_YEAR, numDays) //fast forward days

            // 3,600,000 ms per hour; the minutes count then uses 60,000 ms on whatever remains
            // after the hours.
            val numHours = ((nowCal.timeInMillis - pastCal.timeInMillis) / (1000 * 60 * 60)).toInt()

            pastCal.add(Calendar.HOUR_OF_DAY, numHours) //fast forward hours

            val numMinutes = ((nowCal.timeInMillis - pastCal.timeInMillis) / (1000 * 60)).toInt()


            // Years and leftover months come from the month count, so 14 months gives 1 year and 2
            // months. Weeks are whole weeks of the day count.
            val numYears = numMonths / 12

            val numWeeks = numDays / 7

            val remainingMonths = numMonths % 12

            // The first matching unit wins. Every unit after the year case keeps a trailing space,
            // for example "3 weeks " or "1 day ". The year case gives "1 year 2 months" or, with
            // no leftover months, "2 years ".
            return when {
                numMonths > 11 -> {
                    numYears.toString() + " year" +
                    (if (numYears > 1) "s " else " ") +
                    (if (remainingMonths > 0) (if (remainingMonths > 1) (remainingMonths.toString() + " months") else (remainingMonths.toString() + " month")) else "")
                            .toString()
                }
                numMonths > 0 -> {
                    numMonths.toString() + " month" +
                    (if (numMonths > 1) "s " else " ")
                }
                numDays > 6 -> {
                    numWeeks.toString() + " week" +
                    (if (numWeeks > 1) "s " else " ")
                }
                numDays > 0 -> {
                    numDays.toString() + " day" +
                    (if (numDays > 1) "s " else " ")
                }
                numHours > 0 -> {
                    numHours.toString() + " hour" +
                    (if (numHours > 1) "s " else " ")
                }
                numMinutes >= 0 -> {
                    numMinutes.toString() + " minute" +
                    (if (numMinutes > 1) "s " else " ")
                }
                else
                -> {
                    "0 minutes"
                }

            }
        }


        /**
         * Counts month boundaries by calendar fields only, ignoring the day. November 2022 to
         * February 2024 gives 12 - 10 + 12 + 1 = 15, and 31 January to 1 February gives 1. When
         * earlierDate is later the result is negative.
         */
        fun getNumMonthsBetweenTwoDates(laterDate: Date, earlierDate:Date): Int{
            val cal1 : Calendar = GregorianCalendar()
            val cal2 : Calendar = GregorianCalendar()
            cal1.time = laterDate
            cal2.time = earlierDate

            val diffYears = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR)

            val numMonths: Int = if (diffYears == 1) { //one calendar year apart
                12 - cal2.get(Calendar.MONTH) + cal1.get(Calendar.MONTH)
            } else if (diffYears == 0) // same calendar year
                cal1.get(Calendar.MONTH) - cal2.get(Calendar.MONTH)
            else { //two or more years
                12 - cal2.get(Calendar.MONTH) + (
                        12 * (diffYears - 1)) + cal1.get(Calendar.MONTH)
            }

            return numMonths
        }

        /**
         * Dates exclusive
         */
        fun getNumDaysBetweenTwoDatesExclusive(laterDate: Date, earlierDate:Date): Long {
            val date1 = SLUtils.midnight(laterDate).time
            val date2 = SLUtils.midnight(earlierDate).time

            // Both ends are local midnights and the difference is rounded, so a 23- or 25-hour day
            // around a clock change still counts as one day. 1 March to 4 March gives 3, and the
            // abs makes the order of the two dates irrelevant.
            return Math.abs(Math.round((date1 - date2).toDouble() / 86400000L))
        }

        /**
         * Dates inclusive
         */
        fun getNumDaysBetweenTwoDatesInclusive(laterDate: Date, earlierDate:Date): Long {
            val date1 = endOfDay(laterDate).time
            val date2 = midnight(earlierDate).time

            // The later date is taken at 23:59:59.999 and the earlier at midnight, so 1 March to 4
            // March is 3 days 23:59:59.999, which rounds to 4. The same date on both sides gives
            // 1.
            return Math.abs(Math.round((date1 - date2).toDouble() / 86400000L))
        }

        /**
         * Whole weeks between the two dates
         */
        fun getNumWeeksBetweenTwoDates(laterDate: Date, earlierDate:Date): Long {
            val date1 = laterDate.time
            val date2 = earlierDate.time

            // 604,800,000 ms per week, and integer division drops the remainder, so 20 days gives
            // 2. The result is negative when laterDate is actually earlier, and time of day
            // counts.
            return (date1 - date2) / 604800000L
        }


        /**
         * Matches the whole text against Android's built-in email address pattern.
         */
        fun isEmailValid(email: CharSequence): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }


        /**
         * Multiplies by the display density: 16 dp at density 2.0 gives 32 px.
         */
        fun convertDpToPixel(dp: Float, context: Context): Float {
            val resources = context.resources
            val metrics = resources.displayMetrics
            return dp * metrics.density
        }

        /**
         * Takes the decor view's drawing cache and crops off the top rows down to the visible
         * frame's top, which is the status bar height. The width and the remaining height come
         * from the display size, and the cache is destroyed after the crop is made.
         */
        fun takeScreenShot(activity: Activity): Bitmap {
            val view = activity.window.decorView
            view.isDrawingCacheEnabled = true
            view.buildDrawingCache()
            val b1 = view.drawingCache
            val frame = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(frame)
            val statusBarHeight = frame.top
            val size = Point()
            activity.windowManager.defaultDisplay.getSize(size)
            val b = Bitmap.createBitmap(b1, 0, statusBarHeight, size.x, size.y - statusBarHeight)
            view.destroyDrawingCache()
            return b
        }

        /**
         * Uses the legacy activeNetworkInfo. No active network gives false, and a CONNECTING state
         * already counts as available.
         */
        fun isNetworkConnectionAvailable(context: Context): Boolean {
            val cm = context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val manager = cm.activeNetworkInfo
            if (manager != null) {
                val state = manager.state
                return if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {
                    true
                } else false
            }
            return false
        }

        /**
         * Maps null to 0; any other value is returned unchanged.
         */
        fun parseInt(value: Int?): Int {
            value?: return 0
            return value
        }

        /**
         * A new default-locale formatter each call, for example "03/05/24, 3:05 PM".
         */
        fun todoDueDate(date: Date): String {
            return SimpleDateFormat("MM/dd/yy, h:mm a", Locale.getDefault()).format(date)
        }

        /**
         * intervalType indexes AppConstants.displayReminderTypes. Out-of-range or negative types
         * give the empty string. Interval 15 with type 2 gives "15 " followed by that table's
         * entry at index 2.
         */
        @SuppressLint("DefaultLocale")
        fun generateReminderDisplayText(interval: Int, intervalType: Int): String {

            val maxIntervals = AppConstants.displayReminderTypes.size

            return if (intervalType >= 0 && maxIntervals > intervalType)
                getLeftDisplayReminderString(interval, intervalType) + AppConstants.displayReminderTypes[intervalType]
            else ""
        }

        /**
         * Types 0 and 1 have no count in front of their label. Every other type gets the interval
         * and a space.
         */
        private fun getLeftDisplayReminderString(interval: Int, intervalType: Int): String {
            return if(intervalType != 0 && intervalType != 1) "$interval " else ""
        }

        /**
         * Draws a filled rounded rectangle as a mask, then draws the bitmap with SRC_IN, so only
         * pixels inside the rectangle survive. Corner radii are 2% of width and of height: a
         * 500x400 bitmap gets 10 by 8. A null bitmap gives null.
         */
        fun makeRoundedRect(bm: Bitmap?): Bitmap? {
            if (bm != null) {
                val bmOut = Bitmap.createBitmap(bm.width, bm.height, Bitmap.Config.ARGB_8888)
                val roundedRectPaint = buildRoundedRectPaintObj()
                val canvas = Canvas(bmOut)
                val bitmapPaint = Paint()
                val cornerRadius = bm.width * 0.02f  //This defines corner radius in percentage
                canvas.drawRoundRect(0f, 0f, bm.width.toFloat(), bm.height.toFloat(), cornerRadius, bm.height * 0.02f, roundedRectPaint)
                // SRC_IN keeps the bitmap's pixels only where the mask already has alpha. The
                // mask's red colour never shows in the output.
                bitmapPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                canvas.drawBitmap(bm, 0f, 0f, bitmapPaint)
                return bmOut
            }

            return null
        }

        /**
         * SRC mode with an opaque fill writes full alpha inside the rectangle, which is all the
         * later SRC_IN pass reads.
         */
        private fun buildRoundedRectPaintObj(): Paint {
            val roundedRectPaint = Paint()
            roundedRectPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
            roundedRectPaint.color = Color.RED
            roundedRectPaint.style = Paint.Style.FILL
            roundedRectPaint.isAntiAlias = true
            return roundedRectPaint
        }

        /**
         * Copies the bitmap, then erases a thick ring with a CLEAR stroke, leaving a centred disc.
         * A null bitmap gives null.
         */
        fun makeRoundedBitmap(bitmap: Bitmap?): Bitmap? {
            if (bitmap != null) {
                val bitmapWidth = bitmap.width.toFloat()
                val bitmapHeight = bitmap.height.toFloat()

                val conf = Bitmap.Config.ARGB_8888
                val roundedBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, conf)

                val paint = buildRoundedPaintObject(bitmapWidth, bitmapHeight)

                val canvas = Canvas(roundedBitmap)

                canvas.drawBitmap(bitmap, 0f, 0f, null)

                // For a 100x100 bitmap the stroke is 141.42 - 100 = 41.42, so the radius is (100 +
                // 41.42) / 2 = 70.71, divided by 1.02 gives 69.32. The stroke spans about 48.6 to
                // 90.0 from the centre, which clears everything beyond the disc, corners included.
                val radius = (Math.min(bitmapWidth, bitmapHeight) + paint.strokeWidth) / 2f

                val offsetByTenPercent = 1.02f  //Scales the radius down by 2%

                canvas.drawCircle(bitmapWidth / 2f, bitmapHeight / 2f, radius / offsetByTenPercent, paint)

                return roundedBitmap
            }

            return null
        }

        /**
         * CLEAR makes every pixel under the stroke transparent, so the white colour has no effect.
         * The width comes from calculateStrokeWidth.
         */
        private fun buildRoundedPaintObject(bitmapWidth: Float, bitmapHeight: Float): Paint {
            val paint = Paint()
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

            paint.color = Color.WHITE
            paint.strokeWidth = calculateStrokeWidth(bitmapWidth, bitmapHeight)
            paint.style = Paint.Style.STROKE
            paint.isAntiAlias = true
            return paint
        }

        /**
         * The diagonal of a square of the shorter side, minus that side: 141.42 - 100 = 41.42 for
         * a side of 100.
         */
        private fun calculateStrokeWidth(bitmapWidth: Float, bitmapHeight: Float): Float {
            val minSide = Math.min(bitmapWidth, bitmapHeight)
            return Math.sqrt(squared(minSide) + squared(minSide)).toFloat() - minSide
        }

        fun cancelReminderNotification(context: Context, requestCode: Int) {
            val intent =  Intent(context, ReminderNotificationBroadcastReceiver::class.java)

            // FLAG_NO_CREATE returns null when no matching alarm intent exists, so there is
            // nothing to cancel. requestCode must equal the reminderId.hashCode() used when
            // setting it, and FLAG_ONE_SHOT the flag it was set with, or nothing matches.
            val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_ONE_SHOT)

            // AlarmManager.cancel removes every alarm whose intent matches this PendingIntent.
            if (pendingIntent != null) {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.cancel(pendingIntent)
            }
        }

        /**
         * Schedules an exact wall-clock alarm that wakes the device and broadcasts to
         * ReminderNotificationBroadcastReceiver with the bundle attached. reminderId.hashCode() is
         * the request code, which cancelReminderNotification must reproduce. Setting an alarm with
         * a PendingIntent equal to one already set replaces the earlier alarm.
         */
        @SuppressLint("NewApi")
        fun setReminderNotification(context: Context, reminderId: String, fireDate: Long, bundle: Bundle) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val intent =  Intent(context, ReminderNotificationBroadcastReceiver::class.java)
            intent.putExtra("NOTIFICATION_BUNDLE_KEY", bundle)

            val pendingIntent = PendingIntent.getBroadcast(context, reminderId.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT)

            when {
                // From Marshmallow onward setExactAndAllowWhileIdle lets the alarm fire while the
                // device is in Doze; older versions use setExact.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireDate, pendingIntent)
                else -> alarmManager.setExact(AlarmManager.RTC_WAKEUP, fireDate, pendingIntent)
            }
        }

        /**
         * Type 0 means no notification, type 1 fires at the date itself, and types 2 to 5 fire
         * interval minutes, hours, days or weeks earlier. Interval 30 with type 2 gives date minus
         * 1,800,000 ms. The Long conversion comes before the multiplications, so large intervals
         * don't overflow Int.
         */
        fun reminderNotificationOffsetTime(interval: Int, intervalType: Int, date: Date): Long {
            val offsetTime: Long =  when(intervalType) {
                0 -> {
                    -1L
                }
                1  ->  date.time
                2 -> date.time - interval.toLong() * 60 * 1000
                3 -> date.time - interval.toLong() * 60 * 60 * 1000
                4 -> date.time - interval.toLong() * 24 * 60 * 60 * 1000
                5 -> date.time - interval.toLong() * 7 * 24 * 60 * 60 * 1000
                else -> -1L
            }

            // A time already past, and the -1 of type 0 or unknown types, all return -1, so
            // callers only need to test for -1.
            if(offsetTime < Date().time)
                return -1L
            else
                return offsetTime
        }

        /**
         * Builds seven-day CalendarModelWeek rows starting at start. It also returns the index of
         * the row two weeks before the week that holds dateForStartPosition. start should be the
         * first day of a week, which generateStartAndEndDateForCalendar supplies, because
         * binarySearchForWeek later matches rows by their first day.
         */
        fun generateCalendarMonthWeekListInclusiveAndCurrentWeekPosition(start:Date, end: Date,
                                                                         dateForStartPosition: Date): Pair<List<CalendarModelWeek>, Int> {
            val calendarList = ArrayList<CalendarModelWeek>()
            val today = midnight(Date())
            val positionDate = midnight(dateForStartPosition)
            val date1 = midnight(start)
            var date2 = midnight(end)

            var currentWeekPosition = 0

            //For the calendar loop set up
            val calCalendar = getCalendarInstance(date1)

            // Each week consumes seven days before the test is made again, so the last row can
            // reach up to six days past end. A week that would begin exactly on end is not added.
            while (calCalendar.time < date2) {
                val modelWeek = CalendarModelWeek()

                for(j: Int in 0 until 7) {
                    val singleModelDay = CalendarModelDay()

                    singleModelDay.date = calCalendar.time

                    val dayNumString = getDay(calCalendar).toString()

                    singleModelDay.dayString = dayNumString

                    // today is a local midnight, so the day's date matches it only when the
                    // calendar also sits at midnight.
                    if(singleModelDay.date == today) {
                        singleModelDay.isToday = true
                        modelWeek.containsToday = true
                    }

                    if(isYesterday(singleModelDay.date)) {
                        singleModelDay.isYesterday = true
                    }

                    // The string from getDay is compared with 1 and 15: the day labelled 1 carries
                    // the short month name, and the week holding the day labelled 15 carries the
                    // full month and year as its row title.
                    if (dayNumString.toInt() == 1) {
                        singleModelDay.monthString = SLUtils.monthFormat.format(singleModelDay.date)
                    }

                    if (dayNumString.toInt() == 15) {
                        modelWeek.monthRowString = SLUtils.fullMonthYearFormat.format(singleModelDay.date)
                    }

                    // calendarList.size is the index the current week will get, so a match in week
                    // 10 stores 8. A match in week 0 or 1 stores -2 or -1. Because 0 is also the
                    // "not found yet" value, a match in week 2 lets the search continue, but no
                    // later day can equal the same date.
                    if(currentWeekPosition == 0) {
                        if(calCalendar.time == positionDate)
                            currentWeekPosition = calendarList.size - 2 //two weeks before the position week, hard coded
                    }

                    modelWeek.calendarModelDayList.add(singleModelDay)

                    //add one day
                    calCalendar.add(Calendar.DATE, 1)
                }

                calendarList.add(modelWeek)
            }

            return Pair(calendarList, currentWeekPosition)
        }

        /**
         * Builds one CalendarListModel per day from start to end inclusive. The end is cut off at
         * today, and a start after today returns an empty list. Today and yesterday are labelled
         * "Today, Mar 5" and "Yesterday, Mar 4"; other days use the "EEE, MMM d" form.
         */
        fun generateCalendarListModelListInclusive(start: Date, end:Date): List<CalendarListModel> {
            val calendarList = mutableListOf<CalendarListModel>()
            val today = midnight(Date())
            val yesterday = addDaysToDate(today, -1)
            val date1 = midnight(start)
            var date2 = midnight(end)

            //For the calendar loop set up
            val calCalendar = getCalendarInstance(date1)

            if(today < date1)
                return calendarList

            // Limiting date2 to today means the list never shows future days.
            if (today < date2) {
                date2 = today
            }

            while (calCalendar.time <= date2 ) {
                val singleModel = CalendarListModel()

                singleModel.date = calCalendar.time

                // Comparing millisecond values works because today, yesterday and every generated
                // day are all local midnights.
                if(singleModel.date.time == today.time)
                    singleModel.dateString = "Today, " + monthDayFormat.format(singleModel.date) else
                    if(singleModel.date.time == yesterday.time)
                        singleModel.dateString = "Yesterday, " + monthDayFormat.format(singleModel.date)  else
                            singleModel.dateString = dateFormat4.format(singleModel.date)

                //add one day
                calCalendar.add(Calendar.DATE, 1)

                calendarList.add(singleModel)
            }

            return calendarList
        }

        /**
         * Hashes the string's bytes in the platform default charset and renders each byte as two
         * hex digits. The uppercase hex is then lowercased, so the result is 32 lowercase
         * characters.
         */
        fun generateMD5(input: String): String {
            val md = MessageDigest.getInstance("MD5")
            return md.digest(input.toByteArray()).map { String.format("%02X", it) }
                .joinToString(separator = "") { it }.toLowerCase()
        }

        /**
         * An empty key or one that does not parse as yyyyMMdd gives null instead of throwing.
         */
        fun parseDateFromDateKey(key: String): Date? {
            if (key == "") return null

            return try {
                dateKeyFormat.parse(key)
            } catch (e: Exception) {
                null
            }

        }

        /**
         * Uses the shared queryDateFormat, so the result depends on the zone set through
         * initQueryDateFormat. Null, empty or unparseable text gives null.
         */
        fun parseDate(key: String?): Date? {
            if (key == null || key == "") return null

            return try {
                queryDateFormat.parse(key)
            } catch (e: Exception) {
                null
            }

        }

        /**
         * Maps a ReminderRepeat ordinal to its enum name; Never, and any ordinal not listed, give
         * "No Repeat".
         */
        fun stringFromRepeatType(repeatType: Int): String {
            var result = "No Repeat"
            if (repeatType != AppConstants.ReminderRepeat.Never.ordinal) {
                if (repeatType == AppConstants.ReminderRepeat.Daily.ordinal) {
                    result = AppConstants.ReminderRepeat.Daily.name
                } else if (repeatType == AppConstants.ReminderRepeat.Weekly.ordinal) {
                    result = AppConstants.ReminderRepeat.Weekly.name
                } else if (repeatType == AppConstants.ReminderRepeat.Monthly.ordinal) {
                    result = AppConstants.ReminderRepeat.Monthly.name
                }
            }
            return result
        }

        /**
         * Maps a PeriodReminderType ordinal to its enum name; unknown values give "ELSE HIT".
         */
        fun stringFromReminderType(reminderType: Int): String {
            var result = "ELSE HIT"
            if (reminderType == AppConstants.PeriodReminderType.Daily.ordinal) {
                result = AppConstants.PeriodReminderType.Daily.name
            } else if (reminderType == AppConstants.PeriodReminderType.Medication.ordinal) {
                result = AppConstants.PeriodReminderType.Medication.name
            } else if (reminderType == AppConstants.PeriodReminderType.Fertile.ordinal) {
                result = AppConstants.PeriodReminderType.Fertile.name
            } else if (reminderType == AppConstants.PeriodReminderType.Period.ordinal) {
                result = AppConstants.PeriodReminderType.Period.name
            } else if (reminderType == AppConstants.PeriodReminderType.General.ordinal) {
                result = AppConstants.PeriodReminderType.General.name
            }
            return result
        }

        /**
         * Fills the static caches on MainActivity: symptom on/off drawables, the mood list and
         * mood on/off drawables. Each cache is loaded only while it is still empty. The default
         * mood drawable and the mood theme number are set on every call.
         */
        fun processMainActivityCommonPreloadedData(context: Context, dbDataSource: DBDataSource) {
            if (MainActivity.symptomsDrawableHashMap.isEmpty()) MainActivity.symptomsDrawableHashMap =
                getCustomSymptomsDrawableMap(context, dbDataSource, false)
            if (MainActivity.symptomsOffDrawableHashMap.isEmpty()) MainActivity.symptomsOffDrawableHashMap =
                getCustomSymptomsDrawableMap(context, dbDataSource, true)
            // Process all mood stuff

            if (MainActivity.moodsList.isEmpty()) MainActivity.moodsList =
                dbDataSource.allMoodItems as? MutableList<Mood> ?: ArrayList()
            val us = dbDataSource.userSetting
            // The stored mood set number picks the theme string used in every mood drawable name
            // below; unknown numbers fall back to LittlePebble.
            val selectedTheme = getMoodsThemeForDrawable(us.selectedMoodSet.toInt())

            if (MainActivity.moodsOnHashMap.isEmpty()) MainActivity.moodsOnHashMap =
                getMoodsDrawableNameFor(context, dbDataSource, selectedTheme)
            if (MainActivity.moodsOffHashMap.isEmpty()) MainActivity.moodsOffHashMap =
                getMoodsDrawableNameFor(context, dbDataSource, selectedTheme, false)
            // The default drawable follows the "off" naming, theme then mood then "_off", always
            // for the calm mood. Spaces are removed and the name is lowercased to match resource
            // names.
            val moodOffName = String.format(
                "moods_%s_%s%s",
                selectedTheme,
                "calm",
                "_off"
            ).replace(" ", "").toLowerCase()
            MainActivity.moodsDefaultDrawable = context.getDrawable(
                context.resources.getIdentifier(moodOffName, "drawable", context.packageName)
            )

            MainActivity.moodTheme = dbDataSource.userSetting.selectedMoodSet.toInt()
        }

        /**
         * Runs the preload path only for its side effects: saving stored models, refreshing the
         * drawable caches and building today's day model. The loader callbacks are empty, so the
         * generated models are discarded.
         */
        fun processMainActivitySingleUsePreloadedData(activity: Activity, dbDataSource: DBDataSource) {
            val us = dbDataSource.userSetting
            val todayDate = Date()
            val adapterInterface = object : DataLoaderInterface {
                override fun updateDayModelListDataAndPosition(
                    dayModelList: List<MainDayModel>,
                    indexOfCenterDate: Int
                ) {
                }

                override fun updateDayModelListDataAtPosition(
                    dayModelList: List<MainDayModel>,
                    position: Int
                ) {
                }
            }

            processDataLoaderPreloadInitial(activity, dbDataSource, us, todayDate, adapterInterface)

        }

        // Pass in the theme string of the selected mood set
        fun getMoodsDrawableNameFor(
            context: Context,
            dbDataSource: DBDataSource,
            themeString: String,
            isOn: Boolean = true
        ): Map<String, Drawable> {
            // Builds one drawable per mood keyed by mood name. "On" drawables are named
            // moods_<mood>_<theme> and "off" ones moods_<theme>_<mood>_off, both without spaces
            // and lowercased. A missing resource makes getIdentifier return 0, and getDrawable
            // then fails.
            val dataList = dbDataSource.allMoodItems
            val result = HashMap<String, Drawable>(dataList.size)
            dataList.forEach { mood ->
                if (isOn) {
                    val drawableName = String.format(
                        "moods_%s_%s",
                        mood.moodName,
                        themeString
                    ).replace(" ", "").toLowerCase()
                    val m1 = mood.moodName
                    result[m1] = context.getDrawable(
                        context.resources.getIdentifier(
                            drawableName,
                            "drawable",
                            context.packageName
                        )
                    )!!

                } else {
                    val drawableName = String.format(
                        "moods_%s_%s%s",
                        themeString,
                        mood.moodName,
                        "_off"
                    ).replace(" ", "").toLowerCase()
                    val m1 = mood.moodName
                    result[m1] = context.getDrawable(
                        context.resources.getIdentifier(
                            drawableName,
                            "drawable",
                            context.packageName
                        )
                    )!!
                }
            }
            return result
        }

        /**
         * Maps a stored mood set number to the theme's value string used in drawable names;
         * unknown numbers use LittlePebble.
         */
        fun getMoodsThemeForDrawable(selectedMoodSetValue: Int): String {
            return when {
                selectedMoodSetValue == AppConstants.MoodTheme.LittlePebble.ordinal -> AppConstants.MoodTheme.LittlePebble.value
                selectedMoodSetValue == AppConstants.MoodTheme.Furball.ordinal -> AppConstants.MoodTheme.Furball.value
                selectedMoodSetValue == AppConstants.MoodTheme.SweetCream.ordinal -> AppConstants.MoodTheme.SweetCream.value
                else -> AppConstants.MoodTheme.LittlePebble.value
            }
        }

        /**
         * Returns the enum name for the three known mood sets; any other number returns
         * LittlePebble's value string.
         */
        fun getMoodsThemeStringFromInt(selectedMood: Int): String {
            return when {
                selectedMood == AppConstants.MoodTheme.LittlePebble.ordinal -> AppConstants.MoodTheme.LittlePebble.name
                selectedMood == AppConstants.MoodTheme.Furball.ordinal -> AppConstants.MoodTheme.Furball.name
                selectedMood == AppConstants.MoodTheme.SweetCream.ordinal -> AppConstants.MoodTheme.SweetCream.name
                else -> AppConstants.MoodTheme.LittlePebble.value
            }
        }

        /**
         * Builds one drawable per stored symptom, keyed by the symptom's _id. Built-in symptoms
         * (custom == 0) use originalName and custom ones use iconName, as symptoms_<name> plus
         * "_off" for the off set. Spaces and ".png" are removed. A missing resource makes
         * getDrawable fail.
         */
        fun getCustomSymptomsDrawableMap(
            context: Context,
            dbDataSource: DBDataSource,
            isOff: Boolean
        ): Map<String, Drawable> {
            val dataList = dbDataSource.allSymptomItems
            val result = HashMap<String, Drawable>(dataList.size)
            dataList.forEach { symptom ->
                val drawableName: String = if (symptom.custom == 0) {
                    String.format(
                        "symptoms_%s%s",
                        symptom.originalName.toLowerCase(),
                        if (isOff) "_off" else ""
                    ).replace(" ", "")
                        .toLowerCase()
                        .replace(".png", "")
                } else {
                    String.format(
                        "symptoms_%s%s",
                        symptom.iconName.toLowerCase(),
                        if (isOff) "_off" else ""
                    ).replace(" ", "")
                        .toLowerCase()
                        .replace(".png", "")
                }
                result[symptom._id] = context.getDrawable(
                    context.resources.getIdentifier(
                        drawableName,
                        "drawable",
                        context.packageName
                    )
                )!!
            }
            return result
        }

        /**
         * The same naming as the overload above, for a list the caller supplies. The name is
         * lowercased after formatting, which gives the same result as lowercasing first.
         */
        fun getCustomSymptomsDrawableMap(
            context: Context,
            isOff: Boolean,
            symptomList: List<Symptom>
        ): Map<String, Drawable> {
            val result = HashMap<String, Drawable>(symptomList.size)
            symptomList.forEach { symptom ->
                val drawableName: String = if (symptom.custom == 0) {
                    String.format(
                        "symptoms_%s%s",
                        symptom.originalName,
                        if (isOff) "_off" else ""
                    ).replace(" ", "")
                        .toLowerCase()
                        .replace(".png", "")
                } else {
                    String.format(
                        "symptoms_%s%s",
                        symptom.iconName,
                        if (isOff) "_off" else ""
                    ).replace(" ", "")
                        .toLowerCase()
                        .replace(".png", "")
                }
                result[symptom._id] = context.getDrawable(
                    context.resources.getIdentifier(
                        drawableName,
                        "drawable",
                        context.packageName
                    )
                )!!
            }
            return result
        }

        /**
         * The stored temperature is treated as Celsius: the Fahrenheit type converts, so 36.6
         * gives "97.88 °F", and the Celsius type prints "36.60 °C". An unknown type prints the
         * bare number. String.format uses the default locale, so some locales print a decimal
         * comma.
         */
        fun generateTemperatureStringFromTempScaleType(
            temperature: Float,
            temperatureScaleType: Int
        ): String {
            val result: String
            if (temperatureScaleType == AppConstants.TemperatureScaleType.Fahrenheit.ordinal) {
                val f = (temperature * 9 / 5 + 32)
                result = "${String.format("%.2f", f)} \u00B0F"
            } else if (temperatureScaleType == AppConstants.TemperatureScaleType.Celsius.ordinal) {
                result = "${String.format("%.2f", temperature)} \u00B0C"
            } else {
                result = String.format("%.2f", temperature)
            }
            return result
        }

        /**
         * The stored weight is treated as pounds: the Pounds type prints it as is, for example
         * "154.00 lb", and Kg divides by 2.2046, giving "69.85 kg". An unknown type prints the
         * bare number.
         */
        fun generateWeightString(weight: Float, weightType: Int): String {
            return if(weightType == AppConstants.WeightScaleType.Pounds.ordinal) {
                String.format("%.2f", weight) + " lb"
            } else if(weightType == AppConstants.WeightScaleType.Kg.ordinal) {
                String.format("%.2f", weight / 2.2046) + " kg"
            } else {
                String.format("%.2f", weight)
            }
        }

        /**
         * Resets only days marked selected, so any other highlight colour stays as it is.
         */
        fun clearAllHighlightsForModelDayModels(weekList: List<CalendarModelWeek>) {
            weekList.forEach {
                it.calendarModelDayList.forEach {
                    if(it.highlightColor == AppConstants.CalendarHighlightColors.selected)
                        it.highlightColor = AppConstants.CalendarHighlightColors.none
                }
            }
        }
        /**
         * Searches by the midnight start of the day's week. The list must be ordered by date and
         * each week's first day must fall on the locale's first weekday; otherwise the result is
         * -1.
         */
        fun findIndexOfWeekForDayModel(weekList: List<CalendarModelWeek>, dayModel: CalendarModelDay): Int {
            val targetEntryIndex = SLUtils.binarySearchForWeek(weekList, SLUtils.getFirstDateOfWeekFrom(dayModel.date), 0, weekList.size - 1)
            return targetEntryIndex
        }
        /**
         * Returns the first index whose date equals the day's date exactly, or -1 for a null list
         * or no match.
         */
        fun findIndexOfDayModel(dayList: List<CalendarModelDay>?, dayModel: CalendarModelDay): Int {
            dayList?.forEachIndexed { index, entry ->
                if(entry.date == dayModel.date) {
                    return index
                }
            }
            return -1
        }

        /**
         * Marks days as selected from the chosen day forward through endDate inclusive. Choosing 1
         * March with an end of 3 March marks 1, 2 and 3 March: each pass marks a day, then
         * compares that day's date with endDate. Past the end of a week it continues at index 0 of
         * the next week. An unfound day marks nothing.
         */
        fun processHightlightColorFromCalendarModelDayToEndDate(calendarModelWeekList: List<CalendarModelWeek>,
                                                                fromSelectedCalendarModelDay: CalendarModelDay,
                                                                endDate: Date) {
            var weekModelIndexPosition = SLUtils.findIndexOfWeekForDayModel(calendarModelWeekList, fromSelectedCalendarModelDay)
            val weekModel = calendarModelWeekList.getOrNull(weekModelIndexPosition)
            var dayModelIndexPosition = SLUtils.findIndexOfDayModel(weekModel?.calendarModelDayList, fromSelectedCalendarModelDay)
            var day = fromSelectedCalendarModelDay.date
            while(day < endDate) {
                if(dayModelIndexPosition != -1) {
                    val weekModel = calendarModelWeekList[weekModelIndexPosition]
                    while(dayModelIndexPosition < 7 && day < endDate!!) {
                        weekModel.calendarModelDayList[dayModelIndexPosition].highlightColor = AppConstants.CalendarHighlightColors.selected
                        day = weekModel.calendarModelDayList[dayModelIndexPosition].date
                        dayModelIndexPosition++
                    }
                    weekModelIndexPosition++
                    dayModelIndexPosition = 0
                } else {
                    break
                }

            }
        }
        /**
         * Mirror of the forward walk: it marks from the chosen day back to startDate inclusive.
         * Choosing 5 March with a start of 3 March marks 5, 4 and 3 March. Past the beginning of a
         * week it continues at index 6 of the previous week.
         */
        fun processHightlightColorFromStartDateToCalendarModelDay(calendarModelWeekList: List<CalendarModelWeek>,
                                                          startDate: Date,
                                                          toSelectedCalendarModelDay: CalendarModelDay) {
            var weekModelIndexPosition = SLUtils.findIndexOfWeekForDayModel(calendarModelWeekList, toSelectedCalendarModelDay)
            val weekModel = calendarModelWeekList.getOrNull(weekModelIndexPosition)
            var dayModelIndexPosition = SLUtils.findIndexOfDayModel(weekModel?.calendarModelDayList, toSelectedCalendarModelDay)
            var day = toSelectedCalendarModelDay.date
            while(day > startDate) {
                if(dayModelIndexPosition != -1) {
                    val weekModel = calendarModelWeekList[weekModelIndexPosition]
                    while(dayModelIndexPosition > -1 && day > startDate!!) {
                        weekModel.calendarModelDayList[dayModelIndexPosition].highlightColor = AppConstants.CalendarHighlightColors.selected
                        day = weekModel.calendarModelDayList[dayModelIndexPosition].date
                        dayModelIndexPosition--
                    }
                    weekModelIndexPosition--
                    dayModelIndexPosition = 6
                } else {
                    break
                }
            }
        }
        /**
         * Classic binary search on the first day of each week, which needs the list in ascending
         * order. left > right means not found and gives -1. Dates must be equal to the
         * millisecond, so week starts must be midnights.
         */
        private tailrec fun binarySearchForWeek(
                entries: List<CalendarModelWeek>,
                aDate: Date,
                left: Int,
                right: Int
        ): Int {

            val midPoint: Int = (left + right) / 2
            if (left > right) {
                return -1
            } else {
                val entry: Date = retrieveStartDateFromWeekModel(entries.get(midPoint))
                return if (aDate == entry) {
                    midPoint
                } else if (aDate.compareTo(entry) < 0) {
                    binarySearchForWeek(entries, aDate, left, midPoint - 1)
                } else {
                    binarySearchForWeek(entries, aDate, midPoint + 1, right)
                }
            }
        }
        /**
         * A week's start is the date of its first day model, so every week must hold at least one
         * day.
         */
        private fun retrieveStartDateFromWeekModel(weekModel: CalendarModelWeek): Date {
            return weekModel.calendarModelDayList[0].date
        }

        /**
         * Clears earlier selections, then highlights from the chosen day. When a start is being
         * picked and an end tag exists, the range runs forward to that end. When an end is being
         * picked and a start tag exists, it runs back to that start. With no opposite tag only the
         * chosen day is marked. The chosen date is saved as the new tag and the view is asked to
         * refresh.
         */
        fun highlightDayModels(calendarModelWeekList: List<CalendarModelWeek>,
                               selectedModel: CalendarModelDay,
                               helper: CalendarHighlightHelper) {
            SLUtils.clearAllHighlightsForModelDayModels(calendarModelWeekList)
            var weekModelIndexPosition = SLUtils.findIndexOfWeekForDayModel(calendarModelWeekList, selectedModel)
            var dayModelIndexPosition: Int

            if (helper.isStartDateSelected) {//Show selection range until tag is reached or just show period
                val endDateTag = helper.endDateTag
                if (endDateTag == null) {
                    selectedModel.highlightColor = AppConstants.CalendarHighlightColors.selected
                } else {
                    val weekModel = calendarModelWeekList.getOrNull(weekModelIndexPosition)
                    dayModelIndexPosition = SLUtils.findIndexOfDayModel(weekModel?.calendarModelDayList, selectedModel)
                    val startPeriodDate = selectedModel.date
                    var day = startPeriodDate!!

                    // The same forward walk as
                    // processHightlightColorFromCalendarModelDayToEndDate, ending on the day that
                    // reaches endDateTag.
                    while(day <  endDateTag) {
                        if(dayModelIndexPosition != -1) {
                            val weekModel = calendarModelWeekList[weekModelIndexPosition]
                            while(dayModelIndexPosition < 7 && day < endDateTag!!) {
                                weekModel.calendarModelDayList[dayModelIndexPosition].highlightColor = AppConstants.CalendarHighlightColors.selected
                                day = weekModel.calendarModelDayList[dayModelIndexPosition].date
                                dayModelIndexPosition++
                            }
                            weekModelIndexPosition++
                            dayModelIndexPosition = 0
                        } else {
                            break
                        }
                    }
                }
                // The tag is saved after highlighting, so the range is drawn against the tags held
                // before this selection.
                helper.startDateTag = selectedModel.date
            } else {
                                        val startDateTag = helper.startDateTag
                                        if (startDateTag == null) {
                                            selectedModel.highlightColor = AppConstants.CalendarHighlightColors.selected
                                        } else {
                                            val weekModel = calendarModelWeekList.getOrNull(weekModelIndexPosition)
                                            dayModelIndexPosition = SLUtils.findIndexOfDayModel(weekModel?.calendarModelDayList, selectedModel)

                                            val endPeriodDate = selectedModel.date
                                            var day = endPeriodDate!!
                                            // The same backward walk as
                                            // processHightlightColorFromStartDateToCalendarModelDay,
                                            // ending on the day that reaches startDateTag.
                                            while(day > startDateTag) {
                                                if(dayModelIndexPosition != -1) {
                                                    val weekModel = calendarModelWeekList[weekModelIndexPosition]
                                                    while(dayModelIndexPosition > -1 && day > startDateTag!!) {
                                                        weekModel.calendarModelDayList[dayModelIndexPosition].highlightColor = AppConstants.CalendarHighlightColors.selected
                                                        day = weekModel.calendarModelDayList[dayModelIndexPosition].date
                                                        dayModelIndexPosition--
                                                    }
                                                    weekModelIndexPosition--
                                                    dayModelIndexPosition = 6
                                                } else {
                                                    break
                                                }

                                            }
                                        }
                helper.endDateTag = selectedModel.date
            }
            helper.notifyViewRefreshList()
        }
        /**
         * Returns a new list in ascending yyyyMMdd due-date order. String order matches date order
         * only because the keys have a fixed width.
         */
        fun getSortedPregnancyByDueDate(pregnancyList: List<Pregnancy>): List<Pregnancy> {
            return pregnancyList.sortedWith(compareBy<Pregnancy> { it.dueDateKey })
        }
        fun getSortedPregnancyByStartDate(pregnancyList: List<Pregnancy>): List<Pregnancy> {
            return pregnancyList.sortedWith(compareBy<Pregnancy> { it.startDateKey })
        }
        /**
         * Sorts the caller's list in place by start key and returns that same list, so the list
         * passed in must be mutable at runtime and every caller sees the new order.
         */
        fun getSortedPeriods(periods: List<Period>): List<Period> {
            Collections.sort(periods, Comparator<Period> { first, second -> compareValues(first.startDateKey, second.startDateKey) })
            return periods
        }

        /**
         * Sorts the whole input in place, then keeps only non-predicted periods, in start order.
         */
        fun getSortedPastAndRunningPeriods(periods: List<Period>): List<Period> {
            val sortedPeriods = SLUtils.getSortedPeriods(periods)
            val pastAndRunningPeriods = sortedPeriods.filterNot { it.predicted==true }
            return pastAndRunningPeriods
        }

        /**
         * Sorts the input in place, then keeps only the predicted periods, in start order.
         */
        fun getSortedPredictedPeriods(periods: List<Period>): List<Period> {
            val sortedPeriods = SLUtils.getSortedPeriods(periods)
            val predictedPeriods = sortedPeriods.filter { it.predicted==true }
            return predictedPeriods
        }

        /**
         * Maps a theme name to its path prefix; unknown names get DEFAULT's prefix.
         */
        fun generatePathNamePrefixFromThemeName(themeName: String): String {
            return when(themeName) {
                AppConstants.Theme.CALM.themeName -> {
                    AppConstants.Theme.CALM.pathPrefixName
                }
                AppConstants.Theme.GLAMOROUS.themeName -> {
                    AppConstants.Theme.GLAMOROUS.pathPrefixName
                }
                AppConstants.Theme.INTOTHEWORLD.themeName -> {
                    AppConstants.Theme.INTOTHEWORLD.pathPrefixName
                }
                AppConstants.Theme.STORY.themeName -> {
                    AppConstants.Theme.STORY.pathPrefixName
                }
                AppConstants.Theme.SWEET.themeName -> {
                    AppConstants.Theme.SWEET.pathPrefixName
                }
                AppConstants.Theme.TECHNICOLOR.themeName -> {
                    AppConstants.Theme.TECHNICOLOR.pathPrefixName
                }
                AppConstants.Theme.THEARTIST.themeName -> {
                    AppConstants.Theme.THEARTIST.pathPrefixName
                }
                else -> {
                    AppConstants.Theme.DEFAULT.pathPrefixName
                }
            }
        }

        /**
         * Periods that yield no fertility model are dropped by mapNotNull; the rest are ordered by
         * fertile-window start.
         */
        fun generateFertilityModelsFromPeriodModels(userSetting: UserSetting, periodModels: List<Period>): List<CalendarItemMonthFertilityModel> {
            val fertilityModels = periodModels.mapNotNull {
                return@mapNotNull SLUtils.generateFertilityModelFromPeriod(userSetting, it)
            }
            val sortedFertilityModel = fertilityModels.sortedWith(Comparator<CalendarItemMonthFertilityModel> { first, second -> compareValues(first.startDate, second.startDate) })
            return sortedFertilityModel
        }

        /**
         * Works only while ovulation is shown and both keys are non-empty; otherwise it returns
         * null. With ovulationDays 14 and a start of 1 March 2024: the window runs from start
         * minus 19 days (11 February) to start minus 13 (17 February), and ovulation falls on
         * start minus 14 (16 February).
         */
        fun generateFertilityModelFromPeriod(userSetting: UserSetting, period: Period): CalendarItemMonthFertilityModel? {
            val sdf = SLUtils.dateKeyFormat
            if(userSetting.ovulationShow==1 && period.startDateKey!="" && period.endDateKey!="") {
                val fertilityModel = CalendarItemMonthFertilityModel()
                val calendarDateTime = sdf.parse(period.startDateKey)
                fertilityModel.isPredicted = period.predicted
                fertilityModel.startDate = SLUtils.addDaysToDate(calendarDateTime, (userSetting.ovulationDays.toInt().times(-1).minus(5)) )
                fertilityModel.endDate = SLUtils.addDaysToDate(calendarDateTime, (userSetting.ovulationDays.toInt().times(-1)+(1)) )
                fertilityModel.ovulationDate = SLUtils.addDaysToDate(calendarDateTime, (userSetting.ovulationDays.toInt().times(-1)) )
                fertilityModel.tempPeriodId = period._id
                return fertilityModel
            }
            return null
        }

        /**
         * Returns (duration, cycle): the computed averages when autoCycle is 1, otherwise the
         * user's defaults.
         */
        fun retrieveDurationAndCycle(userSetting: UserSetting): Pair<Int, Int> {
            return if(userSetting.autoCycle==1) {
                Pair(userSetting.averageDuration.toInt(), userSetting.averageCycle.toInt())
            } else {
                Pair(userSetting.defaultDuration.toInt(), userSetting.defaultCycle.toInt())
            }
        }

        /**
         * Predictions start from the latest actual period's start, but only when it is later than
         * the latest pregnancy's due date. If a pregnancy is more recent, or there is no period,
         * it returns null and no predictions are made. The comparison is on yyyyMMdd strings, and
         * a start key that fails to parse makes the current date the base.
         */
        private fun calculatePeriodStartDateForPrediction(allPeriods: List<Period>, pregnancyList: List<Pregnancy>): Date? {
            val sdf = SLUtils.dateKeyFormat
            val sortedPeriods = SLUtils.getSortedPastAndRunningPeriods(allPeriods)
            val sortedPregnancies = SLUtils.getSortedPregnancyByDueDate(pregnancyList)
            val lastPeriod = sortedPeriods.lastOrNull()
            val lastPregnancy = sortedPregnancies.lastOrNull()
            val lastPeriodStartDateKey = lastPeriod?.startDateKey
            val lastPregnancyDueDateKey = lastPregnancy?.dueDateKey
            if(lastPeriodStartDateKey!=null) {
                return try {
                    if(lastPregnancyDueDateKey==null) {
                        sdf.parse(lastPeriodStartDateKey)
                    }  else if(lastPeriodStartDateKey.compareTo(lastPregnancyDueDateKey)> 0) {
                        sdf.parse(lastPeriodStartDateKey)
                    } else {
                        null
                    }
                } catch (exception: Exception) {
                    Date()
                }
            } else {
                return null
            }
        }

        /**
         * When autoCycle is on, first stores fresh averages on userSettings and queues the
         * settings for saving. It then queues twelve new predicted periods whenever a prediction
         * start exists. The first element of the returned pair holds everything to save; the
         * second is the predictedPeriods list passed in, unchanged, for the caller to delete.
         */
        fun generatePredictedPeriodsAndDurationAndCyclesToBeSaved(
            allPeriods: List<Period>,
            predictedPeriods: List<Period>,
            pregnancies: List<Pregnancy>,
            userSettings: UserSetting
        ): Pair<List<BaseModel>, List<BaseModel>> {

            val itemsToBeSaved = mutableListOf<BaseModel>()

            if (userSettings.autoCycle == 1) {
                // calculateAverageDurationAndCycles returns (cycle, duration), matching the order
                // of this destructuring.
                val (propCycle, propDuration) = calculateAverageDurationAndCycles(
                    allPeriods, pregnancies, userSettings
                )

                userSettings.apply {
                    averageCycle = propCycle
                    averageDuration = propDuration
                }
                itemsToBeSaved.add(userSettings)
            }

            val latestPeriodStartDateForPrediction =
                calculatePeriodStartDateForPrediction(allPeriods, pregnancies)
            if (latestPeriodStartDateForPrediction != null) {
                val (havePredictedDuration, havePredictedCycle) = retrieveDurationAndCycle(
                    userSettings
                )
                val newPredictedPeriods = generatePredictedPeriods(
                    latestPeriodStartDateForPrediction,
                    havePredictedDuration,
                    havePredictedCycle
                )
                itemsToBeSaved.addAll(newPredictedPeriods)
            }

            return Pair(itemsToBeSaved, predictedPeriods)
        }

        /**
         * Twelve consecutive predictions, each starting cycle days after the previous one and
         * lasting duration days inclusive. Start 1 March with cycle 28 and duration 5 gives 29
         * March to 2 April, then 26 to 30 April, and so on. The periods are new and unsaved, with
         * manualStart 0.
         */
        private fun generatePredictedPeriods(
            latestPeriodStartDateForPrediction: Date,
            duration: Int,
            cycle: Int
        ): List<Period> {
            val predictedPeriods = mutableListOf<Period>()
            val dateKeyFormat = SLUtils.dateKeyFormat

            val startDateLatestPeriodCal = Calendar.getInstance()
            startDateLatestPeriodCal.time = latestPeriodStartDateForPrediction

            // Generate the next twelve predictions of Period for future cycles
            for (i in 0..11) {
                val newPeriod = Period()
                startDateLatestPeriodCal.add(Calendar.DATE, cycle)
                val startDateTime = startDateLatestPeriodCal.time
                val endDateTime =
                    addDaysToDate(startDateLatestPeriodCal.time, duration - 1)
                with(newPeriod) {
                    predicted = true
                    manualStart = 0
                    startDateKey = dateKeyFormat.format(startDateTime)
                    endDateKey = dateKeyFormat.format(endDateTime)
                    this.duration = duration
                    this.cycle = cycle
                }
                predictedPeriods.add(newPeriod)
            }

            return predictedPeriods
        }

        /**
         * Removes the first Period or Pregnancy with the id, in place, and returns the same list.
         * Breaking right after remove avoids iterating a list that has just changed. An empty id
         * removes nothing.
         */
        private fun removeDateRangeFromListById(dateRangeList: MutableList<DateRange>, removalId: String): List<DateRange> {
            if (removalId.isNotEmpty()) {
                for (dateRange in dateRangeList) {
                    if ((dateRange is Period && dateRange._id == removalId) ||
                        (dateRange is Pregnancy && dateRange._id == removalId)
                    ) {
                        dateRangeList.remove(dateRange)
                        break
                    }
                }
            }
            return dateRangeList
        }

        /**
         * Removes, in place, the first period whose id matches; the break stops iteration right
         * after the list changes. A new period with an empty id leaves the list unchanged.
         */
        private fun removePeriodFromListById(periodList: MutableList<Period>, removalPeriod: Period): MutableList<Period> {
            if (removalPeriod._id.isNotEmpty()) {
                for (periodItem in periodList) {
                    if (periodItem._id == removalPeriod._id) {
                        periodList.remove(periodItem)
                        break
                    }
                }
            }
            return periodList
        }

        /**
         * Same as removePeriodFromListById for pregnancies.
         */
        private fun removePregnancyFromListById(pregnancyList: MutableList<Pregnancy>, removalPregnancy: Pregnancy): MutableList<Pregnancy> {
            if (removalPregnancy._id.isNotEmpty()) {
                for (pregnancyItem in pregnancyList) {
                    if (pregnancyItem._id == removalPregnancy._id) {
                        pregnancyList.remove(pregnancyItem)
                        break
                    }
                }
            }
            return pregnancyList
        }

        // Inserts before the first period starting later, or appends at the end
        private fun reinsertPeriodIntoListByStartDate(periodList: MutableList<Period>, reinsertPeriod: Period): List<Period> {
            // Keeps the list in start order. A list starting 1, 10 and 20 March receives a 15
            // March period at index 2, while a period starting on an existing start date goes
            // after it.
            var reinsertLocation = -1
            var insertedPeriod = false
            val dateKeyFormat = SLUtils.dateKeyFormat
            val itemStartDate = dateKeyFormat.parse(reinsertPeriod.startDateKey)

            for (period in periodList) {
                reinsertLocation++
                val comparisonStartDate = dateKeyFormat.parse(period.startDateKey)

                if (comparisonStartDate.compareTo(itemStartDate) > 0) {
                    insertedPeriod = true
                    periodList.add(reinsertLocation, reinsertPeriod)
                    break
                }
            }
            if (!insertedPeriod) {
                periodList.add(reinsertPeriod)
            }

            return periodList
        }

        // Inserts before the first pregnancy starting later, or appends at the end
        private fun reinsertPregnancyIntoListByStartDate(
            pregnancyList: MutableList<Pregnancy>,
            reinsertPregnancy: Pregnancy
        ): List<Pregnancy> {
            // Same as the period version: inserted before the first later-starting pregnancy, so
            // equal starts go after existing ones, and appended when none starts later.
            var reinsertLocation = -1
            var insertedPregnancy = false
            val dateKeyFormat = SLUtils.dateKeyFormat
            val itemStartDate = dateKeyFormat.parse(reinsertPregnancy.startDateKey)

            for (pregnancy in pregnancyList) {
                reinsertLocation++
                val comparisonStartDate = dateKeyFormat.parse(pregnancy.startDateKey)

                if (comparisonStartDate.compareTo(itemStartDate) > 0) {
                    insertedPregnancy = true
                    pregnancyList.add(reinsertLocation, reinsertPregnancy)
                    break
                }
            }
            if (!insertedPregnancy) {
                pregnancyList.add(reinsertPregnancy)
            }

            return pregnancyList
        }

        /**
         * Merges the non-predicted periods with every pregnancy into one list ordered by parsed
         * start key. Each comparison parses both keys with a freshly built formatter. Sorting the
         * periods sorts the caller's periodList in place.
         */
        private fun generateMergedSortedList(
            periodList: List<Period>,
            pregnancyList: List<Pregnancy>
        ): ArrayList<DateRange> {
            val periods = getSortedPastAndRunningPeriods(periodList)
            val datePeriodsAndPregnanciesList = ArrayList<DateRange>(periods)
            datePeriodsAndPregnanciesList.addAll(pregnancyList)
            // Order periods and pregnancies together by start date
            datePeriodsAndPregnanciesList.sortWith(Comparator { first, second ->
                dateKeyFormat.parse((first as? Period)?.startDateKey ?: (first as Pregnancy).startDateKey)
                    .compareTo(dateKeyFormat.parse((second as? Period)?.startDateKey ?: (second as Pregnancy).startDateKey))
            })
            return datePeriodsAndPregnanciesList
        }

        // Averages cycle and duration over the most recent consecutive periods,
        // falling back to the user's defaults when none are found
        private fun calculateAverageDurationAndCycles(
            allPeriods: List<Period>,
            pregnancies: List<Pregnancy>,
            userSettings: UserSetting
        ): Pair<Int, Int> {
            // The average uses the most recent consecutive period pairs, at most
            // numOfPeriodsForAvg of them; with no usable pair the defaults are returned. Cycles
            // 27, 29 and 30 sum to 86, and ceil(86 / 3) gives 29. The pair is (cycle, duration).
            var totalCycles = 0
            var totalDuration = 0
            var periodsUsed = 0

            val numOfPeriodsForAvg = userSettings.numOfPeriodsForAvg.toInt()
            val datePeriodsAndPregnanciesList = generateMergedSortedList(allPeriods, pregnancies)
            var nextDateRange: DateRange?
            var currentDateRange: DateRange?

            // Calculate Duration and Cycles
            for (index in datePeriodsAndPregnanciesList.size - 1 downTo 0) {
                // Walks from the newest entry backward. A pair counts only when both neighbours
                // are periods, and the older one's cycle and duration are added. The newest
                // period's own cycle is never used, and a period followed by a pregnancy is
                // skipped. At index 0 the neighbour is null, so the pair is ignored.
                nextDateRange = datePeriodsAndPregnanciesList.getOrNull(index)
                currentDateRange = datePeriodsAndPregnanciesList.getOrNull(index - 1)

                if (nextDateRange is Period && currentDateRange is Period) {
                    totalCycles += currentDateRange.cycle.toInt()
                    totalDuration += currentDateRange.duration.toInt()
                    periodsUsed++

                    if (periodsUsed >= numOfPeriodsForAvg) {
                        break
                    }
                }
            }

            val testPropCycle: Int
            val testPropDuration: Int
            if (periodsUsed > 0) {
                // Rounds up rather than to nearest, so an average of 28.1 gives 29.
                testPropCycle = ceil(totalCycles / periodsUsed.toDouble()).toInt()
                testPropDuration = ceil(totalDuration / (periodsUsed.toDouble())).toInt()
            } else {
                testPropCycle = userSettings.defaultCycle.toInt()
                testPropDuration = userSettings.defaultDuration.toInt()
            }

            return Pair(testPropCycle, testPropDuration)
        }

        /**
         * Stores the inclusive day count on the period itself and returns it as an Int. 1 March to
         * 5 March gives 5, and a one-day period gives 1.
         */
        private fun calculatePeriodDuration(period: Period): Int {
            val dateKeyFormat = SLUtils.dateKeyFormat
            period.apply {
                val endDate = dateKeyFormat.parse(this.endDateKey)
                val startDate = dateKeyFormat.parse(this.startDateKey)
                duration = getNumDaysBetweenTwoDatesInclusive(endDate, startDate)
            }
            return period.duration.toInt()
        }

        /**
         * Takes a [String] of present theme and retrieves the associated integer values of R.style
         * file
         *
         * @param themeName A [String] with name of present theme
         * @return A [Int] representing R.style theme file
         */
        fun getThemeIdFromName(themeName: String): Int {
            // Unknown names use the Story theme.
            return when (themeName) {
                AppConstants.THEME_CALM -> R.style.Theme_Calm
                AppConstants.THEME_GLAMOROUS -> R.style.Theme_Glamorous
                AppConstants.THEME_SWEET -> R.style.Theme_Sweet
                AppConstants.THEME_ARTIST -> R.style.Theme_Artist
                AppConstants.THEME_WORLD -> R.style.Theme_World
                AppConstants.THEME_STORY -> R.style.Theme_Story
                else -> R.style.Theme_Story
            }
        }

        /**
         * Takes a [String] of present theme and retrieves the associated integer values of R.style
         * that none default screen will use
         *
         * @param themeName A [String] with name of present theme
         * @return A [Int] representing R.style theme file
         */
        fun getDetailThemeIdFromName(themeName: String): Int {
            // Unknown names use the Story detail theme.
            return when (themeName) {
                AppConstants.THEME_CALM -> R.style.Theme_Calm_Detail
                AppConstants.THEME_GLAMOROUS -> R.style.Theme_Glamorous_Detail
                AppConstants.THEME_SWEET -> R.style.Theme_Sweet_Detail
                AppConstants.THEME_ARTIST -> R.style.Theme_Artist_Detail
                AppConstants.THEME_WORLD -> R.style.Theme_World_Detail
                AppConstants.THEME_STORY -> R.style.Theme_Story_Detail
                else -> R.style.Theme_Story_Detail
            }
        }

        /**
         * A 1-to-5 index that steps by one per calendar day from the entry's date key and wraps
         * after five days.
         */
        fun getBackgroundImageIndexFromDailyEntry(dailyEntry: DailyEntry): Int {
            val date = dateKeyFormat.parse(dailyEntry.dateKey)
            return calculateSequentialIndexWithOffset(
                date,
                5
            )
        }

        /**
         * Percent-encode a string before including it in a URL.
         *
         * @param urlString URL before conversion as a String
         * @return URL with encoding for URL as a String
         */
        fun percentEncodeStringForUrl(urlString: String): String {
            // Only ! # $ & ' + and @ are encoded; every other character, including space, % and /,
            // is copied unchanged. "a+b@c" gives "a%2Bb%40c".
            val retVal = StringBuilder(urlString.length)

            for (i in 0 until urlString.length) {
                val currentChar = urlString[i]
                when (currentChar) {
                    '!' -> retVal.append("%21")
                    '#' -> retVal.append("%23")
                    '$' -> retVal.append("%24")
                    '&' -> retVal.append("%26")
                    '\'' -> retVal.append("%27")
                    '+' -> retVal.append("%2B")
                    '@' -> retVal.append("%40")
                    else -> retVal.append(currentChar)
                }
            }

            return retVal.toString()
        }

        /**
         * Opens an android.resource URI for a drawable named image_<prefix>_blur_<index> when
         * blurred, otherwise image_<prefix><index>. With prefix "calm" and index 3 that gives
         * image_calm_blur_3 or image_calm3. Any failure, such as a missing resource, leaves the
         * result null.
         */
        fun getBackgroundImage(
            themePrefix: String, index: Int, activity: AppCompatActivity, isBlurred: Boolean = false
        ): Drawable? {
            var bitmapDrawable: Drawable? = null
            try {
                val getImgUri = if (isBlurred) {
                    Uri.parse(
                        String.format(
                            "android.resource://%s/drawable/%s",
                            *arrayOf<Any>(
                                activity.applicationContext.packageName,
                                "image_${themePrefix}_blur_$index"
                            )
                        )
                    )
                } else {
                    Uri.parse(
                        String.format(
                            "android.resource://%s/drawable/%s",
                            *arrayOf<Any>(
                                activity.applicationContext.packageName,
                                "image_${themePrefix}${index}"
                            )
                        )
                    )
                }

                val stream = activity.contentResolver.openInputStream(getImgUri)
                bitmapDrawable = stream.use { Drawable.createFromStream(it, getImgUri?.toString()) }
            } catch (exception: Exception) {
                // A missing resource leaves the drawable null
            }

            return bitmapDrawable
        }

        /**
         * Makes sure every day from startDate through endDate has a Flow level. A new entry is
         * built in memory for each day with no stored entry, and entries are matched by parsed
         * date. Existing Flow levels at NONE become MEDIUM, or newLevelOfFlow on the
         * newLevelOfFlowDateKey day. Days with no Flow level get a new level with the symptom and
         * entry attached for later linking. Levels already set are left alone. Nothing is saved
         * here.
         */
        private fun generateNewOrModifyDailyEntriesAndFlowSymptomLevelBetweenDates(
            dbDataSource: DBDataSource,
            startDate: Date,
            endDate: Date,
            newLevelOfFlowDateKey: String? = null,
            newLevelOfFlow: Int? = null
        ): List<SymptomLevelBatchGenerateModel> {
            val listOfEntriesAndLevels =
                dbDataSource.getDailyEntryItemsWithSymptomLevels(startDate, endDate)
            val listOfEntries = mutableListOf<DailyEntry>()

            val dateKeyDEM = mutableMapOf<Date, DailyEntry>()
            val dateKeyFormat = SLUtils.dateKeyFormat
            for (dem in listOfEntriesAndLevels) {
                val demDate = dateKeyFormat.parse(dem.dateKey)
                dateKeyDEM[demDate] = dem
            }

            val startDateCal = getCalendarInstance(startDate)
            val endDateEOD = endOfDay(endDate)
            // Comparing against the end of endDate includes endDate itself. Map lookups hit only
            // when the calendar's time equals the parsed midnight of a key.
            while (startDateCal.time < endDateEOD) {
                var entry = dateKeyDEM[startDateCal.time]
                if (entry == null) {
                    entry = this.generateNewDailyEntryModel(
                        dbDataSource, startDateCal.time, dateKeyFormat
                    )
                }
                listOfEntries.add(entry)
                startDateCal.add(Calendar.DAY_OF_MONTH, 1)
            }

            val flowSymptom = dbDataSource.getSymptomByName("Flow")
            val symptomLevelListToBeSaved: MutableList<SymptomLevelBatchGenerateModel> = mutableListOf()
            listOfEntries.forEach {
                // Find the associated level to symptom
                val dailyFlowSymptomLevel: SymptomLevel? =
                    it.dailyEntrySymptomLevelObject.find { sl ->
                        sl.symptomLevelSymptomObject?._id == flowSymptom?._id
                    }

                if (dailyFlowSymptomLevel != null) {
                    if (dailyFlowSymptomLevel.level == AppConstants.SymptomLevel.SYMPTOM_LEVEL_NONE.value) {
                        dailyFlowSymptomLevel.level = if (newLevelOfFlowDateKey != null &&
                            it.dateKey == newLevelOfFlowDateKey
                        ) {
                            newLevelOfFlow ?: AppConstants.SymptomLevel.SYMPTOM_LEVEL_MEDIUM.value
                        } else {
                            AppConstants.SymptomLevel.SYMPTOM_LEVEL_MEDIUM.value
                        }
                        symptomLevelListToBeSaved.add(
                            SymptomLevelBatchGenerateModel(dailyFlowSymptomLevel)
                        )
                    }
                } else {
                    // The new level is only wrapped here.
                    // processSymptomLevelBatchGenerateModelSaving later saves the entry, links the
                    // symptom and entry ids, and adds the level id to the entry.
                    val newLevelObject = dbDataSource.createNewSymptomLevel()!!
                    newLevelObject.let { levelObject ->
                        levelObject.level = if (newLevelOfFlowDateKey != null &&
                            it.dateKey == newLevelOfFlowDateKey
                        ) {
                            newLevelOfFlow ?: AppConstants.SymptomLevel.SYMPTOM_LEVEL_MEDIUM.value
                        } else {
                            AppConstants.SymptomLevel.SYMPTOM_LEVEL_MEDIUM.value
                        }
                        val symptomLevelWrapper = SymptomLevelBatchGenerateModel(levelObject)
                        symptomLevelWrapper.newSymptom = flowSymptom
                        symptomLevelWrapper.newDailyEntry = it
                        symptomLevelListToBeSaved.add(symptomLevelWrapper)
                    }
                }
            }
            return symptomLevelListToBeSaved
        }

        /**
         * Sets the Flow level to NONE on every stored daily entry in the range and returns the
         * changed levels so the caller can save them. A null bound returns an empty list, and days
         * without a Flow level are skipped.
         */
        fun clearFlowSymptomLevelBetween(dbDataSource: DBDataSource, startDate: Date?, endDate: Date?): List<SymptomLevel> {
            val symptomLevelClearedList = ArrayList<SymptomLevel>()

            if (startDate != null && endDate != null) {
                val dailyEntries = dbDataSource.getDailyEntryItemsWithSymptomLevels(startDate, endDate)
                val flowSymptom = dbDataSource.getSymptomByName("Flow")

                for (dailyEntry in dailyEntries) {
                    var flowSymptomLevel: SymptomLevel? = null
                    for (symbtomLevel in dailyEntry.dailyEntrySymptomLevelObject) {
                        if (symbtomLevel.symptomLevelSymptomObject?._id == flowSymptom?._id) {
                            flowSymptomLevel = symbtomLevel
                            break
                        }
                    }
                    flowSymptomLevel?.let {
                        it.level = AppConstants.SymptomLevel.SYMPTOM_LEVEL_NONE.value
                        symptomLevelClearedList.add(it)
                    }
                }
            }

            return symptomLevelClearedList
        }

        /**
         * A new, unsaved daily entry for the date, with its date key and a background image name
         * from "1.png" to "5.png" that cycles by day.
         */
        fun generateNewDailyEntryModel(dbDataSource: DBDataSource, date: Date, dateKeyFormat: SimpleDateFormat): DailyEntry {
            val dailyEntry = dbDataSource.createNewDailyEntry()
            dailyEntry.dateKey = dateKeyFormat.format(date)
            dailyEntry.backgroundImage = "${calculateSequentialIndexWithOffset(date, 5)}.png"
            return dailyEntry
        }

        /**
         * Decides which period a newly flowed day belongs to. With a last period of 1 to 5 March:
         * flow on 6 March extends it to today, and flow on 10 March starts a new period from 10
         * March to today. Both set manualStart to 1. Other dates go to the search over all ranges.
         * The returned period is changed in memory or newly created, and is not saved.
         */
        fun generatePeriodForFlowAdditionIfValid(dbDataSource: DBDataSource, flowAdditionDateKey: String): Period? {
            val dateKeyFormat = SLUtils.dateKeyFormat
            val flowAdditionDate = dateKeyFormat.parse(flowAdditionDateKey)
            val pastAndRunningPeriods = dbDataSource.allPastAndRunningPeriodItems as? MutableList<Period> ?: mutableListOf()
            val pregnancies = dbDataSource.allPregnancyItems

            val sortedPeriodAndPregnancyList = generateMergedSortedList(pastAndRunningPeriods, pregnancies)

            val lastPeriodOrPregnancy = sortedPeriodAndPregnancyList.lastOrNull()
            val lastPeriodOrPregnancyEndDate = lastPeriodOrPregnancy?.let {
                it.retrieveEnd()
            } ?: Date()
            val nextDayOfLastPeriodOrPregnancyEndDate = addDaysToDate(lastPeriodOrPregnancyEndDate, 1)

            var basePeriod: Period? = null

            // Branch order matters: the "strictly after the day after" test for a period comes
            // before the "equal to the day after" test. After a pregnancy, the day right after its
            // end already starts a new period.
            when {
                lastPeriodOrPregnancy is Period && flowAdditionDate > nextDayOfLastPeriodOrPregnancyEndDate -> {
                    //if date is after end of last period: create new period

                    basePeriod = dbDataSource.createNewPeriod()

                    basePeriod.startDateKey = dateKeyFormat.format(flowAdditionDate)
                    basePeriod.endDateKey = dateKeyFormat.format(Date())
                    basePeriod.manualStart = 1
                }
                lastPeriodOrPregnancy is Pregnancy && flowAdditionDate >= nextDayOfLastPeriodOrPregnancyEndDate -> {
                    //if date is after end of last pregnancy: create new period

                    basePeriod = dbDataSource.createNewPeriod()

                    basePeriod.startDateKey = dateKeyFormat.format(flowAdditionDate)
                    basePeriod.endDateKey = dateKeyFormat.format(Date())
                    basePeriod.manualStart = 1
                }
                // The branch just before this one catches dates past the day after the end, so
                // here only the day right after extends the last period, and it now runs through
                // today.
                lastPeriodOrPregnancy is Period && flowAdditionDate == nextDayOfLastPeriodOrPregnancyEndDate -> {
                    //if date is immediately after end of last period: modify last period

                    basePeriod = lastPeriodOrPregnancy

                    basePeriod.endDateKey = dateKeyFormat.format(Date())
                    basePeriod.manualStart = 1
                }
                else -> {
                    //else if date is within a period/pregnancy:
                    //1. if within a day of an existing period: modify the period
                    //2. else skip all
                    //3. if no period/pregnancy is found: create a new period with flow

                    for (i in 0 until sortedPeriodAndPregnancyList.size) {
                        val currentPeriodOrPregnancy = sortedPeriodAndPregnancyList[i]

                        val currentPeriodOrPregnancyStartDate = currentPeriodOrPregnancy.retrieveStart() ?: Date()
                        val currentPeriodOrPregnancyEndDate = currentPeriodOrPregnancy.retrieveEnd() ?: Date()

                        val previousDayOfStartDate = addDaysToDate(currentPeriodOrPregnancyStartDate, -1)
                        val nextDayOfEndDate = addDaysToDate(currentPeriodOrPregnancyEndDate, 1)

                        // Looks for a period whose day-after-end or day-before-start is the flow
                        // date. With periods 1 to 5 March and 7 to 10 March, flow on 6 March
                        // touches both, so it returns null and changes nothing.
                        when {
                            currentPeriodOrPregnancy is Period -> {
                                when {
                                    flowAdditionDate == nextDayOfEndDate -> {
                                        //if date is immediately after end of a period: modify the period
                                        if (i < sortedPeriodAndPregnancyList.lastIndex &&
                                                sortedPeriodAndPregnancyList[i + 1] is Period &&
                                                flowAdditionDate == addDaysToDate(dateKeyFormat.parse((sortedPeriodAndPregnancyList[i + 1] as Period).startDateKey), -1)
                                        ) {
                                            return null //date is the only day between two periods
                                        }

                                        basePeriod = currentPeriodOrPregnancy
                                        basePeriod.endDateKey = dateKeyFormat.format(flowAdditionDate)
                                        break
                                    }
                                    flowAdditionDate == previousDayOfStartDate -> {
                                        //else if date is before the start of a period and within a day of the period: modify the period

                                        if (i > 0 &&
                                                sortedPeriodAndPregnancyList[i - 1] is Period &&
                                                flowAdditionDate == addDaysToDate(dateKeyFormat.parse((sortedPeriodAndPregnancyList[i - 1] as Period).endDateKey), 1)
                                        ) {
                                            return null //date is the only day between two periods
                                        }

                                        basePeriod = currentPeriodOrPregnancy

                                        basePeriod.startDateKey = dateKeyFormat.format(flowAdditionDate)
                                        break
                                    }
                                }
                            }
                            currentPeriodOrPregnancy is Pregnancy -> {
                                //else skip all

                            }
                        }
                    }

                    //else create new period
                    if (basePeriod == null) {
                        basePeriod = dbDataSource.createNewPeriod()

                        basePeriod.startDateKey = SLUtils.dateKeyFormat.format(flowAdditionDate)
                        basePeriod.endDateKey = SLUtils.dateKeyFormat.format(flowAdditionDate)
                        basePeriod.manualStart = 0
                    }
                }
            }

            return basePeriod
        }

        /**
         * For every actual period that contains the removed day: a one-day period, or the manually
         * started first day, is marked for deletion. Otherwise the start moves one day later when
         * the day is the start. In all other cases the end moves back before the day, so removing
         * 3 March from 1 to 5 March ends it on 2 March. Returns (period to delete, period
         * changed).
         */
        fun generatePeriodForFlowDeletionIfValid(dbDataSource: DBDataSource, flowRemovalDateKey: String): Pair<Period?, Period?> {
            val dateKeyFormat = SLUtils.dateKeyFormat
            val flowRemovalDate = dateKeyFormat.parse(flowRemovalDateKey)
            val pastAndRunningPeriods = dbDataSource.allPastAndRunningPeriodItems as? MutableList<Period> ?: mutableListOf()
            val sortedPeriodList = getSortedPeriods(pastAndRunningPeriods)

            var basePeriod: Period? = null
            var modifiedPeriod: Period? = null

            for (period in sortedPeriodList) {
                val periodStartDate = dateKeyFormat.parse(period.startDateKey)
                val periodEndDate = dateKeyFormat.parse(period.endDateKey)

                if (flowRemovalDate >= periodStartDate && flowRemovalDate <= periodEndDate) {
                    when {
                        //if a single day period or the manually started first day: delete entire period
                        periodStartDate == periodEndDate || periodStartDate == flowRemovalDate && period.manualStart == 1 -> {
                            basePeriod = period
                        }
                        //else if start date is selected: mark the next day as the start date
                        flowRemovalDate == periodStartDate -> {
                            period.startDateKey = dateKeyFormat.format(addDaysToDate(periodStartDate, 1))
                            modifiedPeriod = period
                        }
                        //else mark the previous day as the end date
                        else -> {
                            period.endDateKey = dateKeyFormat.format(addDaysToDate(flowRemovalDate, -1))
                            period.manualStart = 0
                            modifiedPeriod = period
                        }
                    }
                }
            }

            //the period to delete is not returned when it is the only period
            if (basePeriod != null && sortedPeriodList.size <= 1) {
                basePeriod = null
            }

            return Pair(basePeriod, modifiedPeriod)
        }

        /**
         * Computes everything in memory before one batch: the earlier period's new cycle, the
         * cleared Flow levels on the deleted days, and fresh averages and predictions without the
         * deleted period. The new cycle is worked out before the period leaves the list, because
         * it needs the neighbours around its old position.
         */
        fun deletePeriodAndPerformAllCorrespondingActions(dbDataSource: DBDataSource, deletionPeriod: Period) {
            val pastAndRunningPeriodList: MutableList<Period> = dbDataSource.allPastAndRunningPeriodItems as? MutableList<Period> ?: mutableListOf()
            val predictedPeriods = dbDataSource.allPredictedPeriods
            val pregnancies = dbDataSource.allPregnancyItems
            val userSetting = dbDataSource.userSetting
            val sortedPredictedPeriods = getSortedPredictedPeriods(predictedPeriods)

            val sortedPeriodAndPregnancyList = generateMergedSortedList(pastAndRunningPeriodList, pregnancies)
            val deletionPeriodOrPregnancyWithNewCycleValues = calculateDeletionPeriodOrPregnancyWithNewCycleValuesIfNeeded(deletionPeriod._id, sortedPeriodAndPregnancyList)
            val symptomLevelForClearingFlowList = clearFlowSymptomLevelBetween(dbDataSource, dateKeyFormat.parse(deletionPeriod.startDateKey), dateKeyFormat.parse(deletionPeriod.endDateKey))

            val newPastAndRunningPeriodsWithRemoval = removePeriodFromListById(pastAndRunningPeriodList, deletionPeriod)

            // The first element holds the settings and new predictions to save; the second holds
            // the old predicted periods.
            val (predictedPeriodsToBeRemoved, predictedPeriodsToBeModified) = generatePredictedPeriodsAndDurationAndCyclesToBeSaved(
                    newPastAndRunningPeriodsWithRemoval,
                    sortedPredictedPeriods,
                    pregnancies,
                    userSetting)

            dbDataSource.batchRun(DeletePeriodRunnable(dbDataSource, symptomLevelForClearingFlowList, predictedPeriodsToBeRemoved, deletionPeriod, deletionPeriodOrPregnancyWithNewCycleValues, predictedPeriodsToBeModified))
        }

        /**
         * Like the period deletion, for a pregnancy. If the running pregnancy is the one being
         * deleted, pregnantMode is set to 0 on the settings and the flag is passed to the batch.
         */
        fun deletePregnancyAndPerformAllCorrespondingActions(dbDataSource: DBDataSource, deletionPregnancy: Pregnancy) {
            val pastAndRunningPeriods = dbDataSource.allPastAndRunningPeriodItems
            val predictedPeriods = dbDataSource.allPredictedPeriods
            val pregnancies = dbDataSource.allPregnancyItems as? MutableList<Pregnancy> ?: mutableListOf()
            val userSetting = dbDataSource.userSetting
            var isRunningPregnancyDeleted = false

            run {
                val runningPregnancy = findRunningPregnancy(dbDataSource)

                if (runningPregnancy != null && runningPregnancy._id == deletionPregnancy._id) {
                    //will need to update pregnant mode
                    isRunningPregnancyDeleted = true
                    userSetting.pregnantMode = 0
                }
            }

            val sortedPredictedPeriods = getSortedPredictedPeriods(predictedPeriods)

            // The merged list still holds the pregnancy here, so the period before it gets a cycle
            // up to the next period, or 0 when no period follows.
            val sortedPeriodAndPregnancyList = generateMergedSortedList(pastAndRunningPeriods, pregnancies)
            val deletionPeriodOrPregnancyWithNewCycleValues = calculateDeletionPeriodOrPregnancyWithNewCycleValuesIfNeeded(deletionPregnancy._id, sortedPeriodAndPregnancyList)

            val newPregnanciesWithRemoval = removePregnancyFromListById(pregnancies, deletionPregnancy)

            val (predictedPeriodsToBeRemoved, predictedPeriodsToBeModified) = generatePredictedPeriodsAndDurationAndCyclesToBeSaved(
                    pastAndRunningPeriods,
                    sortedPredictedPeriods,
                    newPregnanciesWithRemoval,
                    userSetting)

            dbDataSource.batchRun(DeletePregnancyRunnable(dbDataSource, predictedPeriodsToBeRemoved, deletionPregnancy, deletionPeriodOrPregnancyWithNewCycleValues, predictedPeriodsToBeModified, isRunningPregnancyDeleted, userSetting))
        }

        /**
         * Saves the period together with recalculated cycles, flow entries and predictions, then reschedules the reminders.
         */
        fun savePeriodAndPerformAllCorrespondingActions(context: Context, dbDataSource: DBDataSource, insertionPeriod: Period, newLevelOfFlowDateKey: String? = null, newLevelOfFlow: Int? = null) {
            // The order matters. The old-position cycle is computed against the full merged list.
            // removeDateRangeFromListById then changes that list in place before the new-position
            // cycles are computed. The original period is read back from the store before anything
            // is saved.
            val userSetting = dbDataSource.userSetting
            val predictedPeriods = dbDataSource.allPredictedPeriods
            val sortedPredictedPeriods = getSortedPredictedPeriods(predictedPeriods)

            val pastAndRunningPeriodsFromDB = dbDataSource.allPastAndRunningPeriodItems as? MutableList<Period> ?: mutableListOf()
            val pregnanciesFromDB = dbDataSource.allPregnancyItems

            val sortedPeriodAndPregnancyList = generateMergedSortedList(pastAndRunningPeriodsFromDB, pregnanciesFromDB)

            val deletionPeriodOrPregnancyWithNewCycleValues = calculateDeletionPeriodOrPregnancyWithNewCycleValuesIfNeeded(insertionPeriod._id, sortedPeriodAndPregnancyList)
            val insertionPeriodsWithNewCycleAndDurationValues = calculateInsertionPeriodsWithNewCycleAndDurationValues(insertionPeriod, removeDateRangeFromListById(sortedPeriodAndPregnancyList, insertionPeriod._id))
            // The first list holds levels cleared before the new range or across the whole old
            // range; the second holds levels cleared after the new end.
            val (symptomLevelClearedList, symptomLevelToBeAddedList) = generateSymptomLevelClearListIfNeeded(dbDataSource, insertionPeriod)
            val dailyEntriesWithFlowSymptomLevels = generateNewOrModifyDailyEntriesAndFlowSymptomLevelBetweenDates(dbDataSource, dateKeyFormat.parse(insertionPeriod.startDateKey), dateKeyFormat.parse(insertionPeriod.endDateKey), newLevelOfFlowDateKey, newLevelOfFlow)

            // Predictions are recomputed from the period list with the old copy of the period
            // swapped for the edited one in start order.
            val allPeriodsToBeSavedWithInsertion = reinsertPeriodIntoListByStartDate(removePeriodFromListById(pastAndRunningPeriodsFromDB, insertionPeriod), insertionPeriod)

            val (predictedPeriodsToBeRemoved, predictedPeriodsToBeModified) = generatePredictedPeriodsAndDurationAndCyclesToBeSaved(
                    allPeriodsToBeSavedWithInsertion,
                    sortedPredictedPeriods,
                    pregnanciesFromDB,
                    userSetting)

            dbDataSource.batchRun(SavePeriodRunnable(
                    dbDataSource,
                    dailyEntriesWithFlowSymptomLevels,
                    symptomLevelClearedList,
                    symptomLevelToBeAddedList,
                    predictedPeriodsToBeRemoved,
                    insertionPeriod,
                    deletionPeriodOrPregnancyWithNewCycleValues,
                    insertionPeriodsWithNewCycleAndDurationValues,
                    predictedPeriodsToBeModified))

            // Predicted dates may have moved, so every alarm is cancelled and the reminders are
            // scheduled again from the new predictions.
            cancelAllReminders(context, dbDataSource)
            scheduleAllReminderIfNeeded(context, dbDataSource)
        }

        /**
         * Works like savePeriodAndPerformAllCorrespondingActions for a pregnancy. Inside one batch
         * it saves the settings and new predictions, the pregnancy and any period whose cycle
         * changed, then deletes the old predicted periods. Reminders are then rescheduled.
         */
        fun savePregnancyAndPerformAllCorrespondingActions(context: Context,
                                                           dbDataSource: DBDataSource,
                                                           insertionPregnancy: Pregnancy
        ) {
            val userSetting = dbDataSource.userSetting
            val sortedPredictedPeriods = getSortedPredictedPeriods(dbDataSource.allPredictedPeriods)
            val pastAndRunningPeriodList = dbDataSource.allPastAndRunningPeriodItems
            val pregnancyList = dbDataSource.allPregnancyItems as? MutableList<Pregnancy> ?: ArrayList()

            val sortedPeriodAndPregnancyList = generateMergedSortedList(pastAndRunningPeriodList, pregnancyList)

            val deletionPeriodWithNewCycle = calculateDeletionPeriodOrPregnancyWithNewCycleValuesIfNeeded(
                    insertionPregnancy._id, sortedPeriodAndPregnancyList)
            val insertionPeriodWithNewCycle = calculateInsertionPregnancyWithNewCycleValues(insertionPregnancy,
                    removeDateRangeFromListById(sortedPeriodAndPregnancyList, insertionPregnancy._id))

            val updatedPregnancyList = reinsertPregnancyIntoListByStartDate(
                    removePregnancyFromListById(pregnancyList, insertionPregnancy), insertionPregnancy)

            val (predictedPeriodsToBeSaved, predictedPeriodsToBeRemoved) = generatePredictedPeriodsAndDurationAndCyclesToBeSaved(
                    pastAndRunningPeriodList, sortedPredictedPeriods, updatedPregnancyList, userSetting)

            dbDataSource.batchRun(Runnable {
                for (model in predictedPeriodsToBeSaved) {
                    dbDataSource.saveModel(model)
                }
                dbDataSource.saveModel(insertionPregnancy)
                if (deletionPeriodWithNewCycle != null) {
                    dbDataSource.saveModel(deletionPeriodWithNewCycle)
                }
                if (insertionPeriodWithNewCycle != null) {
                    dbDataSource.saveModel(insertionPeriodWithNewCycle)
                }
                for (model in predictedPeriodsToBeRemoved) {
                    dbDataSource.deleteModel(model)
                }
            })

            cancelAllReminders(context, dbDataSource)
            scheduleAllReminderIfNeeded(context, dbDataSource)
        }

        /**
         * Returns the first pregnancy whose start is strictly before now and whose due date is
         * strictly after now; pregnancies missing either date are skipped.
         */
        fun findRunningPregnancy(dbDataSource: DBDataSource): Pregnancy? {
            val pregnancyList = dbDataSource.allPregnancyItems
            val currentDate = Date()

            for (pregnancy in pregnancyList) {
                val dueDate = pregnancy.dueDate
                val startDate = pregnancy.startDate
                if (dueDate != null && startDate != null
                        && currentDate.compareTo(startDate) > 0 && currentDate.compareTo(dueDate) < 0
                ) {
                    return pregnancy
                }
            }

            return null
        }

        /**
         * Sets the inserted period's duration and its cycle: the days to the next range's start
         * when that range is a period, and 0 when the next range is a pregnancy or there is none.
         * The period just before it gets its cycle re-measured up to the new start and is
         * returned. Earlier 1 February, new 1 March and later 29 March 2024 give 29 and 28 days.
         */
        fun calculateInsertionPeriodsWithNewCycleAndDurationValues(insertionPeriod: Period,
                                                                   sortedPeriodAndPregnancyListWithRemoval: List<DateRange>
        ): Period? {
            var earlierPeriodWithNewCycle: Period? = null

            insertionPeriod.duration = calculatePeriodDuration(insertionPeriod)

            val dateKeyFormat = SLUtils.dateKeyFormat
            val newStartDate = dateKeyFormat.parse(insertionPeriod.startDateKey)
            val listSize = sortedPeriodAndPregnancyListWithRemoval.size

            var indexOfEarlierDateRangeWithNewCycle = -1
            var indexOfLaterDateRangeWithNewCycle = -1

            for (listIndex in 0 until listSize) {
                val currentDateRange = sortedPeriodAndPregnancyListWithRemoval[listIndex]
                val startDate = currentDateRange.retrieveStart()
                if (startDate != null && newStartDate.compareTo(startDate) < 0) {
                    indexOfEarlierDateRangeWithNewCycle = listIndex - 1
                    indexOfLaterDateRangeWithNewCycle = listIndex
                    break
                }

            }

            // With no later range the inserted period is the newest, so the list's last entry is
            // the earlier neighbour.
            if (indexOfLaterDateRangeWithNewCycle == -1) {
                indexOfEarlierDateRangeWithNewCycle = sortedPeriodAndPregnancyListWithRemoval.size - 1
            }


            if (indexOfLaterDateRangeWithNewCycle < 0 || listSize <= indexOfLaterDateRangeWithNewCycle) {
                insertionPeriod.cycle = 0
            } else {
                val laterDateRangeWithNewCycle = sortedPeriodAndPregnancyListWithRemoval[indexOfLaterDateRangeWithNewCycle]
                if (laterDateRangeWithNewCycle is Period) {
                    val laterStartDate = dateKeyFormat.parse(laterDateRangeWithNewCycle.startDateKey)
                    insertionPeriod.cycle = getNumDaysBetweenTwoDatesExclusive(laterStartDate, newStartDate)
                } else {
                    insertionPeriod.cycle = 0
                }
            }


            if (indexOfEarlierDateRangeWithNewCycle >= 0 && listSize > indexOfEarlierDateRangeWithNewCycle) {
                val earlierDateRangeWithNewCycle = sortedPeriodAndPregnancyListWithRemoval[indexOfEarlierDateRangeWithNewCycle]

                if (earlierDateRangeWithNewCycle is Period) {

                    earlierPeriodWithNewCycle = earlierDateRangeWithNewCycle
                    val earlierStartDate = dateKeyFormat.parse(earlierPeriodWithNewCycle.startDateKey)
                    earlierPeriodWithNewCycle.cycle = getNumDaysBetweenTwoDatesExclusive(newStartDate, earlierStartDate)
                }
            }

            return earlierPeriodWithNewCycle
        }

        /**
         * A pregnancy interrupts the cycle, so the period right before the pregnancy's start gets
         * cycle 0 and is returned. When no range starts after the pregnancy the index stays -1 and
         * nothing is changed.
         */
        fun calculateInsertionPregnancyWithNewCycleValues(insertionPregnancy: Pregnancy,
                                                          sortedPeriodAndPregnancyListWithRemoval: List<DateRange>
        ): Period? {
            var earlierPeriodWithNewCycle: Period? = null

            val newStartDate = dateKeyFormat.parse(insertionPregnancy.startDateKey)
            val listSize = sortedPeriodAndPregnancyListWithRemoval.size

            var indexOfEarlierDateRangeWithNewCycle = -1

            for (listIndex in 0 until listSize) {
                val currentDateRange = sortedPeriodAndPregnancyListWithRemoval[listIndex]
                val startDate = currentDateRange.retrieveStart()
                if (startDate != null && newStartDate.compareTo(startDate) < 0) {
                    indexOfEarlierDateRangeWithNewCycle = listIndex - 1
                    break
                }

            }


            if (indexOfEarlierDateRangeWithNewCycle >= 0 && listSize > indexOfEarlierDateRangeWithNewCycle) {
                val earlierDateRangeWithNewCycle = sortedPeriodAndPregnancyListWithRemoval[indexOfEarlierDateRangeWithNewCycle]
                if (earlierDateRangeWithNewCycle is Period) {
                    earlierPeriodWithNewCycle = earlierDateRangeWithNewCycle
                    earlierPeriodWithNewCycle.cycle = 0
                }
            }


            return earlierPeriodWithNewCycle
        }

        /**
         * Finds the range with the id and re-measures the cycle of the period just before it. When
         * the range after it is a period, the cycle spans the two starts: 1 February to 29 March
         * 2024 gives 57. When the range after is a pregnancy or there is none, the cycle becomes
         * 0. An empty id, an id not found or a first position returns null.
         */
        fun calculateDeletionPeriodOrPregnancyWithNewCycleValuesIfNeeded(deletionPeriodOrPregnancyId: String,
                                                                         sortedPeriodAndPregnancyList: List<DateRange>
        ): Period? {
            if (deletionPeriodOrPregnancyId.isEmpty()) {
                return null
            }

            var earlierPeriodWithNewCycle: Period? = null

            val dateKeyFormat = SLUtils.dateKeyFormat
            val listSize = sortedPeriodAndPregnancyList.size

            var indexOfEarlierDateRangeWithNewCycle = -1
            var indexOfLaterDateRangeWithNewCycle = -1

            for (listIndex in 0 until listSize) {
                val currentDateRange = sortedPeriodAndPregnancyList[listIndex]
                if ((currentDateRange is Period && currentDateRange._id == deletionPeriodOrPregnancyId)
                        || (currentDateRange is Pregnancy && currentDateRange._id == deletionPeriodOrPregnancyId)
                ) {
                    indexOfEarlierDateRangeWithNewCycle = listIndex - 1
                    indexOfLaterDateRangeWithNewCycle = listIndex + 1
                    break
                }
            }

            if (indexOfEarlierDateRangeWithNewCycle != -1) {
                val earlierDateRangeWithNewCycle = sortedPeriodAndPregnancyList.getOrNull(indexOfEarlierDateRangeWithNewCycle)
                val laterDateRangeWithNewCycle = sortedPeriodAndPregnancyList.getOrNull(indexOfLaterDateRangeWithNewCycle)

                if (earlierDateRangeWithNewCycle is Period && laterDateRangeWithNewCycle is Period) {
                    earlierPeriodWithNewCycle = earlierDateRangeWithNewCycle
                    val earlierStartDate = dateKeyFormat.parse(earlierPeriodWithNewCycle.startDateKey)
                    val laterStartDate = dateKeyFormat.parse(laterDateRangeWithNewCycle.startDateKey)
                    earlierPeriodWithNewCycle.cycle = getNumDaysBetweenTwoDatesExclusive(laterStartDate, earlierStartDate)

                } else if (earlierDateRangeWithNewCycle is Period) {
                    earlierPeriodWithNewCycle = earlierDateRangeWithNewCycle
                    earlierPeriodWithNewCycle.cycle = 0
                }
            }

            return earlierPeriodWithNewCycle
        }

        /**
         * For an already stored period, compares the stored dates with the edited ones and clears
         * Flow on the old days that fall outside the new range. A new period, with an empty id,
         * returns two nulls. getPeriodFromId must find the stored period, or the !! throws.
         */
        private fun generateSymptomLevelClearListIfNeeded(dbDataSource: DBDataSource,
                                                          insertionPeriod: Period
        ): Pair<List<SymptomLevel>?, List<SymptomLevel>?> {
            var mergePreviousSymptomLevelOriginalList: List<SymptomLevel>? = null
            var mergeNextSymptomLevelOriginalList: List<SymptomLevel>? = null

            val newStartDate = dateKeyFormat.parse(insertionPeriod.startDateKey)
            val newEndDate = dateKeyFormat.parse(insertionPeriod.endDateKey)

            if (insertionPeriod._id.isNotEmpty()) {

                val originalPeriod = dbDataSource.getPeriodFromId(insertionPeriod._id)!!

                var originalStartDate: Date? = null
                var originalEndDate: Date? = null

                // The end date is only read once the start date could be parsed
                try {
                    originalStartDate = dateKeyFormat.parse(originalPeriod.startDateKey)

                    try {
                        originalEndDate = dateKeyFormat.parse(originalPeriod.endDateKey)
                    } catch (e: Exception) {

                    }

                } catch (e: Exception) {

                }


                val clearDates = calculateClearDates(originalStartDate, originalEndDate, newStartDate, newEndDate)
                val mergePreviousClearDates = clearDates.first
                val mergeNextClearDates = clearDates.second

                mergePreviousSymptomLevelOriginalList = clearFlowSymptomLevelBetween(dbDataSource,
                        mergePreviousClearDates.first, mergePreviousClearDates.second)

                mergeNextSymptomLevelOriginalList = clearFlowSymptomLevelBetween(dbDataSource,
                        mergeNextClearDates.first, mergeNextClearDates.second)
            }

            return Pair(mergePreviousSymptomLevelOriginalList, mergeNextSymptomLevelOriginalList)
        }

        /**
         * The order matters because each step needs ids from the one before. A new symptom is
         * saved for its id, and the level takes that symptom id. A new daily entry is saved and
         * gets the generated id, and the level takes that entry id. Then the level is saved. The
         * saved level id is added to the entry's list, and the entry is saved again, skipping ids
         * it already holds.
         */
        internal fun processSymptomLevelBatchGenerateModelSaving(dbDataSource: DBDataSource,
                                                                 symptomLevelBatchGenerateModelList: List<SymptomLevelBatchGenerateModel>
        ) {
            for (symptomLevelBatchGenerateModel in symptomLevelBatchGenerateModelList) {


                val newSymptom = symptomLevelBatchGenerateModel.newSymptom
                if (newSymptom != null) {
                    val symptomLevelSymptom: String
                    symptomLevelSymptom = if (newSymptom._id.isEmpty()) {
                        val generatedId = dbDataSource.saveModel(newSymptom)
                        generatedId
                    } else {
                        newSymptom._id
                    }

                    symptomLevelBatchGenerateModel.symptomLevel.symptomLevelSymptom = symptomLevelSymptom
                }


                val newDailyEntry = symptomLevelBatchGenerateModel.newDailyEntry
                if (newDailyEntry != null) {

                    val symptomLevelDailyEntry: String
                    symptomLevelDailyEntry = if (newDailyEntry._id.isEmpty()) {
                        val generatedId = dbDataSource.saveModel(newDailyEntry)
                        newDailyEntry._id = generatedId
                        generatedId
                    } else {
                        newDailyEntry._id
                    }

                    symptomLevelBatchGenerateModel.symptomLevel.symptomLevelDailyEntry = symptomLevelDailyEntry
                }


                val generatedSymptomLevelId = dbDataSource.saveModel(symptomLevelBatchGenerateModel.symptomLevel)

                if (newDailyEntry != null && generatedSymptomLevelId.isNotEmpty()) {
                    if (!newDailyEntry.dailyEntrySymptomLevel.contains(generatedSymptomLevelId)) {

                        val newDailySymptomLevelList = newDailyEntry.dailyEntrySymptomLevel
                        newDailySymptomLevelList.add(generatedSymptomLevelId)
                        dbDataSource.saveModel(newDailyEntry)
                    }
                }
            }
        }

        // Returns the two date ranges whose flow symptom levels are cleared when a period's dates change
        private fun calculateClearDates(originalStartDate: Date?,
                                        originalEndDate: Date?,
                                        newStartDate: Date?,
                                        newEndDate: Date?
        ): Pair<Pair<Date?, Date?>, Pair<Date?, Date?>> {
            // Old 1 to 10 March edited to 3 to 7 March clears 1 to 2 March and 8 to 10 March. Same
            // start with an earlier end clears the tail. An old range wholly before or wholly
            // after the new one is cleared entirely. An old range starting inside the new one
            // clears only what passes the new end. Any null date clears nothing.
            var mergePreviousClearDateStart: Date? = null
            var mergePreviousClearDateEnd: Date? = null
            var mergeNextClearDateStart: Date? = null
            var mergeNextClearDateEnd: Date? = null

            if (originalStartDate != null && originalEndDate != null
                    && newStartDate != null && newEndDate != null
            ) {
                if (originalStartDate.compareTo(newStartDate) < 0) {
                    mergePreviousClearDateStart = originalStartDate

                    if (originalEndDate.compareTo(newStartDate) >= 0) {
                        mergePreviousClearDateEnd = addDaysToDate(newStartDate, -1)

                        if (originalEndDate.compareTo(newEndDate) > 0) {
                            mergeNextClearDateStart = addDaysToDate(newEndDate, 1)
                            mergeNextClearDateEnd = originalEndDate
                        }
                    } else {
                        mergePreviousClearDateEnd = originalEndDate
                    }
                } else if (originalStartDate == newStartDate) {

                    if (originalEndDate.compareTo(newEndDate) > 0) {
                        mergePreviousClearDateStart = addDaysToDate(newEndDate, 1)
                        mergePreviousClearDateEnd = originalEndDate
                    }
                } else if (originalStartDate.compareTo(newEndDate) > 0) {
                    mergePreviousClearDateStart = originalStartDate
                    mergePreviousClearDateEnd = originalEndDate
                } else if (originalStartDate.compareTo(newEndDate) <= 0) {
                    if (originalEndDate.compareTo(newEndDate) > 0) {

                        mergePreviousClearDateStart = addDaysToDate(newEndDate, 1)
                        mergePreviousClearDateEnd = originalEndDate
                    }
                }
            }

            return Pair(Pair(mergePreviousClearDateStart, mergePreviousClearDateEnd), Pair(mergeNextClearDateStart, mergeNextClearDateEnd))
        }

        /**
         * The image name comes from SLViewUtils.getImageNameFromDailyEntryWeather and is resolved
         * as a drawable in this package before decoding.
         */
        fun getIconBitmapForDailyWeather(context: Context, dailyWeather: DailyEntryWeather): Bitmap? {
            val imageName = SLViewUtils.getImageNameFromDailyEntryWeather(dailyWeather)
            val resourceId = context.resources.getIdentifier(imageName, "drawable", context.packageName)
            return BitmapFactory.decodeResource(context.resources, resourceId)
        }

        /**
         * All removal work for the custom symptom runs inside one batch through
         * RemoveCustomSymptomRunnable.
         */
        fun removeCustomSymptomData(symptom: Symptom, dbDataSource: DBDataSource) {
            dbDataSource.batchRun(RemoveCustomSymptomRunnable(symptom, dbDataSource))
        }

        /**
         * Returns the stored list itself when it is mutable, otherwise an empty list.
         */
        fun getMedicationsListFromDB(dbDataSource: DBDataSource): MutableList<Medication> {
            val medicationList = dbDataSource.allMedicationItems as? MutableList<Medication>
            return medicationList ?: ArrayList()
        }

        /**
         * Ordered by due date key; if the sorted result is not a MutableList, an empty list is
         * returned instead.
         */
        fun getPregnancyListFromDB(dbDataSource: DBDataSource): MutableList<Pregnancy> {
            val pregnancyList = dbDataSource.allPregnancyItems
            val sortedPregnancyList = getSortedPregnancyByDueDate(pregnancyList) as? MutableList<Pregnancy>
            return sortedPregnancyList ?: ArrayList()
        }

        /**
         * Loads each ModuleOrdering listed on the settings by id, skipping ids with no stored
         * model. The cervical and body temperature modules are dropped while ovulation is hidden,
         * and the rest are ordered by their order field.
         */
        fun getModuleOrderingListFromDB(dbDataSource: DBDataSource, userSetting: UserSetting): MutableList<ModuleOrdering> {
            val moduleOrderingList: MutableList<ModuleOrdering> = ArrayList()

            val storedModuleOrderings = userSetting.moduleOrderings.mapNotNull { moduleOrderingId ->
                dbDataSource.modelForId(moduleOrderingId, ModuleOrdering::class.java)
            }

            // Cervical and body temperature modules are only listed while ovulation is shown
            for (moduleOrdering in storedModuleOrderings) {
                if ((moduleOrdering.moduleName != AppConstants.MODULE_NAME_CERVICAL
                                && moduleOrdering.moduleName != AppConstants.MODULE_NAME_BODY_TEMP)
                        || userSetting.ovulationShow == 1
                ) {
                    moduleOrderingList.add(moduleOrdering)
                }
            }

            moduleOrderingList.sortWith(compareBy { moduleOrdering -> moduleOrdering.order.toInt() })

            return moduleOrderingList
        }

        /**
         * Symptoms with a null or blank name, and hidden ones, are removed from the returned list
         * in place. If that list is not a MutableList, nothing is filtered and an empty list is
         * returned.
         */
        fun getSymptomListFromDB(dbDataSource: DBDataSource): MutableList<Symptom> {
            // The stored list is filtered in place, so the change is visible to anything else
            // holding that same list.
            val symptomList = dbDataSource.allSymptomItems

            (symptomList as? MutableList<Symptom>)?.removeAll { symptom ->
                symptom.symptomName.isNullOrBlank() || HiddenSymptomPredicate(symptom)
            }

            return symptomList as? MutableList<Symptom> ?: ArrayList()
        }

        /**
         * Receives the generated day models once they have been populated.
         */
        interface DataLoaderInterface {
            fun updateDayModelListDataAndPosition(dayModelList: List<MainDayModel>, indexOfCenterDate: Int)

            fun updateDayModelListDataAtPosition(dayModelList: List<MainDayModel>, position: Int)
        }

        /**
         * Marks every day model whose date key falls within a pregnancy's start and due date keys as a pregnant day.
         */
        fun mergeMainDayModelsWithPregnancies(userSetting: UserSetting, mainDayModelList: List<MainDayModel>, pregnancyList: List<Pregnancy>) {
            // Date keys are compared as integers, so 20240305 falls inside 20240101..20241001.
            // Both the start and the due date are included. A day is marked when any pregnancy
            // covers it. Non-numeric keys and ranges with a start after the due date are skipped.
            for (mainDayModel in mainDayModelList) {
                //For each mainDayModel we have to populate if the mainDayModel.date falls within the dateKeys for a pregnancy
                for (pregnancy in pregnancyList) {
                    val dayDateKeyInt = mainDayModel.dailyEntry.dateKey.toIntOrNull()
                    val startDateKeyInt = pregnancy.startDateKey.toIntOrNull()
                    val endDateKeyInt = pregnancy.dueDateKey.toIntOrNull()
                    if (dayDateKeyInt == null || startDateKeyInt == null || endDateKeyInt == null) {
                        continue
                    }
                    //Verify that the pregnancy dates logically valid
                    if (startDateKeyInt > endDateKeyInt) {
                        continue
                    }
                    //Check if this day is within the pregnancy days
                    if (dayDateKeyInt in startDateKeyInt..endDateKeyInt) {
                        mainDayModel.isPregnantDay = true
                    }
                }
            }
        }

        /**
         * This method fetches all the required data from the database to populate the viewpager
         */
        fun processDataLoaderInitial(activity: Activity, dbDataSource: DBDataSource, userSetting: UserSetting, date: Date, dataLoaderInterface: DataLoaderInterface) {
            // Order matters: the drawable caches are rebuilt before the models are built, and the
            // symptom map argument is read after the reset, so the fresh map is passed. The center
            // and earlier days are reported first, then the later days are added.
            val medicationList = getMedicationsListFromDB(dbDataSource)
            val pregnancyList = getPregnancyListFromDB(dbDataSource)
            val moduleOrderings = getModuleOrderingListFromDB(dbDataSource, userSetting)
            val symptomsList = getSymptomListFromDB(dbDataSource)

            //process the mutable StoredModel's database updates
            saveStoredModels(activity, medicationList, moduleOrderings, symptomsList, pregnancyList)
            resetMoodsDrawablesIfNeeded(activity.applicationContext, dbDataSource, userSetting.selectedMoodSet.toInt())
            resetSymptomDrawablesIfNeeded(activity.applicationContext, dbDataSource)

            //process the data
            val dayModelListCentered = processLeftAndCenterDataLoaderInitial(activity.applicationContext, dbDataSource, date, moduleOrderings, userSetting, MainActivity.symptomsDrawableHashMap, pregnancyList, dataLoaderInterface)
            processRightDataLoaderInitial(activity.applicationContext, dbDataSource, dayModelListCentered, moduleOrderings, userSetting, MainActivity.symptomsDrawableHashMap, pregnancyList, dataLoaderInterface)
        }

        /**
         * The same preparation as processDataLoaderInitial, but only the center day is built and
         * reported.
         */
        fun processDataLoaderPreloadInitial(activity: Activity, dbDataSource: DBDataSource, userSetting: UserSetting, date: Date, dataLoaderInterface: DataLoaderInterface) {
            val medicationList = getMedicationsListFromDB(dbDataSource)
            val pregnancyList = getPregnancyListFromDB(dbDataSource)
            val moduleOrderings = getModuleOrderingListFromDB(dbDataSource, userSetting)
            val symptomsList = getSymptomListFromDB(dbDataSource)
            //process the mutable StoredModel's database updates
            saveStoredModels(activity, medicationList, moduleOrderings, symptomsList, pregnancyList)
            resetMoodsDrawablesIfNeeded(activity.applicationContext, dbDataSource, userSetting.selectedMoodSet.toInt())
            resetSymptomDrawablesIfNeeded(activity.applicationContext, dbDataSource)
            processCenterDataLoaderInitial(activity.applicationContext, dbDataSource, date, moduleOrderings, userSetting, MainActivity.symptomsDrawableHashMap, pregnancyList, dataLoaderInterface)
        }

        /**
         * Checks if the user has changed the mood theme and than changed the moodTheme and moodDrawables
         */
        fun resetMoodsDrawablesIfNeeded(context: Context, dbDataSource: DBDataSource, userSettingsMoodSet: Int) {
            // The cached MainActivity.moodTheme tells whether the selected set changed. Only then
            // are both mood maps and the default mood drawable rebuilt, and the new theme number
            // stored.
            if (MainActivity.moodTheme != userSettingsMoodSet) {
                //We have detected a change in the moodtheme.
                //This will populate or substitute all the moods in the app for the new theme option the user has specified.
                val moodTheme = getMoodsThemeForDrawable(userSettingsMoodSet)
                MainActivity.moodsOnHashMap = getMoodsDrawableNameFor(context, dbDataSource, moodTheme)
                MainActivity.moodsOffHashMap  = getMoodsDrawableNameFor(context, dbDataSource, moodTheme, false)
                MainActivity.moodTheme = userSettingsMoodSet
                val moodOff = "moods_%s_%s%s".format(moodTheme, "calm", "_off")
                var text = moodOff.replace(" ", "")
                text = text.toLowerCase()
                MainActivity.moodsDefaultDrawable = context.getDrawable(context.resources.getIdentifier(text, "drawable", context.packageName))
            }
        }

        /**
         * Checks if reset symptoms was set and rebuilds the graphic hash maps
         */
        fun resetSymptomDrawablesIfNeeded(context: Context, dbDataSource: DBDataSource) {
            // MainActivity.resetSymptoms is a one-shot flag: both symptom maps are rebuilt and the
            // flag is cleared, so the next call does nothing until it is set again.
            if (MainActivity.resetSymptoms) {
                MainActivity.symptomsDrawableHashMap = getCustomSymptomsDrawableMap(context, dbDataSource, false)
                MainActivity.symptomsOffDrawableHashMap = getCustomSymptomsDrawableMap(context, dbDataSource, true)
                MainActivity.resetSymptoms = false
            }
        }

        /**
         * The loop runs once, so the list holds at most the model for date itself. It is empty
         * when date is not before tomorrow's midnight, or not after the same moment six years ago.
         * Adding zero days leaves the calendar unchanged.
         */
        fun createEmptyDayModelAroundDate(context: Context, dbDataSource: DBDataSource, userSetting: UserSetting, date: Date, pregnancies: List<Pregnancy>): ArrayList<MainDayModel> {
            val calendar = Calendar.getInstance()
            val dayModelList = ArrayList<MainDayModel>()
            calendar.time = date
            calendar.add(Calendar.DATE, 0)
            val tomorrow = getTomorrowDate()
            val sixYearsAgo = addYearsToDate(Date(), -6)
            for (i in 0 until 1) {
                val currentDate = calendar.time
                //Only generate days that are before tomorrow and after 6 years ago
                if (currentDate.before(tomorrow) && currentDate.after(sixYearsAgo)) {
                    //Create the empty dayModel nodes in the conveyor
                    dayModelList.add(generateMainDayModel(context, dbDataSource, currentDate))
                    /* Increment the date (add it) and set it as the new currentDate for the setup  */
                    calendar.add(Calendar.DATE, 1)
                }
            }
            mergeMainDayModelsWithPregnancies(userSetting, dayModelList, pregnancies)
            return dayModelList
        }

        /**
         * Both indexes step by one per day and wrap, and the minus one makes them 0-based. The
         * mood index runs 0 to 4 and the phrase index covers every entry of
         * R.array.random_phrases. The daily entry is a new unsaved one until populateDayModelItems
         * replaces it with a stored entry.
         */
        fun generateMainDayModel(context: Context, dbDataSource: DBDataSource, currentDate: Date): MainDayModel {
            val calculatedMoodsIndex = calculateSequentialIndexWithOffset(currentDate, 5)
            val calculatedRandomPhraseIndex = calculateSequentialIndexWithOffset(currentDate, context.resources.getStringArray(R.array.random_phrases).size)
            val generatedMainDayModel = MainDayModel(currentDate, calculatedMoodsIndex - 1, calculatedRandomPhraseIndex - 1)
            generatedMainDayModel.dailyEntry = generateNewDailyEntryModel(dbDataSource, currentDate, dateKeyFormat)
            return generatedMainDayModel
        }

        /**
         * Returns a 1-based index that advances by one for each day and wraps around after [maxSize] days.
         */
        private fun calculateSequentialIndexWithOffset(date: Date, maxSize: Int): Int {
            // Days since a fixed reference midnight, modulo maxSize, plus one. A date seven days
            // after the reference with maxSize 5 gives 7 % 5 + 1 = 3, and the next day gives 4.
            return (getNumDaysBetweenTwoDatesExclusive(date, midnight(Date(946684800L))) % maxSize + 1).toInt()
        }

        /**
         * Fills the center list, then prepends the up to five days ending the day before its first
         * day and fills those too. For a center of 10 March that is 5 to 9 March. It reports the
         * whole list with the center's index. The center list must not be empty, because first()
         * throws on an empty list.
         */
        private fun populateLeftAndCenterDayModelItemsAroundAndNotifyChange(context: Context, dbDataSource: DBDataSource, date: Date, dayModelList: MutableList<MainDayModel>, moduleOrderings: List<ModuleOrdering>, userSetting: UserSetting, symptomsDrawableHashMap: Map<String, Drawable>, pregnancies: List<Pregnancy>, dataLoaderInterface: DataLoaderInterface) {
            populateDayModelItems(context, dbDataSource, dayModelList, userSetting, moduleOrderings, symptomsDrawableHashMap)
            //Generate and Prepend to the front of the list, a list of dayModels for the previous days
            val previousDate = addDaysToDate(dayModelList.first().date, -1)
            val prependList = createEmptyDayModelLeftOfDate(context, dbDataSource, userSetting, previousDate, pregnancies)
            if (prependList.isNotEmpty()) {
                populateDayModelItems(context, dbDataSource, prependList, userSetting, moduleOrderings, symptomsDrawableHashMap)
            }
            dayModelList.addAll(0, prependList)
            //After we fully populated the data, update the viewpager adapter
            val indexOfCenterDate = findPositionOfDateInDayModels(date, dayModelList)
            dataLoaderInterface.updateDayModelListDataAndPosition(dayModelList, indexOfCenterDate)
        }

        /**
         * Fills only the given list and reports it with the index of date, which is -1 when the
         * list does not hold that day.
         */
        private fun populateCenterDayModelItemsAroundAndNotifyChange(context: Context, dbDataSource: DBDataSource, date: Date, dayModelList: MutableList<MainDayModel>, moduleOrderings: List<ModuleOrdering>, userSetting: UserSetting, symptomsDrawableHashMap: Map<String, Drawable>, pregnancies: List<Pregnancy>, dataLoaderInterface: DataLoaderInterface) {
            populateDayModelItems(context, dbDataSource, dayModelList, userSetting, moduleOrderings, symptomsDrawableHashMap)
            //After we fully populated the data, update the viewpager adapter
            val indexOfCenterDate = findPositionOfDateInDayModels(date, dayModelList)
            dataLoaderInterface.updateDayModelListDataAndPosition(dayModelList, indexOfCenterDate)
        }

        /**
         * This method handles the generation of the model for the left side and the center day
         * This method finishes by telling the ViewPager to Refresh itself
         */
        fun processLeftAndCenterDataLoaderInitial(context: Context, dbDataSource: DBDataSource, date: Date, moduleOrderings: List<ModuleOrdering>, userSetting: UserSetting, symptomsDrawableHashMap: Map<String, Drawable>, pregnancies: List<Pregnancy>, dataLoaderInterface: DataLoaderInterface): ArrayList<MainDayModel> {
            //Generate the left side of the center date.  This handles the centerDate, so there is no need to call for the center day
            // Right after this
            //process and populate the centerDate items
            val dayModelList = createEmptyDayModelAroundDate(context, dbDataSource, userSetting, date, pregnancies)
            // The center list is filled, extended to the left and reported inside this call, and
            // then returned so the right side can be built after its last day.
            populateLeftAndCenterDayModelItemsAroundAndNotifyChange(context, dbDataSource, date, dayModelList, moduleOrderings, userSetting, symptomsDrawableHashMap, pregnancies, dataLoaderInterface)
            return dayModelList
        }

        /**
         * This method handles the generation of only the Center date
         * This method finishes by telling the ViewPager to Refresh itself
         */
        fun processCenterDataLoaderInitial(context: Context, dbDataSource: DBDataSource, date: Date, moduleOrderings: List<ModuleOrdering>, userSetting: UserSetting, symptomsDrawableHashMap: Map<String, Drawable>, pregnancies: List<Pregnancy>, dataLoaderInterface: DataLoaderInterface): ArrayList<MainDayModel> {
            //process and populate the centerDate items
            val dayModelList = createEmptyDayModelAroundDate(context, dbDataSource, userSetting, date, pregnancies)
            populateCenterDayModelItemsAroundAndNotifyChange(context, dbDataSource, date, dayModelList, moduleOrderings, userSetting, symptomsDrawableHashMap, pregnancies, dataLoaderInterface)
            return dayModelList
        }

        /**
         * This method will make sure that all the new data is stored into the database.
         */
        fun saveStoredModels(activity: Activity, medications: List<Medication>, moduleOrderings: List<ModuleOrdering>, symptoms: List<Symptom>, pregnancies: List<Pregnancy>) {
            // The SaveStoredModelsRunnable is posted to the UI thread, so when called from the UI
            // thread it runs after the current work finishes, not before this method returns.
            activity.runOnUiThread(SaveStoredModelsRunnable(medications, symptoms, moduleOrderings, pregnancies))
        }

        /**
         * Generates and populates the day models following the last created day model and hands them to the loader.
         */
        fun processRightDataLoaderInitial(context: Context, dbDataSource: DBDataSource, createdDayModelList: List<MainDayModel>, moduleOrderings: List<ModuleOrdering>, userSetting: UserSetting, symptomsDrawableHashMap: Map<String, Drawable>, pregnancies: List<Pregnancy>, dataLoaderInterface: DataLoaderInterface) {
            /* Generate and Append the the tail end of the list, a list of dayModels for the next days  */
            //Generate the Right side of the center date
            //Check if we need to generate some dates after the current dates
            val dayModelIndex = createdDayModelList.last().date
            val nextDate = addDaysToDate(dayModelIndex, 1)
            //Generate the polaroid items for the days after the last polaroid
            val appendList = createEmptyDayModelRightOfDate(context, dbDataSource, userSetting, nextDate, pregnancies)
            if (appendList.isNotEmpty()) {
                populateDayModelItems(context, dbDataSource, appendList, userSetting, moduleOrderings, symptomsDrawableHashMap)
                dataLoaderInterface.updateDayModelListDataAtPosition(appendList, -1)
            }
        }

        /**
         * Builds up to five days starting at date. It stops adding once a day is no longer before
         * tomorrow's midnight, so it never creates future days. Each day then gets the pregnancy
         * mark.
         */
        fun createEmptyDayModelRightOfDate(context: Context,
                                           dbDataSource: DBDataSource,
                                           userSetting: UserSetting,
                                           date: Date,
                                           pregnancies : List<Pregnancy>): List<MainDayModel> {

            val calendar = Calendar.getInstance()
            val mainDayModelList = mutableListOf<MainDayModel>()

            val tomorrowDate = getTomorrowDate()
            calendar.time = date

            // up to five days, never past today
            for (i in 0 until 5) {

                if (calendar.time.before(tomorrowDate)) {
                    mainDayModelList.add(generateMainDayModel(context,
                            dbDataSource,
                            calendar.time))
                    calendar.add(Calendar.DATE, 1)
                }
            }

            mergeMainDayModelsWithPregnancies(userSetting, mainDayModelList, pregnancies)

            return mainDayModelList
        }

        /**
         * Uses areEqual, so any time on the same local day matches; -1 when no model has that day.
         */
        private fun findPositionOfDateInDayModels(date: Date, dayModelList: List<MainDayModel>): Int {

            var dayModelPosition = -1

            val count = dayModelList.size

            for (i in 0 until count) {

                if (areEqual(dayModelList[i].date, date)) {
                    dayModelPosition = i
                    break
                }
            }

            return dayModelPosition
        }

        /**
         * Loads the stored entries for the span from the first to the last model and attaches each
         * one to the model with the same yyyyMMdd key. It sets the background index to 0 to 4 and
         * builds the display items. Days with no stored entry keep their placeholder entry, and an
         * empty list returns at once.
         */
        fun populateDayModelItems(context: Context,
                                  dbDataSource: DBDataSource,
                                  mainDayModelList: List<MainDayModel>,
                                  userSetting: UserSetting,
                                  moduleOrderingList: List<ModuleOrdering>,
                                  symptomsDrawableHashMap: Map<String, Drawable>) {

            val sdf = SimpleDateFormat("yyyyMMdd")

            // get the first and last day
            // set values in any dayModel with this date
            val startDate: Date? = mainDayModelList.firstOrNull()?.date
            val endDate = mainDayModelList.lastOrNull()?.date

            if (startDate == null || endDate == null) {
                return
            }

            val dailyEntryList: List<DailyEntry> = generateDailyEntryItemsFromDB(context,
                    dbDataSource,
                    startDate,
                    endDate)


            for (dailyEntry in dailyEntryList) {

                for (mainDayModel in mainDayModelList) {

                    if (sdf.format(mainDayModel.date) == dailyEntry.dateKey) {

                        // we have a match
                        mainDayModel.dailyEntry = dailyEntry
                        mainDayModel.drawableAndBlurDrawableIndex = getBackgroundImageIndexFromDailyEntry(mainDayModel.dailyEntry) - 1
                        mainDayModel.dailyEntryItemInterfaceList = generateListOfDisplayableObjectsFromDailyEntry(context,
                                mainDayModel.dailyEntry,
                                userSetting,
                                false,
                                true,
                                moduleOrderingList,
                                symptomsDrawableHashMap)

                    }

                }

            }

        }


        /**
         * The Flow symptom, looked up by name, comes first as an icon. Each module in
         * moduleOrderingList then adds its items in that order.
         */
        fun generateListOfDisplayableObjectsFromDailyEntry(context: Context,
                                                           dailyEntry: DailyEntry,
                                                           userSetting: UserSetting,
                                                           includeWeather: Boolean,
                                                           combineNoteAndPhoto: Boolean,
                                                           moduleOrderingList: List<ModuleOrdering>,
                                                           symptomsDrawableHashMap: Map<String, Drawable>): List<DailyEntryItemInterface> {

            val dailyEntryItemList = mutableListOf<DailyEntryItemInterface>()

            // find the "Flow" entry in dailyEntrySymptomLevelObject
            val dailyEntrySymptomLevel = dailyEntry.dailyEntrySymptomLevelObject.find {
                it.symptomLevelSymptomObject?.symptomName == "Flow"
            }

            var symptomObject: Symptom? = null
            if (dailyEntrySymptomLevel != null) {

                symptomObject = dailyEntrySymptomLevel.symptomLevelSymptomObject

                if (dailyEntrySymptomLevel != null && symptomObject != null) {

                    val calendarIcon = CalendarItemIcon()
                    calendarIcon.description = symptomObject.symptomName
                    calendarIcon.drawable = symptomsDrawableHashMap[symptomObject._id]

                    dailyEntryItemList.add(calendarIcon)
                }
            }

            for (moduleOrdering in moduleOrderingList) {

                runLogicForModuleOrderingAndAddToList(context,
                        moduleOrdering,
                        dailyEntry,
                        userSetting,
                        dailyEntryItemList,
                        combineNoteAndPhoto,
                        includeWeather,
                        symptomsDrawableHashMap)
            }

            return dailyEntryItemList

        }

        /**
         * Appends the items for one module to dailyEntryItemList. Weight and temperature use -1 to
         * mean not recorded. When combineNoteAndPhoto is set and a photo exists, a combined
         * note-and-photo item is added even if the note is empty. With ovulation shown,
         * temperature comes from the body temperature module and the health module shows weight
         * only.
         */
        fun runLogicForModuleOrderingAndAddToList(context: Context,
                                                  moduleOrdering: ModuleOrdering,
                                                  dailyEntry: DailyEntry,
                                                  userSetting: UserSetting,
                                                  dailyEntryItemList: MutableList<DailyEntryItemInterface>,
                                                  combineNoteAndPhoto: Boolean,
                                                  includeWeather: Boolean,
                                                  symptomsDrawableHashMap: Map<String, Drawable>) {

            when (moduleOrdering.moduleName) {
                AppConstants.MODULE_NAME_GENERAL -> {
                    // intimate 0 means nothing recorded. Any other value adds the icon, with a
                    // description only for the three known ordinals.
                    if (dailyEntry.intimate != 0) {
                        val calendarItemIcon = CalendarItemIcon()
                        calendarItemIcon.drawable = context.getDrawable(R.drawable.dataentry_intimate)

                        if (dailyEntry.intimate!! == AppConstants.Intimate.Intimate.ordinal) {
                            calendarItemIcon.description = "Intimate"
                        } else if (dailyEntry.intimate!! == AppConstants.Intimate.Protected.ordinal) {
                            calendarItemIcon.description = "Protected"
                        } else if (dailyEntry.intimate!! == AppConstants.Intimate.Unprotected.ordinal) {
                            calendarItemIcon.description = "Unprotected"
                        }
                        dailyEntryItemList.add(calendarItemIcon)
                    }
                    if (dailyEntry.spotting == 1) {
                        val calendarItemIcon = CalendarItemIcon()
                        calendarItemIcon.description = "spotting"
                        calendarItemIcon.drawable = context.getDrawable(R.drawable.dataentry_spotting)
                        dailyEntryItemList.add(calendarItemIcon)
                    }

                }
                AppConstants.MODULE_NAME_NOTES -> {

                    if (combineNoteAndPhoto && dailyEntry.dailyEntryPhotoObject != null) {
                        val photoNoteObject = CalendarItemNotePhotoCombined()
                        photoNoteObject.description = "note"
                        photoNoteObject.note = dailyEntry.note
                        photoNoteObject.photo = BitmapDrawable(context.resources, dailyEntry.dailyEntryPhotoObject?.thumbnailBitmap)
                        dailyEntryItemList.add(photoNoteObject)
                    } else if (dailyEntry.note != "") {
                        // generate notes value
                        val noteObject = CalendarItemNote()
                        noteObject.description = "note"
                        noteObject.note = dailyEntry.note
                        dailyEntryItemList.add(noteObject)
                    } else if (!combineNoteAndPhoto && dailyEntry.dailyEntryPhotoObject != null) {
                        // there were no notes but we have to display photo, make the calendar items photo
                        val photoObject = CalendarItemPhoto()
                        photoObject.description = "photo"
                        photoObject.drawable = BitmapDrawable(context.resources, dailyEntry.dailyEntryPhotoObject?.thumbnailBitmap)
                        dailyEntryItemList.add(photoObject)
                    }
                }

                AppConstants.MODULE_NAME_HEALTH -> {
                    // if ovulation is shown, show only the weight
                    if (userSetting.ovulationShow == 1) {

                        if (dailyEntry.weight.toInt() != -1) {
                            val calendarItemMeasurement = CalendarItemMeasurement()
                            calendarItemMeasurement.amount = generateWeightString(weightType = userSetting.weightType.toInt(), weight = dailyEntry.weight.toFloat())
                            calendarItemMeasurement.description = "weight"
                            dailyEntryItemList.add(calendarItemMeasurement)
                        }
                    } else {
                        // otherwise show the temperature as well
                        if (dailyEntry.temperature.toInt() != -1) {
                            val calendarItemMeasurement = CalendarItemMeasurement()
                            calendarItemMeasurement.amount = generateTemperatureStringFromTempScaleType(temperatureScaleType = userSetting.temperatureType.toInt(), temperature = dailyEntry.temperature.toFloat())
                            calendarItemMeasurement.description = "tempF"
                            dailyEntryItemList.add(calendarItemMeasurement)
                        }

                        if (dailyEntry.weight.toInt() != -1) {
                            val calendarItemMeasurement = CalendarItemMeasurement()
                            calendarItemMeasurement.amount = generateWeightString(weightType = userSetting.weightType.toInt(), weight = dailyEntry.weight.toFloat())
                            calendarItemMeasurement.description = "weight"
                            dailyEntryItemList.add(calendarItemMeasurement)
                        }
                    }
                }
                AppConstants.MODULE_NAME_WEATHER -> {

                    if (includeWeather && dailyEntry.dailyEntryAndroidWeatherObject != null) {

                        val calendarItemIcon = CalendarItemIcon()

                        val iconDescription = dailyEntry.dailyEntryAndroidWeatherObject?.weatherTypeName
                                ?: ""

                        calendarItemIcon.description = iconDescription
                        calendarItemIcon.drawable = BitmapDrawable(context.resources, dailyEntry.dailyEntryAndroidWeatherObject?.iconBitmap)
                        dailyEntryItemList.add(calendarItemIcon)
                    }
                }

                AppConstants.MODULE_NAME_SYMPTOMS -> {
                    for (symptomLevel in dailyEntry.dailyEntrySymptomLevelObject) {
                        // ignore null symptoms
                        val symptom = symptomLevel.symptomLevelSymptomObject

                        // flow is listed separately
                        if (symptom != null && symptom.symptomName != "Flow") {
                            val calendarIcon = CalendarItemIcon()
                            calendarIcon.description = symptom.symptomName
                            calendarIcon.drawable = symptomsDrawableHashMap[symptom._id]
                            dailyEntryItemList.add(calendarIcon)
                        }
                    }
                }
                AppConstants.MODULE_NAME_MOODS -> {
                    for (dailyEntryMood in dailyEntry.dailyEntryMoodsObject) {
                        val calendarItemIcon = CalendarItemIcon()

                        calendarItemIcon.description = dailyEntryMood.moodName
                        // Mood icons come from the static MainActivity.moodsOnHashMap keyed by
                        // mood name, so that map must be loaded before models are built.
                        calendarItemIcon.drawable = MainActivity.moodsOnHashMap[dailyEntryMood.moodName]
                        dailyEntryItemList.add(calendarItemIcon)
                    }

                }

                AppConstants.MODULE_NAME_MEDICATION -> {

                    for (dailyEntryMedication in dailyEntry.dailyEntryMedicationsObject) {
                        val calendarItemMedication = CalendarItemMedication()

                        calendarItemMedication.text = dailyEntryMedication.medicationName
                        dailyEntryItemList.add(calendarItemMedication)
                    }
                }

                AppConstants.MODULE_NAME_BODY_TEMP -> {

                    // Temperature
                    if (userSetting.ovulationShow == 1 && dailyEntry.temperature.toInt() != -1) {
                        val calendarItemMeasurement = CalendarItemMeasurement()
                        calendarItemMeasurement.amount = generateTemperatureStringFromTempScaleType(temperatureScaleType = userSetting.temperatureType.toInt(), temperature = dailyEntry.temperature.toFloat())
                        calendarItemMeasurement.description = "tempF"
                        dailyEntryItemList.add(calendarItemMeasurement)
                    }
                }

                AppConstants.MODULE_NAME_CERVICAL -> {

                    // Cervical
                    if (dailyEntry.cervicalFluid != 0  &&  userSetting.ovulationShow == 1) {
                        if (dailyEntry.cervicalFluid == AppConstants.CervicalTypes.dry.ordinal) {
                            val calendarItemIcon = CalendarItemIcon()
                            calendarItemIcon.drawable = context.getDrawable(R.drawable.cervical_fluid_dry)
                            calendarItemIcon.description = "Dry"
                            dailyEntryItemList.add(calendarItemIcon)

                        } else if (dailyEntry.cervicalFluid == AppConstants.CervicalTypes.sticky.ordinal) {
                            val calendarItemIcon = CalendarItemIcon()
                            calendarItemIcon.drawable = context.getDrawable(R.drawable.cervical_fluid_sticky)
                            calendarItemIcon.description = "Sticky"
                            dailyEntryItemList.add(calendarItemIcon)

                        } else if (dailyEntry.cervicalFluid == AppConstants.CervicalTypes.eggWhite.ordinal) {
                            val calendarItemIcon = CalendarItemIcon()
                            calendarItemIcon.drawable = context.getDrawable(R.drawable.cervical_fluid_egg)
                            calendarItemIcon.description = "Egg White"
                            dailyEntryItemList.add(calendarItemIcon)

                        }
                    }
                }
            }

        }

        /**
         * Loads the entries, weather and photos for the span and attaches the objects each entry
         * refers to. It adds the first weather and the first photo on the same day, the moods
         * sorted by name and the medications. Symptom levels are added only when not NONE and
         * their symptom's show is 1. Each getItem lookup must find its id, or the !! throws.
         */
        fun generateDailyEntryItemsFromDB(context: Context, dbDataSource: DBDataSource, startDate:Date, endDate: Date) : List<DailyEntry> {
            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            val dailyEntryList = dbDataSource.getDailyEntryItems(startDate, endDate).orEmpty()
            val dailyEntryWeatherList = dbDataSource.getDailyEntryWeatherItems(startDate, endDate).orEmpty()
            val dailyEntryPhotoList = dbDataSource.getDailyEntryPhotoItems(startDate, endDate).orEmpty()
            for (dailyEntry in dailyEntryList) {
                val dateCurrent = (dateFormat.parse(dailyEntry.dateKey))
                //GET WEATHER, PHOTO, MOOD, MEDICATION, SYMPTOM OBJECTS
                //GET WEATHER (IF ANY)
                for (dayWeather in dailyEntryWeatherList) {
                    if (areSameDay(dayWeather.date, dateCurrent)) {
                        dayWeather.iconBitmap = getIconBitmapForDailyWeather(
                                context,
                                dayWeather
                        )
                        dailyEntry.dailyEntryAndroidWeatherObject = dayWeather
                        break
                    }
                }
                //GET PHOTO (IF ANY)
                for (dayPhoto in dailyEntryPhotoList) {
                    if (areSameDay(dayPhoto.date, dateCurrent)) {
                        dayPhoto.thumbnailBitmap = dbDataSource.getThumbnailImageAttachment(dayPhoto, "thumbData")
                        dailyEntry.dailyEntryPhotoObject = dayPhoto
                        break
                    }
                }
                //GET MOODS (IF ANY)
                for (moodId in dailyEntry.dailyEntryMoods) {
                    dailyEntry.dailyEntryMoodsObject.add(
                            dbDataSource.getMoodItem(
                                    moodId
                            )!!
                    )
                }
                dailyEntry.dailyEntryMoodsObject.sortWith(compareBy { it.moodName })
                //GET MEDICATIONS (IF ANY)
                for (medicationId in dailyEntry.dailyEntryMedications) {
                    dailyEntry.dailyEntryMedicationsObject.add(
                            dbDataSource.getMedicationItem(
                                    medicationId
                            )!!
                    )
                }
                //GET SYMPTOM LEVELS (IF ANY)
                for (symptomLevelId in dailyEntry.dailyEntrySymptomLevel) {
                    val symptomLevel = dbDataSource.getSymptomLevelItem(
                            symptomLevelId
                    )!!
                    if (symptomLevel.level != AppConstants.SymptomLevel.SYMPTOM_LEVEL_NONE.value) {
                        val symptom = dbDataSource.getSymptomItem(symptomLevel.symptomLevelSymptom)!!
                        if (symptom.show == 1) {
                            symptomLevel.symptomLevelSymptomObject = symptom
                            dailyEntry.dailyEntrySymptomLevelObject.add(symptomLevel)
                        }
                    }
                }
            }
            return dailyEntryList
        }

        // Builds day models starting four days before the given date, only for days newer than six years ago
        fun createEmptyDayModelLeftOfDate(context: Context, dbDataSource: DBDataSource, userSetting: UserSetting, date: Date, pregnancies: List<Pregnancy>) : List<MainDayModel> {
            // Builds up to five days starting four days before date, so date itself is the last
            // one, and only days after the same moment six years ago are built. Each day then gets
            // the pregnancy mark.
            val calendar = Calendar.getInstance()
            val dayModels = ArrayList<MainDayModel>()
            val minimumDate = addYearsToDate(Date(), -6)
            calendar.time = date
            calendar.add(Calendar.DATE, -4)
            for (i in 0 until 5) {
                if (calendar.time.after(minimumDate)) {
                    dayModels.add(generateMainDayModel(context, dbDataSource, calendar.time))
                    calendar.add(Calendar.DATE, 1)
                }
            }
            mergeMainDayModelsWithPregnancies(userSetting, dayModels, pregnancies)
            return dayModels
        }

        /**
         * An empty stored font name falls back to AppConstants.DEFAULT_FONT; the settings are not
         * changed.
         */
        fun retrieveFontName(dbDataSource: DBDataSource) : String {
            var fontName: String = dbDataSource.userSetting.androidFontName
            if (fontName.isEmpty()) {
                fontName = AppConstants.DEFAULT_FONT
            }

            return fontName
        }

        /**
         * Stores the default font name on the settings, saves them, and returns that name.
         */
        fun resetFontNameToDefault(dbDataSource: DBDataSource) : String{
            var userSetting = dbDataSource.userSetting
            userSetting.androidFontName = AppConstants.DEFAULT_FONT
            dbDataSource.saveModel(userSetting)
            return AppConstants.DEFAULT_FONT
        }

        /**
         * Unknown theme names get the Story thumbnail; a missing drawable makes the !! throw.
         */
        fun getIconDrawableForTheme(context: Context, themeName: String): Drawable {
            val iconDrawable:Drawable
            when (themeName) {
                AppConstants.THEME_STORY -> {
                    iconDrawable = context.getDrawable(R.drawable.image_story_tn)!!
                }
                AppConstants.THEME_CALM -> {
                    iconDrawable = context.getDrawable(R.drawable.image_calm_tn)!!
                }
                AppConstants.THEME_ARTIST -> {
                    iconDrawable = context.getDrawable(R.drawable.image_art_tn)!!
                }
                AppConstants.THEME_GLAMOROUS -> {
                    iconDrawable = context.getDrawable(R.drawable.image_glam_tn)!!
                }
                AppConstants.THEME_SWEET -> {
                    iconDrawable = context.getDrawable(R.drawable.image_sweet_tn)!!
                }
                AppConstants.THEME_WORLD -> {
                    iconDrawable = context.getDrawable(R.drawable.image_world_tn)!!
                }
                else -> {
                    iconDrawable = context.getDrawable(R.drawable.image_story_tn)!!
                }
            }

            return iconDrawable
        }

        /**
         * Checks every pregnancy except currentPregnancy, matched by id, that has both dates. Both
         * ends are compared as midnights and both are included. A date with a time of day on the
         * due date falls after that midnight and does not match.
         */
        fun doesDateOverlapPregnancies(dbDataSource: DBDataSource, currentPregnancy: Pregnancy?, date:Date) : Boolean {
            val pregnancies = dbDataSource.allPregnancyItems
            for (pregnancy in pregnancies) {
                if (pregnancy._id != currentPregnancy?._id) {
                    if (pregnancy.startDate != null && pregnancy.dueDate != null) {
                        val startDate = SLUtils.midnight(pregnancy.startDate!!)
                        val endDate = SLUtils.midnight(pregnancy.dueDate!!)
                        if (date >= startDate && date <= endDate) return true
                    }
                }
            }

            return false
        }

        // True when the date is the day right before or right after another pregnancy
        fun isDateOnMinimumPregnancyGap(dbDataSource: DBDataSource, currentPregnancy: Pregnancy?, date:Date) : Boolean {
            // Parses each other pregnancy's start and due keys and matches the day before the
            // start or the day after the due date, by same local day. Pregnancies whose keys fail
            // to parse are skipped.
            val pregnancies = dbDataSource.allPregnancyItems
            for (pregnancy in pregnancies) {
                if (pregnancy._id != currentPregnancy?._id ) {
                    try {
                        val startDate = SLUtils.dateKeyFormat.parse(pregnancy.startDateKey)
                        val endDate = SLUtils.dateKeyFormat.parse(pregnancy.dueDateKey)
                        var minusDate = addDaysToDate(startDate, -1)
                        var plusDate = addDaysToDate(endDate,1)
                        if (areSameDay(date, minusDate) || areSameDay(date, plusDate)) return true
                    } catch (exception:Exception) {}
                }
            }

            return false
        }

        /**
         * Only actual periods other than currentPeriod are checked, with both parsed key midnights
         * included in the range.
         */
        fun doesDateOverlapPeriods(dbDataSource: DBDataSource, currentPeriod: Period?, date:Date) : Boolean {
            val periods = dbDataSource.allPeriodItems
            for (period in periods) {
                if (period._id != currentPeriod?._id  ) {
                    if (!period.predicted) {
                        val startDate = SLUtils.dateKeyFormat.parse(period.startDateKey)
                        val endDate = SLUtils.dateKeyFormat.parse(period.endDateKey)
                        if (date >= startDate && date <= endDate) return true
                    }
                }
            }

            return false
        }

        /**
         * Like doesDateOverlapPeriods, but only periods with manualStart 1 count as a match.
         */
        fun doesDateOverlapRunningPeriods(dbDataSource: DBDataSource, currentPeriod: Period?, date:Date) : Boolean {
            val periods = dbDataSource.allPeriodItems
            for (period in periods) {
                if (period._id != currentPeriod?._id  ) {
                    if (!period.predicted) {
                        val startDate = SLUtils.dateKeyFormat.parse(period.startDateKey)
                        val endDate = SLUtils.dateKeyFormat.parse(period.endDateKey)
                        if (date >= startDate && date <= endDate) {
                            if (period.manualStart == 1) {
                                return true
                            }
                        }
                    }
                }
            }

            return false
        }

        // True when the date is the day right before or right after another recorded period
        fun isDateOnMinimumPeriodGap(dbDataSource: DBDataSource, currentPeriod: Period?, date:Date) : Boolean {
            // Same gap test as isDateOnMinimumPregnancyGap over actual periods other than
            // currentPeriod; keys that fail to parse are skipped.
            val periods = dbDataSource.allPeriodItems
            for (period in periods) {
                if (period._id != currentPeriod?._id  ) {
                    if (!period.predicted) {
                        try {
                            val startDate = SLUtils.dateKeyFormat.parse(period.startDateKey)
                            val endDate = SLUtils.dateKeyFormat.parse(period.endDateKey)
                            var minusDate = addDaysToDate(startDate, -1)
                            var plusDate = addDaysToDate(endDate,1)
                            if (areSameDay(date, minusDate) || areSameDay(date, plusDate)) return true
                        } catch (exception:Exception) {}
                    }
                }
            }

            return false
        }


        /**
         * The end is the last day of the current month plus twelve months, at midnight. The start
         * is the first day of the week holding that January 1st.
         */
        fun generateStartAndEndDateForCalendar(): Pair<Date, Date> {
            val c = Calendar.getInstance()
            // Start at January 1st six years back, moved to the first day of that week
            c.set(c.year - 6, Calendar.JANUARY, 1)
            // Reading and setting the time makes the calendar compute its fields. The DAY_OF_WEEK
            // set that follows then acts on the week holding the new January date.
            c.time = c.time
            c.set(Calendar.DAY_OF_WEEK, c.firstDayOfWeek)
            val startDate =
                    c.time
            var endDate = addMonthsToDate(this.getLastDateOfMonth(), 12)
            return Pair(startDate, endDate)
        }

        /**
         * A non-empty key is parsed as yyyyMMdd and throws ParseException when invalid; an empty
         * key gives the current date.
         */
        fun generateCalendarCenterDate(startDateKey: String) : Date {
            val currentDate: Date
            if(startDateKey.isNotEmpty()) {
                currentDate = SLUtils.dateKeyFormat.parse(startDateKey)
            } else {
                currentDate = Date()
            }

            return currentDate
        }

        /**
         * Passcode is on only when passcodeEnable is exactly 1.
         */
        fun getPasscodeSelection(dbDataSource: DBDataSource): Boolean {
            var userSetting = dbDataSource.userSetting
            return (userSetting.passcodeEnable == 1)
        }

        /**
         * Stores 1 or 0 and saves the settings at once.
         */
        fun setPasscodeSelection(dbDataSource: DBDataSource, hasPasscode: Boolean) {
            val userSetting = dbDataSource.userSetting
            if (hasPasscode) userSetting.passcodeEnable = 1 else userSetting.passcodeEnable =
                    0
            dbDataSource.saveModel(userSetting)
        }

        fun getPasscodeString(dbDataSource: DBDataSource): String {
            var userSetting = dbDataSource.userSetting
            return userSetting.passcode
        }

        /**
         * Stores the given string on the settings and saves them at once.
         */
        fun setPasscodeString(dbDataSource: DBDataSource, newPasscode: String) {
            val userSetting = dbDataSource.userSetting
            userSetting.passcode = newPasscode
            dbDataSource.saveModel(userSetting)
        }

        /**
         * Any alarm for a reminder that already has an id is cancelled first, using the same id
         * hash the alarm was set with. Then the reminder is saved and scheduled again from its
         * current fields.
         */
        fun saveReminderAndPerformAllCorrespondingActions(context: Context, dbDataSource: DBDataSource, reminder: Reminder) {
            with(reminder) {
                if (!_id.isBlank()) {
                    cancelReminderNotification(context, _id.hashCode())
                }

                dbDataSource.saveModel(this)
                scheduleReminderIfNeeded(context, dbDataSource, this)
            }
        }

        /**
         * Reminders with a blank id are neither cancelled nor deleted.
         */
        fun deleteReminderAndPerformAllCorrespondingActions(context: Context, dbDataSource: DBDataSource, reminder: Reminder) {
            with(reminder) {
                if (!_id.isBlank()) {
                    cancelReminderNotification(context, _id.hashCode())
                    dbDataSource.deleteModel(this)
                }
            }
        }


        /**
         * The daily reminder's alarm is keyed by the settings' own id hash. It is cancelled, the
         * settings are saved, and it is scheduled again when enabled.
         */
        fun saveDailyReminderAndPerformAllCorrespondingActions(context: Context, dbDataSource: DBDataSource, userSettings: UserSetting) {
            with(userSettings) {
                if (!_id.isBlank()) {
                    cancelReminderNotification(context, _id.hashCode())
                }

                dbDataSource.saveModel(this)
                scheduleDailyReminderIfNeeded(context, this)
            }
        }

        /**
         * General and medication reminders use their own title. Period and fertile reminders
         * format their string resource with daysBefore and add "s" unless daysBefore is 1. Unknown
         * types fall back to the title.
         */
        fun generateReminderContentString(context: Context, reminder: Reminder): String {
            var title: String = ""
            var days = if (reminder.daysBefore != 1) "s" else ""

            if (reminder.reminderType.toInt() == AppConstants.PeriodReminderType.General.ordinal ||
                reminder.reminderType.toInt() == AppConstants.PeriodReminderType.Medication.ordinal) {
                title = reminder.title

            } else if (reminder.reminderType.toInt() == AppConstants.PeriodReminderType.Period.ordinal) {
                var message: String = context.getString(R.string.notification_period_reminder)
                message = String.format(message, reminder.daysBefore.toInt())

                title = message + days

            } else if (reminder.reminderType.toInt() == AppConstants.PeriodReminderType.Fertile.ordinal) {
                var message: String = context.getString(R.string.notification_fertile_reminder)
                message = String.format(message, reminder.daysBefore.toInt())

                title = message + days
            } else {
                title = reminder.title
            }

            return title
        }

        /**
         * Cancels by each reminder's id hash and by the settings' id hash, the same request codes
         * the schedulers use.
         */
        fun cancelAllReminders(context: Context, dbDataSource: DBDataSource) {
            // Cancel Reminders
            val allReminders = dbDataSource.allReminderItems
            for (reminder in allReminders) {
                cancelReminderNotification(context, reminder._id.hashCode())
            }
            // Cancel Daily Reminder
            val userSetting = dbDataSource.userSetting
            cancelReminderNotification(context, userSetting._id.hashCode())
        } // end fun: cancelAllReminders

        fun scheduleDailyReminderIfNeeded(context: Context, userSetting: UserSetting) {
            // Nothing is scheduled when the daily reminder is off or the settings have no id yet.
            if (userSetting.dailyReminderEnable != 1 || userSetting._id.isBlank()) return

            val bundle: Bundle = Bundle()
            bundle.putString("USER_SETTING_MODEL_ID_KEY", userSetting._id)

            val dateToday = Date()
            var dateDailyReminder = synchronizeHourAndMinuteOfDay(
                midnight(dateToday),
                userSetting.dailyReminderTime
            )

            // Today at the reminder's hour and minute. If that time has already passed, or is
            // exactly now, the alarm moves to the same time tomorrow.
            if (dateDailyReminder.compareTo(dateToday) <= 0) {
                dateDailyReminder = addDaysToDate(dateDailyReminder, 1)
            }

            this.setReminderNotification(context, userSetting._id, dateDailyReminder.time, bundle)
        } // end fun: scheduleDailyReminderIfNeeded

        /**
         * Computes the next fire date for one reminder from the predicted periods and sets its
         * alarm under the reminder's id hash. Disabled reminders and reminders with no future date
         * are skipped.
         */
        fun scheduleReminderIfNeeded(context: Context, dbDataSource: DBDataSource, reminder: Reminder) {

            val userSetting = dbDataSource.userSetting
            val allPeriods = dbDataSource.allPredictedPeriods
            val sortedPeriodList = getSortedPeriods(allPeriods)

            var scheduleDate = this.calculateScheduledDateFromReminderIfNeeded(
                reminder, sortedPeriodList, userSetting)

            if (scheduleDate != null) {

                val bundle: Bundle = Bundle()
                bundle.putString("REMINDER_MODEL_ID_KEY", reminder._id)

                Log.d("testtest", "_id: " + reminder._id + " time: " +scheduleDate.time )

                this.setReminderNotification(context, reminder._id, scheduleDate.time, bundle)
            }
        } // end fun: scheduleReminderIfNeeded

        /**
         * Schedules every stored reminder as scheduleReminderIfNeeded does, reading the settings
         * and predicted periods once for all of them. The daily reminder is not included.
         */
        fun scheduleAllReminderIfNeeded(context: Context, dbDataSource: DBDataSource) {

            val userSetting = dbDataSource.userSetting
            val allPeriods = dbDataSource.allPredictedPeriods
            val sortedPeriodList = getSortedPeriods(allPeriods)

            val reminders = dbDataSource.allReminderItems

            var scheduleDate: Date?
            var bundle: Bundle

            for (reminder in reminders) {
                scheduleDate = this.calculateScheduledDateFromReminderIfNeeded(
                    reminder, sortedPeriodList, userSetting)

                if (scheduleDate != null) {

                    bundle = Bundle()
                    bundle.putString("REMINDER_MODEL_ID_KEY", reminder._id)

                    this.setReminderNotification(context, reminder._id, scheduleDate.time, bundle)
                }
            }
        } // end fun: scheduleAllReminderIfNeeded

        /**
         * Returns null for disabled reminders, for fertile reminders while ovulation is hidden,
         * and for unknown types. Otherwise it returns the next future fire date.
         */
        private fun calculateScheduledDateFromReminderIfNeeded(
            reminder: Reminder,
            sortedPredictedPeriodList: List<Period>,
            userSetting: UserSetting
        ): Date? {
            var scheduledDate: Date? = null

            if (reminder.enableReminder == 1) {
                val reminderType = reminder.reminderType.toInt()

                if (reminderType == AppConstants.PeriodReminderType.Fertile.ordinal) {
                    if (userSetting.ovulationShow == 1) {
                        scheduledDate = this.calculateDateForFertileReminder(
                            reminder, sortedPredictedPeriodList, userSetting
                        )
                    }
                } else if (reminderType == AppConstants.PeriodReminderType.Period.ordinal) {
                    scheduledDate = this.calculateDateForPeriodReminder(reminder, sortedPredictedPeriodList)

                } else if (
                    reminderType == AppConstants.PeriodReminderType.General.ordinal ||
                    reminderType == AppConstants.PeriodReminderType.Medication.ordinal) {
                    scheduledDate = this.calculateDateForGeneralReminders(reminder)
                }
            }

            return scheduledDate
        } // end fun: calculateScheduledDateFromReminderIfNeeded

        /**
         * For each predicted period in start order: its start minus ovulationDays and 5 more days
         * gives the fertile-window start. Minus daysBefore and moved to the reminder's time, the
         * first result after now wins. With ovulationDays 14, a start of 29 March and daysBefore
         * 2, that gives 8 March at the reminder time.
         */
        private fun calculateDateForFertileReminder(fertileReminder: Reminder,
                              sortedPredictedPeriodList: List<Period>, userSetting: UserSetting): Date? {
            val dateToday = Date()
            val dateKeyFormat = SLUtils.dateKeyFormat

            var scheduledDate: Date? = null

            for (period in sortedPredictedPeriodList) {
                var date = dateKeyFormat.parse(period.startDateKey)

                date = addDaysToDate(date, userSetting.ovulationDays.toInt() * -1 - 5)
                date = addDaysToDate(date, -fertileReminder.daysBefore.toInt())
                date = synchronizeHourAndMinuteOfDay(date, fertileReminder.time)

                if (date > dateToday) {
                    scheduledDate = date
                    break
                }
            }

             return scheduledDate
        } // end fun: calculateDateForFertileReminder

        /**
         * The first predicted period whose start, moved back daysBefore days and set to the
         * reminder's time, is still in the future. A start of 29 March with daysBefore 2 gives 27
         * March at that time.
         */
        private fun calculateDateForPeriodReminder(
            periodReminder: Reminder,
            sortedPredictedPeriodList: List<Period>
        ): Date? {
            val dateKeyFormat = SLUtils.dateKeyFormat
            val dateToday = Date()

            var scheduledDate: Date? = null

            for (period in sortedPredictedPeriodList) {
                var date = dateKeyFormat.parse(period.startDateKey)

                date = addDaysToDate(date, -periodReminder.daysBefore.toInt())
                date = synchronizeHourAndMinuteOfDay(date, periodReminder.time)

                if (date > dateToday) {
                    scheduledDate = date
                    break
                }
            }

            return scheduledDate
        } // end fun: calculateDateForPeriodReminder

        /**
         * A reminder time still in the future is used as it is. A past time with no repeat gives
         * null. A repeating one moves to its next occurrence after now: today, this week's weekday
         * or this month's day, at the reminder's hour and minute. It moves one day, seven days or
         * one month later when that time is not after now.
         */
        private fun calculateDateForGeneralReminders(reminder: Reminder): Date? {
            val date = Date()
            var scheduledDate: Date? = null

            if (reminder.time.compareTo(date) > 0) {

                scheduledDate = reminder.time

            } else if (reminder.repeatType !=
                    AppConstants.RepeatType.DoesNotRepeat.ordinal) {

                val repeatType = reminder.repeatType

                if (repeatType == AppConstants.RepeatType.Daily.ordinal) {

                    scheduledDate = synchronizeHourAndMinuteOfDay(date, reminder.time)

                    if (scheduledDate.compareTo(date) <= 0) {

                        scheduledDate = addDaysToDate(scheduledDate, 1)
                    }
                } else if (repeatType == AppConstants.RepeatType.Weekly.ordinal) {

                    scheduledDate = synchronizeHourAndMinuteOfDay(synchronizeDayOfWeek(date, reminder.time), reminder.time)

                    if (scheduledDate.compareTo(date) <= 0) {
                        scheduledDate = addDaysToDate(scheduledDate, 7)
                    }
                } else if (repeatType == AppConstants.RepeatType.Monthly.ordinal) {

                    scheduledDate = synchronizeHourAndMinuteOfDay(synchronizeDayOfMonth(date, reminder.time), reminder.time)

                    if (scheduledDate.compareTo(date) <= 0) {
                        scheduledDate = addMonthsToDate(scheduledDate, 1)
                    }
                }
            }

            return scheduledDate
        } // end fun: calculateDateForGeneralReminders

        /**
         * Squares in double precision, so large sides don't lose precision in the later square
         * root.
         */
        private fun squared(num: Float): Double {
            return num.toDouble() * num
        } // end fun: squared

        /**
         * 37 °C gives 98.6 °F.
         */
        fun convertCelsiusToFarenheit(temperatureInCelsius: Float): Float {
            return (9 * temperatureInCelsius) / 5 + 32
        }

        /**
         * Multiplies by about 5/9, so 98.6 °F gives 37.0 °C.
         */
        fun convertFarenheitToCelsius(temperatureInFarenheit: Float): Float {
            return (temperatureInFarenheit - 32) * 0.5555556f
        }

        /**
         * Multiplies by 2.2046, so 70 gives 154.32.
         */
        fun convertKilogramsToPounds(weightInPounds: Float): Float {
            return weightInPounds * 2.2046f
        }

        /**
         * Divides by 2.2, so 154 gives 70.0.
         */
        fun convertPoundsToKilograms(weightInPounds: Float): Float {
            return weightInPounds / 2.2f
        }

        /**
         * A zero divisor returns 0.0 instead of Infinity or NaN.
         */
        fun divide(dividend: Double, divisor: Double): Double {
            return if (divisor == 0.0) {
                0.0
            } else dividend / divisor
        } // end fun: divide

        /**
         * Null becomes the empty string. With a String? argument, Kotlin chooses this overload
         * over the Any? one.
         */
        fun parseString(value: String?): String {
            return if (value != null) {
                value
            } else {
                ""
            }

        } // end fun: parseString

        /**
         * Maps a Calendar weekday constant, 1 for Sunday through 7 for Saturday, to a lowercase
         * English name; any other value gives "error".
         */
        fun weekdayStringOf(day: Int): String {
            var weekday: String = "error"

            when(day) {
                Calendar.SUNDAY     -> weekday = "sunday"
                Calendar.MONDAY     -> weekday = "monday"
                Calendar.TUESDAY    -> weekday = "tuesday"
                Calendar.WEDNESDAY  -> weekday = "wednesday"
                Calendar.THURSDAY   -> weekday = "thursday"
                Calendar.FRIDAY     -> weekday = "friday"
                Calendar.SATURDAY   -> weekday = "saturday"
            }

            return weekday
        } // end fun: weekdayStringOf
	}
}
