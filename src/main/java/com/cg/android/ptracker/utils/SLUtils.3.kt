package com.cg.android.ptracker.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.util.Patterns
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.ReminderNotificationBroadcastReceiver
import com.cg.android.ptracker.getCalendarInstance
import com.cg.android.ptracker.getDay
import com.cg.android.ptracker.model2.CalendarListModel
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarModelWeek
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class SLUtils {
    companion object {

        /**
         * Shows a dialog whose only button dismisses it; nothing is returned or reported back to
         * the caller.
         */
        fun alertOk(context: Context, title: String, message: String) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            builder.create().show()
        }

        @Throws(IOException::class)
        fun copyFile(src: File, dst: File) {
            val inChannel: FileChannel? = FileInputStream(src).channel
            val outChannel: FileChannel? = FileOutputStream(dst).channel
            try {
                // Copies the whole source from position 0; FileOutputStream truncates dst first,
                // so an existing file is replaced, not appended to.
                inChannel!!.transferTo(0, inChannel.size(), outChannel)
            } finally {
                inChannel?.close()
                outChannel?.close()
            }
        }

        fun getTimeSinceString(pastTime: Date): String {

            // Counted first so the day, hour and minute steps below only measure what is left
            // after whole months. For example, 14 months gives "1 year 2 months".
            val numMonths = getNumMonthsBetweenTwoDates(nowWithNoSeconds(), pastTime)

            val nowCal: Calendar = GregorianCalendar()
            val pastCal: Calendar = GregorianCalendar()
            pastCal.time = pastTime
            nowCal.time = nowWithNoSeconds()

            // Moving the past date forward by each counted unit leaves only the smaller remainder
            // for the next division.
            pastCal.add(Calendar.MONTH, numMonths)

            val numDays = ((nowCal.timeInMillis - pastCal.timeInMillis) / (1000 * 60 * 60 * 24)).toInt()

            pastCal.add(Calendar.DAY_OF_YEAR, numDays) //fast forward days

            val numHours = ((nowCal.timeInMillis - pastCal.timeInMillis) / (1000 * 60 * 60)).toInt()

            pastCal.add(Calendar.HOUR_OF_DAY, numHours) //fast forward hours

            val numMinutes = ((nowCal.timeInMillis - pastCal.timeInMillis) / (1000 * 60)).toInt()


            // Years and weeks are derived from the month and day counts. For example, 10 days
            // gives 1 week, because the week branch wins once numDays is above 6.
            val numYears = numMonths / 12

            val numWeeks = numDays / 7

            val remainingMonths = numMonths % 12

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
         * Counts calendar-month boundaries and ignores the day of month, so the 31st of one month
         * to the 1st of the next is 1.
         */
        fun getNumMonthsBetweenTwoDates(laterDate: Date, earlierDate:Date): Int{
            val cal1 : Calendar = GregorianCalendar()
            val cal2 : Calendar = GregorianCalendar()
            cal1.time = laterDate
            cal2.time = earlierDate

            val diffYears = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR)

            // All three branches equal 12 * diffYears + (month1 - month2), with MONTH 0-based. For
            // example, November (10) to February (1) two years later is 12 - 10 + 12 + 1 = 15.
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

            // Rounding rather than truncating keeps a 23- or 25-hour daylight-saving day counting
            // as 1. The abs makes argument order irrelevant.
            return Math.abs(Math.round((date1 - date2).toDouble() / 86400000L))
        }

        /**
         * Dates inclusive
         */
        fun getNumDaysBetweenTwoDatesInclusive(laterDate: Date, earlierDate:Date): Long {
            // Measures from the start of the earlier date to the end of the later one, so both end
            // dates are counted.
            val date1 = endOfDay(laterDate).time
            val date2 = midnight(earlierDate).time

            return Math.abs(Math.round((date1 - date2).toDouble() / 86400000L))
        }

        /**
         * Whole weeks between the two dates
         */
        fun getNumWeeksBetweenTwoDates(laterDate: Date, earlierDate:Date): Long {
            val date1 = laterDate.time
            val date2 = earlierDate.time

            // Integer division truncates toward zero. Raw timestamps are not normalized, so 6 days
            // 23 hours is 0 weeks, and a swapped order gives a negative result.
            return (date1 - date2) / 604800000L
        }


        fun isEmailValid(email: CharSequence): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }


        fun convertDpToPixel(dp: Float, context: Context): Float {
            val resources = context.resources
            val metrics = resources.displayMetrics
            return dp * metrics.density
        }

        fun takeScreenShot(activity: Activity): Bitmap {
            val view = activity.window.decorView
            // The drawing cache is built only long enough to copy from it, then destroyed.
            view.isDrawingCacheEnabled = true
            view.buildDrawingCache()
            val b1 = view.drawingCache
            val frame = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(frame)
            val statusBarHeight = frame.top
            val size = Point()
            activity.windowManager.defaultDisplay.getSize(size)
            // Drops the top rows down to the visible frame's top, which is the status bar height,
            // so the result is the screen height minus that.
            val b = Bitmap.createBitmap(b1, 0, statusBarHeight, size.x, size.y - statusBarHeight)
            view.destroyDrawingCache()
            return b
        }

        fun isNetworkConnectionAvailable(context: Context): Boolean {
            val cm = context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val manager = cm.activeNetworkInfo
            if (manager != null) {
                val state = manager.state
                // A connection that is still being established also counts as available. No active
                // network gives false.
                return if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {
                    true
                } else false
            }
            return false
        }

        fun parseInt(value: Int?): Int {
            // Null maps to 0.
            value?: return 0
            return value
        }

        fun todoDueDate(date: Date): String {
            return SimpleDateFormat("MM/dd/yy, h:mm a", Locale.getDefault()).format(date)
        }

        @SuppressLint("DefaultLocale")
        fun generateReminderDisplayText(interval: Int, intervalType: Int): String {

            val maxIntervals = AppConstants.displayReminderTypes.size

            // An out-of-range type yields an empty string instead of throwing an index error.
            return if (intervalType >= 0 && maxIntervals > intervalType)
                getLeftDisplayReminderString(interval, intervalType) + AppConstants.displayReminderTypes[intervalType]
            else ""
        }

        private fun getLeftDisplayReminderString(interval: Int, intervalType: Int): String {
            // Types 0 and 1 carry no count, matching reminderNotificationOffsetTime, where they
            // mean no reminder and at the exact time. Other types get a "<count> " prefix.
            return if(intervalType != 0 && intervalType != 1) "$interval " else ""
        }

        fun makeRoundedRect(bm: Bitmap?): Bitmap? {
            if (bm != null) {
                val bmOut = Bitmap.createBitmap(bm.width, bm.height, Bitmap.Config.ARGB_8888)
                val roundedRectPaint = buildRoundedRectPaintObj()
                val canvas = Canvas(bmOut)
                val bitmapPaint = Paint()
                val cornerRadius = bm.width * 0.02f  //This defines corner radius in percentage
                // The radii are 2% of width and 2% of height separately, so corners are elliptical
                // on non-square bitmaps. For example, 200x100 gives 4 and 2.
                canvas.drawRoundRect(0f, 0f, bm.width.toFloat(), bm.height.toFloat(), cornerRadius, bm.height * 0.02f, roundedRectPaint)
                // SRC_IN keeps bitmap pixels only where the rounded rect was painted. The rect's
                // colour is irrelevant; only its alpha acts as the mask.
                bitmapPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                canvas.drawBitmap(bm, 0f, 0f, bitmapPaint)
                return bmOut
            }

            return null
        }

        private fun buildRoundedRectPaintObj(): Paint {
            val roundedRectPaint = Paint()
            roundedRectPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
            roundedRectPaint.color = Color.RED
            roundedRectPaint.style = Paint.Style.FILL
            roundedRectPaint.isAntiAlias = true
            return roundedRectPaint
        }

        fun makeRoundedBitmap(bitmap: Bitmap?): Bitmap? {
            if (bitmap != null) {
                val bitmapWidth = bitmap.width.toFloat()
                val bitmapHeight = bitmap.height.toFloat()

                val conf = Bitmap.Config.ARGB_8888
                val roundedBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, conf)

                val paint = buildRoundedPaintObject(bitmapWidth, bitmapHeight)

                val canvas = Canvas(roundedBitmap)

                canvas.drawBitmap(bitmap, 0f, 0f, null)

                // The CLEAR stroke is centred on this radius, so its inner edge sits at half the
                // shorter side. With side 100, the stroke is 41.42 and the radius is 70.71, so the
                // inner edge is at 50.
                val radius = (Math.min(bitmapWidth, bitmapHeight) + paint.strokeWidth) / 2f

                val offsetByTenPercent = 1.02f  //Scales the radius down by 2%

                // Everything under the stroke is erased, leaving the circle's interior visible.
                canvas.drawCircle(bitmapWidth / 2f, bitmapHeight / 2f, radius / offsetByTenPercent, paint)

                return roundedBitmap
            }

            return null
        }

        private fun buildRoundedPaintObject(bitmapWidth: Float, bitmapHeight: Float): Paint {
            val paint = Paint()
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

            paint.color = Color.WHITE
            paint.strokeWidth = calculateStrokeWidth(bitmapWidth, bitmapHeight)
            paint.style = Paint.Style.STROKE
            paint.isAntiAlias = true
            return paint
        }

        private fun calculateStrokeWidth(bitmapWidth: Float, bitmapHeight: Float): Float {
            val minSide = Math.min(bitmapWidth, bitmapHeight)
            // Diagonal minus side, i.e. side * (sqrt 2 - 1). For example, 100 gives 41.42.
            return Math.sqrt(squared(minSide) + squared(minSide)).toFloat() - minSide
        }

        fun cancelReminderNotification(context: Context, requestCode: Int) {
            val intent =  Intent(context, ReminderNotificationBroadcastReceiver::class.java)

            // FLAG_NO_CREATE returns null when no matching alarm intent exists, so there is
            // nothing to cancel. requestCode must equal the reminderId.hashCode() used when
            // setting it.
            val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE)

            if (pendingIntent != null) {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.cancel(pendingIntent)
            }
        }

        @SuppressLint("NewApi")
        fun setReminderNotification(context: Context, reminderId: String, fireDate: Long, bundle: Bundle) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val intent =  Intent(context, ReminderNotificationBroadcastReceiver::class.java)
            intent.putExtra("NOTIFICATION_BUNDLE_KEY", bundle)

            // Extras are not part of PendingIntent matching; only the request code and intent
            // identity are.
            val pendingIntent = PendingIntent.getBroadcast(context, reminderId.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT)

            when {
                // On M and later, setExactAndAllowWhileIdle lets the alarm fire during Doze.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireDate, pendingIntent)
                else -> alarmManager.setExact(AlarmManager.RTC_WAKEUP, fireDate, pendingIntent)
            }
        }

        fun reminderNotificationOffsetTime(interval: Int, intervalType: Int, date: Date): Long {
            val offsetTime: Long =  when(intervalType) {
                0 -> {
                    -1L
                }
                1  ->  date.time
                // toLong before multiplying avoids Int overflow. For example, 5 weeks in
                // milliseconds is 3,024,000,000.
                2 -> date.time - interval.toLong() * 60 * 1000
                3 -> date.time - interval.toLong() * 60 * 60 * 1000
                4 -> date.time - interval.toLong() * 24 * 60 * 60 * 1000
                5 -> date.time - interval.toLong() * 7 * 24 * 60 * 60 * 1000
                else -> -1L
            }

            // A reminder time already in the past returns -1, the same as type 0 or an unknown
            // type.
            if(offsetTime < Date().time)
                return -1L
            else
                return offsetTime
        }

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

            // Each pass emits a full 7-day week, so the last week can run past end.
            while (calCalendar.time < date2) {
                val modelWeek = CalendarModelWeek()

                for(j: Int in 0 until 7) {
                    val singleModelDay = CalendarModelDay()

                    singleModelDay.date = calCalendar.time

                    val dayNumString = getDay(calCalendar).toString()

                    singleModelDay.dayString = dayNumString

                    if(singleModelDay.date == today) {
                        singleModelDay.today = true
                        modelWeek.containsToday = true
                    }

                    if(isYesterday(singleModelDay.date)) {
                        singleModelDay.yesterday = true
                    }

                    // Day 1 labels the month start. Only the week containing the 15th gets the
                    // month row label, so each month labels exactly one row.
                    if (dayNumString.toInt() == 1) {
                        singleModelDay.monthString = SLUtils.monthFormat.format(singleModelDay.date)
                    }

                    if (dayNumString.toInt() == 15) {
                        modelWeek.monthRowString = SLUtils.fullMonthYearFormat.format(singleModelDay.date)
                    }

                    if(currentWeekPosition == 0) {
                        if(calCalendar.time == positionDate)
                            // calendarList.size is the index of the week being built. The result
                            // stays 0 when positionDate is not reached, and can be -1 or -2 when
                            // it falls in the first two weeks.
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

        fun generateCalendarListModelListInclusive(start: Date, end:Date): List<CalendarListModel> {
            val calendarList = mutableListOf<CalendarListModel>()
            val today = midnight(Date())
            val yesterday = addDaysToDate(today, -1)
            val date1 = midnight(start)
            var date2 = midnight(end)

            //For the calendar loop set up
            val calCalendar = getCalendarInstance(date1)

            // A start date after today yields an empty list.
            if(today < date1)
                return calendarList

            // The end is clamped to today, so no future days are listed; the loop includes date2
            // itself.
            if (today < date2) {
                date2 = today
            }

            while (calCalendar.time <= date2 ) {
                val singleModel = CalendarListModel()

                singleModel.date = calCalendar.time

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
    }
}
