/*
 * Shows symptom icons with a single selection. Assigning `iconList` rebinds every row. Tapping a
 * row hides the overlay on the last selected holder, records its item as `selectedItem`, passes
 * the item's drawable and name to the activity, and shows the overlay on the tapped holder.
 * Because holders are recycled, binding re-derives each overlay by comparing the row's item with
 * `selectedItem`.
 */
package com.cg.android.ptracker.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.NewSymptomsActivity
import com.cg.android.ptracker.model2.RecyclerSymptomDetailItem

class NewSymptomsRecyclerAdapter(var activity: NewSymptomsActivity) :
    RecyclerView.Adapter<NewSymptomsRecyclerAdapter.NewSymptomViewHolder>() {

    /**
     * Only assigning a new list triggers the refresh; changing the current list in place does not.
     */
    var iconList: ArrayList<RecyclerSymptomDetailItem> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Only one holder shows the selection overlay at a time. Binding a row shows the overlay
     * only when the row holds the selected item.
     */
    var previouslySelectedViewHolder: NewSymptomViewHolder? = null

    /**
     * Matched by identity, so an equal but separate object in a newly assigned list is not shown
     * as selected.
     */
    private var selectedItem: RecyclerSymptomDetailItem? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewSymptomViewHolder =
        LayoutInflater.from(activity).inflate(R.layout.recycler_new_symptom, parent, false).let {
            NewSymptomViewHolder(it)
        }

    override fun getItemCount(): Int = iconList.size

    override fun onBindViewHolder(holder: NewSymptomViewHolder, position: Int) {
        iconList[position].let { item ->
            with(holder) {
                // The click listener is installed once per holder, so it reads the row's current
                // item from this tag instead of holding its own reference.
                itemView.tag = item
                iconImageView.setImageDrawable(item.drawable)
                if (item === selectedItem) {
                    // A recycled holder that now shows the selected item becomes the one the next
                    // click hides.
                    previouslySelectedViewHolder = holder
                    showTransparentView()
                } else {
                    hideTransparentView()
                }
            }
        }
    }

    /**
     * Inner so the click listener can update the adapter's selection fields and reach its
     * activity.
     */
    inner class NewSymptomViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val iconImageView: ImageView =
            view.findViewById(com.cg.android.R.id.newSymptomImageView) as ImageView
        val selectedTransparentView =
            view.findViewById(com.cg.android.R.id.selectedTransparentView) as View

        init {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Hiding comes first, so tapping the already selected row hides and then shows
                    // the same overlay, leaving it visible.
                    previouslySelectedViewHolder?.hideTransparentView()

                    (view.tag as RecyclerSymptomDetailItem).apply {
                        selectedItem = this
                        activity.notifyViewSetIconAndName(
                            this.drawable,
                            this.iconName
                        )
                    }

                    previouslySelectedViewHolder = this@NewSymptomViewHolder
                    previouslySelectedViewHolder?.showTransparentView()
                }

            })
        }

        fun hideTransparentView() {
            selectedTransparentView.visibility = View.INVISIBLE
        }

        fun showTransparentView() {
            selectedTransparentView.visibility = View.VISIBLE
        }

    }

}
