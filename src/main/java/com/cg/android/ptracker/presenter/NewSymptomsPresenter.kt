/*
 * Drives the screen for adding or editing one symptom: it reads the theme, a blur image URI
 * pattern, a daily entry id and a Symptom from the activity's intent, decides between new and edit
 * mode, and fills the view with the name, icon, enable switch and a grid of 32 selectable icons.
 * On Done it validates the input, writes the symptom through DBDataSource and, for a newly stored
 * symptom opened from a daily entry, links it to that entry with a symptom level. The state it
 * shares with the activity, activity.symptom and activity.dailyEntryID, is set in
 * notifyPresenterOnCreate, so that must run before the click handlers that read it.
 */
package com.cg.android.ptracker.presenter

import android.app.Activity
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.NewSymptomsActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.model.BaseModel
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model2.RecyclerSymptomDetailItem
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLUtils

class NewSymptomsPresenter constructor (var activity : NewSymptomsActivity){

    val dbDataSource = DBDataSource.getInstance(activity.applicationContext)
    val localDataSource = LocalDataSource.getInstance(activity.applicationContext)


    fun notifyPresenterOnCreate() {


        var userPref  = dbDataSource.userSetting

        activity.notifyViewSetTheme(SLUtils.getDetailThemeIdFromName(userPref.themeName))

        val uriString  = activity.intent.getStringExtra(AppConstants.BLUR_KEY)

        if(null!=uriString){
            // The extra is a format pattern whose placeholder is filled with a path prefix derived
            // from the user's theme name, so the blurred background matches the theme.
            val uri = Uri.parse(String.format(uriString, SLUtils.generatePathNamePrefixFromThemeName(userPref.themeName)))
            activity.notifyViewSetBlurredImageUri(uri)
        }

        // An empty string stands for "not opened from a daily entry" and turns off the linking
        // step in saveSymptom.
        activity.dailyEntryID = activity.intent.getStringExtra("DAILY_ENTRY_ID") ?: ""

        this.setupModel()
        activity.notifyViewOfContinueOnCreate()
        setupSymptomIconList()
    }

    private fun setupModel(){
        val bundle = activity.intent.extras
        var model : Symptom? = null
        if (bundle != null){
            // If there are no extras, or the parcelable is not a Symptom, model stays null and
            // none of the view setup below runs.
            val temp = bundle.getParcelable<BaseModel>("SYMPTOM_MODEL_KEY")
            if(temp is Symptom)
                model = temp as Symptom
        }
        if(null!=model){
            // A non-empty _id means the symptom is already stored, so the screen opens in edit
            // mode; otherwise it is a new symptom.
            if(!model._id.isEmpty()){
                setupEditSymptom(model)
            }else{
                setupNewSymptom(model)
            }
            activity.symptom = model
            activity.notifyViewSetEditTextText(model.symptomName)

            // Delete is offered only for stored custom symptoms: _id "abc" with custom 1 gives
            // VISIBLE, while a new symptom or a stored default (custom 0) gives INVISIBLE.
            activity.notifyViewSetDeleteVisibility((
                    !model._id.isEmpty() && model.custom!=0).let{
                if (it)  View.VISIBLE else View.INVISIBLE
            })
            activity.notifyViewOfSetSymptomsEnableSwitchChecked(model.show == 1)

            if(model.iconName.isNotEmpty()){
                // For example, iconName "custom7.png" becomes the drawable name
                // "symptoms_custom7", the reverse of the naming in setupSymptomIconList.
                val imageResourceName = String.format("symptoms_%s", model.iconName.replace(".png",""))
                val resId = activity.resources.getIdentifier(imageResourceName, "drawable", activity.packageName)
                val drawable = activity.getDrawable(resId)
                activity.notifyViewSetIconAndName(drawable!!,model.iconName)
            }
        }
    }

    private fun setupNewSymptom(symptom: Symptom) {
        activity.notifyViewNewSymptom()
        // New symptoms from this screen are always custom and shown.
        symptom.show = 1
        symptom.custom = 1
    }

    private fun setupEditSymptom(symptom: Symptom) {
        activity.notifyViewEditSymptom()
        // Default symptoms keep their icon, so the icon picker is hidden for them.
        if (symptom.custom == 0) {
            activity.notifyViewHideRecycler()
        }
    }

    private fun setupSymptomIconList() {
        val localIconList = ArrayList<RecyclerSymptomDetailItem>(32)

        for (i in 1..32) {

            // i runs 1 to 32, giving "custom1" to "custom32"; each item stores the file-style
            // name, e.g. "custom1.png", which is what gets saved as iconName.
            val iconName = String.format("custom%d", i  )
            val imageResourceName = String.format("symptoms_%s", iconName)
            val resId = activity.resources.getIdentifier(imageResourceName, "drawable", activity.packageName)
            val drawable = activity.getDrawable(resId)


            localIconList.add(
                RecyclerSymptomDetailItem(
                    drawable!!,
                    String.format("%s.png",iconName)
                )
            )
        }
        activity.notifyViewSetIconList(localIconList)
    }

    fun notifyPresenterDoneClick(){
        var _editTextText: String = activity.notifyViewGetEditTextText()

        val _iconName: String? = activity.notifyViewGetIconName()

        if(_editTextText.isEmpty()){
            activity.notifyViewShowSymptomError()
            return
        }

        // An icon is required only for custom symptoms; defaults may be saved with no icon chosen.
        if((_iconName==null || _iconName.isEmpty()) && activity.symptom.custom==1){
            activity.notifyViewShowIconError()
            return
        }

        // A name equal to "flow" in any letter case is rejected and nothing is saved.
        if(_editTextText.toLowerCase()=="flow"){
            activity.notifyViewToShowFlowError()
        }else if(_editTextText.equals("flow", ignoreCase = true)){
            activity.notifyViewShowFlowError()
        }
        else{
            // whether the symptom is new is based on whether the symptom
            // exists in the DB and not whether the symptom was default or custom

            var model = activity.symptom
            this.saveSymptom(_editTextText,_iconName, model)
            activity.notifyViewFinish()
        }
    }

    private fun saveSymptom(symptomName : String, iconName : String?, m: Symptom){

        m.symptomName = symptomName

        if(null!=iconName) {
            m.iconName = iconName
        }
        // A symptom not yet stored is always saved as shown; a stored one takes the state of the
        // enable switch.
        if(m._id.isEmpty()){
            m.show = 1
        }else{
            m.show = if (activity.notifyViewOfGetSymptomsEnableSwitchChecked()) 1 else 0
        }
        // Whether the symptom is new is recorded before saveModel, since the linking step depends
        // on that earlier state.
        val isNew = m._id == ""
        dbDataSource.saveModel(m)

        val dailyEntryID = activity.dailyEntryID

        if(isNew && dailyEntryID!="")
            addCustomSymptomToDailyEntry(m, dailyEntryID)
    }

    private fun addCustomSymptomToDailyEntry(symptom : Symptom, dailyEntryID : String){
        val dailyEntry = dbDataSource.getDailyEntryById(dailyEntryID)!!

        // If either id is still empty, no link is made and nothing else is written.
        if(dailyEntry._id == "" || symptom._id == "")
            return

        val symLevel = dbDataSource.createNewSymptomLevel()!!

        symLevel.level = 1
        symLevel.symptomLevelSymptom = symptom._id
        symLevel.symptomLevelDailyEntry = dailyEntry._id

        // The level is saved first so that the id it returns can be added to the entry's list
        // before the entry itself is saved.
        val addedSLID = dbDataSource.saveModel(symLevel)

        dailyEntry.dailyEntrySymptomLevel.add(addedSLID)

        dbDataSource.saveModel(dailyEntry)
    }

    fun notifyPresenterOnConfigurationChanged(newConfig: Configuration) {
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.notifyViewStartGraphActivity()
        }
    }

    fun notifyPresenterCancelClick() {
        activity.notifyViewFinish()
    }

    fun notifyPresenterDeleteClick() {
        // The confirmation text is the symptoms_delete_body string with the symptom's name filled
        // in.
        activity.showDeleteDialog(String.format(activity.getString(R.string.symptoms_delete_body),activity.symptom.symptomName))
    }

    fun notifyPresenterDeleteConfirmed() {
        SLUtils.removeCustomSymptomData(activity.symptom, dbDataSource)
        activity.notifyViewFinish()
    }

    fun notifyPresenterOfFinish() {
        // Any close of this screen reports RESULT_OK to the caller, whether the user saved,
        // deleted or cancelled.
        activity.setResult(Activity.RESULT_OK)
    }

    fun notifyPresenterOfIMEDoneClickForEditText(editText: ExtendedEditText){
        activity.notifyViewToClearAndHideEditText(editText)
    }

    fun notifyPresenterOfEditTextKeyboardBackClick(editText: ExtendedEditText) {
        activity.notifyViewToClearEditText()
    }

    fun notifyPresenterOfErrorOkClick() {

    }

    fun notifyPresenterOfSymptomsEnableSwitchChanged(isChecked: Boolean) {
        // Only turning the switch off is checked; turning it on needs no guard.
        if(!isChecked){
            // Count the visible default symptoms other than Flow
            var visibleDefaultCount = 0
            // The count uses stored show values, so the symptom being edited still counts as
            // visible here.
            for (symptom in dbDataSource.allSymptomItems.orEmpty()) {
                if (symptom.originalName != "Flow" && symptom.custom == 0 && symptom.show == 1) {
                    visibleDefaultCount++
                }
            }
            // With a count of 1 (or 0), switching off would leave no visible default symptom
            // besides Flow, so the dialog is shown and the switch is set back on; with a count of
            // 2 the change is allowed.
            if(visibleDefaultCount<=1){
                activity.showMinErrorDialog()
                activity.notifyViewOfSetSymptomsEnableSwitchChecked(true)
            }
        }
    }

}
