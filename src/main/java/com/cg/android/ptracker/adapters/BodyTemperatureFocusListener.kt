package com.cg.android.ptracker.adapters

import android.view.View
import android.widget.EditText

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth

/**
 * Class that listens to focus changes on the body temperature log {@link ExtendedEditText}
 */
internal class BodyTemperatureFocusListener(private val holder: ViewHolderMainMonth) : View.OnFocusChangeListener {

    /**
     * Called when the focus state of a view has changed.
     *
     * @param v        The view whose state has changed.
     * @param hasFocus The new focus state of v.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Gain and loss both reach the presenter, and v is not used. The cast to EditText throws
        // ClassCastException if bodyTempEditText is not an EditText.
        if (hasFocus) {
            holder.adapter.mainActivity.mainPresenter
                    .notifyPresenterOfBodyTemperatureEditTextFocusGained(holder.bodyTempEditText as EditText)
        } else {
            holder.adapter.mainActivity.mainPresenter
                    .notifyPresenterOfBodyTemperatureEditTextFocusLost(holder.bodyTempEditText as EditText)
        }
    }
}
