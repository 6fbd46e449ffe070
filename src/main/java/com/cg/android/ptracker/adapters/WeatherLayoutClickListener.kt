/*
 * Reports a tap on the weather layout to the main presenter with the holder's adapter position.
 */
package com.cg.android.ptracker.adapters

import android.view.View

internal class WeatherLayoutClickListener(private val viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Skips taps while the holder has no adapter position (-1).
        if (viewHolder.adapterPosition != -1) {
            viewHolder.adapter.mainActivity.mainPresenter.notifyPresenterOfWeatherLayoutClick(viewHolder.adapterPosition)
        }
    }
}
