/*
 * Holds a thoughts entry row built on a card with a camera placeholder image, a picture view, an
 * editable text field, and done and delete buttons. The factory inflates the layout without
 * attaching it to the RecyclerView parent, and the constructor caches each view.
 */
package com.cg.android.ptracker.home.bottom.dataentry.viewholders;

import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.uiutils.CgEditText;

public class ThoughtsViewHolder extends AbstractDataEntryItemViewHolder {
    /**
     * Unlike TAG in the other holders, this one is a public instance field, so each holder carries
     * its own copy of the simple class name.
     */
    public String TAG = ThoughtsViewHolder.class.getSimpleName();
    public CardView thoughtContainer;
    public ImageView placeholder;
    public ImageView thoughtImage;
    public CgEditText thoughtText;
    public ImageButton thoughtDone;
    public ImageButton thoughtDelete;

    public ThoughtsViewHolder(View itemView) {
        super(itemView);
        thoughtContainer = (CardView) itemView.findViewById(R.id.thought_container_card_view);
        placeholder = (ImageView) itemView.findViewById(R.id.placeholder_camera);
        thoughtImage = (ImageView) itemView.findViewById(R.id.thought_image);
        thoughtText = (CgEditText) itemView.findViewById(R.id.thought_text_value);
        thoughtDone = (ImageButton) itemView.findViewById(R.id.thought_done);
        thoughtDelete = (ImageButton) itemView.findViewById(R.id.thought_delete);
    }

    public static ThoughtsViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.data_entry_item_thoughts, parent, false);
        return new ThoughtsViewHolder(view);
    }

    /**
     * Only the text field gets the typeface, because the images and buttons show no text.
     */
    @Override
    public void setFont(Typeface typeface) {
        thoughtText.setTypeface(typeface);
    }
}
