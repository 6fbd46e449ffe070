/*
 * Holds the views of one mood entry row for a RecyclerView. The static factory inflates the moods
 * layout and the constructor looks up each child view once, so an adapter can bind the row without
 * repeated lookups. The row has a collapsed layout and an expanded layout with edit and done
 * buttons. It also has two RecyclerViews, one for the mood choices and one for the selected moods.
 * Only the mood label text gets a custom typeface.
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

public class MoodsViewHolder extends AbstractDataEntryItemViewHolder {
    public CardView moodsContainer;
    public LinearLayout moodsLayoutCollapsed;
    public LinearLayout moodsLayoutExpanded;
    public ImageButton moodsDone;
    public ImageButton moodsEdit;
    public RecyclerView moodsRecyclerView;
    public ImageView moodsIcon;
    public TextView moodsText;
    public RecyclerView selectedMoodsRecyclerView;

    /**
     * Inflates with attachToRoot false because RecyclerView attaches item views itself; the parent
     * is passed only so the layout's root layout parameters are applied.
     */
    public static MoodsViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.data_entry_item_moods, parent, false);
        return new MoodsViewHolder(view);
    }

    /**
     * A missing id leaves its field null, and a view of another widget type makes the cast throw
     * ClassCastException.
     */
    public MoodsViewHolder(View itemView) {
        super(itemView);
        moodsContainer = (CardView) itemView.findViewById(R.id.moods_container_card_view);
        moodsLayoutCollapsed = (LinearLayout) itemView.findViewById(R.id.moods_collapsed_layout);
        moodsLayoutExpanded = (LinearLayout) itemView.findViewById(R.id.moods_expanded_layout);
        moodsDone = (ImageButton) itemView.findViewById(R.id.moods_button_done);
        moodsEdit = (ImageButton) itemView.findViewById(R.id.moods_button_edit);
        moodsRecyclerView = (RecyclerView) itemView.findViewById(R.id.moods_recycler_view);
        moodsIcon = (ImageView) itemView.findViewById(R.id.moods_icon);
        moodsText = (TextView) itemView.findViewById(R.id.moods_text);
        selectedMoodsRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView_selected_moods);
    }

    @Override
    public void setFont(Typeface typeface) {
        moodsText.setTypeface(typeface);
    }
}
