package com.cg.android.ptracker.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.cg.android.R
import com.cg.android.ptracker.CustomLinearLayoutManager
import com.cg.android.ptracker.CustomRecyclerView
import com.cg.android.ptracker.adapters.MainRecyclerAdapter
import com.cg.android.ptracker.managers.PermissionManager
import com.cg.android.ptracker.model2.MainDayModel
import com.cg.android.ptracker.presenter.MainPresenter
import com.cg.android.ptracker.presenter.MainTopPresenter
import com.cg.android.ptracker.utils.SLViewUtils
import com.sothree.slidinguppanel.ScrollableViewHelper
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import java.util.Date

/**
 * This screen shows a horizontal, paged list of day models under a sliding top panel, and passes
 * user events and results to the presenters.
 */
class MainActivity : AppCompatActivity() {
    private var topSheetPanelHeightInPixels: Int = 0
    lateinit var mainPresenter: MainPresenter
    lateinit var mainTopPresenter: MainTopPresenter
    lateinit var mainRecyclerAdapter: MainRecyclerAdapter
    lateinit var mainLinearLayoutManager: CustomLinearLayoutManager
    private var tempPhotoUri: Uri? = null

    companion object {
        private var singleUsePreloadedLoadDate: Date? = null
        private var singleUsePreloadedMainDayModel: List<MainDayModel>? = null
        private var singleUsePreloadedScrollToPosition: Int? = null
    }

    private fun setupTopSheetValues() {
        topSheetPanelHeightInPixels = resources.getDimension(com.cg.android.ptracker.R.dimen.top_panel_status_height).toInt()
        // The collapsed height is top_panel_height minus top_panel_status_margin_top.
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelHeight = resources.getDimension(com.cg.android.ptracker.R.dimen.top_panel_height).toInt() - resources.getDimension(com.cg.android.ptracker.R.dimen.top_panel_status_margin_top).toInt()
        findViewById<ConstraintLayout>(R.id.topPanelConstraintLayout).post {
            // The y offset is read in a post so it is taken after layout. It is stored negated.
            this@MainActivity.topSheetYOffset =
                (findViewById<ConstraintLayout>(R.id.topPanelConstraintLayout).y.times(-1))
        }

        findViewById<ConstraintLayout>(R.id.topPanelConstraintLayout).setOnApplyWindowInsetsListener { _, insets ->
            mainTopPresenter.notifyViewTopPannelInsetsEvent(insets)
            // The same insets are returned so they keep passing to child views.
            insets
        }
        setupTopSheetState()
    }

    private fun setupTopSheetState(){
        findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The panel state arrives as an enum ordinal. A missing or unknown value falls
                // back to COLLAPSED.
                val panelState = intent.getIntExtra("TOP_PANEL_STATE_INTENT_KEY", SlidingUpPanelLayout.PanelState.COLLAPSED.ordinal)
                findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).panelState = if(panelState ==  SlidingUpPanelLayout.PanelState.EXPANDED.ordinal) {
                    mainTopPresenter.notifyPresenterOfTopSheetStateExpanded()
                    mainTopPresenter.notifyPresenterOfTopSheetSlide(1f, findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).y)
                    SlidingUpPanelLayout.PanelState.EXPANDED
                } else if(panelState == SlidingUpPanelLayout.PanelState.COLLAPSED.ordinal){
                    SlidingUpPanelLayout.PanelState.COLLAPSED
                } else if(panelState == SlidingUpPanelLayout.PanelState.ANCHORED.ordinal){
                    SlidingUpPanelLayout.PanelState.ANCHORED
                } else if(panelState == SlidingUpPanelLayout.PanelState.HIDDEN.ordinal) {
                    SlidingUpPanelLayout.PanelState.HIDDEN
                } else if(panelState == SlidingUpPanelLayout.PanelState.DRAGGING.ordinal) {
                    SlidingUpPanelLayout.PanelState.DRAGGING
                } else {
                    SlidingUpPanelLayout.PanelState.COLLAPSED
                }

                // The listener removes itself after the first layout pass, so the state from the
                // intent is applied once. Otherwise every later layout would reset the panel.
                findViewById<SlidingUpPanelLayout>(R.id.mainTopPanel).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    fun getScrollableViewHelper(): ScrollableViewHelper {
        return scrollableViewHelper
    }

    private fun setupRecycler(){
        mainLinearLayoutManager = CustomLinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)

        mainRecyclerAdapter = MainRecyclerAdapter(this)
        mainRecyclerAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                mainPresenter.notifyPresenterOfRecyclerOnChanged()
            }
        })
        //One-time preloading of the adapter's data
        val preloadedMainDayModel = singleUsePreloadedMainDayModel
        // The preloaded list is used by one instance only. All three companion fields are cleared
        // together, so the next activity created starts without preloaded data.
        if(preloadedMainDayModel != null) {
            mainRecyclerAdapter.setMainDayModelList(preloadedMainDayModel)
            singleUsePreloadedLoadDate = null
            singleUsePreloadedMainDayModel = null
            singleUsePreloadedScrollToPosition = null
        }
        findViewById<CustomRecyclerView>(R.id.mainRecyclerView).layoutManager = mainLinearLayoutManager
        findViewById<CustomRecyclerView>(R.id.mainRecyclerView).adapter = mainRecyclerAdapter
        (findViewById<CustomRecyclerView>(R.id.mainRecyclerView).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        // The snap helper settles the horizontal list on one whole day per swipe.
        PagerSnapHelper().attachToRecyclerView(findViewById<CustomRecyclerView>(R.id.mainRecyclerView))

        findViewById<CustomRecyclerView>(R.id.mainRecyclerView).setOnTouchListener { view, motionEvent ->
            mainPresenter.notifyPresenterOfRecyclerOnTouch(motionEvent, findViewById<CustomRecyclerView>(R.id.mainRecyclerView))
            // Returning false leaves the touch to the RecyclerView, so scrolling and snapping
            // still work after the presenter sees the event.
            false
        }
    }

    fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the system has no such dimension. The height then falls
        // back to 0.
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    fun displayMainDailyModelList(mainDailyModelList: List<MainDayModel>) {
        mainRecyclerAdapter.setMainDayModelList(mainDailyModelList)
        mainRecyclerAdapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera result carries no image. The Uri kept in tempPhotoUri is passed on instead,
        // and it may be null.
        if(requestCode == PermissionManager.REQUEST_CODE_FOR_CAMERA && Activity.RESULT_OK == resultCode) {
            mainPresenter.notifyPresenterOfPhotoReceived(tempPhotoUri)
        } else if(requestCode == PermissionManager.REQUEST_CODE_FOR_GALLERY && Activity.RESULT_OK == resultCode) {
            val selectedImage: Uri? = if(data != null) {
                data.data
            } else {
                null
            }
            if(selectedImage != null) {
                mainPresenter.notifyPresenterOfPhotoReceived(selectedImage)
            }
        } else if(requestCode == 2 && Activity.RESULT_OK == resultCode) {
            if(data?.getBooleanExtra("MEDICATION_NOT_EMPTY", false) == true) {
                mainPresenter.notifyPresenterNonEmptyMedicationResult()
            }

        } else if(requestCode == 3 && Activity.RESULT_OK == resultCode) {
            if(data?.getBooleanExtra("MOODS_NOT_EMPTY", false) == true) {
                mainPresenter.notifyPresenterNonEmptyMoodsResult()
            }
        } else if(requestCode == 4 && Activity.RESULT_OK == resultCode) {
            mainPresenter.notifyPresenterOfSymptomsActivityResult()
        } else if(requestCode == 1234 && Activity.RESULT_OK == resultCode){
            //Apply the app color theme change
            notifyViewRestartActivityForThemeChange()
        } else if(requestCode == 1122 && Activity.RESULT_OK == resultCode){
            val date = if(data != null) {
                data.getSerializableExtra("DATE")
            } else {
                null
            }

            if(date is Date) {
                mainPresenter.notifyPresenterOfDirectDateSelection(date)
            } else {
                // A 1122 result without a Date is treated as a theme change and restarts the
                // activity.
                notifyViewRestartActivityForThemeChange()
            }
         } else if(requestCode == 4321 && Activity.RESULT_OK == resultCode) {
            // With no result data this is false. With data that lacks the extra it defaults to
            // true.
            mainTopPresenter.notifyPresenterOfManualStartPeriodActivityResultOk(
                    data?.getBooleanExtra("RESULT_KEY", true) ?: false
            )
        } else if(requestCode == 6 && Activity.RESULT_OK == resultCode) {
                val date = if(data != null) {
                    data.getSerializableExtra("DATE")
                } else {
                    null
                }
                if(date is Date) {
                    mainPresenter.notifyPresenterOfDirectDateSelection(date)
                }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted permission request delivers empty arrays, and then nothing is acted on.
        if(grantResults.isNotEmpty()) {
            val allPermissionGranted: Boolean = SLViewUtils.wasAllPermissionsGranted(grantResults)
            if(requestCode == PermissionManager.PERMISSION_REQUEST_CODE_CAMERA) {
                if(allPermissionGranted){
                    mainPresenter.notifyPresenterOfTakePhoto()
                }
            } else if(requestCode == PermissionManager.PERMISSION_REQUEST_CODE_READ_GALLERY) {
                if(allPermissionGranted){
                    mainPresenter.notifyPresenterOfChooseFromLibrary()
                }
            } else if(requestCode == 5) {
                // Only the first requested permission decides the location case.
                if(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                    mainPresenter.notifyPresenterOfWeatherLocationPermissionApproved()
                }
            }
        }
    }

    fun startCalendarActivity(index: Int, date: Date) {
            val i = Intent(this, CalendarActivity::class.java)
            i.putExtra("INDEX", index)
            // The date is sent as epoch millis. The result for code 6 reads "DATE" back as a
            // Serializable Date.
            i.putExtra("DATE", date.time)
            startActivityForResult(i, 6)
    }

    /**
     * This replaces the whole list, then jumps to newScrollToPostion if it falls inside the new
     * list. A null list changes nothing.
     */
    fun updateDayModelListDataAndPosition(mainDayModelList: List<MainDayModel>?, newScrollToPostion: Int) {
        //Only update if mainDayModelList exist
        if (mainDayModelList != null) {
            //Making dataset changes and the onBindViewHolder() method call on the adapter to happen first
            //before updating the recycler view scroll position
            findViewById<CustomRecyclerView>(R.id.mainRecyclerView).post {
                // A posted block can run after finish() has been called, so it is skipped on a
                // finishing activity.
                if(!isFinishing) {
                    mainRecyclerAdapter.setMainDayModelList(mainDayModelList)
                    mainRecyclerAdapter.notifyDataSetChanged()
                    //Scroll only to a position inside the new dataset
                    if(newScrollToPostion >= 0 && newScrollToPostion < mainDayModelList.size){
                        findViewById<CustomRecyclerView>(R.id.mainRecyclerView).scrollToPosition(newScrollToPostion)
                    }
                }
            }
        }
    }

    fun notifyViewToExpandBottomPanelIfFlagIsSet() {
        //Letting pending recycler view updates happen first
        //before expanding the bottom panel
        findViewById<CustomRecyclerView>(R.id.mainRecyclerView).post {
            // The flag is cleared before expanding, so repeated calls queued together expand the
            // panel only once.
            if (!isFinishing && bottomPanelShouldBeExpanded) {
                bottomPanelShouldBeExpanded = false
                notifyViewToExpandBottomPanel()
            }
        }
    }

    /**
     * This inserts items into the current list at positionStart, or at the end for -1. A null
     * add-on list changes nothing.
     */
    fun updateDayModelListDataAtPosition(mainDayModelListAddOn: List<MainDayModel>?, positionStart: Int) {
        //Only update if mainDayModelList exist
        if (mainDayModelListAddOn != null) {
            //Making dataset changes and the onBindViewHolder() method call on the adapter to happen first
            //before updating the recycler view scroll position
            findViewById<CustomRecyclerView>(R.id.mainRecyclerView).post {
                if(!isFinishing) {
                    val mainDayModelList = mainRecyclerAdapter.getMainDayModelList()
                    //Update mainRecyclerView dataset
                    if (mainDayModelList is ArrayList<MainDayModel>) {
                        // A positionStart of -1 means append. The insert notice starts at the old
                        // size, so adding 5 items to a list of 10 reports positions 10 to 14.
                        if (positionStart == -1) {
                            val originalSize = mainDayModelList.size
                            mainDayModelList.addAll(mainDayModelListAddOn)
                            mainRecyclerAdapter.notifyItemRangeInserted(originalSize, mainDayModelListAddOn.size)
                        } else {
                            mainDayModelList.addAll(positionStart, mainDayModelListAddOn)
                            mainRecyclerAdapter.notifyItemRangeInserted(positionStart, mainDayModelListAddOn.size)
                        }
                    }
                }
            }
        }
    }

    fun getMainRecyclerDisplayPostion(): Int {
        // This returns -1 when no item is fully visible, for example during a swipe.
        return mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
    }

    /**
     * This jumps straight to the position with no animation.
     */
    fun setPosition(postion: Int) {
        findViewById<CustomRecyclerView>(R.id.mainRecyclerView).scrollToPosition(postion)
    }

    /**
     * This animates the scroll to the position.
     */
    fun scrollToPosition(postion: Int) {
        findViewById<CustomRecyclerView>(R.id.mainRecyclerView).smoothScrollToPosition(postion)
    }

    /**
     * This replaces the whole list, then jumps to toScrollToPosition.
     */
    fun updateDayModelListDataAndScrollToPosition(mainDayModelList: List<MainDayModel>?, fromScrollToPosition: Int, toScrollToPosition: Int) {
        //Only update if mainDayModelList exist
        if (mainDayModelList != null) {
            //Making dataset changes and the onBindViewHolder() method call on the adapter to happen first
            //before updating the recycler view scroll position
            findViewById<CustomRecyclerView>(R.id.mainRecyclerView).post {
                if(!isFinishing) {
                    mainRecyclerAdapter.setMainDayModelList(mainDayModelList)
                    mainRecyclerAdapter.notifyDataSetChanged()
                    //Scroll only when both positions are inside the new dataset
                    if (fromScrollToPosition >= 0 && fromScrollToPosition < mainDayModelList.size
                            && toScrollToPosition >= 0 && toScrollToPosition < mainDayModelList.size) {
                            findViewById<CustomRecyclerView>(R.id.mainRecyclerView).scrollToPosition(toScrollToPosition)
                    }
                }
            }
        }
    }
}
