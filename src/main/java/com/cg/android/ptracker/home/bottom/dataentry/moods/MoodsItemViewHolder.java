/*
 * Holds the toggle button of one mood row, inflated by getInstance without attaching it to the
 * parent. MoodsAdapter sets its font on each bind. On older Android versions it also sets the text
 * color from the theme stored in shared preferences.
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

public class MoodsItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Public so MoodsAdapter can set its text, tag, checked state and listener directly.
     */
    public ToggleButton moodsButton;

    public static MoodsItemViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.data_entry_item_moods_inner_item, parent, false);

        return new MoodsItemViewHolder(view);
    }

    public MoodsItemViewHolder(View itemView) {
        super(itemView);

        moodsButton = (ToggleButton) itemView.findViewById(R.id.moods_item_button);
    }

    public void setFont(Typeface typeface) {
        moodsButton.setTypeface(typeface);
    }

    /**
     * Reads the theme index from the selected_theme preference, defaulting to 3, and applies the
     * matching toggle color state list. The preferences are read on every call, so a theme change
     * shows on the next bind. An index outside 0 to 5 leaves the current color unchanged.
     */
    public void setToggleButtonTextColor() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(itemView.getContext());
        int themeID = sharedPreferences.getInt("selected_theme", 3);
        switch (themeID) {
            case 0:
                // Calm
                moodsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_calm));
                break;
            case 1:
                // Glamorous
                moodsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_glamorous));
                break;
            case 2:
                // World
                moodsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_world));
                break;
            case 3:
                // Story
                moodsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_story));
                break;
            case 4:
                // Sweet
                moodsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_sweet));
                break;
            case 5:
                // Artist
                moodsButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_artist));
                break;
        }
    }
}
