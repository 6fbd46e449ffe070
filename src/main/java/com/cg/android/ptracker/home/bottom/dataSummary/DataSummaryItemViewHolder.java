/*
 * Holds the views of one data-summary row for a RecyclerView. getInstance inflates the grid
 * layout, or in list view one of three layouts chosen by viewType, and the constructor looks up
 * every known child id in whatever was inflated. Ids that the chosen layout lacks leave their
 * field null, which is why each later method checks for null. The constructor applies the shared
 * typeface and, on older API levels, theme-based toggle text colours, while setDefault returns a
 * reused holder to a state where only the root view is visible.
 */
package com.cg.android.ptracker.home.bottom.dataSummary;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.FontUtils;

public class DataSummaryItemViewHolder extends RecyclerView.ViewHolder {
    private static String TAG = DataSummaryItemViewHolder.class.getSimpleName();

    public LinearLayout summaryTextLayout;
    public TextView summaryText;
    public TextView summaryTextSubTitle;

    public LinearLayout summaryImageLayout;
    public ImageView summaryImage;
    public TextView imageTextSubTitle;

    public ToggleButton summaryButton;

    public LinearLayout thoughtLayout;
    public TextView textThoughts;

    /**
     * Grid view ignores viewType. In list view 0, 1 and 2 pick the text, thoughts and toggle
     * layouts; any other value leaves view null, and RecyclerView.ViewHolder rejects a null
     * itemView with IllegalArgumentException. Inflating with attachToRoot false leaves attaching
     * the view to the RecyclerView.
     */
    public static DataSummaryItemViewHolder getInstance(ViewGroup parent, boolean isGridView, int viewType){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;
        if(isGridView){
            view = inflater.inflate(R.layout.bottom_panel_data_summary_item_grid, parent, false);
        }
        else{
            switch (viewType){
                case 0:
                    view = inflater.inflate(R.layout.bottom_panel_data_summary_item_text, parent, false);
                    break;

                case 1:
                    view = inflater.inflate(R.layout.bottom_panel_data_summary_item_thoughts, parent, false);
                    break;

                case 2:
                    view = inflater.inflate(R.layout.bottom_panel_data_summary_item_toggle, parent, false);
                    break;
            }
        }

        return new DataSummaryItemViewHolder(view);
    }

    public DataSummaryItemViewHolder(View itemView) {
        super(itemView);

        summaryTextLayout = (LinearLayout) itemView.findViewById(R.id.textContainer);
        summaryText = (TextView) itemView.findViewById(R.id.text_title);
        summaryTextSubTitle = (TextView) itemView.findViewById(R.id.text_subtitle);

        summaryImageLayout = (LinearLayout) itemView.findViewById(R.id.imageContainer);
        summaryImage = (ImageView) itemView.findViewById(R.id.data_summary_image);
        imageTextSubTitle = (TextView) itemView.findViewById(R.id.image_subtitle);
        
        summaryButton = (ToggleButton) itemView.findViewById(R.id.data_summary_toggle);

        thoughtLayout = (LinearLayout) itemView.findViewById(R.id.thoughtContainer);
        textThoughts = (TextView) itemView.findViewById(R.id.text_thoughts);

        // Applies FontUtils.selectedTypeFace as it stands when the holder is created; existing
        // holders keep that typeface until setTypeface is called on them again.
        setTypeface();

        // Only on API levels below 23 is the toggle's text colour set from code according to the
        // chosen theme; from 23 on this step is skipped.
        if(Build.VERSION.SDK_INT < 23){
            setToggleButtonTextColor();
        }
    }

    /**
     * Shows the root but hides the image, text, toggle and thought parts, centres the title text,
     * and strips the toggle back to a transparent, unscaled state with no compound drawables.
     */
    public void setDefault(){

        if(itemView != null){
            itemView.setVisibility(View.VISIBLE);
        }

        if(summaryImage != null){
            summaryImage.setVisibility(View.GONE);
        }

        if(summaryImageLayout != null){
            summaryImageLayout.setVisibility(View.GONE);
        }

        if(summaryTextLayout != null){
            summaryTextLayout.setVisibility(View.GONE);
        }

        if(summaryTextSubTitle != null){
            summaryTextSubTitle.setVisibility(View.GONE);
        }

        if(summaryText != null){
            summaryText.setGravity(Gravity.CENTER);
        }

        if(summaryButton != null){
            summaryButton.setVisibility(View.GONE);

            summaryButton.setCompoundDrawables(null, null, null, null);
            summaryButton.setBackgroundResource(android.R.color.transparent);
            summaryButton.setScaleX(1.0f);
            summaryButton.setScaleY(1.0f);
            // Clears any on-text left from an earlier binding, so the checked button shows nothing
            // until new text is set.
            summaryButton.setTextOn("");
            // Going to false and then true makes sure the checked state really changes, since
            // CompoundButton ignores setting the value it already has; the button ends checked.
            summaryButton.setChecked(false);
            summaryButton.setChecked(true);
        }

        if(thoughtLayout != null){
            thoughtLayout.setVisibility(View.GONE);
        }

        if(textThoughts != null){
            textThoughts.setVisibility(View.GONE);
        }
    }

    public void setTypeface(){
        if(summaryText != null){
            summaryText.setTypeface(FontUtils.selectedTypeFace);
        }

        if(summaryTextSubTitle != null){
            summaryTextSubTitle.setTypeface(FontUtils.selectedTypeFace);
        }

        if(imageTextSubTitle != null){
            imageTextSubTitle.setTypeface(FontUtils.selectedTypeFace);
        }

        if(textThoughts != null){
            textThoughts.setTypeface(FontUtils.selectedTypeFace);
        }

        if(summaryButton != null){
            summaryButton.setTypeface(FontUtils.selectedTypeFace);
        }
    }

    /**
     * Reads the selected_theme preference, default 3, and sets the matching colour-state list; a
     * stored value outside 0 to 5 matches no case and leaves the text colour unchanged.
     */
    public void setToggleButtonTextColor() {
        if (summaryButton != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(itemView.getContext());
            int selectedTheme = sp.getInt("selected_theme", 3);

            // Theme indices: 0 calm, 1 glamorous, 2 world, 3 story, 4 sweet, 5 artist
            switch (selectedTheme){
                case 4:
                    summaryButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_sweet));
                    break;


                case 1:
                    summaryButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_glamorous));
                    break;

                case 0:
                    summaryButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_calm));
                    break;

                case 2:
                    summaryButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_world));
                    break;

                case 5:
                    summaryButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_artist));
                    break;
    
                case 3:
                    summaryButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.moods_toggle_color_story));
                    break;
            }
        }
    }
}
