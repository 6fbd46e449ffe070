/*
 * Robolectric tests of SettingsActivity: each opens the screen, taps one settings row to bring up
 * its fragment or bottom sheet, drives it as a user would and checks the result in default
 * SharedPreferences, the period, symptom or medication tables, a started intent, a scheduled alarm
 * or the toolbar. open and tapRow settle the looper for a second after each step so loaders
 * finish. Toolbar checks read the action views straight from the static SettingsActivity.mToolbar,
 * and several tests fix a tall screen with Config qualifiers so the rows they touch lie on screen.
 * setUp clears static state so one test's data or theme change does not reach the next.
 */
package com.cg.android.ptracker.older;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.medication.MedicationEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.home.top.slidingTab.past.AddEditPeriodActivity;
import com.cg.android.ptracker.settings.SettingsActivity;
import com.cg.android.ptracker.settings.reminder.ReminderReceiver;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.ThemeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's settings screen and each of its fragments, driven from their rows. */
@RunWith(RobolectricTestRunner.class)
public class OlderSettingsTest {

    private Application app;

    @Before
    public void setUp() {
        // Resetting singletons and the shared database helper gives each test an empty start for
        // the tables it counts.
        AppDriver.resetSingletons();
        CgUtils.releaseHelper();
        // A theme change leaves this static flag for the next settings screen to open the themes.
        ThemeUtils.shouldClickOnThemes = false;
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void settingsLeftAtOnceCloseCleanly() {
        org.robolectric.android.controller.ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class).setup();

        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Settling after destroy runs any work the screen still had queued, so work that throws on
        // a destroyed screen fails the test.
        AppDriver.settle(Duration.ofSeconds(1));

        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void fontRowStoresTheTappedFont() {
        SettingsActivity settings = open();
        tapRow(settings, R.id.layout_font);

        // Font position 2 is expected to be stored as the int 2 under FontUtils.SELECTED_FONT.
        OlderScreens.itemAt(settings, R.id.rv_font, 2).performClick();

        assertEquals(2, prefs().getInt(FontUtils.SELECTED_FONT, -1));
    }

    @Test
    public void themeRowStoresTheTappedThemeAndGoesBack() {
        SettingsActivity settings = open();
        tapRow(settings, R.id.layout_theme);

        OlderScreens.itemAt(settings, R.id.rv_themes, 1).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        // Theme position 1 is stored as 1.
        assertEquals(1, prefs().getInt("selected_theme", -1));
        // The theme changed, so the settings screen finishes with 99 for the caller to restyle.
        assertTrue(settings.isFinishing());
        assertEquals(99, shadowOf(settings).getResultCode());
    }

    @Test
    public void defaultCycleIsStoredWhenItsFieldLosesFocus() {
        SettingsActivity settings = open();
        tapRow(settings, R.id.layout_cycle_and_duration);
        // Position 1 holds the row with both the cycle and the duration fields.
        View row = OlderScreens.itemAt(settings, R.id.recyclerView_cycle_duration, 1);
        EditText cycle = row.findViewById(R.id.etxt_default_cycle_value);
        EditText duration = row.findViewById(R.id.etxt_default_duration_value);

        cycle.requestFocus();
        cycle.setText("32");
        // Moving focus to the duration field is what stores the cycle, so the preference is read
        // right after.
        duration.requestFocus();
        assertEquals(32, prefs().getInt("default_cycle", -1));

        // A cycle under 3 days is refused: the field goes back to the stored value.
        cycle.requestFocus();
        cycle.setText("2");
        duration.requestFocus();
        assertEquals(32, prefs().getInt("default_cycle", -1));
        assertEquals("32", cycle.getText().toString());
    }

    @Test
    public void imPregnantSwitchSavesAPregnancyFromToday() {
        // A period that ended 36 days ago leaves no period running, so the pregnancy switch is
        // allowed.
        savePeriod(40, 36);
        SettingsActivity settings = open();
        tapRow(settings, R.id.layout_fertility_and_pregnancy);

        // The switch sits in row 1 of the pregnancy list.
        Switch pregnant = OlderScreens.itemAt(settings, R.id.pregnancy_recyclerview, 1).findViewById(R.id.item_switch);
        // A touch, not performClick, so the switch goes through its touch handling as for a
        // finger.
        OlderScreens.touch(pregnant);

        List<PeriodEntity> pregnancies = PeriodEntity.getPregnancyEntityList(app);
        assertEquals(1, pregnancies.size());
        // One pregnancy entity flagged isPregnant, and the is_pregnant preference on.
        assertTrue(pregnancies.get(0).isPregnant);
        assertTrue(prefs().getBoolean("is_pregnant", false));
    }

    @Test
    public void imPregnantIsRefusedWhileAPeriodRuns() {
        // An end of -1 makes savePeriod store endDate 0: a period started 2 days ago and still
        // running.
        savePeriod(2, -1);
        SettingsActivity settings = open();
        tapRow(settings, R.id.layout_fertility_and_pregnancy);

        Switch pregnant = OlderScreens.itemAt(settings, R.id.pregnancy_recyclerview, 1).findViewById(R.id.item_switch);
        OlderScreens.touch(pregnant);

        // The switch goes back off and neither a pregnancy nor the preference is stored.
        assertFalse(pregnant.isChecked());
        assertTrue(PeriodEntity.getPregnancyEntityList(app).isEmpty());
        assertFalse(prefs().getBoolean("is_pregnant", false));
    }

    /**
     * The 2400dp tall screen keeps the pregnancy rows on screen, which the touches need.
     */
    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    public void pregnancyDatesOpenThePregnancyEditorByTouch() {
        savePeriod(40, 36);
        PeriodEntity pregnancy = new PeriodEntity();
        // A pregnancy from 30 days ago with a due date 250 days ahead, stored together with the
        // is_pregnant preference, gives the list a row of dates.
        pregnancy.startDate = AppDriver.daysAgo(30).getTime();
        pregnancy.endDate = AppDriver.daysAgo(-250).getTime();
        pregnancy.isPregnant = true;
        PeriodEntity.savePeriodEntity(app, pregnancy);
        prefs().edit().putBoolean("is_pregnant", true).commit();
        // The splash screen sets up the date formats the rows show.
        com.cg.android.ptracker.utils.PeriodUtils.InitializeDateFormats();
        SettingsActivity settings = open();
        tapRow(settings, R.id.layout_fertility_and_pregnancy);
        // Row 2 of the pregnancy list holds the start and due dates.
        View dates = OlderScreens.itemAt(settings, R.id.pregnancy_recyclerview, 2);

        OlderScreens.touch(dates.findViewById(R.id.txt_start_date));
        Intent editor = shadowOf(settings).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals(AddEditPeriodActivity.class.getName(), editor.getComponent().getClassName());
        // clicked_on tells the editor which date was touched: 0 for the start date, 1 for the due
        // date.
        assertEquals(0, editor.getIntExtra("clicked_on", -1));
        OlderScreens.touch(dates.findViewById(R.id.txt_due_date));
        editor = shadowOf(settings).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals(1, editor.getIntExtra("clicked_on", -1));
    }

    /**
     * The tall screen keeps the row's labels on screen so touches reach them.
     */
    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    public void cycleAndPeriodLengthRowsOpenTheirFieldByTouch() {
        SettingsActivity settings = open();
        tapRow(settings, R.id.layout_cycle_and_duration);
        View row = OlderScreens.itemAt(settings, R.id.recyclerView_cycle_duration, 1);

        // Touching each label must move focus into its own field; touching them in turn checks
        // focus moves each time.
        OlderScreens.touch(row.findViewById(R.id.txt_default_duration_label));
        assertTrue(row.findViewById(R.id.etxt_default_duration_value).hasFocus());
        OlderScreens.touch(row.findViewById(R.id.txt_default_cycle_label));
        assertTrue(row.findViewById(R.id.etxt_default_cycle_value).hasFocus());
    }

    @Test
    public void generalSymptomEditorRenamesAndDisablesTheSymptom() {
        // The symptom master table is filled before the screen opens so the general list has rows.
        CgUtils.getHelper(app).populateSymptomMaster(app);
        SettingsActivity settings = open();
        tapRow(settings, R.id.layout_symptoms);
        // The list loads in the background, so the test waits until it has child views.
        OlderScreens.waitUntil(() -> settings.findViewById(R.id.rv_general_symptoms) != null
                && ((RecyclerView) settings.findViewById(R.id.rv_general_symptoms)).getChildCount() > 0);

        OlderScreens.itemAt(settings, R.id.rv_general_symptoms, 0).performClick();
        AppDriver.settle(Duration.ofSeconds(1));
        EditText name = settings.findViewById(R.id.etxt_symptom_name);
        name.setText("Sore back");
        // One touch on the enable switch is expected to leave the symptom disabled.
        OlderScreens.touch(settings.findViewById(R.id.switch_enable_symptom));
        shadowOf(settings).clickMenuItem(R.id.action_save_medication);
        AppDriver.settle(Duration.ofSeconds(1));

        SymptomMasterEntity renamed = null;
        // The edited symptom is found by its new name among the non-custom symptoms, without
        // relying on list order.
        for (SymptomMasterEntity symptom : SymptomMasterEntity.getAllSymptomsMasterEntitiesByType(app, false)) {
            if ("Sore back".equals(symptom.custom_name)) {
                renamed = symptom;
            }
        }
        assertNotNull(renamed);
        assertFalse(renamed.isEnabled);
    }

    @Test
    public void customSymptomIsAddedWithTheChosenIcon() {
        CgUtils.getHelper(app).populateSymptomMaster(app);
        SettingsActivity settings = open();
        tapRow(settings, R.id.layout_symptoms);
        ((ViewPager) settings.findViewById(R.id.pager_symptoms)).setCurrentItem(1);
        AppDriver.settle(Duration.ofSeconds(1));

        shadowOf(settings).clickMenuItem(R.id.action_add_new_medication);
        AppDriver.settle(Duration.ofSeconds(1));
        // A new symptom has no enable row; only editing shows it.
        assertFalse(settings.findViewById(R.id.switch_enable_custom_symptom).isShown());
        ((EditText) settings.findViewById(R.id.etxt_custom_symptom_name)).setText("Hiccups");
        // The image at adapter position 4 is tapped; the saved background is expected to equal
        // getCustomSymptomsBackground(5).
        OlderScreens.touch(OlderScreens.itemAt(settings, R.id.recyclerview_custom_symptoms_images, 4));
        shadowOf(settings).clickMenuItem(R.id.action_save_medication);
        AppDriver.settle(Duration.ofSeconds(1));

        List<SymptomMasterEntity> custom = SymptomMasterEntity.getAllSymptomsMasterEntitiesByType(app, true);
        assertEquals(1, custom.size());
        assertEquals("Hiccups", custom.get(0).custom_name);
        assertEquals(com.cg.android.ptracker.home.bottom.dataentry.ItemUtils.getCustomSymptomsBackground(5),
                custom.get(0).background);
    }

    @Test
    public void medicationWithReminderIsSavedAndItsAlarmSet() {
        SettingsActivity settings = open();
        tapRow(settings, R.id.layout_meds);
        // Opens an empty medication editor whose rows are the name (0), the reminder switch (1)
        // and the reminder time (2).
        shadowOf(settings).clickMenuItem(R.id.action_add_new_medication);
        AppDriver.settle(Duration.ofSeconds(1));

        ((EditText) OlderScreens.itemAt(settings, R.id.recyclerView_add_new_meds, 0)
                .findViewById(R.id.edittext_medication_name)).setText("Iron");
        OlderScreens.touch(OlderScreens.itemAt(settings, R.id.recyclerView_add_new_meds, 1)
                .findViewById(R.id.switch_medication_reminder));
        OlderScreens.touch(OlderScreens.itemAt(settings, R.id.recyclerView_add_new_meds, 2)
                .findViewById(R.id.txt_meds_reminder_time_value));
        // Touching the time value opens a TimePickerDialog, taken as the latest dialog.
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        // 21:30 is set on the picker and confirmed with its positive button, so the alarm should
        // fall at that hour and minute.
        picker.updateTime(21, 30);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(settings).clickMenuItem(R.id.action_save_medication);
        AppDriver.settle(Duration.ofSeconds(1));

        MedicationEntity saved = null;
        // Medications are read straight from the DAO and matched by name.
        for (MedicationEntity medication : CgUtils.getHelper(app).getMedicationEntityDao().queryForAll()) {
            if ("Iron".equals(medication.medicationName)) {
                saved = medication;
            }
        }
        assertNotNull(saved);
        assertTrue(saved.isReminder);
        // peekNextScheduledAlarm returns the earliest scheduled alarm, expected here to be the
        // medication's.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(android.app.AlarmManager.class)).peekNextScheduledAlarm();
        assertNotNull(alarm);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), fired.getComponent().getClassName());
        // The medication alarm carries is_medication_reminder and the medication's id in
        // reminder_entity_id.
        assertTrue(fired.getBooleanExtra("is_medication_reminder", false));
        assertEquals(saved.id, fired.getIntExtra("reminder_entity_id", 0));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void addingIronThenZincTenTimesListsEveryMedication() {
        SettingsActivity settings = open();
        // Touched rather than clicked, so the meds row reacts to a finger as on a device.
        OlderScreens.touch(settings.findViewById(R.id.layout_meds));

        // Each round adds two medications, so after round r the list has 2r rows and Zinc sits at
        // position 2r − 1; round 10 checks position 19 of 20.
        for (int round = 1; round <= 10; round++) {
            addMedication(settings, "Iron");
            addMedication(settings, "Zinc");
            TextView last = OlderScreens.itemAt(settings, R.id.meds_recyclerview, 2 * round - 1)
                    .findViewById(R.id.txt_intimate_state_name);
            assertEquals("Zinc", last.getText().toString());
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void medicationEditorShowsSaveWhileAddingAndSaveAndDeleteWhileEditing() {
        SettingsActivity settings = open();
        OlderScreens.touch(settings.findViewById(R.id.layout_meds));
        // The medication list shows only Add.
        assertEquals(List.of("Add"), toolbarWords(settings));

        OlderScreens.touch(toolbarButton(settings, "Add"));
        assertEquals(List.of("Save"), toolbarWords(settings));
        ((EditText) OlderScreens.itemAt(settings, R.id.recyclerView_add_new_meds, 0)
                .findViewById(R.id.edittext_medication_name)).setText("Iron");
        OlderScreens.touch(toolbarButton(settings, "Save"));
        OlderScreens.touch(OlderScreens.itemAt(settings, R.id.meds_recyclerview, 0));

        // Editing a saved medication shows Delete and Save.
        assertEquals(List.of("Delete", "Save"), toolbarWords(settings));
    }

    @Test
    public void unitsSheetStoresCelsius() {
        SettingsActivity settings = open();
        tapRow(settings, R.id.layout_units);

        // The units row opens a dialog sheet, which is the latest dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView units = sheet.findViewById(R.id.recyclerView);
        // The sheet's list needs a settle to lay out before its first row can be found.
        AppDriver.settle(Duration.ofMillis(500));
        // The right-hand toggle of row 0 is expected to store 1 under selected_temperature_unit.
        units.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.toggle_btn_right).performClick();

        assertEquals(1, prefs().getInt("selected_temperature_unit", -1));
    }

    @Test
    public void moodsSheetStoresTheTappedMoodSet() {
        SettingsActivity settings = open();
        tapRow(settings, R.id.layout_moods);

        RecyclerView sets = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // Mood set 2 is tapped; afterwards the settings row's subtitle must name it.
        sets.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        assertEquals(2, prefs().getInt("selected_moodset", -1));
        TextView subtitle = settings.findViewById(R.id.layout_moods).findViewById(R.id.widget_text_subtitle);
        assertEquals(settings.getString(R.string.string_sweet_cream), subtitle.getText().toString());
    }

    @Test
    public void pickedMusicIsStoredToPlayOnStart() {
        // Storage and audio permissions are granted so picking music goes straight to the chooser.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_MEDIA_AUDIO);
        SettingsActivity settings = open();
        settings.findViewById(R.id.layout_select_music).findViewById(R.id.widget_text_title).performClick();

        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser returns a file URI, as a picked track would.
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/Music/rain.mp3")));
        AppDriver.settle(Duration.ofMillis(500));

        // The stored path is the URI's path, the title its last segment, and auto-play is turned
        // on.
        assertEquals("/sdcard/Music/rain.mp3", prefs().getString("music_path", null));
        assertEquals("rain.mp3", prefs().getString("music_title", null));
        assertTrue(prefs().getBoolean("should_auto_play", false));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void musicToggleReadsItsWordWhole() {
        prefs().edit().putString("music_path", "/sdcard/Music/rain.mp3").commit();
        SettingsActivity settings = open();

        // With a stored music path the toggle shows its Play word.
        ToggleButton play = settings.findViewById(R.id.layout_select_music).findViewById(R.id.widget_toggle_button);
        Layout word = play.getLayout();
        assertEquals("Play", play.getText().toString());
        assertEquals(1, word.getLineCount());
        assertEquals(0, word.getEllipsisCount(0));
        // The line fits inside the button's width minus its left and right padding, so the word is
        // neither wrapped nor cut.
        assertTrue(word.getLineWidth(0) <= play.getWidth() - play.getTotalPaddingLeft() - play.getTotalPaddingRight());
    }

    // --- helpers ---

    private SettingsActivity open() {
        // Builds and sets up the settings screen, then settles a second for its loaders.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppDriver.settle(Duration.ofSeconds(1));
        return settings;
    }

    private static void tapRow(SettingsActivity settings, int rowId) {
        // Clicks a settings row and settles so its fragment or sheet is in place.
        settings.findViewById(rowId).performClick();
        AppDriver.settle(Duration.ofSeconds(1));
    }

    /** Touches Add in the medications' toolbar, types the name and touches Save. */
    private static void addMedication(SettingsActivity settings, String name) {
        // Touches, not clicks, reach the toolbar buttons as a finger would.
        OlderScreens.touch(toolbarButton(settings, "Add"));
        ((EditText) OlderScreens.itemAt(settings, R.id.recyclerView_add_new_meds, 0)
                .findViewById(R.id.edittext_medication_name)).setText(name);
        OlderScreens.touch(toolbarButton(settings, "Save"));
    }

    /** The words of the actions shown in the toolbar, left to right (the overflow holds none). */
    private static List<String> toolbarWords(SettingsActivity settings) {
        List<String> words = new java.util.ArrayList<>();
        for (TextView action : toolbarActions(settings)) {
            words.add(action.getText().toString());
        }
        return words;
    }

    private static TextView toolbarButton(SettingsActivity settings, String word) {
        for (TextView action : toolbarActions(settings)) {
            // contentEquals compares the word with the action's CharSequence text without
            // converting it.
            if (word.contentEquals(action.getText())) {
                return action;
            }
        }
        // The failure lists the words on show, telling which toolbar was there.
        throw new AssertionError("no " + word + " in the toolbar: " + toolbarWords(settings));
    }

    private static List<TextView> toolbarActions(SettingsActivity settings) {
        List<TextView> actions = new java.util.ArrayList<>();
        // Only shown TextView children of the toolbar's ActionMenuView count as actions.
        for (int i = 0; i < SettingsActivity.mToolbar.getChildCount(); i++) {
            View child = SettingsActivity.mToolbar.getChildAt(i);
            if (child instanceof android.support.v7.widget.ActionMenuView) {
                ViewGroup menu = (ViewGroup) child;
                for (int j = 0; j < menu.getChildCount(); j++) {
                    if (menu.getChildAt(j) instanceof TextView && menu.getChildAt(j).isShown()) {
                        actions.add((TextView) menu.getChildAt(j));
                    }
                }
            }
        }
        return actions;
    }

    private SharedPreferences prefs() {
        // Default preferences, where every settings test reads what was stored.
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Saves a period from startDaysAgo to endDaysAgo (a negative end: still running), as the older
     * period log does.
     */
    private void savePeriod(int startDaysAgo, int endDaysAgo) {
        PeriodEntity period = new PeriodEntity();
        period.startDate = AppDriver.daysAgo(startDaysAgo).getTime();
        period.endDate = endDaysAgo < 0 ? 0 : AppDriver.daysAgo(endDaysAgo).getTime();
        PeriodEntity.savePeriodEntity(app, period);
        // A short settle lets the save's background work finish before the screen opens.
        AppDriver.settle(Duration.ofMillis(300));
    }
}
