/*
 * Builds the calendar screen's month grid and newest-first day list from the database and turns
 * the activity's clicks, scrolls and touches into view updates or a finished result. A load method
 * claims loadingAtomicBoolean and hands a runnable to the lightweight background executor. The
 * runnable builds empty months of 42 day cells, works out the date span they cover, and reads
 * daily entries, periods, derived fertility windows and pregnancies for that span. It merges them
 * into the day cells and per-day list models, then posts the result to activity.handler. The first
 * load covers the selected month and the one before it, then chains a one-month future load, and
 * later scroll-triggered loads add two months at either end. notifyPresenterOfOnCreateCompleted
 * must run first, because the merges read the activity's userSetting, drawable maps and module
 * orderings, which that method fills.
 */
package com.cg.android.ptracker.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.getCalendarInstance
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.CalendarActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.executor.DefaultExecutorSupplier
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.ModuleOrdering
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.CalendarItemIcon
import com.cg.android.ptracker.model2.CalendarItemMeasurement
import com.cg.android.ptracker.model2.CalendarItemMedication
import com.cg.android.ptracker.model2.CalendarItemMonthFertilityModel
import com.cg.android.ptracker.model2.CalendarItemNote
import com.cg.android.ptracker.model2.CalendarItemNotePhotoCombined
import com.cg.android.ptracker.model2.CalendarItemPhoto
import com.cg.android.ptracker.model2.CalendarListModel
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarMonthModel
import com.cg.android.ptracker.model2.DailyEntryItemInterface
import com.cg.android.ptracker.utils.SLUtils

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.comparisons.compareValues

/**
 * Keeps a strong reference to the activity and calls back into it from both the main thread and
 * the executor thread. Background runnables reach the presenter only through a WeakReference.
 */
class CalendarPresenter(val activity: CalendarActivity) {
    /**
     * Read on the main thread in notifyPresenterOfOnCreateCompleted and on the executor thread by
     * every loader through generateDataBetweenTwoDates.
     */
    val dbDataSource: DBDataSource =  DBDataSource.getInstance(activity.applicationContext)
    val localDataSource: LocalDataSource = LocalDataSource.getInstance(activity.applicationContext)

    /**
     * Lets only one background load run at a time. A load requested while another is in flight is
     * dropped, not queued. Each runnable clears the flag once its background work is done, not
     * after its UI work has run; the initial load clears it just before posting its UI work.
     */
    val loadingAtomicBoolean: AtomicBoolean = AtomicBoolean(false)

    /**
     * A static nested class holding only a weak reference, so a queued load does not keep the
     * presenter alive. If the presenter is gone, run does nothing. This runnable never clears
     * loadingAtomicBoolean itself, because processDataLoaderInitial does that before it posts its
     * UI work.
     */
    class DataLoaderInitialRunnable(private val calendarPresenterWeakReference: WeakReference<CalendarPresenter>, val date: Date): Runnable {
        override fun run() {
            val presenter = calendarPresenterWeakReference.get()
            presenter?.apply {
                this.processDataLoaderInitial(date)
            }
        }
    }
    /**
     * isInitialLoad is true only when started from loadFutureBackgroundDataInitial. In that case
     * the future load adds one month instead of NUM_ON_MONTH_TO_SIDE.
     */
    class DataLoaderFutureRunnable( private val calendarPresenterWeakReference: WeakReference<CalendarPresenter>, val date: Date, val isInitialLoad: Boolean = false): Runnable {
        override fun run() {
            val presenter = calendarPresenterWeakReference.get()
            presenter?.apply {
                presenter.processDataLoaderFutureDirection(presenter.activity.applicationContext, date, isInitialLoad)
                // The flag is cleared once the UI post has been queued but before it runs. A new
                // load can therefore start while the view has not yet received this batch.
                presenter.loadingAtomicBoolean.set(false)
            }
        }
    }

    class DataLoaderPastRunnable(private val calendarPresenterWeakReference: WeakReference<CalendarPresenter>, val date: Date): Runnable {
        override fun run() {
            val presenter = calendarPresenterWeakReference.get()
            presenter?.apply {
                Log.i("date", date.toString())
                presenter.processDataLoaderPastDirection( date)
                presenter.loadingAtomicBoolean.set(false)
                // A second post to the same handler, queued after the one made inside
                // processDataLoaderPastDirection, so the view gets the past months before
                // isInitialized is set again.
                presenter.activity.handler.post(object : Runnable {
                    override fun run() {
                        // Skips the update when the activity is already finishing, because by then
                        // its views may no longer accept changes.
                        if(presenter.activity.isFinishing){
                            return
                        }
                        presenter.activity.isInitialized = true
                    }
                })
            }
        }
    }

    /**
     * Runs on the main thread and must come before any load. It fills activity.userSetting,
     * moodsHashMap, symptomHashMap and moduleOrderings, which the merge steps read later from the
     * executor thread. userSetting is assigned first because every following line reads it.
     */
    fun notifyPresenterOfOnCreateCompleted() {
        activity.userSetting = dbDataSource.userSetting
        // selectedMoodSet is converted to Int to choose the mood theme whose drawables are loaded
        // into moodsHashMap. mergeDailyModelListIntoWeekModelList looks these drawables up by mood
        // name.
        val moodsThemeName = SLUtils.getMoodsThemeForDrawable(activity.userSetting.selectedMoodSet.toInt())
        activity.moodsHashMap = SLUtils.getMoodsDrawableNameFor(activity,dbDataSource, moodsThemeName).toMutableMap()
        // The merge code looks up this map by the symptom object's _id.
        activity.symptomHashMap = SLUtils.getCustomSymptomsDrawableMap(activity, dbDataSource, false).toMutableMap()
        activity.moduleOrderings = getModuleOrderingListFromDB(activity.userSetting)

        val bgThemeImagePrefix = SLUtils.generatePathNamePrefixFromThemeName(activity.userSetting.themeName)
        // The background image depends on the theme name and the tab index. The index defaults to
        // 1 when the intent carries no INDEX extra.
        val tabIndex = activity.intent.getIntExtra("INDEX", 1)
        val backgroundImage = SLUtils.getBackgroundImage(bgThemeImagePrefix, tabIndex, activity, true)
        // When no image is returned, the view's background is left unchanged.
        backgroundImage?.let {
            activity.notifyViewToSetBackgroundImage(it)
        }

        // The selected date arrives as epoch milliseconds. If the DATE extra is missing, the
        // default 0 gives the epoch itself, and the first load centres on that month.
        val initialLong = activity.intent.getLongExtra("DATE", 0)
        val currentDate = Date(initialLong)
        loadInitialBackgroundData(currentDate)
    }

    /**
     * Drops the request when another load holds the flag. The flag claimed here is released inside
     * processDataLoaderInitial. The scrollDirection argument does not change what is loaded.
     */
    private fun loadInitialBackgroundData(date: Date, scrollDirection: AppConstants.ScrollDirection = AppConstants.ScrollDirection.none){
        if(loadingAtomicBoolean.compareAndSet(false, true)){
            DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(
                    DataLoaderInitialRunnable(WeakReference(this), date)
            )
        }
    }

    /**
     * The caller passes the earliest month currently held by the month fragment. The runnable then
     * builds the NUM_ON_MONTH_TO_SIDE months before it.
     */
    private fun loadPastSideData(date: Date){
        if(loadingAtomicBoolean.compareAndSet(false, true)){
            DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(
                    DataLoaderPastRunnable(WeakReference(this), date)
            )
        }
    }
    /**
     * The caller passes the latest month currently held. The runnable builds the
     * NUM_ON_MONTH_TO_SIDE months after it.
     */
    private fun loadFutureSideData(date: Date){
        if(loadingAtomicBoolean.compareAndSet(false, true)){
            DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(
                    DataLoaderFutureRunnable(WeakReference(this), date)
            )
        }
    }
    /**
     * Used only as the follow-up to the first load. It adds exactly one month after the selected
     * month.
     */
    private fun loadFutureBackgroundDataInitial(date: Date){
        if(loadingAtomicBoolean.compareAndSet(false, true)){
            DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(
                    DataLoaderFutureRunnable(WeakReference(this), date, true)
            )
        }
    }

    /**
     * Resolves the user's stored module ids into ModuleOrdering rows and silently drops ids with
     * no row (mapNotNull). Cervical and body-temperature modules are kept only when ovulationShow
     * == 1. The rest are sorted by ascending order. This list decides the sequence of items in
     * each list row.
     */
    private fun getModuleOrderingListFromDB(userSetting: UserSetting): List<ModuleOrdering> {
        val moduleOrderingList = mutableListOf<ModuleOrdering>()
        val tempModuleOrderingList =  userSetting.moduleOrderings.mapNotNull { dbDataSource.modelForId(it, ModuleOrdering::class.java )  }
        tempModuleOrderingList.forEach {
            // Modules other than cervical and body temperature are always kept. Those two need
            // ovulationShow == 1.
            if (!(it.moduleName == AppConstants.MODULE_NAME_CERVICAL || it.moduleName == AppConstants.MODULE_NAME_BODY_TEMP)) moduleOrderingList.add(it)
            else if (userSetting.ovulationShow == 1) moduleOrderingList.add(it)
        }
        // Orders are compared as Int. sortWith is stable, so modules with equal order keep their
        // position from the user's id list. Example: orders 3, 1, 2 become 1, 2, 3.
        moduleOrderingList.sortWith(Comparator<ModuleOrdering>{ first, second ->  compareValues(first.order.toInt(), second.order.toInt()) })
        return moduleOrderingList
    }

    /**
     * Runs on the executor thread. Everything up to the handler post is database and model work
     * that must stay off the main thread.
     */
    private fun processDataLoaderInitial(initialSelectedDate: Date){
        val currentUserSetting = activity.userSetting
        //1. generate the inclusive month list for the calendar: here the list will have 2 items
        val calendarMonthList = mutableListOf<CalendarMonthModel>()
        // The month of the selected date goes in first; the months before it are inserted at index
        // 0 so the list stays oldest-first.
        calendarMonthList.add(generateEmptyCalMonthModel(initialSelectedDate)) //this month
        // With NUM_ON_MONTH_TO_SIDE_INITIAL = 1, a selected date of 15 March gives [February,
        // March].
        calendarMonthList.addAll(0, generateCalendarMonthListBeforeExclusive(initialSelectedDate, NUM_ON_MONTH_TO_SIDE_INITIAL)) //appended to index 0 so that it preserves order


        //2. generate the start/end date from above -> load list, calendarModels and pregnancy items from db
        val (startDateInclusive, endDateInclusive) = getStartEndDatesFromCalendarMonthModelList(calendarMonthList)

        // The span runs from midnight of the first grid cell of the earliest month to the end of
        // the last grid cell of the latest month. Because each grid has 42 cells, this usually
        // includes days of the neighbouring months.
        val calendarListModelList = generateDataBetweenTwoDates(activity.applicationContext,startDateInclusive, endDateInclusive, calendarMonthList, currentUserSetting)

        // find the position item of the initial selected date model
        val scrollToPosition = findSelectedPosition(calendarMonthList, initialSelectedDate)
        // When no month matches, the label is empty. getOrNull below then passes null, and no
        // arrow animation is chosen.
        val currentMonthString = if(scrollToPosition == -1) "" else  calendarMonthList[scrollToPosition].monthText

        // The flag must be free before the UI post runs. Otherwise the compareAndSet in
        // loadFutureBackgroundDataInitial would fail and the month after the selected one would
        // never load.
        loadingAtomicBoolean.set(false)
        // Tell the view to load!
        activity.handler.post(object : Runnable {
            override fun run() {
                if(activity.isFinishing){
                    return
                }
                // Hands the view both model lists and the month to scroll to. The month models
                // were changed in place by generateDataBetweenTwoDates.
                activity.changeInitialData(calendarMonthList, scrollToPosition, calendarListModelList, currentMonthString)
                // The list's scroll listener loads older days only once the first data is in.
                activity.isInitialized = true
                setVisibilityAndAnimationForArrows(calendarMonthList.getOrNull(scrollToPosition))
                // last() is the selected month, so the chained load appends the month after it.
                // The screen then holds three months, for example February, March and April.
                loadFutureBackgroundDataInitial(calendarMonthList.last().monthDate)
            }
        })
    }

    /**
     * Steps back one month at a time from the first of the given month and inserts each month at
     * index 0, so the result is oldest-first and leaves out the given month. Example: 10 March
     * with 2 gives [January, February]. With 0 the list is empty, and
     * getStartEndDatesFromCalendarMonthModelList would then throw.
     */
    private fun generateCalendarMonthListBeforeExclusive(date: Date, numberOfMonths: Int): MutableList<CalendarMonthModel> {
        val cal = getCalendarInstance(SLUtils.getFirstDateOfMonthFrom(date))
        val calendarMonthList = mutableListOf<CalendarMonthModel>()
        for(i in 0 until numberOfMonths){
            cal.add(Calendar.MONTH, -1)
            calendarMonthList.add(0, generateEmptyCalMonthModel(cal.time))
        }
        return calendarMonthList
    }

    /**
     * Steps forward one month at a time and appends each month, so the result is ascending and
     * leaves out the given month. Example: 10 March with 2 gives [April, May].
     */
    private fun generateCalendarMonthListAfterExclusive(date: Date, numberOfMonths: Int): MutableList<CalendarMonthModel> {
        val cal = getCalendarInstance(SLUtils.getFirstDateOfMonthFrom(date))
        val calendarMonthList = mutableListOf<CalendarMonthModel>()
        for(i in 0 until numberOfMonths){
            cal.add(Calendar.MONTH, +1)
            calendarMonthList.add(generateEmptyCalMonthModel(cal.time))
        }
        return calendarMonthList
    }

    /**
     * Compares the first day of the shown month with the first day of the current month. It then
     * picks one of three arrow animations for the same, later or earlier month. A null model does
     * nothing.
     */
    private fun setVisibilityAndAnimationForArrows(calendarMonthModel: CalendarMonthModel?){
        calendarMonthModel?.let {
            val today = SLUtils.getFirstDateOfMonthFrom(SLUtils.midnight(Date()))
            val vcDateFirstDay = SLUtils.getFirstDateOfMonthFrom(SLUtils.midnight(it.monthDate))
            // Set visibility for left and right arrows appropriately
            if (vcDateFirstDay.compareTo(today) == 0) {
                activity.notifyViewToAnimateArrowsForSelectedDateEqualsThisMonth()
            } else if (vcDateFirstDay.after(today)) {
                activity.notifyViewToAnimateArrowsForSelectedDateAfterThisMonth()
            } else if (vcDateFirstDay.before(today)) {
                activity.notifyViewToAnimateArrowsForSelectedDateBeforeThisMonth()
            }
        }
    }

    /**
     * Linear scan that returns the first month whose month and year match the date, or -1 when
     * none does.
     */
    private fun findSelectedPosition(calendarMonthModelList: List<CalendarMonthModel>, date: Date): Int{
        for (i in 0 until calendarMonthModelList.size) {
            val model = calendarMonthModelList[i]
            if (SLUtils.areSameMonth(date, model.monthDate)) {
                return i
            }
        }
        return -1
    }

    /**
     * Precondition: a non-empty list whose first and last months have day cells, since first() and
     * last() throw otherwise. Lists from the generate methods always meet this because every month
     * has 42 cells.
     */
    private fun getStartEndDatesFromCalendarMonthModelList(calendarMonthModelList: List<CalendarMonthModel>): Pair<Date, Date>{
        val firstCalMonthModel = calendarMonthModelList.first()
        val startDate = SLUtils.midnight(firstCalMonthModel.calendarDaysList.first().date)
        val lastCalMonthModel = calendarMonthModelList.last()
        val endDate = SLUtils.endOfDay(lastCalMonthModel.calendarDaysList.last().date)
        return Pair(startDate, endDate)
    }

    /**
     * Each call creates its own SimpleDateFormat, so the executor threads share no formatter.
     * monthText is the full month name and year in the device locale.
     */
    private fun generateEmptyCalMonthModel(date: Date): CalendarMonthModel{
        val cal = Calendar.getInstance()
        cal.time = SLUtils.getFirstDateOfMonthFrom(date)
        val monthString  = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(cal.time) // February 2018
        val calMonthModel = CalendarMonthModel()
        calMonthModel.monthText = monthString
        calMonthModel.monthDate = cal.time
        calMonthModel.calendarDaysList = generateCalendarPopUpDaysData(cal.time)
        return calMonthModel
    }

    /**
     * Builds a fixed 6-by-7 grid of 42 cells. The grid starts on the Sunday on or before the first
     * of the month, whatever the locale's first day of week. Example: a month starting on a
     * Wednesday (DAY_OF_WEEK 4) gives counterAmount -3, so the grid starts three days earlier and
     * runs 42 consecutive days.
     */
    private fun generateCalendarPopUpDaysData(firstDateOfMonth: Date): MutableList<CalendarModelDay> {
        val calendarModelDayList = mutableListOf<CalendarModelDay>()
        val cal = Calendar.getInstance()
        cal.time = firstDateOfMonth
        val days = Calendar.DAY_OF_WEEK
        // Despite its name, this holds the weekday of the month's first day, from 1 for Sunday to
        // 7 for Saturday.
        val firstDayOfWeek = cal[days]
        val counterAmount: Int = 1 - firstDayOfWeek
        cal.add(Calendar.DAY_OF_MONTH, counterAmount)
        val dayOfMonth = Calendar.DAY_OF_MONTH
        val numCells = 42

        for (i in 0 until numCells) {
            val cellDate: Int = cal[dayOfMonth]
            var monthString = ""
            // A cell gets a short month name only when it is day 1, so a label appears where a new
            // month starts inside the grid.
            if (cellDate == 1) {
                monthString = SimpleDateFormat("MMM", Locale.getDefault()).format(cal.time)
            }
            val dayOfMonthString = Integer.toString(cellDate)
            val calendarModelDay = CalendarModelDay()
            calendarModelDay.date = cal.time
            calendarModelDay.monthString = monthString
            calendarModelDay.dayString = dayOfMonthString
            // False for the leading and trailing cells that belong to the neighbouring months.
            calendarModelDay.isSameMonth = SLUtils.areSameMonth(firstDateOfMonth, cal.time)
            // The today and yesterday flags are only ever set to true here. Otherwise they keep
            // the model's default.
            if (SLUtils.isToday(cal.time)) {
                calendarModelDay.isToday = true
            }
            if (SLUtils.isYesterday(cal.time)) {
                calendarModelDay.isYesterday = true
            }
            calendarModelDayList.add(calendarModelDay)
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }

        return calendarModelDayList
    }

    /**
     * Builds integer date keys for the period query. When ovulation is shown, the upper key is
     * pushed ovulationDays + 5 days past the end, so periods starting after the visible span are
     * fetched as well. Example: end 30 June with ovulationDays 14 gives 19 July.
     */
    private fun getDateKeysForPeriodDbLoad(userSetting: UserSetting, startDate: Date, endDate: Date):Pair<Int, Int>{
        val finalDateKey = if (userSetting.ovulationShow == 1) {
            val dateTemp = SLUtils.addDaysToDate(endDate, userSetting.ovulationDays.toInt() + 5)
            SLUtils.dateKeyFormat.format(dateTemp).toInt()
        } else {
            SLUtils.dateKeyFormat.format(endDate).toInt()
        }
        val initialDateKey = SLUtils.dateKeyFormat.format(startDate).toInt()
        return Pair(initialDateKey,finalDateKey)
    }

    /**
     * Runs on the executor thread. The flag is released by DataLoaderFutureRunnable only after
     * this method has queued its UI post.
     */
    private fun processDataLoaderFutureDirection(context: Context,date: Date, isInitialLoad: Boolean = false){
        val currentUserSetting = activity.userSetting

        //2. generate the month list after the given date: 1 item on the initial load, otherwise 2
        val calendarMonthModelList = generateCalendarMonthListAfterExclusive(date, if(isInitialLoad) 1 else NUM_ON_MONTH_TO_SIDE)


        //3. generate the start/end date from above -> load list, calendarModels and pregnancy items from db
        val (startDate, endDate) = getStartEndDatesFromCalendarMonthModelList(calendarMonthModelList)

        val calendarListModelList = generateDataBetweenTwoDates(context,startDate,
                endDate, calendarMonthModelList, currentUserSetting)

        activity.handler.post(object : Runnable {
            override fun run() {
                if(activity.isFinishing){
                    return
                }
                activity.notifyViewToChangeFutureDirectionData(calendarMonthModelList, calendarListModelList)
            }
        })

    }

    /**
     * Shared by all three loaders. It changes the given month models' day cells in place and
     * returns one list model per day, newest first. Fertility, pregnancy and period data are
     * merged in that order, so on a day covered by several of them the later merge overwrites
     * highlightColor or predictedType. Period marks therefore win over pregnancy, and pregnancy
     * wins over fertility.
     */
    private fun generateDataBetweenTwoDates(context: Context,startDate:Date, endDate: Date, calendarMonthList: List<CalendarMonthModel>,
                                            currentUserSetting: UserSetting):MutableList<CalendarListModel>{
        val calendarListModelList = mutableListOf<CalendarListModel>()
        val dailyModels = mutableListOf<DailyEntry>()
        val periodModels = mutableListOf<Period>()
        val fertilityModels = mutableListOf<CalendarItemMonthFertilityModel>()
        val pregnancyModels = mutableListOf<Pregnancy>()

        // One list model for every day in the inclusive span, including the grid's days from
        // neighbouring months.
        calendarListModelList.addAll(SLUtils.generateCalendarListModelListInclusive(startDate, endDate))

        dailyModels.addAll(SLUtils.generateDailyEntryItemsFromDB(context ,dbDataSource, startDate, endDate))

        val (initialDateKey, finalDateKey) = getDateKeysForPeriodDbLoad(currentUserSetting, startDate, endDate)
        // A null result from the query is treated as no periods.
        val periodItems: List<Period> = dbDataSource.getPeriodItemsBetweenDates(initialDateKey,finalDateKey).orEmpty()
        periodModels.addAll(SLUtils.getSortedPeriods(periodItems))
        // Fertility windows are derived from the sorted periods, including those fetched past the
        // visible end when ovulation is shown.
        fertilityModels.addAll(SLUtils.generateFertilityModelsFromPeriodModels(currentUserSetting, periodModels))

        // Pregnancies use the span's own keys, without the ovulation widening applied to periods.
        val initialPregnancyDateKey = SLUtils.dateKeyFormat.format(startDate).toInt()
        val finalPregnancyDateKey = SLUtils.dateKeyFormat.format(endDate).toInt()
        val pregnancyItems = dbDataSource.getAllRelevantPregnancyItems(initialPregnancyDateKey, finalPregnancyDateKey).orEmpty()
        pregnancyModels.addAll(SLUtils.getSortedPregnancyByDueDate(pregnancyItems))

        // Calendar Model List:
        mergeDailyModelListIntoWeekModelList(currentUserSetting, dailyModels, calendarMonthList)
        mergeFertilityModelListIntoWeekModelList(fertilityModels, calendarMonthList)
        mergePregnantModelListIntoWeekModelList(pregnancyModels, calendarMonthList)
        mergePeriodModelListIntoWeekModelList(periodModels, calendarMonthList)

        // Calendar List Model List
        mergeDailyModelListIntoListModelList(currentUserSetting, dailyModels, calendarListModelList)



        // Reversed so the newest day comes first. This is why "future" loads are triggered near
        // the top of the list and "past" loads near its bottom.
        calendarListModelList.reverse()
        return calendarListModelList
    }
    /**
     * Runs on the executor thread. It builds NUM_ON_MONTH_TO_SIDE months before the anchor month
     * and posts them as past-direction data.
     */
    private fun processDataLoaderPastDirection(date: Date){
        val currentUserSetting = activity.userSetting

        //2. generate the month list before the given date: here the list will have 2 items
        val calendarMonthModelList = generateCalendarMonthListBeforeExclusive(date,NUM_ON_MONTH_TO_SIDE)

        //3. generate the start/end date from above -> load list, calendarModels and pregnancy items from db
        val (startDate, endDate) = getStartEndDatesFromCalendarMonthModelList(calendarMonthModelList)
        val calendarListModelList = generateDataBetweenTwoDates(activity.applicationContext,startDate,
                endDate, calendarMonthModelList, currentUserSetting)

        activity.handler.post(object : Runnable {
            override fun run() {
                if(activity.isFinishing){
                    return
                }
                activity.notifyViewToChangePastDirectionData(calendarMonthModelList, calendarListModelList)
            }
        })
    }

    /**
     * Indexes entries by dateKey, so with duplicate keys the last entry wins. Every grid cell with
     * a matching key gets the entry and a set of small icons. Cervical, intimate and spotting
     * icons are added without a limit. Symptom, mood and medication icons are then added in that
     * order only while the cell holds fewer than 6. Example: cervical, intimate and spotting give
     * 3 icons, leaving room for at most 3 symptoms before moods are cut off.
     */
    private fun mergeDailyModelListIntoWeekModelList(userSetting: UserSetting,
                                                     dailyItems: List<DailyEntry>,
                                                     calendarMonthModelList: List<CalendarMonthModel>) {
        val map = LinkedHashMap<String, DailyEntry>()
        for (dailyModel in dailyItems) {
            map[dailyModel.dateKey] = dailyModel
        }
        for (monthModel in calendarMonthModelList) {
            val calendarMonthModelDays = monthModel.calendarDaysList
            for (day in calendarMonthModelDays) {
                val dateKey = SLUtils.dateKeyFormat.format(day.date)
                if (map.containsKey(dateKey)) {
                    val dailyItem = map[dateKey]
                    val drawableList = day.drawableList
                    // containsKey was checked just above, so this lookup returns the stored entry.
                    day.dailyEntry = dailyItem!!
                    // 0 means no cervical fluid was recorded. The icons appear only when ovulation
                    // is shown.
                    if (dailyItem.cervicalFluid != 0 && userSetting.ovulationShow == 1) {
                        if (dailyItem.cervicalFluid == AppConstants.CervicalTypes.dry.ordinal) {
                            drawableList.add(activity.getDrawable(R.drawable.cervical_fluid_dry))
                        } else if (dailyItem.cervicalFluid == AppConstants.CervicalTypes.sticky.ordinal) {
                            drawableList.add(activity.getDrawable(R.drawable.sticky_cal))
                        } else if (dailyItem.cervicalFluid == AppConstants.CervicalTypes.eggWhite.ordinal) {
                            drawableList.add(activity.getDrawable(R.drawable.egg_white_cal))
                        }
                    }
                    if (dailyItem.intimate != 0) {
                        drawableList.add(activity.getDrawable(R.drawable.dataentry_intimate))
                    }
                    if (dailyItem.spotting != 0) {
                        drawableList.add(activity.getDrawable(R.drawable.dataentry_spotting))
                    }
                    for (symptomLevelItem in dailyItem.dailyEntrySymptomLevelObject) {
                        if (drawableList.size >= 6) {
                            break
                        }
                        val symptomObj = symptomLevelItem.symptomLevelSymptomObject
                        // Symptoms without a symptom object, or named "Flow", get no icon.
                        if (symptomObj != null && symptomObj.symptomName != "Flow") {
                            // The drawable is looked up by symptom _id. An id missing from
                            // activity.symptomHashMap makes the !! throw and stops the whole load.
                            drawableList.add(activity.symptomHashMap[symptomLevelItem.symptomLevelSymptomObject?._id]!!)
                        }
                    }
                    for (mood in dailyItem.dailyEntryMoodsObject) {
                        if (drawableList.size >= 6) {
                            break
                        }
                        // The drawable is looked up by mood name. A name missing from moodsHashMap
                        // makes the !! throw.
                        drawableList.add(activity.moodsHashMap[mood.moodName]!!)
                    }
                    for (medication in dailyItem.dailyEntryMedicationsObject) {
                        if (drawableList.size >= 6) {
                            break
                        }
                        drawableList.add(activity.getDrawable(R.drawable.medication_colored))
                    }
                }
            }
        }
    }

    /**
     * Expects periods ordered by start, as getSortedPeriods returns them. currentIndex skips
     * periods that end before the first grid cell. finalIndex then stops at the first period
     * starting on or after the last cell, or at size. Each cell checks only that inclusive window.
     * Example: periods ending 5 Jan, starting 10 Feb and starting 12 Mar, with a grid from 28 Jan
     * to 10 Mar, give window 1..2.
     */
    private fun mergePeriodModelListIntoWeekModelList(periodList: List<Period>, calendarMonthModelList: List<CalendarMonthModel>){
        if (calendarMonthModelList.isEmpty() || periodList.isEmpty()) {
            return
        }
        // currentIndex marks when we're at... Finds the earliest start item
        var currentIndex = 0
        // A missing start or end date is treated as the current time in the window search.
        var dateToCompareTo = calendarMonthModelList.firstOrNull()?.calendarDaysList?.firstOrNull()?.date ?: Date()
        while(currentIndex < periodList.size){
            val endPeriodLogDate = periodList.get(currentIndex).retrieveEnd() ?: Date()
            if(endPeriodLogDate >= dateToCompareTo){
                break
            }
            currentIndex++
        }
        var finalIndex = currentIndex
        dateToCompareTo = calendarMonthModelList.lastOrNull()?.calendarDaysList?.lastOrNull()?.date ?: Date()
        while(finalIndex < periodList.size){
            val startPeriodLogDate = periodList.get(finalIndex).retrieveStart() ?: Date()
            if(startPeriodLogDate >= dateToCompareTo){
                break
            }
            finalIndex++
        }

        for (monthModel in calendarMonthModelList) {
            val calendarMonthModelDays = monthModel.calendarDaysList
            for (day in calendarMonthModelDays) {
                if(currentIndex > finalIndex) continue // we have already scrolled through all period items!
                for(i in currentIndex..finalIndex){
                    // Indexes past the end of the list, which happens when finalIndex equals size,
                    // and periods with an empty key are skipped.
                    if ( i !in periodList.indices
                            || periodList[i].startDateKey == ""
                            || periodList[i].endDateKey == ""){
                        continue
                    }
                    // The keys are parsed again for every cell. A day counts when it lies between
                    // the start and end dates, both ends included.
                    val periodStartDate = SLUtils.dateKeyFormat.parse(periodList[i].startDateKey)
                    val periodEndDate = SLUtils.dateKeyFormat.parse(periodList[i].endDateKey)

                    if(periodStartDate <= day.date && periodEndDate >= day.date){
                        // Predicted periods set predictedType and logged periods set
                        // highlightColor, so the two can coexist on one cell.
                        if(periodList[i].predicted){
                            day.predictedType = AppConstants.CalendarPredictedModelTypes.period
                        }else{
                            day.highlightColor = AppConstants.CalendarHighlightColors.period
                        }
                    }
                    if(i == finalIndex) break //we have already changed color for this end item
                }
            }
        }

    }

    /**
     * Uses the same window search as the period merge, but on the models' own startDate and
     * endDate fields. It therefore expects the list ordered by date, and entries outside the found
     * window are never checked.
     */
    private fun mergeFertilityModelListIntoWeekModelList(fertilityModels: List<CalendarItemMonthFertilityModel>,
                                                         calendarMonthModelList: List<CalendarMonthModel>) {
        if (calendarMonthModelList.isEmpty() || fertilityModels.isEmpty()) {
            return
        }
        // currentIndex marks when we're at... Finds the earliest start item
        var currentIndex = 0
        var dateToCompareTo = calendarMonthModelList.firstOrNull()?.calendarDaysList?.firstOrNull()?.date ?: Date()

        while(currentIndex < fertilityModels.size && fertilityModels.get(currentIndex).endDate < dateToCompareTo){
            currentIndex++
        }

        var finalIndex = currentIndex
        dateToCompareTo = calendarMonthModelList.lastOrNull()?.calendarDaysList?.lastOrNull()?.date ?: Date()
        while(finalIndex < fertilityModels.size && fertilityModels.get(finalIndex).startDate < dateToCompareTo){
            finalIndex++
        }
        for (monthModel in calendarMonthModelList) {
            val calendarMonthModelDays = monthModel.calendarDaysList
            for (day in calendarMonthModelDays) {
                if(currentIndex > finalIndex) continue // we have finished scrolling through the items
                for(i in currentIndex..finalIndex){
                    if(i !in fertilityModels.indices){
                        continue
                    }
                    val startDate = fertilityModels.get(i).startDate
                    val endDate = fertilityModels.get(i).endDate
                    val ovulationDate = fertilityModels.get(i).ovulationDate
                    val predicted = fertilityModels.get(i).isPredicted
                    if (day.date >= startDate && day.date <= endDate) {
                        // A cell is the ovulation day only when its Date equals ovulationDate
                        // exactly, to the millisecond. Any other day inside the inclusive window
                        // is marked fertile.
                        if (day.date == ovulationDate) {
                            if(predicted){
                                day.predictedType = AppConstants.CalendarPredictedModelTypes.ovulation
                            }else{
                                day.highlightColor = AppConstants.CalendarHighlightColors.ovulation
                            }
                        } else {
                            if(predicted){
                                day.predictedType = AppConstants.CalendarPredictedModelTypes.fertile
                            }else {
                                day.highlightColor = AppConstants.CalendarHighlightColors.fertile
                            }
                        }
                    }
                    if(i == finalIndex){
                        break
                    }
                }
            }
        }
    }

    /**
     * The window skips pregnancies due before the first grid cell and stops at the first one
     * starting on or after the last cell. This expects the order from getSortedPregnancyByDueDate.
     */
    private fun mergePregnantModelListIntoWeekModelList(pregnancyList: List<Pregnancy>, calendarMonthModelList: List<CalendarMonthModel>) {
        if (calendarMonthModelList.isEmpty() || pregnancyList.isEmpty()) {
            return
        }
        // currentIndex marks when we're at... Finds the earliest start item
        var currentIndex = 0
        var dateToCompareTo = calendarMonthModelList.firstOrNull()?.calendarDaysList?.firstOrNull()?.date ?: Date()
        while(currentIndex < pregnancyList.size){
            // A missing due date or start date is treated as the current time in the window
            // search.
            val relevantDate  = pregnancyList.get(currentIndex).dueDate ?: Date()
            if(relevantDate >= dateToCompareTo){
                break
            }
            currentIndex++
        }
        var finalIndex = currentIndex
        dateToCompareTo = calendarMonthModelList.lastOrNull()?.calendarDaysList?.lastOrNull()?.date ?: Date()
        while(finalIndex < pregnancyList.size){
            val startPeriodLogDate = pregnancyList.get(finalIndex).startDate ?: Date()
            if(startPeriodLogDate >= dateToCompareTo){
                break
            }
            finalIndex++
        }

        for (monthModel in calendarMonthModelList) {
            val calendarMonthModelDays = monthModel.calendarDaysList
            for (day in calendarMonthModelDays) {
                if(currentIndex > finalIndex) continue // we have already scrolled through all pregnancy items!
                for(i in currentIndex..finalIndex){
                    if ( i !in pregnancyList.indices
                            || pregnancyList[i].startDateKey == ""
                            || pregnancyList[i].dueDateKey == ""){
                        continue
                    }
                    val pregnancyStartDate = SLUtils.dateKeyFormat.parse(pregnancyList[i].startDateKey)
                    val pregnancyDueDate = SLUtils.dateKeyFormat.parse(pregnancyList[i].dueDateKey)

                    // Only the first matching branch applies. The due-date cell gets only the
                    // dueDate predicted type, and the days from the start up to but not including
                    // the due date are highlighted as pregnant. Example: start 1 Jan and due 8 Oct
                    // highlights 7 Oct but not 8 Oct.
                    when {
                        pregnancyDueDate == day.date -> day.predictedType = AppConstants.CalendarPredictedModelTypes.dueDate
                        pregnancyStartDate <= day.date && pregnancyDueDate > day.date -> day.highlightColor = AppConstants.CalendarHighlightColors.pregnant
                    }
                    if(i == finalIndex) break //we have already changed color for this end item
                }
            }
        }
    }

    /**
     * Keyed by dateKey like the grid merge, with the last duplicate winning. Matched days get the
     * entry, a weather icon built from its bitmap, and an ordered list of items to display.
     */
    private fun mergeDailyModelListIntoListModelList(userSetting: UserSetting, dailyModels: List<DailyEntry>, listModels: List<CalendarListModel>) {
        if (listModels.isEmpty()) {
            return
        }
        val map = LinkedHashMap<String, DailyEntry>()
        for (dailyModel in dailyModels) {
            map[dailyModel.dateKey] = dailyModel
        }
        for (listModel in listModels) {
            val dateKey = SLUtils.dateKeyFormat.format(listModel.date)
            if (map.containsKey(dateKey)) {
                val dailyItem = map[dateKey]
                listModel.dailyEntry = dailyItem!!
                if(dailyItem.dailyEntryAndroidWeatherObject != null ){
                    listModel.weatherDrawable = BitmapDrawable(activity.resources, dailyItem.dailyEntryAndroidWeatherObject?.iconBitmap)
                }
                // generateExtras is false here. It is passed on as includeWeather, so the weather
                // module adds no item and the row shows weather only through weatherDrawable.
                // Reads activity.moduleOrderings and symptomHashMap, filled in
                // notifyPresenterOfOnCreateCompleted.
                listModel.displayableObjects = generateListOfDisplayableObjectsFromDailyEntry(dailyItem, userSetting, false, true, activity.moduleOrderings, activity.symptomHashMap)
            }
        }
    }

    // Generically generates a sorted order list. Input to the recyclerView so that it knows exactly order, type and which drawable to render
    private fun generateListOfDisplayableObjectsFromDailyEntry(dailyEntry: DailyEntry,
                                                                                         userSetting: UserSetting,
                                                                                         generateExtras: Boolean,
                                                                                         combineNoteAndPhoto: Boolean,
                                                                                         moduleOrderingList: List<ModuleOrdering>,
                                                                                         symptomsDrawableHashMap: Map<String,Drawable>): List<DailyEntryItemInterface> {
        // Items come out in the order of moduleOrderingList. Each module adds zero or more items,
        // so an entry with no data produces an empty list.
        val dailyEntryItemList = mutableListOf<DailyEntryItemInterface>()
        moduleOrderingList.forEach{
            runLogicForModuleOrderingAndAddToList(it, dailyEntry, userSetting,
                    dailyEntryItemList, combineNoteAndPhoto, generateExtras, symptomsDrawableHashMap )
        }
        return dailyEntryItemList
    }

    /**
     * Appends to dailyEntryItemList according to the module's name. A module name matching no
     * branch adds nothing.
     */
    private fun runLogicForModuleOrderingAndAddToList(
            moduleOrdering: ModuleOrdering,
            dailyEntry: DailyEntry,
            userSetting: UserSetting,
            dailyEntryItemList: MutableList<DailyEntryItemInterface>,
            combineNoteAndPhoto: Boolean,
            includeWeather: Boolean,
            symptomsDrawableHashMap: Map<String,Drawable>){
        val moduleName = moduleOrdering.moduleName
        when(moduleName){
            AppConstants.MODULE_NAME_GENERAL -> {
                // Any non-zero value adds the icon. A value matching none of the three ordinals
                // leaves the description at the model's default.
                if (dailyEntry.intimate != 0) {
                    CalendarItemIcon().apply {
                        this.drawable = activity.getDrawable(R.drawable.dataentry_intimate)
                        when(dailyEntry.intimate.toInt()){
                            AppConstants.Intimate.Intimate.ordinal -> this.description = "Intimate"
                            AppConstants.Intimate.Protected.ordinal -> this.description = "Protected"
                            AppConstants.Intimate.Unprotected.ordinal -> this.description = "Unprotected"
                        }
                        dailyEntryItemList.add(this)
                    }
                }
                // Only the value 1 adds the spotting item here, while the grid merge adds its icon
                // for any non-zero value.
                if (dailyEntry.spotting == 1) {
                    CalendarItemIcon().apply {
                        this.description = "spotting"
                        this.drawable = activity.getDrawable(R.drawable.dataentry_spotting)
                        dailyEntryItemList.add(this)
                    }
                }
            }
            AppConstants.MODULE_NAME_NOTES -> {
                // With combining on, a photo always yields the combined item, even when the note
                // is empty. Without a photo, a non-empty note yields a note item. A photo-only
                // item is produced only when combining is off.
                if(combineNoteAndPhoto && dailyEntry.dailyEntryPhotoObject != null){
                    CalendarItemNotePhotoCombined().apply {
                        this.description = "note"
                        this.note = dailyEntry.note
                        this.photo = BitmapDrawable(activity.resources, dailyEntry.dailyEntryPhotoObject?.thumbnailBitmap)
                        dailyEntryItemList.add(this)
                    }
                }else if (dailyEntry.note != "") {
                    CalendarItemNote().apply {
                        this.description = "note"
                        this.note = dailyEntry.note
                        dailyEntryItemList.add(this)
                    }
                }else if (!combineNoteAndPhoto && dailyEntry.dailyEntryPhotoObject != null) {
                    CalendarItemPhoto().apply {
                        this.description = "photo"
                        this.drawable = BitmapDrawable(activity.resources, dailyEntry.dailyEntryPhotoObject?.thumbnailBitmap)
                        dailyEntryItemList.add(this)
                    }
                }
            }
            AppConstants.MODULE_NAME_HEALTH -> {
                // With ovulation shown, temperature belongs to the separate body-temperature
                // module, so this branch adds only weight. -1 means no value was recorded.
                if (userSetting.ovulationShow == 1) { //here only weight
                    if (dailyEntry.weight.toInt() != -1) {
                        CalendarItemMeasurement().apply {
                            this.amount = SLUtils.generateWeightString(dailyEntry.weight.toFloat(), userSetting.weightType.toInt())
                            this.description = "weight"
                            dailyEntryItemList.add(this)
                        }
                    }
                }else {
                    if (dailyEntry.temperature != -1) {
                        CalendarItemMeasurement().apply {
                            this.amount = SLUtils.generateTemperatureStringFromTempScaleType(dailyEntry.temperature.toFloat(), userSetting.temperatureType.toInt())
                            this.description = "tempF"
                            dailyEntryItemList.add(this)
                        }
                    }
                    if (dailyEntry.weight.toInt() != -1) {
                        CalendarItemMeasurement().apply {
                            this.amount = SLUtils.generateWeightString(dailyEntry.weight.toFloat(), userSetting.weightType.toInt())
                            this.description = "weight"
                            dailyEntryItemList.add(this)
                        }
                    }
                }
            }
            AppConstants.MODULE_NAME_WEATHER -> {
                // The photo and weather items wrap the stored bitmaps in BitmapDrawables made with
                // the activity's resources.
                if(includeWeather) {
                    val daEntAndroWeathObj = dailyEntry.dailyEntryAndroidWeatherObject
                    if (daEntAndroWeathObj != null) {
                        CalendarItemIcon().apply {
                            this.description = daEntAndroWeathObj.weatherTypeName ?: ""
                            this.drawable = BitmapDrawable(activity.resources, dailyEntry.dailyEntryAndroidWeatherObject?.iconBitmap)
                            dailyEntryItemList.add(this)
                        }
                    }
                }
            }
            AppConstants.MODULE_NAME_SYMPTOMS -> {
                // Adds an item for every symptom level. A level without a symptom object still
                // adds an item with no description or drawable, and "Flow" is not filtered out
                // here, unlike in the grid merge.
                dailyEntry.dailyEntrySymptomLevelObject.forEach {
                    CalendarItemIcon().apply {
                        val symptomObj = it.symptomLevelSymptomObject
                        if (symptomObj != null) {
                            this.description = symptomObj.symptomName
                            this.drawable = symptomsDrawableHashMap[symptomObj._id]
                        }
                        dailyEntryItemList.add(this)
                    }
                }
            }
            AppConstants.MODULE_NAME_MOODS -> {
                dailyEntry.dailyEntryMoodsObject.forEach {
                    CalendarItemIcon().apply {
                        this.description = it.moodName
                        // The drawable lookup is nullable here, so an unknown mood yields an item
                        // without a drawable instead of throwing.
                        this.drawable = activity.moodsHashMap[it.moodName]
                        dailyEntryItemList.add(this)
                    }
                }
            }
            AppConstants.MODULE_NAME_MEDICATION -> {
                dailyEntry.dailyEntryMedicationsObject.forEach {
                    CalendarItemMedication().apply {
                        this.text = it.medicationName
                        dailyEntryItemList.add(this)
                    }
                }
            }
            AppConstants.MODULE_NAME_BODY_TEMP -> {
                // Adds the temperature only when ovulation is shown and a value other than -1 was
                // recorded.
                if (userSetting.ovulationShow == 1 && dailyEntry.temperature != -1) {
                    CalendarItemMeasurement().apply {
                        this.amount = SLUtils.generateTemperatureStringFromTempScaleType(dailyEntry.temperature.toFloat(), userSetting.temperatureType.toInt())
                        this.description = "tempF"
                        dailyEntryItemList.add(this)
                    }
                }
            }
            AppConstants.MODULE_NAME_CERVICAL -> {
                // Uses the cervical_fluid_* drawables, which differ from the sticky_cal and
                // egg_white_cal icons used in grid cells.
                if (dailyEntry.cervicalFluid != 0 && userSetting.ovulationShow == 1) {
                    if (dailyEntry.cervicalFluid == AppConstants.CervicalTypes.dry.ordinal) {
                        CalendarItemIcon().apply {
                            this.drawable = activity.getDrawable(R.drawable.cervical_fluid_dry)
                            this.description = "Dry"
                            dailyEntryItemList.add(this)
                        }
                    } else if (dailyEntry.cervicalFluid == AppConstants.CervicalTypes.sticky.ordinal) {
                        CalendarItemIcon().apply {
                            this.drawable = activity.getDrawable(R.drawable.cervical_fluid_sticky)
                            this.description = "Sticky"
                            dailyEntryItemList.add(this)
                        }
                    } else if (dailyEntry.cervicalFluid == AppConstants.CervicalTypes.eggWhite.ordinal) {
                        CalendarItemIcon().apply {
                            this.drawable = activity.getDrawable(R.drawable.cervical_fluid_egg)
                            this.description = "Egg White"
                            dailyEntryItemList.add(this)
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the close button straight to the view, which finishes the activity.
     */
    fun notifyPresenterOfCloseButtonClick() {
        activity.notifyViewToFinishActivity()
    }

    /**
     * The month menu button shows the list fragment, and the list menu button below shows the
     * month fragment.
     */
    fun notifyPresenterOfMonthMenuButtonClick() {
        activity.displayAndAnimateListFragment()
    }

    fun notifyPresenterOfListMenuButtonClick() {
        activity.displayAndAnimateMonthFragment()
    }

    /**
     * Days after the end of today open an error dialog. Other days finish the activity with that
     * date as the result.
     */
    fun notifyPresenterOfMonthCalendarItemClick(dayModel : CalendarModelDay) {
        if (dayModel.date.compareTo(SLUtils.endOfDay(Date())) > 0) {
            activity.notifyViewToShowWrongDateDialog(activity.getString(R.string.initial_startup_date_error_title), activity.getString(R.string.initial_startup_date_error_message))
        } else {
            setIntentForMainActivity(dayModel.date)
        }
    }
    /**
     * The anchor is the earliest month in the month fragment's list, even when the list view
     * triggered the check. An empty list makes first() throw, and a null list does nothing.
     */
    fun loadPastSideDataIfNeeded(position: Int, isMonth: Boolean){
        if(isPastSideDataLoadNeeded(position, isMonth)){// load from the left
            val list = activity.notifyViewToRetrieveMonthFragmentList()
            list?.first()?.monthDate?.let {
                loadPastSideData(it)
            }
        }
    }

    /**
     * The anchor is the latest month in the month fragment's list.
     */
    fun loadFutureSideDataIfNeeded(position: Int, isMonth: Boolean){
        if(isFutureSideDataLoadNeeded(position, isMonth)){ // load from the right
            val list = activity.notifyViewToRetrieveMonthFragmentList()
            list?.last()?.monthDate?.let {
                loadFutureSideData(it)
            }
        }
    }

    /**
     * In the month view, this loads when the first visible item comes within 2 of the last start
     * position: with 5 items, 1 visible and first 2, 4 <= 4 is true. In the newest-first list, it
     * loads when the first visible item is at index 2 or less, that is near the top.
     */
    private fun isFutureSideDataLoadNeeded(firstVisibleItem: Int, isMonth: Boolean):Boolean{
        return when{
            isMonth -> {
                val visibleItemCount = activity.requestMonthRecyclerViewChildCountFromView()
                val totalItemCount = activity.requestMonthLinearLayoutItemCountFromView()
                (totalItemCount - visibleItemCount) <= (firstVisibleItem + NUM_ITEMS_ON_SIDE_BEFORE_RELOAD_MONTH)
            }
            else -> {
                (firstVisibleItem - NUM_ITEMS_ON_SIDE_BEFORE_RELOAD_LIST) <= 0
            }
        }
    }
    /**
     * In the month view, this loads when the first visible index is 2 or less. In the list, it
     * loads near the bottom by the same formula: with 60 items, 8 visible and first 50, 52 <= 52
     * is true.
     */
    private fun isPastSideDataLoadNeeded(firstVisibleItem: Int, isMonth: Boolean):Boolean{
        return when{
            isMonth -> {
                (firstVisibleItem - NUM_ITEMS_ON_SIDE_BEFORE_RELOAD_MONTH) <= 0
            }
            else -> {
                val visibleItemCount = activity.requestListRecyclerViewChildCountFromView()
                val totalItemCount = activity.requestListLinearLayoutItemCountFromView()
                (totalItemCount - visibleItemCount) <= (firstVisibleItem + NUM_ITEMS_ON_SIDE_BEFORE_RELOAD_MONTH)
            }
        }
    }

    fun notifyPresenterOfRecyclerIdle(){ }
    /**
     * Any active drag dims the month label. Idle events change nothing.
     */
    fun notifyPresenterOfRecyclerNotIdleNorSettling(){
        activity.notifyViewToDimMonthText()
    }

    /**
     * Both arrows scroll to today's month. When that month is more than
     * TODAY_CLICK_SCROLL_DISTANCE positions away, the view first jumps to 4 positions short of it
     * and then smooth-scrolls the rest. Example: today at 10 and current at 2 gives a difference
     * of 8, so it jumps to 6 and smooth-scrolls to 10. When today's month is not loaded, the data
     * is rebuilt around today.
     */
    fun notifyPresenterOfArrowClickInMonthFragment(scrollDirection: AppConstants.ScrollDirection){
        val todaysPositionSmoothScrollForCal = findPositionForMonthAdapter(Date())

        if(todaysPositionSmoothScrollForCal != -1) {
            val currentPos = activity.requestMonthRecyclerViewPositionFromView()
            if(currentPos != -1){
                val difference = todaysPositionSmoothScrollForCal - currentPos
                if(difference > TODAY_CLICK_SCROLL_DISTANCE){
                    activity.notifyViewToSetPositionForAdapterInMonthFragment(todaysPositionSmoothScrollForCal - TODAY_CLICK_SCROLL_DISTANCE)
                }else if(difference < -TODAY_CLICK_SCROLL_DISTANCE){
                    activity.notifyViewToSetPositionForAdapterInMonthFragment(todaysPositionSmoothScrollForCal + TODAY_CLICK_SCROLL_DISTANCE)
                }
            }
            activity.notifyViewToSmoothScrollToPositionForAdapterInMonthFragment(todaysPositionSmoothScrollForCal)
            // Keeps the list fragment on the same day as the month fragment.
            updateListFragmentToToday()
        }else{
            loadInitialBackgroundData(Date(),scrollDirection)
        }
    }

    /**
     * Jumps the list without animation. Nothing happens when today is not in the list.
     */
    private fun updateListFragmentToToday() {
        val todaysPositionSmoothScroll = findPositionsOfDateForListAdapter(Date())
        if (todaysPositionSmoothScroll != -1) {
            activity.notifyViewToSetPositionForAdapterInListFragment(todaysPositionSmoothScroll)
        }
    }

    /**
     * Does for the list what the month arrows do: it jumps to within 4 positions of today, then
     * smooth-scrolls. If today is not loaded, it rebuilds the data around today. The literal 4
     * matches TODAY_CLICK_SCROLL_DISTANCE.
     */
    fun notifyPresenterOfTodayClickInListFragment(){
        val todaysPosition = findPositionsOfDateForListAdapter(Date())
        if(todaysPosition == -1){
            loadInitialBackgroundData(Date())
        }else{
            val currentPos = activity.requestListRecyclerViewPositionFromView()
            if(currentPos != -1){
                val difference = todaysPosition - currentPos
                if(difference > TODAY_CLICK_SCROLL_DISTANCE){
                    activity.notifyViewToSetPositionForAdapterInListFragment(todaysPosition - 4)
                }else if(difference < -TODAY_CLICK_SCROLL_DISTANCE){
                    activity.notifyViewToSetPositionForAdapterInListFragment(todaysPosition + 4)
                }
            }
            activity.notifyViewToSmoothScrollToPositionForAdapterInListFragment(todaysPosition)
            // Also moves the month fragment to the current month, if that month is loaded.
            updateMonthFragmentToThisMonth()
        }
    }

    private fun updateMonthFragmentToThisMonth() {
        val todaysPositionForMonthView = findPositionForMonthAdapter(Date())
        if(todaysPositionForMonthView != -1){
            activity.notifyViewToSmoothScrollToPositionForAdapterInMonthFragment(todaysPositionForMonthView)
        }
    }

    /**
     * Compares by the first day of the month, after midnight truncation, so any day of the month
     * matches. Returns -1 when the list is null or has no such month.
     */
    private fun findPositionForMonthAdapter(date:Date): Int{
        val truncatedDate = SLUtils.getFirstDateOfMonthFrom(SLUtils.midnight(date))
        val list = activity.notifyViewToRetrieveMonthFragmentList()
        list?.apply {
            for(i in 0 until this.size){
                if (SLUtils.getFirstDateOfMonthFrom(SLUtils.midnight(this[i].monthDate)) == truncatedDate) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Truncates the date to local midnight and returns the first index whose list date is exactly
     * equal. List dates with any time part never match. Returns -1 when none matches.
     */
    private fun findPositionsOfDateForListAdapter(date: Date): Int {
        val cal = Calendar.getInstance()
        var ultimatePos = -1

        cal.time = date
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        val dateOnly = cal.time

        val list = activity.requestListModelListFromView()
        for (i in 0 until list.size) { //here because same date is displayed twice, go to the first
            if (list[i].date == dateOnly) {
                cal.time = list[i].date
                cal.set(Calendar.HOUR_OF_DAY, 0)
                cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0)
                cal.set(Calendar.MILLISECOND, 0)
                if (dateOnly.compareTo(cal.time) == 0) {
                    ultimatePos = i
                    break  //want the first one, on top. therefore for loop cannot be started from the highest index.
                }
            }
        }

        if (ultimatePos == -1)
            return ultimatePos

        return ultimatePos

    }

    /**
     * Pregnant mode takes priority over ovulation, and the period legend is the fallback.
     */
    fun notifyPresenterOfLegendViewRequest(){
        val mUserSetting = activity.userSetting
        if (mUserSetting != null) {
            if(mUserSetting.pregnantMode == 1){
                activity.notifyViewOfNewCalendarLegendType(AppConstants.CalendarLegendTypes.pregnant)
            }else if (mUserSetting.ovulationShow == 1) {
                activity.notifyViewOfNewCalendarLegendType(AppConstants.CalendarLegendTypes.fertile)
            } else {
                activity.notifyViewOfNewCalendarLegendType(AppConstants.CalendarLegendTypes.period)
            }
        }
    }
    /**
     * adapterPosition indexes the list directly, so an index out of range throws.
     */
    fun notifyPresenterOfOutterListItemClick(adapterPosition: Int) {
        val listModelList = activity.notifyViewToRetrieveListFragmentList()
        if (listModelList != null){
            setIntentForMainActivity(listModelList[adapterPosition].date)
        }
    }

    /**
     * Always finishes with RESULT_OK. The DATE extra is added only for dates up to now, and is
     * stored as a Date object, while notifyPresenterOfOnCreateCompleted reads its incoming DATE
     * extra as a long.
     */
    private fun setIntentForMainActivity(date: Date) {
        val intent = Intent()
        if (date <= Date()) {
            intent.putExtra("DATE", date)
        }
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    /**
     * Turning to landscape leaves for the graph screen.
     */
    fun notifyPresenterOnConfigurationChanged(newConfig: Configuration) {
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            activity.notifyViewStartGraphActivity()
        }
    }

    /**
     * Only the first insets callback sets the status bar margin. Later callbacks return at once
     * because the activity flag is already set.
     */
    fun notifyPresenterOfWindowInsetsForCalendar(rootView: View,windowInsets: WindowInsets){
        // The status bar height is only applied once
        if (activity.hasStatusBarBeenCalculated) return
        else activity.hasStatusBarBeenCalculated = true
        val marginTop = windowInsets.systemWindowInsetTop
        activity.notifyViewToUpdateStatusBarHeightForCalendar(rootView,marginTop)
    }

    /**
     * Each MOVE event writes rawX into one of two fields, alternating, so on UP the code compares
     * against the x of the next-to-last MOVE. Example: moves at 300 and 280 and an UP at 270 give
     * 270 - 300 = -30, which means a leftward swipe and a check for future months. MOVE and
     * handled UP events return true to consume the touch.
     */
    fun notifyActivityOfMonthRecyclerSwipeTouch(event: MotionEvent, firstVisiblePosition: Int, lastVisiblePosition: Int) : Boolean{
        if(event.action == MotionEvent.ACTION_MOVE){
            when {
                activity.monthUseScrollForTouch -> {
                    activity.monthTouchScrollPosition = event.rawX
                    activity.monthUseScrollForTouch = false
                }
                else -> {
                    activity.monthTouchScrollPosition1 = event.rawX
                    activity.monthUseScrollForTouch = true
                }
            }
            return true
        }

        // MOVE events are recorded even when nothing is visible, but an UP with no first visible
        // item is not consumed.
        if(firstVisiblePosition == -1) return false
        if(event.action == MotionEvent.ACTION_UP){
            val scrollDiff = event.rawX - if(activity.monthUseScrollForTouch) activity.monthTouchScrollPosition else activity.monthTouchScrollPosition1
            val pageIndex = firstVisiblePosition
            when {
                scrollDiff < 0.0f -> notifyPresenterOfPossibleMainPageChangeRight(pageIndex)
                scrollDiff > 0.0f -> notifyPresenterOfPossibleMainPageChangeLeft(pageIndex)
            }
            return true
        }
        return false
    }

    fun notifyPresenterOfPossibleMainPageChangeRight(position: Int) {
        loadFutureSideDataIfNeeded(position, true)
    }

    fun notifyPresenterOfPossibleMainPageChangeLeft(position: Int) {
        loadPastSideDataIfNeeded(position, true)
    }

    /**
     * Updates the arrow animation and the month label for the month at this position. A position
     * outside the list throws, and a null list does nothing.
     */
    private fun notifyPresenterOfMainPageChange(position: Int){
        val list = activity.notifyViewToRetrieveMonthFragmentList()
        list?.let {
            val calendarMonthModel = it[position]
            setVisibilityAndAnimationForArrows(calendarMonthModel)
            activity.notifyViewToChangeMonthTextView(calendarMonthModel.monthText, true)
        }

    }

    fun notifyPresenterOfMonthOnScrolledRight(position: Int) {
        notifyPresenterOfMainPageChange(position)
    }

    fun notifyPresenterOfMonthOnScrolledLeft(position: Int) {
        notifyPresenterOfMainPageChange(position)
    }

    /**
     * Both arrow buttons end in notifyPresenterOfArrowClickInMonthFragment, which scrolls to
     * today's month whichever arrow was pressed.
     */
    fun notifyPresenterOfMonthArrowRightClick(){
        notifyPresenterOfArrowClickInMonthFragment(AppConstants.ScrollDirection.RIGHT)
    }
    fun notifyPresenterOfMonthArrowLeftClick(){
        notifyPresenterOfArrowClickInMonthFragment(AppConstants.ScrollDirection.LEFT)
    }

    fun notifyActivityOfMonthRootViewTreeCallback() {
        activity.notifyViewToAnimateMonthView()
    }

    /**
     * TODAY_CLICK_SCROLL_DISTANCE is in adapter positions. The NUM_ON_MONTH values count months
     * added per scroll load and before the selected month on the first load. The NUM_ITEMS values
     * are the positions from the edge at which a reload starts.
     */
    companion object {
        const val TODAY_CLICK_SCROLL_DISTANCE = 4
        const val NUM_ON_MONTH_TO_SIDE = 2
        const val NUM_ON_MONTH_TO_SIDE_INITIAL = 1
        const val NUM_ITEMS_ON_SIDE_BEFORE_RELOAD_MONTH = 2
        const val NUM_ITEMS_ON_SIDE_BEFORE_RELOAD_LIST = 2
    }
}
