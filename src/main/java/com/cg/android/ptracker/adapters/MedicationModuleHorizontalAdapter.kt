/*
 * Shows each medication's name as one row in a horizontal list, using a single layout and one view
 * type. Callers fill or replace the public list and must notify the adapter themselves.
 */
package com.cg.android.ptracker.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.inflate
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MainActivity
import com.cg.android.ptracker.model.Medication

class MedicationModuleHorizontalAdapter(val activity : MainActivity)
        : RecyclerView.Adapter<MedicationModuleHorizontalAdapter.ViewHolder>() {

    var medicationHorizontalList : MutableList<Medication> = ArrayList()


    /**
     * Only the medication name is shown; the position must be below the current list size.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val medication = medicationHorizontalList[position]

        holder.horizontalMedTextView.text = medication.medicationName

    }

    override fun getItemCount() = medicationHorizontalList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = parent.inflate(R.layout.recycler_medication_module_horizontal, false)

        return ViewHolder(view)

    }

    /**
     * Inner class, so each holder keeps a reference to the adapter instance.
     */
    inner class ViewHolder(item : View) : RecyclerView.ViewHolder(item) {

        val horizontalMedTextView : TextView = itemView.findViewById(com.cg.android.R.id.horizontalMedTextView)

    }

    /**
     * This interface declares a single click callback that takes no arguments.
     */
    interface ItemClickListener {
        fun onItemClick()
    }
}
