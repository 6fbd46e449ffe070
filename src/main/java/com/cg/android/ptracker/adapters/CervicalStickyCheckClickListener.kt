/*
 * Sends a click on the sticky check, with the holder's adapter position, to the main presenter.
 */
package com.cg.android.ptracker.adapters

import android.view.View

internal class CervicalStickyCheckClickListener(private val viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Drops clicks while the holder has no adapter position (-1).
        if (viewHolder.adapterPosition != -1) {
            viewHolder.adapter.mainActivity.mainPresenter.notifyPresenterOfCervicalStickyCheckChanged(viewHolder.adapterPosition)
        }
    }
}
