/*
 * Shows past period records in a RecyclerView and opens AddEditPeriodActivity in add mode from a
 * floating action button. onCreateView inflates the layout, starts loader 1 backed by
 * PeriodEntityLoader and wires the list to a PastAdapter. Each load result goes to the adapter, to
 * the home header through HeaderUtils and to HomeActivity, so the fragment must be hosted by
 * HomeActivity for those casts to work. The button sits in a static field that onDestroyView
 * clears only when it still belongs to this fragment's view.
 */
package com.cg.android.ptracker.home.top.slidingTab.past;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.top.HeaderUtils;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.home.top.slidingTab.PeriodEntityLoader;
import com.cg.android.ptracker.utils.CgUtils;

import java.util.List;

public class FragmentPast extends Fragment implements LoaderManager.LoaderCallbacks<List<PeriodEntity>> {
    private static final String TAG = FragmentPast.class.getSimpleName();

    View view;
    public RecyclerView pastRecyclerView;
    PastAdapter pastAdapter;
    /**
     * Static and shared, so it holds the button from the most recently created view.
     */
    public static FloatingActionButton floatingActionButton;

    public FragmentPast() {
        // Required empty public constructor
    }

    public static FragmentPast newInstance() {
        FragmentPast fragment = new FragmentPast();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_past, container, false);

        // Loader id 1 is created on the first call and reused on later calls, such as when the
        // view is recreated.
        getLoaderManager().initLoader(1, null, this);
        initializeControls();

        pastRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // re-measuring itself on updates.
        pastRecyclerView.setHasFixedSize(true);
        pastRecyclerView.setAdapter(pastAdapter);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CgUtils.showLog(TAG, "fab clicked");
                Intent addEditPeriodActivityIntent = new Intent(getActivity(), AddEditPeriodActivity.class);
                // Mode 0 makes AddEditPeriodActivity show the add form.
                addEditPeriodActivityIntent.putExtra("called_to", 0);
                getActivity().startActivity(addEditPeriodActivityIntent);

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Compared by identity, so a button already replaced by a newer view is left in place.
        if (view != null && floatingActionButton == view.findViewById(R.id.past_fab)) {
            floatingActionButton = null;
        }
    }

    void initializeControls() {
        pastRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_past);
        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.past_fab);
        pastAdapter = new PastAdapter(getActivity());
        // The tint uses the theme label colour read once, when the view is created.
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(CgUtils.getThemeLabelFontColor(getActivity())));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView, and pastAdapter is set only in initializeControls
        // right after pastRecyclerView, so the check keeps a null list from being scrolled. Hiding
        // the tab scrolls the list back to the top.
        if (!isVisibleToUser && pastAdapter != null) {
            pastRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public Loader<List<PeriodEntity>> onCreateLoader(int id, Bundle args) {
        return new PeriodEntityLoader(getActivity(), true);
    }

    @Override
    public void onLoadFinished(Loader<List<PeriodEntity>> loader, List<PeriodEntity> data) {
        CgUtils.showLog(TAG, "----> Inside onLoadFinished of FragmentPast");
        // The adapter keeps this list reference rather than a copy, and the same list also reaches
        // the header and HomeActivity.
        pastAdapter.setPeriodEntityList(data);
        HeaderUtils.setupHeaderFragment(((HomeActivity) getActivity()), data);
        ((HomeActivity) getActivity()).refreshPeriodEntities(data);
    }

    @Override
    public void onLoaderReset(Loader<List<PeriodEntity>> loader) {

    }
}//End of class
