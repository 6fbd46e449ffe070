package com.cg.android.ptracker.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.R
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.CustomConstraintLayout
import com.cg.android.ptracker.CustomRecyclerView
import com.cg.android.ptracker.adapters.MainRecyclerAdapter
import com.cg.android.ptracker.adapters.TopPanelPagerAdapter
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.SymptomLevel
import com.cg.android.ptracker.model2.DailyEntryItemInterface
import com.cg.android.ptracker.model2.MainDayModel
import com.cg.android.ptracker.model2.SuperSymptomModel
import com.cg.android.ptracker.presenter.MainTopPresenter
import com.cg.android.ptracker.utils.NoSwipeViewPager
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.util.Date

class MainActivity : AppCompatActivity() {

    // used to initialize and manage our mainRecyclerView
    lateinit var mainRecyclerAdapter: MainRecyclerAdapter

    // used to initialize and manage our topPanelViewPager
    private lateinit var topPanelPagerAdapter: TopPanelPagerAdapter

    // presenter object responsible for interacting with model information and updating Main Views
    lateinit var mainTopPresenter: MainTopPresenter

    /**
     * The top panel menu is inflated only while pastRadioButton is checked, so the add action
     * exists only in that mode. Because the button is looked up with findViewById, this must not
     * run before the content view is set.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val pastRadioButton = findViewById<RadioButton>(R.id.pastRadioButton)
        if (pastRadioButton.isChecked) {
            menuInflater.inflate(com.cg.android.ptracker.R.menu.menu_main_top_panel, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            com.cg.android.ptracker.R.id.action_add_main -> {
                mainTopPresenter.notifyPresenterAddClicked()
            }
            // The home button shows the gear icon from setupToolbar, so it opens settings instead
            // of navigating up.
            android.R.id.home -> {
                mainTopPresenter.notifyPresenterSettingsClicked()
            }
        }
        // The super result is returned even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    // method to instantiate and set up our mainTopPanelLayout
    private fun setupViewPager() {
        topPanelPagerAdapter = TopPanelPagerAdapter(this)
        findViewById<NoSwipeViewPager>(R.id.topPanelViewPager).apply {
            adapter = topPanelPagerAdapter
            // Two pages on each side stay alive, so switching pages does not recreate their views.
            offscreenPageLimit = 2
        }

        // Add Panel Slide Listener to our top panel layout
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).apply {
            addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
                override fun onPanelStateChanged(
                    panel: View?,
                    previousState: SlidingUpPanelLayout.PanelState?,
                    newState: SlidingUpPanelLayout.PanelState?
                ) {
                    // A null new state is ignored.
                    newState?.let {
                        when (it) {
                            SlidingUpPanelLayout.PanelState.EXPANDED -> {
                                mainTopPresenter.notifyPresenterOfTopSheetStateExpanded()
                            }
                            SlidingUpPanelLayout.PanelState.COLLAPSED -> {
                                mainTopPresenter.notifyPresenterOfTopSheetStateCollapsed()
                            }
                            SlidingUpPanelLayout.PanelState.ANCHORED -> {
                                mainTopPresenter.notifyPresenterOfTopSheetStateAnchored()
                            }
                            SlidingUpPanelLayout.PanelState.HIDDEN -> {
                                mainTopPresenter.notifyPresenterOfTopSheetStateHidden()
                            }
                            SlidingUpPanelLayout.PanelState.DRAGGING -> {
                                mainTopPresenter.notifyPresenterOfTopSheetDragging()
                            }
                            else -> {
                                // Unimplemented
                            }
                        }
                    }
                }

                override fun onPanelSlide(panel: View, slideOffset: Float) {
                    Log.i("location", panel.y.toString())
                    Log.d("test2", "mainTopPanel slideOffset: $slideOffset")
                    // Both the fractional offset and the panel's current y position are forwarded
                    // on every slide frame.
                    mainTopPresenter.notifyPresenterOfTopSheetSlide(slideOffset, panel.y)
                }
            })
        }
    }

    // method to instantiate and set up our topPanelToolbar -- gear icon is shown as the home button
    private fun setupToolbar() {
        // supportActionBar is null until this call, so the apply block below depends on it running
        // first.
        setSupportActionBar(findViewById(R.id.topPanelToolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(getDrawable(com.cg.android.ptracker.R.drawable.syncgear))
            // An empty title keeps the app name off the toolbar.
            title = ""
        }
    }

    // method to instantiate and apply clickListeners for Top Panel's radiogroup, start/end button and other UI elements
    private fun setupListeners() {
        findViewById<RadioButton>(R.id.pastRadioButton).setOnClickListener { view ->
            mainTopPresenter.notifyPresenterPastClicked(view as RadioButton)
        }
        findViewById<RadioButton>(R.id.predictedRadioButton).setOnClickListener { view ->
            mainTopPresenter.notifyPresenterPredictedClicked(view as RadioButton)
        }
        findViewById<RadioButton>(R.id.fertileRadioButton).setOnClickListener { view ->
            mainTopPresenter.notifyPresenterFertileClicked(view as RadioButton)
        }
        findViewById<ImageButton>(R.id.periodStartEndButton).setOnClickListener {
            mainTopPresenter.notifyPresenterStartEndClicked()
        }
        findViewById<TextView>(R.id.startEndTextView).setOnClickListener {
            mainTopPresenter.notifyPresenterStartEndClicked()
        }
        findViewById<ImageView>(R.id.communityImageView).setOnClickListener {
            mainTopPresenter.notifyPresenterCommunityIconClicked()
        }
        findViewById<CustomConstraintLayout>(R.id.centerCustomConstraintLayout).touchSystemListener =
            centerTouchSystemListener
        // swallow clicks on the consumer view
        findViewById<View>(R.id.consumerView).setOnClickListener { }
    }

    // method to return whichever top panel RadioButton is currently selected
    fun notifyViewGetSelectedRadioButton(): RadioButton {
        val pastRadioButton = findViewById<RadioButton>(R.id.pastRadioButton)
        if (pastRadioButton.isSelected) {
            return pastRadioButton
        }
        val predictedRadioButton = findViewById<RadioButton>(R.id.predictedRadioButton)
        if (predictedRadioButton.isSelected) {
            return predictedRadioButton
        }
        return findViewById(R.id.fertileRadioButton)
    }

    fun notifyViewToClearNoteKeyboardFocus() {
        // Requesting focus on the photo icon moves focus away from the notes field.
        findCurrentViewHolder()?.apply {
            notesPhotoIcon.requestFocus()
        }
    }

    // method to replace a super symptom in the current month's vertical symptoms adapter
    fun notifyViewToUpdateSymptomsVerticalAdapterPosition(superSymptom: SuperSymptomModel, superSymptomPosition: Int) {
        findCurrentViewHolder()?.apply {
            val size = symptomsVertRecyclerAdapter.superSymptomList.size
            // A negative or out-of-range position leaves the list unchanged and sends no
            // notification.
            if (superSymptomPosition >= 0 && size > superSymptomPosition) {
                symptomsVertRecyclerAdapter.superSymptomList[superSymptomPosition] = superSymptom
                symptomsVertRecyclerAdapter.notifyItemChanged(superSymptomPosition)
            }
        }
    }

    fun notifyViewToGetSymptomsVerticalAdapterList(): List<SuperSymptomModel> {
        findCurrentViewHolder()?.let {
            return it.symptomsVertRecyclerAdapter.superSymptomList
        }
        // With no current holder, callers get an empty list instead of null.
        return ArrayList()
    }

    fun notifyViewToSetSymptomsModuleHorizontalAdapter(horizontalSymptomsList: List<SymptomLevel>) {
        findCurrentViewHolder()?.apply {
            symptomsHorzRecyclerAdapter.dailyEntrySymptomLevelList = horizontalSymptomsList
            symptomsHorzRecyclerAdapter.notifyDataSetChanged()
        }
    }

    // method to collect the daily entry values held by the current month's views
    fun requestTagHashMapFromView(): Map<String, Any?> {
        val holder = findCurrentViewHolder()
        // LinkedHashMap keeps the keys in insertion order. If there is no current holder, the map
        // comes back empty. A value is null when the matching tag was never set.
        val tagMap = LinkedHashMap<String, Any?>()
        holder?.apply {
            tagMap[AppConstants.MAIN_TEMP_UNIT_TAG] =
                temperatureEditText.getTag(com.cg.android.ptracker.R.string.temperature_tag_unit)
            tagMap[AppConstants.MAIN_TEMP_AMOUNT_TAG] =
                temperatureEditText.getTag(com.cg.android.ptracker.R.string.temperature_tag_amount)
            tagMap[AppConstants.MAIN_BODY_TEMP_UNIT_TAG] =
                bodyTempEditText.getTag(com.cg.android.ptracker.R.string.temperature_tag_unit)
            tagMap[AppConstants.MAIN_BODY_TEMP_AMOUNT_TAG] =
                bodyTempEditText.getTag(com.cg.android.ptracker.R.string.temperature_tag_amount)
            tagMap[AppConstants.MAIN_WEIGHT_AMOUNT_TAG] =
                weightEditText.getTag(com.cg.android.ptracker.R.string.weight_tag_amount)
            tagMap[AppConstants.MAIN_WEIGHT_UNIT_TAG] =
                weightEditText.getTag(com.cg.android.ptracker.R.string.weight_tag_unit)
            tagMap[AppConstants.MAIN_CERVICAL_TYPE_TAG] = cervicalHintTextView.tag
            tagMap[AppConstants.MAIN_INTIMATE_TAG] = intimateIcon.tag
            tagMap[AppConstants.MAIN_SPOTTING_TAG] = spottingIcon.tag
            tagMap[AppConstants.MAIN_ENTRY_MOODS_LIST] = moodsHorzRecyclerAdapter.dailyEntryMoodsList
            tagMap[AppConstants.MAIN_ENTRY_MEDICATION_LIST] = medicationHorzRecyclerAdapter.medicationHorizontalList
            tagMap[AppConstants.MAIN_ENTRY_SYMPTOM_LEVEL_LIST] = symptomsHorzRecyclerAdapter.dailyEntrySymptomLevelList
            tagMap[AppConstants.MAIN_ENTRY_NOTE_TEXT_TAG] = notesEditText.text.toString()
        }
        return tagMap
    }

    fun getRandomPhrasesStringArrayFromResources(): Array<String> {
        return resources.getStringArray(com.cg.android.ptracker.R.array.random_phrases)
    }

    fun notifyViewOfRequestForNotesEditTextString(): String {
        findCurrentViewHolder()?.let {
            return it.notesEditText.text.toString()
        }
        // With no current holder this returns "", which looks the same as an empty note.
        return ""
    }

    // method to gather the month view holders currently attached to mainRecyclerView
    private fun getAllAvailableViewHolders(): List<MainRecyclerAdapter.ViewHolderMainMonth> {
        val mainRecyclerView = findViewById<CustomRecyclerView>(R.id.mainRecyclerView)
        val childCount = mainRecyclerView.childCount
        val viewHolders = ArrayList<MainRecyclerAdapter.ViewHolderMainMonth>()
        for (i in 0 until childCount) {
            val child = mainRecyclerView.getChildAt(i) ?: continue
            val childViewHolder = mainRecyclerView.getChildViewHolder(child)
            if (childViewHolder is MainRecyclerAdapter.ViewHolderMainMonth) {
                viewHolders.add(childViewHolder)
            }
        }
        return viewHolders
    }

    fun notifyViewToUpdateSummaryAdapterList(dailyEntryItemInterList: List<DailyEntryItemInterface>) {
        val holder = findCurrentViewHolder()
        // adapterPosition is NO_POSITION (-1) while the holder is pending layout or being removed.
        // Indexing mainDayModelList with it would throw, so the update is skipped instead.
        if (holder != null && holder.adapterPosition != RecyclerView.NO_POSITION) {
            // The model list and the summary adapter get the same list, so a later rebind of this
            // month shows what is displayed now.
            mainRecyclerAdapter.mainDayModelList[holder.adapterPosition].dailyEntryItemInterfaceList =
                dailyEntryItemInterList
            holder.mainSummaryRecyclerAdapter.dailyEntryItemInterfaceList = dailyEntryItemInterList
            holder.mainSummaryRecyclerAdapter.notifyDataSetChanged()
        }
    }

    fun notifyViewGetMainModelList(): List<MainDayModel> {
        return mainRecyclerAdapter.mainDayModelList
    }

    // method to start our settings activity
    fun startSettingsActivity(uriBlurString: String) {
        Intent(this, SettingsActivity::class.java).apply {
            putExtra(AppConstants.BLUR_KEY, uriBlurString)
        }.also {
            // The result comes back to onActivityResult under this request code. The period and
            // pregnancy screens use startActivity, so they return no result.
            startActivityForResult(it, 1234)
        }
    }

    // method to start our calendar activity at the given date
    fun startCalendarActivity(targetDate: Date) {
        Intent(this, CalendarActivity::class.java).apply {
            // The date is passed as epoch milliseconds under the "DATE" key.
            putExtra("DATE", targetDate.time)
        }.also {
            startActivityForResult(it, 6)
        }
    }

    // method to start our period detail activity
    fun startPeriodActivity(period: Period, uriBlurString: String) {
        val bundle = Bundle().apply {
            putParcelable("ADD_PERIOD_MODEL_INTENT_KEY", period)
        }
        Intent(this, PeriodDetailActivity::class.java).apply {
            putExtra(AppConstants.BLUR_KEY, uriBlurString)
            putExtras(bundle)
        }.also {
            startActivity(it)
        }
    }

    // method to start our pregnancy detail activity
    fun startPregnancyActivity(pregnancy: Pregnancy, isCurrentPregnancy: Boolean, uriBlurString: String) {
        val bundle = Bundle().apply {
            putParcelable("ADD_PREGNANCY_MODEL_INTENT_KEY", pregnancy)
            putBoolean("IS_CURRENT_PREGNANCY_KEY", isCurrentPregnancy)
        }
        Intent(this, PregnancyDetailActivity::class.java).apply {
            putExtras(bundle)
            putExtra(AppConstants.BLUR_KEY, uriBlurString)
        }.also {
            startActivity(it)
        }
    }

    // method to start our manual period start activity
    fun startManualPeriodActivity(periodId: String) {
        Intent(this, ManualStartPeriodActivity::class.java).apply {
            putExtra("MANUAL_PERIOD_INTENT_KEY", periodId)
        }.also {
            startActivityForResult(it, 4321)
        }
    }

    // method to start our quick settings activity
    fun notifyViewToStartQuickSettingsActivity(uriBlurString: String) {
        Intent(this, QuickSettingsActivity::class.java).apply {
            putExtra(AppConstants.BLUR_KEY, uriBlurString)
        }.also {
            startActivityForResult(it, 1122)
        }
    }

    // method to restart our MainActivity to reflect theme change
    fun notifyViewRestartActivityForThemeChange() {
        Intent(this, MainActivity::class.java).apply {
            // The top panel state travels as an enum ordinal. The receiving side must map it back
            // with the same constant order, so reordering the enum changes which state is
            // restored.
            putExtra("TOP_PANEL_STATE_INTENT_KEY", notifyViewRetrieveTopPanelState().ordinal)
        }.also {
            startActivity(it)
            // The transition is set right after startActivity so the fade applies to this switch.
            // finish() then drops the old instance, leaving one MainActivity on the back stack.
            overridePendingTransition(
                com.cg.android.ptracker.R.anim.fade_in_short,
                com.cg.android.ptracker.R.anim.fade_out_short
            )
            finish()
        }
    }
}
