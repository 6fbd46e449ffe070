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
 * Class to represent the views of elements at Header position of the recyclerview inside {@see FragmentPeriodLog}
 */
public class HeaderViewHolder extends AbstractPeriodLogViewHolder {

    /**
     * Global variable declaration
     */
    public TextView txtDurationHeader;
    public TextView txtCycleHeader;
    public TextView txtStart;
    public TextView txtEnd;
    public LinearLayout layoutPeriodLogHeader;

    /**
     * Public constructor to initialize viewholder for header row
     *
     * @param itemView the view to initialize this viewholder for
     */
    public HeaderViewHolder(final View itemView) {
        super(itemView);
        // Each lookup runs once per holder. A missing id leaves its field null, and a different
        // widget type under an id fails the cast.
        txtDurationHeader = (TextView) itemView.findViewById(R.id.txt_duration);
        txtCycleHeader = (TextView) itemView.findViewById(R.id.txt_cycle);
        txtStart = (TextView) itemView.findViewById(R.id.txt_start);
        txtEnd = (TextView) itemView.findViewById(R.id.txt_end);
        layoutPeriodLogHeader = (LinearLayout) itemView.findViewById(R.id.period_log_linear_header);
    }

    /**
     * Instantiate the viewholder for header row
     *
     * @param parent the parent viewgroup for this row's views
     * @return the new viewholder for header row
     */
    public static HeaderViewHolder getInstance(final ViewGroup parent) {

        //Create a new view for this viewholder from the row-layout
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still lets the row's layout params be taken from it.
        View view = inflater
                .inflate(R.layout.layout_period_log_rv_header, parent, false);

        //Return a new viewholder using the above view
        return new HeaderViewHolder(view);
    }

    /**
     * Change the fonts of all views as saved in preferences
     *
     * @param selectedFont the currently saved font type in preferences
     */
    public void setFont(int selectedFont) {

        //Setting font type for all the views
        Typeface typeface = FontUtils.getTypeface(selectedFont);
        // Only the four text views take the typeface. layoutPeriodLogHeader has none to set and is
        // left as it is.
        txtDurationHeader.setTypeface(typeface);
        txtCycleHeader.setTypeface(typeface);
        txtEnd.setTypeface(typeface);
        txtStart.setTypeface(typeface);
    }
}
