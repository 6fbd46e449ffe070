/*
 * Shows the header for a period that is in progress. It displays which day of the period today is,
 * and then either a fertile-window countdown or the expected end date of the period, depending on
 * the "show_fertility" preference. The host supplies the period list through
 * setAllPeriodEntityList before the view is built, and the first entry is treated as the running
 * period. Static handle handling mirrors the other header: it is set in onStart and cleared in
 * onStop. Tapping the header opens the add/edit screen for the running period and returns the
 * result to the hosting activity.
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
import java.util.List;
import java.util.TimeZone;

/**
 * Fragment to display the currently running period
 * @see HomeActivity
 */
public class FragmentRunningPeriod extends Fragment {
  
  private static final String TAG = FragmentRunningPeriod.class.getSimpleName();

  /**
   * Non-null only between onStart and onStop, so callers of getInstance must handle null.
   */
  public static FragmentRunningPeriod mInstance = null;
  
  @Override
  public void onStart() {
    super.onStart();
    mInstance = this;
  }
  
  public static FragmentRunningPeriod getInstance(){
    return mInstance;
  }
  
	View view;
	TextView textDayNumber,textExpectedPeriodEndDate,textExpectedPeriodEndDateLabel;
	TextView textFertileInLabel,textFertileInDaysValue,textFertileDaysLabel;
	SharedPreferences sharedPreferences ;
	LinearLayout layoutMainRunning,layoutExpectedEnd,layoutFertileIn;
	TextView textDay;
	
	/**
	 * The running period, taken as the first element of the supplied list. It stays null when the
	 * list is null or empty, which also turns header taps into a no-op after HomeActivity has been
	 * notified.
	 */
	PeriodEntity periodEntity;
	
	List<PeriodEntity> allPeriodEntityList = null;
	
	
	public FragmentRunningPeriod(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.top_header_running_period,
				container, false);
		// Initialize all the controls
		initializeControls();
		
		if(allPeriodEntityList!=null && allPeriodEntityList.size()>0) {
		  this.periodEntity = allPeriodEntityList.get(0);
		}
		
		
		// Today is truncated to local midnight so the day number does not depend on the time of
		// day.
		Calendar currCal = Calendar.getInstance();
	    currCal.set(Calendar.HOUR_OF_DAY,0);
	    currCal.set(Calendar.MINUTE,0);
	    currCal.set(Calendar.SECOND,0);
	    currCal.set(Calendar.MILLISECOND,0);
		
		if(this.periodEntity!=null) {
          CgUtils.showLog(TAG, "Setting running period day number now");
          // Adds one so the start day reads as day 1. For example, a difference of 2 is shown as
          // 3.
          textDayNumber.setText(String.valueOf(CgUtils.getDifferenceBetweenDate(this.periodEntity.startDate, currCal.getTimeInMillis())+1));

            // Unlike the next-period header, this one defaults to showing fertility when the
            // preference was never saved.
            if(sharedPreferences.getBoolean("show_fertility",true)){

              CgUtils.showLog(TAG, "User is currently on her period and fertility is set as on");
              //Fertility needs to be displayed so set corresponding layout
              layoutExpectedEnd.setVisibility(View.GONE);
              layoutFertileIn.setVisibility(View.VISIBLE);
              List<PeriodEntity> fertilePeriodEntities = PeriodUtils.getCombinedFertileEntityList(getActivity(),allPeriodEntityList,PeriodUtils.getPredictedPeriodEntityList(getActivity(), allPeriodEntityList));
              PeriodEntity periodEntityRequiredForFertileCalculation = null;
              for(PeriodEntity periodEntity:fertilePeriodEntities){
                // Picks the first window, in list order, whose end plus one day (86400000 ms) is
                // still in the future.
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
              // Before the window starts, the count runs to its start. Strictly after the start
              // and up to one day past its end, the count runs to its end. If current time equals
              // the start exactly, or no window is found, the texts keep their layout defaults.
              if(System.currentTimeMillis()<fertilePeriodStartDate) {
                /*Days remaining for the start of the fertile period*/
                CgUtils.showLog(TAG, "User is yet to enter fertile period");
                CgUtils.showLog(TAG,"Message in right should be - Fertile in x days");
                textFertileInLabel.setText(R.string.string_fertile_in);
                textFertileInDaysValue.setText(String.valueOf(CgUtils.getDifferenceBetweenDate(currCal.getTimeInMillis(), fertilePeriodStartDate)));
                // Parses the shown text back into a number, so that only a value of 1 takes the
                // singular label.
                if(Integer.parseInt(textFertileInDaysValue.getText().toString())==1){
                  textFertileDaysLabel.setText(R.string.string_day);
                }else{
                  textFertileDaysLabel.setText(R.string.string_days);
                }

                }else if(System.currentTimeMillis()>fertilePeriodStartDate&&System.currentTimeMillis()<(fertilePeriodEndDate+1*24*60*60*1000)){
                  /*Days remaining for the end of the fertile period*/
                  CgUtils.showLog(TAG, "User is in the fertile period");
                  CgUtils.showLog(TAG,"Message in right should be Fertile! x days left");
                  textFertileInLabel.setText(R.string.string_fertile_exclamatory);
                  textFertileInDaysValue.setText(String.valueOf(CgUtils.getDifferenceBetweenDate(currCal.getTimeInMillis(), fertilePeriodEndDate,false)));
                  if(Integer.parseInt(textFertileInDaysValue.getText().toString())==1){
                    textFertileDaysLabel.setText(R.string.string_day_left);
                  }else{
                    textFertileDaysLabel.setText(R.string.string_days_left);
                  }

                }
              }

            }else{

              CgUtils.showLog(TAG, "User is currently on her period and fertility is set as off");
              //Expected end date needs to be displayed so set corresponding layout
              layoutExpectedEnd.setVisibility(View.VISIBLE);
              layoutFertileIn.setVisibility(View.GONE);

              // The expected end is the start plus the period duration minus one day, because the
              // start day counts as day one. For example, a 5-day duration starting on the 1st
              // ends on the 5th.
              Calendar endDate = Calendar.getInstance(TimeZone.getDefault());
              endDate.setTimeInMillis(this.periodEntity.startDate);
              endDate.add(Calendar.DAY_OF_YEAR, PeriodUtils.getPeriodDuration(getActivity())-1);
              textExpectedPeriodEndDate.setText(String.valueOf(PeriodUtils.headerExpectedEndDateFormat.format(endDate.getTime())));

            }
		}
		// Only the main running layout is clickable here, not the whole root view.
		layoutMainRunning.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CgUtils.showLog(TAG, "Launch the activity where user can set end date for current running period");
				((HomeActivity) getActivity()).onHeaderClicked();
				if (periodEntity == null) {
					return;
				}
				Intent intent = new Intent(getActivity(),AddEditPeriodFromHeaderActivity.class);
				// Passes the running period's id so the opened screen edits that period.
				intent.putExtra("selected_period_id", periodEntity.id);
				intent.putExtra("called_from", 101);
				// The result is started from the activity with request code 1000, so the result
				// comes back to HomeActivity and not to this fragment.
				getActivity().startActivityForResult(intent,
            1000);
			}
		});
	
		return view;
	}
	
	@Override
	public void onStop() {
	  super.onStop();
	  mInstance = null;
	}
	
	/**
	 * Must be called before onCreateView, because the list is read only when the view is built.
	 */
	public void setAllPeriodEntityList(List<PeriodEntity> allPeriodEntityList) {
		this.allPeriodEntityList = allPeriodEntityList;
	}
	
	/**
	 * Must run after inflation, since every lookup goes through view. It also applies the fonts at
	 * the end, so all the text views must be found first.
	 */
	void initializeControls() {
		textDayNumber = (TextView) view.findViewById(R.id.textDaysRunning);
		textExpectedPeriodEndDate = (TextView) view.findViewById(R.id.textExpectedEndDateRunning);
		layoutExpectedEnd = (LinearLayout)view.findViewById(R.id.layoutExpectedEndRunningRight);
		layoutFertileIn = (LinearLayout)view.findViewById(R.id.layoutFertileInRunning);
		textFertileInLabel =  (TextView) view.findViewById(R.id.txt_fertile_in);
		textFertileInDaysValue =  (TextView) view.findViewById(R.id.txt_fertile_in_days);
		textFertileDaysLabel =  (TextView) view.findViewById(R.id.txt_days_label2);;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	    layoutMainRunning = (LinearLayout) view.findViewById(R.id.layout_main_header_running);
	    textDay = (TextView) view.findViewById(R.id.textDayRunning);
	    textExpectedPeriodEndDateLabel = (TextView) view.findViewById(R.id.textExpectedEndRunning);
	    setTypeface();
	}
	
	/**
	 * Uses the static FontUtils typeface as it is when the view is created. A later font change is
	 * not applied until the view is rebuilt.
	 */
	void setTypeface(){
  	  	textDayNumber.setTypeface(FontUtils.selectedTypeFace);
  	  	textExpectedPeriodEndDate.setTypeface(FontUtils.selectedTypeFace);
  	  	textFertileInLabel .setTypeface(FontUtils.selectedTypeFace);
  	  	textFertileInDaysValue.setTypeface(FontUtils.selectedTypeFace);
  	  	textFertileDaysLabel.setTypeface(FontUtils.selectedTypeFace);
        textDay.setTypeface(FontUtils.selectedTypeFace);
        textExpectedPeriodEndDateLabel.setTypeface(FontUtils.selectedTypeFace);
	}
}
