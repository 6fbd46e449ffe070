package com.cg.android.ptracker.adapters

import android.view.KeyEvent

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth
import com.cg.android.ptracker.utils.ExtendedEditText

/**
 * Class that listens to key action events on the weight {@link ExtendedEditText}
 */
class WeightKeyImeListener(private val holder: ViewHolderMainMonth) : ExtendedEditText.KeyImeChange {

    /**
     * Called on a key event from the input method
     *
     * @param keyCode the keyboard code being pressed
     * *
     * @param event   the key event
     */
    override fun onKeyIme(keyCode: Int, event: KeyEvent) {
        // Reacts only to back from the input method, matched on event.keyCode. No position is
        // needed because only the field is passed.
        if (KeyEvent.KEYCODE_BACK == event.keyCode) {
            holder.adapter.mainActivity.mainPresenter
                    .notifyPresenterOfWeightEditTextKeyboardBackClick(holder.weightEditText)
        }
    }
}
