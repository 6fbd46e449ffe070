/*
 * Acts as the passive view for InitialSetupPresenter in a three-page onboarding ViewPager. Clicks,
 * page changes, fragment callbacks and login or verify results all go to the presenter. The
 * presenter calls back the notifyView methods, which move the pager, run alpha and scale
 * animations, or pass work to the fragments held by the pager adapter. Calls aimed at a fragment
 * use safe calls, so they do nothing while that fragment has not been created. onCreate builds the
 * presenter before wiring the pager and buttons, because their listeners call into it, and tells
 * the presenter only once setup is done.
 */
package com.cg.android.ptracker.activities

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.adapters.InitialSetupFragmentPagerAdapter
import com.cg.android.ptracker.fragments.ErrorDialogFragment
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarModelWeek
import com.cg.android.ptracker.presenter.InitialSetupPresenter
import com.cg.android.ptracker.utils.BlurBuilder
import com.cg.android.ptracker.utils.SLViewUtils
import kotlinx.android.synthetic.main.activity_initial_setup.*
import java.util.Date

class InitialSetupActivity : AppCompatActivity() {

    companion object {

        const val VIEW_MAP_START_DATE: String = "VIEW_MAP_START_DATE"
        const val VIEW_MAP_END_DATE: String = "VIEW_MAP_END_DATE"
        const val VIEW_MAP_DURATION: String = "VIEW_MAP_DURATION"
        const val START_BUTTON_INDEX = 0
        const val END_BUTTON_INDEX = 1

        /**
         * Request codes for startActivityForResult. onActivityResult treats a RESULT_OK from
         * either one the same way.
         */
        const val LOGIN_RESULT = 0
        const val VERIFY_RESULT =3

        /**
         * Pager indices in page order. They match the three dot indicators that
         * updateDotIndicators handles as 0 to 2.
         */
        const val FIRST_PAGE = 0
        const val SECOND_PAGE = 1
        const val THIRD_PAGE = 2
    }

    /**
     * Assigned first in onCreate. Any listener or callback that runs before that would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var initialSetupPresenter: InitialSetupPresenter
    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: InitialSetupFragmentPagerAdapter
    private lateinit var displayMetrics: DisplayMetrics

    /**
     * Read when page two is shown and when the calendar is reset. It is public and is not written
     * in this class, so whoever sets it must do so before those calls.
     */
    var onPeriod = false
    var displayingMonthRow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initial_setup)
        // Must exist before initViewPager and initListeners, since their callbacks go straight to
        // the presenter.
        initialSetupPresenter = InitialSetupPresenter(this)

        displayMetrics = resources.displayMetrics
        // getMetrics fills the passed object in place, so the Resources' own DisplayMetrics
        // instance is overwritten with the default display's values.
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        initViewPager()
        initListeners()
        SLViewUtils.setToFullscreenIfPossible(this)
        // Passing 0 for both animations shows this screen with no transition.
        overridePendingTransition(0,0)
        // Called last so the presenter sees a fully built pager, adapter and button listeners.
        initialSetupPresenter.notifyPresenterOfOnCreateCompleted()
    }

    override fun onResume() {
        super.onResume()
        initialSetupPresenter.notifyPresenterOfOnResume()
    }

    private fun initViewPager() {
        viewPager = initialSetupViewPager
        pagerAdapter = InitialSetupFragmentPagerAdapter(supportFragmentManager)
        initialSetupViewPager.adapter = pagerAdapter
        // ViewPager raises any limit below 1 to 1, so the pages next to the current one are still
        // created and kept.
        initialSetupViewPager.offscreenPageLimit = 0
        // Limits user swipes to the direction given in AppConstants. Moves in other directions
        // happen only by setting currentItem from the notify methods.
        initialSetupViewPager.setAllowedSwipeDirection(AppConstants.SwipeDirection.left)

        initialSetupViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Fires for user swipes and for programmatic currentItem changes alike, whenever the
            // selected page differs. The presenter therefore hears about every page switch.
            override fun onPageSelected(position: Int) {
                initialSetupPresenter.notifyPresenterOfViewPagerPositionChange(position)
            }
        })
    }


    private fun initListeners() {
        intro_btn_next.setOnClickListener {
            initialSetupPresenter.notifyPresenterOfNextClick()
        }

        intro_btn_back.setOnClickListener {
            initialSetupPresenter.notifyPresenterOfBackClick()
        }
    }

    fun adjustLayoutsForTransparentStatusBar() {
        // Sizes the placeholder bar to the real status bar height at full width, so content starts
        // below a transparent status bar.
        fakeStatusBar.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, SLViewUtils.retrieveStatusBarHeight(this))
    }

    fun startSyncLoginActivity() {
        val newIntent = Intent(this, SyncLoginActivity::class.java)
        // Tells the login screen it was opened from initial setup. Its result returns through
        // onActivityResult under LOGIN_RESULT.
        newIntent.putExtra(AppConstants.IS_INITIAL_SETUP, true)
        startActivityForResult(newIntent, LOGIN_RESULT)
    }

    fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Does not finish this activity, so it stays on the back stack unless the caller also
        // finishes it.
        overridePendingTransition(0,0)
    }

    /**
     * Runs four 400 ms animators together: the blurred background fades to 0 while the foreground
     * scales to 2x and fades out. Only then is MainActivity started and this activity finished.
     */
    fun startMainActivityAndEndThisActivity() {
        val alphaAnimation = ObjectAnimator.ofFloat(splashBackgroundBlurred, "alpha", 0.0f)
        alphaAnimation.duration = 400
        val scaleXAnimation = ObjectAnimator.ofFloat(foregroundConstraint, "scaleX", 2.0f)
        scaleXAnimation.duration = 400

        val scaleYAnimation = ObjectAnimator.ofFloat(foregroundConstraint, "scaleY", 2.0f)
        scaleYAnimation.duration = 400

        val foregroundAlphaAnimation = ObjectAnimator.ofFloat(foregroundConstraint, "alpha", 0.0f)
        foregroundAlphaAnimation.duration = 400

        val animatorSet = AnimatorSet()

        animatorSet.playTogether(alphaAnimation, scaleXAnimation, scaleYAnimation, foregroundAlphaAnimation)

        animatorSet.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(p0: Animator?) {

            }

            // Animator calls onAnimationEnd after onAnimationCancel as well, so a cancelled set
            // still opens MainActivity and finishes.
            override fun onAnimationEnd(p0: Animator?) {
                startMainActivity()
                finish()
            }

            override fun onAnimationCancel(p0: Animator?) {

            }

            override fun onAnimationStart(p0: Animator?) {

            }
        })

        animatorSet.start()

    }

    fun startSyncVerifyActivity() {
        val newIntent = Intent(this, SyncVerifyEmailActivity::class.java)
        startActivityForResult(newIntent, VERIFY_RESULT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both request codes need RESULT_OK. Cancelled or failed results, and any other request
        // code, are ignored.
        if ((requestCode == LOGIN_RESULT || requestCode == VERIFY_RESULT) && resultCode == Activity.RESULT_OK)
            initialSetupPresenter.notifyPresenterOfSuccessfulLogin()
    }

    fun notifyViewOfDisplayFragment2() {
        // Updates page two for the current onPeriod before switching to it. If that fragment is
        // not created yet, the update is skipped but the page still changes.
        pagerAdapter.initialSetupFragment2?.updateViewBasedOnPeriod(onPeriod)
        viewPager.currentItem = SECOND_PAGE
    }

    fun notifyViewOfDisplayFragment3() {
        viewPager.currentItem = THIRD_PAGE
    }

    fun getCurrentViewPagerPage() : Int {
        return viewPager.currentItem
    }

    fun enableBlur() {
        // Decodes and blurs the full resource again on every call. The result replaces the blurred
        // background image.
        val rawBitmap = BitmapFactory.decodeResource(resources, R.drawable.default_portrait_splash)
        val blurredBitmap = BlurBuilder.blur(this, rawBitmap, 25.0f)
        splashBackgroundBlurred.setImageBitmap(blurredBitmap)
    }

    /**
     * Gives the selected dot full alpha and dims the other two to 0.4. For example, position 1
     * gives 0.4, 1.0, 0.4. Positions outside 0 to 2 leave all alphas unchanged.
     */
    fun updateDotIndicators(newPosition: Int) {

        when (newPosition) {
            0 -> {
                intro_indicator_0.alpha = 1.0f
                intro_indicator_1.alpha = 0.4f
                intro_indicator_2.alpha = 0.4f
            }
            1 -> {
                intro_indicator_0.alpha = 0.4f
                intro_indicator_1.alpha = 1.0f
                intro_indicator_2.alpha = 0.4f
            }
            2 -> {
                intro_indicator_0.alpha = 0.4f
                intro_indicator_1.alpha = 0.4f
                intro_indicator_2.alpha = 1.0f
            }
        }
    }

    fun notifyViewOfHideBackButton() {
        // Changes alpha only. The button's visibility and click listener stay as they were.
        intro_btn_back.alpha = 0.0f
    }

    fun notifyViewOfHideNextButton() {
        intro_btn_next.alpha = 0.0f
    }

    /**
     * Builds a 300 ms alpha fade only for the buttons whose flag is true, then plays them
     * together. With both flags false the set has no children and nothing visible happens.
     */
    fun notifyViewToAnimateBackNextButton(backWillBeAnimated: Boolean, backAlpha: Float, nextWillBeAnimated: Boolean, nextAlpha: Float) {
        val buttonAnimatorSet = AnimatorSet()
        val animators = mutableListOf<Animator>()

        if (backWillBeAnimated) {
            val buttonAnimation = ObjectAnimator.ofFloat(intro_btn_back, "alpha", backAlpha)
            buttonAnimation.duration = 300
            animators.add(buttonAnimation)
        }

        if (nextWillBeAnimated) {
            val buttonAnimation = ObjectAnimator.ofFloat(intro_btn_next, "alpha", nextAlpha)
            buttonAnimation.duration = 300
            animators.add(buttonAnimation)
        }

        buttonAnimatorSet.playTogether(animators)
        buttonAnimatorSet.start()
    }

    /**
     * Returns an empty map rather than null when page two's fragment is missing.
     */
    fun getViewHashMapFromFragment2() : Map<String, Any?> {
        return pagerAdapter.initialSetupFragment2?.getViewHashMap() ?: mutableMapOf()
    }

    /**
     * This and the following fragment-two delegates are no-ops while the adapter holds no second
     * fragment.
     */
    fun notifyViewOfVisibilityChangeForDuration(visibility: Int) {
        pagerAdapter.initialSetupFragment2?.setVisibilityOfDuration(visibility)
    }

    fun notifyViewOfTextAndTagChangeForDuration(text: String, tag: Int?) {
        pagerAdapter.initialSetupFragment2?.setTextAndTagForDuration(text, tag)
    }

    fun notifyViewToChangeRadioButtonSelectionTo(index: Int) {
        pagerAdapter.initialSetupFragment2?.selectRadioButtonFromGroup(index)
    }

    fun notifyViewToSetViewPagerPage(index: Int) {
        viewPager.setCurrentItem(index, true)
    }

    fun notifyActivityOfRadioGroupChange(checkedId: Int) {
        initialSetupPresenter.notifyPresenterOfDateRadioGroupChange(checkedId)
    }

    fun notifyActivityOfCalendarMonthDataRequest() {
        initialSetupPresenter.notifyPresenterOfCalendarDataRequest()
    }

    fun notifyActivityOfCalendarItemClick(calendarModelWeekList: List<CalendarModelWeek>, selectedModel: CalendarModelDay) {
        // toMutableList makes a new list, so the presenter can add or remove entries without
        // changing the caller's list. The week objects themselves are still shared.
        initialSetupPresenter.notifyPresenterOfCalendarItemClick(calendarModelWeekList.toMutableList(), selectedModel)
    }

    fun notifyViewToResetCalendar() {
        pagerAdapter.initialSetupFragment2?.clearAdapterAndRefactorDates(onPeriod)
    }

    fun notifyViewOfCalendarAdapterListUpdate(list: List<CalendarModelWeek>) {
        pagerAdapter.initialSetupFragment2?.updateAdapterList(list)
    }

    fun notifyViewOfPositionChangeInCalendarRecycler(position: Int) {
        pagerAdapter.initialSetupFragment2?.setRecyclerPosition(position)
    }

    fun notifyViewToShowWrongDateDialog(title: String, message: String) {
        val newFragment = ErrorDialogFragment.newInstance(title, message)
        // Each call adds a new dialog under the same tag. Nothing here checks for one that is
        // already showing.
        newFragment.show(supportFragmentManager, "Error Dialog")
    }

    fun notifyViewOfTagChangeOfStartDateRadioButton(date: Date?) {
        pagerAdapter.initialSetupFragment2?.setTagForStartRadioButton(date)
    }

    fun isStartDateSelected() : Boolean {
        // Reports false when page two's fragment does not exist.
        return pagerAdapter.initialSetupFragment2?.isStartDateSelected ?: false
    }

    fun notifyViewOfTextAndTagChangeOfStartDateRadioButton(text: String, date: Date?) {
        pagerAdapter.initialSetupFragment2?.setTextAndTagForStartRadioButton(text, date)
    }

    fun notifyViewOfTextAndTagChangeOfEndDateRadioButton(text: String, date: Date?) {
        pagerAdapter.initialSetupFragment2?.setTextAndTagForEndRadioButton(text, date)
    }

    fun notifyViewOfCalendarItemRangeChanged() {
        pagerAdapter.initialSetupFragment2?.notifyAdapterOfAllItemsChanged()
    }

    fun notifyViewOfCalendarListRequest() : List<CalendarModelWeek>? {
        // Returns null, not an empty list, when page two's fragment does not exist.
        return pagerAdapter.initialSetupFragment2?.getAdapterList()
    }

    fun notifyViewToDisplayLoading() {
        // Only shows the progress bar. Nothing in this class hides it again.
        loadingProgressBar.visibility = View.VISIBLE
    }

    fun notifyViewToDisableYesAndNoPregnantClick() {
        pagerAdapter.initialSetupFragment3?.notifyViewToDisableYesAndNoPregnantClick()
    }

    fun notifyActivityOfFragmentOneViewTreeCallback() {
        initialSetupPresenter.notifyPresenterOfFragmentOneViewTreeCallback()
    }

    /**
     * Runs only once the first fragment exists. view!! throws if that fragment's view has not been
     * created yet. enableBlur runs first so the background fading in already holds the blurred
     * bitmap.
     */
    fun notifyViewToAnimateInitialSetupIntro() {
        val firstFragment = pagerAdapter.initialSetupFragment1
        if (firstFragment != null) {
            enableBlur()

            val splashBackgroundViewVisibilityAnimator = SLViewUtils.generateAlphaAnimator(splashBackgroundBlurred, 400, 1.0f, AppConstants.NO_DELAY)
            val splashBackgroundOverlayAlphaAnimator = SLViewUtils.generateAlphaAnimator(splashBackgroundColorOverlay, 400, 0.9f, AppConstants.NO_DELAY)
            val introIndicatorZeroAnimator = SLViewUtils.generateAlphaAnimator(intro_indicator_0, 400, 1.0f, AppConstants.NO_DELAY)
            // The inactive dots fade to 0.3 here, while updateDotIndicators later uses 0.4 for
            // them.
            val introIndicatorOneAnimator = SLViewUtils.generateAlphaAnimator(intro_indicator_1, 400, 0.3f, AppConstants.NO_DELAY)
            val introIndicatorTwoAnimator = SLViewUtils.generateAlphaAnimator(intro_indicator_2, 400, 0.3f, AppConstants.NO_DELAY)
            val letsGetGoingOnAnimator = SLViewUtils.generateAlphaAnimator(firstFragment.view!!.findViewById<TextView>(R.id.txt_lets_get_going_on), 500, 1.0f, AppConstants.NO_DELAY)
            // Passes 1100 and then 2100 where the other animators pass NO_DELAY, so the question
            // and the three buttons are staged after the opening text.
            val areYouOnPeriodAnimator = SLViewUtils.generateAlphaAnimator(firstFragment.view!!.findViewById<TextView>(R.id.txt_are_you_on_period), 400, 1.0f, 1100L)
            val noButtonAnimator = SLViewUtils.generateAlphaAnimator(firstFragment.view!!.findViewById<TextView>(R.id.btn_no), 400, 1.0f, 2100L)
            val yesButtonAnimator = SLViewUtils.generateAlphaAnimator(firstFragment.view!!.findViewById<TextView>(R.id.btn_yes), 400, 1.0f, 2100L)
            val restoreButtonAnimator = SLViewUtils.generateAlphaAnimator(firstFragment.view!!.findViewById<TextView>(R.id.btn_restore), 400, 1.0f, 2100L)

            val firstFragmentAnimatorSet = AnimatorSet()
            // This delay runs before every child, so the whole sequence begins 1000 ms after the
            // call. With that, the 1100 and 2100 values fall at 2100 ms and 3100 ms from the call.
            firstFragmentAnimatorSet.startDelay = 1000
            firstFragmentAnimatorSet.playTogether(
                    splashBackgroundViewVisibilityAnimator,
                    splashBackgroundOverlayAlphaAnimator,
                    introIndicatorZeroAnimator,
                    introIndicatorOneAnimator,
                    introIndicatorTwoAnimator,
                    letsGetGoingOnAnimator,
                    areYouOnPeriodAnimator,
                    noButtonAnimator,
                    yesButtonAnimator,
                    restoreButtonAnimator
            )
            firstFragmentAnimatorSet.start()
        }
    }

    fun notifyViewOfHideMonthRowText() {
        // Passes the call to page two's fragment, if it exists. The display counterpart below does
        // the same.
        val secondFragment = pagerAdapter.initialSetupFragment2

        secondFragment?.notifyViewOfHideMonthRowText()
    }

    fun notifyViewOfDisplayMonthRowText() {
        val secondFragment = pagerAdapter.initialSetupFragment2

        secondFragment?.notifyViewOfDisplayMonthRowText()
    }

}
