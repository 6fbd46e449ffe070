/*
 * Robolectric tests that drive the main screen through the MainScreen and AppDriver helpers and
 * then check what reached the app's database or the screen. They cover weather fetched from a
 * device location, flow changes refused with a dialog, a photo picked from the library, values
 * surviving a reopen (also under a Tokyo zone), unit conversion, and drags on the module panel.
 * Each test starts from reset singletons and works on the activity held in MainScreen.controller.
 * Some helpers replace that controller, so later MainScreen calls reach the new activity. Tests
 * that start the weather server clear its base-URL system property in a finally block.
 */
package com.cg.android.ptracker.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.MainActivity;
import com.cg.android.ptracker.activities.SettingsUnitsActivity;
import com.cg.android.ptracker.adapters.MainRecyclerAdapter;
import com.cg.android.ptracker.model.DailyEntry;
import com.cg.android.ptracker.model.DailyEntryWeather;
import com.cg.android.ptracker.model.Period;
import com.cg.android.ptracker.model2.CalendarItemMeasurement;
import com.cg.android.ptracker.standin.WeatherStandInServer;
import com.cg.android.ptracker.utils.SLUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's weather by location, flow refusals, photo from the library and units. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenMoreTest {

    /**
     * Alias for the Kotlin companion, so its utilities read as SL.midnight(...),
     * SL.addDaysToDate(...) and so on.
     */
    private static final SLUtils.Companion SL = SLUtils.Companion;

    @Before
    public void setUp() {
        // Runs before every test so each one starts from reset app singletons rather than from
        // whatever the previous test left behind.
        AppDriver.resetSingletons();
    }

    private static void settle() {
        // Waits up to 20 seconds for the app's background work. Tests call it after any action
        // whose result they then read, so the read sees the finished write.
        AppDriver.awaitBackground(Duration.ofSeconds(20));
    }

    /** The device's geocoder, which knows the postal code 10001 for every place. */
    @Implements(Geocoder.class)
    public static class ShadowPostcodeGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets code that checks Geocoder.isPresent() go on to
            // call getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setPostalCode("10001");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShadowPostcodeGeocoder.class)
    public void weatherByTheLocationIconIsStoredForTheDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the tap, so the location icon's handler finds the permission already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.75);
        here.setLongitude(-73.99);
        here.setTime(System.currentTimeMillis());
        // The provider must be enabled and hold a last-known fix on the shadow LocationManager;
        // otherwise getLastKnownLocation(GPS_PROVIDER) has no point to return.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The try-with-resources closes the server at the end. The finally clears the base-URL
        // property because system properties live for the whole JVM and would otherwise carry into
        // later tests.
        try (WeatherStandInServer server = MainScreen.weatherServer()) {
            MainActivity main = MainScreen.open(3, 0);

            main.findCurrentViewHolder().getWeatherLocationIcon().performClick();
            // The fetch and save finish asynchronously, so the test polls until today's weather
            // list is no longer empty before it reads it.
            MainScreen.waitFor(() -> !MainScreen.weatherOn(new Date()).isEmpty());

            List<DailyEntryWeather> stored = MainScreen.weatherOn(new Date());
            assertEquals(1, stored.size());
            assertEquals("10001", stored.get(0).getLocation());
            assertEquals("Sunny", stored.get(0).getWeatherTypeName());
        } finally {
            System.clearProperty(AppConstants.WEATHER_API_BASE_URL_PROPERTY);
        }
    }

    /**
     * Lists every past and running period as "startKey..endKey" and sorts the list, so a
     * before/after comparison does not depend on the order the query returns.
     */
    private static List<String> periodKeys() {
        List<String> keys = new ArrayList<>();
        for (Period period : MainScreen.db().getAllPastAndRunningPeriodItems()) {
            keys.add(period.getStartDateKey() + ".." + period.getEndDateKey());
        }
        Collections.sort(keys);
        return keys;
    }

    private static String latestDialogMessage() {
        // Reads the message of the most recent alert dialog. If no dialog was shown,
        // getLatestAlertDialog() is null and the call fails the test.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Covers two refusals. First, taking away the flow of the only period when it lasts one day.
     * Second, adding flow on the single day between two periods. In each case the dialog must show
     * the matching string, and the periods and the day's flow must stay as they were.
     */
    @Test
    public void flowIsRefusedWithADialogForTheOnlyOneDayPeriodAndForTheOnlyDayBetweenTwoPeriods() {
        // removing the flow of the only period, a single day, would leave no period at all
        MainActivity main = MainScreen.open(0, 0);
        // Opens the symptoms module and settles, so its rows are loaded before a level is tapped.
        main.findCurrentViewHolder().getSymptomIncludeView().performClick();
        settle();
        List<String> before = periodKeys();
        // Tapping the level already set removes that symptom, as
        // symptomLevelsAndFlowEndAndExtendThePeriod shows. Tapping the current flow level is
        // therefore the attempt to take today's flow away.
        int flow = MainScreen.levelOf(MainScreen.todayEntry(), "Flow");
        MainScreen.tapSymptomLevel(main.findCurrentViewHolder(), "Flow", flow);
        assertEquals(main.getString(R.string.error_at_least_one_period), latestDialogMessage());
        // Both checks confirm that the refusal left the database untouched, not just that a dialog
        // appeared.
        assertEquals(before, periodKeys());
        assertEquals(flow, MainScreen.levelOf(MainScreen.todayEntry(), "Flow"));

        // flow on the only day between two periods would leave no gap between them
        Period past = MainScreen.db().createNewPeriod();
        // The new period runs from six to two days ago. With today's period (D), the only free day
        // left is D-1: for example D-6..D-2, then the gap D-1, then D. gapDay is that day at
        // midnight.
        past.setStartDateKey(SL.getDateKeyFormat().format(SL.addDaysToDate(new Date(), -6)));
        past.setEndDateKey(SL.getDateKeyFormat().format(SL.addDaysToDate(new Date(), -2)));
        // Saved through the app's own period save path with its follow-up actions, so the database
        // is in the same state as after a user-made period.
        SL.savePeriodAndPerformAllCorrespondingActions(RuntimeEnvironment.getApplication(), MainScreen.db(), past, null, null);
        Date gapDay = SL.addDaysToDate(SL.midnight(new Date()), -1);
        MainScreen.showDay(main, gapDay);
        main.findCurrentViewHolder().getSymptomIncludeView().performClick();
        settle();
        before = periodKeys();
        MainScreen.tapSymptomLevel(main.findCurrentViewHolder(), "Flow", 1);
        assertEquals(main.getString(R.string.string_gap_between_period_msg), latestDialogMessage());
        assertEquals(before, periodKeys());
        // flowOn gives 0 when the gap day has no entry at all, so this also passes if the refusal
        // left no entry behind.
        assertEquals(0, flowOn(gapDay));
    }

    private static int flowOn(Date day) {
        // Queries the day's entries from its midnight to its end of day and returns the Flow level
        // of the first one. It returns 0 when the query gives null or an empty list.
        List<DailyEntry> entries = MainScreen.db().getDailyEntryItemsWithAllObjects(SL.midnight(day), SL.endOfDay(day));
        return entries == null || entries.isEmpty() ? 0 : MainScreen.levelOf(entries.get(0), "Flow");
    }

    @Test
    public void photoChosenFromTheLibraryIsStored() throws Exception {
        // After the photo is chosen, today's entry must point to a photo record that has both a
        // "fullData" and a "thumbData" attachment.
        MainActivity main = MainScreen.open(3, 0);
        choosePhoto(main);

        String photoId = MainScreen.todayEntry().getDailyEntryPhotoID();
        assertNotNull(MainScreen.db().getDailyEntryPhotoById(photoId));
        assertNotNull(MainScreen.db().getFullSizeImageAttachment(photoId, "fullData"));
        assertNotNull(MainScreen.db().getFullSizeImageAttachment(photoId, "thumbData"));
    }

    /** Adds a photo from the library to the day shown, through the notes module's photo icon. */
    private static void choosePhoto(MainActivity main) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Read-storage permission is granted first. Sheet option 1 is the library choice; option 0
        // leads to the camera in MainScreenTest.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findCurrentViewHolder().getNotesPhotoIcon().performClick();
        MainScreen.pickSheetOption(1);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // Checks that the app asked for a picture by ACTION_PICK before answering it.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // the gallery hands back the Uri of the picture the user chose
        File chosen = new File(app.getCacheDir(), "chosen.png");
        // A 300x400 cyan bitmap is written as a PNG into the cache directory, so the Uri passed
        // back points to a real, decodable file.
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Passing the recorded request intent back delivers the result to onActivityResult with
        // the original request code. The result data carries the file Uri. settle then waits for
        // the app to store the photo.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        settle();
    }

    @Test
    public void photoAndWeatherAreShownAgainOnADeviceInTokyo() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Moves the default zone to Tokyo, so day boundaries are cut in that zone. The finally
        // puts the earlier zone back for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // the app's shared query format takes the device's zone when its process starts
        SL.initQueryDateFormat(TimeZone.getDefault());
        try (WeatherStandInServer server = MainScreen.weatherServer()) {
            MainActivity main = MainScreen.open(3, 0);
            choosePhoto(main);
            // Yesterday at midnight in the Tokyo zone. The photo was added to today, and the
            // weather is typed for yesterday.
            Date yesterday = SL.addDaysToDate(SL.midnight(new Date()), -1);
            MainScreen.showDay(main, yesterday);
            MainActivity again = typeLondonAndReopen(main);
            // After the reopen, the entry of the day the new screen shows first still carries its
            // photo object.
            assertNotNull(again.getMainRecyclerItem().getDailyEntry().getDailyEntryPhotoObject());
            MainScreen.showDay(again, yesterday);
            // Going back to yesterday on the new activity, the location text must again read
            // London, so yesterday's weather was found under the Tokyo zone.
            assertEquals("London", again.findCurrentViewHolder().getWeatherLocationTextView().getText().toString());
        } finally {
            TimeZone.setDefault(zone);
            System.clearProperty(AppConstants.WEATHER_API_BASE_URL_PROPERTY);
        }
    }

    @Test
    public void weatherLoggedAloneOnADayIsShownAgainAfterReopening() throws Exception {
        try (WeatherStandInServer server = MainScreen.weatherServer()) {
            // Uses open(0, 0) and a day two days back, and logs nothing on that day but the
            // weather. This checks that weather alone is enough for the day to be found again
            // after the reopen.
            MainActivity main = MainScreen.open(0, 0);
            Date day = SL.addDaysToDate(SL.midnight(new Date()), -2);
            MainScreen.showDay(main, day);
            MainActivity again = typeLondonAndReopen(main);
            MainScreen.showDay(again, day);
            assertEquals("London", again.findCurrentViewHolder().getWeatherLocationTextView().getText().toString());
        } finally {
            System.clearProperty(AppConstants.WEATHER_API_BASE_URL_PROPERTY);
        }
    }

    /** Types "London" as the weather of the day on show, waits for it, and opens the main screen again. */
    private static MainActivity typeLondonAndReopen(MainActivity main) {
        MainScreen.typeAndDone(main.findCurrentViewHolder().getWeatherEditText(), "London");
        // The holder is checked for null first because findCurrentViewHolder() can return null
        // while the pager rebinds. The wait ends only once the text view shows the typed place.
        MainScreen.waitFor(() -> main.findCurrentViewHolder() != null
                && "London".equals(main.findCurrentViewHolder().getWeatherLocationTextView().getText().toString()));

        // The old activity goes through pause, stop and destroy before its replacement is built
        // from the same intent. Storing the new controller in MainScreen.controller makes later
        // MainScreen helpers act on it.
        MainScreen.controller.pause().stop().destroy();
        MainScreen.controller = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        MainActivity again = MainScreen.controller.get();
        // Returns only once the new activity has a current page, so callers can use
        // findCurrentViewHolder() right away.
        MainScreen.waitFor(() -> again.findCurrentViewHolder() != null);
        return again;
    }

    private static void chooseUnits(int temperatureButton, int weightButton) {
        // Pauses the main screen, clicks one temperature button and one weight button in a freshly
        // set-up units screen, and finishes it. The main screen is then resumed and settled, and
        // the tests rely on that resume to show values in the new units.
        MainScreen.controller.pause();
        ActivityController<SettingsUnitsActivity> units = Robolectric.buildActivity(SettingsUnitsActivity.class).setup();
        units.get().findViewById(temperatureButton).performClick();
        units.get().findViewById(weightButton).performClick();
        units.get().finish();
        MainScreen.controller.resume();
        settle();
    }

    @Test
    public void valuesLoggedInCelsiusAndKilogramsShowInFahrenheitAndPoundsOnceChosen() {
        MainActivity main = MainScreen.open(3, 0);
        // Values are typed in Celsius and kilograms, then the units are switched to Fahrenheit and
        // pounds. For example, 37 °C gives 37 × 9/5 + 32 = 98.6, shown as "98.60 °F". 70 kg gives
        // 70 × 2.2046 = 154.322, shown as "154.32 lb".
        chooseUnits(R.id.settingsCelsiusButton, R.id.settingsKilogramsButton);
        MainScreen.typeAndDone(main.findCurrentViewHolder().getTemperatureEditText(), "37");
        MainScreen.typeAndDone(main.findCurrentViewHolder().getWeightEditText(), "70");

        chooseUnits(R.id.settingsFahrenheitButton, R.id.settingsPoundsButton);
        // A weight text ending in "lb" is the sign that the page has been redrawn in the new
        // units; the assertions read the page only after that.
        MainScreen.waitFor(() -> main.findCurrentViewHolder() != null
                && main.findCurrentViewHolder().getWeightEditText().getText().toString().endsWith("lb"));
        MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();
        // String.format uses the default locale here, so the expected text uses the same decimal
        // separator as the app's own formatting.
        assertEquals(String.format("%.2f °F", 98.6f), page.getTemperatureEditText().getText().toString());
        assertEquals(String.format("%.2f lb", 70 * 2.2046f), page.getWeightEditText().getText().toString());
    }

    @Test
    public void weightInKilogramsIsKeptWhenTheTemperatureIsLoggedAfterIt() {
        MainActivity main = MainScreen.open(3, 0);
        // With Fahrenheit chosen for temperature, the weight is typed in kilograms before the
        // temperature. Logging the temperature afterwards must not disturb the weight.
        chooseUnits(R.id.settingsFahrenheitButton, R.id.settingsKilogramsButton);
        MainScreen.typeAndDone(main.findCurrentViewHolder().getWeightEditText(), "63.5");
        MainScreen.typeAndDone(main.findCurrentViewHolder().getTemperatureEditText(), "98.4");

        // The stored weight is in pounds: 63.5 × 2.2046 ≈ 139.99, checked within 0.01.
        assertEquals(63.5f * 2.2046f, MainScreen.todayEntry().getWeight().floatValue(), 0.01f);
    }

    @Test
    public void summaryLeavesOutTheWeightThatIsNotSet() {
        // Only a temperature is typed. The summary's measurement items must then be exactly one,
        // and its amount must match the temperature field's text, so no item appears for the unset
        // weight.
        MainActivity main = MainScreen.open(3, 0);
        MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();
        MainScreen.typeAndDone(page.getTemperatureEditText(), "98.4");

        List<String> amounts = new ArrayList<>();
        for (Object item : page.getMainSummaryRecyclerAdapter().getDailyEntryItemInterfaceList()) {
            if (item instanceof CalendarItemMeasurement) amounts.add(((CalendarItemMeasurement) item).getAmount());
        }
        assertEquals(Collections.singletonList(page.getTemperatureEditText().getText().toString()), amounts);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void withTheModulesPulledUpANoteAPhotoAndTheWeatherAreLoggedByTouch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        try (WeatherStandInServer server = MainScreen.weatherServer()) {
            MainActivity main = MainScreen.open(3, 0);
            // An upward drag from y 700 to y 300 dp pulls the module panel up to EXPANDED.
            MainScreen.drag(main, 200, 700, 205, 300);
            MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();
            assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, page.getBottomSheetSlidingPanel().getPanelState());
            // the modules' handles and the weather's location icon lie where a finger reaches them
            for (android.view.View control : new android.view.View[]{page.getNotesDragButton(), page.getWeatherDragButton(),
                    page.getWeatherLocationIcon(), page.getTemperatureDragButton(), page.getGeneralDragButton(),
                    page.getSymptomDragButton(), page.getMoodsDragButton(), page.getMedicationDragButton()}) {
                // The message is the control's resource entry name, so a failure names the control
                // that does not take the touch.
                assertTrue(main.getResources().getResourceEntryName(control.getId()), MainScreen.takesTouch(control));
            }

            MainScreen.touch(page.getNotesHintTextView());
            page.getNotesEditText().setText("Long walk");
            MainScreen.touch(page.getNotesConfirmButton());
            assertEquals("Long walk", MainScreen.todayEntry().getNote());

            MainScreen.touch(page.getNotesPhotoIcon());
            // The photo options sheet is a dialog with its own list; row 1 is the library choice,
            // as in choosePhoto. Here it is reached by touch rather than by pickSheetOption.
            androidx.recyclerview.widget.RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
            MainScreen.touch(options.findViewHolderForAdapterPosition(1).itemView);
            ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            File chosen = new File(app.getCacheDir(), "chosen.png");
            Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(chosen)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
            settle();
            assertNotNull(MainScreen.db().getDailyEntryPhotoById(MainScreen.todayEntry().getDailyEntryPhotoID()));

            // The weather field is touched before typing, as a finger would focus it, and the test
            // then waits for the asynchronous weather save.
            MainScreen.touch(page.getWeatherEditText());
            MainScreen.typeAndDone(page.getWeatherEditText(), "London");
            MainScreen.waitFor(() -> !MainScreen.weatherOn(new Date()).isEmpty());
            assertEquals("London", MainScreen.weatherOn(new Date()).get(0).getLocation());
        } finally {
            System.clearProperty(AppConstants.WEATHER_API_BASE_URL_PROPERTY);
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aDragDownScrollsTheModulesBackBeforeItPutsThePanelDown() {
        MainActivity main = MainScreen.open(3, 0);
        MainScreen.drag(main, 200, 700, 205, 300);
        MainRecyclerAdapter.ViewHolderMainMonth page = main.findCurrentViewHolder();
        MainScreen.drag(main, 200, 800, 205, 400);
        assertTrue(page.getNestedScrollView().getScrollY() > 0);

        MainScreen.drag(main, 200, 400, 205, 800);
        assertEquals(0, page.getNestedScrollView().getScrollY());
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, page.getBottomSheetSlidingPanel().getPanelState());

        MainScreen.drag(main, 200, 400, 205, 800);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, page.getBottomSheetSlidingPanel().getPanelState());
        assertTrue(page.getSummaryModuleLayout().isShown());
    }
}
