/*
 * Shows the period-start header with the currently selected font. Tapping it tells HomeActivity
 * and then opens the add/edit period screen with called_from 105.
 */
package com.cg.android.ptracker.home.top.footerFragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.center.AddEditPeriodFromHeaderActivity;
import com.cg.android.ptracker.utils.FontUtils;

/**
 * Fragment to display period start day header 
 * 
 */
public class FragmentPeriodStart extends Fragment {
	
	View view;
	TextView txtStartDay;


  public FragmentPeriodStart(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.top_header_period_start,
				container, false);
		
		
		txtStartDay = (TextView) view.findViewById(R.id.textStartDayRunning);
		// Uses the shared static typeface from FontUtils rather than reading the font preference
		// itself.
		txtStartDay.setTypeface(FontUtils.selectedTypeFace);

    // HomeActivity is notified before the new screen starts.
    view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).onHeaderClicked();
				Intent intent = new Intent(getActivity(),AddEditPeriodFromHeaderActivity.class);
				intent.putExtra("called_from", 105);
				getActivity().startActivity(intent);

			}
		});
	
		return view;
	}
	
	
}
