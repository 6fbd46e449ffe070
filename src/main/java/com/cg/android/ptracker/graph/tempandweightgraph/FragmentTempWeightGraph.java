/*
 * Hosts a graph screen where two toggle buttons swap a temperature chart or a weight chart into
 * the child container frameLayoutTempWeight. onCreateView inflates the layout, commits a
 * temperature chart into that container and checks only the temperature toggle. It then gives both
 * toggles one shared click listener. The listener looks up the fragment currently in the container
 * and replaces it only when the tapped toggle's chart is not already shown, so exactly one toggle
 * stays checked.
 */
package com.cg.android.ptracker.graph.tempandweightgraph;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.graph.tempandweightgraph.temperature.FragmentTemperature;
import com.cg.android.ptracker.graph.tempandweightgraph.weight.FragmentWeight;
import com.cg.android.ptracker.utils.CgUtils;

public class FragmentTempWeightGraph extends Fragment {

    private final static String TAG = FragmentTempWeightGraph.class.getSimpleName();

    ToggleButton toggle_temp;
    ToggleButton toggle_weight;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in a field, and the toggles are looked up in it before the listener
        // below uses them.
        view = inflater.inflate(R.layout.fragment_temp_weight_graph, container, false);
        toggle_temp = (ToggleButton) view.findViewById(R.id.toggle_temp);
        toggle_weight = (ToggleButton) view.findViewById(R.id.toggle_weight);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Temperature is the default chart. Because replace is used rather than add, any child
        // already sitting in the container is removed first.
        ft.replace(R.id.frameLayoutTempWeight, new FragmentTemperature());
        ft.commit();
        toggle_temp.setChecked(true);
        toggle_weight.setChecked(false);

        toggle_temp.setOnClickListener(tempWeightOnClickListener);
        toggle_weight.setOnClickListener(tempWeightOnClickListener);
        return view;
    }

    /**
     * One listener serves both toggles and branches on the id of the clicked view.
     */
    View.OnClickListener tempWeightOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            int id = view.getId();
            // The current child is found by its container id, so the instanceof checks below can
            // tell whether the tapped chart is already on screen.
            Fragment fragment = fragmentManager.findFragmentById(R.id.frameLayoutTempWeight);

            switch (id) {
                case R.id.toggle_temp:
                    // A different chart, or none, is shown, so the temperature chart is swapped in
                    // and both toggle states are set to match.
                    if (!(fragment instanceof FragmentTemperature)) {
                        ft.replace(R.id.frameLayoutTempWeight, new FragmentTemperature());
                        toggle_temp.setChecked(true);
                        toggle_weight.setChecked(false);
                    }else {
                        CgUtils.showLog(TAG, "Temperature clicked again.. do nothing");
                        // A ToggleButton flips its own checked state when clicked, so tapping the
                        // active toggle would uncheck it. Setting it back to checked keeps one
                        // toggle selected.
                        toggle_temp.setChecked(true);
                    }

                    break;
                case R.id.toggle_weight:
                    if (!(fragment instanceof FragmentWeight)) {
                        ft.replace(R.id.frameLayoutTempWeight, new FragmentWeight());
                        toggle_temp.setChecked(false);
                        toggle_weight.setChecked(true);
                    }else {
                        CgUtils.showLog(TAG, "Weight clicked again.. do nothing");
                        toggle_weight.setChecked(true);
                    }

                    break;
            }
            // The transaction is committed on every click, including the repeat-tap branches where
            // it holds no operation.
            ft.commit();
        }
    };
}
