/*
 * Turns each focus change on the weather field into one of two presenter calls, one for focus
 * gained and one for focus lost, with no position passed.
 */
package com.cg.android.ptracker.adapters

import android.view.View

internal class WeatherEditTextFocusChangeListener(private val viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) viewHolder.adapter.mainActivity.mainPresenter.notifyPresenterOfWeatherEditTextFocusGained() else viewHolder.adapter.mainActivity.mainPresenter.notifyPresenterOfWeatherEditTextFocusLost()
    }
}
