/*
 * Shows the symptoms recorded for an entry as checked toggle buttons, each labelled with its level
 * and drawn with its symptom's drawable. The constructor sorts the given list with the entity's
 * natural order and keeps only entries whose symptom appears in the master list from
 * SymptomMasterEntity. Binding reads from that filtered list, and clicks on a row or its button go
 * to one shared listener set through setOnClickListener.
 */
package com.cg.android.ptracker.home.bottom.dataentry.symptoms;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectedSymptomsAdapter extends RecyclerView.Adapter<SelectedSymptomsItemViewHolder> {
    private static final String TAG = SelectedSymptomsAdapter.class.getSimpleName();
    HomeActivity mActivity;
    List<DataEntrySymptomEntity> selectedSymptomEnityList;
    View.OnClickListener mListener;
    Resources mResources;
    SharedPreferences sharedPreferences;
    Typeface typeface;

    public SelectedSymptomsAdapter(HomeActivity activity, List<DataEntrySymptomEntity> dataEntrySymptomEntityList) {
        mActivity = activity;
        this.selectedSymptomEnityList = dataEntrySymptomEntityList;
        // getSortedList reads the field assigned just above, so that assignment has to come first;
        // the field is then replaced by the filtered copy.
        selectedSymptomEnityList = getSortedList();
        mResources = mActivity.getResources();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
    }
    @Override
    public SelectedSymptomsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SelectedSymptomsItemViewHolder.getInstance(parent);
    }

    @Override
    public void onBindViewHolder(final SelectedSymptomsItemViewHolder holder, int position) {
        if(selectedSymptomEnityList !=null) {
            DataEntrySymptomEntity dataEntrySymptomEntity = selectedSymptomEnityList.get(position);
            // The drawable is resolved by name from the linked symptom master; a name with no
            // matching drawable gives id 0 and no image.
            holder.selectedSymptomButton.setCompoundDrawablesWithIntrinsicBounds(0, mResources.getIdentifier(dataEntrySymptomEntity.symptomMasterEntity.background, "drawable", mActivity.getPackageName()), 0, 0);
            String text = null;
            // Only LIGHT, MEDIUM and SEVERE get a label; any other level leaves the text null.
            switch(dataEntrySymptomEntity.symptomLevels) {
                case LIGHT:
                    text = "light";
                    break;

                case MEDIUM:
                    text = "medium";
                    break;

                case SEVERE:
                    text = "severe";
                    break;
            }
            holder.selectedSymptomButton.setText(text);
            holder.selectedSymptomButton.setChecked(true);
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                holder.setToggleButtonTextColor();
            }
            holder.setFont(typeface);
            if(mListener!=null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mListener.onClick(v);
                    }
                });

                holder.selectedSymptomButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks the toggle again before forwarding, so the button stays shown as
                        // selected after a tap.
                        holder.selectedSymptomButton.setChecked(true);
                        mListener.onClick(v);
                    }
                });
            }
        }
    }

    /**
     * A null listener is ignored, so the one already set stays in place.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        if(listener!=null) {
            this.mListener = listener;
        }
    }

    @Override
    public int getItemCount() {
        return selectedSymptomEnityList.size();
    }

    /**
     * Sorts the caller's list in place, then copies across only the entries whose symptom master
     * is contained in the master list, found with SymptomMasterEntity.equals. A null input list
     * gives an empty result, so the adapter then shows no items.
     */
    private List<DataEntrySymptomEntity> getSortedList() {
        CgUtils.showLog(TAG, "getSortedList called");
        List<DataEntrySymptomEntity> retDataEntrySymptomEntityList = new ArrayList<>();
        List<SymptomMasterEntity> symptomMasterEntityList = SymptomMasterEntity.getSymptomMasterEntityList(mActivity.getApplicationContext(), false);
        if(selectedSymptomEnityList!=null) {
            Collections.sort(selectedSymptomEnityList);
            for (DataEntrySymptomEntity dataEntrySymptomEntity : selectedSymptomEnityList) {
                if (symptomMasterEntityList.contains(dataEntrySymptomEntity.symptomMasterEntity)) {
                    retDataEntrySymptomEntityList.add(dataEntrySymptomEntity);
                }
            }
        }
        return retDataEntrySymptomEntityList;
    }
}
