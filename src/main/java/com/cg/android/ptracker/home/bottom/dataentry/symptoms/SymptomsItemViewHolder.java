/*
 * Builds and holds one symptom row for a RecyclerView. getInstance inflates the row layout without
 * attaching it to the parent and wraps it, and the constructor looks up four toggle buttons once.
 * The caller then styles only the main toggle, through setFont and setToggleButtonTextColor. The
 * theme comes from the default shared preferences, so the colors follow whatever "selected_theme"
 * holds at the moment the method is called.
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

/**
 * Extends RecyclerView.ViewHolder directly, so it is not an AbstractDataEntryItemViewHolder and
 * cannot be handled through that base type.
 */
public class SymptomsItemViewHolder extends RecyclerView.ViewHolder {

    public ToggleButton symptomsButton;
    /**
     * The three severity toggles are only looked up here; neither setFont nor the theme coloring
     * touches them.
     */
    public ToggleButton symptomsLight;
    public ToggleButton symptomsMedium;
    public ToggleButton symptomsSevere;

    public static SymptomsItemViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Passing false for attachToRoot lets the parent's layout params apply while leaving
        // attachment to the RecyclerView, which adds the view itself.
        View view = inflater.inflate(R.layout.data_entry_item_symptoms_inner_item,
                parent, false);

        SymptomsItemViewHolder symptomsItemViewHolder = new SymptomsItemViewHolder(view);
        return symptomsItemViewHolder;
    }

    public SymptomsItemViewHolder(View itemView) {
        super(itemView);
        symptomsButton = (ToggleButton) itemView.findViewById(R.id.symptoms_item_button);

        symptomsLight = (ToggleButton) itemView.findViewById(R.id.symptoms_compound_light);
        symptomsMedium = (ToggleButton) itemView.findViewById(R.id.symptoms_compound_medium);
        symptomsSevere = (ToggleButton) itemView.findViewById(R.id.symptoms_compound_severe);
    }

    public void setFont(Typeface typeface) {
        symptomsButton.setTypeface(typeface);
    }

    public void setToggleButtonTextColor() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(itemView.getContext());
        // A missing key yields 3, so the story color list applies when no theme was stored. Values
        // outside 0 to 5 reach the default branch and leave the current text color in place.
        int selected_theme = sharedPref.getInt("selected_theme", 3);

        switch (selected_theme) {

            case 0:
                symptomsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_calm));
                break;

            case 1:
                symptomsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_glamorous));
                break;

            case 2:
                symptomsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_world));
                break;

            case 3:
                symptomsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_story));
                break;

            case 4:
                symptomsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_sweet));
                break;

            case 5:
                symptomsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_artist));
                break;
            default:
                break;
        }
    }
}
