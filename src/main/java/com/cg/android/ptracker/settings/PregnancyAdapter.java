/*
 * Builds a settings list with switch rows for fertility and pregnancy, an edit-text row for the
 * ovulation day, and a row showing the pregnancy start and due dates. The row count is the static
 * CgUtils.noOfRows. add and remove adjust it and notify the RecyclerView, while getItemViewType
 * derives each row's layout from its position and the "show_fertility" preference. Turning
 * pregnancy on checks the latest period and today's period dates, saves a new pregnancy
 * PeriodEntity, shows a dialog and inserts the date row. Turning it off deletes a current
 * pregnancy and removes that row. Tapping a date opens AddEditPeriodActivity on the first
 * pregnancy record.
 */
package com.cg.android.ptracker.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.home.top.slidingTab.past.AddEditPeriodActivity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.uiutils.CgEditText;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PregnancyAdapter extends RecyclerView.Adapter<PregnancyAdapter.ViewHolder> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = PregnancyAdapter.class.getSimpleName();
    Context context;
    SharedPreferences sharedPreferences;
    /**
     * Static, so each new adapter replaces the editor shared by all instances; the ovulation
     * TextWatcher also writes through it.
     */
    static SharedPreferences.Editor editor;
    int selectedTheme;
    Typeface typeface;
    PeriodEntity latestPeriodEntity;
    List<Date> existingPeriodDates;
    PeriodEntity pregnancyEntity;
    List<PeriodEntity> pregnancyEntityList;

    boolean addAnotherRow, removeAnotherRow;

    /**
     * View type constants returned by getItemViewType and matched in onCreateViewHolder,
     * onBindViewHolder and setFont.
     */
    final static int LAYOUT_WITH_SWITCH = 0;
    final static int LAYOUT_WITH_TEXTVIEW = 1;
    final static int LAYOUT_WITH_EDITTEXT = 2;

    PregnancyAdapter(Context c, int st) {
        this.context = c;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor = sharedPreferences.edit();
        this.selectedTheme = st;
        this.typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));

        // The first entry of the period list is used as the latest period; the constructor expects
        // that list to have at least one entry.
        this.latestPeriodEntity = PeriodEntity.getAllPeriodEntities(context).get(0);
        // These dates are later compared with today's midnight so that pregnancy cannot be
        // switched on during a logged period day.
        this.existingPeriodDates = PeriodUtils.getDatesInPeriodEntityList(PeriodEntity.getAllPeriodEntities(context));

        pregnancyEntityList = PeriodEntity.getPregnancyEntityList(context);
        if (pregnancyEntityList!= null && pregnancyEntityList.size()>0) {
            for ( PeriodEntity pregEntity : pregnancyEntityList ) {
                // Keeps a pregnancy whose start and end strictly enclose the current moment; if
                // several match, the last one in list order wins.
                if ( pregEntity.startDate < System.currentTimeMillis() && System.currentTimeMillis() < pregEntity.endDate )
                    pregnancyEntity = pregEntity;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        View v;
        // Any view type other than the three constants ends in a RuntimeException.
        if ( viewType == LAYOUT_WITH_SWITCH ) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pregnancy_switch_item, parent, false);
            viewHolder = new ViewHolder(v);
        }
        else if ( viewType == LAYOUT_WITH_EDITTEXT ) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pregnancy_edittext_item, parent, false);
            viewHolder = new ViewHolder(v);
        }
        else if ( viewType == LAYOUT_WITH_TEXTVIEW ) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pregnancy_textview_item, parent, false);
            viewHolder = new ViewHolder(v);
        }
        else
            throw new RuntimeException();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case LAYOUT_WITH_SWITCH:
                // Position 0 is always the fertility switch; every other switch position (1, or 2
                // when fertility is shown) is the pregnancy switch.
                if ( position == 0 ) {
                    holder.itemTitle.setText(context.getResources().getString(R.string.string_fertility_ovulation));
                    if ( this.sharedPreferences.getBoolean("show_fertility", false))
                        holder.itemSwitch.setChecked(true);
                }
                else {
                    holder.itemTitle.setText(context.getResources().getString(R.string.string_im_pregnant));
                    if ( this.sharedPreferences.getBoolean("is_pregnant", false))
                        holder.itemSwitch.setChecked(true);
                }
                // The tag is the adapter position that onCheckedChanged switches on: 0 for
                // fertility, 1 or 2 for pregnancy.
                holder.itemSwitch.setTag(position);
                holder.itemSwitch.setOnCheckedChangeListener(this);
                break;

            case LAYOUT_WITH_EDITTEXT:
                CgUtils.setTextValueColor(context, holder.txtDaysLabel);
                CgUtils.setTextValueColor(context, holder.ovulationDays);
                // Both branches display the stored value, which defaults to 14 when nothing has
                // been saved.
                if ( sharedPreferences.getInt("ovulation_day_value", 14) != 14 )
                    holder.ovulationDays.setText(""+sharedPreferences.getInt("ovulation_day_value", 14));
                else
                    holder.ovulationDays.setText("14");

                // The tag marks that a watcher is already attached, so rebinding a recycled edit
                // text does not stack extra watchers that would each save the value.
                if ( holder.ovulationDays.getTag() == null ) {
                holder.ovulationDays.setTag(true);
                holder.ovulationDays.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        CgUtils.showLog(TAG, "inside ontextcchanged: "+s.toString());
                        // Empty text is not saved, so clearing the field keeps the last stored
                        // ovulation day.
                        if ( s.toString().length()>0 ) {
                            editor.putInt("ovulation_day_value", Integer.parseInt(s.toString()));
                            editor.commit();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                }
                break;
            case LAYOUT_WITH_TEXTVIEW:
                CgUtils.setTextValueColor(context, holder.txtStartDateValue);
                CgUtils.setTextValueColor(context, holder.txtDueDateValue);
                Calendar calendar = Calendar.getInstance(CalendarUtils.UTCTimeZone);
                holder.layoutStartDatePregnancy.setOnClickListener(this);
                holder.layoutDueDatePregnancy.setOnClickListener(this);
                // The displayed dates always come from the first pregnancy in the list, and this
                // replaces the field chosen in the constructor.
                pregnancyEntity = PeriodEntity.getPregnancyEntityList(context).get(0);
                if ( pregnancyEntity!= null ) {
                    holder.txtStartDateValue.setText(String.valueOf(PeriodUtils.periodLogEndDateFormat.format(pregnancyEntity.startDate)));
                    holder.txtDueDateValue.setText(String.valueOf(PeriodUtils.periodLogEndDateFormat.format(pregnancyEntity.endDate)));

                }
                break;
        }
        // Applies the typeface only to the views that belong to this holder's layout type.
        holder.setFont(typeface, holder.getItemViewType());
    }

    @Override
    public int getItemCount() {
        // Shared static count kept in step with the rows by add and remove.
        return CgUtils.noOfRows;
    }

    @Override
    public void onClick(View v) {
        // Both date rows edit the first pregnancy record; the extras carry its id, called_to 2,
        // and clicked_on 0 for the start date or 1 for the due date.
        List<PeriodEntity> pregnancyEntityList = PeriodEntity.getPregnancyEntityList(context);
        CgUtils.showLog(TAG, "PregnancyEntityList first entity id: "+pregnancyEntityList.get(0).id);
        int id=pregnancyEntityList.get(0).id;
        Intent i = new Intent(context, AddEditPeriodActivity.class);
        i.putExtra("selected_period_id", id);
        i.putExtra("called_to", 2);
        i.putExtra("is_pregnancy_record", true);
        // The intent is built for any click, but it is started only for the two date layouts.
        switch (v.getId()) {
            case R.id.layout_start_date_pregnancy:
                CgUtils.showLog(TAG,"Start date pregnancy clicked");
                i.putExtra("clicked_on", 0);
                context.startActivity(i);
                break;
            case R.id.layout_due_date_pregnancy:
                CgUtils.showLog(TAG, "Due date pregnancy clicked");
                i.putExtra("clicked_on", 1);
                context.startActivity(i);
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if ( isChecked ) {
            // The tag is 0 for fertility, 1 for pregnancy when fertility is hidden, and 2 for
            // pregnancy when the ovulation row occupies position 1.
            switch ((int)buttonView.getTag()) {
                case 0://show fertility
                    CgUtils.showLog(TAG, "Show fertility checked");
                    add((int) buttonView.getTag());
                    break;
                case 1://pregnancy
                case 2://pregnancy, fertility row shown
                    CgUtils.showLog(TAG, "im pregnant checked");
                    // Today at local midnight; Date.equals requires the stored period dates to
                    // hold the exact same millisecond value to match.
                    Calendar todayCal = Calendar.getInstance(TimeZone.getDefault());
                    todayCal.set(Calendar.HOUR_OF_DAY, 0);
                    todayCal.set(Calendar.MINUTE, 0);
                    todayCal.set(Calendar.SECOND, 0);
                    todayCal.set(Calendar.MILLISECOND, 0);
                    // An endDate of 0 means the latest period has no end recorded, so the switch
                    // is turned back off with a warning.
                    if ( latestPeriodEntity.endDate == 0l ) {
                        buttonView.setChecked(false);
                        Snackbar.make(buttonView, R.string.string_pregnancy_switch_warning_end_running_period, Snackbar.LENGTH_SHORT).show();
                    }
                    else if ( existingPeriodDates.contains(todayCal.getTime()) ){
                        buttonView.setChecked(false);
                        Snackbar.make(buttonView, R.string.string_you_have_period_on_this_date, Snackbar.LENGTH_SHORT).show();
                    }
                    else {
                        PeriodEntity pregnancyEntity = new PeriodEntity();
                        Calendar startDate = Calendar.getInstance(TimeZone.getDefault());
                        startDate.set(Calendar.HOUR_OF_DAY, 0);
                        startDate.set(Calendar.MINUTE, 0);
                        startDate.set(Calendar.SECOND, 0);
                        startDate.set(Calendar.MILLISECOND, 0);
                        pregnancyEntity.startDate = startDate.getTimeInMillis();
                        // When the difference from the latest period's start exceeds 279, the due
                        // date is today plus DEFAULT_PREGNANCY_DURATION. Otherwise it is that
                        // period's start plus 280 days; for example, a period that began 30 days
                        // before today gives a due date 250 days after today.
                        if ( CgUtils.getDifferenceBetweenDate(latestPeriodEntity.startDate, startDate.getTimeInMillis()) > 279 )
                            startDate.add(Calendar.DAY_OF_YEAR, PeriodUtils.DEFAULT_PREGNANCY_DURATION);
                        else {
                            // startDate is reused to compute the due date; the start millis were
                            // already stored above.
                            startDate.setTimeInMillis(latestPeriodEntity.startDate);
                            startDate.add(Calendar.DAY_OF_YEAR, 280);
                        }

                        pregnancyEntity.endDate = startDate.getTimeInMillis();

                        pregnancyEntity.createdDate = System.currentTimeMillis();
                        // duration is always the default constant, whichever branch set the due
                        // date.
                        pregnancyEntity.duration = PeriodUtils.DEFAULT_PREGNANCY_DURATION;
                        pregnancyEntity.isPregnant = true;
                        PeriodEntity.savePeriodEntity(context, pregnancyEntity);
                        showCongratsMessageDialog(context);
                        addAnotherRow = true;
                        // A tag of 1 or 2 takes add's pregnancy branch, which inserts the date
                        // row.
                        add((int) buttonView.getTag());
                    }
                    break;
            }
        }
        else {
            switch ((int)buttonView.getTag()) {
                case 0://show fertility
                    CgUtils.showLog(TAG, "Show fertility unchecked");
                    remove((int) buttonView.getTag());
                    break;
                case 1:
                case 2://pregnancy, fertility row shown
                    CgUtils.showLog(TAG, "im pregnant unchecked");
                    // Reloads the pregnancy list. Only a pregnancy that has not yet
                    // ended is deleted.
                    pregnancyEntityList = PeriodEntity.getPregnancyEntityList(context);
                    if (pregnancyEntityList!= null && pregnancyEntityList.size()>0) {
                        for ( PeriodEntity pregEntity : pregnancyEntityList ) {
                            if ( pregEntity.startDate < System.currentTimeMillis() && System.currentTimeMillis() < pregEntity.endDate )
                                pregnancyEntity = pregEntity;
                        }
                    }
                    // If no pregnancy covers now, the field keeps whatever was assigned earlier,
                    // either in the constructor or in onBindViewHolder.
                    if (pregnancyEntity != null) {
                        CgUtils.showLog(TAG, "Pregnancy Entity retrieved");
                        if (pregnancyEntity.endDate > System.currentTimeMillis())
                            PeriodEntity.deletePeriodEntity(context, pregnancyEntity);
                    }
                    // The date row is removed whether or not a record was deleted.
                    removeAnotherRow = true;
                    remove((int) buttonView.getTag());
                    break;
            }
        }

    }

    /**
     * For index 0, sets "show_fertility" and inserts the ovulation row at 1. Otherwise it sets
     * "is_pregnant" and inserts the date row after the pregnancy switch: at 3 when fertility is
     * shown (rows: switch, ovulation, pregnancy switch, dates), else at 2. noOfRows is raised
     * before notifying so that getItemCount already matches.
     */
    public void add (int index) {
        if ( index == 0 ) {
            editor.putBoolean("show_fertility", true); editor.commit();
            CgUtils.noOfRows++;
            notifyItemInserted(index+1);
        }
        else {
            editor.putBoolean("is_pregnant", true); editor.commit();
            CgUtils.noOfRows++;
            notifyItemInserted(sharedPreferences.getBoolean("show_fertility", false) ? 3 : 2);
        }
    }

    /**
     * Mirror of add: clears the same preference, lowers noOfRows, and removes the row at the same
     * position that add would have used.
     */
    public void remove (int index) {
        if ( index == 0 ) {
            editor.putBoolean("show_fertility", false); editor.commit();
            CgUtils.noOfRows--;
            notifyItemRemoved(index+1);
        }
        else {
            editor.putBoolean("is_pregnant", false); editor.commit();
            CgUtils.noOfRows--;
            notifyItemRemoved(sharedPreferences.getBoolean("show_fertility", false) ? 3 : 2);
        }
    }

    /**
     * Wraps the context in the current dialog theme; the dialog cannot be cancelled, so only OK
     * dismisses it.
     */
    public void showCongratsMessageDialog(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, ThemeUtils.getCurrentDialogTheme(context)));
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.string_congrats_on_your_preg));
        alertDialogBuilder.setMessage(context.getResources().getString(R.string.string_congrats_message));
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions map as follows: with fertility hidden, 0 and 1 are switches and 2 onward are
        // date rows; with it shown, 0 is a switch, 1 is the ovulation edit text, 2 is a switch and
        // 3 onward are date rows.
        int viewType = 0;
        if ( position == 0 )
            viewType = LAYOUT_WITH_SWITCH;
        else if ( position == 1 && this.sharedPreferences.getBoolean("show_fertility", false) ) {
            CgUtils.showLog(TAG, "position 1 and showfertility true");
            viewType = LAYOUT_WITH_EDITTEXT;
        }
        else if ( position == 1 )
            viewType = LAYOUT_WITH_SWITCH;
        else if ( position == 2 && this.sharedPreferences.getBoolean("show_fertility", false) ) {
            viewType = LAYOUT_WITH_SWITCH;
        }
        else if ( position >= 2 )
            viewType = LAYOUT_WITH_TEXTVIEW;
        return viewType;
    }

    /**
     * One holder serves all three layouts; views missing from the inflated layout come back null
     * from findViewById, so only the fields of the holder's own type may be used.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView itemTitle;
        Switch itemSwitch;

        TextView txtStartDateLabel, txtStartDateValue;
        TextView txtDueDateLabel, txtDueDateValue;
        TextView txtDaysLabel, txtOvulationLabel, txtOvulationSub;
        CgEditText ovulationDays;
        LinearLayout layoutStartDatePregnancy, layoutDueDatePregnancy;

        public ViewHolder(View itemView) {
            super(itemView);

            //Initialize view elements for LAYOUT_WITH_SWITCH
            itemTitle = (TextView) itemView.findViewById(R.id.txt_item_name);
            itemSwitch = (Switch) itemView.findViewById(R.id.item_switch);

            //Initialize view elements for LAYOUT_WITH_TEXTVIEW
            txtStartDateLabel = (TextView) itemView.findViewById(R.id.txt_start_date);
            txtStartDateValue = (TextView) itemView.findViewById(R.id.txt_start_date_value);
            txtDueDateLabel = (TextView) itemView.findViewById(R.id.txt_due_date);
            txtDueDateValue = (TextView) itemView.findViewById(R.id.txt_due_date_value);

            //Initialize view elements for LAYOUT_WITH_EDITTEXT
            txtDaysLabel = (TextView) itemView.findViewById(R.id.txt_days_label);
            txtOvulationLabel = (TextView) itemView.findViewById(R.id.txt_ovulation_label);
            txtOvulationSub = (TextView) itemView.findViewById(R.id.txt_ovulation_sub);
            ovulationDays = (CgEditText) itemView.findViewById(R.id.etxt_ovulation_day_value);

            //Initialize view elements for LAYOUT WITH TEXTVIEW
            layoutStartDatePregnancy = (LinearLayout) itemView.findViewById(R.id.layout_start_date_pregnancy);
            layoutDueDatePregnancy = (LinearLayout) itemView.findViewById(R.id.layout_due_date_pregnancy);
        }

        /**
         * Chooses which views get the typeface by view type, touching only fields that exist in
         * that layout.
         */
        public void setFont(Typeface typeface, int vType) {
            switch (vType) {
                case LAYOUT_WITH_SWITCH:
                    //set typeface to switch texts
                    itemTitle.setTypeface(typeface);
                    break;
                case LAYOUT_WITH_TEXTVIEW:
                    //set typeface to textviews
                    txtStartDateLabel.setTypeface(typeface);
                    txtStartDateValue.setTypeface(typeface);
                    txtDueDateLabel.setTypeface(typeface);
                    txtDueDateValue.setTypeface(typeface);
                    break;
                case LAYOUT_WITH_EDITTEXT:
                    //set typeface for edittext and textviews
                    txtOvulationLabel.setTypeface(typeface);
                    ovulationDays.setTypeface(typeface);
                    txtDaysLabel.setTypeface(typeface);
                    txtOvulationSub.setTypeface(typeface);
                    break;
                default:break;
            }
        }
    }
}
