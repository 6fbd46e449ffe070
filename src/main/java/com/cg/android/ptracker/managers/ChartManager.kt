/*
 * Builds and fills MPAndroidChart charts for fertility, cycle length bars, temperature, moods and
 * symptoms, keeping no state between calls. Each inflate method creates a chart, applies the
 * shared baseline from setupDefaultChartBehavior and then sets axis ranges and label formatters.
 * The set methods are meant to run afterwards on the same chart. The combined-chart setters reuse
 * the chart's existing CombinedData, so bar, line and scatter layers can be added in any order,
 * and each call replaces only its own layer. Some setters read axis limits that were fixed at
 * inflate time, so the inflate call has to come first.
 */
package com.cg.android.ptracker.managers

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.cg.android.ptracker.R
import com.cg.android.ptracker.model.Mood
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model2.ChartBarEntry
import com.cg.android.ptracker.model2.ChartDotEntry
import com.cg.android.ptracker.model2.ChartLimitLine
import com.cg.android.ptracker.utils.SLUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.ViewPortHandler
import java.util.Date

/**
 * Stateless singleton: every method works only on the chart and lists passed in.
 */
object ChartManager {
    /**
     * Baseline shared by every inflate method. It must run before the chart-specific axis
     * settings, because callers override some of these values afterwards (for example, the
     * fertility chart turns the left grid lines back off).
     */
    private fun setupDefaultChartBehavior(chart: BarLineChartBase<*>) {
        // Desc
        val desc = chart.description
        // An empty text hides the library's default description label in the chart corner.
        desc.text = ""

        // Grid
        chart.setGridBackgroundColor(Color.WHITE)
        chart.setDrawGridBackground(false)

        // Touch
        chart.setTouchEnabled(true)
        chart.isDragEnabled = true

        // Zoom
        chart.setScaleXEnabled(false)
        chart.setScaleYEnabled(false)
        chart.setPinchZoom(false)
        chart.isAutoScaleMinMaxEnabled = true

        // Legend
        val legend = chart.legend
        legend.isEnabled = false

        // Border
        chart.setDrawBorders(true)
        chart.setBorderWidth(0.5f)

        // Axis Right
        val rightAxis = chart.axisRight
        rightAxis.isEnabled = false

        // Axis X
        val xAxisArray = chart.xAxis
        xAxisArray.setDrawGridLines(true)
        xAxisArray.isGranularityEnabled = true
        // A step of one keeps x labels on whole numbers, which the index-based label formatters
        // below rely on.
        xAxisArray.setGranularity(1f)
        // getDimension returns the dimension already converted to pixels.
        xAxisArray.axisLineWidth = chart.context.resources.getDimension(R.dimen.line_axis_width)
        chart.setPinchZoom(false)
        xAxisArray.position = XAxis.XAxisPosition.BOTTOM
        
        // Axis Y
        val yAxisArray = chart.axisLeft
        yAxisArray.setDrawGridLines(true)
        yAxisArray.setDrawLabels(true)
        yAxisArray.isGranularityEnabled = true
        yAxisArray.axisLineWidth = chart.context.resources.getDimension(R.dimen.line_axis_width)
    }

    // Fertility

    fun inflateFertilityChart(context: Context, xAxisValueMap: HashMap<Float, Int>, dayCount: Int, minY: Float, maxY: Float): CombinedChart {
        // The fertility chart uses bars, a temperature line and scatter dots on shared x
        // positions; setScatterData, setFertilityData and setTemperatureLineData fill it later.
        val chart = CombinedChart(context)
        setupDefaultChartBehavior(chart)
        chart.setDrawBarShadow(false)
        // Bars are drawn first so the full-height fertile and ovulation bands sit behind the
        // temperature line and the dots.
        chart.drawOrder = arrayOf(CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER)
        val xAxisArray = chart.xAxis
        xAxisArray.setSpaceMax(1f)
        xAxisArray.setSpaceMin(1f)
        xAxisArray.setLabelCount(28)
        // A map miss returns null, and null.toString() gives the text "null", which is the case
        // tested here. For example, if 3f maps to 15 the label is "15", while an unmapped 4f shows
        // "4.0".
        xAxisArray.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase): String {
                val lineNr = xAxisValueMap[value].toString()
                return if (lineNr == "null") {
                    value.toString()
                } else lineNr
            }
        }
        // The axis runs from one slot before day index 0 to the last day index. For dayCount 28
        // that is -1 to 27.
        xAxisArray.axisMinimum = -1f
        xAxisArray.axisMaximum = (dayCount - 1).toFloat()
        val yAxisArray = chart.axisLeft
        yAxisArray.setDrawGridLines(false)
        yAxisArray.granularity = 0.1f
        // The axis gets 5 units of padding on each side, and the lower bound is clamped at zero.
        // For minY 36 and maxY 37.5 the range is 31 to 42.5; for minY 3 the minimum becomes 0.
        yAxisArray.axisMaximum = maxY + 5f
        yAxisArray.axisMinimum = Math.max(0f, minY - 5f)
        yAxisArray.setDrawLimitLinesBehindData(true)
        return chart
    }

    /**
     * Reads chart.axisLeft.axisMinimum, so it has to run after inflateFertilityChart. Every dot's
     * y is overwritten to that minimum plus one, so the dots form a row just above the bottom of
     * the chart whatever y the caller gave them.
     */
    fun setScatterData(context: Context, chart: CombinedChart, periodDotEntry: ArrayList<ChartDotEntry>,
                       dryDotEntry: ArrayList<ChartDotEntry>, eggWhiteDotEntry: ArrayList<ChartDotEntry>, stickyDotEntry: ArrayList<ChartDotEntry>) {

        // Period Dots
        val periodEntries = dotEntryToEntryList(periodDotEntry, chart.axisLeft.axisMinimum)
        val periodDataSet = ScatterDataSet(periodEntries, "period")
        setupScatterDataSet(context, periodDataSet, R.color.period_bubble_fertility)

        // Dry Dots
        val dryEntries = dotEntryToEntryList(dryDotEntry,chart.axisLeft.axisMinimum)
        val dryDataSet = ScatterDataSet(dryEntries, "dry")
        setupScatterDataSet(context, dryDataSet, R.color.cervical_fluid_dry_fertility)

        // Sticky/Creamy Dots
        val stickyEntries = dotEntryToEntryList(stickyDotEntry,chart.axisLeft.axisMinimum)
        val stickyDataSet = ScatterDataSet(stickyEntries, "sticky")
        setupScatterDataSet(context, stickyDataSet, R.color.cervical_fluid_sticky_fertility)

        // Egg White Dots
        val eggWhiteEntries = dotEntryToEntryList(eggWhiteDotEntry,chart.axisLeft.axisMinimum)
        val eggWhiteDataSet = ScatterDataSet(eggWhiteEntries, "eggwhite")
        setupScatterDataSet(context, eggWhiteDataSet, R.color.cervical_fluid_egg_white_fertility)


        // Only non-empty sets are kept, in the order dry, sticky, egg white, period. An empty
        // ScatterData is still installed when all four are empty, which replaces any earlier dots.
        val dataSets = ArrayList<ScatterDataSet>(4)
        if (dryDataSet.entryCount > 0) {
            dataSets.add(dryDataSet)
        }
        if (stickyDataSet.entryCount > 0) {
            dataSets.add(stickyDataSet)
        }
        if (eggWhiteDataSet.entryCount > 0) {
            dataSets.add(eggWhiteDataSet)
        }
        if (periodDataSet.entryCount > 0) {
            dataSets.add(periodDataSet)
        }

        // Reusing the existing CombinedData keeps bar and line data that other setters already
        // attached; setData with ScatterData swaps out only the scatter layer.
        var combinedChartData = chart.data
        if (combinedChartData == null) {
            combinedChartData = CombinedData()
        }
        combinedChartData.setData(ScatterData(dataSets))
        chart.data = combinedChartData

    }

    /**
     * Values are never drawn, so the white value text colour has no visible effect here.
     */
    private fun setupScatterDataSet(context: Context, dataSet: ScatterDataSet, colorId: Int) {
        dataSet.color = ContextCompat.getColor(context, colorId)
        dataSet.valueTextColor = Color.WHITE
        dataSet.setDrawValues(false)
        dataSet.isHighlightEnabled = false
        dataSet.scatterShapeSize = 25f
        dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE)
    }

    /**
     * Bars come out full height because each entry's y is set to the left axis maximum fixed at
     * inflate time. For maxY 37.5 the bars reach 42.5.
     */
    fun setFertilityData(context: Context, chart: CombinedChart, fertileEntries: ArrayList<ChartBarEntry>, ovulationFertilities: ArrayList<ChartBarEntry>) {

        // onEach changes the caller's BarEntry objects in place and returns the same list.
        val fertileEntry = chartBarToBarEntryList(fertileEntries).onEach { it.y = chart.axisLeft.axisMaximum }
        val fertileData = BarDataSet(fertileEntry, "Fertile Days")

        fertileData.setDrawValues(false)
        fertileData.color = ContextCompat.getColor(context, R.color.fertile_blue_transparent)
        fertileData.valueTextColor = Color.rgb(60, 220, 78)
        fertileData.valueTextSize = 10f
        fertileData.axisDependency = YAxis.AxisDependency.LEFT
        fertileData.isHighlightEnabled = false


        val ovulationEntry = chartBarToBarEntryList(ovulationFertilities).onEach { it.y = chart.axisLeft.axisMaximum }
        val ovulationData = BarDataSet(ovulationEntry, "Ovulation Days")

        ovulationData.setDrawValues(false)
        ovulationData.color = ContextCompat.getColor(context, R.color.ovulation_yellow_transparent)
        ovulationData.valueTextColor = Color.rgb(60, 220, 78)
        ovulationData.valueTextSize = 10f
        ovulationData.axisDependency = YAxis.AxisDependency.LEFT
        ovulationData.isHighlightEnabled = false

        var combinedChartData = chart.data
        if (combinedChartData == null) {
            combinedChartData = CombinedData()
        }

        // Empty sets are left out; the BarData is still replaced even when both are empty.
        val barData = ArrayList<IBarDataSet>(2)

        if (fertileData.entryCount > 0) {
            barData.add(fertileData)
        }
        if (ovulationData.entryCount > 0) {
            barData.add(ovulationData)
        }
        combinedChartData.setData(BarData(barData)
                .apply {
                    // A width of 1.1 against an x step of 1 makes neighbouring day bars overlap
                    // slightly, so consecutive fertile days read as one continuous band.
                    barWidth = 1.1f
                })

        chart.data = combinedChartData
        // This has to come after the data is assigned. It limits the view to at most 28 x units,
        // and the rest is reached by dragging.
        chart.setVisibleXRange(0f, 28f)
    }

    /**
     * Lines are appended to the x axis on each call, so calling this twice with the same list
     * draws duplicates.
     */
    fun setLimitLineData(chart: CombinedChart, limitLineList: ArrayList<ChartLimitLine>) {
        for (chartLimitLine: ChartLimitLine in limitLineList) {
            chart.xAxis.addLimitLine(chartLimitLine.limitLine)
        }
    }

    /**
     * Uses the line colour for the circle holes as well.
     */
    fun setTemperatureLineData(chart: CombinedChart, entries: ArrayList<ChartDotEntry>, colorResId: Int) {
        setTemperatureLineData(chart, entries, colorResId, colorResId)
    }

    /**
     * The circle outline takes the line colour; the hole colour is set twice and the later call
     * with fillColor wins.
     */
    fun setTemperatureLineData(chart: CombinedChart, entries: ArrayList<ChartDotEntry>, colorResId: Int, fillColor: Int) {
        val lineEntry = lineEntryToEntryList(entries)
        val lineData = LineDataSet(lineEntry, "tempF")
        lineData.color = ContextCompat.getColor(chart.context, colorResId)
        lineData.lineWidth = 2.5f
        lineData.setCircleColor(lineData.color)
        lineData.setCircleColorHole(lineData.color)
        lineData.circleRadius = 5f
        lineData.setCircleColorHole(ContextCompat.getColor(chart.context, fillColor))
        lineData.setDrawCircleHole(true)
        lineData.mode = LineDataSet.Mode.LINEAR
        lineData.setDrawValues(false)
        lineData.valueTextSize = 10f
        lineData.valueTextColor = Color.rgb(240, 238, 70)
        lineData.axisDependency = YAxis.AxisDependency.LEFT
        lineData.isHighlightEnabled = false

        // An empty list leaves any line data already on the chart untouched instead of clearing
        // it.
        if (lineData.entryCount > 0) {
            var combinedChartData = chart.data
            if (combinedChartData == null) {
                combinedChartData = CombinedData()
            }
            combinedChartData.setData(LineData(lineData))
            chart.data = combinedChartData
        }
    }

    /**
     * The cast needs chart.data to be non-null, so at least one setter must have run first.
     * clearValues empties the datasets of every layer but keeps the CombinedData object.
     */
    fun clearChart(chart: CombinedChart) {
        (chart.data as CombinedData).clearValues()
    }


    /**
     * These factories wrap library entry types in ChartDotEntry, ChartLimitLine and ChartBarEntry
     * for callers outside this object.
     */
    fun createEntry(x: Float, y: Float): ChartDotEntry {
        return ChartDotEntry(Entry(x, y))
    }

    fun createLimitLine(limit: Float, label: String): ChartLimitLine {
        return ChartLimitLine(LimitLine(limit, label))
    }

    fun createBarEntry(x: Float, y: Float): ChartBarEntry {
        return ChartBarEntry(BarEntry(x, y))
    }

    /**
     * The input y is ignored: each wrapped Entry is changed in place to minY + 1 and the same
     * objects are returned. With an axis minimum of 31, every dot lands at y 32.
     */
    fun dotEntryToEntryList(list: List<ChartDotEntry>, minY: Float): List<Entry> {
        val entryList = ArrayList<Entry>(list.size)
        for (chartEntry in list) {
            val entry = chartEntry.entry
            entry.y = minY + 1
            entryList.add(entry)
        }
        return entryList
    }

    /**
     * Unlike dotEntryToEntryList, this keeps each entry's own y, which is the temperature plotted
     * by the line.
     */
    fun lineEntryToEntryList(list: List<ChartDotEntry>): List<Entry> {
        val entryList = ArrayList<Entry>(list.size)
        for (chartEntry in list) {
            entryList.add(chartEntry.entry)
        }
        return entryList
    }

    fun chartBarToBarEntryList(list: List<ChartBarEntry>): List<BarEntry> {
        val barEntryList = ArrayList<BarEntry>(list.size)
        for (chartBarEntry in list) {
            barEntryList.add(chartBarEntry.barEntry)
        }
        return barEntryList
    }

    // Simple bar chart

    fun inflateSimpleBarChart(context: Context, maxX: Float, maxY: Float, periods: List<Period>): BarChart {
        // Bar chart with one bar per period; the x value is an index into periods.
        val chart = BarChart(context)
        chart.setDrawBarShadow(false)
        setupDefaultChartBehavior(chart)

        val xAxisArray = chart.xAxis
        xAxisArray.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase): String {
                // Values outside 0 until periods.size, such as the -1 padding slot, get a blank
                // label. Otherwise the period's startDateKey is parsed with dateKeyFormat and
                // shown with singleMonthDateFormat.
                return if (value.toInt() in 0 until periods.size) SLUtils.singleMonthDateFormat.format(SLUtils.dateKeyFormat.parse(periods[value.toInt()].startDateKey)) else ""
            }
        }
        // Starting at -1 leaves an empty slot before the first bar at index 0.
        xAxisArray.axisMinimum = -1f
        xAxisArray.axisMaximum = maxX

        val yAxisArray = chart.axisLeft
        yAxisArray.granularity = 1.0f
        // Adds 20% headroom above the tallest bar so value labels fit. For maxY 10 the top is 12.
        yAxisArray.axisMaximum = maxY + maxY * 0.2f
        yAxisArray.axisMinimum = 0f
        yAxisArray.setDrawLimitLinesBehindData(true)
        return chart
    }

    fun setSimpleBarChartData(context: Context, chart: BarChart, periodBarData: ArrayList<ChartBarEntry>) {
        val barEntry = chartBarToBarEntryList(periodBarData)
        val barDataSet = BarDataSet(barEntry, "SimpleBarData").apply {
            setDrawValues(true)
            color = ContextCompat.getColor(context, R.color.blue_circle)
            valueTextSize = 10f
            axisDependency = YAxis.AxisDependency.LEFT
            isHighlightEnabled = false
        }

        val barData = BarData(barDataSet)
        barData.setDrawValues(true)
        barData.setValueFormatter(object : IValueFormatter {
            override fun getFormattedValue(value: Float, entry: Entry, dataSetIndex: Int, viewPortHandler: ViewPortHandler): String {
                // Zero and negative values print nothing; positive values are rounded to whole
                // numbers, so 28.4 shows as "28".
                return if (value > 0) String.format("%.0f", value) else ""
            }
        })
        barData.setValueTextSize(10f)

        chart.data = barData
        // Shows up to three slots beyond the data, capped at 8. For 2 periods the visible maximum
        // is 5 units; for 10 periods it is 8.
        chart.setVisibleXRange(-1f, Math.min(8f, periodBarData.size + 3f))
    }


    /**
     * Temperature
     */

    fun inflateTemperatureCombinedChart(context: Context, maxX: Float, minY: Float, maxY: Float, chartMap: HashMap<Date, Int>): CombinedChart {
        // Temperature chart whose x positions are indexes into the sorted dates of chartMap.
        val chart = CombinedChart(context)
        setupDefaultChartBehavior(chart)


        chart.setDrawBarShadow(false)
        chart.drawOrder = arrayOf(CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER)
        val xAxisArray = chart.xAxis
        xAxisArray.setSpaceMax(1f)
        xAxisArray.setSpaceMin(1f)
        xAxisArray.setLabelCount(28)
        // Only the map keys are used. Sorting ascending makes index 0 the earliest date, so the x
        // value i is labelled with the i-th date.
        val dates = chartMap.keys.toTypedArray().sortedArray()
        xAxisArray.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase): String {
                return if (value.toInt() in 0 until dates.size) {
                    SLUtils.singleMonthDateFormat.format(dates[value.toInt()])
                } else {
                    ""
                }
            }

        }
        xAxisArray.axisMinimum = 0f
        xAxisArray.axisMaximum = maxX

        val yAxisArray = chart.axisLeft
        // The y padding matches the fertility chart: 5 units each side, with the lower bound
        // clamped at zero.
        yAxisArray.granularity = 0.1f
        yAxisArray.axisMaximum = maxY + 5f
        yAxisArray.axisMinimum = Math.max(0f, minY - 5f)

        return chart
    }

    /**
     * Uses the minY argument rather than the axis minimum, so the dots sit at minY + 1 as given by
     * the caller. The shape size of 0.1 makes the markers practically invisible, leaving only
     * their text labels.
     */
    fun setTemperaturePeriodScatterData(chart: CombinedChart, nursingDotEntries: ArrayList<ChartDotEntry>, minY: Float) {

        val entryData = dotEntryToEntryList(nursingDotEntries, minY)

        val nursingData = ScatterDataSet(entryData, "nursing").apply {
            valueTextSize = 10f
            valueTextColor = ContextCompat.getColor(chart.context, R.color.period_pink)
            scatterShapeSize = 0.1f
            setDrawValues(true)
            // The label is the entry's data when it is a String, and "error" for any other or
            // missing data.
            valueFormatter = object : IValueFormatter {
                override fun getFormattedValue(value: Float, entry: Entry, dataSetIndex: Int, viewPortHandler: ViewPortHandler): String {
                    return entry.data as? String ?: "error"
                }
            }
        }

        var combinedChartData = chart.data
        if (combinedChartData == null) {
            combinedChartData = CombinedData()
        }
        // Replaces any scatter layer already on the chart, including dots from setScatterData.
        combinedChartData.setData(ScatterData(nursingData))
        chart.data = combinedChartData

    }

    /**
     * Does the same unwrapping as chartBarToBarEntryList.
     */
    fun chartTemperatureBarToBarEntryList(list: List<ChartBarEntry>): List<BarEntry> {
        val barEntryList = ArrayList<BarEntry>(list.size)
        for (chartBarEntry in list) {
            barEntryList.add(chartBarEntry.barEntry)
        }
        return barEntryList
    }

    /**
     * Unlike setFertilityData, bar heights are kept as the caller set them.
     */
    fun setTemperatureBarData(chart: CombinedChart, nursingBarEntry: ArrayList<ChartBarEntry>) {
        val barEntry = chartTemperatureBarToBarEntryList(nursingBarEntry)
        val barData = BarDataSet(barEntry, "temperatureBars").apply {
            setDrawValues(false)
            isHighlightEnabled = false
            color = ContextCompat.getColor(chart.context, R.color.pink_circle)
        }

        var combinedChartData = chart.data
        if (combinedChartData == null) {
            combinedChartData = CombinedData()
        }
        combinedChartData.setData(
                BarData(barData)
                        .apply {
                            // A width of 1.1 makes bars on neighbouring x positions touch with no
                            // gap.
                            barWidth = 1.1f
                        }
        )
        chart.data = combinedChartData
    }

    // Moods

    fun inflateMoodsBarChart(context: Context, moods: List<Mood>): BarChart {
        // One bar per mood, with the x value used as an index into moods.
        val chart = BarChart(context)
        chart.setDrawBarShadow(false)
        setupDefaultChartBehavior(chart)

        val xAxisArray = chart.xAxis
        xAxisArray.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase): String {
                return if (value.toInt() in 0 until moods.size) moods[value.toInt()].moodName else ""
            }
        }
        // Half-unit padding on both ends centres each bar under its label. For 5 moods the axis
        // runs from -0.5 to 4.5.
        xAxisArray.axisMinimum = -0.5f
        xAxisArray.axisMaximum = moods.size - 0.5f

        val yAxisArray = chart.axisLeft
        yAxisArray.granularity = 10f // interval 10
        // The y scale is fixed at 0 to 100 whatever the data holds, so values outside that range
        // are cut off.
        yAxisArray.axisMaximum = 100f
        yAxisArray.axisMinimum = 0f
        yAxisArray.setDrawLimitLinesBehindData(true)
        return chart
    }

    fun setMoodsBarChartData(context: Context, chart: BarChart, moodsBarData: ArrayList<ChartBarEntry>) {
        val barEntry = chartBarToBarEntryList(moodsBarData)
        val barDataSet = BarDataSet(barEntry, "MoodsBarData").apply {
            setDrawValues(true)
            color = ContextCompat.getColor(context, R.color.blue_circle)
            valueTextSize = 10f
            axisDependency = YAxis.AxisDependency.LEFT
            isHighlightEnabled = false
        }

        val barData = BarData(barDataSet)
        barData.setDrawValues(true)
        barData.setValueFormatter(object : IValueFormatter {
            override fun getFormattedValue(value: Float, entry: Entry, dataSetIndex: Int, viewPortHandler: ViewPortHandler): String {
                // The text above each bar comes from the entry's data String, not its numeric
                // height; entries without String data show nothing.
                return entry.data as? String ?: ""
            }
        })
        barData.setValueTextSize(10f)

        chart.data = barData
        // At most 7 moods are visible at once; the rest are reached by dragging.
        chart.setVisibleXRange(0f, 7f)
    }

    fun inflateSymptomCombinedChart(context: Context, maxX: Float, chartMap: HashMap<Date, Int>): CombinedChart {
        // Unlike the other combined charts, this one sets no x spacing or label count, so the
        // library defaults apply.
        val chart = CombinedChart(context)
        chart.setDrawBarShadow(false)
        setupDefaultChartBehavior(chart)
        chart.drawOrder = arrayOf(CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER)

        val xAxisArray = chart.xAxis
        // As in the temperature chart, index i on the x axis is labelled with the i-th earliest
        // key date.
        val dates = chartMap.keys.toTypedArray().sortedArray()
        xAxisArray.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase): String {
                return if (value.toInt() in 0 until dates.size) {
                    SLUtils.singleMonthDateFormat.format(dates[value.toInt()])
                } else {
                    ""
                }
            }

        }
        xAxisArray.axisMinimum = 0f
        xAxisArray.axisMaximum = maxX

        val yAxisArray = chart.axisLeft
        // Symptom intensity levels 0..3
        yAxisArray.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String? {
                // Matching is on exact float values, so only the whole-number ticks that
                // granularity 1 produces get a name; any other value is blank.
                return when (value) {
                    0f -> "None"
                    1f -> "Light"
                    2f -> "Medium"
                    3f -> "Severe"
                    else -> ""
                }
            }

        }
        // chart.axisLeft is the same object as yAxisArray.
        chart.axisLeft.setDrawLabels(true)
        yAxisArray.isEnabled = true
        yAxisArray.setDrawLimitLinesBehindData(true)
        yAxisArray.granularity = 1f
        // The range -0.1 to 3.5 keeps levels 0 and 3 inside the plot with a small margin.
        yAxisArray.axisMaximum = 3.5f
        yAxisArray.axisMinimum = -0.1f

        return chart
    }

}
