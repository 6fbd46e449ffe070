/*
 * Inflates and holds the single text view of a selected-medication row. Each new holder gets the
 * shared FontUtils.selectedTypeFace, read at construction, so holders built before that field
 * changes keep the old font.
 */
package com.cg.android.ptracker.home.bottom.dataentry.medication;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.FontUtils;

public class SelectedMedicationViewHolder extends RecyclerView.ViewHolder {
    TextView txtSelectedMedicationName;

    public static SelectedMedicationViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.data_entry_items_selected_medication_inner_item, parent, false);

        return new SelectedMedicationViewHolder(view);
    }

    public SelectedMedicationViewHolder(View itemView) {
        super(itemView);
        txtSelectedMedicationName = (TextView) itemView.findViewById(R.id.txt_selected_medication);

        txtSelectedMedicationName.setTypeface(FontUtils.selectedTypeFace);
    }
}
