/*
 * Callback receiving the weather JSON for a city, or its error entry.
 */
package com.cg.android.ptracker.home.bottom.dataentry.location;

public interface OnWeatherReceivedListener
{
    void onWeatherFound(String weatherResponse);
}
