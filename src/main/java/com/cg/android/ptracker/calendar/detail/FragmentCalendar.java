/*
 * Shows a month calendar for one chosen day, a grid summarising the entries logged for that day,
 * and a legend chosen from user preferences. The shared field dayNumber picks the day: 0 is
 * treated as today, and the calendar helpers receive it as the offset MAX_DAYS - dayNumber.
 * onCreateView builds the view holder, which creates the PeriodCalendarFragment but does not
 * attach it. That fragment is placed in its container only when this fragment's enter fade ends.
 * Picking a date, tapping the today label and receiving a new entry list all lead to setupData,
 * which refreshes the date label, calendar highlight, summary grid and legend together.
 */
package com.cg.android.ptracker.calendar.detail;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarActivity;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.calendar.custom.PeriodCalendarFragment;
import com.cg.android.ptracker.calendar.list.FragmentCalendarList;
import com.cg.android.ptracker.home.bottom.dataSummary.DataSummaryAdapter;
import com.cg.android.ptracker.home.bottom.dataSummary.DataSummaryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.roomorama.caldroid.CaldroidListener;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * FragmentCalendar: Fragment to display calendar
 */
public class FragmentCalendar extends Fragment implements View.OnClickListener {
    static final String TAG = FragmentCalendar.class.getSimpleName();

    /**
     * Holds the inflated views and the child calendar fragment; every refresh method reads from
     * it, so it must exist before setupData runs.
     */
    FragmentCalendarViewHolder viewHolder;
    /**
     * Entries shown by the calendar and the summary grid; first taken from the activity in
     * initializeControls, later replaced through setDataEntryEntityList.
     */
    List<DataEntryEntity> mDataEntryEntityList;

    /**
     * Days back from today, where 0 is today; set from the "position" argument, a tapped date, or
     * reset by the today label.
     */
    int dayNumber;
    /**
     * Holds only the observer of the most recent legend title; each populateLegendLayout call
     * overwrites it.
     */
    ViewTreeObserver vto;

    public FragmentCalendar() {
    }

    public static FragmentCalendar newInstance() {
        return new FragmentCalendar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a "position" argument dayNumber stays 0, so the fragment opens on today.
        if (getArguments() != null && getArguments().containsKey("position")) {
            dayNumber = getArguments().getInt("position");
            CgUtils.showLog(TAG, "# " + dayNumber);
        }

        // Required so that onCreateOptionsMenu is called and the list-view menu item appears.
        setHasOptionsMenu(true);
        // Initialize the ViewHolder for the Calendar
        viewHolder = new FragmentCalendarViewHolder(inflater.inflate(R.layout.fragment_calender, container, false));
        // The holder constructor passed the calendar the field's list before it was read from the
        // activity; initializeControls loads the list, and its setupData call hands it to the
        // calendar again.
        initializeControls();

        return viewHolder.itemView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the activity's own static today label while this screen is showing; this fragment
        // uses its own textToday instead.
        CalendarActivity.textToday.setVisibility(View.GONE);
        CalendarActivity activity = (CalendarActivity) getActivity();
        CalendarActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.title_calender));
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        // On enter, the child calendar is attached only after the fade-in finishes, so the two
        // animations play one after the other; exit uses the default animation.
        if (enter) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
                    // added animation
                    t.setCustomAnimations(R.anim.fadein, R.anim.do_nothing);
                    // Attaching the calendar here triggers onCaldroidViewCreated, which moves it
                    // to the selected month.
                    t.replace(R.id.calendar_detail,viewHolder.calendarFragment);
                    t.commit();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.calender_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Passes the current dayNumber so the list view opens on the same day; the call still
        // falls through to the superclass result.
        if (item.getItemId() == R.id.action_list){
            // switch to list fragment
            ((CalendarActivity) getActivity()).switchFragment(new FragmentCalendarList(), dayNumber);
        }
        return super.onOptionsItemSelected(item);
    }

    // Click Listeners
    @Override
    public void onClick(View v) {
        // Compares view identity, so only the exact holder views react.
        if (viewHolder.textToday == v) {
            // reset fragment to current date
            dayNumber = 0;
            setupData();
            viewHolder.calendarFragment.clearSelectedDates();
            // MAX_DAYS is the offset for today, matching MAX_DAYS - dayNumber with dayNumber 0;
            // clearing first leaves only today highlighted.
            viewHolder.calendarFragment.setSelectedDate(CalendarUtils.getDateForSelectedDay(CgUtils.MAX_DAYS, false).getTime());
            viewHolder.textToday.setVisibility(View.GONE);
        } else if (viewHolder.emptyText == v) {
            CgUtils.showLog(TAG, "RCV clicked");
            // launch data entry activity
            ((CalendarActivity) getActivity()).navigateToDataEntry(CgUtils.MAX_DAYS - 1 - dayNumber);
        }
    }

    // Calendar Listeners
    private CaldroidListener calendarListenr = new CaldroidListener() {

        @Override
        public void onSelectDate(Date date, View view) {
            CgUtils.showLog(TAG, "Date: " + date.getTime());
            // A date later than now only shows a message; dayNumber and the highlight stay
            // unchanged.
            if (date.getTime() > System.currentTimeMillis()) {
                Snackbar.make(view, getActivity().getResources().getString(R.string.calendar_future_date), Snackbar.LENGTH_SHORT).show();
            } else {
                // setupData highlights the date computed from dayNumber, so the selection is then
                // cleared and set to the tapped date, leaving exactly one highlighted day.
                dayNumber = CalendarUtils.getDayForSelectedDate(date, false);
                setupData();
                viewHolder.calendarFragment.clearSelectedDates();
                viewHolder.calendarFragment.setSelectedDate(date);

                // The today label appears only when the chosen day is not today, so tapping it
                // always changes the day.
                if (dayNumber == 0) {
                    viewHolder.textToday.setVisibility(View.GONE);
                } else {
                    viewHolder.textToday.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onLongClickDate(Date date, View view) {
            super.onLongClickDate(date, view);
        }

        @Override
        public void onChangeMonth(int month, int year) {
            super.onChangeMonth(month, year);
        }

        @Override
        public void onCaldroidViewCreated() {
            // Runs once the calendar view exists and jumps to the month of the current dayNumber;
            // setupData skips moveToDate until then.
            viewHolder.calendarFragment.moveToDate(CalendarUtils.getDateForSelectedDay(CgUtils.MAX_DAYS - dayNumber, false).getTime());
            setupData();
            ((ScrollView)viewHolder.itemView).smoothScrollTo(0, 0);
            super.onCaldroidViewCreated();
        }
    };

    /**
     * Expects a non-null list, since its size is read for the log before it is stored; the new
     * list is pushed to the calendar and the summary at once.
     */
    public void setDataEntryEntityList(List<DataEntryEntity> dataEntryEntityList) {
        CgUtils.showLog(TAG, "## : " + dataEntryEntityList.size());
        mDataEntryEntityList = dataEntryEntityList;
        setupData();
    }

    private void initializeControls() {
        // Keeps the activity's own list reference, so this fragment and the activity see the same
        // entries.
        mDataEntryEntityList = ((CalendarActivity) getActivity()).mDataEntryEntityList;
        viewHolder.calendarFragment.setCaldroidListener(calendarListenr);
        setupData();

        // Set onClick listeners
        viewHolder.textToday.setOnClickListener(this);
        viewHolder.emptyText.setOnClickListener(this);

        // Opening on today hides the label; otherwise it keeps the visibility set in the layout.
        if (dayNumber == 0) {
            viewHolder.textToday.setVisibility(View.GONE);
        }
    }

    // Populate UI with records
    public void setupData() {
        CgUtils.showLog(TAG, "dayNumber: " + (CgUtils.MAX_DAYS - dayNumber));
        // Selected Date
        viewHolder.selectedDate.setText(CalendarUtils.getDateString(getContext(), CgUtils.MAX_DAYS - dayNumber));

        // Selected Fragment
        viewHolder.calendarFragment.setDataEntryEntityList(mDataEntryEntityList);
        // The same offset MAX_DAYS - dayNumber drives the label, the highlight and the summary
        // lookup, keeping all three on one day.
        Date selectedDate = CalendarUtils.getDateForSelectedDay(CgUtils.MAX_DAYS - dayNumber, false).getTime();
        CgUtils.showLog(TAG, "selectedDate time: " + selectedDate.getTime());
        viewHolder.calendarFragment.setSelectedDate(selectedDate);
        // Before the calendar is attached, moving is left to onCaldroidViewCreated.
        if (viewHolder.calendarFragment.isAdded() && viewHolder.calendarFragment.isVisible()) {
            viewHolder.calendarFragment.moveToDate(selectedDate);
        }
        setupDataSummaryRecyclerView(viewHolder);
        setupLegend();
    }

    public void setupDataSummaryRecyclerView(FragmentCalendarViewHolder holder) {
        // Data
        DataEntryEntity dataEntryEntity = new DataEntryEntity(CalendarUtils.getDateForSelectedDay(CgUtils.MAX_DAYS - dayNumber, true).getTimeInMillis());
        // Hidden first, so every path that finds no data leaves the grid hidden, and the empty
        // text below follows from that state.
        holder.dataSummaryRecyclerView.setVisibility(View.GONE);
        if (mDataEntryEntityList != null && mDataEntryEntityList.contains(dataEntryEntity)) {
            CgUtils.showLog(TAG, "Found Item");
            int entityPosition = mDataEntryEntityList.indexOf(dataEntryEntity);
            DataEntryEntity mDataEntryEntity = mDataEntryEntityList.get(entityPosition);
            if (mDataEntryEntity != null) {
                List<DataSummaryEntity> dataSummaryEntityList = DataSummaryEntity.getDataSummaryList(getActivity(), mDataEntryEntity, true);
                if (dataSummaryEntityList != null && dataSummaryEntityList.size() > 0) {
                    // Recycler View
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
                    layoutManager.setAutoMeasureEnabled(true);
                    holder.dataSummaryRecyclerView.setLayoutManager(layoutManager);
                    DataSummaryAdapter dataSummaryAdapter = new DataSummaryAdapter(getActivity(), dataSummaryEntityList, true);
                    holder.dataSummaryRecyclerView.setAdapter(dataSummaryAdapter);
                    holder.dataSummaryRecyclerView.setHasFixedSize(true);
                    holder.dataSummaryRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }

        // The empty text is blanked when the grid shows and reads "No Data" in every other case,
        // including a null list.
        holder.emptyText.setText(holder.dataSummaryRecyclerView.getVisibility() == View.VISIBLE ? "" : "No Data");
    }

    private void setupLegend() {
        // setup legend based on settings
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Both flags default to false, giving the period-and-predicted legend when no preference
        // has been saved.
        boolean isShowFertile = sharedPreferences.getBoolean("show_fertility", false);
        boolean isPregnant = sharedPreferences.getBoolean("is_pregnant", false);
        // Pregnancy wins over the fertility setting; the pregnant and default branches fill only
        // slots two and three, leaving slots one and four as they were.
        if (isPregnant) {
            populateLegendLayout(viewHolder.legendTwo, R.drawable.calendar_pregnancy, R.string.pregnancy_legend);
            populateLegendLayout(viewHolder.legendThree, R.drawable.calendar_due_date, R.string.due_date_legend);
        } else if (isShowFertile) {
            populateLegendLayout(viewHolder.legendOne, R.drawable.calendar_period, R.string.period_legend);
            populateLegendLayout(viewHolder.legendTwo, R.drawable.calendar_fertile, R.string.fertile_legend);
            populateLegendLayout(viewHolder.legendThree, R.drawable.calendar_ovulation, R.string.ovulation_legend);
            populateLegendLayout(viewHolder.legendFour, R.drawable.calendar_predicted_grey, R.string.predicted_legend);
        } else {
            populateLegendLayout(viewHolder.legendTwo, R.drawable.calendar_period, R.string.period_legend);
            populateLegendLayout(viewHolder.legendThree, R.drawable.calendar_predicted_grey, R.string.predicted_legend);
        }
    }

    // setup each layout
    private void populateLegendLayout(LinearLayout layout, int drawableResId, int stringResId) {
        ((ImageView) layout.findViewById(R.id.list_item_icon_right)).setImageResource(drawableResId);
        final TextView legendTitle = (TextView) layout.findViewById(R.id.legend_title);
        // The listener is never removed, so it runs on every layout pass, and each setupData call
        // adds another for every legend.
        vto = legendTitle.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Shrinks a wrapped title by 2 pixels per layout pass until it fits on one line,
                // for example 30px becomes 28px, then 26px if it still wraps.
                if(legendTitle.getLineCount() > 1) {
                    float size = legendTitle.getTextSize();
                    legendTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size-2);
                }
            }
        });
        // Text is set after the listener is registered, so the layout caused by this text is
        // measured.
        legendTitle.setText(stringResId);
    }

    /**
     * Used only as a holder of view references for the fragment layout, not inside a RecyclerView
     * adapter.
     */
    public class FragmentCalendarViewHolder extends RecyclerView.ViewHolder {
        public PeriodCalendarFragment calendarFragment;
        public TextView selectedDate;
        public TextView textToday;
        public RelativeLayout dataContainer;
        public TextView emptyText;
        public RecyclerView dataSummaryRecyclerView;

        public LinearLayout legendOne;
        public LinearLayout legendTwo;
        public LinearLayout legendThree;
        public LinearLayout legendFour;

        public FragmentCalendarViewHolder(View itemView) {
            super(itemView);
            selectedDate = (TextView) itemView.findViewById(R.id.dateSelected);
            textToday = (TextView) itemView.findViewById(R.id.txt_today);
            dataContainer = (RelativeLayout) itemView.findViewById(R.id.recyclerView_container);
            emptyText = (TextView) itemView.findViewById(R.id.textNoData);
            dataSummaryRecyclerView = (RecyclerView) itemView.findViewById(R.id.data_summary_recycler_view);
            // The calendar fragment is created here but attached only when the enter animation
            // ends.
            calendarFragment = getCalendarFragment();

            // legends
            legendOne = (LinearLayout) itemView.findViewById(R.id.layout1);
            legendTwo = (LinearLayout) itemView.findViewById(R.id.layout2);
            legendThree = (LinearLayout) itemView.findViewById(R.id.layout3);
            legendFour = (LinearLayout) itemView.findViewById(R.id.layout4);

        }

        private PeriodCalendarFragment getCalendarFragment() {
            PeriodCalendarFragment calendar = new PeriodCalendarFragment();
            calendar.setDataEntryEntityList(mDataEntryEntityList);

            Bundle args = new Bundle();
            // Caldroid arguments: swiping between months on, row count not forced to six weeks,
            // and the app's calendar theme.
            args.putBoolean("enableSwipe", true);
            args.putBoolean("sixWeeksInCalendar", false);
            args.putInt("themeResource", R.style.PTrackerCalendarBaseTheme);

            Calendar minDate = Calendar.getInstance(TimeZone.getDefault());
            // In java.util.Calendar month 0 is January; set does not clear milliseconds, so the
            // minimum date keeps the milliseconds of the current time.
            minDate.set(2012, 0, 1, 0, 0, 0);
            calendar.setMinDate(minDate.getTime());

            calendar.setArguments(args);

            return calendar;
        }
    }
}
