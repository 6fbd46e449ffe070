/*
 * Shows the header panel while pregnancy mode is on. onCreateView inflates the layout and
 * InitializeControls binds the views and preferences. If setPregnancyEntity was called before the
 * view was built, the entity's endDate is compared with today's midnight, and the panel shows
 * either a countdown to the birth or the due-date message. The visible layout decides the click
 * handler on the main layout: the countdown asks for confirmation, then clears "is_pregnant" and
 * either deletes the entity or ends it yesterday, while the due-date panel ends it and opens
 * AddEditPeriodFromHeaderActivity. mInstance exposes the fragment statically between onStart and
 * onStop.
 */
package com.cg.android.ptracker.home.top.footerFragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.center.AddEditPeriodFromHeaderActivity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.cg.android.ptracker.utils.ThemeUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class FragmentDuringPregnancy extends Fragment {
    private final static String TAG = FragmentDuringPregnancy.class.getSimpleName();
    /**
     * Set in onStart and cleared in onStop, so getInstance returns null whenever this fragment is
     * not started.
     */
    public static FragmentDuringPregnancy mInstance = null;
    TextView txtBabyBirthDayValue,
            txtBabyBirthDayLabel,
            txtDueDateValue,
            txtCongratulations,
            txtTapToStartTracking,
            txtExpectedEnd;
    LinearLayout layoutMain,
            layoutDuringPregnancy,
            layoutDueDate,
            layoutOnDueDate;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    View view;
    /**
     * Must be set through setPregnancyEntity before onCreateView runs; when it is null the layout
     * is returned with no text filled in and no click handler.
     */
    PeriodEntity pregnancyEntity;

    /**
     * Decided each time the dialog is built and read later by the Yes handler; it is true only
     * when the entity was created on the same calendar day as todayCal.
     */
    boolean shouldDeletePregnancy;

    public static FragmentDuringPregnancy getInstance() {
        return mInstance;
    }

    @Override
    public void onStart() {
        super.onStart();
        mInstance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.top_header_during_pregnancy, container, false);
        InitializeControls();


        if (pregnancyEntity != null) {
            // Truncated to local midnight so the comparison and day count work in whole days. The
            // click handlers capture it, so it keeps the day the view was created, not the day of
            // the tap.
            final Calendar todayCal = Calendar.getInstance(TimeZone.getDefault());
            todayCal.set(Calendar.HOUR_OF_DAY, 0);
            todayCal.set(Calendar.MINUTE, 0);
            todayCal.set(Calendar.SECOND, 0);
            todayCal.set(Calendar.MILLISECOND, 0);
            // An endDate at or before midnight today means the due date has come: an endDate of
            // midnight today shows the due-date panel, and one at tomorrow's midnight shows the
            // countdown.
            if(pregnancyEntity.endDate <= todayCal.getTimeInMillis()) {
                //user is on due date
                layoutOnDueDate.setVisibility(View.VISIBLE);
                layoutDuringPregnancy.setVisibility(View.GONE);
                layoutDueDate.setVisibility(View.GONE);
            } else {
                layoutDuringPregnancy.setVisibility(View.VISIBLE);
                layoutOnDueDate.setVisibility(View.GONE);
                // CgUtils counts the days from today's midnight to endDate. The text is then
                // parsed back to choose the singular or plural label.
                txtBabyBirthDayValue.setText(String.valueOf(CgUtils.getDifferenceBetweenDate(todayCal.getTimeInMillis(), pregnancyEntity.endDate)));
                // Only a count of exactly 1 takes the singular label; every other count, 0
                // included, takes the plural.
                if (Integer.parseInt(txtBabyBirthDayValue.getText().toString()) == 1) {
                    txtBabyBirthDayLabel.setText(R.string.string_day_till_baby_birth);
                } else {
                    txtBabyBirthDayLabel.setText(R.string.string_due_days);
                }
                txtDueDateValue.setText(PeriodUtils.headerExpectedEndDateFormatWithComma.format(PeriodUtils.getDateInstanceForLong(pregnancyEntity.endDate)));
            }

            // Only one of the two layouts is left visible above, so only one of the two listeners
            // is installed.
            if (layoutDuringPregnancy.getVisibility() == View.VISIBLE) {
                layoutMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Calendar createdDate = Calendar.getInstance(TimeZone.getDefault());
                        createdDate.setTimeInMillis(pregnancyEntity.createdDate);

                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), ThemeUtils.getCurrentDialogTheme(getContext())));
                        builder.setTitle(R.string.string_pregnancy_mode_on);
                        // Compares the creation day with the day held in todayCal to choose the
                        // message and the delete-or-end behaviour.
                        if (todayCal.get(Calendar.DAY_OF_YEAR) == createdDate.get(Calendar.DAY_OF_YEAR) && todayCal.get(Calendar.MONTH) == createdDate.get(Calendar.MONTH) && todayCal.get(Calendar.YEAR) == createdDate.get(Calendar.YEAR)) {
                            builder.setMessage(R.string.string_wanna_turn_off_preg_mode_today);
                            // A pregnancy switched on and off on the same day is removed outright
                            // instead of being kept with an end date before its start.
                            shouldDeletePregnancy = true;
                        } else {
                            builder.setMessage(R.string.string_wanna_turn_off_preg_mode);
                            shouldDeletePregnancy = false;
                        }
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // commit writes synchronously, so the flag is already off when the
                                // entity is deleted or saved.
                                editor.putBoolean("is_pregnant", false);
                                editor.commit();
                                if (shouldDeletePregnancy) {
                                    PeriodEntity.deletePeriodEntity(getActivity(), pregnancyEntity);
                                } else {
                                    // todayCal still holds midnight today, so the pregnancy ends
                                    // yesterday. Turned off on the 10th, endDate becomes midnight
                                    // of the 9th.
                                    Calendar endCal = (Calendar) todayCal.clone();
                                    endCal.add(Calendar.DAY_OF_YEAR, -1);
                                    pregnancyEntity.endDate = endCal.getTimeInMillis();
                                    PeriodEntity.savePeriodEntity(getActivity(), pregnancyEntity);
                                }
                                dialog.dismiss();
                            }
                        });
                        // With cancel disabled, only the Yes or No buttons can close the dialog.
                        builder.setCancelable(false);
                        builder.show();
                    }
                });
            }
            if (layoutOnDueDate.getVisibility() == View.VISIBLE) {
                layoutMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On or after the due date a tap ends pregnancy mode without asking.
                        // endDate becomes the day before the view was created: a view created on
                        // the 10th sets midnight of the 9th.
                        editor.putBoolean("is_pregnant", false);
                        editor.commit();
                        if (pregnancyEntity != null) {
                            Calendar endCal = (Calendar) todayCal.clone();
                            endCal.add(Calendar.DAY_OF_YEAR, -1);
                            pregnancyEntity.endDate = endCal.getTimeInMillis();
                            PeriodEntity.savePeriodEntity(getActivity(), pregnancyEntity);
                        }
                        // Code 104 tells the add/edit screen which header opened it; the
                        // late-period header sends 103.
                        Intent intent = new Intent(getActivity(), AddEditPeriodFromHeaderActivity.class);
                        intent.putExtra("called_from", 104);
                        getActivity().startActivity(intent);
                    }
                });
            }
        }
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared so that getInstance does not return a stopped fragment.
        mInstance = null;
    }

    /**
     * Needs view to be inflated already; onCreateView calls it before any text is set.
     */
    void InitializeControls() {
        txtBabyBirthDayValue = (TextView) view.findViewById(R.id.textDaysPregnant);
        txtBabyBirthDayLabel = (TextView) view.findViewById(R.id.textDaysPregnant2);
        layoutDuringPregnancy = (LinearLayout) view.findViewById(R.id.layoutDayPregText);
        layoutOnDueDate = (LinearLayout) view.findViewById(R.id.layoutDayPregTodayText);
        layoutDueDate = (LinearLayout) view.findViewById(R.id.layoutExpectedEndPregnantRight);
        txtDueDateValue = (TextView) view.findViewById(R.id.textExpectedEndDatePregnant);
        layoutMain = (LinearLayout) view.findViewById(R.id.layout_pregnancy_header_main);
        // The editor is kept as a field so that both click handlers can write "is_pregnant".
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();

        txtCongratulations = (TextView) view.findViewById(R.id.textCongratulationsNewBaby);
        txtTapToStartTracking = (TextView) view.findViewById(R.id.textTapToStartTrackingPeriod);
        txtExpectedEnd = (TextView) view.findViewById(R.id.textExpectedEndPregnant);
        // Fonts are applied once, when the view is created, from the value FontUtils holds at that
        // moment.
        setTypeface();
    }

    void setTypeface() {
        txtBabyBirthDayValue.setTypeface(FontUtils.selectedTypeFace);
        txtBabyBirthDayLabel.setTypeface(FontUtils.selectedTypeFace);
        txtDueDateValue.setTypeface(FontUtils.selectedTypeFace);
        txtCongratulations.setTypeface(FontUtils.selectedTypeFace);
        txtTapToStartTracking.setTypeface(FontUtils.selectedTypeFace);
        txtExpectedEnd.setTypeface(FontUtils.selectedTypeFace);
    }

    /**
     * Must be called before the view is created; a later call does not refresh a view that is
     * already built.
     */
    public void setPregnancyEntity(PeriodEntity pregnancyEntity) {
        this.pregnancyEntity = pregnancyEntity;
    }
}
