package com.cg.android.ptracker.home.bottom.dataentry.viewholders;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Common base type for the data entry row holders: a RecyclerView.ViewHolder whose rows can take
 * the selected font.
 */
abstract public class AbstractDataEntryItemViewHolder extends RecyclerView.ViewHolder {

    public AbstractDataEntryItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Sets the typeface on the row's texts; a row without texts keeps this empty default.
     */
    public void setFont(Typeface typeface) {
    }
}
