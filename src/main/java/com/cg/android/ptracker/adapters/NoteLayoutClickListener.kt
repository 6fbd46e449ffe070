package com.cg.android.ptracker.adapters

import android.view.View

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth

/**
 * Class that listens to clicks on the whole layout of the notes
 */
internal class NoteLayoutClickListener(private val holder: ViewHolderMainMonth) : View.OnClickListener {

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {
        // The position is passed as read, so it is -1 (NO_POSITION) while the holder is unbound.
        holder.adapter.mainActivity.mainPresenter.notifyPresenterOfNoteLayoutClick(holder.adapterPosition)
    }
}
