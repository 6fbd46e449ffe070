/*
 * Holds one toggle button for a selected-symptom row and inflates its layout. The adapter sets the
 * font on it, and below API 23 it also sets a text colour list chosen by the theme index saved in
 * default SharedPreferences, using the same mood toggle colour resources as the mood rows.
 */
package com.cg.android.ptracker.home.bottom.dataentry.symptoms;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.cg.android.ptracker.R;

public class SelectedSymptomsItemViewHolder extends RecyclerView.ViewHolder {
    ToggleButton selectedSymptomButton;

    public SelectedSymptomsItemViewHolder(View itemView) {
        super(itemView);
        selectedSymptomButton = (ToggleButton)itemView.findViewById(R.id.selected_symptoms_item_button);
    }
    public static SelectedSymptomsItemViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflates without attaching, since RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.data_entry_items_selected_symptoms_inner_item, parent, false);

        return new SelectedSymptomsItemViewHolder(view);
    }

    public void setFont(Typeface typeface) {
        selectedSymptomButton.setTypeface(typeface);
    }

    public void setToggleButtonTextColor() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(itemView.getContext());
        // Index 3 is used when no theme is saved. Indexes 0 to 5 each select one colour state
        // list, and any other value keeps the current text colour.
        int selectedTheme = prefs.getInt("selected_theme", 3);
        switch (selectedTheme) {
            case 0:
                selectedSymptomButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_calm));
                break;

            case 1:
                selectedSymptomButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_glamorous));

                break;

            case 2:
                selectedSymptomButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_world));
                break;

            case 3:
                selectedSymptomButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_story));
                break;

            case 4:
                selectedSymptomButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_sweet));
                break;

            case 5:
                selectedSymptomButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_artist));
                break;
        }
    }
}
