package com.cg.android.ptracker.adapters

import android.view.View

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth

/**
 * Class that listens to clicks on the notes change photo text
 */
internal class NotesChangePhotoClickListener(private val holder: ViewHolderMainMonth) : View.OnClickListener {

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {
        // Only forwarded while the holder has an adapter position. The presenter call itself takes
        // no position.
        if (holder.adapterPosition != -1)
            holder.adapter.mainActivity.mainPresenter.notifyPresenterOfNotesChangePhotoTextViewClick()
    }
}
