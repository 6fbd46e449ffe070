/*
 * Creates one BlurImageFragment per page, up to CgUtils.MAX_DAYS pages, and passes the page index
 * as the "POSITION" argument. setPrimaryItem records the visible fragment. getItemPosition uses
 * that record so that notifyDataSetChanged rebuilds every page except the visible one.
 */
package com.cg.android.ptracker.home.top;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.cg.android.ptracker.utils.CgUtils;

public class TopBlurImagePagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = TopBlurImagePagerAdapter.class.getSimpleName();

    Fragment mCurrentFragment;

    public TopBlurImagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment blurImageFragment = new BlurImageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", position);
        blurImageFragment.setArguments(bundle);
        return blurImageFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        CgUtils.showLog(TAG, "setPrimaryItem of DayPagerAdapter called : " + position);
        if (getCurrentFragment() != object) {
            // The reference is updated before the superclass call and only when the primary
            // fragment changes.
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Get the current fragment.
     * @return the fragment last set as the primary item
     */
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public int getCount() {
        return CgUtils.MAX_DAYS;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy that page and call getItem again when the data
        // changes.
        return (getCurrentFragment() == object) ? POSITION_UNCHANGED : POSITION_NONE;
    }
}
