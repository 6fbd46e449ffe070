/*
 * Holds one toggle button for a selected-mood row and inflates its layout. The adapter sets the
 * font on it, and below API 23 it also sets a text colour list chosen by the theme index saved in
 * default SharedPreferences.
 */
package com.cg.android.ptracker.home.bottom.dataentry.moods;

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

public class SelectedMoodsItemViewHolder extends RecyclerView.ViewHolder {
    ToggleButton moodsButton;

    public SelectedMoodsItemViewHolder(View itemView) {
        super(itemView);
        moodsButton = (ToggleButton)itemView.findViewById(R.id.selected_moods_item_button);
    }

    public static SelectedMoodsItemViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflates with attachToRoot false; RecyclerView adds the view to the parent itself.
        View view = inflater.inflate(R.layout.data_entry_item_selected_moods_inner_item, parent, false);

        return new SelectedMoodsItemViewHolder(view);
    }

    public void setFont(Typeface typeface) {
        moodsButton.setTypeface(typeface);
    }

    public void setToggleButtonTextColor() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(itemView.getContext());
        // Theme index 3 is the default when none is saved. Each index from 0 to 5 maps to its own
        // colour state list; any other value leaves the button's current text colour unchanged.
        int selectedTheme = prefs.getInt("selected_theme", 3);
        switch (selectedTheme) {
            case 0:
                moodsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_calm));
                break;

            case 1:
                moodsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_glamorous));

                break;

            case 2:
                moodsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_world));
                break;

            case 3:
                moodsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_story));
                break;

            case 4:
                moodsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_sweet));
                break;

            case 5:
                moodsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_artist));
                break;
        }
    }
}
