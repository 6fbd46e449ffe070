/*
 * Inflates one row of the selected-symptom graph list and keeps direct references to its check
 * mark, toggle icon, name label and container layout, so an adapter can bind data without repeated
 * view lookups. Rows are created through getInstance with the RecyclerView as parent, and setFont
 * restyles only the name label.
 */
package com.cg.android.ptracker.graph.symptoms;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cg.android.ptracker.R;

public class SelectedSymptomsGraphViewHolder extends RecyclerView.ViewHolder {

    public ToggleButton symptomIcon;
    public TextView symptomName;
    public LinearLayout layout_graph_symptom;
    public ImageView symptomsCheckMark;

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself; passing
     * the parent still lets the layout's own layout parameters apply.
     */
    public static SelectedSymptomsGraphViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.graph_selected_symptom_view, parent, false);
        return new SelectedSymptomsGraphViewHolder(view);
    }

    public SelectedSymptomsGraphViewHolder(View itemView) {
        super(itemView);
        symptomsCheckMark = (ImageView) itemView.findViewById(R.id.check_mark);
        symptomIcon = (ToggleButton) itemView.findViewById(R.id.image_symptom_icon);
        symptomName = (TextView) itemView.findViewById(R.id.text_symtom_name);
        layout_graph_symptom = (LinearLayout) itemView.findViewById(R.id.layout_graph_symptom);
    }


    public void setFont(Typeface typeface) {
        symptomName.setTypeface(typeface);

    }
}
