/*
 * Shows medications as vertical list rows, with the name tinted in the theme accent and a check
 * mark visible when the medication's isSelected is true, and in white with the check mark hidden
 * otherwise. A tap does not change the selection here. It passes the row's current isSelected
 * value, its position and dailyEntry to the activity's mainPresenter. Both public lists are plain
 * vars without a setter, so whoever replaces medicationVerticalList must also notify the adapter
 * before the rows redraw.
 */
package com.cg.android.ptracker.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.inflate
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MainActivity
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model.Medication
import com.cg.android.ptracker.utils.SLViewUtils
import kotlinx.android.synthetic.main.recycler_medication_module_vertical.view.*

class MedicationModuleVerticalAdapter(val activity: MainActivity) : RecyclerView.Adapter<MedicationModuleVerticalAdapter.ViewHolder>() {

    // Passed unchanged with every click and may still be null when a row is tapped.
    var dailyEntry: DailyEntry? = null
    var medicationVerticalList: List<Medication> = ArrayList()
    // Text color for unselected rows.
    val white = ContextCompat.getColorStateList(activity.applicationContext, R.color.white)
    // Read from the activity's theme attribute, so selected rows follow the current theme's
    // accent.
    val selected = SLViewUtils.getValueFromAttr(activity, R.attr.colorAccent)

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val verticalMedCheckMark: ImageView = itemView.verticalMedCheckMark
        val verticalMedTextView: TextView = itemView.verticalMedTextView
        val verticalMedLayout: ConstraintLayout = itemView.verticalMedLayout

        init {

            verticalMedLayout.setOnClickListener {
                // A holder that is no longer bound, for example during a removal animation,
                // reports -1 (RecyclerView.NO_POSITION), and indexing the list with it would
                // throw.
                if (adapterPosition != -1) {
                    val med = medicationVerticalList[adapterPosition]
                    // This is the state before the tap, so the presenter receives the old value
                    // and decides the new one.
                    val selected = med.isSelected
                    activity.mainPresenter.notifyPresenterOfMedicationItemClick(selected, adapterPosition, dailyEntry)
                }
            }

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflate(R.layout.recycler_medication_module_vertical, false))

    override fun getItemCount(): Int = medicationVerticalList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val medication = this.medicationVerticalList[position]
        holder.verticalMedTextView.text = medication.medicationName

        // Both branches set the color and the alpha because holders are recycled, and a row would
        // otherwise keep the look of the medication it showed before. Alpha 0 keeps the check
        // mark's space in the layout, so the row does not shift when it toggles.
        if (medication.isSelected) {
            holder.verticalMedTextView.setTextColor(selected)
            holder.verticalMedCheckMark.alpha = 1f

        } else {
            holder.verticalMedTextView.setTextColor(white)
            holder.verticalMedCheckMark.alpha = 0f

        }
    }
}
