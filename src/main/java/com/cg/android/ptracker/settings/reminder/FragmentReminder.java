/*
 * Hosts the reminder tabs: a ViewPager fed by RemindersTabAdapter and linked to a TabLayout. It
 * keeps the activity's shared static toolbar title in step with the selected page. onCreateView
 * inflates the layout, wires the pager and tabs, and titles the first page. After that, the
 * page-change listener retitles the toolbar on each selection.
 */
package com.cg.android.ptracker.settings.reminder;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.settings.SettingsActivity;

/**
 * Primary Fragment for showing all reminders in this app
 */
public class FragmentReminder extends Fragment {
    public ViewPager remindersPager;
    public TabLayout remindersSlidingTabLayout;
    public RemindersTabAdapter remindersTabAdapter;
    View view;

    public FragmentReminder() {
    }

    public static FragmentReminder newInstance() {
        return new FragmentReminder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reminder, container, false);
        initializeControls();
        // Same title that case 0 of the listener sets, so the first page is titled even if no
        // selection event arrives for it.
        SettingsActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_daily_reminder));

        return view;
    }

    void initializeControls() {
        remindersSlidingTabLayout = (TabLayout) view.findViewById(R.id.reminders_sliding_tab_layout);
        remindersPager = (ViewPager) view.findViewById(R.id.pager_reminders);

        // The child fragment manager nests the tab fragments inside this fragment's lifecycle
        // instead of the activity's.
        remindersTabAdapter = new RemindersTabAdapter(getActivity(), getChildFragmentManager());
        remindersPager.setAdapter(remindersTabAdapter);
        // The listener is registered before the current item is set, so any selection that call
        // triggers is already observed.
        remindersPager.addOnPageChangeListener(onPageChangeListener);
        remindersPager.setCurrentItem(0);
        // The TabLayout builds its tabs from the pager's adapter, so tab labels and page order
        // always come from RemindersTabAdapter.
        remindersSlidingTabLayout.setupWithViewPager(remindersPager);
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions map to titles in tab order: 0 daily, 1 period, 2 fertile or general, 3
            // general; other positions leave the title unchanged.
            switch (position) {
                case 0:
                    SettingsActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_daily_reminder));
                    break;
                case 1:
                    SettingsActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_period_reminders));
                    break;
                case 2:
                    // Page 2 holds different content depending on what the adapter returns there,
                    // so the title is picked by the fragment's type: fertile title for
                    // FragmentFertileReminders, general title otherwise.
                    if (remindersTabAdapter.getItem(position) instanceof FragmentFertileReminders)
                        SettingsActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_fertile_reminders));
                    else
                        SettingsActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_general_reminders));
                    break;
                case 3:
                    SettingsActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_general_reminders));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
