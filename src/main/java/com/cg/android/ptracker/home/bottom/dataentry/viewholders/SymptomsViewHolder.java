/*
 * Caches the widgets of one symptoms entry row so an adapter can bind and toggle it cheaply. The
 * factory inflates the symptoms layout against the RecyclerView parent without attaching it. The
 * constructor then resolves the card container, the collapsed and expanded layouts, the edit and
 * done buttons, the icon, the label, and two RecyclerViews: one for the symptom choices and one
 * for the selected symptoms. Only the label receives the custom typeface.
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

public class SymptomsViewHolder extends AbstractDataEntryItemViewHolder {
    public CardView symptomsContainer;
    public LinearLayout symptomsLayoutCollapsed;
    public LinearLayout symptomsLayoutExpanded;
    public ImageButton symptomsDone;
    public ImageButton symptomsEdit;
    public RecyclerView symptomsRecyclerView;
    public ImageView symptomsIcon;
    public TextView symptomsText;
    public RecyclerView selectedSymptomsRecyclerView;

    /**
     * Passing the parent while leaving attachToRoot false lets the root's layout parameters
     * resolve; RecyclerView adds the view to the parent later.
     */
    public static SymptomsViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.data_entry_item_symptoms, parent, false);
        return new SymptomsViewHolder(view);
    }

    /**
     * Each lookup is scoped to this row's own view, so several rows on screen keep separate
     * widgets; an id absent from the layout yields a null field.
     */
    public SymptomsViewHolder(View itemView) {
        super(itemView);
        symptomsContainer = (CardView) itemView.findViewById(R.id.symptoms_container_card_view);
        symptomsLayoutCollapsed = (LinearLayout) itemView.findViewById(R.id.symptoms_collapsed_layout);
        symptomsLayoutExpanded = (LinearLayout) itemView.findViewById(R.id.symptoms_expanded_layout);
        symptomsDone = (ImageButton) itemView.findViewById(R.id.symptoms_button_done);
        symptomsEdit = (ImageButton) itemView.findViewById(R.id.symptoms_button_edit);
        symptomsRecyclerView = (RecyclerView) itemView.findViewById(R.id.symptoms_recycler_view);
        symptomsIcon = (ImageView) itemView.findViewById(R.id.symptoms_icon);
        symptomsText = (TextView) itemView.findViewById(R.id.symptoms_text);
        selectedSymptomsRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView_selected_symptoms);
    }

    @Override
    public void setFont(Typeface typeface) {
        symptomsText.setTypeface(typeface);
    }
}
