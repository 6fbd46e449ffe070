package com.cg.android.ptracker.adapters

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth

/**
 * Class that listens to editor action events on the temperature log {@link EditText}
 */
internal class TemperatureEditorActionListener(private val holder: ViewHolderMainMonth) : TextView.OnEditorActionListener {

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
        // Done is reported only while bound. The text comes from the holder's temperature field
        // rather than the view argument, and is copied out with toString.
        if (actionId == EditorInfo.IME_ACTION_DONE && holder.adapterPosition != -1)
            holder.adapter.mainActivity.mainPresenter.notifyPresenterOfTemperatureEditTextDoneClick(
                    holder.temperatureEditText.text.toString(), holder.adapterPosition)

        // False leaves the action unconsumed, so the default Done handling, such as closing the
        // keyboard, still runs.
        return false
    }
}
