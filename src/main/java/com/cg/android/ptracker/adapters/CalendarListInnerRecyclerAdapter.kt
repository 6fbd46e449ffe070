/*
 * Shows a mixed list of daily-entry items, each kind in its own row layout. getItemViewType maps
 * each item's concrete class to one of six view-type constants. onCreateViewHolder inflates the
 * matching layout into a holder, and onBindViewHolder dispatches on the holder's type to a bind
 * method. That method checks both the holder and the item types again before filling views. The
 * adapter never calls notify methods itself, so whoever assigns a new list must trigger the
 * refresh.
 */
package com.cg.android.ptracker.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.ptracker.R
import com.cg.android.ptracker.fragments.CalendarListFragment
import com.cg.android.ptracker.inflate
import com.cg.android.ptracker.model2.CalendarItemIcon
import com.cg.android.ptracker.model2.CalendarItemMeasurement
import com.cg.android.ptracker.model2.CalendarItemMedication
import com.cg.android.ptracker.model2.CalendarItemNote
import com.cg.android.ptracker.model2.CalendarItemNotePhotoCombined
import com.cg.android.ptracker.model2.CalendarItemPhoto
import com.cg.android.ptracker.model2.DailyEntryItemInterface

class CalendarListInnerRecyclerAdapter(val fragment: CalendarListFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. A new item kind needs a constant here and a branch in all three methods.
     */
    companion object {
        const val VIEW_TYPE_ICON = 0
        const val VIEW_TYPE_MEASUREMENT = 1
        const val VIEW_TYPE_NOTE = 2
        const val VIEW_TYPE_PHOTO = 3
        const val VIEW_TYPE_MEDICATION = 4
        const val VIEW_TYPE_PHOTO_NOTE_COMBINED = 5
    }

    /**
     * Declared as a read-only List but starts as an empty mutable list. getItemCount reads its
     * size, so an empty list shows no rows. Reassigning it does not redraw anything by itself.
     */
    var dailyEntryItemInterList: List<DailyEntryItemInterface> = mutableListOf()

    /**
     * Layouts are inflated with attach set to false because RecyclerView attaches rows itself. Any
     * type not listed, such as the -1 from getItemViewType, falls back to an icon row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when(viewType) {
            VIEW_TYPE_MEDICATION -> ItemMedicationViewHolder(parent.inflate(R.layout.recycler_calendar_list_medication, false))
            VIEW_TYPE_NOTE -> ItemNoteViewHolder(parent.inflate(R.layout.recycler_calendar_list_note, false))
            VIEW_TYPE_PHOTO_NOTE_COMBINED -> ItemPhotoNoteCombinedViewHolder(parent.inflate(R.layout.recycler_calendar_photonote, false))
            VIEW_TYPE_PHOTO -> ItemPhotoViewHolder(parent.inflate(R.layout.recycler_calendar_list_photo, false))
            VIEW_TYPE_MEASUREMENT -> ItemMeasurementViewHolder(parent.inflate(R.layout.recycler_calendar_list_measurement, false))
            VIEW_TYPE_ICON -> ItemIconViewHolder(parent.inflate(R.layout.recycler_calendar_list_icon, false))
            // shouldn't happen
            else -> ItemIconViewHolder(parent.inflate(R.layout.recycler_calendar_list_icon, false))
        }

    /**
     * The class checks run in a fixed order, and the first match decides the type. An item of none
     * of the six classes gets -1. That produces an icon holder, which onBindViewHolder then leaves
     * unbound.
     */
    override fun getItemViewType(position: Int): Int {
        if(dailyEntryItemInterList[position] is CalendarItemIcon) {
            return VIEW_TYPE_ICON
        } else if(dailyEntryItemInterList[position] is CalendarItemPhoto) {
            return VIEW_TYPE_PHOTO
        } else if(dailyEntryItemInterList[position] is CalendarItemNote) {
            return VIEW_TYPE_NOTE
        } else if(dailyEntryItemInterList[position] is CalendarItemMeasurement) {
            return VIEW_TYPE_MEASUREMENT
        } else if(dailyEntryItemInterList[position] is CalendarItemMedication) {
            return VIEW_TYPE_MEDICATION
        } else if(dailyEntryItemInterList[position] is CalendarItemNotePhotoCombined) {
            return VIEW_TYPE_PHOTO_NOTE_COMBINED
        }
        return -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the holder's own type rather than checking the item again. A holder of
        // type -1 matches no branch and is not filled.
        when (holder.itemViewType) {
            VIEW_TYPE_ICON -> {
                bindItemIconViewHolder(holder, position)
            }
            VIEW_TYPE_PHOTO -> {
                bindItemPhotoViewHolder(holder, position)
            }
            VIEW_TYPE_NOTE -> {
                bindItemNoteViewHolder(holder, position)
            }
            VIEW_TYPE_MEASUREMENT -> {
                bindItemMeasurementViewHolder(holder, position)
            }
            VIEW_TYPE_MEDICATION -> {
                bindItemMedicationViewHolder(holder, position)
            }
            VIEW_TYPE_PHOTO_NOTE_COMBINED -> {
                bindItemPhotoNoteCombinedViewHolder(holder, position)
            }
        }
    }

    private fun bindItemIconViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val deii = dailyEntryItemInterList[position]
        // Both type checks must pass. If the holder and the item at this position disagree, the
        // row is left as it is.
        if(holder is ItemIconViewHolder && deii is CalendarItemIcon) {
            // A null drawable skips the call, so the image view keeps whatever it already showed.
            deii.drawable?.let {
                holder.iconImageView.setImageDrawable(it)
            }
        }
    }

    private fun bindItemPhotoViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val deii = dailyEntryItemInterList[position]
        if(holder is ItemPhotoViewHolder && deii is CalendarItemPhoto) {
            // Same as the icon row: a null drawable leaves the photo view untouched.
            deii.drawable?.let {
                holder.photoImageView.setImageDrawable(it)
            }
        }
    }

    private fun bindItemNoteViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val deii = dailyEntryItemInterList[position]
        if(holder is ItemNoteViewHolder && deii is CalendarItemNote) {
            // The note text is copied as-is, with no blank check, unlike the combined row below.
            holder.noteTextView.text = deii.note
        }
    }

    private fun bindItemMeasurementViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val deii = dailyEntryItemInterList[position]
        if(holder is ItemMeasurementViewHolder && deii is CalendarItemMeasurement) {
            holder.measurementTextView.text = deii.amount
        }
    }

    private fun bindItemMedicationViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val deii = dailyEntryItemInterList[position]
        if(holder is ItemMedicationViewHolder && deii is CalendarItemMedication) {
            holder.medicationTextView.text = deii.text
        }
    }

    private fun bindItemPhotoNoteCombinedViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val deii = dailyEntryItemInterList[position]
        if(holder is ItemPhotoNoteCombinedViewHolder && deii is CalendarItemNotePhotoCombined) {
            // isBlank counts whitespace-only notes as empty. For example, a note of "   " hides
            // the text view instead of showing spaces.
            if(!deii.note.isBlank()) {
                // make sure the view is visible
                holder.combinedNoteTextView.setVisibility(View.VISIBLE)
                holder.combinedNoteTextView.text = deii.note
            } else {
                // make sure the view is gone and set the string to empty
                holder.combinedNoteTextView.setVisibility(View.GONE)
                // Clearing the text as well as hiding the view means a reused holder carries no
                // note from the row it showed before.
                holder.combinedNoteTextView.text = ""
            }
            // The photo is optional. When it is null, the image view is not touched, but the note
            // visibility above has still been reset for this item.
            deii.photo?.let {
                holder.combinedPhotoImageView.setImageDrawable(it)
            }
        }
    }

    /**
     * Drives how many positions RecyclerView asks for. Every index passed to the other methods is
     * below this size.
     */
    override fun getItemCount(): Int = dailyEntryItemInterList.size

    /**
     * Each holder finds its child views once when it is created. Binding then reuses those
     * references instead of searching the view tree on every scroll.
     */
    inner class ItemIconViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val iconImageView: ImageView = itemView.findViewById(com.cg.android.R.id.iconImageView)
    }

    inner class ItemMeasurementViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val measurementTextView: TextView = itemView.findViewById(com.cg.android.R.id.measurementTextView)
    }

    inner class ItemNoteViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val noteTextView: TextView = itemView.findViewById(com.cg.android.R.id.noteTextView)
    }

    inner class ItemPhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val photoImageView: ImageView = itemView.findViewById(com.cg.android.R.id.photoImageView)
    }

    /**
     * The only holder with two views. Its bind method switches the note view between VISIBLE and
     * GONE for each item.
     */
    inner class ItemPhotoNoteCombinedViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val combinedPhotoImageView: ImageView = itemView.findViewById(com.cg.android.R.id.combinedPhotoImageView)
        val combinedNoteTextView: TextView = itemView.findViewById(com.cg.android.R.id.combinedNoteTextView)
    }

    inner class ItemMedicationViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val medicationTextView: TextView = itemView.findViewById(com.cg.android.R.id.medicationTextView)
    }
}
