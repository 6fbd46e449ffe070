/*
 * Holds one cervical fluid row with three toggle buttons and a caption. getInstance inflates the
 * row, and the constructor caches the views. Callers then apply a typeface, the themed text colors
 * and the top drawables, each through its own method. The theme index is read from the default
 * shared preferences on every call to setToggleTextColor. All three toggles get the same color
 * state list, which is resolved against each button's current state.
 */
package com.cg.android.ptracker.home.bottom.dataentry.viewholders;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.AsyncLoadDrawableTop;

/**
 * Subclassing AbstractDataEntryItemViewHolder lets code that holds the base type reach this row's
 * setFont override.
 */
public class CervicalFluidViewHolder extends AbstractDataEntryItemViewHolder {

    public ToggleButton cervicalFluidDry;
    public ToggleButton cervicalFluidSticky;
    public ToggleButton cervicalFluidEgg;
    /**
     * Package-private, unlike the toggles; it receives the typeface but is not recolored by
     * setToggleTextColor.
     */
    TextView txtDataEntryCervicalFluid;

    public static CervicalFluidViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false so the RecyclerView can add the view itself.
        View view = inflater.inflate(R.layout.data_entry_item_cervical_fluid, parent, false);
        CervicalFluidViewHolder cervicalFluidViewHolder = new CervicalFluidViewHolder(view);
        return cervicalFluidViewHolder;
    }

    public CervicalFluidViewHolder(View itemView) {
        super(itemView);

        cervicalFluidDry = (ToggleButton) itemView.findViewById(R.id.cervical_fluid_dry);
        cervicalFluidSticky = (ToggleButton) itemView.findViewById(R.id.cervical_fluid_sticky);
        cervicalFluidEgg = (ToggleButton) itemView.findViewById(R.id.cervical_fluid_egg);
        txtDataEntryCervicalFluid = (TextView) itemView.findViewById(R.id.txt_data_entry_cervical_fluid);
    }


    /**
     * Loads the selector drawables for the toggle buttons asynchronously
     */
    void setDrawableTop() {

        // Each toggle gets its own task, given the row's context, the button and a drawable name
        // string. The three tasks are started one after another, and nothing here waits for them.
        new AsyncLoadDrawableTop(itemView.getContext(),cervicalFluidDry,"selector_cervical_fluid_dry").execute();
        new AsyncLoadDrawableTop(itemView.getContext(),cervicalFluidSticky,"selector_cervical_fluid_sticky").execute();
        new AsyncLoadDrawableTop(itemView.getContext(),cervicalFluidEgg,"selector_cervical_fluid_egg").execute();
    }

    /**
     * Overrides the empty base version; the caption text is included so every text in the row
     * shares one face.
     */
    public void setFont(Typeface typeface) {
        cervicalFluidDry.setTypeface(typeface);
        cervicalFluidSticky.setTypeface(typeface);
        cervicalFluidEgg.setTypeface(typeface);
        txtDataEntryCervicalFluid.setTypeface(typeface);
    }

    public void setToggleTextColor() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(itemView.getContext());
        // A missing key gives 3, the story colors. Any value not in 0 to 5 reaches the default
        // branch and leaves the existing colors untouched on all three toggles.
        int selected_theme = sharedPref.getInt("selected_theme", 3);

        switch (selected_theme) {

            case 0:
                // Example: a stored value of 0 sets the calm color state list on all three
                // toggles, while the caption keeps its layout color in every case.
                cervicalFluidDry.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_calm));
                cervicalFluidSticky.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_calm));
                cervicalFluidEgg.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_calm));
                break;

            case 1:
                cervicalFluidDry.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_glamorous));
                cervicalFluidSticky.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_glamorous));
                cervicalFluidEgg.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_glamorous));
                break;

            case 2:
                cervicalFluidDry.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_world));
                cervicalFluidSticky.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_world));
                cervicalFluidEgg.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_world));
                break;

            case 3:
                cervicalFluidDry.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_story));
                cervicalFluidSticky.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_story));
                cervicalFluidEgg.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_story));
                break;

            case 4:
                cervicalFluidDry.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_sweet));
                cervicalFluidSticky.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_sweet));
                cervicalFluidEgg.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_sweet));
                break;

            case 5:
                cervicalFluidDry.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_artist));
                cervicalFluidSticky.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_artist));
                cervicalFluidEgg.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_artist));
                break;
            default:
                break;
        }
    }
}
