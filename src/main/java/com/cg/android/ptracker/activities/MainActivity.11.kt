package com.cg.android.ptracker.activities

import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.cg.android.R
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.CustomRecyclerView
import com.cg.android.ptracker.adapters.MainRecyclerAdapter
import com.cg.android.ptracker.model.Medication
import com.cg.android.ptracker.model.ModuleOrdering
import com.cg.android.ptracker.model.Mood
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model2.MainDayModel
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLViewUtils

import java.util.Date

class MainActivity : AppCompatActivity() {

    private var customTypeface: Typeface? = null
    lateinit var mainRecyclerAdapter: MainRecyclerAdapter
    private var translationAmountForModules = 0F

    fun notifyViewToHideLogTutorial() {
        // The fade runs only while the tutorial is visible, so calling this again once it is
        // hidden does nothing.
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
     * Each helper checks visibility first, so already hidden tutorials are skipped.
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
        // Like the other notifyView calls, this does nothing when no view holder is current.
        if (viewHolder != null) viewHolder.topSheetFrostedImageView.translationY = translationAmount
    }

    fun notifyViewToFadeFrostedBackgroundImageView(alphaAmount: Float) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) viewHolder.mainPhotoFrostedImageView.alpha = alphaAmount
    }

    fun notifyViewToFadeSummaryLayout(fadeAmount: Float) {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) {
            viewHolder.summaryModuleLayout.alpha = fadeAmount

            // Alpha is changed only on views that are currently shown.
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

    fun getModuleTranslationAmountFromRes(): Float {
        // getDimension returns the value converted to pixels for this device.
        return resources.getDimension(com.cg.android.ptracker.R.dimen.heightOfSummaryLayout)
    }

    fun notifyViewGetIsThoughtsExpanded(): Boolean? {
        // This stays -1 when no view holder is current, which the range check below turns into
        // null.
        var adapterPosition = -1
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) adapterPosition = viewHolder.adapterPosition

        // Null is returned instead of throwing when the position is outside the adapter's list.
        if (mainRecyclerAdapter.mainDayModelList.size <= adapterPosition || adapterPosition < 0) {
            return null
        }

        val dayModel = mainRecyclerAdapter.mainDayModelList[adapterPosition]
        return dayModel.isThoughtsExpanded
    }

    fun notifyViewGetThoughtsText(): String? {
        val viewHolder = findCurrentViewHolder()
        // This is null when no view holder is current or no text is set.
        return viewHolder?.notesEditText?.text?.toString()
    }

    fun notifyViewGetHitRectForPeriodStart(): Rect {
        val hitRect = Rect()
        // getHitRect gives the button's bounds in its parent's coordinates.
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
        val nestedScrollViewPosition = viewHolder.nestedScrollView.scrollY.toFloat()
        // Content height minus screen height minus the module shift is the furthest the scroll
        // view can usefully scroll. With a height of 2400, a screen of 1920 and a shift of 0, the
        // offset is 480. A negative value means the content fits on screen.
        val translationYOffset =
            viewHolder.bottomSheetMainInnerConstraint.height - AppConstants.DISPLAY_HEIGHT_PIXEL - translationAmountForModules

        if (translationYOffset < 0) {
            // Posting lets any pending layout finish before the scroll is applied.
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

    private fun smoothScrollToView(view: View, viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) {
        // Only views below the middle of the screen are scrolled. With a screen of 1920, a view.y
        // of 1500 and an offset amount of 40, the scroll amount is 1500 - 960 + 40 = 580.
        if (view.y > (AppConstants.DISPLAY_HEIGHT_PIXEL / 2)) {
            val scrollAmount = (view.y - (AppConstants.DISPLAY_HEIGHT_PIXEL / 2) + getScrollOffsetAmount()).toInt()
            val params = viewHolder.transformableHeightView.layoutParams as ConstraintLayout.LayoutParams
            // The spacer grows to half the screen height so the content is tall enough to scroll
            // that far.
            params.height = (AppConstants.DISPLAY_HEIGHT_PIXEL / 2).toInt()
            viewHolder.transformableHeightView.layoutParams = params

            Log.d("test9", "scrollAmount: $scrollAmount view.y: ${view.y} getScrollOffsetAmount(): ${getScrollOffsetAmount()} params.height: ${params.height}")
            // Scrolling after the spacer's layout pass keeps the target from being clamped to the
            // old, shorter content height.
            viewHolder.transformableHeightView.post {
                viewHolder.nestedScrollView.smoothScrollTo(0, scrollAmount)
            }
        }
    }

    fun notifyViewToResetScrollViewAfterEditText() {
        val viewHolder = findCurrentViewHolder()
        if (viewHolder != null) resetViewAfterEditTextFocus(viewHolder)
    }

    private fun resetViewAfterEditTextFocus(viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) {
        val params = viewHolder.transformableHeightView.layoutParams as ConstraintLayout.LayoutParams
        // Collapsing the spacer undoes the extra height added in smoothScrollToView.
        params.height = 0
        viewHolder.transformableHeightView.layoutParams = params

        // Once the spacer has shrunk, the scroll may sit past the new end, so it is re-clamped
        // after layout.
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
        // The event is sent on to the recycler so a drag that starts on another view still moves
        // it.
        findViewById<CustomRecyclerView>(R.id.mainRecyclerView).dispatchTouchEvent(motionEvent)
    }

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
     * These fields are static, so they are shared by every instance and last as long as the
     * process.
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
        var singleUsePreloadedMainDayModel: List<MainDayModel>? = null
        var singleUsePreloadedLoadDate: Date? = null
        var singleUsePreloadedScrollToPosition: Int? = null

        /**
         * The lateinit collections start empty, so reading them before they are loaded does not
         * throw. moodsDefaultDrawable stays null until it is set.
         */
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
