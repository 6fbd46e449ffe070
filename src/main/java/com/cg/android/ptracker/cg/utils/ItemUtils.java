/*
 * Builds drawable-style name strings for moods and symptoms from enums, and defines the enums for
 * data entry, reminders, moods and symptoms. A mood name joins a mood part and a mood-set part. A
 * symptom name uses the symptom itself, or "custom" plus a numeric id. getItemTypeCount gives the
 * number of data entry item types, which is larger when the fertility items are on.
 */
package com.cg.android.ptracker.cg.utils;

public class ItemUtils {

    private static final String TAG = ItemUtils.class.getSimpleName();

    /**
     * Not final, so any assignment to it changes both results of getItemTypeCount.
     */
    public static int ITEM_TYPE_COUNT = 7;
    /**
     * Returns 7, or 9 when isFertileOn. Each is one less than the entry count of
     * DataEntryItemTypes (8) or DataEntryFertileItemTypes (10).
     */
    public static int getItemTypeCount(boolean isFertileOn) {
      int typeCount = ITEM_TYPE_COUNT;
        if(isFertileOn) {
            typeCount +=2;
        }
        return typeCount;
    }


    /**
     * Joins the prefix, the lower-case mood with a trailing underscore, and the mood set, so
     * ANXIOUS with FURBALL gives "selector_moods_anxious_furball". Every current MoodType and
     * MOOD_SETS constant has a case. A constant added without a case adds nothing to the name, and
     * a null argument throws NullPointerException at the switch.
     */
    public static String getMoodsBackgroundDrawable(MOOD_SETS moodSet, MoodType moodType) {
        StringBuilder background = new StringBuilder();
        background.append("selector_moods_");

        switch (moodType) {
            case ANGRY:
                background.append("angry_");
                break;
            case ANXIOUS:
                background.append("anxious_");
                break;
            case BORED:
                background.append("bored_");
                break;
            case CALM:
                background.append("calm_");
                break;
            case CONFIDENT:
                background.append("confident_");
                break;
            case DEPRESSED:
                background.append("depressed_");
                break;
            case EMBARRASSED:
                background.append("embarrassed_");
                break;
            case ENERGIZED:
                background.append("energized_");
                break;
            case FLIRTY:
                background.append("flirty_");
                break;
            case FORGETFUL:
                background.append("forgetful_");
                break;
            case FRUSTRATED:
                background.append("frustrated_");
                break;
            case GLOOMY:
                background.append("gloomy_");
                break;
            case HAPPY:
                background.append("happy_");
                break;
            case IMPATIENT:
                background.append("impatient_");
                break;
            case INLOVE:
                background.append("inlove_");
                break;
            case INSECURE:
                background.append("insecure_");
                break;
            case IRRITABLE:
                background.append("irritable_");
                break;
            case LONELY:
                background.append("lonely_");
                break;
            case LOST:
                background.append("lost_");
                break;
            case NERVOUS:
                background.append("nervous_");
                break;
            case REFRESHED:
                background.append("refreshed_");
                break;

            case SAD:
                background.append("sad_");
                break;
            case SATISFIED:
                background.append("satisfied_");
                break;
            case SCARED:
                background.append("scared_");
                break;
            case SHY:
                background.append("shy_");
                break;
            case STRESSED:
                background.append("stressed_");
                break;
            case TIRED:
                background.append("tired_");
                break;
        }

        // The set name comes last, with nothing after it; CALM with CREAM gives
        // "selector_moods_calm_cream".
        switch (moodSet) {
            case PEBBLE:
                background.append("pebble");
                break;
            case FURBALL:
                background.append("furball");
                break;
            case CREAM:
                background.append("cream");
                break;
        }

        return background.toString();
    }

    /**
     * Appends the lower-case symptom name to the prefix, so CRAMPS gives
     * "selector_symptoms_cramps". All eighteen SymptomType constants are covered, and HOTFLASHES
     * and TENDERBREASTS keep their run-together spelling.
     */
    public static String getSymptomsBackground(SymptomType symptomType) {
        StringBuilder background = new StringBuilder();
        background.append("selector_symptoms_");

        switch (symptomType) {

            case FLOW:
                background.append("flow");
                break;
            case ACNE:
                background.append("acne");
                break;
            case BACKACHE:
                background.append("backache");
                break;
            case BLOATING:
                background.append("bloating");
                break;
            case CONSTIPATION:
                background.append("constipation");
                break;
            case CRAMPS:
                background.append("cramps");
                break;
            case CRAVINGS:
                background.append("cravings");
                break;
            case DIARRHEA:
                background.append("diarrhea");
                break;
            case DIZZINESS:
                background.append("dizziness");
                break;
            case FATIGUE:
                background.append("fatigue");
                break;
            case HEADACHE:
                background.append("headache");
                break;
            case HOTFLASHES:
                background.append("hotflashes");
                break;
            case INDIGESTION:
                background.append("indigestion");
                break;
            case INSOMNIA:
                background.append("insomnia");
                break;
            case MIGRAINE:
                background.append("migraine");
                break;
            case MOODY:
                background.append("moody");
                break;
            case NAUSEA:
                background.append("nausea");
                break;
            case TENDERBREASTS:
                background.append("tenderbreasts");
                break;
        }

        return background.toString();
    }

    /**
     * The id follows "custom" directly with no separator, so id 12 gives
     * "selector_symptoms_custom12" and id -1 gives "selector_symptoms_custom-1".
     */
    public static String getCustomSymptomsBackground(int id) {
        StringBuilder background = new StringBuilder();
        background.append("selector_symptoms_");
        background.append("custom");
        background.append(id);
        return background.toString();

    }






    public enum SymptomCategories {
        GENERAL,
        CUSTOM
    }

    /**
     * SymptomMasterEntity.saveSymptomMasterEntity records a newly created custom symptom at LIGHT.
     */
    public enum SYMPTOM_LEVELS {
        NONE,
        LIGHT,
        MEDIUM,
        SEVERE
    }

    public enum INTIMATE_STATE {
        NONE,
        PROTECTED,
        UNPROTECTED
    }


    public enum CERVICAL_FLUID_STATE {
        NONE,
        DRY,
        STICKY,
        EGG
    }

    public enum RemindersCategoriesFertileOn {
        DAILY,
        PERIOD,
        FERTILE,
        GENERAL
    }

    /**
     * The same as RemindersCategoriesFertileOn, without FERTILE.
     */
    public enum RemindersCategoriesFertileOff {
        DAILY,
        PERIOD,
        GENERAL
    }

    public enum DataEntryItemTypes {
        THOUGHTS,
        LOCATION,
        TEMP_WEIGHT_COMBINED,
        INTIMATE,
        SYMPTOMS,
        MOODS,
        MEDICATION,
        BLANK
    }

    /**
     * Fertility variant of DataEntryItemTypes. It adds BODY_TEMPERATURE and CERVICAL_FLUID at the
     * front, and has WEIGHT where the other has TEMP_WEIGHT_COMBINED.
     */
    public enum DataEntryFertileItemTypes {
        BODY_TEMPERATURE,
        CERVICAL_FLUID,
        THOUGHTS,
        LOCATION,
        WEIGHT,
        INTIMATE,
        SYMPTOMS,
        MOODS,
        MEDICATION,
        BLANK
    }

    /**
     * Each constant has a matching case in getMoodsBackgroundDrawable, which writes it in lower
     * case.
     */
    public enum MoodType {
        ANGRY, ANXIOUS, BORED, CALM, CONFIDENT, DEPRESSED, EMBARRASSED, ENERGIZED, FLIRTY, FORGETFUL, FRUSTRATED, GLOOMY, HAPPY, IMPATIENT, INLOVE, INSECURE, IRRITABLE, LONELY, LOST, NERVOUS, REFRESHED, SAD, SATISFIED, SCARED, SHY, STRESSED, TIRED
    }

    /**
     * Each set's lower-case name forms the last part of a mood background name.
     */
    public enum MOOD_SETS {
        PEBBLE,
        FURBALL,
        CREAM
    }

    public enum PERIOD_LOG_TABS {
        PAST,
        PREDICTED,
        FERTILE
    }

    /**
     * Each constant has a case in getSymptomsBackground, which writes it in lower case.
     */
    public enum SymptomType {
        FLOW, ACNE, BACKACHE, BLOATING, CONSTIPATION, CRAMPS, CRAVINGS, DIARRHEA, DIZZINESS, FATIGUE, HEADACHE, HOTFLASHES, INDIGESTION, INSOMNIA, MIGRAINE, MOODY, NAUSEA, TENDERBREASTS
    }
}
