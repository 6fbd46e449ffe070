/*
 * Provides static helpers for the data-entry list. They count the item types, compute row heights,
 * build drawable resource names for moods and symptoms by joining strings, pick default mood
 * drawable IDs, and show a bottom sheet for choosing an intimate state. The only shared state is
 * the public, non-final ITEM_TYPE_COUNT field. getExpandedItemHeight reads the current data-entry
 * fragment's RecyclerView, so its MOODS and SYMPTOMS result only makes sense once that view has
 * been laid out. showIntimateStateBottomSheet needs an Activity as its Context.
 */
package com.cg.android.ptracker.home.bottom.dataentry;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.DataEntryFragment;
import com.cg.android.ptracker.home.bottom.dataentry.intimate.IntimateStateAdapter;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.uiutils.CgBottomSheetDialog;
import com.cg.android.ptracker.utils.uiutils.OnBottomSheetItemSelectedListener;

public class ItemUtils {

    public enum RemindersCategoriesFertileOff {DAILY, PERIOD, GENERAL}

    /**
     * Same constants as RemindersCategoriesFertileOff, with FERTILE placed before GENERAL, so
     * GENERAL has ordinal 2 in one enum and 3 in the other.
     */
    public enum RemindersCategoriesFertileOn {DAILY, PERIOD, FERTILE, GENERAL}

    public enum DataEntryItemTypes {THOUGHTS, LOCATION, TEMP_WEIGHT_COMBINED, INTIMATE, SYMPTOMS, MOODS, MEDICATION, BLANK}

    /**
     * The fertile list replaces TEMP_WEIGHT_COMBINED with separate BODY_TEMPERATURE and WEIGHT
     * entries and adds CERVICAL_FLUID. That gives 9 constants before BLANK instead of 7.
     */
    public enum DataEntryFertileItemTypes {BODY_TEMPERATURE, CERVICAL_FLUID, THOUGHTS, LOCATION, WEIGHT, INTIMATE, SYMPTOMS, MOODS, MEDICATION, BLANK}

    /**
     * Equals the seven DataEntryItemTypes constants before BLANK. Because it is public and not
     * final, assigning it changes every later getItemTypeCount result.
     */
    public static int ITEM_TYPE_COUNT = 7;

    /**
     * Returns 7 when fertile items are hidden and 9 when they are shown. These are the non-BLANK
     * counts of DataEntryItemTypes and DataEntryFertileItemTypes, so BLANK is never counted.
     */
    public static int getItemTypeCount(boolean isShowFertile) {
        int itemCount = ITEM_TYPE_COUNT;
        if (isShowFertile) {
            itemCount += 2;
        }
        return itemCount;
    }

    /**
     * Resolves the theme attribute listPreferredItemHeightLarge to pixels through CgUtils. This is
     * the base row height that getExpandedItemHeight scales or falls back to.
     */
    public static int getOriginalItemHeight(Context context) {
        return CgUtils.getDimensionPixelSizeForAttribute(context, android.R.attr.listPreferredItemHeightLarge);
    }

    /**
     * Only accepts DataEntryItemTypes. THOUGHTS gets four base rows, so a base of 80 px gives 320.
     * MOODS and SYMPTOMS get nearly the whole list. Every other type keeps the base height.
     */
    public static int getExpandedItemHeight(HomeActivity activity, DataEntryItemTypes type) {
        int height;

        if (type == DataEntryItemTypes.THOUGHTS) {
            height = getOriginalItemHeight(activity) * 4;
        } else if (type == DataEntryItemTypes.MOODS || type == DataEntryItemTypes.SYMPTOMS) {
            // Fill the visible area of the data entry list, minus a margin on both sides
            DataEntryFragment dataEntryFragment = activity.mDataEntryPagerAdapter.getCurrentFragment();
            // Reaches through the pager adapter into the fragment's view holder, so the fragment
            // returned as current must already have its views created.
            RecyclerView rcv = dataEntryFragment.dataEntryViewHolder.dataEntryRecyclerView;
            // Measures the space inside the padding. For example, a height of 1000 with 24 px top
            // and bottom padding gives 952. Before layout, getHeight() is 0, so the result here
            // goes negative.
            int recyclerViewHeight = rcv.getHeight() - rcv.getPaddingTop() - rcv.getPaddingBottom();
            // getDimension returns pixels for the current density, and the cast drops any
            // fraction.
            int offsetHeight = (int) activity.getResources().getDimension(R.dimen.dimen_16);
            // The margin is subtracted once for each side. If dimen_16 resolves to 48 px, then 952
            // - 96 = 856.
            height = recyclerViewHeight - (2 * offsetHeight);
        } else {
            height = getOriginalItemHeight(activity);
        }

        return height;
    }


    public enum SYMPTOM_LEVELS {NONE, LIGHT, MEDIUM, SEVERE}

    public enum INTIMATE_STATE {NONE, PROTECTED, UNPROTECTED}

    public enum CERVICAL_FLUID_STATE {NONE, DRY, STICKY, EGG}

    public enum SymptomCategories {GENERAL, CUSTOM}

    /**
     * Every constant has a case in getSymptomsBackground, which appends its lowercase name.
     */
    public enum SymptomType {FLOW, ACNE, BACKACHE, BLOATING, CONSTIPATION, CRAMPS, CRAVINGS, DIARRHEA, DIZZINESS, FATIGUE, HEADACHE, HOTFLASHES, INDIGESTION, INSOMNIA, MIGRAINE, MOODY, NAUSEA, TENDERBREASTS}

    public enum PERIOD_LOG_TABS {PAST, PREDICTED, FERTILE}

    /**
     * Selects the name suffix in getMoodsBackgroundDrawable and the calm drawable in
     * getDefaultMoodsDrawableId.
     */
    public enum MOOD_SETS {PEBBLE, FURBALL, CREAM}

    /**
     * Every constant has a case in getMoodsBackgroundDrawable.
     */
    public enum MoodType {ANGRY, ANXIOUS, BORED, CALM, CONFIDENT, DEPRESSED, EMBARRASSED, ENERGIZED, FLIRTY, FORGETFUL,FRUSTRATED, GLOOMY, HAPPY, IMPATIENT, INLOVE, INSECURE, IRRITABLE, LONELY, LOST, NERVOUS, REFRESHED,
        SAD, SATISFIED, SCARED, SHY, STRESSED, TIRED
    }

    private static final String TAG = ItemUtils.class.getSimpleName();

    /**
     * Builds the name selector_moods_<mood>_<set>, so (CALM, FURBALL) gives
     * selector_moods_calm_furball. It returns a resource name, not an ID, so the name still has to
     * be looked up before use. A null enum argument makes the switch throw NullPointerException.
     */
    public static String getMoodsBackgroundDrawable(MOOD_SETS stickerSet, MoodType moodType) {

        String drawableString = "selector_moods_";

        // The mood part ends with an underscore so that the set name appended next is separated
        // from it.
        switch (moodType) {
            case ANGRY:
                drawableString += "angry_";
                break;

            case ANXIOUS:
                drawableString += "anxious_";
                break;

            case BORED:
                drawableString += "bored_";
                break;

            case CALM:
                drawableString += "calm_";
                break;

            case CONFIDENT:
                drawableString += "confident_";
                break;

            case DEPRESSED:
                drawableString += "depressed_";
                break;


            case EMBARRASSED:
                drawableString += "embarrassed_";
                break;

            case ENERGIZED:
                drawableString += "energized_";
                break;

            case FLIRTY:
                drawableString += "flirty_";
                break;

            case FORGETFUL:
                drawableString += "forgetful_";
                break;

            case FRUSTRATED:
                drawableString += "frustrated_";
                break;

            case GLOOMY:
                drawableString += "gloomy_";
                break;

            case HAPPY:
                drawableString += "happy_";
                break;

            case IMPATIENT:
                drawableString += "impatient_";
                break;

            case INLOVE:
                drawableString += "inlove_";
                break;

            case INSECURE:
                drawableString += "insecure_";
                break;

            case IRRITABLE:
                drawableString += "irritable_";
                break;

            case LONELY:
                drawableString += "lonely_";
                break;

            case LOST:
                drawableString += "lost_";
                break;

            case NERVOUS:
                drawableString += "nervous_";
                break;

            case REFRESHED:
                drawableString += "refreshed_";
                break;

            case SAD:
                drawableString += "sad_";
                break;

            case SATISFIED:
                drawableString += "satisfied_";
                break;

            case SCARED:
                drawableString += "scared_";
                break;

            case SHY:
                drawableString += "shy_";
                break;

            case STRESSED:
                drawableString += "stressed_";
                break;

            case TIRED:
                drawableString += "tired_";
                break;
        }

        // The set name is appended with no trailing separator, which completes the name.
        switch (stickerSet) {
            case PEBBLE:
                drawableString += "pebble";
                break;

            case FURBALL:
                drawableString += "furball";
                break;

            case CREAM:
                drawableString += "cream";
                break;
        }

        // Logs every name built, which helps match it against the drawable files.
        CgUtils.showLog(TAG, "Drawable name: " + drawableString);

        return drawableString;
    }

    /**
     * Returns the calm-mood drawable for the given set, with isOff choosing the "off" variant. The
     * off names put the set before the mood (moods_pebble_calm_off), while the on names put it
     * after (moods_calm_pebble).
     */
    public static int getDefaultMoodsDrawableId(MOOD_SETS sticker, boolean isOff) {
        switch (sticker) {
            case PEBBLE:
                if (isOff) {
                    return R.drawable.moods_pebble_calm_off;
                } else {
                    return R.drawable.moods_calm_pebble;
                }

            case FURBALL:
                if (isOff) {
                    return R.drawable.moods_furball_calm_off;
                } else {
                    return R.drawable.moods_calm_furball;
                }

            case CREAM:
                if (isOff) {
                    return R.drawable.moods_cream_calm_off;
                } else {
                    return R.drawable.moods_calm_cream;
                }
        }

        // Not reached for the three current sets. A null sticker throws in the switch before this
        // line. 0 is never a valid Android resource ID, so callers can test for it.
        return 0;
    }

    /**
     * Builds selector_symptoms_<name> with no separator after the name, so HOTFLASHES gives
     * selector_symptoms_hotflashes.
     */
    public static String getSymptomsBackground(SymptomType symptomType) {

        String drawableString = "selector_symptoms_";

        switch (symptomType) {
            case FLOW:
                drawableString += "flow";
                break;

            case ACNE:
                drawableString += "acne";
                break;

            case BACKACHE:
                drawableString += "backache";
                break;

            case BLOATING:
                drawableString += "bloating";
                break;

            case CONSTIPATION:
                drawableString += "constipation";
                break;

            case CRAMPS:
                drawableString += "cramps";
                break;

            case CRAVINGS:
                drawableString += "cravings";
                break;

            case DIARRHEA:
                drawableString += "diarrhea";
                break;

            case DIZZINESS:
                drawableString += "dizziness";
                break;

            case FATIGUE:
                drawableString += "fatigue";
                break;

            case HEADACHE:
                drawableString += "headache";
                break;

            case HOTFLASHES:
                drawableString += "hotflashes";
                break;

            case INDIGESTION:
                drawableString += "indigestion";
                break;

            case INSOMNIA:
                drawableString += "insomnia";
                break;

            case MIGRAINE:
                drawableString += "migraine";
                break;

            case MOODY:
                drawableString += "moody";
                break;

            case NAUSEA:
                drawableString += "nausea";
                break;

            case TENDERBREASTS:
                drawableString += "tenderbreasts";
                break;
        }

        CgUtils.showLog(TAG, "Symptoms drawable name: " + drawableString);

        return drawableString;
    }

    /**
     * Appends the index directly with no range check, so index 3 gives selector_symptoms_custom3.
     */
    public static String getCustomSymptomsBackground(int symptomIndex) {
        String drawableString = "selector_symptoms_custom";

        drawableString += symptomIndex;

        CgUtils.showLog(TAG, "Custom Symptom Drawable name: " + drawableString);

        return drawableString;
    }

    /**
     * Shows a sheet listing the intimate states through IntimateStateAdapter. A tap in the adapter
     * closes the dialog and reports the chosen value to the listener. context is cast to Activity
     * below, so any other Context throws ClassCastException.
     */
    public static void showIntimateStateBottomSheet(Context context, OnBottomSheetItemSelectedListener onBottomSheetItemSelectedListener) {

        final CgBottomSheetDialog bottomsheetIntimateDialog = new CgBottomSheetDialog(context, R.style.BottomSheetDialog);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // Inflated with no parent because setContentView later places the view inside the dialog's
        // own container.
        View view = inflater.inflate(R.layout.bottom_sheet_dialog, null);

        final RecyclerView recyclerViewIntimate = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerViewIntimate.setLayoutManager(layoutManager);
        // Fixed size lets the list skip re-measuring itself on item changes. Change animations are
        // turned off next, which relies on the list's default animator being a SimpleItemAnimator.
        recyclerViewIntimate.setHasFixedSize(true);

        ((SimpleItemAnimator) recyclerViewIntimate.getItemAnimator()).setSupportsChangeAnimations(false);

        // The adapter is given the dialog so that a tap can dismiss it before the listener is
        // called.
        IntimateStateAdapter mAdapter = new IntimateStateAdapter(context, bottomsheetIntimateDialog, onBottomSheetItemSelectedListener);
        recyclerViewIntimate.setAdapter(mAdapter);

        bottomsheetIntimateDialog.setContentView(view);

        // The peek height is set in the show callback rather than before show(), when the freshly
        // inflated list would still report a height of 0.
        bottomsheetIntimateDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;

                // design_bottom_sheet is the design support library's id for the container
                // BottomSheetDialog wraps the content in. Its behavior decides how much of the
                // collapsed sheet is visible.
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                // Peeking at the list's full height keeps both state rows visible without dragging
                // the sheet up.
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(recyclerViewIntimate.getHeight());

            }
        });

        bottomsheetIntimateDialog.show();

    }

}
