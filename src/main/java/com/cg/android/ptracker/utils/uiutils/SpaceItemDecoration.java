/*
 * Item decoration that adds a fixed gap after each RecyclerView item: to its right in a horizontal
 * list, below it in a vertical one. The other edges of outRect are left untouched.
 */
package com.cg.android.ptracker.utils.uiutils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    int mDividerSpace;
    boolean isHorizontalList ;

    public SpaceItemDecoration(int dividerSpace, boolean isHorizontalList) {
        mDividerSpace = dividerSpace;
        this.isHorizontalList = isHorizontalList ;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (this.isHorizontalList) {
            outRect.right = mDividerSpace;
        } else {
            outRect.bottom = mDividerSpace;
        }
    }
}
