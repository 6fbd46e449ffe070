/*
 * Shows the symptom levels of a daily entry as fixed-width cells, each with an icon and a text
 * label for the level. Icons come from MainActivity's shared drawable map, keyed by the symptom id
 * of each level. Labels come from matching the numeric level against the AppConstants levels. The
 * cell width passed in is applied once, when each view holder is created, so recycled cells keep
 * it.
 */
package com.cg.android.ptracker.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.inflate
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MainActivity
import com.cg.android.ptracker.model.SymptomLevel

class SymptomsModuleHorizontalAdapter(val activity: MainActivity, val cellWidth: Int) :
    RecyclerView.Adapter<SymptomsModuleHorizontalAdapter.ViewHolder>() {

    /**
     * Assigning a new list does not notify the adapter, so the caller must call a notify method
     * afterwards for the cells to update.
     */
    var dailyEntrySymptomLevelList: List<SymptomLevel> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            parent.inflate(R.layout.recycler_symptoms_module_horizontal, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val symptomLevelObject = dailyEntrySymptomLevelList[position]
        holder.symptomsTextView.text = getLevelString(symptomLevelObject)
        // If the level has no symptom object, or its id has no entry, the lookup yields null and
        // the icon is cleared.
        holder.symptomsIcon.setImageDrawable(
            MainActivity.symptomsDrawableHashMap[symptomLevelObject.symptomLevelSymptomObject?._id])
    }

    override fun getItemCount(): Int {
        return dailyEntrySymptomLevelList.size
    }

    inner class ViewHolder(item: View): RecyclerView.ViewHolder(item) {

        val symptomsIcon : ImageView = itemView.findViewById(com.cg.android.R.id.symptomModIcon)
        val symptomsTextView : TextView = itemView.findViewById(com.cg.android.R.id.symptomModDescriptionTextView)
        val symptomsLayout: ConstraintLayout = itemView.findViewById(com.cg.android.R.id.symptomModLayout)

        init {
            // The cast requires symptomsLayout to be the row's root view placed directly in the
            // RecyclerView, since only then are its params RecyclerView.LayoutParams.
            val params = symptomsLayout.layoutParams as RecyclerView.LayoutParams
            params.width = cellWidth
            // Assigning the params back makes the view lay out again at the new width.
            symptomsLayout.layoutParams = params
        }
    }

    /**
     * For example, a level equal to SYMPTOM_LEVEL_MEDIUM.value returns that constant's text, and a
     * level matching none of the three values returns an empty label.
     */
    private fun getLevelString (symptomLevel: SymptomLevel): String {
        return when (symptomLevel.level) {
            AppConstants.SymptomLevel.SYMPTOM_LEVEL_LIGHT.value -> {
                AppConstants.SymptomLevel.SYMPTOM_LEVEL_LIGHT.text
            }
            AppConstants.SymptomLevel.SYMPTOM_LEVEL_MEDIUM.value -> {
                AppConstants.SymptomLevel.SYMPTOM_LEVEL_MEDIUM.text
            }
            AppConstants.SymptomLevel.SYMPTOM_LEVEL_HIGH.value -> {
                AppConstants.SymptomLevel.SYMPTOM_LEVEL_HIGH.text
            }
            else -> {""}
        }
    }
}
