/*
 * Wraps a calendar-provider manager in a process-wide singleton that deletes events, looks up a
 * calendar id for a document id, and decides whether all-day events overlap a date range. The
 * first getInstance call fixes both collaborators, and the arguments of any later call are
 * ignored. The all-day filter collects the events that miss the range in a side list and removes
 * them only after iterating.
 */
package com.cg.android.ptracker.data_source.db;

import android.database.Cursor;

import com.cg.android.ptracker.model2.AndroidSchedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DBDataSourceAndroidSchedule {

    private static DBDataSourceAndroidSchedule ourInstance = null;

    DBDataSource dbDataSource;
    CalendarProviderManager calendarProviderManager;

    public static DBDataSourceAndroidSchedule getInstance(DBDataSource dbDataSource, CalendarProviderManager calendarProviderManager){
        if (ourInstance == null)
            ourInstance = new DBDataSourceAndroidSchedule(dbDataSource, calendarProviderManager);
        return ourInstance;
    }

    private DBDataSourceAndroidSchedule(DBDataSource dbDataSource, CalendarProviderManager calendarProviderManager) {

        this.calendarProviderManager = calendarProviderManager;
        this.dbDataSource = dbDataSource;
    }


    /**
     * Keeps every event that is not all-day (allDay other than 1) and each all-day event that
     * overlaps the range. It removes the rest from the passed list itself and returns that same
     * list.
     */
    private List<AndroidSchedule> filterOutNonRelavantAllDay(List<AndroidSchedule> calendarEvents, Date startDate, Date endDate){
        AndroidSchedule androidSchedule;

        List<AndroidSchedule> toRemove = new ArrayList<>();
        for (Iterator<AndroidSchedule> iterator = calendarEvents.iterator(); iterator.hasNext();){
            androidSchedule = iterator.next();

            if (androidSchedule.allDay == 1){
                if (!isRelavantAndroidSchedule(startDate, endDate, androidSchedule)){
                    toRemove.add(androidSchedule);
                }
            }
        }

        // Removal waits until the loop ends so the list is not changed while its iterator is live,
        // which a fail-fast iterator would reject.
        calendarEvents.removeAll(toRemove);

        return calendarEvents;
    }

    /**
     * Boundaries are inclusive: true when the event covers startDate, or when it starts anywhere
     * in [startDate, endDate]. E.g. for a range from the 5th to the 10th, an event from the 3rd to
     * the 6th passes the first test, one from the 7th to the 12th passes the second, and one from
     * the 1st to the 4th fails both. A null start or end counts as not relevant.
     */
    private boolean isRelavantAndroidSchedule(Date startDate, Date endDate, AndroidSchedule androidSchedule) {
        Date calendarEventStartDate = androidSchedule.startGMT;
        Date calendarEventEndDate = androidSchedule.endGMT;

        if (calendarEventStartDate == null || calendarEventEndDate== null){
            return false;
        }

        return (calendarEventStartDate.before(startDate) || calendarEventStartDate.equals(startDate)) && (calendarEventEndDate.after(startDate) || calendarEventEndDate.equals(startDate))||
               (calendarEventStartDate.after(startDate) || calendarEventStartDate.equals(startDate)) && (calendarEventStartDate.before(endDate) || calendarEventStartDate.equals(endDate));
    }

    public void deleteAndroidSchedule(String documentId){
        calendarProviderManager.deleteEvent(documentId);
    }

    public long getCalIdForDocumentId(String documentId){

        long calId = -1;
        Cursor result = null;

        // A null or empty id skips the query, so the cursor stays null and -1 is returned.
        if (documentId != null && !documentId.isEmpty()) {
            result = calendarProviderManager.queryCalIdForUID(documentId);
        }

        if (result == null){
            return calId;
        }

        // Only the first column of the first row is read; an empty cursor leaves -1.
        if (result.moveToNext()){
            calId = result.getLong(0);
        }

        if (result != null){
            result.close();
        }
        return calId;
    }

}
