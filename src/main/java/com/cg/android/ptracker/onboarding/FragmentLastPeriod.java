package com.cg.android.ptracker.onboarding;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.CgUtils;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Fragment to show the calendar for user to select the date of last period
 */
public class FragmentLastPeriod extends Fragment {

    /**
     * Global variable declaration
     */
    private static final String TAG = FragmentLastPeriod.class.getSimpleName();
    View view;
    /**
     * Static, so it is shared by every instance. It stays 0 until a past date is tapped, and it is
     * never filled from preferences.
     */
    public static long periodStartDate = 0l;
    TextView txtTitle;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    CaldroidFragment caldroidFragment;
    ColorDrawable blue;
    Calendar todayCal;

    /**
     * Static factory method to create a new instance of this fragment using the provided parameters
     *
     * @return the new instance of this fragment
     */
    public static FragmentLastPeriod newInstance() {
        FragmentLastPeriod fragment = new FragmentLastPeriod();
        return fragment;
    }

    /**
     * Called when fragment is initially created
     *
     * @param savedInstanceState any saved state from previous instance if present
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CgUtils.showLog(TAG, "Inside onCreate");
    }

    /**
     * Called to create views of this fragment first time
     *
     * @param inflater           the layout-inflater for input fields
     * @param container          the parent-view for this fragment
     * @param savedInstanceState any saved state from previous instance if present
     * @return the new view hierarchy for this fragment
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        CgUtils.showLog(TAG, "inside onCreateView");

        /**
         * Inflate the layout for this fragment
         */
        view = inflater.inflate(R.layout.fragment_last_period, container, false);

        /**
         * Initialize the controls of this fragment
         */
        initializeControls();


        // 0 means no start date is saved. Otherwise the saved day gets the selected look before
        // the calendar is shown.
        if (sharedPreferences.getLong("period_start_date", 0) != 0l) {
            caldroidFragment.setTextColorForDate(R.color.caldroid_white, new Date(sharedPreferences.getLong("period_start_date", 0)));
            caldroidFragment.setBackgroundDrawableForDate(blue, new Date(sharedPreferences.getLong("period_start_date", 0)));
            caldroidFragment.refreshView();
        }

        /**
         * Show the caldroidFragment to select the date of last period
         */
        final CaldroidListener listener = new CaldroidListener() {

            /**
             * Called when a date is clicked on calendar
             */
            @Override
            public void onSelectDate(final Date date, final View view) {

                /**
                 * Return if the user selects the a future date from calendar
                 */
                if (date.getTime() > todayCal.getTime().getTime()) {
                    Snackbar.make(view, getActivity().getResources().getString(R.string.string_select_date_before_today), Snackbar.LENGTH_SHORT).show();
                    return;
                }

                // This must run before the new date is highlighted, because it reads the stored
                // previous date and then overwrites it with this one.
                deselectLastDate(date); //To deselect previous date

                /**
                 * To highlight the selected date
                 */
                caldroidFragment.setTextColorForDate(R.color.caldroid_white, date);
                caldroidFragment.setBackgroundDrawableForDate(blue, date);
                caldroidFragment.refreshView();

                /**
                 * To make the next-button enabled when person selects the date of last period
                 */
                WalkthroughActivity.mNextBtn.setAlpha(1.0f);
                WalkthroughActivity.mNextBtn.setClickable(true);
                WalkthroughActivity.mViewPager.setAllowedSwipeDirection(CgUtils.SwipeDirection.all);
                // This is kept only in memory. Preferences receive only last_selected_date,
                // through deselectLastDate.
                FragmentLastPeriod.periodStartDate = date.getTime();
            }

            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();

                /**
                 * If a date is selected previously then move to that particular month
                 */
                if (sharedPreferences.getLong("period_start_date", 0) != 0l) {
                    caldroidFragment.moveToDate(new Date(sharedPreferences.getLong("period_start_date", 0)));
                }
            }
        };

        caldroidFragment.setCaldroidListener(listener);

        // replace rather than add, so re-creating this view swaps the calendar in R.id.calendar1
        // instead of stacking a second one.
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();

        /**
         * Return this fragment's root-view
         */
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This method initializes all the controls of this class
     */
    public void initializeControls() {

        /**
         * To get the shared-preferences for application
         */
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The editor is kept for deselectLastDate, which stores each new selection.
        editor = sharedPreferences.edit();

        /**
         * Initializing the controls for input views
         */
        txtTitle = (TextView) view.findViewById(R.id.txt_last_period);
        blue = new ColorDrawable(getResources().getColor(R.color.color_selected_date_background));

        /**
         * CaldroidFragment to show the calendar and allow the user to select the date of last period
         */
        caldroidFragment = initializeCalendar();

        // This is read once here and reused as "now" by the future-date check.
        todayCal = Calendar.getInstance(TimeZone.getDefault());
        // Today gets highlight-coloured text on white, unlike a selected day, which gets white
        // text on blue.
        caldroidFragment.setTextColorForDate(R.color.color_selected_date_background, todayCal.getTime());
        caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.caldroid_white)), todayCal.getTime());

        /**
         * Setting the minDate to 1 January 2012 and maxDate to 2 years after today
         */
        Calendar minDate = Calendar.getInstance(TimeZone.getDefault());
        // Month is zero-based, so 0 is January. Milliseconds are not cleared and keep the current
        // time's value.
        minDate.set(2012, 0, 1, 0, 0, 0);
        caldroidFragment.setMinDate(minDate.getTime());

        Calendar maxDate = Calendar.getInstance(TimeZone.getDefault());
        // The maximum is two years after now, although taps on future dates are still refused in
        // onSelectDate.
        maxDate.add(Calendar.YEAR, 2);
        caldroidFragment.setMaxDate(maxDate.getTime());
    }

    /**
     * Method to create the caldroid fragment with its display options
     * @return the calendar fragment
     */
    private CaldroidFragment initializeCalendar() {

        CaldroidFragment  caldroidFragment = new CaldroidFragment();

        /**
         * Set the display options of the caldroid
         */
        Bundle args = new Bundle();
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
        args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, true);
        args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.PTrackerCalendarBaseTheme);

        caldroidFragment.setArguments(args);

        return caldroidFragment;
    }

    /**
     * Method to deselect the last selected date
     * @param date is the currently selected date
     */
    public void deselectLastDate(final Date date) {

        // 0 means no date has been picked yet, so there is no earlier highlight to undo.
        if(sharedPreferences.getLong("last_selected_date", 0) != 0l) {

            Date previousDate = new Date(sharedPreferences.getLong("last_selected_date", 0));

            CgUtils.showLog(TAG,"Today's date long: "+todayCal.getTime().getTime());
            CgUtils.showLog(TAG,"Previous date long: "+previousDate.getTime());

            // Truncating to midnight lets a stored date at midnight today compare equal. This also
            // changes todayCal for every later future-date check.
            todayCal.set(Calendar.HOUR_OF_DAY, 0);
            todayCal.set(Calendar.MINUTE, 0);
            todayCal.set(Calendar.SECOND, 0);
            todayCal.set(Calendar.MILLISECOND, 0);

            /**
             * Deselect the previous date, restoring today's highlight if the previous date was today
             */
            if(todayCal.getTime().getTime() != previousDate.getTime()) {
                caldroidFragment.setTextColorForDate(R.color.color_date, previousDate);
                caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.caldroid_white)), previousDate);
            } else {
                caldroidFragment.setTextColorForDate(R.color.color_selected_date_background, previousDate);
                caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.caldroid_white)), previousDate);
            }

            caldroidFragment.refreshView();

            // commit() writes synchronously, so the next tap reads this value.
            editor.putLong("last_selected_date", date.getTime());
            editor.commit();

        } else { //If this is first time any date is selected

            editor.putLong("last_selected_date", date.getTime());
            editor.commit();
        }
    }
}
