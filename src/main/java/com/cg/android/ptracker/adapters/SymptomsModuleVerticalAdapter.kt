/*
 * Shows a vertical list of symptoms, each row holding an icon, the symptom name and three toggle
 * buttons for the symptom's level. Binding reads the row's entry from superSymptomList and picks
 * the on or off icon by symptom _id. It sets the text color, then checks the toggles cumulatively
 * up to the stored level. Taps on the views wrapping each toggle go to activity.mainPresenter with
 * the toggle's checked state, the row position, the whole list and dailyEntry. The onBind flag,
 * set only while a row is bound, makes those tap handlers ignore events.
 */
package com.cg.android.ptracker.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.AppConstants.SymptomLevel.*
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MainActivity
import com.cg.android.ptracker.activities.MainActivity.Companion.symptomsDrawableHashMap
import com.cg.android.ptracker.activities.MainActivity.Companion.symptomsOffDrawableHashMap
import com.cg.android.ptracker.inflate
import com.cg.android.ptracker.model.DailyEntry
import com.cg.android.ptracker.model2.SuperSymptomModel
import com.cg.android.ptracker.utils.SLViewUtils

/**
 * Every row's height is forced to cellHeight when its holder is created.
 */
class SymptomsModuleVerticalAdapter(val activity: MainActivity, val cellHeight: Int) : RecyclerView.Adapter<SymptomsModuleVerticalAdapter.ViewHolder>() {
    /**
     * True only between the start and end of onBindViewHolder; the click handlers send nothing to
     * the presenter while it is set.
     */
    var onBind: Boolean = false
    /**
     * Starts empty, so no rows show until it is filled or replaced; the same list object is handed
     * to the presenter on every tap.
     */
    var superSymptomList: MutableList<SuperSymptomModel> = ArrayList()
    /**
     * May stay null; it is passed to the presenter unchanged.
     */
    var dailyEntry: DailyEntry? = null
    /**
     * Resolved once from the theme's colorAccent attribute and used as the name color for any
     * level above none.
     */
    val selected: Int = SLViewUtils.getValueFromAttr(activity, R.attr.colorAccent)
    val unselected = ContextCompat.getColorStateList(activity, R.color.bottomSheetDateLabelContainerGrey)

    override fun onBindViewHolder(holder: SymptomsModuleVerticalAdapter.ViewHolder, position: Int) {
        onBind = true

        val symptomModel = superSymptomList[position]
        holder.symptomModDescriptionTextView.text = symptomModel.symptom.symptomName
        // Compared against the SymptomLevel values both for the icon choice and for the toggle
        // states below.
        val level = symptomModel.symptomLevel.level

        // No level: off icon and unselected text color
        if (level == SYMPTOM_LEVEL_NONE.value) {
            // If the _id has no entry in the map, the lookup gives null and the icon is cleared.
            holder.symptomModIcon.setImageDrawable(symptomsOffDrawableHashMap[symptomModel.symptom._id])
            holder.symptomModDescriptionTextView.setTextColor(unselected)
        }
        // Any level above none: regular icon and selected text color
        else {
            holder.symptomModIcon.setImageDrawable(symptomsDrawableHashMap[symptomModel.symptom._id])
            holder.symptomModDescriptionTextView.setTextColor(selected)
        }

        // Each toggle button represents a symptom "level"
        when {
            // Toggles fill up to the level, e.g. MEDIUM checks one and two and unchecks three; a
            // level matching none of the four branches leaves the toggles as the recycled view had
            // them.
            level == SYMPTOM_LEVEL_NONE.value -> {
                holder.symptomModLevelOne.isChecked = false; holder.symptomModLevelTwo.isChecked = false; holder.symptomModLevelThree.isChecked = false
            }
            level == SYMPTOM_LEVEL_LIGHT.value -> {
                holder.symptomModLevelOne.isChecked = true; holder.symptomModLevelTwo.isChecked = false; holder.symptomModLevelThree.isChecked = false
            }
            level == SYMPTOM_LEVEL_MEDIUM.value -> {
                holder.symptomModLevelOne.isChecked = true; holder.symptomModLevelTwo.isChecked = true; holder.symptomModLevelThree.isChecked = false
            }
            level == SYMPTOM_LEVEL_HIGH.value -> {
                holder.symptomModLevelOne.isChecked = true; holder.symptomModLevelTwo.isChecked = true; holder.symptomModLevelThree.isChecked = true
            }
        }

        onBind = false
    }

    override fun getItemCount(): Int {
        return superSymptomList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SymptomsModuleVerticalAdapter.ViewHolder {
        return ViewHolder(parent.inflate(R.layout.recycler_symptoms_module_vertical, false))
    }

    /**
     * Inner so the handlers can read the adapter's onBind, superSymptomList, dailyEntry and
     * activity.
     */
    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val symptomModIcon: ImageView = itemView.findViewById(com.cg.android.R.id.symptomModIcon)
        val symptomModDescriptionTextView: TextView = itemView.findViewById(com.cg.android.R.id.symptomModDescriptionTextView)
        val symptomModLevelOne: ToggleButton = itemView.findViewById(com.cg.android.R.id.symptomModLevelOne)
        /**
         * The listener sits on this wrapping view, not on the toggle, so the value reported is
         * whatever isChecked holds at tap time.
         */
        val symptomModLevelOneClickableView: RelativeLayout = itemView.findViewById(com.cg.android.R.id.symptomModLevelOneClickableView)
        val symptomModLevelTwo: ToggleButton = itemView.findViewById(com.cg.android.R.id.symptomModLevelTwo)
        val symptomModLevelTwoClickableView: RelativeLayout = itemView.findViewById(com.cg.android.R.id.symptomModLevelTwoClickableView)
        val symptomModLevelThree: ToggleButton = itemView.findViewById(com.cg.android.R.id.symptomModLevelThree)
        val symptomModLevelThreeClickableView: RelativeLayout = itemView.findViewById(com.cg.android.R.id.symptomModLevelThreeClickableView)
        private val symptomModLayout: ConstraintLayout = itemView.findViewById(com.cg.android.R.id.symptomModLayout)

        init {
            // Set the layout height to the adapter's cell height
            val params = symptomModLayout.layoutParams as RecyclerView.LayoutParams
            params.height = this@SymptomsModuleVerticalAdapter.cellHeight
            // Assigning the params back makes the view lay out again with the new height.
            symptomModLayout.layoutParams = params

            // adapterPosition is NO_POSITION while the holder is detached or its position is
            // pending, so such taps are dropped instead of sending an invalid index.
            symptomModLevelOneClickableView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION && !onBind) activity.mainPresenter.notifyPresenterOfSymptomModuleLevelOneCheckChange(symptomModLevelOne.isChecked, adapterPosition, superSymptomList, dailyEntry)
            }

            symptomModLevelTwoClickableView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION && !onBind) activity.mainPresenter.notifyPresenterOfSymptomModuleLevelTwoCheckChange(symptomModLevelTwo.isChecked, adapterPosition, superSymptomList, dailyEntry)
            }

            symptomModLevelThreeClickableView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION && !onBind) activity.mainPresenter.notifyPresenterOfSymptomModuleLevelThreeCheckChange(symptomModLevelThree.isChecked, adapterPosition, superSymptomList, dailyEntry)
            }
        }
    }
}
