/*
 * Shows each app entry's icon bitmap and name, and hands the tapped entry back to the settings
 * activity. Binding stores the model in the row's tag, and the click listener casts that tag back
 * to find out which entry was tapped. Assigning appList redraws the whole list.
 */
package com.cg.android.ptracker.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.SettingsActivity
import com.cg.android.ptracker.model2.SettingsAppRecyclerItem

class SettingsAppRecyclerAdapter(var activity: SettingsActivity) : RecyclerView.Adapter<SettingsAppRecyclerAdapter.SettingsAppViewHolder>() {

    /**
     * Replacing the list triggers a full redraw; changing the current list in place does not.
     */
    var appList: ArrayList<SettingsAppRecyclerItem> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsAppRecyclerAdapter.SettingsAppViewHolder {
        var inflater = LayoutInflater.from(activity)
        var view = inflater.inflate(R.layout.recycler_settings_app_item, parent, false)
        return SettingsAppViewHolder(view)
    }

    override fun getItemCount(): Int = appList.size

    override fun onBindViewHolder(holder: SettingsAppRecyclerAdapter.SettingsAppViewHolder, position: Int) {
        val model = appList[position]
        holder.imageView.setImageBitmap(model.bitmap)
        holder.textView.text = model.appName
        // The click handler relies on this tag, so it must be reset on every bind; otherwise a
        // recycled row would report the item it held before.
        holder.itemView.tag = model
    }

    inner class SettingsAppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView
        val textView: TextView

        init {
            imageView = itemView.findViewById(com.cg.android.R.id.settingsAppIconImageView)
            textView = itemView.findViewById(com.cg.android.R.id.settingsAppNameTextView)

            // The plain cast expects onBindViewHolder to have already stored a
            // SettingsAppRecyclerItem in the tag.
            itemView.setOnClickListener { activity.notifyPresenterAppIconClick(itemView.tag as SettingsAppRecyclerItem) }
        }
    }
}
