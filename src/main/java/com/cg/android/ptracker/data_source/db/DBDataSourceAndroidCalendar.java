/*
 * Translates app models into Android calendar provider rows and back, delegating all provider
 * access to CalendarProviderManager. Periods and fertility windows become all-day events whose
 * uid2445 tag is the period's id, so later updates and deletes find the same event by that id.
 * Calendars are read into AndroidCalendarModel objects, and new local calendars are created from
 * them. The event save methods return the new row id, or -1 when there is no target calendar, no
 * id, or the insert fails.
 */
package com.cg.android.ptracker.data_source.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.cg.android.ptracker.model.Period;
import com.cg.android.ptracker.model2.AndroidCalendarModel;
import com.cg.android.ptracker.model2.CalendarItemMonthFertilityModel;
import com.cg.android.ptracker.utils.SLUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBDataSourceAndroidCalendar {

    private static DBDataSourceAndroidCalendar ourInstance;

    DBDataSource dbDataSource;
    CalendarProviderManager calendarProviderManager;

    /**
     * The first call's collaborators are kept; arguments to later calls are ignored.
     */
    public static DBDataSourceAndroidCalendar getInstance(DBDataSource dbDataSource, CalendarProviderManager calendarProviderManager) {
        if (ourInstance == null) {
            ourInstance = new DBDataSourceAndroidCalendar(dbDataSource, calendarProviderManager);
        }
        return ourInstance;
    }

    private DBDataSourceAndroidCalendar(DBDataSource dbDataSource, CalendarProviderManager calendarProviderManager) {
        this.calendarProviderManager = calendarProviderManager;
        this.dbDataSource = dbDataSource;
    }

    //region AndroidCalendarModel

    List<AndroidCalendarModel> androidCalendarModelMapper(Cursor androidCalendarModelCursor) {

        List<AndroidCalendarModel> androidCalList = new ArrayList<>();

        if (androidCalendarModelCursor == null) {
            return androidCalList;
        }

        while (androidCalendarModelCursor.moveToNext()) {


            AndroidCalendarModel androidCalModelNew = new AndroidCalendarModel();

            androidCalModelNew.setCalID(androidCalendarModelCursor.getLong(CalendarProviderManager.PROJECTION_CALENDAR_ID_INDEX));
            androidCalModelNew.setDisplayName(androidCalendarModelCursor.getString(CalendarProviderManager.PROJECTION_DISPLAY_NAME_INDEX));
            androidCalModelNew.setAccountName(androidCalendarModelCursor.getString(CalendarProviderManager.PROJECTION_ACCOUNT_NAME_INDEX));
            androidCalModelNew.setOwnerName(androidCalendarModelCursor.getString(CalendarProviderManager.PROJECTION_OWNER_ACCOUNT_INDEX));
            androidCalModelNew.setColorId(androidCalendarModelCursor.getInt(CalendarProviderManager.PROJECTION_CALENDAR_COLOR_INDEX));

            androidCalList.add(androidCalModelNew);
        }

        return androidCalList;
    }

    //endregion

    //region Period

    ContentValues mapContentValuesForPeriod(Period period, String title) {
        try {

            ContentValues cv = new ContentValues();

            cv.put(CalendarContract.Events.ALL_DAY, 1);
            Date startDate = SLUtils.Companion.getDateKeyFormat().parse(period.getStartDateKey());
            cv.put(CalendarContract.Events.DTSTART, startDate.getTime());
            Date endDate = SLUtils.Companion.getDateKeyFormat().parse(period.getEndDateKey());
            endDate = SLUtils.Companion.endOfDay(endDate);
            cv.put(CalendarContract.Events.DTEND, endDate.getTime());
            cv.put(CalendarContract.Events.TITLE, title);

            return cv;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns -1 without touching the provider when tempAndroidCalId is -1 or the period id is
     * empty. Otherwise the period id becomes the event's uid: calendar 5 with id p1 inserts an
     * event in calendar 5 tagged p1.
     */
    public long savePeriodToAndroidDB(Period period, String title) {
        long eventId = -1;
        if (period.getTempAndroidCalId() == -1) {
            return eventId;
        }

        if (!period.get_id().isEmpty()) {

            ContentValues cv = mapContentValuesForPeriod(period, title);

            eventId = calendarProviderManager.insertEvent(period.getTempAndroidCalId(), period.get_id(), cv);
        }

        return eventId;
    }

    /**
     * Updates every event tagged with the period id. A null or empty id does nothing, and the
     * update count is discarded.
     */
    public void updatePeriodToAndroidDB(Period period, String title) {

        if (period.get_id() != null && !period.get_id().isEmpty()) {
            ContentValues cv = mapContentValuesForPeriod(period, title);
            calendarProviderManager.updateEvent(period.get_id(), cv);
        }
    }

    /**
     * Deletes every event tagged with the period id; a null or empty id does nothing.
     */
    public void deletePeriodToAndroidDB(Period period) {
        if (period.get_id() != null && !period.get_id().isEmpty()) {
            calendarProviderManager.deleteEvent(period.get_id());
        }
    }

    //endregion

    //region Fertility

    ContentValues mapContentValuesForFertility(CalendarItemMonthFertilityModel model, String title) {

        ContentValues cv = new ContentValues();

        cv.put(CalendarContract.Events.ALL_DAY, 1);
        cv.put(CalendarContract.Events.DTSTART, model.getStartDate().getTime());
        cv.put(CalendarContract.Events.DTEND, SLUtils.Companion.endOfDay(model.getEndDate()).getTime());
        cv.put(CalendarContract.Events.TITLE, title);

        return cv;
    }

    public long saveFertilityToAndroidDB(CalendarItemMonthFertilityModel model, String title) {
        long eventId = -1;
        if (model.getTempAndroidCalId() == -1) {
            return eventId;
        }

        // The fertility event is tagged with the period id, which is the id
        // updateFertilityToAndroidDB later matches on.
        if (!model.getTempPeriodId().isEmpty()) {

            ContentValues cv = mapContentValuesForFertility(model, title);

            eventId = calendarProviderManager.insertEvent(model.getTempAndroidCalId(), model.getTempPeriodId(), cv);
        }

        return eventId;
    }

    public void updateFertilityToAndroidDB(CalendarItemMonthFertilityModel model, String title) {

        if (model.getTempPeriodId() != null && !model.getTempPeriodId().isEmpty()) {
            ContentValues cv = mapContentValuesForFertility(model, title);
            calendarProviderManager.updateEvent(model.getTempPeriodId(), cv);
        }
    }
    //endregion

    //region Calendars for sync

    ContentValues androidCalendarContentValuesMapper(AndroidCalendarModel androidCalendarModel) {

        ContentValues contentValues = new ContentValues();

        contentValues.put(CalendarContract.Calendars.ACCOUNT_NAME, androidCalendarModel.getAccountName());
        contentValues.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        contentValues.put(CalendarContract.Calendars.NAME, "Example Calendar");
        contentValues.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, androidCalendarModel.getDisplayName());
        contentValues.put(CalendarContract.Calendars.CALENDAR_COLOR, androidCalendarModel.getColorId());
        contentValues.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        contentValues.put(CalendarContract.Calendars.OWNER_ACCOUNT, androidCalendarModel.getOwnerName());
        contentValues.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

        return contentValues;
    }

    public AndroidCalendarModel createNewAndroidCalendarModel() {
        return new AndroidCalendarModel();
    }

    /**
     * Closes the cursor after mapping; a null cursor, as returned without calendar permission,
     * yields an empty list.
     */
    public List<AndroidCalendarModel> getAllAndroidCalendars() {


        Cursor androidCalendarModelCursor;

        androidCalendarModelCursor = calendarProviderManager.queryAllCalendars();

        List<AndroidCalendarModel> androidCalendarModelList = androidCalendarModelMapper(androidCalendarModelCursor);

        if (androidCalendarModelCursor != null) {
            androidCalendarModelCursor.close();
        }

        return androidCalendarModelList;

    }


    /**
     * Returns the new calendar id, or -1 if the provider refused the insert.
     */
    public long saveAndroidCalendar(AndroidCalendarModel androidCalendarModel) {

        ContentValues cv = androidCalendarContentValuesMapper(androidCalendarModel);

        return calendarProviderManager.insertCalendar(cv, androidCalendarModel.getAccountName());
    }


    //endregion
}
