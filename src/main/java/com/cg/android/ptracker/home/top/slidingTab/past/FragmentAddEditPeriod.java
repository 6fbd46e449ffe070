/*
 * Lets the user pick or change the start and end of a period or pregnancy record on a Caldroid
 * calendar, then saves or deletes it through PeriodEntity. onCreateView builds the views, preloads
 * any record named in the fragment arguments, starts a loader for all records and installs the
 * calendar tap listener. onLoadFinished later fills the lists of existing, predicted and pregnancy
 * dates that each tap is checked against. Tapping one of the two header layouts sets which end the
 * next tap fills, and setBackgroundForSelectedDates then grows, clips or shifts the range away
 * from other records. The chosen range lives in static fields until the save menu item writes it
 * out.
 */
package com.cg.android.ptracker.home.top.slidingTab.past;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.home.top.slidingTab.PeriodEntityLoader;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements the loader callbacks so the full record list arrives asynchronously in
 * onLoadFinished; until that runs, allPeriodEntityList and the date lists below are null.
 */
public class FragmentAddEditPeriod extends Fragment implements LoaderManager.LoaderCallbacks<List<PeriodEntity>> {

    private static final String TAG = FragmentAddEditPeriod.class.getSimpleName();

    TextView txtStart, txtEnd, txtStartDateValue, txtEndDateValue, txtDuration, txtDurationValue;
    CaldroidFragment caldroidFragment;

    View view;
    /**
     * After a header layout click exactly one of these is true, and it decides whether the next
     * calendar tap sets the start or the end.
     */
    boolean setStartDate, setEndDate;
    /**
     * Fill for days in the current selection; backgroundForExistingPeriod is the pink fill for
     * other stored records.
     */
    ColorDrawable blue;
    ColorDrawable backgroundForExistingPeriod;
    /**
     * Inclusive day count of the selection as returned by CgUtils.getDifferenceBetweenDate with
     * false; it is stored on the entity at save time.
     */
    int periodDuration = 0;

    /**
     * Epoch milliseconds of the chosen ends, with 0 meaning not chosen yet. Being static they
     * outlive this instance, so initializeControls resets both to 0 before reading arguments.
     */
    public static long periodStartDate = 0, periodEndDate = 0;
    /**
     * 0 in add mode; set from the selected_period_id argument in edit mode, and then it drives the
     * toolbar title, the visibility of the first menu item and which branch onLoadFinished paints.
     */
    int id = 0;

    ArrayList<Date> oldDateArrayList = new ArrayList<>();

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    LinearLayout layoutStartDate, layoutEndDate;
    Calendar todayCal;

    /**
     * Holds the start and end of the range last painted blue at indexes 0 and 1, so the listener
     * can restore those days through deselectLastSelectedDates before painting a new range.
     */
    List<Date> oldDatesForDeselection = new ArrayList<>();
    /**
     * Filled by onLoadFinished from the loader result and read by deselectLastSelectedDates to
     * restore the predicted drawable on cleared days.
     */
    List<Date> predictedPeriodDates = null;
    List<PeriodEntity> allPeriodEntityList;
    /**
     * Days covered by other records; a tap on one of these, or next to one, is refused by the
     * listener.
     */
    List<Date> existingPeriodDates = null;
    List<Date> pregnancyDates = null;
    PeriodEntity periodEntity = null;

    /**
     * Set only in onLoadFinished; while false the delete action shows a warning instead of a
     * confirmation dialog.
     */
    boolean shouldDelete = false;
    /**
     * For a running period (is_running_period argument) this turns true once the user sets an end;
     * while false, save stores endDate 0 and the duration text stays hidden.
     */
    boolean runningPeriodEndDateChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loader id 1; its result is delivered to onLoadFinished on this fragment.
        getLoaderManager().initLoader(1, null, this);
        view = inflater.inflate(R.layout.fragment_not_on_period, container, false);
        setHasOptionsMenu(true);
        // These need the inflated view, and initializeControls creates caldroidFragment, which the
        // transaction below places and the listener further down uses.
        initialSetup();
        initializeControls();
        setFonts();
        // commit only schedules the transaction, so caldroidFragment may not be added yet during
        // the performClick calls below; the click listener checks isAdded before calling
        // moveToDate for that reason.
        FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar2, caldroidFragment);
        t.commit();
        layoutStartDate.setOnClickListener(layoutOnClickListener);
        layoutEndDate.setOnClickListener(layoutOnClickListener);

        // A clicked_on value of 0 opens the start header and any other value the end header;
        // without the argument the start header is used. performClick runs the listener at once,
        // setting setStartDate or setEndDate.
        if (getArguments() != null && getArguments().containsKey("clicked_on")) {
            if (getArguments().getInt("clicked_on") == 0) {
                layoutStartDate.performClick();
            } else {
                layoutEndDate.performClick();
            }
        } else {
            layoutStartDate.performClick();
        }

        // Checks each tapped day in a fixed order: future day for a period, a day inside another
        // record, a day inside a pregnancy, then a day touching a period, and only then fills the
        // active end.
        CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {

                // Future days are refused for periods only; a pregnancy record may reach into the
                // future because its end is a due date.
                if (date.getTime() > System.currentTimeMillis() && !getArguments().containsKey("is_pregnancy_record")) {
                    Snackbar.make(view, getActivity().getResources().getString(R.string.string_select_date_before_today), Snackbar.LENGTH_SHORT).show();
                } else if (existingPeriodDates != null && existingPeriodDates.size() > 0 && existingPeriodDates.contains(date)) {
                    Snackbar.make(view, getActivity().getResources().getString(R.string.string_already_have_a_period), Snackbar.LENGTH_SHORT).show();
                } else if (pregnancyDates != null && pregnancyDates.size() > 0 && pregnancyDates.contains(date)) {
                    Snackbar.make(view, R.string.string_period_cant_overlap_pregnancy, Snackbar.LENGTH_SHORT).show();
                } else {

                    // cal1 is the day after the tap and cal2 the day before. A period starting
                    // beside another is refused, keeping at least one free day between periods:
                    // with a period stored on the 10th, tapping the 11th gives cal2 on the 10th,
                    // which is found, so the tap is refused. The contains checks match only when
                    // both Dates carry the same time of day.
                    Calendar cal1 = Calendar.getInstance(TimeZone.getDefault());
                    Calendar cal2 = Calendar.getInstance(TimeZone.getDefault());

                    cal1.setTime(date);
                    cal2.setTime(date);

                    cal1.add(Calendar.DAY_OF_YEAR, 1);
                    cal2.add(Calendar.DAY_OF_YEAR, -1);

                    // A pregnancy record may not start before the first entry of
                    // existingPeriodDates, which for pregnancy edits holds the dates of all
                    // records.
                    if (getArguments().containsKey("is_pregnancy_record") && date.getTime() < existingPeriodDates.get(0).getTime()) {
                        Snackbar.make(view, getActivity().getResources().getString(R.string.string_have_a_period), Snackbar.LENGTH_SHORT).show();
                    } else if (existingPeriodDates != null && !getArguments().containsKey("is_pregnancy_record") && (existingPeriodDates.contains(cal1.getTime()) || existingPeriodDates.contains(cal2.getTime()))) {
                        Snackbar.make(view, R.string.string_gap_between_period_msg, Snackbar.LENGTH_SHORT).show();

                    } else if (setStartDate) {

                        // A pregnancy start must be today or earlier and must not fall after the
                        // current due date held in periodEndDate.
                        if (getArguments().containsKey("is_pregnancy_record") && date.getTime() > System.currentTimeMillis()) {
                            Snackbar.make(view, R.string.string_start_date_cant_be_in_future, Snackbar.LENGTH_SHORT).show();
                        } else if (getArguments().containsKey("is_pregnancy_record") && date.getTime() > periodEndDate) {
                            Snackbar.make(view, R.string.string_start_date_cant_after_due_date, Snackbar.LENGTH_SHORT).show();
                        } else if (getArguments().containsKey("is_running_period") && allPeriodEntityList.size() > 0 && date.getTime() <= allPeriodEntityList.get(0).startDate && !runningPeriodEndDateChanged) {
                            if (allPeriodEntityList.get(0).isPregnant && existingPeriodDates.size() > 0 && date.getTime() > existingPeriodDates.get(0).getTime()) {
                                Snackbar.make(view, R.string.string_period_cant_overlap_pregnancy, Snackbar.LENGTH_SHORT).show();
                            } else if (existingPeriodDates.size() > 0 && date.getTime() < existingPeriodDates.get(0).getTime()) {
                                Snackbar.make(view, R.string.string_already_have_a_period, Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(view, R.string.string_period_cant_overlap_pregnancy, Snackbar.LENGTH_SHORT).show();
                            }
                        } else {
                            // Accepted start: paint the tapped day, restore the previously chosen
                            // start day to normal, then record the new start in the text and the
                            // static field.
                            setEndDate = false;
                            CgUtils.showLog(TAG, "Setting Start Date");
                            caldroidFragment.setTextColorForDate(R.color.caldroid_white, date);
                            caldroidFragment.setBackgroundDrawableForDate(blue, date);
                            if (periodStartDate != 0 && setStartDate) {
                                deselectLastDate(new Date(periodStartDate));
                            }
                            txtStartDateValue.setText(CgUtils.getDateString(date));
                            periodStartDate = date.getTime();
                            // With no end chosen yet, the end header is activated so the next tap
                            // sets the end; performClick also clears setStartDate.
                            if (periodEndDate == 0) {
                                layoutEndDate.performClick();
                            }
                            // Once both ends exist, the old range is restored first and then
                            // setBackgroundForSelectedDates repaints, possibly moving both ends
                            // and rewriting periodStartDate and periodEndDate.
                            if (periodStartDate != 0 && periodEndDate != 0) {
                                CgUtils.showLog(TAG, "Sending startDate: " + periodStartDate + " endDate: " + periodEndDate);
                                if (oldDatesForDeselection.size() > 1) {
                                    deselectLastSelectedDates(oldDatesForDeselection.get(0), oldDatesForDeselection.get(1));
                                }
                                setBackgroundForSelectedDates(periodStartDate, periodEndDate, true);
                            }
                        }
                    } else if (setEndDate) {
                        CgUtils.showLog(TAG, "Setting End Date");
                        // A due date before the pregnancy start is refused; for periods an end
                        // before the start is allowed and handled by
                        // setBackgroundForSelectedDates.
                        if (getArguments().containsKey("is_pregnancy_record") && date.getTime() < periodStartDate) {
                            Snackbar.make(view, R.string.string_due_cant_be_before_start_date, Snackbar.LENGTH_SHORT).show();
                        } else {
                            setStartDate = false;
                            // Mirrors the start branch: the old end day is restored to normal
                            // before the new one is painted and stored.
                            if (periodEndDate != 0 && setEndDate) {
                                deselectLastDate(new Date(periodEndDate));
                            }
                            caldroidFragment.setTextColorForDate(R.color.caldroid_white, date);
                            caldroidFragment.setBackgroundDrawableForDate(blue, date);
                            periodEndDate = date.getTime();
                            txtEndDateValue.setText(CgUtils.getDateString(date));
                            // If no start exists yet the start header is activated, so the next
                            // tap fills the start.
                            if (periodStartDate == 0) {
                                layoutStartDate.performClick();
                            }
                            if (periodStartDate != 0 && periodEndDate != 0) {
                                CgUtils.showLog(TAG, "Sending startDate: " + periodStartDate + " endDate: " + periodEndDate);
                                if (oldDatesForDeselection.size() > 1) {
                                    deselectLastSelectedDates(oldDatesForDeselection.get(0), oldDatesForDeselection.get(1));
                                }
                                setBackgroundForSelectedDates(periodStartDate, periodEndDate, false);
                            }
                        }
                    }

                }
                // Runs after both accepted and refused taps so Caldroid redraws the colors and
                // drawables set above.
                caldroidFragment.refreshView();
            }
        };
        caldroidFragment.setCaldroidListener(listener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null && getArguments().containsKey("is_pregnancy_record")) {
            AddEditPeriodActivity.mToolbar.setTitle(R.string.string_edit_pregnancy);
        } else if (id == 0) {
            AddEditPeriodActivity.mToolbar.setTitle(R.string.string_new_period);
        } else {
            AddEditPeriodActivity.mToolbar.setTitle(R.string.string_edit_period);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.medication_menu_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // shouldDelete is true only when other records exist (see onLoadFinished), so the
                // last remaining period cannot be deleted.
                if (shouldDelete) {
                    final Resources res = getActivity().getResources();
                    // A pregnancy whose due date is still ahead gets its own confirmation text;
                    // every other record uses the second dialog, titled for past pregnancy or
                    // period.
                    if (periodEntity.isPregnant && periodEntity.endDate > System.currentTimeMillis()) {
                        CgUtils.showLog(TAG, "Deleting pregnancy entity which is first and due date is yet to come");
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), ThemeUtils.getCurrentDialogTheme(getContext())));
                        builder.setMessage(R.string.string_preg_record_delete_msg)
                                .setCancelable(false)
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        // commit writes the preference synchronously, so
                                        // is_pregnant is already false when the activity finishes
                                        // and the next screen reads it.
                                        editor.putBoolean("is_pregnant", false);
                                        editor.commit();
                                        PeriodEntity.deletePeriodEntity(getActivity(), periodEntity);
                                        dialog.dismiss();
                                        getActivity().finish();
                                    }
                                });
                        builder.show();
                    } else {
                        CgUtils.showLog(TAG, "else part of condition for deleting first pregnancy record");
                        AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), ThemeUtils.getCurrentDialogTheme(getContext())));
                        if (periodEntity.isPregnant) {
                            deleteBuilder.setTitle(R.string.string_delete_past_preg_title);
                            deleteBuilder.setMessage(R.string.string_delete_past_preg_msg);
                        } else {
                            deleteBuilder.setTitle(res.getString(R.string.string_delete_period));
                            deleteBuilder.setMessage(res.getString(R.string.string_sure_to_delete_period));
                        }
                        deleteBuilder.setCancelable(false);
                        deleteBuilder.setNegativeButton(res.getString(R.string.string_no), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        });
                        deleteBuilder.setPositiveButton(res.getString(R.string.string_delete), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // The is_pregnant preference is cleared only when the record being
                                // deleted is a pregnancy.
                                if (periodEntity.isPregnant) {
                                    editor.putBoolean("is_pregnant", false);
                                    editor.commit();
                                }
                                PeriodEntity.deletePeriodEntity(getActivity(), periodEntity);
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        });
                        deleteBuilder.show();
                    }
                } else {
                    Snackbar.make(view, R.string.delete_last_period_warning, Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_save_medication:
                // Save is checked in this order: a start is required, then an end, then a
                // pregnancy must span more than one day.
                if (periodStartDate == 0) {
                    Snackbar.make(view, R.string.string_enter_start_date, Snackbar.LENGTH_SHORT).show();
                } else if (periodEndDate == 0) {
                    Snackbar.make(view, R.string.string_enter_end_date, Snackbar.LENGTH_SHORT).show();
                } else if (getArguments().containsKey("is_pregnancy_record") && periodStartDate == periodEndDate) {
                    Snackbar.make(view, R.string.string_preg_cannot_be_one_day, Snackbar.LENGTH_SHORT).show();
                } else {
                    CgUtils.showLog(TAG, "Now save the period Entity");
                    // periodEntity is null in add mode or when the given id found no record, so a
                    // new entity is built.
                    if (periodEntity == null) {
                        periodEntity = new PeriodEntity();
                    }

                    periodEntity.startDate = periodStartDate;

                    // A running period whose end the user never set is stored with endDate 0,
                    // which initializeControls reads back as running and shows as such.
                    if (getArguments().containsKey("is_running_period") && !runningPeriodEndDateChanged) {
                        periodEndDate = 0;
                    }
                    periodEntity.endDate = periodEndDate;
                    periodEntity.duration = periodDuration;

                    // The cycle is the day gap from this start to the start of a later record; the
                    // loop keeps the last match in list order. For a newest-first list holding
                    // later starts Apr 26 then Mar 29 and this start Mar 1, the loop ends on Mar
                    // 29, giving the gap from Mar 1 to Mar 29.
                    int periodCycle = 0;
                    List<PeriodEntity> periodEntityList = PeriodEntity.getAllPeriodEntities(getActivity());
                    for (PeriodEntity entity : periodEntityList) {
                        if (entity.startDate > periodStartDate) {
                            periodCycle = (int) CgUtils.getDifferenceBetweenDate(periodStartDate, entity.startDate);
                        }
                    }
                    // A cycle of 0 means no record starts later, so this record is the newest; the
                    // record at index 0 then gets its cycle set to the gap from its own start up
                    // to this start and is saved first.
                    if (periodCycle == 0) {
                        CgUtils.showLog(TAG, "Period is latest one. so we have to set cycle of previous latest period." +
                                " ie. period which will be second now");
                        PeriodEntity firstPeriodEntity = periodEntityList.get(0);
                        firstPeriodEntity.cycle = (int) CgUtils.getDifferenceBetweenDate(firstPeriodEntity.startDate, periodStartDate);
                        PeriodEntity.savePeriodEntity(getActivity(), firstPeriodEntity);
                    }

                    periodEntity.cycle = periodCycle;
                    // createdDate is set to now on every save, edits included.
                    periodEntity.createdDate = System.currentTimeMillis();
                    PeriodEntity.savePeriodEntity(getActivity(), periodEntity);
                    getActivity().finish();
                }
                break;
        }
        // Other items, and both handled ones after their break, go on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The first menu item is made visible only in edit mode; in add mode it keeps whatever
        // visibility the menu resource gives it.
        if (id != 0) {
            menu.getItem(0).setVisible(true);
        }
    }

    void initialSetup() {
        // The shared layout fragment_not_on_period has a last-period label that this screen does
        // not use, so it is hidden.
        TextView txtLastPeriod = (TextView) view.findViewById(R.id.txt_last_period);
        txtLastPeriod.setVisibility(View.GONE);
    }

    public void initializeControls() {
        // Must run after the view is inflated; it finds the views, builds the calendar, marks
        // today, sets the calendar limits and loads any record named in the arguments.
        txtStart = (TextView) view.findViewById(R.id.txt_start);
        txtEnd = (TextView) view.findViewById(R.id.txt_end);

        txtStartDateValue = (TextView) view.findViewById(R.id.txt_start_date);
        txtEndDateValue = (TextView) view.findViewById(R.id.txt_end_date);

        txtDuration = (TextView) view.findViewById(R.id.txt_duration);
        txtDurationValue = (TextView) view.findViewById(R.id.txt_duration_value);

        layoutStartDate = (LinearLayout) view.findViewById(R.id.layout_start_date);
        layoutEndDate = (LinearLayout) view.findViewById(R.id.layout_end_date);

        caldroidFragment = initializeCalendar();

        // Today at local midnight; other methods compare a day's milliseconds with this value to
        // keep today's text in the highlight color.
        todayCal = Calendar.getInstance(TimeZone.getDefault());
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);

        caldroidFragment.setTextColorForDate(R.color.color_selected_date_background, todayCal.getTime());
        caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.caldroid_white)), todayCal.getTime());

        // Month 0 is January, so the calendar cannot scroll before 1 January 2012.
        Calendar minDate = Calendar.getInstance(TimeZone.getDefault());
        minDate.set(2012, 0, 1, 0, 0, 0);
        caldroidFragment.setMinDate(minDate.getTime());

        // Two years past now, so future due dates for pregnancies can be reached.
        Calendar maxDate = Calendar.getInstance(TimeZone.getDefault());
        maxDate.add(Calendar.YEAR, 2);

        caldroidFragment.setMaxDate(maxDate.getTime());

        blue = new ColorDrawable(getResources().getColor(R.color.color_selected_date_background));
        backgroundForExistingPeriod = new ColorDrawable(getResources().getColor(R.color.colorPink));

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();

        periodStartDate = 0;
        periodEndDate = 0;

        if (getArguments() != null) {

            // A pregnancy edit needs all three arguments; with only selected_period_id the record
            // is edited as a period.
            if (getArguments().containsKey("selected_period_id") && getArguments().containsKey("is_pregnancy_record") && getArguments().containsKey("clicked_on")) {
                // Case where we have to edit pregnancy entity.

                id = getArguments().getInt("selected_period_id");

                CgUtils.showLog(TAG, "pregnancy entity id: " + id);
                periodEntity = PeriodEntity.getPeriodEntityById(getActivity(), id);
                txtStart.setText(R.string.string_start_date);
                txtEnd.setText(R.string.string_due_date);
                if (periodEntity != null) {
                    periodStartDate = periodEntity.startDate;
                    periodEndDate = periodEntity.endDate;

                    txtStartDateValue.setVisibility(View.VISIBLE);
                    txtEndDateValue.setVisibility(View.VISIBLE);

                    txtStartDateValue.setText(CgUtils.getDateString(new Date(periodStartDate)));
                    txtEndDateValue.setText(CgUtils.getDateString(new Date(periodEndDate)));

                    // Paints the stored range and remembers its ends, so the first new selection
                    // can restore those days before painting.
                    setSelectedBackgroundForRange(periodStartDate, periodEndDate);
                    if (oldDatesForDeselection.size() > 0) {
                        oldDatesForDeselection.clear();
                    }
                    oldDatesForDeselection.add(PeriodUtils.getDateInstanceForLong(periodStartDate));
                    oldDatesForDeselection.add(PeriodUtils.getDateInstanceForLong(periodEndDate));
                    CgUtils.showLog(TAG, "Pregnancy Start Date: " + periodStartDate);
                    CgUtils.showLog(TAG, "Pregnancy Start Date: " + PeriodUtils.periodLogStartDateFormat.format(PeriodUtils.getDateInstanceForLong(periodStartDate)));
                    CgUtils.showLog(TAG, "Pregnancy Due Date: " + PeriodUtils.periodLogStartDateFormat.format(PeriodUtils.getDateInstanceForLong(periodEndDate)));
                }

            } else
                // case where we have to edit period
                if (getArguments().containsKey("selected_period_id")) {

                    id = getArguments().getInt("selected_period_id");

                    CgUtils.showLog(TAG, "id: " + id);

                    periodEntity = PeriodEntity.getPeriodEntityById(getActivity(), id);

                    if (periodEntity != null) {
                        CgUtils.showLog(TAG, "PeriodEndDate:" + periodEntity.endDate);
                        periodStartDate = periodEntity.startDate;
                        periodEndDate = periodEntity.endDate;
                        periodDuration = periodEntity.duration;

                        txtStartDateValue.setVisibility(View.VISIBLE);
                        txtEndDateValue.setVisibility(View.VISIBLE);

                        txtStartDateValue.setText(CgUtils.getDateString(new Date(periodStartDate)));
                        // A stored endDate of 0 marks a running period: the end text shows running
                        // and the end is taken as now, so the painted range and duration reach
                        // today.
                        if (periodEndDate == 0) {
                            txtEndDateValue.setText(R.string.string_running);
                            periodEndDate = System.currentTimeMillis();
                        } else {
                            txtEndDateValue.setText(CgUtils.getDateString(new Date(periodEndDate)));
                        }

                        setSelectedBackgroundForRange(periodStartDate, periodEndDate);

                        // Duration is recomputed from the dates instead of taken from the stored
                        // value, and is not shown for a running period.
                        periodDuration = (int) CgUtils.getDifferenceBetweenDate(periodStartDate, periodEndDate, false);
                        if (!getArguments().containsKey("is_running_period")) {
                            setDurationValue(periodDuration);
                        }
                        if (oldDatesForDeselection.size() > 0) {
                            oldDatesForDeselection.clear();
                        }
                        oldDatesForDeselection.add(PeriodUtils.getDateInstanceForLong(periodStartDate));
                        oldDatesForDeselection.add(PeriodUtils.getDateInstanceForLong(periodEndDate));

                    } else {
                        // An id that found no record leaves an empty selection, although id stays
                        // nonzero and edit-mode behaviour still follows it.
                        periodStartDate = 0;
                        periodEndDate = 0;
                        if (oldDatesForDeselection.size() > 0) {
                            oldDatesForDeselection.clear();
                        }
                    }
                }

            // Applies the colors set above to the calendar.
            caldroidFragment.refreshView();

        } else {
            periodStartDate = 0;
            periodEndDate = 0;
        }

    }

    private CaldroidFragment initializeCalendar() {
        // Caldroid reads these keys from its arguments: swiping between months, a fixed six-week
        // grid, square day cells and the app calendar theme.
        CaldroidFragment fragment = new CaldroidFragment();
        Bundle args = new Bundle();
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", true);
        args.putBoolean("squareTextViewCell", true);
        args.putInt("themeResource", R.style.PTrackerCalendarBaseTheme);
        fragment.setArguments(args);
        return fragment;
    }

    public void deselectLastDate(Date previousDate) {
        // Restores one day to a white fill. Today keeps the highlight text color and other days
        // get the normal date color; the exact millisecond comparison matches only a Date at local
        // midnight.
        if (todayCal.getTime().getTime() != previousDate.getTime()) {
            caldroidFragment.setTextColorForDate(R.color.color_date, previousDate);
            caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.caldroid_white)), previousDate);
        } else {
            caldroidFragment.setTextColorForDate(R.color.color_selected_date_background, previousDate);
            caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.caldroid_white)), previousDate);
        }
    }

    public void setDurationValue(int duration) {

        // Only periods show a duration. For 1 the text is " 1 day", for 5 it is " 5 days"; a value
        // of 0 or less leaves the previous text but still makes the view visible.
        if (getArguments() != null && !getArguments().containsKey("is_pregnancy_record")) {
            txtDuration.setVisibility(View.VISIBLE);

            if (duration == 1) {
                txtDurationValue.setText(" " + duration + " " + getActivity().getResources().getString(R.string.string_day));
            } else if (duration > 1) {
                txtDurationValue.setText(" " + duration + " " + getActivity().getResources().getString(R.string.string_days));
            }
            txtDurationValue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the active header; setBackgroundBlack marks the inactive one.
     */
    public void setBackgroundBlue(LinearLayout layout) {
        layout.setBackgroundColor(getActivity().getResources().getColor(R.color.color_layout_blue_bg));
    }

    public void setBackgroundBlack(LinearLayout layout) {
        layout.setBackgroundColor(getActivity().getResources().getColor(R.color.color_black));
    }

    /**
     * Makes the tapped header active and sets which end the next calendar tap fills.
     */
    View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_start_date:
                    CgUtils.showLog(TAG, "Layout Start Date Clicked");
                    setBackgroundBlue(layoutStartDate);
                    setBackgroundBlack(layoutEndDate);
                    if (txtStartDateValue.getVisibility() == View.INVISIBLE) {
                        txtStartDateValue.setVisibility(View.VISIBLE);
                    }
                    // In add mode with no end chosen, the end value stays hidden until one is
                    // picked.
                    if (periodEndDate == 0 && id == 0) {
                        txtEndDateValue.setVisibility(View.INVISIBLE);
                    }
                    setStartDate = true;
                    setEndDate = false;
                    // Only pregnancy records move the calendar to the chosen end; isAdded avoids
                    // calling Caldroid before the transaction in onCreateView has been carried
                    // out.
                    if (caldroidFragment.isAdded() && getArguments() != null && getArguments().containsKey("is_pregnancy_record")) {
                        caldroidFragment.moveToDate(new Date(periodStartDate));
                    }
                    break;
                case R.id.layout_end_date:
                    CgUtils.showLog(TAG, "Layout End Date Clicked");
                    setBackgroundBlue(layoutEndDate);
                    setBackgroundBlack(layoutStartDate);
                    if (txtEndDateValue.getVisibility() == View.INVISIBLE) {
                        txtEndDateValue.setVisibility(View.VISIBLE);
                    }
                    // With no start chosen yet, the start value stays hidden while the end is
                    // being picked.
                    if (periodStartDate == 0) {
                        txtStartDateValue.setVisibility(View.INVISIBLE);
                    }
                    setEndDate = true;
                    setStartDate = false;
                    if (caldroidFragment.isAdded() && getArguments() != null && getArguments().containsKey("is_pregnancy_record")) {
                        caldroidFragment.moveToDate(new Date(periodEndDate));
                    }
                    break;
            }
        }
    };

    /**
     * Settles a range once both ends exist, with isSettingStartDate telling which end the user
     * just picked. A one-day range is painted as is. If the ends cross, the other end is rebuilt
     * from the default length given by PeriodUtils.getPeriodDuration; if the range overlaps other
     * records it is clipped away from them. It then repaints, recomputes duration and rewrites the
     * static ends and both texts.
     */
    public void setBackgroundForSelectedDates(long startDate, long endDate, boolean isSettingStartDate) {

        if (isSettingStartDate) { // if startDate is being set.
            // Same day for start and end: a one-day range, shown as 1 day unless this is a running
            // period whose end is still unset.
            if (startDate == endDate) {
                if (oldDateArrayList.size() > 0) {
                    for (int i = 0; i < oldDateArrayList.size(); i++) {
                        deselectLastDate(oldDateArrayList.get(i));
                    }
                }
                caldroidFragment.setBackgroundDrawableForDate(blue, new Date(startDate));
                caldroidFragment.setTextColorForDate(R.color.caldroid_white, new Date(startDate));
                if (getArguments().containsKey("is_running_period")) {
                    if (runningPeriodEndDateChanged) {
                        setDurationValue(1);
                    }
                } else {
                    setDurationValue(1);
                }
            } else if (startDate > endDate) {
                CgUtils.showLog(TAG, "startdate > enddate && setting startDate");
                Calendar newStartDate = Calendar.getInstance(TimeZone.getDefault());
                Calendar newEndDate = Calendar.getInstance(TimeZone.getDefault());

                newStartDate.set(Calendar.MINUTE, 0);
                newStartDate.set(Calendar.SECOND, 0);
                newStartDate.set(Calendar.MILLISECOND, 0);

                newEndDate.set(Calendar.MINUTE, 0);
                newEndDate.set(Calendar.SECOND, 0);
                newEndDate.set(Calendar.MILLISECOND, 0);

                newStartDate.setTimeInMillis(startDate);
                newEndDate.setTimeInMillis(startDate);

                newEndDate.add(Calendar.DAY_OF_YEAR, PeriodUtils.getPeriodDuration(getActivity()) - 1);
                endDate = newEndDate.getTimeInMillis();
                boolean isOverlapping = getIsOverlapping(newStartDate.getTimeInMillis(), newEndDate.getTimeInMillis());

                // On overlap the end is pulled to two days before the first overlapping record's
                // start, or one day before a pregnancy's start. A period starting on the 23rd
                // gives an end on the 21st, leaving the 22nd free; a pregnancy starting on the
                // 23rd gives the 22nd.
                if (isOverlapping) {
                    List<PeriodEntity> existingPeriodWithinSelection = getPeriodsWithinSelection(allPeriodEntityList, startDate, endDate);
                    CgUtils.showLog(TAG, "periods inside range while setting startDate: " + existingPeriodWithinSelection.size());
                    if (existingPeriodWithinSelection.size() > 0) {
                        CgUtils.showLog(TAG, "setting new endDate in startdate>enddate case: " + existingPeriodWithinSelection.size());
                        if (existingPeriodWithinSelection.get(0).isPregnant) {
                            endDate = existingPeriodWithinSelection.get(0).startDate - 86400000L;
                        } else {
                            endDate = existingPeriodWithinSelection.get(0).startDate - 172800000L;
                        }
                    }
                    // Restores the earlier start day shown at index 0 of the remembered range.
                    deselectLastDate(oldDatesForDeselection.get(0));
                } else {
                    // No overlap: the end may not pass today, and if it falls just before or after
                    // another period it moves back a day. An end on the 24th beside a period
                    // starting on the 25th becomes the 23rd.
                    endDate = newEndDate.getTimeInMillis();
                    if (endDate > System.currentTimeMillis()) {
                        endDate = todayCal.getTimeInMillis();
                    }
                    boolean isEndDateAdjacent = getIsStartDateAdjacent(endDate);
                    if (isEndDateAdjacent) {
                        endDate -= 86400000L;
                    }
                }
                // Remembers the new ends so the next selection can restore exactly this range.
                oldDatesForDeselection.clear();
                oldDatesForDeselection.add(PeriodUtils.getDateInstanceForLong(startDate));
                oldDatesForDeselection.add(PeriodUtils.getDateInstanceForLong(endDate));
                setSelectedBackgroundForRange(startDate, endDate);
                periodDuration = (int) CgUtils.getDifferenceBetweenDate(startDate, endDate, false);
                if (getArguments().containsKey("is_running_period")) {
                    if (runningPeriodEndDateChanged) {
                        setDurationValue(periodDuration);
                    }
                } else {
                    setDurationValue(periodDuration);
                }
                periodStartDate = startDate;
                periodEndDate = endDate;
                txtStartDateValue.setText(CgUtils.getDateString(PeriodUtils.getDateInstanceForLong(periodStartDate)));
                txtEndDateValue.setText(CgUtils.getDateString(PeriodUtils.getDateInstanceForLong(periodEndDate)));

            } else { // startDate < endDate and we are setting startDate
                // Start moved earlier but still before the end: the range is kept as chosen unless
                // it overlaps another record.
                CgUtils.showLog(TAG, "startdate < enddate and setting startDate");
                Calendar startDateCalendar = Calendar.getInstance(TimeZone.getDefault());
                Calendar endDateCalendar = Calendar.getInstance(TimeZone.getDefault());

                startDateCalendar.set(Calendar.MINUTE, 0);
                startDateCalendar.set(Calendar.SECOND, 0);
                startDateCalendar.set(Calendar.MILLISECOND, 0);

                endDateCalendar.set(Calendar.MINUTE, 0);
                endDateCalendar.set(Calendar.SECOND, 0);
                endDateCalendar.set(Calendar.MILLISECOND, 0);

                startDateCalendar.setTimeInMillis(startDate);
                endDateCalendar.setTimeInMillis(endDate);

                boolean isOverlapping = getIsOverlapping(startDate, endDate);
                if (isOverlapping) {
                    long newStartDate = startDate;
                    // With length 5 this is start plus 4 × 86400000 ms, four days later, so the
                    // rebuilt range covers five days; it is then cut to two days before the first
                    // record inside that window.
                    long newEndDate = startDate + ((PeriodUtils.getPeriodDuration(getActivity()) - 1) * 86400000L);
                    List<PeriodEntity> existingPeriodWithinSelection = getPeriodsWithinSelection(allPeriodEntityList, newStartDate, newEndDate);
                    CgUtils.showLog(TAG, "periods inside range while setting startDate: " + existingPeriodWithinSelection.size());
                    if (existingPeriodWithinSelection.size() > 0) {
                        CgUtils.showLog(TAG, "setting new endDate in startdate<enddate case");
                        endDate = existingPeriodWithinSelection.get(0).startDate - 172800000L;
                    } else {
                        endDate = newEndDate;
                    }
                    deselectLastDate(oldDatesForDeselection.get(0));
                }

                oldDatesForDeselection.clear();
                oldDatesForDeselection.add(PeriodUtils.getDateInstanceForLong(startDate));
                oldDatesForDeselection.add(PeriodUtils.getDateInstanceForLong(endDate));
                setSelectedBackgroundForRange(startDate, endDate);

                periodDuration = (int) CgUtils.getDifferenceBetweenDate(startDate, endDate, false);
                if (getArguments().containsKey("is_running_period")) {
                    if (runningPeriodEndDateChanged) {
                        setDurationValue(periodDuration);
                    }
                } else {
                    setDurationValue(periodDuration);
                }
                periodStartDate = startDate;
                periodEndDate = endDate;
                txtStartDateValue.setText(CgUtils.getDateString(PeriodUtils.getDateInstanceForLong(periodStartDate)));

                // A running period keeps showing running as its end until the user picks a real
                // end.
                if (getArguments().containsKey("is_running_period") && !runningPeriodEndDateChanged) {
                    txtEndDateValue.setText(R.string.string_running);
                } else {
                    txtEndDateValue.setText(CgUtils.getDateString(PeriodUtils.getDateInstanceForLong(periodEndDate)));
                }
            }
        } else  // setting endDate
        {
            // Any end the user picks counts as a real end for a running period, so save keeps it
            // instead of writing 0.
            if (getArguments().containsKey("is_running_period")) {
                runningPeriodEndDateChanged = true;
            }
            if (startDate == endDate) {
                if (oldDateArrayList.size() > 0) {
                    for (int i = 0; i < oldDateArrayList.size(); i++) {
                        deselectLastDate(oldDateArrayList.get(i));
                    }
                }
                caldroidFragment.setBackgroundDrawableForDate(blue, new Date(startDate));
                caldroidFragment.setTextColorForDate(R.color.caldroid_white, new Date(startDate));
                setDurationValue(1);
            } else if (startDate > endDate) {
                CgUtils.showLog(TAG, "startDate > endDate && setting end date");
                Calendar startDateCalendar = Calendar.getInstance(TimeZone.getDefault());
                Calendar endDateCalendar = Calendar.getInstance(TimeZone.getDefault());

                startDateCalendar.set(Calendar.MINUTE, 0);
                startDateCalendar.set(Calendar.SECOND, 0);
                startDateCalendar.set(Calendar.MILLISECOND, 0);

                endDateCalendar.set(Calendar.MINUTE, 0);
                endDateCalendar.set(Calendar.SECOND, 0);
                endDateCalendar.set(Calendar.MILLISECOND, 0);

                endDateCalendar.setTimeInMillis(endDate);
                startDateCalendar.setTimeInMillis(endDate);

                startDateCalendar.add(Calendar.DAY_OF_YEAR, -(PeriodUtils.getPeriodDuration(getActivity()) - 1));
                boolean isOverLapping = getIsOverlapping(startDateCalendar.getTimeInMillis(), endDateCalendar.getTimeInMillis());

                if (isOverLapping) {
                    List<PeriodEntity> existingPeriodWithinSelection = getPeriodsWithinSelection(allPeriodEntityList, startDateCalendar.getTimeInMillis(), endDateCalendar.getTimeInMillis());
                    CgUtils.showLog(TAG, "periods inside range while setting endDate: " + existingPeriodWithinSelection.size());
                    if (existingPeriodWithinSelection.size() > 0) {
                        deselectLastDate(new Date(startDate));
                        // With the last overlapping record ending on the 10th, the start becomes
                        // the 12th, keeping the 11th free.
                        startDate = existingPeriodWithinSelection.get(existingPeriodWithinSelection.size() - 1).endDate + 172800000L;
                    }
                } else {
                    deselectLastDate(new Date(startDate));
                    startDate = startDateCalendar.getTimeInMillis();
                    boolean isStartDateAdjacent = getIsStartDateAdjacent(startDate);
                    if (isStartDateAdjacent) {
                        startDate += 86400000L;
                    }
                }
                oldDatesForDeselection.clear();
                oldDatesForDeselection.add(PeriodUtils.getDateInstanceForLong(startDate));
                oldDatesForDeselection.add(PeriodUtils.getDateInstanceForLong(endDate));
                setSelectedBackgroundForRange(startDate, endDate);
                periodDuration = (int) CgUtils.getDifferenceBetweenDate(startDate, endDate, false);
                setDurationValue(periodDuration);
                periodStartDate = startDate;
                periodEndDate = endDate;
                txtStartDateValue.setText(CgUtils.getDateString(PeriodUtils.getDateInstanceForLong(periodStartDate)));
                txtEndDateValue.setText(CgUtils.getDateString(PeriodUtils.getDateInstanceForLong(periodEndDate)));
            } else {
                // End moved but still after the start: the range stays unless it overlaps; then
                // the start is rebuilt from the end and the default length, and moved past the
                // last overlapping record.
                CgUtils.showLog(TAG, "startdate < enddate and setting end date");
                Calendar startDateCalendar = Calendar.getInstance(TimeZone.getDefault());
                Calendar endDateCalendar = Calendar.getInstance(TimeZone.getDefault());

                startDateCalendar.set(Calendar.MINUTE, 0);
                startDateCalendar.set(Calendar.SECOND, 0);
                startDateCalendar.set(Calendar.MILLISECOND, 0);

                endDateCalendar.set(Calendar.MINUTE, 0);
                endDateCalendar.set(Calendar.SECOND, 0);
                endDateCalendar.set(Calendar.MILLISECOND, 0);

                startDateCalendar.setTimeInMillis(startDate);
                endDateCalendar.setTimeInMillis(endDate);

                boolean isOverlapping = getIsOverlapping(startDate, endDate);

                if (isOverlapping) {

                    long newEndDate = endDate;
                    long newStartDate = endDate - ((PeriodUtils.getPeriodDuration(getActivity()) - 1) * 86400000L);
                    List<PeriodEntity> existingPeriodWithinSelection = getPeriodsWithinSelection(allPeriodEntityList, newStartDate, newEndDate);
                    CgUtils.showLog(TAG, "periods inside range while setting endDate: " + existingPeriodWithinSelection.size());
                    if (existingPeriodWithinSelection.size() > 0) {
                        deselectLastDate(new Date(startDate));
                        // The start goes one day after a pregnancy's end, or two days after a
                        // period's end: a period ending on the 10th gives a start on the 12th.
                        if (existingPeriodWithinSelection.get(existingPeriodWithinSelection.size() - 1).isPregnant) {
                            startDate = existingPeriodWithinSelection.get(existingPeriodWithinSelection.size() - 1).endDate + 86400000L;
                        } else {
                            startDate = existingPeriodWithinSelection.get(existingPeriodWithinSelection.size() - 1).endDate + 172800000L;
                        }
                    } else {
                        deselectLastDate(new Date(startDate));
                        startDate = newStartDate;
                    }
                }
                oldDatesForDeselection.clear();
                oldDatesForDeselection.add(PeriodUtils.getDateInstanceForLong(startDate));
                oldDatesForDeselection.add(PeriodUtils.getDateInstanceForLong(endDate));
                setSelectedBackgroundForRange(startDate, endDate);

                periodDuration = (int) CgUtils.getDifferenceBetweenDate(startDate, endDate, false);
                setDurationValue(periodDuration);
                periodStartDate = startDate;
                periodEndDate = endDate;
                txtStartDateValue.setText(CgUtils.getDateString(PeriodUtils.getDateInstanceForLong(periodStartDate)));
                txtEndDateValue.setText(CgUtils.getDateString(PeriodUtils.getDateInstanceForLong(periodEndDate)));
            }
        }
    }

    /**
     * Builds a temporary entity for the range, expands it into days with PeriodUtils and reports
     * whether any day is also in existingPeriodDates or pregnancyDates, so both lists must already
     * be filled by onLoadFinished.
     */
    boolean getIsOverlapping(long startDate, long endDate) {
        PeriodEntity periodEntity = new PeriodEntity();
        periodEntity.startDate = startDate;
        periodEntity.endDate = endDate;

        List<Date> datesInSelectedPeriod = PeriodUtils.getDatesInPeriodEntityList(Arrays.asList(periodEntity));
        return !Collections.disjoint(datesInSelectedPeriod, existingPeriodDates) || !Collections.disjoint(datesInSelectedPeriod, pregnancyDates);
    }

    /**
     * Used for starts and ends alike: true when the given day is exactly one day before the start
     * or one day after the end of any non-pregnancy record. For a period on the 10th to the 14th,
     * the 9th and the 15th both return true.
     */
    boolean getIsStartDateAdjacent(long startDate) {
        boolean isDateAdjacent = false;
        for (PeriodEntity periodEntity : allPeriodEntityList) {
            if (!periodEntity.isPregnant) {
                if (periodEntity.startDate - 86400000L == startDate || periodEntity.endDate + 86400000L == startDate) {
                    isDateAdjacent = true;
                }
            }
        }
        return isDateAdjacent;
    }

    /**
     * Returns, in the order of the given list, every record that shares at least one day with the
     * range; each record is expanded into its days to compare.
     */
    List<PeriodEntity> getPeriodsWithinSelection(List<PeriodEntity> allPeriodEntityList, long startDate, long endDate) {
        List<PeriodEntity> existingPeriodWithinSelection = new ArrayList<>();
        PeriodEntity periodEntity = new PeriodEntity();
        periodEntity.startDate = startDate;
        periodEntity.endDate = endDate;

        List<Date> datesInSelectedPeriod = PeriodUtils.getDatesInPeriodEntityList(Arrays.asList(periodEntity));

        for (PeriodEntity entity : allPeriodEntityList) {
            List<Date> datesInPeriod = PeriodUtils.getDatesInPeriodEntityList(Arrays.asList(entity));
            if (!Collections.disjoint(datesInSelectedPeriod, datesInPeriod)) {
                existingPeriodWithinSelection.add(entity);
            }
        }
        return existingPeriodWithinSelection;
    }

    void deselectLastSelectedDates(Date startDate, Date endDate) {
        Calendar startDateCal = Calendar.getInstance(TimeZone.getDefault());
        Calendar endDateCal = Calendar.getInstance(TimeZone.getDefault());
        startDateCal.setTime(startDate);
        endDateCal.setTime(endDate);

        // Walks the range one day at a time, both ends included, putting back the predicted-period
        // drawable or a white fill, with today's text kept in the highlight color.
        while (startDateCal.getTimeInMillis() <= endDateCal.getTimeInMillis()) {
            if (predictedPeriodDates.contains(startDateCal.getTime())) {
                caldroidFragment.setBackgroundDrawableForDate(getActivity().getResources().getDrawable(R.drawable.calendar_period_predicted), startDateCal.getTime());
            } else {
                caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.caldroid_white)), startDateCal.getTime());
            }

            if (startDateCal.getTimeInMillis() == todayCal.getTimeInMillis()) {
                caldroidFragment.setTextColorForDate(R.color.color_selected_date_background, startDateCal.getTime());
            } else {
                caldroidFragment.setTextColorForDate(R.color.caldroid_gray, startDateCal.getTime());
            }
            startDateCal.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    void setSelectedBackgroundForRange(long startDate, long endDate) {
        CgUtils.showLog(TAG, "Inside setSelectedBackground for range");
        CgUtils.showLog(TAG, "from range: startDate: " + startDate);
        CgUtils.showLog(TAG, "from range: endDate: " + endDate);
        Calendar startDateCal = Calendar.getInstance(TimeZone.getDefault());
        Calendar endDateCal = Calendar.getInstance(TimeZone.getDefault());

        startDateCal.setTimeInMillis(startDate);
        endDateCal.setTimeInMillis(endDate);

        // Paints each day from start to end inclusive; a range from the 20th to the 22nd paints
        // three days. Stepping by DAY_OF_YEAR keeps the time of day across daylight-saving
        // changes.
        while (startDateCal.getTimeInMillis() <= endDateCal.getTimeInMillis()) {
            caldroidFragment.setBackgroundDrawableForDate(blue, startDateCal.getTime());
            caldroidFragment.setTextColorForDate(R.color.caldroid_white, startDateCal.getTime());
            startDateCal.add(Calendar.DAY_OF_YEAR, 1);
        }

    }

    @Override
    public Loader<List<PeriodEntity>> onCreateLoader(int id, Bundle args) {
        // The loaded list comes back to onLoadFinished.
        return new PeriodEntityLoader(getActivity(), true);
    }

    @Override
    public void onLoadFinished(Loader<List<PeriodEntity>> loader, List<PeriodEntity> data) {

        // Delete is offered only with more than one record, and then when the edited record is a
        // pregnancy or at least two non-pregnancy records exist. One period plus one pregnancy,
        // while editing the period, counts one non-pregnancy record, so delete stays off.
        if (data != null && data.size() > 1) { // there is more than one period/pregnancy Record. Show delete.
            if (this.periodEntity != null && this.periodEntity.isPregnant) {
                shouldDelete = true;
            } else {
                int nonPregnancyPeriodCount = 0;
                for (PeriodEntity periodEntity : data) {
                    if (!periodEntity.isPregnant) {
                        nonPregnancyPeriodCount++;
                    }
                }
                if (nonPregnancyPeriodCount > 1) {
                    shouldDelete = true;
                }
            }
        }

        allPeriodEntityList = data;
        // When editing a pregnancy every record's days count as taken; for periods pregnancies are
        // left out here and checked through pregnancyDates.
        if (getArguments().containsKey("is_pregnancy_record")) {
            existingPeriodDates = PeriodUtils.getDatesInPeriodEntityList(data);
        } else {
            existingPeriodDates = PeriodUtils.getDatesInPeriodEntityListExcludingPregnancy(data);
        }
        predictedPeriodDates = PeriodUtils.getDatesInPeriodEntityList(PeriodUtils.getPredictedPeriodEntityList(getActivity(), allPeriodEntityList));
        pregnancyDates = PeriodUtils.getPregnancyDatesInPeriodEntityList(data);
        CgUtils.showLog(TAG, "Existing period Dates are: " + existingPeriodDates.size());
        // Add mode: every other record is painted pink and every pregnancy with its drawable, so
        // the user sees which days are taken.
        if (existingPeriodDates != null && id == 0) {
            CgUtils.showLog(TAG, "Setting color for existing period in add period case");
            for (Date date : existingPeriodDates) {
                caldroidFragment.setBackgroundDrawableForDate(backgroundForExistingPeriod, date);
                if (date.getTime() == todayCal.getTimeInMillis()) {
                    caldroidFragment.setTextColorForDate(R.color.color_selected_date_background, date);
                } else {
                    caldroidFragment.setTextColorForDate(R.color.caldroid_white, date);
                }
            }
            if (pregnancyDates != null) {
                for (Date date : pregnancyDates) {
                    caldroidFragment.setBackgroundDrawableForDate(getActivity().getResources().getDrawable(R.drawable.calendar_pregnancy), date);
                    if (date.getTime() == todayCal.getTimeInMillis()) {
                        caldroidFragment.setTextColorForDate(R.color.color_selected_date_background, date);
                    } else {
                        caldroidFragment.setTextColorForDate(R.color.caldroid_white, date);
                    }
                }
            }
        } else if (existingPeriodDates != null) {
            CgUtils.showLog(TAG, "Setting color for existing period in edit period case");

            // Removes the edited record from the shared list, when the list holds it, so later
            // overlap and adjacency checks do not treat it as another record.
            allPeriodEntityList.remove(periodEntity);
            List<PeriodEntity> currentPeriodEntity = new ArrayList<>();
            currentPeriodEntity.add(periodEntity);
            List<Date> currentPeriodDates = PeriodUtils.getDatesInPeriodEntityList(currentPeriodEntity);
            // Scrolls to the start or to the end of the edited record, matching the header that
            // was opened; a missing clicked_on reads as 0 and scrolls to the start.
            if (getArguments().getInt("clicked_on") == 0) {
                caldroidFragment.moveToDate(currentPeriodDates.get(0));
            } else if (getArguments().getInt("clicked_on") == 1) {
                caldroidFragment.moveToDate(currentPeriodDates.get(currentPeriodDates.size() - 1));
            } else {
                caldroidFragment.moveToDate(currentPeriodDates.get(0));
            }

            // A pregnancy being edited must not block its own days, so they leave pregnancyDates.
            if (getArguments().containsKey("is_pregnancy_record") && pregnancyDates != null) {
                List<Date> currentPregRecordDate = PeriodUtils.getDatesInPeriodEntityList(Arrays.asList(periodEntity));
                for (Date date : currentPregRecordDate) {
                    if (pregnancyDates.contains(date)) {
                        CgUtils.showLog(TAG, "Removing pregnancy date: " + date);
                        pregnancyDates.remove(date);
                    }
                }
            }

            // The edited record's own days leave existingPeriodDates, so taps inside the current
            // record are accepted.
            for (Date date : currentPeriodDates) {
                if (existingPeriodDates.contains(date)) {
                    CgUtils.showLog(TAG, "removing current entity in edit case");
                    existingPeriodDates.remove(date);
                    CgUtils.showLog(TAG, "Size of existingPeriodDates after removing entity: " + existingPeriodDates.size());
                }
            }

            // Predicted days are painted first, then existing periods, then pregnancies, so on a
            // shared day the later loop's drawable wins.
            for (Date date : predictedPeriodDates) {
                caldroidFragment.setBackgroundDrawableForDate(getActivity().getResources().getDrawable(R.drawable.calendar_period_predicted), date);
                if (date.getTime() == todayCal.getTimeInMillis()) {
                    caldroidFragment.setTextColorForDate(R.color.color_selected_date_background, date);
                } else {
                    caldroidFragment.setTextColorForDate(R.color.caldroid_gray, date);
                }
            }

            for (Date date : existingPeriodDates) {
                caldroidFragment.setBackgroundDrawableForDate(backgroundForExistingPeriod, date);
                if (date.getTime() == todayCal.getTimeInMillis()) {
                    caldroidFragment.setTextColorForDate(R.color.color_selected_date_background, date);
                } else {
                    caldroidFragment.setTextColorForDate(R.color.caldroid_white, date);
                }
            }

            if (pregnancyDates != null) {
                for (Date date : pregnancyDates) {
                    caldroidFragment.setBackgroundDrawableForDate(getActivity().getResources().getDrawable(R.drawable.calendar_pregnancy), date);
                    if (date.getTime() == todayCal.getTimeInMillis()) {
                        caldroidFragment.setTextColorForDate(R.color.color_selected_date_background, date);
                    } else {
                        caldroidFragment.setTextColorForDate(R.color.caldroid_white, date);
                    }
                }
            }
        }
        // Applies all drawable and color changes made by this callback.
        caldroidFragment.refreshView();
    }

    @Override
    public void onLoaderReset(Loader<List<PeriodEntity>> loader) {

    }

    void setFonts() {
        // Needs the views found by initializeControls, so it runs after it in onCreateView.
        txtStart.setTypeface(FontUtils.selectedTypeFace);
        txtEnd.setTypeface(FontUtils.selectedTypeFace);
        txtStartDateValue.setTypeface(FontUtils.selectedTypeFace);
        txtEndDateValue.setTypeface(FontUtils.selectedTypeFace);
        txtDuration.setTypeface(FontUtils.selectedTypeFace);
        txtDurationValue.setTypeface(FontUtils.selectedTypeFace);
    }
}
