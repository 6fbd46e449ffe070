package com.cg.android.ptracker.adapters

import android.view.KeyEvent

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth
import com.cg.android.ptracker.utils.ExtendedEditText

/**
 * Class that listens to key action events on the body temperature {@link ExtendedEditText}
 */
class BodyTempKeyImeListener(private val holder: ViewHolderMainMonth) : ExtendedEditText.KeyImeChange {

    /**
     * Called on a key event from the input method
     *
     * @param keyCode the keyboard code being pressed
     * *
     * @param event   the key event
     */
    override fun onKeyIme(keyCode: Int, event: KeyEvent) {
        // Only back from the input method is handled, matched on event.keyCode. The body
        // temperature field is the only argument.
        if (KeyEvent.KEYCODE_BACK == event.keyCode) {
            holder.adapter.mainActivity.mainPresenter
                    .notifyPresenterOfBodyTempEditTextKeyboardBackClick(holder.bodyTempEditText)
        }
    }
}
