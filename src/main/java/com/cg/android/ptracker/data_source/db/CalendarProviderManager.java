/*
 * Wraps the Android calendar content provider behind one shared instance that holds the
 * application's ContentResolver. Calendars are listed with EVENT_PROJECTION and instances with
 * INSTANCE_PROJECTION; the index constants name column positions in one or the other projection,
 * so equal numbers can mean different columns. Events written here are tagged in the uid2445
 * column with a caller-supplied uid. Later updates, deletes and calendar-id lookups select by that
 * same uid, while instance queries select events where it is null. Each provider call catches
 * permission failures and reports null, 0 or -1 (or nothing, for the void inserts) instead of
 * throwing.
 */
package com.cg.android.ptracker.data_source.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

public class CalendarProviderManager {

    private static CalendarProviderManager instance;
    /**
     * Index 0 serves both the calendar id of an instance row and the _ID of a calendar row read
     * with EVENT_PROJECTION.
     */
    public static final int PROJECTION_CALENDAR_ID_INDEX  = 0;
    public static final int PROJECTION_ID_INDEX  = 0;
    public static final int PROJECTION_EVENT_ID_INDEX = 1;

    /**
     * Positions in INSTANCE_PROJECTION; for example END is the sixth entry, so its index is 5.
     */
    public static final int PROJECTION_ALL_DAY_INDEX = 2;
    public static final int PROJECTION_END_INDEX = 5;
    public static final int PROJECTION_BEGIN_INDEX = 6;
    public static final int PROJECTION_DISPLAY_COLOR_INDEX = 3;

    /**
     * Positions in EVENT_PROJECTION (calendar rows). They overlap numerically with the instance
     * indexes: index 3 is the owner account here but the display color in an instance row.
     */
    public static final int PROJECTION_ACCOUNT_NAME_INDEX = 1;
    public static final int PROJECTION_DISPLAY_NAME_INDEX = 2;
    public static final int PROJECTION_OWNER_ACCOUNT_INDEX = 3;
    /**
     * Although it sits among the calendar indexes, 4 matches TITLE in INSTANCE_PROJECTION;
     * EVENT_PROJECTION has CALENDAR_COLOR at 4.
     */
    public static final int PROJECTION_TITLE_INDEX = 4;

    public static final int PROJECTION_CALENDAR_COLOR_INDEX = 4;


    /**
     * Columns read from instance rows; EVENT_TIMEZONE at index 7 has no named index constant.
     */
    public static final String[] INSTANCE_PROJECTION = new String[] {
            CalendarContract.Instances.CALENDAR_ID,
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.DISPLAY_COLOR,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.END,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.EVENT_TIMEZONE,

    };

    /**
     * Despite its name, this lists Calendars columns and is the projection queryAllCalendars uses.
     */
    public static final String[] EVENT_PROJECTION = new String[] {
            CalendarContract.Calendars._ID,                           // 0
            CalendarContract.Calendars.ACCOUNT_NAME,                  // 1
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 2
            CalendarContract.Calendars.OWNER_ACCOUNT,                  // 3
            CalendarContract.Calendars.CALENDAR_COLOR
    };

    /**
     * Single-column projection for queryCalIdForUID, so the calendar id is at index 0 of each row.
     */
    public static final String[] CAL_ID_PROJECTION = new String[] {CalendarContract.Events.CALENDAR_ID};


    /**
     * Static, and assigned by the constructor, which getInstance runs once per process.
     */
    static String packageName = "";
    ContentResolver contentResolver;

    /**
     * Calendars table URI used by queryAllCalendars; insertEvent and insertCalendar declare a
     * local uri that shadows this field.
     */
    Uri uri = CalendarContract.Calendars.CONTENT_URI;

    private CalendarProviderManager(Context appContext) {
        packageName = appContext.getPackageName();
        contentResolver = appContext.getContentResolver();
    }

    /**
     * Lazily creates the shared instance; only the first Context passed is used, and later ones
     * are ignored.
     */
    public static CalendarProviderManager getInstance(Context appContext) {
        if(instance == null) {
            instance = new CalendarProviderManager(appContext);
        }
        return instance;
    }

    /**
     * Returns a cursor over every calendar with EVENT_PROJECTION columns, or null without read
     * permission; the caller must close it.
     */
    public Cursor queryAllCalendars() {
        Cursor cur = null;
        try {
            cur = contentResolver.query(uri, EVENT_PROJECTION, null, null, null);
        } catch (SecurityException e) {
            // Insufficient permissions to access calendar data
        }
        return cur;
    }


    /**
     * Returns the number of events deleted, or 0 if none matched or permission was refused.
     */
    public int deleteEvent(String uid) {
        int numRowsDeleted = 0;
        Uri calendarEventsUri = CalendarContract.Events.CONTENT_URI;
        // Matches the events tagged by insertEvent with the same uid; the uid is bound as an
        // argument, not concatenated into the clause.
        String where = "uid2445 = ?";
        String[] whereArgs = new String[] {uid};
        try {
            numRowsDeleted = contentResolver.delete(calendarEventsUri, where, whereArgs);
        } catch (SecurityException se) {
            // Insufficient permissions to access calendar data
        }
        return numRowsDeleted;
    }

    /**
     * Unlike deleteEvent, any exception (not only SecurityException) yields 0 rows updated.
     */
    public int updateEvent(String uid, ContentValues cv) {
        int numRowsUpdated = 0;
        Uri calendarEventsUri = CalendarContract.Events.CONTENT_URI;
        String where = "uid2445 = ?";
        String[] whereArgs = new String[] {uid};
        try {
            numRowsUpdated = contentResolver.update(calendarEventsUri, cv, where, whereArgs);
        } catch (Exception e) {
            // Insufficient permissions to access calendar data
        }
        return numRowsUpdated;
    }

    /**
     * Adds the calendar id, the uid tag and the device's default time zone id to cv itself, so the
     * caller's ContentValues object is changed. The provider returns a URI whose last segment is
     * the new row id; a URI ending in 42 yields 42, and -1 means the insert threw or returned
     * null.
     */
    public long insertEvent(long calId, String uid, ContentValues cv) {
        long eventId = -1;

        // Inserts an event into the selected calendar
        cv.put(CalendarContract.Events.CALENDAR_ID, calId);
        cv.put("uid2445", uid);
        cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        Uri uri = null;
        try {
            uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, cv);
        } catch (Exception e) {
            // Insufficient permissions to access calendar data
        }

        if (uri != null) {
            eventId = Long.parseLong(uri.getLastPathSegment());
        }

        return eventId;
    }

    /**
     * Puts the event id into cv, which changes the caller's object, then inserts. The result URI
     * is discarded, so a refused insert goes unreported.
     */
    public void insertAttendees(long eventId, ContentValues cv) {
        cv.put(CalendarContract.Attendees.EVENT_ID, eventId);

        try {
            contentResolver.insert(CalendarContract.Attendees.CONTENT_URI, cv);
        } catch (SecurityException se) {
            // Insufficient permissions to access calendar data
        }
    }

    /**
     * Same pattern as insertAttendees, for the reminders table.
     */
    public void insertReminders(long eventId, ContentValues cv) {
        cv.put(CalendarContract.Reminders.EVENT_ID, eventId);

        try {
            contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, cv);
        } catch (SecurityException se) {
            // Insufficient permissions to access calendar data
        }
    }

    /**
     * Inserts a calendar owned by accountName under the local account type. The query parameters
     * mark the call as coming from a sync adapter, which the provider requires for creating
     * calendars. Returns the new calendar id, or -1.
     */
    public long insertCalendar(ContentValues cv, String accountName) {
        long calId = -1;

        Uri uri;
        Uri builderUri = CalendarContract.Calendars.CONTENT_URI;

        builderUri = builderUri.buildUpon()
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME,
                        accountName)
                .appendQueryParameter(
                        CalendarContract.Calendars.ACCOUNT_TYPE,
                        CalendarContract.ACCOUNT_TYPE_LOCAL)
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER,
                        "true").build();

        try {
            uri = contentResolver.insert(builderUri, cv);
        } catch (SecurityException se) {
            // Insufficient permissions to access calendar data
            uri = null;
        }

        if (uri != null) {
            calId = Long.parseLong(uri.getLastPathSegment());
        }

        return calId;
    }

    /**
     * Returns a cursor over instances between begin and end (milliseconds, passed in the URI path)
     * whose event has no uid2445 value, limited to the given calendars. Returns null for a null or
     * empty set, or without permission.
     */
    public Cursor queryInstancesNotInsertedByFO(Set<Long> calIds, long begin, long end) {

        Cursor instanceCursor = null;
        if (calIds != null && !calIds.isEmpty()) {
            Uri.Builder instanceBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            ContentUris.appendId(instanceBuilder, begin);
            ContentUris.appendId(instanceBuilder, end);

            String calIDQuery = "((" + CalendarContract.Instances.CALENDAR_ID + " = ?) ";

            // One placeholder is already in the clause, so size minus 1 more are added; calIds {3,
            // 7} gives ((calendar_id = ?) OR (calendar_id = ?) ) with the arguments "3" and "7".
            int count = calIds.size() -1 ;

            while (count > 0) {
                calIDQuery += "OR (" + CalendarContract.Instances.CALENDAR_ID + " = ?) ";
                count--;
            }
            calIDQuery += ")";

            //Query events where UID is NULL
            String where = "(" + "(" + "uid2445" + " IS NULL" + ")" + " AND " + calIDQuery + ")";


            // One argument per placeholder, filled in the set's iteration order; any order works
            // because the clauses are ORed.
            String[] instArguments = new String[calIds.size()];

            int i = 0;
            Iterator<Long> it = calIds.iterator();
            while(it.hasNext()) {
                Long id = it.next();
                instArguments[i] = Long.toString(id);
                i++;
            }

            try {
                instanceCursor = contentResolver.query(instanceBuilder.build(), CalendarProviderManager.INSTANCE_PROJECTION, where, instArguments, null /* sortOrder */);
            } catch (SecurityException se) {
                // Insufficient permissions to access calendar data
            }
        }
        return instanceCursor;
    }

    /**
     * Returns a cursor of calendar_id values for the events tagged with uid, or null without
     * permission; the caller closes it.
     */
    public Cursor queryCalIdForUID(String uid) {

        Cursor calIdcursor = null;

        String calIdWhere = "(" + "uid2445" + " = ?)";

        String[] calIdArgs = new String[]{uid};

        try {
            calIdcursor = contentResolver.query(CalendarContract.Events.CONTENT_URI, CAL_ID_PROJECTION, calIdWhere, calIdArgs, null);
        } catch (SecurityException se) {
            // Insufficient permissions to access calendar data
        }

        return calIdcursor;
    }

}
