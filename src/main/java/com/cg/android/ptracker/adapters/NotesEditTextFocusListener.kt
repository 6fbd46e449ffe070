package com.cg.android.ptracker.adapters

import android.view.View

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth

/**
 * Class that listens to focus change events on the notes {@link ExtendedEditText}
 */
internal class NotesEditTextFocusListener(private val holder: ViewHolderMainMonth) : View.OnFocusChangeListener {

    /**
     * Called when the focus state of a view has changed.
     *
     * @param v        The view whose state has changed.
     * @param hasFocus The new focus state of v.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Only gaining focus is reported, the same way a click would be. Losing focus is ignored
        // here.
        if (hasFocus)
            holder.adapter.mainActivity.mainPresenter.notifyPresenterOfNotesEditTextViewClick()
    }
}
