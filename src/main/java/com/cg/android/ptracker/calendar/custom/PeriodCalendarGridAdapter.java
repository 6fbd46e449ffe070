/*
 * Draws each day cell of a Caldroid month grid: a background drawable picked by the day's category
 * and up to four icons taken from a matching data entry. updatePeriodEntityList turns period
 * entities into date lists through PeriodUtils, and updateDataEntryEntityList stores entries; both
 * call notifyDataSetChanged so that getView runs again. getView writes its current day into the
 * fields dateTime and date and reuses inflated cells through CellViewHolder, whose setDefault
 * resets the cell before it is filled. Fertile and ovulation dates are computed only when the
 * show_fertility preference was on when the adapter was built.
 */
package com.cg.android.ptracker.calendar.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.home.bottom.dataSummary.DataSummaryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.cg.android.ptracker.utils.imageutils.ImageFetcher;
import com.cg.android.ptracker.utils.imageutils.ImageUtils;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PeriodCalendarGridAdapter extends CaldroidGridAdapter{

    /**
     * Kept so setupDataEntryImage can cast it to AppCompatActivity for its support
     * FragmentManager, so the activity passed in must be one.
     */
    Activity mActivity;

    /**
     * Stays null until updateDataEntryEntityList is called, and while null no cell gets icons.
     */
    List<DataEntryEntity> mDataEntryEntityList;

    public PeriodCalendarGridAdapter(Activity activity, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
        super(activity, month, year, caldroidData, extraData);
        mActivity = activity;
        // Kept for the getIdentifier lookups that turn drawable names into resource ids.
        resources = activity.getResources();

        // Colours are resolved once here and reused for every cell.
        colorBlack = ContextCompat.getColor(context, R.color.caldroid_black);
        colorBlue = ContextCompat.getColor(context, R.color.caldroid_holo_blue_dark);

        // Read once per adapter, so a changed preference takes effect only in adapters created
        // afterwards.
        isShowFertile = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("show_fertility", false);
    }

    /**
     * Category checks run in a fixed order and each match overwrites backgroundResource, so the
     * last match wins: pregnancy, then entered period, predicted period, due date, ovulation,
     * fertile. For example, a day in both predictedPeriodList and pastPeriodList gets
     * calendar_period.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //INITIALIZE RESOURCE
        dateTime = datetimeList.get(position);

        date = CalendarHelper.convertDateTimeToDate(dateTime);
        boolean shouldPaintDateGrey = false;
        // Days before the calendar's minimum date get grey text.
        if (date.getTime() < CalendarHelper.convertDateTimeToDate(getMinDateTime()).getTime())
        {
            shouldPaintDateGrey = true;
        }

        CellViewHolder cellViewHolder;

        // A recycled cell already holds its CellViewHolder in its tag, so only new cells are
        // inflated.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView= inflater.inflate(R.layout.period_calendar_cell_layout, null);

            cellViewHolder = new CellViewHolder(convertView);
            convertView.setTag(cellViewHolder);
        } else {
            // reuse
            cellViewHolder = (CellViewHolder) convertView.getTag();
        }

        //setup default grey disable date
        cellViewHolder.setDefault(shouldPaintDateGrey);

        // Set the date text
        cellViewHolder.dayOfMonth.setText(String.valueOf(dateTime.getDay()));

        // This runs after setDefault, so today's blue overrides both black and grey.
        if (dateTime.equals(getToday()))
        {
            cellViewHolder.dayOfMonth.setTextColor(colorBlue);
        }

        // Each category below has its own selected variant, so the selected check is repeated in
        // every branch.
        int backgroundResource = selectedDates!= null && selectedDates.contains(dateTime) ? R.drawable.calendar_default_selected : R.drawable.calendar_default;

        //Fertility
        if (fertileList != null && fertileList.contains(date)){
            // Fertile days strictly after predictedDeterminationDay get the predicted drawables; a
            // day equal to it counts as recorded, because Date.after is strict.
            backgroundResource =  date.after(predictedDeterminationDay) ? selectedDates!= null && selectedDates.contains(dateTime) ? R.drawable.calendar_fertile_predicted_selected: R.drawable.calendar_fertile_predicted
                    : selectedDates!= null && selectedDates.contains(dateTime) ? R.drawable.calendar_fertile_selected : R.drawable.calendar_fertile;
        }

        // A day that is in both lists ends up with the ovulation drawable, because this check
        // overwrites the fertile one.
        if (ovulationList != null && ovulationList.contains(date)){
            backgroundResource =  date.after(predictedDeterminationDay) ? selectedDates!= null && selectedDates.contains(dateTime) ? R.drawable.calendar_ovulation_predicted_selected: R.drawable.calendar_ovulation_predicted
                    : selectedDates!= null && selectedDates.contains(dateTime) ? R.drawable.calendar_ovulation_selected : R.drawable.calendar_ovulation;
        }

        //Due date
        if (dueDateList != null && dueDateList.contains(date)){
            // Due dates have no predicted variant, only selected or not.
            backgroundResource =  selectedDates!= null && selectedDates.contains(dateTime) ? R.drawable.calendar_duedate_selected: R.drawable.calendar_due_date;
        }

        //Predicted period
        if (predictedPeriodList != null && predictedPeriodList.contains(date)){
            backgroundResource =  selectedDates!= null && selectedDates.contains(dateTime) ? R.drawable.calendar_period_predicted_selected:R.drawable.calendar_period_predicted;
        }

        //Entered period
        if(pastPeriodList != null && pastPeriodList.contains(date)){
            backgroundResource =  selectedDates!= null && selectedDates.contains(dateTime) ? R.drawable.calendar_period_selected:R.drawable.calendar_period;
        }

        //Entered pregnancy
        if(pregnancyList != null && pregnancyList.contains(date)){
            backgroundResource =  selectedDates!= null && selectedDates.contains(dateTime) ? R.drawable.calendar_pregnancy_selected: R.drawable.calendar_pregnancy;
        }

        //Set up data entry image
        if(mDataEntryEntityList != null) {
            // The count of days from this cell to today, positive for past cells; for a cell two
            // days before today it is 2, so CgUtils.MAX_DAYS - 2 goes to getDateForSelectedDay.
            int dayNumber = dateTime.numDaysFrom(getToday());
            // This entity is only a lookup key built from a timestamp; it matches a stored entry
            // through DataEntryEntity's equals in contains and indexOf.
            DataEntryEntity dataEntryEntity = new DataEntryEntity(CalendarUtils.getDateForSelectedDay(CgUtils.MAX_DAYS - dayNumber, true).getTimeInMillis());
            setupDataEntryImage(cellViewHolder, dataEntryEntity);
        }


        // Set after every category check, so the last match chooses the drawable.
        convertView.setBackgroundResource(backgroundResource);

        return convertView;
    }

    /**
     * Swaps the key for the stored entry equal to it, builds that entry's summary list and loads
     * the first four summary drawables into image1 to image4 in order; later summaries are not
     * shown.
     */
    private void setupDataEntryImage(CellViewHolder cellViewHolder,DataEntryEntity dataEntryEntity){

        if(mDataEntryEntityList.contains(dataEntryEntity)){

            int entityPosition = mDataEntryEntityList.indexOf(dataEntryEntity);
            // The stored instance replaces the key because only it carries the entry's data.
            dataEntryEntity = mDataEntryEntityList.get(entityPosition);

            if(dataEntryEntity != null){

                List<DataSummaryEntity> dataSummaryEntityList = DataSummaryEntity.getDataSummaryList(context,dataEntryEntity,false,true);

                if(dataSummaryEntityList != null) {

                    int size = dataSummaryEntityList.size();
                    // The fetcher is fetched for every matched entry, even when the summary list
                    // is empty.
                    ImageFetcher imageFetcher = ImageUtils.getImageFetcherThumbs(context, ((AppCompatActivity) mActivity).getSupportFragmentManager());

                    if (size > 0) {
                        String drawableName = dataSummaryEntityList.get(0).drawable;
                        // Only the first "selector_" is removed, so "selector_icon" becomes
                        // "icon", the plain drawable's name.
                        drawableName = drawableName.replaceFirst("selector_","");
                        int resourceId = 0;
                        // Only the first slot maps names containing "egg" or "sticky" to dedicated
                        // calendar icons; every other name is looked up as is.
                        if(drawableName.contains("egg")) {
                            resourceId = R.drawable.egg_white_cal;

                        }else  if(drawableName.contains("sticky")) {
                            resourceId = R.drawable.sticky_cal;

                        }else {
                            // getIdentifier returns 0 when no drawable of that name exists, and
                            // the resourceId check below then leaves the image empty.
                            resourceId = resources.getIdentifier(drawableName, "drawable", context.getPackageName());
                        }

                        if(resourceId != 0){
                            imageFetcher.loadImage(resourceId,cellViewHolder.image1);
                        }
                    }

                    // Slots two to four use only the plain name lookup.
                    if (size > 1) {
                        String drawableName = dataSummaryEntityList.get(1).drawable;
                        drawableName = drawableName.replaceFirst("selector_","");
                        int resourceId = resources.getIdentifier(drawableName,"drawable",context.getPackageName());

                        if(resourceId != 0){
                            imageFetcher.loadImage(resourceId,cellViewHolder.image2);
                        }
                    }

                    if (size > 2) {
                        String drawableName = dataSummaryEntityList.get(2).drawable;
                        drawableName = drawableName.replaceFirst("selector_","");
                        int resourceId = resources.getIdentifier(drawableName,"drawable",context.getPackageName());

                        if(resourceId != 0){
                            imageFetcher.loadImage(resourceId,cellViewHolder.image3);
                        }
                    }

                    if (size > 3) {
                        String drawableName = dataSummaryEntityList.get(3).drawable;
                        drawableName = drawableName.replaceFirst("selector_","");
                        int resourceId = resources.getIdentifier(drawableName,"drawable",context.getPackageName());

                        if(resourceId != 0){
                            imageFetcher.loadImage(resourceId,cellViewHolder.image4);
                        }
                    }
                }
            }
        }
    }

    /**
     * The list reference is stored as given, so changes the caller later makes to it show at the
     * next redraw.
     */
    public void updateDataEntryEntityList(List<DataEntryEntity> dataEntryEntityList){
        mDataEntryEntityList = dataEntryEntityList;
        this.notifyDataSetChanged();
    }

    /**
     * Scratch fields for the cell being drawn, overwritten on every getView call.
     */
    DateTime dateTime;
    Date date;

    /**
     * Matched with contains, which uses Date.equals on milliseconds, so these dates must carry the
     * same time of day as convertDateTimeToDate gives each cell.
     */
    List<Date> pastPeriodList; //entered period
    List<Date> pregnancyList; //pregnancy period
    List<Date> dueDateList; //due date
    List<Date> predictedPeriodList;
    List<Date> fertileList;
    List<Date> ovulationList;
    /**
     * The boundary between recorded and predicted fertile days; it is set only when fertility is
     * shown and at least one non-pregnancy entry exists.
     */
    Date predictedDeterminationDay;

    Resources resources;

    int colorBlack;
    int colorBlue;

    boolean isShowFertile;

    /**
     * The pregnancy, due date and predicted lists are always rebuilt, while the fertile and
     * ovulation lists are rebuilt only when isShowFertile is set; when it is unset they keep their
     * earlier values, null at first, and no fertile drawables appear.
     */
    public void updatePeriodEntityList(List<PeriodEntity> periodEntityList){

        //get entered period
        pastPeriodList = PeriodUtils.getDatesInPeriodEntityListExcludingPregnancy(periodEntityList);
        pregnancyList = PeriodUtils.getPregnancyDatesInPeriodEntityList(periodEntityList);
        dueDateList = PeriodUtils.getPregnancyDueDatesInPeriodEntityList(periodEntityList);

        //PREDICTION
        List<PeriodEntity> predictedPeriodEntityList = PeriodUtils.getPredictedPeriodEntityList(context,periodEntityList);
        predictedPeriodList = PeriodUtils.getDatesInPeriodEntityList(predictedPeriodEntityList);

        if(isShowFertile) {
            List<PeriodEntity> nonPregnancyPeriodEntityList = new ArrayList<>();

            // Pregnant entries are left out of the fertility input.
            for (PeriodEntity periodEntity : periodEntityList) if (!periodEntity.isPregnant) nonPregnancyPeriodEntityList.add(periodEntity);

            List<PeriodEntity> fertilePeriodEntityList = PeriodUtils.getCombinedFertileEntityList(context, nonPregnancyPeriodEntityList, predictedPeriodEntityList);

            // With no non-pregnancy entries no fertile days are shown. Otherwise the index is one
            // less than the count of non-pregnancy entries. For example, five entries with none
            // pregnant give index 4. The fertile list must be at least that long.
            if (nonPregnancyPeriodEntityList.isEmpty()) {
                fertilePeriodEntityList = new ArrayList<>();
            } else {
                // The endDate field is in milliseconds and becomes the Date used by getView's
                // predicted check.
                predictedDeterminationDay = new Date(fertilePeriodEntityList.get(nonPregnancyPeriodEntityList.size() - 1).endDate);
            }

            fertileList = PeriodUtils.getDatesInPeriodEntityList(fertilePeriodEntityList);
            ovulationList = PeriodUtils.getOvulationDates(fertilePeriodEntityList);
        }

        // Redraws every cell with the new lists.
        this.notifyDataSetChanged();
    }

    /**
     * Used here as a plain holder of the cell's views, stored in the view's tag so a recycled cell
     * skips findViewById.
     */
    public class CellViewHolder extends RecyclerView.ViewHolder{

        TextView dayOfMonth;
        ImageView image1, image2, image3, image4;

        public CellViewHolder(View itemView) {
            super(itemView);
            dayOfMonth = (TextView)itemView.findViewById(R.id.dayOfMonth);
            image1 = (ImageView)itemView.findViewById(R.id.image1);
            image2 = (ImageView)itemView.findViewById(R.id.image2);
            image3 = (ImageView)itemView.findViewById(R.id.image3);
            image4 = (ImageView)itemView.findViewById(R.id.image4);
        }

        /**
         * Grey marks days before the minimum date. Clearing all four images stops a recycled cell
         * from keeping the previous day's icons when the new day has fewer.
         */
        private void setDefault(boolean isGrey){
            if(isGrey){
                dayOfMonth.setTextColor(PeriodCalendarGridAdapter.this.context.getResources().getColor(R.color.caldroid_gray));
            }else{
                dayOfMonth.setTextColor(colorBlack);
            }

            image1.setImageDrawable(null);
            image2.setImageDrawable(null);
            image3.setImageDrawable(null);
            image4.setImageDrawable(null);
        }
    }


}
