/*
 * Lets one listener see each key event that reaches the text field before the input method handles
 * it, then always lets normal handling go on.
 */
package com.cg.android.ptracker.utils

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText

/**
 * EditText that reports key events to a listener before the IME handles them
 */
class ExtendedEditText(context: Context, attrs: AttributeSet) : EditText(context, attrs) {

    /**
     * Only one listener is held; a later call to the setter replaces the earlier one.
     */
    private var keyImeChangeListener: KeyImeChange? = null

    fun setKeyImeChangeListener(listener: KeyImeChange) {
        keyImeChangeListener = listener
    }

    interface KeyImeChange {
        fun onKeyIme(keyCode: Int, event: KeyEvent)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyImeChangeListener != null) {
            keyImeChangeListener!!.onKeyIme(keyCode, event)
        }
        // Returning false leaves the event unconsumed, so the IME and the view still act on it,
        // for example the back key closing the keyboard.
        return false
    }
}
