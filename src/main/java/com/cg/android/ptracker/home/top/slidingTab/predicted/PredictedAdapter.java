/*
 * Binds a fixed thirteen rows: a header at position 0 and twelve predicted-period rows, where row
 * n shows entry n-1 of the list given to setPredictedList. Each row shows formatted start and end
 * dates plus the current duration and cycle settings from PeriodUtils, and periods that start
 * before now get a past style. Tapping a row while the home screen's top sliding panel is expanded
 * opens CalendarActivity at that period's start day.
 */
package com.cg.android.ptracker.home.top.slidingTab.predicted;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarActivity;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.home.top.slidingTab.viewholder.AbstractPeriodLogViewHolder;
import com.cg.android.ptracker.home.top.slidingTab.viewholder.HeaderViewHolder;
import com.cg.android.ptracker.home.top.slidingTab.viewholder.RowDataViewHolder;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class PredictedAdapter extends RecyclerView.Adapter<AbstractPeriodLogViewHolder> implements View.OnClickListener {

    private static final String TAG = PredictedAdapter.class.getSimpleName();
    /**
     * View type for position 0 only; every other position uses its own position as its view type.
     */
    static final int HEADER = 0;
    Resources resources;
    SharedPreferences sharedPreferences;
    Activity mActivity;
    List<PeriodEntity> predictedPeriodList = null;
    int themeColor;

    /**
     * Leaves the activity and preferences unset. Binding and clicks read them, so those paths need
     * the Activity constructor.
     */
    public PredictedAdapter() {
    }

    public PredictedAdapter(Activity activity) {
        mActivity = activity;
        resources = activity.getResources();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        themeColor = CgUtils.getThemeLabelFontColor(activity);
    }

    @Override
    public AbstractPeriodLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolderPeriodLog(parent, viewType);
    }

    public AbstractPeriodLogViewHolder getViewHolderPeriodLog(ViewGroup parent, int viewType) {

        AbstractPeriodLogViewHolder mHolder = null;

        switch (viewType) {
            case HEADER:
                mHolder = HeaderViewHolder.getInstance(parent);
                break;
            default:
                mHolder = RowDataViewHolder.getInstance(parent,viewType);
                break;
        }

        return mHolder;
    }

    @Override
    public void onBindViewHolder(AbstractPeriodLogViewHolder holder, int position) {

        // The holder class, not the position, decides which binder runs; getViewHolderPeriodLog
        // gives position 0 a HeaderViewHolder.
        if (holder instanceof HeaderViewHolder) {
            bindHeaderViewHolder((HeaderViewHolder) holder, position);

        }
        else {

            bindRowDataViewHolder((RowDataViewHolder) holder, position);

        }
    }

    private void bindRowDataViewHolder(RowDataViewHolder holder, int position) {

        // row positions start after the header
        position--;

        // After the decrement above, position is an index into predictedPeriodList: adapter
        // position 1 reads entry 0 and position 12 reads entry 11.
        holder.setFont(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
        holder.itemView.setOnClickListener(this);
        // The tag stores the list index, not the adapter position, so onClick can index
        // predictedPeriodList directly.
        holder.itemView.setTag(position);

        // Until setPredictedList is called, a row gets only its font, click listener and tag, with
        // no text.
        if (predictedPeriodList != null) {
            holder.txtPeriodStart.setText(PeriodUtils.periodLogStartDateFormat.format(predictedPeriodList.get(position).startDate));
            holder.txtPeriodEnd.setText(PeriodUtils.periodLogEndDateFormat.format(predictedPeriodList.get(position).endDate));

            // Duration and cycle come from the current settings, so every row shows the same two
            // values.
            holder.txtDurationValue.setText(String.valueOf(PeriodUtils.getPeriodDuration(mActivity)));
            holder.txtCycleValue.setText(String.valueOf(PeriodUtils.getPeriodCycle(mActivity)));

            // Start dates are epoch milliseconds compared with the current time; a predicted start
            // that has passed is drawn in the PeriodFertilePast style.
            if(predictedPeriodList.get(position).startDate < System.currentTimeMillis()) {

                TextViewCompat.setTextAppearance(holder.txtPeriodStart, R.style.PeriodFertilePast);
                TextViewCompat.setTextAppearance(holder.txtPeriodEnd, R.style.PeriodFertilePast);
                TextViewCompat.setTextAppearance(holder.txtDurationValue, R.style.PeriodFertilePast);
                TextViewCompat.setTextAppearance(holder.txtCycleValue, R.style.PeriodFertilePast);
            }
        }

    }


    private void bindHeaderViewHolder(HeaderViewHolder holder, int position) {
        holder.setFont(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
    }


    @Override
    public int getItemCount() {
        // The count is fixed whatever the list size: one header plus twelve rows, so binding reads
        // indices 0 to 11 once a list is set.
        return 13;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER;
        } else {
            // Returning the position gives each row its own view type, so RecyclerView reuses a
            // row holder only at the same position.
            return position;
        }
    }


    /**
     * Looks up the duration and cycle header and value views and the header and content layouts
     * from a row view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtDurationHeader,txtCycleHeader,txtDurationValue,txtCycleValue;
        LinearLayout layoutPeriodLogHeader,layoutPeriodLogContent;

        public ViewHolder(View itemView) {
            super(itemView);

            txtDurationHeader = (TextView) itemView.findViewById(R.id.txt_duration);
            txtCycleHeader = (TextView) itemView.findViewById(R.id.txt_cycle);
            txtDurationValue = (TextView) itemView.findViewById(R.id.txt_period_duration);
            txtCycleValue = (TextView) itemView.findViewById(R.id.txt_cycle_value);

            layoutPeriodLogHeader = (LinearLayout) itemView.findViewById(R.id.period_log_linear_header);
            layoutPeriodLogContent = (LinearLayout) itemView.findViewById(R.id.period_log_linear_content);
        }
    }

    /**
     * Replaces the list reference and redraws all rows; the item count stays 13.
     */
    public void setPredictedList(List<PeriodEntity> predictedPeriodList) {
        CgUtils.showLog(TAG, "Inside setPredictedList");
        this.predictedPeriodList = predictedPeriodList;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Requires mActivity to be a HomeActivity. Taps do nothing before a list is set or while
        // the top panel is not expanded.
        if(predictedPeriodList != null && ((HomeActivity) mActivity).mTopSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {

            int position = (int) v.getTag();
            CgUtils.showLog(TAG, "position predicted period: " + position);

            Calendar predictedStartDate = Calendar.getInstance(TimeZone.getDefault());
            predictedStartDate.setTimeInMillis(predictedPeriodList.get(position).startDate);
            CgUtils.showLog(TAG, "PredictedStartDate: " + predictedStartDate.getTimeInMillis());

            Intent intent = new Intent(mActivity, CalendarActivity.class);
            // The extra is MAX_DAYS minus the day index of the start date, so a day index d
            // becomes MAX_DAYS - d.
            intent.putExtra("position", (CalendarUtils.getDayForSelectedDate(predictedStartDate.getTime(), false) - CgUtils.MAX_DAYS) * -1);
            mActivity.startActivityForResult(intent, 8201);
        }
    }
}
