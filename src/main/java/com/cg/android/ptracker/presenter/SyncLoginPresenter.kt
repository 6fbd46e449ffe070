/*
 * Presents the sync login screen, which logs the user in and then runs the first or a repeat sync
 * through the database source. The activity forwards its lifecycle and click events here, and the
 * presenter writes back to it through its blur, dialog and finish methods. After a verified login,
 * the first sync removes the stock symptoms and all moods, syncs, and then re-links the saved
 * daily entries and symptom levels to the synced items by their originalName. The local flags for
 * main email, verification and initial sync decide which path each later login takes.
 */
package com.cg.android.ptracker.presenter

import android.net.Uri
import android.view.View
import android.widget.EditText
import com.cg.android.R
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.activities.SyncLoginActivity
import com.cg.android.ptracker.auth.AuthSource
import com.cg.android.ptracker.auth.InterfaceNetworkCallback
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.BaseModel
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.Mood
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model.SymptomLevel
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLUtils

class SyncLoginPresenter(syncLoginActivity: SyncLoginActivity) {
    val localDataSource = LocalDataSource.getInstance(syncLoginActivity.applicationContext)
    val dbDataSource = DBDataSource.getInstance(syncLoginActivity.applicationContext)
    val syncLoginActivity = syncLoginActivity
    val authSource = AuthSource.getInstance()
    /**
     * True only while the first-sync batch is running, from the start of the runnable until either
     * sync callback clears it.
     */
    internal var isInInitialSync = false
    // The moods and symptoms that prepareRedirectSymptomListIds deletes, stored again if the sync fails.
    private var removedForInitialSync: List<BaseModel> = emptyList()

    fun notifyOnCreate() {
        val userSetting = dbDataSource.userSetting
        // The IS_INITIAL_SETUP extra defaults to false; when it is true the sign-up option is
        // hidden.
        syncLoginActivity.hasBottomTransition = syncLoginActivity.intent.getBooleanExtra(AppConstants.IS_INITIAL_SETUP, false)
        syncLoginActivity.notifyViewSetTheme(SLUtils.getThemeIdFromName(userSetting.themeName))
        if(syncLoginActivity.hasBottomTransition) syncLoginActivity.setVisibilityForSignUpOption(View.GONE) else syncLoginActivity.setVisibilityForSignUpOption(View.VISIBLE)
        // The blur key is a format pattern: the theme's path prefix is put in with String.format
        // before parsing it as a Uri. With no extra, the blurred background is left unset.
        val blurKey = syncLoginActivity.intent.getStringExtra(AppConstants.BLUR_KEY)
        if(blurKey!=null) { syncLoginActivity.notifyViewSetBlurredUri(Uri.parse(String.format(blurKey, SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName)))) }
    }

    fun notifyPresenterOfOnResume(){
        val mainEmail = localDataSource.getMainEmail()
        // The email field is prefilled and locked only when an earlier login passed verification
        // and the stored email is not empty; otherwise the user can edit it and sign up.
        if(localDataSource.getWasPreviouslyVerified() && mainEmail!=null && mainEmail!=""){
            syncLoginActivity.findViewById<ExtendedEditText>(R.id.emailLoginEditText).setText(mainEmail)
            syncLoginActivity.findViewById<ExtendedEditText>(R.id.emailLoginEditText).isEnabled = false
            syncLoginActivity.setVisibilityForSignUpOption(View.GONE)
        }

        // Runs on every resume, so a loading blur left over from an activity that was started on
        // top is cleared.
        syncLoginActivity.disableLoadingBlur()
    }

    fun notifyPresenterOfSyncLoginButtonClick(){
        syncLoginActivity.enableLoadingBlur(syncLoginActivity.getString(com.cg.android.ptracker.R.string.verifying_loading))
        val email = syncLoginActivity.findViewById<ExtendedEditText>(R.id.emailLoginEditText).text.toString()
        val password = syncLoginActivity.findViewById<ExtendedEditText>(R.id.passwordLoginEditText).text.toString()
        authSource.login(email, password, object : InterfaceNetworkCallback{
            override fun onFailed() {
                syncLoginActivity.disableLoadingBlur()
                syncLoginActivity.displayInvalidLoginDialog()
            }

            override fun onSuccess() {
                // The account email is stored before checking verification, so it is kept even
                // when the user is sent to the verify screen.
                localDataSource.setMainEmail(authSource.currentUserEmail)
                if(authSource.isEmailVerified) processSuccessfulLoginAndPassedVerification()
                else processSuccessfulLoginAndFailedVerification()
            }
        })
    }

    fun notifyPresenterOfSyncForgotButtonClick(){
        syncLoginActivity.startForgotPasswordActivity()
    }

    fun notifyPresenterOfResultOK(){
        syncLoginActivity.finishWithResultOK()
    }

    fun notifyPresenterOfResultCancel(){
        syncLoginActivity.finish()
    }

    fun notifyPresenterOfVerifyActivityResultLogout(){
        syncLoginActivity.finish()
    }

    fun processSuccessfulLoginAndFailedVerification(){
        syncLoginActivity.disableLoadingBlur()
        syncLoginActivity.startVerifyActivity()
    }

    fun processSuccessfulLoginAndPassedVerification(){
        // Both flags are set before the sync starts, so they stay set even if the sync then fails.
        localDataSource.setHasPassedInitialSetupPeriod(true)
        localDataSource.setWasPreviouslyVerified(true)
        syncLoginActivity.enableLoadingBlur(syncLoginActivity.getString(com.cg.android.ptracker.R.string.syncing_loading))
        dbDataSource.updateChannelIdInAllDBDocuments()
        // Only the first sync on this device rebuilds the mood and symptom links; later logins
        // skip straight to a plain sync.
        if(!localDataSource.getDidInitialSync()){
            dbDataSource.batchRun(Runnable {
                isInInitialSync = true
                // Must run before startInitialSync, so the old names are captured and the stock
                // items deleted before the synced copies arrive.
                val redirectSymptomListId = prepareRedirectSymptomListIds()
                dbDataSource.startInitialSync(object : InterfaceNetworkCallback{
                    override fun onSuccess() {
                        // The links are redirected before the initial-sync flag is set. If this
                        // step did not finish, the next login would not repeat it.
                        redirectMoodsListIds(redirectSymptomListId.first)
                        redirectSymptomListIds(redirectSymptomListId.second)
                        localDataSource.setInitialSync(true)
                        processPreloadedDataIfNeeded()
                        syncLoginActivity.disableLoadingBlur()
                        syncLoginActivity.finishWithResultOK()
                        isInInitialSync = false
                    }
                    // Failure leaves the activity open with the flag unset. The deleted moods and
                    // symptoms are stored again and re-linked, so the next login can redirect them.
                    override fun onFailed() {
                        dbDataSource.saveModelAsBatch(removedForInitialSync)
                        redirectMoodsListIds(redirectSymptomListId.first)
                        redirectSymptomListIds(redirectSymptomListId.second)
                        syncLoginActivity.disableLoadingBlur(); isInInitialSync=false
                    }
                })
            })
        }else{
            // On this path moods and symptoms are left untouched, and a failure only removes the
            // blur, which leaves the screen open for another try.
            dbDataSource.startInitialSync(object : InterfaceNetworkCallback{
                override fun onFailed() { syncLoginActivity.disableLoadingBlur() }
                override fun onSuccess() { processPreloadedDataIfNeeded(); syncLoginActivity.disableLoadingBlur(); syncLoginActivity.finishWithResultOK() }
            })
        }
    }

    // Groups daily entries and symptom levels by the original mood/symptom names, then deletes the
    // non-custom symptoms and all moods so they can be re-linked to the synced items afterwards
    internal fun prepareRedirectSymptomListIds(): Pair<HashMap<String, MutableList<DailyEntry>>, HashMap<String, MutableList<SymptomLevel>>>{
        val allDailyEntryItems = dbDataSource.allDailyEntryItems.orEmpty()
        val allSymptomItems = dbDataSource.allSymptomItems.orEmpty()
        val redirectMap = HashMap<String, MutableList<SymptomLevel>>(allSymptomItems.size)//the key is the symptom names and the value is all symptom level items
        val redirectSymptomsList = ArrayList<String>()
        val symptomIdToSymptom = symptomListToMap(allSymptomItems)
        val allMoodItems = dbDataSource.allMoodItems.orEmpty()
        val redirectMoodsMap = HashMap<String, MutableList<DailyEntry>>(allSymptomItems.size)//the key is the mood names and the value is all daily entries items
        val moodIdToMood = moodListToMap(allMoodItems)
        // Every symptom level id on a daily entry must exist, because the lookup is
        // force-unwrapped. Levels of custom symptoms are not grouped: their symptom id goes into
        // redirectSymptomsList, so later levels with that id are skipped early. Levels whose
        // symptom is unknown are skipped as well.
        for(dailyEntry in allDailyEntryItems){
            for (symptomLevelItemID in dailyEntry.dailyEntrySymptomLevel){
                val symptomLevel = dbDataSource.getSymptomLevelByID(symptomLevelItemID)!!
                if(redirectSymptomsList.contains(symptomLevel.symptomLevelSymptom)) continue
                val symptom = symptomIdToSymptom[symptomLevel.symptomLevelSymptom] ?: continue
                if(symptom.custom==0) insertSymptomLevelToList(redirectMap, symptom, symptomLevel)
                else {redirectSymptomsList.add(symptom._id); continue}
            }
            for (moodID in dailyEntry.dailyEntryMoods){
                val mood = moodIdToMood[moodID] ?: continue
                insertMoodLevelToList(redirectMoodsMap, mood, dailyEntry)
            }
        }
        // Each entry's mood ids are cleared in memory, so redirectMoodsListIds can append the new
        // ids without keeping the deleted ones.
        allDailyEntryItems.forEach { dailyEntry -> dailyEntry.dailyEntryMoods.clear() }

        removedForInitialSync = allSymptomItems.filter { symptom -> symptom.custom==0 } + allMoodItems
        dbDataSource.deleteModel(allSymptomItems.filter { symptom -> symptom.custom==0 })
        dbDataSource.deleteModel(allMoodItems.toList())
        return Pair(redirectMoodsMap, redirectMap)
    }

    /**
     * Keys symptoms by _id; if two items share an id, the later one wins.
     */
    private fun symptomListToMap(symptomList: List<Symptom>): HashMap<String, Symptom> {
        val map = HashMap<String, Symptom>()
        symptomList.forEach { symptom -> map[symptom._id] = symptom }
        return map
    }

    private fun moodListToMap(moodList: List<Mood>): HashMap<String, Mood> {
        val map = HashMap<String, Mood>()
        moodList.forEach { mood -> map[mood._id] = mood }
        return map
    }

    /**
     * Groups levels under the symptom's originalName. For example, two levels whose symptoms are
     * both named "Cramps" end up in map["Cramps"] = [L1, L2], even if the two symptoms had
     * different ids.
     */
    private fun insertSymptomLevelToList(map: HashMap<String, MutableList<SymptomLevel>>, symptom: Symptom, symptomLevel: SymptomLevel) {
        if(map[symptom.originalName]!=null) map[symptom.originalName]!!.add(symptomLevel)
        else{
            val symptomList = ArrayList<SymptomLevel>(1); symptomList.add(symptomLevel)
            map[symptom.originalName] = symptomList
        }
    }

    /**
     * Same grouping for moods. A daily entry is added once for each of its mood ids, so an entry
     * with moods named "Happy" and "Calm" is listed under both keys.
     */
    private fun insertMoodLevelToList(map: HashMap<String, MutableList<DailyEntry>>, mood: Mood, dailyEntry: DailyEntry) {
        if(map[mood.originalName]!=null) map[mood.originalName]!!.add(dailyEntry)
        else{
            val moodList = ArrayList<DailyEntry>(1); moodList.add(dailyEntry)
            map[mood.originalName] = moodList
        }
    }

    /**
     * For each current symptom whose originalName is a key, every level in that group is pointed
     * at the symptom's new _id. For example, "Cramps" → [L1, L2] and a synced symptom s7 named
     * "Cramps" give L1 and L2 the symptom s7. All changed levels are saved in one batch, and
     * groups with no matching symptom are not saved.
     */
    internal fun redirectSymptomListIds(symptomNameToSymptomLevelMap: HashMap<String, MutableList<SymptomLevel>>){
        val allSymptomItems = dbDataSource.allSymptomItems.orEmpty()
        val symptomLevels = ArrayList<SymptomLevel>()
        allSymptomItems.forEach { symptom ->
            val symptomLevelList = symptomNameToSymptomLevelMap[symptom.originalName] ?: return@forEach
            for(symptomLevel in symptomLevelList){
                symptomLevel.symptomLevelSymptom = symptom._id
                symptomLevels.add(symptomLevel)
            }
        }
        dbDataSource.saveModelAsBatch(symptomLevels)
    }

    /**
     * Appends each matching mood's _id to the entries grouped under its originalName and saves
     * them in one batch. If two current moods share a name, the entry gets both ids and is saved
     * twice in the batch.
     */
    internal fun redirectMoodsListIds(moodsNameToDailyEntryMap: HashMap<String, MutableList<DailyEntry>>){
        val allMoodItems = dbDataSource.allMoodItems.orEmpty()
        val dailyEntries = ArrayList<DailyEntry>()
        allMoodItems.forEach { mood ->
            val moodList = moodsNameToDailyEntryMap[mood.originalName] ?: return@forEach
            for(dailyEntry in moodList){
                dailyEntry.dailyEntryMoods.add(mood._id)
                dailyEntries.add(dailyEntry)
            }
        }

        dbDataSource.saveModelAsBatch(dailyEntries)
    }

    fun notifyBackPressed(){
        syncLoginActivity.finish()
    }

    fun notifyPresenterOfResultBack() {}

    /**
     * Runs on both successful sync paths, after the data has arrived and before the activity
     * finishes. The common data uses the application context, while the single-use data uses the
     * activity itself.
     */
    fun processPreloadedDataIfNeeded(){
        SLUtils.processMainActivityCommonPreloadedData(syncLoginActivity.applicationContext, dbDataSource)
        SLUtils.processMainActivitySingleUsePreloadedData(syncLoginActivity, dbDataSource)
    }

    fun notifyPresenterOfIMEDoneClickForEditText(editText: EditText){
        syncLoginActivity.hideKeyboard(editText)
    }

    fun notifyPresenterSignUpClicked() {
        syncLoginActivity.notifyViewStartSignUpActivity()
    }

    /**
     * The activity chooses which field to clear; the passed field is not read here.
     */
    fun notifyPresenterOfEditTextKeyboardBackClick(editText: ExtendedEditText){
        syncLoginActivity.notifyViewToClearEditText()
    }

    fun notifyPresenterOfBackPressedForEditText(editText: EditText) {
    }
}
