package com.cg.android.ptracker.utils

import android.graphics.drawable.Drawable
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.getCalendarInstance
import com.cg.android.ptracker.interfaces.DateRange
import com.cg.android.ptracker.model.BaseModel
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.SymptomLevel
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.SymptomLevelBatchGenerateModel
import java.util.Calendar
import java.util.Date
import kotlin.math.ceil

class SLUtils {
    companion object {
        fun generatePredictedPeriodsAndDurationAndCyclesToBeSaved(
            allPeriods: List<Period>,
            predictedPeriods: List<Period>,
            pregnancies: List<Pregnancy>,
            userSettings: UserSetting
        ): Pair<List<BaseModel>, List<BaseModel>> {

            val itemsToBeSaved = mutableListOf<BaseModel>()

            if (userSettings.autoCycle == 1) {
                val (propCycle, propDuration) = calculateAverageDurationAndCycles(
                    allPeriods, pregnancies, userSettings
                )

                // userSettings is changed in place here, before it is passed to
                // retrieveDurationAndCycle below. The same object is also what gets queued for
                // saving.
                userSettings.apply {
                    averageCycle = propCycle
                    averageDuration = propDuration
                }
                itemsToBeSaved.add(userSettings)
            }

            val latestPeriodStartDateForPrediction =
                calculatePeriodStartDateForPrediction(allPeriods, pregnancies)
            // Without a start date no predictions are made, though the updated settings may still
            // be saved.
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

            // The incoming predictedPeriods is passed back unchanged as the second value. The
            // first holds only the items to save.
            return Pair(itemsToBeSaved, predictedPeriods)
        }

        private fun generatePredictedPeriods(
            latestPeriodStartDateForPrediction: Date,
            duration: Int,
            cycle: Int
        ): List<Period> {
            val predictedPeriods = mutableListOf<Period>()
            val dateKeyFormat = getDateKeyFormat()

            val startDateLatestPeriodCal = Calendar.getInstance()
            startDateLatestPeriodCal.time = latestPeriodStartDateForPrediction

            // Generate the next twelve predictions of Period for future cycles
            for (i in 0..11) {
                val newPeriod = Period()
                // The calendar advances before the first use, so prediction 1 starts one cycle
                // after the latest start, not on it. With cycle 28 from day 0 the starts are day
                // 28, day 56, and so on up to day 336.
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

        private fun removeDateRangeFromListById(dateRangeList: MutableList<DateRange>, removalId: String): List<DateRange> {
            if (removalId.isNotEmpty()) {
                for (dateRange in dateRangeList) {
                    if ((dateRange is Period && dateRange._id == removalId) ||
                        (dateRange is Pregnancy && dateRange._id == removalId)
                    ) {
                        // Removing inside a for-each loop is tolerated only because of the
                        // immediate break, since the iterator is not advanced again. Only the
                        // first match is removed, and an empty id removes nothing.
                        dateRangeList.remove(dateRange)
                        break
                    }
                }
            }
            return dateRangeList
        }

        private fun removePeriodFromListById(periodList: MutableList<Period>, removalPeriod: Period): List<Period> {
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

        private fun removePregnancyFromListById(pregnancyList: MutableList<Pregnancy>, removalPregnancy: Pregnancy): List<Pregnancy> {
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
            var reinsertLocation = -1
            var insertedPeriod = false
            val dateKeyFormat = getDateKeyFormat()
            val itemStartDate = dateKeyFormat.parse(reinsertPeriod.startDateKey)

            for (period in periodList) {
                reinsertLocation++
                val comparisonStartDate = dateKeyFormat.parse(period.startDateKey)

                // A strictly later start is required, so an item with an equal start date goes
                // after the existing ones.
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
            var reinsertLocation = -1
            var insertedPregnancy = false
            val dateKeyFormat = getDateKeyFormat()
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

        private fun generateMergedSortedList(
            periodList: List<Period>,
            pregnancyList: List<Pregnancy>
        ): ArrayList<DateRange> {
            val periods = getSortedPastAndRunningPeriods(periodList)
            // Pregnancies are added without the filtering applied to periods. The sort is stable,
            // so on equal start dates periods stay ahead of pregnancies.
            val datePeriodsAndPregnanciesList = ArrayList<DateRange>(periods)
            datePeriodsAndPregnanciesList.addAll(pregnancyList)
            // Order periods and pregnancies together by start date
            datePeriodsAndPregnanciesList.sortWith(Comparator { first, second ->
                getDateKeyFormat().parse(first.startDateKey)
                    .compareTo(getDateKeyFormat().parse(second.startDateKey))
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
            var totalCycles = 0
            var totalDuration = 0
            var periodsUsed = 0

            val numOfPeriodsForAvg = userSettings.numOfPeriodsForAvg.toInt()
            val datePeriodsAndPregnanciesList = generateMergedSortedList(allPeriods, pregnancies)
            var nextDateRange: DateRange?
            var currentDateRange: DateRange?

            // Calculate Duration and Cycles
            for (index in datePeriodsAndPregnanciesList.size - 1 downTo 0) {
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
                // Averages round up. For example, cycles of 28 and 29 give 57 / 2 = 28.5, which
                // becomes 29.
                testPropCycle = ceil(totalCycles / periodsUsed.toDouble()).toInt()
                testPropDuration = ceil(totalDuration / (periodsUsed.toDouble())).toInt()
            } else {
                testPropCycle = userSettings.defaultCycle.toInt()
                testPropDuration = userSettings.defaultDuration.toInt()
            }

            return Pair(testPropCycle, testPropDuration)
        }

        private fun calculatePeriodDuration(period: Period): Int {
            val dateKeyFormat = getDateKeyFormat()
            period.apply {
                val endDate = dateKeyFormat.parse(this.endDateKey)
                val startDate = dateKeyFormat.parse(this.startDateKey)
                // The duration is written back onto the passed period as well as returned. The end
                // date is passed first.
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
            // Unknown or empty names fall back to the Story theme.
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

        fun getBackgroundImageIndexFromDailyEntry(dailyEntry: DailyEntry): Int {
            val date = getDateKeyFormat().parse(dailyEntry.dateKey)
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
            val retVal = StringBuilder(urlString.length)

            for (i in 0 until urlString.length) {
                val currentChar = urlString[i]
                // Only these seven characters are encoded. Everything else, including '%', space,
                // '/' and '?', passes through unchanged.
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

        fun getBackgroundImage(
            themePrefix: String, index: Int, activity: AppCompatActivity, isBlurred: Boolean = false
        ): Drawable? {
            var bitmapDrawable: Drawable? = null
            try {
                // Blurred names put "_blur_" between prefix and index, while plain names join them
                // directly. For prefix "x" and index 3 this gives "image_x_blur_3" versus
                // "image_x3".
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

                // Any failure while opening or decoding leaves the result null.
                val stream = activity.contentResolver.openInputStream(getImgUri)
                bitmapDrawable = Drawable.createFromStream(stream, getImgUri?.toString())
            } catch (exception: Exception) {
                // A missing resource leaves the drawable null
            }

            return bitmapDrawable
        }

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

            // Lookups below hit only when startDateCal.time equals a parsed key exactly. startDate
            // must therefore carry the same time of day the key format yields, or every day gets a
            // newly generated entry.
            val dateKeyDEM = mutableMapOf<Date, DailyEntry>()
            val dateKeyFormat = getDateKeyFormat()
            for (dem in listOfEntriesAndLevels) {
                val demDate = dateKeyFormat.parse(dem.dateKey)
                dateKeyDEM[demDate] = dem
            }

            val startDateCal = getCalendarInstance(startDate)
            val endDateEOD = endOfDay(endDate)
            // The strict comparison against the end of endDate's day still includes endDate
            // itself. For example, day 1 to day 3 yields three entries.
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

            // The flow symptom is looked up by its stored name.
            val flowSymptom = dbDataSource.getSymptomByName("Flow")
            val symptomLevelListToBeSaved: MutableList<SymptomLevelBatchGenerateModel> = mutableListOf()
            listOfEntries.forEach {
                // Find the associated level to symptom
                val dailyFlowSymptomLevel: SymptomLevel? =
                    it.dailyEntrySymptomLevelObject.find { sl ->
                        sl.symptomLevelSymptomObject?._id == flowSymptom?._id
                    }

                if (dailyFlowSymptomLevel != null) {
                    // Only a flow level still at NONE is overwritten and queued for saving. Any
                    // other existing level keeps its value and is left out of the result.
                    if (dailyFlowSymptomLevel.level == AppConstants.SymptomLevel.SYMPTOM_LEVEL_NONE.value) {
                        dailyFlowSymptomLevel.level = if (newLevelOfFlowDateKey != null &&
                            it.dateKey == newLevelOfFlowDateKey
                        ) {
                            // newLevelOfFlow applies only to the entry whose dateKey matches
                            // newLevelOfFlowDateKey. A null level there still falls back to
                            // medium.
                            newLevelOfFlow ?: AppConstants.SymptomLevel.SYMPTOM_LEVEL_MEDIUM.value
                        } else {
                            AppConstants.SymptomLevel.SYMPTOM_LEVEL_MEDIUM.value
                        }
                        symptomLevelListToBeSaved.add(
                            SymptomLevelBatchGenerateModel(dailyFlowSymptomLevel)
                        )
                    }
                } else {
                    val newLevelObject = dbDataSource.createNewSymptomLevel()
                    newLevelObject.let { levelObject ->
                        levelObject.level = if (newLevelOfFlowDateKey != null &&
                            it.dateKey == newLevelOfFlowDateKey
                        ) {
                            newLevelOfFlow ?: AppConstants.SymptomLevel.SYMPTOM_LEVEL_MEDIUM.value
                        } else {
                            AppConstants.SymptomLevel.SYMPTOM_LEVEL_MEDIUM.value
                        }
                        val symptomLevelWrapper = SymptomLevelBatchGenerateModel(levelObject)
                        // A fresh level is not yet tied to a symptom or entry, so the wrapper
                        // carries both for the batch save.
                        symptomLevelWrapper.newSymptom = flowSymptom
                        symptomLevelWrapper.newDailyEntry = it
                        symptomLevelListToBeSaved.add(symptomLevelWrapper)
                    }
                }
            }
            return symptomLevelListToBeSaved
        }
    }
}
