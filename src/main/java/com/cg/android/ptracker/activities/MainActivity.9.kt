package com.cg.android.ptracker.activities

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.cg.android.R
import com.cg.android.ptracker.CustomLinearLayoutManager
import com.cg.android.ptracker.adapters.MainRecyclerAdapter
import com.cg.android.ptracker.adapters.TopPanelPagerAdapter
import com.cg.android.ptracker.model.Period
import com.cg.android.ptracker.model2.CalendarItemMonthFertilityModel
import com.cg.android.ptracker.model2.MainDayModel
import com.cg.android.ptracker.presenter.MainTopPresenter
import com.cg.android.ptracker.utils.FittedBottomSheetDialog
import com.cg.android.ptracker.utils.NoSwipeViewPager
import com.cg.android.ptracker.utils.SLViewUtils
import com.sothree.slidinguppanel.SlidingUpPanelLayout

class MainActivity : AppCompatActivity() {

    lateinit var mainTopPresenter: MainTopPresenter

    lateinit var mainRecyclerAdapter: MainRecyclerAdapter

    /**
     * Resets all three tabs to the unselected color. The caller then marks the chosen one with
     * notifyViewSetButtonColor, so these two must run in that order.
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
     * Jumps straight to the page with no scroll animation.
     */
    fun notifyViewSetPage(page: Int) {
        findViewById<NoSwipeViewPager>(R.id.topPanelViewPager).setCurrentItem(page, false)
    }

    /**
     * A null view is ignored, and the panel keeps whatever scrollable view it had before.
     */
    fun notifyViewSetScrollableChild(v: View?) {
        v?.let {
            findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).setScrollableView(it)
        }
    }

    fun notifyViewInvalidateOptionsMenu() {
        invalidateOptionsMenu()
    }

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
     * Slides the top panel up by top_panel_height_button while fading it to 0. Each frame moves
     * the background image by the same offset, so at fraction 0.5 both sit at -translation/2. The
     * presenter hears of it with the new text only once the panel is fully hidden.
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
     * Reverses the begin step after a 75 ms delay. The background offset runs from -translation
     * back to 0. alphaBy adds 1 to the current alpha, so the panel ends fully opaque only if the
     * begin step left it at 0.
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

    fun notifyViewUpdatePanelTranslation(transY: Float) {
        findViewById<ConstraintLayout>(R.id.topPanelStatusLayout).translationY = transY
    }

    /**
     * Both fertile views move by the same amount so the label and its value stay aligned.
     */
    fun notifyViewUpdateFertileViewTranslation(transX: Float) {
        findViewById<TextView>(R.id.expectedFertileTextView).translationX = transX
        findViewById<TextView>(R.id.expectedFertileValueTextView).translationX = transX
    }

    /**
     * The button, its text and its shadow always share one alpha, so they fade as a unit.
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

    /**
     * Same grouping as the alpha update: the three views are shown or hidden together.
     */
    fun notifyViewUpdatePeriodStartEndVisibility(visibility: Int) {
        findViewById<ImageButton>(R.id.periodStartEndButton).visibility = visibility
        findViewById<TextView>(R.id.startEndTextView).visibility = visibility
        findViewById<ImageView>(R.id.periodStartEndShadow).visibility = visibility
    }

    /**
     * Clickable and enabled are both set, so a disabled button neither takes taps nor draws as
     * active.
     */
    fun notifyViewSetManualStartEnabled(isEnabled: Boolean) {
        findViewById<ImageButton>(R.id.periodStartEndButton).let {
            it.isClickable = isEnabled
            it.isEnabled = isEnabled
        }
    }

    /**
     * Must be set before any of the predicted-period methods below run; they all forward to it.
     * Reading it earlier throws, as with the other lateinit fields.
     */
    private lateinit var topPanelPagerAdapter: TopPanelPagerAdapter

    fun notifyViewSetFertilityButtonVisibility(visibility: Int) {
        findViewById<RadioButton>(R.id.fertileRadioButton).visibility = visibility
    }

    /**
     * RadioGroup takes the weight sum as a float, so the whole-number count is converted here.
     */
    fun notifyViewSetRadioGroupWeightSum(weightSum: Int) {
        findViewById<RadioGroup>(R.id.topPanelRadioGroup).weightSum = weightSum.toFloat()
    }

    fun notifyViewSetPredictedPeriodDrawable(resId: Int) {
        findViewById<RadioButton>(R.id.predictedRadioButton).setBackgroundResource(resId)
    }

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
     * The index passed to onClick is not used. With a single option, any tap deletes the period at
     * the position captured here.
     */
    fun notifyViewShowBottomSheetForDelete(position: Int) {
        FittedBottomSheetDialog(this).show(arrayOf("Delete Period"), null, object: FittedBottomSheetDialog.FittedBottomSheetInterface {
            override fun onClick(postion: Int) {
                mainTopPresenter.notifyDeletePastPeriod(position)
            }
        })
    }

    lateinit var mainLinearLayoutManager: CustomLinearLayoutManager

    /**
     * Returns the model of the first item that is completely visible. The layout manager reports
     * -1 when no item fits fully, for example when one is taller than the list, and null is
     * returned then. The upper bound check also gives null if the position is past the end of the
     * adapter's list.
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

    /**
     * The second argument is an item count, not an end position: (10, 3) refreshes items 10, 11
     * and 12.
     */
    fun notifyViewToUpdateMainAdapterRange(startPosition: Int, size: Int) {
        mainRecyclerAdapter.notifyItemRangeChanged(startPosition, size)
    }

    fun notifyViewToUpdateMainAdapterItem(position: Int) {
        mainRecyclerAdapter.notifyItemChanged(position)
    }

}
