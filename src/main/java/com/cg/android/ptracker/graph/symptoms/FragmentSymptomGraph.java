/*
 * Shows a line chart of one symptom's severity by day, with period days shaded behind it, and a
 * picker for which symptom is graphed. The choice lives in the default SharedPreferences under
 * "SelectedGraphSymptom", where 1 means flow and is the default. onCreateView starts loader 5, and
 * onCreateLoader reads the preference to build the loader. onLoadFinished refills the picker list,
 * updates the header and calls populateGraph. Tapping the header opens a dialog built on
 * SelectedGraphSymptomsAdapter, which saves the new choice. Dismissing the dialog restarts loader
 * 5 so the chart reloads for the saved symptom.
 */
package com.cg.android.ptracker.graph.symptoms;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.DataEntrySymptomEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentSymptomGraph extends Fragment implements LoaderManager.LoaderCallbacks<Pair<List<PeriodEntity>, List<DataEntrySymptomEntity>>> {

    private final static String TAG = FragmentSymptomGraph.class.getSimpleName();
    private View view;


    private LineChart mChart;
    private TextView txtYAxis;
    LinearLayout layout_symptoms;
    ToggleButton image_symptom_icon;
    TextView text_symtom_name;

    Dialog dialogBuilder;
    SymptomMasterEntity selectedSymptomMasterEntity;

    List<DataEntrySymptomEntity> dataEntrySymptomEntities;
    SelectedGraphSymptomsAdapter selectedGraphSymptomsAdapter;

    ContentLoadingProgressBar progressBar;
    /**
     * Replaced by the saved preference in onCreateLoader before any loader uses it.
     */
    int defaultSelectedSymptom =  2 ;

    SharedPreferences sharedPreferences;

    /**
     * The adapter holds this same list instance, so onLoadFinished refills it in place instead of
     * replacing it, and the picker then shows the new entries.
     */
    List<SymptomMasterEntity> symptomMasterEntityList =new ArrayList<>();

    /**
     * A new dialog is built on each tap, but the single adapter is reused. The dismiss listener
     * restarts loader 5, which calls onCreateLoader again and so picks up whatever the adapter
     * just saved.
     */
    LinearLayout.OnClickListener onLayoutSymptomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            View viewGraph = getActivity().getLayoutInflater().inflate(R.layout.graph_selected_symptom_list, new LinearLayout(getActivity()), false);
            RecyclerView selectedGraphSymtomsRecylerView = (RecyclerView) viewGraph.findViewById(R.id.recyclerView_selected_graph_symptoms);
            selectedGraphSymtomsRecylerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            // The adapter calls this after it has committed the new selection.
            selectedGraphSymptomsAdapter.setOnClickListener(onClickListener);
            selectedGraphSymtomsRecylerView.setAdapter(selectedGraphSymptomsAdapter);
            dialogBuilder = new Dialog(getActivity());
            dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_overlay)));
            dialogBuilder.setContentView(viewGraph);
            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    getLoaderManager().restartLoader(5, null, FragmentSymptomGraph.this);
                }
            });
            dialogBuilder.show();

        }
    };

    /**
     * Runs after the adapter has written the preference. It hides the chart and shows the progress
     * bar until onLoadFinished swaps them back, and the dismiss it triggers is what restarts the
     * loader.
     */
    LinearLayout.OnClickListener onClickListener = new LinearLayout.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialogBuilder.dismiss();
            mChart.setVisibility(View.GONE);
            txtYAxis.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_symptoms_graph, container, false);
        mChart = (LineChart) view.findViewById(R.id.chart);
        txtYAxis = (TextView) view.findViewById(R.id.txtYAxis);
        layout_symptoms = (LinearLayout)view.findViewById(R.id.layout_symptoms);
        layout_symptoms.setOnClickListener(onLayoutSymptomClickListener);
        image_symptom_icon = (ToggleButton) view.findViewById(R.id.imageSymptom);
        text_symtom_name = (TextView) view.findViewById(R.id.text_symtom_name);
        progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //Registering SharedPreference Listener to Load the Graph according to user select the changed Symptom
        sharedPreferences.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                CgUtils.showLog(TAG,"key: "+key);
                if (dialogBuilder != null) {
                    dialogBuilder.dismiss();
                }
            }
        });

        // The chart stays hidden until the first result arrives in onLoadFinished.
        txtYAxis.setVisibility(View.GONE);
        mChart.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Id 5 must match the id passed to restartLoader in the dismiss listener, or a new
        // selection would start a second loader.
        getLoaderManager().initLoader(5, null, this);


        // The adapter starts with the empty shared list, which is filled once the first load
        // finishes.
        selectedGraphSymptomsAdapter = new SelectedGraphSymptomsAdapter(getActivity(),symptomMasterEntityList);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Reconfigures the whole chart on every load. X is a day number up to CgUtils.MAX_DAYS, and Y
     * is severity from 0 to 3, with the period shading reaching just under 3.1.
     */
    private void populateGraph(Pair<List<PeriodEntity>, List<DataEntrySymptomEntity>> dataMap) {
        mChart.setDescription("");
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDrawGridBackground(false);
        mChart.setDrawGridBackground(false);
        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleXEnabled(true);
        mChart.setScaleYEnabled(false);


        XAxis xAxis = mChart.getXAxis();

        xAxis.setAxisLineWidth(getResources().getDimension(R.dimen.line_axis_width));
        xAxis.setDrawGridLines(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                //Pass the max Day values to get the Date
                Calendar date = CalendarUtils.getDateForSelectedDay((int) value, false);
                return CgUtils.getDateStringFormat(date.getTime());

            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        YAxis yAxis = mChart.getAxisLeft();
        yAxis.setGranularityEnabled(true);

        yAxis.setSpaceTop(0);
        yAxis.setGranularity(1f);
        // PeriodBindData draws its shading up to 3.085, so a top of 3.1 keeps that band just
        // inside the plot area.
        yAxis.setAxisMaxValue(3.1f); //Max Height to Display the Period Background Whole Range
        // The extra half unit keeps the point at MAX_DAYS off the right border.
        xAxis.setAxisMaxValue(CgUtils.MAX_DAYS + 0.5f); //To Display Whole Range


        yAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The value is truncated first, so 2.7 becomes 2 and shows "Medium". Anything
                // above 3 or below 0 gets an empty label.
                int level = (int) value;
                return level == 0 ? "None" :
                        level == 1 ? "Light" :
                                level == 2 ? "Medium" :
                                        level == 3 ? "Severe" : "";
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });


        yAxis.setAxisLineWidth(getResources().getDimension(R.dimen.line_axis_width));
        yAxis.setDrawLimitLinesBehindData(true);

        List<ILineDataSet> tempLineDataSet = new ArrayList<>();

        // Id 1 (flow) uses the flow-specific builder; every other saved id uses the generic
        // symptom builder.
        if (sharedPreferences.getInt("SelectedGraphSymptom",1) != 1) {
            tempLineDataSet = SymptomsBindData.bindData(getContext(), dataMap);
        }else{
            tempLineDataSet = SymptomsFlowBindData.bindData(getContext(),dataMap);
        }

        List<ILineDataSet> periodLineDataSet = new ArrayList<>();
        periodLineDataSet = PeriodBindData.bindLineData(getActivity(), dataMap);

        // Period sets go into the LineData first and symptom sets are appended after them, so the
        // symptom lines are drawn over the shading.
        LineData tempLineData = new LineData(periodLineDataSet);
        for (ILineDataSet dataSet : tempLineDataSet) {

            tempLineData.addDataSet(dataSet);
        }
        mChart.setData(tempLineData);

        mChart.setDrawBorders(true);

        mChart.setBorderWidth(getResources().getDimension(R.dimen.line_axis_width));
        mChart.setBorderColor(xAxis.getAxisLineColor());

        mChart.getAxisLeft().setAxisMinValue(0f);
        mChart.getAxisRight().setEnabled(false);
        // The view shows an 8-day window and is centred on x = MAX_DAYS, the right end of the
        // axis.
        mChart.setVisibleXRange(8f,8f);
        mChart.centerViewTo(CgUtils.MAX_DAYS, 100f, YAxis.AxisDependency.LEFT);

        // dont forget to refresh the drawing
        mChart.getLegend().setEnabled(false);
        mChart.invalidate();
    }

    @Override
    public Loader<Pair<List<PeriodEntity>, List<DataEntrySymptomEntity>>> onCreateLoader(int id, Bundle args) {

        // With no saved choice this is 1, so flow is graphed.
        defaultSelectedSymptom = sharedPreferences.getInt("SelectedGraphSymptom",1);

        return new DataEntrySymptomEntityListLoader(getContext(),defaultSelectedSymptom);
    }

    @Override
    public void onLoadFinished(Loader<Pair<List<PeriodEntity>, List<DataEntrySymptomEntity>>> loader, Pair<List<PeriodEntity>, List<DataEntrySymptomEntity>> data) {


        dataEntrySymptomEntities = data.second;

        // The flow entity is always at index 0 of the picker list and is the fallback selection
        // when no entry matches the saved id.
        symptomMasterEntityList.clear();

        symptomMasterEntityList.add(SymptomMasterEntity.getFlowEntity(getContext()));

          selectedSymptomMasterEntity = symptomMasterEntityList.get(0);

        for(DataEntrySymptomEntity dataEntrySymptomEntity : dataEntrySymptomEntities){
            // If several entries share the saved id, the last one wins. If none match, the header
            // keeps showing flow.
            if(dataEntrySymptomEntity.symptomMasterEntity.id == sharedPreferences.getInt("SelectedGraphSymptom",1)) {
                selectedSymptomMasterEntity = dataEntrySymptomEntity.symptomMasterEntity;
            }
            // Duplicates are filtered with List.contains, which uses SymptomMasterEntity's equals,
            // so each symptom appears once however many entries it has.
            if(!symptomMasterEntityList.contains(dataEntrySymptomEntity.symptomMasterEntity))symptomMasterEntityList.add(dataEntrySymptomEntity.symptomMasterEntity);


        }

        if(selectedSymptomMasterEntity!=null) {
            text_symtom_name.setText(selectedSymptomMasterEntity.original_name);
            // The top drawable is looked up by the entity's background name; if no drawable has
            // that name, getIdentifier returns 0 and no icon is shown.
            image_symptom_icon.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, //left
                    getResources().getIdentifier(selectedSymptomMasterEntity.background,"drawable",getContext().getPackageName()), //top
                    0, //right
                    0 //bottom
            );
        }

        // The chart is made visible before it is populated, and the progress bar that the picker's
        // click listener showed is hidden here.
        progressBar.setVisibility(View.GONE);
        txtYAxis.setVisibility(View.VISIBLE);
        mChart.setVisibility(View.VISIBLE);
        populateGraph(data);
    }

    @Override
    public void onLoaderReset(Loader<Pair<List<PeriodEntity>, List<DataEntrySymptomEntity>>> loader) {
    }
}
