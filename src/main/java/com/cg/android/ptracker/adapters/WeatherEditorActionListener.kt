package com.cg.android.ptracker.adapters

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth

/**
 * Class that listens to editor action events on the weather location {@link EditText}
 */
internal class WeatherEditorActionListener(private val holder: ViewHolderMainMonth) : TextView.OnEditorActionListener {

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
        // Only the IME Done action counts, and only while the holder is bound. -1 is
        // RecyclerView.NO_POSITION, seen during pending layout or after removal.
        if (actionId == EditorInfo.IME_ACTION_DONE && holder.adapterPosition != -1)
            holder.adapter.mainActivity.mainPresenter.notifyPresenterOfIMEDoneClickForWeatherEditText(
                    view!!.text.toString(), holder.adapterPosition)

        // False leaves the action unconsumed, so the default Done handling, such as closing the
        // keyboard, still runs.
        return false
    }
}
