/*
 * Feeds a vertical day list with MAX_DAYS rows, where row position p shows dayNumber MAX_DAYS - p,
 * so dayNumber drops by one per row. Each bind resets the row and writes the date text. It
 * attaches a layout listener that shrinks that text until it fits on one line. When the day has a
 * saved entry in the shared list, the row also shows a horizontal summary strip and a weather
 * icon. A tap on the row or on the strip asks CalendarActivity to open data entry for that row's
 * day.
 */
package com.cg.android.ptracker.calendar.list;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cg.android.ptracker.calendar.CalendarActivity;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.home.bottom.dataSummary.DataSummaryAdapter;
import com.cg.android.ptracker.home.bottom.dataSummary.DataSummaryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.LocationViewHolder;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarDataAdapter extends RecyclerView.Adapter<CalendarDataViewHolder> {

    static final String TAG = CalendarDataAdapter.class.getSimpleName();

    /**
     * Entries for the days that have saved data. When this is null, no row shows a summary.
     * updateDataEntryList replaces it as a whole.
     */
    List<DataEntryEntity> mDataEntryEntityList;
    CalendarActivity activity;
    /**
     * Observer of the row being bound. onBindViewHolder sets it just before calling
     * setupDateLayout, which adds its listener to it, so the two steps must run in that order.
     */
    ViewTreeObserver vto;
    /**
     * Latest fit-text listener for each holder. An older listener that no longer finds itself
     * stored here removes itself on its next layout pass.
     */
    private final Map<CalendarDataViewHolder, ViewTreeObserver.OnGlobalLayoutListener> dateListeners = new HashMap<>();
    /**
     * Text size each holder had before any shrinking, recorded on its first bind.
     */
    private final Map<CalendarDataViewHolder, Float> dateTextSizes = new HashMap<>();

    public CalendarDataAdapter(Activity activity, List<DataEntryEntity> mDataEntryEntityList) {
        // The cast throws ClassCastException unless the activity is a CalendarActivity, whose
        // navigateToDataEntry the taps rely on.
        this.activity = (CalendarActivity) activity;
        this.mDataEntryEntityList = mDataEntryEntityList;

    }

    @Override
    public CalendarDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CalendarDataViewHolder.getInstance(parent);
    }

    @Override
    public void onBindViewHolder(CalendarDataViewHolder holder, int position) {
        // A recycled row may still show the previous day's strip and icon. Both are hidden here,
        // so only setupDataSummaryRecyclerView can show them again.
        holder.dataSummaryRecyclerViewContainer.setVisibility(View.GONE);
        holder.climateImg.setVisibility(View.INVISIBLE);

        vto = holder.txtDate.getViewTreeObserver();


        //As the position is starting from Top Calendar date is MAX_DAYS-position
        setupDateLayout(holder,  (CgUtils.MAX_DAYS - position));

        setupDataSummaryRecyclerView(holder, position);

        holder.dummyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTodDate(position);
            }
        });
        holder.setFont(FontUtils.selectedTypeFace);
    }


    @Override
    public int getItemCount() {
        return CgUtils.MAX_DAYS;
    }

    private void navigateTodDate(int position) {
        // The index passed on is one below the dayNumber shown in the row: position 0 shows day
        // MAX_DAYS but requests MAX_DAYS - 1.
        activity.navigateToDataEntry(CgUtils.MAX_DAYS - 1 - (position));
    }

    void setupDateLayout(final CalendarDataViewHolder holder, final int dayNumber) {


            // On a rebind the recorded size is restored first; otherwise a row that once held a
            // long date would keep its shrunken size for a short one.
            Float baseSize = dateTextSizes.get(holder);
            if (baseSize == null) {
                dateTextSizes.put(holder, holder.txtDate.getTextSize());
            } else {
                holder.txtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize);
            }
            ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                        if (dateListeners.get(holder) != this) {
                            holder.txtDate.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            return;
                        }
                        if (holder.txtDate != null) {
                            // Each 2 px shrink changes the layout and fires this listener again,
                            // so the size keeps dropping until the date fits on one line. For
                            // example, 40 px text that still wraps after one step ends at 36 px.
                            if (holder.txtDate.getLineCount() > 1) {
                                float size = holder.txtDate.getTextSize();
                                holder.txtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, size - 2);
                            }
                        }
                    }

            };
            dateListeners.put(holder, listener);
            vto.addOnGlobalLayoutListener(listener);



        holder.txtDate.setText(CalendarUtils.getDateString(activity, dayNumber));
    }

      /*Datasummary*/
    public void setupDataSummaryRecyclerView(CalendarDataViewHolder holder, final int position) {
        // A new entity holding only this day's time in millis acts as a probe. contains and
        // indexOf find the stored entry by DataEntryEntity's own equality.
        final DataEntryEntity dataEntryEntity = new DataEntryEntity(CalendarUtils.getDateForSelectedDay(CgUtils.MAX_DAYS - position, true).getTimeInMillis());
        if (mDataEntryEntityList != null && mDataEntryEntityList.contains(dataEntryEntity)) {
            CgUtils.showLog(TAG, "Found Item");
            int entityPosition = mDataEntryEntityList.indexOf(dataEntryEntity);
            DataEntryEntity mDataEntryEntity = mDataEntryEntityList.get(entityPosition);
            if (mDataEntryEntity != null) {
                List<DataSummaryEntity> dataSummaryEntityList = DataSummaryEntity.getDataSummaryList(activity, mDataEntryEntity, false);
                // The strip appears only when the entry yields at least one summary item. An entry
                // without items can still show its weather icon.
                if (dataSummaryEntityList != null && dataSummaryEntityList.size() > 0) {
                    holder.dataSummaryRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                    DataSummaryAdapter dataSummaryAdapter = new DataSummaryAdapter(activity, dataSummaryEntityList, false);
                    dataSummaryAdapter.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    navigateTodDate(position);
                                }
                            }
                    );
                    holder.dataSummaryRecyclerView.setAdapter(dataSummaryAdapter);
                    holder.dataSummaryRecyclerView.setHasFixedSize(true);
                    holder.dataSummaryRecyclerViewContainer.setVisibility(View.VISIBLE);
                }
                if (mDataEntryEntity.locationWeather != null) {
                    holder.climateImg.setVisibility(View.VISIBLE);
                    LocationViewHolder.setWeatherIcon(holder.climateImg, mDataEntryEntity.locationWeather);
                }
            }


        }

    }

    /**
     * Swaps in the new list and rebinds every row, since any day may have gained or lost an entry.
     */
    public void updateDataEntryList(List<DataEntryEntity> dataEntryEntities) {
        this.mDataEntryEntityList = dataEntryEntities;
        notifyItemRangeChanged(0,getItemCount());
    }
}
