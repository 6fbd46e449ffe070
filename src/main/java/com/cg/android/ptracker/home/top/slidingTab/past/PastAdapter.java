/*
 * Adapts a list of PeriodEntity records to a RecyclerView with a header at position 0 and one row
 * per record, so adapter position p maps to list index p - 1. Each row shows a start date, an end
 * date or status label, a duration and a cycle length. Which of these appear depends on whether
 * the record is the current pregnancy, an earlier pregnancy, a running period or a finished one.
 * Rows carry their record id as a tag, and tapping one while HomeActivity's top sliding panel is
 * expanded reloads that record and opens AddEditPeriodActivity in edit-period or edit-pregnancy
 * mode. setPeriodEntityList replaces the whole list and triggers a full rebind.
 */
package com.cg.android.ptracker.home.top.slidingTab.past;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.home.top.slidingTab.viewholder.AbstractPeriodLogViewHolder;
import com.cg.android.ptracker.home.top.slidingTab.viewholder.HeaderViewHolder;
import com.cg.android.ptracker.home.top.slidingTab.viewholder.RowDataViewHolder;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class PastAdapter extends RecyclerView.Adapter<AbstractPeriodLogViewHolder> implements View.OnClickListener {
    private static final String TAG = PastAdapter.class.getSimpleName();

    /**
     * getItemViewType returns this only for position 0.
     */
    static final int HEADER = 0;

    /**
     * Starts empty, so getItemCount returns 1, the header alone, before the first load.
     */
    List<PeriodEntity> allPeriodEntities = new ArrayList<>();

    Context mContext;
    Resources resources;

    int themeColor;

    /**
     * Read on every bind for the font and the pregnancy flag, so a changed preference shows on the
     * next rebind.
     */
    SharedPreferences sharedPreferences;

    /**
     * Leaves context, resources and preferences unset; binding and clicks use them, so only the
     * Context constructor prepares the adapter for use.
     */
    public PastAdapter() {
    }

    public PastAdapter(Context context) {
        mContext = context;
        this.resources = context.getResources();
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The theme colour is captured once, at construction.
        this.themeColor = CgUtils.getThemeLabelFontColor(context);
    }

    public AbstractPeriodLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractPeriodLogViewHolder mViewHolder = getViewHolderPeriodLog(parent, viewType);
        return mViewHolder;
    }

    public AbstractPeriodLogViewHolder getViewHolderPeriodLog(ViewGroup parent, int viewType) {
        switch (viewType) {
            case PastAdapter.HEADER:
                return HeaderViewHolder.getInstance(parent);

            default:
                // Every non-zero type is a data row, and the type, which equals the position, is
                // passed on to RowDataViewHolder.
                return RowDataViewHolder.getInstance(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(AbstractPeriodLogViewHolder holder, int position) {
        // Dispatches on the holder's class, and the header only gets its font refreshed.
        if (holder instanceof HeaderViewHolder) {
            bindHeaderViewHolder((HeaderViewHolder) holder, position);
        } else
            bindRowDataViewHolder((RowDataViewHolder) holder, position);
    }

    private void bindRowDataViewHolder(RowDataViewHolder rowDataViewHolder, int position) {

        // Row positions are shifted by one because of the header
        int positionInternal = position - 1;
        // onClick reads this id back to find the record.
        rowDataViewHolder.itemView.setTag(allPeriodEntities.get(positionInternal).id);
        rowDataViewHolder.itemView.setOnClickListener(this);
        // Reset on each bind because the earlier-pregnancy branch hides the cycle cell, and
        // holders are rebound after notifyDataSetChanged.
        rowDataViewHolder.txtCycleValue.setVisibility(View.VISIBLE);
        // Keep the duration cell's original layout params so a reused row can get them back.
        if (rowDataViewHolder.txtDurationValue.getTag() == null) {
            rowDataViewHolder.txtDurationValue.setTag(rowDataViewHolder.txtDurationValue.getLayoutParams());
        } else {
            rowDataViewHolder.txtDurationValue.setLayoutParams((ViewGroup.LayoutParams) rowDataViewHolder.txtDurationValue.getTag());
        }

        if (allPeriodEntities.get(positionInternal).isPregnant) {
            // Only the first record counts as the current pregnancy, and only while "is_pregnant"
            // is true; its row shows just the pregnant label with empty dates and values.
            if (sharedPreferences.getBoolean("is_pregnant", false) && positionInternal == 0) {
                rowDataViewHolder.txtPeriodStart.setText("");
                rowDataViewHolder.txtPeriodEnd.setText(R.string.string_pregnant);

                TextViewCompat.setTextAppearance(rowDataViewHolder.txtPeriodEnd, R.style.PeriodRunningPregnant);

                rowDataViewHolder.txtDurationValue.setText("");
                rowDataViewHolder.txtCycleValue.setText("");
            } else {
                rowDataViewHolder.txtCycleValue.setVisibility(View.GONE);

                rowDataViewHolder.txtPeriodStart.setText(PeriodUtils.periodLogStartDateFormat.format(PeriodUtils.getDateInstanceForLong(allPeriodEntities.get(positionInternal).startDate)));
                rowDataViewHolder.txtPeriodEnd.setText(PeriodUtils.periodLogEndDateFormat.format(PeriodUtils.getDateInstanceForLong(allPeriodEntities.get(positionInternal).endDate)));

                rowDataViewHolder.txtDurationValue.setText(R.string.string_pregnant);
                // Zero width with weight 3 widens the duration cell in its LinearLayout parent,
                // and the params saved in the tag restore it on the next bind.
                rowDataViewHolder.txtDurationValue.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3.0f));
            }

        } else {
            rowDataViewHolder.txtPeriodStart.setText(PeriodUtils.periodLogStartDateFormat.format(PeriodUtils.getDateInstanceForLong(allPeriodEntities.get(positionInternal).startDate)));

            // An endDate of 0 marks a running period, shown with a running label and dashes.
            if (allPeriodEntities.get(positionInternal).endDate != 0) {
                TextViewCompat.setTextAppearance(rowDataViewHolder.txtPeriodStart, R.style.PeriodFertileFuture);
                TextViewCompat.setTextAppearance(rowDataViewHolder.txtPeriodEnd, R.style.PeriodFertileFuture);

                rowDataViewHolder.txtPeriodEnd.setText(PeriodUtils.periodLogEndDateFormat.format(PeriodUtils.getDateInstanceForLong(allPeriodEntities.get(positionInternal).endDate)));

                rowDataViewHolder.txtDurationValue.setText(String.valueOf(allPeriodEntities.get(positionInternal).duration));

                // The first record, or a cycle of 0, shows a dash. For example, records with
                // cycles 27, 0 and 30 show -, - and 30.
                if (positionInternal == 0 || allPeriodEntities.get(positionInternal).cycle == 0) {
                    rowDataViewHolder.txtCycleValue.setText("-");
                } else {
                    rowDataViewHolder.txtCycleValue.setText(String.valueOf(allPeriodEntities.get(positionInternal).cycle));
                }
            } else {
                rowDataViewHolder.txtPeriodEnd.setText(R.string.string_running);

                TextViewCompat.setTextAppearance(rowDataViewHolder.txtPeriodStart, R.style.PeriodRunningPregnant);
                TextViewCompat.setTextAppearance(rowDataViewHolder.txtPeriodEnd, R.style.PeriodRunningPregnant);

                rowDataViewHolder.txtDurationValue.setText("-");
                rowDataViewHolder.txtCycleValue.setText("-");
            }
        }
        // Applied after the text so every branch gets the saved font, with a default index of 0.
        rowDataViewHolder.setFont(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
    }

    private void bindHeaderViewHolder(HeaderViewHolder headerViewHolder, int position) {
        headerViewHolder.setFont(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still yields 1.
        return allPeriodEntities.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets its own view type; 0 is the header
        return position == 0 ? 0 : position;
    }


    public void setPeriodEntityList(List<PeriodEntity> periodEntityList) {
        CgUtils.showLog(TAG, "inside setPeriodEntityList");
        // Keeps the caller's reference; a null list fails at the size log below.
        allPeriodEntities = periodEntityList;
        CgUtils.showLog(TAG, "Size of period entity list: " + allPeriodEntities.size());
        // A full refresh, since the new list may differ at any position.
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless the top panel is expanded, and mContext must be a HomeActivity
        // for this cast.
        if (((HomeActivity) mContext).mTopSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {

            int id = (int) v.getTag();
            // The record is re-read by id from storage, and a missing record ends the click.
            PeriodEntity periodEntity = PeriodEntity.getPeriodEntityById(mContext, id);
            if (periodEntity == null) {
                return;
            }
            Intent intent = new Intent(mContext, AddEditPeriodActivity.class);
            intent.putExtra("selected_period_id", id);
            // A pregnancy record with endDate 0 also gets this flag, but AddEditPeriodActivity
            // forwards it only in mode 1.
            if (periodEntity.endDate == 0) {
                intent.putExtra("is_running_period", true);
            }
            if (periodEntity.isPregnant) {
                intent.putExtra("called_to", 2);
            } else {
                intent.putExtra("called_to", 1);
            }
            mContext.startActivity(intent);
        }
    }
}
