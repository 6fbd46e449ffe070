package com.cg.android.ptracker.adapters

import android.view.View

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth

/**
 * Class that listens to clicks on the notes hint text
 */
internal class NotesHintClickListener(private val holder: ViewHolderMainMonth) : View.OnClickListener {

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {
        // Clicks on an unbound holder are dropped. Otherwise the presenter is told with no
        // position attached.
        if (holder.adapterPosition != -1)
            holder.adapter.mainActivity.mainPresenter.notifyPresenterOfNotesHintTextViewClick()
    }
}
