/*
 * Relays any click in the mood horizontal list to the main presenter, passing neither the item nor
 * a position.
 */
package com.cg.android.ptracker.adapters

import com.cg.android.ptracker.model2.ItemClickInterface

class MoodHorizontalItemClickListener(private val viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) : ItemClickInterface {
    override fun onClick() {
        viewHolder.adapter.mainActivity.mainPresenter.notifyPresenterOfMoodHorizontalRecyclerItemClick()
    }
}
