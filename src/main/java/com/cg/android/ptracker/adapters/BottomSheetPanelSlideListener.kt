/*
 * Forwards the sliding panel's events to the main presenter, which it reaches through the view
 * holder's adapter and activity. Each slide offset goes with the holder's stored position, and
 * each state change becomes one of four state-specific calls. Both callbacks log their inputs
 * under the "test2" tag before forwarding.
 */
package com.cg.android.ptracker.adapters

import android.util.Log
import android.view.View

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState

class BottomSheetPanelSlideListener(private val viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) : PanelSlideListener {
    override fun onPanelSlide(panel: View?, slideOffset: Float) {
        Log.d("test2", "bottomSheetSlidingPanel slideOffset: $slideOffset")
        // Uses the holder's mPosition field rather than adapterPosition, so no -1 check happens
        // here.
        viewHolder.adapter.mainActivity.mainPresenter.notifyPresenterOfBottomSheetSlide(
            viewHolder.mPosition,
            slideOffset)
    }

    override fun onPanelStateChanged(panel: View, previousState: PanelState, newState: PanelState) {
        Log.d("test2", "onPanelStateChanged() previousState: $previousState")
        Log.d("test2", "onPanelStateChanged() newState: $newState")
        // Only EXPANDED, COLLAPSED, ANCHORED and DRAGGING reach the presenter; any other new state
        // falls into the empty branch, and previousState is only logged.
        when (newState) {
            PanelState.EXPANDED -> viewHolder.adapter.mainActivity.mainPresenter.notifyPresenterOfBottomSheetStateExpanded()
            PanelState.COLLAPSED -> viewHolder.adapter.mainActivity.mainPresenter.notifyPresenterOfBottomSheetStateCollapsed()
            PanelState.ANCHORED -> viewHolder.adapter.mainActivity.mainPresenter.notifyPresenterOfBottomSheetStateAnchored()
            PanelState.DRAGGING -> viewHolder.adapter.mainActivity.mainPresenter.notifyPresenterOfBottomSheetDragging()
            else -> {
            }
        }
    }
}
