/*
 * Shows a list of symptoms as rows with an icon and a name, and reports a tapped row's symptom
 * back to the GraphActivity. Assigning symptoms refreshes every row. Icons are looked up in
 * symptomDrawableMap by symptom id when each row binds. That map has no notifying setter, so a new
 * map only shows in rows bound after it is assigned.
 */
package com.cg.android.ptracker.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.GraphActivity
import com.cg.android.ptracker.model.Symptom

class SymptomChartRecyclerAdapter(var activity: GraphActivity)
    : RecyclerView.Adapter<SymptomChartRecyclerAdapter.SymptomChartViewHolder>() {

    var symptoms: List<Symptom> = arrayListOf()
    set(value) {
        field = value
        // This runs on every assignment, even of an identical list, so all rows rebind.
        notifyDataSetChanged()
    }

    var symptomDrawableMap: Map<String, Drawable> = hashMapOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SymptomChartViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.recycler_symptom_chart, parent, false)
        return SymptomChartViewHolder(view)
    }

    override fun getItemCount(): Int {
        return symptoms.size
    }

    override fun onBindViewHolder(holder: SymptomChartViewHolder, position: Int) {
        val symptom = symptoms[position]
        // The click listener is created once per holder, so the tag gives it the symptom currently
        // bound to this recycled row.
        holder.itemView.tag = symptom
        // When the map has no entry for the id, setImageDrawable is not called and the view keeps
        // its current image.
        symptomDrawableMap[symptom._id]?.let { holder.iconImageView.setImageDrawable(it) }

        holder.symptomNameTextView.text = symptom.symptomName
    }

    inner class SymptomChartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val iconImageView = itemView.findViewById<ImageView>(com.cg.android.R.id.recyclerSymptomChartImageView)
        val symptomNameTextView = itemView.findViewById<TextView>(com.cg.android.R.id.recyclerSymptomChartTextView)

        init {
            itemView.setOnClickListener {
                activity.notifyViewSymptomSelected(itemView.tag as Symptom)
            }
        }
    }
}
