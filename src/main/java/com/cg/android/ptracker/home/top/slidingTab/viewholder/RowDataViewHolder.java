package com.cg.android.ptracker.home.top.slidingTab.viewholder;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.FontUtils;

/**
 * Class to represent the views of elements at every row's position of the recyclerview inside {@see FragmentPeriodLog}
 */
public class RowDataViewHolder extends AbstractPeriodLogViewHolder {

    /**
     * Global variable declaration
     */
    public TextView txtDurationValue;
    public TextView txtCycleValue;
    public TextView txtPeriodStart;
    public TextView txtPeriodEnd;
    public LinearLayout layoutPeriodLogContent;

    /**
     * Public constructor to initialize viewholder for every row
     *
     * @param itemView the view to initialize this viewholder for
     */
    public RowDataViewHolder(final View itemView) {
        super(itemView);
        // Each lookup runs once per holder. A missing id leaves its field null, and a different
        // widget type under an id fails the cast.
        txtDurationValue = (TextView) itemView.findViewById(R.id.txt_period_duration);
        txtCycleValue = (TextView) itemView.findViewById(R.id.txt_cycle_value);
        txtPeriodStart = (TextView) itemView.findViewById(R.id.txt_period_start_date);
        txtPeriodEnd = (TextView) itemView.findViewById(R.id.txt_period_end_date);
        layoutPeriodLogContent = (LinearLayout) itemView.findViewById(R.id.period_log_linear_content);

    }

    /**
     * Instantiate the viewholder for a row using the light row-layout
     *
     * @param parent the parent viewgroup for this row's views
     * @return the new viewholder for  per row
     */
    public static RowDataViewHolder getInstance(final ViewGroup parent) {

        //Create a new view for this viewholder from the row-layout
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // This always uses the light layout; the two-argument overload alternates light and dark.
        View view = inflater
                .inflate(R.layout.layout_period_log_rv_content, parent, false);

        //Return a new viewholder using the above view
        return new RowDataViewHolder(view);
    }

    /**
     * Instantiate the viewholder for a row using the light or dark row-layout, depending on whether the view type is even or odd
     *
     * @param parent the parent viewgroup for this row's views
     * @param viewType the view type of the row
     * @return the new viewholder for  per row
     */
    public static RowDataViewHolder getInstance(final ViewGroup parent, int viewType) {

        //Create a new view for this viewholder from the row-layout
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        //For even view type
        if (viewType % 2 == 0) {

            view = inflater
                    .inflate(R.layout.layout_period_log_rv_content, parent, false);

        } else { //For odd view type

            view = inflater
                    .inflate(R.layout.layout_period_log_rv_content_dark, parent, false);
        }

        //Return a new viewholder using the above view
        return new RowDataViewHolder(view);
    }

    /**
     * Change the fonts of all views as saved in preferences
     *
     * @param selectedFont the currently saved font type in preferences
     */
    public void setFont(int selectedFont) {

        //Setting font type for all the views
        Typeface typeface = FontUtils.getTypeface(selectedFont);
        // layoutPeriodLogContent is left untouched; only the text views carry a typeface.
        txtDurationValue.setTypeface(typeface);
        txtCycleValue.setTypeface(typeface);
        txtPeriodStart.setTypeface(typeface);
        txtPeriodEnd.setTypeface(typeface);
    }
}
