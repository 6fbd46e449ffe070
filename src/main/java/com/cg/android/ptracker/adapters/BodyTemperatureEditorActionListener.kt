package com.cg.android.ptracker.adapters

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth

/**
 * Class that listens to editor action events on the body temperature {@link EditText}
 */
internal class BodyTemperatureEditorActionListener(private val holder: ViewHolderMainMonth) : TextView.OnEditorActionListener {

    /**
     * Called when an action is being performed.
     *
     * @param view     The view that was clicked.
     * @param actionId Identifier of the action.  This will be either the
     * *                 identifier you supplied, or {@link android.view.inputmethod.EditorInfo#IME_NULL
     * *                 EditorInfo.IME_NULL} if being called due to the enter key
     * *                 being pressed.
     * @param event    If triggered by an enter key, this is the event;
     * *                 otherwise, this is null.
     * @return Return true if you have consumed the action, else false.
     */
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // The field itself is passed rather than its text, along with the position as read, which
        // is -1 while the holder is unbound.
        if (actionId == EditorInfo.IME_ACTION_DONE)
            holder.adapter.mainActivity.mainPresenter.notifyPresenterOfBodyTemperatureEditTextDoneClick(
                    holder.bodyTempEditText, holder.adapterPosition)

        // False leaves the action unconsumed, so the default Done handling still runs.
        return false
    }
}
