/*
 * Shows a scrolling calendar in which each RecyclerView row is one week of up to seven day cells,
 * drawn from calendarModelWeekList. onBindViewHolder hands each row to bindWeekViewHolder, which
 * calls bindWeekDay once per cell; bindWeekDay sets the cell's circle and icons, and
 * processMonthAndDayTextViewBind sets its text and text colours, both according to the day's
 * highlightColor. The listener supplies the row height and whether the month-row overlay is
 * showing, and it receives day clicks if it implements one of the two click sub-interfaces. Each
 * holder also carries fade animator sets for that overlay, and viewHolderMap tracks which holders
 * are currently on screen.
 */
package com.cg.android.ptracker.adapters

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.ptracker.AppConstants.CalendarHighlightColors
import com.cg.android.ptracker.R
import com.cg.android.ptracker.inflate
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarModelWeek
import com.cg.android.ptracker.utils.SLViewUtils

class PeriodCalendarRecyclerAdapter(val context: Context, val listener: PeriodCalendarListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the holders that are attached to the window right now, keyed by their hashCode. It is
     * filled in onViewAttachedToWindow and emptied in onViewDetachedFromWindow, so it never keeps
     * recycled off-screen rows.
     */
    val viewHolderMap = HashMap<Int, RecyclerView.ViewHolder>()
    var defaultDataList: List<CalendarModelWeek> = arrayListOf()
    /**
     * This is the only source for getItemCount, binding and click lookups. It is a plain var with
     * no setter logic, so whoever assigns a new list must also call a notify method for the rows
     * to redraw.
     */
    var calendarModelWeekList: List<CalendarModelWeek> = arrayListOf()

    companion object {
        // These are positions in a week's calendarModelDayList, from 0 to 6. They match the
        // literal indices given to dataModelClickListener in ViewHolderWeek.init, so a cell's
        // click and its binding refer to the same day.
        const val INDEX_CELL_ONE = 0
        const val INDEX_CELL_TWO = 1
        const val INDEX_CELL_THREE = 2
        const val INDEX_CELL_FOUR = 3
        const val INDEX_CELL_FIVE = 4
        const val INDEX_CELL_SIX = 5
        const val INDEX_CELL_SEVEN = 6
    }

    private val grayColorStateList = ContextCompat.getColorStateList(context, R.color.gray3)
    private val darkGrayColorStateList = ContextCompat.getColorStateList(context, R.color.gray2)
    private val blackColorStateList = ContextCompat.getColorStateList(context, R.color.color_black)
    private val whiteColorList = ContextCompat.getColorStateList(context, R.color.white)
    private val highlightedColorList = ContextCompat.getColorStateList(context, R.color.color_monthly_highlight)

    /**
     * Holds the views for one week row: for each of the seven cells, a circle ImageView, month and
     * day labels, a selection outline and a predicted-period icon, plus the month-row text and its
     * overlay.
     */
    inner class ViewHolderWeek(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val weekContainer = itemView.findViewById<ConstraintLayout>(com.cg.android.R.id.weekContainer)

        val layoutOne = itemView.findViewById<ImageView>(com.cg.android.R.id.layoutOne)
        val monthOne = itemView.findViewById<TextView>(com.cg.android.R.id.monthOne)
        val dayOne = itemView.findViewById<TextView>(com.cg.android.R.id.dayOne)
        val blueOutlineOne = itemView.findViewById<View>(com.cg.android.R.id.blueOutlineOne)

        val layoutTwo = itemView.findViewById<ImageView>(com.cg.android.R.id.layoutTwo)
        val monthTwo = itemView.findViewById<TextView>(com.cg.android.R.id.monthTwo)
        val dayTwo = itemView.findViewById<TextView>(com.cg.android.R.id.dayTwo)
        val blueOutlineTwo = itemView.findViewById<View>(com.cg.android.R.id.blueOutlineTwo)

        val layoutThree = itemView.findViewById<ImageView>(com.cg.android.R.id.layoutThree)
        val monthThree = itemView.findViewById<TextView>(com.cg.android.R.id.monthThree)
        val dayThree = itemView.findViewById<TextView>(com.cg.android.R.id.dayThree)
        val blueOutlineThree = itemView.findViewById<View>(com.cg.android.R.id.blueOutlineThree)

        val layoutFour = itemView.findViewById<ImageView>(com.cg.android.R.id.layoutFour)
        val monthFour = itemView.findViewById<TextView>(com.cg.android.R.id.monthFour)
        val dayFour = itemView.findViewById<TextView>(com.cg.android.R.id.dayFour)
        val blueOutlineFour = itemView.findViewById<View>(com.cg.android.R.id.blueOutlineFour)

        val layoutFive = itemView.findViewById<ImageView>(com.cg.android.R.id.layoutFive)
        val monthFive = itemView.findViewById<TextView>(com.cg.android.R.id.monthFive)
        val dayFive = itemView.findViewById<TextView>(com.cg.android.R.id.dayFive)
        val blueOutlineFive = itemView.findViewById<View>(com.cg.android.R.id.blueOutlineFive)

        val layoutSix = itemView.findViewById<ImageView>(com.cg.android.R.id.layoutSix)
        val monthSix = itemView.findViewById<TextView>(com.cg.android.R.id.monthSix)
        val daySix = itemView.findViewById<TextView>(com.cg.android.R.id.daySix)
        val blueOutlineSix = itemView.findViewById<View>(com.cg.android.R.id.blueOutlineSix)

        val layoutSeven = itemView.findViewById<ImageView>(com.cg.android.R.id.layoutSeven)
        val monthSeven = itemView.findViewById<TextView>(com.cg.android.R.id.monthSeven)
        val daySeven = itemView.findViewById<TextView>(com.cg.android.R.id.daySeven)
        val blueOutlineSeven = itemView.findViewById<View>(com.cg.android.R.id.blueOutlineSeven)

        val monthRowTextView = itemView.findViewById<TextView>(com.cg.android.R.id.monthRowTextView)
        val monthItemOverlayImageView = itemView.findViewById<ImageView>(com.cg.android.R.id.monthItemOverlayImageView)

        val predictedPeriodOne = itemView.findViewById<ImageView>(com.cg.android.R.id.predictedOne)
        val predictedPeriodTwo = itemView.findViewById<ImageView>(com.cg.android.R.id.predictedTwo)
        val predictedPeriodThree = itemView.findViewById<ImageView>(com.cg.android.R.id.predictedThree)
        val predictedPeriodFour = itemView.findViewById<ImageView>(com.cg.android.R.id.predictedFour)
        val predictedPeriodFive = itemView.findViewById<ImageView>(com.cg.android.R.id.predictedFive)
        val predictedPeriodSix = itemView.findViewById<ImageView>(com.cg.android.R.id.predictedSix)
        val predictedPeriodSeven = itemView.findViewById<ImageView>(com.cg.android.R.id.predictedSeven)
        val animatorFadeInSet: AnimatorSet
        val animatorFadeOutSet: AnimatorSet

        init {
            // The cast requires weekContainer's layout params to be RecyclerView.LayoutParams, or
            // it throws ClassCastException. The height is asked of the listener once per created
            // holder, not per bind, so a later change in height only reaches rows created after
            // it.
            val params = weekContainer.layoutParams as RecyclerView.LayoutParams
            params.height = listener.notifyListenerOfCalendarItemHeightRequest()
            weekContainer.layoutParams = params

            // Each listener is created once per holder with a fixed cell index. It reads
            // adapterPosition only when the click happens, so a recycled holder always reports the
            // week it currently shows.
            layoutOne.setOnClickListener(dataModelClickListener(this, 0))
            layoutTwo.setOnClickListener(dataModelClickListener(this, 1))
            layoutThree.setOnClickListener(dataModelClickListener(this, 2))
            layoutFour.setOnClickListener(dataModelClickListener(this, 3))
            layoutFive.setOnClickListener(dataModelClickListener(this, 4))
            layoutSix.setOnClickListener(dataModelClickListener(this, 5))
            layoutSeven.setOnClickListener(dataModelClickListener(this, 6))

            // The fade-in takes the text from 0 to 1 and the overlay from 0 to 0.8 over 200 ms,
            // and the fade-out reverses this. These end values are the same alphas that
            // bindWeekViewHolder sets directly, so rows bound later match rows that were animated.
            val fadeInTextAnimator = ObjectAnimator.ofFloat(monthRowTextView, View.ALPHA, 0.0f, 1.0f)
            fadeInTextAnimator.duration = 200
            val fadeInOverlayAnimator = ObjectAnimator.ofFloat(monthItemOverlayImageView, View.ALPHA, 0.0f, 0.8f)
            fadeInOverlayAnimator.duration = 200
            animatorFadeInSet = AnimatorSet()
            animatorFadeInSet.playTogether(fadeInTextAnimator, fadeInOverlayAnimator)

            val fadeOutTextAnimator = ObjectAnimator.ofFloat(monthRowTextView, View.ALPHA, 1.0f, 0.0f)
            fadeOutTextAnimator.duration = 200
            val fadeOutOverlayAnimator = ObjectAnimator.ofFloat(monthItemOverlayImageView, View.ALPHA, 0.8f, 0.0f)
            fadeOutOverlayAnimator.duration = 200
            animatorFadeOutSet = AnimatorSet()
            animatorFadeOutSet.playTogether(fadeOutTextAnimator, fadeOutOverlayAnimator)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val weekView = parent.inflate(R.layout.recycler_period_month_item, false)
        // Every row uses the same holder type, so viewType is ignored.
        return ViewHolderWeek(weekView)
    }

    override fun getItemCount(): Int {
        return calendarModelWeekList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindWeekViewHolder(holder, position)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        viewHolderMap[holder.hashCode()] = holder
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        viewHolderMap.remove(holder.hashCode())
    }

    fun dataModelClickListener(viewHolder: ViewHolderWeek, modelDayIndex: Int): View.OnClickListener {
        return object: View.OnClickListener {
            override fun onClick(view: View?) {
                // NO_POSITION means the holder no longer matches an item, for example while it is
                // being removed. Indexing the list at that point would throw, so the click is
                // dropped.
                if (viewHolder.adapterPosition != RecyclerView.NO_POSITION) {
                    // Only listeners that implement one of the two click sub-interfaces receive
                    // clicks; a bare PeriodCalendarListener gets none. A listener that implements
                    // both is only called as InitialCalendarListener, because that branch is
                    // checked first.
                    if (listener is InitialCalendarListener) {
                        // If the week has fewer days than this cell's index, getOrNull yields null
                        // and the click returns without notifying. The full week list is passed
                        // along with the clicked day.
                        listener.notifyListenerOfCalendarItemClick(calendarModelWeekList, calendarModelWeekList[viewHolder.adapterPosition].calendarModelDayList.getOrNull(modelDayIndex) ?: return)
                    } else if (listener is PregnancyCalendarListener) {
                        listener.notifyListenerOfCalendarItemClick(calendarModelWeekList, calendarModelWeekList[viewHolder.adapterPosition].calendarModelDayList.getOrNull(modelDayIndex) ?: return)
                    }
                }
            }
        }
    }

    fun bindWeekViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The week is read before the type check, so an out-of-range position throws even for a
        // holder of another type.
        val week = calendarModelWeekList[position]
        if (holder is ViewHolderWeek) {
            holder.monthRowTextView.text = week.monthRowString

            // The alpha is set directly instead of running the animators, so a rebound row shows
            // the current month-row mode at once. For example, if the mode is on, the text shows
            // at 1.0 and the overlay at 0.8.
            if (listener.notifyListenerOfGetDisplayingMonthRow()) {
                holder.monthRowTextView.alpha = 1.0f
                holder.monthItemOverlayImageView.alpha = 0.8f
            } else {
                holder.monthRowTextView.alpha = 0.0f
                holder.monthItemOverlayImageView.alpha = 0.0f
            }

            bindWeekDay(holder.layoutOne, holder.blueOutlineOne, holder.dayOne, holder.monthOne, holder.predictedPeriodOne, week, INDEX_CELL_ONE)
            bindWeekDay(holder.layoutTwo, holder.blueOutlineTwo, holder.dayTwo, holder.monthTwo, holder.predictedPeriodTwo, week, INDEX_CELL_TWO)
            bindWeekDay(holder.layoutThree, holder.blueOutlineThree, holder.dayThree, holder.monthThree, holder.predictedPeriodThree,  week, INDEX_CELL_THREE)
            bindWeekDay(holder.layoutFour, holder.blueOutlineFour, holder.dayFour, holder.monthFour, holder.predictedPeriodFour, week, INDEX_CELL_FOUR)
            bindWeekDay(holder.layoutFive, holder.blueOutlineFive, holder.dayFive, holder.monthFive, holder.predictedPeriodFive, week, INDEX_CELL_FIVE)
            bindWeekDay(holder.layoutSix, holder.blueOutlineSix, holder.daySix, holder.monthSix, holder.predictedPeriodSix, week, INDEX_CELL_SIX)
            bindWeekDay(holder.layoutSeven, holder.blueOutlineSeven, holder.daySeven, holder.monthSeven, holder.predictedPeriodSeven, week, INDEX_CELL_SEVEN)
        }
    }

    /**
     * Draws one day cell. Every view is reset first because holders are reused, so a ring, icon,
     * outline or month label from an earlier week cannot remain. If the week has no day at the
     * given index, the cell stays blank with a white tint.
     */
    private fun bindWeekDay(layout: ImageView, blueOutlineView: View, dayTextView: TextView, monthTextView: TextView, predictedImageView: ImageView, baseModel: CalendarModelWeek, index: Int) {
        val calendarModelDay = baseModel.calendarModelDayList.getOrNull(index)
        layout.setImageResource(0)
        layout.setPadding(0,0,0,0)
        predictedImageView.visibility = GONE
        blueOutlineView.visibility = INVISIBLE
        monthTextView.visibility = GONE
        dayTextView.text = ""
        layout.backgroundTintList = ContextCompat.getColorStateList(context, android.R.color.white)
        if (calendarModelDay != null) {
            if (calendarModelDay.isSelected) {
                blueOutlineView.visibility = VISIBLE
            } else {
                blueOutlineView.visibility = INVISIBLE
            }

            // Manual-period days clear the tint so the drawable's own colours show. setPadding
            // takes pixels, and the image is drawn inside that padding, so 24 px draws the
            // light-pink circle smaller than the ringed first-selected circle at 16 px.
            if (calendarModelDay.highlightColor == CalendarHighlightColors.manualPeriodFirstSelected) {
                layout.backgroundTintList = null
                layout.setImageResource(R.drawable.circle_pink_with_ring)
                layout.setPadding(16, 16, 16, 16)
            } else if (calendarModelDay.highlightColor == CalendarHighlightColors.manualPeriodSelected) {
                layout.backgroundTintList = null
                layout.setImageResource(R.drawable.circle_light_pink)
                layout.setPadding(24, 24, 24, 24)
            } else if (calendarModelDay.highlightColor != CalendarHighlightColors.none) {
                // A predicted-period day keeps the white tint from the reset and only shows its
                // overlay icon. Every other non-none colour gets its tint from
                // SLViewUtils.getHighlightedColorListWith.
                if (calendarModelDay.highlightColor == CalendarHighlightColors.predictedPeriod) {
                    predictedImageView.visibility = VISIBLE
                } else {
                    layout.backgroundTintList = SLViewUtils.getHighlightedColorListWith(context, calendarModelDay.highlightColor)
                }
            } else {
                layout.backgroundTintList = whiteColorList
            }
            // This runs only for days that exist, so blank cells keep the empty text set above.
            processMonthAndDayTextViewBind(calendarModelDay, monthTextView, dayTextView)
        }
    }

    /**
     * Sets the labels and text colours for a day. Every branch sets a colour, so a recycled
     * TextView never keeps the previous day's colour. For example, a period day that is today gets
     * highlightedColorList, while the same day on another date gets white.
     */
    private fun processMonthAndDayTextViewBind(calendarModelDay: CalendarModelDay, monthTextView: TextView, dayTextView: TextView) {
        // An empty monthString hides the month label. A non-empty one shows it above the day
        // number, for example on a cell where a new month starts.
        if (calendarModelDay.monthString.isNotEmpty()) {
            monthTextView.text = calendarModelDay.monthString
            monthTextView.visibility = VISIBLE
        } else {
            monthTextView.visibility = GONE
        }

        dayTextView.text = calendarModelDay.dayString

        when (calendarModelDay.highlightColor) {
            CalendarHighlightColors.gray, CalendarHighlightColors.period, CalendarHighlightColors.ovulation, CalendarHighlightColors.fertile, CalendarHighlightColors.pregnant -> {
                if (calendarModelDay.isToday) {
                    monthTextView.setTextColor(highlightedColorList)
                    dayTextView.setTextColor(highlightedColorList)
                } else {
                    monthTextView.setTextColor(whiteColorList)
                    dayTextView.setTextColor(whiteColorList)
                }
            }
            CalendarHighlightColors.selected -> {
                monthTextView.setTextColor(whiteColorList)
                dayTextView.setTextColor(whiteColorList)
            }
            CalendarHighlightColors.predictedPeriod -> {
                monthTextView.setTextColor(darkGrayColorStateList)
                dayTextView.setTextColor(darkGrayColorStateList)
            }
            // On manual-period cells the month label is always black. The day number is dark gray
            // on unselectable and selectable cells and white on selected cells, where it sits on a
            // pink circle.
            CalendarHighlightColors.manualPeriodUnselectable, CalendarHighlightColors.manualPeriodSelectable, CalendarHighlightColors.manualPeriodSelected, CalendarHighlightColors.manualPeriodFirstSelected -> {
                monthTextView.setTextColor(blackColorStateList)

                if (calendarModelDay.highlightColor == CalendarHighlightColors.manualPeriodUnselectable || calendarModelDay.highlightColor == CalendarHighlightColors.manualPeriodSelectable) {
                    dayTextView.setTextColor(darkGrayColorStateList)
                } else {
                    dayTextView.setTextColor(whiteColorList)
                }
            }
            else -> {
                if (calendarModelDay.isToday) {
                    monthTextView.setTextColor(highlightedColorList)
                    dayTextView.setTextColor(highlightedColorList)
                } else {
                    monthTextView.setTextColor(darkGrayColorStateList)
                    dayTextView.setTextColor(darkGrayColorStateList)
                }
            }
        }
    }

    /**
     * The host supplies the row height in pixels, read once per created holder, and whether the
     * month-row overlay is showing, read on every bind.
     */
    interface PeriodCalendarListener {
        fun notifyListenerOfCalendarItemHeightRequest(): Int
        fun notifyListenerOfGetDisplayingMonthRow(): Boolean
    }

    /**
     * InitialCalendarListener and PregnancyCalendarListener declare the same click method
     * separately. dataModelClickListener therefore needs a separate type check for each one to
     * call it.
     */
    interface InitialCalendarListener: PeriodCalendarListener {
        fun notifyListenerOfCalendarItemClick(calendarModelWeekList: List<CalendarModelWeek>, selectedModel: CalendarModelDay)
    }

    interface PregnancyCalendarListener: PeriodCalendarListener {
        fun notifyListenerOfCalendarItemClick(calendarModelWeekList: List<CalendarModelWeek>, selectedModel: CalendarModelDay)
    }
}
