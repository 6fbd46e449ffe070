/*
 * Creates or edits a custom symptom, made up of a name, an icon picked from a grid, and an enabled
 * flag. Given a "clicked_custom_symptom_id" argument, it loads that symptom, shows the enable
 * section, and wires the switch and delete action to the loaded entity; without one, it starts a
 * new entity marked custom and enabled. Icon taps in the grid arrive at onClick, which records the
 * chosen drawable name. Save checks the name and icon, copies them into the entity, stores it with
 * the selected date and pops the back stack, and the toolbar title shows new or edit depending on
 * the id.
 */
package com.cg.android.ptracker.settings.symptoms;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntrySettings;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.settings.SettingsActivity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.uiutils.CgEditText;

public class FragmentAddCustomSymptom extends Fragment implements View.OnClickListener {

    private static final String TAG = FragmentAddCustomSymptom.class.getSimpleName();

    RecyclerView customSymptomsRecyclerView;
    NewCustomSymptomsAdapter newCustomSymptomsAdapter;
    CgEditText customSymptomNameEditText;
    LinearLayout layoutEnable, layoutDelete;
    SharedPreferences sharedPreferences;
    boolean isSymptomSelected = false;
    ToggleButton selectedCustomSymptom;
    View view, horizontalLine;
    /**
     * This is the entity being built or edited; in edit mode it is replaced by the stored one,
     * otherwise this new instance is filled in on save.
     */
    SymptomMasterEntity symptomMasterEntity = new SymptomMasterEntity();
    String selectedSymptomName;  // this selectedSymptomName is the name of image(eg symptom_2 ) NOT full path
    Switch enableCustomSymptomSwitch;
    TextView txtEnableTitle;
    /**
     * The id of the symptom being edited, where 0 means a new symptom; it drives the toolbar title
     * and menu visibility.
     */
    int id = 0;
    /**
     * Passed to both save and delete, and set from selected_date_in_millis when that argument
     * exists, otherwise left at 0.
     */
    long selectedDate = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_custom_symptom, container, false);

        setHasOptionsMenu(true);

        // Must run before the argument branch below, which uses the views and adapter it creates.
        initializeControls();

        if (getArguments() != null && getArguments().containsKey("clicked_custom_symptom_id")) {
            id = getArguments().getInt("clicked_custom_symptom_id");

            layoutEnable.setVisibility(View.VISIBLE);

            symptomMasterEntity = SymptomMasterEntity.getSymptomMasterEntityById(getActivity(), id);
            // The switch, name color, preview toggle and grid all follow the stored isEnabled,
            // with the flag passed straight to shouldDisableAll; a disabled symptom also has its
            // name field locked.
            if(symptomMasterEntity.isEnabled) {
                enableCustomSymptomSwitch.setChecked(symptomMasterEntity.isEnabled);
                customSymptomNameEditText.setTextColor(ThemeUtils.getLabelFontColorByTheme(getActivity(), PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("selected_theme", 3)));
                selectedCustomSymptom.setChecked(true);
                newCustomSymptomsAdapter.shouldDisableAll(symptomMasterEntity.isEnabled);
            } else {
                enableCustomSymptomSwitch.setChecked(symptomMasterEntity.isEnabled);
                customSymptomNameEditText.setTextColor(getActivity().getResources().getColor(R.color.caldroid_gray));
                selectedCustomSymptom.setChecked(false);
                newCustomSymptomsAdapter.shouldDisableAll(symptomMasterEntity.isEnabled);
                customSymptomNameEditText.setEnabled(

                        false);
            }

            customSymptomNameEditText.setText(symptomMasterEntity.custom_name);
            selectedCustomSymptom.setEnabled(true);
            // The stored icon name is kept, so saving without picking a new icon still passes the
            // icon check.
            selectedSymptomName = symptomMasterEntity.background;

            LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(getActivity(),
                    R.drawable.layer_drawable_toggle_button);
            layerDrawable.setDrawableByLayerId(R.id.toggle_selector,
                    getActivity().getDrawable(getActivity().getResources().getIdentifier(selectedSymptomName, "drawable", getActivity().getPackageName())));
            selectedCustomSymptom.setBackground(layerDrawable);

            // The listener is attached after the initial setChecked calls, so loading does not
            // trigger it. Later toggles update the UI and the entity's isEnabled, which is stored
            // only on save.
            enableCustomSymptomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        customSymptomNameEditText.setTextColor(ThemeUtils.getLabelFontColorByTheme(getActivity(), PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("selected_theme", 3)));
                        selectedCustomSymptom.setChecked(true);
                        newCustomSymptomsAdapter.shouldDisableAll(true);
                        symptomMasterEntity.isEnabled = true;
                        customSymptomNameEditText.setEnabled(true);
                    } else {
                        customSymptomNameEditText.setTextColor(getActivity().getResources().getColor(R.color.caldroid_gray));
                        selectedCustomSymptom.setChecked(false);
                        newCustomSymptomsAdapter.shouldDisableAll(false);
                        symptomMasterEntity.isEnabled = false;
                        customSymptomNameEditText.setEnabled(

                                false);
                    }
                }
            });

            // Deletes the loaded entity at once with the current selectedDate, then returns to the
            // previous screen.
            layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SymptomMasterEntity.deleteSymptomMasterEntity(getActivity(), symptomMasterEntity, selectedDate);
                    getFragmentManager().popBackStack();
                }
            });

        } else {
            // For a new symptom the preview toggle is disabled, the entity starts custom and
            // enabled, and the switch is checked so that onClick accepts icon taps.
            selectedCustomSymptom.setEnabled(false);
            symptomMasterEntity.isCustom = true;
            symptomMasterEntity.isEnabled = true;
            enableCustomSymptomSwitch.setChecked(true);
        }

        // Five icons per row.
        customSymptomsRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        customSymptomsRecyclerView.setAdapter(newCustomSymptomsAdapter);

        // This is read after the listeners are attached, but they read the field only when they
        // run, so they still see the value.
        if (getArguments() != null && getArguments().containsKey("selected_date_in_millis")) {
            selectedDate = getArguments().getLong("selected_date_in_millis");
        }

        return view;
    }

    void initializeControls() {
        customSymptomNameEditText = (CgEditText) view.findViewById(R.id.etxt_custom_symptom_name);
        customSymptomsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_custom_symptoms_images);
        // The fragment itself is handed to the adapter, and onClick below reads the tags of the
        // tapped icon.
        newCustomSymptomsAdapter = new NewCustomSymptomsAdapter(getActivity(), this);

        selectedCustomSymptom = (ToggleButton) view.findViewById(R.id.toggle_selected_custom_symptom);
        layoutEnable = (LinearLayout) view.findViewById(R.id.layout_enable_custom_symptom);
        layoutDelete = (LinearLayout) view.findViewById(R.id.layout_delete_symptom);
        horizontalLine = view.findViewById(R.id.view_horizontal_line_1);

        enableCustomSymptomSwitch = (Switch) view.findViewById(R.id.switch_enable_custom_symptom);
        txtEnableTitle = (TextView) view.findViewById(R.id.txt_enable_title);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        setFont();
    }

    public void setFont() {
        Typeface typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));

        customSymptomNameEditText.setTypeface(typeface);
        txtEnableTitle.setTypeface(typeface);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.medication_menu_save, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // When editing, item 0 of the menu is forced visible; otherwise it keeps the visibility
        // the menu resource gives it.
        if(id != 0) {
            menu.getItem(0).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_save_medication:
                // The name is checked after trimming, so a name of only spaces is rejected, and an
                // icon must have been chosen or loaded.
                if (customSymptomNameEditText.getText().toString().trim().length() == 0)
                    Snackbar.make(view, "Please enter valid symptom name", Snackbar.LENGTH_SHORT).show();
                else if (selectedSymptomName == null) {
                    Snackbar.make(view, "Please select an icon", Snackbar.LENGTH_SHORT).show();
                } else {
                    // we can save the custom symptom.
                    CgUtils.showLog(TAG, "Now we can save this custom symptom");
                    CgUtils.showLog(TAG, "after trim: " + customSymptomNameEditText.getText().toString().trim());

                    // Both custom_name and original_name receive the trimmed text.
                    symptomMasterEntity.custom_name = customSymptomNameEditText.getText().toString().trim();
                    symptomMasterEntity.original_name = customSymptomNameEditText.getText().toString().trim();
                    symptomMasterEntity.background = selectedSymptomName;
                    CgUtils.showLog(TAG, "custom name: " + symptomMasterEntity.custom_name);

                    SymptomMasterEntity.saveSymptomMasterEntity(getActivity(), symptomMasterEntity, selectedDate);
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.action_delete:
                // Reuses the delete layout's handler, and for a new symptom no handler is set, so
                // callOnClick does nothing.
                layoutDelete.callOnClick();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Icon picks are ignored while the switch is off, which keeps a disabled symptom's icon
        // fixed.
        if (enableCustomSymptomSwitch.isChecked()) {
            isSymptomSelected = true;
            // Each icon carries two tags: its drawable name, kept for saving, and its resource id,
            // used for the preview.
            selectedSymptomName = String.valueOf(v.getTag(R.id.intimate_state_item));
            int identifier = (int) v.getTag(R.id.toggle_symptom_image);

            LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(getActivity(),
                    R.drawable.layer_drawable_toggle_button);
            layerDrawable.setDrawableByLayerId(R.id.toggle_selector,
                    getActivity().getDrawable(identifier));
            selectedCustomSymptom.setBackground(layerDrawable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume through the host's static toolbar: new-symptom for id
        // 0, otherwise edit-symptom.
        if (id == 0) {
            if (getActivity() instanceof SettingsActivity) {
                SettingsActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_new_symptom));
            } else if (getActivity() instanceof DataEntrySettings) {
                DataEntrySettings.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_new_symptom));
            }
        } else {
            if (getActivity() instanceof SettingsActivity) {
                SettingsActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_edit_symptom));
            } else if (getActivity() instanceof DataEntrySettings) {
                DataEntrySettings.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_edit_symptom));
            }
        }
    }
}
