/*
 * Shows the header panel when the expected period is overdue. onCreateView takes the list given
 * through setAllPeriodEntityList, gets the first predicted period from PeriodUtils and shows the
 * days from its start to today's midnight as days late. Then, based on the "show_fertility"
 * preference, it fills either a fertility status worked out from the combined fertile list or the
 * expected period date. Tapping the header notifies HomeActivity and opens
 * AddEditPeriodFromHeaderActivity with code 103. Fonts are set in onResume, and mInstance is held
 * from onStart to onStop.
 */
package com.cg.android.ptracker.home.top.footerFragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.center.AddEditPeriodFromHeaderActivity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.PeriodUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentLateOnPeriod extends Fragment {

    private final static String TAG = FragmentLateOnPeriod.class.getSimpleName();
    /**
     * Set in onStart and cleared in onStop, so getInstance returns null whenever the fragment is
     * not started.
     */
    public static FragmentLateOnPeriod mInstance = null;
    TextView txtDaysLateValue, txtDaysLateLabel, txtExpectedPeriodLabel, txtExpectedPeriodValue, txtFertileIn, txtFertileInDaysValue, txtFertileInDaysLabel;
    LinearLayout layoutExpectedEnd, layoutFertileIn;
    SharedPreferences sharedPreferences;
    View view;

    /**
     * Must be set before onCreateView; when it is null, the bare layout is returned with no text
     * and no click listener.
     */
    List<PeriodEntity> allPeriodEntityList = null;
    PeriodEntity firstPredictedPeriodEntity = null;

    public static FragmentLateOnPeriod getInstance() {
        return mInstance;
    }

    @Override
    public void onStart() {
        super.onStart();
        mInstance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.top_header_late_on_period, container, false);
        initializeControls();

        if (allPeriodEntityList != null) {
            // Assumes the predicted list has at least one entry; its first element is taken as the
            // overdue period.
            firstPredictedPeriodEntity = PeriodUtils.getPredictedPeriodEntityList(getActivity(), allPeriodEntityList).get(0);
        } else {
            return view;
        }

        // Local midnight today, so the late count runs between day boundaries.
        Calendar currCal = Calendar.getInstance();
        currCal.set(Calendar.HOUR_OF_DAY, 0);
        currCal.set(Calendar.MINUTE, 0);
        currCal.set(Calendar.SECOND, 0);
        currCal.set(Calendar.MILLISECOND, 0);

        // The earlier date comes first, as in the pregnancy countdown, so a predicted start in the
        // past gives the number of days late.
        long noOfDaysLate = CgUtils.getDifferenceBetweenDate(firstPredictedPeriodEntity.startDate, currCal.getTimeInMillis());
        txtDaysLateValue.setText(String.valueOf(noOfDaysLate));
        // Only exactly 1 takes the singular label; 0 and larger counts take the plural.
        if (noOfDaysLate == 1) {
            txtDaysLateLabel.setText(R.string.string_day_late);
        } else {
            txtDaysLateLabel.setText(R.string.string_days_late);
        }

        // A missing preference counts as on, so fertility is shown by default.
        if (sharedPreferences.getBoolean("show_fertility", true)) {
            CgUtils.showLog(TAG, "User is late on period and fertility is kept on");
            layoutFertileIn.setVisibility(View.VISIBLE);
            layoutExpectedEnd.setVisibility(View.GONE);


            // The predicted list is worked out again here rather than reused from above. The
            // fertile windows come from the recorded periods together with the predictions.
            List<PeriodEntity> fertilePeriodEntities = PeriodUtils.getCombinedFertileEntityList(getActivity(), allPeriodEntityList,
                    PeriodUtils.getPredictedPeriodEntityList(getActivity(), allPeriodEntityList));
            PeriodEntity periodEntityRequiredForFertileCalculation = null;
            // 86400000L is one day in milliseconds
            for (PeriodEntity periodEntity : fertilePeriodEntities) {
                // Takes the first window, in list order, whose end plus one day lies after the
                // predicted start, which for midnight values means it ends on or after that day.
                // With a predicted start of the 5th, a window ending on the 5th matches and one
                // ending on the 4th does not.
                if (firstPredictedPeriodEntity.startDate < periodEntity.endDate + 86400000L) {
                    periodEntityRequiredForFertileCalculation = periodEntity;
                    break;
                }
            }

            if (periodEntityRequiredForFertileCalculation != null) {

                CgUtils.showLog(TAG, "Fertile period start Date: " + periodEntityRequiredForFertileCalculation.startDate);
                CgUtils.showLog(TAG, "Fertile period End Date: " + periodEntityRequiredForFertileCalculation.endDate);

                long fertilePeriodStartDate = periodEntityRequiredForFertileCalculation.startDate;
                long fertilePeriodEndDate = periodEntityRequiredForFertileCalculation.endDate;

                // If the predicted start falls after the chosen window's end, neither branch runs
                // and the fertility texts keep whatever the layout holds.
                if (firstPredictedPeriodEntity.startDate < fertilePeriodStartDate) {
                    CgUtils.showLog(TAG, "User is yet to enter fertile period");
                    CgUtils.showLog(TAG, "Message in right should be - Fertile in x days");
                    txtFertileIn.setText(R.string.string_fertile_in);
                    // Counting starts the day after the predicted start: with a start on the 5th
                    // it begins from the 6th and runs to the window start.
                    txtFertileInDaysValue.setText(String.valueOf(CgUtils.getDifferenceBetweenDate(firstPredictedPeriodEntity.startDate + 86400000L, fertilePeriodStartDate, false)));
                    if (Integer.parseInt(txtFertileInDaysValue.getText().toString()) == 1) {
                        txtFertileInDaysLabel.setText(R.string.string_day);
                    } else {
                        txtFertileInDaysLabel.setText(R.string.string_days);
                    }
                } else if (firstPredictedPeriodEntity.startDate >= fertilePeriodStartDate && firstPredictedPeriodEntity.startDate <= fertilePeriodEndDate) {
                    CgUtils.showLog(TAG, "User is in the fertile period");
                    CgUtils.showLog(TAG, "Message in right should be Fertile! x days left");
                    //user is in the fertile period
                    txtFertileIn.setText(R.string.string_fertile_exclamatory);
                    // Inside the window, the count runs from the predicted start to the window
                    // end, with the last argument true instead of false.
                    txtFertileInDaysValue.setText(String.valueOf(CgUtils.getDifferenceBetweenDate(firstPredictedPeriodEntity.startDate, fertilePeriodEndDate, true)));
                    if (Integer.parseInt(txtFertileInDaysValue.getText().toString()) == 1) {
                        txtFertileInDaysLabel.setText(R.string.string_day_left);
                    } else {
                        txtFertileInDaysLabel.setText(R.string.string_days_left);
                    }
                }
            }
        } else {
            CgUtils.showLog(TAG, "User is late on period and fertility is kept off");
            layoutFertileIn.setVisibility(View.GONE);
            layoutExpectedEnd.setVisibility(View.VISIBLE);
            txtExpectedPeriodLabel.setText(R.string.string_expected_period);
            txtExpectedPeriodValue.setText(PeriodUtils.headerExpectedEndDateFormat.format(new Date(firstPredictedPeriodEntity.startDate)));
        }

        // The listener sits on the root view, so a tap anywhere on the header works. The cast
        // requires the host activity to be HomeActivity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).onHeaderClicked();
                Intent intent = new Intent(getActivity(), AddEditPeriodFromHeaderActivity.class);
                // Code 103 tells the add/edit screen that the late-period header opened it.
                intent.putExtra("called_from", 103);
                getActivity().startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fonts are reapplied on every resume, so a change in FontUtils.selectedTypeFace shows
        // when the fragment comes back.
        setFont();
    }

    @Override
    public void onStop() {
        super.onStop();
        mInstance = null;
    }


    void initializeControls() {
        txtDaysLateValue = (TextView) view.findViewById(R.id.textDayLate);
        txtDaysLateLabel = (TextView) view.findViewById(R.id.textDaysLate);
        txtExpectedPeriodLabel = (TextView) view.findViewById(R.id.textExpectedEndLate);
        txtExpectedPeriodValue = (TextView) view.findViewById(R.id.textExpectedEndDateLate);

        txtFertileIn = (TextView) view.findViewById(R.id.txt_fertile_in);
        txtFertileInDaysValue = (TextView) view.findViewById(R.id.txt_fertile_in_days);
        txtFertileInDaysLabel = (TextView) view.findViewById(R.id.txt_days_label2);

        layoutExpectedEnd = (LinearLayout) view.findViewById(R.id.layoutExpectedEndLateRight);
        layoutFertileIn = (LinearLayout) view.findViewById(R.id.layoutFertileInLate);

        // The three fertility texts are given the black_overlay colour when the views are bound.
        txtFertileIn.setTextColor(getActivity().getResources().getColor(R.color.black_overlay));
        txtFertileInDaysValue.setTextColor(getActivity().getResources().getColor(R.color.black_overlay));
        txtFertileInDaysLabel.setTextColor(getActivity().getResources().getColor(R.color.black_overlay));

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    public void setFont() {
        txtDaysLateLabel.setTypeface(FontUtils.selectedTypeFace);
        txtDaysLateValue.setTypeface(FontUtils.selectedTypeFace);
        txtExpectedPeriodLabel.setTypeface(FontUtils.selectedTypeFace);
        txtExpectedPeriodValue.setTypeface(FontUtils.selectedTypeFace);
        txtFertileIn.setTypeface(FontUtils.selectedTypeFace);
        txtFertileInDaysValue.setTypeface(FontUtils.selectedTypeFace);
        txtFertileInDaysLabel.setTypeface(FontUtils.selectedTypeFace);
    }

    /**
     * Must be called before the view is created; a later call does not redraw a view that is
     * already built.
     */
    public void setAllPeriodEntityList(List<PeriodEntity> allPeriodEntityList) {
        this.allPeriodEntityList = allPeriodEntityList;
    }
}
