package com.cg.android.ptracker.utils.uiutils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical list layout for the data entry, theme and font lists. While a data entry row is
 * open, the list holds it at its top and doesn't scroll, so a drag reaches the row's own list.
 */
public class DataEntryLayoutManager extends LinearLayoutManager {

    private int openRow = RecyclerView.NO_POSITION;

    public DataEntryLayoutManager(Context context) {
        super(context);
    }

    /** The open row's position, or RecyclerView.NO_POSITION once it closes. */
    public void setOpenRow(int position) {
        openRow = position;
        requestLayout();
    }

    @Override
    public boolean canScrollVertically() {
        return openRow == RecyclerView.NO_POSITION && super.canScrollVertically();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (openRow != RecyclerView.NO_POSITION) {
            scrollToPositionWithOffset(openRow, 0);
        }
        super.onLayoutChildren(recycler, state);
    }
}
