/*
 * Shows the moods of the chosen mood set as toggle buttons in a RecyclerView and tracks which mood
 * types are checked. The mood set index is read from shared preferences and picks the
 * MoodsMasterEntity list to show, which getSortedList reorders when moods are already selected.
 * Each button carries its MoodTypeEntity as a tag. onCheckedChanged adds or removes that entity in
 * selectedMoodTypeList, the same list object passed to the constructor, and
 * getSelectedMoodTypeList returns it sorted by id.
 */
package com.cg.android.ptracker.home.bottom.dataentry.moods;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.utils.AsyncLoadDrawableTop;
import com.cg.android.ptracker.utils.FontUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MoodsAdapter extends RecyclerView.Adapter<MoodsItemViewHolder>
        implements CompoundButton.OnCheckedChangeListener {

    static final String TAG = MoodsAdapter.class.getSimpleName();
    HomeActivity mActivity;

    ItemUtils.MOOD_SETS selectedMoodSet;

    /**
     * Mood types currently checked. This may be null until the first check.
     */
    List<MoodTypeEntity> selectedMoodTypeList;

    List<MoodsMasterEntity> moodsMasterEntityList;

    Typeface typeface;

    SharedPreferences sharedPreferences;

    Resources mResources;

    /**
     * Highest position animated so far; -1 means none yet.
     */
    int lastPosition = -1;

    public MoodsAdapter(HomeActivity activity, List<MoodTypeEntity> moodTypeList) {
        mActivity = activity;
        selectedMoodTypeList = moodTypeList;

        mResources = mActivity.getResources();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);

        // Font index 0 is used when no font has been chosen.
        typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));

        refreshMoodSet();

        if (selectedMoodTypeList != null && selectedMoodTypeList.size() > 0) {
            moodsMasterEntityList = getSortedList();
        }

    }

    @Override
    public MoodsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return MoodsItemViewHolder.getInstance(parent);
    }

    @Override
    public void onBindViewHolder(MoodsItemViewHolder holder, int position) {
        // Assumes the master list is not null. refreshMoodSet fills it in the constructor.
        MoodsMasterEntity masterEntity = moodsMasterEntityList.get(position);
        // Below Android M the toggle text color is set from the stored theme on every bind.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            holder.setToggleButtonTextColor();
        }
        holder.setFont(typeface);
        // A new load is started on every bind, including when a holder is recycled for another
        // row.
        new AsyncLoadDrawableTop(mActivity, holder.moodsButton, masterEntity.background).execute();
        holder.moodsButton.setText(masterEntity.moodTypeEntity.moodTitle);
        // The tag is how onCheckedChanged later knows which mood type the button stands for.
        holder.moodsButton.setTag(R.id.moods_icon, masterEntity.moodTypeEntity);

        // The checked state is restored from the selection on every bind, matched by moodId,
        // because recycled holders keep the previous row's state.
        if (selectedMoodTypeList != null) {
            holder.moodsButton.setChecked(selectedMoodTypeList.contains(masterEntity.moodTypeEntity));
        } else {
            holder.moodsButton.setChecked(false);
        }

        // Every holder shares this adapter as its listener.
        holder.moodsButton.setOnCheckedChangeListener(this);
    }

    @Override
    public int getItemCount() {
        return moodsMasterEntityList.size();
    }

    /**
     * The list is created on the first check if none exists. Checking adds the tagged type unless
     * it is already present, and unchecking removes it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (selectedMoodTypeList == null && isChecked) {
            selectedMoodTypeList = new ArrayList<>();
        }
        MoodTypeEntity moodTypeEntity = (MoodTypeEntity) buttonView.getTag(R.id.moods_icon);
        if (isChecked && !selectedMoodTypeList.contains(moodTypeEntity)) {
            selectedMoodTypeList.add(moodTypeEntity);
        } else if (!isChecked) {
            selectedMoodTypeList.remove(moodTypeEntity);
        }
    }

    /**
     * Sorts in place by moodId, so anything else holding this list sees the new order too.
     */
    public List<MoodTypeEntity> getSelectedMoodTypeList() {
        if(selectedMoodTypeList != null) {
            Collections.sort(selectedMoodTypeList);
        }
        return selectedMoodTypeList;
    }

    /**
     * Builds a reordered copy by taking each entity out and putting it back, either at its index
     * in selectedMoodTypeList or at the end. For example, masters [A,B,C] with only C selected: A
     * moves to the end giving [B,C,A], B gives [C,A,B], then C is reinserted at index 0 giving
     * [C,A,B].
     */
    private List<MoodsMasterEntity> getSortedList() {
        List<MoodsMasterEntity> retMoodsMasterEntityList = new ArrayList<>(moodsMasterEntityList.size());

        retMoodsMasterEntityList.addAll(moodsMasterEntityList);

        // Move selected entities to the front in selection order, the rest to the end
        for (MoodsMasterEntity masterEntity : moodsMasterEntityList) {
            retMoodsMasterEntityList.remove(masterEntity);

            if (selectedMoodTypeList.contains(masterEntity.moodTypeEntity)) {
                int index = selectedMoodTypeList.indexOf(masterEntity.moodTypeEntity);
                retMoodsMasterEntityList.add(index, masterEntity);
            } else {
                // After the remove, the copy holds one item fewer than the original, so this index
                // appends at the end.
                retMoodsMasterEntityList.add(moodsMasterEntityList.size() - 1, masterEntity);
            }
        }

        return retMoodsMasterEntityList;
    }

    /**
     * Reads the stored mood set index, defaulting to PEBBLE, and reloads that set's master list.
     * An index outside MOOD_SETS throws ArrayIndexOutOfBoundsException.
     */
    public void refreshMoodSet() {
        selectedMoodSet = ItemUtils.MOOD_SETS.values()[sharedPreferences.getInt("selected_moodset", ItemUtils.MOOD_SETS.PEBBLE.ordinal())];

        moodsMasterEntityList = MoodsMasterEntity.getMoodsMasterEntityList(mActivity.getApplicationContext(), selectedMoodSet);

        if (selectedMoodTypeList != null && selectedMoodTypeList.size() > 0) {
            moodsMasterEntityList = getSortedList();
        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_right);
            lastPosition = position;
        }
    }
}
