package com.cg.android.ptracker.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.interfaces.DateRange
import com.cg.android.ptracker.model.DailyEntryWeather
import com.cg.android.ptracker.model.Medication
import com.cg.android.ptracker.model.ModuleOrdering
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model.SymptomLevel
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.SymptomLevelBatchGenerateModel
import java.util.ArrayList
import java.util.Date

class SLUtils {

    companion object {

        fun savePregnancyAndPerformAllCorrespondingActions(context: Context,
                                                           dbDataSource: DBDataSource,
                                                           insertionPregnancy: Pregnancy
        ) {
            val userSetting = dbDataSource.userSetting
            val sortedPredictedPeriods = getSortedPredictedPeriods(dbDataSource.allPredictedPeriods)
            val pastAndRunningPeriodList = dbDataSource.allPastAndRunningPeriodItems
            // A null or non-mutable result becomes an empty list, so the pregnancy being saved is
            // then the only one the predictions see.
            val pregnancyList = dbDataSource.allPregnancyItems as? MutableList<Pregnancy> ?: ArrayList()

            val sortedPeriodAndPregnancyList = generateMergedSortedList(pastAndRunningPeriodList, pregnancyList)

            // For a pregnancy that is already stored, the period before its old position gets a
            // new cycle as if the pregnancy were gone. A new pregnancy with an empty id yields
            // null here.
            val deletionPeriodWithNewCycle = calculateDeletionPeriodOrPregnancyWithNewCycleValuesIfNeeded(
                    insertionPregnancy._id, sortedPeriodAndPregnancyList)
            // The insertion pass runs after the deletion pass, on a list without this pregnancy.
            // If both passes pick the same period object, the cycle 0 set here is the value that
            // gets saved.
            val insertionPeriodWithNewCycle = calculateInsertionPregnancyWithNewCycleValues(insertionPregnancy,
                    removeDateRangeFromListById(sortedPeriodAndPregnancyList, insertionPregnancy._id))

            // The pregnancy list is updated before predictions are generated so the new dates
            // already count.
            val updatedPregnancyList = reinsertPregnancyIntoListByStartDate(
                    removePregnancyFromListById(pregnancyList, insertionPregnancy), insertionPregnancy)

            val (predictedPeriodsToBeSaved, periodsToBeSaved) = generatePredictedPeriodsAndDurationAndCyclesToBeSaved(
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
                for (model in periodsToBeSaved) {
                    dbDataSource.saveModel(model)
                }
            })

            // Reminders are cancelled and rebuilt only after the batch, so scheduling reads the
            // saved periods and pregnancy.
            cancelAllReminders(context, dbDataSource)
            scheduleAllReminderIfNeeded(context, dbDataSource)
        }

        /**
         * Both bounds are strict, so the exact start and due instants do not count. Pregnancies
         * missing either date are skipped, and the first match in stored order is returned.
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
         * Requires a list sorted by start date that no longer holds the period being saved. Sets
         * this period's duration and cycle in place and returns the preceding period with its
         * cycle recomputed, or null.
         */
        fun calculateInsertionPeriodsWithNewCycleAndDurationValues(insertionPeriod: Period,
                                                                   sortedPeriodAndPregnancyListWithRemoval: List<DateRange>
        ): Period? {
            var earlierPeriodWithNewCycle: Period? = null

            insertionPeriod.duration = calculatePeriodDuration(insertionPeriod)

            val dateKeyFormat = getDateKeyFormat()
            val newStartDate = dateKeyFormat.parse(insertionPeriod.startDateKey)
            val listSize = sortedPeriodAndPregnancyListWithRemoval.size

            var indexOfEarlierDateRangeWithNewCycle = -1
            var indexOfLaterDateRangeWithNewCycle = -1

            // Finds the first range starting strictly after the new start, so a range with the
            // same start counts as earlier, and ranges without a start are skipped. Example:
            // starts at day 0, 30 and 60 with a new start at day 40 give earlier index 1 and later
            // index 2.
            for (listIndex in 0 until listSize) {
                val currentDateRange = sortedPeriodAndPregnancyListWithRemoval[listIndex]
                val startDate = currentDateRange.retrieveStart()
                if (startDate != null && newStartDate.compareTo(startDate) < 0) {
                    indexOfEarlierDateRangeWithNewCycle = listIndex - 1
                    indexOfLaterDateRangeWithNewCycle = listIndex
                    break
                }

            }

            // With no later range the new period is last, and the final entry becomes its
            // predecessor. For example, a new start at day 70 in the list above gives earlier
            // index 2 and cycle 0.
            if (indexOfLaterDateRangeWithNewCycle == -1) {
                indexOfEarlierDateRangeWithNewCycle = sortedPeriodAndPregnancyListWithRemoval.size - 1
            }


            if (indexOfLaterDateRangeWithNewCycle < 0 || listSize <= indexOfLaterDateRangeWithNewCycle) {
                insertionPeriod.cycle = 0
            } else {
                val laterDateRangeWithNewCycle = sortedPeriodAndPregnancyListWithRemoval[indexOfLaterDateRangeWithNewCycle]
                // A period followed by a pregnancy, or by nothing, keeps cycle 0; only a following
                // period gives it a length.
                if (laterDateRangeWithNewCycle is Period) {
                    val laterStartDate = dateKeyFormat.parse(laterDateRangeWithNewCycle.startDateKey)
                    insertionPeriod.cycle = getNumDaysBetweenTwoDatesExclusive(laterStartDate, newStartDate)
                } else {
                    insertionPeriod.cycle = 0
                }
            }


            // An earlier index of -1 (new start before every range) leaves every stored period
            // unchanged, and a pregnancy just before is never modified.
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
         * Returns the period right before the new pregnancy with cycle 0. Nothing changes when
         * that predecessor is a pregnancy, or when the pregnancy starts after every range, because
         * the earlier index then stays -1.
         */
        fun calculateInsertionPregnancyWithNewCycleValues(insertionPregnancy: Pregnancy,
                                                          sortedPeriodAndPregnancyListWithRemoval: List<DateRange>
        ): Period? {
            var earlierPeriodWithNewCycle: Period? = null

            val newStartDate = getDateKeyFormat().parse(insertionPregnancy.startDateKey)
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
         * Looks up the item by id in the full sorted list and re-links its neighbours as if the
         * item were removed. Returns null for an empty id, an id not in the list, an item at index
         * 0, or a predecessor that is not a period.
         */
        fun calculateDeletionPeriodOrPregnancyWithNewCycleValuesIfNeeded(deletionPeriodOrPregnancyId: String,
                                                                         sortedPeriodAndPregnancyList: List<DateRange>
        ): Period? {
            if (deletionPeriodOrPregnancyId.isEmpty()) {
                return null
            }

            var earlierPeriodWithNewCycle: Period? = null

            val dateKeyFormat = getDateKeyFormat()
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

            // -1 stands for both "not found" and "first in the list"; neither has a predecessor to
            // update.
            if (indexOfEarlierDateRangeWithNewCycle != -1) {
                val earlierDateRangeWithNewCycle = sortedPeriodAndPregnancyList.getOrNull(indexOfEarlierDateRangeWithNewCycle)
                // getOrNull covers the last item, which has no successor. Its predecessor then
                // gets cycle 0, the same as one followed by a pregnancy.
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
         * Only a stored period (non-empty id) has old dates to compare; a new period returns two
         * nulls. A stored key that fails to parse leaves its date null, which makes
         * calculateClearDates return all-null ranges.
         */
        private fun generateSymptomLevelClearListIfNeeded(dbDataSource: DBDataSource,
                                                          insertionPeriod: Period
        ): Pair<List<SymptomLevel>?, List<SymptomLevel>?> {
            var mergePreviousSymptomLevelOriginalList: List<SymptomLevel>? = null
            var mergeNextSymptomLevelOriginalList: List<SymptomLevel>? = null

            val newStartDate = getDateKeyFormat().parse(insertionPeriod.startDateKey)
            val newEndDate = getDateKeyFormat().parse(insertionPeriod.endDateKey)

            if (insertionPeriod._id.isNotEmpty()) {

                val originalPeriod = dbDataSource.getPeriodFromId(insertionPeriod._id)

                var originalStartDate: Date? = null
                var originalEndDate: Date? = null

                // The end date is only read once the start date could be parsed
                try {
                    originalStartDate = getDateKeyFormat().parse(originalPeriod.startDateKey)

                    try {
                        originalEndDate = getDateKeyFormat().parse(originalPeriod.endDateKey)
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
         * A new symptom and daily entry are saved first so the symptom level can store their ids.
         * Afterwards the level's id is added to the daily entry, which is saved again.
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
                        // Writing the id back lets a later model holding the same daily entry
                        // object reuse it instead of saving another one.
                        newDailyEntry._id = generatedId
                        generatedId
                    } else {
                        newDailyEntry._id
                    }

                    symptomLevelBatchGenerateModel.symptomLevel.symptomLevelDailyEntry = symptomLevelDailyEntry
                }


                val generatedSymptomLevelId = dbDataSource.saveModel(symptomLevelBatchGenerateModel.symptomLevel)

                // The contains check keeps the id list free of duplicates; an empty generated id
                // leaves the daily entry untouched.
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
            var mergePreviousClearDateStart: Date? = null
            var mergePreviousClearDateEnd: Date? = null
            var mergeNextClearDateStart: Date? = null
            var mergeNextClearDateEnd: Date? = null

            // All four dates are needed; if any is null, both ranges stay null. The second range
            // is filled only when the new period starts later and also ends earlier than the
            // original.
            if (originalStartDate != null && originalEndDate != null
                    && newStartDate != null && newEndDate != null
            ) {
                if (originalStartDate.compareTo(newStartDate) < 0) {
                    mergePreviousClearDateStart = originalStartDate

                    if (originalEndDate.compareTo(newStartDate) >= 0) {
                        mergePreviousClearDateEnd = addDaysToDate(newEndDate, -1)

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

        fun getIconBitmapForDailyWeather(context: Context, dailyWeather: DailyEntryWeather): Bitmap? {
            val imageName = SLViewUtils.getImageNameFromDailyEntryWeather(dailyWeather)
            // getIdentifier returns 0 when no drawable has this name; the bitmap can then be null,
            // which the return type allows.
            val resourceId = context.resources.getIdentifier(imageName, "drawable", context.packageName)
            return BitmapFactory.decodeResource(context.resources, resourceId)
        }

        fun removeCustomSymptomData(symptom: Symptom, dbDataSource: DBDataSource) {
            dbDataSource.batchRun(Runnable {
                dbDataSource.deleteModel(symptom)
            })
        }

        /**
         * A null result, or one that is not a MutableList, gives a new empty list rather than a
         * copy.
         */
        fun getMedicationsListFromDB(dbDataSource: DBDataSource): MutableList<Medication> {
            val medicationList = dbDataSource.allMedicationItems as? MutableList<Medication>
            return medicationList ?: ArrayList()
        }

        fun getPregnancyListFromDB(dbDataSource: DBDataSource): MutableList<Pregnancy> {
            val pregnancyList = dbDataSource.allPregnancyItems
            val sortedPregnancyList = getSortedPregnancyByDueDate(pregnancyList) as? MutableList<Pregnancy>
            return sortedPregnancyList ?: ArrayList()
        }

        fun getModuleOrderingListFromDB(dbDataSource: DBDataSource, userSetting: UserSetting): MutableList<ModuleOrdering> {
            val moduleOrderingList: MutableList<ModuleOrdering> = ArrayList()

            // Ids that no longer resolve to a stored ModuleOrdering are dropped.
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

            // The sort is stable, so equal order values keep the stored sequence.
            moduleOrderingList.sortWith(compareBy { moduleOrdering -> moduleOrdering.order })

            return moduleOrderingList
        }

        /**
         * Symptoms with a null or blank name are removed from the returned list in place. If that
         * list is not a MutableList, nothing is filtered and an empty list is returned.
         */
        fun getSymptomListFromDB(dbDataSource: DBDataSource): MutableList<Symptom> {
            val symptomList = dbDataSource.allSymptomItems

            (symptomList as? MutableList<Symptom>)?.removeAll { symptom ->
                symptom.symptomName.isNullOrBlank()
            }

            return symptomList as? MutableList<Symptom> ?: ArrayList()
        }
    }
}
