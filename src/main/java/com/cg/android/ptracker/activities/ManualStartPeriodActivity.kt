/*
 * Lets the user pick a day from a scrolling calendar of weeks and start a period from it, while
 * ManualStartPeriodPresenter makes the decisions. onCreate builds the presenter, then sets up the
 * RecyclerView and the click listeners. The presenter then drives the screen through the
 * notifyView* methods: it fills and scrolls the list, sets the button text and closes the screen.
 * The content layout starts 550 dp below its place, slides up when the enter transition ends, and
 * slides down again before the result is returned. The start button's tag holds the Boolean that
 * goes back to the caller as the result extra.
 */
package com.cg.android.ptracker.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.cg.android.ptracker.R
import com.cg.android.ptracker.adapters.PeriodCalendarRecyclerAdapter
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarModelWeek
import com.cg.android.ptracker.presenter.ManualStartPeriodPresenter
import com.cg.android.ptracker.utils.CenteredLinearLayoutManager
import com.cg.android.ptracker.utils.SLViewUtils
import java.io.Serializable

class ManualStartPeriodActivity : AppCompatActivity(), PeriodCalendarRecyclerAdapter.PregnancyCalendarListener{

    lateinit var manualStartPeriodPresenter: ManualStartPeriodPresenter
    var period: Period = Period()
    lateinit var adapter: PeriodCalendarRecyclerAdapter
    lateinit var centeredLinearLayoutManager: CenteredLinearLayoutManager
    /**
     * The adapter reads this through notifyListenerOfGetDisplayingMonthRow.
     */
    var displayingMonthRow = false

    companion object{
        const val MANUAL_PERIOD_INTENT_KEY = "MANUAL_PERIOD_INTENT_KEY"
        const val RESULT_KEY = "RESULT_KEY"
    }

    override fun notifyListenerOfGetDisplayingMonthRow(): Boolean { return displayingMonthRow }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_period_manual_start)
        SLViewUtils.setToFullscreenIfPossible(this)
        // The presenter must exist before setupRecycler and setupClickListeners run, because both
        // call into it straight away or from listeners.
        manualStartPeriodPresenter = ManualStartPeriodPresenter(this)
        manualStartPeriodPresenter.notifyPresenterOfOnCreate()
        setupRecycler()
        setupClickListeners()
        overridePendingTransition(R.anim.fade_in_short,0)
        val constraintLayout = findViewById<ConstraintLayout>(com.cg.android.R.id.manualStartConstraintLayout)
        // The layout is pushed off-screen here so that onEnterAnimationComplete can animate it
        // back to a translation of 0.
        constraintLayout.translationY = SLViewUtils.convertDpiToPx(550f, this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        manualStartPeriodPresenter.notifyPresenterOnConfigurationChanged(newConfig)
    }

    fun notifyViewStartGraphActivity() {
        val intentGraph = Intent(this, GraphActivity::class.java)
        this.startActivity(intentGraph)
    }

    private fun setupRecycler() {
        adapter = PeriodCalendarRecyclerAdapter(this, this)
        // Turning off change animations stops rows from cross-fading when the adapter refreshes
        // them. The cast throws if a non-SimpleItemAnimator is ever set.
        findViewById<RecyclerView>(com.cg.android.R.id.manualPeriodRecyclerView).itemAnimator.apply {
            (this as SimpleItemAnimator).supportsChangeAnimations = false
        }
        centeredLinearLayoutManager = CenteredLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.cg.android.R.id.manualPeriodRecyclerView).layoutManager = centeredLinearLayoutManager
        findViewById<RecyclerView>(com.cg.android.R.id.manualPeriodRecyclerView).adapter = adapter
        findViewById<RecyclerView>(com.cg.android.R.id.manualPeriodRecyclerView).addOnScrollListener(scrollListener)
        // The snap helper settles the list on the row nearest the centre after a fling.
        LinearSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(com.cg.android.R.id.manualPeriodRecyclerView))
        // Data is requested last, once the adapter and layout manager are attached to the list.
        manualStartPeriodPresenter.notifyPresenterCalendarDataRequest()
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        val constraintLayout = findViewById<ConstraintLayout>(com.cg.android.R.id.manualStartConstraintLayout)
        val decelerateInterpolator = DecelerateInterpolator()
        constraintLayout.animate().translationY(0f).setInterpolator(decelerateInterpolator).start()
    }

    private fun setupClickListeners() {
        findViewById<TextView>(com.cg.android.R.id.startPeriodTextView).setOnClickListener{ manualStartPeriodPresenter.notifyPresenterStartPeriodClicked() }
        findViewById<ConstraintLayout>(com.cg.android.R.id.manualStartTransparentView).setOnClickListener{ manualStartPeriodPresenter.notifyPresenterOfTransparentClick() }
    }

    fun notifyViewOfCalendarAdapterListUpdate(list: List<CalendarModelWeek>){
        // post defers the swap until the view's pending layout is done and keeps it on the UI
        // thread.
        findViewById<RecyclerView>(com.cg.android.R.id.manualPeriodRecyclerView).post{
            adapter.calendarModelWeekList = list as MutableList<CalendarModelWeek>
            adapter.notifyDataSetChanged()
        }
    }

    fun notifyViewFinish(resultCode: Int){
        val constraintLayout = findViewById<ConstraintLayout>(com.cg.android.R.id.manualStartConstraintLayout)
        val accelerateInterpolator = AccelerateInterpolator()
        constraintLayout.animate()
            .translationY(SLViewUtils.convertDpiToPx(constraintLayout.height.toFloat(), this).toFloat())
            .setInterpolator(accelerateInterpolator)
            .withEndAction {
                // The launching intent is reused as the result data. The extra is null if the tag
                // was never set to a Boolean.
                intent.putExtra(RESULT_KEY, notifyViewGetPeriodIsStartingTag() as Serializable?)
                setResult(resultCode, intent)
                // super.finish is used because the overridden finish would only hand control back
                // to the presenter.
                super.finish()
                overridePendingTransition(0, R.anim.fade_out_short)
            }.start()
    }

    fun notifyViewOfDisplayMonthRowText() {
        SLViewUtils.notifyViewOfDisplayMonthRowText(adapter.viewHolderMap)
    }
    fun notifyViewOfHideMonthRowText() {
        SLViewUtils.notifyViewOfHideMonthRowText(adapter.viewHolderMap)
    }

    /**
     * Every finish call, including default back handling, goes to the presenter instead of
     * closing. Only notifyViewFinish really closes the screen.
     */
    override fun finish() {
        manualStartPeriodPresenter.notifyPresenterOfFinish()
    }

    fun notifyViewSetPeriodButtonText(isStart: Boolean, text: String) {
        // The tag is what notifyViewGetPeriodIsStartingTag and the finish result later read back.
        findViewById<TextView>(com.cg.android.R.id.startPeriodTextView).tag = isStart
        findViewById<TextView>(com.cg.android.R.id.startPeriodTextView).text = text
    }
    fun notifyViewGetPeriodIsStartingTag() : Boolean? { return findViewById<TextView>(com.cg.android.R.id.startPeriodTextView).tag as? Boolean }

    fun notifyViewOfPositionChangeInCalendarRecycler(index: Int) {
        // Because this is posted, it runs after any list update posted earlier by
        // notifyViewOfCalendarAdapterListUpdate, since posts run in order.
        findViewById<RecyclerView>(com.cg.android.R.id.manualPeriodRecyclerView).post{ centeredLinearLayoutManager.scrollToPositionWithOffset(index,0) }
    }
    override fun notifyListenerOfCalendarItemHeightRequest(): Int {
        // Five week rows fill the list's height; for example, a 1000 px list gives 200 px rows.
        // The height is 0 before the first layout.
        return findViewById<RecyclerView>(com.cg.android.R.id.manualPeriodRecyclerView).height / 5
    }

    override fun notifyListenerOfCalendarItemClick(calendarModelWeekList: List<CalendarModelWeek>, selectedModel: CalendarModelDay) {
        // A copy is passed so that the presenter's changes don't alter the adapter's list.
        manualStartPeriodPresenter.notifyPresenterCalendarItemClick(calendarModelWeekList.toMutableList(), selectedModel)
    }

    fun notifyViewRetrieveCalendarList() : List<CalendarModelWeek> { return adapter.calendarModelWeekList }

    /**
     * This property is set during construction, before onCreate, so it is non-null when
     * setupRecycler registers it.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // 0 and 1 are RecyclerView's idle and dragging states; the settling state is ignored.
            if(newState == 0) { manualStartPeriodPresenter.notifyPresenterOfPeriodCalendarScrollStateIdle() }
            else if (newState == 1) { manualStartPeriodPresenter.notifyPresenterOfPeriodCalendarScrollStateDragging() }
        }
    }
}
