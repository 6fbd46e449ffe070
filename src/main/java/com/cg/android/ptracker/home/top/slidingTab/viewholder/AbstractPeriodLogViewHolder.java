package com.cg.android.ptracker.home.top.slidingTab.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Abstract class to represent the views of different viewholders for each row of the recyclerview inside {@see FragmentPeriodLog}
 */
public abstract class AbstractPeriodLogViewHolder extends RecyclerView.ViewHolder {

    /**
     * Public constructor to initialize this viewholder
     *
     * @param itemView the view to initialize this viewholder for
     */
    public AbstractPeriodLogViewHolder(final View itemView) {
        // Adds no fields or behaviour; it only gives the header and data row holders one shared
        // type.
        super(itemView);
    }
}
