/*
 * Hosts the second walkthrough page and fills its container with one of two follow-up fragments,
 * chosen by the answer stored on the first page. Each time the page becomes visible, it reads
 * currentlyOnPeriod from the default preferences. It then replaces the layout_second_page
 * container with FragmentLastPeriod or FragmentNotOnPeriod through the activity's fragment
 * manager.
 */
package com.cg.android.ptracker.onboarding;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.CgUtils;

public class FragmentSecondPage extends Fragment {

    View view;
    LinearLayout layout;
    SharedPreferences sharedPreferences;

    private static final String TAG = FragmentSecondPage.class.getSimpleName();

    public static FragmentSecondPage newInstance() {
        FragmentSecondPage secondPageFragment = new FragmentSecondPage();
        return secondPageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_second_page, container, false);
        layout = (LinearLayout) view.findViewById(R.id.layout_second_page);
        // The preferences are assigned only here, so the visibility branch below relies on
        // onCreateView having run first.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        CgUtils.showLog(TAG, "Inside setUserVisibleHint");

        if (isVisibleToUser) {
            CgUtils.showLog(TAG, "Inside if isVisibleToUser");
            // A missing key counts as true, so the last-period page is the default; each visible
            // event runs a new replace that swaps out the previous child.
            if (sharedPreferences.getBoolean("currentlyOnPeriod", true)) {
                FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
                t.replace(R.id.layout_second_page, FragmentLastPeriod.newInstance());
                t.commit();
            } else {
                FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
                t.replace(R.id.layout_second_page, FragmentNotOnPeriod.newInstance());
                t.commit();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

}
