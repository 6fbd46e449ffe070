/*
 * Turns one day's DataEntryEntity into an ordered list of display rows, each holding a type
 * number, optional text and an optional drawable reference. getDataSummaryList reads preferences
 * (fertility display, temperature and weight units, mood set), picks one of two orderings from the
 * fertility setting, and calls one small builder per kind of data. Each builder returns null, or
 * an empty or null list, when the entry has nothing of that kind, and the caller skips nulls. Grid
 * and calendar flags decide which builders run. The fertility flag is kept in a static field that
 * every call with a non-null entry overwrites.
 */
package com.cg.android.ptracker.home.bottom.dataSummary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryAdapter;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.medication.DataEntryMedicationEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodTypeEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodsMasterEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.SelectedMoodsAdapter;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.DataEntrySymptomEntity;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.LocationViewHolder;
import com.cg.android.ptracker.utils.CgUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One summary row; the builders below fill text and drawable only as each kind needs, so either
 * may be null.
 */
public class DataSummaryEntity {
    /**
     * Label shown for the row; null for image-only rows such as cervical fluid or the image half
     * of a grid thought.
     */
    public String text;
    /**
     * Either a drawable resource name such as "medication_colored" or, for thought rows, the
     * entry's stored image path; null for text-only rows like temperature and weight.
     */
    public String drawable;
    /**
     * Ordinal of an ItemUtils item-type enum, and which enum depends on the fertility setting at
     * build time, so the same number can stand for different kinds in the two modes.
     */
    public int type;

    /**
     * Static and package-visible, so it is shared by all callers and holds whatever the most
     * recent getDataSummaryList call with a non-null entry read; it starts false.
     */
    static boolean isShowFertile = false;

    public DataSummaryEntity(int type, String text, String drawable){
        this.type = type;
        this.text = text;
        this.drawable = drawable;
    }

    /**
     * Same as the four-argument form with isCalendarView false.
     */
    public static List<DataSummaryEntity> getDataSummaryList(Context context, DataEntryEntity dataEntryEntity, boolean isGridView){
        return getDataSummaryList(context, dataEntryEntity, isGridView, false);
    }

    /**
     * Returns null, not an empty list, when dataEntryEntity is null; otherwise a new list that may
     * be empty. Calendar view drops temperature, weight and medications, and drops thoughts unless
     * in grid view; grid view adds location and splits thoughts into a text row and an image row.
     */
    public static List<DataSummaryEntity> getDataSummaryList(Context context, DataEntryEntity dataEntryEntity, boolean isGridView, boolean isCalendarView){
        List<DataSummaryEntity> dataSummaryEntityList = null;
        if(dataEntryEntity != null){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

            // Read on every call so a change to the setting affects the next build.
            isShowFertile = sp.getBoolean("show_fertility", false);

            dataSummaryEntityList = new ArrayList<>();

            DataSummaryEntity dataSummaryEntity;
            // Both branches build the same kinds but in different orders and tag them with
            // ordinals from different enums; only this branch adds a cervical fluid row.
            if(isShowFertile){
                // Temperature
                if(!isCalendarView){
                    // The stored unit defaults to 0, which getTemperatureEntity labels with the
                    // temperature_farad string.
                    dataSummaryEntity  = getTemperatureEntity(context, ItemUtils.DataEntryFertileItemTypes.BODY_TEMPERATURE.ordinal(), dataEntryEntity,
                            sp.getInt("selected_temperature_unit", 0));
                    if(dataSummaryEntity != null){
                        dataSummaryEntityList.add(dataSummaryEntity);
                    }
                }

                // Cervical Fluid
                dataSummaryEntity  = getCervicalFluidEntity(ItemUtils.DataEntryFertileItemTypes.CERVICAL_FLUID.ordinal(), dataEntryEntity);
                if(dataSummaryEntity != null){
                    dataSummaryEntityList.add(dataSummaryEntity);
                }

                // Thoughts
                if(isGridView) {
                    // Grid view asks for the text row and then the image row separately, so a day
                    // with both yields two rows in that order.
                    dataSummaryEntity = getThoughtEntity(ItemUtils.DataEntryFertileItemTypes.THOUGHTS.ordinal(), dataEntryEntity, isGridView, false);
                    if (dataSummaryEntity != null) {
                        dataSummaryEntityList.add(dataSummaryEntity);
                    }

                    dataSummaryEntity = getThoughtEntity(ItemUtils.DataEntryFertileItemTypes.THOUGHTS.ordinal(), dataEntryEntity, isGridView, true);
                    if (dataSummaryEntity != null) {
                        dataSummaryEntityList.add(dataSummaryEntity);
                    }
                }
                else if (!isCalendarView){
                    // List view outside the calendar gets one combined row carrying both the text
                    // and the image path.
                    dataSummaryEntity = getThoughtEntity(ItemUtils.DataEntryFertileItemTypes.THOUGHTS.ordinal(), dataEntryEntity, isGridView, false);
                    if (dataSummaryEntity != null) {
                        dataSummaryEntityList.add(dataSummaryEntity);
                    }
                }


                // Location
                if(isGridView){
                    dataSummaryEntity = getLocationEntity(context, ItemUtils.DataEntryFertileItemTypes.LOCATION.ordinal(), dataEntryEntity);
                    if(dataSummaryEntity != null){
                        dataSummaryEntityList.add(dataSummaryEntity);
                    }
                }

                // Weight
                if(!isCalendarView) {
                    dataSummaryEntity = getWeightEntity(context, ItemUtils.DataEntryFertileItemTypes.WEIGHT.ordinal(), dataEntryEntity,
                            sp.getInt("selected_weight_unit", 0));
                    if (dataSummaryEntity != null) {
                        dataSummaryEntityList.add(dataSummaryEntity);
                    }
                }

                // Intimate
                dataSummaryEntity = getIntimateEntity(ItemUtils.DataEntryFertileItemTypes.INTIMATE.ordinal(), dataEntryEntity);
                if(dataSummaryEntity != null){
                    dataSummaryEntityList.add(dataSummaryEntity);
                }

                // Spotting
                dataSummaryEntity = getSpottingEntity(ItemUtils.DataEntryFertileItemTypes.INTIMATE.ordinal(), dataEntryEntity);
                // The spotting row is given the INTIMATE ordinal, so it has the same type value as
                // the intimate row just above.
                if(dataSummaryEntity != null){
                    dataSummaryEntityList.add(dataSummaryEntity);
                }


                // Symptoms
                List<DataSummaryEntity> inputDataSummaryList = getSymptomEntityList(ItemUtils.DataEntryFertileItemTypes.SYMPTOMS.ordinal(), dataEntryEntity, isCalendarView);
                // Multi-row builders return null when the entry has none of that kind, hence the
                // check before addAll.
                if(inputDataSummaryList != null) {
                    dataSummaryEntityList.addAll(inputDataSummaryList);
                }

                // Mood
                inputDataSummaryList = getMoodEntityList(context, ItemUtils.DataEntryFertileItemTypes.MOODS.ordinal(), dataEntryEntity,
                        ItemUtils.MOOD_SETS.values()[sp.getInt("selected_moodset", ItemUtils.MOOD_SETS.PEBBLE.ordinal())]);
                // The mood-set preference indexes MOOD_SETS.values() directly, so a stored number
                // outside the enum's range throws ArrayIndexOutOfBoundsException before this
                // point; PEBBLE's ordinal is the default.
                if(inputDataSummaryList != null) {
                    dataSummaryEntityList.addAll(inputDataSummaryList);
                }

                // Medications
                if(!isCalendarView) {
                    inputDataSummaryList = getMedicationEntityList(ItemUtils.DataEntryFertileItemTypes.MEDICATION.ordinal(), dataEntryEntity);
                    if (inputDataSummaryList != null) {
                        dataSummaryEntityList.addAll(inputDataSummaryList);
                    }
                }
            }
            else{
                // Thoughts
                if(isGridView) {
                    // Without fertility display there is no cervical fluid row, and thoughts and
                    // location come before temperature and weight.
                    dataSummaryEntity = getThoughtEntity(ItemUtils.DataEntryItemTypes.THOUGHTS.ordinal(), dataEntryEntity, isGridView, false);
                    if (dataSummaryEntity != null) {
                        dataSummaryEntityList.add(dataSummaryEntity);
                    }

                    dataSummaryEntity = getThoughtEntity(ItemUtils.DataEntryItemTypes.THOUGHTS.ordinal(), dataEntryEntity, isGridView, true);
                    if (dataSummaryEntity != null) {
                        dataSummaryEntityList.add(dataSummaryEntity);
                    }
                }
                else if (!isCalendarView){
                    dataSummaryEntity = getThoughtEntity(ItemUtils.DataEntryItemTypes.THOUGHTS.ordinal(), dataEntryEntity, isGridView, false);
                    if (dataSummaryEntity != null) {
                        dataSummaryEntityList.add(dataSummaryEntity);
                    }
                }

                // Location
                if(isGridView) {
                    dataSummaryEntity = getLocationEntity(context, ItemUtils.DataEntryItemTypes.LOCATION.ordinal(), dataEntryEntity);
                    if (dataSummaryEntity != null) {
                        dataSummaryEntityList.add(dataSummaryEntity);
                    }
                }

                // Temperature
                if(!isCalendarView) {
                    // In this mode temperature and weight both use the TEMP_WEIGHT_COMBINED
                    // ordinal, so their rows share one type value.
                    dataSummaryEntity = getTemperatureEntity(context, ItemUtils.DataEntryItemTypes.TEMP_WEIGHT_COMBINED.ordinal(), dataEntryEntity,
                            sp.getInt("selected_temperature_unit", 0));
                    if (dataSummaryEntity != null) {
                        dataSummaryEntityList.add(dataSummaryEntity);
                    }
                }

                // Weight
                if(!isCalendarView) {
                    dataSummaryEntity = getWeightEntity(context, ItemUtils.DataEntryItemTypes.TEMP_WEIGHT_COMBINED.ordinal(), dataEntryEntity,
                            sp.getInt("selected_weight_unit", 0));
                    if (dataSummaryEntity != null) {
                        dataSummaryEntityList.add(dataSummaryEntity);
                    }
                }

                // Intimate
                dataSummaryEntity = getIntimateEntity(ItemUtils.DataEntryItemTypes.INTIMATE.ordinal(), dataEntryEntity);
                if(dataSummaryEntity != null){
                    dataSummaryEntityList.add(dataSummaryEntity);
                }

                // Spotting
                dataSummaryEntity = getSpottingEntity(ItemUtils.DataEntryItemTypes.INTIMATE.ordinal(), dataEntryEntity);
                if(dataSummaryEntity != null){
                    dataSummaryEntityList.add(dataSummaryEntity);
                }

                // Symptoms
                List<DataSummaryEntity> inputDataSummaryList = getSymptomEntityList(ItemUtils.DataEntryItemTypes.SYMPTOMS.ordinal(), dataEntryEntity, isCalendarView);
                if(inputDataSummaryList != null) {
                    dataSummaryEntityList.addAll(inputDataSummaryList);
                }

                // Mood
                inputDataSummaryList = getMoodEntityList(context, ItemUtils.DataEntryItemTypes.MOODS.ordinal(), dataEntryEntity,
                        ItemUtils.MOOD_SETS.values()[sp.getInt("selected_moodset", ItemUtils.MOOD_SETS.PEBBLE.ordinal())]);
                if(inputDataSummaryList != null) {
                    dataSummaryEntityList.addAll(inputDataSummaryList);
                }

                // Medications
                if(!isCalendarView) {
                    inputDataSummaryList = getMedicationEntityList(ItemUtils.DataEntryItemTypes.MEDICATION.ordinal(), dataEntryEntity);
                    if (inputDataSummaryList != null) {
                        dataSummaryEntityList.addAll(inputDataSummaryList);
                    }
                }
            }
        }

        // Null only when the entry itself was null.
        return dataSummaryEntityList;
    }

    /**
     * Builds a text-only row when the stored temperature is above -18.0; values at or below it
     * give null. The value is converted by CgUtils for the chosen unit before being turned into
     * text.
     */
    static DataSummaryEntity getTemperatureEntity(Context context, int type, DataEntryEntity dataEntryEntity, int tempUnit){
        DataSummaryEntity dataSummaryEntity = null;
        if(dataEntryEntity.temperature > -18.0f){
            float tempVal = CgUtils.getTemperatureValue(tempUnit, dataEntryEntity.temperature, false);
            // Unit 0 takes the temperature_farad label and any other unit temperature_celcius; a
            // converted 36.5 with unit 1 becomes "36.5 " followed by the second label.
            String val = String.valueOf(tempVal) + " " + context.getString(tempUnit == 0 ? R.string.temperature_farad : R.string.temperature_celcius);

            dataSummaryEntity = new DataSummaryEntity(type, val, null);
        }

        return dataSummaryEntity;
    }

    /**
     * Text-only row for a positive stored weight, so zero or negative gives null. CgUtils converts
     * the stored number, then unit 0 takes the weight_lb label and any other value weight_kg,
     * joined by one space.
     */
    static DataSummaryEntity getWeightEntity(Context context, int type, DataEntryEntity dataEntryEntity, int weightUnit){
        DataSummaryEntity dataSummaryEntity = null;
        if(dataEntryEntity.weight > 0) {
            float weightValue = CgUtils.getWeightValue(weightUnit, dataEntryEntity.weight, false);
            String val = String.valueOf(weightValue) + " " + context.getString(weightUnit == 0 ? R.string.weight_lb : R.string.weight_kg);

            dataSummaryEntity = new DataSummaryEntity(type, val, null);
        }

        return dataSummaryEntity;
    }

    /**
     * Image-only row whose drawable names one of three selector resources and whose text is null.
     * A null or NONE state gives null, and any state other than DRY, STICKY or EGG leaves drawable
     * null, so no row is made for it either.
     */
    static DataSummaryEntity getCervicalFluidEntity(int type, DataEntryEntity dataEntryEntity){
        DataSummaryEntity dataSummaryEntity = null;
        if(dataEntryEntity.cervicalFluidState != null && dataEntryEntity.cervicalFluidState != ItemUtils.CERVICAL_FLUID_STATE.NONE) {
            String drawable = null;
            switch (dataEntryEntity.cervicalFluidState){
                case DRY:
                    drawable = "selector_cervical_fluid_dry";
                    break;

                case STICKY:
                    drawable = "selector_cervical_fluid_sticky";
                    break;

                case EGG:
                    drawable = "selector_cervical_fluid_egg";
                    break;
            }

            if(drawable != null){
                dataSummaryEntity = new DataSummaryEntity(type, null, drawable);
            }
        }

        return dataSummaryEntity;
    }

    /**
     * One row per mood master entity resolved for the given mood set, with text from its mood
     * type's title and drawable from its background. The entry's mood collection is copied into a
     * list before being passed on; a null or empty collection returns null rather than an empty
     * list.
     */
    static List<DataSummaryEntity> getMoodEntityList(Context context, int type, DataEntryEntity dataEntryEntity, ItemUtils.MOOD_SETS moodSet){
        List<DataSummaryEntity> dataSummaryEntityList = null;
        if(dataEntryEntity.dataEntryMoodsEntities != null && dataEntryEntity.dataEntryMoodsEntities.size() > 0){
            List<MoodTypeEntity> moodTypeEntityList = DataEntryAdapter.getSelectedMoodTypes(new ArrayList<>(dataEntryEntity.dataEntryMoodsEntities));
            List<MoodsMasterEntity> moodsMasterEntities = SelectedMoodsAdapter.getSelectedMoodMasterEntities(context, moodTypeEntityList, moodSet);

            dataSummaryEntityList = new ArrayList<>();
            for(MoodsMasterEntity moodsMasterEntity : moodsMasterEntities){
                DataSummaryEntity dataSummaryEntity = new DataSummaryEntity(type, moodsMasterEntity.moodTypeEntity.moodTitle, moodsMasterEntity.background);
                dataSummaryEntityList.add(dataSummaryEntity);
            }
        }

        return dataSummaryEntityList;
    }

    /**
     * Works on a sorted copy, so the entry's own collection keeps its order while rows follow
     * DataEntrySymptomEntity's natural ordering. Symptoms with no master record or a disabled
     * master are skipped, so the result can be an empty list; null comes back only when the entry
     * has no symptoms at all.
     */
    static List<DataSummaryEntity> getSymptomEntityList(int type, DataEntryEntity dataEntryEntity, boolean isCalendarView){
        List<DataSummaryEntity> dataSummaryEntityList = null;
        if(dataEntryEntity.dataEntrySymptomEntities != null && dataEntryEntity.dataEntrySymptomEntities.size() > 0){
            List<DataEntrySymptomEntity> dataEntrySymptomEntities = new ArrayList<>(dataEntryEntity.dataEntrySymptomEntities);

            Collections.sort(dataEntrySymptomEntities);

            dataSummaryEntityList = new ArrayList<>();
            for(DataEntrySymptomEntity dataEntrySymptomEntity : dataEntrySymptomEntities) {
                if(dataEntrySymptomEntity.symptomMasterEntity == null || !dataEntrySymptomEntity.symptomMasterEntity.isEnabled){
                    continue;
                }

                // Flow symptoms are not listed in the calendar view
                if(isCalendarView && dataEntrySymptomEntity.symptomMasterEntity.background.contains("flow")){
                    continue;
                }

                DataSummaryEntity dataSummaryEntity = new DataSummaryEntity(type, dataEntrySymptomEntity.symptomMasterEntity.custom_name, dataEntrySymptomEntity.symptomMasterEntity.background);
                dataSummaryEntityList.add(dataSummaryEntity);
            }
        }

        return dataSummaryEntityList;
    }

    /**
     * One row per medication link that has a medicationEntity, all sharing the
     * "medication_colored" drawable and showing the medication name. Links with a null
     * medicationEntity are skipped, so the list may be empty; null or empty input returns null.
     */
    static List<DataSummaryEntity> getMedicationEntityList(int type, DataEntryEntity dataEntryEntity){
        List<DataSummaryEntity> dataSummaryEntityList = null;
        if(dataEntryEntity.dataEntryMedicationEntities != null && dataEntryEntity.dataEntryMedicationEntities.size() > 0){
            List<DataEntryMedicationEntity> dataEntryMedicationEntities = new ArrayList<>(dataEntryEntity.dataEntryMedicationEntities);

            dataSummaryEntityList = new ArrayList<>();
            for(DataEntryMedicationEntity dataEntryMedicationEntity : dataEntryMedicationEntities) {
                if(dataEntryMedicationEntity.medicationEntity != null) {
                    DataSummaryEntity dataSummaryEntity = new DataSummaryEntity(type, dataEntryMedicationEntity.medicationEntity.medicationName, "medication_colored");
                    dataSummaryEntityList.add(dataSummaryEntity);
                }
            }
        }

        return dataSummaryEntityList;
    }

    /**
     * The text is the enum constant's name() exactly as declared, so renaming a constant changes
     * what is shown; null and NONE give no row.
     */
    static DataSummaryEntity getIntimateEntity(int type, DataEntryEntity dataEntryEntity){
        DataSummaryEntity dataSummaryEntity = null;
        if(dataEntryEntity.intimateState != null && dataEntryEntity.intimateState != ItemUtils.INTIMATE_STATE.NONE){
            dataSummaryEntity = new DataSummaryEntity(type, dataEntryEntity.intimateState.name(), "selector_dataentry_intimate");
        }

        return dataSummaryEntity;
    }

    /**
     * Fixed text and selector for any entry whose spotting flag is true; otherwise null.
     */
    static DataSummaryEntity getSpottingEntity(int type, DataEntryEntity dataEntryEntity){
        DataSummaryEntity dataSummaryEntity = null;
        if(dataEntryEntity.spotting){
            dataSummaryEntity = new DataSummaryEntity(type, "Spotting", "selector_dataentry_spotting");
        }

        return dataSummaryEntity;
    }

    /**
     * In grid view isImage picks the half to return: true yields an image-only row from imagePath,
     * false a text-only row from thoughtsForDay. Outside grid view isImage is ignored and one row
     * carries both. Null or empty strings count as absent through TextUtils.isEmpty, and the
     * result is null when neither part is present.
     */
    static DataSummaryEntity getThoughtEntity(int type, DataEntryEntity dataEntryEntity, boolean isGridView, boolean isImage){
        DataSummaryEntity dataSummaryEntity = null;
        String text = null;
        String drawable = null;


        if(isGridView){
            if(isImage) {
                if (!TextUtils.isEmpty(dataEntryEntity.imagePath)) {
                    drawable = dataEntryEntity.imagePath;
                }
            }
            else{
                if(!TextUtils.isEmpty(dataEntryEntity.thoughtsForDay)){
                    text = dataEntryEntity.thoughtsForDay;
                }
            }
        }
        else {
            if(!TextUtils.isEmpty(dataEntryEntity.thoughtsForDay)){
                text = dataEntryEntity.thoughtsForDay;
            }

            if(!TextUtils.isEmpty(dataEntryEntity.imagePath)) {
                drawable = dataEntryEntity.imagePath;
            }
        }

        if(text != null || drawable != null) {
            dataSummaryEntity = new DataSummaryEntity(type, text, drawable);
        }

        return dataSummaryEntity;
    }

    /**
     * The description and the icon name are both derived from the single locationWeather string by
     * LocationViewHolder; a null or empty string gives no row.
     */
    static DataSummaryEntity getLocationEntity(Context context, int type, DataEntryEntity dataEntryEntity) {
        DataSummaryEntity dataSummaryEntity = null;

        if(!TextUtils.isEmpty(dataEntryEntity.locationWeather)){
            String text = LocationViewHolder.getLocationDescription(dataEntryEntity.locationWeather);
            String drawableName = LocationViewHolder.getLocationIconImageName(context, dataEntryEntity.locationWeather);

            dataSummaryEntity = new DataSummaryEntity(type, text, drawableName);
        }

        return dataSummaryEntity;
    }
}
