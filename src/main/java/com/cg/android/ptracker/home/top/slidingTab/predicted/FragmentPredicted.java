/*
 * Shows predicted periods in a sliding tab, or one of two message panels in their place. Loader 2
 * delivers the logged period entities. onLoadFinished turns them into predicted periods through
 * PeriodUtils, hands those to the adapter and keeps the raw list, and then populateData picks
 * whether the list, the pregnant panel or the new-period prompt is visible. onResume restarts the
 * same loader when any cycle setting in the default shared preferences no longer matches the value
 * held in HomeActivity's static fields, so predictions follow setting changes.
 */
package com.cg.android.ptracker.home.top.slidingTab.predicted;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.home.top.slidingTab.PeriodEntityLoader;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.PeriodUtils;

import java.util.List;

public class FragmentPredicted extends Fragment implements LoaderManager.LoaderCallbacks<List<PeriodEntity>>{

    public RecyclerView predictedRecyclerView;
    public PredictedAdapter predictedAdapter;
    SharedPreferences sharedPreferences;
    LinearLayout layoutYouArePregnant,layoutPredictNewPeriod;
    View view;
    private static final String TAG = FragmentPredicted.class.getSimpleName();
    TextView txtYouArePregnant,txtPredictionIsOff,txtAddNewPeriod;
    /**
     * Raw loader result, kept so populateData can check the pregnancy flag of its first entry;
     * null until a non-empty load arrives.
     */
    List<PeriodEntity> allPeriodEntities;

    public static FragmentPredicted newInstance(){
        return new FragmentPredicted();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This id must match the one passed to restartLoader in onResume, or a settings change
        // would start a second loader instead of reloading this one.
        getLoaderManager().initLoader(2,null,this);
        view = inflater.inflate(R.layout.fragment_predicted,container,false);
        // Must run before setAdapter below, because it assigns both the recycler view reference
        // and the adapter.
        initializeControls();
        // set adapter for recycler view
        predictedRecyclerView.setAdapter(predictedAdapter);
        return view;
    }

    void initializeControls() {

        predictedRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_predicted);
        predictedAdapter = new PredictedAdapter(getActivity());
        layoutYouArePregnant = (LinearLayout) view.findViewById(R.id.layout_you_are_pregnant);
        layoutPredictNewPeriod = (LinearLayout) view.findViewById(R.id.layout_predict_new_period);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        txtYouArePregnant = (TextView) view.findViewById(R.id.txt_you_are_pregnant);
        txtPredictionIsOff = (TextView) view.findViewById(R.id.txt_prediction_is_off);
        txtAddNewPeriod = (TextView) view.findViewById(R.id.txt_enter_new_period_for_prediction);

    }

    /**
     * Chooses one of three display states. The is_pregnant preference wins. Otherwise a pregnancy
     * flag on the first loaded entity shows the prompt to enter a new period. Otherwise the
     * prediction list is shown. In this code it is called only from onLoadFinished after a
     * non-empty load, so get(0) has an element.
     */
    void populateData(){
        if (sharedPreferences.getBoolean("is_pregnant",false)) {
            layoutYouArePregnant.setVisibility(View.VISIBLE);
            predictedRecyclerView.setVisibility(View.GONE);
        } else if(allPeriodEntities!=null && allPeriodEntities.get(0).isPregnant) {
            layoutPredictNewPeriod.setVisibility(View.VISIBLE);
            layoutYouArePregnant.setVisibility(View.GONE);
            predictedRecyclerView.setVisibility(View.GONE);
        } else {
            layoutYouArePregnant.setVisibility(View.GONE);
            layoutPredictNewPeriod.setVisibility(View.GONE);
            predictedRecyclerView.setVisibility(View.VISIBLE);
            // The layout manager is attached here rather than in onCreateView, so the list has
            // none until a load ends in this branch.
            predictedRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            predictedRecyclerView.setHasFixedSize(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fonts are reapplied on every resume, so a font picked elsewhere shows on return to this
        // tab.
        setFont(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));

        // reload predictions when any cycle setting differs from the values last used
        if (HomeActivity.isDefaultCycle!=sharedPreferences.getBoolean("show_default_cycle_duration",false)
                || HomeActivity.ovulationDay!=sharedPreferences.getInt("ovulation_day_value",14)
                || HomeActivity.cycle!=sharedPreferences.getInt("default_cycle",28)
                || HomeActivity.duration!=sharedPreferences.getInt("default_duration",5)
                || HomeActivity.avgCycle!=sharedPreferences.getInt("average_cycle_value",sharedPreferences.getInt("default_cycle",28))
                || HomeActivity.avgDuration!=sharedPreferences.getInt("average_duration_value",sharedPreferences.getInt("default_duration",5))){
            CgUtils.showLog(TAG,"value changed, restarting predicted loader");
            // For example, if default_cycle now reads 30 while HomeActivity.cycle still holds 28,
            // the condition is true and loader 2 reloads. Missing average keys fall back to the
            // stored default cycle or duration, and then to 28 and 5.
            getLoaderManager().restartLoader(2,null,this);
        }
    }

    public void setFont(int selectedFont) {
        Typeface typeface = FontUtils.getTypeface(selectedFont);
        txtYouArePregnant.setTypeface(typeface);
        txtPredictionIsOff.setTypeface(typeface);
        txtAddNewPeriod.setTypeface(typeface);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter check also guards the recycler view, since initializeControls assigns both,
        // and this method can run before onCreateView. Hiding the tab resets the list to its top.
        if(!isVisibleToUser && predictedAdapter!=null){
            predictedRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public Loader<List<PeriodEntity>> onCreateLoader(int id, Bundle args) {
        return new PeriodEntityLoader(getActivity(),true);
    }

    @Override
    public void onLoadFinished(Loader<List<PeriodEntity>> loader, List<PeriodEntity> data) {

        // Null or empty results are ignored, which leaves the previous predictions and display
        // state in place.
        if(data!=null && data.size()>0)
        {
            CgUtils.showLog(TAG,"Inside onLoadFinished of fragmentPredicted");
            // Predictions are derived from the full logged list. The adapter gets only the derived
            // list, while the raw list is kept for populateData.
            List<PeriodEntity> predicatedPeriodDates = PeriodUtils.getPredictedPeriodEntityList(getContext(),data);

            predictedAdapter.setPredictedList(predicatedPeriodDates);
            allPeriodEntities = data;
            populateData();
        }
    }

    /**
     * The adapter keeps its last predicted list when the loader resets.
     */
    @Override
    public void onLoaderReset(Loader<List<PeriodEntity>> loader) {

    }
}
