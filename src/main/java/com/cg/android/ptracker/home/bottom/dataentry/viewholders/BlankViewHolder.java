package com.cg.android.ptracker.home.bottom.dataentry.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.R;

/**
 * An empty data entry row, for a row type the list does not show.
 */
public class BlankViewHolder extends AbstractDataEntryItemViewHolder {

    public static BlankViewHolder getInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_entry_item_blank, parent, false);
        return new BlankViewHolder(view);
    }

    public BlankViewHolder(View itemView) {
        super(itemView);
    }
}
