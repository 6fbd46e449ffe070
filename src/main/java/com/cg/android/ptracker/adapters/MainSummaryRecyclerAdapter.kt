/*
 * Shows one day's mixed entries (icon, photo, note, measurement, medication, and combined photo
 * with note) as rows of one list, each kind with its own row layout. The adapter maps each entry's
 * runtime class to a view-type constant, builds a matching holder for that constant, and then
 * binds by the holder's type. Photo rows pass taps to the hosting activity's presenter. Callers
 * supply entries by assigning a new list and must tell the adapter the data changed.
 */
package com.cg.android.ptracker.adapters

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.inflate
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MainActivity
import com.cg.android.ptracker.model2.CalendarItemIcon
import com.cg.android.ptracker.model2.CalendarItemMeasurement
import com.cg.android.ptracker.model2.CalendarItemMedication
import com.cg.android.ptracker.model2.CalendarItemNote
import com.cg.android.ptracker.model2.CalendarItemNotePhotoCombined
import com.cg.android.ptracker.model2.CalendarItemPhoto
import com.cg.android.ptracker.model2.DailyEntryItemInterface

/**
 * The activity is kept so photo-row click handlers in the inner holders can reach its presenter.
 */
class MainSummaryRecyclerAdapter(val activity : MainActivity)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These numbers link getItemViewType, onCreateViewHolder and onBindViewHolder, so each entry
     * kind must use the same constant in all three.
     */
    companion object {
        const val VIEW_TYPE_ICON : Int = 0
        const val VIEW_TYPE_MEASUREMENT : Int = 1
        const val VIEW_TYPE_NOTE : Int = 2
        const val VIEW_TYPE_PHOTO : Int = 3
        const val VIEW_TYPE_MEDICATION : Int = 4
        const val VIEW_TYPE_PHOTO_NOTE_COMBINED : Int = 5
    }

    /**
     * Assigning a new list does not refresh the rows by itself; the caller has to notify the
     * adapter afterwards.
     */
    var dailyEntryItemInterfaceList : List<DailyEntryItemInterface> = ArrayList()

    /**
     * Any view type without a branch here, including the -1 from getItemViewType, falls through to
     * the icon layout so a holder is still returned.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ICON -> {
                val view = parent.inflate(R.layout.recycler_calendar_list_icon, false)
                ItemIconViewHolder(view)
            }
            VIEW_TYPE_PHOTO -> {
                val view = parent.inflate(R.layout.recycler_calendar_list_photo, false)
                ItemPhotoViewHolder(view)
            }
            VIEW_TYPE_NOTE -> {
                val view = parent.inflate(R.layout.recycler_calendar_list_note, false)
                ItemNoteViewHolder(view)
            }
            VIEW_TYPE_MEASUREMENT -> {
                val view = parent.inflate(R.layout.recycler_calendar_list_measurement, false)
                ItemMeasurementViewHolder(view)
            }
            VIEW_TYPE_MEDICATION -> {
                val view = parent.inflate(R.layout.recycler_calendar_list_medication, false)
                ItemMedicationViewHolder(view)
            }
            VIEW_TYPE_PHOTO_NOTE_COMBINED -> {
                val view = parent.inflate(R.layout.recycler_calendar_photonote, false)
                ItemPhotoNoteCombinedViewHolder(view)
            }
            else -> {
                val view = parent.inflate(R.layout.recycler_calendar_list_icon, false)
                ItemIconViewHolder(view)
            }
        }
    }

    /**
     * The checks run in order and the first match wins; an entry of none of these classes gets -1,
     * which onCreateViewHolder turns into an icon-layout holder.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            dailyEntryItemInterfaceList[position] is CalendarItemIcon -> VIEW_TYPE_ICON
            dailyEntryItemInterfaceList[position] is CalendarItemPhoto -> VIEW_TYPE_PHOTO
            dailyEntryItemInterfaceList[position] is CalendarItemNote -> VIEW_TYPE_NOTE
            dailyEntryItemInterfaceList[position] is CalendarItemMeasurement -> VIEW_TYPE_MEASUREMENT
            dailyEntryItemInterfaceList[position] is CalendarItemMedication -> VIEW_TYPE_MEDICATION
            dailyEntryItemInterfaceList[position] is CalendarItemNotePhotoCombined -> VIEW_TYPE_PHOTO_NOTE_COMBINED
            else -> -1
        }
    }

    /**
     * The branch is chosen by the holder's own view type rather than the item's; a holder of type
     * -1 matches no branch and is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            VIEW_TYPE_ICON -> bindItemIconViewHolder(holder, position)
            VIEW_TYPE_PHOTO -> bindItemPhotoViewHolder(holder, position)
            VIEW_TYPE_NOTE -> bindItemNoteViewHolder(holder, position)
            VIEW_TYPE_MEASUREMENT -> bindItemMeasurementViewHolder(holder, position)
            VIEW_TYPE_MEDICATION -> bindItemMedicationViewHolder(holder, position)
            VIEW_TYPE_PHOTO_NOTE_COMBINED -> bindItemPhotoNoteCombinedViewHolder(holder, position)
        }
    }

    /**
     * Each bind helper checks both the holder and the entry type and does nothing if either does
     * not match, so a mismatch leaves the row as it was.
     */
    private fun bindItemIconViewHolder(holder: RecyclerView.ViewHolder, position : Int) {

        val deii = dailyEntryItemInterfaceList[position]

        if (holder is ItemIconViewHolder && deii is CalendarItemIcon) {
            val drawable = deii.drawable
            // With a null drawable the image is not set, so a reused holder keeps whatever image
            // it showed before.
            if (drawable != null) {
                holder.iconImageView.setImageDrawable(drawable)
            }
        }
    }

    private fun bindItemPhotoViewHolder(holder: RecyclerView.ViewHolder, position : Int) {

        val deii = dailyEntryItemInterfaceList[position]

        if (holder is ItemPhotoViewHolder && deii is CalendarItemPhoto) {
            val drawable : Drawable? = deii.drawable
            if (drawable != null) {
                holder.photoImageView.setImageDrawable(drawable)
            }
        }

    }

    private fun bindItemNoteViewHolder(holder: RecyclerView.ViewHolder, position : Int) {

        val deii = dailyEntryItemInterfaceList[position]

        if (holder is ItemNoteViewHolder && deii is CalendarItemNote) {

            holder.noteTextView.text = deii.note

        }

    }

    private fun bindItemMeasurementViewHolder(holder: RecyclerView.ViewHolder, position : Int) {

        val deii = dailyEntryItemInterfaceList[position]

        if (holder is ItemMeasurementViewHolder && deii is CalendarItemMeasurement) {

            holder.measurementTextView.text = deii.amount

        }

    }

    private fun bindItemMedicationViewHolder(holder: RecyclerView.ViewHolder, position : Int) {

        val deii = dailyEntryItemInterfaceList[position]

        if (holder is ItemMedicationViewHolder && deii is CalendarItemMedication) {

            holder.medicationTextView.text = deii.text

        }

    }

    private fun bindItemPhotoNoteCombinedViewHolder(holder: RecyclerView.ViewHolder, position : Int) {

        val deii = dailyEntryItemInterfaceList[position]

        if (holder is ItemPhotoNoteCombinedViewHolder && deii is CalendarItemNotePhotoCombined) {

            // isNotBlank treats whitespace-only text as empty, so a note of "  " takes the hidden
            // branch.
            if (deii.note.isNotBlank()) {
                holder.combinedNoteTextView.visibility = View.VISIBLE
                holder.combinedNoteTextView.text = deii.note
            } else {
                // GONE takes the text view out of the layout so the photo row has no blank gap,
                // and clearing the text stops a reused holder from keeping an earlier note.
                holder.combinedNoteTextView.visibility = View.GONE
                holder.combinedNoteTextView.text = ""
            }

            val photo : Drawable? = deii.photo
            if (photo != null) {
                holder.combinedPhotoImageView.setImageDrawable(photo)
            }
        }
    }

    /**
     * Position arguments in the bind helpers are only valid below this count.
     */
    override fun getItemCount(): Int = dailyEntryItemInterfaceList.size

    /**
     * Inner holder classes hold a reference to the adapter, which the photo holders use to reach
     * the activity.
     */
    inner class ItemIconViewHolder(view : View) : RecyclerView.ViewHolder(view) {

        val iconImageView : ImageView = itemView.findViewById(com.cg.android.R.id.iconImageView)

    }

    inner class ItemPhotoViewHolder(view : View) : RecyclerView.ViewHolder(view) {

        val photoImageView : ImageView = itemView.findViewById(com.cg.android.R.id.photoImageView)

        /**
         * The click listener is attached once when the holder is created, not on each bind, and
         * sends no position, so every photo row triggers the same presenter call.
         */
        init {
            photoImageView.setOnClickListener {
                this@MainSummaryRecyclerAdapter.activity.mainPresenter.notifyPresenterOfSummaryPhotoIconClick()
            }
        }
    }

    inner class ItemNoteViewHolder(view : View) : RecyclerView.ViewHolder(view) {

        val noteTextView : TextView = itemView.findViewById(com.cg.android.R.id.noteTextView)

    }

    inner class ItemMeasurementViewHolder(view : View) : RecyclerView.ViewHolder(view) {

        val measurementTextView : TextView = itemView.findViewById(com.cg.android.R.id.measurementTextView)

    }

    inner class ItemMedicationViewHolder(view : View) : RecyclerView.ViewHolder(view) {

        val medicationTextView : TextView = itemView.findViewById(com.cg.android.R.id.medicationTextView)

    }

    /**
     * The note and photo views are set independently during binding, so a row can show a photo
     * with no note text.
     */
    inner class ItemPhotoNoteCombinedViewHolder(view : View) : RecyclerView.ViewHolder(view) {

        val combinedPhotoImageView : ImageView = itemView.findViewById(com.cg.android.R.id.combinedPhotoImageView)
        val combinedNoteTextView : TextView = itemView.findViewById(com.cg.android.R.id.combinedNoteTextView)

        init {
            combinedPhotoImageView.setOnClickListener {
                this@MainSummaryRecyclerAdapter.activity.mainPresenter.notifyPresenterOfSummaryPhotoIconClick()
            }
        }
    }
}
