/*
 * Hosts a horizontally paged list of calendar months and passes the user's actions to the hosting
 * CalendarActivity. The activity then drives the view back through the public notify, update and
 * append methods. Clicks, scroll-state changes, raw touches, window insets and the first global
 * layout are all forwarded to the activity. The activity's monthScrollToPositionEnabled flag is
 * shared with the scroll listener and lets it skip one onScrolled callback. onCreateView must run
 * before any other method, because the lateinit fields and the view are only set there; the arrow
 * methods use each arrow's visibility as the record of whether it is currently shown.
 */
package com.cg.android.ptracker.fragments

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.dynamicanimation.animation.SpringAnimation
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.SnapHelper

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.CalendarActivity
import com.cg.android.ptracker.adapters.CalendarMonthRecyclerAdapter
import com.cg.android.ptracker.model2.CalendarModelDay
import com.cg.android.ptracker.model2.CalendarMonthModel
import com.cg.android.ptracker.utils.SLViewUtils

import java.util.Date

class CalendarMonthFragment : Fragment() {

    /**
     * The inflated layout kept for updateLegendView, which reads from this field instead of
     * calling requireView.
     */
    private lateinit var rootView:View

    /**
     * These lateinit fields are assigned only in onCreateView and initRecyclers, so reading one
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var monthRecyclerAdapter: CalendarMonthRecyclerAdapter
    lateinit var monthRecyclerView: RecyclerView
    lateinit var monthLinearLayoutManager: LinearLayoutManager
    lateinit var calendarActivity:CalendarActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_calendar_month,container,false)
        // This cast requires the host to be a CalendarActivity and throws ClassCastException
        // otherwise. It runs after rootView is assigned, so a synchronous call back into
        // updateLegendView during initLegend finds the layout already set.
        calendarActivity = activity as CalendarActivity
        initLegend()
        initListeners(rootView)
        initRecyclers(rootView)
        // The progress bar starts visible and stays so until the activity changes it through
        // notifyFragmentToSetVisibilityOfProgressBar.
        rootView.findViewById<ProgressBar>(R.id.calendarProgressBar).visibility = View.VISIBLE
        return rootView
    }

    private fun initLegend(){
        calendarActivity.notifyActivityOfLegendViewRequest()
    }


    private fun initListeners(view:View){
        view.findViewById<ImageView>(R.id.calMonthCloseButton).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                calendarActivity.notifyActivityOfCloseButtonClick()

            }
        })

        view.findViewById<ImageView>(R.id.calMonthMenuButton).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                calendarActivity.notifyActivityOfMonthMenuButtonClick()

            }
        })

        view.findViewById<ImageView>(R.id.dateArrowLeftImageView).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                calendarActivity.notifyActivityOfMonthArrowLeftClick()
            }
        })

        view.findViewById<ImageView>(R.id.dateArrowRightImageView).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                calendarActivity.notifyActivityOfMonthArrowRightClick()
            }
        })

        // The insets are returned unmodified, so this listener only reports them to the activity
        // and does not consume them.
        view.setOnApplyWindowInsetsListener(object:View.OnApplyWindowInsetsListener{
            override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
                calendarActivity.notifyActivityOfWindowInsets(v,insets)
                return insets
            }
        })

        // Registers a one-shot listener so the activity is told once that the first layout pass of
        // the root view has completed.
        view.viewTreeObserver.addOnGlobalLayoutListener(getRootViewTreeObserver(view))
    }

    private fun getRootViewTreeObserver(view:View):ViewTreeObserver.OnGlobalLayoutListener{
        return object:ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                calendarActivity.notifyActivityOfMonthRootViewTreeCallback()
                // Removing the listener inside its own callback stops the activity from being
                // notified again on every later layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this)
            }
        }
    }

    /**
     * Sizes the fakeStatusBar view to the given height in pixels; for example, 63 makes it 63 px
     * tall. The rootView parameter shadows the field, so the caller chooses which layout is
     * changed. Assigning the params back makes the view lay out again with the new height.
     */
    fun notifyFragmentOfStatusBarHeight(rootView: View, statusBarHeight:Int){
        val params = rootView.findViewById<View>(R.id.fakeStatusBar).layoutParams
        params.height =  statusBarHeight
        rootView.findViewById<View>(R.id.fakeStatusBar).layoutParams = params
        rootView.findViewById<View>(R.id.fakeStatusBar).invalidate()
    }

    private fun initRecyclers(view:View){
        monthRecyclerAdapter = CalendarMonthRecyclerAdapter(this)
        // The list is horizontal and not reversed, so index 0 is the leftmost month and a larger
        // index lies further right.
        monthLinearLayoutManager = LinearLayoutManager(activity?.applicationContext, LinearLayoutManager.HORIZONTAL, false)
        monthRecyclerView = view.findViewById<RecyclerView>(R.id.calendarMonthRecyclerView)

        (monthRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        monthRecyclerView.adapter = monthRecyclerAdapter
        monthRecyclerView.layoutManager = monthLinearLayoutManager
        monthRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            // When the shared flag is false, exactly one onScrolled callback is swallowed and the
            // flag is set back to true, so the next callback is reported normally. A dx of 0,
            // which RecyclerView also reports after a layout, goes to the left branch.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if(calendarActivity.monthScrollToPositionEnabled){
                    val position = monthLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
                    // findFirstCompletelyVisibleItemPosition returns -1 while no page is fully on
                    // screen, for example halfway between two months, so those callbacks are
                    // dropped.
                    if(position !=-1){
                        if(dx>0){
                            calendarActivity.notifyViewOfMonthOnScrolledRight(position)
                        }else{
                            calendarActivity.notifyViewOfMonthOnScrolledLeft(position)
                        }
                    }
                }else{
                    calendarActivity.monthScrollToPositionEnabled = true
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // DRAGGING and SETTLING both map to the same "not idle" call, so the activity can
                // only tell moving apart from IDLE.
                when(newState){
                    RecyclerView.SCROLL_STATE_DRAGGING -> calendarActivity.notifyActivityOfMonthRecyclerNotIdleNorSettling()
                    RecyclerView.SCROLL_STATE_SETTLING -> calendarActivity.notifyActivityOfMonthRecyclerNotIdleNorSettling()
                    RecyclerView.SCROLL_STATE_IDLE -> calendarActivity.notifyActivityOfMonthRecyclerIdle()
                }
            }
        })
        monthRecyclerView.setOnTouchListener(outterOnTouchListener)

        // PagerSnapHelper settles the list on exactly one month page after a drag or fling.
        val snapHelper:SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(monthRecyclerView)

    }

    fun notifyFragmentOfCalendarItemClick(dayModel: CalendarModelDay){
        calendarActivity.notifyActivityOfCalendarItemClick(dayModel)
    }

    fun animateMonthView(){
    }

    /**
     * The listener returns false, so the RecyclerView still receives and handles every touch; this
     * only reports each event with the visible range. Either position can be -1 when no item is
     * laid out.
     */
    val outterOnTouchListener = object : View.OnTouchListener{
        override fun onTouch(v: View, event:MotionEvent): Boolean {
            val firstVisiblePos = monthLinearLayoutManager.findFirstVisibleItemPosition()
            val lastVisiblePos = monthLinearLayoutManager.findLastVisibleItemPosition()
            calendarActivity.notifyActivityOfMonthRecyclerSwipeTouch(event,firstVisiblePos,lastVisiblePos)
            return false
        }
    }

    /**
     * toMutableList creates a new list, which the append methods below can grow without touching
     * the caller's list. After the full rebind, scrollToPosition jumps to the page without
     * animating.
     */
    fun updateMonthAdapterListAndScrollToPosition(list:List<CalendarMonthModel>, position:Int){
        monthRecyclerAdapter.calendarMonthModelList = list.toMutableList()
        monthRecyclerAdapter.notifyDataSetChanged()
        monthRecyclerView.scrollToPosition(position)
    }

    /**
     * Only the page at this index is rebound; with change animations off, it updates without a
     * cross-fade.
     */
    fun notifyFragmentOfAdapterItemChange(position:Int){
        monthRecyclerAdapter.notifyItemChanged(position)
    }

    /**
     * The new months are prepended as positions 0 through list.size - 1, so every existing month
     * moves right by list.size. For example, prepending 3 months moves the month at index 2 to
     * index 5, and any position the caller stored must be shifted the same way.
     */
    fun appendToStartOfMonthAdapterList(list: List<CalendarMonthModel>){
        monthRecyclerAdapter.calendarMonthModelList.addAll(0,list)
        monthRecyclerAdapter.notifyItemRangeInserted(0,list.size)
    }

    /**
     * startPos is the old size, read before the add. For example, appending 6 months to 12 reports
     * an insertion at 12..17.
     */
    fun appendToEndOfMonthAdapterList(list: List<CalendarMonthModel>){
        val startPos = monthRecyclerAdapter.calendarMonthModelList.size
        monthRecyclerAdapter.calendarMonthModelList.addAll(list)
        monthRecyclerAdapter.notifyItemRangeInserted(startPos,list.size)
    }

    /**
     * Returns the adapter's live list, so later prepends and appends show up through this
     * reference.
     */
    fun getOutterList():List<CalendarMonthModel>{
        return monthRecyclerAdapter.calendarMonthModelList
    }

    fun getFirstDateOfMonthList():Date{
        // first() throws NoSuchElementException when the month list is empty or the first month
        // has no days; the last-date method below behaves the same way with last().
        return monthRecyclerAdapter.calendarMonthModelList.first().calendarDaysList.first().date
    }

    fun getLastDateOfMonthList(): Date {
        return monthRecyclerAdapter.calendarMonthModelList.last().calendarDaysList.last().date
    }

    /**
     * This jumps straight to the page, while smoothScrollToPosition below animates the scroll and
     * goes through the scroll listener's state changes.
     */
    fun setPosition(position: Int){
        monthRecyclerView.scrollToPosition(position)
    }

    fun smoothScrollToPosition(position: Int){
        monthRecyclerView.smoothScrollToPosition(position)
    }

    /**
     * Returns -1 while no month page is fully visible.
     */
    fun getMonthRecyclerFirstComVisiblePosition(): Int {
        return monthLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
    }

    /**
     * The text is always replaced. It fades to full opacity over 100 ms only when animate is true
     * and the label is not already at alpha 1. requireView throws IllegalStateException if this is
     * called while the fragment has no view.
     */
    fun notifyFragmentToChangeMonthTextAndAnimateIfNeeded(text:String, animate:Boolean) {
        val tw= requireView().findViewById<TextView>(R.id.calendarMonthSelectedDateTextView)
        tw.text = text
        if(animate && requireView().findViewById<TextView>(R.id.calendarMonthSelectedDateTextView).alpha!=1f)
        requireView().findViewById<TextView>(R.id.calendarMonthSelectedDateTextView).animate().alpha(1f).setDuration(100)
    }

    /**
     * Fades the label to 0.3 alpha over 100 ms, and skips the animation when it is already exactly
     * at that value.
     */
    fun notifyFragmentToDimMonthTextAlpha(){
        if(requireView().findViewById<TextView>(R.id.calendarMonthSelectedDateTextView).alpha!=0.3f)
        requireView().findViewById<TextView>(R.id.calendarMonthSelectedDateTextView).animate().alpha(0.3f).setDuration(100)
    }


    fun changeDateTextView(dateString:String){
        requireView().findViewById<TextView>(R.id.calendarMonthSelectedDateTextView).text = dateString
    }

    /**
     * Inflates the legend layout that matches the type and adds it to legendFrameLayout. Passing
     * the frame as the parent with attachToRoot false gives the legend the frame's layout params,
     * and addView then attaches it. Each call adds one more child, and children added earlier stay
     * in place.
     */
    fun updateLegendView(calendarModelType:AppConstants.CalendarLegendTypes){
        val inflater = LayoutInflater.from(calendarActivity)
        when (calendarModelType) {
            AppConstants.CalendarLegendTypes.pregnant -> {
                rootView.findViewById<FrameLayout>(R.id.legendFrameLayout).addView(inflater.inflate(R.layout.include_calendar_month_legend_pregnancy,
                    rootView.findViewById<FrameLayout>(R.id.legendFrameLayout), false))

            }
            AppConstants.CalendarLegendTypes.period -> {
                rootView.findViewById<FrameLayout>(R.id.legendFrameLayout).addView(inflater.inflate(R.layout.include_calendar_month_legend_period,
                    rootView.findViewById<FrameLayout>(R.id.legendFrameLayout), false))

            }
            AppConstants.CalendarLegendTypes.fertile -> {
                rootView.findViewById<FrameLayout>(R.id.legendFrameLayout).addView(inflater.inflate(R.layout.include_calendar_month_legend_fertile,
                    rootView.findViewById<FrameLayout>(R.id.legendFrameLayout), false))

            }
        }
    }

    fun notifyFragmentToSetVisibilityOfProgressBar(visibility:Int){
        requireView().findViewById<ProgressBar>(R.id.calendarProgressBar).visibility = visibility
    }

    /**
     * Shrinks both arrows from their current scale to 0 together over 200 ms, so neither arrow is
     * shown when the selected date is in this month.
     */
    fun notifyViewToAnimateArrowsForSelectedDateEqualsThisMonth(){
        val viewList = ArrayList<Animator>()

        viewList.add(ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.dateArrowRightImageView),"scaleY",0f).apply {
            duration = 200
        })

        viewList.add(ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.dateArrowRightImageView),"scaleX",0f).apply {
            duration = 200
        })

        viewList.add(ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.dateArrowLeftImageView),"scaleY",0f).apply {
            duration = 200
        })


        viewList.add(ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.dateArrowLeftImageView),"scaleX",0f).apply {
            duration = 200
        })

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(viewList)
        animatorSet.addListener(object:Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator?) {
                requireView().findViewById<ImageView>(R.id.dateArrowRightImageView).visibility=View.VISIBLE
                requireView().findViewById<ImageView>(R.id.dateArrowLeftImageView).visibility=View.VISIBLE

            }

            // Hiding the arrows at the end leaves them INVISIBLE, which the after and before
            // methods check to decide whether to spring an arrow back in. The activity check skips
            // this step when the host is gone or finishing.
            override fun onAnimationEnd(animation: Animator?) {
                if(activity!=null && !activity!!.isFinishing) {
                    requireView().findViewById<ImageView>(R.id.dateArrowRightImageView).visibility = View.INVISIBLE
                    requireView().findViewById<ImageView>(R.id.dateArrowLeftImageView).visibility = View.INVISIBLE
                }
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

        })
        animatorSet.start()

    }

    /**
     * For a date after this month, the right arrow springs in and the left arrow shrinks out. The
     * spring runs only when the right arrow is currently INVISIBLE, so calling this twice in a row
     * does not restart it.
     */
    fun notifyViewToAnimateArrowsForSelectedDateAfterThisMonth(){
        if(requireView().findViewById<ImageView>(R.id.dateArrowRightImageView).visibility == View.INVISIBLE) {
            val scaleXAnim: SpringAnimation = SLViewUtils.createSpringAnimation(requireView().findViewById<ImageView>(R.id.dateArrowRightImageView),
                SpringAnimation.SCALE_X, 1f, 800f, 0.47f)
            val scaleYAnim: SpringAnimation = SLViewUtils.createSpringAnimation(requireView().findViewById<ImageView>(R.id.dateArrowRightImageView),
                SpringAnimation.SCALE_Y, 1f, 800f, 0.47f)
            // Scale is set to 0 before the arrow becomes visible, so the spring animations created
            // by SLViewUtils start from nothing instead of flashing the arrow at full size.
            requireView().findViewById<ImageView>(R.id.dateArrowRightImageView).scaleX = 0f
            requireView().findViewById<ImageView>(R.id.dateArrowRightImageView).scaleY = 0f
            requireView().findViewById<ImageView>(R.id.dateArrowRightImageView).visibility =
                View.VISIBLE
            scaleXAnim.start()
            scaleYAnim.start()
        }

        // The left arrow is shrunk only while it is VISIBLE; once it has been hidden, later calls
        // leave it alone.
        if(requireView().findViewById<ImageView>(R.id.dateArrowLeftImageView).visibility == View.VISIBLE) {
            val viewList = ArrayList<Animator>()
            viewList.add(ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.dateArrowLeftImageView),"scaleY",0f).apply {
                duration = 200
            })


            viewList.add(ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.dateArrowLeftImageView),"scaleX",0f).apply {
                duration = 200
            })

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(viewList)

            animatorSet.addListener(object : Animator.AnimatorListener {
                // The arrow's scale is set back to full size as the 200 ms shrink to 0 begins.
                override fun onAnimationStart(animation: Animator?) {
                    requireView().findViewById<ImageView>(R.id.dateArrowLeftImageView).scaleX =
                        1f
                    requireView().findViewById<ImageView>(R.id.dateArrowLeftImageView).scaleY =
                        1f
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // Marking the arrow INVISIBLE after the shrink lets
                    // notifyViewToAnimateArrowsForSelectedDateBeforeThisMonth spring it back in
                    // later.
                    if (activity != null && !activity!!.isFinishing)
                        requireView().findViewById<ImageView>(R.id.dateArrowLeftImageView).visibility =
                            View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {

                }
            })
            animatorSet.start()
        }
    }

    /**
     * This mirrors the after-month case: the right arrow shrinks out when it is VISIBLE, and the
     * left arrow springs in when it is INVISIBLE.
     */
    fun notifyViewToAnimateArrowsForSelectedDateBeforeThisMonth(){
        if(requireView().findViewById<ImageView>(R.id.dateArrowRightImageView).visibility == View.VISIBLE) {
            val viewList = ArrayList<Animator>()
            viewList.add(ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.dateArrowRightImageView),"scaleY",0f).apply {
                duration = 200
            })


            viewList.add(ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.dateArrowRightImageView),"scaleX",0f).apply {
                duration = 200
            })

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(viewList)

            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    requireView().findViewById<ImageView>(R.id.dateArrowRightImageView).scaleY =
                        1f
                    requireView().findViewById<ImageView>(R.id.dateArrowRightImageView).scaleX =
                        1f
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // The right arrow is left INVISIBLE, so the after-month method's check sees it
                    // as hidden and can spring it back in.
                    if (activity != null && !activity!!.isFinishing)
                        requireView().findViewById<ImageView>(R.id.dateArrowRightImageView).visibility =
                            View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {

                }
            })
            animatorSet.start()
        }

        //Left View
        if(requireView().findViewById<ImageView>(R.id.dateArrowLeftImageView).visibility == View.INVISIBLE) {
            val scaleXAnim: SpringAnimation = SLViewUtils.createSpringAnimation(requireView().findViewById<ImageView>(R.id.dateArrowLeftImageView),
                SpringAnimation.SCALE_X, 1f, 800f, 0.47f)
            val scaleYAnim: SpringAnimation = SLViewUtils.createSpringAnimation(requireView().findViewById<ImageView>(R.id.dateArrowLeftImageView),
                SpringAnimation.SCALE_Y, 1f, 800f, 0.47f)
            // The scale is reset to 0 before the arrow is shown so the springs grow it from
            // nothing, as for the right arrow.
            requireView().findViewById<ImageView>(R.id.dateArrowLeftImageView).scaleX = 0f
            requireView().findViewById<ImageView>(R.id.dateArrowLeftImageView).scaleY = 0f
            requireView().findViewById<ImageView>(R.id.dateArrowLeftImageView).visibility =
                View.VISIBLE
            scaleXAnim.start()
            scaleYAnim.start()
        }
    }
}
