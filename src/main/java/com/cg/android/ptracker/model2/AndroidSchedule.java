/*
 * Carries one calendar event's ids, all-day flag, color, title and start/end dates, and passes
 * between components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order: calID, eventID, allDay, colorCode, scheduleName, endGMT, startGMT. The two original
 * dates are not written, so they stay null on an unparcelled copy.
 */
package com.cg.android.ptracker.model2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class AndroidSchedule implements Cloneable, Parcelable {

    public long calID;  //calendar ID
    public long eventID; //Event ID

    /**
     * Stored as an int, 1 for all-day and 0 otherwise, as setAllDay writes it.
     */
    public int allDay;
    public int colorCode;

    public String scheduleName; //Title in calendar
    public Date endGMT;
    public Date startGMT;

    public Date originalEndGMT;
    public Date originalStartGMT;

    /**
     * Every date starts as the current time, not null.
     */
    public AndroidSchedule(){
        calID = 0;
        eventID = 0;

        allDay = 0;
        colorCode = -11163427;

        scheduleName = "";
        endGMT = new Date();
        startGMT = new Date();
        originalEndGMT = new Date();
        originalStartGMT = new Date();
    }

    public AndroidSchedule(Parcel in) {
        calID = in.readLong();
        eventID = in.readLong();
        allDay = in.readInt();
        colorCode = in.readInt();
        scheduleName = in.readString();
        endGMT = dateFromParcel(in);
        startGMT = dateFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(calID);
        dest.writeLong(eventID);
        dest.writeInt(allDay);
        dest.writeInt(colorCode);
        dest.writeString(scheduleName);
        dateToParcel(endGMT, dest);
        dateToParcel(startGMT, dest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this to rebuild instances, and each one goes through the Parcel constructor.
     */
    public static Creator<AndroidSchedule> CREATOR = new Creator<AndroidSchedule>() {
        @Override
        public AndroidSchedule createFromParcel(Parcel in) {
            return new AndroidSchedule(in);
        }

        @Override
        public AndroidSchedule[] newArray(int size) {
            return new AndroidSchedule[size];
        }
    };

    /**
     * -1 is the marker dateToParcel writes for a null Date; any other value is read as epoch
     * milliseconds.
     */
    private Date dateFromParcel(Parcel in) {
        Long dateLong =  new Long(in.readLong());
        if (dateLong.equals(-1L)){
            return null;
        }

        return new Date(dateLong);
    }

    private void dateToParcel(Date date, Parcel out){
        if (date == null){
            out.writeLong(-1L);
        }else{
            out.writeLong(date.getTime());
        }
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay ? 1 : 0;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public void setEndGMT(Date endGMT) {
        this.endGMT = endGMT;
    }

    public void setStartGMT(Date startGMT) {
        this.startGMT = startGMT;
    }

    /**
     * Returns the int boxed as a Number, so callers compare it with 1 or 0 rather than a boolean.
     */
    public Number getAllDay() { return allDay; }

    public int getColorCode() { return colorCode; }

    public String getScheduleName() { return scheduleName; }

    public Date getEndGMT() { return endGMT; }

    public Date getStartGMT() { return startGMT; }
}
