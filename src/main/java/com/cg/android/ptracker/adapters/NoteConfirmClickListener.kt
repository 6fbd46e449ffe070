package com.cg.android.ptracker.adapters

import android.view.View

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth

/**
 * Class that listens to clicks on the notes confirm button
 */
internal class NoteConfirmClickListener(private val holder: ViewHolderMainMonth) : View.OnClickListener {

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {
        // The field itself is passed rather than its text, and only while the holder has a bound
        // position.
        if (holder.adapterPosition != -1)
            holder.adapter.mainActivity.mainPresenter.notifyPresenterOfNoteConfirmButtonClick(
                    holder.notesEditText, holder.adapterPosition)
    }
}
