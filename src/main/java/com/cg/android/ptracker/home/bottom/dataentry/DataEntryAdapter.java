package com.cg.android.ptracker.home.bottom.dataentry;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.DataEntryFragment;
import com.cg.android.ptracker.home.bottom.dataentry.location.AsyncGetCurrentCity;
import com.cg.android.ptracker.home.bottom.dataentry.location.AsyncGetWeatherForCity;
import com.cg.android.ptracker.home.bottom.dataentry.location.OnCityFoundListener;
import com.cg.android.ptracker.home.bottom.dataentry.location.OnWeatherReceivedListener;
import com.cg.android.ptracker.home.bottom.dataentry.medication.DataEntryMedicationEntity;
import com.cg.android.ptracker.home.bottom.dataentry.medication.MedicationAdapter;
import com.cg.android.ptracker.home.bottom.dataentry.medication.MedicationEntity;
import com.cg.android.ptracker.home.bottom.dataentry.medication.SelectedMedicationAdapter;
import com.cg.android.ptracker.home.bottom.dataentry.moods.DataEntryMoodsEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodTypeEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodsAdapter;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodsMasterEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.SelectedMoodsAdapter;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.DataEntrySymptomEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SelectedSymptomsAdapter;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomsAdapter;
import com.cg.android.ptracker.home.bottom.dataentry.thoughts.CameraItem;
import com.cg.android.ptracker.home.bottom.dataentry.thoughts.CameraItemAdapter;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.AbstractDataEntryItemViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.BlankViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.CervicalFluidViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.IntimateViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.LocationViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.MedicationViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.MoodsViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.SymptomsViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.TemperatureViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.TemperatureWeightCombineViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.ThoughtsViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.WeightViewHolder;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.HeightAnimation;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.cg.android.ptracker.utils.PermissionUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.imageutils.ImageUtils;
import com.cg.android.ptracker.utils.uiutils.CgBottomSheetDialog;
import com.cg.android.ptracker.utils.uiutils.OnBottomSheetItemSelectedListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataEntryAdapter extends RecyclerView.Adapter<AbstractDataEntryItemViewHolder> {
    static final String TAG = DataEntryAdapter.class.getSimpleName();

    /**
     * Must be a HomeActivity, because the constructor casts to it; the adapter uses its
     * controlInteraction, syncDataEntryAdapter, mPeriodEntityList and mDataEntryPagerAdapter
     * members.
     */
    HomeActivity mActivity;
    /**
     * Default preferences. The temperature unit, weight unit and mood set are read from here at
     * bind time, so a changed preference shows the next time the row is bound.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedPreferencesEditor;
    /**
     * The day this adapter edits. Its millis seed a new DataEntryEntity, and
     * ReminderUtils.convertFromUTCToLocal turns them into the Date that is looked up in
     * pastPeriodList and pregnancyList; those lookups use Date.equals, so the converted value must
     * match a list entry to the millisecond.
     */
    Calendar mSelectedItemDate;
    /**
     * Owning fragment: it launches the camera, library and permission requests, keeps the captured
     * image Uri, and has its shouldRefresh flag cleared before each temperature, weight and
     * location save.
     */
    DataEntryFragment mFragment;
    /**
     * Read once in the constructor from show_fertility and not read again, so for this adapter's
     * lifetime every position, view type and id is interpreted through the same enum,
     * DataEntryFertileItemTypes or DataEntryItemTypes.
     */
    boolean isShowFertile;
    int themeColor;
    /**
     * Font picked in preferences (index 0 when unset), handed to every holder through setFont
     * while binding.
     */
    Typeface typeface;

    /**
     * Periods last passed to refreshPeriodList; flow edits search it for the period that holds a
     * given day and fall back to its first element when none matches.
     */
    List<PeriodEntity> mPeriodEntityList;

    /**
     * The entry being edited for mSelectedItemDate; read it through getDataEntryEntity, which
     * creates it on first use, so it is never null there.
     */
    DataEntryEntity mDataEntryEntity;

    /**
     * Adapters for the expanded lists, replaced whenever their row is bound or set up again; the
     * collapse animations read the user's picks from whichever instance is current when they end.
     */
    MoodsAdapter mMoodsAdapter;
    SymptomsAdapter mSymptomsAdapter;
    MedicationAdapter mMedicationAdapter;
    /**
     * Accepts an optional leading minus, then up to three digits, optionally followed by a dot and
     * up to two more digits. Examples: "98.6" and "-12." match, "1000" and "36.555" do not. The
     * empty string and a lone "." also match, which is why the focus handlers treat an empty field
     * and "." alike as no value.
     */
    final String regex = "^\\-?(\\d{0,3}|\\d{0,3}\\.\\d{0,2})$";


    /**
     * True while one row is expanded. It adds the BLANK placeholder to getItemCount, and the
     * animation end handlers test it: it has already been cleared when a collapse animation ends,
     * and that is when picks are written back to the entity.
     */
    boolean shouldInflatePlaceHolderItem = false;
    /**
     * The camera/library sheet now showing, or null; its dismiss listener clears this field.
     */
    BottomSheetDialog mBottomSheetDialog = null;

    /**
     * Dates that fall inside pregnancy periods. Starts as an empty list so
     * setupSymptomsRecyclerView and the symptoms click handler can call contains before
     * refreshPeriodList has run.
     */
    List<Date> pregnancyList = new ArrayList<>();
    /**
     * Dates inside non-pregnancy periods, built by refreshPeriodList and null before its first
     * call; flow reconciliation and flow edits look the selected day up here.
     */
    List<Date> pastPeriodList;

    /**
     * Set by notifyBackFromSymptoms (and its medication twin below by notifyBackFromMedication)
     * when the settings screen returns; the next bind of that row, if the placeholder is still
     * present, replays the expand animation and clears the flag.
     */
    boolean isBackFromSymptoms = false;
    boolean isBackFromMedication = false;

    /**
     * Called with the resolved city, either by AsyncGetCurrentCity or directly by the location
     * field when it loses focus. It stores the city, saves, then rebinds the location row; that
     * rebind finds no weather and calls getWeatherForCity, whose listener below completes the
     * chain.
     */
    private OnCityFoundListener cityFoundListener = new OnCityFoundListener() {
        @Override
        public void onCityFound(String city) {
            CgUtils.showLog(TAG, "City: " + city);
            getDataEntryEntity().locationCity = city;
            // A null city stores the location error string as the city together with a prebuilt
            // error weather JSON, so the rebind shows the error instead of fetching weather.
            if (city == null) {
                Resources resources = mActivity.getResources();
                getDataEntryEntity().locationCity = resources.getString(R.string.location_error);
                getDataEntryEntity().locationWeather = LocationViewHolder.getWeatherJSON(getDataEntryEntity().locationCity, null, null, 0, resources.getString(R.string.weather_error));
            }
            mFragment.shouldRefresh = false;
            DataEntryEntity.asyncSaveDataEntryEntity(mActivity, getDataEntryEntity());
            // Posting to the RecyclerView's message queue defers notifyItemChanged until the
            // current callback has returned, since this listener can run inside a focus change of
            // a view in that same list.
            mFragment.dataEntryViewHolder.dataEntryRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.LOCATION.ordinal() : ItemUtils.DataEntryItemTypes.LOCATION.ordinal());
                }
            });
        }
    };
    /**
     * Stores the weather string returned for the city, which the location row renders through
     * setWeatherForCity, then saves and posts a rebind of the location row in the same way as the
     * city listener.
     */
    private OnWeatherReceivedListener weatherReceivedListener = new OnWeatherReceivedListener() {
        @Override
        public void onWeatherFound(String weather) {
            CgUtils.showLog(TAG, "Weather: " + weather);
            getDataEntryEntity().locationWeather = weather;
            mFragment.shouldRefresh = false;
            DataEntryEntity.asyncSaveDataEntryEntity(mActivity, getDataEntryEntity());
            mFragment.dataEntryViewHolder.dataEntryRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.LOCATION.ordinal() : ItemUtils.DataEntryItemTypes.LOCATION.ordinal());
                }
            });
        }
    };

    /**
     * Reads the theme label color, the font and the fertility mode once, from the activity and its
     * default preferences.
     */
    public DataEntryAdapter(Activity activity, DataEntryFragment fragment, Calendar selectedItemDate) {
        mActivity = (HomeActivity) activity;
        mFragment = fragment;
        mSelectedItemDate = selectedItemDate;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        sharedPreferencesEditor = sharedPreferences.edit();
        themeColor = CgUtils.getThemeLabelFontColor(activity);
        typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
        isShowFertile = sharedPreferences.getBoolean("show_fertility", false);
        // Stable ids come from getItemId, which hashes the enum constant name found at each
        // position.
        setHasStableIds(true);
    }

    @Override
    public AbstractDataEntryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractDataEntryItemViewHolder retViewHolder;
        if (isShowFertile) {
            retViewHolder = getViewHolderFertile(parent, viewType);
        } else {
            retViewHolder = getViewHolder(parent, viewType);
        }
        return retViewHolder;
    }

    @Override
    public void onBindViewHolder(AbstractDataEntryItemViewHolder holder, int position) {
        if (holder instanceof ThoughtsViewHolder) {
            bindThoughtsViewHolder((ThoughtsViewHolder) holder, position);
        } else if (holder instanceof MoodsViewHolder) {
            bindMoodsViewHolder((MoodsViewHolder) holder);
        } else if (holder instanceof SymptomsViewHolder) {
            bindSymptomsViewHolder((SymptomsViewHolder) holder, position);
        } else if (holder instanceof MedicationViewHolder) {
            bindMedicationViewHolder((MedicationViewHolder) holder, position);
        } else if (holder instanceof CervicalFluidViewHolder) {
            bindCervicalFluidViewHolder((CervicalFluidViewHolder) holder);
        } else if (holder instanceof IntimateViewHolder) {
            bindIntimateViewHolder((IntimateViewHolder) holder);
        } else if (holder instanceof TemperatureViewHolder) {
            bindTemperatureViewHolder((TemperatureViewHolder) holder);
        } else if (holder instanceof WeightViewHolder) {
            bindWeightViewHolder((WeightViewHolder) holder);
        } else if (holder instanceof TemperatureWeightCombineViewHolder) {
            bindTemperatureWeightCombineViewHolder((TemperatureWeightCombineViewHolder) holder);
        } else if (holder instanceof LocationViewHolder) {
            bindLocationViewHolder((LocationViewHolder) holder);
        }
    }

    @Override
    public int getItemCount() {
        //One extra blank item while an item is expanded
        int itemCount = ItemUtils.getItemTypeCount(isShowFertile);
        if (shouldInflatePlaceHolderItem) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        String id;
        if (isShowFertile) {
            id = ItemUtils.DataEntryFertileItemTypes.values()[position].name();
        } else {
            id = ItemUtils.DataEntryItemTypes.values()[position].name();
        }
        return id.hashCode();
    }

    public DataEntryEntity getDataEntryEntity() {
        // The lazily made entry carries only the date millis. Elsewhere id == 0 is taken to mean
        // it has not been stored yet, and expanding a list row saves it first.
        if (mDataEntryEntity == null) {
            mDataEntryEntity = new DataEntryEntity(mSelectedItemDate.getTimeInMillis());
        }
        return mDataEntryEntity;
    }

    public void setDataEntryEntity(DataEntryEntity dataEntryEntity) {
        CgUtils.showLog(TAG, "----> setDataEntryEntity " + mSelectedItemDate.getTime() + "|" + mActivity.mPeriodEntityList.size());
        mDataEntryEntity = dataEntryEntity;
        // Order matters: the period lists are rebuilt from the activity before populateData,
        // because the symptom task it starts reads pastPeriodList.
        refreshPeriodList(mActivity.mPeriodEntityList);
        populateData();
    }

    //Refreshes the items that have saved data for the selected day
    public void populateData() {
        //Medication
        if (getDataEntryEntity().dataEntryMedicationEntities != null && getDataEntryEntity().dataEntryMedicationEntities.size() > 0) {
            // Each check in populateData notifies only rows that hold saved data for the day; rows
            // with nothing stored are not rebound.
            notifyItemChanged(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.MEDICATION.ordinal() : ItemUtils.DataEntryItemTypes.MEDICATION.ordinal());
        }
        //CervicalFluid
        if (getDataEntryEntity().cervicalFluidState != null && isShowFertile) {
            // Cervical fluid, body temperature and weight exist as separate rows only in fertility
            // mode, hence the isShowFertile guard; the combined temperature/weight row exists only
            // outside it.
            notifyItemChanged(ItemUtils.DataEntryFertileItemTypes.CERVICAL_FLUID.ordinal());
        }
        //Intimate
        if (getDataEntryEntity().intimateState != null || getDataEntryEntity().spotting) {
            // The intimate row is rebound when either an intimate state is stored or spotting is
            // set, since both toggles live in that row.
            notifyItemChanged(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.INTIMATE.ordinal() : ItemUtils.DataEntryItemTypes.INTIMATE.ordinal());
        }

        //Temperature
        if (getDataEntryEntity().temperature >= -18.0F && isShowFertile) {
            // Values below -18.0 count as never set. Exactly -18.0 is what the temperature fields
            // store when cleared, and it still passes this test, so a cleared reading is rebound
            // and shown as an empty field.
            notifyItemChanged(ItemUtils.DataEntryFertileItemTypes.BODY_TEMPERATURE.ordinal());
        }
        //Weight
        if (getDataEntryEntity().weight >= 0.0F && isShowFertile) {
            // Weight follows the same pattern with 0.0 as the cleared value; any non-negative
            // weight triggers a rebind.
            notifyItemChanged(ItemUtils.DataEntryFertileItemTypes.WEIGHT.ordinal());
        }
        //Temperature and weight combined
        if ((getDataEntryEntity().temperature >= -18.0F || getDataEntryEntity().weight >= 0.0F) && !isShowFertile) {
            // Outside fertility mode one combined row shows both readings, so either one being set
            // rebinds it.
            notifyItemChanged(ItemUtils.DataEntryItemTypes.TEMP_WEIGHT_COMBINED.ordinal());
        }
        //Location
        if (getDataEntryEntity() != null && (!TextUtils.isEmpty(getDataEntryEntity().locationCity) || !TextUtils.isEmpty(getDataEntryEntity().locationWeather))) {
            notifyItemChanged(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.LOCATION.ordinal() : ItemUtils.DataEntryItemTypes.LOCATION.ordinal());
        }
        //Thoughts
        if (getDataEntryEntity() != null && (!TextUtils.isEmpty(getDataEntryEntity().thoughtsForDay) || !TextUtils.isEmpty(getDataEntryEntity().imagePath))) {
            notifyItemChanged(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.THOUGHTS.ordinal() : ItemUtils.DataEntryItemTypes.THOUGHTS.ordinal());
        }
        //Moods
        if (getDataEntryEntity().dataEntryMoodsEntities != null && getDataEntryEntity().dataEntryMoodsEntities.size() > 0) {
            // Symptoms come last through PopulateSymptomAsync, which reconciles the flow entry
            // with the period dates off the main thread and then notifies the symptoms row.
            notifyItemChanged(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.MOODS.ordinal() : ItemUtils.DataEntryItemTypes.MOODS.ordinal());
        }
        //Symptoms
        new PopulateSymptomAsync().execute();
    }

    /**
     * Caches the period list and flattens it into two date lists, non-pregnancy period days and
     * pregnancy days, which the symptom code tests with contains. Call it before anything that
     * reads pastPeriodList.
     */
    public void refreshPeriodList(List<PeriodEntity> periodEntityList) {
        CgUtils.showLog(TAG, "----> Day -> " + mSelectedItemDate.getTime().toString());
        CgUtils.showLog(TAG, "----> refreshPeriodList -> " + periodEntityList.size());
        mPeriodEntityList = periodEntityList;
        pastPeriodList = PeriodUtils.getDatesInPeriodEntityListExcludingPregnancy(mPeriodEntityList);
        pregnancyList = PeriodUtils.getPregnancyDatesInPeriodEntityList(mPeriodEntityList);
    }

    /**
     * Maps a view type (a DataEntryItemTypes ordinal) to a new holder; a constant without a case
     * here yields null.
     */
    private AbstractDataEntryItemViewHolder getViewHolder(ViewGroup parent, int viewType) {
        ItemUtils.DataEntryItemTypes itemType = ItemUtils.DataEntryItemTypes.values()[viewType];
        AbstractDataEntryItemViewHolder retViewHolder = null;
        switch (itemType) {
            case THOUGHTS:
                retViewHolder = ThoughtsViewHolder.getInstance(parent);
                break;
            case LOCATION:
                retViewHolder = LocationViewHolder.getInstance(parent);
                break;
            case TEMP_WEIGHT_COMBINED:
                retViewHolder = TemperatureWeightCombineViewHolder.getInstance(parent);
                break;
            case INTIMATE:
                retViewHolder = IntimateViewHolder.getInstance(parent);
                break;
            case SYMPTOMS:
                retViewHolder = SymptomsViewHolder.getInstance(parent);
                break;
            case MOODS:
                retViewHolder = MoodsViewHolder.getInstance(parent);
                break;
            case MEDICATION:
                retViewHolder = MedicationViewHolder.getInstance(parent);
                break;
            case BLANK:
                retViewHolder = BlankViewHolder.getInstance(parent);
                break;
            default:
                break;
        }
        return retViewHolder;
    }

    /**
     * Fertility-mode counterpart of getViewHolder with the separate temperature, weight and
     * cervical fluid rows; a constant without a case yields null.
     */
    private AbstractDataEntryItemViewHolder getViewHolderFertile(ViewGroup parent, int viewType) {
        ItemUtils.DataEntryFertileItemTypes itemType = ItemUtils.DataEntryFertileItemTypes.values()[viewType];
        AbstractDataEntryItemViewHolder retViewHolder = null;
        switch (itemType) {
            case BODY_TEMPERATURE:
                retViewHolder = TemperatureViewHolder.getInstance(parent);
                break;
            case CERVICAL_FLUID:
                retViewHolder = CervicalFluidViewHolder.getInstance(parent);
                break;
            case THOUGHTS:
                retViewHolder = ThoughtsViewHolder.getInstance(parent);
                break;
            case LOCATION:
                retViewHolder = LocationViewHolder.getInstance(parent);
                break;
            case WEIGHT:
                retViewHolder = WeightViewHolder.getInstance(parent);
                break;
            case INTIMATE:
                retViewHolder = IntimateViewHolder.getInstance(parent);
                break;
            case SYMPTOMS:
                retViewHolder = SymptomsViewHolder.getInstance(parent);
                break;
            case MOODS:
                retViewHolder = MoodsViewHolder.getInstance(parent);
                break;
            case MEDICATION:
                retViewHolder = MedicationViewHolder.getInstance(parent);
                break;
            case BLANK:
                retViewHolder = BlankViewHolder.getInstance(parent);
                break;
            default:
                break;
        }
        return retViewHolder;
    }

    /**
     * Installs a filter, replacing any filters already on the field, that checks the text the
     * field would hold after the edit against regex and drops the edit when it would not match.
     */
    private void setNumericTextFilter(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned destination, int destinationStart, int destinationEnd) {
                String s = null;
                // Only insertions are checked; a deletion (end == start) returns null and is
                // always accepted.
                if (end > start) {
                    String destinationString = destination.toString();
                    // Splices the new characters into the current text. Example: field "98.6",
                    // cursor at the end, "5" typed gives "98.65", which matches; typing "7" next
                    // gives "98.657", which fails and is rejected.
                    String resultingTxt = destinationString.substring(0, destinationStart) + source.subSequence(start, end) + destinationString.substring(destinationEnd);
                    if (!resultingTxt.matches(regex)) {
                        // Returning an empty string discards the inserted text; returning null
                        // keeps it as typed.
                        s = "";
                    }
                }
                return s;
            }
        }});
    }

    /**
     * Thoughts
     */
    private void bindThoughtsViewHolder(final ThoughtsViewHolder holder, int position) {
        // Shows the saved thought or, with none, the hint, and the saved photo or, with none, the
        // camera placeholder. The listeners below expand the row for typing or for viewing the
        // photo, collapse it on done, and open the camera sheet from the placeholder.
        holder.setFont(typeface);
        if (getDataEntryEntity().thoughtsForDay != null && !TextUtils.isEmpty(getDataEntryEntity().thoughtsForDay)) {
            holder.thoughtText.setText(getDataEntryEntity().thoughtsForDay);
        } else {
            holder.thoughtText.setHint(R.string.item_thoughts_hint);
        }

        if (getDataEntryEntity().imagePath != null && !TextUtils.isEmpty(getDataEntryEntity().imagePath)) {
            holder.placeholder.setVisibility(View.GONE);
            holder.thoughtImage.setVisibility(View.VISIBLE);
            holder.thoughtImage.setBackgroundResource(android.R.color.white);
            // The photo is loaded from its stored path through the shared image fetcher, on a
            // white background while the row is collapsed.
            ImageUtils.getImageFetcher(mActivity, mActivity.getSupportFragmentManager()).loadImage(getDataEntryEntity().imagePath, holder.thoughtImage);
        } else {
            holder.thoughtImage.setVisibility(View.GONE);
            if (holder.placeholder.getVisibility() != View.VISIBLE) {
                holder.placeholder.setVisibility(View.VISIBLE);
            }
        }

        holder.thoughtText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CgUtils.showLog(TAG, "CH: " + v.getHeight());
                // Expands only when the done button is hidden, that is, while the row is
                // collapsed; the placeholder row is inserted before the animation starts.
                if (holder.thoughtDone.getVisibility() == View.GONE) {
                    shouldInflatePlaceHolderItem = true;
                    notifyItemInserted(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.BLANK.ordinal() : ItemUtils.DataEntryItemTypes.BLANK.ordinal());
                    animateThoughts(holder, true, true);
                }
            }
        });

        holder.thoughtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapse: the placeholder is removed first, then the animation runs; the entity
                // itself is saved only when the collapse animation ends.
                shouldInflatePlaceHolderItem = false;
                notifyItemRemoved(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.BLANK.ordinal() : ItemUtils.DataEntryItemTypes.BLANK.ordinal());
                animateThoughts(holder, false, true);
                // The text is stored right away, before the animation ends and saves the entity,
                // so that save includes it; whitespace-only text is stored as null.
                String thought = holder.thoughtText.getText().toString().trim();
                if (!TextUtils.isEmpty(thought)) {
                    getDataEntryEntity().thoughtsForDay = thought;
                } else {
                    getDataEntryEntity().thoughtsForDay = null;
                }
            }
        });

        // The placeholder is visible only when there is no photo, so tapping it always starts
        // picking a new one.
        holder.placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheetCameraDialog(mActivity);
            }
        });

        holder.thoughtImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a collapsed row the photo tap expands it in photo mode (isThoughtExpand
                // false); on an expanded row it opens the camera sheet to replace the photo.
                if (holder.thoughtDone.getVisibility() == View.GONE) {
                    shouldInflatePlaceHolderItem = true;
                    notifyItemInserted(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.BLANK.ordinal() : ItemUtils.DataEntryItemTypes.BLANK.ordinal());
                    animateThoughts(holder, true, false);
                } else {
                    //Show Camera Dialog.
                    showBottomSheetCameraDialog(mActivity);
                }
            }
        });

        holder.thoughtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation; the dialog is not cancelable, so it closes only through
                // one of its two buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mActivity, ThemeUtils.getCurrentDialogTheme(mActivity)));
                builder.setMessage(R.string.string_are_you_sure)
                        .setCancelable(false)
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("Remove Photo", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //delete photo
                        shouldInflatePlaceHolderItem = false;
                        // Removing the photo collapses the row in photo mode and clears imagePath;
                        // the collapse end then rebinds the row, which shows the placeholder, and
                        // saves the entity.
                        notifyItemRemoved(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.BLANK.ordinal() : ItemUtils.DataEntryItemTypes.BLANK.ordinal());
                        animateThoughts(holder, false, false);
                        getDataEntryEntity().imagePath = null;
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Animates holder.thoughtContainer between the collapsed height and an expanded one: the
     * THOUGHTS height for text editing, the MOODS height for viewing a photo. A collapse always
     * starts from the THOUGHTS expanded height, whichever mode was open.
     */
    private void animateThoughts(final ThoughtsViewHolder holder, final boolean shouldExpand, final boolean isThoughtExpand) {
        int originalHeight = ItemUtils.getOriginalItemHeight(mActivity);
        int expandedHeight;
        if (isThoughtExpand) {
            expandedHeight = ItemUtils.getExpandedItemHeight(mActivity, ItemUtils.DataEntryItemTypes.THOUGHTS);
        } else {
            expandedHeight = ItemUtils.getExpandedItemHeight(mActivity, ItemUtils.DataEntryItemTypes.MOODS);
        }
        CgUtils.showLog(TAG, "expandedHeight " + expandedHeight);
        // fromHeight and toHeight start out as the collapse case; the branch below sets the expand
        // target or overrides the collapse start.
        int fromHeight = shouldExpand ? originalHeight : expandedHeight;
        int toHeight = originalHeight;
        if (shouldExpand) {
            if (isThoughtExpand) {
                toHeight = ItemUtils.getExpandedItemHeight(mActivity, ItemUtils.DataEntryItemTypes.THOUGHTS);
            } else {
                toHeight = ItemUtils.getExpandedItemHeight(mActivity, ItemUtils.DataEntryItemTypes.MOODS);
            }
        } else {
            fromHeight = ItemUtils.getExpandedItemHeight(mActivity, ItemUtils.DataEntryItemTypes.THOUGHTS);
        }

        // The duration is the platform's medium animation time.
        HeightAnimation heightAnimation = new HeightAnimation(holder.thoughtContainer, fromHeight, toHeight);
        heightAnimation.setDuration(mActivity.getResources().getInteger(android.R.integer.config_mediumAnimTime));

        heightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // At the start of an expand in text mode the photo and placeholder are hidden and
                // the text made editable; in photo mode the text is hidden and the photo stretched
                // to fill the row, with the delete button shown.
                if (shouldExpand) {
                    holder.placeholder.setVisibility(View.GONE);
                    if (isThoughtExpand) {
                        holder.thoughtImage.setVisibility(View.GONE);
                        holder.thoughtText.setFocusable(true);
                        holder.thoughtText.setFocusableInTouchMode(true);
                        holder.thoughtText.setHint("");
                    } else {
                        holder.thoughtText.setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.thoughtImage.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.weight = 1.0f;
                        holder.thoughtImage.setLayoutParams(layoutParams);
                        holder.thoughtDelete.setVisibility(View.VISIBLE);
                    }
                    holder.thoughtDone.setVisibility(View.VISIBLE);
                } else {
                    // At the start of a collapse the done and delete buttons are hidden, the text
                    // becomes unfocusable and the keyboard is hidden, and a visible photo shrinks
                    // back to the dimen_40 thumbnail beside the text.
                    holder.thoughtDone.setVisibility(View.GONE);
                    holder.thoughtDelete.setVisibility(View.GONE);
                    holder.thoughtText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    holder.thoughtText.setFocusable(false);
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(holder.thoughtText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                    if (holder.thoughtImage.getVisibility() == View.VISIBLE) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.thoughtImage.getLayoutParams();
                        layoutParams.height = (int) mActivity.getResources().getDimension(R.dimen.dimen_40);
                        layoutParams.width = (int) mActivity.getResources().getDimension(R.dimen.dimen_40);
                        layoutParams.weight = 0.0f;
                        holder.thoughtImage.setLayoutParams(layoutParams);
                        holder.thoughtText.setVisibility(View.VISIBLE);
                    }
                }
                // A visible photo gets a transparent background while the height changes; after a
                // photo expand it turns white again in onAnimationEnd.
                if (holder.thoughtImage.getVisibility() == View.VISIBLE) {
                    holder.thoughtImage.setBackgroundResource(android.R.color.transparent);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hands !shouldExpand and this row's position to HomeActivity.controlInteraction
                // once the animation has finished.
                mActivity.controlInteraction(!shouldExpand, true, isShowFertile ? ItemUtils.DataEntryFertileItemTypes.THOUGHTS.ordinal() : ItemUtils.DataEntryItemTypes.THOUGHTS.ordinal());
                if (shouldExpand) {
                    if (isThoughtExpand) {
                        // Focus and the keyboard are requested only after the animation, when the
                        // text field has its expanded size and top gravity.
                        holder.thoughtText.setGravity(Gravity.TOP | Gravity.LEFT);
                        holder.thoughtText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(holder.thoughtText, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        holder.thoughtImage.setBackgroundResource(android.R.color.white);
                    }
                } else {
                    // After a collapse the row is rebound from the entity and the entity saved,
                    // which persists the thought or photo change made by the tap that started the
                    // collapse.
                    notifyItemChanged(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.THOUGHTS.ordinal() : ItemUtils.DataEntryItemTypes.THOUGHTS.ordinal());
                    DataEntryEntity.asyncSaveDataEntryEntity(mActivity, getDataEntryEntity());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        holder.thoughtContainer.startAnimation(heightAnimation);
    }

    /**
     * Shows a bottom sheet with take photo and choose from library. The context must be an
     * Activity, since it is cast for its layout inflater; the sheet is forced fully open when
     * shown and this field is cleared when it is dismissed.
     */
    public void showBottomSheetCameraDialog(final Context context) {
        mBottomSheetDialog = new CgBottomSheetDialog(context, R.style.BottomSheetDialog);
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new CameraItemAdapter(createItems(context.getResources()), typeface, new CameraItemAdapter.ItemListener() {
            @Override
            public void onItemClick(CameraItem item) {
                // Items are matched by title against the same string resources createItems used.
                // Without the needed permission the request goes through the fragment (1234 for
                // the camera, 2345 for storage) instead of starting the picker; both pickers use
                // request code 795, so the fragment receives camera and library results under one
                // code.
                if (item.getTitle().trim().equals(context.getResources().getString(R.string.take_photo))) {
                    //Ask for permission if not granted yet
                    if (!PermissionUtils.checkCameraPermission(mActivity)) {
                        PermissionUtils.requestCameraPermission(mFragment, 1234);
                    } else {
                        selectCameraImage(795);
                    }
                } else if (item.getTitle().trim().equals(context.getResources().getString(R.string.choose_from_library))) {
                    if (!PermissionUtils.checkReadDataPermission(mActivity)) {
                        PermissionUtils.requestReadDataPermission(mFragment, 2345);
                    } else {
                        selectLibraryImage(795);
                    }
                }
                // The sheet is dismissed after any item tap, whether a picker or a permission
                // request was started.
                if (mBottomSheetDialog != null) {
                    mBottomSheetDialog.dismiss();
                }
            }
        }));
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;

                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                // Looks up the design library's bottom sheet frame inside the dialog so its
                // behavior can be set to expanded when shown.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        mBottomSheetDialog.show();
        // Set after show(); it only resets mBottomSheetDialog, so the item listener's null check
        // skips a sheet that is already closed.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }

    /**
     * Builds the two sheet rows in display order; their titles are what the item listener compares
     * against.
     */
    private List<CameraItem> createItems(Resources res) {
        final ArrayList<CameraItem> items = new ArrayList<>();
        items.add(new CameraItem(R.drawable.take_photo_cam_icon, res.getString(R.string.take_photo)));
        items.add(new CameraItem(R.drawable.library_icon, res.getString(R.string.choose_from_library)));
        return items;
    }

    /**
     * Returns a file Uri for a new photo in a PTracker folder at the root of external storage,
     * creating the folder when missing. The name is Pic_ plus the current local time as
     * yyyyMMdd_HHmmss and .jpg; Locale.US keeps the digits ASCII.
     */
    private Uri getImagePath() {
        File folder = Environment.getExternalStorageDirectory();
        File myFolder = new File(folder, "PTracker");
        if (!myFolder.exists()) {
            CgUtils.showLog(TAG, "Create new folder");
            myFolder.mkdirs();
            CgUtils.showLog(TAG, "Folder " + myFolder.exists() + " D " + myFolder.isDirectory());
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File filePhoto = new File(myFolder, "Pic_" + timeStamp + ".jpg");
        CgUtils.showLog(TAG, "filePhoto " + filePhoto.getAbsolutePath());
        return Uri.fromFile(filePhoto);
    }

    public void selectCameraImage(int id) {
        Uri imageUri = getImagePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The Uri goes to the fragment before launching because ACTION_IMAGE_CAPTURE with
        // EXTRA_OUTPUT writes the photo to that location, and the result handling needs to know
        // where.
        mFragment.setImageUri(imageUri);
        mFragment.startActivityForResult(intent, id);
    }

    /**
     * Launches a chooser for an image from the external media store, asking for local content
     * only, under the caller's request code.
     */
    public void selectLibraryImage(int id) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        mFragment.startActivityForResult(Intent.createChooser(intent, "Select File"), id);
    }

    /**
     * Moods
     */
    private void bindMoodsViewHolder(final MoodsViewHolder holder) {
        // Rebuilds the mood grid adapter on every bind so it starts from the saved moods, sets the
        // icon of the chosen mood set (PEBBLE when unset), and shows saved moods as a horizontal
        // strip. Taps expand or collapse the row, and edit opens the mood set chooser.
        CgUtils.showLog(TAG, "bindMoodsViewHolder");
        //set up moods recycler view
        setupMoodsRecyclerView(holder.moodsRecyclerView);
        //set icon
        int moodIcon = ItemUtils.getDefaultMoodsDrawableId(ItemUtils.MOOD_SETS.values()[sharedPreferences.getInt("selected_moodset", ItemUtils.MOOD_SETS.PEBBLE.ordinal())], true);
        holder.moodsIcon.setImageResource(moodIcon);

        holder.setFont(typeface);
        if (getDataEntryEntity() != null && getDataEntryEntity().dataEntryMoodsEntities != null && getDataEntryEntity().dataEntryMoodsEntities.size() > 0) {
            setupSelectedMoodsRecyclerView(holder);
        }
        holder.moodsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands only when nothing else is expanded; the grid adapter is rebuilt again
                // first so its selections start from what is saved.
                if (getItemCount() == ItemUtils.getItemTypeCount(isShowFertile)) {
                    setupMoodsRecyclerView(holder.moodsRecyclerView);
                    shouldInflatePlaceHolderItem = true;
                    notifyItemInserted(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.BLANK.ordinal() : ItemUtils.DataEntryItemTypes.BLANK.ordinal());
                    animateMoods(holder, true);
                }
            }
        });
        holder.moodsDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapse: the flag is cleared before animating, so onAnimationEnd writes the
                // grid's picks into the entity.
                shouldInflatePlaceHolderItem = false;
                notifyItemRemoved(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.BLANK.ordinal() : ItemUtils.DataEntryItemTypes.BLANK.ordinal());
                animateMoods(holder, false);
            }
        });
        holder.moodsEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a new mood set is picked, the grid reloads its set, the icon follows the
                // stored preference, and the activity is asked to resync its data entry adapters.
                MoodsMasterEntity.showMoodsBottomsheetDialog(mActivity, new OnBottomSheetItemSelectedListener() {
                    @Override
                    public void onBottomSheetItemSelected(int position) {
                        mMoodsAdapter.refreshMoodSet();
                        mMoodsAdapter.notifyDataSetChanged();
                        int moodIcon = ItemUtils.getDefaultMoodsDrawableId(ItemUtils.MOOD_SETS.values()[sharedPreferences.getInt("selected_moodset", ItemUtils.MOOD_SETS.PEBBLE.ordinal())], true);
                        holder.moodsIcon.setImageResource(moodIcon);
                        mActivity.syncDataEntryAdapter();
                    }
                });
            }
        });
    }

    private void setupMoodsRecyclerView(RecyclerView rcv) {
        CgUtils.showLog(TAG, "setupMoodsRecyclerView");
        // Four-column grid; its adapter receives the saved mood types, or null when the day has
        // none.
        rcv.setLayoutManager(new GridLayoutManager(mActivity, 4));
        List<MoodTypeEntity> moodTypeEntityList = null;
        if (getDataEntryEntity() != null && getDataEntryEntity().dataEntryMoodsEntities != null && getDataEntryEntity().dataEntryMoodsEntities.size() > 0) {
            moodTypeEntityList = getSelectedMoodTypes(new ArrayList<>(getDataEntryEntity().dataEntryMoodsEntities));
        }
        mMoodsAdapter = new MoodsAdapter(mActivity, moodTypeEntityList);
        rcv.setAdapter(mMoodsAdapter);
    }

    void setupSelectedMoodsRecyclerView(final MoodsViewHolder holder) {
        CgUtils.showLog(TAG, "Inside setupSelectedMoodsRecyclerView");

        // Replaces the empty-state icon and text with a horizontal strip of the saved moods.
        holder.moodsIcon.setVisibility(View.GONE);
        holder.moodsText.setVisibility(View.GONE);
        holder.selectedMoodsRecyclerView.setVisibility(View.VISIBLE);

        holder.selectedMoodsRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        List<MoodTypeEntity> moodTypeEntityList = null;
        if (getDataEntryEntity() != null && getDataEntryEntity().dataEntryMoodsEntities != null && getDataEntryEntity().dataEntryMoodsEntities.size() > 0) {
            moodTypeEntityList = getSelectedMoodTypes(new ArrayList<>(getDataEntryEntity().dataEntryMoodsEntities));
            CgUtils.showLog(TAG, "Inside setting moodTypeEntityList for passing :" + moodTypeEntityList.size());
        }
        SelectedMoodsAdapter selectedMoodsAdapter = new SelectedMoodsAdapter(mActivity, moodTypeEntityList);
        selectedMoodsAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the strip acts like tapping the row, so it expands the same way.
                holder.moodsContainer.performClick();
            }
        });
        holder.selectedMoodsRecyclerView.setAdapter(selectedMoodsAdapter);
    }

    /**
     * Brings back the empty-state icon and text and hides the strip.
     */
    void removeSelectedMoodsRecyclerView(final MoodsViewHolder holder) {
        holder.moodsIcon.setVisibility(View.VISIBLE);
        holder.moodsText.setVisibility(View.VISIBLE);
        holder.selectedMoodsRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Same height animation pattern as symptoms and medication, using the MOODS expanded height.
     * The start handler saves an entity whose id is 0, before the end handler creates mood links
     * that refer to it.
     */
    private void animateMoods(final MoodsViewHolder holder, final boolean shouldExpand) {

        int originalHeight = ItemUtils.getOriginalItemHeight(mActivity);
        int expandedHeight = ItemUtils.getExpandedItemHeight(mActivity, ItemUtils.DataEntryItemTypes.MOODS);
        int fromHeight = shouldExpand ? originalHeight : expandedHeight;
        int toHeight = shouldExpand ? expandedHeight : originalHeight;
        fromHeight = shouldExpand ? originalHeight : expandedHeight;
        toHeight = shouldExpand ? expandedHeight : originalHeight;
        HeightAnimation heightAnimation = new HeightAnimation(holder.moodsContainer, fromHeight, toHeight);
        heightAnimation.setDuration(mActivity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        heightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Swaps the collapsed and expanded layouts as the height change begins, and hands
                // !shouldExpand and the moods position to HomeActivity.controlInteraction.
                holder.moodsLayoutCollapsed.setVisibility(shouldExpand ? View.GONE : View.VISIBLE);
                holder.moodsLayoutExpanded.setVisibility(shouldExpand ? View.VISIBLE : View.GONE);
                mActivity.controlInteraction(!shouldExpand, true, isShowFertile ? ItemUtils.DataEntryFertileItemTypes.MOODS.ordinal() : ItemUtils.DataEntryItemTypes.MOODS.ordinal());
                if (getDataEntryEntity().id == 0) {
                    DataEntryEntity.asyncSaveDataEntryEntity(mActivity, getDataEntryEntity());
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs only for a collapse, because the done tap cleared the flag. The old moods
                // are cleared; with picks, a new empty foreign collection from the entity DAO
                // receives one DataEntryMoodsEntity per picked type; with none, the grid is reset
                // instead.
                if (!shouldInflatePlaceHolderItem) {
                    List<MoodTypeEntity> selectedMoodTypeEntities = mMoodsAdapter.getSelectedMoodTypeList();
                    if (getDataEntryEntity().dataEntryMoodsEntities != null)
                        getDataEntryEntity().dataEntryMoodsEntities.clear();
                    if (selectedMoodTypeEntities != null && selectedMoodTypeEntities.size() > 0) {
                        // With ORMLite, adding to a foreign collection obtained from the DAO also
                        // writes each child row, so this step stores the picked moods.
                        getDataEntryEntity().dataEntryMoodsEntities = CgUtils.getHelper(mActivity).getDataEntryEntityDao().getEmptyForeignCollection("dataEntryMoodsEntities");
                        getDataEntryEntity().dataEntryMoodsEntities.addAll(getSelectedDataEntryMoodsEntities(selectedMoodTypeEntities));
                    } else {
                        mMoodsAdapter.refreshMoodSet();
                        mMoodsAdapter.notifyDataSetChanged();
                    }
                    // The fragment's summary list is refreshed to reflect the new picks.
                    mFragment.refreshDataSummaryList();
                }
                // After any collapse the collapsed view shows the strip when moods remain,
                // otherwise the empty-state icon and text.
                if (!shouldExpand && getDataEntryEntity() != null && getDataEntryEntity().dataEntryMoodsEntities != null && getDataEntryEntity().dataEntryMoodsEntities.size() > 0) {
                    CgUtils.showLog(TAG, "Inside onAnimationEnd: " + getDataEntryEntity().dataEntryMoodsEntities.size());
                    setupSelectedMoodsRecyclerView(holder);
                } else if (!shouldExpand) {
                    removeSelectedMoodsRecyclerView(holder);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        holder.moodsContainer.startAnimation(heightAnimation);
    }

    /**
     * Wraps each picked mood type in a link entity pointing at this day's entry; null or empty
     * input gives an empty list.
     */
    private List<DataEntryMoodsEntity> getSelectedDataEntryMoodsEntities(List<MoodTypeEntity> moodTypeEntityList) {
        List<DataEntryMoodsEntity> dataEntryMoodsEntityList = new ArrayList<>();
        if (moodTypeEntityList != null && moodTypeEntityList.size() > 0) {
            for (MoodTypeEntity moodTypeEntity : moodTypeEntityList) {
                dataEntryMoodsEntityList.add(new DataEntryMoodsEntity(getDataEntryEntity(), moodTypeEntity));
            }
        }
        return dataEntryMoodsEntityList;
    }

    /**
     * Unwraps link entities into their mood types. Returns null, not an empty list, for null or
     * empty input, and the adapters built from it receive that null.
     */
    public static List<MoodTypeEntity> getSelectedMoodTypes(List<DataEntryMoodsEntity> dataEntryMoodsEntityList) {
        List<MoodTypeEntity> moodTypeEntityList = null;
        if (dataEntryMoodsEntityList != null && dataEntryMoodsEntityList.size() > 0) {
            moodTypeEntityList = new ArrayList<>();
            for (DataEntryMoodsEntity dataEntryMoodsEntity : dataEntryMoodsEntityList) {
                moodTypeEntityList.add(dataEntryMoodsEntity.moodTypeEntity);
            }
        }
        return moodTypeEntityList;
    }

    /**
     * Symptoms
     */
    private void bindSymptomsViewHolder(final SymptomsViewHolder holder, int position) {
        //set up symptoms recycler view
        setupSymptomsRecyclerView(holder.symptomsRecyclerView);
        // Rebuilds the symptoms list adapter, then picks the collapsed view: replay the expand
        // when returning from settings with the placeholder still in, else the strip of saved
        // symptoms, else the empty-state icon and text.
        holder.setFont(typeface);
        if ((getItemCount() != ItemUtils.getItemTypeCount(isShowFertile)) && isBackFromSymptoms) {
            animateSymptoms(holder, true);
            isBackFromSymptoms = false;
        } else if (getDataEntryEntity() != null && getDataEntryEntity().dataEntrySymptomEntities != null && getDataEntryEntity().dataEntrySymptomEntities.size() > 0) {
            setupSelectedSymptomsRecyclerView(holder);
        } else {
            //set icon
            holder.symptomsIcon.setVisibility(View.VISIBLE);
            holder.symptomsText.setVisibility(View.VISIBLE);
        }
        holder.symptomsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands only when nothing else is expanded. If the day falls in a pregnancy and
                // the list is not in pregnancy mode yet, it switches mode and reloads.
                if (getItemCount() == ItemUtils.getItemTypeCount(isShowFertile)) {
                    shouldInflatePlaceHolderItem = true;
                    notifyItemInserted(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.BLANK.ordinal() : ItemUtils.DataEntryItemTypes.BLANK.ordinal());
                    animateSymptoms(holder, true);
                    if (mSymptomsAdapter != null) {
                        Date local = new Date();
                        local.setTime(ReminderUtils.convertFromUTCToLocal(mSelectedItemDate.getTimeInMillis()));
                        // The selected day is converted with convertFromUTCToLocal before the
                        // lookup so it can equal a date in pregnancyList.
                        if (pregnancyList != null && pregnancyList.size() > 0 && pregnancyList.contains(local) && !mSymptomsAdapter.getIsPregnant()) {
                            mSymptomsAdapter.setIsPregnant(true);
                            mSymptomsAdapter.refreshList(true);
                        }
                    }
                }
            }
        });
        holder.symptomsDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapse: clearing the flag first makes onAnimationEnd store the picks and apply
                // the flow choice to the periods.
                shouldInflatePlaceHolderItem = false;
                notifyItemRemoved(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.BLANK.ordinal() : ItemUtils.DataEntryItemTypes.BLANK.ordinal());
                animateSymptoms(holder, false);
            }
        });
        holder.symptomsEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the symptoms settings screen; notifyBackFromSymptoms handles the return.
                openSymptomsSettings();
            }
        });
    }

    /**
     * Called when the symptoms settings screen returns: flags the next bind to re-expand, reloads
     * the list when the row on screen is expanded, and asks the activity to resync.
     * findViewHolderForAdapterPosition gives null when the row is off screen, and then only the
     * flag and the resync apply.
     */
    public void notifyBackFromSymptoms(RecyclerView recyclerView) {
        CgUtils.showLog(TAG, "notifyBackFromSymptoms " + mSelectedItemDate.getTime());
        isBackFromSymptoms = true;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.SYMPTOMS.ordinal() : ItemUtils.DataEntryItemTypes.SYMPTOMS.ordinal());
        if (holder instanceof SymptomsViewHolder) {
            boolean isExpanded = ((SymptomsViewHolder) holder).symptomsLayoutExpanded.getVisibility() == View.VISIBLE;
            CgUtils.showLog(TAG, "notifyBackFromSymptoms  | " + isExpanded);
            if (isExpanded && mSymptomsAdapter != null) {
                mSymptomsAdapter.refreshList(true);
            }
        }
        mActivity.syncDataEntryAdapter();
    }

    /**
     * Runs on the background thread of PopulateSymptomAsync. It copies the saved symptoms,
     * reconciles the flow entry against the period dates, and puts the result back into the
     * entity's collection, creating an empty foreign collection when there is none.
     */
    private void populateSymptoms() {
        CgUtils.showLog(TAG, "populateSymptoms E");
        AtomicBoolean shouldUpdate = new AtomicBoolean();
        shouldUpdate.set(false);
        List<DataEntrySymptomEntity> entrySymptomEntityList = processIncomingDataEntrySymptomsEntity(getDataEntryEntity().dataEntrySymptomEntities != null ? new ArrayList<>(getDataEntryEntity().dataEntrySymptomEntities) : new ArrayList<DataEntrySymptomEntity>(), shouldUpdate);
        if (getDataEntryEntity().dataEntrySymptomEntities != null)
            getDataEntryEntity().dataEntrySymptomEntities.clear();
        else
            getDataEntryEntity().dataEntrySymptomEntities = CgUtils.getHelper(mActivity).getDataEntryEntityDao().getEmptyForeignCollection("dataEntrySymptomEntities");
        getDataEntryEntity().dataEntrySymptomEntities.addAll(entrySymptomEntityList);
        // Only when reconciliation changed something: a never-saved entity is saved synchronously,
        // a saved one just refreshes the summary list.
        if (shouldUpdate.get()) {
            if (getDataEntryEntity().id == 0) {
                DataEntryEntity.saveDataEntryEntity(mActivity, getDataEntryEntity());
            } else {
                mFragment.refreshDataSummaryList();
            }
        }
        CgUtils.showLog(TAG, "populateSymptoms End");
    }

    /**
     * Drops entries without a master symptom, then, once period data is loaded, makes flow follow
     * the periods: a day inside a period gets a MEDIUM flow entry at the front if it has none, and
     * a day outside one loses its flow entry. shouldUpdate is set only when a flow entry was added
     * or removed.
     */
    private List<DataEntrySymptomEntity> processIncomingDataEntrySymptomsEntity(List<DataEntrySymptomEntity> dataEntrySymptomEntityList, AtomicBoolean shouldUpdate) {
        List<DataEntrySymptomEntity> retDataEntrySymptomEntityList = new ArrayList<>();

        for (DataEntrySymptomEntity entrySymptomEntity : dataEntrySymptomEntityList) {
            if (entrySymptomEntity.symptomMasterEntity != null) {
                retDataEntrySymptomEntityList.add(entrySymptomEntity);
            }
        }

        if (mPeriodEntityList != null) {
            // contains and remove compare against this freshly built MEDIUM entry through
            // DataEntrySymptomEntity.equals.
            DataEntrySymptomEntity flowEntity = new DataEntrySymptomEntity(SymptomMasterEntity.getFlowEntity(mActivity), ItemUtils.SYMPTOM_LEVELS.MEDIUM);
            flowEntity.dataEntryEntity = getDataEntryEntity();

            Date local = new Date();
            local.setTime(ReminderUtils.convertFromUTCToLocal(mSelectedItemDate.getTimeInMillis()));

            // Example: the day lies inside a logged period and the list holds one other symptom S;
            // the result is [flow MEDIUM, S] and shouldUpdate becomes true.
            boolean isInPeriod = pastPeriodList.contains(local);
            if (isInPeriod && !retDataEntrySymptomEntityList.contains(flowEntity)) {
                CgUtils.showLog(TAG, "In Period Add Flow");
                retDataEntrySymptomEntityList.add(0, flowEntity);
                shouldUpdate.set(true);
            } else if (!isInPeriod && retDataEntrySymptomEntityList.contains(flowEntity)) {
                CgUtils.showLog(TAG, "Not In Period Remove Flow");
                retDataEntrySymptomEntityList.remove(flowEntity);
                shouldUpdate.set(true);
            }
        }


        return retDataEntrySymptomEntityList;
    }

    /**
     * Turns the user's flow choice into period edits. The entry whose master id is 1 is taken as
     * the flow entry, and without one flow counts as NONE. Removing flow from a period day
     * shortens or deletes the period holding it; adding flow to a non-period day extends a
     * neighbouring period or creates a new one. Each change sets the pager adapter's refresh flag
     * before saving or deleting.
     */
    private void processSelectedDataEntrySymptomsEntity(List<DataEntrySymptomEntity> selectedDataEntrySymptomEntityList) {
        DataEntrySymptomEntity flowEntity = null;
        for (DataEntrySymptomEntity entrySymptomEntity : selectedDataEntrySymptomEntityList) {
            if (entrySymptomEntity.symptomMasterEntity.id == 1) {
                flowEntity = entrySymptomEntity;
                break;
            }
        }

        if (flowEntity == null) {
            flowEntity = new DataEntrySymptomEntity(SymptomMasterEntity.getFlowEntity(mActivity), ItemUtils.SYMPTOM_LEVELS.NONE);
        }
        Date local = new Date();
        local.setTime(ReminderUtils.convertFromUTCToLocal(mSelectedItemDate.getTimeInMillis()));
        // Flow removed from a period day. The loop finds the period containing the day; without a
        // match selectedEntity stays the first period.
        if (pastPeriodList.contains(local) && flowEntity.symptomLevels == ItemUtils.SYMPTOM_LEVELS.NONE) {
            PeriodEntity selectedEntity = mPeriodEntityList.get(0);
            List<Date> dateInSelectedEntity = new ArrayList<>();

            for (PeriodEntity entity : mPeriodEntityList) {
                dateInSelectedEntity = PeriodUtils.getDatesInPeriodEntityListExcludingPregnancy(Arrays.asList(entity));
                if (dateInSelectedEntity.contains(local)) {
                    selectedEntity = entity;
                    break;
                }
            }

            // A one-day period is deleted, unless it is the only period, in which case nothing
            // changes.
            if (dateInSelectedEntity.size() == 1) {
                if (mPeriodEntityList.size() == 1) {
                    CgUtils.showLog(TAG, "********** SHOULD NOT HAPPEN ****************");
                } else {
                    mActivity.mDataEntryPagerAdapter.setShouldRefresh(true);
                    PeriodEntity.deletePeriodEntity(mActivity, selectedEntity);
                }
                return;
            }

            // Removing the first day: an open-ended period (endDate 0) is deleted, again unless it
            // is the only one; a closed period starts one day later instead.
            boolean isFirstDay = local.equals(dateInSelectedEntity.get(0));
            if (isFirstDay) {
                if (selectedEntity.endDate == 0) {
                    if (mPeriodEntityList.size() == 1) {
                        CgUtils.showLog(TAG, "********** SHOULD NOT HAPPEN ****************");
                    } else {
                        mActivity.mDataEntryPagerAdapter.setShouldRefresh(true);
                        PeriodEntity.deletePeriodEntity(mActivity, selectedEntity);
                    }
                    return;
                } else {
                    // Calendar.add on DAY_OF_YEAR rolls across month and year ends, so the day
                    // after a month's last day is the first of the next month.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(local);
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    selectedEntity.startDate = calendar.getTimeInMillis();
                    mActivity.mDataEntryPagerAdapter.setShouldRefresh(true);
                    PeriodEntity.savePeriodEntity(mActivity, selectedEntity);
                    return;
                }
            } else {
                // Removing a later day ends the period the day before. Example: a period covering
                // days 3 to 7 with flow removed on day 5 gets endDate day 4, so days 5 to 7 leave
                // it.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(local);
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                selectedEntity.endDate = calendar.getTimeInMillis();
                mActivity.mDataEntryPagerAdapter.setShouldRefresh(true);
                PeriodEntity.savePeriodEntity(mActivity, selectedEntity);
                return;
            }
        } else if (!pastPeriodList.contains(local) && flowEntity.symptomLevels != ItemUtils.SYMPTOM_LEVELS.NONE) {
            //if flow is added for the date that was not in the period
            Calendar calendar = Calendar.getInstance();
            // Flow added on a day outside every period: the days before and after are checked.
            calendar.setTime(local);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            Date previousDate = calendar.getTime();
            calendar.setTime(local);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            Date nextDate = calendar.getTime();

            // When both neighbours are period days, only a log line is written and nothing
            // changes.
            if (pastPeriodList.contains(previousDate) && pastPeriodList.contains(nextDate)) {
                CgUtils.showLog(TAG, "********** SHOULD NOT HAPPEN ****************");
            } else {
                // If the previous day is in a period, that period's end moves to this day; if the
                // next day is, that period's start moves here. Example: a period ending on day 9
                // and flow added on day 10 gets endDate day 10.
                if (pastPeriodList.contains(previousDate)) {
                    PeriodEntity selectedEntity = mPeriodEntityList.get(0);
                    List<Date> dateInSelectedEntity = new ArrayList<>();

                    for (PeriodEntity entity : mPeriodEntityList) {
                        dateInSelectedEntity = PeriodUtils.getDatesInPeriodEntityListExcludingPregnancy(Arrays.asList(entity));
                        if (dateInSelectedEntity.contains(previousDate)) {
                            selectedEntity = entity;
                            break;
                        }
                    }
                    selectedEntity.endDate = local.getTime();
                    mActivity.mDataEntryPagerAdapter.setShouldRefresh(true);
                    PeriodEntity.savePeriodEntity(mActivity, selectedEntity);
                    return;
                } else if (pastPeriodList.contains(nextDate)) {
                    PeriodEntity selectedEntity = mPeriodEntityList.get(0);
                    List<Date> dateInSelectedEntity = new ArrayList<>();

                    for (PeriodEntity entity : mPeriodEntityList) {
                        dateInSelectedEntity = PeriodUtils.getDatesInPeriodEntityListExcludingPregnancy(Arrays.asList(entity));
                        if (dateInSelectedEntity.contains(nextDate)) {
                            selectedEntity = entity;
                            break;
                        }
                    }
                    selectedEntity.startDate = local.getTime();
                    mActivity.mDataEntryPagerAdapter.setShouldRefresh(true);
                    PeriodEntity.savePeriodEntity(mActivity, selectedEntity);
                    return;
                } else {
                    // No neighbour in a period: a day later than the first listed period's start
                    // opens a new period with endDate 0; an earlier day becomes a one-day period
                    // starting and ending on it.
                    if (local.getTime() > mPeriodEntityList.get(0).startDate) {
                        //create a new period without an end date
                        PeriodEntity entity = new PeriodEntity();
                        entity.startDate = local.getTime();
                        entity.endDate = 0;
                        mActivity.mDataEntryPagerAdapter.setShouldRefresh(true);
                        PeriodEntity.savePeriodEntity(mActivity, entity);
                    } else {
                        PeriodEntity entity = new PeriodEntity();
                        entity.startDate = local.getTime();
                        entity.endDate = local.getTime();
                        mActivity.mDataEntryPagerAdapter.setShouldRefresh(true);
                        PeriodEntity.savePeriodEntity(mActivity, entity);
                    }
                }
            }
        }
    }

    /**
     * Opens DataEntrySettings for symptoms with the pager position and the day's millis; the
     * result goes to the pager's current fragment under request code 796, which is also passed as
     * clicked_from.
     */
    void openSymptomsSettings() {
        Intent intent = new Intent(mActivity, DataEntrySettings.class);
        intent.putExtra("clicked_from", 796);
        intent.putExtra("position", mActivity.getCurrentPosition());
        intent.putExtra("selected_date_in_millis", mSelectedItemDate.getTimeInMillis());
        mActivity.mDataEntryPagerAdapter.getCurrentFragment().startActivityForResult(intent, 796);
    }

    /**
     * Vertical list of all symptoms; it receives a copy of the saved entries or null, plus whether
     * the day is a pregnancy day.
     */
    private void setupSymptomsRecyclerView(RecyclerView rcv) {
        rcv.setLayoutManager(new LinearLayoutManager(mActivity));
        List<DataEntrySymptomEntity> dataEntrySymptomEntityList = null;
        if (getDataEntryEntity() != null && getDataEntryEntity().dataEntrySymptomEntities != null && getDataEntryEntity().dataEntrySymptomEntities.size() > 0) {
            dataEntrySymptomEntityList = new ArrayList<>(getDataEntryEntity().dataEntrySymptomEntities);
        }

        Date local = new Date();
        local.setTime(ReminderUtils.convertFromUTCToLocal(mSelectedItemDate.getTimeInMillis()));
        CgUtils.showLog(TAG, "setupSymptomsRecyclerView " + pregnancyList.size() + "|" + pregnancyList.contains(local) + "|" + local);
        mSymptomsAdapter = new SymptomsAdapter(mActivity, mSelectedItemDate.getTime(), dataEntrySymptomEntityList, pregnancyList.contains(local));
        rcv.setAdapter(mSymptomsAdapter);
    }

    /**
     * The strip appears only if at least one saved symptom's master is enabled, and then receives
     * the full saved list; with none enabled the empty-state icon and text come back.
     */
    private void setupSelectedSymptomsRecyclerView(final SymptomsViewHolder holder) {
        CgUtils.showLog(TAG, "Inside setupSelectedSymptomsRecyclerView");

        List<DataEntrySymptomEntity> dataEntrySymptomEntityList = null;
        if (getDataEntryEntity() != null && getDataEntryEntity().dataEntrySymptomEntities != null && getDataEntryEntity().dataEntrySymptomEntities.size() > 0) {
            dataEntrySymptomEntityList = new ArrayList<>(getDataEntryEntity().dataEntrySymptomEntities);
            CgUtils.showLog(TAG, "Selected symptoms provided to selectedSymptomsAdapter are: " + getDataEntryEntity().dataEntrySymptomEntities.size());
        }
        boolean isDataPresent = false;
        if (dataEntrySymptomEntityList != null) {
            for (DataEntrySymptomEntity symptomEntity : dataEntrySymptomEntityList) {
                if (symptomEntity.symptomMasterEntity.isEnabled) {
                    isDataPresent = true;
                }
            }
        }
        if (isDataPresent) {

            holder.symptomsIcon.setVisibility(View.GONE);
            holder.symptomsText.setVisibility(View.GONE);
            holder.selectedSymptomsRecyclerView.setVisibility(View.VISIBLE);

            holder.selectedSymptomsRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
            SelectedSymptomsAdapter selectedSymptomsAdapter = new SelectedSymptomsAdapter(mActivity, dataEntrySymptomEntityList);
            selectedSymptomsAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.symptomsContainer.performClick();
                }
            });
            holder.selectedSymptomsRecyclerView.setAdapter(selectedSymptomsAdapter);
        } else {
            removeSelectedSymptomsRecyclerView(holder);
        }
    }

    private void removeSelectedSymptomsRecyclerView(final SymptomsViewHolder holder) {
        holder.symptomsIcon.setVisibility(View.VISIBLE);
        holder.symptomsText.setVisibility(View.VISIBLE);
        holder.selectedSymptomsRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Height animation for the symptoms row using the SYMPTOMS expanded height. Expanding reloads
     * the list and first saves a never-saved entity; a collapse writes the picks back and updates
     * the period records.
     */
    private void animateSymptoms(final SymptomsViewHolder holder, final boolean shouldExpand) {
        int originalHeight = ItemUtils.getOriginalItemHeight(mActivity);
        int expandedHeight = ItemUtils.getExpandedItemHeight(mActivity, ItemUtils.DataEntryItemTypes.SYMPTOMS);
        int fromHeight = shouldExpand ? originalHeight : expandedHeight;
        int toHeight = shouldExpand ? expandedHeight : originalHeight;
        fromHeight = shouldExpand ? originalHeight : expandedHeight;
        toHeight = shouldExpand ? expandedHeight : originalHeight;
        HeightAnimation heightAnimation = new HeightAnimation(holder.symptomsContainer, fromHeight, toHeight);
        heightAnimation.setDuration(mActivity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        heightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                holder.symptomsLayoutCollapsed.setVisibility(shouldExpand ? View.GONE : View.VISIBLE);
                holder.symptomsLayoutExpanded.setVisibility(shouldExpand ? View.VISIBLE : View.GONE);
                mActivity.controlInteraction(!shouldExpand, true, isShowFertile ? ItemUtils.DataEntryFertileItemTypes.SYMPTOMS.ordinal() : ItemUtils.DataEntryItemTypes.SYMPTOMS.ordinal());
                if (shouldExpand && mSymptomsAdapter != null) {
                    mSymptomsAdapter.refreshList();
                    if (getDataEntryEntity().id == 0) {
                        DataEntryEntity.asyncSaveDataEntryEntity(mActivity, getDataEntryEntity());
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Collapse only. Each pick is pointed at this entry, the old collection is cleared
                // or a new one created, the picks added and the summary refreshed; then
                // processSelectedDataEntrySymptomsEntity applies the flow choice to the periods.
                if (!shouldInflatePlaceHolderItem) {
                    List<DataEntrySymptomEntity> selectedSymptomEntities = mSymptomsAdapter.getSelectedDataEntrySymptomsList();
                    for (DataEntrySymptomEntity symptomEntity : selectedSymptomEntities) {
                        symptomEntity.dataEntryEntity = getDataEntryEntity();
                    }
                    if (getDataEntryEntity().dataEntrySymptomEntities != null)
                        getDataEntryEntity().dataEntrySymptomEntities.clear();
                    else
                        getDataEntryEntity().dataEntrySymptomEntities = CgUtils.getHelper(mActivity).getDataEntryEntityDao().getEmptyForeignCollection("dataEntrySymptomEntities");
                    if (selectedSymptomEntities != null && selectedSymptomEntities.size() > 0) {
                        getDataEntryEntity().dataEntrySymptomEntities.addAll(selectedSymptomEntities);
                    }
                    mFragment.refreshDataSummaryList();
                    processSelectedDataEntrySymptomsEntity(selectedSymptomEntities);
                }

                // After a collapse the strip or the empty-state view is shown, depending on
                // whether any symptoms remain.
                if (!shouldExpand && getDataEntryEntity() != null && getDataEntryEntity().dataEntrySymptomEntities != null && getDataEntryEntity().dataEntrySymptomEntities.size() > 0) {
                    CgUtils.showLog(TAG, "Inside onAnimationEnd of Symptom: " + getDataEntryEntity().dataEntrySymptomEntities.size());
                    setupSelectedSymptomsRecyclerView(holder);
                } else if (!shouldExpand) {
                    removeSelectedSymptomsRecyclerView(holder);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        holder.symptomsContainer.startAnimation(heightAnimation);
    }

    /**
     * Medication
     */
    private void bindMedicationViewHolder(final MedicationViewHolder holder, int position) {
        // Rebuilds the medication adapter first, because setupSelectedMedicationRecyclerView reads
        // the picks from it. Then: replay the expand after returning from settings with the
        // placeholder in, else the strip of saved medications when any medication is defined, else
        // the empty-state icon and text.
        setupMedicationRecyclerView(holder.medicationRecyclerView);
        holder.setFont(typeface);

        CgUtils.showLog(TAG, "C " + getItemCount() + " | " + isBackFromMedication);
        if ((getItemCount() != ItemUtils.getItemTypeCount(isShowFertile)) && isBackFromMedication) {
            animateMedication(holder, true);
            isBackFromMedication = false;
        } else if (getDataEntryEntity() != null && MedicationEntity.getMedicationList(mActivity).size() > 0 && (getDataEntryEntity().dataEntryMedicationEntities != null && getDataEntryEntity().dataEntryMedicationEntities.size() > 0)) {
            setupSelectedMedicationRecyclerView(holder);
        } else {
            //set icon
            holder.medicationIcon.setVisibility(View.VISIBLE);
            holder.medicationText.setVisibility(View.VISIBLE);
        }

        holder.medicationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemCount() == ItemUtils.getItemTypeCount(isShowFertile)) {
                    shouldInflatePlaceHolderItem = true;
                    notifyItemInserted(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.BLANK.ordinal() : ItemUtils.DataEntryItemTypes.BLANK.ordinal());
                    // With no medications defined the row does not expand: settings open instead
                    // and interaction is turned off through controlInteraction. The placeholder
                    // stays inserted until notifyBackFromMedication removes it and turns
                    // interaction back on, if the list is still empty on return.
                    if (MedicationEntity.getMedicationList(mActivity).size() == 0) {
                        openMedicationSettings();
                        mActivity.controlInteraction(false, false, 0);
                        return;
                    } else {
                        animateMedication(holder, true);
                    }
                }
            }
        });

        holder.medicationDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapse; clearing the flag first lets onAnimationEnd store the picks.
                shouldInflatePlaceHolderItem = false;
                notifyItemRemoved(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.BLANK.ordinal() : ItemUtils.DataEntryItemTypes.BLANK.ordinal());
                animateMedication(holder, false);
            }
        });

        holder.medicationEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit opens the medication settings screen; notifyBackFromMedication handles the
                // return.
                openMedicationSettings();
            }
        });

    }

    /**
     * Called when the medication settings screen returns; its row work happens only when the row
     * is on screen. With no medications left it removes the placeholder, turns interaction back
     * on, drops the day's medication list and the adapter, and collapses an expanded row;
     * otherwise it reloads the adapter. The activity is then asked to resync.
     */
    public void notifyBackFromMedication(RecyclerView recyclerView) {
        CgUtils.showLog(TAG, "notifyBackFromMedication " + mSelectedItemDate.getTime());
        isBackFromMedication = true;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.MEDICATION.ordinal() : ItemUtils.DataEntryItemTypes.MEDICATION.ordinal());
        if (holder instanceof MedicationViewHolder) {
            boolean isExpanded = ((MedicationViewHolder) holder).medicationLayoutExpanded.getVisibility() == View.VISIBLE;
            CgUtils.showLog(TAG, "notifyBackFromMedication  | " + isExpanded + " | " + MedicationEntity.getMedicationList(mActivity).size());
            if (MedicationEntity.getMedicationList(mActivity).size() == 0) {
                shouldInflatePlaceHolderItem = false;
                notifyItemRemoved(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.BLANK.ordinal() : ItemUtils.DataEntryItemTypes.BLANK.ordinal());
                mActivity.controlInteraction(true, false, 0);
                CgUtils.showLog(TAG, "getMedicationList 0");
                // Set to null rather than cleared; if the row was expanded, the collapse end
                // handler then creates a new empty collection, and with the adapter null it adds
                // nothing.
                getDataEntryEntity().dataEntryMedicationEntities = null;
                if (mMedicationAdapter != null) {
                    mMedicationAdapter = null;
                }
                if (isExpanded) {
                    animateMedication((MedicationViewHolder) holder, false);
                }
            } else if (mMedicationAdapter != null) {
                mMedicationAdapter.refreshList(true);
            }
        }
        mActivity.syncDataEntryAdapter();
    }

    /**
     * Same as openSymptomsSettings for medication, with 797 as both request code and clicked_from.
     */
    void openMedicationSettings() {
        Intent intent = new Intent(mActivity, DataEntrySettings.class);
        intent.putExtra("clicked_from", 797);
        intent.putExtra("position", mActivity.getCurrentPosition());
        intent.putExtra("selected_date_in_millis", mSelectedItemDate.getTimeInMillis());
        mActivity.mDataEntryPagerAdapter.getCurrentFragment().startActivityForResult(intent, 797);
    }

    /**
     * Vertical list of defined medications. Unlike symptoms it always gets a list, empty unless
     * medications exist and the day has saved entries, which are then copied.
     */
    void setupMedicationRecyclerView(RecyclerView rv) {
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        List<DataEntryMedicationEntity> dataEntryMedicationEntityList = new ArrayList<>();
        if (getDataEntryEntity() != null && MedicationEntity.getMedicationList(mActivity).size() > 0 && (getDataEntryEntity().dataEntryMedicationEntities != null && getDataEntryEntity().dataEntryMedicationEntities.size() > 0)) {
            dataEntryMedicationEntityList = new ArrayList<>(getDataEntryEntity().dataEntryMedicationEntities);
        }
        mMedicationAdapter = new MedicationAdapter(mActivity, dataEntryMedicationEntityList);
        rv.setAdapter(mMedicationAdapter);
    }

    void setupSelectedMedicationRecyclerView(final MedicationViewHolder holder) {
        CgUtils.showLog(TAG, "inside setupSelectedMedicationRecyclerView");
        holder.medicationIcon.setVisibility(View.GONE);
        holder.medicationText.setVisibility(View.GONE);
        holder.selectedMedicationRecyclerView.setVisibility(View.VISIBLE);
        holder.selectedMedicationRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        List<DataEntryMedicationEntity> dataEntryMedicationEntityList = null;
        if (getDataEntryEntity() != null && getDataEntryEntity().dataEntryMedicationEntities != null && getDataEntryEntity().dataEntryMedicationEntities.size() > 0) {
            // Reads the picks from mMedicationAdapter rather than from the entity, so that adapter
            // must be set up already, as bindMedicationViewHolder does first; with no saved
            // entries the strip adapter gets null.
            dataEntryMedicationEntityList = mMedicationAdapter.getSelectedDataEntryMedicationEntityList();
            CgUtils.showLog(TAG, "size of dataEntry MedicationEntityList: " + getDataEntryEntity().dataEntryMedicationEntities.size());
        }


        SelectedMedicationAdapter selectedMedicationAdapter = new SelectedMedicationAdapter(mActivity, dataEntryMedicationEntityList);
        selectedMedicationAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.medicationContainer.performClick();
            }
        });
        holder.selectedMedicationRecyclerView.setAdapter(selectedMedicationAdapter);
    }

    private void removeSelectedMedicationRecyclerView(final MedicationViewHolder holder) {
        holder.medicationIcon.setVisibility(View.VISIBLE);
        holder.medicationText.setVisibility(View.VISIBLE);
        holder.selectedMedicationRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Height animation for the medication row; it uses the THOUGHTS expanded height. Its start
     * handler reloads the list on expand and saves a never-saved entity in either direction.
     */
    void animateMedication(final MedicationViewHolder holder, final boolean shouldExpand) {
        CgUtils.showLog(TAG, "animateMedication " + shouldExpand);
        int originalHeight = ItemUtils.getOriginalItemHeight(mActivity);
        int expandedHeight = ItemUtils.getExpandedItemHeight(mActivity, ItemUtils.DataEntryItemTypes.THOUGHTS);
        int fromHeight = shouldExpand ? originalHeight : expandedHeight;
        int toHeight = shouldExpand ? expandedHeight : originalHeight;
        fromHeight = shouldExpand ? originalHeight : expandedHeight;
        toHeight = shouldExpand ? expandedHeight : originalHeight;
        HeightAnimation heightAnimation = new HeightAnimation(holder.medicationContainer, fromHeight, toHeight);
        heightAnimation.setDuration(mActivity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        heightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                CgUtils.showLog(TAG, "onAnimationStart " + shouldExpand);
                holder.medicationLayoutCollapsed.setVisibility(shouldExpand ? View.GONE : View.VISIBLE);
                holder.medicationLayoutExpanded.setVisibility(shouldExpand ? View.VISIBLE : View.GONE);
                mActivity.controlInteraction(!shouldExpand, true, isShowFertile ? ItemUtils.DataEntryFertileItemTypes.MEDICATION.ordinal() : ItemUtils.DataEntryItemTypes.MEDICATION.ordinal());
                if (shouldExpand && mMedicationAdapter != null) {
                    mMedicationAdapter.refreshList();
                }
                if (getDataEntryEntity().id == 0) {
                    DataEntryEntity.asyncSaveDataEntryEntity(mActivity, getDataEntryEntity());
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                CgUtils.showLog(TAG, "onAnimationEnd " + shouldExpand);
                List<DataEntryMedicationEntity> selectedMedicationEntities = null;
                // Collapse only. When notifyBackFromMedication has dropped the adapter the picks
                // stay null, leaving the collection empty.
                if (!shouldInflatePlaceHolderItem) {
                    if (mMedicationAdapter != null) {
                        selectedMedicationEntities = mMedicationAdapter.getSelectedDataEntryMedicationEntityList();
                    }
                    if (getDataEntryEntity().dataEntryMedicationEntities != null)
                        getDataEntryEntity().dataEntryMedicationEntities.clear();
                    else
                        getDataEntryEntity().dataEntryMedicationEntities = CgUtils.getHelper(mActivity).getDataEntryEntityDao().getEmptyForeignCollection("dataEntryMedicationEntities");
                    if (selectedMedicationEntities != null && selectedMedicationEntities.size() > 0) {
                        getDataEntryEntity().dataEntryMedicationEntities.addAll(selectedMedicationEntities);
                    }
                    mFragment.refreshDataSummaryList();

                }
                if (!shouldExpand && getDataEntryEntity() != null && getDataEntryEntity().dataEntryMedicationEntities != null && getDataEntryEntity().dataEntryMedicationEntities.size() > 0) {
                    CgUtils.showLog(TAG, "show medication names now in selectedMedicationRecyclerView");
                    setupSelectedMedicationRecyclerView(holder);
                } else if (!shouldExpand) {
                    removeSelectedMedicationRecyclerView(holder);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        holder.medicationContainer.startAnimation(heightAnimation);
    }

    /**
     * Cervical Fluid
     */
    private void bindCervicalFluidViewHolder(final CervicalFluidViewHolder holder) {
        //Set current selected state.
        if (getDataEntryEntity() != null && getDataEntryEntity().cervicalFluidState != null) {
            // Applies the saved state, or NONE, before new listeners are attached;
            // saveCervicalState, called at the end of setCervicalFluidState, skips storing a state
            // equal to the stored one.
            setCervicalFluidState(holder, getDataEntryEntity().cervicalFluidState);
        } else {
            setCervicalFluidState(holder, ItemUtils.CERVICAL_FLUID_STATE.NONE);
        }

        // Below Android M the holder sets the toggle text colors itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            holder.setToggleTextColor();
        }
        holder.setFont(typeface);
        // Checking a toggle makes it the only checked one through setCervicalFluidState;
        // unchecking stores NONE. Trace, DRY stored and Sticky tapped: Sticky's listener unchecks
        // Dry, whose listener saves NONE; then setCervicalFluidState ends by saving STICKY, so
        // STICKY is what stays stored.
        holder.cervicalFluidDry.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setCervicalFluidState(holder, ItemUtils.CERVICAL_FLUID_STATE.DRY);
                } else {
                    saveCervicalState(ItemUtils.CERVICAL_FLUID_STATE.NONE);
                }
            }
        });
        holder.cervicalFluidSticky.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setCervicalFluidState(holder, ItemUtils.CERVICAL_FLUID_STATE.STICKY);
                } else {
                    saveCervicalState(ItemUtils.CERVICAL_FLUID_STATE.NONE);
                }
            }
        });
        holder.cervicalFluidEgg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setCervicalFluidState(holder, ItemUtils.CERVICAL_FLUID_STATE.EGG);
                } else {
                    saveCervicalState(ItemUtils.CERVICAL_FLUID_STATE.NONE);
                }
            }
        });
    }

    /**
     * Keeps at most one toggle checked, then saves the state. setChecked on another toggle runs
     * that toggle's listener, which stores NONE as it becomes unchecked, before the final save
     * here.
     */
    private void setCervicalFluidState(CervicalFluidViewHolder holder, ItemUtils.CERVICAL_FLUID_STATE cervical_fluid_state) {
        switch (cervical_fluid_state) {
            case NONE:
                holder.cervicalFluidDry.setChecked(false);
                holder.cervicalFluidSticky.setChecked(false);
                holder.cervicalFluidEgg.setChecked(false);
                break;
            case DRY:
                if (!holder.cervicalFluidDry.isChecked())
                    holder.cervicalFluidDry.setChecked(true);
                holder.cervicalFluidSticky.setChecked(false);
                holder.cervicalFluidEgg.setChecked(false);
                break;
            case STICKY:
                if (!holder.cervicalFluidSticky.isChecked())
                    holder.cervicalFluidSticky.setChecked(true);
                holder.cervicalFluidDry.setChecked(false);
                holder.cervicalFluidEgg.setChecked(false);
                break;
            case EGG:
                if (!holder.cervicalFluidEgg.isChecked())
                    holder.cervicalFluidEgg.setChecked(true);
                holder.cervicalFluidDry.setChecked(false);
                holder.cervicalFluidSticky.setChecked(false);
                break;
            default:
                break;
        }
        saveCervicalState(cervical_fluid_state);
    }

    private void saveCervicalState(ItemUtils.CERVICAL_FLUID_STATE cervical_fluid_state) {
        // Despite its name this is false only when nothing is stored and NONE is requested.
        boolean bothAreNone = (getDataEntryEntity().cervicalFluidState != null || cervical_fluid_state != ItemUtils.CERVICAL_FLUID_STATE.NONE);
        // True when nothing is stored or the stored state differs from the requested one.
        boolean currentStateNotSameAsOldState = (getDataEntryEntity().cervicalFluidState == null || getDataEntryEntity().cervicalFluidState != cervical_fluid_state);
        // Saves only on a real change. Examples: stored null and NONE requested, no save; stored
        // DRY and DRY requested, no save; stored null and EGG requested, stored and saved.
        if (bothAreNone && currentStateNotSameAsOldState) {
            getDataEntryEntity().cervicalFluidState = cervical_fluid_state;
            DataEntryEntity.asyncSaveDataEntryEntity(mActivity, getDataEntryEntity());
        }
    }

    /**
     * Intimate
     */
    void bindIntimateViewHolder(final IntimateViewHolder holder) {
        // Spotting mirrors the saved flag, and the intimate toggle takes the saved state's label
        // and checked status.
        if (getDataEntryEntity() != null && getDataEntryEntity().spotting) {
            holder.spottingToggleButton.setChecked(true);
        } else {
            holder.spottingToggleButton.setChecked(false);
        }
        // Below Android M the holder sets the toggle text colors itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            holder.setToggleButtonTextColor();
        }
        holder.setFont(typeface);
        if (getDataEntryEntity() != null && getDataEntryEntity().intimateState != null) {
            setIntimateState(holder, getDataEntryEntity().intimateState);
        } else {
            setIntimateState(holder, ItemUtils.INTIMATE_STATE.NONE);
        }
        holder.intimateToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked is the toggle's state after the tap has already flipped it.
                boolean isChecked = holder.intimateToggleButton.isChecked();
                // While another row is expanded (placeholder in), the tap is undone and nothing is
                // stored.
                if (getItemCount() == (ItemUtils.getItemTypeCount(isShowFertile) + 1)) {
                    holder.intimateToggleButton.setChecked(!isChecked);
                } else {
                    if (isChecked) {
                        // Checking unchecks the toggle again and asks for the kind in a bottom
                        // sheet; the picked position indexes INTIMATE_STATE, so the sheet's order
                        // must match that enum. This listener does not update the toggle after a
                        // pick.
                        holder.intimateToggleButton.setChecked(false);
                        ItemUtils.showIntimateStateBottomSheet(mActivity, new OnBottomSheetItemSelectedListener() {
                            @Override
                            public void onBottomSheetItemSelected(int position) {
                                ItemUtils.INTIMATE_STATE intimate_state = ItemUtils.INTIMATE_STATE.values()[position];
                                getDataEntryEntity().intimateState = intimate_state;
                                DataEntryEntity.asyncSaveDataEntryEntity(mActivity, getDataEntryEntity());
                            }
                        });
                    } else {
                        // Unchecking resets the label and stores NONE.
                        holder.intimateToggleButton.setText(mActivity.getResources().getString(R.string.item_intimate));
                        getDataEntryEntity().intimateState = ItemUtils.INTIMATE_STATE.NONE;
                        DataEntryEntity.asyncSaveDataEntryEntity(mActivity, getDataEntryEntity());
                    }
                }
            }
        });
        holder.spottingToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = holder.spottingToggleButton.isChecked();
                // Same guard as the intimate toggle: while a row is expanded the tap is undone.
                if (getItemCount() == (ItemUtils.getItemTypeCount(isShowFertile) + 1)) {
                    holder.spottingToggleButton.setChecked(!isChecked);
                } else {
                    if (isChecked) {
                        getDataEntryEntity().spotting = true;
                        // Spotting is saved with the extra true argument, unlike the other saves
                        // in this class.
                        DataEntryEntity.asyncSaveDataEntryEntity(mActivity, getDataEntryEntity(), true);
                        CgUtils.showLog(TAG, "Spotting: " + getDataEntryEntity().spotting);
                    } else {
                        getDataEntryEntity().spotting = false;
                        DataEntryEntity.asyncSaveDataEntryEntity(mActivity, getDataEntryEntity(), true);
                        CgUtils.showLog(TAG, "Spotting: " + getDataEntryEntity().spotting);
                    }
                }
            }
        });
    }

    /**
     * Maps a state to the toggle's checked status and a fixed English label.
     */
    void setIntimateState(IntimateViewHolder holder, ItemUtils.INTIMATE_STATE intimate_state) {
        switch (intimate_state) {
            case NONE:
                holder.intimateToggleButton.setChecked(false);
                holder.intimateToggleButton.setText("Intimate");
                break;
            case PROTECTED:
                holder.intimateToggleButton.setChecked(true);
                holder.intimateToggleButton.setText("Protected");
                break;
            case UNPROTECTED:
                holder.intimateToggleButton.setChecked(true);
                holder.intimateToggleButton.setText("Unprotected");
                break;
            default:
                break;
        }
    }

    /**
     * Temperature
     */
    private void bindTemperatureViewHolder(final TemperatureViewHolder holder) {
        // Unit preference 0 shows the temperature_farad label, any other value
        // temperature_celcius.
        holder.tempUnit.setText(sharedPreferences.getInt("selected_temperature_unit",
                0) == 0 ? R.string.temperature_farad : R.string.temperature_celcius);

        // A stored value of -18.0 or more is shown: exactly -18.0 as an empty field, anything else
        // passed through CgUtils.getTemperatureValue with false and printed with two decimals in
        // Locale.US. Below -18.0 the field text is left untouched.
        if (getDataEntryEntity() != null && getDataEntryEntity().temperature >= -18.0F) {
            float tempVal = CgUtils.getTemperatureValue(sharedPreferences.getInt("selected_temperature_unit",
                    0), getDataEntryEntity().temperature, false);
            if (getDataEntryEntity().temperature == -18.0F) {
                holder.tempValue.setText("");
                TextViewCompat.setTextAppearance(holder.tempUnit, R.style.DataEntryEmptyTempWeightUnit);
            } else {
                holder.tempValue.setText(String.format(Locale.US, "%.2f", tempVal));
                TextViewCompat.setTextAppearance(holder.tempUnit, R.style.DataEntryTempWeightUnit);
            }
        }

        holder.setFont(typeface);
        // Limits typed text to regex; see setNumericTextFilter.
        setNumericTextFilter(holder.tempValue);
        holder.tempValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                CgUtils.showLog(TAG, "Focus : " + hasFocus);
                // Focus gain and loss are reported to HomeActivity.controlInteraction, and the
                // unit label is hidden while the field has focus.
                mActivity.controlInteraction(!hasFocus, false, 0);
                if (!hasFocus) {
                    String temp = holder.tempValue.getText().toString().trim();
                    // On focus loss the text is committed. Empty or a lone "." stores -18.0, the
                    // cleared value. A negative number clears the field and stores a fixed
                    // "-27.78" through the same conversion. Otherwise the text is reformatted to
                    // two decimals and stored through getTemperatureValue with true; example:
                    // "98.6" shows as "98.60" and its converted value is stored.
                    if (!TextUtils.isEmpty(temp) && !temp.equals(".")) {
                        if (Float.parseFloat(temp) < 0.0F) {
                            temp = "-27.78";
                            holder.tempValue.setText("");
                            TextViewCompat.setTextAppearance(holder.tempUnit, R.style.DataEntryEmptyTempWeightUnit);
                        } else {
                            String formatStr = String.format(Locale.US, "%.2f", Float.parseFloat(temp));
                            holder.tempValue.setText(formatStr);
                            TextViewCompat.setTextAppearance(holder.tempUnit, R.style.DataEntryTempWeightUnit);
                        }
                        getDataEntryEntity().temperature = Float.parseFloat(temp);
                        getDataEntryEntity().temperature = CgUtils.getTemperatureValue(sharedPreferences.getInt("selected_temperature_unit", 0), getDataEntryEntity().temperature, true);
                    } else {
                        getDataEntryEntity().temperature = -18.0F;
                        TextViewCompat.setTextAppearance(holder.tempUnit, R.style.DataEntryEmptyTempWeightUnit);
                    }
                    // The fragment's shouldRefresh is cleared before this save, as in the other
                    // field saves.
                    mFragment.shouldRefresh = false;
                    DataEntryEntity.asyncSaveDataEntryEntity(mActivity, getDataEntryEntity());
                    holder.tempUnit.setVisibility(View.VISIBLE);
                } else {
                    holder.tempUnit.setVisibility(View.GONE);
                }
            }
        });
        // Tapping the unit label moves focus to the value field and shows the keyboard.
        holder.tempUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.tempValue.requestFocus();
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(holder.tempValue, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Weight
     */
    private void bindWeightViewHolder(final WeightViewHolder holder) {
        // Weight unit preference 0 shows the weight_lb label, any other value weight_kg.
        holder.weightUnit.setText(sharedPreferences.getInt("selected_weight_unit",
                0) == 0 ? R.string.weight_lb : R.string.weight_kg);

        // A stored weight of 0 or more is shown through getWeightValue with false; a converted
        // value of exactly 0 shows as an empty field.
        if (getDataEntryEntity() != null && getDataEntryEntity().weight >= 0.0F) {
            float weightVal = CgUtils.getWeightValue(sharedPreferences.getInt("selected_weight_unit",
                    0), getDataEntryEntity().weight, false);
            if (weightVal == 0) {
                holder.weightValue.setText("");
            } else {
                holder.weightValue.setText(String.format(Locale.US, "%.2f", weightVal));
                TextViewCompat.setTextAppearance(holder.weightUnit, R.style.DataEntryTempWeightUnit);
            }
        }

        setNumericTextFilter(holder.weightValue);
        holder.setFont(typeface);
        holder.weightValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                CgUtils.showLog(TAG, "Focus : " + hasFocus);
                mActivity.controlInteraction(!hasFocus, false, 0);
                if (!hasFocus) {
                    String weight = holder.weightValue.getText().toString().trim();
                    // On focus loss: empty or "." stores 0.0; anything else is parsed and stored
                    // through getWeightValue with true. Unlike temperature, the field text is not
                    // reformatted here.
                    if (!TextUtils.isEmpty(weight) && !weight.equals(".")) {
                        getDataEntryEntity().weight = Float.parseFloat(weight);
                        getDataEntryEntity().weight = CgUtils.getWeightValue(sharedPreferences.getInt("selected_weight_unit", 0), getDataEntryEntity().weight, true);
                        TextViewCompat.setTextAppearance(holder.weightUnit, R.style.DataEntryTempWeightUnit);
                    } else {
                        getDataEntryEntity().weight = 0.0F;
                        TextViewCompat.setTextAppearance(holder.weightUnit, R.style.DataEntryEmptyTempWeightUnit);
                    }
                    mFragment.shouldRefresh = false;
                    DataEntryEntity.asyncSaveDataEntryEntity(mActivity, getDataEntryEntity());
                    holder.weightUnit.setVisibility(View.VISIBLE);
                } else {
                    holder.weightUnit.setVisibility(View.GONE);
                }
            }
        });

        // Tapping the unit label moves focus to the value field and shows the keyboard.
        holder.weightUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.weightValue.requestFocus();
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(holder.weightValue, InputMethodManager.SHOW_IMPLICIT);
            }
        });

    }

    /**
     * Combined Temperature/Weight
     */
    private void bindTemperatureWeightCombineViewHolder(final TemperatureWeightCombineViewHolder holder) {

        // Combined row used outside fertility mode: the same display and commit rules as the
        // separate rows, with the empty-unit style also applied when a value was never set.
        holder.tempUnit.setText(sharedPreferences.getInt("selected_temperature_unit", 0) == 0 ? R.string.temperature_farad : R.string.temperature_celcius);
        holder.weightUnit.setText(sharedPreferences.getInt("selected_weight_unit", 0) == 0 ? R.string.weight_lb : R.string.weight_kg);

        if (getDataEntryEntity() != null && getDataEntryEntity().temperature >= -18.0F) {
            float tempVal = CgUtils.getTemperatureValue(sharedPreferences.getInt("selected_temperature_unit", 0), getDataEntryEntity().temperature, false);
            if (getDataEntryEntity().temperature == -18.0F) {
                holder.tempValue.setText(null);
                TextViewCompat.setTextAppearance(holder.tempUnit, R.style.DataEntryEmptyTempWeightUnit);
            } else {
                holder.tempValue.setText(String.format(Locale.US, "%.2f", tempVal));
                TextViewCompat.setTextAppearance(holder.tempUnit, R.style.DataEntryTempWeightUnit);
            }
        } else {
            TextViewCompat.setTextAppearance(holder.tempUnit, R.style.DataEntryEmptyTempWeightUnit);
        }

        if (getDataEntryEntity() != null && getDataEntryEntity().weight >= 0.0F) {
            float weightVal = CgUtils.getWeightValue(sharedPreferences.getInt("selected_weight_unit", 0), getDataEntryEntity().weight, false);
            if (weightVal == 0) {
                holder.weightValue.setText("");
            } else {
                holder.weightValue.setText(String.format(Locale.US, "%.2f", weightVal));
                TextViewCompat.setTextAppearance(holder.weightUnit, R.style.DataEntryTempWeightUnit);
            }
        } else {
            TextViewCompat.setTextAppearance(holder.weightUnit, R.style.DataEntryEmptyTempWeightUnit);
        }

        setNumericTextFilter(holder.tempValue);
        setNumericTextFilter(holder.weightValue);
        // Same commit rules as bindTemperatureViewHolder: empty or "." stores -18.0, a negative
        // entry stores the fixed "-27.78" through the conversion and clears the field, other text
        // is reformatted to two decimals and converted.
        holder.tempValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mActivity.controlInteraction(!hasFocus, false, 0);
                CgUtils.showLog(TAG, "Focus temp " + hasFocus);
                if (!hasFocus) {
                    String temp = holder.tempValue.getText().toString().trim();
                    if (!TextUtils.isEmpty(temp) && !temp.equals(".")) {
                        CgUtils.showLog(TAG, "isEmpty false");
                        if (Float.parseFloat(temp) < 0.0F) {
                            temp = "-27.78";
                            holder.tempValue.setText("");
                            TextViewCompat.setTextAppearance(holder.tempUnit, R.style.DataEntryEmptyTempWeightUnit);
                        } else {
                            String formatStr = String.format(Locale.US, "%.2f", Float.parseFloat(temp));
                            holder.tempValue.setText(formatStr);
                            TextViewCompat.setTextAppearance(holder.tempUnit, R.style.DataEntryTempWeightUnit);
                        }
                        getDataEntryEntity().temperature = Float.parseFloat(temp);
                        getDataEntryEntity().temperature = CgUtils.getTemperatureValue(sharedPreferences.getInt("selected_temperature_unit", 0), getDataEntryEntity().temperature, true);
                    } else {
                        CgUtils.showLog(TAG, "isEmpty true");
                        getDataEntryEntity().temperature = -18.0F;
                        TextViewCompat.setTextAppearance(holder.tempUnit, R.style.DataEntryEmptyTempWeightUnit);
                    }
                    mFragment.shouldRefresh = false;
                    DataEntryEntity.asyncSaveDataEntryEntity(mActivity, getDataEntryEntity());
                    holder.tempUnit.setVisibility(View.VISIBLE);
                } else {
                    holder.tempUnit.setVisibility(View.GONE);
                }
            }
        });

        // Same commit rules as bindWeightViewHolder: empty or "." stores 0.0, other text is parsed
        // and converted with getWeightValue.
        holder.weightValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mActivity.controlInteraction(!hasFocus, false, 0);
                CgUtils.showLog(TAG, "Focus weight " + hasFocus);
                if (!hasFocus) {
                    String weight = holder.weightValue.getText().toString().trim();
                    if (!TextUtils.isEmpty(weight) && !weight.equals(".")) {
                        getDataEntryEntity().weight = Float.parseFloat(weight);
                        getDataEntryEntity().weight = CgUtils.getWeightValue(sharedPreferences.getInt("selected_weight_unit", 0), getDataEntryEntity().weight, true);
                        TextViewCompat.setTextAppearance(holder.weightUnit, R.style.DataEntryTempWeightUnit);
                    } else {
                        getDataEntryEntity().weight = 0.0F;
                        TextViewCompat.setTextAppearance(holder.weightUnit, R.style.DataEntryEmptyTempWeightUnit);
                    }
                    mFragment.shouldRefresh = false;
                    DataEntryEntity.asyncSaveDataEntryEntity(mActivity, getDataEntryEntity());
                    holder.weightUnit.setVisibility(View.VISIBLE);
                } else {
                    holder.weightUnit.setVisibility(View.GONE);
                }
            }
        });

        // Each unit label focuses its own value field and shows the keyboard.
        holder.tempUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.tempValue.requestFocus();
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(holder.tempValue, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        holder.weightUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.weightValue.requestFocus();
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(holder.weightValue, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        holder.setFont(typeface);
    }

    /**
     * Location
     */
    private void bindLocationViewHolder(final LocationViewHolder holder) {
        // Resets the holder, then shows the stored city and weather. A city without weather starts
        // a fetch whose listener saves and rebinds this row; with neither stored, the empty layout
        // with the text field is shown.
        holder.setDefaultState();
        if (getDataEntryEntity() != null && (!TextUtils.isEmpty(getDataEntryEntity().locationCity) || !TextUtils.isEmpty(getDataEntryEntity().locationWeather))) {
            if (!TextUtils.isEmpty(getDataEntryEntity().locationCity)) {
                holder.setWeatherCity(getDataEntryEntity().locationCity);
            }
            if (TextUtils.isEmpty(getDataEntryEntity().locationWeather)) {
                // Reached only with a non-empty city, since the outer test required city or
                // weather and the weather is empty here.
                getWeatherForCity(getDataEntryEntity().locationCity);
            } else {
                holder.setWeatherForCity(mActivity, getDataEntryEntity().locationWeather);
            }
        } else {
            holder.locationEmptyLayout.setVisibility(View.VISIBLE);
        }

        holder.setFont(typeface);
        holder.locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CgUtils.hideKeyboard(mActivity);
                // Without location permission the fragment requests it under request code 3456;
                // with it, the row switches to its data layout and the current city lookup starts.
                if (!PermissionUtils.checkNormalLocationPermission(mActivity)) {
                    PermissionUtils.requestNormalLocationPermission(mFragment, 3456);
                } else {
                    holder.setDefaultState();
                    holder.locationDataLayout.setVisibility(View.VISIBLE);
                    getCurrentCity();
                }
            }
        });

        holder.locationEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mActivity.controlInteraction(!hasFocus, false, 0);
                CgUtils.showLog(TAG, "Focus location " + hasFocus);
                String temp = holder.locationEditText.getText().toString().trim();
                String error = mActivity.getString(R.string.location_error);
                if (!hasFocus) {
                    // Leaving the field clears the stored weather first, so a typed city goes
                    // through cityFoundListener, is saved, and the rebind then fetches weather for
                    // it.
                    getDataEntryEntity().locationWeather = "";
                    if (!TextUtils.isEmpty(temp) && !temp.equals(error)) {
                        cityFoundListener.onCityFound(temp);
                    } else if (temp.equals(error)) {
                        // A field still showing the location error text is simply emptied; an
                        // empty field (next branch) clears the stored city and saves.
                        holder.locationEditText.setText("");
                    } else {
                        mFragment.shouldRefresh = false;
                        getDataEntryEntity().locationCity = "";
                        DataEntryEntity.asyncSaveDataEntryEntity(mActivity, getDataEntryEntity());
                    }
                } else {
                    // Gaining focus removes the error text so the user types into an empty field.
                    if (temp.equals(error)) {
                        holder.locationEditText.setText("");
                    }
                }
            }
        });

        holder.locationDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CgUtils.showLog(TAG, "locationDataLayout");
                holder.locationDataLayout.setVisibility(View.GONE);
                holder.locationEmptyLayout.setVisibility(View.VISIBLE);
                // Tapping the shown location switches to editing: city and weather are cleared in
                // the entity, saved once the field loses focus, and the field is prefilled with
                // the displayed city name.
                getDataEntryEntity().locationCity = null;
                getDataEntryEntity().locationWeather = null;
                holder.locationEditText.setText(holder.weatherLocation.getText().toString().trim());
                holder.locationEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(holder.locationEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public void getCurrentCity() {
        // AsyncTask.execute is called on the UI thread, where the platform requires it, so callers
        // on other threads can use this method.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AsyncGetCurrentCity(mActivity, cityFoundListener).execute();
            }
        });
    }

    /**
     * Starts a weather request for the city and the selected date; weatherReceivedListener stores
     * the answer and rebinds the location row.
     */
    public void getWeatherForCity(final String city) {
        AsyncGetWeatherForCity weatherRequest = new AsyncGetWeatherForCity(mActivity, city, mSelectedItemDate, weatherReceivedListener);
        weatherRequest.execute();
    }

    /**
     * Runs populateSymptoms off the main thread, then, back on the main thread, rebinds the
     * symptoms row when the day is a pregnancy day or has symptoms.
     */
    class PopulateSymptomAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            populateSymptoms();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            Date local = new Date(ReminderUtils.convertFromUTCToLocal(mSelectedItemDate.getTimeInMillis()));
            // A pregnancy day is rebound even without symptoms, so the rebuilt list adapter
            // receives the pregnancy flag from pregnancyList.
            if (pregnancyList.contains(local) || (getDataEntryEntity().dataEntrySymptomEntities != null && getDataEntryEntity().dataEntrySymptomEntities.size() > 0)) {
                notifyItemChanged(isShowFertile ? ItemUtils.DataEntryFertileItemTypes.SYMPTOMS.ordinal() : ItemUtils.DataEntryItemTypes.SYMPTOMS.ordinal());
            }
        }
    }
}
