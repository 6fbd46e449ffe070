package com.cg.android.ptracker.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import com.cg.android.ptracker.utils.uiutils.NonSwipeableViewpager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.home.bottom.DataEntryFragment;
import com.cg.android.ptracker.home.bottom.DataEntryPagerAdapter;
import com.cg.android.ptracker.home.center.DayFragment;
import com.cg.android.ptracker.home.top.FragmentPeriodLog;
import com.cg.android.ptracker.home.top.HeaderUtils;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.home.top.TopBlurImagePagerAdapter;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.uiutils.DataEntryLayoutManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen of the older version: the day pages in the middle (one per day up to today), the
 * header and period log in a panel sliding down from the top, and the day's data entry in a panel
 * sliding up from the bottom. The period list comes from the period log's loader
 * (refreshPeriodEntities), which also sets up the header (HeaderUtils).
 */
public class HomeActivity extends AppCompatActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /** Request code of the calendar, which answers with the chosen day's "position". */
    public static final int REQUEST_CODE_CALENDAR = 8201;

    /** Cycle values the period log's predicted and fertile tabs were last built with. */
    public static int cycle;
    public static int duration;
    public static int avgCycle;
    public static int avgDuration;
    public static int ovulationDay;
    public static boolean isDefaultCycle;

    private static HomeActivity instance;

    public SlidingUpPanelLayout mTopSlidingPanel;
    public SlidingUpPanelLayout mBottomSlidingPanel;
    public NonSwipeableViewpager mDataEntryPager;
    public DataEntryPagerAdapter mDataEntryPagerAdapter;
    public List<PeriodEntity> mPeriodEntityList = new ArrayList<>();

    ViewPager mDayPager;
    ViewPager mTopBlurPager;

    public static HomeActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_home);
        CalendarUtils.setMaxDays();

        mTopSlidingPanel = (SlidingUpPanelLayout) findViewById(R.id.home_top_sliding_panel);
        mBottomSlidingPanel = (SlidingUpPanelLayout) findViewById(R.id.home_bottom_sliding_panel);
        mDayPager = (ViewPager) findViewById(R.id.home_day_pager);
        mTopBlurPager = (ViewPager) findViewById(R.id.home_top_blur_pager);
        mDataEntryPager = (NonSwipeableViewpager) findViewById(R.id.home_data_entry_pager);

        mBottomSlidingPanel.setScrollableViewHelper(new HomeScrollableViewHelper(this));
        mBottomSlidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelStateChanged(android.view.View panel, SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {
                CgUtils.mBottomPanelState = newState;
                // The day's entry list shows while the panel is expanded, its summary while
                // collapsed, as DataEntryFragment lays out a page made in either state.
                DataEntryFragment page = mDataEntryPagerAdapter.getCurrentFragment();
                boolean expanded = newState == SlidingUpPanelLayout.PanelState.EXPANDED;
                if (page != null && page.dataEntryViewHolder != null
                        && (expanded || newState == SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                    android.view.ViewGroup.LayoutParams params = page.dataEntryViewHolder.dataEntryRecyclerView.getLayoutParams();
                    params.height = expanded ? android.view.ViewGroup.LayoutParams.MATCH_PARENT : 0;
                    page.dataEntryViewHolder.dataEntryRecyclerView.setLayoutParams(params);
                    page.dataEntryViewHolder.dataEntryRecyclerView.setAlpha(expanded ? 1 : 0);
                    page.dataEntryViewHolder.dataSummaryLayout.setAlpha(expanded ? 0 : 1);
                }
            }
        });

        mPeriodEntityList = PeriodEntity.getAllPeriodEntities(this, true);
        if (mPeriodEntityList == null) {
            mPeriodEntityList = new ArrayList<>();
        }

        mDayPager.setAdapter(new DayPagerAdapter(getSupportFragmentManager()));
        mTopBlurPager.setAdapter(new TopBlurImagePagerAdapter(getSupportFragmentManager()));
        mDataEntryPagerAdapter = new DataEntryPagerAdapter(this, getSupportFragmentManager());
        mDataEntryPager.setAdapter(mDataEntryPagerAdapter);
        mDataEntryPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mDayPager.getCurrentItem() != position) {
                    mDayPager.setCurrentItem(position, false);
                }
                if (mTopBlurPager.getCurrentItem() != position) {
                    mTopBlurPager.setCurrentItem(position, false);
                }
            }
        });
        setTodayPage();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_period_log_container, new FragmentPeriodLog())
                .commit();
        HeaderUtils.setupHeaderFragment(this, mPeriodEntityList);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CALENDAR && data != null && data.hasExtra("position")) {
            mDataEntryPager.setCurrentItem(data.getIntExtra("position", getCurrentPosition()), false);
        }
    }

    /** Position of the day on show; today is CgUtils.MAX_DAYS - 1. */
    public int getCurrentPosition() {
        return mDataEntryPager.getCurrentItem();
    }

    public void setTodayPage() {
        int today = CgUtils.MAX_DAYS - 1;
        mDataEntryPager.setCurrentItem(today, false);
        mDayPager.setCurrentItem(today, false);
        mTopBlurPager.setCurrentItem(today, false);
    }

    /**
     * Called when the day changes while the screen is open: one more day page, today shown.
     */
    public void refreshDataOnDateChange() {
        CalendarUtils.setMaxDays();
        mDayPager.getAdapter().notifyDataSetChanged();
        mTopBlurPager.getAdapter().notifyDataSetChanged();
        syncDataEntryAdapter();
        setTodayPage();
    }

    /**
     * Locks (enable false) or unlocks the panels and day paging while a data entry row is open.
     * The row at position is the one being worked on; a row opening (isAnimating) is held at the
     * top of the data entry list, which stops scrolling until it closes.
     */
    public void controlInteraction(boolean enable, boolean isAnimating, int position) {
        mTopSlidingPanel.setTouchEnabled(enable);
        mBottomSlidingPanel.setTouchEnabled(enable);
        if (isAnimating) {
            ((DataEntryLayoutManager) mDataEntryPagerAdapter.getCurrentFragment().dataEntryViewHolder.dataEntryRecyclerView
                    .getLayoutManager()).setOpenRow(enable ? RecyclerView.NO_POSITION : position);
        }
    }

    /** Rebuilds the data entry page on show from the store; its rows start closed, so the panels are unlocked. */
    public void syncDataEntryAdapter() {
        controlInteraction(true, false, 0);
        mDataEntryPagerAdapter.setShouldRefresh(true);
        mDataEntryPagerAdapter.notifyDataSetChanged();
    }

    /** A header tap opens the period editor: the period log panel is closed first. */
    public void onHeaderClicked() {
        if (mTopSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mTopSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    public void switchHeaderFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_header_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The periods the period log loaded; the data entry pages read them. The loader hands its
     * list over again while home comes back to the front, when the fragment manager is starting
     * its fragments, so the pages are rebuilt once that is done.
     */
    public void refreshPeriodEntities(List<PeriodEntity> periodEntityList) {
        mPeriodEntityList = periodEntityList != null ? periodEntityList : new ArrayList<PeriodEntity>();
        mDataEntryPager.post(new Runnable() {
            @Override
            public void run() {
                syncDataEntryAdapter();
            }
        });
    }

    /** One DayFragment per day, its index under "POSITION". */
    static class DayPagerAdapter extends FragmentStatePagerAdapter {

        DayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            DayFragment dayFragment = new DayFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("POSITION", position);
            dayFragment.setArguments(bundle);
            return dayFragment;
        }

        @Override
        public int getCount() {
            return CgUtils.MAX_DAYS;
        }
    }
}
