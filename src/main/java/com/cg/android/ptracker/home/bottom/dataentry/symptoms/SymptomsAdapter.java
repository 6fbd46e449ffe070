/*
 * Feeds a RecyclerView with one row per enabled symptom. Each row has a main toggle and three
 * level toggles (light, medium, severe), and the adapter keeps a list of `DataEntrySymptomEntity`
 * objects for the levels the user picks. `getSortedList` builds the display order from the master
 * cache and the current selection, and both the constructor and `refreshList` use it. Binding
 * resets a row, restores its stored level and attaches listeners that call
 * `setSymptomStateOnClick`. That method makes the levels cumulative, replaces the symptom's entry
 * in the selection, and for the flow symptom (id 1) checks period rules, undoing the change with a
 * Snackbar when a rule fails. Callers read the result through `getSelectedDataEntrySymptomsList`.
 */
package com.cg.android.ptracker.home.bottom.dataentry.symptoms;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.AsyncLoadDrawableTop;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.cg.android.ptracker.utils.ReminderUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Adapter handles the list of category symptoms
 * and allows user to enter the levels.
 */
public class SymptomsAdapter extends RecyclerView.Adapter<SymptomsItemViewHolder> {

    final static String TAG = SymptomsAdapter.class.getSimpleName();
    SharedPreferences sharedPreferences;
    Typeface typeface;
    /**
     * Today's date in local time, compared by value against the dates of stored periods during
     * flow validation.
     */
    Date mToday;
    /**
     * May be null until the first level is turned on. Lookups use `indexOf` and `contains` with a
     * probe entity at level NONE built for the same master entity.
     */
    List<DataEntrySymptomEntity> selectedDataEntrySymptomEntityList;
    /**
     * Display order produced by `getSortedList`; position n in the RecyclerView is element n here.
     */
    List<SymptomMasterEntity> symptomMasterEntityList;
    Resources mResources;
    /**
     * Highest position that has been passed to `setAnimation`. Starting at -1 lets position 0
     * qualify, and `refreshList` resets it.
     */
    int lastPosition = -1;
    // true if pregnancy date available.
    boolean mIsPregnant = false;
    HomeActivity mActivity;

    /**
     * adapter constructor.
     *
     * @param activity            Symptom fragment's activity
     * @param today               Today's date
     * @param symptomLevelEntities List of selected symptoms with level
     * @param isPregnant           true If there is a pregnancy data available.
     */
    public SymptomsAdapter(HomeActivity activity, Date today,
                           List<DataEntrySymptomEntity> symptomLevelEntities,
                           boolean isPregnant) {
        super();
        mActivity = activity;
        selectedDataEntrySymptomEntityList = symptomLevelEntities;
        mResources = mActivity.getResources();

        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mActivity);
        // Font index 0 is used when no font has been saved in the default preferences.
        typeface = FontUtils.getTypeface(sharedPreferences
                .getInt(FontUtils.SELECTED_FONT, 0));

        // Builds a new Date instead of changing the caller's, after converting the given time from
        // UTC to local time.
        mToday = new Date();
        mToday.setTime(ReminderUtils
                .convertFromUTCToLocal(today.getTime()));
        mIsPregnant = isPregnant;
        // Must run last, because `getSortedList` reads both `mIsPregnant` and the selected list.
        symptomMasterEntityList = getSortedList();
    }


    @Override
    public SymptomsItemViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        return SymptomsItemViewHolder.getInstance(parent);
    }

    @Override
    public void onBindViewHolder(final SymptomsItemViewHolder holder, int
            position) {
        SymptomMasterEntity symptomMasterEntity =
                symptomMasterEntityList.get(position);

        // Loads the symptom's background drawable onto the button off the UI thread.
        new AsyncLoadDrawableTop(mActivity, holder.symptomsButton,
                symptomMasterEntity.background).execute();

        // Stores the master entity on the button, so the click handler can rebuild the symptom's
        // entry without knowing the position.
        holder.symptomsButton.setTag(R.id.symptoms_button_done,
                symptomMasterEntity);
        holder.symptomsButton.setText(symptomMasterEntity.custom_name);
        // Saves the bind position so that an undone flow change can call `notifyItemChanged` for
        // this row.
        holder.itemView.setTag(position);

        // init the level state to none.
        setSymptomState(holder, ItemUtils.SYMPTOM_LEVELS.NONE);

        if (android.os.Build.VERSION.SDK_INT < 23) {
            holder.setToggleButtonTextColor();
        }
        holder.setFont(typeface);

        // Adding the levels for the symptoms
        // if there are few symptoms selected already.
        if (selectedDataEntrySymptomEntityList != null) {
            DataEntrySymptomEntity
                    dataEntrySymptomEntity =
                    new DataEntrySymptomEntity(symptomMasterEntity,
                            ItemUtils.SYMPTOM_LEVELS.NONE);
            int index =
                    selectedDataEntrySymptomEntityList.indexOf
                            (dataEntrySymptomEntity);
            // An index of -1 means the symptom has no stored level, so the row stays cleared.
            if (index > -1) {
                setSymptomState(holder, selectedDataEntrySymptomEntityList.
                        get(index).symptomLevels);
            }
        }

        // One click listener for all intensity toggle buttons
        holder.symptomsLight.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSymptomStateOnClick(v, holder);
                    }
                });

        holder.symptomsMedium.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSymptomStateOnClick(v, holder);
                    }
                });

        holder.symptomsSevere.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSymptomStateOnClick(v, holder);
                    }
                });

        // TODO: proper animation needed
        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return symptomMasterEntityList.size();
    }

    /**
     * Handles the symptoms click.
     *
     * @param v      clicked view
     * @param holder clicked holder
     */
    private void setSymptomStateOnClick(View v, SymptomsItemViewHolder holder) {

        boolean checked;

        // By the time a listener runs, the tapped toggle has already flipped, so `isChecked` gives
        // its new state.
        if (v == holder.symptomsLight) {

            checked = holder.symptomsLight.isChecked();
            boolean checked2 = holder.symptomsMedium.isChecked() ||
                    holder.symptomsSevere.isChecked();

            // Tapping light while medium or severe is on lowers the level to light instead of
            // clearing it.
            if (!(checked) && (checked2)) {
                holder.symptomsMedium.setChecked(false);
                holder.symptomsSevere.setChecked(false);
                holder.symptomsLight.setChecked(true);
            } else {
                holder.symptomsLight.setChecked(checked);
            }

        } else if (v == holder.symptomsMedium) {

            checked = holder.symptomsMedium.isChecked();
            boolean checked2 = holder.symptomsSevere.isChecked();

            // Tapping medium while severe is on lowers the level to medium. Otherwise light
            // follows medium, so checking medium gives light+medium and unchecking clears both.
            if (!(checked) && (checked2)) {
                holder.symptomsSevere.setChecked(false);
                holder.symptomsMedium.setChecked(true);
            } else {
                holder.symptomsLight.setChecked(checked);
                holder.symptomsMedium.setChecked(checked);
            }

        } else if (v == holder.symptomsSevere) {
            checked = holder.symptomsSevere.isChecked();

            // Severe sets or clears all three level toggles together.
            holder.symptomsLight.setChecked(checked);
            holder.symptomsMedium.setChecked(checked);
            holder.symptomsSevere.setChecked(checked);

        }

        boolean lightChecked = holder.symptomsLight.isChecked();
        boolean mediumChecked = holder.symptomsMedium.isChecked();
        boolean severeChecked = holder.symptomsSevere.isChecked();

        // The light toggle is on at every level above NONE, so the main button mirrors it.
        holder.symptomsButton.setChecked(lightChecked);

        DataEntrySymptomEntity clickedDataEntrySymptomEntity =
                new DataEntrySymptomEntity((SymptomMasterEntity) holder
                        .symptomsButton.getTag(R.id.symptoms_button_done),
                        ItemUtils.SYMPTOM_LEVELS.NONE);
        // The list is created only when a level is turned on.
        if (selectedDataEntrySymptomEntityList == null &&
                lightChecked) {
            selectedDataEntrySymptomEntityList = new ArrayList<>();
        }

        // Holds the entry being replaced, so a rejected flow removal can put it back.
        DataEntrySymptomEntity oldDataEntrySymptomEntity = null;
        // remove the selected symptom if any.
        if (selectedDataEntrySymptomEntityList.
                contains(clickedDataEntrySymptomEntity)) {
            int index = selectedDataEntrySymptomEntityList
                    .indexOf(clickedDataEntrySymptomEntity);

            oldDataEntrySymptomEntity = selectedDataEntrySymptomEntityList
                    .get(index);

            selectedDataEntrySymptomEntityList.remove
                    (clickedDataEntrySymptomEntity);
        }

        // Picks the highest checked level; if none is checked, the probe keeps NONE.
        if (severeChecked) {
            clickedDataEntrySymptomEntity.symptomLevels =
                    ItemUtils.SYMPTOM_LEVELS.SEVERE;
        } else if (mediumChecked) {
            clickedDataEntrySymptomEntity.symptomLevels =
                    ItemUtils.SYMPTOM_LEVELS.MEDIUM;
        } else if (lightChecked) {
            clickedDataEntrySymptomEntity.symptomLevels =
                    ItemUtils.SYMPTOM_LEVELS.LIGHT;
        }

        // A symptom at NONE is left out of the list entirely, so unchecking removes it.
        if (clickedDataEntrySymptomEntity.symptomLevels !=
                ItemUtils.SYMPTOM_LEVELS.NONE) {
            selectedDataEntrySymptomEntityList.add
                    (clickedDataEntrySymptomEntity);
        }

        // Check the symptom master id
        // for flows(id == 1) and perform validations.
        if (clickedDataEntrySymptomEntity.symptomMasterEntity.id == 1) {
            // Flow rules look only at periods outside pregnancy, taken from the activity's current
            // list.
            List<PeriodEntity> periodEntityList =
                    PeriodUtils.getPeriodEntityListExcludingPregnancy
                    (mActivity.mPeriodEntityList);

            List<Date> allDatesHavingPeriod = PeriodUtils
                    .getDatesInPeriodEntityListExcludingPregnancy(periodEntityList);

            // When today is already a period day, only removal of the flow (level NONE) is
            // checked.
            if (allDatesHavingPeriod.contains(mToday)) {
                if (clickedDataEntrySymptomEntity.symptomLevels ==
                        ItemUtils.SYMPTOM_LEVELS.NONE) {
                    List<Date> dateInSelectedEntity = new ArrayList<>();
                    // Each pass overwrites the result, so after the loop it holds the dates of the
                    // last period in the list.
                    for (PeriodEntity entity : periodEntityList) {
                        dateInSelectedEntity =
                                PeriodUtils.getDatesInPeriodEntityListExcludingPregnancy
                                        (Arrays.asList(new PeriodEntity[]{entity
                                        }));
                    }
                    // Removal is refused when the only period is a single day, or when the only
                    // period is still open (end date 0) and its first date is today. Example: a
                    // lone period covering just today.
                    if ((dateInSelectedEntity.size() == 1 &&
                            periodEntityList.size() == 1) ||
                            (periodEntityList.size() == 1 &&
                                    mToday.equals(dateInSelectedEntity.get(0))
                                    && periodEntityList.get(0).endDate == 0)) {
                        Snackbar.make(holder.itemView, R.string
                                .error_at_least_one_period, Snackbar.LENGTH_SHORT).show();

                        // Undoes the change by restoring the old entry and rebinding the row from
                        // the list.
                        selectedDataEntrySymptomEntityList.remove
                                (clickedDataEntrySymptomEntity);

                        selectedDataEntrySymptomEntityList.add
                                (oldDataEntrySymptomEntity);
                        notifyItemChanged((Integer) holder.itemView.getTag());
                    }
                }
            } else {
                // When today is not a period day, adding a flow is refused if it would fill a
                // one-day gap. Example: periods on the 3rd and the 5th block a flow on the 4th.
                if (clickedDataEntrySymptomEntity.symptomLevels !=
                        ItemUtils.SYMPTOM_LEVELS.NONE) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(mToday);
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    Date previousDate = calendar.getTime();
                    calendar.setTime(mToday);
                    calendar.add(Calendar.DAY_OF_YEAR, +1);
                    Date nextDate = calendar.getTime();

                    if (allDatesHavingPeriod.contains(previousDate) &&
                            allDatesHavingPeriod.contains(nextDate)) {
                        Snackbar.make(holder.itemView, R.string
                                .string_gap_between_period_msg,
                                Snackbar.LENGTH_SHORT).show();
                        selectedDataEntrySymptomEntityList.remove
                                (clickedDataEntrySymptomEntity);
                        notifyItemChanged((Integer) holder.itemView.getTag());
                    }
                }
            }
        }
    }

    /**
     * Method to set the state of button
     * based on the intensity of symptom.
     *
     * @param holder        Holder
     * @param symptomLevels Current entity level state
     */
    private void setSymptomState(SymptomsItemViewHolder holder,
                                 ItemUtils.SYMPTOM_LEVELS symptomLevels) {
        // SEVERE and MEDIUM fall through on purpose. SEVERE checks severe, medium and light,
        // MEDIUM checks medium and light, and every level above NONE checks the main button.
        switch (symptomLevels) {
            case NONE:
                holder.symptomsButton.setChecked(false);
                holder.symptomsLight.setChecked(false);
                holder.symptomsMedium.setChecked(false);
                holder.symptomsSevere.setChecked(false);
                break;

            case SEVERE:
                holder.symptomsSevere.setChecked(true);

            case MEDIUM:
                holder.symptomsMedium.setChecked(true);

            case LIGHT:
                holder.symptomsLight.setChecked(true);
                holder.symptomsButton.setChecked(true);
                break;

            default:
                break;
        }

    }

    /**
     * Handy getter.
     *
     * @return Selected DataEntrySymptomEntities.
     */
    public List<DataEntrySymptomEntity> getSelectedDataEntrySymptomsList() {
        // Sorts the list in place and never returns null. When no list exists yet, an empty one is
        // created and kept, so the caller and the adapter share the same instance.
        if (selectedDataEntrySymptomEntityList != null) {
            Collections.sort(selectedDataEntrySymptomEntityList);
        } else {
            selectedDataEntrySymptomEntityList = new ArrayList<>();
        }
        return selectedDataEntrySymptomEntityList;
    }

    /**
     * Method helps to sort the symptoms in order of clicked items.
     *
     * @return the sorted list.
     */
    private List<SymptomMasterEntity> getSortedList() {
        CgUtils.showLog(TAG, "getSortedList called " + mIsPregnant);

        List<SymptomMasterEntity>
                retSymptomMasterEntityList = new ArrayList<>();

        // Reads the master cache without forcing a reload and assigns it to the field first, so
        // the `contains` checks below run against the enabled rows.
        symptomMasterEntityList = SymptomMasterEntity.getSymptomMasterEntityList
                (mActivity.getApplicationContext(), false);

        // Symptoms that already have a level come first, in the selection's sort order, skipping
        // any that are no longer enabled. A selected flow entry is placed here even during
        // pregnancy.
        if (selectedDataEntrySymptomEntityList != null) {
            Collections.sort(selectedDataEntrySymptomEntityList);

            for (DataEntrySymptomEntity dataEntrySymptomEntity :
                    selectedDataEntrySymptomEntityList) {
                if (symptomMasterEntityList.
                        contains(dataEntrySymptomEntity.symptomMasterEntity)) {
                    retSymptomMasterEntityList.add
                            (dataEntrySymptomEntity.symptomMasterEntity);
                }
            }
        }

        // The remaining enabled symptoms follow in cache order. An unselected flow goes to index 0
        // of the whole list, or is left out while pregnant.
        for (SymptomMasterEntity symptomMasterEntity : symptomMasterEntityList) {
            if (!retSymptomMasterEntityList.contains
                    (symptomMasterEntity)) {
                // The flow symptom (id == 1) is hidden during pregnancy
                // and otherwise placed first.
                if (!(mIsPregnant &&
                        symptomMasterEntity.id == 1)) {
                    if (symptomMasterEntity.id == 1) {
                        retSymptomMasterEntityList.add(0, symptomMasterEntity);
                    } else {
                        retSymptomMasterEntityList.add(symptomMasterEntity);

                    }
                }
            }
        }
        return retSymptomMasterEntityList;
    }

    /**
     * Only records the flag; the order changes on the next `refreshList`.
     */
    public void setIsPregnant(boolean isPregnant) {
        mIsPregnant = isPregnant;
    }

    public boolean getIsPregnant() {
        return mIsPregnant;
    }

    public void refreshList() {
        refreshList(false);
    }

    /**
     * Method helps to refresh the list everytime,
     * the layout is changed the symptoms in DB.
     */
    public void refreshList(boolean useNotifyDataSetChanged) {
        // The order is rebuilt first, because `refreshSelectedList` filters the selection against
        // this new list.
        symptomMasterEntityList = getSortedList();
        selectedDataEntrySymptomEntityList = refreshSelectedList(
                selectedDataEntrySymptomEntityList);
        // Reset so that positions animate again after the refresh.
        lastPosition = -1;
        if (useNotifyDataSetChanged) {
            notifyDataSetChanged();
        } else {
            // Asks for a rebind of positions 0 up to the new item count.
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    private List<DataEntrySymptomEntity> refreshSelectedList
            (List<DataEntrySymptomEntity> dataEntrySymptomEntityList) {
        // Stays null when nothing survives the filter, so the selection returns to its empty,
        // uncreated state.
        List<DataEntrySymptomEntity> retDataEntrySymptomEntityList = null;
        if (dataEntrySymptomEntityList != null) {
            for (DataEntrySymptomEntity dataEntrySymptomEntity :
                    dataEntrySymptomEntityList) {
                // Keeps only entries whose symptom is still displayed, which drops deleted or
                // disabled symptoms.
                if (symptomMasterEntityList
                        .contains(dataEntrySymptomEntity.symptomMasterEntity)) {
                    if (retDataEntrySymptomEntityList == null) {
                        retDataEntrySymptomEntityList = new ArrayList<>();
                    }
                    retDataEntrySymptomEntityList.add(dataEntrySymptomEntity);
                }
            }
        }
        return retDataEntrySymptomEntityList;
    }

    /**
     * Loads the slide-in animation for items past the last animated
     * position and records that position; the animation is not started.
     *
     * @param viewToAnimate Item that needs the animation effect
     * @param position      position of the adapter.
     */
    private void setAnimation(View viewToAnimate, int position) {

        // Positions at or below the highest one already seen are skipped, so scrolling back does
        // not touch them again.
        if (position > lastPosition) {
            AnimationUtils.loadAnimation
                    (mActivity, R.anim
                            .slide_in_from_right);
            lastPosition = position;
        }
    }
}
