/*
 * Tests the symptom list screen and its add/edit screen against the store seeded by
 * Steps.afterInitialSetup, with singletons reset before each test. Each test either opens
 * SymptomsActivity, or opens NewSymptomsActivity directly through startNewSymptoms, which passes a
 * Symptom under SYMPTOM_MODEL_KEY. It then acts on switches, buttons and list rows and settles the
 * looper, and reads the result back through db. pageList finds the list of a pager page by
 * matching its adapter. symptomNamed and symptomNamedOrNull search every stored symptom by exact
 * name, the first failing on absence and the second returning null.
 */
package com.cg.android.ptracker.msm;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.NewSymptomsActivity;
import com.cg.android.ptracker.activities.SymptomsActivity;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.DailyEntry;
import com.cg.android.ptracker.model.Symptom;
import com.cg.android.ptracker.model.SymptomLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SymptomsTest {

    private DBDataSource db;

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
        db = Steps.afterInitialSetup();
    }

    @Test
    public void hidingAGeneralSymptomStoresItHidden() {
        // setup() takes the activity through create, start and resume, so its pager and lists
        // exist before the settle.
        SymptomsActivity symptoms = Robolectric.buildActivity(SymptomsActivity.class).setup().get();
        AppDriver.settle(Duration.ofMillis(300));
        RecyclerView general = pageList(symptoms, 0);
        general.getChildAt(0).performClick();
        // The row's click only records an intent; its symptom arrives as edit.symptom, and its
        // name is kept to look it up again after saving.
        NewSymptomsActivity edit = (NewSymptomsActivity) AppDriver.start(
                shadowOf(symptoms).getNextStartedActivity());
        String name = edit.symptom.getSymptomName();

        ((Switch) edit.findViewById(R.id.symptomsEnableSwitch)).setChecked(false);
        edit.findViewById(R.id.newSymptomDoneButton).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        assertEquals(0, symptomNamed(name).getShow().intValue());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void addingACustomSymptomFromAnEntryStoresItAndLogsIt() {
        // The saved entry's id goes in as DAILY_ENTRY_ID, so the new symptom's level is expected
        // in that entry's level list.
        DailyEntry entry = db.createNewDailyEntry();
        String entryId = db.saveModel(entry);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SymptomsActivity.class)
                .putExtra("DAILY_ENTRY_ID", entryId);
        SymptomsActivity symptoms = Robolectric.buildActivity(SymptomsActivity.class, open).setup().get();
        // The custom button switches the screen to custom symptoms, and the menu item then starts
        // NewSymptomsActivity.
        symptoms.findViewById(R.id.symptomsCustomButton).performClick();
        shadowOf(symptoms).clickMenuItem(R.id.menu_symptoms);
        NewSymptomsActivity add = (NewSymptomsActivity) AppDriver.start(
                shadowOf(symptoms).getNextStartedActivity());

        EditText name = add.findViewById(R.id.newSymptomNameEditText);
        name.setText("Hiccups");
        // Sends the keyboard's done action, as a user finishing the name would.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView icons = add.findViewById(R.id.symptomIconRecyclerView);
        // Icon position 2 is stored as "custom3.png": positions count from 0 while the icon names
        // count from 1.
        icons.getChildAt(2).performClick();
        add.findViewById(R.id.newSymptomDoneButton).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        Symptom stored = symptomNamed("Hiccups");
        assertEquals(1, stored.getCustom().intValue());
        assertEquals(1, stored.getShow().intValue());
        assertEquals("custom3.png", stored.getIconName());
        // Exactly one level is created for the new symptom, and its id must be among the entry's
        // levels.
        List<SymptomLevel> levels = db.getSymptomLevelListFromSymptom(stored.get_id());
        assertEquals(1, levels.size());
        assertTrue(db.getDailyEntryById(entryId).getDailyEntrySymptomLevel().contains(levels.get(0).get_id()));
    }

    @Test
    public void doneRefusesAnEmptyNameAndFlow() {
        Symptom fresh = db.createNewSymptom();
        // The count before the screen opens must equal the count after both refused presses, so
        // neither press stores anything.
        int before = db.getAllSymptomItems().size();
        NewSymptomsActivity add = startNewSymptoms(fresh);
        ((RecyclerView) add.findViewById(R.id.symptomIconRecyclerView)).getChildAt(0).performClick();

        // With an icon chosen but no name, Done shows string_enter_symptom_name instead of saving.
        add.findViewById(R.id.newSymptomDoneButton).performClick();
        assertEquals(add.getString(R.string.string_enter_symptom_name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) add.findViewById(R.id.newSymptomNameEditText)).setText("FLOW");
        // "FLOW" is refused with string_cannot_be_flow even though the stored original name is
        // spelled "Flow".
        add.findViewById(R.id.newSymptomDoneButton).performClick();
        assertEquals(add.getString(R.string.string_cannot_be_flow),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // After settling, the screen must still be open, which shows the refusals kept the user on
        // it.
        AppDriver.settle(Duration.ofMillis(500));
        assertFalse(add.isFinishing());
        assertEquals(before, db.getAllSymptomItems().size());
    }

    @Test
    public void theLastVisibleGeneralSymptomCannotBeHidden() {
        // Of the non-custom symptoms other than Flow, the first keeps show 1 and becomes last, and
        // every later one is saved hidden. With general A, B and C, only A stays visible and last
        // is A.
        Symptom last = null;
        for (Symptom symptom : db.getAllSymptomItems()) {
            if (symptom.getCustom().intValue() == 0 && !"Flow".equals(symptom.getOriginalName())) {
                symptom.setShow(last == null ? 1 : 0);
                last = last == null ? symptom : last;
                db.saveModel(symptom);
            }
        }
        NewSymptomsActivity edit = startNewSymptoms(last);
        Switch show = edit.findViewById(R.id.symptomsEnableSwitch);
        assertTrue(show.isChecked());

        // Unchecking the only visible general symptom must be undone: the switch stays checked and
        // a dialog shows string_edit_symptom_min_error.
        show.setChecked(false);

        assertTrue(show.isChecked());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(edit.getString(R.string.string_edit_symptom_min_error), message.getText().toString());
    }

    @Test
    public void deletingACustomSymptomRemovesItsLoggedLevels() {
        // A stored custom symptom with one level, linked both ways: the level names its symptom
        // and entry, and the entry, read back after the level is saved, lists the level's id.
        Symptom custom = db.createNewSymptom();
        custom.setSymptomName("Hiccups");
        custom.setCustom(1);
        custom.setShow(1);
        custom.setIconName("custom1.png");
        custom.setCreatedDate(new Date());
        String symptomId = db.saveModel(custom);
        DailyEntry entry = db.createNewDailyEntry();
        String entryId = db.saveModel(entry);
        SymptomLevel level = db.createNewSymptomLevel();
        level.setLevel(2);
        level.setSymptomLevelSymptom(symptomId);
        level.setSymptomLevelDailyEntry(entryId);
        String levelId = db.saveModel(level);
        entry = db.getDailyEntryById(entryId);
        entry.getDailyEntrySymptomLevel().add(levelId);
        db.saveModel(entry);

        ActivityController<SymptomsActivity> controller =
                Robolectric.buildActivity(SymptomsActivity.class).setup();
        SymptomsActivity symptoms = controller.get();
        symptoms.findViewById(R.id.symptomsCustomButton).performClick();
        AppDriver.settle(Duration.ofMillis(300));
        // Row 0 of the custom page is the only custom symptom. Its long press opens the bottom
        // sheet, whose option 0 is the delete checked below.
        pageList(symptoms, 1).getChildAt(0).performLongClick();
        Steps.chooseSheetOption(0);

        // Deleting must remove the symptom, every level of it, and the level's id from the entry.
        assertNull(symptomNamedOrNull("Hiccups"));
        assertTrue(db.getSymptomLevelListFromSymptom(symptomId).isEmpty());
        assertFalse(db.getDailyEntryById(entryId).getDailyEntrySymptomLevel().contains(levelId));
        // Finishing after the delete must report RESULT_OK to the caller.
        symptoms.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(symptoms).getResultCode());
    }

    private NewSymptomsActivity startNewSymptoms(Symptom symptom) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewSymptomsActivity.class)
                .putExtra(NewSymptomsActivity.SYMPTOM_MODEL_KEY, symptom);
        NewSymptomsActivity activity = Robolectric.buildActivity(NewSymptomsActivity.class, open).setup().get();
        // The short settle lets work posted during setup run before the caller touches the views.
        AppDriver.settle(Duration.ofMillis(200));
        return activity;
    }

    /** The list on the symptoms pager's page (0 general, 1 custom). */
    private static RecyclerView pageList(SymptomsActivity activity, int page) {
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.symptomsViewPager);
        // Moving without animation and settling lets the page's list be created. The pager's
        // children are then searched because their order need not follow page numbers; the child
        // whose adapter is the general or custom adapter is the one returned, and no match fails
        // the test.
        pager.setCurrentItem(page, false);
        AppDriver.settle(Duration.ofMillis(100));
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.symptomsRecyclerView);
            if (list.getAdapter() == (page == 0 ? activity.adapter.generalSymptomsAdapter
                    : activity.adapter.customSymptomsAdapter)) {
                return list;
            }
        }
        throw new AssertionError("no page " + page);
    }

    private Symptom symptomNamed(String name) {
        // Used where the symptom must exist; symptomNamedOrNull serves the delete test, where
        // absence is the expected result.
        Symptom symptom = symptomNamedOrNull(name);
        if (symptom == null) {
            throw new AssertionError("no symptom " + name);
        }
        return symptom;
    }

    private Symptom symptomNamedOrNull(String name) {
        for (Symptom symptom : db.getAllSymptomItems()) {
            // Matching is exact and case-sensitive on getSymptomName, and the first match wins.
            if (name.equals(symptom.getSymptomName())) {
                return symptom;
            }
        }
        return null;
    }
}
