package com.cg.android.ptracker.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MainActivity
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.Medication
import com.cg.android.ptracker.model.ModuleOrdering
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.MainDayModel
import java.util.Calendar
import java.util.Date

class SLUtils {
    companion object {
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
            for (mainDayModel in mainDayModelList) {
                //For each mainDayModel we have to populate if the mainDayModel.date falls within the dateKeys for a pregnancy
                for (pregnancy in pregnancyList) {
                    // Keys are compared as integers, so the range check is only as correct as the
                    // numeric order of the keys matches date order. Keys that do not parse skip
                    // this pregnancy for this day.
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
                        mainDayModel.pregnantDay = true
                    }
                }
            }
        }

        /**
         * This method fetches all the required data from the database to populate the viewpager
         */
        fun processDataLoaderInitial(activity: Activity, dbDataSource: DBDataSource, userSetting: UserSetting, date: Date, dataLoaderInterface: DataLoaderInterface) {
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

        fun processDataLoaderPreloadInitial(activity: Activity, dbDataSource: DBDataSource, userSetting: UserSetting, date: Date, dataLoaderInterface: DataLoaderInterface) {
            val medicationList = getMedicationsListFromDB(dbDataSource)
            val pregnancyList = getPregnancyListFromDB(dbDataSource)
            val moduleOrderings = getModuleOrderingListFromDB(dbDataSource, userSetting)
            val symptomsList = getSymptomListFromDB(dbDataSource)
            //process the mutable StoredModel's database updates
            saveStoredModels(activity, medicationList, moduleOrderings, symptomsList, pregnancyList)
            resetMoodsDrawablesIfNeeded(activity.applicationContext, dbDataSource, userSetting.selectedMoodSet.toInt())
            resetSymptomDrawablesIfNeeded(activity.applicationContext, dbDataSource)
            // Unlike the initial load, this builds only the center day, with no days before or
            // after it.
            processCenterDataLoaderInitial(activity.applicationContext, dbDataSource, date, moduleOrderings, userSetting, MainActivity.symptomsDrawableHashMap, pregnancyList, dataLoaderInterface)
        }

        /**
         * Checks if the user has changed the mood theme and than changed the moodTheme and moodDrawables
         */
        fun resetMoodsDrawablesIfNeeded(context: Context, dbDataSource: DBDataSource, userSettingsMoodSet: Int) {
            // The cached theme is updated only after both maps are rebuilt. If building them
            // throws, the next call still sees a mismatch and retries.
            if (MainActivity.moodTheme != userSettingsMoodSet) {
                //We have detected a change in the moodtheme.
                //This will populate or substitute all the moods in the app for the new theme option the user has specified.
                val moodTheme = getMoodsThemeForDrawable(userSettingsMoodSet)
                MainActivity.moodsOnHashMap = getMoodsDrawableNameFor(context, dbDataSource, moodTheme)
                MainActivity.moodsOffHashMap  = getMoodsDrawableNameFor(context, dbDataSource, moodTheme, false)
                MainActivity.moodTheme = userSettingsMoodSet
                // Builds the name of the default "calm" off drawable for the theme, such as
                // moods_<theme>_calm_off. Spaces are stripped and the name lowercased to form the
                // resource name.
                val moodOff = "moods_%s_%s%s".format(moodTheme, "calm", "_off")
                var text = moodOff.replace(" ", "")
                text = text.toLowerCase()
                // getIdentifier returns 0 when no drawable has that name.
                MainActivity.moodsDefaultDrawable = context.getDrawable(context.resources.getIdentifier(text, "drawable", context.packageName))
            }
        }

        /**
         * Checks if reset symptoms was set and rebuilds the graphic hash maps
         */
        fun resetSymptomDrawablesIfNeeded(context: Context, dbDataSource: DBDataSource) {
            if (MainActivity.resetSymptoms) {
                MainActivity.symptomsDrawableHashMap = getCustomSymptomsDrawableMap(context, dbDataSource, false)
                MainActivity.symptomsOffDrawableHashMap = getCustomSymptomsDrawableMap(context, dbDataSource, true)
                // The flag is cleared only after both maps are rebuilt, so each request rebuilds
                // them exactly once.
                MainActivity.resetSymptoms = false
            }
        }

        fun createEmptyDayModelAroundDate(context: Context, dbDataSource: DBDataSource, userSetting: UserSetting, date: Date, pregnancies: List<Pregnancy>): ArrayList<MainDayModel> {
            val calendar = Calendar.getInstance()
            val dayModelList = ArrayList<MainDayModel>()
            calendar.time = date
            calendar.add(Calendar.DATE, 0)
            val tomorrow = tomorrowDate
            val sixYearsAgo = addYearsToDate(Date(), -6)
            // This loop runs once, so the list holds at most the single model for the given date.
            // The add of 0 days above leaves the calendar unchanged.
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

        fun generateMainDayModel(context: Context, dbDataSource: DBDataSource, currentDate: Date): MainDayModel {
            val calculatedMoodsIndex = calculateSequentialIndexWithOffset(currentDate, 5)
            val calculatedRandomPhraseIndex = calculateSequentialIndexWithOffset(currentDate, context.resources.getStringArray(R.array.random_phrases).size)
            // Both indexes are shifted down by one here so the model receives 0-based values (0..4
            // for moods).
            val generatedMainDayModel = MainDayModel(currentDate, calculatedMoodsIndex - 1, calculatedRandomPhraseIndex - 1)
            generatedMainDayModel.dailyEntry = generateNewDailyEntryModel(dbDataSource, currentDate, dateKeyFormat)
            return generatedMainDayModel
        }

        /**
         * Returns a 1-based index that advances by one for each day and wraps around after [maxSize] days.
         */
        private fun calculateSequentialIndexWithOffset(date: Date, maxSize: Int): Int {
            // Yields a 1-based index in 1..maxSize that advances by one per day and wraps. For
            // example, with maxSize 5, a date 12 days after the reference gives 12 % 5 + 1 = 3.
            // This holds only while the day count is not negative.
            return (getNumDaysBetweenTwoDatesExclusive(date, midnight(Date(946684800L))) % maxSize + 1).toInt()
        }

        private fun populateLeftAndCenterDayModelItemsAroundAndNotifyChange(context: Context, dbDataSource: DBDataSource, date: Date, dayModelList: MutableList<MainDayModel>, moduleOrderings: List<ModuleOrdering>, userSetting: UserSetting, symptomsDrawableHashMap: Map<String, Drawable>, pregnancies: List<Pregnancy>, dataLoaderInterface: DataLoaderInterface) {
            populateDayModelItems(context, dbDataSource, dayModelList, userSetting, moduleOrderings, symptomsDrawableHashMap)
            //Generate and Prepend to the front of the list, a list of dayModels for the previous days
            val previousDate = addDaysToDate(dayModelList.first().date, -1)
            val prependList = createEmptyDayModelLeftOfDate(context, dbDataSource, userSetting, previousDate, pregnancies)
            // Day items are populated only when there are prepended days. The addAll below is a
            // no-op for an empty list.
            if (prependList.isNotEmpty()) {
                populateDayModelItems(context, dbDataSource, prependList, userSetting, moduleOrderings, symptomsDrawableHashMap)
            }
            // Prepending at index 0 keeps the list in date order but shifts the center date right
            // by the size of prependList. That is why its position is looked up only after this
            // insert.
            dayModelList.addAll(0, prependList)
            //After we fully populated the data, update the viewpager adapter
            val indexOfCenterDate = findPositionOfDateInDayModels(date, dayModelList)
            dataLoaderInterface.updateDayModelListDataAndPosition(dayModelList, indexOfCenterDate)
        }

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
            // When the caller is off the UI thread, these saves are posted and run later. The
            // loading that follows may therefore proceed before they finish.
            activity.runOnUiThread {
                MedicationUtils.saveMedicationsToStoredModelDatabase(medications)
                SymptomUtils.saveSymptomsToStoredModelDatabase(symptoms)
                ModuleOrderingUtils.saveModuleOrderingsToDatabase(moduleOrderings)
                PregnancyUtils.savePregnancyToDatabase(pregnancies)
            }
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
                // Only days created here are passed on, not the whole list; nothing is reported
                // when no days were created.
                dataLoaderInterface.updateDayModelListDataAtPosition(appendList, -1)
            }
        }

    }

}
