/*
 * Provides one shared entry point over the Couchbase Lite store and the Android calendar provider,
 * handing each model type's list, create and lookup calls to a per-type DBDataSource helper
 * obtained with getInstance(this, couchbaseManager). Saving turns a model into a property map
 * through the manager's object mapper, writes a new revision, copies the document id back onto the
 * model and, for a Period, mirrors it into the Android calendar when the first calendar sync
 * setting has sync set to 1. Image attachments are stored as JPEG, and quarter-size thumbnails are
 * kept in MemoryDataSource under doc type, document id and attachment name; deleting a model
 * clears that cache entry. Starting a sync needs a logged-in user with a verified email, and the
 * push filter registered at construction keeps five document types out of the push. Instances are
 * obtained only through getInstance(context), which builds the managers on its first call.
 */
package com.cg.android.ptracker.data_source.db

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import com.cg.android.ptracker.auth.AuthSource
import com.cg.android.ptracker.auth.InterfaceNetworkCallback
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.MemoryDataSource
import com.cg.android.ptracker.model.BaseModel
import com.cg.android.ptracker.model.CalendarSelection
import com.cg.android.ptracker.model.CalendarSync
import com.cg.android.ptracker.model.CalendarSyncSetting
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.DailyEntryPhoto
import com.cg.android.ptracker.model.DailyEntryWeather
import com.cg.android.ptracker.model.DeviceProfile
import com.cg.android.ptracker.model.Medication
import com.cg.android.ptracker.model.ModuleOrdering
import com.cg.android.ptracker.model.Mood
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.Reminder
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model.SymptomLevel
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.AndroidCalendarModel
import com.cg.android.ptracker.model2.CalendarItemMonthFertilityModel
import com.cg.android.ptracker.utils.SLUtils
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.Document
import com.couchbase.lite.TransactionalTask
import com.couchbase.lite.UnsavedRevision
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * The constructor is private, so the companion's getInstance is the only way to create an
 * instance, and it keeps the single instance in ourInstance.
 */
class DBDataSource private constructor(couchbaseManager: CouchbaseManager,
                                       localDataSource: LocalDataSource,
                                       calendarProviderManager: CalendarProviderManager) {
    /**
     * Passed to every per-type helper and used directly for document reads, revisions, queries,
     * batches and sync control.
     */
    internal var couchbaseManager: CouchbaseManager
    internal var localDataSource: LocalDataSource
    /**
     * Only handed to DBDataSourceAndroidCalendar; no Couchbase work goes through it.
     */
    internal var calendarProviderManager: CalendarProviderManager
    /**
     * Supplies the channel lists written into each saved document and the login and
     * email-verification checks that gate both sync starts.
     */
    internal var authSource: AuthSource

    /**
     * Push filter that returns true when a document may be pushed. A null document or one without
     * a "type" property passes, so DOC_TYPE_DAILY_ENTRY_PHOTO returns false while an untyped
     * document returns true.
     */
    var canDocumentBePushedListener: FilterListener = object : FilterListener {
        override fun canDocumentBePushed(document: Document?): Boolean {
            if (document?.getProperty("type") == null) {
                return true
            }
            // The type is read through SLUtils.parseString before being compared with the five
            // excluded type strings.
            val docType = SLUtils.parseString(document.getProperty("type"))
            return docType != "DOC_TYPE_CALENDAR_SYNC" && docType != "DOC_TYPE_CALENDAR_SELECTION" &&
                    docType != "DOC_TYPE_CALENDAR_SYNC_SETTING" && docType != "DOC_TYPE_DEVICE_PROFILE" &&
                    docType != "DOC_TYPE_DAILY_ENTRY_PHOTO"
        }
    }


    /**
     * Kotlin runs property initializers and init blocks in source order. The listener property is
     * declared above this block, so it already holds its object when setListener receives it;
     * moving its declaration below init would hand null to the manager.
     */
    init {
        this.couchbaseManager = couchbaseManager
        this.localDataSource = localDataSource
        this.calendarProviderManager = calendarProviderManager
        this.couchbaseManager.setListener(canDocumentBePushedListener)
        authSource = AuthSource.getInstance()
    }

    /**
     * Like the getters below, this is computed on every read. Each access fetches the helper and
     * asks it for the whole list again, and nothing is cached in this class.
     */
    val allCalendarSelection: List<CalendarSelection>
        get() {
            val dbDataSourceCalendarSelection = DBDataSourceCalendarSelection.getInstance(this, couchbaseManager)
            return dbDataSourceCalendarSelection.getAllCalendarSelectionItems()
        }


    val allCalendarSyncItems: List<CalendarSync>
        get() {
            val dbDataSource = DBDataSourceCalendarSync.getInstance(this, couchbaseManager)
            return dbDataSource.getAllCalendarSyncItems()
        }


    val allCalendarSyncSettingItems: List<CalendarSyncSetting>
        get() {
            val dbDataSource = DBDataSourceCalendarSyncSetting.getInstance(this, couchbaseManager)
            return dbDataSource.allCalendarSyncSettingItems
        }


    val allDailyEntryItems: List<DailyEntry>
        get() {
            val dbDataSource = DBDataSourceDailyEntry.getInstance(this, couchbaseManager)
            return dbDataSource.getAllDailyEntryItems()
        }

    val allDeviceProfileItems: List<DeviceProfile>
        get() {
            val dbDataSource = DBDataSourceDeviceProfile.getInstance(this, couchbaseManager)
            return dbDataSource.getAllDeviceProfileItems()
        }

    val allMedicationItems: List<Medication>
        get() {
            val dbDataSource = DBDataSourceMedication.getInstance(this, couchbaseManager)
            return dbDataSource.getAllMedicationItems()
        }

    val allModuleOrderingItems: List<ModuleOrdering>
        get() {
            val dbDataSource = DBDataSourceModuleOrdering.getInstance(this, couchbaseManager)
            return dbDataSource.allModuleOrderingItems
        }

    val allMoodItems: List<Mood>
        get() {
            val dbDataSource = DBDataSourceMood.getInstance(this, couchbaseManager)
            return dbDataSource.allMoodItems
        }

    val allPeriodItems: List<Period>
        get() {
            val dbDataSource = DBDataSourcePeriod.getInstance(this, couchbaseManager)
            return dbDataSource.getAllPeriodItems()
        }

    /**
     * Retrieves all past and currently running Period Objects from the database
     * @return List<Period>: A list of all retrieved period objects.
     */
    val allPastAndRunningPeriodItems: List<Period>
        get() {
            val dbDataSource = DBDataSourcePeriod.getInstance(this, couchbaseManager)
            return dbDataSource.getPastAndRunningPeriods()
        }

    val allRunningPeriodItems: List<Period>
        get() {
            val dbDataSource = DBDataSourcePeriod.getInstance(this, couchbaseManager)
            return dbDataSource.getRunningPeriods()
        }

    val allPredictedPeriods: List<Period>
        get() {
            val dbDataSource = DBDataSourcePeriod.getInstance(this, couchbaseManager)
            return dbDataSource.getPredictedPeriods()
        }
    

    val allPregnancyItems: List<Pregnancy>
        get() {
            val dbDataSource = DBDataSourcePregnancy.getInstance(this, couchbaseManager)
            return dbDataSource.getAllPregnancyItems()
        }

    val allReminderItems: List<Reminder>
        get() {
            val dbDataSource = DBDataSourceReminder.getInstance(this, couchbaseManager)
            return dbDataSource.getAllReminderItems()
        }

    /**
     * Asks the reminder helper directly through getHasReminders instead of loading
     * allReminderItems and checking it for emptiness.
     */
    val hasReminderItems: Boolean
        get() {
            val dbDataSource = DBDataSourceReminder.getInstance(this, couchbaseManager)
            return dbDataSource.getHasReminders()
        }

    val allSymptomItems: List<Symptom>
        get() {
            val dbDataSource = DBDataSourceSymptom.getInstance(this, couchbaseManager)
            return dbDataSource.getAllSymptomItems()
        }

    val allSymptomLevelItems: List<SymptomLevel>
        get() {
            val dbDataSource = DBDataSourceSymptomLevel.getInstance(this, couchbaseManager)
            return dbDataSource.allSymptomLevelItems
        }


    /**
     * Also read by saveModelIntoAndroidCalendarIfNeeded, which takes the calendar sync setting ids
     * from it on every Period save.
     */
    val userSetting: UserSetting
        get() {
            val dbDataSource = DBDataSourceUserSetting.getInstance(this, couchbaseManager)
            return dbDataSource.getUserSetting()
        }

    /**
     * Reads from the Android calendar provider through calendarProviderManager, not from
     * Couchbase.
     */
    val androidCalendars: List<AndroidCalendarModel>
        get() {
            val dbDataSourceAndroidCalendar = DBDataSourceAndroidCalendar.getInstance(this, calendarProviderManager)
            return dbDataSourceAndroidCalendar.allAndroidCalendars
        }

    fun stopPull() {
        couchbaseManager.stopPull()
    }

    fun stopSync() {
        couchbaseManager.stopSync()
    }

    /**
     * Returns one id per input model in input order, with "" for a model the single-model save
     * could not store, because that overload catches its own failures. For example, [a, b failing,
     * c] gives [idA, "", idC]. A null list gives an empty list. An exception escaping the loop
     * discards the partial results and returns null.
     */
    fun saveModel(baseModelsList: List<BaseModel>?): List<String>? {
        val result = ArrayList<String>()
        if (baseModelsList != null) {
            try {
                for (aBase in baseModelsList) {
                    val mResult = saveModel(aBase)
                    result.add(mResult)
                }
            } catch (e: Exception) {
                return null
            }

        }
        return result
    }

    /**
     * The list save runs inside the manager's batch, and the task writes its result into the
     * captured var. A null result is turned into an empty list. If runAsBatch never invokes the
     * task, the initial empty list is returned, so callers get a list in every case.
     */
    fun saveModelAsBatch(baseModelsList: List<BaseModel>?): List<String>? {
        var result: List<String>? = ArrayList()
        couchbaseManager.runAsBatch(object : TransactionalTask {
            override fun run(): Boolean {
                result = saveModel(baseModelsList)
                return true
            }
        })
        if (result == null) {
            return ArrayList()
        }
        return result
    }

    fun clearDB() {
        couchbaseManager.deleteDB()
    }

    /**
     * Wraps a plain Runnable as a batch task. The outcome is passed out through batchResult, which
     * is true only when the task was invoked and the runnable finished without an exception.
     * Exceptions are printed, and false is returned both to runAsBatch and to the caller.
     */
    fun batchRun(runnable: Runnable): Boolean {
        var batchResult = false
        couchbaseManager.runAsBatch(object : TransactionalTask {
            override fun run(): Boolean {
                var result = false
                try {
                    runnable.run()
                    result = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                batchResult = result
                return result
            }
        })
        return batchResult
    }

    /**
     * Hands the task straight to runAsBatch and reports nothing back, so callers learn the outcome
     * only through their task.
     */
    fun batchRun(isTransactional: Boolean, task: TransactionalTask) {
        couchbaseManager.runAsBatch(task)
    }

    /**
     * Builds a revision from the model, saves it, and writes the saved document's id both onto the
     * model and into the return value.
     */
    fun saveModel(mModel: BaseModel?): String {
        // Stays "" when the model is null, when no revision could be built, or when save or the
        // calendar mirror throws; callers treat "" as not saved.
        var mDocumentID = ""
        if (mModel != null) {
            val mRevision = generateUnsavedRevision(mModel)
            if (mRevision != null) {
                try {
                    val savedRevision = mRevision.save()
                    val wasNew = mModel._id.isEmpty()
                    mModel._id = savedRevision.getDocument().getId()!!
                    mDocumentID = savedRevision.getDocument().getId()
                    // The calendar mirror runs only after the Couchbase save succeeded, so a
                    // failed save never touches the Android calendar. Exceptions from the mirror,
                    // other than NumberFormatException, reach the catch below and leave the id
                    // already assigned.
                    saveModelIntoAndroidCalendarIfNeeded(wasNew, mModel)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        return mDocumentID
    }

    /**
     * Mirrors a saved Period into the Android calendar. Its existing entry is removed, the period
     * is written with the setting's periodTitle, and a fertility entry derived from the user
     * setting and the period is written with fertileTitle. Models of any other type are ignored.
     */
    private fun saveModelIntoAndroidCalendarIfNeeded(wasNew: Boolean, model: BaseModel?) {
        try {
            if (model is Period) {
                val userSetting = userSetting
                val calendarSyncSettingsIds = userSetting.calendarSyncSettings
                // With no calendar sync setting configured, nothing is mirrored.
                if (calendarSyncSettingsIds.isEmpty()) return

                // Only the first setting id is used; any further ids in the list are not
                // consulted.
                val calendarSyncSettingId = calendarSyncSettingsIds[0]
                // A setting id without a document throws NullPointerException. It is not caught
                // here, so it propagates to saveModel's catch after the document is already saved.
                val calSettings = modelForId(calendarSyncSettingId, CalendarSyncSetting::class.java) ?: throw NullPointerException()
                // For example, sync 0 returns here, and the period exists only in Couchbase.
                if (calSettings.sync.toInt() != 1) return

                (model as Period).tempAndroidCalId = calSettings.calendarIdentifier.toLong()
                val fertileTitle = calSettings.fertileTitle
                val title = calSettings.periodTitle
                // The earlier calendar entry for this period is removed before the new one is
                // written, so a re-saved period rewrites its entry instead of adding another
                // beside it, provided the remove call finds the old entry.
                removePeriodFromAndroidDB(model as Period)
                savePeriodToAndroidDB(model as Period, title)

                // When no fertility model can be derived, the step ends here, and the period entry
                // written above stays in place.
                val fertilityModel = SLUtils.generateFertilityModelFromPeriod(userSetting, model as Period) ?: return
                fertilityModel.tempAndroidCalId = calSettings.calendarIdentifier.toLong()
                saveFertilityToAndroidDB(fertilityModel, fertileTitle);
            }
        } catch (e:NumberFormatException) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the document for the model's id and creates a fresh revision from it. The revision
     * holds the model's mapped properties with null values stripped, then goes to
     * model.checkForNulls. Any exception is printed and yields null, which makes saveModel return
     * "". The model is changed in place (id and channel) even when this fails.
     */
    private fun generateUnsavedRevision(model: BaseModel): UnsavedRevision? {
        val objectMapper = couchbaseManager.objectMapper
        val modelMap = HashMap<String, Any>()
        try {
            val document = couchbaseManager.getDocumentForId(model._id)
            if (model._id.isEmpty()) {
                // When the model has no id yet, it takes the id of the document returned for it,
                // so the model and the saved document share that id.
                model._id = document.getId()!!
            }
            // The channel is set before the mapping so that it is stored in the document. Daily
            // entry photos get the no-pull channel list and every other type gets the normal one.
            model.cblChannel = getCblChannel(model).toMutableList()
            // The mapper output is treated as a String-keyed map. Its keys are the property names
            // the same mapper expects back in modelForDocument.
            val objectMap = objectMapper.convertValue<MutableMap<*, *>>(model, MutableMap::class.java)
            modelMap.putAll(objectMap as MutableMap<String, Any>)
            val savedRevision: UnsavedRevision
            savedRevision = document.createRevision()
            savedRevision.getProperties().putAll(modelMap)
            if (modelMap["duration"] is Int &&
                    modelMap["duration"] as Int == 0) {
                modelMap.remove("duration")
            }
            // Null-valued properties are removed from the revision so they are not stored as
            // explicit nulls.
            deleteNullProps(savedRevision.getProperties())
            model.checkForNulls(savedRevision)
            return savedRevision
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Collects the null-valued keys first and removes them afterwards. Removing entries while
     * iterating the key set would throw ConcurrentModificationException. Removing through the keys
     * view also removes the entries from the map.
     */
    private fun deleteNullProps(props: MutableMap<String, Any?>?) {
        val propsToDelete = ArrayList<String>((props?.keys?.size ?: 0) / 2)
        for (key in props?.keys!!) {
            if (props!![key] == null) {
                propsToDelete.add(key);
            }
        }
        for (key in propsToDelete) {
            props?.keys?.remove(key);
        }
    }

    /**
     * A null list does nothing. A CouchbaseLiteException on one model is caught inside the single
     * delete, and the loop continues with the next.
     */
    fun deleteModel(modelsList: List<BaseModel>?) {
        modelsList?.forEach { deleteModel(it) }
    }

    /*
    * Deletes the document, clears its cached bitmaps and, for periods, removes the entry from the Android calendar.
    * */
    fun deleteModel(mModel: BaseModel?) {
        // The cache and the Android calendar are cleared only after document.delete succeeds. If
        // delete throws, both are left as they were.
        if (mModel != null) {
            try {
                val document = couchbaseManager.getDocumentForId(mModel._id)
                document.delete()
                // Clears every cached bitmap stored for this document type and id, whatever the
                // attachment name.
                clearCacheEntry(mModel.docType(), mModel._id)
                if (mModel is Period) { // if deleted, remove period from AndroidDB
                    removePeriodFromAndroidDB(mModel as Period)
                }
            } catch (e: CouchbaseLiteException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Returns null when documentWithId gives no document. That differs from the save, delete and
     * attachment paths, which use getDocumentForId and do not check for null.
     */
    fun <T> modelForId(documentId: String, aClass: Class<T>): T? {
        val aDocument = couchbaseManager.documentWithId(documentId)
        return if (aDocument != null) modelForDocument(aDocument, aClass) else null
    }

    /**
     *
     * @param aDocument: The document to be converted
     * @param aClass: The class to which we should convert (Pass .class)
     * @return The converted object
     */
    fun <T> modelForDocument(aDocument: Document, aClass: Class<T>): T {
        // Uses the same object mapper that generateUnsavedRevision uses to write models, so stored
        // property names map back onto the same fields.
        return couchbaseManager.objectMapper.convertValue(aDocument.getProperties(), aClass)
    }

    /**
     * Shrinks the decoded bitmap to a quarter-size thumbnail, caches it under the document's type,
     * id and attachment name, and returns the thumbnail. The full-size bitmap never reaches the
     * cache. Any missing input returns null.
     */
    private fun saveAttachmentIntoCache(document: Document?, attachmentName: String?, fullSizeBitmap: Bitmap?): Bitmap? {
        if (fullSizeBitmap == null || document == null || document.getId().isEmpty() || attachmentName.isNullOrEmpty()) {
            return null
        }

        val thumbnailBitmap = convertBitmapToThumbnailBitmap(fullSizeBitmap)
        MemoryDataSource.setBitmap(document.getProperty("type") as String, document.getId(), attachmentName, thumbnailBitmap)
        return thumbnailBitmap
    }


    /**
     * Saves an image attachment or two copies, one full size and one thumbnail into the Couchbase DB.
     * The Full sized one has the name as fullSizeAttachmentName, while the thumbnail has the name as thumbnailAttachmentName
     * @param baseModel: The BaseModel object to which to add the image.
     * @param fullSizeAttachmentName: Name of the full sized image, used as a key to find it inside couchbase.
     * @param thumbnailAttachmentName: Name of the thumbnail image.
     * @param fullSizeBitmap: The image to save.
     */
    fun saveAttachmentIntoDBAndCache(baseModel: BaseModel, fullSizeAttachmentName: String?, thumbnailAttachmentName: String?, fullSizeBitmap: Bitmap?) {
        //if parameters are invalid, return right away
        if (fullSizeBitmap == null || baseModel._id == null || baseModel._id.isEmpty() || fullSizeAttachmentName == null || fullSizeAttachmentName.isEmpty())
            return

        // The full image is compressed to JPEG at quality 100. If compression fails, nothing is
        // saved or cached.
        val fullSizeInputStream = convertBitmapToFullSizeInputStream(fullSizeBitmap)

        if (fullSizeInputStream != null) {
            //save bitmap into couchbase attachment
            saveAttachmentIntoDB(baseModel, fullSizeAttachmentName, fullSizeInputStream)

            // The thumbnail is cached under the full-size attachment name, so a later
            // getThumbnailImageAttachment with that name returns it from memory without decoding.
            // It is stored in the DB only when a thumbnail name is given, but it is cached either
            // way.
            val thumbnailBitmap = convertBitmapToThumbnailBitmap(fullSizeBitmap)
            val thumbnailInputStream = convertBitmapToFullSizeInputStream(thumbnailBitmap)
            if (thumbnailInputStream != null && thumbnailAttachmentName != null && thumbnailAttachmentName.isNotEmpty()) {

                //save bitmap into couchbase attachment
                saveAttachmentIntoDB(baseModel, thumbnailAttachmentName, thumbnailInputStream)
            }

            //cache the thumbnail
            MemoryDataSource.setBitmap(baseModel.docType(), baseModel._id, fullSizeAttachmentName, thumbnailBitmap)
        }
    }

    /**
     * Each call makes and saves its own revision. Saving a full image and its thumbnail therefore
     * creates two revisions in a row, each built on the current revision at that moment.
     */
    private fun saveAttachmentIntoDB(baseModel: BaseModel, attachmentName: String, inputStream: InputStream) {
        try {
            val document = couchbaseManager.getDocumentForId(baseModel._id)
            // A document that has never been saved has no current revision, so the revision is
            // created from the document itself.
            val newRevision = if (document.getCurrentRevision() != null) document.getCurrentRevision().createRevision() else document.createRevision()
            // The content type is fixed to image/jpeg, matching the JPEG compression in
            // convertBitmapToFullSizeInputStream.
            newRevision.setAttachment(attachmentName, "image/jpeg", inputStream)
            newRevision.save()
        } catch (e: Exception) {
        }

    }

    /**
     * Compresses the bitmap to JPEG at quality 100 into memory and returns a stream over those
     * bytes. It returns null when the bitmap is null or compress reports failure.
     */
    private fun convertBitmapToFullSizeInputStream(fullSizeBitmap: Bitmap?): ByteArrayInputStream? {
        if (fullSizeBitmap != null) {
            val outputStream = ByteArrayOutputStream()
            val didCompress = fullSizeBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            if (didCompress) {
                val byteArray = outputStream.toByteArray()
                val inputStream = ByteArrayInputStream(byteArray)
                return inputStream
            }
        }
        return null
    }

    /**
     * Divides each side by 4 using integer division, so a 2000x1600 image gives a 500x400
     * thumbnail that ThumbnailUtils crops and scales to fit.
     */
    private fun convertBitmapToThumbnailBitmap(fullSizeBitmap: Bitmap): Bitmap {
        val resRatio = 4
        return ThumbnailUtils.extractThumbnail(fullSizeBitmap, fullSizeBitmap.width / resRatio, fullSizeBitmap.height / resRatio);
    }


    /**
     * Scales each side by sizePercent and truncates. For example, 0.5 on 2000x1600 gives 1000x800,
     * and 0.25 matches the fixed-ratio overload above.
     */
    private fun convertBitmapToThumbnailBitmap(fullSizeBitmap: Bitmap, sizePercent: Float): Bitmap {
        return ThumbnailUtils.extractThumbnail(fullSizeBitmap, (fullSizeBitmap.width * sizePercent).toInt(), (fullSizeBitmap.height * sizePercent).toInt())
    }

    /**
     * Removes every attachment in a single new revision and saves it once. Each cache entry is set
     * to null before the save, so a save that fails leaves the attachments in the DB and the next
     * thumbnail read decodes them again.
     */
    fun removeAllAttachments(baseModel: BaseModel) {
        val document = couchbaseManager.getDocumentForId(baseModel._id)
        val newRevision = if (document.getCurrentRevision() != null) document.getCurrentRevision().createRevision() else document.createRevision()
        // The new revision starts from the current revision, so these are the attachment names the
        // document holds now.
        val attachmentNames = newRevision.getAttachmentNames();
        if (attachmentNames != null && !attachmentNames.isEmpty()) {
            for (attachmentName in attachmentNames) {
                newRevision.removeAttachment(attachmentName)
                MemoryDataSource.setBitmap(baseModel.docType(), baseModel._id, attachmentName, null)
            }
        }
        try {
            newRevision.save()
        } catch (e: Exception) {
        }
    }

    /**
     * Fetches the thumbnail of an image attached to the document.
     * A cached bitmap is returned if present; otherwise the attachment is decoded,
     * shrunk to a thumbnail and cached in memory.
     * @param aDocument: Document object that is fetched from couchbase DB
     * @param attachmentName: Name of the attachment, used to identify the bitmap
     * @return The thumbnail bitmap, or null if none is available
     */
    fun getThumbnailImageAttachment(aDocument: Document?, attachmentName: String?): Bitmap? {
        // Checks the memory cache first. On a miss it decodes the stored attachment, shrinks it to
        // a thumbnail and caches it. It returns null when inputs are missing, the document has no
        // current revision, the attachment is absent, or decoding fails or runs out of memory.
        var bitmap: Bitmap? = null
        if (aDocument == null || attachmentName == null || attachmentName.isEmpty()) {
            return bitmap
        }

        //get from the cache if it is already cached
        val docType = aDocument.getProperty("type") as String
        bitmap = MemoryDataSource.getBitmap(docType, aDocument.getId(), attachmentName)
        if (bitmap != null) {
            return bitmap
        }
        // A document with no saved revision has no attachments to read.
        val rev = aDocument.getCurrentRevision() ?: return null
        val att = rev.getAttachment(attachmentName)
        var imgData: InputStream?
        if (att != null) {
            try {
                imgData = att!!.getContent()
                // use closes the attachment stream even if decoding throws. decodeStream returns
                // null for data it cannot decode, and saveAttachmentIntoCache then returns null as
                // well.
                bitmap = imgData.use { BitmapFactory.decodeStream(it) }
                //saves into cache
                bitmap = saveAttachmentIntoCache(aDocument, attachmentName, bitmap)
            } catch (e: OutOfMemoryError) {
            } catch (e: Exception) {
            }

        }
        return bitmap
    }

    /**
     * Fetches the full size image attached to the document.
     * @param id: id of the document.
     * @param attachmentName: Name of the attachment, used to identify the bitmap.
     * @return The decoded bitmap, or null if none is available
     */
    fun getFullSizeImageAttachment(id: String, attachmentName: String): Bitmap? {
        // Unlike the thumbnail path, this never uses the cache: every call decodes the full
        // attachment again, and errors, including OutOfMemoryError, give null.
        val aDocument = couchbaseManager.getDocumentForId(id)
        var bitmap: Bitmap? = null
        if (aDocument != null) {
            val rev = aDocument!!.getCurrentRevision() ?: return null
            val att = rev.getAttachment(attachmentName)
            var imgData: InputStream?
            if (att != null) {
                try {
                    imgData = att!!.getContent()
                    bitmap = imgData.use { BitmapFactory.decodeStream(it) }
                } catch (e: OutOfMemoryError) {
                } catch (e: Exception) {
                }

            }
        }
        return bitmap
    }

    /**
     * Retrieves the image with attachment name ATTACHMENT_IMAGE_NAME
     * @param baseModel: The BaseModel from which to retrieve the image.
     * @return: The Bitmap corresponding to that image attachment, or null if no attachment found.
     */
    fun getThumbnailImageAttachment(baseModel: BaseModel): Bitmap? {
        // Reads the attachment named BaseModel.ATTACHMENT_IMAGE_NAME.
        return getThumbnailImageAttachment(couchbaseManager.getDocumentForId(baseModel._id), BaseModel.ATTACHMENT_IMAGE_NAME)
    }

    fun getThumbnailImageAttachment(baseModel: BaseModel, attachmentName: String): Bitmap? {
        return getThumbnailImageAttachment(couchbaseManager.getDocumentForId(baseModel._id), attachmentName)
    }

    fun getThumbnailImageAttachment(id: String, attachmentName: String): Bitmap? {
        return getThumbnailImageAttachment(couchbaseManager.getDocumentForId(id), attachmentName);
    }

    private fun getCblChannel(baseModel: BaseModel): List<String> {
        val type = baseModel.type
        return getCblChannel(type)
    }

    /**
     * Daily entry photos get the no-pull channel list, matching the push filter that also keeps
     * that type out of the push; every other type gets the normal channel list.
     */
    private fun getCblChannel(type: String): List<String> {
        if (type == "DOC_TYPE_DAILY_ENTRY_PHOTO") {
            return authSource.getCblChannelNoPull()
        } else {
            return authSource.cblChannel
        }
    }

    /*
    * Loops through the entire db and ensures all docs have the correct channel attached
    * */

    fun updateChannelIdInAllDBDocuments() {
        // Rewrites each document's cblChannel from its current type, one saved revision per
        // document. Channels are recomputed only when the type differs from the previous row's, so
        // types A, A, B, A cost three lookups. An exception stops the loop, and documents already
        // saved keep their new channel.
        val query = couchbaseManager.createAllDocumentsQuery()
        var channels: List<String> = ArrayList()
        try {
            val rowEnum = query.run()
            var type: String
            var lastType: String = "";
            var newMap = HashMap<String, Any>()
            while (rowEnum.hasNext()) {
                val row = rowEnum.next()
                val document = row.getDocument()
                val oldMap = document.getProperties()
                type = oldMap["type"] as String
                if (type != lastType || channels.isEmpty()) {
                    channels = getCblChannel(type)
                    lastType = type
                }
                // The same map is reused for every row. It is cleared and refilled with the
                // document's properties, and then only cblChannel is replaced.
                newMap.clear()
                newMap.putAll(oldMap)
                newMap["cblChannel"] = channels
                val savedRevision = document.createRevision()
                savedRevision.setProperties(newMap)
                savedRevision.save()
            }
        } catch (e: Exception) {
        }
    }

    fun createNewCalendarSelection(): CalendarSelection {
        val dbDataSourceCalendarSelection = DBDataSourceCalendarSelection.getInstance(this, couchbaseManager)
        return dbDataSourceCalendarSelection.createNewCalendarSelectionItem()
    }

    fun createNewCalendarSync(): CalendarSync {
        val dbDataSource = DBDataSourceCalendarSync.getInstance(this, couchbaseManager)
        return dbDataSource.createNewCalendarSyncItem()
    }

    fun createNewCalendarSyncSetting(): CalendarSyncSetting {
        val dbDataSource = DBDataSourceCalendarSyncSetting.getInstance(this, couchbaseManager)
        return dbDataSource.createNewCalendarSyncSettingItem()
    }

    fun createNewDailyEntry(): DailyEntry {
        val dbDataSource = DBDataSourceDailyEntry.getInstance(this, couchbaseManager)
        return dbDataSource.createNewDailyEntryItem()
    }

    /**
     * Returns whatever the daily entry helper finds for the id, or null.
     */
    fun getDailyEntryById(id: String): DailyEntry? {
        val dbDataSource = DBDataSourceDailyEntry.getInstance(this, couchbaseManager)
        return dbDataSource.getDailyEntryItemFromId(id)
    }

    fun createNewDailyEntryPhoto(): DailyEntryPhoto {
        val dbDataSource = DBDataSourceDailyEntryPhoto.getInstance(this, couchbaseManager)
        return dbDataSource.createNewDailyEntryPhotoItem()
    }

    fun getDailyEntryPhotoById(id: String): DailyEntryPhoto? {
        val dbDataSource = DBDataSourceDailyEntryPhoto.getInstance(this, couchbaseManager)
        return dbDataSource.getDailyEntryPhotoFromId(id)
    }

    fun getDailyEntryPhotoItems(startDate: Date, endDate: Date): List<DailyEntryPhoto>? {
        val dbDataSource = DBDataSourceDailyEntryPhoto.getInstance(this, couchbaseManager)
        return dbDataSource.getDailyEntryPhotos(startDate, endDate)
    }

    /**
     * Delegates to the photo helper's lookup that also loads the thumbnail bitmap with the photo.
     */
    fun getDailyEntryPhotoWithThumbnailById(id: String): DailyEntryPhoto? {
        val dbDataSource = DBDataSourceDailyEntryPhoto.getInstance(this, couchbaseManager)
        return dbDataSource.getDailyEntryPhotoFromIdWithThumbnailBitmap(id)
    }

    fun createNewDailyEntryWeather(): DailyEntryWeather {
        val dbDataSource = DBDataSourceDailyEntryWeather.getInstance(this, couchbaseManager)
        return dbDataSource.createNewDailyEntryWeatherItem()
    }

    fun getDailyEntryWeatherById(id: String): DailyEntryWeather? {
        val dbDataSource = DBDataSourceDailyEntryWeather.getInstance(this, couchbaseManager)
        return dbDataSource.getDailyEntryWeatherItemFromId(id)
    }

    fun getDailyEntryWeatherItems(startDate: Date, endDate: Date): List<DailyEntryWeather>? {
        val dbDataSource = DBDataSourceDailyEntryWeather.getInstance(this, couchbaseManager)
        return dbDataSource.getDailyEntryWeather(startDate, endDate)
    }


    fun getDailyEntryItems(startDate: Date, endDate: Date): List<DailyEntry>? {
        val dbDataSource = DBDataSourceDailyEntry.getInstance(this, couchbaseManager)
        return dbDataSource.getDailyEntryItem(startDate, endDate)
    }

    // get all sub-object of daily entry when retrieving daily entry object
    fun getDailyEntryItemsWithAllObjects(startDate: Date, endDate: Date): List<DailyEntry>? {
        val dbDataSource = DBDataSourceDailyEntry.getInstance(this, couchbaseManager)
        return dbDataSource.getDailyEntryWithAllObjects(startDate, endDate)
    }

    // get only symptom level object, much less expensive than fetching all dailyEntry's sub-object
    fun getDailyEntryItemsWithSymptomLevels(startDate: Date, endDate: Date): List<DailyEntry> {
        val dbDataSource = DBDataSourceDailyEntry.getInstance(this, couchbaseManager)
        return dbDataSource.getDailyEntryWithSymptomObjects(startDate, endDate)
    }

    fun getSymptomLevelListFromSymptom(symptomID:String): List<SymptomLevel>? {
        val dbDataSourceSymptomLevel = DBDataSourceSymptomLevel.getInstance(this, couchbaseManager)
        val allLevels = dbDataSourceSymptomLevel.getAllSymptomLevelsFromSymptom(symptomID)
        return allLevels
    }

    fun createNewDeviceProfile(): DeviceProfile {
        val dbDataSource = DBDataSourceDeviceProfile.getInstance(this, couchbaseManager)
        return dbDataSource.createNewDeviceProfileItem()
    }

    fun createNewMedication(): Medication {
        val dbDataSource = DBDataSourceMedication.getInstance(this, couchbaseManager)
        return dbDataSource.createNewMedicationItem()
    }

    /**
     * Makes the same helper call as getMedicationItem below.
     */
    fun getMedicationByID(id: String): Medication? {
        val dbDataSource = DBDataSourceMedication.getInstance(this, couchbaseManager)
        val result = dbDataSource.getMedicationItemFromId(id)
        return result
    }

    fun getMedicationItem(id: String): Medication? {
        val dbDataSource = DBDataSourceMedication.getInstance(this, couchbaseManager)
        return dbDataSource.getMedicationItemFromId(id)
    }

    fun createNewModuleOrdering(): ModuleOrdering {
        val dbDataSource = DBDataSourceModuleOrdering.getInstance(this, couchbaseManager)
        return dbDataSource.createNewModuleOrderingItem()
    }

    fun createNewMood(): Mood {
        val dbDataSource = DBDataSourceMood.getInstance(this, couchbaseManager)
        return dbDataSource.createNewMoodItem()
    }

    /**
     * Makes the same helper call as getMoodItem below.
     */
    fun getMoodByID(id: String): Mood? {
        val dbDataSource = DBDataSourceMood.getInstance(this, couchbaseManager)
        val result = dbDataSource.getMoodItemFromId(id)
        return result
    }

    fun getMoodItem(id: String): Mood? {
        val dbDataSource = DBDataSourceMood.getInstance(this, couchbaseManager)
        return dbDataSource.getMoodItemFromId(id)
    }

    fun createNewPeriod(): Period {
        val dbDataSource = DBDataSourcePeriod.getInstance(this, couchbaseManager)
        return dbDataSource.createNewPeriodItem()
    }

    fun getPeriodFromId(id: String): Period? {
        val dbDataSource = DBDataSourcePeriod.getInstance(this, couchbaseManager)
        return dbDataSource.getPeriodItemFromId(id)
    }

    /**
     * The integer keys are passed unchanged to DBDataSourcePeriod, which defines how they bound
     * the range.
     */
    fun getPeriodItemsBetweenDates(startKey: Int, endKey: Int): List<Period>? {
        val dbDataSource = DBDataSourcePeriod.getInstance(this, couchbaseManager)
        return dbDataSource.getPeriodItems(startKey, endKey)
    }

    fun createNewPregnancy(): Pregnancy {
        val dbDataSource = DBDataSourcePregnancy.getInstance(this, couchbaseManager)
        return dbDataSource.createNewPregnancyItem()
    }

    fun getAllRelevantPregnancyItems(startKey: Int, endKey: Int): List<Pregnancy>? {
        val dbDataSource = DBDataSourcePregnancy.getInstance(this, couchbaseManager)
        return dbDataSource.getAllRelevantPregnancyItems(startKey, endKey)
    }

    fun createNewReminder(): Reminder {
        val dbDataSource = DBDataSourceReminder.getInstance(this, couchbaseManager)
        return dbDataSource.createNewReminderItem()
    }

    fun getReminderWithId(id: String): Reminder? {
        val dbDataSource = DBDataSourceReminder.getInstance(this, couchbaseManager)
        val result = dbDataSource.getReminderItemFromId(id)
        return result
    }

    fun createNewSymptom(): Symptom {
        val dbDataSource = DBDataSourceSymptom.getInstance(this, couchbaseManager)
        return dbDataSource.createNewSymptomItem()
    }

    fun getSymptomItem(id: String): Symptom? {
        val dbDataSource = DBDataSourceSymptom.getInstance(this, couchbaseManager)
        return dbDataSource.getSymptomItemFromId(id)
    }

    fun getSymptomByName(name: String): Symptom? {
        val dbDataSource = DBDataSourceSymptom.getInstance(this, couchbaseManager)
        val result = dbDataSource.getSymptomByName(name)
        return result
    }

    /**
     * Makes the same helper call as getSymptomItem above.
     */
    fun getSymptomByID(id: String): Symptom? {
        val dbDataSource = DBDataSourceSymptom.getInstance(this, couchbaseManager)
        val result = dbDataSource.getSymptomItemFromId(id)
        return result
    }

    fun createNewSymptomLevel(): SymptomLevel? {
        val dbDataSource = DBDataSourceSymptomLevel.getInstance(this, couchbaseManager)
        return dbDataSource.createNewSymptomLevelItem()
    }

    fun getFlowSymptomLevelFromListIfAvailable(list: List<String>, flowID: String):SymptomLevel? {
        val dbDataSource = DBDataSourceSymptomLevel.getInstance(this, couchbaseManager)
        return dbDataSource.getFlowSymptomLevelFromListIfAvailable(list, flowID)
    }

    fun getSymptomLevelByID(id: String): SymptomLevel? {
        val dbDataSource = DBDataSourceSymptomLevel.getInstance(this, couchbaseManager)
        val result = dbDataSource.getSymptomLevelItemFromId(id)
        return result
    }

    fun getSymptomLevelWithSymptomObjectByID(id: String): SymptomLevel? {
        val dbDataSource = DBDataSourceSymptomLevel.getInstance(this, couchbaseManager)
        val result = dbDataSource.getSymptomLevelItemWithSymptomObjectFromId(id)
        return result
    }

    /**
     * Makes the same helper call as getSymptomLevelByID above.
     */
    fun getSymptomLevelItem(id: String): SymptomLevel? {
        val dbDataSource = DBDataSourceSymptomLevel.getInstance(this, couchbaseManager)
        return dbDataSource.getSymptomLevelItemFromId(id)
    }

    fun createNewUserSetting(): UserSetting {
        val dbDataSource = DBDataSourceUserSetting.getInstance(this, couchbaseManager)
        return dbDataSource.createNewUserSettingItem()
    }

    /**
     * Used by the Period mirror in saveModelIntoAndroidCalendarIfNeeded. Each call fetches the
     * calendar helper singleton with calendarProviderManager.
     */
    fun savePeriodToAndroidDB(period: Period, entryTitle: String) {
        val dbDataSourceAndroidCalendar = DBDataSourceAndroidCalendar.getInstance(this, calendarProviderManager)
        dbDataSourceAndroidCalendar.savePeriodToAndroidDB(period, entryTitle)
    }

    fun saveFertilityToAndroidDB(fertilityModel: CalendarItemMonthFertilityModel, entryTitle: String) {
        val dbDataSourceAndroidCalendar = DBDataSourceAndroidCalendar.getInstance(this, calendarProviderManager)
        dbDataSourceAndroidCalendar.saveFertilityToAndroidDB(fertilityModel, entryTitle)
    }

    /**
     * Used both when re-saving a Period and after deleting one. It calls the helper's
     * deletePeriodToAndroidDB.
     */
    fun removePeriodFromAndroidDB(period: Period) {
        val dbDataSourceAndroidCalendar = DBDataSourceAndroidCalendar.getInstance(this, calendarProviderManager)
        dbDataSourceAndroidCalendar.deletePeriodToAndroidDB(period)
    }

    fun updatePeriodToAndroidDB(period: Period, entryTitle: String) {
        val dbDataSourceAndroidCalendar = DBDataSourceAndroidCalendar.getInstance(this, calendarProviderManager)
        dbDataSourceAndroidCalendar.updatePeriodToAndroidDB(period, entryTitle)
    }

    fun updateFertilityToAndroidDB(fertilityModel: CalendarItemMonthFertilityModel, entryTitle: String) {
        val dbDataSourceAndroidCalendar = DBDataSourceAndroidCalendar.getInstance(this, calendarProviderManager)
        dbDataSourceAndroidCalendar.updateFertilityToAndroidDB(fertilityModel, entryTitle)
    }

    fun createNewCalendar(): AndroidCalendarModel {
        val dbDataSourceAndroidCalendar = DBDataSourceAndroidCalendar.getInstance(this, calendarProviderManager)
        val fertCalendar = dbDataSourceAndroidCalendar.createNewAndroidCalendarModel()
        return fertCalendar
    }

    /**
     * Returns the Long id produced by the calendar helper's saveAndroidCalendar.
     */
    fun saveAndroidCalendar(androidCalendarModel: AndroidCalendarModel): Long {
        val dbDataSourceAndroidCalendar = DBDataSourceAndroidCalendar.getInstance(this, calendarProviderManager)
        var calId = dbDataSourceAndroidCalendar.saveAndroidCalendar(androidCalendarModel)
        return calId
    }

    /**
     * Starts the initial sync only for a logged-in user with a verified email, passing that user's
     * channel list. Otherwise the callback's onFailed runs before returning false. true only means
     * the start was requested, not that the sync finished.
     */
    fun startInitialSync(interfaceNetworkCallback: InterfaceNetworkCallback?): Boolean {
        if (authSource.isLoggedIn && authSource.isEmailVerified) {
            val cblChannel = authSource.cblChannel
            couchbaseManager.startInitialSync(cblChannel, interfaceNetworkCallback)
            return true
        } else {
            if (interfaceNetworkCallback != null) {
                interfaceNetworkCallback.onFailed()
            }
            return false
        }
    }


    /**
     * Has the same gate as startInitialSync but takes no callback, so a refused start is reported
     * only through the false return.
     */
    fun startSync(): Boolean {
        if (authSource.isLoggedIn && authSource.isEmailVerified) {
            val cblChannel = authSource.cblChannel
            couchbaseManager.startSync(cblChannel)
            return true
        }
        return false
    }

    /**
     * Clears every cached bitmap for daily entry photos, whatever their id.
     */
    fun clearCacheDailyEntryPhoto() {
        MemoryDataSource.clearBitmap("DOC_TYPE_DAILY_ENTRY_PHOTO")
    }

    private fun clearCacheEntry(docType: String, id: String) {
        MemoryDataSource.clearBitmapEntry(docType, id)
    }

    companion object {

        /**
         * Holds the single instance once getInstance has built it.
         */
        private var ourInstance: DBDataSource? = null

        /**
         * The context is used only on the first call, to obtain the couchbase, calendar provider
         * and local data source managers. Later calls return the stored instance and ignore their
         * context.
         */
        fun getInstance(context: Context): DBDataSource {
            if (ourInstance == null) {
                val couchbaseManager = CouchbaseManager.getInstance(context, null)
                val calendarProviderManager = CalendarProviderManager.getInstance(context)
                val localDataSource = LocalDataSource.getInstance(context)
                ourInstance = DBDataSource(couchbaseManager, localDataSource, calendarProviderManager)
            }
            return ourInstance ?: throw NullPointerException()
        }

        /**
         * Copies _id, createdDate, type and cblChannel from the document onto the given model and
         * returns the same instance. createdDate is parsed with the caller's date format. A
         * document whose properties are null is deleted, and the model is returned unchanged.
         */
        fun baseModelMapper(sdf: SimpleDateFormat, baseModel: BaseModel, document: Document): BaseModel {
            if (document.getProperties() == null) {
                document.delete() // delete the corrupted file
                return baseModel
            }
            baseModel._id = SLUtils.parseString(document.getProperties()["_id"])
            baseModel.createdDate = SLUtils.convertFromDateString(sdf, document.getProperties()["createdDate"] as String)
            baseModel.type = SLUtils.parseString(document.getProperties()["type"])
            baseModel.cblChannel = SLUtils.parseStringList(document.getProperties()["cblChannel"]).toMutableList()
            return baseModel
        }
    }
}
