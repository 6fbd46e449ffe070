/*
 * Lists fertile windows in a recycler view under a single header row, hiding the duration and
 * cycle columns. Data arrives through setFertilePeriodList, which also records how many past
 * periods were loaded. When the pregnancy preference is on, that count rather than the list size
 * sets the row total. Rows are styled as past or future by comparing their start with the current
 * time. Tapping a row while the sliding panel is expanded opens the calendar at that window's
 * start.
 */
package com.cg.android.ptracker.home.top.slidingTab.fertile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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

/**
 * Fertile Adapter
 */
public class FertileAdapter extends RecyclerView.Adapter<AbstractPeriodLogViewHolder> implements View.OnClickListener {

    public static final String TAG = FertileAdapter.class.getSimpleName();
    Calendar todayCal;
    List<PeriodEntity> fertilePeriodList;
    SharedPreferences sharedPreferences;
    Resources resources;
    Activity mActivity;
    /**
     * Set only by setFertilePeriodList while the pregnancy preference is on, and read by
     * getItemCount only in that case.
     */
    int countForFertileListWhenPregnant = 0;
    int themeColor;
    int numberOfPastPeriods = 0;

    /**
     * Row view types are their adapter positions, which are at least 1, so they never equal this
     * value.
     */
    static final int HEADER = 0;

    public FertileAdapter() {
        fertilePeriodList = null;
    }

    public FertileAdapter(Activity activity) {
        this();
        mActivity = activity;
        resources = mActivity.getResources();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        themeColor = CgUtils.getThemeLabelFontColor(activity);
        todayCal = Calendar.getInstance(TimeZone.getDefault());
    }

    @Override
    public AbstractPeriodLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolderPeriodLog(parent, viewType);
    }

    public AbstractPeriodLogViewHolder getViewHolderPeriodLog(ViewGroup parent, int viewType) {
        AbstractPeriodLogViewHolder viewHolder;
        switch (viewType) {
            case HEADER:
                viewHolder = HeaderViewHolder.getInstance(parent);
                break;
            default:
                viewHolder = RowDataViewHolder.getInstance(parent, viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AbstractPeriodLogViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            bindHeaderViewHolder((HeaderViewHolder) holder, position);
        } else {
            bindRowDataViewHolder((RowDataViewHolder) holder, position);
        }
    }

    private void bindRowDataViewHolder(RowDataViewHolder holder, int position) {
        // Position 0 is the header, so row positions shift down by one: position 3 reads list
        // index 2.
        int index = position - 1;
        holder.txtDurationValue.setVisibility(View.INVISIBLE);
        holder.txtCycleValue.setVisibility(View.INVISIBLE);

        // onClick reads this tag back as the list index.
        holder.itemView.setTag(index);
        holder.itemView.setOnClickListener(this);
        // With a null list the row is a placeholder and no dates are set on it.
        if (fertilePeriodList != null) {
            holder.txtPeriodStart.setText(PeriodUtils.periodLogStartDateFormat.format(fertilePeriodList.get(index).startDate));
            holder.txtPeriodEnd.setText(PeriodUtils.periodLogEndDateFormat.format(fertilePeriodList.get(index).endDate));
            // Only the start date is compared with the clock, and both texts take the style it
            // picks.
            if (fertilePeriodList.get(index).startDate < System.currentTimeMillis()) {
                TextViewCompat.setTextAppearance(holder.txtPeriodStart, R.style.PeriodFertilePast);
                TextViewCompat.setTextAppearance(holder.txtPeriodEnd, R.style.PeriodFertilePast);
            } else {
                TextViewCompat.setTextAppearance(holder.txtPeriodStart, R.style.PeriodFertileFuture);
                TextViewCompat.setTextAppearance(holder.txtPeriodEnd, R.style.PeriodFertileFuture);
            }
        }
        // The font index is read from preferences on every bind, so a changed choice shows as rows
        // rebind.
        holder.setFont(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
    }

    private void bindHeaderViewHolder(HeaderViewHolder holder, int position) {
        holder.txtDurationHeader.setVisibility(View.INVISIBLE);
        holder.txtCycleHeader.setVisibility(View.INVISIBLE);
        holder.setFont(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
    }

    @Override
    public int getItemCount() {
        int itemCount;
        // Example while pregnant: three loaded past periods give 4 items, and the rows read
        // fertile list indexes 0 to 2.
        if (sharedPreferences.getBoolean("is_pregnant", false)) {
            itemCount = countForFertileListWhenPregnant + 1; //header
        } else {
            // Before any data arrives the list is null and 14 items show, the header plus 13
            // placeholder rows. Otherwise a list of 5 gives 6 items.
            itemCount = fertilePeriodList == null ? 14 : fertilePeriodList.size() + 1;
        }
        return itemCount;
    }

    public void setFertilePeriodList(List<PeriodEntity> periodEntityList, int noOfPastEntities) {
        fertilePeriodList = periodEntityList;
        numberOfPastPeriods = noOfPastEntities;
        if (sharedPreferences.getBoolean("is_pregnant", false)) {
            countForFertileListWhenPregnant = noOfPastEntities;
            CgUtils.showLog(TAG, "Fertile periodEntitylist size: " + countForFertileListWhenPregnant);
        }
        // Every row is refreshed, since both the count and the row contents may change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, which is then passed to
        // RowDataViewHolder.getInstance.
        return position == 0 ? HEADER : position;
    }

    @Override
    public void onClick(View v) {
        // Placeholder rows have no period to open
        if (fertilePeriodList == null) {
            return;
        }

        // Taps are ignored unless the panel is fully expanded. The cast requires the hosting
        // activity to be a HomeActivity.
        if (((HomeActivity) mActivity).mTopSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            int position = (Integer) v.getTag();
            Calendar fertileStartDate = Calendar.getInstance();
            fertileStartDate.setTimeInMillis(fertilePeriodList.get(position).startDate);

            Intent intent = new Intent(mActivity, CalendarActivity.class);
            // The extra equals CgUtils.MAX_DAYS minus the day number getDayForSelectedDate returns
            // for the window start, since (d - MAX_DAYS) * -1 = MAX_DAYS - d.
            intent.putExtra("position", ((CalendarUtils.getDayForSelectedDate(fertileStartDate.getTime(), false)) - CgUtils.MAX_DAYS) * (-1));
            mActivity.startActivityForResult(intent, 8201);
        }
    }
}
