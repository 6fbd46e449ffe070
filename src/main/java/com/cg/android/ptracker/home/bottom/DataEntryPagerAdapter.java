/*
 * Supplies a pager with one DataEntryFragment per page, up to CgUtils.MAX_DAYS pages, and tells
 * each fragment its page index through its arguments. setPrimaryItem records the fragment being
 * shown and gives its recycler view to the activity's bottom sliding panel as the scrollable view.
 * getItemPosition uses that recorded fragment and the shouldRefresh flag to decide which fragments
 * the pager keeps in place.
 */
package com.cg.android.ptracker.home.bottom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.utils.CgUtils;

public class DataEntryPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = DataEntryPagerAdapter.class.getSimpleName();
    DataEntryFragment mCurrentFragment;
    boolean shouldRefresh = false;
    HomeActivity mActivity;

    public DataEntryPagerAdapter(HomeActivity activity, FragmentManager fm) {
        super(fm);
        this.mActivity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        DataEntryFragment dataEntryFragment = new DataEntryFragment();
        Bundle bundle = new Bundle();
        // The index goes into the arguments bundle under "position" so that it is kept when
        // FragmentStatePagerAdapter saves and restores the fragment.
        bundle.putInt("position", position);
        dataEntryFragment.setArguments(bundle);
        return dataEntryFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only a change of the primary fragment replaces the reference; repeated calls for the
        // same object keep it.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((DataEntryFragment) object);
        }
        // The view is null until the fragment has created it, and in that case the scrollable view
        // is left unchanged on this call.
        if (mCurrentFragment.getView() != null) {
            mActivity.mBottomSlidingPanel.
                    setScrollableView(mCurrentFragment.dataEntryViewHolder.dataEntryRecyclerView);
        }
        super.setPrimaryItem(container, position, object);
    }

    public DataEntryFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public int getCount() {
        return CgUtils.MAX_DAYS;
    }

    @Override
    public int getItemPosition(Object object) {
        DataEntryFragment inFragment = (DataEntryFragment)object;
        CgUtils.showLog(TAG, "----> Position # : " + inFragment.dayNumber);
        // With shouldRefresh false, the current fragment gets POSITION_UNCHANGED and every other
        // fragment gets POSITION_NONE. With it true, the current fragment also gets POSITION_NONE
        // so the pager recreates it.
        if (getCurrentFragment() == object) {
            if (!shouldRefresh) {
                return POSITION_UNCHANGED;
            } else {
                // Clearing the flag here makes one setShouldRefresh(true) cause one rebuild of the
                // current page; later calls return POSITION_UNCHANGED again.
                shouldRefresh = false;
            }
        }
        return POSITION_NONE;
    }

    public void setShouldRefresh(boolean refresh) {
        this.shouldRefresh = refresh;
    }
}
