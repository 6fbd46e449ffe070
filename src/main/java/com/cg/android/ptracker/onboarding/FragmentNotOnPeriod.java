/*
 * Lets the user mark the first and last day of a past period on an embedded Caldroid calendar
 * during onboarding. onCreateView looks up the views, restores a saved pair of dates from the
 * default SharedPreferences, mounts the calendar as a child fragment and installs a listener. That
 * listener sends each tapped date to whichever field is active, as chosen by the static flags that
 * layoutOnClickListener toggles. setBackgroundForSelectedDates paints the inclusive range and
 * shows its length, and deselectLastDate returns one cell to its unselected look. Once both dates
 * exist, the listener enables the walkthrough's Next button and free swiping through static fields
 * of WalkthroughActivity.
 */
package com.cg.android.ptracker.onboarding;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.CgUtils;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Onboarding page where the user picks the start and end date of the last period on a calendar.
 */
public class FragmentNotOnPeriod extends Fragment {
    private static final String TAG = FragmentNotOnPeriod.class.getSimpleName();
    View view;
    TextView txtStartDateValue, txtEndDateValue, txtDurationValue, txtDuration;
    LinearLayout layoutStartDate, layoutEndDate;
    /**
     * Holds the observer most recently used to attach a text-shrinking layout listener.
     */
    ViewTreeObserver vto;
    CaldroidFragment caldroidFragment;
    /**
     * Tells the calendar listener which field the next tapped date fills. The click listener
     * always sets them to opposite values, and being static they are shared by every instance.
     */
    public static boolean setStartDate, setEndDate;
    /**
     * Created once in initializeControls and used to mark today. deselectLastDate later moves it
     * to midnight of the same day.
     */
    Calendar todayCal;
    /**
     * Collects the dates painted by a range fill, so a later fill or a start-after-end correction
     * can paint them back as unselected. It is only appended to, never cleared.
     */
    ArrayList<Date> oldDateArrayList = new ArrayList<>();
    /**
     * One drawable instance shared as the background of every selected cell.
     */
    ColorDrawable blue;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Text size in pixels reached by the last shrink step; 0 means no shrinking has happened yet.
     */
    float dateValueSize = 0;
    /**
     * Chosen dates as epoch milliseconds, where 0 means "not chosen". initializeControls resets
     * both to 0 on every view creation.
     */
    public static long periodStartDate = 0, periodEndDate = 0;


    public static FragmentNotOnPeriod newInstance() {
        FragmentNotOnPeriod fragment = new FragmentNotOnPeriod();
        return fragment;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public FragmentNotOnPeriod() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_not_on_period, container, false);

        CgUtils.showLog(TAG, "Inside onCreateView");
        CgUtils.showLog(TAG, "periodStartDate: " + periodStartDate);

        // Must run after the inflate above, because it looks views up in view. It must also run
        // before the preference check below, because it assigns sharedPreferences.
        initializeControls();

        // Restores only when both dates were saved. If just one was saved, both stay 0 from
        // initializeControls and the user starts fresh.
        if(sharedPreferences.getLong("period_start_date", 0) != 0
                && sharedPreferences.getLong("period_end_date", 0) != 0){
            periodStartDate = sharedPreferences.getLong("period_start_date", 0);
            periodEndDate = sharedPreferences.getLong("period_end_date", 0);
            vto = txtStartDateValue.getViewTreeObserver();
            // Shrink the date texts until they fit on one line
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is never removed, so it runs on every layout pass. Each pass
                    // where either text wraps lowers both by 2 px, taken from the start text's
                    // size (for example 40 → 38 → 36), until both fit on one line.
                    if(txtStartDateValue != null & txtEndDateValue != null
                            && (txtStartDateValue.getLineCount() > 1 || txtEndDateValue.getLineCount() > 1)){
                        float autoSize = txtStartDateValue.getTextSize() - 2;
                        txtStartDateValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, autoSize);
                        txtEndDateValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, autoSize);
                        dateValueSize = autoSize;
                    }
                }
            });
            txtStartDateValue.setText(CgUtils.getDateString(new Date(periodStartDate)));
            txtEndDateValue.setText(CgUtils.getDateString(new Date(periodEndDate)));
            txtEndDateValue.setVisibility(View.VISIBLE);
            CgUtils.showLog(TAG, "Recreating fragment view with startDate: " + periodStartDate +
                    " endDate: " + periodEndDate);
            // Paints the restored range and fills in the duration label.
            setBackgroundForSelectedDates(periodStartDate, periodEndDate);
        }

        // The calendar goes into the calendar2 container through the child fragment manager, so it
        // is tied to this fragment's lifecycle.
        final FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.calendar2, caldroidFragment);
        t.commit();
        // The click listeners have to be attached before the performClick calls below, because
        // those clicks only take effect through them.
        layoutStartDate.setOnClickListener(layoutOnClickListener);
        layoutEndDate.setOnClickListener(layoutOnClickListener);

        // A selectedDate of 1 makes the end field active; any other value, 0 included, makes the
        // start field active.
        if(WalkthroughActivity.selectedDate == 0){
            layoutStartDate.performClick();
        } else if(WalkthroughActivity.selectedDate == 1){
            layoutEndDate.performClick();
        }else {
            layoutStartDate.performClick();
        }

        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(final Date date, View view) {

                // Rejects any date later than the current instant and keeps the existing selection
                // unchanged.
                if(date.getTime() > System.currentTimeMillis()){
                    Snackbar.make(view, getActivity().getResources().getString(R.string.string_select_date_before_today),
                            Snackbar.LENGTH_SHORT).show();
                } else {

                    if(setStartDate) {
                        setEndDate = false;
                        CgUtils.showLog(TAG, "Setting Start Date");
                        caldroidFragment.setTextColorForDate(R.color.caldroid_white, date);
                        caldroidFragment.setBackgroundDrawableForDate(blue, date);
                        // Clears the old start cell unless the same date was tapped again.
                        if(periodStartDate != 0 && setStartDate && periodStartDate != date.getTime()) {
                            deselectLastDate(new Date(periodStartDate));
                        }

                        // The line count here still belongs to the text shown before the setText
                        // below. If a shrunk size exists and the text wraps, that size is reused.
                        // Otherwise a listener lowers the size by 2 px on each layout pass until
                        // the text fits on one line, and then removes itself.
                        if(dateValueSize != 0 && txtStartDateValue.getLineCount() > 1){
                            txtStartDateValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateValueSize);
                        } else {
                            vto = txtStartDateValue.getViewTreeObserver();
                            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (txtStartDateValue != null && txtStartDateValue.getLineCount() > 1) {
                                        float autoSize = txtStartDateValue.getTextSize() - 2;
                                        txtStartDateValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, autoSize);
                                        dateValueSize = autoSize;
                                    } else if (txtStartDateValue != null) {
                                        txtStartDateValue.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                }
                            });
                        }

                        txtStartDateValue.setText(CgUtils.getDateString(date));
                        periodStartDate = date.getTime();

                        // A new start that falls after the current end cancels the end. The old
                        // end cell is cleared, the end text goes back to its prompt, and the
                        // interior of the painted range is cleared. For a list of [3rd..7th], the
                        // loop clears the 4th, 5th and 6th, because the 3rd and 7th were handled
                        // by the deselect calls above. The new start cell is then painted again.
                        if(periodEndDate != 0) {
                            if (periodStartDate > periodEndDate) {
                                CgUtils.showLog(TAG, "startdate is > enddate while setting startDate");
                                deselectLastDate(new Date(periodEndDate));
                                periodEndDate = 0;
                                txtEndDateValue.setText(getActivity().getResources().getString(R.string.string_choose_a_date));
                                for (int i = 1; i < oldDateArrayList.size() - 1; i++) {
                                    CgUtils.showLog(TAG, "Deselecting " + String.valueOf(oldDateArrayList.get(i)));
                                    deselectLastDate(oldDateArrayList.get(i));
                                }
                                caldroidFragment.setTextColorForDate(R.color.caldroid_white, date);
                                caldroidFragment.setBackgroundDrawableForDate(blue, date);
                            }
                        }

                        // With no end chosen yet, focus moves to the end field so the next tap
                        // fills it.
                        if(periodEndDate == 0)
                            layoutEndDate.performClick();


                        // Only a complete pair paints the range and unlocks Next and swiping in
                        // every direction. Otherwise Next is dimmed to half opacity and cannot be
                        // clicked.
                        if(periodStartDate != 0 && periodEndDate != 0) {
                            CgUtils.showLog(TAG, "Sending startDate: " + periodStartDate +
                                    " endDate: " + periodEndDate);
                            setBackgroundForSelectedDates(periodStartDate, periodEndDate);
                            WalkthroughActivity.mNextBtn.setAlpha(1.0f);
                            WalkthroughActivity.mNextBtn.setClickable(true);
                            WalkthroughActivity.mViewPager.setAllowedSwipeDirection(CgUtils.SwipeDirection.all);
                        } else {
                            WalkthroughActivity.mNextBtn.setAlpha(0.5f);
                            WalkthroughActivity.mNextBtn.setClickable(false);
                        }

                    } else if(setEndDate) {
                        CgUtils.showLog(TAG, "Setting End Date");
                        setStartDate = false;
                        // Clears the previous end cell even when the same date is tapped again;
                        // the lines below repaint it right away.
                        if(periodEndDate != 0 && setEndDate)
                            deselectLastDate(new Date(periodEndDate));

                        caldroidFragment.setTextColorForDate(R.color.caldroid_white, date);
                        caldroidFragment.setBackgroundDrawableForDate(blue, date);
                        // No check against the start happens here. An end before the start is
                        // corrected inside setBackgroundForSelectedDates by moving the start to
                        // the day before the end.
                        periodEndDate = date.getTime();

                        // Same size handling as for the start text: reuse a shrunk size if the
                        // text wraps, or else attach a self-removing listener that shrinks by 2 px
                        // per layout pass.
                        if(dateValueSize != 0 && txtEndDateValue.getLineCount() > 1){
                            txtEndDateValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateValueSize);
                        } else {
                            vto = txtEndDateValue.getViewTreeObserver();
                            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (txtEndDateValue != null && txtEndDateValue.getLineCount() > 1) {
                                        float autoSize = txtEndDateValue.getTextSize() - 2;
                                        txtEndDateValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, autoSize);
                                        dateValueSize = autoSize;
                                    } else if (txtEndDateValue != null) {
                                        txtEndDateValue.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                }
                            });
                        }

                        txtEndDateValue.setText(CgUtils.getDateString(date));

                        // With no start chosen yet, focus moves back to the start field.
                        if(periodStartDate == 0)
                            layoutStartDate.performClick();


                        // A complete pair paints the range and unlocks Next and swiping; otherwise
                        // Next stays dimmed and unclickable.
                        if(periodStartDate != 0 && periodEndDate != 0) {
                            CgUtils.showLog(TAG, "Sending startDate: " + periodStartDate +
                                    " endDate: " + periodEndDate);
                            setBackgroundForSelectedDates(periodStartDate, periodEndDate);
                            WalkthroughActivity.mNextBtn.setAlpha(1.0f);
                            WalkthroughActivity.mNextBtn.setClickable(true);
                            WalkthroughActivity.mViewPager.setAllowedSwipeDirection(CgUtils.SwipeDirection.all);
                        } else {
                            WalkthroughActivity.mNextBtn.setAlpha(0.5f);
                            WalkthroughActivity.mNextBtn.setClickable(false);
                        }

                        if(date.getTime() > periodStartDate && periodStartDate != 0){
                        } else if(date.getTime() < periodStartDate && periodStartDate != 0){
                        } else if(date.getTime() == periodStartDate && periodStartDate != 0){
                        }

                    }

                    // Caldroid redraws its cells only when told to, so the color and background
                    // changes above show up only after this call.
                    caldroidFragment.refreshView();
                }
            }

            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();

                // Once the calendar view exists, it jumps to the month of the saved start date.
                // The value is read from preferences, not from the static field.
                if(sharedPreferences.getLong("period_start_date", 0) != 0) {
                    caldroidFragment.moveToDate(new Date(sharedPreferences.getLong("period_start_date", 0)));
                }

            }

        };

        caldroidFragment.setCaldroidListener(listener);
        return view;
    }

    /**
     * Makes one field active. Its layout turns blue and the other black, its date text becomes
     * visible, and the other field's text is hidden while that field has no date. The flags then
     * send later calendar taps to the active field.
     */
    View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_start_date:
                    CgUtils.showLog(TAG, "Layout Start Date Clicked");
                    setBackgroundBlue(layoutStartDate);
                    setBackgroundBlack(layoutEndDate);
                    if(txtStartDateValue.getVisibility() == View.INVISIBLE)
                        txtStartDateValue.setVisibility(View.VISIBLE);
                    if(periodEndDate == 0){
                        txtEndDateValue.setVisibility(View.INVISIBLE);
                    }
                    setStartDate = true;
                    setEndDate = false;
                    break;

                case R.id.layout_end_date:
                    CgUtils.showLog(TAG, "Layout End Date Clicked");
                    setBackgroundBlue(layoutEndDate);
                    setBackgroundBlack(layoutStartDate);
                    if(txtEndDateValue.getVisibility() == View.INVISIBLE)
                        txtEndDateValue.setVisibility(View.VISIBLE);
                    if(periodStartDate == 0){
                        txtStartDateValue.setVisibility(View.INVISIBLE);
                    }
                    setEndDate = true;
                    setStartDate = false;
                    break;
            }
        }
    };

    /**
     * Besides looking up views, it builds the calendar and marks today with highlight-colored text
     * on white. It limits navigation to the range from the start of 2012 to two years after now,
     * and loads the default preferences.
     */
    public void initializeControls(){
        periodStartDate = 0;
        periodEndDate =0;
        txtStartDateValue = (TextView) view.findViewById(R.id.txt_start_date);
        txtEndDateValue = (TextView) view.findViewById(R.id.txt_end_date);
        txtDuration = (TextView) view.findViewById(R.id.txt_duration);
        txtDurationValue = (TextView) view.findViewById(R.id.txt_duration_value);
        layoutStartDate = (LinearLayout) view.findViewById(R.id.layout_start_date);
        layoutEndDate = (LinearLayout) view.findViewById(R.id.layout_end_date);
        caldroidFragment = initializeCalendar();
        todayCal = Calendar.getInstance(TimeZone.getDefault());
        caldroidFragment.setTextColorForDate(R.color.color_selected_date_background, todayCal.getTime());
        caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor
                (R.color.caldroid_white)), todayCal.getTime());
        Calendar minDate = Calendar.getInstance(TimeZone.getDefault());
        // Calendar months start at zero, so 0 is January. The milliseconds keep whatever value
        // they had at the time of the call.
        minDate.set(2012, 0, 1, 0, 0, 0);
        caldroidFragment.setMinDate(minDate.getTime());
        Calendar maxDate = Calendar.getInstance(TimeZone.getDefault());
        maxDate.add(Calendar.YEAR, 2);
        caldroidFragment.setMaxDate(maxDate.getTime());
        blue = new ColorDrawable(getResources().getColor(R.color.color_selected_date_background));
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();
    }

    /**
     * Month swiping is on, every month shows six week rows, cells are square, and the app's
     * calendar theme is applied.
     */
    private CaldroidFragment initializeCalendar(){
        CaldroidFragment dialogCaldroidFragment = new CaldroidFragment();
        Bundle args = new Bundle();
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
        args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, true);
        args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.PTrackerCalendarBaseTheme);
        dialogCaldroidFragment.setArguments(args);

        return dialogCaldroidFragment;
    }

    public void setBackgroundBlue(LinearLayout layout){
        layout.setBackgroundColor(getActivity().getResources().getColor(R.color.color_layout_blue_bg));
    }

    public void setBackgroundBlack(LinearLayout layout){
        layout.setBackgroundColor(getActivity().getResources().getColor(R.color.color_black));
    }

    /**
     * Handles three cases. Equal dates: clear the old range, paint one cell and show 1 day. Start
     * before end: paint each day from start to end inclusive. Start after end: move the start to
     * the day before the end and call this method again.
     */
    public void setBackgroundForSelectedDates(long startDate, long endDate) {

        CgUtils.showLog(TAG, "Inside setBackgroundForSelectedDates");

        if (startDate == endDate) {
            CgUtils.showLog(TAG, "startdate == enddate");
            // The single cell painted here is not added to oldDateArrayList.
            if (oldDateArrayList.size() > 0) {
                for (int i = 0; i < oldDateArrayList.size(); i++) {
                    deselectLastDate(oldDateArrayList.get(i));
                }
            }
            caldroidFragment.setBackgroundDrawableForDate(blue, new Date(startDate));
            caldroidFragment.setTextColorForDate(R.color.caldroid_white, new Date(startDate));
            setDurationValue(1);
        } else if (startDate < endDate) {
            CgUtils.showLog(TAG, "startdate < enddate");
            Calendar startDateCalendar = Calendar.getInstance(TimeZone.getDefault());
            Calendar endDateCalendar = Calendar.getInstance(TimeZone.getDefault());
            startDateCalendar.setTimeInMillis(startDate);
            endDateCalendar.setTimeInMillis(endDate);
            startDateCalendar.set(Calendar.SECOND, 0);
            startDateCalendar.set(Calendar.MILLISECOND, 0);
            endDateCalendar.set(Calendar.SECOND, 0);
            endDateCalendar.set(Calendar.MILLISECOND, 0);
            ArrayList<Date> dateArrayList = new ArrayList<>();
            // Steps one calendar day at a time. Calendar.add carries the step across month and
            // year ends and keeps the local time of day. Example: start 3rd 00:00 and end 7th
            // 00:00 collect the 3rd to the 7th, so five dates and a duration of 5. The first entry
            // keeps the original start's seconds and milliseconds; later entries have them zeroed.
            while (startDate <= endDate) {
                dateArrayList.add(new Date(startDate));
                startDateCalendar.add(Calendar.DAY_OF_YEAR, 1);
                startDate = startDateCalendar.getTimeInMillis();
            }

            CgUtils.showLog(TAG, "dateArrayList size: " + dateArrayList.size());

            // Repaints the earlier range as unselected before the new one goes on top, so days
            // that fall out of the range lose their highlight.
            if (oldDateArrayList.size() > 0) {
                for (int i = 0; i < oldDateArrayList.size(); i++) {
                    deselectLastDate(oldDateArrayList.get(i));
                }
            }


            for (int i = 0; i < dateArrayList.size(); i++) {
                caldroidFragment.setBackgroundDrawableForDate(blue, dateArrayList.get(i));
                caldroidFragment.setTextColorForDate(R.color.caldroid_white, dateArrayList.get(i));
            }

            for (int i = 0; i < dateArrayList.size(); i++) {
                oldDateArrayList.add(dateArrayList.get(i));
            }
            setDurationValue(dateArrayList.size());
        } else if (startDate > endDate) {
            CgUtils.showLog(TAG, "startdate > enddate");
            deselectLastDate(new Date(startDate));
            Calendar newEndDateCalendar = Calendar.getInstance(TimeZone.getDefault());
            newEndDateCalendar.setTimeInMillis(endDate);
            newEndDateCalendar.set(Calendar.SECOND, 0);
            newEndDateCalendar.set(Calendar.MILLISECOND, 0);
            long newEndDate = newEndDateCalendar.getTimeInMillis();
            newEndDateCalendar.add(Calendar.DAY_OF_YEAR, -1);
            long newStartDate = newEndDateCalendar.getTimeInMillis();
            periodStartDate = newStartDate;
            periodEndDate = newEndDate;
            txtStartDateValue.setText(CgUtils.getDateString(new Date(newStartDate)));
            setBackgroundForSelectedDates(newStartDate, newEndDate);
        }
    }

    /**
     * Moves todayCal to midnight of the same day and compares the result with the given date to
     * the millisecond. Only an exact match counts as today, so today's cell keeps its
     * highlight-colored text; any other date gets the normal date color. The background goes back
     * to white in both cases.
     */
    public void deselectLastDate(Date previousDate){
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);
        if (todayCal.getTime().getTime() != previousDate.getTime()) {
            caldroidFragment.setTextColorForDate(R.color.color_date, previousDate);
            caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor
                    (R.color.caldroid_white)), previousDate);
        } else {
            caldroidFragment.setTextColorForDate(R.color.color_selected_date_background, previousDate);
            caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor
                    (R.color.caldroid_white)), previousDate);
        }
    }

    /**
     * Shows "1 day" for 1 and "N days" for larger values, each with a leading space. A value of 0
     * or below leaves the old text in place but still makes both views visible.
     */
    public void setDurationValue(int duration){
        txtDuration.setVisibility(View.VISIBLE);
        if(duration == 1){
            txtDurationValue.setText(" " + duration + " " + getActivity().getResources().getString(R.string.string_day));
        } else if(duration > 1){
            txtDurationValue.setText(" " + duration + " " + getActivity().getResources().getString(R.string.string_days));
        }
        txtDurationValue.setVisibility(View.VISIBLE);
    }
}
