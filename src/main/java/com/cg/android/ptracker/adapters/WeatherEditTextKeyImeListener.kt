/*
 * Hears key events from the weather ExtendedEditText and, when the key matches backKeyCode, tells
 * the main presenter along with the holder's adapter position.
 */
package com.cg.android.ptracker.adapters

import android.view.KeyEvent

import com.cg.android.ptracker.utils.ExtendedEditText

class WeatherEditTextKeyImeListener(private val viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) : ExtendedEditText.KeyImeChange {
    override fun onKeyIme(keyCode: Int, event: KeyEvent) {
        val backKeyCode = 4
        // Compares event.keyCode, not the keyCode parameter; every other key is ignored.
        if (backKeyCode == event.keyCode) {
            viewHolder.adapter.mainActivity.mainPresenter.notifyPresenterOfWeatherEditTextKeyboardBackClick(viewHolder.adapterPosition)
        }
    }
}
