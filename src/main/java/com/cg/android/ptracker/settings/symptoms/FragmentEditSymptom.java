/*
 * Edits one stored symptom: its name and whether it is enabled, with its icon shown in a toggle
 * drawn from a layered drawable. onCreateView reads the symptom id and an optional date from the
 * arguments, loads the entity and fills the controls. A listener on the enable switch keeps the
 * name field, its color and the icon toggle in step with the switch. The toolbar save action
 * validates the name, copies the switch state and trimmed name into the entity, saves it with the
 * date and pops the back stack. initializeControls must run before setFont, because setFont reads
 * the preferences loaded there.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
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

public class FragmentEditSymptom extends Fragment {

    CgEditText symptomNameEditText;
    SymptomMasterEntity symptomMasterEntity;
    Switch enableSwitch;
    View view;
    /**
     * Stays 0 unless the arguments carry selected_date_in_millis; the value is passed unchanged to
     * saveSymptomMasterEntity.
     */
    long selectedDate = 0;
    ToggleButton symptomImageToggleButton;
    TextView txtEnableTitle;
    Typeface typeface;
    SharedPreferences sharedPreferences;

    private static final String TAG = FragmentEditSymptom.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_edit_symptom, container, false);
        setHasOptionsMenu(true);
        initializeControls();
        setFont();
        // This key is written by GeneralSymptomsAdapter.onClick; without it symptomMasterEntity
        // stays null and the controls keep their layout defaults.
        if (getArguments() != null &&
                getArguments().containsKey("clicked_symptom_id")) {
            symptomMasterEntity = SymptomMasterEntity.getSymptomMasterEntityById
                    (getActivity(), getArguments().getInt("clicked_symptom_id"));
        }
        if (getArguments() != null &&
                getArguments().containsKey("selected_date_in_millis")) {
            selectedDate = getArguments().getLong("selected_date_in_millis");
        }
        if (symptomMasterEntity != null) {
            // Switch and toggle both start from isEnabled; the switch listener is attached further
            // down, so this setChecked does not trigger it.
            enableSwitch.setChecked(symptomMasterEntity.isEnabled);
            symptomNameEditText.setText(symptomMasterEntity.custom_name);
            symptomImageToggleButton.setChecked(symptomMasterEntity.isEnabled);
            // The entity's background holds a drawable resource name; getIdentifier turns it into
            // an id, and that drawable replaces the toggle_selector layer of a fresh layer
            // drawable, so the icon sits inside the shared toggle frame.
            LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(getActivity(),
                    R.drawable.layer_drawable_toggle_button);
            layerDrawable.setDrawableByLayerId(R.id.toggle_selector,
                    getActivity().getDrawable(getActivity().getResources().
                            getIdentifier(symptomMasterEntity.background, "drawable",
                                    getActivity().getPackageName())));
            symptomImageToggleButton.setBackground(layerDrawable);
            // A disabled symptom shows its name greyed and not editable; an enabled one uses the
            // label color of the saved theme, with 3 as the default when none is saved.
            if (!symptomMasterEntity.isEnabled) {
                symptomNameEditText.setTextColor(getActivity().getResources().getColor(R.color.caldroid_gray));
                symptomNameEditText.setEnabled(false);
            } else {
                symptomNameEditText.setTextColor(ThemeUtils.getLabelFontColorByTheme(getActivity(),
                        sharedPreferences.getInt("selected_theme", 3)));
                symptomNameEditText.setEnabled(true);
            }
        }
        // Flipping the switch applies the same enabled-or-grey rule and mirrors the state onto the
        // icon toggle, so the three controls agree after each change.
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    symptomNameEditText.setEnabled(true);
                    symptomImageToggleButton.setChecked(isChecked);
                    symptomNameEditText.setTextColor(ThemeUtils.getLabelFontColorByTheme(
                            getActivity(), sharedPreferences.getInt
                            ("selected_theme", 3)));
                } else {
                    symptomNameEditText.setEnabled(false);
                    symptomImageToggleButton.setChecked(isChecked);
                    symptomNameEditText.setTextColor(getActivity().getResources().getColor(R.color.caldroid_gray));
                }
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.medication_menu_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save_medication:
                CgUtils.showLog(TAG, "clicked on save symptom");
                // Fields are written to the entity only after validation passes; on failure the
                // fragment stays open and shows a Snackbar.
                if (validateField(symptomNameEditText)) {
                    symptomMasterEntity.isEnabled = enableSwitch.isChecked();
                    // Stored trimmed, so "  Headache " is saved as "Headache".
                    symptomMasterEntity.custom_name = symptomNameEditText.getText().toString().trim();
                    SymptomMasterEntity.saveSymptomMasterEntity(getActivity(), symptomMasterEntity, selectedDate);
                    // Returns to the previous fragment once the save call has returned.
                    getFragmentManager().popBackStack();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both host activities expose mToolbar; any other host keeps its current title.
        if (getActivity() instanceof SettingsActivity) {
            SettingsActivity settingsActivity = (SettingsActivity) getActivity();
            settingsActivity.mToolbar.setTitle(R.string.string_edit_symptom);
        } else if (getActivity() instanceof DataEntrySettings) {
            DataEntrySettings dataEntrySettings = (DataEntrySettings) getActivity();
            dataEntrySettings.mToolbar.setTitle(R.string.string_edit_symptom);
        }
    }

    /**
     * Returns true when the field holds at least one non-whitespace character. An empty field
     * fails and also turns the switch on, which through the listener re-enables the field so the
     * user can type. A field of only spaces, for example length 3 that trims to 0, fails with a
     * separate message and leaves the switch alone.
     */
    boolean validateField(CgEditText cgEditText) {
        CgUtils.showLog(TAG, "size: " + cgEditText.getText().length());
        if (cgEditText.getText().length() == 0) {
            Snackbar.make(view, "Please enter symptom name", Snackbar.LENGTH_SHORT).show();
            if (!enableSwitch.isChecked()) {
                enableSwitch.setChecked(true);
            }
            return false;
        } else if (cgEditText.getText().toString().trim().length() == 0) {
            Snackbar.make(view, "Please enter valid symptom name", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    void initializeControls() {
        enableSwitch = (Switch) view.findViewById(R.id.switch_enable_symptom);
        symptomNameEditText = (CgEditText) view.findViewById(R.id.etxt_symptom_name);
        symptomImageToggleButton = (ToggleButton) view.findViewById(R.id.tb_symptom_icon);
        txtEnableTitle = (TextView) view.findViewById(R.id.txt_enable_title);
        // Loaded here so that setFont and the theme lookups in onCreateView can use it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    public void setFont() {
        // Font index 0 is used when none has been saved.
        typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
        symptomNameEditText.setTypeface(typeface);
        txtEnableTitle.setTypeface(typeface);
    }
}
