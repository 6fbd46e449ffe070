/*
 * Shows the pregnancy settings as a RecyclerView list backed by PregnancyAdapter, which is built
 * with the stored theme index. On each resume it sets the shared toolbar title. It then derives
 * the row count from the "show_fertility" and "is_pregnant" preferences, stores it in the static
 * CgUtils.noOfRows, and attaches the adapter again.
 */
package com.cg.android.ptracker.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.CgUtils;

public class FragmentPregnancy extends Fragment {

    View view;
    RecyclerView recyclerView;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    PregnancyAdapter pregnancyAdapter;
    Switch switchImPregnant;

    private static final String TAG = FragmentPregnancy.class.getSimpleName();

    public FragmentPregnancy() {
    }

    public static Fragment newInstance() {
        return new FragmentPregnancy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pregnancy, container, false);
        // Must run before the RecyclerView is configured, because it looks up recyclerView from
        // the inflated view.
        initializeControls();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        SettingsActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_pregnancy));

        boolean isFertilityOn = sharedPreferences.getBoolean("show_fertility", false);
        boolean isImPregnantOn = sharedPreferences.getBoolean("is_pregnant", false);

        // The base count is 2, and each of the two flags adds one row: both on gives 4, either one
        // alone gives 3, and neither gives 2.
        if (isFertilityOn && isImPregnantOn) {
            CgUtils.noOfRows = 4;
        } else if (isFertilityOn) {
            CgUtils.noOfRows = 3;
        } else if (isImPregnantOn) {
            CgUtils.noOfRows = 3;
        } else {
            CgUtils.noOfRows = 2;
        }

        // The adapter is attached again on every resume, after the count is updated, so the list
        // is rebuilt with the new row count.
        recyclerView.setAdapter(pregnancyAdapter);
        CgUtils.showLog(TAG, "no of Rows are: " + CgUtils.noOfRows);
    }

    void initializeControls() {
        recyclerView = (RecyclerView) view.findViewById(R.id.pregnancy_recyclerview);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A theme index of 3 is used when none has been saved.
        pregnancyAdapter = new PregnancyAdapter(getActivity(),
                sharedPreferences.getInt("selected_theme", 3));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
