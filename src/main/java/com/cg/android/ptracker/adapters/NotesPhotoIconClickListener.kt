package com.cg.android.ptracker.adapters

import android.view.View

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth

/**
 * Class that listens to clicks on the notes photo icon
 */
internal class NotesPhotoIconClickListener(private val holder: ViewHolderMainMonth) : View.OnClickListener {

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {
        // -1 is RecyclerView.NO_POSITION: the holder has no bound item, so the click is dropped.
        if (holder.adapterPosition != -1)
            holder.adapter.mainActivity.mainPresenter
                    .notifyPresenterOfNotesPhotoIconClick(holder.adapterPosition)
    }
}
