package com.cg.android.ptracker.presenter

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Editable
import android.util.Log
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.CustomRecyclerView
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MainActivity
import com.cg.android.ptracker.adapters.MainRecyclerAdapter
import com.cg.android.ptracker.auth.AuthSource
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.executor.DefaultExecutorSupplier
import com.cg.android.ptracker.managers.GoogleApiManager
import com.cg.android.ptracker.managers.PermissionManager
import com.cg.android.ptracker.managers.PhotoMgr
import com.cg.android.ptracker.managers.WeatherManager
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.DailyEntryPhoto
import com.cg.android.ptracker.model.DailyEntryWeather
import com.cg.android.ptracker.model.Medication
import com.cg.android.ptracker.model.ModuleOrdering
import com.cg.android.ptracker.model.Mood
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model.SymptomLevel
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.DailyEntryItemInterface
import com.cg.android.ptracker.model2.DailyMood
import com.cg.android.ptracker.model2.MainDayModel
import com.cg.android.ptracker.model2.SuperSymptomModel
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLUtils
import com.cg.android.ptracker.utils.SLViewUtils
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean

class MainPresenter(val mainActivity: MainActivity) {

    val dbDataSource: DBDataSource = DBDataSource.getInstance(mainActivity.applicationContext)

    val localDataSource: LocalDataSource = LocalDataSource.getInstance(mainActivity.applicationContext)

    val authSource: AuthSource = AuthSource.getInstance()

    /**
     * This flag guards the day loaders. A load starts only when compareAndSet flips it from false
     * to true, and the runnable sets it back when done. Requests that arrive while a load runs are
     * dropped, not queued.
     */
    val loadingAtomicBoolean: AtomicBoolean = AtomicBoolean(false)

    /**
     * Same guard for weather queries. A query requested while another one runs is dropped.
     */
    val weatherAtomicBoolean: AtomicBoolean = AtomicBoolean(false)

    var currentGoingDownOffset: Float = 0f

    var currentGoingUpOffset: Float = 0f

    val decimalFormat: DecimalFormat = DecimalFormat()

    val removePhotoBottomSheetArray = arrayOf(mainActivity.getString(R.string.module_remove_photo))

    private val random: Random = Random()

    init {
        //Always display two fraction digits
        decimalFormat.maximumFractionDigits = 2
        // With both bounds at 2, 72 is shown as "72.00" and 72.456 as "72.46".
        decimalFormat.minimumFractionDigits = 2
    }

    /**
     * Forwards data loaded in the background to the view.
     */
    val dataLoaderInterface: SLUtils.Companion.DataLoaderInterface = object : SLUtils.Companion.DataLoaderInterface {
        override fun updateDayModelListDataAndPosition(dayModelList: List<MainDayModel>, indexOfCenterDate: Int) {
            mainActivity.updateDayModelListDataAndPosition(dayModelList, indexOfCenterDate)
        }

        override fun updateDayModelListDataAtPosition(dayModelList: List<MainDayModel>, position: Int) {
            mainActivity.updateDayModelListDataAtPosition(dayModelList, position)
        }
    }

    /**
     * Y location used for touch events forwarded to the top panel drag view.
     */
    var topInitialYPixelValue: Int = mainActivity.resources.getDimension(R.dimen.top_panel_height_with_margin).toInt() - 50

    /**
     * Y location used for touch events forwarded to the bottom panel.
     */
    var bottomInitialYPixelValue: Int = AppConstants.DISPLAY_HEIGHT_PIXEL -
            mainActivity.resources.getDimension(R.dimen.bottom_panel_height).toInt() + 50

    /**
     * Called from [MainActivity.onCreate]
     */
    fun notifyPresenterOfOnCreate() {
        // Read once here for the theme and backgrounds. notifyPresenterOfOnResume reads it again,
        // so later changes are picked up.
        var userSetting: UserSetting = dbDataSource.userSetting

        //Setup theme and continue on create
        mainActivity.notifyViewSetTheme(SLUtils.getThemeIdFromName(userSetting.themeName))
        // The theme is set before the view continues its creation, so anything built in that
        // continuation uses it.
        mainActivity.notifyViewToContinueOnCreate()

        //Used for moving main panel away for module panel
        mainActivity.translationAmountForModules = mainActivity.getModuleTranslationAmountFromRes()

        //Calculate expanded height, used when module is clicked
        mainActivity.expandedModuleHeight = mainActivity.calculateHeightForExpandedModule()

        //Load the random phrases
        mainActivity.randomPhrasesStringArray = mainActivity.getRandomPhrasesStringArrayFromResources()

        //Retrieve font name and set custom font
        var fontName: String = SLUtils.retrieveFontName(dbDataSource)
        // Loads "fonts/<name>.ttf" from the assets; a stored name of "MyFont" gives
        // "fonts/MyFont.ttf". Typeface.createFromAsset throws when that file does not exist.
        mainActivity.customTypeface = Typeface.createFromAsset(mainActivity.assets,
                String.format("fonts/%s.ttf", fontName))

        // Uses the user setting read above. The background lists it builds are stored on the
        // activity before any day is loaded.
        setupDefaultBackgroundDrawable(userSetting)

        // Runs on every creation, and the open count is incremented even when no tutorial is
        // shown.
        processTutorialAndMainCountIfNeeded()

        //Non-UI Processing preloaded data
        processPreloadedDataIfNeeded()
    }

    /**
     * Method which processes preloaded data, if there is any.
     */
    fun processPreloadedDataIfNeeded() {
        //Process preloaded data
        SLUtils.processMainActivityCommonPreloadedData(mainActivity.applicationContext, dbDataSource)
    }

    /**
     * Process and keep track of the tutorials. Checks the tutorial flags to
     * display the correct tutorial. Also increments count.
     */
    private fun processTutorialAndMainCountIfNeeded() {
        // The count is read before the tutorials are processed. It is written back as count + 1 at
        // the end of every creation.
        var mainActivityOpenCount: Int = localDataSource.getMainActivityCreateCount()
        // Only the first unseen tutorial in this order is shown per creation: journal, log, graph,
        // then previous day. Each flag is set as soon as its tutorial is shown, so the next
        // creation moves on to the following one.
        when {
            !localDataSource.getTutorialJournal() -> {
                mainActivity.notifyViewToDisplayJournalTutorial()
                localDataSource.setTutorialJournal(true)
            }
            !localDataSource.getTutorialLog() -> {
                mainActivity.notifyViewToDisplayLogTutorial()
                localDataSource.setTutorialLog(true)
            }
            !localDataSource.getTutorialGraph() -> {
                mainActivity.notifyViewToDisplayGraphTutorial()
                localDataSource.setTutorialGraph(true)
            }
            // The previous day tutorial waits until setup was completed before this time
            // yesterday. Until then its flag stays false, and this branch is reached again on
            // every creation.
            !localDataSource.getTutorialPreviousDay() -> {
                var yesterdayDate: Date = SLUtils.addDaysToDate(Date(), -1)
                var setupCompletionDate: Date = localDataSource.getSetupCompletionDate()
                // Example: setup finished two days ago is before yesterday, so the tutorial shows.
                // Setup finished this morning is not, so nothing shows and the flag stays unset.
                if(setupCompletionDate < yesterdayDate) {
                    mainActivity.notifyViewToDisplayPreviousDayTutorial()
                    localDataSource.setTutorialPreviousDay(true)
                }
            }
        }

        //Increment Main Activity Create Counter
        localDataSource.setMainActivityCreateCount(mainActivityOpenCount + 1)
    }

    /**
     * Inject a runnable which will load initial data.
     */
    fun notifyPresenterOfOnResume() {
        //Grab updated UserSettings
        mainActivity.userSetting = dbDataSource.userSetting
        // Reset on every resume. Only a pending saved date turns it back on below.
        mainActivity.bottomPanelShouldBeExpanded = false

        //Determine date to retrieve
        var dateProcessed: Date = processDateToDisplay()

        //If there is an initial date requested, then load initial data for that date
        var savedDateRetrieved: Date? = processSavedDate()
        // A date handed over with notifyPresenterOfDirectDateSelection wins over the current item.
        // It also asks for the bottom panel to open.
        if (savedDateRetrieved != null) {
            mainActivity.bottomPanelShouldBeExpanded = true
            dateProcessed = savedDateRetrieved
        }

        //Load data
        loadInitialBackgroundData(dateProcessed)
    }

    /**
     * From the stored item or current day, determine which date to process.
     */
    private fun processDateToDisplay(): Date {
        // The default is now. The current item's date is kept only when that whole day is already
        // over.
        var retrievedDate: Date = Date()
        //Check current item to see if we need to move more days earlier
        val currentMainRecyclerItem: MainDayModel? = mainActivity.getMainRecyclerItem()
        if(currentMainRecyclerItem != null) {
            // This is the midnight that starts the day after the item. Example: an item dated
            // yesterday at 15:00 gives today at 00:00. That is before now, so yesterday is kept.
            // An item dated today gives tomorrow at 00:00, which is after now, so the load centers
            // on now instead.
            val potentialDate: Date = SLUtils.addDaysToDate(SLUtils.midnight(currentMainRecyclerItem.date), 1)
            if (potentialDate < Date()) {
                retrievedDate = currentMainRecyclerItem.date
            }
        }

        return retrievedDate
    }

    /**
     * Get the saved desired date from any previous activity.
     */
    private fun processSavedDate(): Date? {
        // The saved date is consumed. It applies to one resume only.
        var dateRetrieved: Date? = null
        var savedDate: Date? = mainActivity.savedDate
        if(savedDate != null) {
            // Cleared before returning, so the next resume does not jump to this date again.
            mainActivity.savedDate = null
            dateRetrieved = savedDate
        }

        return dateRetrieved
    }

    /**
     * Inject a runnable which will load the initial data around the given date.
     *
     * @param initialDate The date provided to load the initial information.
     */
    private fun loadInitialBackgroundData(initialDate: Date) {
        // Only one day load runs at a time. If another load holds the flag, this request is
        // dropped.
        if(loadingAtomicBoolean.compareAndSet(false, true)) {
            DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
                    .execute(DataLoaderInitialRunnable(WeakReference(this), initialDate, mainActivity.userSetting))
        }
    }

    /**
     * Checks if any flag has been set, notifying the view to adjust.
     */
    private fun processNewExpanedBottomPanelRequestIfNeeded() {
        if(mainActivity.bottomPanelShouldBeExpanded) {
            mainActivity.notifyViewToExpandBottomPanelIfFlagIsSet()
        }
    }

    /**
     * Called after a recycler change to process any changes to the bottom sheet.
     */
    fun notifyPresenterOfRecyclerOnChanged() {
        mainActivity.notifyViewToExpandBottomPanelIfFlagIsSet()
    }

    /**
     * Called when setting up the app to depending on the theme, update the blur background drawables
     * used in the recycler and the regular drawables used in the recycler.
     *
     * @param userSetting The user's current settings.
     */
    private fun setupDefaultBackgroundDrawable(userSetting: UserSetting) {
        var backgroundDrawableList: MutableList<Drawable> = mutableListOf<Drawable>()
        var backgroundBlurDrawableList: MutableList<Drawable> = mutableListOf<Drawable>()

        val themeNamePrefix = SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName)
        // Loaded with the same flag as the blur lookups below, so the fallback is a blurred image.
        val defaultFullBackground: Drawable? = SLUtils.getBackgroundImage(AppConstants.Theme.CALM.pathPrefixName, 1, mainActivity, true)

        // When the theme provides all its images, each list ends with five drawables in slot order
        // 1 to 5.
        for (i in 1..5) {
            val fullBackground: Drawable? = SLUtils.getBackgroundImage(themeNamePrefix, i, mainActivity, false)
            if (fullBackground != null) {
                backgroundDrawableList.add(fullBackground)
            } else if (defaultFullBackground != null) {
                backgroundDrawableList.add(defaultFullBackground)
            }

            val blurBackground: Drawable? = SLUtils.getBackgroundImage(themeNamePrefix, i, mainActivity, true)
            if (blurBackground != null) {
                backgroundBlurDrawableList.add(blurBackground)
            } else if (defaultFullBackground != null) {
                backgroundBlurDrawableList.add(defaultFullBackground)
            }
        }

        mainActivity.backgroundDrawableList = backgroundDrawableList
        mainActivity.backgroundBlurDrawableList = backgroundBlurDrawableList
    }

    /**
     * Presenter method which will process a touch event for the main recycler view
     * and perform horizontal scrolling.
     *
     * @param event Original event provided by the recycler view.
     * @param recyclerView Reference to the recycler view.
     * @return `true` to notify the recycler to skip processing the original event,
     * `false` to allow the recycler to process it as well
     */
    fun notifyPresenterOfRecyclerOnTouch(event: MotionEvent, recyclerView: RecyclerView): Boolean {
        // findFirstVisibleItemPosition returns -1 when nothing is laid out. That value is only
        // checked for ACTION_UP below.
        val positionOfViewInRecycler: Int = (recyclerView.layoutManager as LinearLayoutManager)
                .findFirstVisibleItemPosition()

        // Move samples alternate between two slots, so at any moment one slot holds the latest
        // sample and the other holds the one before it.
        if (event.action == MotionEvent.ACTION_MOVE) {
            //In order to check if we actually moved a full view on release of touch, we keep track of
            //the touch positions by alternating between two stored values
            if (mainActivity.useOutterScroll) {
                // When useOutterScroll is true the next sample goes into outterScrollPosition. The
                // flag flips on every move event.
                mainActivity.outterScrollPosition = event.rawX
                mainActivity.useOutterScroll = false
            } else {
                mainActivity.outterScrollPosition1 = event.rawX
                mainActivity.useOutterScroll = true
            }
            // Move events are consumed here and never reach the recycler.
            return true
        } else if (positionOfViewInRecycler != -1 && event.action == MotionEvent.ACTION_UP) {
            //Hide any tutorial instructions
            mainActivity.notifyViewToHideAllTutorials()

            //Determine initial touch point
            val initialTouchPosition: Float =
                    if(mainActivity.useOutterScroll) mainActivity.outterScrollPosition
                    else mainActivity.outterScrollPosition1

            //Check to load more data
            if(event.rawX - initialTouchPosition < 0) {
                // The slot picked above is the one the next move would overwrite, so it holds the
                // second-to-last move sample, not the first touch. A negative difference means the
                // finger ended left of that sample, which asks for the days on the right; a
                // difference of exactly 0 loads nothing.
                notifyPresenterOfPossibleMainPageChangeRight(positionOfViewInRecycler)
            } else if(event.rawX - initialTouchPosition > 0) {
                // A positive difference asks for the days on the left.
                notifyPresenterOfPossibleMainPageChangeLeft(positionOfViewInRecycler)
            }
            // The up event is also consumed, whether or not a load was started.
            return true
        } else {
            // Down, cancel and other actions fall through to the recycler. So does an up event
            // while no item is visible.
            return false
        }
    }

    /**
     * Calls [loadRightSideDataIfNeeded] which will determine if data for the right side is needed.
     *
     * @param position Top visible item in recycler.
     */
    fun notifyPresenterOfPossibleMainPageChangeRight(position: Int) {
        loadRightSideDataIfNeeded(position)
    }

    /**
     * Checks if we want more data on the right side, and initiates a load if that's the case.
     *
     * @param position Top visible item in recycler.
     */
    private fun loadRightSideDataIfNeeded(position: Int) {
        // The threshold check runs first, so the loading flag is only taken when a load is
        // actually wanted.
        if(isRightSideDataLoadNeeded(position) && loadingAtomicBoolean.compareAndSet(false, true)) {
            // The new range starts the day after the last loaded day. Example: a list ending on
            // the 10th loads from the 11th.
            val lastItemInProgress: MainDayModel = mainActivity.mainRecyclerAdapter.mainDayModelList.last()

            val loadRightSideDate: Date = SLUtils.addDaysToDate(lastItemInProgress.date, 1)
            val userSetting: UserSetting = mainActivity.userSetting
            // The shared lists from MainActivity are passed by reference and read by the loader on
            // its own thread.
            DefaultExecutorSupplier.getInstance()
                    .forLightWeightBackgroundTasks()
                    .execute(DataLoaderRightRunnable(WeakReference(this),
                            loadRightSideDate,
                            userSetting,
                            MainActivity.moduleOrderingList,
                            MainActivity.symptomsDrawableHashMap,
                            MainActivity.pregnancyList))
        }
    }

    /**
     * Determines if a load of right side data is needed based on if they have viewed the number of
     * items specified by [MainPresenter.NUM_ITEMS_ON_SIDE_BEFORE_RELOAD] from the end of the list.
     *
     * @param firstVisibleItem Top visible item in recycler.
     */
    fun isRightSideDataLoadNeeded(firstVisibleItem: Int): Boolean {
        // childCount counts the laid out children, which is how many day pages are currently on
        // screen.
        val numItemsShown: Int = mainActivity.findViewById<CustomRecyclerView>(com.cg.android.R.id.mainRecyclerView).childCount
        val totalNumItems: Int = mainActivity.mainLinearLayoutManager.itemCount
        // Example with the threshold of 3: with 20 items, 1 on screen and the first visible at 16,
        // this gives 19 <= 19, so a load starts. At position 15 it gives 19 <= 18, so nothing
        // loads.
        return totalNumItems - numItemsShown <= firstVisibleItem + NUM_ITEMS_ON_SIDE_BEFORE_RELOAD
    }

    /**
     * Calls [loadLeftSideDataIfNeeded] which will determine if data for the left side is needed.
     *
     * @param position Top visible item in recycler.
     */
    fun notifyPresenterOfPossibleMainPageChangeLeft(position: Int) {
        loadLeftSideDataIfNeeded(position)
    }

    /**
     * Checks if we want more data on the left side, and initiates a load if that's the case.
     *
     * @param position Top visible item in recycler.
     */
    private fun loadLeftSideDataIfNeeded(position: Int) {
        // The threshold check runs first, so the loading flag is only taken when a load is
        // actually wanted.
        if(isLeftSideDataLoadNeeded(position) && loadingAtomicBoolean.compareAndSet(false, true)) {
            val firstItemInProgress: MainDayModel = mainActivity.mainRecyclerAdapter.mainDayModelList.first()

            // Example: a list starting on the 10th loads from the 9th backwards.
            val loadLeftSideDate: Date = SLUtils.addDaysToDate(firstItemInProgress.date, -1)
            val userSetting: UserSetting = mainActivity.userSetting
            DefaultExecutorSupplier.getInstance()
                    .forLightWeightBackgroundTasks()
                    .execute(DataLoaderLeftRunnable(WeakReference(this),
                            loadLeftSideDate,
                            userSetting,
                            MainActivity.moduleOrderingList,
                            MainActivity.symptomsDrawableHashMap,
                            MainActivity.pregnancyList))
        }
    }

    /**
     * Determines if a load left side data is needed based on if they have viewed the number of
     * items specified by [MainPresenter.NUM_ITEMS_ON_SIDE_BEFORE_RELOAD] from the start of the list.
     *
     * @param firstVisibleItem Top visible item in recycler.
     */
    fun isLeftSideDataLoadNeeded(firstVisibleItem: Int): Boolean {
        // With INITIAL_DAYS_TO_RETRIEVE_PER_SIDE at 0 and the threshold at 3, this is true for
        // first visible positions up to 3 and false from 4 on.
        return firstVisibleItem - NUM_ITEMS_ON_SIDE_BEFORE_RELOAD <= INITIAL_DAYS_TO_RETRIEVE_PER_SIDE
    }

    /**
     * Presenter method which will determine if today exists in the recycler view, and will
     * scroll to that position.  If it doesn't a runnable will be injected to load data.
     */
    fun notifyPresenterOfJumpToTodayClick() {
        // findPositionOfDateInMainDayModelList compares at midnight, so any time of today matches.
        var todayDate: Date = Date()
        var positionOfTodayDate: Int = findPositionOfDateInMainDayModelList(todayDate)
        // Today is not in the loaded list, so the days around now are loaded instead. If a load is
        // already running, the click does nothing.
        if (positionOfTodayDate == -1) {
            if (loadingAtomicBoolean.compareAndSet(false, true)) {
                DefaultExecutorSupplier
                        .getInstance()
                        .forLightWeightBackgroundTasks()
                        .execute(DataLoaderInitialRunnable(WeakReference(this),
                                Date(),
                                mainActivity.userSetting))
            }
        } else {
            // A display position of -1 is treated as unknown, and the list then scrolls straight
            // to today.
            val mainRecyclerDisplayPostion = mainActivity.getMainRecyclerDisplayPostion()
            //Position the scroll to avoid an animation greater than ARROW_CLICK_SCROLL_DISTANCE days
            if (mainRecyclerDisplayPostion != -1 &&
                    positionOfTodayDate - mainRecyclerDisplayPostion > ARROW_CLICK_SCROLL_DISTANCE) {
                // Moves close to today first, so the scroll covers at most
                // ARROW_CLICK_SCROLL_DISTANCE items. Example: current position 10, today at 20,
                // distance 4. The position is set to 16, and the scroll then runs from 16 to 20.
                // Only a target to the right is limited this way.
                mainActivity.setPosition(positionOfTodayDate - ARROW_CLICK_SCROLL_DISTANCE)
            }
            //Scroll to desired position
            mainActivity.scrollToPosition(positionOfTodayDate)
        }
    }

    /**
     * Finds the position of the given date in the main day model list, comparing dates set to midnight.
     *
     * @param date Java date to search for.
     * @return The position of the date, or `-1` if it isn't found.
     */
    private fun findPositionOfDateInMainDayModelList(date: Date): Int {
        // One Calendar in the default time zone truncates both the target and each item to
        // midnight, so only the calendar day is compared.
        var calendar: Calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val todayDate = calendar.time

        var numberOfItemsInList: Int = mainActivity.mainRecyclerAdapter.mainDayModelList.size

        // A linear scan where the first matching day wins. An empty list gives -1.
        for(i in 0..(numberOfItemsInList - 1)) {
            var dayModel: MainDayModel = mainActivity.mainRecyclerAdapter.mainDayModelList[i]
            var dayModelDate = dayModel.date

            // Items without a date are skipped.
            if(null != dayModelDate) {
                calendar.time = dayModelDate
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                val midnightDate: Date = calendar.time

                if (todayDate.compareTo(midnightDate) == 0) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Check if we are allowed to trigger the calendar button in the summary bar.  If we are,
     * then start the calendar activity.
     */
    fun notifyPresenterOfCalendarClick() {
        // Any exception in here, such as a date key that does not parse, ends the click with
        // nothing shown.
        try {
            val currentViewHolder: MainRecyclerAdapter.ViewHolderMainMonth? = mainActivity.findCurrentViewHolder()
            var currentAdapterPosition: Int? = currentViewHolder?.adapterPosition
            // adapterPosition is -1 when the holder is not bound, and then no calendar opens.
            if (currentAdapterPosition != null && currentAdapterPosition != -1) {

                val dailyEntry: DailyEntry = mainActivity.mainRecyclerAdapter.mainDayModelList[currentAdapterPosition].dailyEntry
                // The date comes from the entry's date key parsed with SLUtils.dateKeyFormat, not
                // from the day model.
                val date: Date = SLUtils.dateKeyFormat.parse(dailyEntry.dateKey)
                //The calendar uses the background index of the current day
                val calendarBackgroundIndex = SLUtils.getBackgroundImageIndexFromDailyEntry(dailyEntry)
                mainActivity.startCalendarActivity(calendarBackgroundIndex, date)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * After a valid module drop, the new order of the modules is saved, the main adapter is
     * notified, the swap is animated and the summary items are refreshed.
     *
     * @param fromModule [ModuleOrdering] that originally replaces the target.
     * @param toModule [ModuleOrdering] the target that is being replaced.
     * @param adapterPosition [Int] represents the adapter position of the day that contains the module.
     */
    fun notifyPresenterOfValidActionDrop(fromModule: ModuleOrdering, toModule: ModuleOrdering, adapterPosition: Int) {
        //Retrieve locally stored list
        val localMainModuleOrderingList: MutableList<ModuleOrdering> = MainActivity.moduleOrderingList as MutableList<ModuleOrdering>

        // The list edited is MainActivity.moduleOrderingList itself, so the new order is visible
        // to every reader as soon as the swap is made. Both indexes are found by _id before the
        // list changes, so toIndex is the target's place in the original order. Example with [A,
        // B, C, D], moving A onto C: fromIndex is 0 and toIndex is 2. Removing A gives [B, C, D],
        // and inserting at 2 gives [B, C, A, D]. Moving D onto B uses 3 and 1 and gives [A, D, B,
        // C].
        var fromIndex: Int = -1
        var toIndex: Int = -1

        //Process indexes
        val moduleOrderingListIterator = localMainModuleOrderingList.iterator()
        var idx: Int = 0
        for (moduleOrdering in moduleOrderingListIterator) {
            if(moduleOrdering._id == fromModule._id) {
                fromIndex = idx
                break
            }
            idx++
        }
        val moduleOrderingListIterator2 = localMainModuleOrderingList.iterator()
        idx = 0
        for (moduleOrdering in moduleOrderingListIterator2) {
            if(moduleOrdering._id == toModule._id) {
                toIndex = idx
                break
            }
            idx++
        }

        //Replace old order, notify of data change
        if(fromIndex != -1 && toIndex != -1) {
            //Swap position
            localMainModuleOrderingList.removeAt(fromIndex)
            localMainModuleOrderingList.add(toIndex, fromModule)

            //Update values
            for (i in localMainModuleOrderingList.indices) {
                // Every entry is renumbered to its list index, so the saved orders are always 0 to
                // size - 1 with no gaps. The whole list is then saved as one batch.
                localMainModuleOrderingList[i].order = i
            }

            //Save
            dbDataSource.saveModelAsBatch(localMainModuleOrderingList)

            //Notify main adapter
            mainActivity.notifyViewOfMainAdapterItemChangeExcludingPosition(adapterPosition)

            //Notify drag of swap
            mainActivity.notifyViewOfModuleSwapAnimation(adapterPosition, fromModule, toModule)

            //Update summary items
            val dayInProgress: MainDayModel = mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition]
            //Only generate the summary items if they already have been generated
            if(dayInProgress.dailyEntryItemInterfaceList.isNotEmpty()) {
                // A day whose summary items are still empty is left untouched here.
                generateAndUpdateSummaryAdapterList(dayInProgress.dailyEntry)
            }
        }
    }

    /**
     * Handles update of data for user's intimate interactions.  Toggles to 'Unchecked' if the current value
     * is anything besides 'Unchecked'.  Otherwise, offer the options for
     * [AppConstants.Intimate.Protected] and [AppConstants.Intimate.Unprotected] in an option bottom sheet.
     * <br><br>
     * Uses `processCurrentDailyEntryUIChangesAndUpdateSummaryBar` to handle processing the UI changes.
     *
     * @param intimateOrdinal The [AppConstants.Intimate] ordinal representation of the currently selected value.
     * @param dailyEntry The current [DailyEntry] being modified.
     */
    fun notifyPresenterOfIntimateIconClick(intimateOrdinal: Int, dailyEntry: DailyEntry) {
        //Already display intimate data
        if (intimateOrdinal != AppConstants.Intimate.Unchecked.ordinal) {
            //Switch value to none
            mainActivity.notifyViewToUpdateIntimateModule(AppConstants.Intimate.Unchecked.ordinal, "Intimate")
            // The save below rebuilds the entry from the view's tags, so the module is updated
            // first. Any value other than Unchecked is switched off by one click; only Unchecked
            // opens the two options.
            processCurrentDailyEntryUIChangesAndUpdateSummaryBar(dailyEntry)
        }
        //Display the options
        else {
            val intimateOptions = arrayOf(
                    "Protected",
                    "Unprotected"
            )

            // The entry is passed along so the chosen option can be applied to it.
            mainActivity.notifyViewToDisplayOptionBottomSheet(intimateOptions, dailyEntry)
        }
    }

    /**
     * Toggles [DailyEntry.intimate] to [AppConstants.Intimate.Protected].
     */
    fun notifyPresenterOfProtectedIntimateClick(dailyEntry: DailyEntry) {
        mainActivity.notifyViewToUpdateIntimateModule(AppConstants.Intimate.Protected.ordinal, "Protected")
        dailyEntry.intimate = AppConstants.Intimate.Protected.ordinal
        processCurrentDailyEntryUIChangesAndUpdateSummaryBar(dailyEntry)
    }

    /**
     * Updates the intimate module to [AppConstants.Intimate.Unprotected].
     */
    fun notifyPresenterOfUnprotectedIntimateClick(dailyEntry: DailyEntry) {
        mainActivity.notifyViewToUpdateIntimateModule(AppConstants.Intimate.Unprotected.ordinal, "Unprotected")
        processCurrentDailyEntryUIChangesAndUpdateSummaryBar(dailyEntry)
    }

    /**
     * Updates the drawable, tag, and UI (via `processCurrentDailyEntryUIChangesAndUpdateSummaryBar`)
     * for spotting.
     *
     * @param spottingIsSelected `true` if spotting is currently selected, `false` if not
     * @param dailyEntry The current [DailyEntry]
     */
    fun notifyPresenterOfSpottingIconClick(spottingIsSelected: Boolean, dailyEntry: DailyEntry) {
        mainActivity.notifyViewToChangeSpottingDrawable(spottingIsSelected)
        // The tag written is the opposite of the current state: 0 when spotting was selected, 1
        // when it was not. The drawable above is changed from the same flag.
        if(spottingIsSelected) {
            //Set model tag
            mainActivity.notifyViewToUpdateSpottingTag(0)
        } else {
            //Set model tag
            mainActivity.notifyViewToUpdateSpottingTag(1)
        }

        // The save reads the tag that was just set, so the tag must be written before this call.
        processCurrentDailyEntryUIChangesAndUpdateSummaryBar(dailyEntry)
    }

    /**
     * For the user's 'Temperature' module.  Updates the UI to allow editing.
     *
     * @param temperatureEditText Reference to the [EditText] from the [MainRecyclerAdapter.ViewHolderMainMonth].
     */
    fun notifyPresenterOfTemperatureEditTextFocusGained(temperatureEditText: EditText) {
        // The unit suffix is stripped first, so the field holds only the number while it is being
        // edited.
        processTemperatureOrWeightEditTextFocusGainedChanges(temperatureEditText)

        //Displays the editTextView
        mainActivity.notifyViewToShowEditText(temperatureEditText)

        //Scroll to the edit text
        mainActivity.notifyViewToScrollToTempEditText()

        // Outside scrolling stays off until focus is lost or Done is pressed. Both paths turn it
        // back on.
        mainActivity.setOutsideScrollEnabled(false)
    }

    /**
     * For the user's 'Temperature' module.  Updates the current item and re-enables outside scrolling.
     *
     * @param temperatureEditText Reference to the [EditText] from the [MainRecyclerAdapter.ViewHolderMainMonth].
     */
    fun notifyPresenterOfTemperatureEditTextFocusLost(temperatureEditText: EditText) {
        mainActivity.notifyViewToUpdateCurrentMainAdapterItem()
        mainActivity.setOutsideScrollEnabled(true)
    }

    /**
     * For the user's 'Current Weight' module.  Updates the UI to allow editing.
     *
     * @param weightEditText Reference to the [EditText] from the [MainRecyclerAdapter.ViewHolderMainMonth].
     */
    fun notifyPresenterOfWeightEditTextFocusGained(weightEditText: ExtendedEditText) {
        processTemperatureOrWeightEditTextFocusGainedChanges(weightEditText)

        //Displays the editTextView
        mainActivity.notifyViewToShowEditText(weightEditText)

        //Scroll to the edit text
        mainActivity.notifyViewToScrollToWeightEditText()

        mainActivity.setOutsideScrollEnabled(false)
    }

    /**
     * For the user's 'Current Weight' module.  Updates the current item and re-enables outside scrolling.
     *
     * @param weightEditText Reference to the [EditText] from the [MainRecyclerAdapter.ViewHolderMainMonth].
     */
    fun notifyPresenterOfWeightEditTextFocusLost(weightEditText: ExtendedEditText) {
        mainActivity.notifyViewToUpdateCurrentMainAdapterItem()
        mainActivity.setOutsideScrollEnabled(true)
    }

    /**
     * For the user's 'Current Weight' module.  Clear the focus on the [EditText] of the
     * 'Current Weight' module. Processes weight submission if the [EditText] input is a valid number.
     *
     * @param weightEditTextString String of the weight [EditText].
     * @param adapterPosition The adapter position of the selected [DailyEntry].
     */
    fun notifyPresenterOfWeightEditTextDoneClick(weightEditTextString: String, adapterPosition: Int) {
        //Retrieve the selected DailyEntry
        val dailyEntry = mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition].dailyEntry

        //Clear keyboard focus
        mainActivity.notifyViewToClearWeightKeyboardFocus()

        //Recalculate weight
        if (weightEditTextString.isBlank()) {
            // A blank field stores -1f, the same value used in populateDailyEntryFromUIAndSave
            // when the tag is missing. The unit tag is set to 0 alongside it.
            mainActivity.notifyViewToSetWeightModuleTags(-1f, 0)
        } else if (weightEditTextString.toFloatOrNull() != null) {
            // An unknown scale leaves the suffix empty, so only the number is shown.
            val userWeightScale: Int = mainActivity.userSetting.weightType.toInt()
            var displayString: String = ""

            when (userWeightScale) {
                AppConstants.WeightScaleType.Pounds.ordinal -> displayString = " lb"
                AppConstants.WeightScaleType.Kg.ordinal -> displayString = " kg"
            }

            //Set weight tag
            mainActivity.notifyViewToSetWeightModuleTags(weightEditTextString.toFloat(), userWeightScale)
            // Example in kilograms: "72.5" stores 72.5 with the Kg ordinal and shows "72.50 kg".
            // The tags are set before the save below reads them.
            mainActivity.notifyViewToSetTextOfWeightEditText(decimalFormat.format(weightEditTextString.toFloat()) + displayString)
        }


        //Perform processing of data source
        processCurrentDailyEntryUIChangesAndUpdateSummaryBar(dailyEntry)

        // Blank, numeric or other text all reach this point: the entry has been saved, and
        // scrolling is restored.
        mainActivity.notifyViewToResetScrollViewAfterEditText()

        mainActivity.setOutsideScrollEnabled(true)
    }

    /**
     * For the user's 'Temperature' module.  Clear the focus on the [EditText] of the
     * 'Temperature' module. Processes temperature submission if the [EditText] input is a valid number.
     *
     * @param editTextString String of the temperature [EditText].
     * @param adapterPosition The adapter position of the selected [DailyEntry].
     */
    fun notifyPresenterOfTemperatureEditTextDoneClick(editTextString: String, adapterPosition: Int) {
        val dailyEntry: DailyEntry = mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition].dailyEntry

        //Clear keyboard focus
        mainActivity.notifyViewToClearTemperatureKeyboardFocus()

        //Process empty string.
        if (editTextString.isBlank())
            // -1f marks an empty temperature, matching the default read back in
            // populateDailyEntryFromUIAndSave.
            mainActivity.notifyViewToUpdateTemperatureModuleTags(-1f, 0)
        //Process new temperature input
        else if (editTextString.toFloatOrNull() != null) {
            val userTemperatureScale: Number = mainActivity.userSetting.temperatureType
            var displayString: String = ""

            when (userTemperatureScale) {
                AppConstants.TemperatureScaleType.Celsius.ordinal -> displayString = " °C"
                AppConstants.TemperatureScaleType.Fahrenheit.ordinal -> displayString = " °F"
            }

            mainActivity.notifyViewToUpdateTemperatureModuleTags(editTextString.toFloat(), userTemperatureScale.toInt())
            // Example in Fahrenheit: "98.6" stores 98.6 with the Fahrenheit ordinal and shows
            // "98.60 °F". The tag keeps the entered scale; the conversion to Celsius happens when
            // the entry is saved.
            mainActivity.notifyViewToSetTextTemperatureEditText(decimalFormat.format(editTextString.toFloat()) + displayString)
        }

        //Update UI and data
        processCurrentDailyEntryUIChangesAndUpdateSummaryBar(dailyEntry)

        mainActivity.notifyViewToResetScrollViewAfterEditText()

        mainActivity.setOutsideScrollEnabled(true)
    }

    /**
     * Calls [isValidTemperatureOrWeightEntry] to determine if the input text is valid.  If it
     * is not, [convertToValidTemperatureOrWeightEntryIfNeeded] is called and the view is given
     * the converted text.
     *
     * @param editable The [Editable] of the edit text.
     */
    fun notifyPresenterOfWeightAfterTextChange(editable: Editable) {
        // Only text that parses as a number is corrected. A lone "." or other non numeric text is
        // left for the user to finish.
        val potentialWeight: String = editable.toString()

        //If we have a valid numerical input
        if (potentialWeight.toDoubleOrNull() != null) {
            if(!isValidTemperatureOrWeightEntry(potentialWeight)) {
                // The converted text always passes isValidTemperatureOrWeightEntry, so setting it
                // causes no further change here.
                var convertedEntry: String = convertToValidTemperatureOrWeightEntryIfNeeded(potentialWeight)
                mainActivity.notifyViewToSetTextAndSelectionOfWeightEditText(convertedEntry)
            }
        }
    }

    /**
     * Calls [isValidTemperatureOrWeightEntry] to determine if the input text is valid.  If it
     * is not, [convertToValidTemperatureOrWeightEntryIfNeeded] is called and the view is given
     * the converted text.
     *
     * @param editable The [Editable] of the edit text.
     */
    fun notifyPresenterOfTemperatureAfterTextChange(editable: Editable) {
        val potentialTemperature: String = editable.toString()

        //If we have a valid numerical input
        if (potentialTemperature.toDoubleOrNull() != null) {
            if(!isValidTemperatureOrWeightEntry(potentialTemperature)) {
                var convertedEntry: String = convertToValidTemperatureOrWeightEntryIfNeeded(potentialTemperature)
                mainActivity.notifyViewToSetTextAndSelectionOfTemperatureEditText(convertedEntry)
            }
        }
    }

    /**
     * Processes the edit button clicked for the Medication module. Re-enables outside scrolling and
     * starts the medication activity.
     */
    fun notifyPresenterOfMedicationEditButtonClick() {
        mainActivity.setOutsideScrollEnabled(true)

        mainActivity.notifyViewToStartMedicationActivity(true)
    }

    /**
     * Processes the click for a given medication in the expanded medication module.
     *
     * Once changed, `processCurrentDailyEntryUIChangesAndUpdateSummaryBar()` is called.
     *
     * @param selected `true` if the selected item is already selected, `false` if not.
     * @param adapterPosition The adapter position of the medication item.
     * @param dailyEntry The dailyEntry that being manipulated.
     */
    fun notifyPresenterOfMedicationItemClick(selected: Boolean, adapterPosition: Int, dailyEntry: DailyEntry?) {
        // A null entry ignores the click.
        dailyEntry?.let {
            //Views notified to toggle selection and update the horizontal adapter
            mainActivity.notifyViewToChangeMedicationSelection(adapterPosition, !selected)
            // The vertical selection and the horizontal list both get the toggled state before the
            // save reads it back.
            mainActivity.notifyViewToUpdateHorizontalMedicationList(adapterPosition, !selected)

            //Update the UI if needed
            processCurrentDailyEntryUIChangesAndUpdateSummaryBar(dailyEntry)
        }
    }

    /**
     * Handles the click on the horizontal medication list. Displays the expanded medication module,
     * or starts the medication activity if there are no medications.
     */
    fun notifyPresenterOfMedicationHorizontalRecyclerItemClick() {
        //Retrieve the dailyEntry from the recycler
        var dailyEntry: DailyEntry = mainActivity.notifyViewToGetCurrentDailyEntry()

        // With no medications defined, the medication activity opens instead of an empty expanded
        // module.
        if (!MainActivity.medicationsList.isEmpty()) {
            //Process lists, and set the medication list into the medication adapter to be inflated.
            var selectedMedicationsList: List<Medication> = generateSelectedMedicationList(dailyEntry.dailyEntryMedicationsObject, MainActivity.medicationsList)
            // The list holds the shared Medication instances, with their selected flags rewritten
            // for this entry.
            mainActivity.notifyViewToSetMedicationModuleVerticalAdapter(dailyEntry, selectedMedicationsList)

            //Swap the layouts
            mainActivity.notifyViewToDisplayExpandedMedicationModule()

        } else {
            //No medications exist yet, so start the medication activity
            mainActivity.notifyViewToStartMedicationActivity(true)
        }
    }

    /**
     * Handles a click on the medication module. Displays the expanded medication module,
     * or starts the medication activity if there are no medications.
     */
    fun notifyPresenterOfMedicationModuleClick(dailyEntry: DailyEntry) {
        //Clear focus and hide keyboard if some module is active
        processGeneralClearFocusAndHideKeyboard()

        if (!MainActivity.medicationsList.isEmpty()) {
            //Process lists, and set the medication list into the medication adapter to be inflated.
            var selectedMedicationsList: List<Medication> = generateSelectedMedicationList(dailyEntry.dailyEntryMedicationsObject, MainActivity.medicationsList)
            mainActivity.notifyViewToSetMedicationModuleVerticalAdapter(dailyEntry, selectedMedicationsList)

            //Swap the layouts
            mainActivity.notifyViewToDisplayExpandedMedicationModule()
        } else {
            //No medications exist yet, so start the medication activity
            mainActivity.notifyViewToStartMedicationActivity(true)
        }
    }

    /**
     * Notifies the view to clear focus and hide the keyboard.
     */
    private fun processGeneralClearFocusAndHideKeyboard() {
        mainActivity.notifyViewToClearGeneralKeyboardFocus()
    }

    /**
     * Handles the update of the expanded medication module when the adapter binds, or starts the
     * medication activity if there are no medications.
     */
    fun notifyPresenterOfMedicationModuleExpandedBind(dailyEntry: DailyEntry, holder: MainRecyclerAdapter.ViewHolderMainMonth) {
        if (!MainActivity.medicationsList.isEmpty()) {
            //Process lists, and set the medication list into the medication adapter to be inflated.
            var selectedMedicationsList: List<Medication> = generateSelectedMedicationList(dailyEntry.dailyEntryMedicationsObject, MainActivity.medicationsList)

            //Swap the layouts
            mainActivity.notifyViewToDisplayExpandedMedicationModule(holder, selectedMedicationsList)

        } else {
            //No medications exist yet, so start the medication activity
            mainActivity.notifyViewToStartMedicationActivity(true)
        }

    }

    /**
     * Handles the close button of the Medication module, setting the sorted selected medications
     * on the horizontal adapter and collapsing the module.
     */
    fun notifyPresenterOfMedicationCloseButtonClick(dailyEntry: DailyEntry) {
        //If there are any selected, set flag
        val hasSelectedItems: Boolean = !dailyEntry.dailyEntryMedicationsObject.isEmpty()

        // Stays empty when nothing is selected, so the horizontal list is cleared.
        var medicationsListToSet: MutableList<Medication> = mutableListOf()

        if (hasSelectedItems) {
            val comparator = compareBy<Medication> { it.medicationName }
            // The entry's own list is sorted in place by name, and the adapter then gets a
            // separate copy of it.
            dailyEntry.dailyEntryMedicationsObject.sortWith(comparator)

            medicationsListToSet = dailyEntry.dailyEntryMedicationsObject.toMutableList()
        }

        mainActivity.notifyViewToSetMedicationModuleHorizontalAdapter(medicationsListToSet)
        mainActivity.notifyViewToDisplayCollapsedMedicationModule(hasSelectedItems)
    }


    /**
     * Process the mood click and update the data.
     *
     * @param dailyEntry The dailyEntry that being manipulated.
     * @param isSelected `true` if the selected item is already selected, `false` if not.
     * @param adapterPosition The adapter position of the mood item.
     */
    fun notifyPresenterOfMoodItemClick(dailyEntry: DailyEntry?, isSelected: Boolean, adapterPosition: Int) {
        // A null entry ignores the click. Otherwise the toggled state is set before the save reads
        // it back.
        dailyEntry?.let {
            //Update the mood selection and the horizontal list
            mainActivity.notifyViewToChangeMoodSelection(adapterPosition, !isSelected)
            mainActivity.notifyViewToUpdateHorizontalMoodList(adapterPosition, !isSelected)

            //Update data and summary UI
            processCurrentDailyEntryUIChangesAndUpdateSummaryBar(dailyEntry)
        }
    }

    /**
     * Processes the edit button clicked for the Mood module. Re-enables outside scrolling and
     * starts the moods activity.
     */
    fun notifyPresenterOfMoodsEditButtonClick() {
        mainActivity.setOutsideScrollEnabled(true)

        mainActivity.notifyViewToStartMoodsActivity()
    }

    /**
     * Handles the click on the horizontal mood list, displaying the expanded moods module.
     */
    fun notifyPresenterOfMoodHorizontalRecyclerItemClick() {
        processGeneralClearFocusAndHideKeyboard()

        //Retrieve the dailyEntry from the recycler
        var dailyEntry: DailyEntry = mainActivity.notifyViewToGetCurrentDailyEntry()

        //Generate the full moods list marking the selected moods
        var selectedMoodsList: List<DailyMood> = generateMasterSelectedMoodsList(dailyEntry.dailyEntryMoodsObject, MainActivity.moodsList)

        //Set the updated list to the Adapter
        mainActivity.notifyViewToSetMoodsModuleVerticalAdapter(dailyEntry, selectedMoodsList.toMutableList())

        mainActivity.notifyViewToDisplayExpandedMoodsModule()
    }

    /**
     * Handles a click on the moods module, displaying the expanded moods module.
     */
    fun notifyPresenterOfMoodsModuleClick(dailyEntry: DailyEntry) {
        processGeneralClearFocusAndHideKeyboard()

        //Generate the full moods list marking the selected moods
        var selectedMoodsList: List<DailyMood> = generateMasterSelectedMoodsList(dailyEntry.dailyEntryMoodsObject, MainActivity.moodsList)

        //Set the updated list to the Adapter
        mainActivity.notifyViewToSetMoodsModuleVerticalAdapter(dailyEntry, selectedMoodsList.toMutableList())

        mainActivity.notifyViewToDisplayExpandedMoodsModule()
    }


    /**
     * Handles the update of the expanded moods module when the adapter binds.
     */
    fun notifyPresenterOfMoodsModuleExpandedBind(dailyEntry: DailyEntry, holder: MainRecyclerAdapter.ViewHolderMainMonth) {
        //Generate the full moods list marking the selected moods
        var selectedMoodsList: List<DailyMood> = generateMasterSelectedMoodsList(dailyEntry.dailyEntryMoodsObject, MainActivity.moodsList)

        //Set the updated list to the Adapter
        mainActivity.notifyViewToSetMoodsModuleVerticalAdapter(dailyEntry, selectedMoodsList.toMutableList())

        //Swap the layouts
        mainActivity.notifyViewToDisplayExpandedMoodsModule(holder)
    }

    /**
     * Helper method to generate the list of [Mood] from the given [DailyMood] list.
     *
     * @param dailyMoodList list of daily moods
     * @return list of moods
     */
    fun generateSelectedMoodsList(dailyMoodList: List<DailyMood>): MutableList<Mood> {
        // Unwraps the moods in the given order. An empty list gives an empty result.
        var moodListToReturn: MutableList<Mood> = mutableListOf()
        for(dailyMood in dailyMoodList) {
            moodListToReturn.add(dailyMood.mood)
        }

        return moodListToReturn
    }

    /**
     * Helper method to generate a list of the complete mood module list for the given day
     * based on [Mood] list provided.
     *
     * @param dailyEntryMoodsObject list of selected moods
     * @param masterMoodsList list of all possible moods
     * @return Updated list of [DailyMood]
     */
    fun generateMasterSelectedMoodsList(dailyEntryMoodsObject: List<Mood>, masterMoodsList: List<Mood>): List<DailyMood> {
        // A new DailyMood wrapper is made for each master mood, so the shared Mood objects are not
        // changed. Selected moods whose id is not in the master list are dropped.
        var moodListToReturn: MutableList<DailyMood> = mutableListOf()
        for(mood in masterMoodsList) {
            val dailyMood: DailyMood = DailyMood(mood, false)
            for(dailyEntryMood in dailyEntryMoodsObject) {
                if(dailyEntryMood._id == mood._id) {
                    dailyMood.isSelected = true
                    break
                }
            }

            moodListToReturn.add(dailyMood)
        }

        //Move selected moods to top
        val comparator = compareBy<DailyMood> { !it.isSelected }
        // false sorts before true, so selected moods come first and each group is ordered by name.
        // Example: master [Calm, Happy, Tired] with Tired selected gives [Tired, Calm, Happy].
        moodListToReturn.sortWith(comparator.thenBy { it.mood.moodName })

        return moodListToReturn
    }

    /**
     * Helper method to generate a list of just the selected mood module list for the given day
     * based on [Mood] list provided.
     *
     * @param dailyEntryMoodsObject list of selected moods
     * @param masterMoodsList list of all possible moods
     * @return Updated list of [DailyMood]
     */
    fun generateDailyEntrySelectedMoodsList(dailyEntryMoodsObject: List<Mood>, masterMoodsList: List<Mood>): List<DailyMood> {
        // Unlike generateMasterSelectedMoodsList, only the master moods that the entry selected
        // are kept. They are in master order before the sort. A selected mood missing from the
        // master list does not appear.
        var moodListToReturn: MutableList<DailyMood> = mutableListOf()
        for(mood in masterMoodsList) {
            val dailyMood: DailyMood = DailyMood(mood, false)
            for(dailyEntryMood in dailyEntryMoodsObject) {
                if(dailyEntryMood._id == mood._id) {
                    dailyMood.isSelected = true
                    moodListToReturn.add(dailyMood)
                    break
                }
            }
        }

        //Sort the selected moods
        val comparator = compareBy<DailyMood> { !it.isSelected }
        // Every item here is selected, so the first key is equal for all of them and the result is
        // ordered by name alone.
        moodListToReturn.sortWith(comparator.thenBy { it.mood.moodName })

        return moodListToReturn
    }

    /**
     * Helper method to generate a list of the complete medication module list for the given day
     * based on [Medication] list provided.
     *
     * @param dailyEntryMedications list of selected medications
     * @param masterMedicationsList list of all possible medications
     * @return Updated list of [Medication]
     */
    private fun generateSelectedMedicationList(
        dailyEntryMedications: List<Medication>,
        masterMedicationsList: List<Medication>
    ): List<Medication> {
        var medicationListToReturn: MutableList<Medication> = mutableListOf()

        for(medication in masterMedicationsList) {
            // The selected flag is written on the master Medication objects themselves. Every
            // holder of MainActivity.medicationsList therefore sees the flags of the last entry
            // this ran for. Each flag is reset to false first, so a flag from an earlier day
            // cannot stay set.
            medication.isSelected = false
            for(dailyEntryMedication in dailyEntryMedications) {
                if(dailyEntryMedication._id == medication._id) {
                    medication.isSelected = true
                    break
                }
            }

            medicationListToReturn.add(medication)
        }

        //Move selected medications to top
        val comparator = compareBy<Medication> { !it.isSelected }
        // Selected medications come first, then each group is ordered by name, as for moods.
        medicationListToReturn.sortWith(comparator.thenBy { it.medicationName })

        return medicationListToReturn
    }

    /**
     * Handles the close button of the Mood module, setting the sorted selected moods on the
     * horizontal adapter and collapsing the module.
     */
    fun notifyPresenterOfMoodsCloseButtonClick(dailyEntry: DailyEntry) {
        //If there are any selected, set flag
        val hasSelectedItems: Boolean = !dailyEntry.dailyEntryMoodsObject.isEmpty()

        // Stays empty when nothing is selected, which clears the horizontal list.
        var moodsListToSet: List<DailyMood> = mutableListOf()

        if (hasSelectedItems) {
            val comparator = compareBy<Mood> { it.moodName }
            // Sorts the entry's own mood list in place. The displayed list is built from the
            // master list and sorted by name again.
            dailyEntry.dailyEntryMoodsObject.sortWith(comparator)

            moodsListToSet = generateDailyEntrySelectedMoodsList(dailyEntry.dailyEntryMoodsObject, MainActivity.moodsList)
        }

        mainActivity.notifyViewToSetMoodsModuleHorizontalAdapter(moodsListToSet.toMutableList(), dailyEntry)
        mainActivity.notifyViewToDisplayCollapsedMoodsModule(hasSelectedItems)
    }

    /**
     * Handles any long clicks on a module's drag handles using [MainActivity.notifyViewToProcessModuleDragButtonLongClick].
     *
     * @param draggedView The logical view to pass as the data for the [View.DragShadowBuilder] to display.
     * @param triggerView The actual view that requires toggling of visibility to display a true drag item.
     */
    fun notifyPresenterOfModuleDragButtonLongClick(draggedView: View, triggerView: View) {
        mainActivity.notifyViewToProcessModuleDragButtonLongClick(draggedView, triggerView)
    }


    /**
     * Handles the location icon of the weather module, querying the weather from the user's location
     * if the permission is granted.
     *
     * @param adapterPosition The day's adapter position to modify.
     */
    fun notifyPresenterOfWeatherLocationIconClick(adapterPosition: Int) {
        checkAndStartWeatherQueryFromLocationIfPossible(adapterPosition)
    }

    /**
     * Helper method which checks the appropriate permission to query the user's location, and
     * processes further if location is available.
     *
     * @param adapterPosition Adapter position of matching [DailyEntry].
     */
    private fun checkAndStartWeatherQueryFromLocationIfPossible(adapterPosition: Int) {
        //Retrieve the location
        val permissionCheckResult: Boolean = PermissionManager.checkFineLocationPermission(mainActivity.applicationContext)
        // Without fine location permission, the request is made and this call ends.
        // notifyPresenterOfWeatherLocationPermissionApproved re-enters once the permission is
        // granted.
        if (permissionCheckResult) {
            var date: Date = mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition].date

            //Change to loading state
            mainActivity.notifyViewToUpdateWeatherModuleFromSearchToLoadingState()

            //Try to get the current zip code
            GoogleApiManager.findUserLocation(mainActivity.applicationContext, LocationCallback(this, date))
        } else {
            PermissionManager.requestFineLocationPermission(mainActivity, 5)
        }
    }

    /**
     * Recall the method to check the fine location when the MainActivity is given the permission.
     */
    fun notifyPresenterOfWeatherLocationPermissionApproved() {
        // The position is read from the view again after the grant. A value of -1 means no day is
        // bound, and nothing is queried.
        val adapterPosition: Int = mainActivity.notifyViewGetAdapterPosition()
        if(adapterPosition != -1) checkAndStartWeatherQueryFromLocationIfPossible(adapterPosition)
    }


    /**
     * Triggered when the weather [EditText] submits its information. A non empty text starts a
     * weather query, an empty text deletes the stored weather of the day.
     *
     * @param text Weather [EditText] data, the entered zipcode.
     * @param adapterPosition The day's adapter position to grab a reference to the current [DailyEntry].
     */
    fun notifyPresenterOfIMEDoneClickForWeatherEditText(text: String, adapterPosition: Int) {
        //Get a reference of the currently open date
        val currentViewHolder: MainRecyclerAdapter.ViewHolderMainMonth? = mainActivity.findCurrentViewHolder()

        //Check that a ViewHolder is found
        if (currentViewHolder != null) {
            //If  there is a non empty value in the EditText
            if (text != "") {
                //Loading
                mainActivity.notifyViewToUpdateWeatherModuleFromSearchToLoadingState()

                //Execute
                getAndStoreWeatherData(text,
                        mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition].date)

                // The keyboard focus is cleared right after the query starts. The result arrives
                // later through WeatherLoaderRunnable.
                mainActivity.clearWeatherKeyboardFocus()
            } else {
                //If the EditText is empty, delete the DailyEntryWeather object
                val currentDailyEntryWeather: DailyEntryWeather? =
                        mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition].dailyEntry.dailyEntryAndroidWeatherObject
                // An empty search deletes the day's stored weather, both from the entry in memory
                // and from the database.
                if (currentDailyEntryWeather != null) {
                    mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition].dailyEntry.dailyEntryAndroidWeatherObject = null
                    dbDataSource.deleteModel(currentDailyEntryWeather)
                }
                mainActivity.clearWeatherKeyboardFocus()
            }
        }

        // Whatever the text, and whether or not a holder was found, the scroll view is reset and
        // outside scrolling is turned back on.
        mainActivity.notifyViewToResetScrollViewAfterEditText()
        mainActivity.setOutsideScrollEnabled(true)
    }

    /**
     * If there is a current [DailyEntryWeather], reset the search [EditText] to the current
     * [DailyEntryWeather.location].
     *
     * @param adapterPosition The day's adapter position to grab a reference to the current [DailyEntry].
     */
    fun notifyPresenterOfWeatherEditTextKeyboardBackClick(adapterPosition: Int) {
        //Check for a current Weather instance
        val currentDailyEntryWeather: DailyEntryWeather? =
                mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition].dailyEntry.dailyEntryAndroidWeatherObject
        // Back restores the stored location. Without a stored weather, the field is emptied.
        if (currentDailyEntryWeather != null) {
            mainActivity.notifyViewToChangeWeatherEditText(currentDailyEntryWeather.location)
            mainActivity.notifyViewToUpdateWeatherModuleFromSearchToDailyWeatherState()
        } else {
            mainActivity.notifyViewToChangeWeatherEditText("")
        }

        mainActivity.notifyViewToResetScrollViewAfterEditText()
    }

    /**
     * Pressing on the weather layout will display the [EditText] to change the zip code.
     *
     * @param adapterPosition The day's adapter position to grab a reference to the current [DailyEntry].
     */
    fun notifyPresenterOfWeatherLayoutClick(adapterPosition: Int) {
        val currentDailyEntryWeather: DailyEntryWeather? = mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition].dailyEntry.dailyEntryAndroidWeatherObject
        currentDailyEntryWeather?.let {
            mainActivity.notifyViewToChangeWeatherEditText(it.location)
            mainActivity.notifyViewToUpdateWeatherModuleFromDailyWeatherToSearchState()
        }
    }

    /**
     * Get and store the weather for the given location and date in the background.
     *
     * @param zipcode Location [String].
     * @param date The [Date] the weather is associated with.
     */
    private fun getAndStoreWeatherData(zipcode: String, date: Date) {
        //Create object to persist search
        val newDailyWeather: DailyEntryWeather = dbDataSource.createNewDailyEntryWeather()
        // The weather object is filled with the date and the typed location before the query. If a
        // query is already running, this one is dropped and the object is not used.
        newDailyWeather.date = date
        newDailyWeather.location = zipcode

        //Spawn thread to retrieve data and save to db
        if(weatherAtomicBoolean.compareAndSet(false, true)) {
            DefaultExecutorSupplier.getInstance().forBackgroundTasks()
                    .execute(WeatherLoaderRunnable(WeakReference(this),
                            zipcode, newDailyWeather))
        }
    }

    /**
     * Applies the loaded weather to the matching day and updates the UI.
     *
     * @param dailyEntryWeather Updated [DailyEntryWeather].
     */
    fun updateWeather(dailyEntryWeather: DailyEntryWeather) {
        // Runs on the UI thread, posted there by WeatherLoaderRunnable.
        val mainDayModelList: List<MainDayModel> = mainActivity.mainRecyclerAdapter.mainDayModelList
        // The scale is read from the user setting when the result arrives, not when the query was
        // started.
        val showCelsius: Boolean = mainActivity.userSetting.temperatureType == AppConstants.TemperatureScaleType.Celsius.ordinal
        for (i in mainDayModelList.indices) {
            val dayModel: MainDayModel = mainDayModelList[i]

            //Find the day matching the weather's date
            if (SLUtils.areSameDay(dayModel.date, dailyEntryWeather.date)) {
                //Only assign the data if weather was found
                if (dailyEntryWeather.weatherTypeName.length > 0) {
                    //Delete the last tracked data associated with the DailyEntry
                    val dailyEntry = mainDayModelList[i].dailyEntry
                    // An empty weatherTypeName means nothing was found, and the day then keeps its
                    // previous weather.
                    if (dailyEntry.dailyEntryAndroidWeatherObject != null) {
                        // The previous weather record is deleted before the new one is attached,
                        // so this path leaves a day with at most one stored weather.
                        dbDataSource.deleteModel(dailyEntry.dailyEntryAndroidWeatherObject!!)
                    }

                    //Load the icon for the weather type
                    dailyEntryWeather.iconBitmap = SLUtils.getIconBitmapForDailyWeather(mainActivity.applicationContext, dailyEntryWeather)

                    //Apply the weather to the DailyEntry
                    dailyEntry.dailyEntryAndroidWeatherObject = dailyEntryWeather
                    dailyEntry._id = dbDataSource.saveModel(dailyEntry)
                }

                //Update the visible day directly, otherwise just notify the adapter
                if (mainActivity.mainLinearLayoutManager.findFirstVisibleItemPosition() == i && dailyEntryWeather.weatherTypeName.length > 0) {
                    // The visible day is switched directly out of its loading state. Other days
                    // are only marked changed in the adapter.
                    mainActivity.notifyViewToUpdateWeatherModuleFromLoadingToDailyWeatherState(dailyEntryWeather, showCelsius)
                } else if (mainActivity.mainLinearLayoutManager.findFirstVisibleItemPosition() == i && dailyEntryWeather.weatherTypeName.length == 0) {
                    // If the query found nothing and the day is visible, the module returns to its
                    // default state.
                    mainActivity.notifyViewToUpdateWeatherModuleFromLoadingToDefaultState()
                } else {
                    mainActivity.mainRecyclerAdapter.notifyItemChanged(i)
                }
                // Only the first day with a matching date is updated.
                break
            }
        }
    }

    /**
     * Handles the photo icon of the 'Notes' module.  Displays the 'Photo' state if there is a photo,
     * otherwise displays the image options bottom sheet.
     *
     * @param adapterPosition The selected [DailyEntry]'s adapter position.
     */
    fun notifyPresenterOfNotesPhotoIconClick(adapterPosition: Int) {
        // -1 means the holder is not bound to a position, and the click is ignored.
        if (adapterPosition != -1) {
            processGeneralClearFocusAndHideKeyboard()
            // A day with a photo shows it. A day without one offers the image sources.
            if (mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition].dailyEntry.dailyEntryPhotoObject != null)
                mainActivity.notifyViewToDisplayNoteModulePhotoState()
            else mainActivity.notifyViewToDisplayBottomSheetWithImageOptions()
        }
    }

    /**
     * Displays the 'Photo' state of the bound module if there is a photo, otherwise displays
     * the image options bottom sheet.
     *
     * @param adapterPosition The selected [DailyEntry]'s adapter position.
     * @param holder The bound [MainRecyclerAdapter.ViewHolderMainMonth]
     */
    fun notifyPresenterOfNotesPhotoIconExpandedBind(
        adapterPosition: Int,
        holder: MainRecyclerAdapter.ViewHolderMainMonth
    ) {
        if (adapterPosition != -1) {
            if (mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition].dailyEntry.dailyEntryPhotoObject != null) {
                mainActivity.notifyViewToDisplayNoteModulePhotoState(holder)
            } else {
                mainActivity.notifyViewToDisplayBottomSheetWithImageOptions()
            }
        }
    }

    /**
     * Handles processing for the take photo option.  If 'Camera' permission
     * hasn't been granted request the permission, otherwise display the camera. Save temp photo
     * Uri to be used to retrieve the taken photo later.
     */
    fun notifyPresenterOfTakePhoto() {
        // Without camera permission only the request is made, and no picture is taken by this
        // call.
        val permissionCheckResult: Boolean = PermissionManager.checkCameraPermission(mainActivity.applicationContext)
        if (!permissionCheckResult) {
            PermissionManager.requestCameraPermission(mainActivity, PermissionManager.PERMISSION_REQUEST_CODE_CAMERA)
        } else {
            // The returned Uri is kept on the activity so the photo can be found when the camera
            // result comes back.
            mainActivity.tempPhotoUri = PhotoMgr.takePictureWithCamera(mainActivity, PermissionManager.REQUEST_CODE_FOR_CAMERA)
        }
    }

    /**
     * Handles processing for the choose photo option.  If 'Read External
     * Data' permission hasn't been granted request the permission, otherwise display the photo gallery.
     */
    fun notifyPresenterOfChooseFromLibrary() {
        val permissionCheckResult: Boolean = PermissionManager.checkReadDataPermission(mainActivity.applicationContext)
        if (!permissionCheckResult) {
            PermissionManager.requestReadDataPermission(mainActivity, PermissionManager.PERMISSION_REQUEST_CODE_READ_GALLERY)
        } else {
            PhotoMgr.selectPhotoFromGallery(mainActivity, PermissionManager.REQUEST_CODE_FOR_GALLERY)
        }
    }


    /**
     * The received photo is persisted to the database for the current day, replacing any previous photo,
     * and the summary bar is updated.
     *
     * @param uri Uri of newly chosen photo.
     */
    fun notifyPresenterOfPhotoReceived(uri: Uri?) {
        //Rotate the original Bitmap
        var originalBitmap: Bitmap? = PhotoMgr.rotateImage(mainActivity.applicationContext, uri)

        //Get current day's view holder, ensuring our currentPositionIsValid
        val currentViewHolder: MainRecyclerAdapter.ViewHolderMainMonth? = mainActivity.findCurrentViewHolder()
        // Nothing happens when the image could not be read or when no day is bound to the current
        // holder.
        if (originalBitmap != null && currentViewHolder != null && currentViewHolder.adapterPosition != -1) {
            //Rescale the bitmap
            val thumbnailDownScaleBitmap = SLUtils.rescaleBitmap(mainActivity, originalBitmap)

            //Retrieve model
            val currentDayModel: MainDayModel = mainActivity.mainRecyclerAdapter.mainDayModelList[currentViewHolder.adapterPosition]
            val currentDailyEntry: DailyEntry = currentDayModel.dailyEntry

            //If a photo already exists, remove its attachments and delete the model.
            //A new instance of the model shall be persisted.
            if (currentDailyEntry.dailyEntryPhotoObject != null) {
                // The old photo's attachments are removed before its model is deleted, so a day
                // keeps a single photo.
                dbDataSource.removeAllAttachments(currentDailyEntry.dailyEntryPhotoObject!!)
                dbDataSource.deleteModel(currentDailyEntry.dailyEntryPhotoObject!!)
            }

            //Create and save model first, to make sure there is a primary key
            val newDailyEntryPhoto: DailyEntryPhoto = dbDataSource.createNewDailyEntryPhoto()
            // Stored at midnight of the day, so the photo date matches the day whatever time it
            // was taken.
            newDailyEntryPhoto.date = SLUtils.midnight(currentDayModel.date)
            // The photo is saved before it is linked, so the entry can store its primary key.
            newDailyEntryPhoto._id = dbDataSource.saveModel(newDailyEntryPhoto)

            //Update the daily entry and update the DailyEntryPhotos object
            currentDailyEntry.dailyEntryPhotoID = newDailyEntryPhoto._id
            // The call below saves the entry with the new photo id before the bitmap itself is
            // stored.
            currentDailyEntry.dailyEntryPhotoObject = newDailyEntryPhoto


            //Update UI
            processCurrentDailyEntryUIChangesAndUpdateSummaryBar(currentDailyEntry)

            //Save the rescaled bitmap
            dbDataSource.saveAttachmentIntoDBAndCache(newDailyEntryPhoto, "fullData", "thumbData", thumbnailDownScaleBitmap)
        }
    }

    /**
     * Module layout changes state from 'Photo' back to 'Default'.
     */
    fun notifyPresenterOfNotesCloseClick() {
        val text: String = mainActivity.notifyViewOfRequestForNotesEditTextString()
        // An empty note chooses the default layout without text.
        val notEmpty: Boolean = text.length > 0
        mainActivity.notifyViewToDisplayNoteModuleDefaultStateFromPhotoState(false, notEmpty)
    }

    /**
     * Upon the change photo click, the image options bottom sheet is displayed.
     */
    fun notifyPresenterOfNotesChangePhotoTextViewClick() {
        mainActivity.notifyViewToDisplayBottomSheetWithImageOptions()
    }

    /**
     * Upon the remove photo click, the remove photo bottom sheet is displayed.
     *
     * @param adapterPosition The selected [DailyEntry]'s adapter position.
     */
    fun notifyPresenterOfNotesRemovePhotoTextViewClick(adapterPosition: Int) {
        val dailyEntry: DailyEntry = mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition].dailyEntry
        mainActivity.notifyViewToDisplayRemovePhotoBottomSheet(dailyEntry)
    }

    /**
     * Removes the [DailyEntryPhoto], sets it to `null` on the [DailyEntry] representing no photo.
     * <br><br>
     * Updates the 'Photo' state layout to 'Default' state layout.
     *
     * @param dailyEntry The [DailyEntry] currently managed by the daily bottom panel.
     */
    fun notifyPresenterOfDeletePhotoClick(dailyEntry: DailyEntry) {
        // With no photo on the entry this does nothing, not even a save.
        if(dailyEntry.dailyEntryPhotoObject != null) {
            dbDataSource.removeAllAttachments(dailyEntry.dailyEntryPhotoObject!!)
            dbDataSource.deleteModel(dailyEntry.dailyEntryPhotoObject!!)
            dailyEntry.dailyEntryPhotoObject = null

            // The note text decides which default layout follows: the one with text or the one
            // without.
            val text: String = mainActivity.notifyViewOfRequestForNotesEditTextString()
            val notEmpty: Boolean = text.length > 0
            mainActivity.notifyViewToDisplayNoteModuleDefaultStateFromPhotoState(true, notEmpty)

            processCurrentDailyEntryUIChangesAndUpdateSummaryBar(dailyEntry)
        }
    }

    /**
     * Displays the 'Edit Text' state of the notes module.
     *
     * @param holder The bound [MainRecyclerAdapter.ViewHolderMainMonth], or `null` for the current item
     */
    fun notifyPresenterOfNotesHintTextViewClick(holder: MainRecyclerAdapter.ViewHolderMainMonth? = null) {
        if (holder == null) {
            mainActivity.notifyViewToDisplayNoteModuleEditTextState(false)
        } else {
            mainActivity.notifyViewToDisplayNoteModuleEditTextState(holder)
        }
    }

    /**
     * Displays the 'Edit Text' state of the notes module.
     *
     * @param holder The bound [MainRecyclerAdapter.ViewHolderMainMonth], or `null` for the current item
     */
    fun notifyPresenterOfNotesEditTextViewClick(holder: MainRecyclerAdapter.ViewHolderMainMonth? = null) {
        if (holder == null) {
            mainActivity.notifyViewToDisplayNoteModuleEditTextState(true)
        } else {
            mainActivity.notifyViewToDisplayNoteModuleEditTextState(holder)
        }
    }

    /**
     * Handles the keyboard back click of the notes [EditText]. The text is reset to the stored note
     * and the module goes to the default state.
     *
     * @param notesEditText The bound [EditText].
     * @param adapterPosition The adapter position of the day being manipulated.
     *
     */
    fun notifyPresenterOfNoteEditTextKeyboardBackClick(notesEditText: EditText, adapterPosition: Int) {
        //Capture the DailyEntry
        val dailyEntry: DailyEntry = mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition].dailyEntry

        //Check if there is a stored note
        val hasText: Boolean = dailyEntry.note.length > 0

        //Update the properties of the EditText
        notesEditText.setText(dailyEntry.note)
        // Back discards the edits: the field gets the stored note again, with the cursor at the
        // start.
        notesEditText.setSelection(0)

        // The save rebuilds the entry from the view's tags, so the stored note comes from the note
        // tag, not from the text set above.
        processCurrentDailyEntryUIChangesAndUpdateSummaryBar(dailyEntry)

        mainActivity.notifyViewToDisplayNoteModuleDefaultStateFromEditTextState(hasText)
    }

    /**
     * Converts the body temperature text to a valid entry if needed.
     *
     * @param editable The [Editable] of the edit text.
     *
     */
    fun notifyPresenterOfBodyTemperatureAfterTextChange(editable: Editable) {
        var potentialBodyTemp: String = editable.toString()

        //If we have a valid numerical input
        if (potentialBodyTemp.toDoubleOrNull() != null) {
            if(!isValidTemperatureOrWeightEntry(potentialBodyTemp)) {
                var convertedEntry: String = convertToValidTemperatureOrWeightEntryIfNeeded(potentialBodyTemp)
                mainActivity.notifyViewToChangeBodyTemperatureText(convertedEntry)
            }
        }
    }

    /**
     * Returns `true` if the user has inputted a valid number that is wanted to be stored or `false`
     * if not.  Without a decimal point the value may have at most 3 digits.  With a decimal point,
     * the decimal point must be at index 3 or lower and be followed by at most 2 digits.
     *
     * @param entry Current text of the edit text.
     *
     */
    private fun isValidTemperatureOrWeightEntry(entry: String): Boolean {
        // These are the rules, using the index of the first ".". Without a decimal, at most 3
        // characters are allowed. With a decimal, at most 2 characters may follow it and at most 3
        // may precede it. Examples: "123" and "98.6" pass. "1234" fails on length. "98.654" fails
        // because its length 6 is above 2 + 3. "1234.5" fails because its decimal index is 4.
        var decimalLocationValue: Int = entry.indexOf(".")
        //No decimal scenario
        if (decimalLocationValue == -1 && entry.length >= (4)) return false
        //Decimal scenario
        else if (decimalLocationValue != -1 && (entry.length > (decimalLocationValue + 3) || decimalLocationValue > 3)) return false
        return true
    }

    /**
     * Convert to a valid value. If no decimal exists and the length is larger than `3` we return the
     * last 3 digits. With a decimal, digits after the second fraction digit are removed, then only
     * 3 digits before the decimal are kept.
     *
     * @param entry Current text of the edit text.
     *
     */
    private fun convertToValidTemperatureOrWeightEntryIfNeeded(entry: String): String {
        // Example without a decimal: "1234" keeps its last 3 characters, giving "234". With a
        // decimal, "12345.678" first loses its third fraction digit, giving "12345.67". It then
        // drops the leading characters beyond 3 before the decimal, giving "345.67". Text that is
        // already valid comes back unchanged.
        var decimalLocationValue: Int = entry.indexOf(".")
        var convertedEntry: String = entry
        if (decimalLocationValue == -1 && entry.length > 3) {
            convertedEntry = entry.substring(entry.length - (3))
        } else if (decimalLocationValue != -1) {
            // The fraction is cut first. That cut leaves the decimal index unchanged, so the next
            // step can still use it.
            if (convertedEntry.length > (decimalLocationValue + 3)) convertedEntry = convertedEntry.substring(0, decimalLocationValue + (3))
            // Keeps the 3 characters before the decimal and everything after it. With the decimal
            // at index 5, substring(2) drops the two leading digits.
            if (decimalLocationValue > 3) convertedEntry = convertedEntry.substring(decimalLocationValue - (3))
        }
        return convertedEntry
    }

    /**
     * For the user's 'Body Temperature' module.  Updates the UI to allow editing.
     *
     * @param bodyTempEditText Reference to the [EditText] from the [MainRecyclerAdapter.ViewHolderMainMonth].
     *
     */
    fun notifyPresenterOfBodyTemperatureEditTextFocusGained(bodyTempEditText: EditText) {
        processTemperatureOrWeightEditTextFocusGainedChanges(bodyTempEditText)

        //Displays the editTextView
        mainActivity.notifyViewToShowEditText(bodyTempEditText)

        //Scroll to the edit text
        mainActivity.notifyViewToScrollToBodyTempEditText()

        mainActivity.setOutsideScrollEnabled(false)
    }

    /**
     * Process an [EditText] which handles weight and temperature by removing the unit postfix
     * from its text, converting it to a valid entry and setting the selection.
     *
     * @param editText The [EditText] being manipulated.
     */
    private fun processTemperatureOrWeightEditTextFocusGainedChanges(editText: EditText) {
        // Runs when the field gains focus. "72.50 kg" becomes "72.50", which is already valid, and
        // the cursor is placed before its last character, at index 4.
        val currentEntry: String = editText.text.toString()

        //Remove the unit postfix
        val minusIfSSuffix: String = removePostfixIfNeeded(currentEntry)

        //Now adjust to a valid entry
        val convertedEntry: String = convertToValidTemperatureOrWeightEntryIfNeeded(minusIfSSuffix)
        editText.setText(convertedEntry)

        // An empty field gets no selection call.
        if (convertedEntry.isNotEmpty()) editText.setSelection(minusIfSSuffix.length - 1)
    }

    /**
     * Helper method which returns a [String] without the unit postfixes.
     *
     * @return [String] without the given postfixes.
     */
    fun removePostfixIfNeeded(entryString: String): String {
        // Each removeSuffix acts only when the text ends with that suffix, so text without a unit
        // passes unchanged. These are the suffixes added when Done is pressed.
        return entryString.removeSuffix(" °C")
            .removeSuffix(" °F")
            .removeSuffix(" kg")
            .removeSuffix(" lb")
    }

    /**
     * For the user's 'Body Temperature' module.  Updates the current item and re-enables outside scrolling.
     *
     * @param bodyTempEditText Reference to the [EditText] from the [MainRecyclerAdapter.ViewHolderMainMonth].
     *
     */
    fun notifyPresenterOfBodyTemperatureEditTextFocusLost(bodyTempEditText: EditText) {
        mainActivity.notifyViewToUpdateCurrentMainAdapterItem()
        mainActivity.setOutsideScrollEnabled(true)
    }

    /**
     * For the user's 'Body Temperature' module.  Resets the [ExtendedEditText] and processes the
     * temperature submission if the input is a valid number.
     *
     * @param bodyTemperatureEditText  Reference to the [ExtendedEditText] from the
     * [MainRecyclerAdapter.ViewHolderMainMonth].
     * @param adapterPosition The adapter position of the day being manipulated.
     *
     */
    fun notifyPresenterOfBodyTemperatureEditTextDoneClick(bodyTemperatureEditText: ExtendedEditText, adapterPosition: Int) {
        //Capture the Text displayed in the editTextView
        val bodyTempString: String = bodyTemperatureEditText.text.toString()

        //Capture the most up to date DailyEntry data
        val dailyEntry: DailyEntry = mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition].dailyEntry

        //Reset the edit text
        mainActivity.notifyViewToResetBodyTempEditText()

        //Process empty string.
        if (bodyTempString.isBlank())
            // -1f stores no temperature for the body temperature module as well.
            mainActivity.notifyViewToUpdateBodyTemperatureModuleTags(-1f, 0)
        //Process new temperature input
        else if (bodyTempString.toFloatOrNull() != null) {
            val userTemperatureScale: Number = mainActivity.userSetting.temperatureType
            var displayString: String = ""

            when (userTemperatureScale) {
                AppConstants.TemperatureScaleType.Celsius.ordinal -> displayString = " °C"
                AppConstants.TemperatureScaleType.Fahrenheit.ordinal -> displayString = " °F"
            }

            //Set tag data and update the edit text
            mainActivity.notifyViewToUpdateBodyTemperatureModuleTags(bodyTempString.toFloat(), userTemperatureScale.toInt())
            // The field was reset above, before the tags are set. The text set here is the
            // formatted value with its unit, e.g. "36.60 °C" for "36.6".
            mainActivity.notifyViewToUpdateBodyTemperatureModuleEditTextText(decimalFormat.format(bodyTempString.toFloat()) + displayString)
        }

        //Update UI and data
        processCurrentDailyEntryUIChangesAndUpdateSummaryBar(dailyEntry)

        mainActivity.notifyViewToResetScrollViewAfterEditText()

        mainActivity.setOutsideScrollEnabled(true)
    }

    /**
     * Resets all cervical selections and selects 'Dry' if it wasn't already selected.
     *
     * @param adapterPosition The adapter position of the day being manipulated.
     *
     */
    fun notifyPresenterOfCervicalDryCheckChanged(adapterPosition: Int) {
        // The current choice is read before the reset, so clicking the choice already shown clears
        // it. Dry clicked while Dry is set leaves no selection.
        val currentCervicalSelection: AppConstants.CervicalTypes? = mainActivity.notifyViewToGetCervicalSelection()
        // Everything is reset first, so at most one cervical type is selected at a time.
        mainActivity.resetAllCervicalImageViewAndTextView()
        if (currentCervicalSelection != AppConstants.CervicalTypes.dry)
            mainActivity.setCervicalDryImageViewAndTextView()
        processCurrentDailyEntryUIChangesAndUpdateSummaryBar(mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition].dailyEntry)
    }

    /**
     * Resets all cervical selections and selects 'Sticky' if it wasn't already selected.
     *
     * @param adapterPosition The adapter position of the day being manipulated.
     *
     */
    fun notifyPresenterOfCervicalStickyCheckChanged(adapterPosition: Int) {

        val currentCervicalSelection: AppConstants.CervicalTypes? = mainActivity.notifyViewToGetCervicalSelection()
        mainActivity.resetAllCervicalImageViewAndTextView()
        if (currentCervicalSelection != AppConstants.CervicalTypes.sticky)
            mainActivity.setCervicalStickyImageViewAndTextView()
        processCurrentDailyEntryUIChangesAndUpdateSummaryBar(mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition].dailyEntry)

    }

    /**
     * Resets all cervical selections and selects 'Egg White' if it wasn't already selected.
     *
     * @param adapterPosition The adapter position of the day being manipulated.
     *
     */
    fun notifyPresenterOfCervicalEggCheckChanged(adapterPosition: Int) {
        val currentCervicalSelection: AppConstants.CervicalTypes? = mainActivity.notifyViewToGetCervicalSelection()
        mainActivity.resetAllCervicalImageViewAndTextView()
        if (currentCervicalSelection != AppConstants.CervicalTypes.eggWhite)
            mainActivity.setCervicalEggWhiteImageViewAndTextView()
        processCurrentDailyEntryUIChangesAndUpdateSummaryBar(mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition].dailyEntry)
    }

    /**
     * Handles a click on the horizontal symptoms list, displaying the expanded symptoms module.
     *
     * [generateSuperSymptomModelList] converts the [Symptom] instances to [SuperSymptomModel],
     * which holds the matching [SymptomLevel].
     */
    fun notifyPresenterOfSymptomsHorizontalRecyclerItemClick() {
        processGeneralClearFocusAndHideKeyboard()

        //Get current day model
        val mainDayItem: MainDayModel? = mainActivity.notifyViewToGetCurrentMainDayModel()
        if (mainDayItem != null) {
            val dailyEntry: DailyEntry = mainDayItem.dailyEntry
            val superSymptomModelList: MutableList<SuperSymptomModel> =
                    generateSuperSymptomModelList(
                            dailyEntry.dailyEntrySymptomLevelObject,
                            MainActivity.symptomsList,
                            mainDayItem)
            mainActivity.notifyViewToSetSymptomsModuleVerticalAdapter(dailyEntry, superSymptomModelList)

            mainActivity.notifyViewToDisplayExpandedSymptomsModule()
        }
    }

    /**
     * Handles a click on the symptoms module, displaying the expanded symptoms module.
     *
     * @param mainDayModel The current [MainDayModel] being manipulated.
     */
    fun notifyPresenterOfSymptomsModuleClick(mainDayModel: MainDayModel) {
        processGeneralClearFocusAndHideKeyboard()

        //Generate the full symptoms list holding the symptom levels of the day
        val dailyEntry: DailyEntry = mainDayModel.dailyEntry
        val superSymptomModelList: MutableList<SuperSymptomModel> =
                generateSuperSymptomModelList(
                        dailyEntry.dailyEntrySymptomLevelObject,
                        MainActivity.symptomsList,
                        mainDayModel)
        mainActivity.notifyViewToSetSymptomsModuleVerticalAdapter(dailyEntry, superSymptomModelList)

        mainActivity.notifyViewToDisplayExpandedSymptomsModule()
    }

    /**
     * Handles the update of the expanded symptoms module when the adapter binds.
     *
     * @param mainDayModel The current [MainDayModel] being manipulated.
     * @param holder The [MainRecyclerAdapter.ViewHolderMainMonth] of the symptom module.
     */
    fun notifyPresenterOfSymptomsModuleExpandedBind(mainDayModel: MainDayModel, holder: MainRecyclerAdapter.ViewHolderMainMonth) {
        //Generate the full symptoms list holding the symptom levels of the day
        val dailyEntry: DailyEntry = mainDayModel.dailyEntry
        var superSymptomModelList: MutableList<SuperSymptomModel> =
                generateSuperSymptomModelList(
                        dailyEntry.dailyEntrySymptomLevelObject,
                        MainActivity.symptomsList,
                        mainDayModel)

        //Display the expanded module with the list
        mainActivity.notifyViewToDisplayExpandedSymptomsModule(holder, dailyEntry, superSymptomModelList)
    }

    /**
     * Helper method which converts the [Symptom] instances to [SuperSymptomModel], each holding the
     * matching [SymptomLevel] of the day or a new one.
     *
     * @param dailyEntrySymptomLevels [DailyEntry.dailyEntrySymptomLevelObject]
     * @param symptomsList All symptoms
     * @param mainDayModel The current [MainDayModel]
     * @return [SuperSymptomModel] List that will be used on the UI only
     */
    private fun generateSuperSymptomModelList(dailyEntrySymptomLevels: List<SymptomLevel>, symptomsList: List<Symptom>, mainDayModel: MainDayModel): MutableList<SuperSymptomModel> {
        // Builds one SuperSymptomModel per symptom in the master list, in a new list. Days marked
        // as pregnant leave out "Flow".
        val dailyEntry: DailyEntry = mainDayModel.dailyEntry
        val superSymptomList: MutableList<SuperSymptomModel> = mutableListOf()
        for (symptom in symptomsList) {
            //Skip flow symptom for pregnancies
            if(symptom.symptomName == "Flow" && mainDayModel.isPregnantDay) {
                continue
            }

            val superSymptomModel = SuperSymptomModel()
            superSymptomModel.symptom = symptom

            var existingSymptomLevel: SymptomLevel? = dailyEntrySymptomLevels.firstOrNull { it.symptomLevelSymptom == symptom._id }
            // A symptom without a level for this day gets a fresh one from createNewSymptomLevel.
            // That level is not saved here.
            val symptomLevelToUse: SymptomLevel = existingSymptomLevel ?: dbDataSource.createNewSymptomLevel()!!

            superSymptomModel.symptomLevel= symptomLevelToUse
            // Both the id and the object link are set on the level, whether it existed or is new,
            // and the level is tied to this entry's id.
            superSymptomModel.symptomLevel.symptomLevelSymptom = symptom._id
            superSymptomModel.symptomLevel.symptomLevelSymptomObject = symptom
            superSymptomModel.symptomLevel.symptomLevelDailyEntry = dailyEntry._id
            superSymptomList.add(superSymptomModel)
        }

        //Move selected symptoms to top
        val comparator: Comparator<SuperSymptomModel> = compareBy { it.symptomLevel.level.toInt() == AppConstants.SymptomLevel.SYMPTOM_LEVEL_NONE.value }
        // false sorts before true. The first key puts symptoms with a level before those at none.
        // The second puts "Flow" first within each group. The third orders by name. Example:
        // Cramps at light, with Acne and Flow at none, gives [Cramps, Flow, Acne].
        val secondaryComparator: Comparator<SuperSymptomModel> = comparator.thenBy { it.symptom?.symptomName != "Flow" }
        // Names are compared in String's natural order, which is case-sensitive.
        val tertiaryComparator: Comparator<SuperSymptomModel> = secondaryComparator.thenBy { it.symptom?.symptomName }
        superSymptomList.sortWith(tertiaryComparator)

        return superSymptomList
    }

    /**
     * Handles the edit button clicked for the symptom module. Re-enables outside scrolling and
     * starts the symptoms activity.
     */
    fun notifyPresenterOfSymptomsEditButtonClick() {
        //Set drag view clickability
        mainActivity.setOutsideScrollEnabled(true)
        val dailyEntryId: String = mainActivity.notifyViewToGetCurrentDailyEntry()._id
        mainActivity.notifyViewToStartSymptomsActivity(dailyEntryId,true)
    }

    /**
     * Handles the close button of the symptom module. Invoke view to switch layouts.
     */
    fun notifyPresenterOfSymptomsCloseButtonClick(dailyEntry: DailyEntry) {
        //If there are any selected, set flag
        val hasSelectedItems: Boolean = !dailyEntry.dailyEntrySymptomLevelObject.isEmpty()

        // The collapsed layout is chosen from the entry's stored levels, not from edits still open
        // in the adapter.
        mainActivity.notifyViewToDisplayCollapsedSymptomsModule(hasSelectedItems)
    }

    /**
     * Processes a level check change of a symptom. Clicking the already selected level resets it
     * to none.  'Flow' changes may also modify period data.
     *
     * @param isChecked `true` if the user has checked the level, `false` if not.
     * @param adapterPosition The adapter position of the symptom.
     * @param superSymptomList Current [SuperSymptomModel] list to modify.
     * @param dailyEntry The current [DailyEntry] manipulated.
     * @param symptomLevelClicked Symptom module level selected.
     */
    fun processSymptomModelLevelCheckChange(isChecked: Boolean, adapterPosition: Int, superSymptomList: List<SuperSymptomModel>, dailyEntry: DailyEntry?, symptomLevelClicked: Int) {
        //If a valid DailyEntry is retrieved
        if (dailyEntry != null) {
            //Retrieve the corresponding SuperSymptomModel from the list provided by its adapter.
            val superSymptomModel: SuperSymptomModel = superSymptomList[adapterPosition]

            //Retrieve the symptomLevel to update to possibly none
            val symptomLevel: SymptomLevel = superSymptomModel.symptomLevel
            // Checking the level that is already set clears it. With MEDIUM stored, a checked
            // MEDIUM click gives NONE, while a checked HIGH click gives HIGH. An unchecked click
            // always uses the clicked level.
            val previousValue: Number = symptomLevel.level

            //Mark the level as none if the previous value matches the passed in
            val finalValue: Int = if (isChecked && previousValue == symptomLevelClicked) AppConstants.SymptomLevel.SYMPTOM_LEVEL_NONE.value
                                  else symptomLevelClicked

            val symptomObject: Symptom? = symptomLevel.symptomLevelSymptomObject
            // Only the symptom named "Flow" is tied to period data. Every other symptom just
            // updates its level.
            if (symptomObject != null && symptomObject.symptomName == "Flow") {
                //If this is flow we need to check if we need to modify period data as well.
                processFlowChange(dailyEntry, superSymptomModel, adapterPosition, previousValue.toInt(), finalValue)
            } else {
                //For a normal symptom, just update normally.
                processNonFlowChange(dailyEntry, superSymptomModel, adapterPosition, finalValue)
            }

        }
    }

    /**
     * Processes a 'Flow' level change.  Adding or removing flow adds, removes or modifies a period;
     * changing from one positive level to another only updates the level.
     * <br><br>
     * If the period data changed the whole UI is reloaded, otherwise only the symptom adapters are updated.
     *
     * @param dailyEntry The current [DailyEntry] being manipulated.
     * @param superSymptom Current [SuperSymptomModel] being modified.
     * @param adapterPosition The adapter position of the symptom.
     * @param oldLevel The symptom level previous value.
     * @param newLevel The symptom new value.
     *
     */
    private fun processFlowChange(dailyEntry: DailyEntry, superSymptom: SuperSymptomModel, adapterPosition: Int, oldLevel: Int, newLevel: Int) {
        //Used to track if the whole UI needs to be changed, or the UI only needs to be updated for
        //the specific daily entry being modified.
        var adjustedFlow: Boolean = false

        //Only process entries with a date key
        if(dailyEntry.dateKey != "") {
            //Find current flow value if it exists
            var dailyEntryFlow: SymptomLevel? = null
            // The stored flow level is found through the symptom's originalName.
            for(dailyEntryLevel in dailyEntry.dailyEntrySymptomLevelObject) {
                if(dailyEntryLevel.symptomLevelSymptomObject?.originalName == "Flow") {
                    dailyEntryFlow = dailyEntryLevel
                    break
                }
            }

            // A click that leaves the level unchanged skips the period logic and only refreshes
            // the adapters below.
            if (oldLevel != newLevel) {
                if (dailyEntryFlow != null) {
                    // Going from a positive level to none removes or modifies a period. If that
                    // fails, a dialog is shown and the level stays as it was.
                    if (newLevel == AppConstants.SymptomLevel.SYMPTOM_LEVEL_NONE.value) {
                        //If we are going from a positive level to none we are
                        //removing or modifying a period.
                        adjustedFlow = removeOrModifyFlowBasedOnRemovedValueAndDisplayErrorIfNeeded(dailyEntry.dateKey)
                    } else if (oldLevel == AppConstants.SymptomLevel.SYMPTOM_LEVEL_NONE.value) {
                        //If we are going from none to a positive level we are
                        //adding or modifying a period.
                        adjustedFlow = addOrModifyFlowBasedOnAddedValueAndDisplayErrorIfNeeded(dailyEntry.dateKey, newLevel)
                    } else {
                        //If we are changing from one positive value to another, we directly adjust
                        //the DailyEntry's dailyEntryFlow and update the UI.
                        dailyEntryFlow.level = newLevel
                        // A change from one positive level to another saves the level directly.
                        // Period data is not touched, and the whole UI is not reloaded.
                        dbDataSource.saveModel(dailyEntryFlow)
                        superSymptom.symptomLevel.level = newLevel
                    }
                } else {
                    //No current flow object
                    if (newLevel != AppConstants.SymptomLevel.SYMPTOM_LEVEL_NONE.value) {
                        //If we are going from none to a positive level we are
                        //adding or extending a period.
                        adjustedFlow = addOrModifyFlowBasedOnAddedValueAndDisplayErrorIfNeeded(dailyEntry.dateKey, newLevel)
                    }
                }

                //If the addition or removal/update to period worked, update the flow level
                if (adjustedFlow) {
                    // After a successful period change the in-memory flow level follows the new
                    // value. A null dailyEntryFlow is skipped.
                    dailyEntryFlow?.level = newLevel
                }
            }
        }

        //If the flow changes reset the whole UI and relevant UI elements
        if(adjustedFlow) {
            // A changed period can affect many days. So every day is reloaded, and the top panel
            // and status bar data are rebuilt.
            notifyPresenterOfOnResume()
            mainActivity.mainTopPresenter.processTopPanelAndStatusBarDataReload()
        }
        //Else only update the current
        else {
            //Update the vertical adapter
            mainActivity.notifyViewToUpdateSymptomsVerticalAdapterPosition(superSymptom, adapterPosition)

            //Process the UI
            processUpdatedSymptomsHorizontalAdapter(mainActivity.notifyViewToGetSymptomsVerticalAdapterList())
        }
    }

    /**
     * Updates the symptom level, the symptom adapters, and saves the [DailyEntry].
     *
     * @param dailyEntry The current [DailyEntry] being manipulated.
     * @param superSymptom Current [SuperSymptomModel] being modified.
     * @param adapterPosition The adapter position of the symptom.
     * @param newLevel Symptom module level selected.
     *
     */
    private fun processNonFlowChange(dailyEntry: DailyEntry, superSymptom: SuperSymptomModel, adapterPosition: Int, newLevel: Int) {
        //Perform local SuperSymptomModel level change and update the vertical adapter
        superSymptom.symptomLevel.level = newLevel
        // The level changes only in memory here. The save below rebuilds the entry from the view's
        // tags.
        mainActivity.notifyViewToUpdateSymptomsVerticalAdapterPosition(superSymptom, adapterPosition)

        processUpdatedSymptomsHorizontalAdapter(mainActivity.notifyViewToGetSymptomsVerticalAdapterList())

        processCurrentDailyEntryUIChangesAndUpdateSummaryBar(dailyEntry)
    }

    /**
     * Called by the 'Level One' checkbox click of a symptom.
     *
     * @param isChecked `true` if the user has checked the first level, `false` if not.
     * @param adapterPosition The adapter position of the symptom.
     * @param superSymptomList Current [SuperSymptomModel] list to modify.
     * @param dailyEntry The current [DailyEntry] manipulated.
     */
    fun notifyPresenterOfSymptomModuleLevelOneCheckChange(isChecked: Boolean, adapterPosition: Int, superSymptomList: List<SuperSymptomModel>, dailyEntry: DailyEntry?) {
        // The three level checkboxes differ only in the level they pass: light, medium or high.
        processSymptomModelLevelCheckChange(isChecked, adapterPosition, superSymptomList, dailyEntry, AppConstants.SymptomLevel.SYMPTOM_LEVEL_LIGHT.value)
    }

    /**
     * Called by the 'Level Two' checkbox click of a symptom.
     *
     * @param isChecked `true` if the user has checked the second level, `false` if not.
     * @param adapterPosition The adapter position of the symptom.
     * @param superSymptomList Current [SuperSymptomModel] list to modify.
     * @param dailyEntry The current [DailyEntry] manipulated.
     */
    fun notifyPresenterOfSymptomModuleLevelTwoCheckChange(isChecked: Boolean, adapterPosition: Int, superSymptomList: List<SuperSymptomModel>, dailyEntry: DailyEntry?) {
        processSymptomModelLevelCheckChange(isChecked, adapterPosition, superSymptomList, dailyEntry, AppConstants.SymptomLevel.SYMPTOM_LEVEL_MEDIUM.value)
    }

    /**
     * Called by the 'Level Three' checkbox click of a symptom.
     *
     * @param isChecked `true` if the user has checked the third level, `false` if not.
     * @param adapterPosition The adapter position of the symptom.
     * @param superSymptomList Current [SuperSymptomModel] list to modify.
     * @param dailyEntry The current [DailyEntry] manipulated.
     */
    fun notifyPresenterOfSymptomModuleLevelThreeCheckChange( isChecked: Boolean, adapterPosition: Int, superSymptomList: List<SuperSymptomModel>, dailyEntry: DailyEntry?) {
        processSymptomModelLevelCheckChange(isChecked, adapterPosition, superSymptomList, dailyEntry, AppConstants.SymptomLevel.SYMPTOM_LEVEL_HIGH.value)
    }



    /**
     * Removes flow for the given date.  Depending on the result, a period is deleted or saved.
     * If no period is returned, an error dialog is displayed.
     *
     * @param dateKey The date key of the day being modified.
     * @return `true` is the action to remove the period works, `false` if not
     */
    private fun removeOrModifyFlowBasedOnRemovedValueAndDisplayErrorIfNeeded(dateKey: String): Boolean {
        //Process removing flow and display an error if needed
        var potentialPeriodsUpdate: Pair<Period?, Period?> = SLUtils.generatePeriodForFlowDeletionIfValid(dbDataSource, dateKey)
        var (potentialLeftPeriod, potentialRightPeriod) = potentialPeriodsUpdate

        //Case no period can be modified
        if (potentialLeftPeriod == null && potentialRightPeriod == null) {
            // Neither period can change, so the flow stays and the minimum period amount dialog is
            // shown.
            mainActivity.notifyViewToDisplayMinimumPeriodAmountDialog()
            return false
        }
        else {
            //Delete the period
            if (potentialLeftPeriod != null) {
                // When a left period is returned it is deleted. The right one is then not used,
                // even if it is also present.
                SLUtils.deletePeriodAndPerformAllCorrespondingActions(dbDataSource, potentialLeftPeriod)
            }
            //Save the modified period
            else if (potentialRightPeriod != null) {
                SLUtils.savePeriodAndPerformAllCorrespondingActions(mainActivity.applicationContext, dbDataSource, potentialRightPeriod)
            }
        }

        return true
    }

    /**
     * Process the add operation to add or expand a [Period].
     * If no period is returned, an error dialog is displayed.
     *
     * @param dateKey The date key of the day being modified.
     * @param levelOfCurrentDay The flow level of the day.
     * @return `true` if the period was saved, `false` if not.
     */
    private fun addOrModifyFlowBasedOnAddedValueAndDisplayErrorIfNeeded(dateKey: String, levelOfCurrentDay: Int): Boolean {
        //Process adding flow and display an error if needed
        var periodResults: Period? = SLUtils.generatePeriodForFlowAdditionIfValid(dbDataSource, dateKey)

        //If some sort of period can be found
        if (periodResults != null) {
            // The day's flow level is passed along with the period so the save can apply it to
            // that day.
            SLUtils.savePeriodAndPerformAllCorrespondingActions(mainActivity.applicationContext, dbDataSource, periodResults, dateKey, levelOfCurrentDay)
            return true
        }
        else {
            //If unable to add period, display error dialog
            mainActivity.notifyViewToDisplayMinimumPeriodGapDialog()
            // No period could be formed, so the gap dialog is shown and the caller keeps the level
            // unchanged.
            return false
        }
    }

    /**
     * Updates the in memory daily entries of the days matching the given symptom levels and notifies
     * the adapter of the range around the current day.
     *
     * @param symptomLevelList Symptom levels modified.
     * @param mainDayModelList Current local list of [MainDayModel].
     * @param currentDateKey The date key of the current main panel being viewed.
     */
    private fun updateRangeOfDailyEntriesInMemory(
            symptomLevelList: List<SymptomLevel>,
            mainDayModelList: MutableList<MainDayModel>,
            currentDateKey: String) {
        val mappedDayModelChangesHashMap: MutableMap<String, DailyEntry> = mutableMapOf()

        //Generate a hashmap of daily entries to be updated cross referencing the
        //symptom level
        for (symptomLevel in symptomLevelList) {
            val symptomLevelDateKey: DailyEntry? = symptomLevel.symptomLevelDailyEntryObject
            if(symptomLevelDateKey != null && symptomLevelDateKey.dateKey != "") {
                mappedDayModelChangesHashMap[symptomLevelDateKey.dateKey] = symptomLevelDateKey
            }
        }

        //Iterate through the mainDayModels
        for (i in mainDayModelList.indices) {
            val mainDayModel: MainDayModel = mainDayModelList[i]

            //If we are one that has been changed, update the dailyEntryItemInterfaceList
            if(mappedDayModelChangesHashMap.containsKey(mainDayModel.dailyEntry.dateKey)) {
                //Update DailyEntry retrieving it's matching value
                mainDayModel.dailyEntry = mappedDayModelChangesHashMap[mainDayModel.dailyEntry.dateKey]!!

                //Begin processing UI
                mainDayModel.dailyEntryItemInterfaceList =
                        SLUtils.generateListOfDisplayableObjectsFromDailyEntry(
                                mainActivity.applicationContext,
                                mainDayModel.dailyEntry,
                                mainActivity.userSetting,
                                false,
                                true,
                                MainActivity.moduleOrderingList,
                                MainActivity.symptomsDrawableHashMap)
            }
        }

        //Update the ranges around the current item
        for(i in mainDayModelList.indices) {
            val potentialDailyEntry: DailyEntry = mainDayModelList[i].dailyEntry
            //If we find the currently visible item, then update its range
            if (!(potentialDailyEntry.dateKey != currentDateKey)) {
                //Update range
                if(i > 0) {
                    mainActivity.notifyViewToUpdateMainAdapterRange(0, i)
                }
                if(i < mainDayModelList.lastIndex) {
                    mainActivity.notifyViewToUpdateMainAdapterRange(i + 1, mainDayModelList.lastIndex - i)
                }

                break
            }
        }
    }

    /**
     * Given a possibly updated [List] of [SuperSymptomModel], generate a list of sorted [SymptomLevel]
     * consisting of only non [AppConstants.SymptomLevel.SYMPTOM_LEVEL_NONE] values and set it on the
     * horizontal adapter.
     *
     * @param superSymptomList Updated list containing model changes.
     */
    private fun processUpdatedSymptomsHorizontalAdapter(superSymptomList: List<SuperSymptomModel>) {
        //Load model into the horizontal adapter
        val symptomLevelList: MutableList<SymptomLevel> = mutableListOf<SymptomLevel>()

        //Filter the symptom levels
        for (superSymptom in superSymptomList) {
            // Levels at none are left out, so the horizontal list shows only active symptoms,
            // sorted by name. A level without a symptom object has a null name and sorts first.
            if(superSymptom.symptomLevel.level != AppConstants.SymptomLevel.SYMPTOM_LEVEL_NONE.value) {
                symptomLevelList.add(superSymptom.symptomLevel)
            }
        }

        //Sort the final list
        symptomLevelList.sortWith(compareBy { it.symptomLevelSymptomObject?.symptomName })

        mainActivity.notifyViewToSetSymptomsModuleHorizontalAdapter(symptomLevelList)
    }

    /**
     * Saves the UI values into the [DailyEntry] and updates the summary bar.
     *
     * @param dailyEntry the [DailyEntry] being manipulated.
     */
    private fun processCurrentDailyEntryUIChangesAndUpdateSummaryBar(dailyEntry: DailyEntry) {
        //Synchronize UI and save to the data source
        populateDailyEntryFromUIAndSave(dailyEntry)

        //Generate the summary adapter list
        generateAndUpdateSummaryAdapterList(dailyEntry)
    }


    /**
     * Populates the [DailyEntry] from the tag values of the view and saves it.
     *
     * @param dailyEntry the [DailyEntry] being manipulated.
     */
    private fun populateDailyEntryFromUIAndSave(dailyEntry: DailyEntry) {
        //Retrieve hash map of the view's tags
        var tagHashMap: Map<String, Any?> = mainActivity.requestTagHashMapFromView()

        // Each field of the entry is overwritten from the view's tags. A missing tag gives a
        // default, not the previous value: 0, -1f, none, an empty list or empty text.
        var temperatureType: Int
        var temperatureTot: Float

        //Temperature, based on the ovulation setting
        val shouldUseFirstTemperatureModule: Boolean = mainActivity.userSetting.ovulationShow == 0
        // An ovulationShow of 0 reads the first temperature module's tags. Any other value reads
        // the body temperature tags.
        temperatureType =
                if (shouldUseFirstTemperatureModule) tagHashMap[AppConstants.MAIN_TEMP_UNIT_TAG] as? Int ?: 0
                else tagHashMap[AppConstants.MAIN_BODY_TEMP_UNIT_TAG] as? Int ?: 0

        temperatureTot =
                if (mainActivity.userSetting.ovulationShow == 0) tagHashMap[AppConstants.MAIN_TEMP_AMOUNT_TAG] as? Float
                        ?: -1f
                else tagHashMap[AppConstants.MAIN_BODY_TEMP_AMOUNT_TAG] as? Float ?: -1f
        //Temperatures are stored in celsius, so a fahrenheit entry is converted
        if (temperatureTot != -1f && temperatureType == AppConstants.TemperatureScaleType.Fahrenheit.ordinal) {
            // A Fahrenheit value is converted to Celsius before it is stored. -1f is never
            // converted and stays as the marker for no value.
            if (temperatureType == AppConstants.TemperatureScaleType.Fahrenheit.ordinal) dailyEntry.temperature =
                    SLUtils.convertFarenheitToCelsius(temperatureTot)
        } else {
            // Celsius values and -1f are stored as they are.
            dailyEntry.temperature = temperatureTot
        }

        //Get existing data from UI
        var weightType: Int = tagHashMap[AppConstants.MAIN_WEIGHT_UNIT_TAG] as? Int ?: 0
        // Missing weight tags give unit 0 and amount -1f.
        var weightTot: Float = tagHashMap[AppConstants.MAIN_WEIGHT_AMOUNT_TAG] as? Float ?: -1f

        //Weights are stored in pounds, so a kg entry is converted
        if (weightTot != -1f && weightType == AppConstants.WeightScaleType.Kg.ordinal) {
            // A kilogram value is converted to pounds before it is stored. -1f is kept as it is.
            if (weightType == AppConstants.WeightScaleType.Kg.ordinal) dailyEntry.weight =
                    SLUtils.convertKilogramsToPounds(weightTot)
        } else {
            dailyEntry.weight = weightTot
        }

        //Get cervical mucus value
        dailyEntry.cervicalFluid = (tagHashMap[AppConstants.MAIN_CERVICAL_TYPE_TAG] as? AppConstants.CervicalTypes
                ?: AppConstants.CervicalTypes.none).ordinal

        //Get spotting value
        dailyEntry.spotting = tagHashMap[AppConstants.MAIN_SPOTTING_TAG] as? Int
                ?: 0

        //Get intimate value
        dailyEntry.intimate = tagHashMap[AppConstants.MAIN_INTIMATE_TAG] as? Int
                ?: 0

        //Get mood values
        val moodsList: MutableList<DailyMood> = tagHashMap[AppConstants.MAIN_ENTRY_MOODS_LIST] as? MutableList<DailyMood>
                ?: mutableListOf()
        // The mood objects and the mood id list are rebuilt from the same tag list, so they always
        // match. The cast only checks that the tag is a MutableList; the element type is not
        // verified at runtime.
        dailyEntry.dailyEntryMoodsObject = generateSelectedMoodsList(moodsList)

        //Clear previous values
        dailyEntry.dailyEntryMoods.clear()
        //Add newly selected
        for (dailyMood in moodsList) {
            dailyEntry.dailyEntryMoods.add(dailyMood.mood._id)
        }

        //Get medication values
        val medicationList: MutableList<Medication> = tagHashMap[AppConstants.MAIN_ENTRY_MEDICATION_LIST] as? MutableList<Medication>
                ?: mutableListOf()
        // A copy of the tag list is taken, so later changes to the view's list do not reach the
        // entry.
        dailyEntry.dailyEntryMedicationsObject = medicationList.toMutableList()

        //Clear previous values
        dailyEntry.dailyEntryMedications.clear()
        //Add newly selected
        for (medication in medicationList) {
            dailyEntry.dailyEntryMedications.add(medication._id)
        }

        //Get symptom level values from previously UI updated values and save them
        var symptomLevelList: List<SymptomLevel> =
                tagHashMap[AppConstants.MAIN_ENTRY_SYMPTOM_LEVEL_LIST] as? MutableList<SymptomLevel>
                        ?: mutableListOf()
        //Clear previous values, keeping the ids the loaded objects leave out (levels of hidden symptoms)
        dailyEntry.dailyEntrySymptomLevel.retainAll { id -> dailyEntry.dailyEntrySymptomLevelObject.none { it._id == id } }
        // The object list is cleared before the levels are added back, so the entry shows exactly
        // the levels found in the tags.
        dailyEntry.dailyEntrySymptomLevelObject.clear()
        //Save and add to the DailyEntry
        for (symptomLevel in symptomLevelList) {
            // The entry needs an id before any level can point to it, so an entry without one is
            // saved first.
            if(dailyEntry._id == ""){
                //Save dailyEntry to retrieve persisted primary key
                dailyEntry._id = dbDataSource.saveModel(dailyEntry)
            }

            //Connect an instance to the persisted DailyEntry
            symptomLevel.symptomLevelDailyEntry = dailyEntry._id


            //Save the symptom level to the db (now pointing to our dailyEntry), and add to dailyEntry
            symptomLevel._id = dbDataSource.saveModel(symptomLevel)
            // Each level is saved with the entry's id, and its own saved id is then recorded on
            // the entry.
            dailyEntry.dailyEntrySymptomLevel.add(symptomLevel._id)

            //Add locally
            dailyEntry.dailyEntrySymptomLevelObject.add(symptomLevel)
        }

        //Get Note value
        dailyEntry.note = tagHashMap[AppConstants.MAIN_ENTRY_NOTE_TEXT_TAG] as? String ?: ""

        //Final save
        dailyEntry._id = dbDataSource.saveModel(dailyEntry)
    }

    /**
     * Transforms the [DailyEntry] into a [List] of [DailyEntryItemInterface] objects and updates the
     * summary adapter with it.
     *
     * @param dailyEntry the [DailyEntry] being manipulated.
     */
    private fun generateAndUpdateSummaryAdapterList(dailyEntry: DailyEntry) {
        // The summary list is built from the entry just saved, using the shared module order and
        // symptom drawables.
        var itemInterfaceList: List<DailyEntryItemInterface> =
                SLUtils.generateListOfDisplayableObjectsFromDailyEntry(
                        mainActivity.applicationContext,
                        dailyEntry,
                        mainActivity.userSetting,
                        false,
                        true,
                        MainActivity.moduleOrderingList,
                        MainActivity.symptomsDrawableHashMap)

        mainActivity.notifyViewToUpdateSummaryAdapterList(itemInterfaceList)
    }

    /**
     * Saves the current day's background index and theme to preferences for the
     * Passcode Activity, and handles the expanded thoughts text.
     */
    fun notifyPresenterOfOnPause() {
        //Process background and save theme
        var viewHolderMainMonth: MainRecyclerAdapter.ViewHolderMainMonth? = mainActivity.findCurrentViewHolder()
        // -1 when there is no current holder or it is not bound, and then nothing is written to
        // local storage.
        val currentAdapterPosition: Int = viewHolderMainMonth?.adapterPosition ?: -1
        if (currentAdapterPosition != -1) {
            var dailyEntry: DailyEntry = mainActivity.mainRecyclerAdapter.mainDayModelList[currentAdapterPosition].dailyEntry
            val backgroundIndex: Int = SLUtils.getBackgroundImageIndexFromDailyEntry(dailyEntry)
            val themeName: String = mainActivity.userSetting.themeName

            //Set in data source
            localDataSource.setPasscodeBackgroundIndex(backgroundIndex)
            // Stored so the passcode screen can show the same background and theme as the day last
            // viewed.
            localDataSource.setPasscodeBackgroundTheme(themeName)
        }

        // Runs whether or not a day was found.
        handleExpandedThoughtsForDay()
    }

    /**
     * If the thoughts of the day are expanded, store their text.
     */
    private fun handleExpandedThoughtsForDay() {
        if(mainActivity.notifyViewGetIsThoughtsExpanded() == true) {
            var editTextString: String? = mainActivity.notifyViewGetThoughtsText()
            mainActivity.thoughtsOfDayText = editTextString ?: ""
        }
    }

    /**
     * Sets the date to load from.
     */
    fun notifyPresenterOfDirectDateSelection(date: Date) {
        // Consumed on the next resume by processSavedDate, then cleared.
        mainActivity.savedDate = date
    }

    /**
     * Processes the slide of the bottom sheet.  The top panel and frosted image view are translated,
     * the gradient and summary layout faded out, the frosted background faded in and the module
     * layout translated, based on the slide offset.
     *
     * @param mPosition Current panel position.
     * @param slidePercentOffset Offset percentage.
     */
    fun notifyPresenterOfBottomSheetSlide(mPosition: Int, slidePercentOffset: Float) {
        // Negative offsets are ignored entirely.
        if (slidePercentOffset >= 0) {
            val initialHeight: Int = AppConstants.DISPLAY_HEIGHT_PIXEL
            // Example: with a top panel height of 200 px, an offset of 0.5 moves the panel by -100
            // px. The frosted image moves by the same amount.
            val translateAmountRight = -(mainActivity.resources.getDimension(R.dimen.top_panel_height) * slidePercentOffset)
            mainActivity.notifyViewToTranslateTopPanel(translateAmountRight.toInt())

            //Move the frosted imageview
            mainActivity.notifyViewToTranslateFrostedRecyclerImageView(translateAmountRight)

            //Fade the gradient
            val invertedSlidePercentageOffset: Float = (1f - slidePercentOffset)
            // The gradient and the summary fade out as the sheet opens, from alpha 1 at offset 0
            // to 0 at offset 1.
            mainActivity.notifyViewToFadeBottomGradient(invertedSlidePercentageOffset)

            //Fade in the background imageview
            mainActivity.notifyViewToFadeFrostedBackgroundImageView(slidePercentOffset)

            // The top panel takes touches only when the sheet is fully closed, at an offset of
            // exactly 0.
            if (slidePercentOffset == 0f) mainActivity.setTopPanelIsTouchEnabled(true)
            else mainActivity.setTopPanelIsTouchEnabled(false)

            val isExpanded: Boolean = mainActivity.isBottomPanelExpanded
            mainActivity.notifyViewToUpdateViewForSlideIfNeeded(isExpanded)

            //Fade out the layout that holds all the view elements
            mainActivity.notifyViewToFadeSummaryLayout(invertedSlidePercentageOffset)

            // At offset 1 the modules move up by the full translationAmountForModules; at 0.5 they
            // move by half of it.
            val moveThoughts = slidePercentOffset * -mainActivity.translationAmountForModules

            mainActivity.notifyViewToTranslateModuleLayout(moveThoughts)
        }
    }

    /**
     * Called when we know the bottom sheet is expanded.
     */
    fun notifyPresenterOfBottomSheetStateExpanded() {
        Log.d("test2", "notifyPresenterOfBottomSheetStateExpanded()")
        //If the panel wasn't marked as expanded yet
        if (!mainActivity.isBottomPanelExpanded) {
            // The state work runs once per change. Repeated expanded callbacks only redo the drag
            // and scroll settings below.
            mainActivity.notifyViewToHideAllTutorials()
            mainActivity.isBottomPanelExpanded  = true
            mainActivity.notifyViewOfBottomSheetState(true)
        }

        //Disable the main recycler drag layout
        mainActivity.notifyViewOfCenterLayoutDragEnabled(false)
        mainActivity.notifyViewSetHorizontalScrollingEnabled(true)
    }

    /**
     * Called when we know the bottom sheet is collapsed.
     */
    fun notifyPresenterOfBottomSheetStateCollapsed() {
        Log.d("test2", "notifyPresenterOfBottomSheetStateCollapsed()")
        //If the panel wasn't marked as collapsed yet
        if (mainActivity.isBottomPanelExpanded) {
            mainActivity.isBottomPanelExpanded = false
            mainActivity.notifyViewOfBottomSheetState(false)
            // The log tutorial is shown on the first collapse after the journal tutorial was seen,
            // and only once.
            if(localDataSource.getTutorialJournal() && !localDataSource.getTutorialLog()) {
                mainActivity.notifyViewToDisplayLogTutorial()
                localDataSource.setTutorialLog(true)
            }
        }

        //Enable the main recycler drag layout
        mainActivity.notifyViewOfCenterLayoutDragEnabled(true)
        mainActivity.notifyViewSetHorizontalScrollingEnabled(true)
    }

    /**
     * Called when the bottom sheet is anchored. The bottom panel is collapsed and the main
     * recycler drag view is enabled.
     */
    fun notifyPresenterOfBottomSheetStateAnchored() {
        //Collapse
        mainActivity.notifyViewToCollapseBottomPanel()

        //Enable the main recycler drag layout
        mainActivity.notifyViewOfCenterLayoutDragEnabled(true)
    }

    /**
     * Called when we know the bottom sheet is being dragged.
     */
    fun notifyPresenterOfBottomSheetDragging() {
        //Disable horizontal scrolling
        mainActivity.notifyViewSetHorizontalScrollingEnabled(false)
        //Disable the main recycler drag layout
        mainActivity.notifyViewOfCenterLayoutDragEnabled(false)
    }

    /**
     * Prepare for a drag event on the bottom panel.  Stores the difference between
     * the down event and the bottom panel location.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun processDownEventForBottomPanel(motionEvent: MotionEvent) {
        //bottomInitialYPixelValue set in the constructor
        currentGoingUpOffset = bottomInitialYPixelValue - motionEvent.y
        // The offset maps this touch onto the bottom panel's own starting height, and every
        // forwarded y is y + offset. Example: with bottomInitialYPixelValue at 1800, a touch at
        // 900 gives an offset of 900. A later move to 850 is forwarded at 1750, keeping the 50 px
        // of travel.
        val finalEvent: MotionEvent = MotionEvent.obtain(motionEvent)
        finalEvent.action = MotionEvent.ACTION_DOWN
        // x is fixed at the middle of the screen, so only vertical motion reaches the panel.
        finalEvent.setLocation((AppConstants.DISPLAY_WIDTH_PIXEL/2).toFloat(), motionEvent.y + currentGoingUpOffset)

        Log.d("test", "MainPresenter, notifyPresenterOfCenterDownEventGoingUp: " + finalEvent.x + " " + finalEvent.y + " " + finalEvent.action)
        // The copy made by obtain is forwarded. The original event is left untouched.
        mainActivity.notifyViewOfBottomPanelTouchEvent(finalEvent)
    }


    /**
     * Called when a vertical move event going up is captured from the center layout.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun notifyPresenterOfCenterVerticalMoveEventGoingUp(motionEvent: MotionEvent) {
        processVertialMoveEventGoingUp(motionEvent)
    }

    /**
     * Creates a clone of [motionEvent] as a move event and forwards it to the bottom panel.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun processVertialMoveEventGoingUp(motionEvent: MotionEvent) {
        // This uses the offset from the last down event, so processDownEventForBottomPanel must
        // run first in the gesture.
        val finalEvent: MotionEvent = MotionEvent.obtain(motionEvent)
        finalEvent.action = MotionEvent.ACTION_MOVE
        // Same mapping as the down event: y + currentGoingUpOffset.
        finalEvent.setLocation((AppConstants.DISPLAY_WIDTH_PIXEL/2).toFloat(), motionEvent.y + currentGoingUpOffset)

        Log.d("test", "MainPresenter, notifyPresenterOfCenterVerticalMoveEventGoingUp: " + finalEvent.x + " " + finalEvent.y + " " + finalEvent.action)
        mainActivity.notifyViewOfBottomPanelTouchEvent(finalEvent)
    }

    /**
     * Creates a clone of [motionEvent] as an up event and forwards it to the bottom panel.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun notifyPresenterOfCenterUpEventGoingUp(motionEvent: MotionEvent) {
        val finalEvent: MotionEvent = MotionEvent.obtain(motionEvent)
        finalEvent.action = MotionEvent.ACTION_UP
        finalEvent.setLocation((AppConstants.DISPLAY_WIDTH_PIXEL/2).toFloat(), motionEvent.y + currentGoingUpOffset)

        Log.d("test", "MainPresenter, notifyPresenterOfCenterUpEventGoingUp: " + finalEvent.x + " " + finalEvent.y + " " + finalEvent.action)
        mainActivity.notifyViewOfBottomPanelTouchEvent(finalEvent)
    }

    /**
     * Called when a cancel event going up is captured from the center layout.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun notifyPresenterOfCenterCancelEventGoingUp(motionEvent: MotionEvent) {
        processCancelEventGoingUp(motionEvent)
    }

    /**
     * Creates a clone of [motionEvent] as a cancel event and forwards it to the bottom panel.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun processCancelEventGoingUp(motionEvent: MotionEvent) {
        val finalEvent: MotionEvent = MotionEvent.obtain(motionEvent)
        finalEvent.action = MotionEvent.ACTION_CANCEL
        finalEvent.setLocation((AppConstants.DISPLAY_WIDTH_PIXEL/2).toFloat(), motionEvent.y + currentGoingUpOffset)

        Log.d("test", "MainPresenter, notifyPresenterOfCenterCancelEventGoingUp: " + finalEvent.x + " " + finalEvent.y + " " + finalEvent.action)
        mainActivity.notifyViewOfBottomPanelTouchEvent(finalEvent)
    }

    /**
     * Forwards a down event from the center layout to the top and bottom panels.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun notifyPresenterOfCenterDownEvent(motionEvent: MotionEvent) {
        // At a down event the direction is not known yet, so both panels get a down. The first
        // move then cancels the one that is not needed. The bottom panel's comes first: its
        // summary strip asks the day pager's parents, the top panel among them, not to intercept,
        // and the top panel's own down clears that again so it can take a drag down.
        processDownEventForBottomPanel(motionEvent)
        processDownEventForTopPanel(motionEvent)
    }

    /**
     * Creates a clone of [motionEvent] as a down event and forwards it to the main recycler drag view.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun processDownEventForMainRecycler(motionEvent: MotionEvent) {
        // The original coordinates are kept here. Unlike the panel events, no offset or fixed x is
        // applied.
        val finalEvent: MotionEvent = MotionEvent.obtain(motionEvent)
        finalEvent.action = MotionEvent.ACTION_DOWN
        mainActivity.notifyViewOfMainRecyclerDragViewTouchEvent(finalEvent)
    }

    /**
     * Creates a clone of [motionEvent] as a cancel event and forwards it to the main recycler drag view.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun notifyPresenterOfCenterCancelEventGoingHorizontal(motionEvent: MotionEvent) {
        val finalEvent: MotionEvent = MotionEvent.obtain(motionEvent)
        finalEvent.action = MotionEvent.ACTION_CANCEL
        mainActivity.notifyViewOfMainRecyclerDragViewTouchEvent(finalEvent)
    }

    /**
     * Forwards a horizontal move event to the main recycler drag view.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun notifyPresenterOfCenterHorizontalMoveEvent(motionEvent: MotionEvent) {
        mainActivity.notifyViewOfMainRecyclerDragViewTouchEvent(motionEvent)
    }

    /**
     * Called on the first horizontal move.  Cancels the events of the top and bottom panels and
     * sends a down event to the main recycler.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun notifyPresenterOfCenterInitialHorizontalMoveEvent(motionEvent: MotionEvent) {
        // Both panels get cancel events so neither keeps a half finished gesture. The recycler
        // then gets a down to start its own gesture.
        processCancelEventGoingUp(motionEvent)
        processCancelEventGoingDown(motionEvent)
        // The down is sent before the moves from notifyPresenterOfCenterHorizontalMoveEvent, so
        // the recycler drag view sees a complete gesture.
        processDownEventForMainRecycler(motionEvent)
    }

    /**
     * Called on the first vertical move going up.  Cancels the top panel event and moves the bottom panel.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun notifyPresenterOfCenterInitialVerticalMoveEventGoingUp(motionEvent: MotionEvent) {
        // Going up: the top panel's gesture is cancelled, and the bottom panel gets this event as
        // a move.
        processCancelEventGoingDown(motionEvent)
        processVertialMoveEventGoingUp(motionEvent)
    }

    /**
     * Called on the first vertical move going down.  Cancels the bottom panel event and moves the top panel.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun notifyPresenterOfCenterInitialVerticalMoveEventGoingDown(motionEvent: MotionEvent) {
        // Going down: the bottom panel's gesture is cancelled, and the top panel gets this event
        // as a move.
        processCancelEventGoingUp(motionEvent)
        processVerticalMoveEventGoingDown(motionEvent)
    }

    /**
     * Prepare for a drag down event on the top panel drag view.  Stores the difference between
     * the down event and the top panel location.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun processDownEventForTopPanel(motionEvent: MotionEvent) {
        //topInitialYPixelValue set in the constructor
        currentGoingDownOffset = motionEvent.y - topInitialYPixelValue

        // Example: with topInitialYPixelValue at 300, a touch at 900 gives an offset of 600. A
        // move to 950 is then forwarded at 350. The sign is the reverse of the bottom panel's
        // offset, but both keep the finger's travel unchanged.
        val finalEvent: MotionEvent = MotionEvent.obtain(motionEvent)
        finalEvent.action = MotionEvent.ACTION_DOWN
        finalEvent.setLocation((AppConstants.DISPLAY_WIDTH_PIXEL/2).toFloat(), motionEvent.y - currentGoingDownOffset)

        Log.d("test", "MainPresenter, notifyPresenterOfCenterDownEventGoingDown: " + finalEvent.x + " " + finalEvent.y + " " + finalEvent.action)
        mainActivity.notifyViewOfTopPanelDragViewTouchEvent(finalEvent)
    }

    /**
     * Called when a vertical move event going down is captured from the center layout.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun notifyPresenterOfCenterVerticalMoveEventGoingDown(motionEvent: MotionEvent) {
        processVerticalMoveEventGoingDown(motionEvent)
    }

    /**
     * Creates a clone of [motionEvent] as a move event and forwards it to the top panel drag view.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun processVerticalMoveEventGoingDown(motionEvent: MotionEvent) {
        // This relies on the offset set by processDownEventForTopPanel.
        val finalEvent: MotionEvent = MotionEvent.obtain(motionEvent)
        finalEvent.action = MotionEvent.ACTION_MOVE
        finalEvent.setLocation((AppConstants.DISPLAY_WIDTH_PIXEL/2).toFloat(), motionEvent.y - currentGoingDownOffset)

        Log.d("test", "MainPresenter, notifyPresenterOfCenterVerticalMoveEventGoingDown: " + finalEvent.x + " " + finalEvent.y + " " + finalEvent.action)
        mainActivity.notifyViewOfTopPanelDragViewTouchEvent(finalEvent)
    }

    /**
     * Creates a clone of [motionEvent] as an up event and forwards it to the top panel drag view.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun notifyPresenterOfCenterUpEventGoingDown(motionEvent: MotionEvent) {
        val finalEvent: MotionEvent = MotionEvent.obtain(motionEvent)
        finalEvent.action = MotionEvent.ACTION_UP
        finalEvent.setLocation((AppConstants.DISPLAY_WIDTH_PIXEL/2).toFloat(), motionEvent.y - currentGoingDownOffset)

        Log.d("test", "MainPresenter, notifyPresenterOfCenterUpEventGoingDown: " + finalEvent.x + " " + finalEvent.y + " " + finalEvent.action)
        mainActivity.notifyViewOfTopPanelDragViewTouchEvent(finalEvent)
    }

    /**
     * Called when a cancel event going down is captured from the center layout.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun notifyPresenterOfCenterCancelEventGoingDown(motionEvent: MotionEvent) {
        processCancelEventGoingDown(motionEvent)
    }

    /**
     * Creates a clone of [motionEvent] as a cancel event and forwards it to the top panel drag view.
     *
     * @param motionEvent The original [MotionEvent].
     */
    fun processCancelEventGoingDown(motionEvent: MotionEvent) {
        val finalEvent: MotionEvent = MotionEvent.obtain(motionEvent)
        finalEvent.action = MotionEvent.ACTION_CANCEL
        finalEvent.setLocation((AppConstants.DISPLAY_WIDTH_PIXEL/2).toFloat(), motionEvent.y - currentGoingDownOffset)

        Log.d("test", "MainPresenter, notifyPresenterOfCenterCancelEventGoingDown: " + finalEvent.x + " " + finalEvent.y + " " + finalEvent.action)
        mainActivity.notifyViewOfTopPanelDragViewTouchEvent(finalEvent)
    }

    /**
     * Queries the top sheet height and notifies the view to update the height of the frosted image view.
     *
     * @param viewHolderMainMonth Current item date's viewHolder
     */
    fun notifyPresenterOfTopSheetBgImageViewPost(viewHolderMainMonth: MainRecyclerAdapter.ViewHolderMainMonth) {
        val staticHeight: Int = mainActivity.topSheetPanelHeightInPixels
        mainActivity.notifyViewToUpdateViewHeight(viewHolderMainMonth.topSheetFrostedImageView, staticHeight)
    }

    /**
     * If the drop wasn't successful, the visibility of all items in the view holder is restored.
     *
     * @param viewHolder Reference to the current holder of the given date container.
     * @param event The drag event.
     */
    fun notifyPresenterOfActionDragEnded(viewHolder: MainRecyclerAdapter.ViewHolderMainMonth, event: DragEvent) {
        // A successful drop is handled by notifyPresenterOfValidActionDrop and its swap animation.
        // Only a failed drop restores the hidden items here.
        if (!event.result) {
            mainActivity.notifyViewToSetVisibilityOfAllItemsInViewHolder(viewHolder)
        }
    }


    /**
     * Upon rotation of the device, immediately start the graph activity if we are rotating to landscape.
     */
    fun notifyPresenterOfOnConfigurationChanged(newConfig: Configuration) {
        //Cancel tutorials if we are rotating
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only landscape acts; turning back to portrait does nothing here.
            mainActivity.notifyViewToHideAllTutorials()
            mainActivity.notifyViewToStartGraphActivity()
        }
    }

    /**
     * Handles the result of the symptoms activity, by setting [MainActivity.resetSymptoms].
     */
    fun notifyPresenterOfSymptomsActivityResult() {
        // Only a flag is set; the symptoms are reset by whoever reads MainActivity.resetSymptoms.
        MainActivity.resetSymptoms = true
    }

    /**
     * Saves the note, displays the default state of the notes module and hides the keyboard.
     */
    fun notifyPresenterOfNoteConfirmButtonClick(notesEditText: ExtendedEditText, adapterPosition: Int) {
        // Read before setText, which replaces the text with itself and leaves its length
        // unchanged.
        val hasText: Boolean = notesEditText.text.length > 0
        val dailyEntry: DailyEntry = mainActivity.mainRecyclerAdapter.mainDayModelList[adapterPosition].dailyEntry
        //Update the properties of the EditText
        notesEditText.setText(notesEditText.text)
        // Puts the cursor back at the start, as after a keyboard back.
        notesEditText.setSelection(0)

        processCurrentDailyEntryUIChangesAndUpdateSummaryBar(dailyEntry)

        //Set state and clear focus
        mainActivity.notifyViewToDisplayNoteModuleDefaultStateFromEditTextState(hasText)

        // Focus is cleared before the keyboard is hidden.
        notesEditText.clearFocus()
        SLViewUtils.hideKeyboard(notesEditText, mainActivity.applicationContext)
    }

    /**
     * Display the 'Edit Text' state of the notes module, if no module is expanded.
     *
     * @param adapterPosition Selected view's position.
     */
    fun notifyPresenterOfNoteLayoutClick(adapterPosition: Int) {
        //Only display edit text if we are not trying to display the recycler view expanded instead
        if (!mainActivity.notifyViewOfGetIsAnyModuleExpanded(adapterPosition)) {
            // A click while any module of the day is expanded does not start note editing.
            mainActivity.notifyViewToDisplayNoteModuleEditTextState(true)
        }
    }

    /**
     * Handles the keyboard back click of the weight edit text.
     *
     * @param weightEditText The weight edit text.
     */
    fun notifyPresenterOfWeightEditTextKeyboardBackClick(weightEditText: ExtendedEditText) {
        // Back ends editing without calling the save path that Done uses.
        mainActivity.notifyViewToUpdateCurrentMainAdapterItem()
        mainActivity.notifyViewToRemoveEditTextFocus(weightEditText)
        mainActivity.notifyViewToResetScrollViewAfterEditText()
    }

    /**
     * Handles the keyboard back click of the temperature edit text.
     *
     * @param temperatureEditText The temperature edit text.
     */
    fun notifyPresenterOfTemperatureEditTextKeyboardBackClick(temperatureEditText: ExtendedEditText) {
        mainActivity.notifyViewToUpdateCurrentMainAdapterItem()
        mainActivity.notifyViewToRemoveEditTextFocus(temperatureEditText)
        mainActivity.notifyViewToResetScrollViewAfterEditText()
    }

    /**
     * Handles the keyboard back click of the body temperature edit text.
     *
     * @param bodyTempEditText The body temperature edit text.
     */
    fun notifyPresenterOfBodyTempEditTextKeyboardBackClick(bodyTempEditText: ExtendedEditText) {
        mainActivity.notifyViewToUpdateCurrentMainAdapterItem()
        mainActivity.notifyViewToRemoveEditTextFocus(bodyTempEditText)
        mainActivity.notifyViewToResetScrollViewAfterEditText()
    }

    /**
     * On an up event of the nested scroll view, the view adjusts the nested scroll position if needed.
     *
     * @param viewHolderMainMonth Current item date's viewHolder
     * @param event The touch event
     */
    fun notifyPresenterOfNestedScrollTouchEvent(viewHolderMainMonth: MainRecyclerAdapter.ViewHolderMainMonth, event: MotionEvent?) {
        // Only the end of a touch, ACTION_UP, lets the view adjust. A null event is ignored.
        if (event != null && event.action == MotionEvent.ACTION_UP) {
            mainActivity.notifyViewToAdjustNestedScrollPositionIfNeeded(viewHolderMainMonth)
        }
    }

    /**
     * Scrolls to the weather edit text and disables outside scrolling.
     */
    fun notifyPresenterOfWeatherEditTextFocusGained() {
        mainActivity.notifyViewToScrollToWeatherEditText()

        mainActivity.setOutsideScrollEnabled(false)
    }

    /**
     * Re-enables outside scrolling.
     */
    fun notifyPresenterOfWeatherEditTextFocusLost() {
        mainActivity.setOutsideScrollEnabled(true)
    }

    /**
     * Starts the view photo activity for the current daily entry, if it has been saved.
     */
    fun notifyPresenterOfSummaryPhotoIconClick() {
        // Only an entry with an id can have a saved photo record, so a blank id opens nothing.
        val viewingDailyEntryID: String = mainActivity.notifyViewToGetCurrentDailyEntry()._id
        if(!viewingDailyEntryID.isBlank()) {
            mainActivity.notifyViewToStartViewPhotoActivity("", viewingDailyEntryID)
        }
    }

    fun notifyPresenterNonEmptyMedicationResult() {
        //No action needed
    }

    fun notifyPresenterNonEmptyMoodsResult() {
        //No action needed
    }

    fun notifyPresenterOfSymptomConstraintClick(mPosition: Int) {
        //No action needed
    }

    /**
     * Loads the initial data around the given date.
     *
     * @param date The starting date for the initial retrieve.
     * @param userSetting The user's settings.
     */
    class DataLoaderInitialRunnable(
        val mainPresenterWeakReference: WeakReference<MainPresenter>,
        val date: Date,
        val userSetting: UserSetting
    ) : Runnable {
        /**
         * The presenter is held weakly so a queued load does not keep a closed screen alive. If it
         * is gone, nothing runs and the flag is not reset.
         */
        override fun run() {
            val mainPresenter: MainPresenter? = mainPresenterWeakReference.get()
            mainPresenter?.let {
                SLUtils.processDataLoaderInitial(mainPresenter.mainActivity, mainPresenter.dbDataSource, userSetting, date, mainPresenter.dataLoaderInterface)
                // The flag is cleared only after the results were handed to the view, so no second
                // load can start in between.
                mainPresenter.loadingAtomicBoolean.set(false)
            }
        }
    }


    /**
     * Loads the days on the left side of the given date and adds them to the start of the list.
     *
     * @param loadDate The initial date to start retrieving from.
     * @param userSetting The user's settings.
     * @param moduleOrderings Module layout. Defines which modules to display and order.
     * @param symptomsDrawableHashMap Drawables of the symptoms.
     * @param pregnancies The user's pregnancies.
     */
    class DataLoaderLeftRunnable(
            val mainPresenterWeakReference: WeakReference<MainPresenter>,
            val loadDate: Date,
            val userSetting: UserSetting,
            val moduleOrderings: List<ModuleOrdering>,
            val symptomsDrawableHashMap: Map<String, Drawable>,
            val pregnancies: List<Pregnancy>) : Runnable {

        override fun run() {
            val mainPresenter: MainPresenter? = mainPresenterWeakReference.get()

            mainPresenter?.let {
                // Days before loadDate are created empty, then filled with their items, and
                // inserted at position 0.
                val retrievedMainDayModels: List<MainDayModel> =
                        SLUtils.createEmptyDayModelLeftOfDate(mainPresenter.mainActivity.applicationContext, mainPresenter.dbDataSource, userSetting, loadDate, pregnancies)

                //Populate the dayModels
                SLUtils.populateDayModelItems(mainPresenter.mainActivity.applicationContext, mainPresenter.dbDataSource, retrievedMainDayModels, userSetting, moduleOrderings, symptomsDrawableHashMap)

                //Notify adapter changed
                mainPresenter.mainActivity.updateDayModelListDataAtPosition(retrievedMainDayModels, 0)

                // Same flag release as the initial loader.
                mainPresenter.loadingAtomicBoolean.set(false)
            }
        }
    }

    /**
     * Loads the days on the right side of the given date and adds them to the end of the list.
     *
     * @param loadDate The initial date to start retrieving from.
     * @param userSetting The user's settings.
     * @param moduleOrderings Module layout. Defines which modules to display and order.
     * @param symptomsDrawableHashMap Drawables of the symptoms.
     * @param pregnancies The user's pregnancies.
     */
    class DataLoaderRightRunnable(
            val mainPresenterWeakReference: WeakReference<MainPresenter>,
            val loadDate: Date,
            val userSetting: UserSetting,
            val moduleOrderings: List<ModuleOrdering>,
            val symptomsDrawableHashMap: Map<String, Drawable>,
            val pregnancies: List<Pregnancy>) : Runnable {

        override fun run() {
            val mainPresenter: MainPresenter? = mainPresenterWeakReference.get()

            mainPresenter?.let {
                val retrievedMainDayModels: List<MainDayModel> =
                        SLUtils.createEmptyDayModelRightOfDate(mainPresenter.mainActivity.applicationContext, mainPresenter.dbDataSource, userSetting, loadDate, pregnancies)

                //Populate the dayModels
                SLUtils.populateDayModelItems(mainPresenter.mainActivity.applicationContext, mainPresenter.dbDataSource, retrievedMainDayModels, userSetting, moduleOrderings, symptomsDrawableHashMap)

                //Notify adapter changed
                mainPresenter.mainActivity.updateDayModelListDataAtPosition(retrievedMainDayModels, -1)
                // Position -1 is what the right side passes; these days go after the current last
                // one.
                mainPresenter.loadingAtomicBoolean.set(false)
            }
        }
    }


    /**
     * Receives the result of the user location query and starts the weather query for the given date.
     */
    class LocationCallback(mainPresenter: MainPresenter, date: Date) : GoogleApiManager.GoogleApiManagerInterface {

        /**
         * A weak reference, so a late location answer does not hold on to the presenter.
         */
        var weakReferencePresenter: WeakReference<MainPresenter> = WeakReference(mainPresenter)
        var date: Date = date

        /**
         * The zipcode from the location lookup starts the usual weather query for the date
         * captured at click time.
         */
        override fun onSuccessfulResult(zipcode: String) {
            weakReferencePresenter.get()?.let {
                it.getAndStoreWeatherData(
                        zipcode,
                        date
                )
            }

            Log.i("connected", "s")
        }

        override fun onFailedResult() {
            weakReferencePresenter.get()?.let {
                //Reset the weather module on the UI thread
                it.mainActivity.runOnUiThread(Runnable {
                    // The activity may be finishing by the time the failure is handled; the UI is
                    // left alone then.
                    if (!it.mainActivity.isFinishing) {
                        it.mainActivity.notifyViewToUpdateWeatherModuleFromLoadingToDefaultState()
                    }
                })
            }

            Log.i("connected", "f")
        }
    }

    /**
     * Runnable which retrieves the [DailyEntryWeather] data from [WeatherManager].  Either
     * calls [WeatherManager.populatePresentAndFutureWeatherFromLocation] for dates that match or
     * exceed current Date or [WeatherManager.populatePastWeatherFromLocation]
     */
    class WeatherLoaderRunnable(
        val mainPresenterWeakReference: WeakReference<MainPresenter>,
            val zipcode: String,
        val newDailyWeather: DailyEntryWeather) : Runnable {

        /**
         * The presenter is held weakly. Once it is gone, no query is made.
         */
        override fun run() {
            val mainPresenter: MainPresenter? = mainPresenterWeakReference.get()
            mainPresenter?.let {
                // Today and later days use the present and future query; earlier days use the past
                // query. Both sides are compared at midnight, so any time of today counts as
                // today.
                if (SLUtils.midnight(newDailyWeather.date) >= SLUtils.midnight(Date())) WeatherManager.populatePresentAndFutureWeatherFromLocation(zipcode, newDailyWeather)
                else WeatherManager.populatePastWeatherFromLocation(zipcode, newDailyWeather)
                // The record is saved only when weather was found, and before the UI update, so it
                // has an id when it is attached to a day.
                if (newDailyWeather.weatherTypeName.length > 0) newDailyWeather._id = mainPresenter.dbDataSource.saveModel(newDailyWeather)
                // updateWeather touches views and the adapter, so it is posted to the UI thread.
                mainPresenter.mainActivity.runOnUiThread(object: Runnable {
                    override fun run() {
                        // If the activity is finishing by the time this runs, the UI is left
                        // alone.
                        if (!mainPresenter.mainActivity.isFinishing) {
                            mainPresenter.mainActivity.notifyViewToChangeWeatherEditText("")
                            mainPresenter.updateWeather(newDailyWeather)
                        }
                    }

                })

                // The flag is released on this background thread, possibly before the posted UI
                // update has run.
                mainPresenter.weatherAtomicBoolean.set(false)
            }
        }
    }

    /**
     * NUM_ITEMS_ON_SIDE_BEFORE_RELOAD and INITIAL_DAYS_TO_RETRIEVE_PER_SIDE set the thresholds for
     * loading more days. ARROW_CLICK_SCROLL_DISTANCE caps the scroll when jumping to today.
     */
    companion object {

        /**
         * Maximum scroll distance used when jumping to today.
         */
        const val ARROW_CLICK_SCROLL_DISTANCE: Int = 4

        /**
         * Bottom panel touch percentage.
         */
        const val BOTTOM_PANEL_PERCENTAGE_OF_TOUCH: Float = 1f

        /**
         * Number of days to try to retrieve.
         */
        const val DAYS_TO_RETRIEVE_PER_SIDE: Int = 5

        /**
         * Number of days to retrieve on initial load.
         */
        const val INITIAL_DAYS_TO_RETRIEVE_PER_SIDE: Int = 0

        /**
         * Number of items from either end of the list at which more data is loaded.
         */
        const val NUM_ITEMS_ON_SIDE_BEFORE_RELOAD: Int = 3
    }
}
