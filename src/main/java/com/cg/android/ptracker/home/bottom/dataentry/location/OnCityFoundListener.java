/*
 * Callback receiving the city found by the current-city lookup, possibly null.
 */
package com.cg.android.ptracker.home.bottom.dataentry.location;

public interface OnCityFoundListener
{
    void onCityFound(String city);
}
