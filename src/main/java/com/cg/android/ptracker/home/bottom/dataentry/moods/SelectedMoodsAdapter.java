/*
 * Shows the moods chosen for an entry as a list of checked toggle buttons, one per matching
 * MoodMaster row in the mood set stored in preferences. The constructor reads the set and the font
 * from default SharedPreferences and resolves the mood types to master rows through
 * getSelectedMoodMasterEntities. Binding takes each row's drawable by name and its title from the
 * linked mood type, and passes clicks on a row or its button to one shared listener.
 */
package com.cg.android.ptracker.home.bottom.dataentry.moods;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectedMoodsAdapter extends RecyclerView.Adapter<SelectedMoodsItemViewHolder> {

    List<MoodTypeEntity> selectedMoodTypeList;
    List<MoodsMasterEntity> selectedMoodMasterList;
    View.OnClickListener mListener;
    HomeActivity mActivity;
    Resources mResources;
    SharedPreferences sharedPreferences;
    Typeface typeface;

    public SelectedMoodsAdapter(HomeActivity activity, List<MoodTypeEntity> moodTypeList) {
        mActivity = activity;
        selectedMoodTypeList = moodTypeList;
        mResources = mActivity.getResources();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // The saved preference is an ordinal into MOOD_SETS, with PEBBLE as the default; an
        // ordinal outside the enum's range throws here.
        selectedMoodMasterList = getSelectedMoodMasterEntities(mActivity, selectedMoodTypeList, ItemUtils.MOOD_SETS.values()[sharedPreferences.getInt("selected_moodset", ItemUtils.MOOD_SETS.PEBBLE.ordinal())]);
        typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
    }

    @Override
    public SelectedMoodsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SelectedMoodsItemViewHolder.getInstance(parent);
    }

    @Override
    public void onBindViewHolder(final SelectedMoodsItemViewHolder holder, int position) {

        if (selectedMoodTypeList != null) {
            // position indexes the master list, which also gives the item count.
            MoodsMasterEntity moodsMasterEntity = selectedMoodMasterList.get(position);
            // The drawable is looked up by its resource name; a name that matches no drawable
            // gives id 0, which leaves the button without a top image.
            holder.moodsButton.setCompoundDrawablesWithIntrinsicBounds(0, mResources.getIdentifier(moodsMasterEntity.background, "drawable", mActivity.getPackageName()), 0, 0);
            holder.moodsButton.setChecked(true);
            holder.moodsButton.setText(moodsMasterEntity.moodTypeEntity.moodTitle);
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                // Below API 23 the text colour is set by hand from the chosen theme.
                holder.setToggleButtonTextColor();
            }
            holder.setFont(typeface);

            // The listener has to be set before rows are bound; rows bound earlier get no click
            // handling until they are bound again.
            if(mListener!=null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mListener.onClick(v);
                    }
                });

                holder.moodsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks the toggle again before forwarding, so a tap never leaves a
                        // selected mood looking unchecked.
                        holder.moodsButton.setChecked(true);
                        mListener.onClick(v);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return selectedMoodMasterList.size();
    }


    /**
     * A null listener is ignored, so once set the listener can be replaced but not cleared.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        if(listener!=null) {
            this.mListener = listener;
        }
    }

    /**
     * Matches each mood type against every row of the selected set using MoodTypeEntity.equals, so
     * the result follows the order of moodTypeEntityList. It reads the shared cache in
     * MoodsMasterEntity, which is reloaded when the set changes.
     */
    public static List<MoodsMasterEntity> getSelectedMoodMasterEntities(Context context, List<MoodTypeEntity> moodTypeEntityList, ItemUtils.MOOD_SETS selectedMoodSet) {
        List<MoodsMasterEntity> entireMoodsMasterList = MoodsMasterEntity.getMoodsMasterEntityList(context, selectedMoodSet);
        List<MoodsMasterEntity> selectedMoodsMasterList = new ArrayList<>();

        for(MoodTypeEntity moodTypeEntity : moodTypeEntityList) {
            for(MoodsMasterEntity moodMaster : entireMoodsMasterList) {
                if(moodMaster.moodTypeEntity.equals(moodTypeEntity)) {
                    selectedMoodsMasterList.add(moodMaster);
                }
            }
        }
        return selectedMoodsMasterList;
    }

}
