package com.cg.android.ptracker.activities

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.cg.android.R
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.adapters.MainRecyclerAdapter
import com.cg.android.ptracker.adapters.TopPanelPagerAdapter
import com.cg.android.ptracker.dpToPixels
import com.cg.android.ptracker.model2.PastPeriodListModel
import com.cg.android.ptracker.utils.SLViewUtils
import com.google.android.material.appbar.AppBarLayout

class MainActivity : AppCompatActivity() {

    private lateinit var topPanelPagerAdapter: TopPanelPagerAdapter
    lateinit var mainRecyclerAdapter: MainRecyclerAdapter

    private var topSheetPanelHeightInPixels: Int = 0
    private var topSheetYOffset: Float = 0f

    /**
     * Refreshes the current main adapter item when its position lies within the list.
     */
    fun notifyViewToUpdateCurrentMainAdapterItem() {
        val currentViewHolder = findCurrentViewHolder()
        currentViewHolder?.apply {
            // Only positions inside mainDayModelList are refreshed, so a holder whose position is
            // negative or past the end of the list never reaches notifyItemChanged.
            if (mainRecyclerAdapter.mainDayModelList.size > mPosition && mPosition >= 0) {
                mainRecyclerAdapter.notifyItemChanged(mPosition)
            }
        }
    }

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
        // This is null until the top panel adapter has created its past period adapter.
        return topPanelPagerAdapter.pastPeriodAdapter?.periods
    }

    fun notifyViewToUpdateViewHeight(view: View, height: Int) {
        // The view must sit directly in a ConstraintLayout, because any other layout params type
        // fails this cast.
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
        val currentViewHolder = findCurrentViewHolder()
        // Offsets outside 0..1 are ignored, and nothing changes when no current view holder is
        // found.
        if (currentViewHolder != null && slidePercentOffset in 0f..1f) {
            val height = topSheetPanelHeightInPixels
            if (slidePercentOffset == 0f) {
                notifyViewToUpdateViewHeight(currentViewHolder.topSheetFrostedImageView, height)
            }
            // The frosted image height follows the panel's edge. For example, yPosition -300,
            // topSheetYOffset 0, panel height 600 and translation 50 give 350, with any fraction
            // dropped by toInt.
            notifyViewToUpdateViewHeight(currentViewHolder.topSheetFrostedImageView,
                                         (yPosition + topSheetYOffset + height +
                                                 panelTranslation).toInt())
            // The main photo's frosted layer fades in step with the slide, from clear at 0 to
            // opaque at 1.
            currentViewHolder.mainPhotoFrostedImageView.alpha = slidePercentOffset
        }
    }

    /**
     * Retrieve panel background images for changes, this should only ever be used in the case of
     * slide reaching the starting from anchor point or ending to the anchor point
     */
    fun notifyViewToUpdateTopPanelBgImageViewForStartEnd(translationY: Float) {
        val currentViewHolder = findCurrentViewHolder()
        currentViewHolder?.topSheetFrostedImageView.translationY = translationY
    }

    // This updates the padding on the top actionbar and the top panel for the status bar height
    fun notifyViewToUpdateStatusBarPadding(statusBarHeight: Int) {
        val actionbarToolbar = findViewById<AppBarLayout>(R.id.toolbarLayout)
        actionbarToolbar.setPadding(
            actionbarToolbar.left, statusBarHeight, actionbarToolbar.right,
            actionbarToolbar.bottom
        )
        val toolbarTitleTextView = findViewById<TextView>(R.id.toolbarTitleTextView)
        toolbarTitleTextView.setPadding(
            toolbarTitleTextView.left, statusBarHeight, toolbarTitleTextView.right,
            toolbarTitleTextView.bottom
        )

        val topPanelStatusLayout = findViewById<ConstraintLayout>(R.id.topPanelStatusLayout)
        val statusLayoutParam = topPanelStatusLayout.layoutParams as ConstraintLayout.LayoutParams
        statusLayoutParam.topMargin = statusBarHeight
        topPanelStatusLayout.layoutParams = statusLayoutParam

        actionbarToolbar.setPadding(
            actionbarToolbar.left, statusBarHeight, actionbarToolbar.right,
            actionbarToolbar.bottom
        )
    }

    /**
     * Retrieve the predicted period adapter data
     */
    fun notifyViewGetPredictedPeriodList(): MutableList<PastPeriodListModel>? {
        // This is null until the top panel adapter has created its predicted period adapter.
        return topPanelPagerAdapter.predictedPeriodAdapter?.periods
    }

    fun notifyViewGetTopPanelAdapter(): TopPanelPagerAdapter {
        return topPanelPagerAdapter
    }

    fun notifyViewToSetVisibilityOfAllItemsInViewHolder(viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) {
        // Every module view is made fully opaque, and views already at 1 are left untouched.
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
        // Display height minus the outer module margin on both sides
        var height: Int = AppConstants.DISPLAY_HEIGHT_PIXEL
        val margin = resources.getDimension(com.cg.android.ptracker.R.dimen.outterModuleMargin).toInt()
        // The margin is removed once for each side. For example, a 1920 px display with a 16 px
        // margin gives 1888 px, with the margin truncated to whole pixels first.
        height -= margin; height -= margin
        return height
    }

    /**
     * Notify Tutorial view to display tutorial for journal entries
     */
    fun notifyViewToDisplayJournalTutorial() {
        val tutorialLayoutJournal = findViewById<View>(R.id.tutorial_layout_journal)
        val arrowUpJournal = findViewById<ImageView>(R.id.arrow_up_journal)

        // Add fade animation
        val fadeAnimation = AnimationUtils.loadAnimation(applicationContext, android.R.anim.fade_in)
        // The fade-in is a view animation, so it runs on the layout while it is made visible just
        // below.
        tutorialLayoutJournal.startAnimation(fadeAnimation)

        // Set visibility
        tutorialLayoutJournal.visibility = View.VISIBLE


        // Arrow flicker
        val translationValueAnimation = ObjectAnimator.ofFloat(arrowUpJournal, View.TRANSLATION_Y,
                                                               dpToPixels(200, this), 0f)
        translationValueAnimation.duration = 1400
        // The arrow fades in during the first 200 ms of each 1400 ms sweep and fades out during
        // the last 200 ms, from 1200 to 1400.
        val arrowFlickerHide = ObjectAnimator.ofFloat(arrowUpJournal, View.ALPHA, 1f, 0f)
        arrowFlickerHide.duration = 200
        arrowFlickerHide.startDelay = 1200
        val arrowFlickerShow = ObjectAnimator.ofFloat(arrowUpJournal, View.ALPHA, 0f, 1f)
        arrowFlickerShow.duration = 200

        // start up animation and loop each time restart delay
        val translationStartDelayAfterFirstRun: Long = 300
        // The sweep restarts from its own end callback for as long as the tutorial stays VISIBLE.
        // Hiding the layout lets the current pass finish and then stops the loop.
        translationValueAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                if (tutorialLayoutJournal.visibility == View.VISIBLE) {
                    // The first pass starts at once, and every later pass waits 300 ms.
                    translationValueAnimation.startDelay = translationStartDelayAfterFirstRun
                    translationValueAnimation.start()
                }
            }

            override fun onAnimationCancel(animation: Animator?) {}

            // Both alpha animators are restarted on every pass so the flicker stays in step with
            // each sweep.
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
        val tutorialLayoutLog = findViewById<View>(R.id.tutorial_layout_log)
        val arrowUpPeriod = findViewById<ImageView>(R.id.arrow_up_period)

        // Add fade animation
        val fadeAnimation = AnimationUtils.loadAnimation(applicationContext, android.R.anim.fade_in)
        tutorialLayoutLog.startAnimation(fadeAnimation)

        // Set visibility
        tutorialLayoutLog.visibility = View.VISIBLE


        // Arrow flicker
        val translationValueAnimation = ObjectAnimator.ofFloat(arrowUpPeriod, View.TRANSLATION_Y,
                                                               0f, dpToPixels(200, this))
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
        // The builder makes flickerHide wait for both the rotation and flickerShow. Those two run
        // together, so the arrow fades in over 800 ms while turning from 180 to 270 degrees over
        // 1000 ms, then fades out over 800 ms, for 1800 ms per pass.
        animatorSet.play(flickerHide).after(animator).after(flickerShow)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            // The whole set restarts with no extra delay for as long as the graph tutorial stays
            // VISIBLE.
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
        val tutorialPreviousDay = findViewById<View>(R.id.tutorial_previous_day)
        val arrowLeftPrevious = findViewById<ImageView>(R.id.arrow_left_previous)

        // Add fade animation
        val fadeAnimation = AnimationUtils.loadAnimation(applicationContext, android.R.anim.fade_in)
        tutorialPreviousDay.startAnimation(fadeAnimation)

        // Set visibility
        tutorialPreviousDay.visibility = View.VISIBLE


        // Arrow flicker
        val translationValueAnimation = ObjectAnimator.ofFloat(arrowLeftPrevious, View.TRANSLATION_X,
                                                               -dpToPixels(100, this),
                                                               dpToPixels(100, this))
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
        // Only a fade-in is used here, because this tutorial has no looping arrow.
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
        val tutorialLayoutJournal = findViewById<View>(R.id.tutorial_layout_journal)
        // Hiding only runs when the tutorial is showing, so a second call does not start another
        // fade-out.
        if (tutorialLayoutJournal.visibility == View.VISIBLE) {
            val fadeAnimation = AnimationUtils.loadAnimation(applicationContext, android.R.anim.fade_out)
            tutorialLayoutJournal.startAnimation(fadeAnimation)
            // Setting GONE is what stops the journal arrow loop, which checks visibility at the
            // end of each pass.
            tutorialLayoutJournal.visibility = View.GONE
        }
    }
}
