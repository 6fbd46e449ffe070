/*
 * Shows the medication names of a list of DataEntryMedicationEntity links as RecyclerView rows,
 * reading each name through the link's medicationEntity. An optional listener, set through
 * setOnClickListener, is called with the tapped row's view. The adapter keeps the list reference
 * it was given rather than a copy of it.
 */
package com.cg.android.ptracker.home.bottom.dataentry.medication;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class SelectedMedicationAdapter extends RecyclerView.Adapter<SelectedMedicationViewHolder> {

    Context context;
    List<DataEntryMedicationEntity> dataEntryMedicationEntityList;
    Resources resources;
    View.OnClickListener mListener;

    public SelectedMedicationAdapter(Context context, List<DataEntryMedicationEntity> dataEntryMedicationEntityList) {
        this.context = context;
        this.dataEntryMedicationEntityList = dataEntryMedicationEntityList;
        resources = context.getResources();
    }

    @Override
    public SelectedMedicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SelectedMedicationViewHolder.getInstance(parent);
    }

    @Override
    public void onBindViewHolder(SelectedMedicationViewHolder holder, int position) {
        // Skips binding when the list is null or the position is past its end. The listener must
        // be set before rows are bound, because rows bound earlier keep whatever listener they
        // already had.
        if (dataEntryMedicationEntityList != null && dataEntryMedicationEntityList.size() > position) {
            holder.txtSelectedMedicationName.setText(dataEntryMedicationEntityList.get(position).medicationEntity.medicationName);
            if (mListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onClick(v);
                    }
                });
            }
        }
    }

    /**
     * Requires a non-null list; with a null list this throws NullPointerException.
     */
    @Override
    public int getItemCount() {
        return dataEntryMedicationEntityList.size();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mListener = onClickListener;
    }
}
