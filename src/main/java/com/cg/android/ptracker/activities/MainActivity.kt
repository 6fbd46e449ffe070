package com.cg.android.ptracker.activities

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.cg.android.R
import com.cg.android.ptracker.CustomLinearLayoutManager
import com.cg.android.ptracker.adapters.MainRecyclerAdapter
import com.cg.android.ptracker.adapters.TopPanelPagerAdapter
import com.cg.android.ptracker.interfaces.CenterTouchSystemListener
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.presenter.MainPresenter
import com.cg.android.ptracker.presenter.MainTopPresenter
import com.cg.android.ptracker.setTouchDelegate
import com.cg.android.ptracker.utils.NoSwipeViewPager
import com.cg.android.ptracker.utils.PeriodLogRecyclerView
import com.cg.android.ptracker.utils.SLViewUtils
import com.sothree.slidinguppanel.ScrollableViewHelper
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.util.Date

/**
 * Request and result codes are matched by value when results return, so codes in the same group
 * must stay distinct.
 */
const val MOODS_RESULT_CODE = 3
const val SYMPTOMS_RESULT_CODE = 4
const val MEDICATION_RESULT_CODE = 2
const val TOP_PANEL_STATE_INTENT_KEY = "TOP_PANEL_STATE_INTENT_KEY"
const val PERIOD_START_REQ_CODE = 4321
const val QUICK_SETTINGS_REQ_CODE = 1122
const val CALENDAR_REQ_CODE = 6
const val SETTINGS_REQ_CODE = 1234
const val WEATHER_PERMISSION_RESULT_CODE = 5

class MainActivity : AppCompatActivity() {

    private fun setupTopPanelTouchDelegate() {
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).setDragView(findViewById<ConstraintLayout>(R.id.topPanelStatusLayout))
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).scrollableView = findViewById<NoSwipeViewPager>(R.id.topPanelViewPager)
        // The panel consults this helper rather than its default, so the pager's page decides when
        // a drag moves the panel.
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).scrollableViewHelper = scrollableViewHelper
        //Extend the touch area of the status layout once the panel is laid out
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).post {
            // Posted so it runs after layout. The safe call skips it if the view is gone by then.
            findViewById<ConstraintLayout>(R.id.topPanelStatusLayout)?.setTouchDelegate(left = 0, top = 0, right = 0, bottom = resources.getDimension(com.cg.android.ptracker.R.dimen.neg_dimen_100).toInt())
        }
    }

    lateinit var mainPresenter: MainPresenter
    lateinit var mainTopPresenter: MainTopPresenter

    var savedDate: Date? = null
    var backgroundDrawableList: MutableList<Drawable> = ArrayList()
    var backgroundBlurDrawableList: MutableList<Drawable> = ArrayList()
    var outterScrollPosition: Float = 0f
    var outterScrollPosition1: Float = 0f
    var useOutterScroll: Boolean = false
    var topSheetPanelHeightInPixels: Int = 0
    var topSheetYOffset: Float = 0f
    var tempPhotoUri: Uri? = null
    var userSetting: UserSetting = UserSetting()
    var randomPhrasesStringArray: Array<String> = arrayOf("")
    var isBottomPanelExpanded: Boolean = false
    var isTopPanelExpanded: Boolean = false
    var isTopPanelCollapsed: Boolean = false
    var isTopPanelHidden: Boolean = false
    var expandedModuleHeight: Int = 1
    var bottomPanelShouldBeExpanded: Boolean = false
    var translationAmountForModules: Float = 0f
    var hasStatusBarBeenCalculated: Boolean = false
    var returnedFromManualStartPeriodActivity: Boolean = false
    var thoughtsOfDayText: String = ""
    var customTypeface: Typeface? = null
    /**
     * Handler() binds to the looper of the thread that builds the activity, here the main thread.
     */
    val mainHandler: Handler = Handler()
    private var topPanelPagerAdapter: TopPanelPagerAdapter? = null

    private val scrollableViewHelper: ScrollableViewHelper = object : ScrollableViewHelper() {
        // Only zero versus a positive value matters to the panel: positive lets the list take the
        // drag, zero lets the panel move. The 10 is not a distance.
        override fun getScrollableViewScrollPosition(scrollableView: View?, isSlidingUp: Boolean): Int {
            val currentPage: Int = findViewById<NoSwipeViewPager>(R.id.topPanelViewPager).currentItem
            // Pages are looked up by child index, so this falls back to the library default when
            // the page or its list is not attached.
            val page: View? = findViewById<NoSwipeViewPager>(R.id.topPanelViewPager).getChildAt(currentPage)
            val periodLogRv: PeriodLogRecyclerView? = page?.findViewById(R.id.topPanelRecyclerView)
            return if (periodLogRv != null)
                {
                // Only downward room is checked, whatever the slide direction, so the panel drags
                // only once the list is at its bottom or off-screen.
                if (periodLogRv.canScrollVertically(1))
                    10
                else
                    0
            }
            else
            {
                //Else return the super
                super.getScrollableViewScrollPosition(scrollableView, isSlidingUp)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both presenters must exist before the presenter's onCreate hook runs, since it calls
        // back into this activity.
        mainPresenter = MainPresenter(mainActivity = this)
        mainTopPresenter = MainTopPresenter(mainActivity = this)
        mainPresenter.notifyPresenterOfOnCreate()
    }

    override fun onResume() {
        super.onResume()
        // The top presenter is told first, then the main one.
        mainTopPresenter.notifyPresenterOnResume()
        mainPresenter.notifyPresenterOfOnResume()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mainPresenter.notifyPresenterOfOnConfigurationChanged(newConfig = newConfig)
    }

    override fun onPause() {
        super.onPause()
        mainPresenter.notifyPresenterOfOnPause()
    }

    lateinit var mainRecyclerAdapter: MainRecyclerAdapter
    lateinit var mainLinearLayoutManager: CustomLinearLayoutManager

    /**
     * Each gesture phase goes straight to the presenter. No touch state is kept here.
     */
    private val centerTouchSystemListener = object : CenterTouchSystemListener {
        override fun onDownEvent(motionEvent: MotionEvent) {
            mainPresenter.notifyPresenterOfCenterDownEvent(motionEvent = motionEvent)
        }
        override fun onInitialVerticalMoveEventGoingDown(motionEvent: MotionEvent) {
            mainPresenter.notifyPresenterOfCenterInitialVerticalMoveEventGoingDown(motionEvent = motionEvent)
        }
        override fun onVerticalMoveEventGoingDown(motionEvent: MotionEvent) {
            mainPresenter.notifyPresenterOfCenterVerticalMoveEventGoingDown(motionEvent = motionEvent)
        }
        override fun onUpEventGoingDown(motionEvent: MotionEvent) {
            mainPresenter.notifyPresenterOfCenterUpEventGoingDown(motionEvent = motionEvent)
        }
        override fun onInitialVerticalMoveEventGoingUp(motionEvent: MotionEvent) {
            mainPresenter.notifyPresenterOfCenterInitialVerticalMoveEventGoingUp(motionEvent = motionEvent)
        }


        override fun onCancelEventGoingUp(motionEvent: MotionEvent) {
            mainPresenter.notifyPresenterOfCenterCancelEventGoingUp(motionEvent = motionEvent)
        }

        override fun onCancelEventGoingDown(motionEvent: MotionEvent) {
            mainPresenter.notifyPresenterOfCenterCancelEventGoingDown(motionEvent = motionEvent)
        }

        override fun onVerticalMoveEventGoingUp(motionEvent: MotionEvent) {
            mainPresenter.notifyPresenterOfCenterVerticalMoveEventGoingUp(motionEvent = motionEvent)
        }

        override fun onUpEventGoingUp(motionEvent: MotionEvent) {
            mainPresenter.notifyPresenterOfCenterUpEventGoingUp(motionEvent = motionEvent)
        }

        override fun onInitialHorizontalMoveEvent(motionEvent: MotionEvent) {
            mainPresenter.notifyPresenterOfCenterInitialHorizontalMoveEvent(motionEvent = motionEvent)
        }

        override fun onHorizontalMoveEvent(motionEvent: MotionEvent) {
            mainPresenter.notifyPresenterOfCenterHorizontalMoveEvent(motionEvent = motionEvent)
        }
    }

    fun notifyViewToStartGraphActivity() {
        startActivity(Intent(this, GraphActivity::class.java))
    }

    /**
     * setTheme only affects views inflated later, so this must come before setContentView in
     * notifyViewToContinueOnCreate.
     */
    fun notifyViewSetTheme(themeId: Int) {
        setTheme(themeId)
    }

    fun notifyViewToContinueOnCreate() {
        // Every setup step below uses findViewById, so the layout must be inflated first.
        setContentView(com.cg.android.ptracker.R.layout.activity_main)

        //Set the activity to fullscreen before doing any inits.
        SLViewUtils.setToFullscreenIfPossible(mActivity = this)

        // The setup steps run in this order, with the touch delegate after the top sheet values
        // and before the listeners.
        setupRecycler()
        setupTopSheetValues()
        setupTopPanelTouchDelegate()
        setupListeners()
        setupToolbar()
        setupViewPager()

        // createFromAsset throws if the font file is missing from assets, which would abort
        // startup.
        val typeface = Typeface.createFromAsset(assets, "fonts/Raleway-SemiBold.ttf")
        findViewById<TextView>(R.id.startEndTextView).typeface = typeface
    }

}
