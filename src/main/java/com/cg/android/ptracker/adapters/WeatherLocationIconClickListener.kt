package com.cg.android.ptracker.adapters

import android.view.View

import com.cg.android.ptracker.adapters.MainRecyclerAdapter.ViewHolderMainMonth

/**
 * Class that listens to clicks on the weather location icon {@link ImageView} in the main sheet
 */
class WeatherLocationIconClickListener(private val holder: ViewHolderMainMonth) : View.OnClickListener {

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {
        // Ignored while the holder is unbound or while the weather field has focus, so the icon
        // does nothing during typing.
        if (holder.adapterPosition != -1 && !holder.weatherEditText.hasFocus())
            holder.adapter.mainActivity.mainPresenter
                    .notifyPresenterOfWeatherLocationIconClick(holder.adapterPosition)
    }
}
