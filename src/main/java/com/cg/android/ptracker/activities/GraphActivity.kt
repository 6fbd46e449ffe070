/*
 * Runs the graphs screen: a row of radio buttons picks which chart fragment fills the graph frame.
 * Each button click and each fragment's "created" callback goes to a GraphActivityPresenter, which
 * calls back into the start and notifyView methods here. Charts are found again by fixed tags, so
 * each getter returns null unless that chart is the one in the manager. The moods chart hosts a
 * nested calendar that this activity creates, and whose adapter calls back through
 * PregnancyCalendarListener; item clicks, scroll positions and list updates pass between that
 * calendar and the presenter. The lateinit presenter must be built before click listeners can fire
 * and before notifyPresenterOnCreate.
 */
package com.cg.android.ptracker.activities

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.transition.Fade
import android.view.View
import android.widget.RadioButton
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.cg.android.ptracker.R
import com.cg.android.ptracker.adapters.PeriodCalendarRecyclerAdapter
import com.cg.android.ptracker.fragments.CalendarDialogFragment
import com.cg.android.ptracker.fragments.GraphCycleFragment
import com.cg.android.ptracker.fragments.GraphDurationFragment
import com.cg.android.ptracker.fragments.GraphMoodsFragment
import com.cg.android.ptracker.fragments.GraphPeriodFragment
import com.cg.android.ptracker.fragments.GraphSymptomsFragment
import com.cg.android.ptracker.fragments.GraphTemperatureFragment
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarModelWeek
import com.cg.android.ptracker.presenter.GraphActivityPresenter
import com.cg.android.ptracker.utils.SLViewUtils
import kotlinx.android.synthetic.main.activity_graph.*
import java.util.Date

class GraphActivity : AppCompatActivity(), PeriodCalendarRecyclerAdapter.PregnancyCalendarListener {

    /**
     * Tags used with this activity's fragment manager, except CALENDAR_FRAG_TAG, which is looked
     * up through the moods fragment's getFragmentByTag instead.
     */
    companion object {
        const val CYCLE_FRAG_TAG = "CYCLE_FRAG_TAG"
        const val PERIOD_FRAG_TAG = "PERIOD_FRAG_TAG"
        const val DURATION_FRAG_TAG = "DURATION_FRAG_TAG"
        const val TEMP_AND_WEIGHT_FRAG_TAG = "TEMP_AND_WEIGHT_FRAG_TAG"
        const val MOODS_FRAG_TAG = "MOODS_FRAG_TAG"
        const val CALENDAR_FRAG_TAG = "CALENDAR_FRAG_TAG"
        const val SYMPTOMS_FRAG_TAG = "SYMPTOMS_FRAG_TAG"
    }

    /**
     * Runs a fraction from 0 to 1; the update listener set in setupClickListeners turns each
     * fraction into a sideways offset.
     */
    val sideBarAnimator: ValueAnimator = ObjectAnimator.ofFloat(0f, 1f)
    lateinit var presenter: GraphActivityPresenter
    /**
     * Read by the calendar adapter through notifyListenerOfGetDisplayingMonthRow; starts false.
     */
    var displayingMonthRow = false

    override fun notifyListenerOfGetDisplayingMonthRow(): Boolean {
        return displayingMonthRow
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_graph)
        // The presenter is created first because notifyPresenterOnCreate below, and every click
        // lambda, use the lateinit field, which throws if read before assignment.
        setupPresenter()
        setupClickListeners()
        presenter.notifyPresenterOnCreate()
    }

    private fun setupClickListeners() {
        fertilityRadioButton.setOnClickListener {
            presenter.notifyPresenterFertilityClicked(it)
        }
        cycleRadioButton.setOnClickListener {
            presenter.notifyPresenterCycleClicked(it)
        }
        durationRadioButton.setOnClickListener {
            presenter.notifyPresenterDurationClicked(it)
        }
        tempRadioButton.setOnClickListener {
            presenter.notifyPresenterTemperatureWeightClicked(it)
        }
        moodRadioButton.setOnClickListener {
            presenter.notifyPresenterMoodsClicked(it)
        }
        symptomsRadioButton.setOnClickListener {
            presenter.notifyPresenterSymptomsClicked(it)
        }
        graphListButton.setOnClickListener {
            presenter.notifyPresenterGraphListButtonClicked()
        }
        // Slides the radio group and list button sideways by up to the group's minimum width
        sideBarAnimator.addUpdateListener { valueAnimator ->
            val translationX = graphRadioGroup.minimumWidth.toFloat() * valueAnimator.animatedFraction
            graphRadioGroup.translationX = translationX
            graphListButton.translationX = translationX
        }
    }

    fun notifyViewSetMoodRadioButtonDrawable(@DrawableRes resId: Int) {
        moodRadioButton.setBackgroundResource(resId)
    }

    fun notifyViewSetBlurredImageUri(uri: Uri) {
        graphBlurredImageView.setImageURI(uri)
    }

    /**
     * Returns 0 when the bar is at rest and the radio group's minimum width when the animation has
     * run to its end.
     */
    fun notifyViewGetRadioGroupTranslationX(): Float {
        return graphRadioGroup.translationX
    }

    fun notifyViewHideFertilityGraphButton() {
        fertilityRadioButton.visibility = View.GONE
    }

    /**
     * Clears all six buttons one by one, so after notifyViewSelectButton only the passed button
     * stays checked.
     */
    fun notifyViewUnselectAllButtons() {
        fertilityRadioButton.isChecked = false
        cycleRadioButton.isChecked = false
        durationRadioButton.isChecked = false
        tempRadioButton.isChecked = false
        moodRadioButton.isChecked = false
        symptomsRadioButton.isChecked = false
    }

    fun notifyViewSelectButton(view: View) {
        // Views that are not radio buttons, such as the list button, are left unchanged.
        if (view is RadioButton) {
            view.isChecked = true
        }
    }

    /**
     * Each start method swaps the current chart for a new instance with a fade, through
     * beginTransaction.
     */
    fun startCycleFragment() {
        beginTransaction(GraphCycleFragment.newInstance(this), CYCLE_FRAG_TAG)
    }

    fun startDurationFragment() {
        beginTransaction(GraphDurationFragment.newInstance(this), DURATION_FRAG_TAG)
    }

    fun startTemperatureFragment() {
        beginTransaction(GraphTemperatureFragment.newInstance(this), TEMP_AND_WEIGHT_FRAG_TAG)
    }

    fun startFertilityFragment() {
        beginTransaction(GraphPeriodFragment.newInstance(this), PERIOD_FRAG_TAG)
    }

    fun startMoodsFragment() {
        beginTransaction(GraphMoodsFragment.newInstance(this), MOODS_FRAG_TAG)
    }

    fun startSymptomsFragment() {
        beginTransaction(GraphSymptomsFragment.newInstance(this), SYMPTOMS_FRAG_TAG)
    }

    private fun setupPresenter() {
        presenter = GraphActivityPresenter(this)
    }

    /**
     * Adds the period chart to the frame directly, with no fade and no replace.
     */
    fun notifyViewSetupGraphFragmentWithFertility() {
        val fragment = GraphPeriodFragment.newInstance(this)
        supportFragmentManager.beginTransaction().add(R.id.graphFrameLayout, fragment, PERIOD_FRAG_TAG).commit()
    }

    fun notifyViewSetupGraphFragmentWithDuration() {
        val fragment = GraphDurationFragment.newInstance(this)
        supportFragmentManager.beginTransaction().add(R.id.graphFrameLayout, fragment, DURATION_FRAG_TAG).commit()
    }

    /**
     * Overlap is allowed so the old chart fades out while the new one fades in. commit() is
     * asynchronous, so a getter called right after may still find the old fragment or none.
     */
    private fun beginTransaction(fragment: Fragment, tag: String) {
        fragment.enterTransition = Fade(Fade.IN)
        fragment.exitTransition = Fade(Fade.OUT)
        fragment.allowEnterTransitionOverlap = true
        fragment.allowReturnTransitionOverlap = true
        supportFragmentManager.beginTransaction().replace(R.id.graphFrameLayout, fragment, tag).commit()
    }

    private fun getFragmentByTag(tag: String): Fragment? {
        return supportFragmentManager.findFragmentByTag(tag)
    }

    /**
     * The safe cast yields null both when no fragment has the tag and when the tagged fragment is
     * of another type.
     */
    fun getCycleFragment(): GraphCycleFragment? {
        return getFragmentByTag(CYCLE_FRAG_TAG) as? GraphCycleFragment
    }

    fun getDurationFragment(): GraphDurationFragment? {
        return getFragmentByTag(DURATION_FRAG_TAG) as? GraphDurationFragment
    }

    fun getTemperatureFragment(): GraphTemperatureFragment? {
        return getFragmentByTag(TEMP_AND_WEIGHT_FRAG_TAG) as? GraphTemperatureFragment
    }

    fun getMoodsFragment(): GraphMoodsFragment? {
        return getFragmentByTag(MOODS_FRAG_TAG) as? GraphMoodsFragment
    }

    /**
     * Null whenever the moods chart is not the current fragment, even if a calendar was made
     * earlier.
     */
    fun getCalendarFragment(): CalendarDialogFragment? {
        return getMoodsFragment()?.getFragmentByTag(CALENDAR_FRAG_TAG)
    }

    fun getSymptomsFragment(): GraphSymptomsFragment? {
        return getFragmentByTag(SYMPTOMS_FRAG_TAG) as? GraphSymptomsFragment
    }

    fun getPeriodFragment(): GraphPeriodFragment? {
        return getFragmentByTag(PERIOD_FRAG_TAG) as? GraphPeriodFragment
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Close the graph screen when rotated to portrait
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish()
        }
    }

    fun notifyViewFertilityFragmentCreated() {
        presenter.notifyPresenterFertilityFragmentCreated()
    }

    fun notifyViewCycleFragmentCreated() {
        presenter.notifyPresenterCycleFragmentCreated()
    }

    fun notifyViewDurationFragmentCreated() {
        presenter.notifyPresenterDurationFragmentCreated()
    }

    fun notifyViewMoodsFragmentCreated() {
        presenter.notifyPresenterMoodsFragmentCreated()
    }

    fun notifyViewTemperatureWeightFragmentCreated() {
        presenter.notifyPresenterTemperatureFragmentCreated()
    }

    fun notifyViewSymptomFragmentCreated() {
        presenter.notifyPresenterSymptomFragmentCreated()
    }

    fun notifyViewTemperatureFragmentTemperatureClicked() {
        presenter.notifyPresenterTemperatureFragmentTemperatureClick()
    }

    fun notifyViewTemperatureFragmentWeightClicked() {
        presenter.notifyPresenterTemperatureWeightButtonClicked()
    }

    fun notifyViewStartDateClicked() {
        presenter.notifyPresenterStartDateClicked()
    }

    fun notifyViewSetBlruredImageUri(uri: Uri) {
        graphBlurredImageView.setImageURI(uri)
    }

    /**
     * A new calendar is built on each call; isStart tells the moods fragment which date the pick
     * fills. If the moods chart isn't shown, nothing is displayed.
     */
    fun notifyViewShowDatePickerForStartDate(initYear: Int, initMonth: Int, day: Int) {
        val calendarDialogFragment = CalendarDialogFragment.newInstance(this)
        getMoodsFragment()?.apply {
            isStart = true
            notifyViewSetCalendarContainerVisibility(View.VISIBLE)
            notifyViewShowCalendarFragment(calendarDialogFragment, CALENDAR_FRAG_TAG)
        }
    }

    /**
     * Same as the start-date path but with isStart false, and reached directly rather than through
     * the presenter.
     */
    fun notifyViewEndDateClicked() {
        val calendarDialogFragment = CalendarDialogFragment.newInstance(this)
        getMoodsFragment()?.apply {
            isStart = false
            notifyViewSetCalendarContainerVisibility(View.VISIBLE)
            notifyViewShowCalendarFragment(calendarDialogFragment, CALENDAR_FRAG_TAG)
        }
    }

    fun notifyViewGetMoodsEndDate(): Date? {
        return getMoodsFragment()?.getEndDate()
    }

    fun notifyViewGetMoodsStartDate(): Date? {
        return getMoodsFragment()?.getStartDate()
    }

    fun notifyViewUpdateMoodsStartDate(dateString: String, date: Date) {
        getMoodsFragment()?.apply {
            notifyViewUpdateStartDate(dateString, date)
        }
    }

    fun notifyViewUpdateMoodsEndDate(dateString: String, date: Date) {
        getMoodsFragment()?.apply {
            notifyViewUpdateEndDate(dateString, date)
        }
    }

    /**
     * Each calendar row gets a fifth of the recycler's layout height: 1000 px gives 200 px. A
     * missing calendar gives 0, and MATCH_PARENT (-1) or WRAP_CONTENT (-2) also give 0 through
     * integer division.
     */
    override fun notifyListenerOfCalendarItemHeightRequest(): Int {
        val calendarDialogFragment = getCalendarFragment()
        val recyclerView = calendarDialogFragment?.recyclerView
        val screenHeight = recyclerView?.layoutParams?.height ?: 0
        return screenHeight / 5
    }

    /**
     * Only the selected day is passed on; the week list is not forwarded.
     */
    override fun notifyListenerOfCalendarItemClick(calendarModelWeekList: List<CalendarModelWeek>, selectedModel: CalendarModelDay) {
        presenter.notifyCalendarItemClicked(selectedModel)
    }

    fun notifyViewOfPositionChangeInCalendarRecycler(index: Int) {
        getCalendarFragment()?.apply {
            // Posting waits until the recycler's pending layout pass, so the target week is placed
            // at the top with zero offset once rows exist.
            recyclerView.post {
                linearLayoutManager.scrollToPositionWithOffset(index, 0)
            }
        }
    }

    fun notifyViewOfCalendarAdapterListUpdate(list: List<CalendarModelWeek>) {
        getCalendarFragment()?.apply {
            adapter.apply {
                // The cast throws ClassCastException unless the list is a MutableList at runtime,
                // and the adapter then holds that same list object.
                calendarModelWeekList = list as MutableList<CalendarModelWeek>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Shown when the picked start date fails the presenter's check; the message asks for a date
     * before today.
     */
    fun notifyViewShowStartDateError() {
        SLViewUtils.showBasicDialog(this, getString(R.string.oops_title), getString(R.string.string_select_date_before_today))
    }

    /**
     * Shown when the picked end date is not after the start date.
     */
    fun notifyViewShowEndDateError() {
        SLViewUtils.showBasicDialog(this, getString(R.string.oops_title), getString(R.string.string_select_date_after_start_date))
    }

    /**
     * Hands the symptom list and its icon map to the symptoms chart; ignored when that chart is
     * not shown.
     */
    fun notifyViewUpdateSymptomsChartRecyclerList(listOfSymptoms: List<Symptom>, drawableMap : Map<String, Drawable>) {
        getSymptomsFragment()?.apply {
            notifyViewSetSymptomData(listOfSymptoms, drawableMap)
        }
    }

    /**
     * A symptom chosen in the list makes the presenter build that symptom's chart.
     */
    fun notifyViewSymptomSelected(symptom: Symptom) {
        presenter.notifyPresenterBuildSymptomChartForGiven(symptom)
    }

    /**
     * A click on the already selected symptom goes to the presenter separately from a new
     * selection.
     */
    fun notifyViewSymptomClicked() {
        presenter.notifyPresenterSelectedSymptomClicked()
    }

    /**
     * Both month-row methods only reach the calendar nested in the moods chart and do nothing if
     * it is absent.
     */
    fun notifyViewOfHideMonthRowText() {
        getCalendarFragment()?.notifyViewOfHideMonthRowText()
    }

    fun notifyViewOfDisplayMonthRowText() {
        getCalendarFragment()?.notifyViewOfDisplayMonthRowText()
    }

}
