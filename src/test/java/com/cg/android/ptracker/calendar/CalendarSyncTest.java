package com.cg.android.ptracker.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.activities.InitialSetupActivity;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.CalendarSyncSetting;
import com.cg.android.ptracker.model.Period;
import com.cg.android.ptracker.presenter.InitialSetupPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Android calendar sync: with sync on and a calendar chosen, a saved period is mirrored as all-day events. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {

    /** The device's calendar provider: events kept in memory, matched on "uid2445 = ?". */
    public static class DeviceCalendar extends ContentProvider {
        static final List<ContentValues> EVENTS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            EVENTS.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, EVENTS.size());
        }
        @Override public int delete(Uri uri, String selection, String[] args) {
            int before = EVENTS.size();
            EVENTS.removeIf(e -> args[0].equals(e.getAsString("uid2445")));
            return before - EVENTS.size();
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int n = 0;
            for (ContentValues e : EVENTS) {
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
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        InitialSetupActivity setup = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
        setup.setOnPeriod(true);
        Map<String, Object> answers = new HashMap<>();
        answers.put("VIEW_MAP_START_DATE", new Date());
        new InitialSetupPresenter.DataLoaderInitialRunnable(
                new WeakReference<>(setup.getInitialSetupPresenter()), 0, answers).run();
        AppDriver.settle(Duration.ofMillis(300));
        db = DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
    }

    private List<ContentValues> eventsFor(String uid) {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues e : DeviceCalendar.EVENTS) {
            if (uid.equals(e.getAsString("uid2445"))) found.add(e);
        }
        return found;
    }

    @Test
    public void savedPeriodIsWrittenAsAllDayEventsReplacedOnChangeAndRemovedOnDelete() {
        // Sync on, calendar 7 chosen, in the sync setting the initial setup created.
        String syncId = db.getUserSetting().getCalendarSyncSettings().get(0);
        CalendarSyncSetting sync = db.modelForId(syncId, CalendarSyncSetting.class);
        sync.setSync(1);
        sync.setCalendarIdentifier("7");
        db.saveModel(sync);

        Period period = null;
        for (Period p : db.getAllPeriodItems()) {
            if (!p.getPredicted()) period = p;
        }
        db.saveModel(period);
        List<ContentValues> events = eventsFor(period.get_id());
        assertTrue("events " + DeviceCalendar.EVENTS, events.size() >= 1);
        ContentValues periodEvent = events.get(0);
        assertEquals("Period", periodEvent.getAsString(CalendarContract.Events.TITLE));
        assertEquals(Integer.valueOf(1), periodEvent.getAsInteger(CalendarContract.Events.ALL_DAY));
        assertEquals(Long.valueOf(7), periodEvent.getAsLong(CalendarContract.Events.CALENDAR_ID));
        int afterSecondSave = events.size();
        // Saving again replaced the entries rather than adding more.
        db.saveModel(period);
        assertEquals(afterSecondSave, eventsFor(period.get_id()).size());

        db.deleteModel(period);
        assertEquals(0, eventsFor(period.get_id()).size());
    }
}
