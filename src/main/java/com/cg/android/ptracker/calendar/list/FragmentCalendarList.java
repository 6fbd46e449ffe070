/*
 * Shows the scrolling day list inside CalendarActivity and keeps it in step with the activity's
 * entry data. onCreateView builds the RecyclerView with a CalendarDataAdapter over the activity's
 * list, and it jumps to a position when one is passed in the arguments. setDataEntryEntityList
 * later pushes new data into that same adapter. navigateToDate scrolls to a row. The list menu
 * item hands the first fully visible row to the activity when it swaps in FragmentCalendar.
 */
package com.cg.android.ptracker.calendar.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarActivity;
import com.cg.android.ptracker.calendar.detail.FragmentCalendar;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.settings.DividerItemDecoration;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.uiutils.DataEntryLayoutManager;

import java.util.List;

public class FragmentCalendarList extends Fragment {

    static final String TAG = FragmentCalendarList.class.getSimpleName();

    RecyclerView recyclerCalList;
    CalendarDataAdapter calendarDataAdapter;
    View view;
    /**
     * Last list passed to setDataEntryEntityList. The adapter is first built from the activity's
     * list, not from this field.
     */
    List<DataEntryEntity> mDataEntryEntityList;

    public static FragmentCalendarList newInstance() {
        FragmentCalendarList fragment = new FragmentCalendarList();

        return fragment;
    }

    public FragmentCalendarList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calender_list, container, false);

        initialiseControls(view);

        setHasOptionsMenu(true);

        recyclerCalList.setLayoutManager(new DataEntryLayoutManager(getActivity()));
        // The cast requires the host to be a CalendarActivity. The adapter keeps a reference to
        // the activity's own list object.
        calendarDataAdapter = new CalendarDataAdapter(getActivity(), ((CalendarActivity) getActivity()).mDataEntryEntityList);
        recyclerCalList.setAdapter(calendarDataAdapter);
        recyclerCalList.setHasFixedSize(true);
        recyclerCalList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // newInstance sets no arguments; without them the list keeps its first position.
        if (getArguments() != null && getArguments().containsKey("position")) {
            navigateToDate(getArguments().getInt("position"), false);
        }
        return view;
    }

    private void initialiseControls(View view) {
        recyclerCalList = (RecyclerView) view.findViewById(R.id.rv_calender_data);
    }

    @Override
    public void onResume() {
        super.onResume();


        CalendarActivity activity = (CalendarActivity) getActivity();
        // The toolbar is a static field on CalendarActivity, so the title is set through the class
        // rather than through the activity instance.
        CalendarActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.title_list));
        activity.textToday.setVisibility(View.VISIBLE);


    }

    public void navigateToDate(int position, boolean isSmooth) {
        // Does nothing until onCreateView has found the RecyclerView.
        if (recyclerCalList != null) {
            if (isSmooth) {
                int currentItem = ((LinearLayoutManager) recyclerCalList.getLayoutManager()).findFirstVisibleItemPosition();
                // Jumping first caps how far the animation runs, e.g. first visible row 300 and
                // target 2: jump to 52, then animate 50 rows.
                if (currentItem - position > 50) {
                    // Only upward moves are capped; a target below the first visible row animates
                    // the whole distance.
                    recyclerCalList.scrollToPosition(position + 50);
                }
                recyclerCalList.smoothScrollToPosition(position);
            } else {
                recyclerCalList.scrollToPosition(position);
            }
        }
    }

    /**
     * Must run after onCreateView, because calendarDataAdapter is created there.
     */
    public void setDataEntryEntityList(List<DataEntryEntity> dataEntryEntityList) {
        CgUtils.showLog(TAG, "## : " + dataEntryEntityList.size());
        mDataEntryEntityList = dataEntryEntityList;
        calendarDataAdapter.updateDataEntryList(mDataEntryEntityList);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.calender_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_list) {
            // Switch between calendar and list
            int position = 0;
            // Position stays 0 when the list or its layout manager is missing.
            // findFirstCompletelyVisibleItemPosition gives -1 (RecyclerView.NO_POSITION) when no
            // row is fully on screen, and that value is passed on unchanged.
            if (recyclerCalList != null) {
                if (recyclerCalList.getLayoutManager() != null)
                    position = ((LinearLayoutManager) recyclerCalList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }
            ((CalendarActivity) getActivity()).switchFragment(new FragmentCalendar(), position);
        }


        // Fragment's default returns false, so the item is not reported as handled even after a
        // switch.
        return super.onOptionsItemSelected(item);
    }
}
