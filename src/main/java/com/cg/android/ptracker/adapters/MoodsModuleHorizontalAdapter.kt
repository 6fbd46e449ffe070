/*
 * Shows a horizontal strip of a day's moods. Each cell has the mood's name and its "on" icon from
 * MainActivity.moodsOnHashMap, and its text is always in the theme accent color. It has no click
 * handling, and the holder's layout reference is not used here. The list is a public mutable var,
 * so callers fill or replace it and then notify the adapter themselves.
 */
package com.cg.android.ptracker.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.inflate
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MainActivity
import com.cg.android.ptracker.model2.DailyMood
import com.cg.android.ptracker.utils.SLViewUtils
import kotlinx.android.synthetic.main.recycler_moods_module.view.*

class MoodsModuleHorizontalAdapter(val activity: MainActivity, val cellWidth: Int) :
    RecyclerView.Adapter<MoodsModuleHorizontalAdapter.ViewHolder>() {

    var dailyEntryMoodsList: MutableList<DailyMood> = ArrayList()
    // Resolved once from the activity's theme when the adapter is created.
    private val selected = SLViewUtils.getValueFromAttr(activity, R.attr.colorAccent)


    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val moodsIcon: ImageView = itemView.moodModIcon
        val moodsTextView: TextView = itemView.moodModDescriptionTextView
        val moodLayout: ConstraintLayout = itemView.moodModLayout

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(
            parent.inflate(
                R.layout.recycler_moods_module,
                false
            )
        )

    }

    override fun getItemCount(): Int {
        return dailyEntryMoodsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val mood = this.dailyEntryMoodsList[position]
        // Every cell gets the accent color whatever the mood's isSelected value, because this
        // strip uses only the "on" look.
        holder.moodsTextView.setTextColor(selected)
        holder.moodsTextView.text = mood.mood.moodName
        // The map is keyed by moodName. A name with no entry returns null, and passing null clears
        // the icon rather than throwing.
        holder.moodsIcon.setImageDrawable(
            MainActivity.moodsOnHashMap[mood.mood.moodName]

        )

    }

}
