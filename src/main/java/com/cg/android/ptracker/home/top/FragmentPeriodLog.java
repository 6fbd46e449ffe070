/*
 * Hosts the period log tabs: a ViewPager backed by PeriodLogTabAdapter, with a TabLayout bound to
 * it. It also shows the floating action button held statically by FragmentPast only while the
 * first tab is selected. The fertility preference is read in onActivityCreated and read again in
 * each onResume. When the value has changed, a new adapter is built and the tabs are rebound.
 * initializeControls must run after the layout is inflated and before the pager is used, since it
 * looks up both views.
 */
package com.cg.android.ptracker.home.top;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.top.slidingTab.PeriodLogTabAdapter;
import com.cg.android.ptracker.home.top.slidingTab.past.FragmentPast;
import com.cg.android.ptracker.utils.CgUtils;

public class FragmentPeriodLog extends Fragment {

    private static final String TAG = FragmentPeriodLog.class.getSimpleName();

    public TabLayout slidingTabLayout;
    public ViewPager periodLogPager;
    /**
     * The last fertility setting seen. It is set in onActivityCreated, which runs after
     * onCreateView, and compared in onResume.
     */
    boolean isShowFertile;

    int themeColor = 0;
    PeriodLogTabAdapter periodLogTabAdapter;
    SharedPreferences sharedPreferences;

    private int currentTabIndex = 0;
    View view;

    Resources resources;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_period_log, container, false);

        initializeControls();
        // Built with the host cast to HomeActivity and with the child fragment manager, so the tab
        // pages are nested inside this fragment.
        periodLogTabAdapter = new PeriodLogTabAdapter((HomeActivity) getActivity(), getChildFragmentManager());
        periodLogPager.setAdapter(periodLogTabAdapter);

        // Binding after setAdapter lets the TabLayout build its tabs from the adapter's pages.
        slidingTabLayout.setupWithViewPager(periodLogPager);
        periodLogPager.setCurrentItem(0);
        // Keeps up to two pages on each side of the current one alive instead of the default of
        // one.
        periodLogPager.setOffscreenPageLimit(2);

        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page 0 shows the button; every other page hides it.
                if (position == 0) {
                    showFab(true);
                } else {
                    showFab(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        periodLogPager.addOnPageChangeListener(onPageChangeListener);

        // Called directly so that the button starts in the state for page 0 without waiting for a
        // page change.
        onPageChangeListener.onPageSelected(0);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean currentSharedPrefReflectsFertility = sharedPreferences.getBoolean("show_fertility", false);

        CgUtils.showLog(TAG, "Fertile: " + currentSharedPrefReflectsFertility);

        // On the first resume, isShowFertile was just read from the same key, so the adapter is
        // rebuilt only when the setting changed after onActivityCreated.
        if (isShowFertile != currentSharedPrefReflectsFertility) {
            CgUtils.showLog(TAG, "inside Resume condition");
            isShowFertile = currentSharedPrefReflectsFertility;
            periodLogTabAdapter = new PeriodLogTabAdapter((HomeActivity) getActivity(), getChildFragmentManager());
            periodLogPager.setAdapter(periodLogTabAdapter);
            // Rebinding is needed so the tabs reflect the newly set adapter.
            slidingTabLayout.setupWithViewPager(periodLogPager);
        }

        slidingTabLayout.setSelected(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        isShowFertile = sharedPreferences.getBoolean("show_fertility", false);


    }

    void initializeControls() {
        slidingTabLayout = (TabLayout) view.findViewById(R.id.period_log_sliding_tab_layout);
        periodLogPager = (ViewPager) view.findViewById(R.id.pager_period_logs);
        themeColor = CgUtils.getThemeLabelFontColor(getActivity());

        resources = getActivity().getResources();
    }

    public void showFab(boolean mFabIsShown) {
        // The button is a static field of FragmentPast; when it is null, nothing happens.
        if (FragmentPast.floatingActionButton != null) {
            if (!mFabIsShown) {
                CgUtils.showLog(TAG, "Hide Fab");
                // Hiding shrinks the button to zero scale over 200 ms but leaves its visibility
                // unchanged; showing scales it back to full size and forces VISIBLE.
                FragmentPast.floatingActionButton.animate().scaleX(0).scaleY(0).setDuration(200).start();
            } else {
                CgUtils.showLog(TAG, "Show Fab");
                FragmentPast.floatingActionButton.animate().scaleX(1).scaleY(1).setDuration(200).start();
                FragmentPast.floatingActionButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
