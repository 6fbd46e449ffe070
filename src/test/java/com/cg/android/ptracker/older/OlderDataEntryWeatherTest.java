/*
 * Robolectric tests of the home screen's location row. One test turns geocoding off, sets the
 * weather base URL system property to the address of the server from WeatherStandInServer.start(),
 * types a city and polls storage until weather text for it arrives. The other saves today's entry
 * with a city and weather JSON before showing home, then checks that the row shows the weather
 * detail and swaps to the editable city once the detail is touched.
 */
package com.cg.android.ptracker.older;

import android.support.v7.widget.RecyclerView;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.LocationViewHolder;
import com.cg.android.ptracker.standin.WeatherStandInServer;
import com.cg.android.ptracker.utils.CgUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowGeocoder;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The older home screen's location row: a typed city and its weather are stored for the day. */
@RunWith(RobolectricTestRunner.class)
public class OlderDataEntryWeatherTest {

    @Before
    public void setUp() {
        OlderDataEntryHome.reset();
    }

    @Test
    public void typedCityGetsItsWeatherStored() throws Exception {
        // try-with-resources closes the server when the test ends, and finally clears the property
        // so no later test keeps its address.
        try (WeatherStandInServer server = WeatherStandInServer.start()) {
            // no geocoding service here: the city's name is the query
            ShadowGeocoder.setIsPresent(false);
            // Sets the weather API base URL property to this server's address, so the row's lookup
            // is expected to reach it.
            System.setProperty(AppConstants.WEATHER_API_BASE_URL_PROPERTY, server.baseUrl());
            HomeActivity home = OlderDataEntryHome.open(false);
            LocationViewHolder row = (LocationViewHolder) OlderDataEntryHome.row(home, ItemUtils.DataEntryItemTypes.LOCATION.ordinal());

            row.locationEditText.requestFocus();
            row.locationEditText.setText("London");
            row.locationEditText.clearFocus();
            // The lookup does not finish at once, so storage is polled until the entry has
            // non-empty weather text, failing after 30 seconds.
            AppDriver.waitFor(() -> {
                DataEntryEntity entry = OlderDataEntryHome.stored();
                return entry != null && entry.locationWeather != null && !entry.locationWeather.isEmpty();
            }, Duration.ofSeconds(30));
            DataEntryEntity stored = OlderDataEntryHome.stored();

            assertEquals("London", stored.locationCity);
            // The stored text is the failure message, so a mismatch prints what was actually
            // saved.
            assertTrue(stored.locationWeather, stored.locationWeather.contains("Light rain"));
        } finally {
            System.clearProperty(AppConstants.WEATHER_API_BASE_URL_PROPERTY);
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    public void aDayWithACityShowsItsWeatherUntilTheWeatherIsTapped() {
        OlderDataEntryHome.walkthroughDone(false);
        // Today's date: day index CgUtils.MAX_DAYS is today on the day pages, and the entry is
        // keyed by its milliseconds.
        DataEntryEntity day = new DataEntryEntity(CalendarUtils.getDateForSelectedDay(CgUtils.MAX_DAYS, true).getTimeInMillis());
        day.locationCity = "10001";
        // The row below is expected to show "77° Sunny", taken from the third and fifth arguments.
        day.locationWeather = LocationViewHolder.getWeatherJSON("10001", "25", "77", 113, "Sunny");
        DataEntryEntity.saveDataEntryEntity(RuntimeEnvironment.getApplication(), day);
        HomeActivity home = OlderDataEntryHome.showHome();
        RecyclerView list = OlderDataEntryHome.today(home).dataEntryViewHolder.dataEntryRecyclerView;
        LocationViewHolder row = (LocationViewHolder) list.findViewHolderForAdapterPosition(ItemUtils.DataEntryItemTypes.LOCATION.ordinal());

        // With weather stored, only the detail is shown and the city field is hidden.
        assertFalse(row.locationEditText.isShown());
        assertEquals("77° Sunny", row.weatherDetail.getText().toString());
        // The tap swaps the two views and puts the stored city back into the field for editing.
        OlderScreens.touch(row.weatherDetail);

        assertTrue(row.locationEditText.isShown());
        assertEquals("10001", row.locationEditText.getText().toString());
        assertFalse(row.weatherDetail.isShown());
    }
}
