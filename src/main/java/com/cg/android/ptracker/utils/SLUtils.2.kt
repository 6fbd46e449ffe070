package com.cg.android.ptracker.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.util.DisplayMetrics
import android.widget.ImageView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

class SLUtils {
    companion object {

        private val queryDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")

        /**
         * The week count depends on the default locale's first day of week, so the same date can
         * report different values on different devices.
         */
        fun weekOfMonth(date: Date) : Int {
            val calendar = GregorianCalendar()
            calendar.setTime(date)
            return calendar.get(GregorianCalendar.WEEK_OF_MONTH)
        }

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
         * Hour and minute must be read before setTime replaces the calendar's instant; seconds and
         * milliseconds come from target, and cal is left changed.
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
         * Only hour and minute are copied; seconds and milliseconds stay those of dateWithNoHours.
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
         * Setting DAY_OF_WEEK stays within the week of dateWithNoDayOfWeek, so the result can fall
         * in the previous or next month.
         */
        fun synchronizeDayOfWeek(dateWithNoDayOfWeek: Date, dateWithDayOfWeek: Date): Date {
            val cal = Calendar.getInstance()
            cal.setTime(dateWithDayOfWeek)
            val day = cal.get(Calendar.DAY_OF_WEEK)

            cal.setTime(dateWithNoDayOfWeek)
            cal.set(Calendar.DAY_OF_WEEK, day)

            return cal.time
        }

        fun synchronizeDayOfMonth(dateWithNoDayOfMonth: Date, dateWithDayOfMonth: Date): Date {
            val cal = Calendar.getInstance()
            cal.setTime(dateWithDayOfMonth)
            val dayOfMonth = cal.get(Calendar.DAY_OF_MONTH)

            cal.setTime(dateWithNoDayOfMonth)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            return cal.time
        }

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

        /**
         * Month arithmetic clamps the day, so the 31st plus one month becomes the 30th, or the
         * 28th or 29th in February.
         */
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
         * The caller's calendar is left holding the result, and its zone and week settings decide
         * how the field is added.
         */
        fun addUnitToDate(gregorianCalendar: GregorianCalendar, date: Date, field: Int, value: Int): Date {
            gregorianCalendar.setTime(date)
            // add clamps rather than overflows: adding one month to the 31st gives the last day of
            // a 30-day month.
            gregorianCalendar.add(field, value)
            return gregorianCalendar.getTime()
        }

        fun addUnitToDate(date: Date, field: Int, value: Int): Date {
            val cal = GregorianCalendar()
            cal.setTime(date)
            cal.add(field, value)
            return cal.getTime()
        }

        fun getTomorrowDate(): Date {
            val todayDate = getTodayDate()
            val calendar = GregorianCalendar()
            calendar.setTime(todayDate)
            // Adding to DAY_OF_MONTH rolls over into the next month and year, so the last day of
            // December gives the first of January.
            calendar.add(GregorianCalendar.DAY_OF_MONTH, 1)
            return calendar.getTime()
        }

        fun getFirstDateOfWeek(): Date {
            val todayDate = getTodayDate()

            val calendar = GregorianCalendar()
            calendar.setTime(todayDate)
            // The first day of the week depends on the default locale, so this can be a Sunday or
            // a Monday and can fall in the previous month.
            calendar.set(GregorianCalendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
            return calendar.getTime()
        }


        fun getFirstDateOfWeekFrom(date: Date): Date {
            val dateFrom = getDateFrom(date)

            val calendar = GregorianCalendar()
            calendar.setTime(dateFrom)
            calendar.set(GregorianCalendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
            return calendar.getTime()
        }

        fun getLastDateOfWeekFrom(date: Date): Date {
            val calendar = GregorianCalendar()
            val dateFrom = getDateFrom(date)
            calendar.setTime(dateFrom)
            calendar.add(GregorianCalendar.MONTH, 1)
            // Adding a month and then setting day 0 lands on the last day of the month of date,
            // and the next step moves one day earlier, so a 31-day month gives day 30; the week
            // holding that day is then rewound to its locale-dependent first day.
            calendar.set(GregorianCalendar.DAY_OF_MONTH, 0)
            calendar.add(GregorianCalendar.DAY_OF_MONTH, -1)
            calendar.set(GregorianCalendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
            return calendar.getTime()
        }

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

        fun getLastDateOfWeekFromWeekday(date: Date, weekday: Int): Date {
            val calendar = GregorianCalendar()
            calendar.setTime( getLastDateOfWeekFrom(date) )
            calendar.set(GregorianCalendar.DAY_OF_WEEK, weekday)
            return calendar.getTime()
        }

        fun getLastDateOfWeekFromWeekdayOfYear(date: Date, weekday: Int): Date {

            val cal = Calendar.getInstance()
            val date2 = getLastDateOfWeekFromForYear(date)
            val calendar = GregorianCalendar()
            calendar.setTime(date2)
            cal.setTime(date2)
            // Time fields are zeroed so the result is midnight in the default zone, unlike
            // getLastDateOfWeekFromWeekday, which keeps no such guarantee.
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            cal.set(GregorianCalendar.DAY_OF_WEEK, weekday)

            val cal2 = Calendar.getInstance()
            cal2.setTime(date)

            // The weekday set on the last week can spill into the following month; only when the
            // month differs from the month of date is the result moved a week back, so the
            // returned date always keeps the weekday asked for.
            if (cal.get(Calendar.MONTH) != cal2.get(Calendar.MONTH)) {
                // the weekday fell outside the month of date, so step back one week
                cal.add(Calendar.DATE, -7)
                cal.set(GregorianCalendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
                cal.set(GregorianCalendar.DAY_OF_WEEK, weekday)
            }

            return cal.getTime()
        }

        /**
         * Zeroing seconds and milliseconds lets results compare equal at minute precision.
         */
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
         * Time of day is ignored; only year and day of year must match in the default zone.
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

        fun getFirstDateOfNextWeek(): Date {
            val firstDateOfWeek = getFirstDateOfWeek()

            val calendar = GregorianCalendar()
            calendar.setTime(firstDateOfWeek)
            calendar.add(GregorianCalendar.WEEK_OF_YEAR, 1)

            return calendar.getTime()
        }

        fun getFirstDateOfNextWeekFrom(date: Date): Date {
            val firstDateOfWeek = getFirstDateOfWeekFrom(date)

            val calendar = GregorianCalendar()
            calendar.setTime(firstDateOfWeek)
            calendar.add(GregorianCalendar.WEEK_OF_YEAR, 1)

            return calendar.getTime()
        }

        fun getFirstDateOfMonth(): Date {
            val todayDate = getTodayDate()

            val calendar = GregorianCalendar()
            calendar.setTime(todayDate)
            calendar.set(GregorianCalendar.DAY_OF_MONTH, 1)
            return calendar.getTime()
        }

        /**
         * Stepping back one day from the first of next month gives 29 for a leap-year February
         * without special cases.
         */
        fun getLastDateOfMonth(): Date {
            val calendar = GregorianCalendar()
            calendar.setTime(getFirstDateOfNextMonth())
            calendar.add(GregorianCalendar.DAY_OF_MONTH, -1)
            return calendar.getTime()
        }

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

        fun getFirstDateOfMonthFrom(date: Date): Date {
            val calendar = Calendar.getInstance()
            calendar.setTime(date)
            calendar.set(Calendar.DATE, 1)
            return calendar.getTime()
        }

        fun getFirstDateOfNextMonth(): Date {
            val firstDateOfMonth = getFirstDateOfMonth()

            val calendar = GregorianCalendar()
            calendar.setTime(firstDateOfMonth)
            calendar.add(GregorianCalendar.MONTH, 1)

            return calendar.getTime()
        }

        fun getFirstDateOfNextMonthFrom(date: Date): Date {
            val firstDateOfMonth = getFirstDateOfMonthFrom(date)

            val calendar = GregorianCalendar()
            calendar.setTime(firstDateOfMonth)
            calendar.add(GregorianCalendar.MONTH, 1)

            return calendar.getTime()
        }

        /**
         * Months are counted from 0, so January returns 0 and December returns 11.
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

        fun getDateFrom(startDate: Date, weekNumber: Int, weekday: Int): Date {
            val gregorianCalendar = GregorianCalendar()
            gregorianCalendar.setTime(startDate)

            // Week numbering follows the default locale's first day of week and minimal days in
            // the first week; the year comes from startDate.
            gregorianCalendar.set(GregorianCalendar.WEEK_OF_YEAR, weekNumber)
            gregorianCalendar.set(GregorianCalendar.DAY_OF_WEEK, weekday)

            return gregorianCalendar.getTime()
        }

        fun initQueryDateFormat(utcTimeZone: TimeZone) {
            queryDateFormat.setTimeZone(utcTimeZone)
        }

        fun convertToDateString(date: Date): String {
            // The "Z" is appended as text, so the string only describes UTC when
            // initQueryDateFormat was given the UTC zone; the formatter is shared by every caller.
            return queryDateFormat.format(date)+"Z"
        }

        /**
         * The suffix is wrapped in HTML superscript tags, so the caller must render it as HTML.
         */
        fun getDayNumberSuffic(day: Int): String {
            // 11, 12 and 13 take "th" although their last digit is 1, 2 or 3, so 21 gives "st" but
            // 11 gives "th".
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
         * The context must be an Activity; any other Context makes the cast throw.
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

        fun getStatusBarHeight(context: Context): Int {
            var height = 0
            val res = context.getResources()
            // getIdentifier returns 0 when the resource is absent, which leaves the height at 0.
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
            // This pass reads only the width and height into bmOptions and allocates no pixels, so
            // the real decode below can be scaled before memory is spent.
            bmOptions.inJustDecodeBounds = true
            BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions)

            val photoW = bmOptions.outWidth
            val photoH = bmOptions.outHeight

            // Determine how much to scale down the image
            val scaleFactor = Math.min(photoW / targetW, photoH / targetH)

            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false
            // Integer division truncates, so a 4000x3000 photo in a 1000x1000 view gives min(4, 3)
            // = 3; a view larger than the photo gives 0, and the decoder treats values below 1 as
            // full size.
            bmOptions.inSampleSize = scaleFactor
            bmOptions.inPurgeable = true

            val bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions)
            mImageView.setImageBitmap(bitmap)
        }
    }
}
