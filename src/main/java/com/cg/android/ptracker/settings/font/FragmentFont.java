/*
 * Shows the font settings list: when the view is created it finds the recycler view, loads the
 * font names from a string array resource and attaches a FontSettingsAdapter with a vertical
 * divider. Each time the fragment resumes it sets the settings toolbar title to the font label.
 */
package com.cg.android.ptracker.settings.font;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.settings.DividerItemDecoration;
import com.cg.android.ptracker.settings.SettingsActivity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.uiutils.DataEntryLayoutManager;

public class FragmentFont extends Fragment {

    private static final String TAG = FragmentFont.class.getSimpleName();
    View view;
    String[] fontNames;
    RecyclerView fontRecyclerView;

    public static FragmentFont newInstance() {
        return new FragmentFont();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_font, container, false);
        // Must run after inflation because it looks the recycler view up inside the inflated
        // layout.
        initializeControls();
        fontNames = getActivity().getResources().getStringArray(R.array.font_names);
        CgUtils.showLog(TAG, "size of fontnames array: " + fontNames.length);
        fontRecyclerView.setLayoutManager(new DataEntryLayoutManager(getActivity()));
        fontRecyclerView.setAdapter(new FontSettingsAdapter(getActivity(), fontNames));
        // Fixed size fits because the item count is the length of the resource array, which is not
        // replaced while the list is shown.
        fontRecyclerView.setHasFixedSize(true);
        fontRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        return view;
    }

    void initializeControls() {
        fontRecyclerView = (RecyclerView) view.findViewById(R.id.rv_font);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the shared static toolbar shows this screen's title again after
        // returning from another screen.
        SettingsActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_font));
    }
}
