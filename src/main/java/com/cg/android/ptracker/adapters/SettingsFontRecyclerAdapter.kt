/*
 * Shows the font choices for FontAndThemeActivity in a RecyclerView, and each row draws the font
 * name in its own typeface. When a row is bound, its checkmark is hidden first. The row's
 * checkmark callback and font name then go to the activity's presenter, which decides whether to
 * show the checkmark. Tapping a row sends the font name stored in its tag back to the activity.
 */
package com.cg.android.ptracker.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.FontAndThemeActivity
import com.cg.android.ptracker.model2.FontRecyclerModel
import com.cg.android.ptracker.presenter.FontAndThemePresenter

class SettingsFontRecyclerAdapter(var activity: FontAndThemeActivity) :
    RecyclerView.Adapter<SettingsFontRecyclerAdapter.SettingsFontViewHolder>() {
    /**
     * Assigning a new list redraws every row through notifyDataSetChanged. Changing the existing
     * list in place does not trigger a redraw.
     */
    var list = arrayListOf<FontRecyclerModel>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsFontViewHolder {
        var view = LayoutInflater.from(activity).inflate(R.layout.recycler_settings_font_item, parent, false)
        return SettingsFontViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: SettingsFontViewHolder, position: Int) {
        var model = list[position]
        // The tag holds the bound font name. The click listener is attached once per holder, so
        // reading the tag gives whichever item is bound now, even after the holder has been
        // recycled.
        holder.itemView.tag = model.name
        holder.fontTextView.text = model.name
        holder.fontTextView.typeface = model.typeface
        // The checkmark is reset to hidden on every bind because holders are reused. Without this,
        // a row could keep the checkmark from an earlier item unless the presenter shows it again.
        holder.checkImageView.visibility = View.INVISIBLE
        activity.presenter.notifyPresenterOnBindFontViewHolder(holder.checkMarkInterface, model.name)
    }

    inner class SettingsFontViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fontTextView = itemView.findViewById(com.cg.android.R.id.fontRecyclerTextView) as TextView
        val checkImageView = itemView.findViewById(com.cg.android.R.id.fontCheckMarkImageView) as ImageView

        val checkMarkInterface = object : FontAndThemePresenter.RecyclerCheckmarkInterface {
            override fun setCheckMarkVisibility(visibility: Int) {
                checkImageView.visibility = visibility
            }
        }

        init {
            itemView.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The `as?` cast gives null when the tag is not a String, for example
                        // before the first bind.
                        activity.notifyViewFontClicked(itemView.tag as? String)
                    }
                })
        }
    }
}
