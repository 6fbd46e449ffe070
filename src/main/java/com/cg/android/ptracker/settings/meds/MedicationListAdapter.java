/*
 * Shows medication names as rows, each row tagged with its medication id. A click on any row is
 * handled by the adapter itself, which opens FragmentAddNewMedication with that id and the
 * selected date through the host activity. The font comes from the stored font preference, and
 * FragmentMeds replaces the list through setMedicationEntityList.
 */
package com.cg.android.ptracker.settings.meds;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntrySettings;
import com.cg.android.ptracker.home.bottom.dataentry.medication.MedicationEntity;
import com.cg.android.ptracker.settings.SettingsActivity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;

import java.util.List;

public class MedicationListAdapter extends RecyclerView.Adapter<MedicationListAdapter.ViewHolder> implements View.OnClickListener
{
    Activity activity;
    private static final String TAG = MedicationListAdapter.class.getSimpleName();
    List<MedicationEntity> medicationEntityList;
    SharedPreferences sharedPreferences;
    Typeface typeface;
    long selectedDate;
    /**
     * subtractedDate is stored as selectedDate and only forwarded when a row is clicked.
     */
    MedicationListAdapter(Activity activity, List<MedicationEntity> medicationEntityList, long subtractedDate)
    {
        this.activity = activity;
        this.medicationEntityList = medicationEntityList;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Font index from shared preferences, 0 when never set.
        typeface=   FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT,0));
        selectedDate = subtractedDate;
    }

    @Override
    public MedicationListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.intimate_state_item, parent, false));    }

    @Override
    public void onBindViewHolder(final MedicationListAdapter.ViewHolder holder, final int position)
    {
        // onClick reads the medication id back from this tag; rebinding overwrites it as row views
        // are recycled.
        holder.itemView.setTag(R.id.intimate_state_item, medicationEntityList.get(position).id);
        // This position tag is not read anywhere in this file.
        holder.txtMedicationName.setTag(position);
        holder.txtMedicationName.setText(medicationEntityList.get(position).medicationName.toString());
        holder.setFont(typeface);
    }

    @Override
    public int getItemCount()
    {
        return medicationEntityList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtMedicationName;
        public void setFont(Typeface typeface)
        {
            txtMedicationName.setTypeface(typeface);
        }

        public ViewHolder(final View itemView) {
            super(itemView);
            // All rows share one listener, the adapter; which medication was clicked comes from
            // the id tag set in onBindViewHolder.
            itemView.setOnClickListener(MedicationListAdapter.this);
            txtMedicationName=(TextView) itemView.findViewById(R.id.txt_intimate_state_name);

        }
    }

    @Override
    public void onClick(View view)
    {
        FragmentAddNewMedication fragmentAddNewMedication = new FragmentAddNewMedication();
        Bundle bundle = new Bundle();
        // The tag holds the entity's id, which is stored as an Integer under
        // "clicked_medication_id".
        bundle.putInt("clicked_medication_id", (Integer) view.getTag(R.id.intimate_state_item));
        bundle.putLong("selected_date_in_millis",selectedDate);
        fragmentAddNewMedication.setArguments(bundle);
        // Under any other host type the click does nothing.
        if(activity instanceof SettingsActivity)
            ((SettingsActivity)activity).switchFragment(fragmentAddNewMedication);
        else if(activity instanceof DataEntrySettings)
            ((DataEntrySettings)activity).switchFragment(fragmentAddNewMedication,true);
    }
    /**
     * Keeps the given list reference itself.
     */
    public void setMedicationEntityList(List<MedicationEntity> medicationEntityList)
    {
        CgUtils.showLog(TAG,"inside setMedicationEntityList");
        this.medicationEntityList = medicationEntityList;
        // The new list may hold more or fewer medications, so the whole list is reported changed.
        notifyDataSetChanged();
    }
}
