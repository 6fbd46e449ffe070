/*
 * Adapter for the picker dialog that lists symptoms in a grid. The list is held by reference, so
 * it shows whatever the fragment has put in it. A check mark marks the item whose id equals the
 * saved "SelectedGraphSymptom" preference, which defaults to 1. A click writes the tapped id to
 * that preference, commits it, rebinds every row and then calls the registered listener. A null
 * item is drawn as flow with id 1.
 */
package com.cg.android.ptracker.graph.symptoms;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.utils.CgUtils;

import java.util.List;

public class SelectedGraphSymptomsAdapter extends RecyclerView.Adapter<SelectedSymptomsGraphViewHolder> implements View.OnClickListener {
    private final static String TAG = SelectedGraphSymptomsAdapter.class.getSimpleName();
     /**
      * Caller-owned list; changes made to it by the fragment become visible here on the next bind.
      */
     List<SymptomMasterEntity> dataEntrySymptomEntities;
    View.OnClickListener mListener;
    Resources mResources;
    Activity mActivity;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public SelectedGraphSymptomsAdapter(FragmentActivity  fragmentActivity, List<SymptomMasterEntity> selectedGraphSymtomsRecylerView) {
        this.dataEntrySymptomEntities = selectedGraphSymtomsRecylerView;
        this.mResources =fragmentActivity.getResources();
        this.mActivity = fragmentActivity;

        // Stable ids come from getItemId, which uses each entity's hashCode.
        setHasStableIds(true);
    }


    @Override
    public SelectedSymptomsGraphViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CgUtils.showLog(TAG, "onCreateViewHolder");
        // The preferences and editor are first set here, so onBindViewHolder and onClick rely on
        // at least one holder having been created. Each new holder fetches them again.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        editor = sharedPreferences.edit();
        return SelectedSymptomsGraphViewHolder.getInstance(parent);
    }

    @Override
    public void onBindViewHolder(SelectedSymptomsGraphViewHolder holder, int position) {

        SymptomMasterEntity symptomMasterEntity = dataEntrySymptomEntities.get(position);
        if (symptomMasterEntity != null) {
            holder.symptomIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, //left
                    mResources.getIdentifier(symptomMasterEntity.background, "drawable", mActivity.getPackageName()),
                    0, //right
                    0 //bottom
            );

            // Only the item whose id matches the saved selection shows the check mark, and every
            // other row hides it so reused holders do not keep a stale mark.
            if(symptomMasterEntity.id == sharedPreferences.getInt("SelectedGraphSymptom",1)) {
                holder.symptomsCheckMark.setVisibility(View.VISIBLE);
            } else {
                holder.symptomsCheckMark.setVisibility(View.INVISIBLE);
            }

            holder.symptomName.setText(symptomMasterEntity.original_name);
            holder.layout_graph_symptom.setOnClickListener(this);
            // The tag carries the symptom id that onClick writes to the preferences.
            holder.layout_graph_symptom.setTag(symptomMasterEntity.id);
        } else {
            // A null item stands for flow: its icon is looked up by the name held in the
            // symptoms_flow string, and its tag is 1.
            holder.symptomIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, //left
                    mResources.getIdentifier(mResources.getString(R.string.symptoms_flow), "drawable", mActivity.getPackageName()),
                    0, //right
                    0 //bottom
            );
            if(1 == sharedPreferences.getInt("SelectedGraphSymptom",1)) {
                holder.symptomsCheckMark.setVisibility(View.VISIBLE);
            } else {
                holder.symptomsCheckMark.setVisibility(View.INVISIBLE);
            }
            holder.symptomName.setText(mResources.getString(R.string.symptoms_flow));
            holder.layout_graph_symptom.setOnClickListener(this);
            holder.layout_graph_symptom.setTag(1);

        }
    }

    @Override
    public long getItemId(int position) {
        SymptomMasterEntity entity = dataEntrySymptomEntities.get(position);
        // A null item gets id 0.
        return entity != null ? entity.hashCode() : 0;
    }

    @Override
    public int getItemCount() {
        return dataEntrySymptomEntities.size();

    }

    @Override
    public void onClick(View view) {

        // The tag is an Integer set in onBindViewHolder. For example, a tag of 4 stores 4 under
        // "SelectedGraphSymptom".
        int tag =(int) view.getTag();
        editor.putInt("SelectedGraphSymptom",tag);
        // commit writes the value before returning, so it is in place when the listener closes the
        // dialog and the fragment reloads.
        editor.commit();
        // A full rebind moves the check mark to the tapped item.
        notifyDataSetChanged();
        if (mListener != null)
            mListener.onClick(view);

    }
    public void setOnClickListener(View.OnClickListener listener) {
        // A null listener is ignored and any previously set listener is kept.
        if (listener != null)
            mListener = listener;
    }


}
