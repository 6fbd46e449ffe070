package com.cg.android.ptracker.adapters

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth
import com.cg.android.ptracker.model2.ItemClickInterface

/**
 * Class that listens to clicks on the items of the symptoms horizontal recycler
 */
class SymptomsRecyclerItemClickListener(private val holder: ViewHolderMainMonth) : ItemClickInterface {

    /**
     * Sends click to presenter to process
     */
    override fun onClick() {
        // Forwards the click with no position, so it fires even while the holder has no adapter
        // position.
        holder.adapter.mainActivity.mainPresenter.notifyPresenterOfSymptomsHorizontalRecyclerItemClick()
    }
}
