/*
 * Binds symptom rows, each showing a name and an icon chosen by the symptom's show flag. Icons
 * come from the on or off map keyed by _id, with a default drawable when none is found. Each row
 * view is tagged with its position, so the shared click listeners can tell which row was pressed.
 */
package com.cg.android.ptracker.adapters

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.SymptomsActivity
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.utils.SLViewUtils

class SymptomsRecyclerAdapter(var activity: SymptomsActivity,
                              var onClickListener: View.OnClickListener,
                              var longClickListener: View.OnLongClickListener?) :
        RecyclerView.Adapter<SymptomsRecyclerAdapter.SymptomsViewHolder>() {

    /**
     * Assigning a new list redraws all rows; changing the current list in place does not.
     */
    var symptoms = arrayListOf<Symptom>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Assigning these maps does not redraw anything; new icons show on the next bind.
     */
    var drawableMap = hashMapOf<String, Drawable>()
    var drawableOffMap = hashMapOf<String, Drawable>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SymptomsViewHolder {
        val itemView = LayoutInflater.from(activity)
                .inflate(R.layout.recycler_symptoms, parent, false)
        return SymptomsViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return symptoms.size
    }

    override fun onBindViewHolder(holder: SymptomsViewHolder, position: Int) {
        val symptomObj = symptoms[position]

        with(holder.itemView) {
            // For example, the third row gets tag 2. A recycled view gets a new tag on each bind,
            // so it reports its current position.
            tag = position
        }

        holder.symptomNameTextView.text = symptomObj.symptomName

        with(holder.iconImageView) {
            var drawable: Drawable? = null
            // Only show == 1 gives accent text and the on icon; any other value gives white text
            // and the off icon.
            if (symptomObj.show == 1) {
                holder.symptomNameTextView.setTextColor(SLViewUtils.getValueFromAttr(activity,
                        R.attr.colorAccent))
                drawable = drawableMap[symptomObj._id]
                if (drawable == null) {
                    // Used when the map has no icon for this _id.
                    drawable = activity.getDrawable(R.drawable.symptoms_cramps)
                }
            } else {
                holder.symptomNameTextView.setTextColor(Color.WHITE)
                drawable = drawableOffMap[symptomObj._id]
                if (drawable == null) {
                    drawable = activity.getDrawable(R.drawable.symptoms_cramps)
                }
            }
            setImageDrawable(drawable)
        }

    }

    inner class SymptomsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconImageView = itemView.findViewById<ImageView>(com.cg.android.R.id.recyclerSymptomIconImageView)
        val symptomNameTextView = itemView.findViewById<TextView>(com.cg.android.R.id.recyclerSymptomNameTextView)

        /**
         * Listeners are attached once per holder, not on each bind. The long-press listener is
         * null for the general page, so long presses there reach no handler.
         */
        init {
            itemView.setOnClickListener(onClickListener)
            itemView.setOnLongClickListener(longClickListener)
        }
    }
}
