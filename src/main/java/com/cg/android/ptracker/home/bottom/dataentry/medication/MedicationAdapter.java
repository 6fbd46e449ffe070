/*
 * RecyclerView adapter for the checkable medication list of a day's data entry. getSortedList
 * builds the rows: the selected medications first in name order, then every other stored
 * medication in name order. A tap toggles a DataEntryMedicationEntity in the selection list,
 * matched by medication id, and redraws that row. getSelectedDataEntryMedicationEntityList returns
 * the sorted selection. Row order is rebuilt only in the constructor and in refreshList, so
 * toggled rows stay in place until a refresh.
 */
package com.cg.android.ptracker.home.bottom.dataentry.medication;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MedicationAdapter extends RecyclerView.Adapter<MedicationItemViewHolder> implements View.OnClickListener
{
    private static final String TAG = MedicationAdapter.class.getSimpleName();

    //region attributes

    /**
     * HomeActivity used for resources, theme colours and loading the medications
     */
    HomeActivity mActivity;


    /**
     * Medications selected for the day
     */
    List<DataEntryMedicationEntity> selectedDataEntryMedicationEntityList;

    /**
     * Caching of medicationEntity items from DB so as to display the values
     */
    List<MedicationEntity> medicationEntityList;

    /**
     * Default preferences, read for the chosen font index and for the theme index that colours
     * selected names.
     */
    SharedPreferences sharedPreferences;

    /**
     * To avoid creation/memory allocation of every font for each item, cache the last used font
     */
    Typeface typeface;
    //endregion

    //region Constructors

    public MedicationAdapter(HomeActivity homeActivity,
                             List<DataEntryMedicationEntity> selectedDataEntryMedicationEntityList)
    {
        this.mActivity = homeActivity;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(homeActivity);
        // The font index defaults to 0 when none is saved. The typeface is fetched once here and
        // reused for each row.
        typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
        // The given list is stored as the same object, so toggles in onClick also change the
        // caller's list when one was passed.
        this.selectedDataEntryMedicationEntityList = selectedDataEntryMedicationEntityList;


        // This must run after the selection is stored, because getSortedList reads it.
        medicationEntityList = getSortedList();
    }
    //endregion

    //region Public Override Methods
    @Override
    public MedicationItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return MedicationItemViewHolder.getInstance(parent);
    }

    @Override
    public void onBindViewHolder(MedicationItemViewHolder holder, int position)
    {
        holder.setFont(typeface);
        MedicationEntity medicationEntity = medicationEntityList.get(position);
        holder.txtMedicineName.setText(medicationEntity.medicationName);
        holder.txtMedicineName.setTextColor(mActivity.getResources().getColor(R.color.white));

        // A probe wrapping this medication is checked with contains, which uses the id-only
        // equals. Selected names take the theme label colour, using theme 3 when none is saved.
        if (selectedDataEntryMedicationEntityList != null
                && selectedDataEntryMedicationEntityList.contains(new DataEntryMedicationEntity(medicationEntity)))
        {
            CgUtils.showLog(TAG, "Binding selected medicines");
            holder.checkBoxTick.setChecked(true);
            holder.txtMedicineName.setTextColor(ThemeUtils.getLabelFontColorByTheme(mActivity, sharedPreferences.getInt("selected_theme", 3)));
        } else
        {
            CgUtils.showLog(TAG, "Binding unselected medicines");
            holder.checkBoxTick.setChecked(false);
            holder.txtMedicineName.setTextColor(mActivity.getResources().getColor(R.color.white));
        }
        // The tags carry the medication and its row position to onClick; the resource ids are used
        // only as tag keys.
        holder.itemView.setTag(R.id.mediation_text, medicationEntity);
        holder.itemView.setTag(R.id.medication_icon, position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount()
    {
        return medicationEntityList.size();
    }


    @Override
    public void onClick(View view)
    {
        CgUtils.showLog(TAG, "Medication clicked");
        // Wrapping the tapped medication lets contains and remove match any selected link with the
        // same medication id, whether it came from the database or from an earlier tap.
        DataEntryMedicationEntity dataEntryMedicationEntity = new DataEntryMedicationEntity((MedicationEntity) view.getTag(R.id.mediation_text));
        //Checking for empty selected medication list
        if (selectedDataEntryMedicationEntityList == null)
            selectedDataEntryMedicationEntityList = new ArrayList<DataEntryMedicationEntity>();
        //Check if the already selected medication list contains the same item

        if (selectedDataEntryMedicationEntityList.contains(dataEntryMedicationEntity))
        {
            CgUtils.showLog(TAG, "removing entity from dataEntryMedicationEntity");
            selectedDataEntryMedicationEntityList.remove(dataEntryMedicationEntity);
        } else
        {
            CgUtils.showLog(TAG, "Adding entity to dataEntryMedicationEntity");
            selectedDataEntryMedicationEntityList.add(dataEntryMedicationEntity);
        }
        // Only the tapped row is redrawn. Its position stays valid because toggling never reorders
        // medicationEntityList.
        notifyItemChanged((int) view.getTag(R.id.medication_icon));
    }

    //endregion

    //region Public Getters

    public List<DataEntryMedicationEntity> getSelectedDataEntryMedicationEntityList()
    {
        // Sorts the stored list in place by name and returns that same object.
        if (selectedDataEntryMedicationEntityList != null)
            Collections.sort(selectedDataEntryMedicationEntityList);
        return selectedDataEntryMedicationEntityList;
    }
    //endregion

    //region Private Methods

    /**
     * Selected medications first, followed by the remaining medications, each group sorted by name
     */
    private List<MedicationEntity> getSortedList()
    {
        CgUtils.showLog(TAG, "getSortedList called");
        // The merge keeps each medication once: a selection of [B] and stored medications [A, B,
        // C] give the rows [B, A, C].
        List<MedicationEntity> retMedicationEntityList = new ArrayList<>();
        if (selectedDataEntryMedicationEntityList != null)
        {
            // Sorting here also reorders the stored selection list in place.
            Collections.sort(selectedDataEntryMedicationEntityList);

            for (DataEntryMedicationEntity dataEntryMedicationEntity : selectedDataEntryMedicationEntityList)
            {
                retMedicationEntityList.add(dataEntryMedicationEntity.medicationEntity);
            }
        }

        // The field briefly holds the plain database list, and callers then overwrite it with the
        // merged list returned.
        medicationEntityList = MedicationEntity.getMedicationList(mActivity);
        Collections.sort(medicationEntityList);

        for (MedicationEntity medicationEntity : medicationEntityList)
        {
            // Skips medications already added from the selection, judged by MedicationEntity
            // equality.
            if (!retMedicationEntityList.contains(medicationEntity))
            {
                retMedicationEntityList.add(medicationEntity);
            }
        }
        return retMedicationEntityList;
    }

    public void refreshList()
    {
        refreshList(false);
    }

    public void refreshList(boolean entireData)
    {
        CgUtils.showLog(TAG, "refreshList " + entireData);
        medicationEntityList = getSortedList();
        // true rebinds everything, which suits a change in the number of medications. false
        // signals a change on rows 0 to getItemCount()-1 of the new list, which suits edits that
        // keep the count the same.
        if (entireData)
            notifyDataSetChanged();
        else
        {
            notifyItemRangeChanged(0, getItemCount());
        }

    }

    //endregion

}
