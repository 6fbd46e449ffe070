/*
 * Prepares the data behind a graph screen with several chart tabs (fertility, cycle length, period
 * duration, moods, temperature or weight, symptoms) and a week-based calendar used to pick the
 * moods date range. Each "fragment created" or click handler reads periods, daily entries, moods
 * or symptom levels from DBDataSource and turns them into chart entries. Most charts first build a
 * map from calendar Date to an x index, and every later builder places its points by looking up
 * that map. The filled lists then go to the matching fragment in a fixed order: initial axis
 * setup, then the data sets, then notifyViewShowChart. Calendar rows are built week by week, and a
 * moving period "pivot" walks the period list in order to colour period days.
 */
package com.cg.android.ptracker.presenter

import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.TypedValue
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.GraphActivity
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.getCalendarInstance
import com.cg.android.ptracker.getDay
import com.cg.android.ptracker.managers.ChartManager
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.Mood
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model.SymptomLevel
import com.cg.android.ptracker.model2.CalendarItemMonthFertilityModel
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarModelWeek
import com.cg.android.ptracker.model2.ChartBarEntry
import com.cg.android.ptracker.model2.ChartDotEntry
import com.cg.android.ptracker.model2.ChartLimitLine
import com.cg.android.ptracker.utils.SLUtils
import com.cg.android.ptracker.utils.SLViewUtils
import com.couchbase.lite.util.Log
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Presenter bound to one GraphActivity. It keeps no chart state between calls: every handler
 * rebuilds its maps and lists from the data sources and pushes them to the view.
 */
class GraphActivityPresenter(var activity: GraphActivity) {

    /**
     * Both data sources are process-wide instances obtained through the application context, so
     * holding them does not tie them to this activity's lifetime.
     */
    val localDataSource = LocalDataSource.getInstance(activity.applicationContext)
    val dbDataSource = DBDataSource.getInstance(activity.applicationContext)

    /**
     * Runs the screen's startup in order: the mood toggle icon, then the blurred background, then
     * which graph tab opens first. The opening tab depends on whether fertility display is
     * switched on in the user settings.
     */
    fun notifyPresenterOnCreate() {
        val userSetting = dbDataSource.userSetting
        // selectedMoodSet is read as a number and turned into an ordinal of
        // AppConstants.MoodTheme, which picks the toggle button drawable.
        val moodToggleButtonImageRes = getMoodDrawableIdFromMoodString(userSetting.selectedMoodSet.toInt())
        activity.notifyViewSetMoodRadioButtonDrawable(moodToggleButtonImageRes)
        // The optional intent extra is a format pattern whose %s placeholder is filled with the
        // theme's path prefix before it is parsed as a Uri.
        val blurBackgroundUriString: String? = activity.intent.getStringExtra(AppConstants.BLUR_KEY)
        if (blurBackgroundUriString != null) {
            val formattedUriString = String.format(
                blurBackgroundUriString,
                SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName)
            )
            val blurredImageUri = Uri.parse(formattedUriString)
            activity.notifyViewSetBlurredImageUri(blurredImageUri)
        }
        // set the background
        val prefixString =
            SLUtils.generatePathNamePrefixFromThemeName(userSetting.themeName)
        // The second background Uri is always set after the intent one, so the view ends with this
        // resource Uri. For example, with prefix "p" and index 2 it names drawable
        // "image_p_blur_2" in this app's package.
        val imageSelectedValue: Int =
            localDataSource.getPasscodeBackgroundIndex()
        val suffixString =
            "blur_$imageSelectedValue"
        val uriString = String.format(
            "android.resource://%s/drawable/%s",
            activity.packageName,
            "image_" + prefixString + "_" + suffixString
        )
        val blurredImageUri = Uri.parse(uriString)
        activity.notifyViewSetBlurredImageUri(blurredImageUri)

        // check if fertility toggle is on or off
        if (userSetting.ovulationShow == 1) {
            // With fertility shown the fertility graph opens first; otherwise the duration graph
            // opens and the fertility button is hidden.
            activity.notifyViewSetupGraphFragmentWithFertility()
        } else {
            activity.notifyViewSetupGraphFragmentWithDuration()
            activity.notifyViewHideFertilityGraphButton()
        }
    }

    /**
     * Maps a MoodTheme ordinal to a toggle drawable. LittlePebble has an empty branch and falls
     * through to the pebble drawable, which is also the result for any ordinal not listed.
     */
    private fun getMoodDrawableIdFromMoodString(moodOrdinal: Int): Int {
        when (moodOrdinal) {
            AppConstants.MoodTheme.Furball.ordinal -> return R.drawable.toggle_button_mood_furball
            AppConstants.MoodTheme.LittlePebble.ordinal -> {
            }
            AppConstants.MoodTheme.SweetCream.ordinal -> return R.drawable.toggle_button_mood_cream
        }
        return R.drawable.toggle_button_mood_pebble
    }

    /**
     * All tab handlers share one pattern: clear every button's selection, select the tapped view,
     * then swap in that tab's fragment. Unselecting first leaves exactly one button highlighted.
     */
    fun notifyPresenterCycleClicked(v: View) {
        activity.notifyViewUnselectAllButtons()
        activity.notifyViewSelectButton(v)
        activity.startCycleFragment()
    }

    fun notifyPresenterDurationClicked(v: View) {
        activity.notifyViewUnselectAllButtons()
        activity.notifyViewSelectButton(v)
        activity.startDurationFragment()
    }

    fun notifyPresenterFertilityClicked(v: View) {
        activity.notifyViewUnselectAllButtons()
        activity.notifyViewSelectButton(v)
        activity.startFertilityFragment()
    }

    fun notifyPresenterTemperatureWeightClicked(v: View) {
        activity.notifyViewUnselectAllButtons()
        activity.notifyViewSelectButton(v)
        activity.startTemperatureFragment()
    }

    fun notifyPresenterMoodsClicked(v: View) {
        activity.notifyViewUnselectAllButtons()
        activity.notifyViewSelectButton(v)
        activity.startMoodsFragment()
    }

    fun notifyPresenterSymptomsClicked(v: View) {
        activity.notifyViewUnselectAllButtons()
        activity.notifyViewSelectButton(v)
        activity.startSymptomsFragment()
    }

    /**
     * Toggles the side bar. A translationX of exactly 0f is read as "closed", so the animator
     * plays forward; any other value plays it in reverse to close it.
     */
    fun notifyPresenterGraphListButtonClicked() {
        val position = activity.notifyViewGetRadioGroupTranslationX()
        if (position == 0f) {
            activity.sideBarAnimator.start()
        } else {
            activity.sideBarAnimator.reverse()
        }
    }

    /**
     * Builds every layer of the fertility chart on one shared x axis. buildPeriodDataPoints must
     * run first because it alone fills graphEntryMap and xAxisValueMap; the fertility, temperature
     * and cervical builders only look dates up in that map and drop any date it lacks.
     */
    fun notifyPresenterFertilityFragmentCreated() {
        val userSetting = dbDataSource.userSetting
        val periodItems = getSortedPeriods()
        val dailyEntries = dbDataSource.allDailyEntryItems.orEmpty()
        // The cast assumes the sorted period list is a MutableList at runtime; the fertility
        // windows come from those same sorted periods.
        val resultingFertilityModels: List<CalendarItemMonthFertilityModel> = SLUtils.generateFertilityModelsFromPeriodModels(userSetting, periodItems as MutableList<Period>)
        val graphEntryMap = HashMap<Date, Int>()
        val xAxisValueMap = HashMap<Float, Int>()
        val periodScatterDots = ArrayList<ChartDotEntry>()
        val periodLimitLines = ArrayList<ChartLimitLine>()
        val fertilityBarList = ArrayList<ChartBarEntry>()
        val ovulationBarList = ArrayList<ChartBarEntry>()
        val temperatureLinePoints = ArrayList<ChartDotEntry>()
        val dryList = ArrayList<ChartDotEntry>()
        val wetList = ArrayList<ChartDotEntry>()
        val eggWhiteList = ArrayList<ChartDotEntry>()
        // totalRange is the number of day slots laid out, e.g. 57 for two periods with cycles 28
        // and 28, as traced in buildPeriodDataPoints.
        val totalRange =
            buildPeriodDataPoints(periodItems, graphEntryMap, xAxisValueMap, periodLimitLines, periodScatterDots)
        buildFertilityBars(resultingFertilityModels, fertilityBarList, ovulationBarList, graphEntryMap)
        // Returns (min, max) of the temperatures, used for the chart's y range. In Fahrenheit mode
        // it also rewrites each entry's temperature field.
        val result = buildTemperatureLinePoints(dailyEntries, temperatureLinePoints, graphEntryMap)
        var temperatureMin = result.first
        var temperatureMax = result.second
        // Runs after the temperature builder on the same DailyEntry objects; it reads only
        // cervicalFluid, so any temperature conversion does not affect it.
        buildCervicalDotEntries(dailyEntries, dryList, wetList, eggWhiteList, graphEntryMap)
        val fragment = activity.getPeriodFragment()
        fragment?.notifyViewInitialChartDataReady(xAxisValueMap, totalRange, temperatureMin, temperatureMax)
        fragment?.notifyViewScatterDataReady(periodScatterDots, dryList, eggWhiteList, wetList)
        fragment?.notifyViewFertilityDataReady(fertilityBarList, ovulationBarList)
        fragment?.notifyViewTemperatureLineDataReady(temperatureLinePoints)
        fragment?.notifyViewLimitLineDataReady(periodLimitLines)
        // Opens the chart at the x of the last period dot, which is the newest logged period day,
        // or at 0 when there are no dots.
        fragment?.notifyViewShowChart(if (periodScatterDots.isEmpty()) 0f else periodScatterDots[periodScatterDots.size - 1].entry.x)
    }

    /**
     * Cycle chart: one bar per past or running period, indexed 0, 1, 2… on x. The largest cycle
     * value sets the y axis top.
     */
    fun notifyPresenterCycleFragmentCreated() {
        val periodItems = getSortedPastPeriods()
        val cycleBarEntryList = ArrayList<ChartBarEntry>(periodItems.size)
        val maxValue =
            buildCycleBars(periodItems, cycleBarEntryList)
        val fragment = activity.getCycleFragment()
        // The period count, not the number of bars, sets the x range. Bars can be fewer, because a
        // final period with unknown cycle gets no bar.
        fragment?.notifyViewInitialBarChartDataReady(periodItems.size.toFloat(), maxValue.toFloat(), periodItems)
        fragment?.notifyViewBarChartDataReady(cycleBarEntryList)
        fragment?.notifyViewShowChart()
    }

    /**
     * Duration chart: one bar per past or running period at x = its index. The height is the
     * stored duration, or the inclusive day span when no duration is stored.
     */
    fun notifyPresenterDurationFragmentCreated() {
        val periodItems = getSortedPastPeriods()
        val durationBarEntryList = ArrayList<ChartBarEntry>(periodItems.size)
        val maxValue = buildDurationEntries(periodItems, durationBarEntryList)
        val fragment = activity.getDurationFragment()
        fragment?.notifyViewInitialBarChartDataReady(periodItems.size.toFloat(), maxValue.toFloat(), periodItems)
        fragment?.notifyViewBarChartDataReady(durationBarEntryList)
        fragment?.notifyViewShowChart()
    }

    /**
     * Default moods range: the end is now and the start is exactly seven days earlier, both with
     * the current time of day. The chart is then loaded from the dates the activity holds after
     * these updates.
     */
    fun notifyPresenterMoodsFragmentCreated() {
        val calendar = GregorianCalendar()

        // set moods end date to be current date
        calendar.time = Date()
        activity.notifyViewUpdateMoodsEndDate(
            SLUtils.singleMonthDateFormat.format(calendar.time),
            calendar.time
        )

        // set moods start date to be 1 week before current date
        calendar.add(Calendar.DATE, -7)
        // calendar.add changes the same calendar the end date came from, so the start is derived
        // from the end rather than computed separately.
        activity.notifyViewUpdateMoodsStartDate(
            SLUtils.singleMonthDateFormat.format(calendar.time),
            calendar.time
        )

        // The dates are read back from the activity rather than passed directly, so the chart
        // always matches what the view stores.
        notifyPresenterLoadMoodsFragmentChartData(
            activity.notifyViewGetMoodsStartDate(),
            activity.notifyViewGetMoodsEndDate()
        )


    }

    /**
     * Loads the mood bar chart for a date range; it does nothing if either bound is null. Bars
     * show how often each mood was logged in daily entries within the range.
     */
    fun notifyPresenterLoadMoodsFragmentChartData(startDate: Date?, endDate: Date?) {
        if(startDate == null || endDate == null) {
            return
        }
        // get mood items
        val moodsItems = dbDataSource.allMoodItems.orEmpty()
        val dailyEntries = dbDataSource.getDailyEntryItems(startDate, endDate).orEmpty()

        // Must run before notifyViewSetupInitialChart: buildMoodsEntries removes moods with no
        // occurrences from moodsItems itself, so the chart setup receives only moods that were
        // logged.
        val moodsCountMap = HashMap<String, Int>(moodsItems.size)
        // The cast assumes allMoodItems is an ArrayList at runtime; its items are removed in
        // place.
        val barEntries =
            buildMoodsEntries(dailyEntries, moodsItems as ArrayList<Mood>, moodsCountMap, SLUtils.getNumDaysBetweenTwoDatesInclusive(endDate, startDate).toInt())
        val fragment = activity.getMoodsFragment()
        fragment?.notifyViewSetupInitialChart(moodsItems)
        fragment?.notifyViewSetMoodsBarData(barEntries)
        fragment?.notifyViewShowChart(0)
    }

    /**
     * The temperature tab opens in temperature mode; the weight mode is reached through
     * notifyPresenterTemperatureWeightButtonClicked.
     */
    fun notifyPresenterTemperatureFragmentCreated() {
        notifyPresenterTemperatureFragmentTemperatureClick()
    }

    /**
     * Temperature mode of the temperature/weight chart. Its x axis comes from buildChartMap, which
     * spans a year before the earliest and a year after the latest period or entry date, so period
     * and temperature points share one day scale.
     */
    fun notifyPresenterTemperatureFragmentTemperatureClick() {
        val periods = getSortedPeriods()
        val dailyEntries = dbDataSource.allDailyEntryItems.orEmpty()
        val barList = ArrayList<ChartBarEntry>(periods.size)
        val temperatureLinePoints = ArrayList<ChartDotEntry>(dailyEntries.size)
        val periodDotEntries = ArrayList<ChartDotEntry>(periods.size)
        // Every later builder in this method looks dates up in this map, so it has to be built
        // before them.
        val graphEntryMap: HashMap<Date, Int> = buildChartMap(periods, dailyEntries)

        val linePointsResults = buildTemperatureLinePoints(dailyEntries, temperatureLinePoints, graphEntryMap)
        val min = linePointsResults.first
        val max = linePointsResults.second

        buildPeriodBarsAndPoints(periods, barList, periodDotEntries, graphEntryMap)

        val fragment = activity.getTemperatureFragment()
        fragment?.notifyViewInitialChartDataReady(graphEntryMap.size.toFloat(), min, max, graphEntryMap)
        fragment?.notifyViewTemperatureLineDataReady(temperatureLinePoints, R.color.caldroid_sky_blue)
        // The period dots sit 4.5 below the lowest temperature, clamped at 0, so they stay under
        // the temperature line. For example, a minimum of 97.1 puts them at 92.6.
        fragment?.notifyViewPeriodDataReady(periodDotEntries, Math.max(0f, min - 4.5f))
        fragment?.notifyViewTemperatureBarDataReady(barList)
        // Opens at the x of the last daily entry, or with no x when there are no daily entries.
        fragment?.notifyViewShowChart(dailyEntries.lastOrNull()?.let { graphEntryMap[SLUtils.parseDateFromDateKey(it.dateKey)] })
    }

    /**
     * Standard Celsius to Fahrenheit, e.g. 37 becomes 37 * 9 / 5 + 32 = 98.6.
     */
    private fun convertToFahreinheit(celsius: Float): Float {
        return celsius * 9 / 5 + 32
    }

    /**
     * Weight mode of the same fragment. It differs from temperature mode only in its line builder
     * and colour, and in placing the period dots at the weight minimum with no offset.
     */
    fun notifyPresenterTemperatureWeightButtonClicked() {
        val periods = getSortedPeriods()
        val dailyEntries = dbDataSource.allDailyEntryItems.orEmpty()
        val barList = ArrayList<ChartBarEntry>(periods.size)
        val weightLinePoints = ArrayList<ChartDotEntry>(dailyEntries.size)
        val periodDotEntries = ArrayList<ChartDotEntry>(periods.size)
        val graphEntryMap: HashMap<Date, Int> = buildChartMap(periods, dailyEntries)

        val linePointsResults = buildWeightLinePoints(dailyEntries, weightLinePoints, graphEntryMap)
        val min = linePointsResults.first
        val max = linePointsResults.second

        buildPeriodBarsAndPoints(periods, barList, periodDotEntries, graphEntryMap)

        val fragment = activity.getTemperatureFragment()
        fragment?.notifyViewInitialChartDataReady(graphEntryMap.size.toFloat(), min, max, graphEntryMap)
        fragment?.notifyViewTemperatureLineDataReady(weightLinePoints, R.color.weight_line_color_weight)
        // min is already clamped at 0 by buildWeightLinePoints.
        fragment?.notifyViewPeriodDataReady(periodDotEntries, min)
        fragment?.notifyViewTemperatureBarDataReady(barList)
        fragment?.notifyViewShowChart(dailyEntries.lastOrNull()?.let { graphEntryMap[SLUtils.parseDateFromDateKey(it.dateKey)] })
    }

    /**
     * A null period list from the database is treated as empty, so callers never see null.
     */
    private fun getSortedPeriods(): List<Period> {
        val periodItems = dbDataSource.allPeriodItems.orEmpty()
        return SLUtils.getSortedPeriods(periodItems)
    }

    /**
     * Narrows the sorted list through SLUtils to past and running periods. Cycle, duration and
     * calendar views use this; the chart views use all periods.
     */
    private fun getSortedPastPeriods(): List<Period> {
        return SLUtils.getSortedPastAndRunningPeriods(getSortedPeriods())
    }

    /**
     * Shows every visible symptom that appears in any daily entry. The chart opens on the first
     * one in the list, whose position comes from HashMap iteration.
     */
    fun notifyPresenterSymptomFragmentCreated() {
        val allDailyEntries = dbDataSource.allDailyEntryItems.orEmpty()
        val pastSymptomList = retrieveListOfPastSymptoms(allDailyEntries)
        activity.notifyViewUpdateSymptomsChartRecyclerList(pastSymptomList, SLUtils.getCustomSymptomsDrawableMap(activity, false, pastSymptomList))
        if(pastSymptomList.isNotEmpty()) {
            // The already loaded entries are passed on so the database is not read a second time.
            notifyPresenterBuildSymptomChartForGiven(pastSymptomList[0], allDailyEntries)
        }
    }

    fun notifyPresenterSelectedSymptomClicked() {
        val fragment = activity.getSymptomsFragment()
        if(fragment != null) {
            fragment.notifyViewDisableChartTouchEvents()
            fragment.notifyViewShowRecyclerView()
        }
    }

    /**
     * Convenience overload for a tap in the list; it loads all daily entries itself.
     */
    fun notifyPresenterBuildSymptomChartForGiven(symptom: Symptom) {
        notifyPresenterBuildSymptomChartForGiven(symptom, dbDataSource.allDailyEntryItems.orEmpty())
    }

    /**
     * Builds one symptom's level line plus period markers on the buildChartMap axis. It then
     * updates the fragment's header image and name and hides the selection list.
     */
    fun notifyPresenterBuildSymptomChartForGiven(symptom: Symptom, dailyEntries: List<DailyEntry>) {
        val periods = getSortedPeriods()
        val allSymptomLevels = dbDataSource.allSymptomLevelItems.orEmpty()
        val periodBarList = ArrayList<ChartBarEntry>(periods.size)
        val symptomLevelsDotEntries = ArrayList<ChartDotEntry>()
        val periodDotEntries = ArrayList<ChartDotEntry>(periods.size)
        val graphEntryMap: HashMap<Date, Int> = buildChartMap(periods, dailyEntries)

        // Dots are placed only at dates inside graphEntryMap, so levels dated outside it are
        // dropped.
        buildSymptomLinePoints(allSymptomLevels, symptomLevelsDotEntries, graphEntryMap, symptom)

        buildPeriodBarsAndPoints(periods, periodBarList, periodDotEntries, graphEntryMap)

        val fragment = activity.getSymptomsFragment()
        fragment?.notifyViewHideRecyclerView()
        fragment?.notifyViewSetSelectedSymptom(symptom)
        // The icon comes from the adapter's drawable map keyed by symptom id; when it is missing,
        // the image view keeps its previous drawable.
        val symptomDrawable: Drawable? = fragment?.adapter?.symptomDrawableMap?.get(symptom._id)
        if (symptomDrawable != null) {
            fragment?.notifyViewUpdateSymptomImageView(symptomDrawable)
        }
        fragment?.notifyViewUpdateSymptomTextView(symptom.symptomName)
        fragment?.notifyViewInitialChartDataReady(graphEntryMap.size.toFloat(), graphEntryMap)
        fragment?.notifyViewSymptomLineDataReady(symptomLevelsDotEntries, R.color.caldroid_sky_blue)
        fragment?.notifyViewPeriodDataReady(periodDotEntries, -0.7f)
        fragment?.notifyViewPeriodBarDataReady(periodBarList)
        fragment?.notifyViewShowChart(dailyEntries.lastOrNull()?.let { graphEntryMap[SLUtils.parseDateFromDateKey(it.dateKey)] })
    }


    // builds list of shown symptoms from the given entries
    fun retrieveListOfPastSymptoms(entries: List<DailyEntry>): List<Symptom> {
        // Keyed by symptom id, so a symptom logged on many days appears only once.
        val symptomHashMap = HashMap<String, Symptom>()
        for(entry in entries) {
            for(slIdStr in entry.dailyEntrySymptomLevel) {
                // Every id on an entry is expected to resolve to a symptom level and then a
                // symptom; a missing one throws and aborts the whole list.
                val symptomLevel = dbDataSource.getSymptomLevelByID(slIdStr)!!
                val symptom = dbDataSource.getSymptomByID(symptomLevel.symptomLevelSymptom)!!
                // only put symptom in if show is 1
                if(symptom.show == 1) {
                    symptomHashMap[symptomLevel.symptomLevelSymptom] = symptom
                }
            }
        }
        // HashMap values have no defined order, so the order of the list is not chronological or
        // alphabetical.
        return symptomHashMap.values.toList()
    }

    /**
     * Lays out the fertility chart's x axis, one slot per day, starting at the first period's
     * start date. It fills graphMap (date → slot), xAxisValueMap (x → day-in-cycle label), one
     * limit line per cycle boundary and the period scatter dots. It returns the total slot count.
     * Periods must be sorted by start date, since dates advance continuously from period to
     * period.
     */
    private fun buildPeriodDataPoints(
        periods: List<Period>,
        graphMap: HashMap<Date, Int>,
        xAxisValueMap: HashMap<Float, Int>,
        limitLineList: ArrayList<ChartLimitLine>,
        periodEntryList: ArrayList<ChartDotEntry>
    ): Int {
        // counter is the period's index in the list, graphCounter and x both count day slots, and
        // scatterYValue is the fixed height of the period dots.
        var counter = 0
        var x = 0f
        var graphCounter = 0
        var scatterYValue = .3f
        var periodStartDate: Date
        var periodEndDate: Date
        var actualCounter: Int
        var breakDate: Date
        var loopCondition: Date

        // With no periods nothing is added and the range is 0.
        if (periods.isNotEmpty()) {
            var currentDate: Date = SLUtils.dateKeyFormat.parse(periods[0].startDateKey)
            val s = SLUtils.monthYearFormatEEE.format(currentDate)
            val entry0LimitLine = buildBlackLimitLine(0f, s)
            limitLineList.add(entry0LimitLine)
            for (period in periods) {
                periodStartDate = SLUtils.dateKeyFormat.parse(period.startDateKey)
                periodEndDate = SLUtils.dateKeyFormat.parse(period.endDateKey)
                // The first period starts at day 0 and later ones at day 1. Day 0 of each later
                // period was already drawn as the previous period's final day, so starting at 1
                // avoids a duplicate slot.
                actualCounter = if(counter > 0) 1 else 0
                // Known-cycle branch. Cycles 28 then 30 give the first period x 0..28 (29 slots,
                // since start and end are both inclusive) and the second x 29..58, so x keeps
                // running across periods.
                if (period.cycle.toInt() > 0) {
                    // Known-cycle branch. Cycles 28 then 30 give the first period x 0..28 (29
                    // slots, since start and end are both inclusive) and the second x 29..58, so x
                    // keeps running across periods.
                    for (dayInCycle in actualCounter..period.cycle.toInt()) {
                        val nextPeriod = periods.getOrNull(counter + 1)
                        // A dot is placed on days inside this period's start..end, or on the
                        // cycle's final day when a real next period follows. That final day is the
                        // next period's start, which lies outside this period's own range.
                        // Predicted periods never get dots.
                        if (((dayInCycle == period.cycle.toInt() && nextPeriod != null && !nextPeriod.predicted)
                            || currentDate in periodStartDate..periodEndDate)
                            && !period.predicted) {
                            periodEntryList.add(
                                ChartManager.createEntry(
                                    x + .5f,
                                    scatterYValue
                                )
                            )
                        }
                        // The cycle's last day gets a black limit line, labelled with its date,
                        // marking where the next cycle begins.
                        if (dayInCycle == period.cycle.toInt()) {
                            val s1 = SLUtils.monthYearFormatEEE.format(currentDate)
                            val limitLineX = x
                            val limitLine = buildBlackLimitLine(limitLineX, s1)
                            limitLineList.add(limitLine)
                        }
                        // The same graphCounter value goes into both maps; keys are exact Date
                        // values, so later lookups match only Dates parsed and stepped the same
                        // way.
                        graphMap[currentDate] = graphCounter
                        // The label is the day-in-cycle number, e.g. x = 30 in the second period
                        // maps to day 2.
                        xAxisValueMap[x] = actualCounter++
                        graphCounter++
                        x++

                        currentDate = SLUtils.addDaysToDate(currentDate, 1)
                    }
                } else {
                    // unknown cycle
                    periodEndDate = SLUtils.dateKeyFormat.parse(period.endDateKey)
                    periodStartDate = SLUtils.dateKeyFormat.parse(period.startDateKey)
                    // Unknown cycle: the walk runs up to and including the next period's start, or
                    // up to the current moment for the last period, so the slot count follows the
                    // actual gap.
                    if(counter < periods.size - 1) {
                        val nextPeriod = periods[counter+1]
                        breakDate = SLUtils.dateKeyFormat.parse(nextPeriod.startDateKey)
                    } else {
                        // For the final period the walk ends at now, so the chart runs up to
                        // today.
                        breakDate = Date()
                    }
                    loopCondition = breakDate
                    // Day-by-day walk: every day gets a slot, but only days in this period's
                    // start..end get a dot, and only when the period is not predicted.
                    while (currentDate <= loopCondition) {
                        // if current date is between start and end and not predicted place a point
                        if (currentDate in periodStartDate..periodEndDate
                            && !period.predicted) {
                            periodEntryList.add(
                                ChartManager.createEntry(
                                    x + .5f,
                                    scatterYValue
                                )
                            )
                        }
                        xAxisValueMap[x] = actualCounter
                        graphMap[currentDate] = graphCounter
                        currentDate = SLUtils.addDaysToDate(currentDate, 1)
                        x++
                        graphCounter++
                        actualCounter++
                    }
                    // After the loop currentDate is one day past the last drawn day, so both the
                    // label date and limitLineX step back one, putting the limit line on the final
                    // slot.
                    val s1 = SLUtils.monthYearFormatEEE.format(SLUtils.addDaysToDate(currentDate, -1))
                    val limitLineX = x - 1
                    val limitLine = buildBlackLimitLine(limitLineX, s1)
                    limitLineList.add(limitLine)
                }
                counter++
            }
        }
        // x counts the slots laid out, e.g. 57 for two known cycles of 28 (29 + 28).
        return x.toInt()
    }

    /**
     * Shared style for cycle boundary lines: black, width 4, label at the top right, text size 28
     * in a pink colour resource.
     */
    private fun buildBlackLimitLine(limit: Float, label: String): ChartLimitLine {
        val newLimitLine = ChartManager.createLimitLine(limit, label)
        newLimitLine.setLineColor(ContextCompat.getColor(activity, R.color.color_black))
        newLimitLine.setLineWidth(4f)
        newLimitLine.setLabelPos(newLimitLine.getLimitLinePosTopRight())
        newLimitLine.setTextSize(28f)
        newLimitLine.setTextColor(ContextCompat.getColor(activity, R.color.pregnancy_pink))
        return newLimitLine
    }

    /**
     * Fills full-height (100) bars for each day of every fertility window, centred at x + 0.5 to
     * line up with the dot layers. The ovulation day goes to its own list, so it can be drawn
     * differently.
     */
    private fun buildFertilityBars(
        fertilityRecords: List<CalendarItemMonthFertilityModel>,
        fertilityBarEntry: ArrayList<ChartBarEntry>,
        ovulationBarEntry: ArrayList<ChartBarEntry>,
        chartMap: HashMap<Date, Int>
    ) {
        var startDate: Date
        for (fertilityItem in fertilityRecords) {
            startDate = fertilityItem.startDate
            // Steps from startDate to endDate inclusive; days outside the chart map are skipped,
            // but the walk still advances.
            while (startDate <= fertilityItem.endDate)    {
                val x = chartMap[startDate]
                if (x != null) {
                    val x0 = x.toFloat()
                    // the ovulation day goes to its own bar list, other fertile days to the fertility list
                    if (startDate == fertilityItem.ovulationDate) {
                        val entry = ChartManager.createBarEntry(
                            x0 + .5f,
                            100f
                        )
                        ovulationBarEntry.add(entry)
                    } else {
                        val entry = ChartManager.createBarEntry(
                            x0 + .5f,
                            100f
                        )
                        fertilityBarEntry.add(entry)
                    }
                }
                startDate = SLUtils.addDaysToDate(startDate, 1)
            }
        }
    }

    /**
     * Adds a dot at x + 0.5 for every entry with a positive temperature and returns the (min, max)
     * of the values added. The defaults are 90/150, or 32/65 for Celsius. Entries whose date key
     * fails to parse are skipped.
     */
    private fun buildTemperatureLinePoints(
        dailyEntries: List<DailyEntry>,
        temperatureLineEntries: List<ChartDotEntry>,
        chartMap: HashMap<Date, Int>
    ): Pair<Float, Float> {
        // 90 and 150 act as "no reading yet" markers: the first positive reading replaces both, so
        // readings 97 and 98 give (97, 98). With no readings, (90, 150) is returned.
        var max = 150f
        var min = 90f
        val userSetting = dbDataSource.userSetting
        val temperatureScaleType = userSetting.temperatureType
        // In Celsius mode the defaults 32 and 65 never equal the markers, so they act as fixed
        // bounds. Readings 36.5 and 37 give (32, 65).
        if (temperatureScaleType == AppConstants.TemperatureScaleType.Celsius.ordinal) {
            max = 65f
            min = 32f
        }
        for (entry in dailyEntries) {
            try {
                val date = SLUtils.dateKeyFormat.parse(entry.dateKey)
                // Readings that are 0 or below once truncated to an Int are treated as not logged.
                if (entry.temperature.toInt() > 0) {
                    // if converting to fahrenheit
                    if (temperatureScaleType == AppConstants.TemperatureScaleType.Fahrenheit.ordinal) {
                        // convert from celcius to fahrenheit
                        entry.temperature = convertToFahreinheit(entry.temperature.toFloat())
                    }
                    // The marker checks run after conversion, so in Fahrenheit mode min and max
                    // are in Fahrenheit.
                    if (min == 90f) min = entry.temperature.toFloat()
                    if (max == 150f) max = entry.temperature.toFloat()
                    var x = chartMap[date]
                    if (x != null) {
                        val graphEntry = ChartManager.createEntry(
                            x.toFloat() + .5f,
                            entry.temperature.toFloat()
                        )
                        (temperatureLineEntries as ArrayList<ChartDotEntry>).add(graphEntry)
                    }
                    // min and max include readings whose date is not in chartMap, so the y range
                    // may cover points that are not drawn.
                    max = Math.max(entry.temperature.toFloat(), max)
                    min = Math.min(entry.temperature.toFloat(), min)
                }
            } catch (ex: Exception) {
            }
        }
        return Pair(min, max)
    }

    /**
     * Draws one symptom's levels as a continuous line: every day between the first and last logged
     * date gets a point, with 0 on days without a level. Points use x with no 0.5 offset.
     */
    private fun buildSymptomLinePoints(
        symptomLevels: List<SymptomLevel>,
        symptomLineEntries: List<ChartDotEntry>,
        chartMap: HashMap<Date, Int>,
        symptom: Symptom
    ) {
        // Maps the daily entry date to the level; when two levels of the symptom share a date, the
        // later one in the list wins.
        val symptomLevelMap = HashMap<Date, Float>()
        var minDate: Date? = null
        var maxDate: Date? = null
        var date: Date?
        for (symptomLevel in symptomLevels) {
            try {
                // Only levels of the chosen symptom count; one whose daily entry is missing or
                // unparsable throws inside the try and is skipped.
                if (symptom._id == symptomLevel.symptomLevelSymptom) {
                    val entry = dbDataSource.getDailyEntryById(symptomLevel.symptomLevelDailyEntry)
                    date = SLUtils.dateKeyFormat.parse(entry!!.dateKey)
                    if (minDate == null) minDate = date
                    else minDate = minDate(minDate, date)
                    if (maxDate == null) maxDate = date
                    else maxDate = maxDate(maxDate, date)
                    symptomLevelMap[date] = symptomLevel.level.toFloat()
                }
            } catch (ex: Exception) {
            }
        }
        // With no matching levels, minDate stays null and no points are added.
        if (minDate != null && maxDate != null) {
            val calendar = GregorianCalendar()
            calendar.time = minDate
            var currentDate: Date = minDate
            // Walks day by day through the whole logged span, inclusive of both ends.
            while (currentDate <= maxDate) {
                if (symptomLevelMap[currentDate] != null) {
                    val level = symptomLevelMap[currentDate]
                    if (level != null) {
                        val x = chartMap[currentDate]
                        if (x != null) {
                            (symptomLineEntries as ArrayList<ChartDotEntry>).add(ChartManager.createEntry(x.toFloat(), level))
                        }
                    }
                } else {
                    // Missing days become 0, so the line drops to the baseline between logged days
                    // rather than joining them.
                    val x = chartMap[currentDate]
                    if(x != null) {
                        (symptomLineEntries as ArrayList<ChartDotEntry>).add(ChartManager.createEntry(x.toFloat(), 0f))
                    }
                }
                // Steps by one calendar day from the same calendar instance set to minDate.
                currentDate = SLUtils.addDaysToDate(calendar, currentDate, 1)
            }
        }
    }

    /**
     * Same scheme as the temperature builder but for weight, with no unit conversion and no x
     * offset. The 90/150 markers are replaced by the first positive weight, e.g. weights 60 and 62
     * give (60, 62).
     */
    private fun buildWeightLinePoints(
        dailyEntries: List<DailyEntry>,
        weightLineEntries: List<ChartDotEntry>,
        chartMap: HashMap<Date, Int>
    ): Pair<Float, Float> {
        // With no positive weights the defaults are returned, giving a y range of 90..150.
        var max = 150f
        var min = 90f
        for (entry in dailyEntries) {
            try {
                val date = SLUtils.dateKeyFormat.parse(entry.dateKey)
                if (entry.weight.toInt() > 0) {
                    if (min == 90f) min = entry.weight.toFloat()
                    if (max == 150f) max = entry.weight.toFloat()
                    var x = chartMap[date]
                    if (x != null) {
                        (weightLineEntries as ArrayList<ChartDotEntry>).add(
                            ChartManager.createEntry(
                                x.toFloat(),
                                entry.weight.toFloat()
                            )
                        )
                    }
                    max = Math.max(entry.weight.toFloat(), max)
                    min = Math.min(entry.weight.toFloat(), min)
                }
            } catch (ex: Exception) {
            }
        }
        // Both bounds are clamped at 0, so a negative weight never pushes the axis below zero.
        return Pair(Math.max(0f,min), Math.max(0f, max))
    }

    /**
     * Sorts daily entries into three dot lists by cervical fluid type, each dot at y = 1 and x +
     * 0.5. Dry and egg-white go to their own lists, sticky to the wet list, and any other value
     * adds no dot.
     */
    private fun buildCervicalDotEntries(
        dailyEntries: List<DailyEntry>,
        dryDotEntries: List<ChartDotEntry>,
        wetDotEntries: List<ChartDotEntry>,
        eggWhiteDotEntries: List<ChartDotEntry>,
        chartMap: HashMap<Date, Int>
    ) {
        var cervical: Int
        for (entry in dailyEntries) {
            try {
            val date = SLUtils.dateKeyFormat.parse(entry.dateKey)
            cervical = entry.cervicalFluid.toInt()
            // The comparison is against enum ordinals, so the stored number must match the order
            // of AppConstants.CervicalTypes.
            if (cervical == AppConstants.CervicalTypes.dry.ordinal) {
                var x = chartMap[date]
                if(x != null) {
                    (dryDotEntries as ArrayList<ChartDotEntry>).add(
                        ChartManager.createEntry(
                            x.toFloat() + .5f,
                            1f
                        )
                    )
                }
            } else if (cervical == AppConstants.CervicalTypes.eggWhite.ordinal) {
                var x = chartMap[date]
                if(x != null) {
                    (eggWhiteDotEntries as ArrayList<ChartDotEntry>).add(
                        ChartManager.createEntry(
                            x.toFloat() + .5f,
                            1f
                        )
                    )
                }
            } else if (cervical == AppConstants.CervicalTypes.sticky.ordinal) {
                var x = chartMap[date]
                if(x != null) {
                    (wetDotEntries as ArrayList<ChartDotEntry>).add(
                        ChartManager.createEntry(
                            x.toFloat() + .5f,
                            1f
                        )
                    )
                }
            }
            } catch (ex: Exception) {
                // swallow exception
            }
        }
    }

    /**
     * Builds the shared day axis used by the temperature, weight and symptom charts. It spans one
     * year before the earliest date to one year after the latest one, taken from the first and
     * last elements, so both lists must be sorted.
     */
    private fun buildChartMap(periods: List<Period>, dailyEntries: List<DailyEntry>): HashMap<Date, Int> {
        // create map of <Date, x value>
        val graphEntryMap = HashMap<Date, Int>()
        // set up min and max date comparison values
        var minDate = Date()
        var maxDate = Date()
        // A parse failure, or both lists being empty, throws here and is caught. Both bounds then
        // keep their "now" defaults, so the map covers the two years around now.
        try {
            // With both lists present, the earlier of the first period start and the first entry
            // date is used.
            minDate = if (periods.isEmpty() && dailyEntries.isNotEmpty()) {
                SLUtils.dateKeyFormat.parse(dailyEntries[0].dateKey)
            } else if (dailyEntries.isEmpty() && periods.isNotEmpty()) {
                SLUtils.dateKeyFormat.parse(periods[0].startDateKey)
            } else {
                val periodMinDatePeriod = SLUtils.dateKeyFormat.parse(
                    periods[0].startDateKey
                )
                val symptomMinDate = SLUtils.dateKeyFormat.parse(
                    dailyEntries[0].dateKey
                )
                minDate(periodMinDatePeriod, symptomMinDate)
            }
            maxDate =
                if (periods.isEmpty() && dailyEntries.isNotEmpty()) {
                    SLUtils.dateKeyFormat.parse(
                        dailyEntries[dailyEntries.size - 1].dateKey
                    )
                } else if (dailyEntries.isEmpty() && periods.isNotEmpty()) {
                    SLUtils.dateKeyFormat.parse(
                        periods[periods.size - 1].startDateKey
                    )
                } else {
                    val periodMaxDatePeriod = SLUtils.dateKeyFormat.parse(
                        periods[periods.size - 1].endDateKey
                    )
                    val symptomMaxDate = SLUtils.dateKeyFormat.parse(
                        dailyEntries[dailyEntries.size - 1].dateKey
                    )
                    maxDate(periodMaxDatePeriod, symptomMaxDate)
                }
        } catch (ex: Exception) {
        }

        // One shared calendar steps both the year padding and the daily walk.
        val calendar = GregorianCalendar()
        // pad the range by one year on each side
        var tempDate = SLUtils.addYearsToDate(calendar, minDate, -1)
        val incDate: Date = SLUtils.addYearsToDate(calendar, maxDate, 1)
        var graphCounter = 0
        // The end is exclusive. For example, a 2-day data span plus one year on each side gives
        // roughly 732 keys, numbered 0, 1, 2… in date order.
        while (tempDate < incDate) {
            graphEntryMap[tempDate] = graphCounter
            tempDate = SLUtils.addDaysToDate(calendar, tempDate, 1)
            graphCounter++
        }
        return graphEntryMap
    }

    /**
     * On equal dates the second argument is returned; as the values are equal, the result is the
     * same either way.
     */
    private fun minDate(date1: Date, date2: Date): Date {
        return if (date1 >= date2) date2 else date1
    }

    private fun maxDate(date1: Date, date2: Date): Date {
        return if (date1 < date2) date2 else date1
    }

    fun notifyPresenterBuildPeriodBars(periods: List<Period>, periodBarEntryList: List<ChartBarEntry>) {
        for (period in periods) {

        }
    }
    /**
     * For each period day found in chartMap, adds a dot at y = 85 labelled "d1", "d2"… and, from
     * the second mapped day on, a bar of height 170 centred half a slot left of it.
     */
    private fun buildPeriodBarsAndPoints(periods: List<Period>, periodBarList: ArrayList<ChartBarEntry>, periodChartEntry: ArrayList<ChartDotEntry>, chartMap: HashMap<Date, Int>) {
        val calendar = GregorianCalendar()
        for(period in periods) {
            val startDate = SLUtils.dateKeyFormat.parse(period.startDateKey)
            val endDate = SLUtils.dateKeyFormat.parse(period.endDateKey)
            var date = startDate
            var counter = 0
            while(date <= endDate) {
                // Days missing from the map are logged and skipped without raising the day
                // counter, so labels count only drawn days.
                val x = chartMap[date]
                if(x != null) {
                    val graphEntry = ChartManager.createEntry(
                        x.toFloat(),
                        85f
                    )
                    // The label number follows counter, which counts only mapped days of this
                    // period.
                    graphEntry.setData(String.format("d%s", (counter + 1).toString()))
                    periodChartEntry.add(graphEntry)
                    // The first day has no bar, so a 5-day period gives 5 dots and 4 bars, each
                    // bar centred on the boundary between two dots.
                    if(counter > 0) {
                        periodBarList.add(ChartManager.createBarEntry(x.toFloat() - .5f, 170f))
                    }
                    date = SLUtils.addDaysToDate(calendar, date, 1)
                    counter++
                } else {
                    Log.e("GRAPH ERROR PERIOD BAR AND POINT", "x is null")
                    date = SLUtils.addDaysToDate(calendar, date, 1)
                }
            }
        }
    }

    /**
     * One bar per period at x = its bar index, with a height equal to the cycle length in days. It
     * returns the tallest bar, or 0 when none are made.
     */
    private fun buildCycleBars(periods: List<Period>, cycleBarEntryList: ArrayList<ChartBarEntry>): Int {
        var maxValue = 0
        var counter = 0
        var cycle: Int
        for (period in periods) {
            if (period.cycle.toInt() > 0) {
                cycle = period.cycle.toInt()
                maxValue = Math.max(cycle, maxValue)
            } else {
                // Unknown cycle: the length is the exclusive day count up to the next period's
                // start, as worked out by SLUtils.
                if (counter < periods.size - 1) {
                    // unknown cycle
                    val periodStartDate = SLUtils.dateKeyFormat.parse(period.startDateKey)
                    val nextPeriod = periods[counter + 1]
                    val nextPeriodStartDate = SLUtils.dateKeyFormat.parse(nextPeriod.startDateKey)
                    cycle = SLUtils.getNumDaysBetweenTwoDatesExclusive(nextPeriodStartDate, periodStartDate).toInt()
                    maxValue = Math.max(maxValue, cycle)
                } else {
                    // A last period with unknown cycle has no next start to measure against, so it
                    // is skipped and no bar index is used for it.
                    continue
                }
            }
            // counter only advances when a bar is added, so bar x values stay contiguous.
            cycleBarEntryList.add(ChartManager.createBarEntry(counter.toFloat(), cycle.toFloat()))
            counter++
        }
        return maxValue
    }

    /**
     * One bar per period at x = its index. Its height is the stored duration when it is positive,
     * otherwise the day span from start to end as SLUtils computes it.
     */
    private fun buildDurationEntries(periods: List<Period>, durationBarEntryList: ArrayList<ChartBarEntry>): Int {
        var maxValue = 0
        var counter = 0
        var length: Int
        for (period in periods) {
            if (period.duration.toInt() > 0) {
                length = period.duration.toInt()
                maxValue = Math.max(maxValue, length)
            } else {
                // unknown duration
                val periodStartDate = SLUtils.dateKeyFormat.parse(period.startDateKey)
                val periodEndDate = SLUtils.dateKeyFormat.parse(period.endDateKey)
                length = SLUtils.getNumDaysBetweenTwoDatesInclusive(periodEndDate, periodStartDate).toInt()
                maxValue = Math.max(maxValue, length)
            }
            durationBarEntryList.add(ChartManager.createBarEntry(counter.toFloat(), length.toFloat()))
            counter++
        }
        return maxValue
    }

    /**
     * Counts how often each mood id appears in the entries and makes one bar per mood that appears
     * at least once. Each bar's height is its count as a percentage of totalDays. The moods list
     * is changed in place.
     */
    private fun buildMoodsEntries(dailyEntries: List<DailyEntry>, moods: ArrayList<Mood>, moodsCountMap: HashMap<String, Int>, totalDays: Int): ArrayList<ChartBarEntry> {
        var count: Int? = null
        val barEntries = ArrayList<ChartBarEntry>(moods.size)

        for(mood in moods) {
            // Every known mood starts at 0, so moods never logged can be found and removed below.
            moodsCountMap[mood._id] = 0
        }
        // build map of mood frequencies
        for(entry in dailyEntries) {
            // An entry listing the same mood twice counts it twice; ids not in the moods list are
            // still counted but never get a bar.
            for(moodId in entry.dailyEntryMoods) {
                count = moodsCountMap[moodId]
                if(count == null) {
                    count = 0
                }
                moodsCountMap[moodId] = count + 1
            }
        }

        // Only the moods list is changed inside this loop, never moodsCountMap, so removing while
        // iterating the map's keys is fine.
        for(moodId in moodsCountMap.keys) {
            if(moodsCountMap[moodId] == 0) {
                // find moodID in moods and remove it
                var moodToRemove: Mood? = null
                for(mood in moods) {
                    if(moodId == mood._id) {
                        moodToRemove = mood
                        break
                    }
                }
                if(moodToRemove != null) moods.remove(moodToRemove)
            }
        }


        // Bar x values are 0, 1, 2… in the order of the surviving moods.
        var counter = 0
        for(mood in moods) {
            count = moodsCountMap[mood._id]
            if(count == null) {
                count = 0
            }
            // For example, 3 occurrences over 8 days gives 3 * 100 / 8 = 37.5.
            val percentage = count * 100f / totalDays
            val entry = ChartManager.createBarEntry(counter++.toFloat(), percentage)
            // The label shows the percentage with one decimal and the raw count, e.g. "37.5% (3)".
            val barString = String.format("%.1f%% (%d)", percentage, count)
            entry.setDisplayString(barString)
            barEntries.add(entry)
        }
        return barEntries
    }

    /**
     * Opens the start-date picker on the current start date, or on today when none is set.
     * Calendar.MONTH is zero-based, as the picker expects.
     */
    fun notifyPresenterStartDateClicked() {
        val calendar = GregorianCalendar()
        val startDate = activity.notifyViewGetMoodsStartDate()
        if(startDate != null) {
            calendar.time = startDate
        } else {
            calendar.time = Date()
        }
        activity.notifyViewShowDatePickerForStartDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
    }

    /**
     * Keeps the current time of day and sets only year, month and day, then updates the activity's
     * end date. This method does not reload the chart.
     */
    fun notifyPresenterEndDatePicked(year: Int, month: Int, dayOfMonth: Int) {
        val calendar = GregorianCalendar()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
        // endDate date changed
        activity.notifyViewUpdateMoodsEndDate(SLUtils.singleMonthDateFormat.format(calendar.time), calendar.time)
    }

    /**
     * Builds the week rows of the calendar picker from SLUtils' range and centre date,
     * highlighting past and running periods. It then gives the activity the list and the row to
     * scroll to.
     */
    fun notifyPresenterCalendarDataRequest() {
        // get start and end of calendar range
        val calendarRangeGeneratedFromCurrentDate = SLUtils.generateStartAndEndDateForCalendar()

        // get center of the calendar
        val calendarCenterDate =
            SLUtils.generateCalendarCenterDate("")

        // returns pair of <weekList, indexForCurrentWeek>
        val calendarWeekListsAndCurrentWeekIndex: Pair<List<CalendarModelWeek>, Int> =
            generateCalendarMonthWeekListInclusiveAndCurrentWeekPosition(
                calendarRangeGeneratedFromCurrentDate.first,
                calendarRangeGeneratedFromCurrentDate.second,
                calendarCenterDate,
                getSortedPastPeriods()
            )

        // The second value is the row index worked out in
        // generateCalendarMonthWeekListInclusiveAndCurrentWeekPosition, two rows before the week
        // holding the centre date.
        val calendarWeekList: List<CalendarModelWeek> = calendarWeekListsAndCurrentWeekIndex.first
        val positionToSetRecyclerViewTo: Int = calendarWeekListsAndCurrentWeekIndex.second

        activity.notifyViewOfCalendarAdapterListUpdate(calendarWeekList)
        activity.notifyViewOfPositionChangeInCalendarRecycler(positionToSetRecyclerViewTo)
    }

    /**
     * Calendar list height in pixels. The usable screen height (screen minus status bar minus
     * action bar) is multiplied by the sum of two fractional guide dimensions.
     */
    fun getCalendarMonthRecyclerViewHeight(): Int {
        val height = activity.resources.displayMetrics.heightPixels
        val tv = TypedValue()
        activity.resources.getValue(R.dimen.bottomGuideLineMonthCalendarDialog, tv, true)
        val bGuide = tv.float
        activity.resources.getValue(R.dimen.topGuideLineMonthCalendarDialog, tv, true)
        val tGuide = tv.float
        // The two dimension resources are read as floats, so their sum is a fraction of the usable
        // height. For example, 0.3 + 0.4 on 1800 usable pixels gives 1260.
        val percentHeight =
            (tGuide + bGuide)
        var statusBarHeight = SLViewUtils.retrieveStatusBarHeight(activity as AppCompatActivity)
        val typedValue = TypedValue()
        activity.theme.resolveAttribute(
            android.R.attr.actionBarSize,
            typedValue,
            true
        )
        val actionBarHeight =
            activity.resources.getDimensionPixelSize(typedValue.resourceId)
        // Both bars are subtracted before scaling, so the fraction applies only to the space left
        // below them.
        val totalHeightMinusUseless = height - (statusBarHeight + actionBarHeight)
        return (totalHeightMinusUseless * percentHeight).toInt()
    }

    /**
     * Makes seven-day rows starting at the midnight of start, continuing while the week's first
     * day is before end. Each day is tagged as today, yesterday, month start (label) or day 15
     * (row label), and coloured for the moods range or a period. It returns the rows and a row
     * index near dateForStartPosition.
     */
    fun generateCalendarMonthWeekListInclusiveAndCurrentWeekPosition(
        start: Date,
        end: Date,
        dateForStartPosition: Date,
        periods: List<Period>
    ): Pair<List<CalendarModelWeek>, Int> {
        // A week row is added only after all seven days are filled, so the whole range is covered
        // in whole weeks.
        val calendarData = ArrayList<CalendarModelWeek>()
        val currDate = SLUtils.midnight(Date())
        val dateForStartPositionLock = SLUtils.midnight(dateForStartPosition)
        val calendarStart = SLUtils.midnight(
            start
        )
        val calendarEnd = SLUtils.midnight(
            end
        )
        val cal = getCalendarInstance(calendarStart)

        // period window currently used for highlighting
        var periodStartDatePivot: Date? = null
        var periodEndDatePivot: Date? = null
        // periodIndex points at the next period to load as the pivot; the pivot starts as the
        // first period's window.
        var periodIndex = -1
        if (periods.size > 0) {
            val firstPeriod = periods[0]
            periodStartDatePivot = SLUtils.dateKeyFormat.parse(firstPeriod.startDateKey)
            periodEndDatePivot = SLUtils.dateKeyFormat.parse(firstPeriod.endDateKey)
            periodIndex = 0
        }
        var startPeriodWeekList: Date?
        var endPeriodWeekList: Date?
        // get start and end date from moods fragment
        val startDateToCompare = activity.notifyViewGetMoodsStartDate() ?: Date()
        // Missing moods bounds default to now, so with no selection set no day falls strictly
        // between them.
        val endDateToCompare = activity.notifyViewGetMoodsEndDate() ?: Date()
        var firstWeekIndex = 0
        // Only the loop start is checked against calendarEnd, so the last row can run up to six
        // days past it.
        while (cal.time < calendarEnd) {
            val week = CalendarModelWeek()
            // Always seven days, whatever weekday start falls on.
            for (row in 0..6) {
                val day = CalendarModelDay()
                day.date = cal.time
                val j = getDay(cal)
                day.dayString = j.toString()
                // Both sides are midnight-normalised Dates, so this matches only the day that is
                // today.
                if (day.date == currDate) {
                    day.isToday = true
                    week.containsToday = true
                }
                if (SLUtils.isYesterday(day.date)) {
                    day.isYesterday = true
                }
                // if first day of month we need to add the string so it will be added in the correct view
                if (j == 1) {
                    day.monthString = SLUtils.monthFormat.format(day.date)
                }
                // if middle of month we need to add month and year string
                if (j == 15) {
                    week.monthRowString =
                        SLUtils.fullMonthYearFormat.format(day.date)
                }

                // find the week the start position date is in
                if (firstWeekIndex == 0 && cal.time == dateForStartPositionLock) {
                    // calendarData.size is the index this week will get, so size - 2 points two
                    // rows earlier. A centre date in the sixth row (size 5) gives index 3.
                    firstWeekIndex = calendarData.size - 2
                }

                // check if in moods fragment range
                if (day.date < endDateToCompare && day.date > startDateToCompare) {
                    // The moods range highlight takes priority over period colouring; its bounds
                    // are excluded, as both comparisons are strict.
                    day.highlightColor = AppConstants.CalendarHighlightColors.selected
                } else if (periodStartDatePivot != null && periodEndDatePivot != null) {
                    // period logic
                    startPeriodWeekList = periodStartDatePivot
                    endPeriodWeekList = periodEndDatePivot
                    // Days inside the pivot window, bounds included, get the period colour.
                    if (day.date >= startPeriodWeekList && day.date <= endPeriodWeekList) {
                        day.highlightColor = AppConstants.CalendarHighlightColors.period
                        // if pivot is lower than current date and more periods are available switch pivot to next window
                    } else if (periodIndex < periods.size && day.date > endPeriodWeekList) {
                        // A day past the pivot window moves the pivot to the next period in the
                        // list. Only one move happens per day and that day gets no colour, so
                        // periods must be sorted by start.
                        val period = periods[periodIndex]
                        periodStartDatePivot = SLUtils.dateKeyFormat.parse(period.startDateKey)
                        periodEndDatePivot = SLUtils.dateKeyFormat.parse(period.endDateKey)
                        periodIndex++
                    }
                }
                week.calendarModelDayList.add(day)
                cal.add(Calendar.DATE, 1)
            }
            calendarData.add(week)
        }
        return Pair(calendarData, firstWeekIndex)
    }

    /**
     * Handles a day tapped in the calendar picker. isStart on the moods fragment decides whether
     * the tap replaces the start or the end date. The new pair is checked before anything changes.
     */
    fun notifyCalendarItemClicked(selectedModel: CalendarModelDay) {
        val fragment = activity.getMoodsFragment()
        fragment?.let {
            // Only one end is replaced; the other keeps the fragment's current value for the
            // check.
            val potentialStartDate = if(it.isStart) selectedModel.date else it.getStartDate()
            val potentialEndDate = if(!it.isStart) selectedModel.date else it.getEndDate()
            // check validity
            val valid = isCalendarSelectionValid(potentialStartDate, potentialEndDate)
            // On success, the date is saved, the picker closes and the chart reloads. On failure,
            // nothing changes and the matching error shows.
            if(valid) {
                // update fragment
                if(it.isStart) {
                    it.activity.notifyViewUpdateMoodsStartDate(SLUtils.singleMonthDateFormat.format(selectedModel.date), selectedModel.date)
                } else {
                    it.activity.notifyViewUpdateMoodsEndDate(SLUtils.singleMonthDateFormat.format(selectedModel.date), selectedModel.date)
                }
                // The picker is removed before the reload, which reads the dates back from the
                // fragment.
                it.notifyViewRemoveCalendarFragment()

                // Dates are read back from the fragment, so the chart uses whatever it stored from
                // the update above.
                notifyPresenterLoadMoodsFragmentChartData(it.getStartDate(), it.getEndDate())

            } else {
                if(it.isStart) {
                    it.activity.notifyViewShowStartDateError()
                } else {
                    it.activity.notifyViewShowEndDateError()
                }
            }
        }
    }

    /**
     * Valid only when the start is strictly before the end, so picking the same day for both is
     * refused.
     */
    private fun isCalendarSelectionValid(startDate: Date, endDate:Date): Boolean{

        return startDate < endDate
    }

    /**
     * The month label shows only while the calendar is being dragged. The displayingMonthRow flag
     * makes each show or hide fire once per state change, not on every scroll callback.
     */
    fun notifyPresenterOfPeriodCalendarScrollStateIdle() {
        if(activity.displayingMonthRow) {
            activity.displayingMonthRow = false
            activity.notifyViewOfHideMonthRowText()
        }
    }

    /**
     * Counterpart of the idle handler: shows the month row text once when dragging begins.
     */
    fun notifyPresenterOfPeriodCalendarScrollStateDragging() {
        if(!activity.displayingMonthRow) {
            activity.displayingMonthRow = true
            activity.notifyViewOfDisplayMonthRowText()
        }
    }
}
