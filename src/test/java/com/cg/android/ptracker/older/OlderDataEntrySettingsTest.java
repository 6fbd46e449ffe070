/*
 * Checks the round trip from a data entry row into DataEntrySettings and back to the home screen.
 * Each test taps a row and catches the settings intent that the home screen starts for a result.
 * It builds DataEntrySettings from that intent, edits through its menu and views, presses back and
 * delivers the result to the home activity by hand. Afterwards the database, the rebuilt rows and
 * the bottom panel's drag are checked. The shared helper addFromTheEmptyMedicationRow handles the
 * medication trip for three of the tests.
 */
package com.cg.android.ptracker.older;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntrySettings;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.medication.DataEntryMedicationEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomsItemViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.MedicationViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.SymptomsViewHolder;
import com.cg.android.ptracker.utils.CgUtils;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Editing symptoms and medications from a data entry row (DataEntrySettings) and coming back. */
@RunWith(RobolectricTestRunner.class)
public class OlderDataEntrySettingsTest {

    @Before
    public void setUp() {
        OlderDataEntryHome.reset();
    }

    @Test
    public void symptomTurnedOffFromTheRowLeavesItsList() {
        HomeActivity home = OlderDataEntryHome.open(false);
        SymptomsViewHolder row = (SymptomsViewHolder) OlderDataEntryHome.row(home, ItemUtils.DataEntryItemTypes.SYMPTOMS.ordinal());
        row.symptomsContainer.performClick();
        OlderDataEntryHome.settle();
        // The entity behind row entry 1 is kept so its id and custom_name can be matched in the
        // settings list and checked afterwards.
        SymptomMasterEntity acne = symptom(row, 1);
        // the row's pen opens the symptom settings; a general symptom is turned off and saved
        row.symptomsEdit.performClick();

        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        // The recorded intent is used to build DataEntrySettings, because Robolectric does not
        // launch the activity it records.
        DataEntrySettings settings = Robolectric.buildActivity(DataEntrySettings.class, edit.intent).setup().get();
        OlderDataEntryHome.settle();
        RecyclerView general = settings.findViewById(R.id.rv_general_symptoms);
        // The general symptoms list is searched for the item tagged with the same id, and only the
        // first match is clicked.
        for (int i = 0; i < general.getAdapter().getItemCount(); i++) {
            View item = OlderDataEntryHome.item(general, i).itemView;
            if ((int) item.getTag(R.id.toggle_symptom_image) == acne.id) {
                item.performClick();
                break;
            }
        }
        OlderDataEntryHome.settle();
        // The enable switch is flipped for the selected symptom and then the save menu item is
        // clicked; the check below expects the symptom turned off.
        settings.findViewById(R.id.switch_enable_symptom).performClick();
        shadowOf(settings).clickMenuItem(R.id.action_save_medication);
        OlderDataEntryHome.settle();
        settings.onBackPressed();
        // The two activities are built separately, so the home screen gets its activity result
        // only through this receiveResult call.
        shadowOf(home).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        OlderDataEntryHome.settle();

        // The enabled flag is read straight from the database through the helper's DAO, apart from
        // the UI.
        assertFalse(CgUtils.getHelper(settings).getSymptomMasterEntityDao().queryForId(acne.id).isEnabled);
        // The row is looked up again after coming back instead of reusing the holder kept earlier.
        row = (SymptomsViewHolder) OlderDataEntryHome.row(home, ItemUtils.DataEntryItemTypes.SYMPTOMS.ordinal());
        List<String> shown = new ArrayList<>();
        // Every adapter item is walked, not only the ones on screen, so a symptom left below the
        // fold would still be found.
        for (int i = 0; i < row.symptomsRecyclerView.getAdapter().getItemCount(); i++) {
            shown.add(symptom(row, i).custom_name);
        }
        // The message lists the names shown, for a failed run.
        assertFalse(shown.toString(), shown.contains(acne.custom_name));
    }

    @Test
    public void medicationAddedFromTheEmptyRowIsListedThere() {
        HomeActivity home = OlderDataEntryHome.open(false);
        addFromTheEmptyMedicationRow(home, "Iron");

        // With an empty table before the add, the first DAO row is the one just saved.
        assertEquals("Iron", CgUtils.getHelper(RuntimeEnvironment.getApplication()).getMedicationEntityDao().queryForAll().get(0).medicationName);
        MedicationViewHolder row = (MedicationViewHolder) OlderDataEntryHome.row(home, ItemUtils.DataEntryItemTypes.MEDICATION.ordinal());
        TextView listed = OlderDataEntryHome.item(row.medicationRecyclerView, 0).itemView.findViewById(R.id.widget_text_title);
        assertEquals("Iron", listed.getText().toString());
    }

    @Test
    public void medicationsAddedFromTheEmptyRowComeBackTickedInTheClosedRow() {
        HomeActivity home = OlderDataEntryHome.open(false);
        addFromTheEmptyMedicationRow(home, "Folic acid", "Vitamin D");

        // added from the day's row, both are ticked for the day; the page comes back with the row
        // closed, as a fresh one, and opening it and tapping Done keeps both ticks
        MedicationViewHolder row = (MedicationViewHolder) OlderDataEntryHome.row(home, ItemUtils.DataEntryItemTypes.MEDICATION.ordinal());
        // GONE on the expanded layout is how the row shows it is closed.
        assertEquals(View.GONE, row.medicationLayoutExpanded.getVisibility());
        row.medicationContainer.performClick();
        OlderDataEntryHome.settle();
        row.medicationDone.performClick();
        OlderDataEntryHome.settle();
        List<String> ticked = new ArrayList<>();
        for (DataEntryMedicationEntity medication : OlderDataEntryHome.stored().dataEntryMedicationEntities) {
            ticked.add(medication.medicationEntity.medicationName);
        }
        // Both names are expected in the order they were added.
        assertEquals(List.of("Folic acid", "Vitamin D"), ticked);
    }

    @Test
    public void bottomPanelDragsAfterComingBackFromTheEmptyMedicationRow() {
        HomeActivity home = OlderDataEntryHome.open(false);
        addFromTheEmptyMedicationRow(home, "Iron");

        // a drag down on the open panel closes it
        SlidingUpPanelLayout panel = home.mBottomSlidingPanel;
        // The touch starts at the horizontal centre, 100 px below the top of the panel's second
        // child.
        float x = panel.getWidth() / 2f;
        float y = panel.getChildAt(1).getTop() + 100;
        long now = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves go 80 px further down each, 20 ms apart, reaching y + 800 at 200 ms. The up
        // event follows at 220 ms at the same spot, so the whole gesture is 800 px down in 220 ms.
        for (int step = 1; step <= 10; step++) {
            panel.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, y + step * 80, 0));
        }
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x, y + 800, 0));
        // Robolectric draws no frames: the panel's settling scroll runs frame by frame here
        for (int frame = 0; frame < 100 && panel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            panel.computeScroll();
        }
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
    }

    /** Taps the medication row with no medication yet, adds the medications in its settings and comes back. */
    private static void addFromTheEmptyMedicationRow(HomeActivity home, String... names) {
        MedicationViewHolder row = (MedicationViewHolder) OlderDataEntryHome.row(home, ItemUtils.DataEntryItemTypes.MEDICATION.ordinal());
        // no medication yet: the row opens the medication settings
        row.medicationContainer.performClick();

        ShadowActivity.IntentForResult add = shadowOf(home).getNextStartedActivityForResult();
        DataEntrySettings settings = Robolectric.buildActivity(DataEntrySettings.class, add.intent).setup().get();
        OlderDataEntryHome.settle();
        for (String medication : names) {
            // The add menu item is clicked again for each name, and settle() runs before the field
            // list is read.
            shadowOf(settings).clickMenuItem(R.id.action_add_new_medication);
            OlderDataEntryHome.settle();
            RecyclerView fields = settings.findViewById(R.id.recyclerView_add_new_meds);
            OlderDataEntryHome.item(fields, 1);
            // The name field is taken from item 0 of the add list.
            EditText name = OlderDataEntryHome.item(fields, 0).itemView.findViewById(R.id.edittext_medication_name);
            name.setText(medication);
            shadowOf(settings).clickMenuItem(R.id.action_save_medication);
            OlderDataEntryHome.settle();
        }
        // Back press and a cancelled result bring the home screen back, as for the symptoms edit
        // above.
        settings.onBackPressed();
        shadowOf(home).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
        OlderDataEntryHome.settle();
    }

    /**
     * The row entry's SymptomMasterEntity is kept as a tag on its button under
     * R.id.symptoms_button_done.
     */
    private static SymptomMasterEntity symptom(SymptomsViewHolder row, int position) {
        SymptomsItemViewHolder item = (SymptomsItemViewHolder) OlderDataEntryHome.item(row.symptomsRecyclerView, position);
        return (SymptomMasterEntity) item.symptomsButton.getTag(R.id.symptoms_button_done);
    }
}
