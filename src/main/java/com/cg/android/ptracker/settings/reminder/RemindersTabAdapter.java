/*
 * Supplies the reminder settings pager with its tabs: Daily, Period and General, plus Fertile
 * between Period and General when the show_fertility preference is on. The flag is read once in
 * the constructor, so a change takes effect only in a new adapter. getItem, getCount and
 * getPageTitle each branch on it: fragments and counts come from the matching ItemUtils enum, and
 * titles come from the arrays here.
 */
package com.cg.android.ptracker.settings.reminder;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;

public class RemindersTabAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = RemindersTabAdapter.class.getSimpleName();

    /**
     * Titles are indexed by position, so each array must list the same tabs, in the same order and
     * number, as its ItemUtils enum.
     */
    private static final String[] TITLES_FERTILE_ON = {"Daily", "Period", "Fertile", "General"};
    private static final String[] TITLES_FERTILE_OFF = {"Daily", "Period", "General"};

    boolean isShowFertile;

    public RemindersTabAdapter(Context context, FragmentManager fm) {
        super(fm);
        // Defaults to false, so the Fertile tab stays hidden until the preference is set.
        isShowFertile = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_fertility", false);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        if (isShowFertile) {
            // The position indexes values() directly, and an enum constant without a case leaves
            // the fragment null.
            ItemUtils.RemindersCategoriesFertileOn tabs = ItemUtils.RemindersCategoriesFertileOn.values()[position];
            switch (tabs) {
                case DAILY:
                    fragment = FragmentDailyReminders.newInstance();
                    break;

                case PERIOD:
                    fragment = FragmentPeriodReminders.newInstance();
                    break;

                case FERTILE:
                    fragment = FragmentFertileReminders.newInstance();
                    break;

                case GENERAL:
                    fragment = FragmentGeneralReminders.newInstance();
                    break;
            }

        } else {
            ItemUtils.RemindersCategoriesFertileOff tabs = ItemUtils.RemindersCategoriesFertileOff.values()[position];
            switch (tabs) {
                case DAILY:
                    fragment = FragmentDailyReminders.newInstance();
                    break;

                case PERIOD:
                    fragment = FragmentPeriodReminders.newInstance();
                    break;

                case GENERAL:
                    fragment = FragmentGeneralReminders.newInstance();
                    break;
            }
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // The count is the enum length, for example 4 with fertile on and 3 with it off.
        return isShowFertile ? ItemUtils.RemindersCategoriesFertileOn.values().length : ItemUtils.RemindersCategoriesFertileOff.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return isShowFertile ? TITLES_FERTILE_ON[position] : TITLES_FERTILE_OFF[position];
    }
}
