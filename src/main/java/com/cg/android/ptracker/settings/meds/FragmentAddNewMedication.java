/*
 * Provides the screen for adding a new medication or editing an existing one. onCreateView reads
 * two optional arguments: a medication id, which is looked up as the entity to edit, and a
 * selected date. It then hands that entity and the current theme to AddNewMedsAdapter, which draws
 * the form rows. Saving reads the name from row 0 and the reminder switch from row 1 and validates
 * the name. It then stores the entity for the selected date, updates the reminder and pops the
 * back stack. Deleting, from the layout or the menu, always runs through deleteListener.
 */
package com.cg.android.ptracker.settings.meds;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntrySettings;
import com.cg.android.ptracker.home.bottom.dataentry.medication.MedicationEntity;
import com.cg.android.ptracker.settings.DividerItemDecoration;
import com.cg.android.ptracker.settings.SettingsActivity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.cg.android.ptracker.utils.uiutils.CgEditText;

public class FragmentAddNewMedication extends Fragment
{
    View view;
    RecyclerView rv_add_meds;
    /**
     * Stays 0 when no "clicked_medication_id" argument is given; onResume and onPrepareOptionsMenu
     * treat 0 as creating a new medication.
     */
    int medicationId;
    LinearLayout layoutDelete;

    /**
     * Null while creating; when editing it is the looked-up entity given to the adapter and used
     * by both delete paths.
     */
    MedicationEntity medicationEntity = null;
    private static final String TAG = FragmentAddNewMedication.class.getSimpleName();
    /**
     * Date in millis from the "selected_date_in_millis" argument, 0 if absent; it is passed on to
     * both save and delete.
     */
    long selectedDate=0;

    public static FragmentAddNewMedication newInstance()
    {
        return new FragmentAddNewMedication();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_add_new_medication, container, false);
        // Must run after inflation, because initializeControls looks its views up in view.
        initializeControls();
        setHasOptionsMenu(true);
        if (getArguments() != null && getArguments().containsKey("clicked_medication_id"))
        {
            CgUtils.showLog(TAG,"Clicked on :"+getArguments().getInt("clicked_medication_id"));
            medicationId = getArguments().getInt("clicked_medication_id");
            medicationEntity = MedicationEntity.getMedicationEntityByID(getActivity(), medicationId);
        }
        if (getArguments() != null && getArguments().containsKey("selected_date_in_millis"))
        {
            selectedDate = getArguments().getLong("selected_date_in_millis");
        }
        rv_add_meds.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_add_meds.setHasFixedSize(true);
        rv_add_meds.addItemDecoration( new DividerItemDecoration(getActivity(), 1));
        // Theme index from the default shared preferences, 3 when none has been stored.
        final int selectedTheme = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getInt("selected_theme", 3);
        rv_add_meds.setAdapter(new AddNewMedsAdapter(getActivity(),selectedTheme,medicationEntity));
        return view;
    }

    public void initializeControls()
    {
        rv_add_meds=(RecyclerView) view.findViewById(R.id.recyclerView_add_new_meds);
        layoutDelete = (LinearLayout) view.findViewById(R.id.layout_delete);
        // The menu delete action reuses this same listener through callOnClick, so both delete
        // routes share one path.
        layoutDelete.setOnClickListener(deleteListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The title depends on the mode and on the host; the toolbar is a static field of each
        // host class, and any other host keeps its title.
        if(medicationId!=0)
        {
            if(getActivity() instanceof SettingsActivity){
                SettingsActivity.mToolbar.setTitle(getActivity().getString(R.string.string_edit_meds));
            }
            else if(getActivity() instanceof DataEntrySettings){
                DataEntrySettings.mToolbar.setTitle(getActivity().getString(R.string.string_edit_meds));
            }

        }
        else
        {
            if(getActivity() instanceof SettingsActivity){
                SettingsActivity.mToolbar.setTitle(getActivity().getString(R.string.string_new_meds));

            }
            else if(getActivity() instanceof DataEntrySettings)
            {
                DataEntrySettings.mToolbar.setTitle(getActivity().getString(R.string.string_new_meds));

            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.medication_menu_save, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu)
    {
        // first menu item is delete, shown only when editing an existing medication
        if(medicationId != 0)
        {
            // Only ever made visible here; nothing in this method hides the item, so in new mode
            // it keeps whatever state the menu resource gives it.
            menu.getItem(0).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save_medication:
                CgUtils.showLog(TAG,"Save medication clicked");
                // Depends on the adapter placing the name field at layout position 0 and the
                // reminder switch at position 1.
                CgEditText edit_text_medication_name = (CgEditText) rv_add_meds.findViewHolderForLayoutPosition(0).itemView.findViewById(R.id.edittext_medication_name);
                Switch switch_reminder = (Switch) rv_add_meds.findViewHolderForLayoutPosition(1).itemView.findViewById(R.id.switch_medication_reminder);
                // Saves the adapter's static entity, not this fragment's field, so whatever the
                // adapter holds is what gets the new name and reminder flag.
                MedicationEntity medicationEntity = AddNewMedsAdapter.medicationEntity;
                if(validateFields(edit_text_medication_name))
                {
                    CgUtils.showLog(TAG,"Data Correct");
                    medicationEntity.medicationName = edit_text_medication_name.getText().toString().trim();
                    medicationEntity.isReminder = switch_reminder.isChecked();
                    MedicationEntity.saveMedicationEntity(medicationEntity, getActivity(),selectedDate);
                    // The last argument to setMedicationReminder is false when the reminder is on
                    // and true when it is off.
                    if (medicationEntity.isReminder)
                    {
                        ReminderUtils.setMedicationReminder(getActivity(), medicationEntity, false);
                    } else {
                        ReminderUtils.setMedicationReminder(getActivity(), medicationEntity, true);
                    }
                    // all set, pop back
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.action_delete:
                // Calls setMedicationReminder with true on the entity being edited, then triggers
                // deleteListener to remove it and leave the screen.
                ReminderUtils.setMedicationReminder(getActivity(),this.medicationEntity,true);
                layoutDelete.callOnClick();
                break;
            default:
                break;
        }
        // Both handled cases still return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Returns true only when the trimmed name is non-empty. An empty field gets the first message;
     * "   " has length 3 but trims to 0, so it gets the second message.
     */
    public boolean validateFields(CgEditText edit_text_medication_name)
    {
        boolean isValidated = false;
        CgUtils.showLog(TAG, "size: "+edit_text_medication_name.getText().length());
        if(edit_text_medication_name.getText().length()==0)
        {
            Snackbar.make(view,"Please enter medication name",Snackbar.LENGTH_SHORT).show();
        }
        else if(edit_text_medication_name.getText().toString().trim().length()==0)
        {
            Snackbar.make(view,"Please enter valid medication name",Snackbar.LENGTH_SHORT).show();
        }
        else
            isValidated =true;
        return isValidated;
    }

    /**
     * Deletes medicationEntity for selectedDate and pops back; it uses the fragment's field, which
     * onCreateView sets only when an id argument was given.
     */
    View.OnClickListener deleteListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // delete this medication
            CgUtils.showLog(TAG,"Delete medication: "+ medicationEntity.id);
            MedicationEntity.deleteMedicationEntity(getActivity(),medicationEntity,selectedDate);
            getFragmentManager().popBackStack();
        }
    };
}
