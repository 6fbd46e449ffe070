package com.cg.android.ptracker.activities

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.R
import com.cg.android.ptracker.CustomConstraintLayout
import com.cg.android.ptracker.CustomLinearLayoutManager
import com.cg.android.ptracker.CustomRecyclerView
import com.cg.android.ptracker.adapters.MainRecyclerAdapter
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.ModuleOrdering
import com.cg.android.ptracker.model2.MainDayModel
import com.cg.android.ptracker.utils.FittedBottomSheetDialog
import com.sothree.slidinguppanel.SlidingUpPanelLayout

class MainActivity : AppCompatActivity() {

    lateinit var mainLinearLayoutManager: CustomLinearLayoutManager
    lateinit var mainRecyclerAdapter: MainRecyclerAdapter

    //
   //
  //REGION FOR COMMUNICATION TO PRESENTER
 //
//
    fun notifyViewOfBottomSheetState(isExpanded: Boolean) {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            if (viewHolderMainMonth.adapterPosition != RecyclerView.NO_POSITION) {
                // Rebinds every page except the current one, so the visibility changes made below
                // on this holder are not overwritten by a rebind.
                notifyViewOfMainAdapterItemChangeExcludingPosition(viewHolderMainMonth.adapterPosition)
                //MUST CHANGE PIECES DIFFERENTLY
                if (isExpanded) {
                    // Expanded: hides the summary and turns touch back on for the nested scroll
                    // view. Collapsed does the opposite.
                    viewHolderMainMonth.summaryModuleLayout.visibility = View.INVISIBLE
                    viewHolderMainMonth.nestedScrollView.setDisableAllTouchForCurrentLayout(false)
                } else {
                    viewHolderMainMonth.summaryModuleLayout.visibility = View.VISIBLE
                    viewHolderMainMonth.nestedScrollView.setDisableAllTouchForCurrentLayout(true)
                }
            }
        }
    }

    /**
     * Acts only while the summary is not visible. When it is shown, the weather icon alpha starts
     * at 0 if the sheet will expand and at 1 if it will collapse.
     */
    fun notifyViewToUpdateViewForSlideIfNeeded(willExpand: Boolean) {
        val viewHolderMainMonth = findCurrentViewHolder()
        val newAlphaValue: Float
        if (willExpand) {
            newAlphaValue = 0f
        } else {
            newAlphaValue = 1f
        }
        if (viewHolderMainMonth != null) {
            if (viewHolderMainMonth.adapterPosition != RecyclerView.NO_POSITION) {
                if(viewHolderMainMonth.summaryModuleLayout.visibility != View.VISIBLE){
                    viewHolderMainMonth.summaryModuleLayout.visibility = View.VISIBLE
                    // The item at this adapter position must be a MainDayModel; any other type
                    // throws ClassCastException.
                    val mainDayModel: MainDayModel = (mainRecyclerAdapter.mainDayModelList[viewHolderMainMonth.adapterPosition]) as MainDayModel
                    if (mainDayModel.dailyEntry.dailyEntryAndroidWeatherObject != null) {
                        viewHolderMainMonth.mainWeatherImageView.visibility = View.VISIBLE
                        viewHolderMainMonth.mainWeatherImageView.alpha = newAlphaValue
                    } else {
                        viewHolderMainMonth.mainWeatherImageView.visibility = View.INVISIBLE
                    }
                    val dailyEntryItemArrayList = mainDayModel.dailyEntryItemInterfaceList
                    // With no entry items, the weather icon is made visible even when the weather
                    // check above hid it.
                    if (dailyEntryItemArrayList.isEmpty()) {
                        viewHolderMainMonth.mainWeatherImageView.visibility = View.VISIBLE
                        viewHolderMainMonth.mainWeatherImageView.alpha = newAlphaValue
                        viewHolderMainMonth.mainSummaryRecyclerView.visibility = View.INVISIBLE
                    } else {
                        viewHolderMainMonth.mainSummaryEmptyText.visibility = View.INVISIBLE
                        viewHolderMainMonth.mainSummaryRecyclerView.visibility = View.VISIBLE
                        viewHolderMainMonth.mainWeatherImageView.alpha = newAlphaValue
                        //We must update this screen->
                        viewHolderMainMonth.mainSummaryRecyclerAdapter.setDailyEntryItemInterfaceList(
                            dailyEntryItemArrayList
                        )
                        // Pushes the latest item list to the nested summary adapter and fully
                        // redraws it.
                        viewHolderMainMonth.mainSummaryRecyclerAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    fun notifyViewOfCenterLayoutDragEnabled(isDragEnabled: Boolean) {
        findViewById<CustomConstraintLayout>(R.id.centerCustomConstraintLayout).setDragEnabled(
            isDragEnabled
        )
    }

    /**
     * Does nothing unless the page at adapterPosition is laid out and both modules are found by
     * their tag.
     */
    fun notifyViewOfModuleSwapAnimation(adapterPosition: Int,
                                        fromModule: ModuleOrdering,
                                        toModule: ModuleOrdering) {
        val view = mainLinearLayoutManager.findViewByPosition(adapterPosition)
        if (view != null) {
            val recycler = findViewById<CustomRecyclerView>(R.id.mainRecyclerView)
            val viewHolder = recycler.getChildViewHolder(view)

            val moduleMargin =
                resources.getDimension(com.cg.android.ptracker.R.dimen.moduleMargin)

            if (viewHolder != null) {
                if (viewHolder is MainRecyclerAdapter.ViewHolderMainMonth) {

                    var fromPosition = 0
                    var fromView: View? = null

                    var toPosition = 0
                    var toView: View? = null

                    // Module views are matched by tag against the ModuleOrdering values. If a tag
                    // is missing, its view stays null and the swap is not animated.
                    for (i in 0 until viewHolder.moduleViewList.size) {
                        val view2 = viewHolder.moduleViewList[i]
                        if (view2.tag != null) {
                            if (view2.tag == fromModule) {
                                fromPosition = i
                                fromView = view2
                            }
                        }
                        if (view2.tag != null) {
                            if (view2.tag == toModule) {
                                toPosition = i
                                toView = view2
                            }
                        }
                    }

                    if (fromView != null) {
                        if (toView != null) {
                            // Jumps fromView straight to toView's slot. For example, fromView at
                            // y=100 and toView at y=400 gives translationY 300.
                            fromView.setTranslationY(toView.getY() - fromView.getY())

                            val animatorSet = AnimatorSet()
                            val animatorList: MutableList<Animator> = ArrayList()

                            // Fades the moved module to full opacity from whatever alpha it has
                            // now.
                            val showAnimatorAfterSwitch = ObjectAnimator.ofFloat(
                                fromView,
                                View.ALPHA,
                                1F
                            )
                            animatorList.add(showAnimatorAfterSwitch)

                            // Moving down the list: the modules after fromView up to and including
                            // toView shift up by one slot to fill the gap.
                            if (fromPosition < toPosition) {
                                //MOVE THOSE UP BY AMOUNT OF 'fromItemHeight'

                                val fromViewHolderHeight = fromView.height
                                // One slot is the moved module's height plus the margin. For
                                // example, a height of 200 and a margin of 16 gives -216.
                                val moveAmount = -1 * (fromViewHolderHeight + moduleMargin)

                                addAnimatorsFromViewHolderViewToAnimatorSetInclusive(
                                    fromPosition + 1,
                                    toPosition,
                                    viewHolder.moduleViewList,
                                    animatorList,
                                    moveAmount
                                )

                            } else if (fromPosition > toPosition) {
                                //MOVE THOSE DOWN BY AMOUNT OF 'fromItemHeight'
                                val fromViewHolderHeight = fromView.height
                                // Moving up the list: the modules from toView up to just before
                                // fromView shift down by the same one-slot amount.
                                val moveAmount = 1 * (fromViewHolderHeight + moduleMargin)

                                addAnimatorsFromViewHolderViewToAnimatorSetInclusive(
                                    toPosition,
                                    fromPosition - 1,
                                    viewHolder.moduleViewList,
                                    animatorList,
                                    moveAmount
                                )
                            }

                            // All translations and the fade run at the same time, so the swap
                            // reads as a single motion.
                            animatorSet.playTogether(animatorList)
                            animatorSet.start()

                            animatorSet.addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {}

                                override fun onAnimationEnd(animation: Animator) {
                                    // When the animation ends, the adapter resets the module
                                    // positions, so the temporary translations do not stay.
                                    mainRecyclerAdapter.initPositionsOfModules(viewHolder)
                                }

                                override fun onAnimationCancel(animation: Animator) {}

                                override fun onAnimationRepeat(animation: Animator) {}
                            })

                        }
                    }
                }
            }
        }
    }

    /**
     * Animates list[startAnimatePos..endAnimatePos], both ends included. If start is greater than
     * end, nothing is added.
     */
    private fun addAnimatorsFromViewHolderViewToAnimatorSetInclusive(startAnimatePos: Int, endAnimatePos: Int, list: List<View>, animatorList: MutableList<Animator>, moveAmount: Float) {
        // The code below is valid as 'startAnimatePos'
        // will ALWAYS be smaller than 'endAnimatePos'
        var i = startAnimatePos
        while (i <= endAnimatePos) {
            val toItemAnimatorOne = ObjectAnimator.ofFloat(
                list[i],
                View.TRANSLATION_Y,
                moveAmount
            )
            animatorList.add(toItemAnimatorOne)
            i++
        }
    }

    /**
     * Notifies every item except adapterPosition. For example, with 5 items and position 2, items
     * 0–1 and then 3–4 are refreshed. Position 0 skips the first range and the last position skips
     * the second.
     */
    fun notifyViewOfMainAdapterItemChangeExcludingPosition(adapterPosition: Int) {
        val itemCount = mainRecyclerAdapter.mainDayModelList.size
        if (adapterPosition > 0) {
            mainRecyclerAdapter.notifyItemRangeChanged(0, adapterPosition)
        }
        if (adapterPosition < itemCount - 1) {
            mainRecyclerAdapter.notifyItemRangeChanged(adapterPosition + 1, itemCount - adapterPosition - 1)
        }
    }

    /**
     * With a null view, the window token of the focused view is used. If nothing has focus, the
     * keyboard is left as is.
     */
    private fun hideKeyboard(view: View?) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } else {
            val v: View? = getCurrentFocus()
            if (v != null) {
                val cm: IBinder? = v.windowToken
                if (cm != null) {
                    imm.hideSoftInputFromWindow(cm, 0)
                }
            }
        }
    }

    fun notifyViewToDisplayOptionBottomSheet(options: Array<String>, dailyEntry: DailyEntry) {
        val fittedBottomSheetDialog =
            FittedBottomSheetDialog(this)
        fittedBottomSheetDialog.show(
            options,
            null,
            getDeleteBottomSheetClickListener(
                dailyEntry
            )
        )
    }

    private fun getDeleteBottomSheetClickListener(dailyEntry: DailyEntry): FittedBottomSheetDialog.FittedBottomSheetInterface {
        return object : FittedBottomSheetDialog.FittedBottomSheetInterface {
            /**
             * Option order must match the options array: 0 is protected, 1 is unprotected. Any
             * other position is ignored.
             */
            override fun onClick(position: Int) {
                if (position == 0) {
                    mainPresenter.notifyPresenterOfProtectedIntimateClick(dailyEntry)
                }
                if (position == 1) {
                    mainPresenter.notifyPresenterOfUnprotectedIntimateClick(dailyEntry)
                }
            }
        }
    }

    fun notifyViewToStartMedicationActivity(mustReturnToMedicationModuleIfPossible: Boolean) {
        val intent = Intent(this@MainActivity, MedicationActivity::class.java)
        intent.putExtra("MUST_RETURN_TO_MEDICATION_MODULE", mustReturnToMedicationModuleIfPossible)
        // Each screen is started with its own request code (2 for medication, 3 for moods, 4 for
        // symptoms); keep them distinct so the results can be told apart.
        startActivityForResult(intent, 2)
    }

    fun notifyViewToStartMoodsActivity() {
        val intent = Intent(this@MainActivity, MoodsActivity::class.java)
        startActivityForResult(intent, 3)
    }

    fun notifyViewToStartSymptomsActivity(dailyEntryID: String, mustReturnToSymptomsModuleIfPossible: Boolean) {
        val intent = Intent(this@MainActivity, SymptomsActivity::class.java)
        intent.putExtra("MUST_RETURN_TO_SYMPTOMS_MODULE", mustReturnToSymptomsModuleIfPossible)
        intent.putExtra("DAILY_ENTRY_ID", dailyEntryID)
        startActivityForResult(intent, 4)
    }

    ///
    /// HELPER METHODS FOR PRESENTER COMMUNICATION
    ///

    fun findCurrentViewHolder(): MainRecyclerAdapter.ViewHolderMainMonth? {
        // The "current" page is the first visible item. The result is null when nothing is
        // visible, when its holder is not laid out, or when the holder is not a
        // ViewHolderMainMonth.
        val firstVisibleItemPosition =
            mainLinearLayoutManager.findFirstVisibleItemPosition()
        if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
            val recycler = findViewById<CustomRecyclerView>(R.id.mainRecyclerView)
            val viewHolderForAdapterPosition: RecyclerView.ViewHolder? =
                recycler.findViewHolderForAdapterPosition(firstVisibleItemPosition)
            if (viewHolderForAdapterPosition is MainRecyclerAdapter.ViewHolderMainMonth) {
                return viewHolderForAdapterPosition
            } else {
                return null
            }
        } else{
            return null
        }
    }

    /**
     * Returns RecyclerView.NO_POSITION (-1) when there is no current holder.
     */
    fun notifyViewGetAdapterPosition(): Int {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            return viewHolderMainMonth.adapterPosition
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * Never returns null. Looks up by the holder's mPosition, not adapterPosition, and returns a
     * new empty DailyEntry when there is no holder or mPosition is out of range.
     */
    fun notifyViewToGetCurrentDailyEntry(): DailyEntry {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {

            val mainDayModelListSize: Int = mainRecyclerAdapter.mainDayModelList.size

            if (viewHolderMainMonth.mPosition >= 0) {
                if (mainDayModelListSize > viewHolderMainMonth.mPosition) {
                    return (mainRecyclerAdapter.mainDayModelList[viewHolderMainMonth.mPosition] as MainDayModel).dailyEntry
                }
            }
            return DailyEntry()
        } else {
            return DailyEntry()
        }
    }

    /**
     * Returns null when there is no holder or it has no adapter position. Any other position is
     * used without a size check.
     */
    fun notifyViewToGetCurrentMainDayModel(): MainDayModel? {
        val viewHolderMainMonth = findCurrentViewHolder()
        val adapterPosition: Int
        if (viewHolderMainMonth != null) {
            adapterPosition = viewHolderMainMonth.adapterPosition
        } else {
            adapterPosition = RecyclerView.NO_POSITION
        }
        if (viewHolderMainMonth != null) {
            if (adapterPosition != RecyclerView.NO_POSITION) {
                val mainDayModel =
                    mainRecyclerAdapter.mainDayModelList[adapterPosition] as MainDayModel
                return mainDayModel
            }
        }
        return null
    }

    fun notifyViewToSetTextAndSelectionOfWeightEditText(newText: String) {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            viewHolderMainMonth.weightEditText.setText(newText)
            // The cursor is placed after the text the field actually holds once setText has run.
            viewHolderMainMonth.weightEditText.setSelection(viewHolderMainMonth.weightEditText.text.length)
        }
    }

    fun notifyViewToSetTextOfWeightEditText(text: String) {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            viewHolderMainMonth.weightEditText.setText(text)
            viewHolderMainMonth.weightEditText.setSelection(text.length)
        }
    }

    fun notifyViewToClearWeightKeyboardFocus() {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            viewHolderMainMonth.weightEditText.clearFocus()
            hideKeyboard(viewHolderMainMonth.weightEditText)
        }
    }

    fun notifyViewToClearGeneralKeyboardFocus() {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            // Moving focus onto the module layout takes it off any edit text before the keyboard
            // is hidden through the focused window.
            viewHolderMainMonth.moduleLayout.requestFocus()
            hideKeyboard(null)
        }
    }

    fun notifyViewToClearTemperatureKeyboardFocus() {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            // Focus goes to the description view, so the temperature field loses it. The field's
            // own token is used to hide the keyboard.
            viewHolderMainMonth.temperatureDescriptionTextView.requestFocus()
            hideKeyboard(viewHolderMainMonth.temperatureEditText)
        }
    }

    fun notifyViewToSetTextAndSelectionOfTemperatureEditText(newText: String) {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            viewHolderMainMonth.temperatureEditText.setText(newText)
            viewHolderMainMonth.temperatureEditText.setSelection(
                viewHolderMainMonth.temperatureEditText.text.length
            )
        }
    }

    fun notifyViewToSetTextTemperatureEditText(newText: String) {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            viewHolderMainMonth.temperatureEditText.setText(newText)
            viewHolderMainMonth.temperatureEditText.setSelection(newText.length)
        }
    }

    /**
     * One switch for all outer scrolling: horizontal paging, touch on the nested scroll view
     * (inverted flag), and touch on the bottom panel.
     */
    fun setOutsideScrollEnabled(newValue: Boolean) {
        mainLinearLayoutManager.setHorizontalScrollEnabled(newValue)
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            viewHolderMainMonth.nestedScrollView.setDisableAllTouchForCurrentLayout(!newValue)
            viewHolderMainMonth.bottomSheetSlidingPanel.isTouchEnabled = newValue
        }
    }

    fun notifyViewSetHorizontalScrollingEnabled(isEnabled: Boolean){
        mainLinearLayoutManager.setHorizontalScrollEnabled(isEnabled)
    }

    fun setTopPanelIsTouchEnabled(isTouchEnabled: Boolean) {
        val slidingUpPanelLayout = findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel)
        // Calls setTouchEnabled only when the value really changes.
        if (slidingUpPanelLayout.isTouchEnabled != isTouchEnabled) {
            findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).setTouchEnabled(isTouchEnabled)
        }
    }

    fun notifyViewOfTopPanelDragViewTouchEvent(motionEvent: MotionEvent) {
        // Forwards the touch event to the top panel as if it had landed there, so the panel can be
        // dragged from another view.
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).dispatchTouchEvent(motionEvent)
    }

    fun notifyViewGiantWhitePanelTouchEvent(motionEvent: MotionEvent) {
        findViewById<View>(R.id.giantWhitePanelView).dispatchTouchEvent(motionEvent)
    }

    fun notifyViewSetTopPanelDragViewToGiantWhiteView() {
        // The top panel can then be dragged by the white panel view instead of the status layout.
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).setDragView(
            findViewById<View>(R.id.giantWhitePanelView)
        )
    }

    fun notifyViewSetTopPanelDragViewToStatusLayoutView() {
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).setDragView(
            findViewById<ConstraintLayout>(R.id.topPanelStatusLayout)
        )
    }

    fun notifyViewRetrieveTopPanelState(): SlidingUpPanelLayout.PanelState {
        return findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState
    }

    fun notifyViewOfBottomPanelTouchEvent(motionEvent: MotionEvent) {
        val viewHolderMainMonth = findCurrentViewHolder()
        if (viewHolderMainMonth != null) {
            viewHolderMainMonth.bottomSheetSlidingPanel.dispatchTouchEvent(motionEvent)
        }
    }

    /**
     * Positions that are negative or past the end of the list are ignored.
     */
    private fun processMedicationExpandedState(position: Int, value: Boolean){
        val sizeOfDayModelList = mainRecyclerAdapter.mainDayModelList.size
        if (position >= 0) {
            if (sizeOfDayModelList > position) {
                val mainDayModel =
                    (mainRecyclerAdapter.mainDayModelList.getOrNull(position)) as MainDayModel?
                if (mainDayModel != null) {
                    mainDayModel.isMedicationExpanded = value
                }
            }
        }
    }

}
