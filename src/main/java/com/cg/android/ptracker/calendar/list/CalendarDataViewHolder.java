/*
 * Holds the views of one day row, looked up once from the row layout so each later bind needs no
 * searches.
 */
package com.cg.android.ptracker.calendar.list;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cg.android.ptracker.R;

public class CalendarDataViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout dateLayout;

    public LinearLayout dataSummaryLayout;
    public RecyclerView dataSummaryRecyclerView;

    public TextView txtDate;
    public ImageView climateImg;


    public TextView txtTodayButton;

    public RelativeLayout dataSummaryRecyclerViewContainer;
    /**
     * Click target whose listener CalendarDataAdapter sets to open the row's day.
     */
    public Button dummyButton;

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself when it
     * places it.
     */
    public static CalendarDataViewHolder getInstance( ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.data_entry_calendar_layout, parent, false);
        return new CalendarDataViewHolder(view);
    }

    public CalendarDataViewHolder(View itemView) {
        super(itemView);
        dateLayout = (LinearLayout) itemView.findViewById(R.id.date_layout);
        dataSummaryLayout = (LinearLayout) itemView.findViewById(R.id.data_summary_layout);
        dataSummaryRecyclerView = (RecyclerView) itemView.findViewById(R.id.data_summary_recycler_view);
        dataSummaryRecyclerViewContainer = (RelativeLayout) itemView.findViewById(R.id.data_summary_recycler_view_container);
        txtDate = (TextView) itemView.findViewById(R.id.txt_Date);
        climateImg = (ImageView) itemView.findViewById(R.id.imgClimateIcon);
        txtTodayButton = (TextView) itemView.findViewById(R.id.txt_Today);
        // The today marker starts hidden in every row, and nothing in CalendarDataAdapter makes it
        // visible.
        txtTodayButton.setVisibility(View.INVISIBLE);
        dummyButton = (Button)itemView.findViewById(R.id.dummy_button);
    }

    /**
     * Only the date text takes the typeface; the row's other text keeps its layout font.
     */
    public void setFont(Typeface fontface ){
        txtDate.setTypeface(fontface);

    }
}
