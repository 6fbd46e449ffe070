/*
 * Lists medications for MedicationActivity. Each bind stores the row's Medication in itemView.tag.
 * The click and long-click listeners are attached once per holder and read that tag, so they
 * always report the medication the row currently shows, even after recycling. Assigning a new list
 * redraws every row.
 */
package com.cg.android.ptracker.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MedicationActivity
import com.cg.android.ptracker.model.Medication
import kotlinx.android.synthetic.main.recycler_medication.view.*

class MedicationRecyclerAdapter(var activity: MedicationActivity) : RecyclerView.Adapter<MedicationRecyclerAdapter.MedicationViewHolder>() {

    // The setter refreshes all rows only when the list is reassigned; adding to or removing from
    // the existing list in place does not trigger it.
    var medications = ArrayList<Medication>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    inner class MedicationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView = itemView.recyclerMedicationTextView

        init {
            itemView.setOnClickListener {
                activity.notifyViewMedicationClick(itemView.tag as Medication)
            }

            itemView.setOnLongClickListener {
                activity.notifyViewMedicationLongClick(itemView.tag as Medication)
                // Returning true consumes the long press, so the plain click listener does not
                // also fire for the same touch.
                true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedicationViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.recycler_medication, parent, false)
        return MedicationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return medications.size
    }

    override fun onBindViewHolder(holder: MedicationViewHolder, position: Int) {
        val medication = medications[position]
        // This must be set on every bind, because both listeners take their Medication from the
        // tag rather than from the position.
        holder.itemView.tag = medication
        holder.nameTextView.text = medication.medicationName
    }

}
