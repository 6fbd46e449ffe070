package com.cg.android.ptracker.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MoodsActivity
import com.cg.android.ptracker.model.Mood

class MoodsRecyclerAdapter(var activity: MoodsActivity, var position: Int) :
    RecyclerView.Adapter<MoodsRecyclerAdapter.MoodsViewHolder>() {

    /**
     * Replaced by the pager adapter with the shared list, or with a new empty list when none is
     * set.
     */
    var moods = ArrayList<Mood>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoodsViewHolder =
        LayoutInflater.from(activity).inflate(R.layout.recycler_moods, parent, false).let {
            MoodsViewHolder(it)
        }

    override fun getItemCount(): Int = moods.size

    override fun onBindViewHolder(holder: MoodsViewHolder, position: Int) {
        val mood = moods[position]
        with(holder) {
            iconImageView.setImageDrawable(
                activity.getDrawable(
                    activity.resources.getIdentifier(
                        activity.presenter.getMoodsDrawableNameFor(
                            this@MoodsRecyclerAdapter.position,
                            mood.moodName
                        ),
                        "drawable",
                        activity.packageName
                    )
                )
            )
            nameTextView.text = mood.moodName
        }
    }

    /**
     * Finds both views once per holder, so rebinding only updates their contents.
     */
    class MoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconImageView: ImageView =
            view.findViewById(com.cg.android.R.id.recyclerMoodsIconImageView) as ImageView
        val nameTextView: TextView =
            view.findViewById(com.cg.android.R.id.recyclerMoodsNameTextView) as TextView
    }

}
