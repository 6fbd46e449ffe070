package com.cg.android.ptracker.utils

import android.content.Context
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.SymptomLevel
import java.text.SimpleDateFormat
import java.util.Date

class SLUtils {

    companion object {
        /**
         * Returns an empty list if either date is null. Levels are only changed in memory; the
         * caller must save the returned list.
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
                            // Only the first Flow level of each entry is cleared.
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

        fun generateNewDailyEntryModel(dbDataSource: DBDataSource, date: Date, dateKeyFormat: SimpleDateFormat): DailyEntry {
            val dailyEntry = dbDataSource.createNewDailyEntry()
            dailyEntry.dateKey = dateKeyFormat.format(date)
            dailyEntry.backgroundImage = "${calculateSequentialIndexWithOffset(date, 5)}.png"
            return dailyEntry
        }

        fun generatePeriodForFlowAdditionIfValid(dbDataSource: DBDataSource, flowAdditionDateKey: String): Period? {
            val dateKeyFormat = SLUtils.dateKeyFormat
            val flowAdditionDate = dateKeyFormat.parse(flowAdditionDateKey)
            // If the result is not a MutableList, an empty list is used and every period is
            // ignored.
            val pastAndRunningPeriods = dbDataSource.getAllPastAndRunningPeriodItems() as? MutableList<Period> ?: mutableListOf()
            val pregnancies = dbDataSource.getAllPregnancyItems()

            val sortedPeriodAndPregnancyList = generateMergedSortedList(pastAndRunningPeriods, pregnancies)

            val lastPeriodOrPregnancy = sortedPeriodAndPregnancyList.lastOrNull()
            val lastPeriodOrPregnancyEndDate = lastPeriodOrPregnancy?.let {
                it.retrieveEnd()
            } ?: Date()
            val nextDayOfLastPeriodOrPregnancyEndDate = addDaysToDate(lastPeriodOrPregnancyEndDate, 1)

            var basePeriod: Period? = null

            when {
                // After a period the test is strict: if a period ends on the 10th, flow on the
                // 11th extends it in a later branch, while the 12th or later starts a new period.
                // After a pregnancy the 11th already starts a new period.
                lastPeriodOrPregnancy is Period && flowAdditionDate > nextDayOfLastPeriodOrPregnancyEndDate -> {
                    //if date is after end of last period: create new period

                    basePeriod = dbDataSource.createNewPeriod()

                    basePeriod.startDateKey = dateKeyFormat.format(flowAdditionDate)
                    // A period opened after the last entry runs until today, not just the flow
                    // date.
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
                lastPeriodOrPregnancy is Period && flowAdditionDate == nextDayOfLastPeriodOrPregnancyEndDate -> {
                    //if date is immediately after end of last period: modify last period

                    basePeriod = lastPeriodOrPregnancy

                    // The last period is stretched to today, not only to the flow date.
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

                        // A missing start or end falls back to the current time.
                        val currentPeriodOrPregnancyStartDate = currentPeriodOrPregnancy.retrieveStart() ?: Date()
                        val currentPeriodOrPregnancyEndDate = currentPeriodOrPregnancy.retrieveEnd() ?: Date()

                        val previousDayOfStartDate = addDaysToDate(currentPeriodOrPregnancyStartDate, -1)
                        val nextDayOfEndDate = addDaysToDate(currentPeriodOrPregnancyEndDate, 1)

                        when {
                            currentPeriodOrPregnancy is Period -> {
                                when {
                                    // Only the day right after a period's end matches here. A date
                                    // strictly inside a period matches neither case.
                                    flowAdditionDate == nextDayOfEndDate -> {
                                        //if date is immediately after end of a period: modify the period
                                        if (i < sortedPeriodAndPregnancyList.lastIndex &&
                                                sortedPeriodAndPregnancyList[i + 1] is Period &&
                                                flowAdditionDate == addDaysToDate(dateKeyFormat.parse((sortedPeriodAndPregnancyList[i + 1] as Period).startDateKey), -1)
                                        ) {
                                            // If a period ends on the 10th and the next starts on
                                            // the 12th, flow on the 11th returns null and leaves
                                            // both periods unchanged.
                                            return null //date is the only day between two periods
                                        }

                                        basePeriod = currentPeriodOrPregnancy
                                        // Unlike the branch for the last period, this extends the
                                        // end only to the flow date and leaves manualStart as it
                                        // is.
                                        basePeriod.endDateKey = dateKeyFormat.format(flowAdditionDate)
                                        break
                                    }
                                    flowAdditionDate == previousDayOfStartDate -> {
                                        //else if date is before the start of a period and within a day of the period: modify the period

                                        if (i > 0 &&
                                                sortedPeriodAndPregnancyList[i - 1] is Period &&
                                                flowAdditionDate == addDaysToDate(dateKeyFormat.parse((sortedPeriodAndPregnancyList[i - 1] as Period).endDateKey), 1)
                                        ) {
                                            // This mirrors the check above. The date is both the
                                            // day before this period and the day after the
                                            // previous one, so nothing is changed.
                                            return null //date is the only day between two periods
                                        }

                                        basePeriod = currentPeriodOrPregnancy

                                        basePeriod.startDateKey = dateKeyFormat.format(flowAdditionDate)
                                        break
                                    }
                                }
                            }
                            // Pregnancies never match. If no period touches the date, basePeriod
                            // stays null and a new single-day period is created below.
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
                        // Single-day period starting on the flow date, not marked as manually
                        // started.
                        basePeriod.manualStart = 0
                    }
                }
            }

            return basePeriod
        }

        fun generatePeriodForFlowDeletionIfValid(dbDataSource: DBDataSource, flowRemovalDateKey: String): Pair<Period?, Period?> {
            val dateKeyFormat = SLUtils.dateKeyFormat
            val flowRemovalDate = dateKeyFormat.parse(flowRemovalDateKey)
            val pastAndRunningPeriods = dbDataSource.getAllPastAndRunningPeriodItems() as? MutableList<Period> ?: mutableListOf()
            val sortedPeriodList = getSortedPeriods(pastAndRunningPeriods)

            var basePeriod: Period? = null
            var modifiedPeriod: Period? = null

            // Every period is checked. If several contain the date, the last match in sorted order
            // wins.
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
                            // Removing the first day of a period that was not started manually
                            // moves its start one day later.
                            period.startDateKey = dateKeyFormat.format(addDaysToDate(periodStartDate, 1))
                            modifiedPeriod = period
                        }
                        //else mark the previous day as the end date
                        else -> {
                            // The period is cut, not split. For example, removing the 4th from a
                            // period of the 1st to the 7th leaves the 1st to the 3rd, and the
                            // later days are dropped. manualStart is also reset.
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

        fun deletePeriodAndPerformAllCorrespondingActions(dbDataSource: DBDataSource, deletionPeriod: Period) {
            val pastAndRunningPeriodList: List<Period> = dbDataSource.getAllPastAndRunningPeriodItems() as? MutableList<Period> ?: mutableListOf()
            val predictedPeriods = dbDataSource.getAllPredictedPeriods()
            val pregnancies = dbDataSource.getAllPregnancyItems()
            val userSetting = dbDataSource.getUserSetting()
            val sortedPredictedPeriods = getSortedPredictedPeriods(predictedPeriods)

            val sortedPeriodAndPregnancyList = generateMergedSortedList(pastAndRunningPeriodList, pregnancies)
            // Cycle values are worked out from the list that still holds the period being deleted,
            // found by its id.
            val deletionPeriodOrPregnancyWithNewCycleValues = calculateDeletionPeriodOrPregnancyWithNewCycleValuesIfNeeded(deletionPeriod._id, sortedPeriodAndPregnancyList)
            val symptomLevelForClearingFlowList = clearFlowSymptomLevelBetween(dbDataSource, dateKeyFormat.parse(deletionPeriod.startDateKey), dateKeyFormat.parse(deletionPeriod.endDateKey))

            // Predictions are rebuilt from the periods without the deleted one.
            val newPastAndRunningPeriodsWithRemoval = removePeriodFromListById(pastAndRunningPeriodList, deletionPeriod)

            val (predictedPeriodsToBeRemoved, predictedPeriodsToBeModified) = generatePredictedPeriodsAndDurationAndCyclesToBeSaved(
                    newPastAndRunningPeriodsWithRemoval,
                    sortedPredictedPeriods,
                    pregnancies,
                    userSetting)

            // All changes, including the cleared flow levels, are written in a single batch.
            dbDataSource.batchRun(DeletePeriodAction(dbDataSource, symptomLevelForClearingFlowList, predictedPeriodsToBeRemoved, deletionPeriod, deletionPeriodOrPregnancyWithNewCycleValues, predictedPeriodsToBeModified))
        }

        fun deletePregnancyAndPerformAllCorrespondingActions(dbDataSource: DBDataSource, deletionPregnancy: Pregnancy) {
            val pastAndRunningPeriods = dbDataSource.getAllPastAndRunningPeriodItems()
            val predictedPeriods = dbDataSource.getAllPredictedPeriods()
            val pregnancies = dbDataSource.getAllPregnancyItems() as? MutableList<Pregnancy> ?: mutableListOf()
            val userSetting = dbDataSource.getUserSetting()
            var isRunningPregnancyDeleted = false

            run {
                val runningPregnancy = findRunningPregnancy(dbDataSource)

                // Deleting the running pregnancy turns pregnant mode off. The changed userSetting
                // is saved through the batch action.
                if (runningPregnancy != null && runningPregnancy._id == deletionPregnancy._id) {
                    //will need to update pregnant mode
                    isRunningPregnancyDeleted = true
                    userSetting.pregnantMode = 0
                }
            }

            val sortedPredictedPeriods = getSortedPredictedPeriods(predictedPeriods)

            val sortedPeriodAndPregnancyList = generateMergedSortedList(pastAndRunningPeriods, pregnancies)
            val deletionPeriodOrPregnancyWithNewCycleValues = calculateDeletionPeriodOrPregnancyWithNewCycleValuesIfNeeded(deletionPregnancy._id, sortedPeriodAndPregnancyList)

            // Predictions are rebuilt as if the pregnancy were already gone.
            val newPregnanciesWithRemoval = removePregnancyFromListById(pregnancies, deletionPregnancy)

            val (predictedPeriodsToBeRemoved, predictedPeriodsToBeModified) = generatePredictedPeriodsAndDurationAndCyclesToBeSaved(
                    pastAndRunningPeriods,
                    sortedPredictedPeriods,
                    newPregnanciesWithRemoval,
                    userSetting)

            dbDataSource.batchRun(DeletePregnancyAction(dbDataSource, predictedPeriodsToBeRemoved, deletionPregnancy, deletionPeriodOrPregnancyWithNewCycleValues, predictedPeriodsToBeModified, isRunningPregnancyDeleted, userSetting))
        }

        /**
         * Saves the period together with recalculated cycles, flow entries and predictions, then reschedules the reminders.
         */
        fun savePeriodAndPerformAllCorrespondingActions(context: Context, dbDataSource: DBDataSource, insertionPeriod: Period, newLevelOfFlowDateKey: String? = null, newLevelOfFlow: Int? = null) {
            val userSetting = dbDataSource.getUserSetting()
            val predictedPeriods = dbDataSource.getAllPredictedPeriods()
            val sortedPredictedPeriods = getSortedPredictedPeriods(predictedPeriods)

            val pastAndRunningPeriodsFromDB = dbDataSource.getAllPastAndRunningPeriodItems() as? MutableList<Period> ?: mutableListOf()
            val pregnanciesFromDB = dbDataSource.getAllPregnancyItems()

            val sortedPeriodAndPregnancyList = generateMergedSortedList(pastAndRunningPeriodsFromDB, pregnanciesFromDB)

            // The insertion id is passed so that an edited period's old version is handled as a
            // deletion.
            val deletionPeriodOrPregnancyWithNewCycleValues = calculateDeletionPeriodOrPregnancyWithNewCycleValuesIfNeeded(insertionPeriod._id, sortedPeriodAndPregnancyList)
            // The period is compared against the other entries with its own old version removed by
            // id.
            val insertionPeriodsWithNewCycleAndDurationValues = calculateInsertionPeriodsWithNewCycleAndDurationValues(insertionPeriod, removeDateRangeFromListById(sortedPeriodAndPregnancyList, insertionPeriod._id))
            val (symptomLevelClearedList, symptomLevelToBeAddedList) = generateSymptomLevelClearListIfNeeded(dbDataSource, insertionPeriod)
            val dailyEntriesWithFlowSymptomLevels = generateNewOrModifyDailyEntriesAndFlowSymptomLevelBetweenDates(dbDataSource, dateKeyFormat.parse(insertionPeriod.startDateKey), dateKeyFormat.parse(insertionPeriod.endDateKey), newLevelOfFlowDateKey, newLevelOfFlow)

            // The old copy is replaced by the new one at the place given by its start date, so
            // predictions see the edited dates.
            val allPeriodsToBeSavedWithInsertion = reinsertPeriodIntoListByStartDate(removePeriodFromListById(pastAndRunningPeriodsFromDB, insertionPeriod), insertionPeriod)

            val (predictedPeriodsToBeRemoved, predictedPeriodsToBeModified) = generatePredictedPeriodsAndDurationAndCyclesToBeSaved(
                    allPeriodsToBeSavedWithInsertion,
                    sortedPredictedPeriods,
                    pregnanciesFromDB,
                    userSetting)

            dbDataSource.batchRun(SavePeriodAction(
                    dbDataSource,
                    dailyEntriesWithFlowSymptomLevels,
                    symptomLevelClearedList,
                    symptomLevelToBeAddedList,
                    predictedPeriodsToBeRemoved,
                    insertionPeriod,
                    deletionPeriodOrPregnancyWithNewCycleValues,
                    insertionPeriodsWithNewCycleAndDurationValues,
                    predictedPeriodsToBeModified))

            // Reminders are cancelled before being scheduled again, so reminders built from old
            // data do not remain.
            cancelAllReminders(context, dbDataSource)
            scheduleAllReminderIfNeeded(context, dbDataSource)
        }

    }

}
