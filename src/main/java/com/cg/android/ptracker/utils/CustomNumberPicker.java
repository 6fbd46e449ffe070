/*
 * NumberPicker preset with a range, a starting value, a text color, optional labels, no wheel
 * wrapping and always-on overscroll. The color is applied by reflection when the first EditText
 * child is found. It sets both the private selector-wheel paint and that child's text color.
 */
package com.cg.android.ptracker.utils;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class CustomNumberPicker extends NumberPicker {
    public CustomNumberPicker(Context context, int min, int max, int value, int color) {
        super(context);
        setMinValue(min);
        setMaxValue(max);
        setValue(value);
        setNumberPickerTextColor(this, color);
        // With wrapping off, scrolling stops at min and max instead of cycling.
        setWrapSelectorWheel(false);
        setOverScrollMode(NumberPicker.OVER_SCROLL_ALWAYS);
    }

    /**
     * NumberPicker needs displayedValues to hold at least max - min + 1 entries.
     */
    public CustomNumberPicker(Context context, int min, int max, int value, int color, String[] displayedValues){
        super(context);
        setMinValue(min);
        setMaxValue(max);
        setValue(value);
        setDisplayedValues(displayedValues);
        setNumberPickerTextColor(this, color);
        setWrapSelectorWheel(false);
        setOverScrollMode(NumberPicker.OVER_SCROLL_ALWAYS);
    }

    /**
     * Returns true once the first EditText child takes the color. A reflection failure is
     * swallowed and the loop tries later children, so false means no child took the color.
     */
    private boolean setNumberPickerTextColor(NumberPicker numberPicker, int color){
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectoWheelPaintField = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
                    selectoWheelPaintField.setAccessible(true);
                    ((Paint)selectoWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                }
                catch(NoSuchFieldException | IllegalAccessException | IllegalArgumentException e){
                }
            }
        }
        return false;
    }
}
