package com.cg.android.ptracker.utils.uiutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cg.android.ptracker.calendar.CalendarUtils;

import java.util.Calendar;

/**
 * A frame that gives itself a month-grid height while it has no children, so an empty placeholder
 * takes the same space as a filled calendar.
 */
public class CalendarFrameLayout extends FrameLayout {

    Calendar mCalendar = Calendar.getInstance(CalendarUtils.UTCTimeZone) ;

    public CalendarFrameLayout(Context context) {
        super(context);
    }

    public CalendarFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CalendarFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        /**
         * If a view is added to this root view,
         * We use the set layout params widthMeasureSpec and heightMeasureSpec
         * in case of an empty layout like placeholder fragment we use specified calculation
         */

        if (getChildCount() == 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Uses the most weeks any month can span, so the height never depends on the current
            // month.
            int weeks = mCalendar.getMaximum(Calendar.WEEK_OF_MONTH) ;
            // Integer division truncates before multiplying: width 703 with 6 weeks gives 100 * 6
            // = 600. EXACTLY forces this height whatever the parent offered.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width/7 * weeks, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


}
