/*
 * Reports any click on the calendar view to the main presenter, passing no position.
 */
package com.cg.android.ptracker.adapters

import android.view.View

internal class CalendarClickListener(private val viewHolder: MainRecyclerAdapter.ViewHolderMainMonth) : View.OnClickListener {
    override fun onClick(view: View?) {
        viewHolder.adapter.mainActivity.mainPresenter.notifyPresenterOfCalendarClick()
    }
}
