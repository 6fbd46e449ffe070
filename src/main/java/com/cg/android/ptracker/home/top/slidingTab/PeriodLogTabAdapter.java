/*
 * Supplies the period-log pager with its page fragments and titles, mapping each page position to
 * a tab constant by ordinal. Whether the last constant is counted depends on a preference read
 * once when the adapter is built. As each page becomes primary, its recycler view is handed to the
 * home activity's sliding panel so the panel can track that list's scrolling.
 */
package com.cg.android.ptracker.home.top.slidingTab;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.top.slidingTab.fertile.FragmentFertile;
import com.cg.android.ptracker.home.top.slidingTab.past.FragmentPast;
import com.cg.android.ptracker.home.top.slidingTab.predicted.FragmentPredicted;

/**
 * Period log tab adapter
 */
public class PeriodLogTabAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = PeriodLogTabAdapter.class.getSimpleName();
    HomeActivity mActivity;
    private static final String[] TITLES = new String[]{"Past", "Predicted", "Fertile"};
    boolean isShowFertile;

    public PeriodLogTabAdapter(HomeActivity activity, FragmentManager fm) {
        super(fm);
        mActivity = activity;
        // This preference is read only here, so a change to it affects the page count only when a
        // new adapter is created.
        isShowFertile = PreferenceManager.getDefaultSharedPreferences(mActivity).
                getBoolean("show_fertility", false);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // The position is used as the enum ordinal. getCount keeps positions below the constant
        // count, so with the flag false the last constant's page is never requested.
        ItemUtils.PERIOD_LOG_TABS logTab = ItemUtils.PERIOD_LOG_TABS.values()[position];
        switch (logTab) {
            case PAST:
                fragment = FragmentPast.newInstance();
                break;

            case PREDICTED:
                fragment = FragmentPredicted.newInstance();
                break;

            case FERTILE:
                fragment = FragmentFertile.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return isShowFertile ? ItemUtils.PERIOD_LOG_TABS.values().length : ItemUtils.PERIOD_LOG_TABS.values().length - 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from this array by position, not from the enum, so the array order must
        // match the constant order.
        return TITLES[position];
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fm = (Fragment) object;
        RecyclerView rcv = null;
        if (fm instanceof FragmentPast) {
            rcv = ((FragmentPast) fm).pastRecyclerView;
        } else if (fm instanceof FragmentPredicted) {
            rcv = ((FragmentPredicted) fm).predictedRecyclerView;
        } else if (fm instanceof FragmentFertile) {
            rcv = ((FragmentFertile) fm).fertileRecyclerView;
        }
        // For any other fragment type rcv stays null and is passed to the panel as null.
        mActivity.mTopSlidingPanel.setScrollableView(rcv);
        super.setPrimaryItem(container, position, object);
    }
}
