package com.cg.android.ptracker.older;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.LocationViewHolder;
import com.cg.android.ptracker.standin.WeatherStandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowGeocoder;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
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
        try (WeatherStandInServer server = WeatherStandInServer.start()) {
            // no geocoding service here: the city's name is the query
            ShadowGeocoder.setIsPresent(false);
            System.setProperty(AppConstants.WEATHER_API_BASE_URL_PROPERTY, server.baseUrl());
            HomeActivity home = OlderDataEntryHome.open(false);
            LocationViewHolder row = (LocationViewHolder) OlderDataEntryHome.row(home, ItemUtils.DataEntryItemTypes.LOCATION.ordinal());

            row.locationEditText.requestFocus();
            row.locationEditText.setText("London");
            row.locationEditText.clearFocus();
            AppDriver.waitFor(() -> {
                DataEntryEntity entry = OlderDataEntryHome.stored();
                return entry != null && entry.locationWeather != null && !entry.locationWeather.isEmpty();
            }, Duration.ofSeconds(30));
            DataEntryEntity stored = OlderDataEntryHome.stored();

            assertEquals("London", stored.locationCity);
            assertTrue(stored.locationWeather, stored.locationWeather.contains("Light rain"));
        } finally {
            System.clearProperty(AppConstants.WEATHER_API_BASE_URL_PROPERTY);
        }
    }
}
