/*
 * Vertical mood picker. Each DailyMood row shows its name with either the "on" icon and accent
 * text or the "off" icon and gray text, depending on isSelected. Tapping a row passes dailyEntry,
 * the row's current isSelected value and its position to the activity's mainPresenter. The order
 * differs from the medication adapter, where dailyEntry comes last. The adapter never changes a
 * selection itself, so a tap shows up only after the caller updates moodsVerticalList and notifies
 * the adapter.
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
import com.cg.android.ptracker.model2.DailyMood
import com.cg.android.ptracker.utils.SLViewUtils
import kotlinx.android.synthetic.main.recycler_moods_module1.view.*

class MoodsModuleVerticalAdapter(val activity: MainActivity, val cellHeight: Int) :
    RecyclerView.Adapter<MoodsModuleVerticalAdapter.ViewHolder>() {

    // Forwarded as is on each click; it may be null.
    var dailyEntry: DailyEntry? = null
    var moodsVerticalList: List<DailyMood> = ArrayList()
    // Accent color read from the activity's theme for selected rows.
    val pink = SLViewUtils.getValueFromAttr(activity, R.attr.colorAccent)
    // Gray used for unselected rows.
    val unselected = ContextCompat.getColorStateList(activity, R.color.dialogCancelGray)

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val moodsIcon: ImageView = itemView.moodModIcon
        val moodsTextView: TextView = itemView.moodModDescriptionTextView
        val moodLayout: ConstraintLayout = itemView.moodModLayout

        init {
            moodLayout.setOnClickListener {
                // Skips taps on a holder that is being removed or is not bound, since -1 would
                // index outside the list.
                if (adapterPosition != -1) {
                    // Read before any change, so the presenter receives the state as it was before
                    // the tap.
                    val selected = moodsVerticalList[adapterPosition].isSelected
                    activity.mainPresenter.notifyPresenterOfMoodItemClick(
                        dailyEntry,
                        selected,
                        adapterPosition
                    )
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(
            parent.inflate(
                R.layout.recycler_moods_module1,
                false
            )
        )

    }

    override fun getItemCount(): Int {
        return moodsVerticalList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val mood = this.moodsVerticalList[position]
        holder.moodsTextView.text = mood.mood.moodName

        // Both branches set the icon and the color, so a recycled holder never keeps the previous
        // mood's look. For example, a selected mood named "Happy" looks up "Happy" in
        // moodsOnHashMap, and once it is deselected it looks up the same key in moodsOffHashMap.
        if (mood.isSelected) {
            holder.moodsIcon.setImageDrawable(
                MainActivity.moodsOnHashMap[mood.mood.moodName]

            )
            holder.moodsTextView.setTextColor(pink)
        } else {
            holder.moodsIcon.setImageDrawable(
                MainActivity.moodsOffHashMap[mood.mood.moodName]

            )
            holder.moodsTextView.setTextColor(unselected)
        }
    }

}
