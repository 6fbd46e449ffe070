/*
 * Shows the header for the time before the next period: the number of days until the first
 * predicted period, and then either a fertile-window countdown or the predicted start date,
 * depending on the "show_fertility" preference. The host hands in the period list through
 * setAllPeriodEntities before the view is built, and onCreateView reads it once to fill the texts.
 * onStart and onStop publish and clear a static handle to the started fragment. onResume applies
 * the saved font, so it needs the preferences and views that onCreateView sets up first. Tapping
 * the header opens the add/edit period screen.
 */
package com.cg.android.ptracker.home.top.footerFragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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

/**
 * Fragment to display details about next period(In terms of days )
 */
public class FragmentNextPeriodIn extends Fragment {
  
  private static final String TAG = FragmentNextPeriodIn.class.getSimpleName();

  /**
   * Static handle to the fragment while it is between onStart and onStop. getInstance returns null
   * at any other time, so callers must check for null.
   */
  public static FragmentNextPeriodIn mInstance = null;
  View view;
  public static FragmentNextPeriodIn getInstance(){
    return mInstance;
  }
  
  @Override
  public void onStart() {
    super.onStart();
    mInstance = this;
  }

  Context context;

  TextView txtDayMessage1, txtDays, txtDaysMessage2;

  TextView txtExpectedEnd,txtExpectedEndDate;

  TextView txtFertileIn;
  TextView txtFertileInDays;
  TextView txtDaysLabel2 ;   //Days related message(For next period or end of ovulation period)

  SharedPreferences sharedPreferences;

  /**
   * Taken from the first element of the list passed in. If no list was given it stays null and
   * only the click listener is set.
   */
  PeriodEntity periodEntity = null;

  /**
   * Must be set before onCreateView runs, because the view reads it only once when it is built.
   */
  List<PeriodEntity> allPeriodEntities = null;

  int id = 0;

  LinearLayout layoutExpectedPeriod,layoutFertileIn;

  public FragmentNextPeriodIn(){

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.top_header_next_period_in,
        container, false);
    // Initialize all the controls
    initializeControls();
    // Only a null check is made here, so the first element is used as the reference period.
    if(allPeriodEntities!=null) {
      this.periodEntity = allPeriodEntities.get(0);
    }
    // Today is cut to local midnight so day counts are measured from the start of today and not
    // from the current time.
    Calendar currCal = Calendar.getInstance();
    currCal.set(Calendar.HOUR_OF_DAY,0);
    currCal.set(Calendar.MINUTE,0);
    currCal.set(Calendar.SECOND,0);
    currCal.set(Calendar.MILLISECOND,0);

    if (this.periodEntity != null) {
      CgUtils.showLog(TAG, "PeriodEntity is not null: "+id);

      /*Calculate next period predictions*/
      List<PeriodEntity> predictedList = PeriodUtils.getPredictedPeriodEntityList(getActivity(),
          allPeriodEntities);
      if(predictedList!=null && predictedList.size()>0) {

        /*Set message for predicted dates of next period*/
        PeriodEntity firstPredictedPeriodEntity = predictedList.get(0);
        // The gap from today's midnight to the first predicted start is shown as a whole number of
        // days.
        int differenceBetweenDates =
            (int) CgUtils.getDifferenceBetweenDate(currCal.getTimeInMillis(),firstPredictedPeriodEntity.startDate);


        txtDays.setText(String.valueOf(differenceBetweenDates));;
        // The shown text is parsed back into a number to choose the label, so a value of 1 gets
        // "day" and any other value gets "days".
        if(Integer.parseInt(txtDays.getText().toString())==1){
          txtDaysMessage2.setText(R.string.string_day);
        }else{
          txtDaysMessage2.setText(R.string.string_days);
        }


        // This preference defaults to false here when it was never saved, so the expected-date
        // layout is shown by default.
        if(sharedPreferences.getBoolean("show_fertility",false)){
          CgUtils.showLog(TAG, "User not on period and fertile is selected as true");
          layoutFertileIn.setVisibility(View.VISIBLE);
          layoutExpectedPeriod.setVisibility(View.GONE);
          // Fertile windows are built from the recorded periods together with a freshly predicted
          // list.
          List<PeriodEntity> fertilePeriodEntities = PeriodUtils.getCombinedFertileEntityList(getActivity(),allPeriodEntities,PeriodUtils.getPredictedPeriodEntityList(getActivity(),allPeriodEntities));
          PeriodEntity periodEntityRequiredForFertileCalculation = null;
          for(PeriodEntity periodEntity:fertilePeriodEntities){
            // 86400000 ms is one day. A window stays selected until one day after its end
            // timestamp. For example, an end at midnight on the 10th keeps the window current
            // until midnight on the 11th. The first such window in list order wins.
            if(System.currentTimeMillis()<(periodEntity.endDate+86400000)){
              periodEntityRequiredForFertileCalculation = periodEntity;
              break;
            }
          }
          if(periodEntityRequiredForFertileCalculation!=null){
            CgUtils.showLog(TAG, "Fertile period start Date: "+periodEntityRequiredForFertileCalculation.startDate);
            CgUtils.showLog(TAG, "Fertile period End Date: "+periodEntityRequiredForFertileCalculation.endDate);
            //Set fertile and non-fertile dates
            long fertilePeriodStartDate = periodEntityRequiredForFertileCalculation.startDate;
            long fertilePeriodEndDate = periodEntityRequiredForFertileCalculation.endDate;
            // Before the window starts, the count runs to its start. Strictly after the start and
            // within a day after its end, the count runs to its end. At exactly the start instant
            // neither branch runs, and the texts keep their previous content.
            if(System.currentTimeMillis()<fertilePeriodStartDate) {
              /*Days remaining for the start of the fertile period*/
              CgUtils.showLog(TAG, "User is yet to enter fertile period");
              CgUtils.showLog(TAG,"Message in right should be - Fertile in x days");
              txtFertileIn.setText(R.string.string_fertile_in);
              txtFertileInDays.setText(String.valueOf(CgUtils.getDifferenceBetweenDate(currCal.getTimeInMillis(), fertilePeriodStartDate)));
              if(Integer.parseInt(txtFertileInDays.getText().toString())==1){
                txtDaysLabel2.setText(R.string.string_day);
              }else{
                txtDaysLabel2.setText(R.string.string_days);
              }

            }else if(System.currentTimeMillis()>fertilePeriodStartDate&&System.currentTimeMillis()<(fertilePeriodEndDate+1*24*60*60*1000)){
              /*Days remaining for the end of the fertile period*/
              CgUtils.showLog(TAG, "User is in the fertile period");
              CgUtils.showLog(TAG,"Message in right should be Fertile! x days left");
              txtFertileIn.setText(R.string.string_fertile_exclamatory);
              // This call passes an extra false argument that the countdown-to-start call above
              // does not pass.
              txtFertileInDays.setText(String.valueOf(CgUtils.getDifferenceBetweenDate(currCal.getTimeInMillis(), fertilePeriodEndDate,false)));
              if(Integer.parseInt(txtFertileInDays.getText().toString())==1){
                txtDaysLabel2.setText(R.string.string_day_left);
              }else{
                txtDaysLabel2.setText(R.string.string_days_left);
              }
            }
          }
        }else{
          CgUtils.showLog(TAG, "User is not on period currently and fertile is selected as false");
          layoutExpectedPeriod.setVisibility(View.VISIBLE);
          layoutFertileIn.setVisibility(View.GONE);

          CgUtils.showLog(TAG,"Show next period in ");

          CgUtils.showLog(TAG,"Next period in : "+CgUtils.getDifferenceBetweenDate(System.currentTimeMillis(), firstPredictedPeriodEntity.startDate,false));
          // With fertility off, the right side shows the predicted start date of the next period
          // instead of a countdown.
          txtExpectedEndDate.setText(PeriodUtils.headerExpectedEndDateFormatWithComma.format(new Date(firstPredictedPeriodEntity.startDate)));
        }

      }
    }
    // The whole header is clickable. HomeActivity is told first, then the add/edit screen is
    // opened with called_from 102. This is a different value from the 101 and 105 that the sibling
    // headers send.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((HomeActivity) getActivity()).onHeaderClicked();
        Intent intent = new Intent(getActivity(),AddEditPeriodFromHeaderActivity.class);
        intent.putExtra("called_from",102);
        getActivity().startActivity(intent);
      }
    });
    return view;
  }

  /**
   * Must run after the layout is inflated, since every lookup goes through view. It also loads the
   * default shared preferences that setFont and onCreateView read.
   */
  private void initializeControls() {
    txtDayMessage1 = (TextView) view.findViewById(R.id.text_days_message1);
    txtDays =  (TextView) view.findViewById(R.id.text_days);
    txtDaysMessage2 =  (TextView) view.findViewById(R.id.text_days_message2);
    txtExpectedEnd = (TextView) view.findViewById(R.id.text_expected_end);
    txtExpectedEndDate = (TextView) view.findViewById(R.id.text_expected_end_date);

    txtFertileIn =  (TextView) view.findViewById(R.id.txt_fertile_in);
    txtFertileInDays =  (TextView) view.findViewById(R.id.txt_fertile_in_days);
    txtDaysLabel2 =  (TextView) view.findViewById(R.id.txt_days_label2);;

    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    layoutExpectedPeriod= (LinearLayout)view.findViewById(R.id.layoutExpectedEndRight);
    layoutFertileIn = (LinearLayout)view.findViewById(R.id.layoutFertileIn);
  }
  
  public void refreshDataOnDateChange(){
    
  }

  @Override
  public void onResume() {
    super.onResume();
    setFont();
  }
  
  @Override
  public void onStop() {
    super.onStop();
    mInstance = null;
  }

  public void setAllPeriodEntities(List<PeriodEntity> allPeriodEntities) {
    this.allPeriodEntities = allPeriodEntities;
  }
  
  /**
   * Reads the saved font index, with 0 when none is saved, and applies the matching typeface to
   * all eight texts. It depends on initializeControls having run.
   */
  public void setFont(){
    Typeface selectedTypeFace = FontUtils.getTypeface(sharedPreferences
        .getInt(FontUtils.SELECTED_FONT, 0));
    txtDayMessage1.setTypeface(selectedTypeFace);
    txtDays.setTypeface(selectedTypeFace);
    txtDaysMessage2.setTypeface(selectedTypeFace);
    txtExpectedEnd.setTypeface(selectedTypeFace);
    txtExpectedEndDate.setTypeface(selectedTypeFace);
    txtFertileIn.setTypeface(selectedTypeFace);
    txtFertileInDays.setTypeface(selectedTypeFace);
    txtDaysLabel2.setTypeface(selectedTypeFace);
  }
  
  /**
   * Applies the pink colour resource to the same eight texts. It needs an attached activity to
   * reach the resources.
   */
  public void setTextColor(){
    int selectedColor = getActivity().getResources().getColor(R.color.color_pink);
    txtDayMessage1.setTextColor(selectedColor);
    txtDays.setTextColor(selectedColor);
    txtDaysMessage2.setTextColor(selectedColor);
    txtExpectedEnd.setTextColor(selectedColor);
    txtExpectedEndDate.setTextColor(selectedColor);
    txtFertileIn.setTextColor(selectedColor);
    txtFertileInDays.setTextColor(selectedColor);
    txtDaysLabel2.setTextColor(selectedColor);
  }
}
