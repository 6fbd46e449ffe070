/*
 * Shows a vertical list of days in which each row has a date header, an optional weather icon and
 * a horizontal inner list of that day's entries. Each ViewHolder builds its own horizontal layout
 * manager and inner adapter once, and binding only swaps the inner adapter's data and refreshes
 * it. Taps reach the hosting activity in two ways: a click on the row container, and a touch
 * listener on the inner list that reports a press released at the exact spot it began. Both skip a
 * holder whose adapter position is NO_POSITION.
 */
package com.cg.android.ptracker.adapters

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.inflate
import com.cg.android.ptracker.R
import com.cg.android.ptracker.fragments.CalendarListFragment
import com.cg.android.ptracker.model2.CalendarListModel

import kotlinx.android.synthetic.main.recycler_calendar_list_outter.view.*

class CalendarListOutterRecyclerAdapter(val calendarListFragment: CalendarListFragment) :
        RecyclerView.Adapter<CalendarListOutterRecyclerAdapter.ViewHolder>() {

    // Backs the rows and sets the item count; this class never calls a notify method after the
    // list is replaced or changed, so whoever changes it must do that.
    var calendarListModelList: MutableList<CalendarListModel> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(parent.inflate(R.layout.recycler_calendar_list_outter))

    override fun getItemCount() = calendarListModelList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val calListModel = calendarListModelList[position]
        holder.dateTextView.text = calListModel.dateString

        // Both branches set visibility because holders are recycled, and a holder that last showed
        // an icon would otherwise keep showing it for a day without weather.
        if (calListModel.weatherDrawable != null){
            holder.weatherIconImageView.visibility = View.VISIBLE
            holder.weatherIconImageView.setImageDrawable(calListModel.weatherDrawable)
        } else {
            holder.weatherIconImageView.visibility = View.GONE
        }

        // The inner adapter belongs to the holder and is reused across days, so its data is
        // swapped here and it is fully refreshed.
        holder.innerAdapter.dailyEntryItemInterList = calListModel.displayableObjects
        holder.innerAdapter.notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val dateTextView: TextView = itemView.calListOutterDateHeader
        val weatherIconImageView: ImageView = itemView.calListWeatherImageView
        val listInnerRecyclerView: RecyclerView = itemView.calListInnerRecyclerView
        val itemContainer = itemView.itemContainer
        /**
         * The layout manager and inner adapter are built once, when the holder is created, and
         * kept when the holder is rebound to another row.
         */
        var linearLayoutManager: LinearLayoutManager = LinearLayoutManager(calendarListFragment.calendarActivity, LinearLayoutManager.HORIZONTAL, false)
        var innerAdapter: CalendarListInnerRecyclerAdapter = CalendarListInnerRecyclerAdapter(calendarListFragment)

        init {
            listInnerRecyclerView.layoutManager = linearLayoutManager
            listInnerRecyclerView.adapter = innerAdapter
            listInnerRecyclerView.addOnItemTouchListener(getOnItemTouchListener(this))
            itemContainer.setOnClickListener {
                // adapterPosition is NO_POSITION while the holder is removed or awaiting layout,
                // and such a click is dropped.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    calendarListFragment.calendarActivity.notifyActivityOfListItemClick(adapterPosition)
                }
            }
        }
    }

    // The listener only observes the gesture and always returns false, so the inner list keeps its
    // own scrolling and item handling.
    fun getOnItemTouchListener(viewHolder: ViewHolder): RecyclerView.OnItemTouchListener {
        return object : RecyclerView.OnItemTouchListener {
            var lastDownX: Float = 0.toFloat()
            var lastDownY: Float = 0.toFloat()

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_DOWN) {
                    lastDownX = e.x
                    lastDownY = e.y
                }
                // The float coordinates must match exactly: a press at (10.0, 20.0) released at
                // (10.0, 21.0) counts as a drag and is not reported.
                if (e.action == MotionEvent.ACTION_UP && viewHolder.adapterPosition != RecyclerView.NO_POSITION && e.x == lastDownX && e.y == lastDownY) {        // The user simply tapped, this is a click.
                    calendarListFragment.calendarActivity.notifyActivityOfListItemActionUpEvent(viewHolder.adapterPosition)
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        }
    }
}
