/*
 * Sends a click on the egg check, with the holder's adapter position, to the main presenter.
 */
package com.cg.android.ptracker.adapters

import android.view.View

internal class CervicalEggCheckClickListener(private val viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Drops clicks while the holder has no adapter position (-1).
        if (viewHolder.adapterPosition != -1) {
            viewHolder.adapter.mainActivity.mainPresenter.notifyPresenterOfCervicalEggCheckChanged(viewHolder.adapterPosition)
        }
    }
}
