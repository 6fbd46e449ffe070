/*
 * Runs the main screen: a horizontal RecyclerView that snaps one MainDayModel page at a time, a
 * SlidingUpPanelLayout top panel holding a ViewPager, and modules on each page that expand and
 * collapse with animators. Lifecycle callbacks, touch phases from the centre layout, menu clicks,
 * activity results and permission results are passed to MainPresenter or MainTopPresenter, and the
 * presenters call back into the notifyView methods to change views. onCreate only builds the two
 * presenters; the layout is inflated and wired in notifyViewToContinueOnCreate, so views exist
 * only after that call. Most page-level methods act on the holder from findCurrentViewHolder, keep
 * each module's expanded flag on the matching MainDayModel, and build their animations with the
 * private generate helpers. The companion object holds lookup collections shared by every instance
 * and a one-shot preloaded day list that setupRecycler consumes and clears.
 */
package com.cg.android.ptracker.activities

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.util.Property
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.CustomConstraintLayout
import com.cg.android.ptracker.CustomLinearLayoutManager
import com.cg.android.ptracker.CustomRecyclerView
import com.cg.android.ptracker.R
import com.cg.android.ptracker.adapters.MainRecyclerAdapter
import com.cg.android.ptracker.adapters.TopPanelPagerAdapter
import com.cg.android.ptracker.dpToPixels
import com.cg.android.ptracker.interfaces.CenterTouchSystemListener
import com.cg.android.ptracker.managers.PermissionManager
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.DailyEntryWeather
import com.cg.android.ptracker.model.Medication
import com.cg.android.ptracker.model.ModuleOrdering
import com.cg.android.ptracker.model.Mood
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model.SymptomLevel
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.CalendarItemMonthFertilityModel
import com.cg.android.ptracker.model2.DailyEntryItemInterface
import com.cg.android.ptracker.model2.DailyMood
import com.cg.android.ptracker.model2.MainDayModel
import com.cg.android.ptracker.model2.PastPeriodListModel
import com.cg.android.ptracker.model2.SuperSymptomModel
import com.cg.android.ptracker.presenter.MainPresenter
import com.cg.android.ptracker.presenter.MainTopPresenter
import com.cg.android.ptracker.setTouchDelegate
import com.cg.android.ptracker.utils.DragShadowChildOfViewBuilder
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.FittedBottomSheetDialog
import com.cg.android.ptracker.utils.NoSwipeViewPager
import com.cg.android.ptracker.utils.PeriodLogRecyclerView
import com.cg.android.ptracker.utils.SLViewUtils
import com.google.android.material.appbar.AppBarLayout
import com.sothree.slidinguppanel.ScrollableViewHelper
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.util.Date

/**
 * Request code for MoodsActivity. The same value appears as the literal 3 in
 * notifyViewToStartMoodsActivity and onActivityResult, so changing only this constant would
 * separate the launch from its result branch.
 */
const val MOODS_RESULT_CODE = 3
/**
 * Request code for SymptomsActivity. The value is written as the literal 4 in
 * notifyViewToStartSymptomsActivity and in onActivityResult.
 */
const val SYMPTOMS_RESULT_CODE = 4
/**
 * Request code for MedicationActivity. The value is written as the literal 2 in
 * notifyViewToStartMedicationActivity and in onActivityResult.
 */
const val MEDICATION_RESULT_CODE = 2
/**
 * Intent extra key for the top panel state ordinal. Its text is repeated as a literal in
 * setupTopSheetState, which reads it, and in notifyViewRestartActivityForThemeChange, which writes
 * it.
 */
const val TOP_PANEL_STATE_INTENT_KEY = "TOP_PANEL_STATE_INTENT_KEY"
/**
 * Request code for ManualStartPeriodActivity. It matches the literal 4321 used in
 * startManualPeriodActivity and onActivityResult.
 */
const val PERIOD_START_REQ_CODE = 4321
/**
 * Request code for QuickSettingsActivity. It matches the literal 1122 used when the activity is
 * launched and when its result is handled.
 */
const val QUICK_SETTINGS_REQ_CODE = 1122
/**
 * Request code shared by both startCalendarActivity overloads. It matches the literal 6 checked in
 * onActivityResult.
 */
const val CALENDAR_REQ_CODE = 6
/**
 * Request code for SettingsActivity. A RESULT_OK for it restarts this activity.
 */
const val SETTINGS_REQ_CODE = 1234
/**
 * Permission request code for weather location. onRequestPermissionsResult checks the literal 5
 * and looks only at the first grant result.
 */
const val WEATHER_PERMISSION_RESULT_CODE = 5

/**
 * This screen shows a horizontal, paged list of day models under a sliding top panel, and passes
 * user events and results to the presenters.
 *
 * Each notifyViewTo method that uses findCurrentViewHolder does nothing when it returns null.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Makes the status layout the panel's drag handle and the top ViewPager its scrollable child.
     * It also installs scrollableViewHelper, so the panel asks the current page's list whether it
     * can still scroll before it takes a drag.
     */
    private fun setupTopPanelTouchDelegate() {
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).setDragView(findViewById<ConstraintLayout>(R.id.topPanelStatusLayout))
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).setScrollableView(findViewById<NoSwipeViewPager>(R.id.topPanelViewPager))
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).setScrollableViewHelper(scrollableViewHelper)
        //Extend the touch area of the status layout once the panel is laid out
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).post {
            findViewById<ConstraintLayout>(R.id.topPanelStatusLayout)?.setTouchDelegate(left = 0, top = 0, right = 0, bottom = resources.getDimension(com.cg.android.ptracker.R.dimen.neg_dimen_100).toInt())
        }
    }

    /**
     * Created in onCreate before any call into the presenter. Reading it before that point throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainPresenter: MainPresenter

    var savedDate: Date? = null
    var backgroundDrawableList: MutableList<Drawable> = ArrayList()
    var backgroundBlurDrawableList: MutableList<Drawable> = ArrayList()
    var outterScrollPosition: Float = 0f
    var outterScrollPosition1: Float = 0f
    var useOutterScroll: Boolean = false
    /**
     * Pixel height of the top panel status area. It is filled in setupTopSheetValues and used as
     * the base frosted image height in notifyViewToUpdateTopPanelBgImageViews.
     */
    var topSheetPanelHeightInPixels: Int = 0
    /**
     * Holds the negated y of topPanelConstraintLayout, captured in a posted block after layout. It
     * is 0 until that block runs.
     */
    var topSheetYOffset: Float = 0f
    /**
     * This Uri is what reaches the presenter when the camera request returns RESULT_OK. Nothing in
     * this class assigns it, so it is null unless other code set it.
     */
    var tempPhotoUri: Uri? = null
    var userSetting: UserSetting = UserSetting()
    var randomPhrasesStringArray: Array<String> = arrayOf("")
    var isBottomPanelExpanded: Boolean = false
    var isTopPanelExpanded: Boolean = false
    var isTopPanelCollapsed: Boolean = false
    var isTopPanelHidden: Boolean = false
    /**
     * One-shot flag. notifyViewToExpandBottomPanelIfFlagIsSet reads it and clears it.
     */
    var bottomPanelShouldBeExpanded: Boolean = false
    /**
     * Distance the modules are pulled up over the summary. It is subtracted in
     * getScrollOffsetAmount and in notifyViewToAdjustNestedScrollPositionIfNeeded.
     */
    var translationAmountForModules: Float = 0f
    var hasStatusBarBeenCalculated: Boolean = false
    var returnedFromManualStartPeriodActivity: Boolean = false
    var thoughtsOfDayText: String = ""
    /**
     * Set through notifyViewOfCustomTypeface and null until then.
     */
    var customTypeface: Typeface? = null
    /**
     * Handler() with no arguments binds to the looper of the thread that constructs the activity,
     * which is the main thread, so posted work runs on the UI thread.
     */
    val mainHandler: Handler = Handler()

    /**
     * Tells the sliding panel whether the top page's period list is still away from its scroll
     * edge. The page is found by using the ViewPager's current item as a child index and then
     * looking for topPanelRecyclerView inside it. The helper returns 10 while that list can still
     * scroll toward its end (canScrollVertically(1)) and 0 once it cannot. Pages without that list
     * fall back to the library's default answer.
     */
    private val scrollableViewHelper: ScrollableViewHelper = object : ScrollableViewHelper() {
        override fun getScrollableViewScrollPosition(scrollableView: View?, isSlidingUp: Boolean): Int {
            val currentPage: Int = findViewById<NoSwipeViewPager>(R.id.topPanelViewPager).currentItem
            val page: View? = findViewById<NoSwipeViewPager>(R.id.topPanelViewPager).getChildAt(currentPage)
            val periodLogRv: PeriodLogRecyclerView? = page?.findViewById(R.id.topPanelRecyclerView)
            return if (periodLogRv != null)
                {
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

    /**
     * Both presenters are created before notifyPresenterOfOnCreate, so any call back into this
     * activity during that call finds them initialised. setContentView is not called here; it is
     * called in notifyViewToContinueOnCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainPresenter = MainPresenter(mainActivity = this)
        mainTopPresenter = MainTopPresenter(mainActivity = this)
        mainPresenter.notifyPresenterOfOnCreate()
    }

    /**
     * The top presenter hears about resume before the main presenter.
     */
    override fun onResume() {
        super.onResume()
        mainTopPresenter.notifyPresenterOnResume()
        mainPresenter.notifyPresenterOfOnResume()
    }

    /**
     * Configuration changes are handled by MainPresenter rather than by recreating the activity.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mainPresenter.notifyPresenterOfOnConfigurationChanged(newConfig = newConfig)
    }

    override fun onPause() {
        super.onPause()
        mainPresenter.notifyPresenterOfOnPause()
    }

    /**
     * Horizontal, non-reversed layout manager built in setupRecycler. findCurrentViewHolder,
     * getMainRecyclerDisplayPostion and setOutsideScrollEnabled read it, so they throw if called
     * before setupRecycler.
     */
    lateinit var mainLinearLayoutManager: CustomLinearLayoutManager

    /**
     * Passes each gesture phase from centerCustomConstraintLayout (attached in setupListeners) to
     * the MainPresenter method of the same name, with the same MotionEvent. The listener interface
     * defines the split into down, initial move, move, up and cancel for each vertical direction,
     * plus horizontal moves. This object makes no decisions itself.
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

    /**
     * Starts the graph screen with no request code, so nothing comes back through
     * onActivityResult.
     */
    fun notifyViewToStartGraphActivity() {
        startActivity(Intent(this, GraphActivity::class.java))
    }

    /**
     * setTheme only affects views inflated afterwards, so this must run before
     * notifyViewToContinueOnCreate calls setContentView.
     */
    fun notifyViewSetTheme(themeId: Int) {
        setTheme(themeId)
    }

    /**
     * Inflates the layout and wires it up. Every setup step uses findViewById, so all of them must
     * follow setContentView. setupRecycler runs first so that mainLinearLayoutManager and
     * mainRecyclerAdapter are initialised before any presenter callback reaches
     * findCurrentViewHolder.
     */
    fun notifyViewToContinueOnCreate() {
        setContentView(com.cg.android.ptracker.R.layout.activity_main)

        //Set the activity to fullscreen before doing any inits.
        SLViewUtils.setToFullscreenIfPossible(activity = this)

        setupRecycler()
        setupTopSheetValues()
        setupTopPanelTouchDelegate()
        setupListeners()
        setupToolbar()
        setupViewPager()

        // Loads a font file from the app's assets; createFromAsset throws if the file is missing.
        // Here only the start/end label gets this typeface.
        val typeface = Typeface.createFromAsset(assets, "fonts/Raleway-SemiBold.ttf")
        findViewById<TextView>(R.id.startEndTextView).typeface = typeface
    }

    /**
     * Reads panel sizes from resources. panelHeight is the collapsed height the library keeps on
     * screen: top_panel_height minus top_panel_status_margin_top, for example 300 px - 24 px = 276
     * px.
     */
    private fun setupTopSheetValues() {
        topSheetPanelHeightInPixels = resources.getDimension(com.cg.android.ptracker.R.dimen.top_panel_status_height).toInt()
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelHeight = resources.getDimension(com.cg.android.ptracker.R.dimen.top_panel_height).toInt() - resources.getDimension(com.cg.android.ptracker.R.dimen.top_panel_status_margin_top).toInt()
        // Posted so that y is read after layout. Until then topSheetYOffset stays 0, so an earlier
        // call to notifyViewToUpdateTopPanelBgImageViews uses 0 for it.
        findViewById<ConstraintLayout>(R.id.topPanelConstraintLayout).post {
            this@MainActivity.topSheetYOffset =
                (findViewById<ConstraintLayout>(R.id.topPanelConstraintLayout).y.times(-1))
        }

        // Window insets are passed to the top presenter and returned unchanged, so normal inset
        // dispatch to the children continues.
        findViewById<ConstraintLayout>(R.id.topPanelConstraintLayout).setOnApplyWindowInsetsListener { _, insets ->
            mainTopPresenter.notifyViewTopPannelInsetsEvent(insets)
            insets
        }
        // The one-time state restore is registered last, after the panel height is set.
        setupTopSheetState()
    }

    /**
     * Restores the top panel state from the launching intent on the first global layout only. The
     * listener removes itself at the end of that first callback.
     */
    private fun setupTopSheetState(){
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The extra holds a PanelState ordinal written by
                // notifyViewRestartActivityForThemeChange. A missing extra defaults to COLLAPSED,
                // and a number that matches no state also ends in COLLAPSED.
                val panelState = intent.getIntExtra("TOP_PANEL_STATE_INTENT_KEY", SlidingUpPanelLayout.PanelState.COLLAPSED.ordinal)
                findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState = if(panelState ==  SlidingUpPanelLayout.PanelState.EXPANDED.ordinal) {
                    // For EXPANDED the presenter is told directly about the expanded state and a
                    // slide offset of 1 with the panel's current y, before the state is assigned.
                    mainTopPresenter.notifyPresenterOfTopSheetStateExpanded()
                    mainTopPresenter.notifyPresenterOfTopSheetSlide(1f, findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).y)
                    SlidingUpPanelLayout.PanelState.EXPANDED
                } else if(panelState == SlidingUpPanelLayout.PanelState.COLLAPSED.ordinal){
                    SlidingUpPanelLayout.PanelState.COLLAPSED
                } else if(panelState == SlidingUpPanelLayout.PanelState.ANCHORED.ordinal){
                    SlidingUpPanelLayout.PanelState.ANCHORED
                } else if(panelState == SlidingUpPanelLayout.PanelState.HIDDEN.ordinal) {
                    SlidingUpPanelLayout.PanelState.HIDDEN
                } else if(panelState == SlidingUpPanelLayout.PanelState.DRAGGING.ordinal) {
                    SlidingUpPanelLayout.PanelState.DRAGGING
                } else {
                    SlidingUpPanelLayout.PanelState.COLLAPSED
                }

                // Removing the listener inside its own callback stops later layout passes from
                // applying the stored state again.
                findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    fun getScrollableViewHelper(): ScrollableViewHelper {
        return scrollableViewHelper
    }

    /**
     * Builds the horizontal pager list: a CustomLinearLayoutManager, a MainRecyclerAdapter bound
     * to this activity, page snapping and a touch relay to the presenter.
     */
    private fun setupRecycler(){
        mainLinearLayoutManager = CustomLinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)

        mainRecyclerAdapter = MainRecyclerAdapter(this)
        // onChanged fires only for notifyDataSetChanged. Range notifications go to other observer
        // callbacks, so inserts from updateDayModelListDataAtPosition do not reach the presenter
        // through this path.
        mainRecyclerAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                mainPresenter.notifyPresenterOfRecyclerOnChanged()
            }
        })
        //One-time preloading of the adapter's data
        val preloadedMainDayModel = singleUsePreloadedMainDayModel
        // A preloaded list is installed once, and all three companion fields are cleared. A later
        // activity instance therefore starts without it unless the fields are set again.
        if(preloadedMainDayModel != null) {
            // No notify call is needed because the adapter is not yet attached to the
            // RecyclerView.
            mainRecyclerAdapter.mainDayModelList = preloadedMainDayModel
            singleUsePreloadedLoadDate = null
            singleUsePreloadedMainDayModel = null
            singleUsePreloadedScrollToPosition = null
        }
        findViewById<CustomRecyclerView>(R.id.mainRecyclerView).layoutManager = mainLinearLayoutManager
        // The adapter is set after the layout manager. The line that follows turns off change
        // animations, so notifyItemChanged and notifyItemRangeChanged rebind a page in place
        // instead of cross-fading an old and a new copy.
        findViewById<CustomRecyclerView>(R.id.mainRecyclerView).adapter = mainRecyclerAdapter
        (findViewById<CustomRecyclerView>(R.id.mainRecyclerView).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        // PagerSnapHelper makes drags and flings settle on a single page. findCurrentViewHolder
        // relies on this when it takes the first visible item as the current page.
        PagerSnapHelper().attachToRecyclerView(findViewById<CustomRecyclerView>(R.id.mainRecyclerView))

        // The listener always returns false, so the RecyclerView still handles every event after
        // the presenter has seen it.
        findViewById<CustomRecyclerView>(R.id.mainRecyclerView).setOnTouchListener { view, motionEvent ->
            mainPresenter.notifyPresenterOfRecyclerOnTouch(motionEvent, findViewById<CustomRecyclerView>(R.id.mainRecyclerView))
            false
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when no
     * such resource exists, and the height is then 0.
     */
    fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    /**
     * Swaps in the whole list and redraws it without moving the scroll position. Unlike the update
     * methods below, it runs immediately rather than in a posted block.
     */
    fun displayMainDailyModelList(mainDailyModelList: List<MainDayModel>) {
        mainRecyclerAdapter.mainDayModelList = mainDailyModelList
        mainRecyclerAdapter.notifyDataSetChanged()
    }

    /**
     * Dispatches on request code, and every branch requires RESULT_OK, so a cancelled child
     * activity changes nothing. The numeric codes are the literals used when the matching
     * activities are started in this class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera results carry no Uri in data; the value sent to the presenter is tempPhotoUri.
        if(requestCode == PermissionManager.REQUEST_CODE_FOR_CAMERA && Activity.RESULT_OK == resultCode) {
            mainPresenter.notifyPresenterOfPhotoReceived(tempPhotoUri)
        } else if(requestCode == PermissionManager.REQUEST_CODE_FOR_GALLERY && Activity.RESULT_OK == resultCode) {
            // Gallery picks report the chosen image in data.data. A missing intent or a missing
            // Uri is ignored.
            val selectedImage: Uri? = if(data != null) {
                data.data
            } else {
                null
            }
            if(selectedImage != null) {
                mainPresenter.notifyPresenterOfPhotoReceived(selectedImage)
            }
        } else if(requestCode == 2 && Activity.RESULT_OK == resultCode) {
            // The presenter hook runs only when the child set MEDICATION_NOT_EMPTY to true. A
            // false or absent extra, or a null intent, is ignored.
            if(data?.getBooleanExtra("MEDICATION_NOT_EMPTY", false) == true) {
                mainPresenter.notifyPresenterNonEmptyMedicationResult()
            }

        } else if(requestCode == 3 && Activity.RESULT_OK == resultCode) {
            // Same rule as the medication branch, using the MOODS_NOT_EMPTY extra.
            if(data?.getBooleanExtra("MOODS_NOT_EMPTY", false) == true) {
                mainPresenter.notifyPresenterNonEmptyMoodsResult()
            }
        } else if(requestCode == 4 && Activity.RESULT_OK == resultCode) {
            // Symptoms results are forwarded without looking at the returned intent.
            mainPresenter.notifyPresenterOfSymptomsActivityResult()
        } else if(requestCode == 1234 && Activity.RESULT_OK == resultCode){
            //Apply the app color theme change
            notifyViewRestartActivityForThemeChange()
        } else if(requestCode == 1122 && Activity.RESULT_OK == resultCode){
            // If quick settings returns a Date under DATE, the app jumps to that day. Any other
            // result, including no intent at all, restarts the activity through
            // notifyViewRestartActivityForThemeChange.
            val date = if(data != null) {
                data.getSerializableExtra("DATE")
            } else {
                null
            }

            if(date is Date) {
                mainPresenter.notifyPresenterOfDirectDateSelection(date)
            } else {
                notifyViewRestartActivityForThemeChange()
            }
         } else if(requestCode == 4321 && Activity.RESULT_OK == resultCode) {
            // Passes RESULT_KEY through. If data is present but the extra is missing, the value is
            // true. If there is no data at all, it is false.
            mainTopPresenter.notifyPresenterOfManualStartPeriodActivityResultOk(
                    data?.getBooleanExtra("RESULT_KEY", true) ?: false
            )
        } else if(requestCode == 6 && Activity.RESULT_OK == resultCode) {
                // Only a Date under DATE has an effect. Unlike the quick settings branch, any
                // other result does nothing.
                val date = if(data != null) {
                    data.getSerializableExtra("DATE")
                } else {
                    null
                }
                if(date is Date) {
                    mainPresenter.notifyPresenterOfDirectDateSelection(date)
                }
        }
    }

    /**
     * An empty grantResults means the request was interrupted and is ignored. The camera and
     * gallery actions are retried only when every requested permission was granted; the weather
     * request checks only the first entry.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(grantResults.isNotEmpty()) {
            val allPermissionGranted: Boolean = SLViewUtils.wasAllPermissionsGranted(grantResults)
            if(requestCode == PermissionManager.PERMISSION_REQUEST_CODE_CAMERA) {
                if(allPermissionGranted){
                    mainPresenter.notifyPresenterOfTakePhoto()
                }
            } else if(requestCode == PermissionManager.PERMISSION_REQUEST_CODE_READ_GALLERY) {
                if(allPermissionGranted){
                    mainPresenter.notifyPresenterOfChooseFromLibrary()
                }
            } else if(requestCode == 5) {
                if(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                    mainPresenter.notifyPresenterOfWeatherLocationPermissionApproved()
                }
            }
        }
    }

    /**
     * Sends the page index and the date as epoch milliseconds (a Long), with request code 6, so
     * the picked Date comes back through onActivityResult.
     */
    fun startCalendarActivity(index: Int, date: Date) {
            val i = Intent(this, CalendarActivity::class.java)
            i.putExtra("INDEX", index)
            i.putExtra("DATE", date.time)
            startActivityForResult(i, 6)
    }

    /**
     * Replaces the whole list and jumps to newScrollToPostion without animation. A null list does
     * nothing. The work is posted so it runs after the current message, and it is skipped if the
     * activity is finishing by then. The jump is range-checked: for a 30-item list, 0 through 29
     * scroll, while 30 or -1 only refresh.
     */
    fun updateDayModelListDataAndPosition(mainDayModelList: List<MainDayModel>?, newScrollToPostion: Int) {
        //Only update if mainDayModelList exist
        if (mainDayModelList != null) {
            //Making dataset changes and the onBindViewHolder() method call on the adapter to happen first
            //before updating the recycler view scroll position
            findViewById<CustomRecyclerView>(R.id.mainRecyclerView).post {
                if(!isFinishing) {
                    mainRecyclerAdapter.mainDayModelList = mainDayModelList
                    mainRecyclerAdapter.notifyDataSetChanged()
                    //Scroll only to a position inside the new dataset
                    if(newScrollToPostion >= 0 && newScrollToPostion < mainDayModelList.size){
                        findViewById<CustomRecyclerView>(R.id.mainRecyclerView).scrollToPosition(newScrollToPostion)
                    }
                }
            }
        }
    }

    /**
     * Posted behind any pending list updates, so the bottom panel expands on the page those
     * updates produced. The flag is cleared before expanding so the expansion happens once.
     */
    fun notifyViewToExpandBottomPanelIfFlagIsSet() {
        //Letting pending recycler view updates happen first
        //before expanding the bottom panel
        findViewById<CustomRecyclerView>(R.id.mainRecyclerView).post {
            if (!isFinishing && bottomPanelShouldBeExpanded) {
                bottomPanelShouldBeExpanded = false
                notifyViewToExpandBottomPanel()
            }
        }
    }

    /**
     * Grows the existing list in place, either appended (positionStart -1) or inserted at
     * positionStart, and reports the exact range inserted so existing pages keep their holders.
     * Nothing happens unless the adapter's list is an ArrayList. Example: 10 days plus 5 appended
     * gives notifyItemRangeInserted(10, 5); inserting 5 at 0 gives (0, 5) and moves the old days
     * to 5..14. A positionStart above the current size makes ArrayList.addAll throw
     * IndexOutOfBoundsException.
     */
    fun updateDayModelListDataAtPosition(mainDayModelListAddOn: List<MainDayModel>?, positionStart: Int) {
        //Only update if mainDayModelList exist
        if (mainDayModelListAddOn != null) {
            //Making dataset changes and the onBindViewHolder() method call on the adapter to happen first
            //before updating the recycler view scroll position
            findViewById<CustomRecyclerView>(R.id.mainRecyclerView).post {
                if(!isFinishing) {
                    val mainDayModelList = mainRecyclerAdapter.mainDayModelList
                    //Update mainRecyclerView dataset
                    if (mainDayModelList is ArrayList<MainDayModel>) {
                        if (positionStart == -1) {
                            val originalSize = mainDayModelList.size
                            mainDayModelList.addAll(mainDayModelListAddOn)
                            mainRecyclerAdapter.notifyItemRangeInserted(originalSize, mainDayModelListAddOn.size)
                        } else {
                            mainDayModelList.addAll(positionStart, mainDayModelListAddOn)
                            mainRecyclerAdapter.notifyItemRangeInserted(positionStart, mainDayModelListAddOn.size)
                        }
                    }
                }
            }
        }
    }

    /**
     * Index of the first fully visible page, or RecyclerView.NO_POSITION (-1) while a swipe leaves
     * no page fully visible.
     */
    fun getMainRecyclerDisplayPostion(): Int {
        return mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
    }

    /**
     * Jumps with no animation. scrollToPosition below animates through the pages in between
     * instead.
     */
    fun setPosition(postion: Int) {
        findViewById<CustomRecyclerView>(R.id.mainRecyclerView).scrollToPosition(postion)
    }

    fun scrollToPosition(postion: Int) {
        findViewById<CustomRecyclerView>(R.id.mainRecyclerView).smoothScrollToPosition(postion)
    }

    /**
     * Same posted replace-and-refresh as updateDayModelListDataAndPosition. The jump to
     * toScrollToPosition happens only when both positions lie inside the new list: with 20 items,
     * (3, 7) jumps to 7, while (3, 25) or (-1, 7) only refresh.
     */
    fun updateDayModelListDataAndScrollToPosition(mainDayModelList: List<MainDayModel>?, fromScrollToPosition: Int, toScrollToPosition: Int) {
        //Only update if mainDayModelList exist
        if (mainDayModelList != null) {
            //Making dataset changes and the onBindViewHolder() method call on the adapter to happen first
            //before updating the recycler view scroll position
            findViewById<CustomRecyclerView>(R.id.mainRecyclerView).post {
                if(!isFinishing) {
                    mainRecyclerAdapter.mainDayModelList = mainDayModelList
                    mainRecyclerAdapter.notifyDataSetChanged()
                    //Scroll only when both positions are inside the new dataset
                    if (fromScrollToPosition >= 0 && fromScrollToPosition < mainDayModelList.size
                            && toScrollToPosition >= 0 && toScrollToPosition < mainDayModelList.size) {
                            findViewById<CustomRecyclerView>(R.id.mainRecyclerView).scrollToPosition(toScrollToPosition)
                    }
                }
            }
        }
    }

    //
   //
  //REGION FOR COMMUNICATION TO PRESENTER
 //
//
    fun notifyViewOfBottomSheetState(isExpanded: Boolean) {
        // Acts only on the current page, and only if it has a valid adapter position. Every other
        // page is rebound through notifyViewOfMainAdapterItemChangeExcludingPosition; the current
        // page is changed directly and not rebound. Expanded hides the summary and enables touch
        // inside the nested scroll view; collapsed shows the summary and disables that touch.
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            if (viewHolderMainMonth.adapterPosition != RecyclerView.NO_POSITION) {
                notifyViewOfMainAdapterItemChangeExcludingPosition(viewHolderMainMonth.adapterPosition)
                //MUST CHANGE PIECES DIFFERENTLY
                if (isExpanded) {
                    viewHolderMainMonth.summaryModuleLayout.visibility = View.INVISIBLE
                    viewHolderMainMonth.nestedScrollView.setDisableAllTouchForCurrentLayout(false)
                } else {
                    viewHolderMainMonth.summaryModuleLayout.visibility = View.VISIBLE
                    viewHolderMainMonth.nestedScrollView.setDisableAllTouchForCurrentLayout(true)
                }
            }
        }
    }

    /**
     * Prepares the current page's summary for a slide, and does anything only when the summary is
     * not already VISIBLE. It then shows the summary with the weather icon at alpha 0 when
     * willExpand is true and at 1 otherwise. The weather icon is shown only if the day has a
     * weather object, except that an empty entry list always shows it and hides the summary list.
     * A non-empty list is pushed into the summary adapter and fully refreshed.
     */
    fun notifyViewToUpdateViewForSlideIfNeeded(willExpand: Boolean) {
        val viewHolderMainMonth = findCurrentViewHolder()
        val newAlphaValue: Float
        if (willExpand) {
            newAlphaValue = 0f
        } else {
            newAlphaValue = 1f
        }
        if (viewHolderMainMonth != null) {
            if (viewHolderMainMonth.adapterPosition != RecyclerView.NO_POSITION) {
                if(viewHolderMainMonth.summaryModuleLayout.visibility != View.VISIBLE){
                    viewHolderMainMonth.summaryModuleLayout.visibility = View.VISIBLE
                    val mainDayModel: MainDayModel = (mainRecyclerAdapter.mainDayModelList[viewHolderMainMonth.adapterPosition]) as MainDayModel
                    if (mainDayModel.dailyEntry.dailyEntryAndroidWeatherObject != null) {
                        viewHolderMainMonth.mainWeatherImageView.visibility = View.VISIBLE
                        viewHolderMainMonth.mainWeatherImageView.alpha = newAlphaValue
                    } else {
                        viewHolderMainMonth.mainWeatherImageView.visibility = View.INVISIBLE
                    }
                    val dailyEntryItemArrayList = mainDayModel.dailyEntryItemInterfaceList
                    if (dailyEntryItemArrayList.isEmpty()) {
                        viewHolderMainMonth.mainWeatherImageView.visibility = View.VISIBLE
                        viewHolderMainMonth.mainWeatherImageView.alpha = newAlphaValue
                        viewHolderMainMonth.mainSummaryRecyclerView.visibility = View.INVISIBLE
                    } else {
                        viewHolderMainMonth.mainSummaryEmptyText.visibility = View.INVISIBLE
                        viewHolderMainMonth.mainSummaryRecyclerView.visibility = View.VISIBLE
                        viewHolderMainMonth.mainWeatherImageView.alpha = newAlphaValue
                        //We must update this screen->
                        viewHolderMainMonth.mainSummaryRecyclerAdapter.dailyEntryItemInterfaceList = (
                            dailyEntryItemArrayList
                        )
                        viewHolderMainMonth.mainSummaryRecyclerAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    fun notifyViewOfCenterLayoutDragEnabled(isDragEnabled: Boolean) {
        findViewById<CustomConstraintLayout>(R.id.centerCustomConstraintLayout).isDragEnabled = (
            isDragEnabled
        )
    }

    /**
     * Animates a module being dropped from one slot into another on the page at adapterPosition,
     * then hands the holder back to the adapter. Nothing happens unless that page is attached, is
     * a ViewHolderMainMonth, and both modules are found by tag in moduleViewList.
     */
    fun notifyViewOfModuleSwapAnimation(adapterPosition: Int,
                                        fromModule: ModuleOrdering,
                                        toModule: ModuleOrdering) {
        val view = mainLinearLayoutManager.findViewByPosition(adapterPosition)
        if (view != null) {
            val recycler = findViewById<CustomRecyclerView>(R.id.mainRecyclerView)
            val viewHolder = recycler.getChildViewHolder(view)

            val moduleMargin =
                resources.getDimension(com.cg.android.ptracker.R.dimen.moduleMargin)

            if (viewHolder != null) {
                if (viewHolder is MainRecyclerAdapter.ViewHolderMainMonth) {

                    var fromPosition = 0
                    var fromView: View? = null

                    var toPosition = 0
                    var toView: View? = null

                    // Scans every module view and compares tags with the two ModuleOrdering
                    // values. If a tag appears twice, the last match wins; if fromModule equals
                    // toModule, both indices end up the same.
                    for (i in 0 until viewHolder.moduleViewList.size) {
                        val view2 = viewHolder.moduleViewList[i]
                        if (view2.tag != null) {
                            if (view2.tag == fromModule) {
                                fromPosition = i
                                fromView = view2
                            }
                        }
                        if (view2.tag != null) {
                            if (view2.tag == toModule) {
                                toPosition = i
                                toView = view2
                            }
                        }
                    }

                    if (fromView != null) {
                        if (toView != null) {
                            // The dragged module jumps straight to the target slot through its
                            // translation, and only its alpha is animated, from its current value
                            // to 1.
                            fromView.setTranslationY(toView.getY() - fromView.getY())

                            val animatorSet = AnimatorSet()
                            val animatorList: MutableList<Animator> = ArrayList()

                            val showAnimatorAfterSwitch = ObjectAnimator.ofFloat(
                                fromView,
                                View.ALPHA,
                                1F
                            )
                            animatorList.add(showAnimatorAfterSwitch)

                            // Moving down the list, the modules after the source up to and
                            // including the target slide up by the dragged module's height plus
                            // one moduleMargin. Example: from slot 1 to slot 3, with a 200 px
                            // module and a 16 px margin, slots 2 and 3 animate to translationY
                            // -216.
                            if (fromPosition < toPosition) {
                                //MOVE THOSE UP BY AMOUNT OF 'fromItemHeight'

                                val fromViewHolderHeight = fromView.height
                                val moveAmount = -1 * (fromViewHolderHeight + moduleMargin)

                                addAnimatorsFromViewHolderViewToAnimatorSetInclusive(
                                    fromPosition + 1,
                                    toPosition,
                                    viewHolder.moduleViewList,
                                    animatorList,
                                    moveAmount
                                )

                            } else if (fromPosition > toPosition) {
                                //MOVE THOSE DOWN BY AMOUNT OF 'fromItemHeight'
                                val fromViewHolderHeight = fromView.height
                                // Moving up the list, the modules from the target up to just
                                // before the source slide down by the same amount. For example,
                                // moving from slot 4 to slot 1 sends slots 1 to 3 to translationY
                                // +216.
                                val moveAmount = 1 * (fromViewHolderHeight + moduleMargin)

                                addAnimatorsFromViewHolderViewToAnimatorSetInclusive(
                                    toPosition,
                                    fromPosition - 1,
                                    viewHolder.moduleViewList,
                                    animatorList,
                                    moveAmount
                                )
                            }

                            // All translations and the fade run together with the default
                            // duration. When the positions are equal, only the fade is left.
                            animatorSet.playTogether(animatorList)
                            animatorSet.start()

                            // Adding the listener after start() only misses the start callback,
                            // which is empty here. The end callback also runs after a cancel,
                            // because Animator.cancel reports an end, so initPositionsOfModules is
                            // reached either way.
                            animatorSet.addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {}

                                override fun onAnimationEnd(animation: Animator) {
                                    mainRecyclerAdapter.initPositionsOfModules(viewHolder)
                                }

                                override fun onAnimationCancel(animation: Animator) {}

                                override fun onAnimationRepeat(animation: Animator) {}
                            })

                        }
                    }
                }
            }
        }
    }

    /**
     * Animates the list items from startAnimatePos to endAnimatePos, both ends included. If start is greater than
     * end, nothing is added.
     */
    private fun addAnimatorsFromViewHolderViewToAnimatorSetInclusive(startAnimatePos: Int, endAnimatePos: Int, list: List<View>, animatorList: MutableList<Animator>, moveAmount: Float) {
        // The code below is valid as 'startAnimatePos'
        // will ALWAYS be smaller than 'endAnimatePos'
        var i = startAnimatePos
        // Each view in the inclusive range gets its own TRANSLATION_Y animator. The animator runs
        // from the view's current translation to moveAmount, so a view that is already translated
        // ends at moveAmount instead of being moved by it twice.
        while (i <= endAnimatePos) {
            val toItemAnimatorOne = ObjectAnimator.ofFloat(
                list[i],
                View.TRANSLATION_Y,
                moveAmount
            )
            animatorList.add(toItemAnimatorOne)
            i++
        }
    }

    /**
     * Rebinds every page except adapterPosition, using up to two ranges. For 10 items and position
     * 4 it notifies (0, 4) and (5, 5). Position 0 notifies only (1, 9), position 9 only (0, 9),
     * and a one-item list notifies nothing.
     */
    fun notifyViewOfMainAdapterItemChangeExcludingPosition(adapterPosition: Int) {
        val itemCount = mainRecyclerAdapter.mainDayModelList.size
        if (adapterPosition > 0) {
            mainRecyclerAdapter.notifyItemRangeChanged(0, adapterPosition)
        }
        if (adapterPosition < itemCount - 1) {
            mainRecyclerAdapter.notifyItemRangeChanged(adapterPosition + 1, itemCount - adapterPosition - 1)
        }
    }

    /**
     * Hides the soft keyboard with the given view's window token, or with the focused view's token
     * when view is null. If there is no focused view or it has no token, nothing happens.
     */
    private fun hideKeyboard(view: View?) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } else {
            val v: View? = getCurrentFocus()
            if (v != null) {
                val cm: IBinder? = v.windowToken
                if (cm != null) {
                    imm.hideSoftInputFromWindow(cm, 0)
                }
            }
        }
    }

    /**
     * Shows a two-option bottom sheet and sends the choice for this dailyEntry to
     * getDeleteBottomSheetClickListener. The order of options must match the positions that
     * listener expects.
     */
    fun notifyViewToDisplayOptionBottomSheet(options: Array<String>, dailyEntry: DailyEntry) {
        val fittedBottomSheetDialog =
            FittedBottomSheetDialog(this)
        fittedBottomSheetDialog.show(
            options,
            null,
            getDeleteBottomSheetClickListener(
                dailyEntry
            )
        )
    }

    /**
     * Position 0 reports protected intimacy and position 1 unprotected intimacy for the captured
     * entry. Any other position is ignored.
     */
    private fun getDeleteBottomSheetClickListener(dailyEntry: DailyEntry): FittedBottomSheetDialog.FittedBottomSheetInterface {
        return object : FittedBottomSheetDialog.FittedBottomSheetInterface {
            override fun onClick(position: Int) {
                if (position == 0) {
                    mainPresenter.notifyPresenterOfProtectedIntimateClick(dailyEntry)
                }
                if (position == 1) {
                    mainPresenter.notifyPresenterOfUnprotectedIntimateClick(dailyEntry)
                }
            }
        }
    }

    /**
     * Uses request code 2. Only a result with MEDICATION_NOT_EMPTY set to true reaches the
     * presenter.
     */
    fun notifyViewToStartMedicationActivity(mustReturnToMedicationModuleIfPossible: Boolean) {
        val intent = Intent(this@MainActivity, MedicationActivity::class.java)
        intent.putExtra("MUST_RETURN_TO_MEDICATION_MODULE", mustReturnToMedicationModuleIfPossible)
        startActivityForResult(intent, 2)
    }

    /**
     * Uses request code 3. Only a result with MOODS_NOT_EMPTY set to true reaches the presenter.
     */
    fun notifyViewToStartMoodsActivity() {
        val intent = Intent(this@MainActivity, MoodsActivity::class.java)
        startActivityForResult(intent, 3)
    }

    /**
     * Uses request code 4 and passes the entry id. Every RESULT_OK is forwarded, whatever the
     * returned intent holds.
     */
    fun notifyViewToStartSymptomsActivity(dailyEntryID: String, mustReturnToSymptomsModuleIfPossible: Boolean) {
        val intent = Intent(this@MainActivity, SymptomsActivity::class.java)
        intent.putExtra("MUST_RETURN_TO_SYMPTOMS_MODULE", mustReturnToSymptomsModuleIfPossible)
        intent.putExtra("DAILY_ENTRY_ID", dailyEntryID)
        startActivityForResult(intent, 4)
    }

    ///
    /// HELPER METHODS FOR PRESENTER COMMUNICATION
    ///

    fun findCurrentViewHolder(): MainRecyclerAdapter.ViewHolderMainMonth? {
        // Treats the first visible page as the current one. With PagerSnapHelper one page normally
        // fills the list, but mid-swipe two are visible and the leftmost wins. Returns null when
        // nothing is laid out, when no holder is bound to that position yet (for example after a
        // data change, before the next layout), or when the holder is not a ViewHolderMainMonth.
        val firstVisibleItemPosition =
            mainLinearLayoutManager.findFirstVisibleItemPosition()
        if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
            val recycler = findViewById<CustomRecyclerView>(R.id.mainRecyclerView)
            val viewHolderForAdapterPosition: RecyclerView.ViewHolder? =
                recycler.findViewHolderForAdapterPosition(firstVisibleItemPosition)
            if (viewHolderForAdapterPosition is MainRecyclerAdapter.ViewHolderMainMonth) {
                return viewHolderForAdapterPosition
            } else {
                return null
            }
        } else{
            return null
        }
    }

    /**
     * NO_POSITION (-1) when there is no current holder. A holder's own adapterPosition can also be
     * NO_POSITION after notifyDataSetChanged and before the next layout.
     */
    fun notifyViewGetAdapterPosition(): Int {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            return viewHolderMainMonth.adapterPosition
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * Reads the holder's mPosition rather than adapterPosition and checks it against the list
     * size. It returns a new default DailyEntry() when there is no holder or the index is out of
     * range, so callers never get null.
     */
    fun notifyViewToGetCurrentDailyEntry(): DailyEntry {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {

            val mainDayModelListSize: Int = mainRecyclerAdapter.mainDayModelList.size

            if (viewHolderMainMonth.mPosition >= 0) {
                if (mainDayModelListSize > viewHolderMainMonth.mPosition) {
                    return (mainRecyclerAdapter.mainDayModelList[viewHolderMainMonth.mPosition] as MainDayModel).dailyEntry
                }
            }
            return DailyEntry()
        } else {
            return DailyEntry()
        }
    }

    /**
     * Null when there is no holder or its adapter position is NO_POSITION. Any other position
     * indexes the list directly.
     */
    fun notifyViewToGetCurrentMainDayModel(): MainDayModel? {
        val viewHolderMainMonth = findCurrentViewHolder()
        val adapterPosition: Int
        if (viewHolderMainMonth != null) {
            adapterPosition = viewHolderMainMonth.adapterPosition
        } else {
            adapterPosition = RecyclerView.NO_POSITION
        }
        if (viewHolderMainMonth != null) {
            if (adapterPosition != RecyclerView.NO_POSITION) {
                val mainDayModel =
                    mainRecyclerAdapter.mainDayModelList[adapterPosition] as MainDayModel
                return mainDayModel
            }
        }
        return null
    }

    /**
     * Sets the text and moves the cursor to the end of what the field actually holds, which can
     * differ from newText if the field filters its input.
     */
    fun notifyViewToSetTextAndSelectionOfWeightEditText(newText: String) {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            viewHolderMainMonth.weightEditText.setText(newText)
            viewHolderMainMonth.weightEditText.setSelection(viewHolderMainMonth.weightEditText.text.length)
        }
    }

    /**
     * Unlike the method above, the cursor position comes from the argument's length.
     */
    fun notifyViewToSetTextOfWeightEditText(text: String) {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            viewHolderMainMonth.weightEditText.setText(text)
            viewHolderMainMonth.weightEditText.setSelection(text.length)
        }
    }

    /**
     * Clears focus first, then hides the keyboard using the field's own window token.
     */
    fun notifyViewToClearWeightKeyboardFocus() {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            viewHolderMainMonth.weightEditText.clearFocus()
            hideKeyboard(viewHolderMainMonth.weightEditText)
        }
    }

    /**
     * Asks the module layout to take focus so no edit text keeps it, then hides the keyboard from
     * whatever view is focused. requestFocus only succeeds if moduleLayout is focusable.
     */
    fun notifyViewToClearGeneralKeyboardFocus() {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            viewHolderMainMonth.moduleLayout.requestFocus()
            hideKeyboard(null)
        }
    }

    /**
     * Moves focus to the description label, then hides the keyboard using the temperature field's
     * token.
     */
    fun notifyViewToClearTemperatureKeyboardFocus() {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            viewHolderMainMonth.temperatureDescriptionTextView.requestFocus()
            hideKeyboard(viewHolderMainMonth.temperatureEditText)
        }
    }

    /**
     * The cursor goes to the end of the text the field stores after setText.
     */
    fun notifyViewToSetTextAndSelectionOfTemperatureEditText(newText: String) {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            viewHolderMainMonth.temperatureEditText.setText(newText)
            viewHolderMainMonth.temperatureEditText.setSelection(
                viewHolderMainMonth.temperatureEditText.text.length
            )
        }
    }

    fun notifyViewToSetTextTemperatureEditText(newText: String) {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            viewHolderMainMonth.temperatureEditText.setText(newText)
            viewHolderMainMonth.temperatureEditText.setSelection(newText.length)
        }
    }

    /**
     * Switches paging mode and in-page mode together. true allows horizontal paging, marks the
     * nested scroll view's touches as disabled, and lets the bottom sheet take touches; false does
     * the reverse. Paging is toggled even when there is no current holder; the per-page parts are
     * then skipped.
     */
    fun setOutsideScrollEnabled(newValue: Boolean) {
        mainLinearLayoutManager.setHorizontalScrollEnabled(newValue)
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            viewHolderMainMonth.nestedScrollView.setDisableAllTouchForCurrentLayout(!newValue)
            viewHolderMainMonth.bottomSheetSlidingPanel.isTouchEnabled = newValue
        }
    }

    /**
     * Toggles only horizontal paging and leaves the current page's scroll view and bottom sheet
     * unchanged.
     */
    fun notifyViewSetHorizontalScrollingEnabled(isEnabled: Boolean){
        mainLinearLayoutManager.setHorizontalScrollEnabled(isEnabled)
    }

    /**
     * Writes the flag only when it differs from the current value.
     */
    fun setTopPanelIsTouchEnabled(isTouchEnabled: Boolean) {
        val slidingUpPanelLayout = findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel)
        if (slidingUpPanelLayout.isTouchEnabled != isTouchEnabled) {
            findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).setTouchEnabled(isTouchEnabled)
        }
    }

    /**
     * Injects a touch event into the top panel as if it had landed there. The event's coordinates
     * are used as given, so the caller must supply them relative to the panel.
     */
    fun notifyViewOfTopPanelDragViewTouchEvent(motionEvent: MotionEvent) {
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).dispatchTouchEvent(motionEvent)
    }

    fun notifyViewGiantWhitePanelTouchEvent(motionEvent: MotionEvent) {
        findViewById<View>(R.id.giantWhitePanelView).dispatchTouchEvent(motionEvent)
    }

    /**
     * Makes the large white view the panel's drag handle.
     * notifyViewSetTopPanelDragViewToStatusLayoutView restores the handle set in
     * setupTopPanelTouchDelegate.
     */
    fun notifyViewSetTopPanelDragViewToGiantWhiteView() {
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).setDragView(
            findViewById<View>(R.id.giantWhitePanelView)
        )
    }

    fun notifyViewSetTopPanelDragViewToStatusLayoutView() {
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).setDragView(
            findViewById<ConstraintLayout>(R.id.topPanelStatusLayout)
        )
    }

    fun notifyViewRetrieveTopPanelState(): SlidingUpPanelLayout.PanelState {
        return findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState
    }

    /**
     * Injects a touch event into the current page's bottom panel. Nothing happens without a
     * current holder.
     */
    fun notifyViewOfBottomPanelTouchEvent(motionEvent: MotionEvent) {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            viewHolderMainMonth.bottomSheetSlidingPanel.dispatchTouchEvent(motionEvent)
        }
    }

    /**
     * Stores the medication flag on the day at position. Negative positions, NO_POSITION included,
     * and positions past the end are ignored.
     */
    private fun processMedicationExpandedState(position: Int, value: Boolean){
        val sizeOfDayModelList = mainRecyclerAdapter.mainDayModelList.size
        if (position >= 0) {
            if (sizeOfDayModelList > position) {
                val mainDayModel =
                    (mainRecyclerAdapter.mainDayModelList.getOrNull(position)) as MainDayModel?
                if (mainDayModel != null) {
                    mainDayModel.isMedicationExpanded = value
                }
            }
        }
    }

    /**
     * Height given to the transformable spacer, and in some expand paths to the module itself,
     * while a module is expanded. It stays 1 until something assigns it.
     */
    var expandedModuleHeight: Int = 1

    /**
     * Uses the same bounds rule as processMedicationExpandedState; the helpers below differ only
     * in which flag they write.
     */
    private fun processMoodsExpandedState(position: Int, isExpanded: Boolean) {
        if (position >= 0 && mainRecyclerAdapter.mainDayModelList.size > position) {
            mainRecyclerAdapter.mainDayModelList.getOrNull(position)?.isMoodsExpanded = isExpanded
        }
    }

    private fun processSymptomsExpandedState(position: Int, isExpanded: Boolean) {
        if (position >= 0 && mainRecyclerAdapter.mainDayModelList.size > position) {
            mainRecyclerAdapter.mainDayModelList.getOrNull(position)?.isSymptomsExpanded = isExpanded
        }
    }

    private fun processThoughtsExpandedState(position: Int, isExpanded: Boolean) {
        if (position >= 0 && mainRecyclerAdapter.mainDayModelList.size > position) {
            mainRecyclerAdapter.mainDayModelList.getOrNull(position)?.isThoughtsExpanded = isExpanded
        }
    }

    private fun processThoughtsPhotoExpandedState(position: Int, isExpanded: Boolean) {
        if (position >= 0 && mainRecyclerAdapter.mainDayModelList.size > position) {
            mainRecyclerAdapter.mainDayModelList.getOrNull(position)?.isThoughtsPhotoExpanded = isExpanded
        }
    }

    /**
     * True if any of the five module flags is set on that day. Out-of-range positions return
     * false.
     */
    fun notifyViewOfGetIsAnyModuleExpanded(position: Int): Boolean {
        return if (position >= 0 && mainRecyclerAdapter.mainDayModelList.size > position) {
            with(mainRecyclerAdapter.mainDayModelList[position]) {
                isMedicationExpanded || isMoodsExpanded || isSymptomsExpanded ||
                        isThoughtsExpanded || isThoughtsPhotoExpanded
            }
        } else false
    }

    /**
     * Collapses the medication module on the current page. It clears the flag, shrinks the spacer
     * to 0, shows the views above again and turns paging back on, then animates the module height
     * from its measured size to the default height over 300 ms. With no medications, the
     * placeholder icon and text are made visible at alpha 0 and faded in; otherwise the horizontal
     * list is shown at once.
     */
    fun notifyViewToDisplayCollapsedMedicationModule(medicationListIsNotEmpty: Boolean) {
        findCurrentViewHolder()?.apply currentViewHolder@{

            processMedicationExpandedState(adapterPosition, false)

            medicationDragButton.visibility = View.VISIBLE
            medicationVertRecyclerView.visibility = View.GONE
            medicationIncludeView.isClickable = true
            notifyViewToUpdateViewHeight(
                transformableHeightView,
                0
            )
            showAllViewsAboveModule(medicationIncludeView)
            setOutsideScrollEnabled(true)

            val animations = mutableListOf<Animator>()
            val defaultModuleHeight = resources.getDimension(R.dimen.heightOfDefaultModuleLayout).toInt()
            val animationLength = 300L

            if (medicationListIsNotEmpty) {
                medicationHorzRecyclerView.visibility = View.VISIBLE
            } else {
                medicationHorzRecyclerView.visibility = View.GONE
                medicationPhotoIcon.visibility = View.VISIBLE
                medicationPhotoIcon.alpha = 0.0f
                medicationTextView.visibility = View.VISIBLE
                medicationTextView.alpha = 0.0f

                animations.add(
                    generateAlphaAnimator(
                        viewToAnimate = medicationPhotoIcon,
                        duration = animationLength,
                        alphaAmount = 1f
                    )
                )

                animations.add(
                    generateAlphaAnimator(
                        viewToAnimate = medicationTextView,
                        duration = animationLength,
                        alphaAmount = 1f
                    )
                )
            }

            animations.add(
                generateHeightChangeAnimator(
                    viewToAnimate = medicationIncludeView,
                    duration = animationLength,
                    startHeight = medicationIncludeView.measuredHeight,
                    endHeight = defaultModuleHeight
                )
            )

            // The drag handle returns to its resting alpha of 0.3. Edit and close fade to 0 and
            // become GONE only when the set ends, so they keep their layout space during the fade.
            animations.add(
                generateAlphaAnimator(
                    viewToAnimate = medicationDragButton,
                    duration = animationLength,
                    alphaAmount = 0.3f
                )
            )

            animations.add(
                generateAlphaAnimator(
                    viewToAnimate = medicationEditButton,
                    duration = animationLength,
                    alphaAmount = 0f
                )
            )

            animations.add(
                generateAlphaAnimator(
                    viewToAnimate = medicationCloseButton,
                    duration = animationLength,
                    alphaAmount = 0f
                )
            )

            val animatorSet = AnimatorSet().apply {
                addListener(object: Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}

                    // Hides the edit and close buttons once they have faded out
                    override fun onAnimationEnd(animation: Animator) {
                        medicationEditButton.visibility = View.GONE
                        medicationCloseButton.visibility = View.GONE
                    }
                })
                playTogether(animations)
            }

            animatorSet.start()
        }
    }

    /**
     * Puts a freshly bound holder straight into the expanded medication state, without animation.
     * The work is posted to itemView so it runs after the holder is laid out, which the scroll
     * needs because it reads medicationIncludeView.y.
     */
    fun notifyViewToDisplayExpandedMedicationModule(
        holder: MainRecyclerAdapter.ViewHolderMainMonth,
        medicationsList: List<Medication>
    ) {
        holder.itemView.post(object: Runnable {
            override fun run() {
                holder.medicationHorzRecyclerView.visibility = View.INVISIBLE
                holder.medicationVertRecyclerView.visibility = View.VISIBLE
                holder.medicationEditButton.visibility = View.VISIBLE
                holder.medicationCloseButton.visibility = View.VISIBLE
                holder.medicationEditButton.alpha = 1F
                holder.medicationCloseButton.alpha = 1F
                holder.medicationDragButton.alpha = 0F
                holder.medicationPhotoIcon.alpha = 0F
                holder.medicationTextView.alpha = 0F
                holder.medicationIncludeView.isClickable = false

                processMedicationExpandedState(holder.adapterPosition, true)
                notifyViewToUpdateViewHeight(
                    holder.transformableHeightView,
                    expandedModuleHeight
                )

                holder.medicationDragButton.visibility = View.INVISIBLE
                // The scroll target is the module's top plus getScrollOffsetAmount. This call
                // jumps there at once, while the animated path below uses smoothScrollTo.
                holder.nestedScrollView.scrollTo(0, (holder.medicationIncludeView.y.toInt() + getScrollOffsetAmount()))

                hideAllViewsAboveModule(holder.medicationIncludeView)
                setOutsideScrollEnabled(false)

                holder.medicationVertRecyclerAdapter.medicationVerticalList = medicationsList

                // notifyItemRangeChanged over the new list's size rebinds each row with the new
                // data.
                holder.medicationVertRecyclerAdapter.notifyItemRangeChanged(
                    0, medicationsList.size)
            }
        })
    }

    /**
     * Animated expand for the current page. The immediate changes come first: the lists are
     * swapped, edit and close are made visible at alpha 0, the flag is set and the spacer grown. A
     * 300 ms set then grows the module, fades out the handle and placeholders, and fades in edit
     * and close. Scrolling, hiding views above and turning off paging wait for the end, when the
     * module's final y is known.
     */
    fun notifyViewToDisplayExpandedMedicationModule() {
        findCurrentViewHolder()?.apply currentViewHolder@{

            medicationHorzRecyclerView.visibility = View.INVISIBLE
            medicationVertRecyclerView.visibility = View.VISIBLE
            medicationEditButton.visibility = View.VISIBLE
            medicationEditButton.alpha = 0f
            medicationCloseButton.visibility = View.VISIBLE
            medicationCloseButton.alpha = 0f
            medicationIncludeView.isClickable = false

            processMedicationExpandedState(adapterPosition, true)
            // This spacer update reads the expandedModuleHeight property; the local variable with
            // the same name is declared below it.
            notifyViewToUpdateViewHeight(
                transformableHeightView,
                expandedModuleHeight
            )

            // From here on, expandedModuleHeight means this local: the expanded medication height
            // plus the summary height, for example 900 + 200 = 1100 px. Only the module's height
            // animation uses it.
            val expandedModuleHeight =
                    resources.getDimension(R.dimen.heightOfExpandedMedication).toInt() +
                            resources.getDimension(R.dimen.heightOfSummaryLayout).toInt()
            val animationLength = 300L

            val heightChangeAnimation = generateHeightChangeAnimator(
                viewToAnimate = medicationIncludeView,
                duration = animationLength,
                startHeight = medicationIncludeView.measuredHeight,
                endHeight = expandedModuleHeight
            )

            val dragButtonAnimation = generateAlphaAnimator(
                viewToAnimate = medicationDragButton,
                duration = animationLength,
                alphaAmount = 0f
            )

            val medicationPhotoAnimation = generateAlphaAnimator(
                viewToAnimate = medicationPhotoIcon,
                duration = animationLength,
                alphaAmount = 0f
            )

            val medicationTextAnimation = generateAlphaAnimator(
                viewToAnimate = medicationTextView,
                duration = animationLength,
                alphaAmount = 0f
            )

            val editButtonAnimation = generateAlphaAnimator(
                viewToAnimate = medicationEditButton,
                duration = animationLength,
                alphaAmount = 1f
            )

            val closeButtonAnimation = generateAlphaAnimator(
                viewToAnimate = medicationCloseButton,
                duration = animationLength,
                alphaAmount = 1f
            )

            val animatorSet = AnimatorSet().apply {
                addListener(object: Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        medicationDragButton.visibility = View.INVISIBLE
                        nestedScrollView.smoothScrollTo(0, (medicationIncludeView.y.toInt() + getScrollOffsetAmount()))

                        hideAllViewsAboveModule(medicationIncludeView)
                        setOutsideScrollEnabled(false)
                    }
                })

                playTogether(
                    heightChangeAnimation,
                    dragButtonAnimation,
                    medicationPhotoAnimation,
                    medicationTextAnimation,
                    editButtonAnimation,
                    closeButtonAnimation
                )
            }

            animatorSet.start()
        }
    }

    /**
     * Replaces the horizontal list reference. notifyViewToUpdateHorizontalMedicationList later
     * edits this same list in place, and requestTagHashMapFromView reads it.
     */
    fun notifyViewToSetMedicationModuleHorizontalAdapter(medicationsList: MutableList<Medication>) {
        findCurrentViewHolder()?.apply {
            medicationHorzRecyclerAdapter.medicationHorizontalList = medicationsList
            medicationHorzRecyclerAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Gives the vertical adapter both the entry and the full medication list, then refreshes every
     * row.
     */
    fun notifyViewToSetMedicationModuleVerticalAdapter(
        dailyEntry: DailyEntry,
        medicationList: List<Medication>
    ) {
        findCurrentViewHolder()?.apply {
            medicationVertRecyclerAdapter.dailyEntry = dailyEntry
            medicationVertRecyclerAdapter.medicationVerticalList = medicationList
            medicationVertRecyclerAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Flips isSelected on the model object in the vertical list and rebinds only that row. An
     * index outside the list throws.
     */
    fun notifyViewToChangeMedicationSelection(medicationPosition: Int, newSelection: Boolean) {
        findCurrentViewHolder()?.apply {
            val medication = medicationVertRecyclerAdapter.medicationVerticalList[medicationPosition] as Medication
            medication.isSelected = newSelection
            medicationVertRecyclerAdapter.notifyItemChanged(medicationPosition)
        }
    }

    /**
     * Copies a toggle in the vertical list into the horizontal strip, matching by _id. Deselecting
     * removes the first entry with that id and reports its index. Selecting appends the vertical
     * list's object at the end unless an entry with that id already exists, so duplicates are
     * never added. Example: with strip [A, B, C], deselecting B removes index 1, and selecting D
     * appends it at index 3.
     */
    fun notifyViewToUpdateHorizontalMedicationList(
        adapterPosition: Int,
        isSelected: Boolean
    ) {
        findCurrentViewHolder()?.apply {
            val medication = medicationVertRecyclerAdapter.medicationVerticalList[adapterPosition] as Medication
            val horizontalMedicationList = medicationHorzRecyclerAdapter.medicationHorizontalList

            if (!isSelected) {
                for (index: Int in horizontalMedicationList.indices) {
                    if (medication._id == horizontalMedicationList[index]._id) {
                        horizontalMedicationList.removeAt(index)
                        medicationHorzRecyclerAdapter.notifyItemRemoved(index)
                        break
                    }
                }
            } else {
                val containsMedication = horizontalMedicationList.any {
                    it._id == medication._id
                }

                if (!containsMedication) {
                    horizontalMedicationList.add(medication)
                    medicationHorzRecyclerAdapter.notifyItemInserted(horizontalMedicationList.size - 1)
                }
            }
        }
    }

    /**
     * Same collapse sequence as the medication module, for moods. It also makes the horizontal
     * mood list non-clickable and the include view clickable.
     */
    fun notifyViewToDisplayCollapsedMoodsModule(moodsListIsNotEmpty: Boolean) {
        findCurrentViewHolder()?.apply currentViewHolder@{
            moodsDragButton.visibility = View.VISIBLE
            moodsVertRecyclerView.visibility = View.GONE
            moodsHorzRecyclerView.isClickable = false
            moodsIncludeView.isClickable = true

            processMoodsExpandedState(adapterPosition, false)
            notifyViewToUpdateViewHeight(
                transformableHeightView,
                0
            )
            showAllViewsAboveModule(moodsIncludeView)
            setOutsideScrollEnabled(true)

            val animations = mutableListOf<Animator>()
            val defaultModuleHeight = resources.getDimension(R.dimen.heightOfDefaultModuleLayout).toInt()
            val animationLength = 300L

            if (moodsListIsNotEmpty) {
                moodsHorzRecyclerView.visibility = View.VISIBLE
            } else {
                moodsHorzRecyclerView.visibility = View.GONE
                moodsPhotoIcon.visibility = View.VISIBLE
                moodsPhotoIcon.alpha = 0.0f
                moodsTextView.visibility = View.VISIBLE
                moodsTextView.alpha = 0.0f

                notifyViewToUpdateViewHeight(transformableHeightView, 0)


                animations.add(
                    generateAlphaAnimator(
                        viewToAnimate = moodsPhotoIcon,
                        duration = animationLength,
                        alphaAmount = 1f
                    )
                )

                animations.add(
                    generateAlphaAnimator(
                        viewToAnimate = moodsTextView,
                        duration = animationLength,
                        alphaAmount = 1f
                    )
                )
            }

            animations.add(
                generateHeightChangeAnimator(
                    viewToAnimate = moodsIncludeView,
                    duration = animationLength,
                    startHeight = moodsIncludeView.measuredHeight,
                    endHeight = defaultModuleHeight
                )
            )

            animations.add(
                generateAlphaAnimator(
                    viewToAnimate = moodsDragButton,
                    duration = animationLength,
                    alphaAmount = 0.3f
                )
            )

            animations.add(
                generateAlphaAnimator(
                    viewToAnimate = moodsEditButton,
                    duration = animationLength,
                    alphaAmount = 0f
                )
            )

            animations.add(
                generateAlphaAnimator(
                    viewToAnimate = moodsCloseButton,
                    duration = animationLength,
                    alphaAmount = 0f
                )
            )

            val animatorSet = AnimatorSet().apply {
                addListener(object: Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}

                    // Hides the edit and close buttons once they have faded out
                    override fun onAnimationEnd(animation: Animator) {
                        moodsEditButton.visibility = View.GONE
                        moodsCloseButton.visibility = View.GONE
                    }
                })

                playTogether(animations)
            }

            animatorSet.start()
        }
    }

    /**
     * Non-animated expand for a freshly bound holder. Alpha, visibility, the flag and the spacer
     * are set at once. The scroll, the paging switch and the list swap are posted to the nested
     * scroll view, so they run after layout, when moodsIncludeView.y is final.
     */
    fun notifyViewToDisplayExpandedMoodsModule(holder: MainRecyclerAdapter.ViewHolderMainMonth) {

        holder.moodsEditButton.visibility = View.VISIBLE
        holder.moodsCloseButton.visibility = View.VISIBLE
        holder.moodsDragButton.visibility = View.INVISIBLE
        holder.moodsEditButton.alpha = 1f
        holder.moodsCloseButton.alpha = 1f
        holder.moodsDragButton.alpha = 0f
        holder.moodsPhotoIcon.alpha = 0f
        holder.moodsTextView.alpha = 0f

        processMoodsExpandedState(holder.adapterPosition, true)
        holder.moodsIncludeView.isClickable = false

        notifyViewToUpdateViewHeight(
            holder.transformableHeightView,
            expandedModuleHeight
        )

        hideAllViewsAboveModule(holder.moodsIncludeView)

        holder.nestedScrollView.post(object: Runnable {
            override fun run() {

                val yOffset = (holder.moodsIncludeView.y + getScrollOffsetAmount()).toInt()
                holder.nestedScrollView.smoothScrollTo(0, yOffset)
                setOutsideScrollEnabled(false)
                holder.moodsHorzRecyclerView.visibility = View.GONE
                holder.moodsVertRecyclerView.visibility = View.VISIBLE
                // Rebinds every vertical row so the selection marks match the current data.
                holder.moodsVertRecyclerAdapter.notifyItemRangeChanged(
                    0, holder.moodsVertRecyclerAdapter.moodsVerticalList.size)
            }
        })
    }

    /**
     * Animated moods expand for the current page. It follows the same order as the medication
     * version: immediate state first, a 300 ms set for size and fades, then the scroll, hiding
     * views above and turning off paging at the end.
     */
    fun notifyViewToDisplayExpandedMoodsModule() {
        findCurrentViewHolder()?.apply currentViewHolder@{

            moodsHorzRecyclerView.visibility = View.INVISIBLE
            moodsVertRecyclerView.visibility = View.VISIBLE
            moodsEditButton.visibility = View.VISIBLE
            moodsEditButton.alpha = 0f
            moodsCloseButton.visibility = View.VISIBLE
            moodsCloseButton.alpha = 0f
            moodsDragButton.visibility = View.INVISIBLE

            processMoodsExpandedState(adapterPosition, true)
            notifyViewToUpdateViewHeight(
                transformableHeightView,
                expandedModuleHeight
            )

            val animationLength = 300L

            val heightChangeAnimation = generateHeightChangeAnimator(
                viewToAnimate = moodsIncludeView,
                duration = animationLength,
                startHeight = moodsIncludeView.measuredHeight,
                endHeight = expandedModuleHeight
            )

            val dragButtonAnimation = generateAlphaAnimator(
                viewToAnimate = moodsDragButton,
                duration = animationLength,
                alphaAmount = 0f
            )

            val moodPhotoAnimation = generateAlphaAnimator(
                viewToAnimate = moodsPhotoIcon,
                duration = animationLength,
                alphaAmount = 0f
            )

            val moodTextAnimation = generateAlphaAnimator(
                viewToAnimate = moodsTextView,
                duration = animationLength,
                alphaAmount = 0f
            )

            val editButtonAnimation = generateAlphaAnimator(
                viewToAnimate = moodsEditButton,
                duration = animationLength,
                alphaAmount = 1f
            )

            val closeButtonAnimation = generateAlphaAnimator(
                viewToAnimate = moodsCloseButton,
                duration = animationLength,
                alphaAmount = 1f
            )

            val animatorSet = AnimatorSet().apply {
                addListener(object: Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}

                    // The y is read only here, after the height animation, so the scroll targets
                    // the module's final position.
                    override fun onAnimationEnd(animation: Animator) {

                        val yOffset = (moodsIncludeView.y + getScrollOffsetAmount()).toInt()
                        nestedScrollView.smoothScrollTo(0, yOffset)

                        moodsIncludeView.isClickable = false
                        hideAllViewsAboveModule(moodsIncludeView)
                        setOutsideScrollEnabled(false)
                    }
                })

                playTogether(
                    heightChangeAnimation,
                    dragButtonAnimation,
                    moodPhotoAnimation,
                    moodTextAnimation,
                    editButtonAnimation,
                    closeButtonAnimation
                )
            }

            animatorSet.start()
        }
    }

    /**
     * Sets the entry and the full mood list on the vertical adapter and refreshes every row.
     */
    fun notifyViewToSetMoodsModuleVerticalAdapter(dailyEntry: DailyEntry, dailyMoodList: MutableList<DailyMood>) {
        val monthViewHolder = findCurrentViewHolder()
        if(monthViewHolder != null) {
            monthViewHolder.moodsVertRecyclerAdapter.dailyEntry = dailyEntry
            monthViewHolder.moodsVertRecyclerAdapter.moodsVerticalList = dailyMoodList
            monthViewHolder.moodsVertRecyclerAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Only the list is handed to the horizontal adapter; the dailyEntry argument is not passed on.
     */
    fun notifyViewToSetMoodsModuleHorizontalAdapter(dailyEntryMoodList: MutableList<DailyMood>, dailyEntry: DailyEntry) {
        val monthViewHolder = findCurrentViewHolder()
        if(monthViewHolder != null) {
            monthViewHolder.moodsHorzRecyclerAdapter.dailyEntryMoodsList = dailyEntryMoodList
            monthViewHolder.moodsHorzRecyclerAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Splits the expanded list height evenly across rows and truncates the result. A 600 px area
     * with 4.0 rows gives 150 px, and with 3.5 rows gives 171. A count of zero divides to
     * infinity, which toInt turns into Int.MAX_VALUE.
     */
    fun getVerticalRecyclerItemCellHeight(numOfItemsToShow: Double): Int {
        val totalHeight = this.resources.getDimension(com.cg.android.ptracker.R.dimen.heightOfExpandedRecyclerLayout)
        return (totalHeight / numOfItemsToShow).toInt()
    }

    /**
     * The result is 60 dp plus 20 dp, each converted to pixels and truncated separately before
     * they are added.
     */
    fun getVerticalMoodRecyclerItemCellHeight(numOfItemsToShow: Double): Int {
        this.resources.getDimension(com.cg.android.ptracker.R.dimen.heightOfExpandedRecyclerLayout)
        return 60.dpToPixels(applicationContext).toInt() + 20.dpToPixels(applicationContext).toInt()
    }

    /**
     * A quarter of the width left after two module margins, two start/end recycler margins and one
     * outer margin. Example: (1080 - 32 - 40 - 32) / 4 = 244 px.
     */
    fun getHorizontalRecyclerItemCellWidth(): Int {
        val screenWidth = AppConstants.DISPLAY_WIDTH_PIXEL
        val moduleMargin = resources.getDimension(com.cg.android.ptracker.R.dimen.moduleMargin)
        val moduleRecyclerStartEndMargins = resources.getDimension(com.cg.android.ptracker.R.dimen.moduleRecyclerStartEndMarginsHorizontal)
        val outterMargin = resources.getDimension(com.cg.android.ptracker.R.dimen.outterModuleMargin)
        return ((screenWidth - moduleMargin * 2f - moduleRecyclerStartEndMargins * 2f - outterMargin) / 4f).toInt()
    }

    /**
     * Flips the model's flag and rebinds only that row. An index outside the list throws.
     */
    fun notifyViewToChangeMoodSelection(moodPosition: Int, newSelection: Boolean) {
        val monthViewHolder = findCurrentViewHolder()
        if(monthViewHolder != null) {
            monthViewHolder.moodsVertRecyclerAdapter.moodsVerticalList[moodPosition].isSelected = newSelection
            monthViewHolder.moodsVertRecyclerAdapter.notifyItemChanged(moodPosition)
        }
    }

    // Removes the mood from the horizontal list when deselected, or appends it when selected and not yet present
    fun notifyViewToUpdateHorizontalMoodList(adapterPosition: Int, isSelected: Boolean) {
        // Matching is by mood._id, so a different DailyMood object for the same mood counts as
        // already present. Example: with strip [calm, tired], selecting calm adds nothing, and
        // deselecting tired removes index 1.
        val monthViewHolder = findCurrentViewHolder()
        if(monthViewHolder != null) {
            val dailyMood = monthViewHolder.moodsVertRecyclerAdapter.moodsVerticalList[adapterPosition]
            val entryMoodsList = monthViewHolder.moodsHorzRecyclerAdapter.dailyEntryMoodsList
            if (!isSelected) {
                for (i in entryMoodsList.indices) {
                    val thisEntryMood = entryMoodsList[i]
                    if (dailyMood.mood._id == thisEntryMood.mood._id) {
                        monthViewHolder.moodsHorzRecyclerAdapter.dailyEntryMoodsList.removeAt(i)
                        monthViewHolder.moodsHorzRecyclerAdapter.notifyItemRemoved(i)
                        break
                    }
                }
            } else {
                var foundObj = false
                for (i in entryMoodsList.indices) {
                    val thisObj = entryMoodsList[i]
                    if (thisObj.mood._id == dailyMood.mood._id) {
                        foundObj = true
                        break
                    }
                }
                if (!foundObj) {
                    entryMoodsList.add(dailyMood)
                    monthViewHolder.moodsHorzRecyclerAdapter.notifyItemInserted(entryMoodsList.size - 1)
                }
            }
        }
    }

    /**
     * Starts a platform drag for a module handle. The ClipData label and text are both the view id
     * as a string. The dragged view is set to alpha 0 so only the shadow is seen.
     * notifyViewOfModuleSwapAnimation and notifyViewToSetVisibilityOfAllItemsInViewHolder are the
     * methods here that bring module alpha back to 1.
     */
    fun notifyViewToProcessModuleDragButtonLongClick(draggedView: View, triggerView: View) {
        val data = ClipData.newPlainText(draggedView.id.toString(), draggedView.id.toString())
        val shadowBuilder = DragShadowChildOfViewBuilder(draggedView, triggerView)
        draggedView.alpha = 0f
        // startDragAndDrop exists from API 24; older versions use startDrag with the same
        // arguments.
        if (Build.VERSION.SDK_INT >= 24) {
            draggedView.startDragAndDrop(data, shadowBuilder, null, 0)
        } else {
            draggedView.startDrag(data, shadowBuilder, null, 0)
        }
    }

    /**
     * Sets the text, puts the cursor at its end, then removes focus from the field.
     */
    fun notifyViewToChangeWeatherEditText(weatherEditTextString: String) {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null) {
            viewHolder.weatherEditText.setText(weatherEditTextString)
            viewHolder.weatherEditText.setSelection(weatherEditTextString.length)
            notifyViewToRemoveEditTextFocus(viewHolder.weatherEditText)
        }
    }

    /**
     * Cross-fades the search row into the loading icon over 300 ms. The loading icon is made
     * VISIBLE first so its fade can be seen. The location icon and field become INVISIBLE only
     * when the fade ends, so they keep their space until then.
     */
    fun notifyViewToUpdateWeatherModuleFromSearchToLoadingState() {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null) {
            viewHolder.weatherLoadingIcon.visibility = View.VISIBLE
            val searchLocationIconAnimator = generateAlphaAnimator(viewHolder.weatherLocationIcon, 300, 0f)
            val searchLocationEditTextAnimator = generateAlphaAnimator(viewHolder.weatherEditText, 300, 0f)
            val weatherLoadingIconAnimator = generateAlphaAnimator(viewHolder.weatherLoadingIcon, 300, 1f)
            val set = AnimatorSet()
            set.playTogether(searchLocationIconAnimator, searchLocationEditTextAnimator, weatherLoadingIconAnimator)
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    viewHolder.weatherLocationIcon.visibility = View.INVISIBLE
                    viewHolder.weatherEditText.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            set.start()
        }
    }

    /**
     * Reverse of the method above, with no end listener. The visibilities change first, then both
     * search views fade up from whatever alpha the previous transition left, which is 0 after a
     * completed search-to-loading change.
     */
    fun notifyViewToUpdateWeatherModuleFromLoadingToDefaultState() {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null) {
            viewHolder.weatherLoadingIcon.visibility = View.INVISIBLE
            viewHolder.weatherLocationIcon.visibility = View.VISIBLE
            viewHolder.weatherEditText.visibility = View.VISIBLE
            val locationIconAnimator = generateAlphaAnimator(viewHolder.weatherLocationIcon, 300, 1f)
            val editTextAnimator = generateAlphaAnimator(viewHolder.weatherEditText, 300, 1f)
            val set = AnimatorSet()
            set.playTogether(locationIconAnimator, editTextAnimator)
            set.start()
        }
    }

    /**
     * Shows a fetched result: icon bitmap, temperature text and location. The location text slides
     * from weatherLocationTextTranslationAnimationAmount to 0 while it fades in. The icon and type
     * text fade in after an 800 ms delay, so between 800 and 1100 ms.
     */
    fun notifyViewToUpdateWeatherModuleFromLoadingToDailyWeatherState(dailyWeather: DailyEntryWeather, isCelsius: Boolean) {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null) {
            val iconImageName = SLViewUtils.getImageNameFromDailyEntryWeather(dailyWeather)
            val resources = resources
            resources.getIdentifier(iconImageName, "drawable", packageName)
            viewHolder.weatherTypeIcon.setImageBitmap(dailyWeather.iconBitmap)
            // For Celsius the text is tempC as given. Otherwise it is built from tempF, a degree
            // sign and the type name, for example 72 and Sunny give 72° Sunny.
            val displayText = if(isCelsius) {
                dailyWeather.tempC
            } else {
                "${dailyWeather.tempF}° ${dailyWeather.weatherTypeName}"
            }
            viewHolder.weatherTypeTextView.text = displayText
            viewHolder.weatherLocationTextView.text = dailyWeather.location

            viewHolder.weatherLoadingIcon.visibility = View.GONE
            viewHolder.weatherTypeIcon.visibility = View.VISIBLE
            viewHolder.weatherLocationTextView.visibility = View.VISIBLE
            viewHolder.weatherTypeTextView.visibility = View.VISIBLE

            val weatherLocationTextViewTranslationAnimationAmount = resources.getDimension(com.cg.android.ptracker.R.dimen.weatherLocationTextTranslationAnimationAmount)

            val locationTextViewAnimator = ObjectAnimator.ofFloat(viewHolder.weatherLocationTextView, View.TRANSLATION_Y, weatherLocationTextViewTranslationAnimationAmount, 0f)
            locationTextViewAnimator.duration = 300

            val locationTextViewAlphaAnimator = generateAlphaAnimator(viewHolder.weatherLocationTextView, 300, 1f)

            val weatherTypeIconAnimator = generateAlphaAnimator(viewHolder.weatherTypeIcon, 300, 1f)
            weatherTypeIconAnimator.startDelay = 800

            val weatherTypeTextViewAlphaAnimator = generateAlphaAnimator(viewHolder.weatherTypeTextView, 300, 1f)
            weatherTypeTextViewAlphaAnimator.startDelay = 800

            val set = AnimatorSet()
            set.playTogether(locationTextViewAnimator, locationTextViewAlphaAnimator,
                    weatherTypeIconAnimator, weatherTypeTextViewAlphaAnimator)
            set.start()
        }
    }

    /**
     * Returns to an existing result without loading. The edit text is removed from layout (GONE)
     * at once, and the location icon fades out. The type text slides in from the translation
     * amount while the other result views fade in, all over 300 ms.
     */
    fun notifyViewToUpdateWeatherModuleFromSearchToDailyWeatherState() {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null) {
            viewHolder.weatherTypeIcon.visibility = View.VISIBLE
            viewHolder.weatherLocationTextView.visibility = View.VISIBLE
            viewHolder.weatherEditText.visibility = View.GONE

            val weatherLocationTextViewTranslationAnimationAmount = resources.getDimension(com.cg.android.ptracker.R.dimen.weatherLocationTextTranslationAnimationAmount)
            val weatherTypeTextViewAnimator = ObjectAnimator.ofFloat(viewHolder.weatherTypeTextView, View.TRANSLATION_Y, weatherLocationTextViewTranslationAnimationAmount, 0f)
            weatherTypeTextViewAnimator.duration = 300

            val weatherLocationIconAnimator = generateAlphaAnimator(viewHolder.weatherLocationIcon, 300, 0f)
            val weatherTypeIconAnimator = generateAlphaAnimator(viewHolder.weatherTypeIcon, 300, 1f)
            val weatherTypeTextViewAlphaAnimator = generateAlphaAnimator(viewHolder.weatherTypeTextView, 300, 1f)
            val weatherLocationTextViewAnimator = generateAlphaAnimator(viewHolder.weatherLocationTextView, 300, 1f)

            val set = AnimatorSet()

            set.playTogether(weatherLocationIconAnimator,
                    weatherTypeIconAnimator,
                    weatherLocationTextViewAnimator,
                    weatherTypeTextViewAlphaAnimator,
                    weatherTypeTextViewAnimator
            )
            set.start()
        }
    }

    /**
     * Switches back to searching. The location text is hidden through alpha at once, and the field
     * is shown at full alpha, focused and given the keyboard. The field then slides in from
     * weatherEditTextTranslationAnimationAmount while the result icon and text fade out and the
     * location icon fades in.
     */
    fun notifyViewToUpdateWeatherModuleFromDailyWeatherToSearchState() {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null) {
            viewHolder.weatherLocationTextView.alpha = 0f
            viewHolder.weatherLocationIcon.visibility = View.VISIBLE
            viewHolder.weatherEditText.visibility = View.VISIBLE
            viewHolder.weatherEditText.alpha = 1f
            viewHolder.weatherEditText.requestFocus()
            showKeyboard(viewHolder.weatherEditText)
            val weatherLocationTextViewTranslationAnimationAmount = resources.getDimension(com.cg.android.ptracker.R.dimen.weatherEditTextTranslationAnimationAmount)
            val editTextTranslateAnimator = ObjectAnimator.ofFloat(viewHolder.weatherEditText, View.TRANSLATION_Y, weatherLocationTextViewTranslationAnimationAmount, 0f)
            editTextTranslateAnimator.duration = 300
            val weatherTypeIconAnimator = generateAlphaAnimator(viewHolder.weatherTypeIcon, 300, 0f)
            val weatherTypeTextViewAnimator = generateAlphaAnimator(viewHolder.weatherTypeTextView, 300, 0f)
            val weatherLocationIconAnimator = generateAlphaAnimator(viewHolder.weatherLocationIcon, 300, 1f)

            val set = AnimatorSet()
            set.playTogether(editTextTranslateAnimator, weatherTypeIconAnimator, weatherTypeTextViewAnimator, weatherLocationIconAnimator)
            set.start()
        }
    }

    /**
     * A single-value ofFloat animates from the view's alpha at start time to alphaAmount, so the
     * same helper fades in or out depending on the current alpha.
     */
    private fun generateAlphaAnimator(viewToAnimate: View, duration: Long, alphaAmount: Float): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(viewToAnimate, View.ALPHA, alphaAmount)
        animator.duration = duration
        return animator
    }

    private fun calculateDifferenceBetweenViewLocationAndTop(viewToAnimate: View): Float {
        return viewToAnimate.x
    }

    /**
     * Same single-value pattern for any float property, such as View.TRANSLATION_Y.
     */
    private fun generateTranslationAnimator(viewToAnimate: View, duration: Long, direction: Property<View, Float>, diff: Float): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(viewToAnimate, direction, diff)
        animator.duration = duration
        return animator
    }

    /**
     * Integer ValueAnimator that writes each value into layoutParams.height and requests a layout,
     * so the parent measures again every frame. Example: 300 to 700 px over 300 ms is at 500 px
     * halfway, because the default accelerate-decelerate curve is symmetric.
     */
    private fun generateHeightChangeAnimator(viewToAnimate: View, duration: Long, startHeight: Int, endHeight: Int): ValueAnimator {
        val animator = ValueAnimator.ofInt(startHeight, endHeight)
        val listener = ValueAnimator.AnimatorUpdateListener { valueAnimator ->
            viewToAnimate.layoutParams.height = valueAnimator.animatedValue as Int
            viewToAnimate.requestLayout()
        }
        animator.addUpdateListener (listener)
        animator.duration = duration
        return animator
    }

    /**
     * Width counterpart of generateHeightChangeAnimator. The notes photo icon uses both at once so
     * its two sides change together.
     */
    private fun generateWidthChangeAnimator(viewToAnimate: View, duration: Long, startWidth: Int, endWidth: Int): ValueAnimator {
        val animator = ValueAnimator.ofInt(startWidth, endWidth)
        val listener = ValueAnimator.AnimatorUpdateListener { valueAnimator ->
            viewToAnimate.layoutParams.width = valueAnimator.animatedValue as Int
            viewToAnimate.requestLayout()
        }
        animator.addUpdateListener (listener)
        animator.duration = duration
        return animator
    }

    /**
     * Assigns COLLAPSED only when the current page's bottom panel is in some other state. With no
     * current holder nothing changes.
     */
    fun notifyViewToCollapseBottomPanel() {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null){

            Log.d("test2", "viewHolder.bottomSheetSlidingPanel.panelState: ${viewHolder.bottomSheetSlidingPanel.panelState}")
            if(viewHolder.bottomSheetSlidingPanel.panelState != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                viewHolder.bottomSheetSlidingPanel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        }
    }

    /**
     * Same guard for the activity-level top panel, which exists once the layout is inflated.
     */
    fun notifyViewToCollapseTopPanel() {
        Log.d("test2", "mainTopPanel.panelState: ${findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState}")
        if(findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }
    }

    /**
     * Assigns HIDDEN to the current page's bottom panel only when it is not already hidden.
     */
    fun notifyViewToHideBottomPanel() {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null){

            Log.d("test2", "viewHolder.bottomSheetSlidingPanel.panelState: ${viewHolder.bottomSheetSlidingPanel.panelState}")
            if(viewHolder.bottomSheetSlidingPanel.panelState != SlidingUpPanelLayout.PanelState.HIDDEN) {
                viewHolder.bottomSheetSlidingPanel.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
            }
        }
    }

    /**
     * Assigns HIDDEN to the top panel only when it is not already hidden.
     */
    fun notifyViewToHideTopPanel() {
        Log.d("test2", "mainTopPanel.panelState: ${findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState}")
        if(findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState != SlidingUpPanelLayout.PanelState.HIDDEN) {
            findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        }
    }

    /**
     * Assigns EXPANDED to the current page's bottom panel only when it is in another state.
     * notifyViewToExpandBottomPanelIfFlagIsSet also reaches this method.
     */
    fun notifyViewToExpandBottomPanel() {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null){

            Log.d("test2", "viewHolder.bottomSheetSlidingPanel.panelState: ${viewHolder.bottomSheetSlidingPanel.panelState}")
            if(viewHolder.bottomSheetSlidingPanel.panelState != SlidingUpPanelLayout.PanelState.EXPANDED) {
                viewHolder.bottomSheetSlidingPanel.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
            }
        }
    }

    /**
     * False when there is no current holder, and false for every state other than EXPANDED,
     * DRAGGING included.
     */
    fun notifyViewToGetBottomPanelIsExpanded(): Boolean {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null){
            Log.d("test2", "viewHolder.bottomSheetSlidingPanel.panelState: ${viewHolder.bottomSheetSlidingPanel.panelState}")
            if(viewHolder.bottomSheetSlidingPanel.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                return true
            }
        }
        return false
    }

    /**
     * Assigns EXPANDED to the top panel only when it is in another state.
     */
    fun notifyViewToExpandTopPanel() {
        Log.d("test2", "mainTopPanel.panelState: ${findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState}")
        if(findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState != SlidingUpPanelLayout.PanelState.EXPANDED) {
            findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        }
    }

    /**
     * Writes translationY only when it is not already 0.
     */
    fun notifyViewToResetTopPanelTranslation() {
        if (findViewById<ConstraintLayout>(R.id.topPanelInnerConstraintLayout).translationY != 0f) {
            findViewById<ConstraintLayout>(R.id.topPanelInnerConstraintLayout).translationY = 0f
        }
    }

    fun notifyViewToResetBottomPanelTranslation() {
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            if (currentViewHolder.bottomSheetMainInnerConstraint.translationY != 0f) {
                currentViewHolder.bottomSheetMainInnerConstraint.translationY = 0f
            }
        }
    }

    /**
     * Moves the inner top panel content by translatePixel pixels; positive values move it down.
     */
    fun notifyViewToTranslateTopPanel(translatePixel: Int) {
        val topPanelInnerConstraintLayout = findViewById<ConstraintLayout>(com.cg.android.R.id.topPanelInnerConstraintLayout)

        topPanelInnerConstraintLayout.translationY = translatePixel.toFloat()
    }

    /**
     * Same as the top panel version, applied to the current page's bottom sheet content.
     */
    fun notifyViewToTranslateBottomPanel(translatePixel: Int) {
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            currentViewHolder.bottomSheetMainInnerConstraint.translationY = translatePixel.toFloat()
        }
    }

    // Weather
    fun clearWeatherKeyboardFocus() {
        // Moves focus to the location icon, then hides the keyboard using the weather field's
        // window token.
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            currentViewHolder.weatherLocationIcon.requestFocus()
            hideKeyboard(currentViewHolder.weatherEditText)
        }
    }

    /**
     * Callers in this class request focus on the field before calling this method.
     */
    private fun showKeyboard(editText: EditText) {
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, 0)
    }

    // Temperature
    fun notifyViewToUpdateTemperatureModuleTags(newTemperatureAmount: Float, temperatureScaleType: Int) {
        // Stores unit and amount on the temperature field as keyed tags. The R.string ids only
        // serve as keys, which setTag requires to be resource ids. requestTagHashMapFromView reads
        // the same keys.
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            currentViewHolder.temperatureEditText.setTag(R.string.temperature_tag_unit, temperatureScaleType)
            currentViewHolder.temperatureEditText.setTag(R.string.temperature_tag_amount, newTemperatureAmount)
        }
    }


    // Weight
    fun notifyViewToSetWeightModuleTags(newWeightAmount: Float, weightScaleType: Int) {
        // Same keyed-tag scheme for weight, read back under the weight keys in
        // requestTagHashMapFromView.
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            currentViewHolder.weightEditText.setTag(R.string.weight_tag_unit, weightScaleType)
            currentViewHolder.weightEditText.setTag(R.string.weight_tag_amount, newWeightAmount)
        }
    }


    // Spotting
    fun notifyViewToUpdateSpottingTag(newSpottingSelection: Int) {
        // The tag holds the spotting selection number, which requestTagHashMapFromView reports
        // under MAIN_SPOTTING_TAG.
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            currentViewHolder.spottingIcon.setTag(newSpottingSelection)
        }
    }

    // Change Spotting drawable
    fun notifyViewToChangeSpottingDrawable(spottingIsSelected: Boolean) {
        // Sets the icon and the label colour as a pair. The accent colour is resolved from the
        // theme attribute, so it follows whichever theme setTheme applied.
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            if (spottingIsSelected) {
                currentViewHolder.spottingIcon.setImageDrawable(getDrawable(R.drawable.image_dataentry_spotting_off))
                currentViewHolder.spottingTextView.setTextColor(ContextCompat.getColor(this, R.color.bottomSheetDateLabelContainerGrey))

            } else {
                currentViewHolder.spottingIcon.setImageDrawable(getDrawable(R.drawable.dataentry_spotting))
                currentViewHolder.spottingTextView.setTextColor(SLViewUtils.getValueFromAttr(this, R.attr.colorAccent))
            }
        }
    }


    // Intimate
    // Change Intimate drawable and update text
    fun notifyViewToUpdateIntimateModule(intimateSelection: Int, text: String) {
        // Stores the selection in the icon's tag for requestTagHashMapFromView and sets the label
        // text. Unprotected, Protected and Intimate all use the same active icon and accent
        // colour. Any other number uses the off icon and grey.
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            currentViewHolder.intimateIcon.setTag(intimateSelection)
            currentViewHolder.intimateTextView.setText(text)

            when (intimateSelection) {
                AppConstants.Intimate.Unprotected.ordinal -> {
                    currentViewHolder.intimateIcon.setImageDrawable(getDrawable(R.drawable.dataentry_intimate))
                    currentViewHolder.intimateTextView.setTextColor(SLViewUtils.getValueFromAttr(this, R.attr.colorAccent))
                }
                AppConstants.Intimate.Protected.ordinal -> {
                    currentViewHolder.intimateIcon.setImageDrawable(getDrawable(R.drawable.dataentry_intimate))
                    currentViewHolder.intimateTextView.setTextColor(SLViewUtils.getValueFromAttr(this, R.attr.colorAccent))
                }
                AppConstants.Intimate.Intimate.ordinal -> {
                    currentViewHolder.intimateIcon.setImageDrawable(getDrawable(R.drawable.dataentry_intimate))
                    currentViewHolder.intimateTextView.setTextColor(SLViewUtils.getValueFromAttr(this, R.attr.colorAccent))
                }
                else -> {
                    currentViewHolder.intimateIcon.setImageDrawable(getDrawable(R.drawable.image_dataentry_intimate_off))
                    currentViewHolder.intimateTextView.setTextColor(ContextCompat.getColor(this, R.color.bottomSheetDateLabelContainerGrey))
                }
            }
        }
    }


    // Notes Module / Photo
    // Bottom sheet display with options
    fun notifyViewToDisplayBottomSheetWithImageOptions() {
        // The option order matters: the listener maps position 0 to taking a photo and position 1
        // to the library.
        val options = arrayOf("Take Photo", "Choose from Library")

        FittedBottomSheetDialog(this).show(options, null, getDisplayImageBottomSheetClickListener())
    }

    // Bottom sheet click handler
    private fun getDisplayImageBottomSheetClickListener(): FittedBottomSheetDialog.FittedBottomSheetInterface {
        // These are the same presenter calls that onRequestPermissionsResult makes once the camera
        // or gallery permission is granted.
        return object: FittedBottomSheetDialog.FittedBottomSheetInterface {
            override fun onClick(postion: Int) {
                when (postion) {
                    0 -> {
                        mainPresenter.notifyPresenterOfTakePhoto()
                    }
                    1 -> {
                        mainPresenter.notifyPresenterOfChooseFromLibrary()
                    }
                }
            }
        }
    }

    // Notes Module / Photo Icon
    fun notifyViewToDisplayNoteModulePhotoState(holder: MainRecyclerAdapter.ViewHolderMainMonth) {
        // Non-animated photo state for a freshly bound holder. It is posted so the measured width
        // of the photo icon's parent is available for the width below. Heights and width are
        // written straight into layoutParams, and the block ends with a smooth scroll to the notes
        // module.
        holder.itemView.post {
            setOutsideScrollEnabled(false)

            holder.notesRemovePhotoTextView.visibility = View.VISIBLE
            holder.notesChangePhotoTextView.visibility = View.VISIBLE
            holder.notesCloseButton.visibility = View.VISIBLE

            processThoughtsPhotoExpandedState(holder.adapterPosition, true)

            hideAllViewsAboveModule(holder.notesIncludeView)

            notifyViewToUpdateViewHeight(holder.transformableHeightView, expandedModuleHeight)

            // Expanded dimens
            val expandedPhotoIconHeight = resources.getDimension(R.dimen.heightOfExpandedNotesPhotoIcon).toInt()
            val expandedIncludeViewHeight = resources.getDimension(R.dimen.heightOfExpandedNotesPhotoLayout).toInt()

            val context: Context = applicationContext
            val imagePhotoIconMargin = 30.dpToPixels(context).toInt()
            val imagePhotoIconParentView = holder.notesPhotoIcon.parent as View
            // The icon spans the parent minus a 30dp margin on each side. For example, on a parent
            // measured at 1080 px where 30.dpToPixels(...) gives 90, the width is 1080 - 90 - 90
            // = 900 px.
            val photoIconReducedWidth = imagePhotoIconParentView.measuredWidth - imagePhotoIconMargin - imagePhotoIconMargin

            holder.notesEditText.alpha = 0f
            holder.notesHintTextView.alpha = 0f
            holder.notesDragButton.alpha = 0f
            holder.notesCloseButton.alpha = 1f
            holder.notesIncludeView.layoutParams.height = expandedIncludeViewHeight
            holder.notesPhotoIcon.layoutParams.height = expandedPhotoIconHeight
            holder.notesPhotoIcon.layoutParams.width = photoIconReducedWidth

            holder.notesEditText.visibility = View.INVISIBLE
            holder.notesHintTextView.visibility = View.INVISIBLE
            holder.notesDragButton.visibility = View.INVISIBLE

            // NestedScrollView Scroll
            val scrollToY = (holder.notesIncludeView.y + getScrollOffsetAmount()).toInt()

            holder.nestedScrollView.smoothScrollTo(0, scrollToY)
        }
    }

    /**
     * Animated photo state for the current page. The close button is shown at alpha 0, the flag is
     * set, views above are hidden and the spacer grown. Then the text, hint and handle fade out
     * while the close button fades in, and the include view and photo icon resize over 300 ms. The
     * photo width shrinks to the parent's width minus 30 dp on each side. At the end the faded
     * views become INVISIBLE and the scroll view moves to the module.
     */
    fun notifyViewToDisplayNoteModulePhotoState() {
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            setOutsideScrollEnabled(false)

            currentViewHolder.notesRemovePhotoTextView.visibility = View.VISIBLE
            currentViewHolder.notesChangePhotoTextView.visibility = View.VISIBLE
            currentViewHolder.notesCloseButton.visibility = View.VISIBLE
            currentViewHolder.notesCloseButton.alpha = 0f

            processThoughtsPhotoExpandedState(currentViewHolder.adapterPosition, true)

            hideAllViewsAboveModule(currentViewHolder.notesIncludeView)

            notifyViewToUpdateViewHeight(currentViewHolder.transformableHeightView, expandedModuleHeight)

            // Expanded dimens
            val expandedPhotoIconHeight = resources.getDimension(R.dimen.heightOfExpandedNotesPhotoIcon).toInt()
            val context: Context = applicationContext
            val imagePhotoIconMargin = 30.dpToPixels(context).toInt()
            val imagePhotoIconParentView = currentViewHolder.notesPhotoIcon.parent as View
            val photoIconReducedWidth = imagePhotoIconParentView.measuredWidth - imagePhotoIconMargin - imagePhotoIconMargin
            val expandedIncludeViewHeight = resources.getDimension(R.dimen.heightOfExpandedNotesPhotoLayout).toInt()

            // Animate Animator list
            val animatorList = arrayListOf<Animator>()

            animatorList.add(generateAlphaAnimator(currentViewHolder.notesEditText, 300, 0f))
            animatorList.add(generateAlphaAnimator(currentViewHolder.notesHintTextView, 300, 0f))
            animatorList.add(generateAlphaAnimator(currentViewHolder.notesDragButton, 300, 0f))
            animatorList.add(generateAlphaAnimator(currentViewHolder.notesCloseButton, 300, 1f))

            animatorList.add(generateHeightChangeAnimator(currentViewHolder.notesIncludeView, 300, currentViewHolder.notesIncludeView.measuredHeight, expandedIncludeViewHeight))
            animatorList.add(generateHeightChangeAnimator(currentViewHolder.notesPhotoIcon, 300, currentViewHolder.notesPhotoIcon.measuredHeight, expandedPhotoIconHeight))
            animatorList.add(generateWidthChangeAnimator(currentViewHolder.notesPhotoIcon, 300, currentViewHolder.notesPhotoIcon.measuredWidth, photoIconReducedWidth))

            val animatorSet = AnimatorSet()

            animatorSet.addListener(object: Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}

                override fun onAnimationEnd(animation: Animator?) {
                    currentViewHolder.notesEditText.visibility = View.INVISIBLE
                    currentViewHolder.notesHintTextView.visibility = View.INVISIBLE
                    currentViewHolder.notesDragButton.visibility = View.INVISIBLE

                    val scrollToY = (currentViewHolder.notesIncludeView.y + getScrollOffsetAmount()).toInt()

                    currentViewHolder.nestedScrollView.smoothScrollTo(0, scrollToY)
                }

                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationStart(animation: Animator?) {}

            })

            animatorSet.playTogether(animatorList)
            animatorSet.start()
        }
    }

    /**
     * Returns the notes module from photo state to its resting size. Paging is turned on, the
     * change and remove links become GONE, the flag is cleared and the spacer set to 0. The module
     * then animates to the default height and the photo icon to a square of
     * heightWidthOfDefaultNotesPhotoIcon. showEditText picks whether the note field or the hint
     * fades in, and the other becomes INVISIBLE at alpha 1. With changePhotoToDefault, the icon's
     * image is cleared when the set ends.
     */
    fun notifyViewToDisplayNoteModuleDefaultStateFromPhotoState(changePhotoToDefault: Boolean, showEditText: Boolean) {
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            setOutsideScrollEnabled(true)

            currentViewHolder.notesDragButton.visibility = View.VISIBLE
            currentViewHolder.notesDragButton.alpha = 0f
            currentViewHolder.notesChangePhotoTextView.visibility = View.GONE
            currentViewHolder.notesRemovePhotoTextView.visibility = View.GONE
            processThoughtsPhotoExpandedState(currentViewHolder.adapterPosition, false)

            notifyViewToUpdateViewHeight(currentViewHolder.transformableHeightView, 0)

            val photoIconHeightWidth = resources.getDimension(R.dimen.heightWidthOfDefaultNotesPhotoIcon).toInt()
            val defaultModuleHeight = resources.getDimension(R.dimen.heightOfDefaultModuleLayout).toInt()

            // Animate Animator list
            val animatorList = arrayListOf<Animator>()

            // Notes Include View and children
            animatorList.add(generateHeightChangeAnimator(currentViewHolder.notesIncludeView, 300, currentViewHolder.notesIncludeView.measuredHeight, defaultModuleHeight))

            animatorList.add(generateAlphaAnimator(currentViewHolder.notesCloseButton, 300, 0f))
            animatorList.add(generateAlphaAnimator(currentViewHolder.notesDragButton, 300, 0.3f))

            animatorList.add(generateHeightChangeAnimator(currentViewHolder.notesPhotoIcon, 300, currentViewHolder.notesPhotoIcon.measuredHeight, photoIconHeightWidth))
            animatorList.add(generateWidthChangeAnimator(currentViewHolder.notesPhotoIcon, 300, currentViewHolder.notesPhotoIcon.measuredWidth, photoIconHeightWidth))

            if (showEditText) {
                currentViewHolder.notesHintTextView.visibility = View.INVISIBLE
                currentViewHolder.notesHintTextView.alpha = 1f
                currentViewHolder.notesEditText.visibility = View.VISIBLE
                currentViewHolder.notesEditText.alpha = 0f

                animatorList.add(generateAlphaAnimator(currentViewHolder.notesEditText, 300, 1f))

            } else {
                currentViewHolder.notesEditText.visibility = View.INVISIBLE
                currentViewHolder.notesEditText.alpha = 1f
                currentViewHolder.notesHintTextView.visibility = View.VISIBLE
                currentViewHolder.notesHintTextView.alpha = 0f

                animatorList.add(generateAlphaAnimator(currentViewHolder.notesHintTextView, 300, 1f))
            }

            val animatorSet = AnimatorSet()

            animatorSet.addListener(object: Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}

                override fun onAnimationEnd(animation: Animator?) {
                    currentViewHolder.notesCloseButton.visibility = View.INVISIBLE

                    if (changePhotoToDefault) {
                        currentViewHolder.notesPhotoIcon.setImageDrawable(null)
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationStart(animation: Animator?) {}

            })

            animatorSet.playTogether(animatorList)
            animatorSet.start()
        }
    }

    /**
     * Leaves the edit state. The photo icon and handle are shown at alpha 0 and fade to 1 and 0.3.
     * The flag is cleared, the spacer set to 0, paging turned on and focus moved to the photo
     * icon. The module then shrinks and the confirm button fades out, becoming INVISIBLE at the
     * end. With showEditText the field stays and its start margin animates back to
     * marginStartOfNoteEditTextCollapsed; otherwise the field is hidden and the hint fades in.
     */
    fun notifyViewToDisplayNoteModuleDefaultStateFromEditTextState(showEditText: Boolean) {
        val currentViewHolder = findCurrentViewHolder()

        if (currentViewHolder != null) {
            currentViewHolder.notesPhotoIcon.visibility = View.VISIBLE
            currentViewHolder.notesPhotoIcon.alpha = 0f
            currentViewHolder.notesDragButton.visibility = View.VISIBLE
            currentViewHolder.notesDragButton.alpha = 0f

            processThoughtsExpandedState(currentViewHolder.adapterPosition, false)

            notifyViewToUpdateViewHeight(currentViewHolder.transformableHeightView, 0)

            setOutsideScrollEnabled(true)

            notifyViewToClearNoteKeyboardFocus()

            val defaultModuleHeight: Int = resources.getDimension(R.dimen.heightOfDefaultModuleLayout).toInt()

            // Animate Animator list
            val animatorList = arrayListOf<Animator>()
            animatorList.add(generateAlphaAnimator(currentViewHolder.notesDragButton, 300, 0.3f))
            animatorList.add(generateAlphaAnimator(currentViewHolder.notesPhotoIcon, 300, 1f))
            animatorList.add(generateHeightChangeAnimator(currentViewHolder.notesIncludeView, 300, currentViewHolder.notesIncludeView.measuredHeight, defaultModuleHeight))

            animatorList.add(generateAlphaAnimator(currentViewHolder.notesConfirmButton, 300, 0f))

            // Reset notesEditText marginStart
            val layoutParamsRec = currentViewHolder.notesEditText.layoutParams as ConstraintLayout.LayoutParams

            if (showEditText) {
                val editTextMarginStart = resources.getDimension(R.dimen.marginStartOfNoteEditTextCollapsed).toInt()
                val editTextHeight = resources.getDimension(R.dimen.heightOfNoteEditTextDefault).toInt()

                animatorList.add(generateMarginStartAnimator(currentViewHolder.notesEditText, layoutParamsRec, 300, editTextMarginStart))

            } else {
                currentViewHolder.notesEditText.visibility = View.INVISIBLE
                currentViewHolder.notesHintTextView.visibility = View.VISIBLE
                currentViewHolder.notesHintTextView.alpha = 0f

                animatorList.add(generateAlphaAnimator(currentViewHolder.notesHintTextView, 300, 1f))
            }


            val animatorSet = AnimatorSet()

            animatorSet.addListener(object: Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}

                override fun onAnimationEnd(animation: Animator?) {
                    currentViewHolder.notesConfirmButton.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationStart(animation: Animator?) {}

            })

            // Reset notesEditText bottomMargin
            layoutParamsRec.bottomMargin = 0
            // The bottom margin set on entering the edit state is cleared at once, before the
            // animations start. The margin animator above shares this same params object.
            currentViewHolder.notesEditText.layoutParams = layoutParamsRec

            animatorSet.playTogether(animatorList)
            animatorSet.start()
        }
    }

    /**
     * Non-animated edit state for a freshly bound holder, posted so notesIncludeView.y is valid
     * for the scroll. Sizes are set directly, the placeholder views are hidden, the field is
     * focused with the keyboard shown, and paging is turned off.
     */
    fun notifyViewToDisplayNoteModuleEditTextState(holder: MainRecyclerAdapter.ViewHolderMainMonth) {
        holder.itemView.post {
            holder.notesEditText.visibility = View.VISIBLE

            processThoughtsExpandedState(holder.adapterPosition, true)

            notifyViewToUpdateViewHeight(holder.transformableHeightView, expandedModuleHeight)

            val editTextExpandedHeight = resources.getDimension(R.dimen.heightOfNoteEditTextExpanded).toInt()
            val expandedEditTextLayoutHeight = resources.getDimension(R.dimen.heightOfExpandedNotesEditTextLayout).toInt()

            holder.notesIncludeView.layoutParams.height = expandedEditTextLayoutHeight
            holder.notesEditText.layoutParams.height = editTextExpandedHeight
            holder.notesPhotoIcon.alpha = 0f
            holder.notesHintTextView.alpha = 0f
            holder.notesDragButton.alpha = 0f
            holder.notesEditText.alpha = 1f

            holder.notesPhotoIcon.visibility = View.INVISIBLE
            holder.notesHintTextView.visibility = View.INVISIBLE
            holder.notesDragButton.visibility = View.INVISIBLE
            holder.notesEditText.isClickable = false

            holder.notesEditText.requestFocus()
            showKeyboard(holder.notesEditText)

            // NestedScrollView Scroll
            val scrollToY = (holder.notesIncludeView.y + getScrollOffsetAmount()).toInt()

            holder.nestedScrollView.smoothScrollTo(0, scrollToY)

            holder.notesEditText.requestFocus()

            setOutsideScrollEnabled(false)
        }
    }

    /**
     * Animated edit state. The field starts VISIBLE at alpha 0 and fades in with the confirm
     * button while the module grows to heightOfExpandedNotesEditTextLayout. The bottom margin is
     * set at once. The start margin animates only when hasAvailableEditText is true; otherwise it
     * jumps. Focus, keyboard, scroll and hiding the placeholders all wait for the end.
     */
    fun notifyViewToDisplayNoteModuleEditTextState(hasAvailableEditText: Boolean) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            setOutsideScrollEnabled(false)
            viewHolder.notesEditText.visibility = View.VISIBLE
            viewHolder.notesEditText.alpha = 0f
            processThoughtsExpandedState(viewHolder.adapterPosition, true)
            viewHolder.notesConfirmButton.visibility = View.VISIBLE
            notifyViewToUpdateViewHeight(viewHolder.transformableHeightView, expandedModuleHeight)

            val animators = mutableListOf<Animator>()
            resources.getDimension(R.dimen.heightOfNoteEditTextExpanded)
            val expandedLayoutHeight = resources.getDimension(R.dimen.heightOfExpandedNotesEditTextLayout).toInt()
            animators.add(generateHeightChangeAnimator(viewHolder.notesIncludeView, 300L,
                    viewHolder.notesIncludeView.measuredHeight, expandedLayoutHeight))
            animators.add(generateAlphaAnimator(viewHolder.notesPhotoIcon, 300L, 0f))
            animators.add(generateAlphaAnimator(viewHolder.notesConfirmButton, 300L, 1f))
            animators.add(generateAlphaAnimator(viewHolder.notesHintTextView, 300L, 0f))
            animators.add(generateAlphaAnimator(viewHolder.notesDragButton, 300L, 0f))
            animators.add(generateAlphaAnimator(viewHolder.notesEditText, 300L, 1f))

            val expandedMarginStart = resources.getDimension(R.dimen.marginStartOfNoteEditTextExpanded).toInt()
            val expandedMarginBottom = resources.getDimension(R.dimen.marginBottomOfNoteEditTextExpanded).toInt()
            val params = viewHolder.notesEditText.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = expandedMarginBottom
            if (hasAvailableEditText) {
                animators.add(generateMarginStartAnimator(viewHolder.notesEditText, params, 300L, expandedMarginStart))
            } else {
                params.marginStart = expandedMarginStart
                viewHolder.notesEditText.layoutParams = params
            }

            val set = AnimatorSet()
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) = Unit
                override fun onAnimationCancel(p0: Animator?) = Unit
                override fun onAnimationStart(p0: Animator?) = Unit
                override fun onAnimationEnd(p0: Animator?) {
                    viewHolder.notesPhotoIcon.visibility = View.INVISIBLE
                    viewHolder.notesHintTextView.visibility = View.INVISIBLE
                    viewHolder.notesDragButton.visibility = View.INVISIBLE
                    viewHolder.notesEditText.isClickable = false
                    viewHolder.notesEditText.requestFocus()
                    showKeyboard(viewHolder.notesEditText)

                    // scroll the nested view to the notes module
                    val scrollY = (viewHolder.notesIncludeView.y + getScrollOffsetAmount()).toInt()
                    viewHolder.nestedScrollView.smoothScrollTo(0, scrollY)
                    setOutsideScrollEnabled(false)
                }
            })
            set.playTogether(animators)
            set.start()
        }
    }

    /**
     * Animates from params.marginStart, as it is when the animator is built, to amount. Each value
     * is written into the shared params, and the params are reassigned so the view lays out again
     * every frame; for example 16 to 72 px passes 44 px halfway. Because the given params object
     * is changed, any other code holding it sees the new margin.
     */
    fun generateMarginStartAnimator(view: View, params: ConstraintLayout.LayoutParams, duration: Long, amount: Int): ValueAnimator {
        val marginAnimator = ValueAnimator.ofInt(params.marginStart, amount)
        marginAnimator.addUpdateListener { animation ->
            params.marginStart = animation.animatedValue as Int
            view.layoutParams = params
        }
        marginAnimator.duration = duration
        return marginAnimator
    }

    /**
     * Sets the text and puts the cursor at the end of what the field holds.
     */
    fun notifyViewToChangeBodyTemperatureText(newText: String) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.bodyTempEditText.setText(newText)
            viewHolder.bodyTempEditText.setSelection(viewHolder.bodyTempEditText.text.length)
        }
    }

    /**
     * Titles the sheet with module_remove_photo_dialog_title and takes the options from the
     * presenter's removePhotoBottomSheetArray. Only the first option does anything.
     */
    fun notifyViewToDisplayRemovePhotoBottomSheet(dailyEntry: DailyEntry) {
        FittedBottomSheetDialog(this).show(
                mainPresenter.removePhotoBottomSheetArray,
                getString(R.string.module_remove_photo_dialog_title),
                bottomSheetClickListener(dailyEntry))
    }

    private fun bottomSheetClickListener(dailyEntry: DailyEntry): FittedBottomSheetDialog.FittedBottomSheetInterface {
        return object : FittedBottomSheetDialog.FittedBottomSheetInterface {
            override fun onClick(postion: Int) {
                when (postion) {
                    0 -> mainPresenter.notifyPresenterOfDeletePhotoClick(dailyEntry)
                }
            }
        }
    }


    /**
     * Same keyed-tag scheme as the temperature module, stored on the body temperature field.
     */
    fun notifyViewToUpdateBodyTemperatureModuleTags(newTemperatureAmount: Float, temperatureScaleType: Int) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.bodyTempEditText.setTag(R.string.temperature_tag_unit, temperatureScaleType)
            viewHolder.bodyTempEditText.setTag(R.string.temperature_tag_amount, newTemperatureAmount)
        }
    }

    /**
     * Replaces the text only; the cursor position and the tags are left unchanged.
     */
    fun notifyViewToUpdateBodyTemperatureModuleEditTextText(newEditTextText: String) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.bodyTempEditText.setText(newEditTextText)
        }
    }

    /**
     * Moves focus to the hint label, then hides the keyboard using the body temperature field's
     * token.
     */
    fun notifyViewToResetBodyTempEditText() {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.bodyTempHintTextView.requestFocus()
            hideKeyboard(viewHolder.bodyTempEditText)
        }
    }

    /**
     * Turns all three cervical options to their off icon and grey label, and tags the hint view
     * with CervicalTypes.none. The optional holder lets binding code pass a holder that is not the
     * current page. Without it the current page is used, and if there is none nothing happens.
     */
    fun resetAllCervicalImageViewAndTextView(viewHolder: MainRecyclerAdapter.ViewHolderMainMonth? = null) {
        val viewHolder = viewHolder ?: findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.cervicalDryImageView.setImageDrawable(getDrawable(R.drawable.cervical_fluid_dry_off))
            viewHolder.cervicalStickyImageView.setImageDrawable(getDrawable(R.drawable.cervical_fluid_sticky_off))
            viewHolder.cervicalEggWhiteImageView.setImageDrawable(getDrawable(R.drawable.cervical_fluid_egg_off))
            viewHolder.cervicalDryTextView.setTextColor(ContextCompat.getColor(this, R.color.bottomSheetDateLabelContainerGrey))
            viewHolder.cervicalStickyTextView.setTextColor(ContextCompat.getColor(this, R.color.bottomSheetDateLabelContainerGrey))
            viewHolder.cervicalEggWhiteTextView.setTextColor(ContextCompat.getColor(this, R.color.bottomSheetDateLabelContainerGrey))
            viewHolder.cervicalHintTextView.tag = AppConstants.CervicalTypes.none
        }
    }

    /**
     * Highlights only the dry option and records it in the tag. The other two options are left as
     * they are; resetAllCervicalImageViewAndTextView is what turns them off.
     */
    fun setCervicalDryImageViewAndTextView(viewHolder: MainRecyclerAdapter.ViewHolderMainMonth? = null) {
        val viewHolder = viewHolder ?: findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.cervicalDryImageView.setImageDrawable(getDrawable(R.drawable.cervical_fluid_dry))
            viewHolder.cervicalDryTextView.setTextColor(SLViewUtils.getValueFromAttr(this, R.attr.colorAccent))
            viewHolder.cervicalHintTextView.tag = AppConstants.CervicalTypes.dry
        }
    }

    /**
     * Same pattern as the dry setter, for the sticky option.
     */
    fun setCervicalStickyImageViewAndTextView(viewHolder: MainRecyclerAdapter.ViewHolderMainMonth? = null) {
        val viewHolder = viewHolder ?: findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.cervicalStickyImageView.setImageDrawable(getDrawable(R.drawable.cervical_fluid_sticky))
            viewHolder.cervicalStickyTextView.setTextColor(SLViewUtils.getValueFromAttr(this, R.attr.colorAccent))
            viewHolder.cervicalHintTextView.tag = AppConstants.CervicalTypes.sticky
        }
    }

    /**
     * Same pattern as the dry setter, for the egg white option.
     */
    fun setCervicalEggWhiteImageViewAndTextView(viewHolder: MainRecyclerAdapter.ViewHolderMainMonth? = null) {
        val viewHolder = viewHolder ?: findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.cervicalEggWhiteImageView.setImageDrawable(getDrawable(R.drawable.cervical_fluid_egg))
            viewHolder.cervicalEggWhiteTextView.setTextColor(SLViewUtils.getValueFromAttr(this, R.attr.colorAccent))
            viewHolder.cervicalHintTextView.tag = AppConstants.CervicalTypes.eggWhite
        }
    }

    /**
     * The hint view's tag is the only record of the current choice. A tag of another type, or no
     * tag, returns null, just like having no current page.
     */
    fun notifyViewToGetCervicalSelection(): AppConstants.CervicalTypes? {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            val tag = viewHolder.cervicalHintTextView.tag
            if (tag is AppConstants.CervicalTypes) {
                return tag
            }
        }
        return null
    }

    /**
     * Sets the entry and the full super symptom list on the vertical adapter and refreshes every
     * row.
     */
    fun notifyViewToSetSymptomsModuleVerticalAdapter(dailyEntry: DailyEntry, superSymptomList: MutableList<SuperSymptomModel>) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.symptomsVertRecyclerAdapter.dailyEntry = dailyEntry
            viewHolder.symptomsVertRecyclerAdapter.superSymptomList = superSymptomList
            viewHolder.symptomsVertRecyclerAdapter.notifyDataSetChanged()
        }
    }


    /**
     * Non-animated expand for a freshly bound holder. Buttons, placeholders and adapter data are
     * set at once. The list swap, module and spacer heights, scroll, hiding the handle, the paging
     * switch and the expanded flag are posted so they run after layout. Here the module height is
     * set straight to expandedModuleHeight.
     */
    fun notifyViewToDisplayExpandedSymptomsModule(holder: MainRecyclerAdapter.ViewHolderMainMonth, dailyEntry: DailyEntry, superSymptomList: MutableList<SuperSymptomModel>) {
        holder.symptomsEditButton.visibility = View.VISIBLE
        holder.symptomsEditButton.alpha = 1f
        holder.symptomsCloseButton.visibility = View.VISIBLE
        holder.symptomsCloseButton.alpha = 1f
        holder.symptomIncludeView.isClickable = false

        holder.symptomDragButton.alpha = 0f
        holder.symptomsPhotoIcon.alpha = 0f
        holder.symptomsTextView.alpha = 0f

        holder.symptomsVertRecyclerAdapter.dailyEntry = dailyEntry
        holder.symptomsVertRecyclerAdapter.superSymptomList = superSymptomList
        holder.symptomsVertRecyclerAdapter.notifyItemRangeChanged(0, superSymptomList.size)

        holder.itemView.post {


            holder.symptomsHorzRecyclerView.visibility = View.INVISIBLE
            holder.symptomsVertRecyclerView.visibility = View.VISIBLE


            holder.symptomIncludeView.layoutParams.height = expandedModuleHeight

            notifyViewToUpdateViewHeight(holder.transformableHeightView, expandedModuleHeight)
            val scrollY = (holder.symptomIncludeView.y + getScrollOffsetAmount()).toInt()
            holder.nestedScrollView.smoothScrollTo(0, scrollY)



            // hide the drag button while the module is expanded
            holder.symptomDragButton.visibility = View.INVISIBLE

            // hide the views above the expanded module
            hideAllViewsAboveModule(holder.symptomIncludeView)
            setOutsideScrollEnabled(false)
            processSymptomsExpandedState(holder.adapterPosition, true)
        }

    }

    /**
     * Animated expand for the current page. The module grows from its measured height to
     * expandedModuleHeight over 300 ms, while the handle and placeholders fade out and edit and
     * close fade in. The scroll, hiding the handle and the paging switch run when the set ends.
     */
    fun notifyViewToDisplayExpandedSymptomsModule() {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {

            viewHolder.symptomsHorzRecyclerView.visibility = View.INVISIBLE
            viewHolder.symptomsVertRecyclerView.visibility = View.VISIBLE

            viewHolder.symptomsEditButton.visibility = View.VISIBLE
            viewHolder.symptomsEditButton.alpha = 0f
            viewHolder.symptomsCloseButton.visibility = View.VISIBLE
            viewHolder.symptomsCloseButton.alpha = 0f
            viewHolder.symptomIncludeView.isClickable = false

            processSymptomsExpandedState(viewHolder.adapterPosition, true)

            notifyViewToUpdateViewHeight(viewHolder.transformableHeightView, expandedModuleHeight)

            val heightAnimator = generateHeightChangeAnimator(viewHolder.symptomIncludeView,
                    300L, viewHolder.symptomIncludeView.measuredHeight, expandedModuleHeight)

            val dragButtonAnimator = generateAlphaAnimator(viewHolder.symptomDragButton, 300L, 0f)
            val photoIconAnimator = generateAlphaAnimator(viewHolder.symptomsPhotoIcon, 300L, 0f)
            val textViewAnimator = generateAlphaAnimator(viewHolder.symptomsTextView, 300L, 0f)
            val editButtonAnimator = generateAlphaAnimator(viewHolder.symptomsEditButton, 300L, 1f)
            val closeButtonAnimator = generateAlphaAnimator(viewHolder.symptomsCloseButton, 300L, 1f)

            val set = AnimatorSet()
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) = Unit
                override fun onAnimationCancel(p0: Animator?) = Unit
                override fun onAnimationStart(p0: Animator?) = Unit
                override fun onAnimationEnd(p0: Animator?) {
                    // scroll the nested view to this module
                    val scrollY = (viewHolder.symptomIncludeView.y + getScrollOffsetAmount()).toInt()
                    viewHolder.nestedScrollView.smoothScrollTo(0, scrollY)

                    // hide the drag button while the module is expanded
                    viewHolder.symptomDragButton.visibility = View.INVISIBLE

                    // hide the views above the expanded module
                    hideAllViewsAboveModule(viewHolder.symptomIncludeView)
                    setOutsideScrollEnabled(false)
                }
            })
            set.playTogether(heightAnimator, dragButtonAnimator, photoIconAnimator, textViewAnimator, editButtonAnimator, closeButtonAnimator)
            set.start()
        }
    }

    /**
     * Example: scrollAmountPadding 24 px, heightOfSummaryLayout 200 px and
     * translationAmountForModules 200 give -24 + 200 - 200 = -24, so a module at y 800 is scrolled
     * to 776. Each term is truncated to Int before the sum.
     */
    private fun getScrollOffsetAmount(): Int {
        // The offset is the summary layout height minus the scroll padding, minus the amount the
        // pulled-up modules are moved up over the summary, so the module's header lands the
        // padding below the list's top.
        return -resources.getDimension(R.dimen.scrollAmountPadding).toInt() + resources.getDimension(R.dimen.heightOfSummaryLayout).toInt() - translationAmountForModules.toInt()
    }

    /**
     * Collapse sequence for symptoms. The include view is non-clickable while the animation runs
     * and clickable again at its end. Edit and close become INVISIBLE rather than GONE when their
     * fade ends.
     */
    fun notifyViewToDisplayCollapsedSymptomsModule(symptomsListIsNotEmpty: Boolean) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.symptomDragButton.visibility = View.VISIBLE
            viewHolder.symptomsVertRecyclerView.visibility = View.GONE
            viewHolder.symptomsHorzRecyclerView.isClickable = false
            viewHolder.symptomIncludeView.isClickable = false
            processSymptomsExpandedState(viewHolder.adapterPosition, false)
            showAllViewsAboveModule(viewHolder.symptomIncludeView) //need to show these again
            notifyViewToUpdateViewHeight(viewHolder.transformableHeightView, 0)

            setOutsideScrollEnabled(true)

            val animators = mutableListOf<Animator>()

            if (symptomsListIsNotEmpty) {
                viewHolder.symptomsHorzRecyclerView.visibility = View.VISIBLE
            } else {
                viewHolder.symptomsHorzRecyclerView.visibility = View.GONE
                viewHolder.symptomsPhotoIcon.visibility = View.VISIBLE
                viewHolder.symptomsPhotoIcon.alpha = 0f
                viewHolder.symptomsTextView.visibility = View.VISIBLE
                viewHolder.symptomsTextView.alpha = 0f

                animators.add(generateAlphaAnimator(viewHolder.symptomsPhotoIcon, 300L, 1f))
                animators.add(generateAlphaAnimator(viewHolder.symptomsTextView, 300L, 1f))
            }

            val heightAnimator = generateHeightChangeAnimator(viewHolder.symptomIncludeView,
                    300L, viewHolder.symptomIncludeView.measuredHeight,
                    resources.getDimension(R.dimen.heightOfDefaultModuleLayout).toInt())


            animators.add(heightAnimator)
            animators.add(generateAlphaAnimator(viewHolder.symptomDragButton, 300L, 0.3f))
            animators.add(generateAlphaAnimator(viewHolder.symptomsEditButton, 300L, 0f))
            animators.add(generateAlphaAnimator(viewHolder.symptomsCloseButton, 300L, 0f))

            val set = AnimatorSet()
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) = Unit
                override fun onAnimationCancel(p0: Animator?) = Unit
                override fun onAnimationStart(p0: Animator?) = Unit
                override fun onAnimationEnd(p0: Animator?) {
                    viewHolder.symptomsEditButton.visibility = View.INVISIBLE
                    viewHolder.symptomsCloseButton.visibility = View.INVISIBLE
                    viewHolder.symptomIncludeView.isClickable = true
                }
            })
            set.playTogether(animators)
            set.start()
        }
    }

    // used to initialize and manage our mainRecyclerView
    lateinit var mainRecyclerAdapter: MainRecyclerAdapter

    // presenter object responsible for interacting with model information and updating Main Views
    lateinit var mainTopPresenter: MainTopPresenter

    /**
     * The top panel menu is inflated only while the past radio button is checked.
     * notifyViewInvalidateOptionsMenu makes the system call this method again, so the add action
     * follows the selection.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val pastRadioButton = findViewById<RadioButton>(R.id.pastRadioButton)
        if (pastRadioButton.isChecked) {
            menuInflater.inflate(com.cg.android.ptracker.R.menu.menu_main_top_panel, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * action_add_main goes to the add handler, and the home button, shown as a gear by
     * setupToolbar, goes to settings. super is still called for every item, and its return value
     * is passed back unchanged.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            com.cg.android.ptracker.R.id.action_add_main -> {
                mainTopPresenter.notifyPresenterAddClicked()
            }
            android.R.id.home -> {
                mainTopPresenter.notifyPresenterSettingsClicked()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // method to instantiate and set up our mainTopPanelLayout
    private fun setupViewPager() {
        // offscreenPageLimit 2 keeps up to two pages on each side of the current one attached when
        // the radio buttons switch pages.
        topPanelPagerAdapter = TopPanelPagerAdapter(this)
        findViewById<NoSwipeViewPager>(R.id.topPanelViewPager).apply {
            adapter = topPanelPagerAdapter
            offscreenPageLimit = 2
        }

        // Add Panel Slide Listener to our top panel layout
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).apply {
            // Each panel state change becomes a specific MainTopPresenter call, and each slide
            // frame passes the offset together with the panel's y.
            addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
                override fun onPanelStateChanged(
                    panel: View?,
                    previousState: SlidingUpPanelLayout.PanelState?,
                    newState: SlidingUpPanelLayout.PanelState?
                ) {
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
                    mainTopPresenter.notifyPresenterOfTopSheetSlide(slideOffset, panel.y)
                }
            })
        }
    }

    // method to instantiate and set up our topPanelToolbar -- gear icon is shown as the home button
    private fun setupToolbar() {
        // Installs the toolbar as the action bar, with the home-as-up slot showing the gear
        // drawable and the title left blank.
        setSupportActionBar(findViewById(R.id.topPanelToolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(getDrawable(com.cg.android.ptracker.R.drawable.syncgear))
            title = ""
        }
    }

    // method to instantiate and apply clickListeners for Top Panel's radiogroup, start/end button and other UI elements
    private fun setupListeners() {
        // Each radio button passes itself to the presenter. The start/end button and its label
        // share one handler, so either is a tap target. The centre layout's touch phases go to
        // centerTouchSystemListener.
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
        // Checks isSelected for past, then predicted. It falls back to the fertile button even
        // when none of the three is selected.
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

    /**
     * Moves focus to the photo icon so the note field loses it. The keyboard is not hidden here.
     */
    fun notifyViewToClearNoteKeyboardFocus() {
        findCurrentViewHolder()?.apply {
            notesPhotoIcon.requestFocus()
        }
    }

    // method to replace a super symptom in the current month's vertical symptoms adapter
    fun notifyViewToUpdateSymptomsVerticalAdapterPosition(superSymptom: SuperSymptomModel, superSymptomPosition: Int) {
        // Replaces one super symptom in place and rebinds that row. Positions outside the list are
        // ignored.
        findCurrentViewHolder()?.apply {
            val size = symptomsVertRecyclerAdapter.superSymptomList.size
            if (superSymptomPosition >= 0 && size > superSymptomPosition) {
                symptomsVertRecyclerAdapter.superSymptomList[superSymptomPosition] = superSymptom
                symptomsVertRecyclerAdapter.notifyItemChanged(superSymptomPosition)
            }
        }
    }

    /**
     * With no current page, a new empty list is returned.
     */
    fun notifyViewToGetSymptomsVerticalAdapterList(): List<SuperSymptomModel> {
        findCurrentViewHolder()?.let {
            return it.symptomsVertRecyclerAdapter.superSymptomList
        }
        return ArrayList()
    }

    /**
     * Replaces the horizontal symptom level list and refreshes the whole strip.
     */
    fun notifyViewToSetSymptomsModuleHorizontalAdapter(horizontalSymptomsList: List<SymptomLevel>) {
        findCurrentViewHolder()?.apply {
            symptomsHorzRecyclerAdapter.dailyEntrySymptomLevelList = horizontalSymptomsList
            symptomsHorzRecyclerAdapter.notifyDataSetChanged()
        }
    }

    // method to collect the daily entry values held by the current month's views
    fun requestTagHashMapFromView(): Map<String, Any?> {
        // Collects the current page's inputs into a key-to-value map. Tag values come from the
        // keyed tags set by the update methods above; the lists are the horizontal adapters' own
        // lists, and the note is the field's current text. Keys whose tag was never set map to
        // null. With no current page the map is empty, and LinkedHashMap keeps the order shown.
        val holder = findCurrentViewHolder()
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
        return ""
    }

    // method to gather the month view holders currently attached to mainRecyclerView
    private fun getAllAvailableViewHolders(): List<MainRecyclerAdapter.ViewHolderMainMonth> {
        // Returns only holders currently attached as children, not holders cached off screen; null
        // children are skipped.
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

    /**
     * Writes the new list into both the day model and the summary adapter, so a later rebind of
     * that page shows the same items.
     */
    fun notifyViewToUpdateSummaryAdapterList(dailyEntryItemInterList: List<DailyEntryItemInterface>) {
        val holder = findCurrentViewHolder()
        if (holder != null && holder.adapterPosition != RecyclerView.NO_POSITION) {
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
        // Uses request code 1234 and puts the blur string under BLUR_KEY. A RESULT_OK for this
        // request restarts the activity.
        Intent(this, SettingsActivity::class.java).apply {
            putExtra(AppConstants.BLUR_KEY, uriBlurString)
        }.also {
            startActivityForResult(it, 1234)
        }
    }

    // method to start our calendar activity at the given date
    fun startCalendarActivity(targetDate: Date) {
        // Same request code and DATE extra (epoch milliseconds) as the two-argument overload,
        // without an INDEX extra.
        Intent(this, CalendarActivity::class.java).apply {
            putExtra("DATE", targetDate.time)
        }.also {
            startActivityForResult(it, 6)
        }
    }

    // method to start our period detail activity
    fun startPeriodActivity(period: Period, uriBlurString: String) {
        // Starts the activity without a request code. The period travels in a Bundle as a
        // Parcelable, and nothing comes back.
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
        // Same no-result pattern as startPeriodActivity. The pregnancy and whether it is the
        // current one go in one Bundle, and the blur string goes alongside.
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
        // Uses request code 4321. The result's RESULT_KEY goes to MainTopPresenter.
        Intent(this, ManualStartPeriodActivity::class.java).apply {
            putExtra("MANUAL_PERIOD_INTENT_KEY", periodId)
        }.also {
            startActivityForResult(it, 4321)
        }
    }

    // method to start our quick settings activity
    fun notifyViewToStartQuickSettingsActivity(uriBlurString: String) {
        // Uses request code 1122. Its result either selects a date or restarts the activity.
        Intent(this, QuickSettingsActivity::class.java).apply {
            putExtra(AppConstants.BLUR_KEY, uriBlurString)
        }.also {
            startActivityForResult(it, 1122)
        }
    }

    // method to restart our MainActivity to reflect theme change
    fun notifyViewRestartActivityForThemeChange() {
        // Starts a fresh MainActivity that carries the current top panel state ordinal, which
        // setupTopSheetState reads on its first layout. It swaps in a short fade and finishes this
        // instance, so only the new one remains.
        Intent(this, MainActivity::class.java).apply {
            putExtra("TOP_PANEL_STATE_INTENT_KEY", notifyViewRetrieveTopPanelState().ordinal)
        }.also {
            startActivity(it)
            overridePendingTransition(
                com.cg.android.ptracker.R.anim.fade_in_short,
                com.cg.android.ptracker.R.anim.fade_out_short
            )
            finish()
        }
    }

    /**
     * Resets all three labels to the theme's unselected colour; notifyViewSetButtonColor then
     * highlights one of them.
     */
    fun notifyViewUnselectAllButtons() {
        findViewById<RadioButton>(R.id.pastRadioButton).setTextColor(SLViewUtils.getValueFromAttr(this, com.cg.android.ptracker.R.attr.fontUnitUnselectedColor))
        findViewById<RadioButton>(R.id.predictedRadioButton).setTextColor(SLViewUtils.getValueFromAttr(this, com.cg.android.ptracker.R.attr.fontUnitUnselectedColor))
        findViewById<RadioButton>(R.id.fertileRadioButton).setTextColor(SLViewUtils.getValueFromAttr(this, com.cg.android.ptracker.R.attr.fontUnitUnselectedColor))
    }

    fun notifyViewSetButtonColor(button: RadioButton) {
        button.setTextColor(SLViewUtils.getValueFromAttr(this, com.cg.android.ptracker.R.attr.fontUnitSelectedColor))
    }

    /**
     * false jumps straight to the page without the slide animation.
     */
    fun notifyViewSetPage(page: Int) {
        findViewById<NoSwipeViewPager>(R.id.topPanelViewPager).setCurrentItem(page, false)
    }

    /**
     * A null view leaves the panel's scrollable view unchanged.
     */
    fun notifyViewSetScrollableChild(v: View?) {
        v?.let {
            findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).setScrollableView(it)
        }
    }

    fun notifyViewInvalidateOptionsMenu() {
        invalidateOptionsMenu()
    }

    /**
     * This and the methods below let the top panel's adapters reach MainTopPresenter through the
     * activity. Each passes its arguments on unchanged and returns the presenter's result.
     */
    fun notifyPresenterFormatStartDate(startDateKey: String): String {
        return mainTopPresenter.notifyPresenterFormatStartDateKey(startDateKey)
    }

    fun notifyPresenterFormatEndDate(endDateKey: String): String {
        return mainTopPresenter.notifyPresenterFormatEndDateKey(endDateKey)
    }

    fun notifyPresenterPastPeriodViewCreated() {
        mainTopPresenter.notifyPresenterPastPeriodViewCreated()
    }

    fun notifyPresenterFormatDuration(period: Period): String {
        return mainTopPresenter.notifyPresenterGetPeriodDuration(period)
    }

    fun notifyPresenterPredictedPeriodViewCreated() {
        mainTopPresenter.notifyPresenterPredictedPeriodViewCreated()
    }

    fun notifyPresenterFertileViewCreated() {
        mainTopPresenter.notifyPresenterFertileViewCreated()
    }

    fun notifyViewPeriodItemClick(position: Int) {
        mainTopPresenter.notifyPresenterPastPeriodClicked(position)
    }

    fun notifyViewPredictedPeriodItemClick(position: Int) {
        mainTopPresenter.notifyPresenterPredictedPeriodClicked(position)
    }

    fun notifyViewPeriodItemLongClick(position: Int) {
        mainTopPresenter.notifyPresenterPeriodItemLongClick(position)
    }

    fun notifyViewFertilityItemClicked(fertilityModel: CalendarItemMonthFertilityModel) {
        mainTopPresenter.notifyPresenterFertilityItemClicked(fertilityModel)
    }

    fun notifyViewSetFertileText(text: String) {
        findViewById<TextView>(R.id.expectedFertileTextView).text = text
    }

    fun notifyViewSetFertileValueText(text: String) {
        findViewById<TextView>(R.id.expectedFertileValueTextView).text = text
    }

    fun notifyViewSetFertileValueTextColor(attrId: Int) {
        val color = SLViewUtils.getValueFromAttr(this, attrId)
        findViewById<TextView>(R.id.expectedFertileValueTextView).setTextColor(color)
    }

    /**
     * First half of the start/end label change. The top panel content slides up by
     * top_panel_height_button while fading out, and the current page's frosted image follows it
     * frame by frame. When the animation ends, the presenter receives the new text. Example: with
     * a 120 px height at animated fraction 0.5, the frosted image sits at -60.
     */
    fun notifyViewToBeginStartEndButtonTextChange(startEndButtonText: String) {
        val translation = resources.getDimension(com.cg.android.ptracker.R.dimen.top_panel_height_button)
        val animatorListenerEnd = Runnable {
            mainTopPresenter.notifyPresenterOfStartEndButtonAnimationStarted(startEndButtonText)
        }

        val animatorUpdate = ValueAnimator.AnimatorUpdateListener {
            notifyViewToUpdateTopPanelBgImageViewForStartEnd(-translation * it.animatedFraction)
        }

        findViewById<ConstraintLayout>(R.id.topPanelConstraintLayout).animate()
                .translationY(-translation)
                .alpha(0f)
                .setUpdateListener(animatorUpdate)
                .withEndAction(animatorListenerEnd)
                .start()

    }

    /**
     * Second half. After 75 ms the content slides back to 0, and alphaBy(1f) adds 1 to the current
     * alpha, so starting from 0 it ends at 1. The frosted image follows as -translation times (1 -
     * fraction), from -120 at the start to 0 at the end. The presenter is told when it finishes.
     */
    fun notifyViewToEndStartEndButtonTextChange() {
        val translation = resources.getDimension(com.cg.android.ptracker.R.dimen.top_panel_height_button)
        val listenerEnd = Runnable {
            mainTopPresenter.notifyPresenterOfStartEndButtonAnimationEnded()
        }

        val animatorUpdate = ValueAnimator.AnimatorUpdateListener {
            notifyViewToUpdateTopPanelBgImageViewForStartEnd(-translation * (1f - it.animatedFraction))
        }

        findViewById<ConstraintLayout>(R.id.topPanelConstraintLayout).animate()
                .alphaBy(1f)
                .setUpdateListener(animatorUpdate)
                .translationY(0f)
                .withEndAction(listenerEnd)
                .setStartDelay(75)
                .start()
    }

    fun notifyViewSetDaysUntilText(text: String) {
        findViewById<TextView>(R.id.daysUntilPeriodTextView).text = text
    }

    fun notifyViewSetDaysUntilTextColor(attrId: Int) {
        val color = SLViewUtils.getValueFromAttr(this, attrId)
        findViewById<TextView>(R.id.daysUntilPeriodTextView).setTextColor(color)
    }

    fun notifyViewSetDaysTextView(text: String) {
        findViewById<TextView>(R.id.daysTextView).text = text
    }

    fun notifyViewSetCongratulationsOnBirthVisibility(visibility: Int) {
        findViewById<TextView>(R.id.congratsOnPregnancyTextView).visibility = visibility
    }

    fun notifyViewSetTapStartPeriod(visibility: Int) {
        findViewById<TextView>(R.id.tapStartPeriodTextView).visibility = visibility
    }

    fun notifyViewSetTapToStartPeriod(visibility: Int) {
        findViewById<TextView>(R.id.tapToStartPeriodTextView).visibility = visibility
    }

    fun notifyViewSetTopPanelLabelText(text: String) {
        findViewById<TextView>(R.id.inStringTextView).text = text
    }

    fun notifyViewSetDaysTextViewVisibility(visibility: Int) {
        findViewById<TextView>(R.id.daysTextView).visibility = visibility
    }

    fun notifyViewOfSetStartEndButtonText(text: String) {
        findViewById<TextView>(R.id.startEndTextView).text = text
    }

    /**
     * Translates only the status layout; notifyViewUpdatePanelTranslationY moves the large white
     * view.
     */
    fun notifyViewUpdatePanelTranslation(transY: Float) {
        findViewById<ConstraintLayout>(R.id.topPanelStatusLayout).translationY = transY
    }

    /**
     * Both fertile labels get the same offset, so they stay aligned.
     */
    fun notifyViewUpdateFertileViewTranslation(transX: Float) {
        findViewById<TextView>(R.id.expectedFertileTextView).translationX = transX
        findViewById<TextView>(R.id.expectedFertileValueTextView).translationX = transX
    }

    /**
     * The button, its label and its shadow share one alpha.
     */
    fun notifyViewUpdatePeriodStartEndAlpha(alpha: Float) {
        findViewById<ImageButton>(R.id.periodStartEndButton).alpha = alpha
        findViewById<TextView>(R.id.startEndTextView).alpha = alpha
        findViewById<ImageView>(R.id.periodStartEndShadow).alpha = alpha
    }

    fun notifyViewUpdateTapStartPeriodAlpha(alpha: Float) {
        findViewById<TextView>(R.id.tapStartPeriodTextView).alpha = alpha
    }

    fun notifyViewUpdateCommunityAlpha(alpha: Float) {
        findViewById<ImageView>(R.id.communityImageView).alpha = alpha
    }

    fun notifyViewUpdatePanelViewPagerAlpha(alpha: Float) {
        findViewById<NoSwipeViewPager>(R.id.topPanelViewPager).alpha = alpha
    }

    fun notifyViewSetViewpagerVisibility(visibility: Int) {
        findViewById<NoSwipeViewPager>(R.id.topPanelViewPager).visibility = visibility
    }

    fun notifyViewUpdatePanelTranslationY(transY: Float) {
        findViewById<View>(R.id.giantWhitePanelView).translationY = transY
    }

    fun notifyViewUpdatePeriodStartEndVisibility(visibility: Int) {
        findViewById<ImageButton>(R.id.periodStartEndButton).visibility = visibility
        findViewById<TextView>(R.id.startEndTextView).visibility = visibility
        findViewById<ImageView>(R.id.periodStartEndShadow).visibility = visibility
    }

    /**
     * Clickable and enabled are switched together, so a disabled button neither reacts to taps nor
     * shows an enabled state.
     */
    fun notifyViewSetManualStartEnabled(isEnabled: Boolean) {
        findViewById<ImageButton>(R.id.periodStartEndButton).let {
            it.isClickable = isEnabled
            it.isEnabled = isEnabled
        }
    }

    /**
     * Created in setupViewPager. The notifyViewSetPredicted methods and the period list getters
     * below throw if called before that.
     */
    private lateinit var topPanelPagerAdapter: TopPanelPagerAdapter

    fun notifyViewSetFertilityButtonVisibility(visibility: Int) {
        findViewById<RadioButton>(R.id.fertileRadioButton).visibility = visibility
    }

    fun notifyViewSetRadioGroupWeightSum(weightSum: Int) {
        findViewById<RadioGroup>(R.id.topPanelRadioGroup).weightSum = weightSum.toFloat()
    }

    fun notifyViewSetPredictedPeriodDrawable(resId: Int) {
        findViewById<RadioButton>(R.id.predictedRadioButton).setBackgroundResource(resId)
    }

    /**
     * This and the next few setters pass on to the pager adapter, which owns the page views.
     */
    fun notifyViewSetPredictedOverlayVisibility(visibility: Int) {
        topPanelPagerAdapter.notifyViewSetPredictedOverlayVisibility(visibility)
    }

    fun notifyViewSetPredictedPregnantVisibility(visibility: Int) {
        topPanelPagerAdapter.notifyViewSetPredictedPregnantVisibility(visibility)
    }

    fun notifyViewSetPredictedPregMsgVisibility(visibility: Int) {
        topPanelPagerAdapter.notifyViewSetPredictedPregMsgVisibility(visibility)
    }

    fun notifyViewSetPredictedPregMsg2Visibility(visibility: Int) {
        topPanelPagerAdapter.notifyViewSetPredictedPregMsg2Visibility(visibility)
    }

    fun notifyViewSetPredictedRecyclerVisibility(visibility: Int) {
        topPanelPagerAdapter.notifyViewSetPredictedRecyclerVisibility(visibility)
    }

    /**
     * The click position is ignored. The single option always deletes the period at the position
     * captured when the sheet was opened.
     */
    fun notifyViewShowBottomSheetForDelete(position: Int) {
        FittedBottomSheetDialog(this).show(arrayOf("Delete Period"), null, object: FittedBottomSheetDialog.FittedBottomSheetInterface {
            override fun onClick(postion: Int) {
                mainTopPresenter.notifyDeletePastPeriod(position)
            }
        })
    }

    /**
     * Uses the first completely visible page, unlike findCurrentViewHolder, so mid-swipe this can
     * return null while findCurrentViewHolder still finds a holder.
     */
    fun getMainRecyclerItem(): MainDayModel? {

        val firstVisibleItemPosition = mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
        if (firstVisibleItemPosition >= 0) {
            if (firstVisibleItemPosition < mainRecyclerAdapter.mainDayModelList.size) {
                return mainRecyclerAdapter.mainDayModelList[firstVisibleItemPosition]
            }
        }
        return null
    }

    fun notifyViewToUpdateMainAdapterRange(startPosition: Int, size: Int) {
        mainRecyclerAdapter.notifyItemRangeChanged(startPosition, size)
    }

    fun notifyViewToUpdateMainAdapterItem(position: Int) {
        mainRecyclerAdapter.notifyItemChanged(position)
    }

    /**
     * Refreshes the current main adapter item when its position lies within the list.
     */
    fun notifyViewToUpdateCurrentMainAdapterItem() {
        val currentViewHolder = findCurrentViewHolder()
        currentViewHolder?.apply {
            if (mainRecyclerAdapter.mainDayModelList.size > mPosition && mPosition >= 0) {
                mainRecyclerAdapter.notifyItemChanged(mPosition)
            }
        }
    }

    /**
     * This dialog and the next share the oops title and differ only in their message.
     */
    fun notifyViewToDisplayMinimumPeriodAmountDialog() {
        val title = getString(com.cg.android.ptracker.R.string.oops_title)
        val msg = getString(com.cg.android.ptracker.R.string.error_at_least_one_period)
        SLViewUtils.showBasicDialog(this, title, msg)
    }

    fun notifyViewToDisplayMinimumPeriodGapDialog() {
        val title = getString(com.cg.android.ptracker.R.string.oops_title)
        val msg = getString(com.cg.android.ptracker.R.string.string_gap_between_period_msg)
        SLViewUtils.showBasicDialog(this, title, msg)
    }

    /**
     * Retrieve the past period adapter data
     */
    fun notifyViewOfPastPeriodListRequest(): ArrayList<PastPeriodListModel>? {
        // Null when the pager adapter has not created its past-period adapter yet.
        return topPanelPagerAdapter.pastPeriodAdapter?.periods
    }

    /**
     * The cast requires the view's parent to be a ConstraintLayout. Reassigning layoutParams
     * requests a new layout, so the height takes effect on the next pass.
     */
    fun notifyViewToUpdateViewHeight(view: View, height: Int) {
        val param = view.layoutParams as ConstraintLayout.LayoutParams
        param.height = height
        view.layoutParams = param
        view.invalidate()
    }


    /**
     * Retrieve panel background images for changes
     */
    fun notifyViewToUpdateTopPanelBgImageViews(slidePercentOffset: Float,
                                               yPosition: Float,
                                               panelTranslation: Float) {
        // Offsets outside 0..1 are ignored. The frosted image height is the panel y plus
        // topSheetYOffset, the status height and panelTranslation, for example 200 + 40 + 120 + 0
        // = 360 px. The background photo's alpha equals the slide offset.
        val currentViewHolder = findCurrentViewHolder()
        if (currentViewHolder != null && slidePercentOffset in 0f..1f) {
            val height = topSheetPanelHeightInPixels
            if (slidePercentOffset == 0f) {
                notifyViewToUpdateViewHeight(currentViewHolder.topSheetFrostedImageView, height)
            }
            notifyViewToUpdateViewHeight(currentViewHolder.topSheetFrostedImageView,
                                         (yPosition + topSheetYOffset + height +
                                                 panelTranslation).toInt())
            currentViewHolder.mainPhotoFrostedImageView.alpha = slidePercentOffset
        }
    }

    /**
     * Retrieve panel background images for changes, this should only ever be used in the case of
     * slide reaching the starting from anchor point or ending to the anchor point
     */
    fun notifyViewToUpdateTopPanelBgImageViewForStartEnd(translationY: Float) {
        val currentViewHolder = findCurrentViewHolder()
        currentViewHolder?.topSheetFrostedImageView?.translationY = translationY
    }

    // This updates the padding on the top actionbar and the top panel for the status bar height
    fun notifyViewToUpdateStatusBarPadding(statusBarHeight: Int) {
        val actionbarToolbar = findViewById<AppBarLayout>(R.id.toolbarLayout)
        actionbarToolbar.setPadding(
            actionbarToolbar.paddingLeft, statusBarHeight, actionbarToolbar.paddingRight,
            actionbarToolbar.paddingBottom
        )
        val toolbarTitleTextView = findViewById<TextView>(R.id.toolbarTitleTextView)
        toolbarTitleTextView.setPadding(
            toolbarTitleTextView.paddingLeft, statusBarHeight, toolbarTitleTextView.paddingRight,
            toolbarTitleTextView.paddingBottom
        )

        val topPanelStatusLayout = findViewById<ConstraintLayout>(R.id.topPanelStatusLayout)
        val statusLayoutParam = topPanelStatusLayout.layoutParams as ConstraintLayout.LayoutParams
        // The status layout is pushed below the status bar with a top margin, while the toolbar
        // views get top padding.
        statusLayoutParam.topMargin = statusBarHeight
        topPanelStatusLayout.layoutParams = statusLayoutParam

        actionbarToolbar.setPadding(
            actionbarToolbar.paddingLeft, statusBarHeight, actionbarToolbar.paddingRight,
            actionbarToolbar.paddingBottom
        )
    }

    /**
     * Retrieve the predicted period adapter data
     */
    fun notifyViewGetPredictedPeriodList(): MutableList<PastPeriodListModel>? {
        return topPanelPagerAdapter.predictedPeriodAdapter?.periods
    }

    fun notifyViewGetTopPanelAdapter(): TopPanelPagerAdapter {
        return topPanelPagerAdapter
    }

    /**
     * Sets every module back to full alpha, undoing the alpha 0 that a drag start leaves on the
     * dragged view.
     */
    fun notifyViewToSetVisibilityOfAllItemsInViewHolder(viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) {
        for (moduleView in viewHolder.moduleViewList) {
            if (moduleView.alpha != 1f) {
                moduleView.alpha = 1f
            }
        }
    }

    /**
     * Calculate the height an expanded module can take
     */
    fun calculateHeightForExpandedModule(): Int {
        // Display height minus the top panel, below which the module list starts, and minus the
        // outer module margin on both sides
        var height: Int = AppConstants.DISPLAY_HEIGHT_PIXEL - resources.getDimension(com.cg.android.ptracker.R.dimen.top_panel_height).toInt()
        // Example: a 2000 px display, a 400 px top panel and a 32 px outer margin give 2000 - 400
        // - 32 - 32 = 1536.
        val margin = resources.getDimension(com.cg.android.ptracker.R.dimen.outterModuleMargin).toInt()
        height -= margin; height -= margin
        return height
    }

    /**
     * Notify Tutorial view to display tutorial for journal entries
     */
    fun notifyViewToDisplayJournalTutorial() {
        // Fades the overlay in, then loops an arrow hint while the overlay stays VISIBLE. Each
        // 1400 ms run moves the arrow from 200 dp below up to 0. The arrow fades in over the first
        // 200 ms and out from 1200 to 1400 ms. After each run it restarts with a 300 ms delay, and
        // once the overlay is no longer VISIBLE the loop stops at the next end.
        val tutorialLayoutJournal = findViewById<View>(R.id.tutorial_layout_journal)
        val arrowUpJournal = findViewById<ImageView>(R.id.arrow_up_journal)

        // Add fade animation
        val fadeAnimation = AnimationUtils.loadAnimation(applicationContext, android.R.anim.fade_in)
        tutorialLayoutJournal.startAnimation(fadeAnimation)

        // Set visibility
        tutorialLayoutJournal.visibility = View.VISIBLE


        // Arrow flicker
        val translationValueAnimation = ObjectAnimator.ofFloat(arrowUpJournal, View.TRANSLATION_Y,
                                                               200.dpToPixels(this), 0f)
        translationValueAnimation.duration = 1400
        val arrowFlickerHide = ObjectAnimator.ofFloat(arrowUpJournal, View.ALPHA, 1f, 0f)
        arrowFlickerHide.duration = 200
        arrowFlickerHide.startDelay = 1200
        val arrowFlickerShow = ObjectAnimator.ofFloat(arrowUpJournal, View.ALPHA, 0f, 1f)
        arrowFlickerShow.duration = 200

        // start up animation and loop each time restart delay
        val translationStartDelayAfterFirstRun: Long = 300
        // The loop restarts by calling start() on the same animator inside its own end callback.
        // Setting the delay there means only the first run starts without one.
        translationValueAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                if (tutorialLayoutJournal.visibility == View.VISIBLE) {
                    translationValueAnimation.startDelay = translationStartDelayAfterFirstRun
                    translationValueAnimation.start()
                }
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {
                arrowFlickerHide.start()
                arrowFlickerShow.start()
            }
        })
        translationValueAnimation.start()
    }

    /**
     * Notify Tutorial view to display tutorial for log button
     */
    fun notifyViewToDisplayLogTutorial() {
        // Same loop as the journal tutorial, with the arrow moving the other way, from 0 down to
        // 200 dp.
        val tutorialLayoutLog = findViewById<View>(R.id.tutorial_layout_log)
        val arrowUpPeriod = findViewById<ImageView>(R.id.arrow_up_period)

        // Add fade animation
        val fadeAnimation = AnimationUtils.loadAnimation(applicationContext, android.R.anim.fade_in)
        tutorialLayoutLog.startAnimation(fadeAnimation)

        // Set visibility
        tutorialLayoutLog.visibility = View.VISIBLE


        // Arrow flicker
        val translationValueAnimation = ObjectAnimator.ofFloat(arrowUpPeriod, View.TRANSLATION_Y,
                                                               0f, 200.dpToPixels(this))
        translationValueAnimation.duration = 1400
        val arrowFlickerHide = ObjectAnimator.ofFloat(arrowUpPeriod, View.ALPHA, 1f, 0f)
        arrowFlickerHide.duration = 200
        arrowFlickerHide.startDelay = 1200
        val arrowFlickerShow = ObjectAnimator.ofFloat(arrowUpPeriod, View.ALPHA, 0f, 1f)
        arrowFlickerShow.duration = 200

        // start up animation and loop each time restart delay
        val translationStartDelayAfterFirstRun: Long = 300
        translationValueAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                if (tutorialLayoutLog.visibility == View.VISIBLE) {
                    translationValueAnimation.startDelay = translationStartDelayAfterFirstRun
                    translationValueAnimation.start()
                }
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {
                arrowFlickerHide.start()
                arrowFlickerShow.start()
            }
        })
        translationValueAnimation.start()
    }

    /**
     * Notify Tutorial view to display tutorial for graph button
     */
    fun notifyViewToDisplayGraphTutorial() {
        // Loops while the overlay is VISIBLE. With AnimatorSet.Builder, play(a).after(b) starts a
        // once b ends, so the two after calls make the fade-out wait for both. The 1000 ms
        // rotation from 180 to 270 degrees and the 800 ms fade-in run together, then the 800 ms
        // fade-out runs, giving 1800 ms per cycle with no gap.
        val tutorialGraph = findViewById<View>(R.id.tutorial_graph)
        val arrowRotateGraph = findViewById<ImageView>(R.id.arrow_rotate_graph)

        // Add fade animation
        val fadeAnimation = AnimationUtils.loadAnimation(applicationContext, android.R.anim.fade_in)
        tutorialGraph.startAnimation(fadeAnimation)

        // Set visibility
        tutorialGraph.visibility = View.VISIBLE

        // Rotation arrow
        val animator = ObjectAnimator.ofFloat(arrowRotateGraph, View.ROTATION, 180f, 270f)
        animator.duration = 1000
        val flickerHide = ObjectAnimator.ofFloat(arrowRotateGraph, View.ALPHA, 1f, 0f)
        flickerHide.duration = 800
        val flickerShow = ObjectAnimator.ofFloat(arrowRotateGraph, View.ALPHA, 0f, 1f)
        flickerShow.duration = 800

        // start up animation and loop it while the tutorial is visible
        val animatorSet = AnimatorSet()
        animatorSet.play(flickerHide).after(animator).after(flickerShow)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                if (tutorialGraph.visibility == View.VISIBLE) {
                    animatorSet.start()
                }
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {}
        })
        animatorSet.start()
    }

    /**
     * Notify Tutorial view to display tutorial for previous day button
     */
    fun notifyViewToDisplayPreviousDayTutorial() {
        // Horizontal version of the arrow loop. The arrow sweeps from -100 dp to 100 dp over 1500
        // ms, fades out from 1300 to 1500 ms, and repeats after a 400 ms delay.
        val tutorialPreviousDay = findViewById<View>(R.id.tutorial_previous_day)
        val arrowLeftPrevious = findViewById<ImageView>(R.id.arrow_left_previous)

        // Add fade animation
        val fadeAnimation = AnimationUtils.loadAnimation(applicationContext, android.R.anim.fade_in)
        tutorialPreviousDay.startAnimation(fadeAnimation)

        // Set visibility
        tutorialPreviousDay.visibility = View.VISIBLE


        // Arrow flicker
        val translationValueAnimation = ObjectAnimator.ofFloat(arrowLeftPrevious, View.TRANSLATION_X,
                                                               -100.dpToPixels(this),
                                                               100.dpToPixels(this))
        translationValueAnimation.duration = 1500
        val arrowFlickerHide = ObjectAnimator.ofFloat(arrowLeftPrevious, View.ALPHA, 1f, 0f)
        arrowFlickerHide.duration = 200
        arrowFlickerHide.startDelay = 1300
        val arrowFlickerShow = ObjectAnimator.ofFloat(arrowLeftPrevious, View.ALPHA, 0f, 1f)
        arrowFlickerShow.duration = 200

        // start up animation and loop each time restart delay
        val translationStartDelayAfterFirstRun: Long = 400
        translationValueAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                if (tutorialPreviousDay.visibility == View.VISIBLE) {
                    translationValueAnimation.startDelay = translationStartDelayAfterFirstRun
                    translationValueAnimation.start()
                }
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {
                arrowFlickerHide.start()
                arrowFlickerShow.start()
            }
        })
        translationValueAnimation.start()
    }

    /**
     * Notify Tutorial view to display tutorial for start/stop period button
     */
    fun notifyViewToDisplayStartStopTutorial() {
        // Only fades the overlay in; this tutorial has no looping arrow.
        val tutorialStartStop = findViewById<View>(R.id.tutorial_start_stop)

        // Add fade animation
        val fadeAnimation = AnimationUtils.loadAnimation(applicationContext, android.R.anim.fade_in)
        tutorialStartStop.startAnimation(fadeAnimation)

        // Set visibility
        tutorialStartStop.visibility = View.VISIBLE
    }

    /**
     * Notify Tutorial view to hide journal tutorial
     */
    fun notifyViewToHideJournalTutorial() {
        // Acts only when the overlay is VISIBLE. Setting it to GONE also stops the arrow loop,
        // which checks visibility each time a run ends.
        val tutorialLayoutJournal = findViewById<View>(R.id.tutorial_layout_journal)
        if (tutorialLayoutJournal.visibility == View.VISIBLE) {
            val fadeAnimation = AnimationUtils.loadAnimation(applicationContext, android.R.anim.fade_out)
            tutorialLayoutJournal.startAnimation(fadeAnimation)
            tutorialLayoutJournal.visibility = View.GONE
        }
    }

    fun notifyViewToHideLogTutorial() {
        if (findViewById<View>(R.id.tutorial_layout_log).visibility == View.VISIBLE) {
            val fadeOut = AnimationUtils.loadAnimation(
                applicationContext, android.R.anim.fade_out
            )
            findViewById<View>(R.id.tutorial_layout_log).startAnimation(fadeOut)
            findViewById<View>(R.id.tutorial_layout_log).visibility = View.GONE
        }
    }

    fun notifyViewToHideGraphTutorial() {
        if (findViewById<View>(R.id.tutorial_graph).visibility == View.VISIBLE) {
            val fadeOut = AnimationUtils.loadAnimation(
                applicationContext, android.R.anim.fade_out
            )
            findViewById<View>(R.id.tutorial_graph).startAnimation(fadeOut)
            findViewById<View>(R.id.tutorial_graph).visibility = View.GONE
        }
    }

    fun notifyViewToHidePreviousDayTutorial() {
        if (findViewById<View>(R.id.tutorial_previous_day).visibility == View.VISIBLE) {
            val fadeOut = AnimationUtils.loadAnimation(
                applicationContext, android.R.anim.fade_out
            )
            findViewById<View>(R.id.tutorial_previous_day).startAnimation(fadeOut)
            findViewById<View>(R.id.tutorial_previous_day).visibility = View.GONE
        }
    }

    fun notifyViewToHideStartStopTutorial() {
        if (findViewById<View>(R.id.tutorial_start_stop).visibility == View.VISIBLE) {
            val fadeOut = AnimationUtils.loadAnimation(
                applicationContext, android.R.anim.fade_out
            )
            findViewById<View>(R.id.tutorial_start_stop).startAnimation(fadeOut)
            findViewById<View>(R.id.tutorial_start_stop).visibility = View.GONE
        }
    }

    /**
     * Hides every tutorial; each hide does nothing when its overlay is not visible.
     */
    fun notifyViewToHideAllTutorials() {
        notifyViewToHideJournalTutorial()
        notifyViewToHideLogTutorial()
        notifyViewToHideGraphTutorial()
        notifyViewToHidePreviousDayTutorial()
        notifyViewToHideStartStopTutorial()
    }

    fun notifyViewToTranslateFrostedRecyclerImageView(translationAmount: Float) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) viewHolder.topSheetFrostedImageView.translationY = translationAmount
    }

    fun notifyViewToFadeFrostedBackgroundImageView(alphaAmount: Float) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) viewHolder.mainPhotoFrostedImageView.alpha = alphaAmount
    }

    /**
     * Only the children that are VISIBLE get the new alpha, so hidden ones keep their current
     * value.
     */
    fun notifyViewToFadeSummaryLayout(fadeAmount: Float) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.summaryModuleLayout.alpha = fadeAmount

            if (viewHolder.mainWeatherImageView.visibility == View.VISIBLE) {
                viewHolder.mainWeatherImageView.alpha = fadeAmount
            }

            if (viewHolder.mainSummaryEmptyText.visibility == View.VISIBLE) {
                viewHolder.mainSummaryEmptyText.alpha = fadeAmount
            }

            if (viewHolder.mainSummaryRecyclerView.visibility == View.VISIBLE) {
                viewHolder.mainSummaryRecyclerView.alpha = fadeAmount
            }
        }
    }

    fun notifyViewToTranslateModuleLayout(translationAmount: Float) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) viewHolder.moduleLayout.translationY = translationAmount
    }

    /**
     * Same dimension that getScrollOffsetAmount adds as the summary height.
     */
    fun getModuleTranslationAmountFromRes(): Float {
        return resources.getDimension(com.cg.android.ptracker.R.dimen.heightOfSummaryLayout)
    }

    /**
     * Null when there is no current page or its position is outside the list; otherwise the day's
     * isThoughtsExpanded flag.
     */
    fun notifyViewGetIsThoughtsExpanded(): Boolean? {
        var adapterPosition = -1
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) adapterPosition = viewHolder.adapterPosition

        if (mainRecyclerAdapter.mainDayModelList.size <= adapterPosition || adapterPosition < 0) {
            return null
        }

        val dayModel = mainRecyclerAdapter.mainDayModelList[adapterPosition]
        return dayModel.isThoughtsExpanded
    }

    fun notifyViewGetThoughtsText(): String? {
        val viewHolder = findCurrentViewHolder()
        return viewHolder?.notesEditText?.text?.toString()
    }

    /**
     * getHitRect gives the button's bounds in its parent's coordinates, with any transform already
     * applied.
     */
    fun notifyViewGetHitRectForPeriodStart(): Rect {
        val hitRect = Rect()
        this.findViewById<ImageButton>(R.id.periodStartEndButton).getHitRect(hitRect)
        return hitRect
    }

    fun notifyViewToFadeBottomGradient(alpha: Float) {
        val viewHolder = findCurrentViewHolder()
        viewHolder?.bottomGradient?.alpha = alpha
    }

    fun notifyViewToRemoveEditTextFocus(editText: ExtendedEditText) {
        editText.clearFocus()
    }

    /**
     * Scrolls the nested scroll view back to the top when its content is shorter than the
     * visible area, or back to the bottom edge when it is scrolled past it.
     */
    fun notifyViewToAdjustNestedScrollPositionIfNeeded(viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) {
        // Example: an inner height of 2400, a 1920 px display and a module translation of 200 give
        // an offset of 280. A scrollY of 300 is pulled back to 280, and a scrollY of 100 is left
        // alone. An inner height of 2000 gives -120, so the view scrolls to the top.
        val nestedScrollViewPosition = viewHolder.nestedScrollView.scrollY.toFloat()
        val translationYOffset =
            viewHolder.bottomSheetMainInnerConstraint.height - AppConstants.DISPLAY_HEIGHT_PIXEL - translationAmountForModules

        if (translationYOffset < 0) {
            viewHolder.nestedScrollView.post {
                viewHolder.nestedScrollView.smoothScrollTo(0, 0)
            }
        } else if (nestedScrollViewPosition >= translationYOffset) {
            viewHolder.nestedScrollView.post {
                viewHolder.nestedScrollView.smoothScrollTo(0, translationYOffset.toInt())
            }
        }
    }

    fun notifyViewToScrollToWeightEditText() {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) smoothScrollToView(viewHolder.temperatureIncludeView, viewHolder)
    }

    fun notifyViewToScrollToTempEditText() {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) smoothScrollToView(viewHolder.temperatureIncludeView, viewHolder)
    }

    fun notifyViewToScrollToBodyTempEditText() {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) smoothScrollToView(viewHolder.bodyTempIncludeView, viewHolder)
    }

    fun notifyViewToScrollToWeatherEditText() {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) smoothScrollToView(viewHolder.weatherIncludeView, viewHolder)
    }

    /**
     * Only views in the lower half of the display are scrolled. The spacer first grows to half the
     * display so the scroll view has room, and the scroll is posted until after that layout.
     * Example: with a 1920 px display, a view at y 1500 and an offset of -24, the target is 1500 -
     * 960 - 24 = 516.
     */
    private fun smoothScrollToView(view: View, viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) {
        if (view.y > (AppConstants.DISPLAY_HEIGHT_PIXEL / 2)) {
            val scrollAmount = (view.y - (AppConstants.DISPLAY_HEIGHT_PIXEL / 2) + getScrollOffsetAmount()).toInt()
            val params = viewHolder.transformableHeightView.layoutParams as ConstraintLayout.LayoutParams
            params.height = (AppConstants.DISPLAY_HEIGHT_PIXEL / 2).toInt()
            viewHolder.transformableHeightView.layoutParams = params

            Log.d("test9", "scrollAmount: $scrollAmount view.y: ${view.y} getScrollOffsetAmount(): ${getScrollOffsetAmount()} params.height: ${params.height}")
            viewHolder.transformableHeightView.post {
                viewHolder.nestedScrollView.smoothScrollTo(0, scrollAmount)
            }
        }
    }

    fun notifyViewToResetScrollViewAfterEditText() {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) resetViewAfterEditTextFocus(viewHolder)
    }

    /**
     * Undoes smoothScrollToView. The spacer goes back to 0, and after that layout the scroll
     * position is pulled back inside the shorter content.
     */
    private fun resetViewAfterEditTextFocus(viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) {
        val params = viewHolder.transformableHeightView.layoutParams as ConstraintLayout.LayoutParams
        params.height = 0
        viewHolder.transformableHeightView.layoutParams = params

        viewHolder.transformableHeightView.post {
            notifyViewToAdjustNestedScrollPositionIfNeeded(viewHolder)
        }
    }

    fun notifyViewToShowEditText(editText: EditText) {
        SLViewUtils.showKeyboard(this, editText)
    }

    fun notifyViewOfCustomTypeface(newTypeface: Typeface) {
        customTypeface = newTypeface
    }

    fun notifyViewToDisplayDeleteError() {
        SLViewUtils.showBasicDialog(
            this,
            "",
            getString(com.cg.android.ptracker.R.string.delete_last_period_warning)
        )
    }

    fun notifyViewOfMainRecyclerDragViewTouchEvent(motionEvent: MotionEvent) {
        findViewById<CustomRecyclerView>(R.id.mainRecyclerView).dispatchTouchEvent(motionEvent)
    }

    /**
     * Opens the photo viewer with the blur string and the entry id as extras; no result is
     * expected.
     */
    fun notifyViewToStartViewPhotoActivity(uriBlurString: String, dailyEntryId: String) {
        val intent = Intent(this, ViewPhotoActivity::class.java)
        intent.putExtra(AppConstants.BLUR_KEY, uriBlurString)
        intent.putExtra("daily_entry_photo_id_key", dailyEntryId)
        startActivity(intent)
    }

    private fun hideAllViewsAboveModule(view: View) {
    }

    private fun showAllViewsAboveModule(view: View) {
    }

    /**
     * State shared by every MainActivity instance in the process. The lateinit collections are
     * given empty values in init, so reading them before real data is assigned yields empty lists
     * and maps rather than an exception.
     */
    companion object {
        lateinit var symptomsDrawableHashMap: Map<String, Drawable>
        lateinit var symptomsOffDrawableHashMap: Map<String, Drawable>
        lateinit var moodsList: List<Mood>
        lateinit var moodsOnHashMap: Map<String, Drawable>
        lateinit var moodsOffHashMap: Map<String, Drawable>
        var moodTheme = 0
        var moodsDefaultDrawable: Drawable? = null
        lateinit var medicationsList: List<Medication>
        lateinit var moduleOrderingList: List<ModuleOrdering>
        lateinit var symptomsList: List<Symptom>
        lateinit var pregnancyList: List<Pregnancy>

        var resetSymptoms = false
        /**
         * One-shot preloaded days. setupRecycler installs the list if it is present and clears all
         * three fields, so only the next activity setup uses them.
         */
        var singleUsePreloadedMainDayModel: List<MainDayModel>? = null
        var singleUsePreloadedLoadDate: Date? = null
        var singleUsePreloadedScrollToPosition: Int? = null

        init {
            moodsList = arrayListOf()
            symptomsList = arrayListOf()
            pregnancyList = arrayListOf()
            symptomsDrawableHashMap = linkedMapOf()
            symptomsOffDrawableHashMap = linkedMapOf()
            medicationsList = arrayListOf()
            moduleOrderingList = arrayListOf()
            moodsOnHashMap = linkedMapOf()
            moodsOffHashMap = linkedMapOf()
        }
    }

}
