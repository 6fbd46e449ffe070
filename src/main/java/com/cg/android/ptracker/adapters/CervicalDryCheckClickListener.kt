/*
 * Sends a click on the dry check, with the holder's adapter position, to the main presenter.
 */
package com.cg.android.ptracker.adapters

import android.view.View

internal class CervicalDryCheckClickListener(private val viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Drops clicks while the holder has no adapter position (-1).
        if (viewHolder.adapterPosition != -1) {
            viewHolder.adapter.mainActivity.mainPresenter.notifyPresenterOfCervicalDryCheckChanged(viewHolder.adapterPosition)
        }
    }
}
