/*
 * Lists the theme choices for FontAndThemeActivity. Each row is drawn with the theme's background
 * colour, icon, name and text colour. As in the font list, the checkmark is hidden on bind and
 * then handed to the presenter through a callback, so the presenter can show it for the current
 * theme. Tapping a row sends the theme name stored in its tag to notifyViewOnThemeClicked.
 */
package com.cg.android.ptracker.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.FontAndThemeActivity
import com.cg.android.ptracker.model2.ThemeRecyclerModel
import com.cg.android.ptracker.presenter.FontAndThemePresenter

class SettingsThemeRecyclerAdapter(var activity: FontAndThemeActivity) :
    RecyclerView.Adapter<SettingsThemeRecyclerAdapter.SettingsThemeViewHolder>() {
    /**
     * Assigning a new list redraws every row. Changes made inside the existing list do not.
     */
    var list = arrayListOf<ThemeRecyclerModel>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsThemeViewHolder {
        var view = LayoutInflater.from(activity).inflate(R.layout.recycler_settings_theme, parent, false)
        return SettingsThemeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: SettingsThemeViewHolder, position: Int) {
        var model = list[position]
        holder.itemView.tag = model.themeName
        // backgroundColorId is a colour resource id, so ContextCompat.getColor resolves it here.
        // textColor, used below, is applied directly as a colour value.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, model.backgroundColorId))
        holder.themeTextView.text = model.themeName
        holder.themeImageView.setImageDrawable(model.iconDrawable)
        // The checkmark is hidden before the presenter is consulted, so a recycled row never keeps
        // the checkmark from an earlier theme.
        holder.checkMarkImageView.visibility = View.INVISIBLE
        holder.themeTextView.setTextColor(model.textColor)
        // The presenter gets only this holder's callback and the theme name. It can change the
        // checkmark's visibility without holding a reference to the row's views.
        activity.presenter.notifyPresenterOnBindThemeViewHolder(holder.checkMarkInterface, model.themeName)
    }

    inner class SettingsThemeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val themeImageView = itemView.findViewById(com.cg.android.R.id.recyclerThemeImageView) as ImageView
        val themeTextView = itemView.findViewById(com.cg.android.R.id.recyclerThemeTextView) as TextView
        val checkMarkImageView = itemView.findViewById(com.cg.android.R.id.checkMarkImageView) as ImageView
        /**
         * One callback is created per holder and reused across binds. It always acts on this
         * holder's own checkmark view.
         */
        val checkMarkInterface = object : FontAndThemePresenter.RecyclerCheckmarkInterface {
            override fun setCheckMarkVisibility(visibility: Int) {
                checkMarkImageView.visibility = visibility
            }
        }

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Here v is the itemView, so its tag is the theme name from the latest bind.
                    // The `as?` cast gives null if the tag is not a String.
                    activity.notifyViewOnThemeClicked(v.tag as? String)
                }
            })
        }
    }
}
