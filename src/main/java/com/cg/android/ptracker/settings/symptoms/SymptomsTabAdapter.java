/*
 * Supplies the symptom settings tab pages by mapping each pager position to a SymptomCategories
 * constant and creating a new fragment for it.
 */
package com.cg.android.ptracker.settings.symptoms;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;

public class SymptomsTabAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = SymptomsTabAdapter.class.getSimpleName();

    private static final String[] TITLES = {"General", "Custom"};

    public SymptomsTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // The position is used as an ordinal, so page order follows the enum's declaration order;
        // any constant other than GENERAL or CUSTOM yields a null fragment.
        ItemUtils.SymptomCategories tabs = ItemUtils.SymptomCategories.values()[position];

        switch (tabs) {
            case GENERAL:
                fragment = FragmentGeneralSymptoms.newInstance();
                break;
            case CUSTOM:
                fragment = FragmentCustomSymptoms.newInstance();
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return ItemUtils.SymptomCategories.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are matched by index, so TITLES needs an entry for every constant counted by
        // getCount.
        return TITLES[position];
    }

}
