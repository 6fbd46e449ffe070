/*
 * Shows a calendar one month per page, each page a fixed grid of 42 day cells filled from that
 * month's list of day models. onBindViewHolder passes every cell to bindDay, which sets that
 * cell's prediction icon, month label, background tint, today box, divider and up to six small
 * images. ViewHolderMonth sets up the click listeners once, when the holder is created; at click
 * time they look up the holder's current adapter position and pass the tapped day model to the
 * fragment. The color state lists and drawables are loaded once when the adapter is built and then
 * reused for every cell on every page.
 */
package com.cg.android.ptracker.adapters

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.ptracker.AppConstants.CalendarHighlightColors
import com.cg.android.ptracker.AppConstants.CalendarPredictedModelTypes
import com.cg.android.ptracker.R
import com.cg.android.ptracker.fragments.CalendarMonthFragment
import com.cg.android.ptracker.inflate
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarMonthModel

/**
 * The field initializers read calendarMonthFragment.calendarActivity while the adapter is being
 * constructed, so the fragment must already have that activity when the adapter is created.
 */
class CalendarMonthRecyclerAdapter(private val calendarMonthFragment: CalendarMonthFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds one entry per month page, and getItemCount returns its size. Every model's
     * calendarDaysList needs at least 42 entries, or binding fails. Nothing in this adapter calls
     * a notify method, so any code that replaces or edits this list must notify the adapter
     * itself.
     */
    var calendarMonthModelList: MutableList<CalendarMonthModel> = mutableListOf()
    /**
     * Color state lists are resolved once from the application context, and the bind code reuses
     * them as background tints instead of looking them up for each cell.
     */
    private val gray = ContextCompat.getColorStateList(calendarMonthFragment.calendarActivity.applicationContext, R.color.gray3)
    private val blackColorStateList = ContextCompat.getColorStateList(calendarMonthFragment.calendarActivity.applicationContext, R.color.color_black)
    private val whiteColorList = ContextCompat.getColorStateList(calendarMonthFragment.calendarActivity.applicationContext, R.color.white)
    private val highlightedPeriodColorList = ContextCompat.getColorStateList(calendarMonthFragment.calendarActivity.applicationContext, R.color.color_pink)
    private val highlightedFertileColorList = ContextCompat.getColorStateList(calendarMonthFragment.calendarActivity.applicationContext, R.color.fertile_blue)
    private val highlightedPregnancyColorList = ContextCompat.getColorStateList(calendarMonthFragment.calendarActivity.applicationContext, R.color.pregnancy_pink)
    private val highlightedOvulationColorList = ContextCompat.getColorStateList(calendarMonthFragment.calendarActivity.applicationContext, R.color.ovulation_yellow)
    private val selectedColorList = ContextCompat.getColorStateList(calendarMonthFragment.calendarActivity.applicationContext, R.color.color_monthly_highlight)
    /**
     * These are loaded through the activity, so they use its theme. Each one is a single Drawable
     * instance that bindDay sets on every cell showing that prediction.
     */
    private val predictionPeriodDrawable = calendarMonthFragment.calendarActivity.getDrawable(R.drawable.predicted_period)
    private val predictionOvulationDrawable = calendarMonthFragment.calendarActivity.getDrawable(R.drawable.predicted_ovulation)
    private val predictionFertileDrawable = calendarMonthFragment.calendarActivity.getDrawable(R.drawable.predicted_fertile)


    /**
     * viewType is ignored, so every page inflates the same outer layout. ViewHolderMonth's init
     * attaches the 42 cell click listeners here, at creation time, not at each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = parent.inflate(R.layout.recycler_calendar_month_outter, false)
        return  ViewHolderMonth(view)

    }

    override fun getItemCount(): Int {
        return calendarMonthModelList.size
    }

    /**
     * Only ViewHolderMonth holders are bound. onCreateViewHolder creates no other type, so the
     * check just guards the cast.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if(holder is ViewHolderMonth) {
            val calendarMonthModel = calendarMonthModelList[position]
            // Each month page is a fixed grid of 42 day cells (6 weeks x 7 days)
            for(i in 0 until 42) {

                // Day model i goes into grid cell i, using the same index that getDayRootView and
                // the click listeners use. A days list shorter than 42 throws
                // IndexOutOfBoundsException here.
                val day = calendarMonthModel.calendarDaysList[i]
                // getDayRootView runs findViewById on every call, so each page bind does 42
                // lookups before bindDay does its own lookups inside each cell.
                bindDay(day, getDayRootView(i, holder.itemView))


            }
        }

    }

    /**
     * Holders are reused across months, so every branch below sets each view to a definite state,
     * shown or hidden, and never only turns a view on. For example, if cell 5 showed a period
     * prediction on the previous page and has no prediction on the new one, the final else hides
     * the icon again.
     */
    private fun bindDay(dayModel: CalendarModelDay, dayRootView: View) {
        dayRootView.findViewById<TextView>(R.id.dayNumberText)!!.text = dayModel.dayString
        // period, ovulation and fertile all show predictedImageView with their matching shared
        // drawable and hide dueDateImageView. dueDate does the reverse. Any other value hides
        // both.
        if(dayModel.predictedType == CalendarPredictedModelTypes.period) {

            dayRootView.findViewById<ImageView>(R.id.predictedImageView)!!.setImageDrawable(predictionPeriodDrawable)
            dayRootView.findViewById<ImageView>(R.id.predictedImageView)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.dueDateImageView)!!.visibility = View.GONE

        }
        else if (dayModel.predictedType == CalendarPredictedModelTypes.ovulation) {
            dayRootView.findViewById<ImageView>(R.id.predictedImageView)!!.setImageDrawable(predictionOvulationDrawable)
            dayRootView.findViewById<ImageView>(R.id.predictedImageView)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.dueDateImageView)!!.visibility = View.GONE
        }
        else if (dayModel.predictedType == CalendarPredictedModelTypes.fertile) {
            dayRootView.findViewById<ImageView>(R.id.predictedImageView)!!.setImageDrawable(predictionFertileDrawable)
            dayRootView.findViewById<ImageView>(R.id.predictedImageView)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.dueDateImageView)!!.visibility = View.GONE
        }
        else if (dayModel.predictedType == CalendarPredictedModelTypes.dueDate) {
            dayRootView.findViewById<ImageView>(R.id.predictedImageView)!!.visibility = View.GONE
            dayRootView.findViewById<ImageView>(R.id.dueDateImageView)!!.visibility = View.VISIBLE
        }
        else {
            dayRootView.findViewById<ImageView>(R.id.predictedImageView)!!.visibility = View.GONE
            dayRootView.findViewById<ImageView>(R.id.dueDateImageView)!!.visibility = View.GONE
        }
        // An empty monthString hides the label. When the label is hidden, its old text is left in
        // place.
        if(dayModel.monthString.isNotEmpty()) {
            dayRootView.findViewById<TextView>(R.id.monthText)!!.text = dayModel.monthString

            dayRootView.findViewById<TextView>(R.id.monthText)!!.visibility=View.VISIBLE
        }
        else {
            dayRootView.findViewById<TextView>(R.id.monthText)!!.visibility=View.GONE
        }
        // Each highlight value maps to its own tint on the cell root. Any other value falls back
        // to white, which also clears a tint left on a recycled cell.
        if(dayModel.highlightColor==CalendarHighlightColors.period) {

            dayRootView.backgroundTintList = highlightedPeriodColorList
        }
        else if(dayModel.highlightColor==CalendarHighlightColors.ovulation) {
            dayRootView.backgroundTintList = highlightedOvulationColorList

        }
        else if(dayModel.highlightColor==CalendarHighlightColors.fertile) {
            dayRootView.backgroundTintList = highlightedFertileColorList

        }
        else if(dayModel.highlightColor==CalendarHighlightColors.pregnant) {
            dayRootView.backgroundTintList = highlightedPregnancyColorList

        }
        else {
            dayRootView.backgroundTintList = whiteColorList
        }


        // The selection box appears only on the cell whose model is marked as today.
        if(dayModel.isToday) {
            dayRootView.findViewById<ImageView>(R.id.daySelectionBoxImageView)!!.visibility = View.VISIBLE
        }
        else {
            dayRootView.findViewById<ImageView>(R.id.daySelectionBoxImageView)!!.visibility = View.GONE
        }
        // A cell marked as yesterday hides its vertical divider. Every other cell shows it again.
        if(dayModel.isYesterday) {
            dayRootView.findViewById<View>(R.id.dividerVert)!!.visibility = View.GONE
        }
        else {
            dayRootView.findViewById<View>(R.id.dividerVert)!!.visibility = View.VISIBLE
        }

        // The reset has to run before setDayImage, because setDayImage only turns on the slots it
        // fills. Without the reset, a cell that had 4 images and now has 2 would still show slots
        // three and four with the old drawables.
        resetAllDayImageVisibility(dayRootView)
        setDayImage(dayRootView, dayModel.drawableList)

    }

    /**
     * INVISIBLE is used here, not GONE, so the six image slots keep their space and the cell
     * layout does not shift when fewer images are shown.
     */
    private fun resetAllDayImageVisibility(dayRootView: View) {
        dayRootView.findViewById<ImageView>(R.id.imageFirst)!!.visibility = View.INVISIBLE
        dayRootView.findViewById<ImageView>(R.id.imageSecond)!!.visibility = View.INVISIBLE
        dayRootView.findViewById<ImageView>(R.id.imageThird)!!.visibility = View.INVISIBLE
        dayRootView.findViewById<ImageView>(R.id.imageFourth)!!.visibility = View.INVISIBLE
        dayRootView.findViewById<ImageView>(R.id.imageFifth)!!.visibility = View.INVISIBLE
        dayRootView.findViewById<ImageView>(R.id.imageSixth)!!.visibility = View.INVISIBLE
    }

    /**
     * Fills the image slots in list order, one drawable per slot. An empty list changes nothing,
     * so all six slots stay invisible from the reset. For example, with 3 drawables, slots one to
     * three become visible with drawableList[0..2], and slots four to six stay invisible.
     */
    private fun setDayImage(dayRootView: View, drawableList: List<Drawable>) {
        if(drawableList.size == 1) {
            dayRootView.findViewById<ImageView>(R.id.imageFirst)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageFirst)!!.setImageDrawable(drawableList[0])
        }
        else if(drawableList.size == 2) {
            dayRootView.findViewById<ImageView>(R.id.imageFirst)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageFirst)!!.setImageDrawable(drawableList[0])
            dayRootView.findViewById<ImageView>(R.id.imageSecond)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageSecond)!!.setImageDrawable(drawableList[1])
        }
        else if(drawableList.size == 3) {
            dayRootView.findViewById<ImageView>(R.id.imageFirst)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageFirst)!!.setImageDrawable(drawableList[0])
            dayRootView.findViewById<ImageView>(R.id.imageSecond)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageSecond)!!.setImageDrawable(drawableList[1])
            dayRootView.findViewById<ImageView>(R.id.imageThird)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageThird)!!.setImageDrawable(drawableList[2])
        }
        else if(drawableList.size == 4) {
            dayRootView.findViewById<ImageView>(R.id.imageFirst)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageFirst)!!.setImageDrawable(drawableList[0])
            dayRootView.findViewById<ImageView>(R.id.imageSecond)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageSecond)!!.setImageDrawable(drawableList[1])
            dayRootView.findViewById<ImageView>(R.id.imageThird)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageThird)!!.setImageDrawable(drawableList[2])
            dayRootView.findViewById<ImageView>(R.id.imageFourth)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageFourth)!!.setImageDrawable(drawableList[3])
        }
        else if(drawableList.size == 5) {
            dayRootView.findViewById<ImageView>(R.id.imageFirst)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageFirst)!!.setImageDrawable(drawableList[0])
            dayRootView.findViewById<ImageView>(R.id.imageSecond)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageSecond)!!.setImageDrawable(drawableList[1])
            dayRootView.findViewById<ImageView>(R.id.imageThird)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageThird)!!.setImageDrawable(drawableList[2])
            dayRootView.findViewById<ImageView>(R.id.imageFourth)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageFourth)!!.setImageDrawable(drawableList[3])
            dayRootView.findViewById<ImageView>(R.id.imageFifth)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageFifth)!!.setImageDrawable(drawableList[4])
        }
        else if (drawableList.size >= 6) {
            dayRootView.findViewById<ImageView>(R.id.imageFirst)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageFirst)!!.setImageDrawable(drawableList[0])
            dayRootView.findViewById<ImageView>(R.id.imageSecond)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageSecond)!!.setImageDrawable(drawableList[1])
            dayRootView.findViewById<ImageView>(R.id.imageThird)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageThird)!!.setImageDrawable(drawableList[2])
            dayRootView.findViewById<ImageView>(R.id.imageFourth)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageFourth)!!.setImageDrawable(drawableList[3])
            dayRootView.findViewById<ImageView>(R.id.imageFifth)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageFifth)!!.setImageDrawable(drawableList[4])
            dayRootView.findViewById<ImageView>(R.id.imageSixth)!!.visibility = View.VISIBLE
            dayRootView.findViewById<ImageView>(R.id.imageSixth)!!.setImageDrawable(drawableList[5])
        }
    }


    /**
     * Builds a listener tied to one holder and one fixed cell index. The month is resolved only
     * when a click happens, through adapterPosition, so a holder that has been rebound to another
     * month passes along that month's day, not the day from when the listener was made.
     */
    fun dataModelClickListener(viewHolder: ViewHolderMonth, dayIndex: Int) : View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View?) {

                val position = viewHolder.adapterPosition
                // NO_POSITION means the holder currently has no adapter position, for example
                // while its item is being removed. Clicks in that state are ignored instead of
                // indexing the list with -1.
                if(position!=RecyclerView.NO_POSITION) {
                    val calendarMonthModel = calendarMonthModelList[position]
                    // The cast throws ClassCastException if the element at dayIndex is not a
                    // CalendarModelDay.
                    val day: CalendarModelDay = calendarMonthModel.calendarDaysList[dayIndex] as CalendarModelDay
                    // The fragment receives the day model itself, not its index or the month.
                    calendarMonthFragment.notifyFragmentOfCalendarItemClick(day)
                }

            }

        }
    }


    /**
     * Maps a grid index from 0 to 41 to the ID of its cell in the outer layout. For example, index
     * 0 gives dayOneView and index 39 gives dayFourtyView. The !! throws if the given view does
     * not contain that ID.
     */
    private fun getDayRootView(index: Int, view: View): View {
        return when(index) {
            0 -> {
                view.findViewById(R.id.dayOneView)!!
            }
            1 -> {
                view.findViewById(R.id.dayTwoView)!!


            }
            2 -> {
                view.findViewById(R.id.dayThreeView)!!

            }

            3 -> {
                view.findViewById(R.id.dayFourView)!!

            }
            4 -> {
                view.findViewById(R.id.dayFiveView)!!

            }
            5 -> {
                view.findViewById(R.id.daySixView)!!

            }
            6 -> {
                view.findViewById(R.id.daySevenView)!!

            }
            7 -> {
                view.findViewById(R.id.dayEightView)!!

            }
            8 -> {
                view.findViewById(R.id.dayNineView)!!

            }
            9 -> {
                view.findViewById(R.id.dayTenView)!!

            }
            10 -> {
                view.findViewById(R.id.dayElevenView)!!

            }



            11 -> {
                view.findViewById(R.id.dayTwelveView)!!

            }
            12 -> {
                view.findViewById(R.id.dayThirteenView)!!

            }
            13 -> {
                view.findViewById(R.id.dayFourteenView)!!

            }
            14 -> {
                view.findViewById(R.id.dayFifteenView)!!

            }
            15 -> {
                view.findViewById(R.id.daySixteenView)!!

            }

            16 -> {
                view.findViewById(R.id.daySeventeenView)!!

            }
            17 -> {
                view.findViewById(R.id.dayEighteenView)!!

            }
            18 -> {
                view.findViewById(R.id.dayNineteenView)!!

            }
            19 -> {
                view.findViewById(R.id.dayTwentyView)!!

            }
            20 -> {
                view.findViewById(R.id.dayTwentyOneView)!!

            }



            21 -> {
                view.findViewById(R.id.dayTwentyTwoView)!!

            }
            22 -> {
                view.findViewById(R.id.dayTwentyThreeView)!!

            }
            23 -> {
                view.findViewById(R.id.dayTwentyFourView)!!

            }
            24 -> {
                view.findViewById(R.id.dayTwentyFiveView)!!

            }
            25 -> {
                view.findViewById(R.id.dayTwentySixView)!!

            }

            26 -> {
                view.findViewById(R.id.dayTwentySevenView)!!

            }
            27 -> {
                view.findViewById(R.id.dayTwentyEightView)!!

            }
            28 -> {
                view.findViewById(R.id.dayTwentyNineView)!!

            }
            29 -> {
                view.findViewById(R.id.dayThirtyView)!!

            }
            30 -> {
                view.findViewById(R.id.dayThirtyOneView)!!

            }



            31 -> {
                view.findViewById(R.id.dayThirtyTwoView)!!

            }
            32 -> {
                view.findViewById(R.id.dayThirtyThreeView)!!

            }
            33 -> {
                view.findViewById(R.id.dayThirtyFourView)!!

            }
            34 -> {
                view.findViewById(R.id.dayThirtyFiveView)!!

            }
            35 -> {
                view.findViewById(R.id.dayThirtySixView)!!

            }

            36 -> {
                view.findViewById(R.id.dayThirtySevenView)!!

            }
            37 -> {
                view.findViewById(R.id.dayThirtyEightView)!!

            }
            38 -> {
                view.findViewById(R.id.dayThirtyNineView)!!

            }
            39 -> {
                view.findViewById(R.id.dayFourtyView)!!

            }
            40 -> {
                view.findViewById(R.id.dayFourtyOneView)!!

            }



            41 -> {
                view.findViewById(R.id.dayFourtyTwoView)!!

            }
            else -> {
                view.findViewById(R.id.dayOneView)!!
            }
        }
    }



    /**
     * This is declared inner so it can reach the adapter's getDayRootView and
     * dataModelClickListener. Its listeners are set once, in init, and stay attached through every
     * later rebind.
     */
    inner class ViewHolderMonth(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            initializeClickListeners()
        }
        private fun initializeClickListeners() {
            for(i in 0 until 42) {
                val dayRootView = getDayRootView(i, itemView)

                // Stores the cell's grid index on its root view as a tag.
                dayRootView.setTag(i)
                // Each listener captures this holder and the cell index i. The month is read from
                // the holder's position at click time.
                dayRootView.setOnClickListener(dataModelClickListener(this, i))

            }
        }
    }

}
