package com.cg.android.ptracker.activities

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ClipData
import android.os.Build
import android.util.Log
import android.util.Property
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.cg.android.R
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.adapters.MainRecyclerAdapter
import com.cg.android.ptracker.dpToPixels
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.DailyEntryWeather
import com.cg.android.ptracker.model2.DailyMood
import com.cg.android.ptracker.utils.DragShadowChildOfViewBuilder
import com.cg.android.ptracker.utils.SLViewUtils
import com.sothree.slidinguppanel.SlidingUpPanelLayout

/**
 * Each notifyViewTo method that uses findCurrentViewHolder does nothing when it returns null.
 */
class MainActivity : AppCompatActivity()  {
    fun notifyViewToSetMoodsModuleVerticalAdapter(dailyEntry: DailyEntry, dailyMoodList: MutableList<DailyMood>) {
        val monthViewHolder = findCurrentViewHolder()
        if(monthViewHolder != null) {
            monthViewHolder.moodsVertRecyclerAdapter.dailyEntry = dailyEntry
            monthViewHolder.moodsVertRecyclerAdapter.moodsVerticalList = dailyMoodList
            monthViewHolder.moodsVertRecyclerAdapter.notifyDataSetChanged()
        }
    }

    fun notifyViewToSetMoodsModuleHorizontalAdapter(dailyEntryMoodList: MutableList<DailyMood>, dailyEntry: DailyEntry) {
        val monthViewHolder = findCurrentViewHolder()
        if(monthViewHolder != null) {
            monthViewHolder.moodsHorzRecyclerAdapter.dailyEntryMoodsList = dailyEntryMoodList
            monthViewHolder.moodsHorzRecyclerAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The expanded layout height is split evenly. 600 px over 4.0 items gives 150. A count of 0.0
     * gives Infinity, which toInt() turns into Int.MAX_VALUE.
     */
    fun getVerticalRecyclerItemCellHeight(numOfItemsToShow: Double): Int {
        val totalHeight = this.resources.getDimension(com.cg.android.ptracker.R.dimen.heightOfExpandedRecyclerLayout)
        return (totalHeight / numOfItemsToShow).toInt()
    }

    fun getVerticalMoodRecyclerItemCellHeight(numOfItemsToShow: Double): Int {
        this.resources.getDimension(com.cg.android.ptracker.R.dimen.heightOfExpandedRecyclerLayout)
        // Each conversion is truncated before the two are added. If they return 157.5 and 52.5,
        // the total is 209, not 210.
        return dpToPixels(60, applicationContext).toInt() + dpToPixels(20, applicationContext).toInt()
    }

    fun getHorizontalRecyclerItemCellWidth(): Int {
        val screenWidth = AppConstants.DISPLAY_WIDTH_PIXEL
        val moduleMargin = resources.getDimension(com.cg.android.ptracker.R.dimen.moduleMargin)
        val moduleRecyclerStartEndMargins = resources.getDimension(com.cg.android.ptracker.R.dimen.moduleRecyclerStartEndMarginsHorizontal)
        val outterMargin = resources.getDimension(com.cg.android.ptracker.R.dimen.outterModuleMargin)
        // Four cells share the width left after two module margins, two recycler start/end margins
        // and one outer margin. For example, (1080 - 2*16 - 2*8 - 12) / 4 = 255. The result is
        // truncated to whole pixels.
        return ((screenWidth - moduleMargin * 2f - moduleRecyclerStartEndMargins * 2f - outterMargin) / 4f).toInt()
    }

    fun notifyViewToChangeMoodSelection(moodPosition: Int, newSelection: Boolean) {
        val monthViewHolder = findCurrentViewHolder()
        if(monthViewHolder != null) {
            // moodPosition must be in range for moodsVerticalList. Only that row is rebound.
            monthViewHolder.moodsVertRecyclerAdapter.moodsVerticalList[moodPosition].isSelected = newSelection
            monthViewHolder.moodsVertRecyclerAdapter.notifyItemChanged(moodPosition)
        }
    }

    // Removes the mood from the horizontal list when deselected, or appends it when selected and not yet present
    fun notifyViewToUpdateHorizontalMoodList(adapterPosition: Int, isSelected: Boolean) {
        val monthViewHolder = findCurrentViewHolder()
        if(monthViewHolder != null) {
            // adapterPosition must be a valid index into moodsVerticalList, or this throws
            // IndexOutOfBoundsException.
            val dailyMood = monthViewHolder.moodsVertRecyclerAdapter.moodsVerticalList[adapterPosition]
            val entryMoodsList = monthViewHolder.moodsHorzRecyclerAdapter.dailyEntryMoodsList
            if (!isSelected) {
                // Indices are computed once before looping, and removeAt shifts later items down,
                // so the loop must stop after the first match. Only the first entry with a
                // matching mood._id is removed.
                for (i in entryMoodsList.indices) {
                    val thisEntryMood = entryMoodsList[i]
                    if (dailyMood.mood._id == thisEntryMood.mood._id) {
                        monthViewHolder.moodsHorzRecyclerAdapter.dailyEntryMoodsList.removeAt(i)
                        monthViewHolder.moodsHorzRecyclerAdapter.notifyItemRemoved(i)
                        break
                    }
                }
            } else {
                // Reselecting a mood whose _id is already listed adds nothing, so the horizontal
                // list holds each mood at most once.
                var foundObj = false
                for (i in entryMoodsList.indices) {
                    val thisObj = entryMoodsList[i]
                    if (thisObj.mood._id == dailyMood.mood._id) {
                        foundObj = true
                        break
                    }
                }
                if (!foundObj) {
                    // The same DailyMood object from the vertical list is appended. Since it goes
                    // at the end, its position after the add is size - 1.
                    entryMoodsList.add(dailyMood)
                    monthViewHolder.moodsHorzRecyclerAdapter.notifyItemInserted(entryMoodsList.size - 1)
                }
            }
        }
    }

    fun notifyViewToProcessModuleDragButtonLongClick(draggedView: View, triggerView: View) {
        // Both the label and the text carry the dragged view's id as a string, so the drop side
        // can read it from the ClipData.
        val data = ClipData.newPlainText(draggedView.id.toString(), draggedView.id.toString())
        val shadowBuilder = DragShadowChildOfViewBuilder(draggedView, triggerView)
        // The dragged view is hidden so only the shadow appears to move. Nothing in this method
        // makes it visible again.
        draggedView.alpha = 0f
        // startDragAndDrop exists from API 24. Older devices need the earlier startDrag call.
        if (Build.VERSION.SDK_INT >= 24) {
            draggedView.startDragAndDrop(data, shadowBuilder, null, 0)
        } else {
            draggedView.startDrag(data, shadowBuilder, null, 0)
        }
    }

    fun notifyViewToChangeWeatherEditText(weatherEditTextString: String) {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null) {
            viewHolder.weatherEditText.setText(weatherEditTextString)
            viewHolder.weatherEditText.setSelection(weatherEditTextString.length)
            notifyViewToRemoveEditTextFocus(viewHolder.weatherEditText)
        }
    }

    fun notifyViewToUpdateWeatherModuleFromSearchToLoadingState() {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null) {
            // The loading icon must be visible before its fade-in starts, or the alpha change
            // would not be seen.
            viewHolder.weatherLoadingIcon.visibility = View.VISIBLE
            val searchLocationIconAnimator = generateAlphaAnimator(viewHolder.weatherLocationIcon, 300, 0f)
            val searchLocationEditTextAnimator = generateAlphaAnimator(viewHolder.weatherEditText, 300, 0f)
            val weatherLoadingIconAnimator = generateAlphaAnimator(viewHolder.weatherLoadingIcon, 300, 1f)
            val set = AnimatorSet()
            set.playTogether(searchLocationIconAnimator, searchLocationEditTextAnimator, weatherLoadingIconAnimator)
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                // After fading out, the icon and edit text become INVISIBLE. They keep their
                // layout space but stop being drawn.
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

    fun notifyViewToUpdateWeatherModuleFromLoadingToDefaultState() {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null) {
            // The loading icon disappears at once with no fade. The other two views are made
            // visible first so their fade from the previous 0 alpha shows.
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

    fun notifyViewToUpdateWeatherModuleFromLoadingToDailyWeatherState(dailyWeather: DailyEntryWeather, isCelsius: Boolean) {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null) {
            val iconImageName = SLViewUtils.getImageNameFromDailyEntryWeather(dailyWeather)
            val resources = resources
            resources.getIdentifier(iconImageName, "drawable", packageName)
            viewHolder.weatherTypeIcon.setImageBitmap(dailyWeather.iconBitmap)
            // The Fahrenheit text is built as tempF, a degree sign and the type name, for example
            // "72° Sunny".
            val displayText = if(isCelsius) {
                dailyWeather.tempC
            } else {
                "${dailyWeather.tempF}° ${dailyWeather.weatherTypeName}"
            }
            viewHolder.weatherTypeTextView.text = displayText
            viewHolder.weatherLocationTextView.text = dailyWeather.location

            // GONE removes the loading icon from layout, unlike the INVISIBLE used when fading out
            // views.
            viewHolder.weatherLoadingIcon.visibility = View.GONE
            viewHolder.weatherTypeIcon.visibility = View.VISIBLE
            viewHolder.weatherLocationTextView.visibility = View.VISIBLE
            viewHolder.weatherTypeTextView.visibility = View.VISIBLE

            val weatherLocationTextViewTranslationAnimationAmount = resources.getDimension(com.cg.android.ptracker.R.dimen.weatherLocationTextTranslationAnimationAmount)

            // The location text slides from the dimension offset back to its resting position
            // while it fades in.
            val locationTextViewAnimator = ObjectAnimator.ofFloat(viewHolder.weatherLocationTextView, View.TRANSLATION_Y, weatherLocationTextViewTranslationAnimationAmount, 0f)
            locationTextViewAnimator.duration = 300

            val locationTextViewAlphaAnimator = generateAlphaAnimator(viewHolder.weatherLocationTextView, 300, 1f)

            val weatherTypeIconAnimator = generateAlphaAnimator(viewHolder.weatherTypeIcon, 300, 1f)
            // The icon and type text wait 800 ms from the set's start. The 300 ms location slide
            // and fade finish first, then 500 ms pass before these fade in, so the whole sequence
            // takes about 1100 ms.
            weatherTypeIconAnimator.startDelay = 800

            val weatherTypeTextViewAlphaAnimator = generateAlphaAnimator(viewHolder.weatherTypeTextView, 300, 1f)
            weatherTypeTextViewAlphaAnimator.startDelay = 800

            val set = AnimatorSet()
            set.playTogether(locationTextViewAnimator, locationTextViewAlphaAnimator,
                    weatherTypeIconAnimator, weatherTypeTextViewAlphaAnimator)
            set.start()
        }
    }

    fun notifyViewToUpdateWeatherModuleFromSearchToDailyWeatherState() {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null) {
            viewHolder.weatherTypeIcon.visibility = View.VISIBLE
            viewHolder.weatherLocationTextView.visibility = View.VISIBLE
            // The edit text is removed at once, with no fade-out.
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

    fun notifyViewToUpdateWeatherModuleFromDailyWeatherToSearchState() {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null) {
            // The location text is hidden instantly. The edit text is set fully opaque so it is
            // seen while it slides in.
            viewHolder.weatherLocationTextView.alpha = 0f
            viewHolder.weatherLocationIcon.visibility = View.VISIBLE
            viewHolder.weatherEditText.visibility = View.VISIBLE
            viewHolder.weatherEditText.alpha = 1f
            // Focus is requested before the keyboard is shown so input goes to the edit text.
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

    private fun generateAlphaAnimator(viewToAnimate: View, duration: Long, alphaAmount: Float): ObjectAnimator {
        // With one value, the animation starts from the view's current alpha. A view already at
        // alphaAmount shows no change, so callers set alpha or visibility first where a visible
        // fade is needed.
        val animator = ObjectAnimator.ofFloat(viewToAnimate, View.ALPHA, alphaAmount)
        animator.duration = duration
        return animator
    }

    /**
     * Returns x, which is left plus translationX in pixels relative to the parent.
     */
    private fun calculateDifferenceBetweenViewLocationAndTop(viewToAnimate: View): Float {
        return viewToAnimate.x
    }

    private fun generateTranslationAnimator(viewToAnimate: View, duration: Long, direction: Property<View, Float>, diff: Float): ObjectAnimator {
        // A single value is the target, not a delta. The animation runs from the property's
        // current value to diff, so passing 20f moves the view to 20 px, not 20 px further.
        val animator = ObjectAnimator.ofFloat(viewToAnimate, direction, diff)
        animator.duration = duration
        return animator
    }

    /**
     * Writes layoutParams.height on every frame and requests a layout. The view must already have
     * layoutParams.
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

    fun notifyViewToCollapseBottomPanel() {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null){

            Log.d("test2", "viewHolder.bottomSheetSlidingPanel.panelState: ${viewHolder.bottomSheetSlidingPanel.panelState}")
            if(viewHolder.bottomSheetSlidingPanel.panelState != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                viewHolder.bottomSheetSlidingPanel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        }
    }

    fun notifyViewToCollapseTopPanel() {
        // R.id.mainTopPanel must exist in the current content view. If it is missing, the access
        // here throws a NullPointerException.
        Log.d("test2", "mainTopPanel.panelState: ${findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState}")
        if(findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }
    }

    fun notifyViewToHideBottomPanel() {
        val viewHolder = findCurrentViewHolder()
        if(viewHolder != null){

            Log.d("test2", "viewHolder.bottomSheetSlidingPanel.panelState: ${viewHolder.bottomSheetSlidingPanel.panelState}")
            if(viewHolder.bottomSheetSlidingPanel.panelState != SlidingUpPanelLayout.PanelState.HIDDEN) {
                viewHolder.bottomSheetSlidingPanel.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
            }
        }
    }

    fun notifyViewToHideTopPanel() {
        Log.d("test2", "mainTopPanel.panelState: ${findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState}")
        if(findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState != SlidingUpPanelLayout.PanelState.HIDDEN) {
            findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        }
    }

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
     * Returns false both when the panel is not expanded and when there is no current view holder.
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

    fun notifyViewToExpandTopPanel() {
        Log.d("test2", "mainTopPanel.panelState: ${findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState}")
        if(findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState != SlidingUpPanelLayout.PanelState.EXPANDED) {
            findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        }
    }

    fun notifyViewToResetTopPanelTranslation() {
        if (findViewById<ConstraintLayout>(R.id.topPanelInnerConstraintLayout).translationY != 0f) {
            findViewById<ConstraintLayout>(R.id.topPanelInnerConstraintLayout).translationY = 0f
        }
    }
}
