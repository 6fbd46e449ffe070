package com.cg.android.ptracker.adapters

import android.view.KeyEvent

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth
import com.cg.android.ptracker.utils.ExtendedEditText

/**
 * Class that listens to key ime action events on the notes {@link EditText}
 */
class NoteEditTextKeyImeListener(private val holder: ViewHolderMainMonth) : ExtendedEditText.KeyImeChange {

    /**
     * Called on a key event from the input method
     *
     * @param keyCode the keyboard code being pressed
     * *
     * @param event   the key event
     */
    override fun onKeyIme(keyCode: Int, event: KeyEvent) {
        // Only the back key is handled. The match uses event.keyCode, so the keyCode parameter is
        // not read. The field and position are passed along.
        if (KeyEvent.KEYCODE_BACK == event.keyCode) {
            holder.adapter.mainActivity.mainPresenter.notifyPresenterOfNoteEditTextKeyboardBackClick(
                    holder.notesEditText, holder.adapterPosition)
        }
    }
}
