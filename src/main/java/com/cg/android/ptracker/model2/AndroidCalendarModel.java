package com.cg.android.ptracker.model2;

/**
 * One calendar of the device's calendar provider (CalendarContract.Calendars): its row id, display
 * name, account, owner and colour. DBDataSourceAndroidCalendar fills it from a provider cursor and
 * maps it back to ContentValues when a new calendar is inserted.
 */
public class AndroidCalendarModel {

    private long calID;         //Calendars._ID, 0 until the calendar is stored
    private String displayName; //Calendars.CALENDAR_DISPLAY_NAME
    private String accountName; //Calendars.ACCOUNT_NAME
    private String ownerName;   //Calendars.OWNER_ACCOUNT
    private int colorId;        //Calendars.CALENDAR_COLOR

    /**
     * Names stay null until set, as the provider may also return null for them.
     */
    public AndroidCalendarModel() {
        calID = 0;
        displayName = null;
        accountName = null;
        ownerName = null;
        colorId = 0;
    }

    public long getCalID() {
        return calID;
    }

    public void setCalID(long calID) {
        this.calID = calID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }
}
