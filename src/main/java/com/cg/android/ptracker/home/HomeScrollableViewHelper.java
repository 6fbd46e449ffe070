/*
 * Tells the sliding-up panel how far its RecyclerView content is scrolled, so the panel can decide
 * whether a drag should move the panel or scroll the list. Anything other than a RecyclerView with
 * at least one child and an adapter reports 0.
 */
package com.cg.android.ptracker.home;

import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cg.android.ptracker.R;
import com.sothree.slidinguppanel.ScrollableViewHelper;

public class HomeScrollableViewHelper extends ScrollableViewHelper {

    static final String TAG = HomeScrollableViewHelper.class.getSimpleName();

    HomeActivity mActivity;
    Resources mResources;

    HomeScrollableViewHelper(HomeActivity homeActivity) {
        super();
        mActivity = homeActivity;
        mResources = mActivity.getResources();
    }

    @Override
    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
        int retVal = 0;

        if (scrollableView instanceof RecyclerView
                && ((RecyclerView) scrollableView).getChildCount() > 0) {

            RecyclerView rv = ((RecyclerView) scrollableView);
            RecyclerView.LayoutManager lm = rv.getLayoutManager();

            if (rv.getAdapter() == null) {
                retVal = 0;
            } else if (isSlidingUp) {
                View firstChild = rv.getChildAt(0);
                // The offset is estimated as if every row were as tall as the first visible one.
                // For example, with position 3, a height of 100, a top of -20 and a dimen_16 of
                // 16, the result is 300 + 20 + 16 = 336.
                retVal = rv.getChildLayoutPosition(firstChild) * lm.getDecoratedMeasuredHeight(firstChild)
                        - lm.getDecoratedTop(firstChild) + (int) mResources.getDimension(R.dimen.dimen_16);
            } else {
                View lastChild = rv.getChildAt(rv.getChildCount() - 1);
                // The distance left to the end is estimated from the last visible child's height
                // times the item count, plus how far that child reaches past the bottom of the
                // RecyclerView.
                retVal = (rv.getAdapter().getItemCount() - 1) * lm.getDecoratedMeasuredHeight(lastChild)
                        + lm.getDecoratedBottom(lastChild) - rv.getBottom();

                // The layout manager must be a LinearLayoutManager, because this cast throws for
                // any other type.
                if (((LinearLayoutManager) lm).findLastCompletelyVisibleItemPosition() ==
                        rv.getAdapter().getItemCount() - 1) {
                    // Last item is fully visible: report no scroll offset
                    retVal = 0;
                }
            }
        }

        return retVal;
    }
}
