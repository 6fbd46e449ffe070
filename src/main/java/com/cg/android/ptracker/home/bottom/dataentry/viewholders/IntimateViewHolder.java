/*
 * Holds the data entry row with two toggle buttons, the intimate and spotting toggles. getInstance
 * inflates the row, and the constructor caches both buttons. Afterwards setFont,
 * setToggleButtonTextColor and setDrawableTop each style both buttons the same way. The color
 * method reads "selected_theme" from the default shared preferences at call time, so calling it
 * again after the preference changes picks up the new theme.
 */
package com.cg.android.ptracker.home.bottom.dataentry.viewholders;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.AsyncLoadDrawableTop;

/**
 * Extending the shared base type lets callers apply the font through
 * AbstractDataEntryItemViewHolder without knowing the row kind.
 */
public class IntimateViewHolder extends AbstractDataEntryItemViewHolder {

    public ToggleButton intimateToggleButton;
    public ToggleButton spottingToggleButton;

    public static IntimateViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false; the RecyclerView attaches the returned view itself.
        View view = inflater.inflate(R.layout.data_entry_item_intimate, parent, false);
        IntimateViewHolder intimateViewHolder = new IntimateViewHolder(view);
        return intimateViewHolder;
    }

    public IntimateViewHolder(View itemView) {
        super(itemView);

        intimateToggleButton = (ToggleButton) itemView.findViewById(R.id.toggle_btn_intimate);
        spottingToggleButton = (ToggleButton) itemView.findViewById(R.id.toggle_btn_spotting);
    }

    /**
     * Package-private, so only classes in this package can start the drawable loading. Each button
     * gets its own AsyncLoadDrawableTop with a name string, started without waiting.
     */
    void setDrawableTop() {

        new AsyncLoadDrawableTop(itemView.getContext(), intimateToggleButton, "selector_dataentry_intimate").execute();
        new AsyncLoadDrawableTop(itemView.getContext(), spottingToggleButton, "selector_dataentry_spotting").execute();
    }

    /**
     * Replaces the empty base implementation; both toggles get the same typeface.
     */
    public void setFont(Typeface typeface) {
        intimateToggleButton.setTypeface(typeface);
        spottingToggleButton.setTypeface(typeface);
    }

    public void setToggleButtonTextColor() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(itemView.getContext());
        // Falls back to 3, the story colors, when no theme was stored. Anything outside 0 to 5
        // leaves both buttons' current text colors as they were.
        int selected_theme = sharedPref.getInt("selected_theme", 3);

        switch (selected_theme) {

            case 0:
                intimateToggleButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_calm));
                spottingToggleButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_calm));
                break;

            case 1:
                intimateToggleButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_glamorous));
                spottingToggleButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_glamorous));
                break;

            case 2:
                intimateToggleButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_world));
                spottingToggleButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_world));
                break;

            case 3:
                intimateToggleButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_story));
                spottingToggleButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_story));
                break;

            case 4:
                intimateToggleButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_sweet));
                spottingToggleButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_sweet));
                break;

            case 5:
                intimateToggleButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_artist));
                spottingToggleButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_artist));
                break;
            default:
                break;
        }
    }
}
