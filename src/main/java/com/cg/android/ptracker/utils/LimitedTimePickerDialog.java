/*
 * Time picker dialog that limits which hours can be chosen, and which minutes at the lowest hour,
 * and steps minutes by an interval. The super constructors get a null listener; onClick reports
 * the time itself, turning the minute spinner's index back into minutes. onAttachedToWindow finds
 * the platform picker's internal hour, minute and AM/PM spinners, narrows their ranges and adds
 * listeners that raise the minute to minMinute. The interval is static, so a constructor that
 * takes one changes it for all instances.
 */
package com.cg.android.ptracker.utils;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LimitedTimePickerDialog extends TimePickerDialog {
    private static int TIME_PICKER_INTERVAL = 1;
    private TimePicker                   mTimePicker;
    private final OnTimeSetListener      mTimeSetListener;
    private int min24Hour = 1;
    private int max24Hour = 24;
    private int minMinute = 0;
    private int initialHourOfDay = 0;

    private NumberPicker hourSpinner;
    private NumberPicker minuteSpinner;
    private NumberPicker amPmSpinner;

    public LimitedTimePickerDialog(Context context, OnTimeSetListener listener,
                                   int hourOfDay, int minute, boolean is24HourView) {
        // Passes minute / interval because the minute spinner holds indexes, e.g. 45 with interval
        // 15 becomes 3; this constructor uses whatever interval is currently stored.
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth, null, hourOfDay, minute / TIME_PICKER_INTERVAL, is24HourView);
        mTimeSetListener = listener;
    }

    public LimitedTimePickerDialog(Context context, OnTimeSetListener listener,
                                   int hourOfDay, int minute, boolean is24HourView, int timePickerInterval) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth, null, hourOfDay, minute / timePickerInterval, is24HourView);
        mTimeSetListener = listener;
        TIME_PICKER_INTERVAL = timePickerInterval;
        initialHourOfDay =  hourOfDay;
    }

    public LimitedTimePickerDialog(Context context, OnTimeSetListener listener,
                                   int hourOfDay, int minute, int min24Hour, int minMinute, int timePickerInterval) throws Exception{
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth, null, hourOfDay, minute / timePickerInterval, false);
        mTimeSetListener = listener;
        // Limits are clamped: a minimum hour below 1 becomes 1, a negative minMinute becomes 0,
        // and one above 60 becomes 59.
        if (min24Hour < 1)
            min24Hour = 1;
        if (minMinute < 0)
            minMinute = 0;
        if (minMinute > 60)
            minMinute = 59;

        this.min24Hour = min24Hour;
        this.minMinute = minMinute;
        this.max24Hour = 24;
        this.initialHourOfDay =  hourOfDay;
        TIME_PICKER_INTERVAL =timePickerInterval;

        // max24Hour is always 24 here, so this throws only when min24Hour is above 24.
        if (min24Hour > max24Hour){
            throw new Exception("Min 24Hour is larger than Max 24hour, are you trying to break the custom picker?!");
        }
    }

    public LimitedTimePickerDialog(Context context, OnTimeSetListener listener,
                                   int hourOfDay, int minute, int min24Hour, int max24Hour, int minMinute, int timePickerInterval) throws Exception{
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth, null, hourOfDay, minute / timePickerInterval, false);
        mTimeSetListener = listener;
        if (min24Hour < 1)
            min24Hour = 1;
        // Only the top of the range is capped at 24; the check below throws if the clamped minimum
        // still exceeds the maximum.
        if (max24Hour > 24)
            max24Hour = 24;
        if (minMinute < 0)
            minMinute = 0;
        if (minMinute > 60)
            minMinute = 59;

        this.min24Hour = min24Hour;
        this.minMinute = minMinute;
        this.max24Hour = max24Hour;
        this.initialHourOfDay =  hourOfDay;
        TIME_PICKER_INTERVAL =timePickerInterval;

        if (min24Hour > max24Hour){
            throw new Exception("Min 24Hour is larger than Max 24hour, are you trying to break the custom picker?!");
        }
    }

    @Override
    public void updateTime(int hourOfDay, int minutOfHour) {
        // Converts minutes to a spinner index; mTimePicker is set only in onAttachedToWindow, so
        // this must run after the dialog is attached.
        mTimePicker.setHour(hourOfDay);
        mTimePicker.setMinute(minutOfHour / TIME_PICKER_INTERVAL);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case BUTTON_NEGATIVE:
                cancel();
                break;
            case BUTTON_POSITIVE:
                if (mTimeSetListener != null){
                    // the AM/PM spinner only exists in 12-hour view
                    if (amPmSpinner != null && amPmSpinner.getValue() == 0 && mTimePicker.getHour() > 12) {
                        mTimePicker.setHour(mTimePicker.getHour() - 12);
                    }
                    // The index times the interval restores minutes, e.g. index 2 with interval 15
                    // reports 30.
                    mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getHour(), mTimePicker.getMinute() * TIME_PICKER_INTERVAL);
                }
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Order matters: the picker must be found before the spinners inside it, and both spinners
        // must exist before the listeners, because each listener reads the other spinner. Any
        // failure is printed, and the platform behaviour stays for whatever was not set up.
        try {
            Class<?> classForID = Class.forName("com.android.internal.R$id");
            mTimePicker = (TimePicker) findViewById(internalId(classForID, "timePicker"));
            setupMinuteSpinner(classForID);
            setupHourSpinner(classForID);
            hourSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                    // Compares with the lowest hour in the spinner's own terms, subtracting 12
                    // after noon. E.g. min24Hour 14, minMinute 30, interval 15: landing on hour 2
                    // with a minute index below 2 raises it to index 2, which is 30 minutes.
                    boolean adjustMinute = i1 == (min24Hour > 12 ? min24Hour - 12 : min24Hour);
                    if (adjustMinute && minuteSpinner.getValue() < minMinute / TIME_PICKER_INTERVAL) {
                        minuteSpinner.setValue(minMinute / TIME_PICKER_INTERVAL);
                    }
                }
            });
            minuteSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                    boolean adjustMinute = hourSpinner.getValue() == (min24Hour > 12 ? min24Hour - 12 : min24Hour);
                    if (adjustMinute && i1 < minMinute / TIME_PICKER_INTERVAL) {
                        minuteSpinner.setValue(minMinute / TIME_PICKER_INTERVAL);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void setupMinuteSpinner(Class<?> classForID) throws NoSuchFieldException, IllegalAccessException {
        minuteSpinner = (NumberPicker) mTimePicker.findViewById(internalId(classForID, "minute"));
        minuteSpinner.setMinValue(0);
        // Values are indexes from 0 to 60 / interval - 1, labelled as two-digit minutes; interval
        // 15 gives 0..3 shown as 00, 15, 30, 45.
        minuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
        List<String> displayedValues = new ArrayList<>();
        for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
            displayedValues.add(String.format("%02d", i));
        }
        minuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
    }

    private int internalId(Class<?> classForID, String name) throws NoSuchFieldException, IllegalAccessException {
        // getIdentifier returns 0 when the public lookup fails. The id then comes from the static
        // field of that name in the internal R$id class, which throws NoSuchFieldException if the
        // field is absent.
        int id = getContext().getResources().getIdentifier(name, "id", "android");
        return id != 0 ? id : classForID.getField(name).getInt(null);
    }

    private void setupHourSpinner(Class<?> classForID) throws NoSuchFieldException, IllegalAccessException {
        hourSpinner = (NumberPicker) mTimePicker.findViewById(internalId(classForID, "hour"));


        if (mTimePicker.is24HourView()) {
            hourSpinner.setMinValue(min24Hour);
            hourSpinner.setMaxValue(max24Hour);
        } else {
            // AmPm Spinner
            amPmSpinner = (NumberPicker) mTimePicker.findViewById(internalId(classForID, "amPm"));

            // A minimum hour of 12 or later forces PM and maps hours into 1..11. E.g. min24Hour 12
            // with max24Hour 20 gives 1..8, while any min24Hour above 12 caps the top at 11.
            if (min24Hour > 11){
                amPmSpinner.setValue(1);

                hourSpinner.setMinValue((min24Hour - 12)==0?1:min24Hour - 12);
                hourSpinner.setMaxValue(min24Hour <= 12? max24Hour - 12 : 11);

                // Aligns the picker's hour with the PM spinner, e.g. spinner value 1 sets hour 13.
                mTimePicker.setHour(hourSpinner.getValue() + 12);

            }else {
                // For a morning minimum, AM or PM follows the initial hour. The range runs from
                // min24Hour up to 12 when the minimum is 1, and up to 11 otherwise.
                amPmSpinner.setValue(initialHourOfDay > 11?1:0);

                hourSpinner.setMinValue(min24Hour);
                hourSpinner.setMaxValue((min24Hour == 1)?12:11);
            }


            amPmSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                    // Choosing AM under a minimum of 12 or later snaps back to PM; otherwise the
                    // range ends at max24Hour when that is 12 or less. E.g. min 9 and max 17 give
                    // 9..11 for AM and 1..5 for PM.
                    if (newVal == 0){   //if am selected
                        if (min24Hour > 11){
                            amPmSpinner.setValue(1);
                        }else {
                            hourSpinner.setMinValue(min24Hour);
                            hourSpinner.setMaxValue(max24Hour <= 12 ? max24Hour : (min24Hour == 1? 12:11));
                        }
                    } else {
                        // Choosing PM when the maximum is before noon snaps back to AM.
                        if (max24Hour < 12){
                            amPmSpinner.setValue(0);
                        }else {
                            hourSpinner.setMinValue(min24Hour < 12?1: min24Hour - 12);
                            hourSpinner.setMaxValue(min24Hour <= 12? max24Hour - 12 : 11);
                        }

                        mTimePicker.setHour(hourSpinner.getValue() + 12);
                    }
                }
            });

        }
    }
}
