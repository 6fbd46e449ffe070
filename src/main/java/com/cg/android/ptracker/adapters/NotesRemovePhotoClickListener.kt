package com.cg.android.ptracker.adapters

import android.view.View

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth

/**
 * Class that listens to clicks on the notes remove photo text
 */
internal class NotesRemovePhotoClickListener(private val holder: ViewHolderMainMonth) : View.OnClickListener {

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {
        // Checked against NO_POSITION first, so the presenter is given a bound item index.
        if (holder.adapterPosition != -1)
            holder.adapter.mainActivity.mainPresenter.notifyPresenterOfNotesRemovePhotoTextViewClick(
                    holder.adapterPosition)
    }
}
