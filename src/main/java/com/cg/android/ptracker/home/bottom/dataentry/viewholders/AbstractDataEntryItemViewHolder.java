package com.cg.android.ptracker.home.bottom.dataentry.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Common base type for the data entry row holders; it adds nothing to RecyclerView.ViewHolder.
 */
abstract public class AbstractDataEntryItemViewHolder extends RecyclerView.ViewHolder {

    public AbstractDataEntryItemViewHolder(View itemView) {
        super(itemView);
    }
}
