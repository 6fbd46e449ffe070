/*
 * Tests the calendar-sync settings screen against an in-memory calendar provider registered under
 * the platform calendar authority. The provider keeps calendars and events in two static lists.
 * setUp empties those lists and seeds one calendar with id 7, so rows the screen inserts can be
 * read straight back from the lists. The test grants the calendar permissions, creates a calendar
 * through the dialog, picks the first listed calendar, turns sync on and stops the activity. It
 * then checks the written event and the sync setting saved in the database.
 */
package com.cg.android.ptracker.settings;

import android.Manifest;
import androidx.appcompat.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.SettingsCalendarActivity;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.CalendarSyncSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsCalendarTest {

    /** The device's calendar provider: calendars and events kept in memory. */
    public static class FakeCalendarProvider extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates and the test read and write the
         * same rows. setUp clears both lists before each test.
         */
        static final List<ContentValues> calendars = new ArrayList<>();
        static final List<ContentValues> events = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        /**
         * Answers only calendar queries. For each stored calendar it copies the requested columns
         * in projection order, leaving null for any column the row lacks. Any other path gets an
         * empty cursor with the same columns. Selection, arguments and sort order are ignored.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/calendars")) {
                for (ContentValues calendar : calendars) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = calendar.get(projection[i]);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> table = uri.getPath().startsWith("/calendars") ? calendars : events;
            ContentValues row = new ContentValues(values);
            // The id is 7 plus the table's size before the add. The first calendar inserted after
            // the seeded one therefore gets 8, and the first event gets 7. The same _ID key is
            // used for both tables.
            row.put(CalendarContract.Calendars._ID, 7L + table.size());
            table.add(row);
            // Returns the given URI with the new id appended, the form from which a caller can
            // read the id back.
            return ContentUris.withAppendedId(uri, row.getAsLong(CalendarContract.Calendars._ID));
        }

        @Override public String getType(Uri uri) { return null; }
        /**
         * Delete and update change nothing and report zero rows.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
        // The lists are static and outlive each test, so they are emptied before the seed row is
        // added.
        FakeCalendarProvider.calendars.clear();
        FakeCalendarProvider.events.clear();
        ContentValues personal = new ContentValues();
        personal.put(CalendarContract.Calendars._ID, 7L);
        personal.put(CalendarContract.Calendars.ACCOUNT_NAME, "me");
        personal.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personal");
        FakeCalendarProvider.calendars.add(personal);
        // Registers the fake under the calendar authority, so content resolver calls for calendar
        // URIs reach it.
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
    }

    @Test
    public void syncingToAPickedCalendarWritesEventsAndStoresTheSetting() {
        AppDriver.completeInitialSetup(2, -1, 0);
        ActivityController<SettingsCalendarActivity> controller =
                Robolectric.buildActivity(SettingsCalendarActivity.class).setup();
        SettingsCalendarActivity screen = controller.get();

        // The permission is asked; granting it loads the device's calendars.
        assertTrue(shadowOf(screen).getLastRequestedPermission().requestedPermissions[0].contains("CALENDAR"));
        // Granting through the shadow application does not by itself call the screen back. The
        // permission callback is therefore invoked by hand, with both permissions marked granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        screen.onRequestPermissionsResult(2, new String[] {Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR}, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});

        // A new local calendar is created through the dialog.
        screen.findViewById(R.id.addCalendarTextView).performClick();
        // The dialog opened by the add-calendar click is taken as the most recently shown one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.addCalendarEditText)).setText("Cycle");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(Duration.ofMillis(100));
        // The seeded calendar plus the one inserted through the dialog, so the new row sits at
        // index 1.
        assertEquals(2, FakeCalendarProvider.calendars.size());
        assertEquals("Cycle", FakeCalendarProvider.calendars.get(1).getAsString(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));

        screen.findViewById(R.id.calendarTextView).performClick();
        RecyclerView list = screen.findViewById(R.id.calendarRecyclerView);
        // The list is measured and laid out by hand so that its view holders exist. Without this,
        // findViewHolderForAdapterPosition has no rows to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Row 0 is clicked. The event assertions below expect calendar id 7, the seeded Personal
        // calendar, so it is expected to be the first listed.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        screen.findViewById(R.id.syncToCalendarSwitch).performClick();
        AppDriver.settle(Duration.ofSeconds(1));
        ((EditText) screen.findViewById(R.id.periodEventEditText)).setText("My period");
        // Pausing and stopping the activity is the step the test relies on to store the typed
        // title, which is checked in the saved setting below.
        controller.pause().stop();

        assertFalse(FakeCalendarProvider.events.isEmpty());
        ContentValues event = FakeCalendarProvider.events.get(0);
        // The event is written to calendar 7 with the title Period, while the stored setting's
        // period title is My period. The title typed after sync was switched on reaches the
        // setting but not the event written before it.
        assertEquals(7L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals("Period", event.getAsString(CalendarContract.Events.TITLE));

        DBDataSource db = DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        // The first id in the user setting's calendar-sync list is loaded as a CalendarSyncSetting
        // model.
        CalendarSyncSetting stored = db.modelForId(
                db.getUserSetting().getCalendarSyncSettings().get(0), CalendarSyncSetting.class);
        assertEquals(1, stored.getSync().intValue());
        assertEquals("My period", stored.getPeriodTitle());
        // The picked calendar's id is stored as its decimal string.
        assertEquals("7", stored.getCalendarIdentifier());
    }
}
