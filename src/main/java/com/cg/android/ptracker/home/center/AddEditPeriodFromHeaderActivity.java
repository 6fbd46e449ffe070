/*
 * Lets the user pick one calendar day either to end the running period (calledFrom 101) or to
 * start a new one (102 and 103 after a period, 104 and 105 after a pregnancy), then saves it as a
 * PeriodEntity. onCreate reads the entity id and mode from the intent, starts loader 101, builds
 * the Caldroid calendar and attaches a day listener and a save-button listener. onLoadFinished
 * takes element 0 of the loaded list as the reference entity (firstEntity). It paints predicted,
 * pregnancy and past period days, and preselects today. Taps check the day against now and
 * firstEntity, repaint it and store it in dateToSave; the button persists it and finishes. The
 * listeners rely on onLoadFinished having set firstEntity, selectedDates and dateToSave first.
 */
package com.cg.android.ptracker.home.center;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.home.top.slidingTab.PeriodEntityLoader;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.imageutils.ImageUtils;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Activity to add/edit the Period from the Header section.
 * <p/>
 * The ID of the selected Period Entity and the caller are passed in the intent.
 */
public class AddEditPeriodFromHeaderActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<PeriodEntity>> {
    private static final String TAG = AddEditPeriodFromHeaderActivity.class.getSimpleName();

    ImageView backgroundImage;
    Toolbar mToolbar;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    HomeActivity mActivity;
    TextView txtHeader, txtSelectedDate;
    Button btnPeriodState;

    CaldroidFragment caldroidFragment;
    /**
     * blue fills each selected day; backgroundForExistingPeriod is the pink fill for days of
     * periods already recorded.
     */
    ColorDrawable blue, backgroundForExistingPeriod;
    /**
     * Midnight of today, set in setMinMaxDateToCaldroid; deselectDate and deselectLastDate compare
     * days against it by exact millisecond value.
     */
    Calendar todayCal;

    /**
     * calledFrom stays 0 when the intent has no "called_from"; the day listener then only
     * refreshes the view and the button saves nothing.
     */
    int selectedTheme, calledFrom = 0;
    /**
     * Id of an entity that onLoadFinished removes from periodEntityList before predictions and
     * past days are computed; 0 skips that removal.
     */
    int id = 0;
    /**
     * Day chosen to save, in epoch milliseconds; 0 means nothing chosen, and every save branch of
     * the button checks for that.
     */
    long dateToSave = 0;
    /**
     * selectedDates is a running history whose last element is the current selection, because
     * deselectLastDate appends each new pick. predictedPeriodDateList holds the days that get the
     * predicted drawables.
     */
    List<Date> selectedDates, predictedPeriodDateList, pastPeriodDates;
    /**
     * Element 0 of the loaded list, assigned in onLoadFinished; its startDate and endDate bound
     * the days the listener accepts.
     */
    PeriodEntity firstEntity;
    List<PeriodEntity> predictedEntityList, periodEntityList;

    /**
     * Method called on Create by Android system.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views inflated by
        // setContentView.
        setTheme(ThemeUtils.getCurrentTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_period_from_header);

        final View decorView = getWindow().getDecorView();
        // Fullscreen layout flags plus a transparent status bar let the theme background image
        // draw behind the status bar.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Retrieve the selected Period Entity's ID (0 if none) and the activity context (edit from running period or from next period in)
        if (getIntent().getExtras() != null) {
            CgUtils.showLog(TAG, "Setting value of calledFrom");
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("selected_period_id")) {
                id = getIntent().getExtras().getInt("selected_period_id");
            }

            if (bundle.containsKey("called_from")) {
                calledFrom = bundle.getInt("called_from");
            }
        }

        // Initialize PeriodEntityLoader
        getSupportLoaderManager().initLoader(101, null, this);
        // The editor is kept in a field and used just below to record the tutorial flag.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

        // initializeControls creates caldroidFragment, so it must run before
        // replaceCaldroidFragment and before the listener is attached further down.
        initializeControls();
        replaceCaldroidFragment();

        // The flag is written only the first time; commit writes it synchronously before the
        // activity continues.
        if (!sharedPreferences.getBoolean("TUTORIAL_START_STOP_SHOWN", false)) {
            editor.putBoolean("TUTORIAL_START_STOP_SHOWN", true);
            editor.commit();
        }

        // On selection of a date in the calendar.
        final CaldroidListener listener = new CaldroidListener() {
            // The checks run in order, and the first that fails shows its Snackbar and keeps the
            // previous selection. Example in mode 101: a period started on the 3rd, so tapping the
            // 1st is refused as before the start, and tapping tomorrow is refused as a future day.
            @Override
            public void onSelectDate(Date date, View view) {
                // For all the cases, we don't need to select any future date.
                if (date.getTime() > System.currentTimeMillis()) {
                    Snackbar.make(view, R.string.string_select_date_before_today, Snackbar.LENGTH_SHORT).show();

                } else if (calledFrom == 101
                        && date.getTime() < firstEntity.startDate) {
                    // Date selected for a Running Period should always be greater than Start Date of that Period.
                    Snackbar.make(view, R.string.string_select_date_since_period_started, Snackbar.LENGTH_SHORT).show();

                } else if ((calledFrom == 102
                        || calledFrom == 103) &&
                        date.getTime() <= firstEntity.endDate) {
                    // Start Date of a period should always be greater than the end date of last period since periods cannot overlap.
                    Snackbar.make(view, R.string.string_select_date_after_last_period, Snackbar.LENGTH_SHORT).show();

                } else if ((calledFrom == 104
                        || calledFrom == 105) &&
                        date.getTime() <= firstEntity.endDate) {
                    // Start Date of a period after pregnancy should always be greater than the end date of the last entry since periods cannot overlap.
                    Snackbar.make(view, R.string.string_select_date_after_last_pregnancy, Snackbar.LENGTH_SHORT).show();

                } else {
                    // --------------------------------------------------------
                    /* Called from Running Period, Update the End date of Running Period */
                    if (calledFrom != 0) {
                        // Running-period mode moves the end of the selected range to the tapped
                        // day.
                        if (calledFrom == 101) {
                            CgUtils.showLog(TAG, "Date clicked, called from running period");
                            txtSelectedDate.setText(PeriodUtils.periodLogEndDateFormat.format(date));

                            long time = date.getTime();
                            // 86400000 ms is one day, so the loop starts at the day after the
                            // tapped one.
                            time = time + 86400000L;
                            // In this mode nothing appends to selectedDates, so its last element
                            // stays today as set in onLoadFinished.
                            CgUtils.showLog(TAG, "time: " + selectedDates.get(selectedDates.size() - 1).getTime());

                            // Clears every day after the new end up to today. Example: today is
                            // the 10th and the 7th is tapped, so the 8th, 9th and 10th are
                            // unpainted, then the start through the 7th is repainted below.
                            while (time <= selectedDates.get(selectedDates.size() - 1).getTime()) {
                                deselectDate(PeriodUtils.getDateInstanceForLong(time));
                                time = time + 86400000L;
                            }
                            if (firstEntity != null) {
                                setSelectedBackgroundForDates(firstEntity.startDate, date.getTime());
                            }
                            // Only the field changes here; nothing is persisted until the button
                            // is pressed.
                            dateToSave = date.getTime();
                            // --------------------------------------------------------
                        }

                        /* Called from Next Period In, Update the Start date of New Period */
                        if (calledFrom == 102 ||
                                calledFrom == 103) {

                            // Start Date of current selected Date is just above the End Date of last Period
                            if (date.getTime() == (firstEntity.endDate + 86400000L)) {
                                // The day right after the last period's end is refused with a gap
                                // message. Together with the earlier endDate check, the earliest
                                // accepted start is endDate plus two days: ending on the 5th
                                // refuses the 5th and the 6th and accepts the 7th. The equality
                                // holds only when both values are the same time of day.
                                Snackbar.make(view, R.string.string_gap_between_period_msg, Snackbar.LENGTH_SHORT).show();

                            } else {
                                // Repaints the previous pick back to its normal look and appends
                                // this day, so it becomes the last element of selectedDates.
                                deselectLastDate(date);
                                txtSelectedDate.setText(PeriodUtils.periodLogEndDateFormat.format(date));
                                // A predicted day gets the filled predicted drawable so it still
                                // reads as predicted while selected.
                                if (predictedPeriodDateList != null && predictedPeriodDateList.contains(date)) {
                                    caldroidFragment.setTextColorForDate(R.color.caldroid_white, date);
                                    caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_period_predicted_selected_fill), date);

                                } else {
                                    caldroidFragment.setTextColorForDate(R.color.caldroid_white, date);
                                    caldroidFragment.setBackgroundDrawableForDate(blue, date);
                                }

                                dateToSave = date.getTime();
                            }
                        }

                        /* Called from Next Period In, Update the Start date of New Period after pregnancy */
                        if (calledFrom == 104 ||
                                calledFrom == 105) {
                            // After a pregnancy there is no one-day gap check and no predicted
                            // styling, because onLoadFinished does not build predictions in these
                            // modes.
                            deselectLastDate(date);
                            txtSelectedDate.setText(PeriodUtils.periodLogEndDateFormat.format(date));
                            caldroidFragment.setTextColorForDate(R.color.caldroid_white, date);
                            caldroidFragment.setBackgroundDrawableForDate(blue, date);
                            dateToSave = date.getTime();
                        }
                    }

                    // Caldroid shows the color changes only after refreshView. This also runs when
                    // calledFrom is 0 and nothing was changed.
                    caldroidFragment.refreshView();
                }
            }
        };
        caldroidFragment.setCaldroidListener(listener);

        // Saves according to calledFrom; each successful branch clears the selection, zeroes
        // dateToSave and finishes the activity.
        btnPeriodState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Called from Next Period In, Insert a new PeriodEntity for New Period */
                if (calledFrom == 102
                        || calledFrom == 103) {

                    PeriodEntity periodEntity = new PeriodEntity();
                    if (dateToSave != 0) {
                        // The gap check is repeated here because the today preselected by
                        // onLoadFinished never went through the day listener.
                        if (dateToSave == firstEntity.endDate + 86400000L) {
                            // Start Date of current selected Date is just above the End Date of last Period
                            Snackbar.make(v, R.string.string_gap_between_period_msg, Snackbar.LENGTH_SHORT).show();

                        } else {
                            // For mode 102 only, a start on or before the reference period's end
                            // is refused here too, again covering the preselected today.
                            if (calledFrom == 102
                                    && firstEntity != null && dateToSave <= firstEntity.endDate) {
                                Snackbar.make(v, R.string.string_select_date_after_last_period, Snackbar.LENGTH_SHORT).show();

                            } else {
                                CgUtils.showLog(TAG, "Saving periodEntity, starting new period.");
                                periodEntity.startDate = dateToSave;
                                periodEntity.createdDate = System.currentTimeMillis();
                                periodEntity.manualStart = true;
                                // The new period is stored with only a start date; manualStart
                                // marks that the user set it.
                                PeriodEntity.savePeriodEntity(AddEditPeriodFromHeaderActivity.this, periodEntity);

                                // The reference entity's cycle becomes
                                // CgUtils.getDifferenceBetweenDate from its own start to the new
                                // start, and it is saved again.
                                firstEntity.cycle = (int)
                                        CgUtils.getDifferenceBetweenDate(firstEntity.startDate, dateToSave);
                                PeriodEntity.savePeriodEntity(AddEditPeriodFromHeaderActivity.this, firstEntity);
                                selectedDates.clear();
                                dateToSave = 0;
                                finish();
                            }
                        }
                    }
                }

                /* Called from Next Period In, insert new period after pregnancy */
                if (calledFrom == 104
                        || calledFrom == 105) {
                    // After a pregnancy only the new entity is saved; firstEntity's cycle is left
                    // unchanged.
                    PeriodEntity periodEntity = new PeriodEntity();
                    if (dateToSave != 0) {
                        CgUtils.showLog(TAG, "Saving periodEntity, starting new period after pregnancy.");
                        periodEntity.startDate = dateToSave;
                        periodEntity.createdDate = System.currentTimeMillis();
                        periodEntity.manualStart = true;
                        PeriodEntity.savePeriodEntity(AddEditPeriodFromHeaderActivity.this, periodEntity);
                        selectedDates.clear();
                        dateToSave = 0;
                        finish();
                    }
                }


                /* Called from Running Period, Update End date of Running Period */
                if (calledFrom == 101
                        && firstEntity != null && dateToSave != 0) {
                    // Closes the running period; duration is recomputed from its unchanged start
                    // to the new end before saving.
                    firstEntity.endDate = dateToSave;
                    firstEntity.duration = (int)
                            CgUtils.getDifferenceBetweenDate(firstEntity.startDate, firstEntity.endDate);
                    PeriodEntity.savePeriodEntity(AddEditPeriodFromHeaderActivity.this, firstEntity);
                    selectedDates.clear();
                    dateToSave = 0;
                    finish();
                }
            }
        });
    }

    /**
     * Sets up the toolbar and loads the background of the selected theme.
     */
    @Override
    protected void onResume() {
        // The toolbar is set up on each resume; its close icon behaves like the back button.
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_nav_close);
        mToolbar.setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Theme index 3 is used when none is stored.
        selectedTheme = sharedPreferences.getInt("selected_theme", 3);
        setBackground(selectedTheme, backgroundImage);

        super.onResume();
    }

    /**
     * Method to initialize widgets
     */
    void initializeControls() {
        backgroundImage = (ImageView) findViewById(R.id.img_settings_activity_bg);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mActivity = new HomeActivity();

        txtHeader = (TextView) findViewById(R.id.txt_header);
        txtSelectedDate = (TextView) findViewById(R.id.txt_selected_date);
        btnPeriodState = (Button) findViewById(R.id.btnPeriodState);

        // Colors are resolved once here and reused for each painted day.
        backgroundForExistingPeriod = new ColorDrawable(getResources().getColor(R.color.colorPink));
        blue = new ColorDrawable(getResources().getColor(R.color.color_selected_date_background));

        // The fragment must exist before setMinMaxDateToCaldroid, which writes today's colors and
        // the bounds into it.
        caldroidFragment = initializeCalendar();
        setMinMaxDateToCaldroid();
        setTypeface();
    }

    /**
     * Method to replace Caldroid fragment
     */
    void replaceCaldroidFragment() {
        // Puts the calendar into layout_for_calendar, replacing any fragment already there.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.layout_for_calendar, caldroidFragment);
        t.commit();
    }

    /**
     * Method to initialize the calendar view
     */
    private CaldroidFragment initializeCalendar() {
        CaldroidFragment calendar = new CaldroidFragment();
        Bundle args = new Bundle();
        // Swipe paging between months, a fixed six-week grid and square cells, styled by the app's
        // calendar theme.
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
        args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, true);

        args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.PTrackerCalendarBaseTheme);
        calendar.setArguments(args);
        return calendar;
    }

    /**
     * Method sets the Min & Max Date range for the calendar view which can be selected
     */
    void setMinMaxDateToCaldroid() {
        // Cleared to midnight so that the millisecond comparisons in the deselect methods match
        // the calendar's day values.
        todayCal = Calendar.getInstance(TimeZone.getDefault());
        todayCal.set(Calendar.HOUR_OF_DAY, 00);
        todayCal.set(Calendar.MINUTE, 00);
        todayCal.set(Calendar.SECOND, 00);
        todayCal.set(Calendar.MILLISECOND, 00);

        // Today is marked with the selection color as text on a white cell until a selection
        // paints over it.
        caldroidFragment.setTextColorForDate(R.color.color_selected_date_background, todayCal.getTime());
        caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.caldroid_white)), todayCal.getTime());

        Calendar minDate = Calendar.getInstance(TimeZone.getDefault());
        // Month 0 is January, so the earliest browsable day is 1 January 2012.
        minDate.set(2012, 0, 1, 0, 0, 0);
        caldroidFragment.setMinDate(minDate.getTime());

        Calendar maxDate = Calendar.getInstance(TimeZone.getDefault());
        // The calendar can show up to two years ahead, but the day listener still refuses every
        // future day.
        maxDate.add(Calendar.YEAR, 2);
        caldroidFragment.setMaxDate(maxDate.getTime());
    }

    /**
     * The method sets the Typeface on the controls
     */
    void setTypeface() {
        txtHeader.setTypeface(FontUtils.selectedTypeFace);
        txtSelectedDate.setTypeface(FontUtils.selectedTypeFace);
    }

    /**
     * Loads the image at index 1 of the theme's image list into the background view; the list also
     * depends on HomeActivity's current position.
     */
    void setBackground(int selectedTheme, ImageView backgroundImage) {
        List<Integer> themeImages = ThemeUtils.getThemeImages(this, selectedTheme, false, HomeActivity.getInstance().getCurrentPosition());
        ImageUtils.getImageFetcher(this, getSupportFragmentManager()).loadImage(themeImages.get(1), backgroundImage);
    }

    /**
     * Method which deSelects the last selected date in the calendar
     *
     * @param date
     * @see #setSelectedBackgroundForDates(long, long)
     * @see #deselectDate(Date)
     */
    public void deselectLastDate(Date date) {
        // With no selection history this does nothing, not even append the new day.
        if (selectedDates != null) {
            Date previousDate = selectedDates.get(selectedDates.size() - 1);
            // A deselected day gets the normal date color, except today, which returns to its
            // highlight color. A predicted day gets the outline predicted drawable back instead of
            // white.
            if (previousDate.getTime() != todayCal.getTimeInMillis()) {
                caldroidFragment.setTextColorForDate(R.color.color_date, previousDate);
                if (predictedPeriodDateList != null && predictedPeriodDateList.contains(previousDate)) {
                    caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_period_predicted), previousDate);

                } else {
                    caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.caldroid_white)), previousDate);
                }

            } else {
                caldroidFragment.setTextColorForDate(R.color.color_selected_date_background, previousDate);
                if (predictedPeriodDateList != null && predictedPeriodDateList.contains(previousDate)) {
                    caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_period_predicted), previousDate);

                } else {
                    caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.caldroid_white)), previousDate);
                }
            }

            // Appending keeps the new day as the last element that the next call will unpaint.
            selectedDates.add(date);
        }
    }

    /**
     * Method which deSelects the given date in the calendar
     *
     * @param previousDate
     * @see #setSelectedBackgroundForDates(long, long)
     * @see #deselectLastDate(Date)
     */
    public void deselectDate(Date previousDate) {
        // Same restore rules as deselectLastDate, for one given day and without touching
        // selectedDates.
        if (previousDate.getTime() != todayCal.getTimeInMillis()) {
            caldroidFragment.setTextColorForDate(R.color.color_date, previousDate);
            if (predictedPeriodDateList != null && predictedPeriodDateList.contains(previousDate)) {
                caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_period_predicted), previousDate);

            } else {
                caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.caldroid_white)), previousDate);
            }

        } else {
            caldroidFragment.setTextColorForDate(R.color.color_selected_date_background, previousDate);
            if (predictedPeriodDateList != null && predictedPeriodDateList.contains(previousDate)) {
                caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_period_predicted), previousDate);

            } else {
                caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.caldroid_white)), previousDate);
            }
        }
    }

    /**
     * Method performs the followings :
     * - Sets the background of the selected date(s) in the calendar.
     * - For Predicted Period dates, separate color scheme is used.
     *
     * @param startDate
     * @param endDate
     */
    void setSelectedBackgroundForDates(long startDate, long endDate) {
        CgUtils.showLog(TAG, "setSelectedBackgroundForDates - startDate: " + startDate);
        CgUtils.showLog(TAG, "setSelectedBackgroundForDates - endDate: " + endDate);

        // Walks day by day with Calendar.add, so the range is inclusive of endDate. Example: start
        // at midnight on the 1st and end on the 3rd paints the 1st, 2nd and 3rd.
        Calendar periodStartDate = Calendar.getInstance(TimeZone.getDefault());
        Calendar periodEndDate = Calendar.getInstance(TimeZone.getDefault());
        periodStartDate.setTimeInMillis(startDate);
        periodEndDate.setTimeInMillis(endDate);

        while (periodStartDate.getTimeInMillis() <= endDate) {
            // contains relies on Date equality, so only a predicted day with exactly this
            // millisecond value gets the predicted-selected drawable.
            if (predictedPeriodDateList != null && predictedPeriodDateList.contains(periodStartDate.getTime())) {
                CgUtils.showLog(TAG, "Setting background for selected predicted date");
                caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_period_predicted_selected), periodStartDate.getTime());

            } else {
                CgUtils.showLog(TAG, "Setting background for selected normal date");
                caldroidFragment.setBackgroundDrawableForDate(blue, periodStartDate.getTime());
            }
            caldroidFragment.setTextColorForDate(R.color.white, periodStartDate.getTime());

            periodStartDate.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    /**
     * @param id   Loader Id
     * @param args
     * @return Loader<List<PeriodEntity>> PeriodEntity loader
     */
    @Override
    public Loader<List<PeriodEntity>> onCreateLoader(int id, Bundle args) {
        // Only loader 101 is started, so the id is not checked.
        return new PeriodEntityLoader(this, true);
    }

    /**
     * @param loader
     * @param data   loaded PeriodEntity list
     */
    @Override
    public void onLoadFinished(Loader<List<PeriodEntity>> loader, List<PeriodEntity> data) {
        // Nothing below runs when data is null, but the calendar is still refreshed at the end.
        periodEntityList = data;
        if (periodEntityList != null) {
            predictedEntityList = PeriodUtils.getPredictedPeriodEntityList(this, data);

            // firstEntity is taken before the marker removal below, so it can still be the entity
            // whose id was passed in.
            firstEntity = periodEntityList.get(0);

            if (id != 0) {
                // A new PeriodEntity built from the id is used as a lookup key; whether it matches
                // depends on how PeriodEntity defines equality.
                PeriodEntity markerEntity = new PeriodEntity(id);
                if (periodEntityList.contains(markerEntity)) {
                    periodEntityList.remove(markerEntity);
                }
            }

            // The pregnancy modes skip prediction painting, so predictedPeriodDateList stays null
            // and their selections use plain blue.
            if (calledFrom != 104
                    && calledFrom != 105) {

                // --------------------------
                /* Setting selected color for Predicted Dates in Calendar View */
                predictedEntityList = PeriodUtils.getPredictedPeriodEntityList(this, periodEntityList);
                // Predictions are recomputed from the list with the marker removed, so the removed
                // entity no longer drives the predicted days.
                if (predictedEntityList != null) {
                    predictedPeriodDateList = PeriodUtils.getDatesInPeriodEntityList(predictedEntityList);
                    for (Date date : predictedPeriodDateList) {
                        caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_period_predicted), date);
                    }
                }
                // --------------------------
            }

            // --------------------------
            /* Setting Pregnancy days in Calendar View */
            List<Date> pregnantDaysList = PeriodUtils.getPregnancyDatesInPeriodEntityList(data);
            CgUtils.showLog(TAG, "PregnantDaysList: " + pregnantDaysList.size());
            // Pregnancy days are painted over any predicted drawable already set on the same day.
            if (pregnantDaysList != null && pregnantDaysList.size() > 0) {
                for (Date date : pregnantDaysList) {
                    CgUtils.showLog(TAG, "Setting background for pregnant days");
                    caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_pregnancy), date);
                }
            }
            // --------------------------

            if (calledFrom == 101) {
                CgUtils.showLog(TAG, "Called from FragmentRunningPeriod setting colors now.");
                // The list is always empty just after creation, so today becomes the single, last
                // element, and the day listener's clearing loop runs up to it.
                selectedDates = new ArrayList<>();
                if (selectedDates.size() == 0) {
                    selectedDates.add(todayCal.getTime());
                }
                dateToSave = todayCal.getTimeInMillis();

                txtHeader.setText(R.string.string_when_did_your_period_stop);
                txtSelectedDate.setText(PeriodUtils.periodLogEndDateFormat.format(PeriodUtils.getDateInstanceForLong(System.currentTimeMillis())));
                // Paints from the running period's start through now; the range is inclusive, so
                // today is included.
                setSelectedBackgroundForDates(firstEntity.startDate, System.currentTimeMillis());
            }

            if (calledFrom == 102
                    || calledFrom == 103
                    || calledFrom == 104
                    || calledFrom == 105) {
                CgUtils.showLog(TAG, "Called from NextPeriodIn");
                // Start modes also preselect today, saved as is unless another day is tapped; the
                // button re-checks it against firstEntity.
                selectedDates = new ArrayList<>();

                txtHeader.setText(R.string.string_when_did_your_period_start);
                if (selectedDates.size() == 0) {
                    selectedDates.add(todayCal.getTime());
                }
                dateToSave = todayCal.getTimeInMillis();

                txtSelectedDate.setText(PeriodUtils.periodLogEndDateFormat.format(todayCal.getTime()));
                // Today gets the filled predicted drawable when it is a predicted day, and plain
                // blue otherwise, with white text in both cases.
                if (predictedPeriodDateList != null && predictedPeriodDateList.contains(todayCal.getTime())) {
                    caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_period_predicted_selected_fill), todayCal.getTime());
                    caldroidFragment.setTextColorForDate(R.color.white, todayCal.getTime());

                } else {
                    caldroidFragment.setBackgroundDrawableForDate(blue, todayCal.getTime());
                    caldroidFragment.setTextColorForDate(R.color.white, todayCal.getTime());
                }

                btnPeriodState.setText(R.string.string_period_started);
            }

            // --------------------------
            /* Setting color for past Dates in Calendar View */
            pastPeriodDates = PeriodUtils.getDatesInPeriodEntityListExcludingPregnancy(periodEntityList);
            // Past period days are painted last, so on any overlapping day their pink fill
            // replaces the predicted, pregnancy or selection colors set above.
            for (Date date : pastPeriodDates) {
                caldroidFragment.setBackgroundDrawableForDate(backgroundForExistingPeriod, date);
                caldroidFragment.setTextColorForDate(R.color.caldroid_white, date);
            }
            // --------------------------
        }

        caldroidFragment.refreshView();
    }

    /**
     * Nothing is released here; the fields keep the last loaded list.
     */
    @Override
    public void onLoaderReset(Loader<List<PeriodEntity>> loader) {

    }
}
