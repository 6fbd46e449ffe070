/*
 * Tests that saving, changing and deleting a period mirrors it into the device calendar, with the
 * calendar provider replaced by DeviceCalendar. setUp clears the provider's shared event list,
 * registers the provider under the calendar authority, completes the initial setup with fertility
 * shown and takes the DBDataSource. Sync is switched on in one of two ways: by editing the stored
 * CalendarSyncSetting, or by driving SettingsCalendarActivity, where openScreen grants calendar
 * permissions, chooseCalendar lays out the calendar list and taps a row, and the sync switch is
 * then tapped. eventsFor and eventsByTitle read events back by their uid2445 value, which the
 * tests match to the period id.
 */
package com.cg.android.ptracker.calendar;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.SettingsCalendarActivity;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.CalendarSyncSetting;
import com.cg.android.ptracker.model.Period;
import com.cg.android.ptracker.utils.SLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Android calendar sync: with sync on and a calendar chosen (in the store, or on the calendar
 * settings screen), periods and their fertile windows are mirrored as all-day events.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {

    /** The device's calendar provider: one calendar (id 7), events kept in memory, matched on "uid2445 = ?". */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Static, so it outlives each test and each provider instance; setUp clears it before
         * registering the provider. Every insert lands here, whatever its uri.
         */
        static final List<ContentValues> EVENTS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // With no projection, the cursor has only an _id column.
            MatrixCursor cursor = new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
            // Only calendar queries get a row: the single calendar with _ID 7 and display name
            // Personal, with any other requested column null. Any other uri gets an empty cursor.
            if (uri.getPath().startsWith("/calendars")) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals(CalendarContract.Calendars._ID) ? (Object) 7L
                            : projection[i].equals(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME) ? "Personal" : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // A copy of the values is stored. The returned id is the list size after the add, so
            // the first insert after a clear gets 1.
            EVENTS.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, EVENTS.size());
        }
        @Override public int delete(Uri uri, String selection, String[] args) {
            int before = EVENTS.size();
            // The selection string is ignored; args[0] is compared with each row's uid2445, and
            // the count removed is the size difference.
            EVENTS.removeIf(e -> args[0].equals(e.getAsString("uid2445")));
            return before - EVENTS.size();
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int n = 0;
            for (ContentValues e : EVENTS) {
                // Matching rows take all given values in place, so an update keeps the row and its
                // position; n counts the rows changed.
                if (args[0].equals(e.getAsString("uid2445"))) { e.putAll(values); n++; }
            }
            return n;
        }
    }

    private DBDataSource db;

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
        DeviceCalendar.EVENTS.clear();
        // Registered under CalendarContract.AUTHORITY, so the app's calendar content calls reach
        // DeviceCalendar.
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        AppDriver.completeInitialSetup(10, 6, 1); // fertility shown
        db = DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
    }

    private List<ContentValues> eventsFor(String uid) {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues e : DeviceCalendar.EVENTS) {
            // Rows are kept in insert order, and a row with no uid2445 never matches.
            if (uid.equals(e.getAsString("uid2445"))) found.add(e);
        }
        return found;
    }

    private Period loggedPeriod() {
        for (Period p : db.getAllPeriodItems()) {
            // Returns the first period, in getAllPeriodItems order, whose predicted flag is false.
            if (!p.getPredicted()) return p;
        }
        throw new AssertionError("no logged period");
    }

    @Test
    public void savedPeriodIsWrittenAsAllDayEventsReplacedOnChangeAndRemovedOnDelete() {
        // Sync on, calendar 7 chosen, in the sync setting the initial setup created.
        String syncId = db.getUserSetting().getCalendarSyncSettings().get(0);
        // The sync setting is read by the first id the user setting lists, then switched on with
        // calendar 7, the id DeviceCalendar reports.
        CalendarSyncSetting sync = db.modelForId(syncId, CalendarSyncSetting.class);
        sync.setSync(1);
        sync.setCalendarIdentifier("7");
        db.saveModel(sync);

        Period period = loggedPeriod();
        // Saving the period writes its events here, and at least one must carry the period id as
        // uid2445.
        db.saveModel(period);
        List<ContentValues> events = eventsFor(period.get_id());
        assertTrue("events " + DeviceCalendar.EVENTS, events.size() >= 1);
        ContentValues periodEvent = events.get(0);
        assertEquals("Period", periodEvent.getAsString(CalendarContract.Events.TITLE));
        assertEquals(Integer.valueOf(1), periodEvent.getAsInteger(CalendarContract.Events.ALL_DAY));
        assertEquals(Long.valueOf(7), periodEvent.getAsLong(CalendarContract.Events.CALENDAR_ID));
        // This holds the size after the first save, to compare with the count after the same
        // period is saved again.
        int afterSecondSave = events.size();
        // Saving again replaced the entries rather than adding more.
        db.saveModel(period);
        assertEquals(afterSecondSave, eventsFor(period.get_id()).size());

        // Deleting the period must remove every row with its uid.
        db.deleteModel(period);
        assertEquals(0, eventsFor(period.get_id()).size());
    }

    /** Opens the calendar sync screen with the calendar permissions granted. */
    private static ActivityController<SettingsCalendarActivity> openScreen() {
        // Permissions are granted before the activity is built, so they are already held when it
        // is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        return Robolectric.buildActivity(SettingsCalendarActivity.class).setup();
    }

    /** Taps the calendar row at the position in the screen's opened calendar list. */
    private static void chooseCalendar(SettingsCalendarActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.calendarRecyclerView);
        // findViewHolderForAdapterPosition finds only laid-out rows, so the list gets a fixed 480
        // by 800 measure and layout before the tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void syncSwitchedOnInSettingsWritesPeriodAndFertileEventsAndAChangedPeriodUpdatesThem() {
        ActivityController<SettingsCalendarActivity> controller = openScreen();
        SettingsCalendarActivity screen = controller.get();
        // Tapping the calendar field opens the list; row 0 is Personal, the one calendar the
        // provider lists, with id 7.
        screen.findViewById(R.id.calendarTextView).performClick();
        chooseCalendar(screen, 0);
        screen.findViewById(R.id.syncToCalendarSwitch).performClick();
        // Background work gets up to ten seconds before the screen is paused and stopped and the
        // store is read.
        AppDriver.awaitBackground(Duration.ofSeconds(10));
        controller.pause().stop();

        // The logged period (10 to 6 days ago) and its fertile window (29 to 23 days ago), under its id.
        Period period = loggedPeriod();
        Map<String, ContentValues> events = eventsByTitle(period.get_id());
        // Exactly two titles appear under the period's uid; eventsByTitle keeps one row per title.
        assertEquals(Set.of("Period", "Fertile"), events.keySet());
        assertEquals(AppDriver.daysAgo(10).getTime(), (long) events.get("Period").getAsLong(CalendarContract.Events.DTSTART));
        // The fertile window starts 29 days ago and ends at the end of the day 23 days ago.
        assertEquals(AppDriver.daysAgo(29).getTime(), (long) events.get("Fertile").getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(SLUtils.Companion.endOfDay(AppDriver.daysAgo(23)).getTime(),
                (long) events.get("Fertile").getAsLong(CalendarContract.Events.DTEND));
        assertEquals(Long.valueOf(7), events.get("Fertile").getAsLong(CalendarContract.Events.CALENDAR_ID));

        // The period is found to have ended a day later.
        period.setEndDateKey(SLUtils.Companion.getDateKeyFormat().format(AppDriver.daysAgo(5)));
        db.saveModel(period);
        events = eventsByTitle(period.get_id());
        assertEquals(2, eventsFor(period.get_id()).size());
        assertEquals(SLUtils.Companion.endOfDay(AppDriver.daysAgo(5)).getTime(),
                (long) events.get("Period").getAsLong(CalendarContract.Events.DTEND));
    }

    @Test
    public void aCalendarAddedOnTheSyncScreenIsTheOneSyncWritesToAndSaves() {
        ActivityController<SettingsCalendarActivity> controller = openScreen();
        SettingsCalendarActivity screen = controller.get();
        screen.findViewById(R.id.calendarTextView).performClick();
        // The add link shows an AlertDialog; the name is typed into it and the positive button is
        // tapped.
        screen.findViewById(R.id.addCalendarTextView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.addCalendarEditText)).setText("Cycles");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pending main-looper tasks run before the calendar list is tapped.
        ShadowLooper.idleMainLooper();
        // Row 1 is taken as the added calendar, after Personal at row 0.
        chooseCalendar(screen, 1);
        screen.findViewById(R.id.syncToCalendarSwitch).performClick();
        AppDriver.awaitBackground(Duration.ofSeconds(10));
        controller.pause().stop();

        // "Cycles" is the provider's first insert, so the provider gave it the id 1.
        assertEquals(Long.valueOf(1), eventsByTitle(loggedPeriod().get_id()).get("Period")
                .getAsLong(CalendarContract.Events.CALENDAR_ID));
        String syncId = db.getUserSetting().getCalendarSyncSettings().get(0);
        // The chosen calendar's id is also stored, as the string 1, in the first sync setting.
        assertEquals("1", db.modelForId(syncId, CalendarSyncSetting.class).getCalendarIdentifier());
    }

    @Test
    public void titlesTypedOnTheSyncScreenAreTheOnesItsSyncWrites() {
        SettingsCalendarActivity screen = openScreen().get();
        // Each title field gets its text followed by a done action; Map.of gives no order, and
        // none is needed here.
        for (Map.Entry<Integer, String> title : Map.of(R.id.periodEventEditText, "My period",
                R.id.fertileEventEditText, "My fertile days").entrySet()) {
            EditText field = screen.findViewById(title.getKey());
            field.setText(title.getValue());
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        screen.findViewById(R.id.calendarTextView).performClick();
        chooseCalendar(screen, 0);
        screen.findViewById(R.id.syncToCalendarSwitch).performClick();
        AppDriver.awaitBackground(Duration.ofSeconds(10));

        // Both events under the period id carry the typed titles rather than Period and Fertile.
        assertEquals(Set.of("My period", "My fertile days"), eventsByTitle(loggedPeriod().get_id()).keySet());
    }

    private Map<String, ContentValues> eventsByTitle(String uid) {
        Map<String, ContentValues> byTitle = new HashMap<>();
        // A later row with the same title replaces an earlier one, so each title keeps its last
        // row.
        for (ContentValues e : eventsFor(uid)) byTitle.put(e.getAsString(CalendarContract.Events.TITLE), e);
        return byTitle;
    }
}
