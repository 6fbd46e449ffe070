/*
 * Copies a user's data from the CG stores into the SL database in one TransactionalTask, which
 * starts once MigrationActivity's enter animation finishes, and then tells the activity which
 * screen to open. The task reads periods, pregnancies, reminders, medications, symptom masters and
 * daily entries through ormLiteDataSource, and settings through CGLocalDataSource. It converts
 * each into SL models and either saves them at once or queues them for one closing batch save.
 * Order matters: medications, default moods and symptoms, and custom symptoms are written before
 * daily entries, because daily entry conversion finds them by lowercase name in caches read back
 * from the database. The per-record loops drop a record whose conversion throws and carry on with
 * the next one.
 */
package com.cg.android.ptracker.presenter

import android.net.Uri
import android.provider.MediaStore
import android.util.Log

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.activities.MigrationActivity
import com.cg.android.ptracker.cg.CGLocalDataSource
import com.cg.android.ptracker.cg.models.DataEntryEntity
import com.cg.android.ptracker.cg.models.MedicationEntity
import com.cg.android.ptracker.cg.models.PeriodEntity
import com.cg.android.ptracker.cg.models.ReminderEntity
import com.cg.android.ptracker.cg.models.SymptomMasterEntity
import com.cg.android.ptracker.cg.utils.CgUtils
import com.cg.android.ptracker.cg.utils.ItemUtils
import com.cg.android.ptracker.cg.utils.ReminderUtils
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.interfaces.DateRange
import com.cg.android.ptracker.managers.PhotoMgr
import com.cg.android.ptracker.model.BaseModel
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.Medication
import com.cg.android.ptracker.model.ModuleOrdering
import com.cg.android.ptracker.model.Mood
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.Reminder
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.TransactionalTask

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import org.json.JSONObject

/**
 * Holds the activity for the whole migration and calls back into it from the task to set the theme
 * and to choose the next screen.
 */
class MigrationPresenter(var activity: MigrationActivity) {

    /**
     * Source of the CG entity DAOs; every queryForAll in this class goes through it.
     */
    val ormLiteDataSource = CgUtils.getHelper(activity)
    /**
     * Target SL store: it creates new SL models, saves them one at a time or in batches, and runs
     * the migration task.
     */
    val dbDataSource = DBDataSource.getInstance(activity)
    val cgLocalDataSource = CGLocalDataSource.getInstance(activity)
    val localDataSource = LocalDataSource.getInstance(activity)


    /**
     * Applies the theme saved under the CG theme id, so the migration screen matches the user's
     * existing look before any data moves.
     */
    fun notifyPresenterOnCreate() {
        activity.notifyViewSetTheme(SLUtils.getThemeIdFromName(CgUtils.getCurrentTheme(cgLocalDataSource.themeId)))
    }

    /**
     * The migration starts only from this callback, so nothing is copied until the activity's
     * enter animation has finished.
     */
    fun notifyPresenterOnEnterAnimationComplete() {
        dbDataSource.batchRun(true, migrationTask)
    }

    /**
     * Runs the whole migration and returns true on success. On an escaped exception it returns
     * false after clearing the initial-setup flag and sending the user to the start activity. The
     * middle-of-migration flag is cleared only on the success path, so it stays set when an
     * exception ends the task.
     */
    private val migrationTask = object : TransactionalTask {
        override fun run(): Boolean {
            // Periods, pregnancies and settings must exist before predictions are made, and moods,
            // symptoms and medications must be in the database before daily entries are converted;
            // changing this order leaves lookups empty.
            try {
                /////// Mark middle of migration flag
                localDataSource.setMiddleOfMigrationFlag(true)

                /////// Formatter
                val monthDayYearDateFormatter = SLUtils.dateKeyFormat

                /////// Models waiting to be saved
                val modelsWaitingToBeSaved = ArrayList<BaseModel>()

                //////// Migrating periods
                val slPeriods = migratePeriods(monthDayYearDateFormatter)

                //////// Migrating pregnancies
                //// Pregnancies are used when generating the predicted periods
                val slPregnancies = migratePregnancies(monthDayYearDateFormatter)

                //////// Migrate settings
                //// Settings are used when generating the predicted periods
                val slSetting = migrateUserSettings()

                //////// If we have periods, generate the predicted periods
                populatePeriodCycleData(monthDayYearDateFormatter, slPeriods, slPregnancies)
                // Predictions need at least one real period; with none, only the real periods,
                // pregnancies and the setting are queued.
                if (slPeriods.isNotEmpty()) {
                    // Passes the predicted periods already in the database along with the new
                    // periods, pregnancies and setting; only the first element of the returned
                    // pair, the predicted periods, is queued here.
                    val predictedPeriodsAndUpdatedSetting = SLUtils.generatePredictedPeriodsAndDurationAndCyclesToBeSaved(slPeriods, dbDataSource.allPredictedPeriods.orEmpty(), slPregnancies, slSetting)
                    val predictedPeriods = predictedPeriodsAndUpdatedSetting.first
                    modelsWaitingToBeSaved.addAll(predictedPeriods)
                }
                // Periods go into the queue after populatePeriodCycleData has rewritten their
                // cycle values, so the batch save stores the recomputed cycles.
                modelsWaitingToBeSaved.addAll(slPeriods)
                modelsWaitingToBeSaved.addAll(slPregnancies)
                modelsWaitingToBeSaved.add(slSetting)

                //////// Migrating reminder
                val slReminders = migrateReminders()
                modelsWaitingToBeSaved.addAll(slReminders)

                //////// Migrating medication
                migrateMedications()

                /////////Inserting default moods
                insertMoods()

                /////////Inserting default symptoms
                insertSymptoms()

                //////// Migrate custom symptoms and disabled symptoms
                migrateCustomSymptomsAndDisabledSymptoms()

                //////// Migrate daily entries and mark symptom levels with daily entry id
                val slDailyEntries = migrateDailyEntries(monthDayYearDateFormatter)
                // Daily entries are saved before their symptom levels are re-stamped, so each
                // level picks up the entry's _id as it stands after this save.
                dbDataSource.saveModelAsBatch(slDailyEntries)
                // Symptom levels were already saved during daily-entry conversion; these updated
                // copies go into the final batch so they are written again with the daily-entry
                // link.
                val updatedSymptomLevel = updateSymptomLevelsWithDailyEntry(slDailyEntries)
                modelsWaitingToBeSaved.addAll(updatedSymptomLevel)

                // One batch write for everything still queued: predicted and real periods,
                // pregnancies, the setting, reminders and updated symptom levels.
                dbDataSource.saveModelAsBatch(modelsWaitingToBeSaved)
                ///////Removing flag
                localDataSource.setMiddleOfMigrationFlag(false)

                //////// If all base data is present, then we schedule reminders and show activity.  if not, show initial setup activity
                if (isBaseDataPresent()) {
                    // Data is complete enough to skip onboarding, so initial setup and every
                    // tutorial are marked as done before reminders are scheduled from the freshly
                    // saved data.
                    localDataSource.setHasPassedInitialSetupPeriod(true)
                    localDataSource.setTutorialGraph(true)
                    localDataSource.setTutorialJournal(true)
                    localDataSource.setTutorialLog(true)
                    localDataSource.setTutorialPreviousDay(true)
                    SLUtils.scheduleAllReminderIfNeeded(activity.applicationContext, dbDataSource)
                    SLUtils.scheduleDailyReminderIfNeeded(activity.applicationContext, slSetting)
                    activity.notifyViewStartStartActivity()
                } else {
                    activity.notifyViewStartInitialSetup()
                }
            } catch (e: Exception) {
                // Any exception that escapes the per-record handlers ends up here, for example a
                // null name in the daily-entry cache build or a failed batch save.
                e.printStackTrace()
                localDataSource.setHasPassedInitialSetupPeriod(false)
                activity.notifyViewStartStartActivity()
                return false
            }
            return true
        }

    }

    /**
     * Sets each real period's cycle to the day count until the next date range starts, but only
     * when that next range is also a period. Periods and pregnancies are sorted together by start.
     * Example: with a period at day 0, a pregnancy at day 20 and a period at day 300, the first
     * period keeps its migrated cycle because its neighbour is a pregnancy. The last range has no
     * neighbour (getOrNull returns null), so it also keeps its migrated cycle.
     */
    @Throws(ParseException::class)
    fun populatePeriodCycleData(dateKeyFormat: SimpleDateFormat, periods: List<Period>, pregnancies: List<Pregnancy>) {
        val dateRanges = ArrayList<DateRange>()
        dateRanges.addAll(periods)
        dateRanges.addAll(pregnancies)
        // Sorting mixes pregnancies in, so a pregnancy between two periods stops the earlier
        // period's cycle from spanning the pregnancy.
        dateRanges.sortWith(compareBy { it.retrieveStart() })
        //A period's cycle is the number of days until the directly following period starts
        for (i in 0 until dateRanges.size) {
            val currentRange = dateRanges.getOrNull(i)
            val nextRange = dateRanges.getOrNull(i + 1)
            if (nextRange is Period && currentRange is Period) {
                val headStartDate = dateKeyFormat.parse(nextRange.startDateKey)
                val tailStartDate = dateKeyFormat.parse(currentRange.startDateKey)
                // The later start is passed first and the earlier start second.
                currentRange.cycle = SLUtils.getNumDaysBetweenTwoDatesExclusive(headStartDate, tailStartDate)
            }
        }
    }

    /**
     * Reads back from the database after the batch save; the result decides between the start
     * activity and initial setup.
     */
    private fun isBaseDataPresent(): Boolean {
        val userSetting = dbDataSource.userSetting
        val periodItems = dbDataSource.allPeriodItems.orEmpty()
        val moodItems = dbDataSource.allMoodItems.orEmpty()
        val symptomItems = dbDataSource.allSymptomItems.orEmpty()

        // Requires a setting and at least one saved period, mood and symptom; any empty list sends
        // the user to initial setup.
        return userSetting != null &&
                periodItems.isNotEmpty() &&
                moodItems.isNotEmpty() &&
                symptomItems.isNotEmpty()
    }

    /**
     * Converts every non-pregnant CG period; a period that fails conversion or has a negative
     * start or end is dropped without stopping the loop.
     */
    private fun migratePeriods(monthDayYearDateFormatter: SimpleDateFormat): List<Period> {
        val cgPeriods = ormLiteDataSource.periodEntityDao.queryForAll()
        val slPeriods = ArrayList<Period>(cgPeriods.size)
        log("period size: ${cgPeriods.size}")
        for (cgPeriod in cgPeriods) {
            // Pregnant CG periods are left to migratePregnancies, so a record never becomes both a
            // period and a pregnancy.
            if (cgPeriod.isPregnant) continue   //Pregnancies are handled separately
            try {
                // Conversion runs before the validity check, so an SL period model is created
                // through dbDataSource even for a record that is later rejected.
                val slPeriod = convertCGPeriodToSLPeriod(monthDayYearDateFormatter, cgPeriod)
                if (isPeriodValid(cgPeriod)) {
                    slPeriods.add(slPeriod)
                }
            } catch (e: Exception) {

            }
        }
        return slPeriods
    }

    /**
     * Pregnancies come from PeriodEntity.getPregnancyEntityList rather than from the period DAO;
     * invalid ones come back as null and are skipped, and failing ones are dropped.
     */
    private fun migratePregnancies(monthDayYearDateFormatter: SimpleDateFormat): List<Pregnancy> {
        val cgPregnancies = PeriodEntity.getPregnancyEntityList(activity)
        val slPregnancies = ArrayList<Pregnancy>(cgPregnancies.size)
        cgPregnancies.forEach { cgPregnancy ->
            try {
                val slPregnancy = convertCGPregnancyToSLPregnancy(monthDayYearDateFormatter, cgPregnancy)
                // A null result means the CG pregnancy had a negative start or end date.
                if (slPregnancy != null) slPregnancies.add(slPregnancy)
            } catch (e: Exception) {

            }
        }
        return slPregnancies
    }

    private fun migrateUserSettings(): UserSetting {
        return convertCGSettingsToSLSettings()
    }

    /**
     * Converts each CG reminder; a reminder whose conversion throws is left out, and the rest are
     * queued by the caller for the final batch.
     */
    private fun migrateReminders(): List<Reminder> {
        val cgReminders = ormLiteDataSource.reminderEntityDao.queryForAll()
        val slReminders = ArrayList<Reminder>(cgReminders.size)
        cgReminders.forEach { cgReminder ->
            try {
                val reminder = convertCGReminderToSLReminder(cgReminder)
                slReminders.add(reminder)
            } catch (e: Exception) {

            }
        }
        return slReminders
    }

    /**
     * Medications and their optional reminders are saved right away, not queued, because
     * migrateDailyEntries reads all medications back from the database to build its name cache.
     */
    private fun migrateMedications() {
        val cgMedications = ormLiteDataSource.medicationEntityDao.queryForAll()
        val slModels = ArrayList<BaseModel>(cgMedications.size)
        log("sizeOfMedications: ${cgMedications.size}")
        cgMedications.forEach { cgMedication ->
            try {
                val convertedModels = convertCGMedicationToSLMedication(cgMedication)
                slModels.addAll(convertedModels)
            } catch (e: Exception) {

            }
        }
        log("new medication models size: ${slModels.size}")
        // An empty list still goes through saveModelAsBatch.
        dbDataSource.saveModelAsBatch(slModels)
    }

    /**
     * Converts CG daily entries into SL daily entries and their linked rows, which are weather,
     * photos and symptom levels. It first builds three lowercase-name caches from what is already
     * in the database. The caches are filled before the loop and are shared by all entries, so a
     * custom symptom created while converting one entry is reused by later entries.
     */
    private fun migrateDailyEntries(monthDayYearDateFormatter: SimpleDateFormat): List<BaseModel> {
        val cgDailyEntries = ormLiteDataSource.dataEntryEntityDao.queryForAll()
        val slModelsToBeSaved = ArrayList<BaseModel>(cgDailyEntries.size)

        //Insert already saved moods etc to cache, keyed by lowercase name
        val dbMoods = dbDataSource.allMoodItems.orEmpty()
        val dbSymptoms = dbDataSource.allSymptomItems.orEmpty()
        val dbMedications = dbDataSource.allMedicationItems.orEmpty()
        // Keys are lowercased names; when two saved items share a lowercased name, the later one
        // overwrites the earlier in the map.
        val symptomsCache = HashMap<String, Symptom>()
        val moodsCache = HashMap<String, Mood>()
        val medicationCache = HashMap<String, Medication>()
        // A null name hits the !! outside any per-entry try, so it throws out of this method and
        // ends the task in run's catch branch.
        dbSymptoms.forEach { symptom ->
            if (symptom.custom == 1) {
                // Custom symptoms are keyed by their user-given symptomName, which
                // createCustomSymptom copies from custom_name, so CG custom names match it.
                symptomsCache[symptom.symptomName!!.toLowerCase()] = symptom
            } else {
                symptomsCache[symptom.originalName!!.toLowerCase()] = symptom
            }

            // Adds a "cravings" alias for the built-in symptom whose originalName is "craving"
            // (any case), so CG entries that use the plural still resolve.
            if (symptom.originalName.equals("craving", true)) {
                symptomsCache["cravings"] = symptom
            }
        }
        dbMoods.forEach { mood ->
            moodsCache[mood.originalName!!.toLowerCase()] = mood
        }
        dbMedications.forEach { medication ->
            medicationCache[medication.medicationName!!.toLowerCase()] = medication
        }

        // The index is passed along with each entry; an entry that is invalid (null result) or
        // throws is left out of the returned list.
        cgDailyEntries.forEachIndexed { index, cgDailyEntry ->
            try {
                val slDailyEntryAndWeather = convertCGDailyEntryToSLDailyEntry(monthDayYearDateFormatter, cgDailyEntry, index, moodsCache, symptomsCache, medicationCache)
                slDailyEntryAndWeather?.let {
                    slModelsToBeSaved.add(slDailyEntryAndWeather)
                }
            } catch (e: Exception) {

            }
        }
        return slModelsToBeSaved
    }

    /**
     * Sets each saved symptom level's daily entry link to the entry's current _id and returns the
     * updated levels for saving. A level id that the database cannot find triggers the !!; the
     * catch then drops the remaining levels of that entry only.
     */
    private fun updateSymptomLevelsWithDailyEntry(dailyEntries: List<BaseModel>): List<BaseModel> {
        val updatedSymptomLevels = mutableListOf<BaseModel>()
        dailyEntries.forEach { dailyEntry ->
            try {
                if(dailyEntry is DailyEntry) {
                    dailyEntry.dailyEntrySymptomLevel.forEach { symptomLevelId ->
                        val symptomLevel = dbDataSource.getSymptomLevelByID(symptomLevelId)!!
                        symptomLevel.symptomLevelDailyEntry = dailyEntry._id
                        updatedSymptomLevels.add(symptomLevel)
                    }
                }
            } catch (e: Exception) {

            }
        }
        return updatedSymptomLevels
    }

    /**
     * Builds an SL period from a CG period, turning its UTC start, end and created timestamps into
     * local time first. Start and end are stored as date-key strings from the shared formatter.
     */
    private fun convertCGPeriodToSLPeriod(monthDayYearDateFormatter: SimpleDateFormat,
                                          cgPeriod: PeriodEntity): Period {

        val slPeriod = dbDataSource.createNewPeriod()
        // This value is replaced further down, where manualStart ends up depending only on whether
        // endDate is 0.
        slPeriod.manualStart = if (cgPeriod.manualStart) 1 else 0
        slPeriod.cycle = cgPeriod.cycle
        slPeriod.duration = cgPeriod.duration

        // Converting from UTC to local before formatting keeps the date key on the same calendar
        // day the user saw.
        val startDate = Date(ReminderUtils.convertFromUTCToLocal(cgPeriod.startDate))
        val startDateKeyStr = monthDayYearDateFormatter.format(startDate)
        slPeriod.startDateKey = startDateKeyStr

        val endDate = Date(ReminderUtils.convertFromUTCToLocal(cgPeriod.endDate))
        val endDateKeyStr = monthDayYearDateFormatter.format(endDate)
        slPeriod.endDateKey = endDateKeyStr
        slPeriod.createdDate = Date(ReminderUtils.convertFromUTCToLocal(cgPeriod.createdDate))
        // A CG end date of exactly 0 gives manualStart 1, and any other end date gives 0;
        // isPeriodValid accepts 0, so such periods are kept.
        if(cgPeriod.endDate == 0L){
            slPeriod.manualStart = 1
        }else{
            slPeriod.manualStart = 0
        }

        return slPeriod
    }

    /**
     * Valid means both timestamps are 0 or more; -1 or any other negative value on either side
     * rejects the period.
     */
    private fun isPeriodValid(cgPeriod: PeriodEntity): Boolean{
        return (cgPeriod.startDate > -1 && cgPeriod.endDate > -1)
    }

    /**
     * Returns null for an invalid entry. Otherwise it builds and fills an SL daily entry. Photo,
     * weather and symptom-level rows are saved to the database during this call, before the daily
     * entry itself is saved. An exception in JSON parsing or photo lookup after some rows were
     * saved still leaves those rows in the database.
     */
    private fun convertCGDailyEntryToSLDailyEntry(monthDayYearDateFormatter: SimpleDateFormat,
                                                  cgDailyEntry: DataEntryEntity,
                                                  cgDailyEntryIndex: Int,
                                                  moodsCache: HashMap<String, Mood>,
                                                  symptomCache: HashMap<String, Symptom>,
                                                  medicationCache: HashMap<String, Medication>): DailyEntry? {
        // An entry is valid when it is non-null and its date is 0 or more.
        if (isDailyEntryValid(cgDailyEntry)) {
            val date = Date(ReminderUtils.convertFromUTCToLocal(cgDailyEntry.date))
            val slDailyEntry = SLUtils.generateNewDailyEntryModel(dbDataSource, date, monthDayYearDateFormatter)
            slDailyEntry.note = cgDailyEntry.thoughtsForDay ?: ""
            // A CG temperature of exactly -18.0 is stored as -1.0; every other value is converted
            // from Fahrenheit to Celsius.
            if (cgDailyEntry.temperature == -18.0f) {
                slDailyEntry.temperature = -1.0f
            } else {
                slDailyEntry.temperature = SLUtils.convertFarenheitToCelsius(cgDailyEntry.temperature)
            }
            // A weight of 0.0 is not copied, so the entry keeps whatever weight
            // generateNewDailyEntryModel gave it.
            if (cgDailyEntry.weight != 0.0f) {
                slDailyEntry.weight = cgDailyEntry.weight
            }
            slDailyEntry.imagePath = cgDailyEntry.imagePath ?: ""
            slDailyEntry.spotting = if (cgDailyEntry.spotting) 1 else 0
            // Maps PROTECTED to 2 and UNPROTECTED to 3; any other intimate state, null included,
            // becomes 0.
            slDailyEntry.intimate = if (cgDailyEntry.intimateState == ItemUtils.INTIMATE_STATE.PROTECTED) {
                2
            } else if (cgDailyEntry.intimateState == ItemUtils.INTIMATE_STATE.UNPROTECTED) {
                3
            } else {
                0
            }
            // A null CG cervical fluid state is stored as the ordinal of NONE instead of being
            // left unset.
            cgDailyEntry.cervicalFluidState?.let {
                slDailyEntry.cervicalFluid = it.ordinal
            } ?: run {
                slDailyEntry.cervicalFluid = ItemUtils.CERVICAL_FLUID_STATE.NONE.ordinal
            }
            // Only a non-empty path triggers photo creation; null was already turned into ""
            // above.
            if (slDailyEntry.imagePath.isNotEmpty()) {
                createDailyPhotoModelFromImagePath(slDailyEntry, date, slDailyEntry.imagePath)
            }
            // With no location JSON the weather id is ""; otherwise a weather row is created and
            // saved and its id is linked.
            cgDailyEntry.locationWeather?.let {
                val weatherId = convertCGLocationJSONStringToWeatherEntry(cgDailyEntry.locationWeather, date)
                if (weatherId != null) {
                    slDailyEntry.weather = weatherId
                } else {
                    slDailyEntry.weather = ""
                }
            } ?: run {
                slDailyEntry.weather = ""
            }
            // Moods, symptom levels and medications are linked by SL id lists, with names resolved
            // through the shared caches.
            val moodEntries = convertCGDailyMoodEntryToSLMoodEntry(cgDailyEntry, moodsCache)
            slDailyEntry.dailyEntryMoods = moodEntries.toMutableList()
            val symptomLevels = convertCGDailySymptomEntryToSLSymptomEntry(slDailyEntry, cgDailyEntry, symptomCache)
            slDailyEntry.dailyEntrySymptomLevel = symptomLevels.toMutableList()
            val medicationEntries = convertCGDailyMedicationEntryToSLMedicationEntry(cgDailyEntry, medicationCache)
            slDailyEntry.dailyEntryMedications = medicationEntries.toMutableList()
            return slDailyEntry
        } else {
            Log.e("MIGRATIONTEST", "error in migrating daily entry")
        }
        return null
    }

    /**
     * Loads the image at imagePath, falling back to MediaStore when rotateImage yields null, then
     * rescales it and stores it as an attachment on a new photo model linked to the entry. Any
     * exception is swallowed. If the failure comes before the link is set the entry keeps no
     * photo; if it comes during the attachment save, the link stays.
     */
    private fun createDailyPhotoModelFromImagePath(dailyEntry: DailyEntry, date: Date, imagePath: String) {
        try {
            val imagePathUri = Uri.fromFile(File(imagePath))
            val dailyEntryPhoto = dbDataSource.createNewDailyEntryPhoto()
            dailyEntryPhoto.date = SLUtils.midnight(date)
            // Rotation is applied from the file so the stored bitmap keeps the orientation of the
            // original image.
            val rotatedBitmap = PhotoMgr.rotateImage(activity.applicationContext, imagePathUri)
            val fullDataBitmap = SLUtils.rescaleBitmap(activity, rotatedBitmap
                    ?: MediaStore.Images.Media.getBitmap(activity.contentResolver, imagePathUri))
            // The photo model is saved before the attachment because saveAttachmentIntoDBAndCache
            // receives the model whose _id was just set from this save.
            val id = dbDataSource.saveModel(dailyEntryPhoto)
            dailyEntryPhoto._id = id
            dailyEntry.dailyEntryPhotoObject = dailyEntryPhoto
            dailyEntry.dailyEntryPhotoID = dailyEntryPhoto._id
            // The same full-size bitmap is stored under the attachment names "fullData" and
            // "thumbData".
            dbDataSource.saveAttachmentIntoDBAndCache(dailyEntryPhoto,
                    "fullData",
                    "thumbData",
                    fullDataBitmap)

        } catch (e: Exception) {

        }
    }

    /**
     * Parses the CG location JSON into a new weather row, saves it and returns its id. Keys that
     * are missing get "" (or 0 for weatherCode). Malformed JSON throws, which drops the whole
     * daily entry in migrateDailyEntries.
     */
    private fun convertCGLocationJSONStringToWeatherEntry(locationJsonString: String, date: Date): String {
        val json = JSONObject(locationJsonString)

        //WEATHER values
        val newDailyEntryWeather = dbDataSource.createNewDailyEntryWeather()
        newDailyEntryWeather.date = date
        // getString and getInt can still throw when a key exists but holds an incompatible value.
        newDailyEntryWeather.tempC = if (json.has("tempC")) json.getString("tempC") else ""
        newDailyEntryWeather.tempF = if (json.has("tempF")) json.getString("tempF") else ""
        newDailyEntryWeather.location = if (json.has("location")) json.getString("location") else ""
        newDailyEntryWeather.weatherCode = if (json.has("weatherCode")) json.getInt("weatherCode") else 0
        newDailyEntryWeather.weatherTypeName = if (json.has("weatherDesc")) json.getString("weatherDesc") else ""
        val weatherId = dbDataSource.saveModel(newDailyEntryWeather)
        return weatherId
    }

    /**
     * Daily entries with a negative date are treated as unusable and produce no SL entry.
     */
    private fun isDailyEntryValid(cgDailyEntry: DataEntryEntity?): Boolean {
        return cgDailyEntry != null && cgDailyEntry.date > -1
    }

    /**
     * Returns the SL mood ids for an entry's CG moods, matched by lowercased moodTitle; moods with
     * no match are dropped, and repeated moods appear once. Example: titles "Happy" and "happy"
     * give one id.
     */
    private fun convertCGDailyMoodEntryToSLMoodEntry(cgDailyEntry: DataEntryEntity, moodCache: HashMap<String, Mood>): List<String> {
        val slMoodIds = ArrayList<String>()
        cgDailyEntry.dataEntryMoodsEntities.forEach { cgMoodEntry ->
            val cgMood = cgMoodEntry.moodTypeEntity
            // A null moodTitle throws here; the exception goes up to migrateDailyEntries and the
            // whole entry is dropped.
            val slMood = moodCache[cgMood.moodTitle!!.toLowerCase()]
            if (slMood != null) {
                if (!slMoodIds.contains(slMood._id)) {
                    slMoodIds.add(slMood._id)
                }
            }
        }
        return slMoodIds
    }


    /**
     * Same matching as the mood lookup, by lowercased medicationName: unknown medications are
     * skipped and each SL id appears at most once per entry.
     */
    private fun convertCGDailyMedicationEntryToSLMedicationEntry(cgDailyEntry: DataEntryEntity, medicationCache: HashMap<String, Medication>): List<String> {
        val slMedicationIds = ArrayList<String>()
        cgDailyEntry.dataEntryMedicationEntities.forEach { cgMedicationEntry ->
            val cgMedication = cgMedicationEntry.medicationEntity
            val slMedication = medicationCache[cgMedication.medicationName!!.toLowerCase()]
            slMedication?.let {
                if (!slMedicationIds.contains(slMedication._id)) {
                    slMedicationIds.add(slMedication._id)
                }
            }
        }
        return slMedicationIds
    }

    /**
     * Creates and saves one SL symptom level per distinct symptom name in the entry, storing the
     * CG level ordinal and a link to the SL symptom, and returns the saved ids. Example: "Cramps"
     * logged twice plus a new custom "Foo" gives two saved levels. The first "Cramps" is kept, and
     * "Foo" is created as a custom symptom and cached for later entries.
     */
    private fun convertCGDailySymptomEntryToSLSymptomEntry(slDailyEntry: DailyEntry, cgDailyEntry: DataEntryEntity, symptomsCache: HashMap<String, Symptom>): List<String> {
        val slSymptomLevelIds = mutableListOf<String>()
        // One list holds both custom and built-in names, so a custom name that equals a built-in
        // original name (ignoring case) counts as already seen.
        val alreadySeenMasterSymptomNameTrackerToPreventDuplicate = mutableListOf<String>()
        log("\ncreating symptom levels for ${slDailyEntry.note}\n")
        for (cgSymptomLevel in cgDailyEntry.dataEntrySymptomEntities) {
            val cgSymptomMaster = cgSymptomLevel.symptomMasterEntity
            var shouldSaveSymptomLevel = false
            // A level model is created for every CG symptom, but only those marked to save below
            // are written to the database.
            val slSymptomLevel = dbDataSource.createNewSymptomLevel()!!
            slSymptomLevel.level = cgSymptomLevel.symptomLevels.ordinal
            slSymptomLevel.symptomLevelDailyEntry = slDailyEntry._id
            // Custom CG symptoms are matched by custom_name and are created when missing; built-in
            // ones are matched by original_name only.
            if (cgSymptomMaster.isCustom) {
                var slSymptom = symptomsCache[cgSymptomMaster.custom_name!!.toLowerCase()]
                if (slSymptom != null) {
                    slSymptomLevel.symptomLevelSymptom = slSymptom._id
                    shouldSaveSymptomLevel = !alreadySeenMasterSymptomNameTrackerToPreventDuplicate.contains(cgSymptomMaster.custom_name!!.toLowerCase())
                    alreadySeenMasterSymptomNameTrackerToPreventDuplicate.add(cgSymptomMaster.custom_name!!.toLowerCase())
                } else {
                    // The new custom symptom is saved inside createCustomSymptom and cached, so
                    // later levels and later entries reuse it instead of making duplicates.
                    slSymptom = createCustomSymptom(cgSymptomMaster)
                    symptomsCache[cgSymptomMaster.custom_name!!.toLowerCase()] = slSymptom
                    slSymptomLevel.symptomLevelSymptom = slSymptom._id
                    shouldSaveSymptomLevel = !alreadySeenMasterSymptomNameTrackerToPreventDuplicate.contains(cgSymptomMaster.custom_name!!.toLowerCase())
                    alreadySeenMasterSymptomNameTrackerToPreventDuplicate.add(cgSymptomMaster.custom_name!!.toLowerCase())
                }
            } else {
                // When no built-in symptom matches, the level is still saved (if first) but
                // without a symptom link.
                val slSymptom = symptomsCache[cgSymptomMaster.original_name!!.toLowerCase()]
                if (slSymptom != null) {
                    slSymptomLevel.symptomLevelSymptom = slSymptom._id
                }
                shouldSaveSymptomLevel = !alreadySeenMasterSymptomNameTrackerToPreventDuplicate.contains(cgSymptomMaster.original_name!!.toLowerCase())
                alreadySeenMasterSymptomNameTrackerToPreventDuplicate.add(cgSymptomMaster.original_name!!.toLowerCase())
            }
            // saveModel returns the new id, which becomes the level's entry in the daily entry's
            // list.
            if (shouldSaveSymptomLevel) slSymptomLevelIds.add(dbDataSource.saveModel(slSymptomLevel))
        }
        return slSymptomLevelIds
    }

    /**
     * Creates and saves a custom SL symptom from a CG symptom master, keeping its visibility flag
     * and choosing an icon from the CG background name.
     */
    private fun createCustomSymptom(cgSymptom: SymptomMasterEntity): Symptom {
        val regex = Regex("symptoms_custom[0-9]*")
        val slSymptomItem = dbDataSource.createNewSymptom()
        slSymptomItem.custom = 1
        slSymptomItem.symptomName = cgSymptom.custom_name
        slSymptomItem.originalName = cgSymptom.original_name
        slSymptomItem.show = if (cgSymptom.isEnabled) 1 else 0
        // The pattern allows zero digits, so "symptoms_custom" alone also matches. Example:
        // "selector_symptoms_custom3" becomes icon "custom3"; a background with no match gets
        // DEFAULT_CUSTOM_SYMPTOM_ICON_NAME.
        if (regex.containsMatchIn(cgSymptom.background)) {
            slSymptomItem.iconName = cgSymptom.background.replace("selector_symptoms_", "")
        } else {
            slSymptomItem.iconName = DEFAULT_CUSTOM_SYMPTOM_ICON_NAME
        }
        dbDataSource.saveModel(slSymptomItem)
        return slSymptomItem
    }

    /**
     * Builds an SL pregnancy only when both CG timestamps are 0 or more; the CG end date becomes
     * the due date key, after the same UTC-to-local conversion that periods use.
     */
    private fun convertCGPregnancyToSLPregnancy(monthDayYearDateFormatter: SimpleDateFormat, cgPregnancy: PeriodEntity): Pregnancy? {
        return if (isPregnancyValid(cgPregnancy)) {
            val pregnancy = dbDataSource.createNewPregnancy()
            val start = Date(ReminderUtils.convertFromUTCToLocal(cgPregnancy.startDate))
            pregnancy.startDateKey = monthDayYearDateFormatter.format(start)
            val end = Date(ReminderUtils.convertFromUTCToLocal(cgPregnancy.endDate))
            // The CG pregnancy's endDate is used as the due date; there is no separate end date
            // key.
            pregnancy.dueDateKey = monthDayYearDateFormatter.format(end)
            pregnancy
        } else null
    }

    /**
     * Accepts a timestamp of 0 and rejects any negative one, matching the check used for periods.
     */
    private fun isPregnancyValid(cgPregnancy: PeriodEntity?): Boolean {
        return (cgPregnancy != null && cgPregnancy.startDate > -1 && cgPregnancy.endDate > -1)
    }

    /**
     * Starts from saved defaults and then overwrites them with CG settings. A failure partway
     * leaves the fields set so far plus defaults for the rest. The returned setting was already
     * saved once by the defaults step and is saved again in the final batch.
     */
    private fun convertCGSettingsToSLSettings(): UserSetting {
        val slUserSettingItem = dbDataSource.createNewUserSetting()
        // Must come first: it gives the setting its _id and creates its calendar sync setting and
        // module orderings, all of which the CG values below leave untouched.
        setupDefaultsForUserSetting(slUserSettingItem)
        try {
            val cgLocalDataSource = CGLocalDataSource.getInstance(activity)
            // Inverted mapping: when the CG default cycle is enabled, autoCycle is 0; otherwise 1.
            // autoDuration is always 1.
            slUserSettingItem.autoCycle = if (cgLocalDataSource.isDefaultCycleEnabled) 0 else 1
            slUserSettingItem.averageCycle = cgLocalDataSource.averageCycle
            slUserSettingItem.averageDuration = cgLocalDataSource.averageDuration
            slUserSettingItem.autoDuration = 1
            slUserSettingItem.numOfPeriodsForAvg = cgLocalDataSource.numPeriodsToAverage
            slUserSettingItem.defaultCycle = cgLocalDataSource.defaultCycle
            slUserSettingItem.defaultDuration = cgLocalDataSource.defaultDuration
            // The random-phrase flag is copied straight into the custom-phrase-off field, so
            // random on gives 1.
            slUserSettingItem.dailyReminderCustomPhraseOff = if (cgLocalDataSource.isRandomPhraseOn) 1 else 0
            slUserSettingItem.dailyReminderCustomPhrase = cgLocalDataSource.customPhrase
            slUserSettingItem.dailyReminderEnable = if (cgLocalDataSource.enableDailyReminder) 1 else 0
            slUserSettingItem.selectedReminder = getReminderTypeBasedOffOfCGReminderValue(cgLocalDataSource.reminderType)
            val date = Date(cgLocalDataSource.dailyReminderTime)
            slUserSettingItem.dailyReminderTime = date
            slUserSettingItem.ovulationDays = cgLocalDataSource.ovulationDayCount
            slUserSettingItem.ovulationShow = if (cgLocalDataSource.showFertility) 1 else 0
            slUserSettingItem.pregnantMode = if (cgLocalDataSource.isPregnant) 1 else 0
            slUserSettingItem.selectedMoodSet = cgLocalDataSource.selectedMoodSet
            slUserSettingItem.playOnDefault = if (cgLocalDataSource.shouldAutoPlay) 1 else 0
            // Only CG unit 0 maps to Fahrenheit; any other value becomes Celsius.
            slUserSettingItem.temperatureType = if (cgLocalDataSource.selectedTemperatureUnit == 0) {
                AppConstants.TemperatureScaleType.Fahrenheit.ordinal
            } else {
                AppConstants.TemperatureScaleType.Celsius.ordinal
            }
            slUserSettingItem.weightType = cgLocalDataSource.selectedWeightUnit

            // The CG theme and font ids become names through CgUtils, the same lookup the screen
            // theme uses.
            val cgTheme = CgUtils.getCurrentTheme(cgLocalDataSource.themeId)
            slUserSettingItem.themeName = cgTheme

            val cgFont = CgUtils.getTypeface(cgLocalDataSource.fontId)
            slUserSettingItem.androidFontName = cgFont
        } catch (e: Exception) {
        }

        return slUserSettingItem
    }

    /**
     * Creates an SL symptom for every custom CG symptom master and hides built-in SL symptoms that
     * are disabled in CG; a failing master is skipped.
     */
    private fun migrateCustomSymptomsAndDisabledSymptoms() {
        // This list is read once, after insertSymptoms, so it holds the default symptoms but not
        // the custom ones created in this loop.
        val slSymptomList = dbDataSource.allSymptomItems.orEmpty()
        val symptomMasters = ormLiteDataSource.symptomMasterEntityDao.queryForAll()
        symptomMasters.forEach { cgSymptom ->
            try {
                if (cgSymptom.isCustom) {
                    createCustomSymptom(cgSymptom)
                } else {
                    processDisabledSymptomsIfNeeded(slSymptomList, cgSymptom)
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * For a disabled CG symptom, hides and saves the first SL symptom whose originalName matches
     * ignoring case; enabled symptoms are left alone.
     */
    private fun processDisabledSymptomsIfNeeded(slSymptomList: List<Symptom>, cgSymptom: SymptomMasterEntity) {
        if (!cgSymptom.isEnabled) {
            slSymptomList.forEach { slSymptom ->
                if (slSymptom.originalName.equals(cgSymptom.original_name, true)) {
                    slSymptom.show = 0
                    dbDataSource.saveModel(slSymptom)
                    // forEach is inline, so this return leaves processDisabledSymptomsIfNeeded and
                    // only the first match is changed.
                    return
                }
            }
        }
    }

    /**
     * Maps CG reminder codes 0, 1 and 2 to Period, Fertile and General; any other value falls back
     * to Period. Example: 1 gives the Fertile ordinal and 7 gives the Period ordinal.
     */
    private fun getReminderTypeBasedOffOfCGReminderValue(cgReminder: Int): Int {
        return if (cgReminder == 0) {
            AppConstants.PeriodReminderType.Period.ordinal
        } else if (cgReminder == 1) {
            AppConstants.PeriodReminderType.Fertile.ordinal
        } else if (cgReminder == 2) {
            AppConstants.PeriodReminderType.General.ordinal
        } else {
            AppConstants.PeriodReminderType.Period.ordinal
        }
    }

    /**
     * Fills a new setting with fixed defaults, then saves it and its linked calendar sync setting
     * and module orderings. convertCGSettingsToSLSettings then overwrites most of these fields.
     */
    private fun setupDefaultsForUserSetting(userSettings: UserSetting) {
        userSettings.averageCycle = 28
        userSettings.defaultCycle = 28
        userSettings.defaultDuration = 5
        userSettings.averageDuration = 5
        userSettings.ovulationDays = 14
        userSettings.ovulationShow = 1
        userSettings.autoCycle = 1
        userSettings.autoDuration = 1
        userSettings.temperatureType = AppConstants.TemperatureScaleType.Fahrenheit.ordinal
        userSettings.selectedReminder = AppConstants.PeriodReminderType.Daily.ordinal
        userSettings.themeName = AppConstants.THEME_STORY.toLowerCase()
        userSettings.androidFontName = AppConstants.DEFAULT_FONT
        userSettings.numOfPeriodsForAvg = 999
        userSettings.dailyReminderTime = SLUtils.addHoursToDate(SLUtils.midnight(Date()), 8)
        userSettings.weightType = AppConstants.WeightScaleType.Pounds.ordinal

        // Stores the device's current default time zone id.
        val pst = Calendar.getInstance().timeZone.id
        userSettings.timeZone = pst

        // The calendar sync setting is saved first so the setting can store its id in
        // calendarSyncSettings.
        val calendarSyncSetting = dbDataSource.createNewCalendarSyncSetting()
        calendarSyncSetting.syncType = AppConstants.CalendarSyncType.Unknown.ordinal
        calendarSyncSetting.periodTitle = "Period"
        calendarSyncSetting.fertileTitle = "Fertile"
        val newCalendarSyncSettingModel = dbDataSource.saveModel(calendarSyncSetting)
        userSettings.calendarSyncSettings.add(newCalendarSyncSettingModel)
        // The setting is saved here so it has an _id before insertModules uses that id as the
        // owner of each module ordering.
        val id = dbDataSource.saveModel(userSettings)
        userSettings._id = id
        insertModules(userSettings)
    }
    //insert the default module orderings for the user setting
    private fun insertModules(userSettings: UserSetting) {
        // Nine modules are created with order values 0 to 8, and their ids are appended in that
        // same order.
        userSettings.moduleOrderings.add(insertModulesByNameAndIndexAndReturnID(AppConstants.MODULE_NAME_BODY_TEMP, 0, userSettings._id))
        userSettings.moduleOrderings.add(insertModulesByNameAndIndexAndReturnID(AppConstants.MODULE_NAME_CERVICAL, 1, userSettings._id))
        userSettings.moduleOrderings.add(insertModulesByNameAndIndexAndReturnID(AppConstants.MODULE_NAME_NOTES, 2, userSettings._id))
        userSettings.moduleOrderings.add(insertModulesByNameAndIndexAndReturnID(AppConstants.MODULE_NAME_WEATHER, 3, userSettings._id))
        userSettings.moduleOrderings.add(insertModulesByNameAndIndexAndReturnID(AppConstants.MODULE_NAME_HEALTH, 4, userSettings._id))
        userSettings.moduleOrderings.add(insertModulesByNameAndIndexAndReturnID(AppConstants.MODULE_NAME_GENERAL, 5, userSettings._id))
        userSettings.moduleOrderings.add(insertModulesByNameAndIndexAndReturnID(AppConstants.MODULE_NAME_SYMPTOMS, 6, userSettings._id))
        userSettings.moduleOrderings.add(insertModulesByNameAndIndexAndReturnID(AppConstants.MODULE_NAME_MOODS, 7, userSettings._id))
        userSettings.moduleOrderings.add(insertModulesByNameAndIndexAndReturnID(AppConstants.MODULE_NAME_MEDICATION, 8, userSettings._id))
    }

    /**
     * Builds the ordering with its constructor rather than a dbDataSource factory, links it to the
     * setting id, saves it and returns the new id.
     */
    private fun insertModulesByNameAndIndexAndReturnID(moduleName: String, index: Int, settingId: String): String {
        val moduleOrdering = ModuleOrdering()
        moduleOrdering.moduleName = moduleName
        moduleOrdering.moduleOrderingUserSetting = settingId
        moduleOrdering.order = index
        return dbDataSource.saveModel(moduleOrdering)
    }

    /**
     * Copies a CG reminder's fields into a new SL reminder; a null title becomes "".
     */
    private fun convertCGReminderToSLReminder(cgReminder: ReminderEntity): Reminder {
        val slReminder = dbDataSource.createNewReminder()
        slReminder.daysBefore = cgReminder.daysBefore
        slReminder.enableReminder = if (cgReminder.isReminder) 1 else 0
        // Unlike period and daily-entry dates, the reminder time is used without a UTC-to-local
        // conversion.
        val date = Date(cgReminder.time)
        slReminder.time = date
        slReminder.title = cgReminder.title ?: ""
        // The CG enum's ordinal is passed through the same 0/1/2 mapping used for the settings
        // reminder type.
        val oldReminderType = cgReminder.reminderType.ordinal
        val typeOfReminder = getReminderTypeBasedOffOfCGReminderValue(oldReminderType)
        slReminder.reminderType = typeOfReminder.toInt()
        slReminder.repeatType = cgReminder.repeatType
        return slReminder
    }

    /**
     * Returns the new medication alone, or the medication plus an enabled reminder of type
     * Medication titled with its name when the CG medication has a reminder; migrateMedications
     * saves all returned models.
     */
    private fun convertCGMedicationToSLMedication(cgMedication: MedicationEntity): Array<BaseModel> {
        val slMedication = dbDataSource.createNewMedication()
        slMedication.medicationName = cgMedication.medicationName
        log("medication added: $slMedication")

        // The repeat type ordinal and reminder time come straight from the CG medication, with no
        // UTC conversion.
        return if (cgMedication.isReminder) {
            val slMedicationReminder = dbDataSource.createNewReminder()
            slMedicationReminder.repeatType = cgMedication.reminderRepeatType.ordinal
            slMedicationReminder.time = Date(cgMedication.reminderTime)
            slMedicationReminder.reminderType = AppConstants.PeriodReminderType.Medication.ordinal.toInt()
            slMedicationReminder.title = slMedication.medicationName
            slMedicationReminder.enableReminder = 1
            log("reminder created: $slMedicationReminder")
            arrayOf(slMedication, slMedicationReminder)
        } else {
            arrayOf(slMedication)
        }
    }

    /**
     * Saves the 27 default moods with the same value for moodName and originalName; the
     * daily-entry cache finds them by lowercased originalName, such as "in love".
     */
    private fun insertMoods() {
        insertMoodByNameAndReturnID("Angry")
        insertMoodByNameAndReturnID("Anxious")
        insertMoodByNameAndReturnID("Bored")
        insertMoodByNameAndReturnID("Calm")
        insertMoodByNameAndReturnID("Confident")
        insertMoodByNameAndReturnID("Depressed")
        insertMoodByNameAndReturnID("Embarrassed")
        insertMoodByNameAndReturnID("Energized")
        insertMoodByNameAndReturnID("Flirty")
        insertMoodByNameAndReturnID("Forgetful")
        insertMoodByNameAndReturnID("Frustrated")
        insertMoodByNameAndReturnID("Gloomy")
        insertMoodByNameAndReturnID("Happy")
        insertMoodByNameAndReturnID("Impatient")
        insertMoodByNameAndReturnID("In Love")
        insertMoodByNameAndReturnID("Insecure")
        insertMoodByNameAndReturnID("Irritable")
        insertMoodByNameAndReturnID("Lonely")
        insertMoodByNameAndReturnID("Lost")
        insertMoodByNameAndReturnID("Nervous")
        insertMoodByNameAndReturnID("Refreshed")
        insertMoodByNameAndReturnID("Sad")
        insertMoodByNameAndReturnID("Satisfied")
        insertMoodByNameAndReturnID("Scared")
        insertMoodByNameAndReturnID("Shy")
        insertMoodByNameAndReturnID("Stressed")
        insertMoodByNameAndReturnID("Tired")
    }

    /**
     * Saves the 18 default symptoms. Their lowercased originalName is the key for built-in symptom
     * lookups, and "Craving" also gets the "cravings" alias in migrateDailyEntries.
     */
    private fun insertSymptoms() {
        insertSymptomByNameAndReturnID("Acne")
        insertSymptomByNameAndReturnID("Backache")
        insertSymptomByNameAndReturnID("Bloating")
        insertSymptomByNameAndReturnID("Constipation")
        insertSymptomByNameAndReturnID("Cramps")
        insertSymptomByNameAndReturnID("Craving")
        insertSymptomByNameAndReturnID("Diarrhea")
        insertSymptomByNameAndReturnID("Dizziness")
        insertSymptomByNameAndReturnID("Fatigue")
        insertSymptomByNameAndReturnID("Flow")
        insertSymptomByNameAndReturnID("Headache")
        insertSymptomByNameAndReturnID("Hot Flashes")
        insertSymptomByNameAndReturnID("Indigestion")
        insertSymptomByNameAndReturnID("Insomnia")
        insertSymptomByNameAndReturnID("Migraine")
        insertSymptomByNameAndReturnID("Moody")
        insertSymptomByNameAndReturnID("Nausea")
        insertSymptomByNameAndReturnID("Tender Breasts")
    }

    /**
     * Creates and saves one visible built-in symptom whose displayed and original names are the
     * same, and returns its id.
     */
    private fun insertSymptomByNameAndReturnID(name: String): String {
        val map = dbDataSource.createNewSymptom()
        map.symptomName = name
        map.originalName = name
        map.createdDate = Date()
        map.show = 1
        return dbDataSource.saveModel(map)
    }

    /**
     * Creates and saves one visible mood whose displayed and original names are the same, and
     * returns its id.
     */
    private fun insertMoodByNameAndReturnID(str: String): String {
        val mood = dbDataSource.createNewMood()
        mood.moodName = str
        mood.originalName = str
        mood.show = 1
        return dbDataSource.saveModel(mood)
    }

    //Logging is disabled
    private fun log(msg: String) {}

    /**
     * Holds the icon that createCustomSymptom gives when the CG background name does not match the
     * custom pattern; the setter is private.
     */
    companion object {
        var DEFAULT_CUSTOM_SYMPTOM_ICON_NAME = "custom1"
            private set
    }


}
