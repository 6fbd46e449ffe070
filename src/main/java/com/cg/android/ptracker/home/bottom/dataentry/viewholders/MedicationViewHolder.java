/*
 * Holds the medication row: a card with a collapsed and an expanded layout, done and edit buttons,
 * an icon, a text and two nested RecyclerViews. getInstance inflates the row, and the constructor
 * caches every view once. This class sets no visibility, data or adapters itself; it only exposes
 * the views as public fields.
 */
package com.cg.android.ptracker.home.bottom.dataentry.viewholders;

import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cg.android.ptracker.R;

public class MedicationViewHolder extends AbstractDataEntryItemViewHolder {

    /**
     * Both layouts are cached here, and no method in this class switches between them.
     */
    public CardView medicationContainer;
    public LinearLayout medicationLayoutCollapsed;
    public LinearLayout medicationLayoutExpanded;
    public ImageButton medicationDone;
    public ImageButton medicationEdit;
    /**
     * One of two separate lists, the other being selectedMedicationRecyclerView; neither gets an
     * adapter or layout manager in this class.
     */
    public RecyclerView medicationRecyclerView;
    public ImageView medicationIcon;
    public TextView medicationText;
    public RecyclerView selectedMedicationRecyclerView;

    public static MedicationViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot false so the outer RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.data_entry_item_medication, parent, false);
        MedicationViewHolder medicationViewHolder = new MedicationViewHolder(view);
        return medicationViewHolder;
    }

    public MedicationViewHolder(View itemView) {
        super(itemView);
        medicationContainer = (CardView) itemView.findViewById(R.id.medication_container_card_view);

        medicationLayoutCollapsed = (LinearLayout) itemView.findViewById(R.id.medication_collapsed_layout);
        medicationLayoutExpanded = (LinearLayout) itemView.findViewById(R.id.medication_expanded_layout);

        medicationDone = (ImageButton) itemView.findViewById(R.id.medication_button_done);
        medicationEdit = (ImageButton) itemView.findViewById(R.id.medication_button_edit);
        medicationRecyclerView = (RecyclerView) itemView.findViewById(R.id.medication_recycler_view);
        medicationIcon = (ImageView) itemView.findViewById(R.id.medication_icon);
        medicationText = (TextView) itemView.findViewById(R.id.mediation_text);
        selectedMedicationRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView_selected_medication);
    }

    /**
     * Only the medication text takes the typeface; the other cached views are a card, layouts,
     * image buttons, an image and lists.
     */
    public void setFont(Typeface typeface) {
        medicationText.setTypeface(typeface);
    }
}
