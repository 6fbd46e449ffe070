/*
 * Robolectric tests of the main screen, each opening it through MainScreen and checking the
 * database or the views after a user action. They cover browsing days, spotting and intimacy,
 * temperature and weight, ovulation fields, moods, symptom levels and how flow moves a period's
 * end, medication, notes, a camera photo, typed weather, module reordering by drag, orientation
 * and menu navigation, layout overlap, and finger gestures. Local helpers build raw touch
 * sequences and DragEvents, step the module list's smooth scroll frame by frame, and drag lists
 * until a row is fully visible. MainScreen.controller holds the activity's lifecycle and is paused
 * and resumed around results from other screens.
 */
package com.cg.android.ptracker.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.view.DragEvent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.CustomRecyclerView;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.CalendarActivity;
import com.cg.android.ptracker.activities.MainActivity;
import com.cg.android.ptracker.activities.MedicationActivity;
import com.cg.android.ptracker.activities.NewSymptomsActivity;
import com.cg.android.ptracker.activities.ViewPhotoActivity;
import com.cg.android.ptracker.activities.GraphActivity;
import com.cg.android.ptracker.activities.QuickSettingsActivity;
import com.cg.android.ptracker.activities.SettingsActivity;
import com.cg.android.ptracker.model.DailyEntryWeather;
import com.cg.android.ptracker.model.ModuleOrdering;
import com.cg.android.ptracker.standin.WeatherStandInServer;
import com.cg.android.ptracker.model.DailyEntryPhoto;
import com.cg.android.ptracker.adapters.MainRecyclerAdapter;
import com.cg.android.ptracker.model.DailyEntry;
import com.cg.android.ptracker.model.Medication;
import com.cg.android.ptracker.model.Period;
import com.cg.android.ptracker.model.Symptom;
import com.cg.android.ptracker.model2.SuperSymptomModel;
import com.cg.android.ptracker.model2.DailyMood;
import com.cg.android.ptracker.model2.MainDayModel;
import com.cg.android.ptracker.older.OlderScreens;
import com.cg.android.ptracker.utils.SLUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Alias for the Kotlin companion, so its utilities read as SL.midnight(...) and so on.
     */
    private static final SLUtils.Companion SL = SLUtils.Companion;

    @Before
    public void setUp() {
        // Runs before every test so each one starts from reset app singletons.
        AppDriver.resetSingletons();
    }

    private static void settle() {
        // Waits up to 20 seconds for the app's background work, so later reads see its writes.
        AppDriver.awaitBackground(Duration.ofSeconds(20));
    }

    private static Date today() {
        // Today at midnight in the default zone; the tests compare days through it and
        // SL.areSameDay.
        return SL.midnight(new Date());
    }

    private static void swipe(CustomRecyclerView recycler, float fromX, float toX) {
        // Sends a DOWN at fromX, four MOVEs each a quarter of the way at 10 ms steps, and an UP at
        // toX 60 ms after the start, all at y 500 pixels. For 100 → 600 the moves land at 225,
        // 350, 475 and 600. Moving right brings earlier days into view.
        long t = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        for (int i = 1; i <= 4; i++) {
            float x = fromX + (toX - fromX) * i / 4;
            recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 500, 0));
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 500, 0));
    }

    @Test
    public void browseDaysLoadsEdgesJumpsToTodayAndPicksADayFromTheCalendar() {
        MainActivity main = MainScreen.open(3, 0);
        MainDayModel shown = main.getMainRecyclerItem();
        assertNotNull(shown);
        // Right after opening, the page shown is today.
        assertTrue(SL.areSameDay(shown.getDate(), new Date()));

        // swiping towards earlier days near the left edge loads more days before the first one
        int sizeBefore = main.mainRecyclerAdapter.getMainDayModelList().size();
        Date firstBefore = main.mainRecyclerAdapter.getMainDayModelList().get(0).getDate();
        CustomRecyclerView recycler = main.findViewById(R.id.mainRecyclerView);
        // Moves to the second day so the rightward swipe reaches the list's left edge, which is
        // what makes the adapter load earlier days.
        main.setPosition(1);
        settle();
        swipe(recycler, 100, 600);
        settle();
        List<MainDayModel> after = main.mainRecyclerAdapter.getMainDayModelList();
        assertTrue(after.size() > sizeBefore);
        // More days exist and the first one now lies before the old first day, so the new days
        // were added in front.
        assertTrue(after.get(0).getDate().before(firstBefore));

        // the today button brings today back
        MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();
        page.getMainTodayJumpCardView().performClick();
        settle();
        assertTrue(SL.areSameDay(main.getMainRecyclerItem().getDate(), new Date()));

        // the date card opens the calendar; the day it returns is shown
        main.findCurrentViewHolder().getMainDateCardView().performClick();
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.IntentForResult calendar = shadow.getNextStartedActivityForResult();
        assertEquals(CalendarActivity.class.getName(), calendar.intent.getComponent().getClassName());
        Date chosen = SL.addDaysToDate(today(), -10);
        // The result is delivered between pause and resume, as when the user comes back from
        // another screen. The "DATE" extra carries the chosen Date. The wait allows the jump to
        // finish after resume.
        MainScreen.controller.pause();
        shadow.receiveResult(calendar.intent, Activity.RESULT_OK, new Intent().putExtra("DATE", chosen));
        MainScreen.controller.resume();
        MainScreen.waitFor(() -> main.getMainRecyclerItem() != null && SL.areSameDay(main.getMainRecyclerItem().getDate(), chosen));
        assertTrue(SL.areSameDay(main.getMainRecyclerItem().getDate(), chosen));
    }

    @Test
    public void spottingTogglesAndIntimateIsChosenFromTheSheet() {
        // Spotting is a toggle: 1 after the first tap and 0 after the second. Sheet option 1
        // stores Unprotected's ordinal as the intimacy value, and it leaves spotting as it was.
        MainActivity main = MainScreen.open(3, 0);
        MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();

        page.getSpottingIcon().performClick();
        settle();
        assertEquals(1, MainScreen.todayEntry().getSpotting().intValue());

        page.getIntimateIcon().performClick();
        MainScreen.pickSheetOption(1);
        assertEquals(AppConstants.Intimate.Unprotected.ordinal(), MainScreen.todayEntry().getIntimate().intValue());
        assertEquals(1, MainScreen.todayEntry().getSpotting().intValue());

        page.getSpottingIcon().performClick();
        settle();
        assertEquals(0, MainScreen.todayEntry().getSpotting().intValue());
    }

    @Test
    public void temperatureAndWeightAreStoredInCelsiusAndPounds() {
        // The values are typed in Fahrenheit and pounds. 98.6 °F is stored as (98.6 − 32) × 5/9 =
        // 37.0 °C, within 0.05. The weight of 150 is stored unchanged.
        MainActivity main = MainScreen.open(3, 0);
        MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();

        MainScreen.typeAndDone(page.getTemperatureEditText(), "98.6");
        MainScreen.typeAndDone(page.getWeightEditText(), "150");

        DailyEntry entry = MainScreen.todayEntry();
        assertEquals(37.0f, entry.getTemperature().floatValue(), 0.05f);
        assertEquals(150f, entry.getWeight().floatValue(), 0.01f);
    }

    @Test
    public void basalTemperatureAndCervicalFluidWhenOvulationShows() {
        // The body temperature goes into the same temperature field: 97.7 °F → (97.7 − 32) × 5/9 =
        // 36.5 °C. A later cervical button replaces the stored fluid type rather than adding to
        // it.
        MainActivity main = MainScreen.open(3, 1);
        MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();

        MainScreen.typeAndDone(page.getBodyTempEditText(), "97.7");
        page.getCervicalEggButton().performClick();
        settle();

        DailyEntry entry = MainScreen.todayEntry();
        assertEquals(36.5f, entry.getTemperature().floatValue(), 0.05f);
        assertEquals(AppConstants.CervicalTypes.eggWhite.ordinal(), entry.getCervicalFluid().intValue());

        page.getCervicalStickyButton().performClick();
        settle();
        assertEquals(AppConstants.CervicalTypes.sticky.ordinal(), MainScreen.todayEntry().getCervicalFluid().intValue());
    }

    private static List<String> moodNames(DailyEntry entry) {
        // Resolves each stored mood id to its name, keeping the entry's order.
        List<String> names = new ArrayList<>();
        for (String id : entry.getDailyEntryMoods()) {
            names.add(MainScreen.db().getMoodByID(id).getMoodName());
        }
        return names;
    }

    @Test
    public void moodsAreToggledInTheExpandedModule() {
        // Finds the list positions of Happy and Calm (left at -1 if absent), taps both, then taps
        // Happy again. A second tap removes the mood, leaving only Calm.
        MainActivity main = MainScreen.open(3, 0);
        MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();

        page.getMoodsIncludeView().performClick();
        settle();
        List<DailyMood> moods = page.getMoodsVertRecyclerAdapter().getMoodsVerticalList();
        int happy = -1;
        int calm = -1;
        for (int i = 0; i < moods.size(); i++) {
            if (moods.get(i).getMood().getMoodName().equals("Happy")) happy = i;
            if (moods.get(i).getMood().getMoodName().equals("Calm")) calm = i;
        }
        MainScreen.row(page.getMoodsVertRecyclerView(), happy).findViewById(R.id.moodModLayout).performClick();
        MainScreen.row(page.getMoodsVertRecyclerView(), calm).findViewById(R.id.moodModLayout).performClick();
        settle();
        // Names are sorted because the order of stored moods is not what the test checks.
        assertEquals(Arrays.asList("Calm", "Happy"), sorted(moodNames(MainScreen.todayEntry())));

        MainScreen.row(page.getMoodsVertRecyclerView(), happy).findViewById(R.id.moodModLayout).performClick();
        settle();
        assertEquals(Arrays.asList("Calm"), moodNames(MainScreen.todayEntry()));
    }

    private static List<String> sorted(List<String> list) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(list);
        return list;
    }

    private static Period onlyPeriod() {
        // Fails the test unless exactly one past or running period exists, then returns it.
        List<Period> periods = MainScreen.db().getAllPastAndRunningPeriodItems();
        assertEquals(1, periods.size());
        return periods.get(0);
    }

    @Test
    public void symptomLevelsAndFlowEndAndExtendThePeriod() {
        // Cramps is set to level 2. Tapping today's current flow level removes the flow, which
        // ends the running period yesterday. Setting flow again today extends the period back to
        // today, and Cramps keeps its level throughout.
        MainActivity main = MainScreen.open(3, 0);
        String todayKey = SL.getDateKeyFormat().format(today());
        String yesterdayKey = SL.getDateKeyFormat().format(SL.addDaysToDate(today(), -1));

        main.findCurrentViewHolder().getSymptomIncludeView().performClick();
        settle();
        MainScreen.tapSymptomLevel(main.findCurrentViewHolder(), "Cramps", 2);
        assertEquals(2, MainScreen.levelOf(MainScreen.todayEntry(), "Cramps"));

        // today is the last day of the running period: taking its flow away ends the period yesterday
        assertEquals(todayKey, onlyPeriod().getEndDateKey());
        int flow = MainScreen.levelOf(MainScreen.todayEntry(), "Flow");
        assertTrue(flow > 0);
        MainScreen.tapSymptomLevel(main.findCurrentViewHolder(), "Flow", flow);
        assertEquals(yesterdayKey, onlyPeriod().getEndDateKey());

        // flow again the day after the period extends it
        main.findCurrentViewHolder().getSymptomIncludeView().performClick();
        settle();
        MainScreen.tapSymptomLevel(main.findCurrentViewHolder(), "Flow", 3);
        assertEquals(todayKey, onlyPeriod().getEndDateKey());
        assertEquals(3, MainScreen.levelOf(MainScreen.todayEntry(), "Flow"));
        assertEquals(2, MainScreen.levelOf(MainScreen.todayEntry(), "Cramps"));
    }

    /** Switches the named symptom off in its settings screen, as the user does from the main screen. */
    private static void switchSymptomOff(MainActivity main, String name) {
        // Pauses the main screen, finds the symptom by name (the last match wins, or null if none
        // matches), opens its settings screen with the symptom as an extra, unchecks the enable
        // switch and taps done. It then resumes and settles the main screen so it reloads with the
        // change.
        MainScreen.controller.pause();
        Symptom named = null;
        for (Symptom symptom : MainScreen.db().getAllSymptomItems()) {
            named = name.equals(symptom.getSymptomName()) ? symptom : named;
        }
        Intent open = new Intent(main, NewSymptomsActivity.class)
                .putExtra(NewSymptomsActivity.SYMPTOM_MODEL_KEY, named);
        NewSymptomsActivity edit = Robolectric.buildActivity(NewSymptomsActivity.class, open).setup().get();
        ((Switch) edit.findViewById(R.id.symptomsEnableSwitch)).setChecked(false);
        edit.findViewById(R.id.newSymptomDoneButton).performClick();
        settle();

        MainScreen.controller.resume();
        settle();
    }

    @Test
    public void aSymptomSwitchedOffIsNoLongerOfferedInTheSymptomsModule() {
        // After Cramps is switched off, the reopened module lists Flow but not Cramps.
        MainActivity main = MainScreen.open(3, 0);
        switchSymptomOff(main, "Cramps");
        main.findCurrentViewHolder().getSymptomIncludeView().performClick();
        settle();
        List<String> offered = new ArrayList<>();
        for (SuperSymptomModel model : main.findCurrentViewHolder().getSymptomsVertRecyclerAdapter().getSuperSymptomList()) {
            offered.add(model.getSymptom().getSymptomName());
        }
        assertTrue(offered.contains("Flow"));
        assertFalse(offered.contains("Cramps"));
    }

    @Test
    public void aSymptomSwitchedOffKeepsTheLevelLoggedTodayWhenAnotherIsTapped() {
        // Backache is logged at level 2 and then switched off. Tapping Headache afterwards must
        // save Headache at 1 and still keep Backache's level 2 in today's entry.
        MainActivity main = MainScreen.open(3, 0);
        main.findCurrentViewHolder().getSymptomIncludeView().performClick();
        settle();
        MainScreen.tapSymptomLevel(main.findCurrentViewHolder(), "Backache", 2);
        switchSymptomOff(main, "Backache");

        main.findCurrentViewHolder().getSymptomIncludeView().performClick();
        settle();
        MainScreen.tapSymptomLevel(main.findCurrentViewHolder(), "Headache", 1);

        assertEquals(1, MainScreen.levelOf(MainScreen.todayEntry(), "Headache"));
        assertEquals(2, MainScreen.levelOf(MainScreen.todayEntry(), "Backache"));
    }

    @Test
    public void medicationOpensTheListWhenEmptyThenIsCheckedOff() {
        // With no medication stored, tapping the module starts MedicationActivity for a result.
        // The test saves one medication directly and returns RESULT_OK with
        // "MEDICATION_NOT_EMPTY". Then the module opens its list, and tapping row 0 records that
        // medication's id in today's entry.
        MainActivity main = MainScreen.open(3, 0);
        main.findCurrentViewHolder().getMedicationIncludeView().performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MedicationActivity.class.getName(), started.intent.getComponent().getClassName());

        // the user adds a medication there, as its detail screen saves it, and comes back
        MainScreen.controller.pause();
        Medication pill = MainScreen.db().createNewMedication();
        pill.setMedicationName("Iron");
        MainScreen.db().saveModel(pill);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("MEDICATION_NOT_EMPTY", true));
        MainScreen.controller.resume();
        settle();

        MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();
        page.getMedicationIncludeView().performClick();
        settle();
        MainScreen.row(page.getMedicationVertRecyclerView(), 0).findViewById(R.id.verticalMedLayout).performClick();
        settle();
        List<String> taken = MainScreen.todayEntry().getDailyEntryMedications();
        assertEquals(1, taken.size());
        assertEquals("Iron", MainScreen.db().getMedicationByID(taken.get(0)).getMedicationName());
    }

    @Test
    public void noteIsWrittenConfirmedAndEdited() {
        // The hint opens the note field and the confirm button saves it. Focusing the field again
        // and confirming replaces the note rather than appending to it.
        MainActivity main = MainScreen.open(3, 0);
        MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();

        page.getNotesHintTextView().performClick();
        settle();
        page.getNotesEditText().setText("Long walk");
        page.getNotesConfirmButton().performClick();
        settle();
        assertEquals("Long walk", MainScreen.todayEntry().getNote());

        page.getNotesEditText().requestFocus();
        settle();
        page.getNotesEditText().setText("Long walk, slept well");
        page.getNotesConfirmButton().performClick();
        settle();
        assertEquals("Long walk, slept well", MainScreen.todayEntry().getNote());
    }

    @Test
    public void photoIsTakenStoredOpenedFullSizeAndRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants camera and storage permissions and registers an activity for
        // ACTION_IMAGE_CAPTURE, so the capture intent resolves on the package manager.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, camera);
        MainActivity main = MainScreen.open(3, 0);

        main.findCurrentViewHolder().getNotesPhotoIcon().performClick();
        // Sheet option 0 is the camera choice; the started intent must be an image capture.
        MainScreen.pickSheetOption(0);
        Intent shot = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The app passes the output Uri in EXTRA_OUTPUT. The test writes a 400x300 magenta PNG
        // there through the content resolver, then returns RESULT_OK with no data, since the
        // picture is already in the file.
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes its picture to the file the app handed it
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);
        settle();

        String photoId = MainScreen.todayEntry().getDailyEntryPhotoID();
        DailyEntryPhoto stored = MainScreen.db().getDailyEntryPhotoById(photoId);
        assertNotNull(stored);
        assertNotNull(MainScreen.db().getFullSizeImageAttachment(photoId, "fullData"));
        assertNotNull(MainScreen.db().getFullSizeImageAttachment(photoId, "thumbData"));

        // the summary photo opens it full size
        main.mainPresenter.notifyPresenterOfSummaryPhotoIconClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPhotoActivity.class.getName(), view.getComponent().getClassName());

        // remove
        MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();
        page.getNotesPhotoIcon().performClick();
        settle();
        // Removing the photo asks for confirmation; sheet option 0 confirms, after which the
        // full-size attachment is gone.
        page.getNotesRemovePhotoTextView().performClick();
        MainScreen.pickSheetOption(0);
        assertNull(MainScreen.db().getFullSizeImageAttachment(photoId, "fullData"));
    }

    @Test
    public void weatherByTypedLocationIsStoredAndClearedAgain() throws Exception {
        // Typing London stores one weather row for today with the server's answer: "Light rain"
        // and 12 °C. Typing an empty place in the reopened module removes the row again.
        try (WeatherStandInServer server = MainScreen.weatherServer()) {
            MainActivity main = MainScreen.open(3, 0);
            MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();

            MainScreen.typeAndDone(page.getWeatherEditText(), "London");
            MainScreen.waitFor(() -> !MainScreen.weatherOn(new Date()).isEmpty());
            List<DailyEntryWeather> stored = MainScreen.weatherOn(new Date());
            assertEquals(1, stored.size());
            assertEquals("London", stored.get(0).getLocation());
            assertEquals("Light rain", stored.get(0).getWeatherTypeName());
            assertEquals("12", stored.get(0).getTempC());

            page.getWeatherIncludeView().performClick();
            settle();
            MainScreen.typeAndDone(page.getWeatherEditText(), "");
            assertTrue(MainScreen.weatherOn(new Date()).isEmpty());
        } finally {
            // Clears the base-URL property because system properties outlive the test in the same
            // JVM.
            System.clearProperty(AppConstants.WEATHER_API_BASE_URL_PROPERTY);
        }
    }

    private static List<String> savedModuleOrder() {
        // Returns the saved module names ordered by their order value, copying the list first so
        // the database's list is not sorted in place.
        List<ModuleOrdering> saved = new ArrayList<>(MainScreen.db().getAllModuleOrderingItems());
        saved.sort((a, b) -> Integer.compare(a.getOrder().intValue(), b.getOrder().intValue()));
        List<String> names = new ArrayList<>();
        for (ModuleOrdering module : saved) {
            // body temperature and cervical fluid are not on the screen while ovulationShow is off
            if (module.getModuleName().equals(AppConstants.MODULE_NAME_BODY_TEMP)
                    || module.getModuleName().equals(AppConstants.MODULE_NAME_CERVICAL)) continue;
            names.add(module.getModuleName());
        }
        return names;
    }

    /** The drag events the system sends: drag started to every view, then the drop where the finger lifts. */
    private static DragEvent dragEvent(int action, ClipData clip) {
        // DragEvent has no public constructor, so it is built by reflection, and its action and
        // clip data are written straight into its private fields.
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mClipData", clip);
        return event;
    }

    @Test
    public void modulesAreReorderedByLongPressAndDrag() {
        // Long-pressing the notes handle and dropping on the moods module must move notes to the
        // position moods had. For example, [Notes, A, Moods, B] becomes [A, Moods, B] after
        // removal, and inserting at Moods' old index 2 gives [A, Moods, Notes, B].
        MainActivity main = MainScreen.open(3, 0);
        MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();
        List<String> before = savedModuleOrder();
        assertEquals(AppConstants.MODULE_NAME_NOTES, before.get(0));

        // long-press the notes module's handle, drop it on the moods module
        assertTrue(page.getNotesDragButton().performLongClick());
        // The drop carries the notes module view's id as text in both the label and the item.
        String dragged = String.valueOf(page.getNotesIncludeView().getId());
        DragEvent drop = dragEvent(DragEvent.ACTION_DROP, ClipData.newPlainText(dragged, dragged));
        // DRAG_STARTED reaches the target first, as the system sends it before any drop.
        page.getMoodsIncludeView().dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, null));
        page.getMoodsIncludeView().dispatchDragEvent(drop);
        settle();

        List<String> expected = new ArrayList<>(before);
        expected.remove(AppConstants.MODULE_NAME_NOTES);
        expected.add(before.indexOf(AppConstants.MODULE_NAME_MOODS), AppConstants.MODULE_NAME_NOTES);
        assertEquals(expected, savedModuleOrder());
    }

    @Test
    public void landscapeOpensGraphsGearOpensSettingsCommunityIconOpensQuickSettings() {
        MainActivity main = MainScreen.open(3, 0);

        // Switching to landscape starts GraphActivity. assertSame shows the configuration change
        // did not replace the activity instance.
        RuntimeEnvironment.setQualifiers("+land");
        MainScreen.controller.configurationChange();
        settle();
        assertEquals(GraphActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertSame(main, MainScreen.controller.get());

        RuntimeEnvironment.setQualifiers("+port");
        MainScreen.controller.configurationChange();
        settle();
        // Back in portrait, the home menu item starts SettingsActivity and the community icon
        // starts QuickSettingsActivity.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.communityImageView).performClick();
        assertEquals(QuickSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownWeatherPlaceKeepsTheDaysWeather() throws Exception {
        try (WeatherStandInServer server = MainScreen.weatherServer()) {
            MainActivity main = MainScreen.open(3, 0);
            MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();
            MainScreen.typeAndDone(page.getWeatherEditText(), "London");
            MainScreen.waitFor(() -> !MainScreen.weatherOn(new Date()).isEmpty());

            page.getWeatherIncludeView().performClick();
            settle();
            // When the typed place gets no weather, the earlier London row stays as today's only
            // row.
            MainScreen.typeAndDone(page.getWeatherEditText(), "Atlantis");
            List<DailyEntryWeather> stored = MainScreen.weatherOn(new Date());
            assertEquals(1, stored.size());
            assertEquals("London", stored.get(0).getLocation());
        } finally {
            System.clearProperty(AppConstants.WEATHER_API_BASE_URL_PROPERTY);
        }
    }

    @Test
    public void weatherOfADayPickedInTheCalendarIsFoundAgain() throws Exception {
        try (WeatherStandInServer server = MainScreen.weatherServer()) {
            MainActivity main = MainScreen.open(3, 0);
            // Two days back, reached through showDay; weather typed there must be saved under that
            // day, not today.
            Date day = SL.addDaysToDate(today(), -2);
            MainScreen.showDay(main, day);

            MainScreen.typeAndDone(main.findCurrentViewHolder().getWeatherEditText(), "London");
            MainScreen.waitFor(() -> !MainScreen.weatherOn(day).isEmpty());
            assertEquals("London", MainScreen.weatherOn(day).get(0).getLocation());
        } finally {
            System.clearProperty(AppConstants.WEATHER_API_BASE_URL_PROPERTY);
        }
    }

    @Test
    public void dateCardLeavesTheTopPanelsStatusLineUncovered() {
        // The date card's visible rectangle must not overlap the top panel's expected-fertile
        // text. The message prints both rectangles when it fails.
        MainActivity main = MainScreen.open(3, 0);
        Rect card = new Rect();
        Rect status = new Rect();
        main.findCurrentViewHolder().getMainDateCardView().getGlobalVisibleRect(card);
        main.findViewById(R.id.expectedFertileValueTextView).getGlobalVisibleRect(status);
        assertFalse(card + " over " + status, Rect.intersects(card, status));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aSwipeOnTheCentreChangesTheDayAndADragDownPullsTheTopPanel() {
        MainActivity main = MainScreen.open(3, 0);

        // At 411x891 dp, a rightward drag across the middle at y 450 goes to yesterday and a
        // leftward drag returns to today. A long downward drag from y 300 expands the top panel.
        MainScreen.drag(main, 60, 450, 300, 450);
        assertTrue(SL.areSameDay(SL.addDaysToDate(today(), -1), main.getMainRecyclerItem().getDate()));
        MainScreen.drag(main, 300, 450, 60, 450);
        assertTrue(SL.areSameDay(today(), main.getMainRecyclerItem().getDate()));

        MainScreen.drag(main, 200, 300, 205, 850);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, main.notifyViewRetrieveTopPanelState());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void atAPhonesDensityADragFromTheMiddleOfTheDayPullsEitherPanel() {
        MainActivity main = MainScreen.open(3, 0);
        MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();

        // From the middle of the day, an upward drag expands the bottom panel and a downward drag
        // collapses it. A downward drag from the same start then expands the top panel.
        MainScreen.drag(main, 200, 450, 205, 100);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, page.getBottomSheetSlidingPanel().getPanelState());
        MainScreen.drag(main, 200, 400, 205, 800);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, page.getBottomSheetSlidingPanel().getPanelState());

        MainScreen.drag(main, 200, 450, 205, 850);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, main.notifyViewRetrieveTopPanelState());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aTapOnTheTodayCardComesBackAndOnTheDateCardOpensTheCalendar() {
        MainActivity main = MainScreen.open(3, 0);
        // Moves to yesterday first, so the today card has a different day to return from.
        MainScreen.drag(main, 60, 450, 300, 450);
        MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();
        assertFalse(SL.areSameDay(today(), main.getMainRecyclerItem().getDate()));

        MainScreen.touch(page.getMainTodayJumpCardView());
        assertTrue(SL.areSameDay(today(), main.getMainRecyclerItem().getDate()));

        // A touch on the date card must start CalendarActivity for a result.
        MainScreen.touch(main.findCurrentViewHolder().getMainDateCardView());
        ShadowActivity.IntentForResult calendar = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(calendar);
        assertEquals(CalendarActivity.class.getName(), calendar.intent.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void anOpenMoodsOrSymptomsModuleShowsItsCloseAndEveryRowToATouch() {
        MainActivity main = MainScreen.open(3, 0);
        // Expands the panel, then opens the moods and symptoms modules by touch after scrolling
        // each one into view. Rows are touched only once fully visible. After each close button,
        // the logged values are stored and the panel takes touches again.
        MainScreen.drag(main, 200, 700, 205, 300);
        MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();

        bringIntoView(main, page.getNestedScrollView(), page::getMoodsIncludeView);
        MainScreen.touch(page.getMoodsIncludeView());
        scrollFrames(page);
        List<DailyMood> moods = page.getMoodsVertRecyclerAdapter().getMoodsVerticalList();
        for (String name : new String[]{"Happy", "Anxious"}) {
            int at = 0;
            while (!moods.get(at).getMood().getMoodName().equals(name)) at++;
            touchRow(main, page.getMoodsVertRecyclerView(), at, R.id.moodModLayout);
        }
        MainScreen.touch(page.getMoodsCloseButton());
        settle();
        assertEquals(Arrays.asList("Anxious", "Happy"), sorted(moodNames(MainScreen.todayEntry())));
        assertTrue(page.getBottomSheetSlidingPanel().isTouchEnabled());

        bringIntoView(main, page.getNestedScrollView(), page::getSymptomIncludeView);
        MainScreen.touch(page.getSymptomIncludeView());
        scrollFrames(page);
        List<SuperSymptomModel> symptoms = page.getSymptomsVertRecyclerAdapter().getSuperSymptomList();
        int headache = 0;
        while (!symptoms.get(headache).getSymptom().getSymptomName().equals("Headache")) headache++;
        touchRow(main, page.getSymptomsVertRecyclerView(), headache, R.id.symptomModLevelOneClickableView);
        // The last row is touched as well, to show that the final row of a long list can be
        // reached and tapped.
        touchRow(main, page.getSymptomsVertRecyclerView(), symptoms.size() - 1, R.id.symptomModLevelOneClickableView);
        MainScreen.touch(page.getSymptomsCloseButton());
        settle();
        assertEquals(1, MainScreen.levelOf(MainScreen.todayEntry(), "Headache"));
        assertEquals(1, MainScreen.levelOf(MainScreen.todayEntry(), symptoms.get(symptoms.size() - 1).getSymptom().getSymptomName()));
        assertTrue(page.getBottomSheetSlidingPanel().isTouchEnabled());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aClosedMoodsModuleOpensAgainAtATouch() {
        MainActivity main = MainScreen.open(3, 0);
        // The moods module is opened, closed (its list becomes GONE), scrolled back into view and
        // touched again, after which its list must be VISIBLE.
        MainScreen.drag(main, 200, 700, 205, 300);
        MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();
        bringIntoView(main, page.getNestedScrollView(), page::getMoodsIncludeView);
        MainScreen.touch(page.getMoodsIncludeView());
        scrollFrames(page);
        MainScreen.touch(page.getMoodsCloseButton());
        settle();
        assertEquals(View.GONE, page.getMoodsVertRecyclerView().getVisibility());

        bringIntoView(main, page.getNestedScrollView(), page::getMoodsIncludeView);
        MainScreen.touch(page.getMoodsIncludeView());
        scrollFrames(page);

        assertEquals(View.VISIBLE, page.getMoodsVertRecyclerView().getVisibility());
    }

    /** Robolectric draws no frames: runs those of the module list's smooth scroll, then settles. */
    private static void scrollFrames(MainRecyclerAdapter.ViewHolderMainMonth page) {
        // Advances the main looper by 40 frames of 20 ms, 800 ms in all, and calls computeScroll
        // after each frame so the NestedScrollView's scroller steps toward its target.
        settle();
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            page.getNestedScrollView().computeScroll();
        }
    }

    /** Touches a view in the given row of a list, first dragging the list up until the row shows whole in it. */
    private static void touchRow(MainActivity main, RecyclerView list, int position, int viewId) {
        // The supplier returns null while the row has no view holder, which makes bringIntoView
        // keep dragging until the row is laid out and fully visible.
        bringIntoView(main, list, () -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            return row == null ? null : row.itemView;
        });
        MainScreen.touch(list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId));
    }

    /** Drags a list up by finger until the view shows whole inside it; fails if no drag brings it there. */
    private static void bringIntoView(MainActivity main, View list, java.util.function.Supplier<View> view) {
        // Tries at most 12 drags and checks before each one, so a view that is already whole
        // causes no drag. Each drag runs up the list's centre from three quarters to one quarter
        // of its height, converted from pixels to dp by the density. For example, a list at
        // 200–1000 px with density 2 drags from y 400 dp to y 200 dp.
        float dp = main.getResources().getDisplayMetrics().density;
        for (int drags = 0; drags < 12; drags++) {
            Rect shown = new Rect();
            list.getGlobalVisibleRect(shown);
            View target = view.get();
            if (target != null && OlderScreens.wholeOnScreen(target)) return;
            MainScreen.drag(main, shown.centerX() / dp, (shown.bottom - shown.height() / 4f) / dp,
                    shown.centerX() / dp, (shown.top + shown.height() / 4f) / dp);
        }
        throw new AssertionError("no drag brings it into view in " + list);
    }
}
