package com.cg.android.ptracker.adapters

import android.view.View

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth

/**
 * Class that listens to clicks on the notes close icon
 */
internal class NotesCloseClickListener(private val holder: ViewHolderMainMonth) : View.OnClickListener {

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {
        // Dropped while unbound. The position is only checked, not passed, so the presenter gets
        // no index.
        if (holder.adapterPosition != -1)
            holder.adapter.mainActivity.mainPresenter.notifyPresenterOfNotesCloseClick()
    }
}
