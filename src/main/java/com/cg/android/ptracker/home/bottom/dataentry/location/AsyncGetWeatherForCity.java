/*
 * Fetches one day's weather for a city from an HTTP weather API and hands the app's weather JSON
 * string to an OnWeatherReceivedListener. doInBackground geocodes the city to coordinates when a
 * Geocoder is present. It chooses the forecast path when the requested day equals today and the
 * past-weather path otherwise, then reads the whole response into parseDataToLocalJson. That
 * method takes temperature, weather code and description either from current conditions or from
 * the hottest hourly slot, and builds the result with LocationViewHolder.getWeatherJSON. An
 * IOException, bad JSON or a missing code is replaced by an entry carrying the weather_error text.
 */
package com.cg.android.ptracker.home.bottom.dataentry.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.LocationViewHolder;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.cg.android.ptracker.utils.imageutils.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetWeatherForCity extends AsyncTask<Void, Void, Void>
{
    /**
     * Paths under the weather API's base URL (AppConstants.weatherApiBaseUrl). Both templates take
     * the query first and the yyyy-MM-dd date second, in that order, through
     * String.format.
     */
    static final String OPEN_WEATHER_MAP_API = "/premium/v1/past-weather.ashx?key=YOUR_API_KEY&q=%s&format=json&date=%s&tp=3";
    static final String OPEN_WEATHER_MAP_API_FORECAST = "/premium/v1/weather.ashx?key=YOUR_FORECAST_API_KEY&format=json&num_of_days=1&q=%s&date=%s";

    /**
     * Format of the date parameter in both templates: four-digit year, two-digit month and
     * two-digit day, joined by hyphens.
     */
    static final String dateFormat = "yyyy-MM-dd";
    static final String TAG = AsyncGetWeatherForCity.class.getSimpleName();
    OnWeatherReceivedListener mListener;
    Context mContext;

    Calendar mCalendar;
    String mCity;

    public AsyncGetWeatherForCity(Context context, String city, Calendar calendar, OnWeatherReceivedListener mListener)
    {
        this.mContext = context;
        this.mListener = mListener;

        mCity = city;
        mCalendar = calendar;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        String parsedResponse = null;
        try
        {
            Geocoder gcd = new Geocoder(mContext, Locale.ENGLISH);
            List<Address> addresses = null;
            Address address = null;
            Location location = null;
            // With no geocoding backend the coordinates stay null, and the plain city text becomes
            // the query.
            if (Geocoder.isPresent())
            {
                try
                {
                    addresses = gcd.getFromLocationName(mCity, 1);
                } catch (IOException e)
                {
                    addresses = null; // to indicate failure
                }
                if (addresses != null && addresses.size() > 0)
                {
                    address = addresses.get(0);
                    // The provider string is only a label on this built Location, which exists to
                    // carry the geocoded coordinates.
                    location = new Location("gps");
                    location.setLatitude(address.getLatitude());
                    location.setLongitude(address.getLongitude());
                    CgUtils.showLog(TAG, "|" + address.getLatitude() + "|" + address.getLongitude());
                }
            }
            Date date = new Date();
            date.setTime(ReminderUtils.convertFromUTCToLocal(mCalendar.getTimeInMillis()));
            Calendar today = CalendarUtils.getDateForSelectedDay(CgUtils.MAX_DAYS, false);

            String API_URL = OPEN_WEATHER_MAP_API;
            // Date.equals compares exact milliseconds. The forecast path is chosen only when the
            // converted time matches today's Calendar to the millisecond; any other day, earlier
            // or later, uses the past-weather path.
            if (date.equals(today.getTime()))
            {
                API_URL = OPEN_WEATHER_MAP_API_FORECAST;
            }

            String query = mCity;
            if (location != null)
                query = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());

            CgUtils.showLog(TAG, query);

            // The query fills the first %s and the formatted date fills the second, matching the
            // order in both templates.
            URL url = new URL(AppConstants.weatherApiBaseUrl() + String.format(API_URL, URLEncoder.encode(query),
                    new SimpleDateFormat(dateFormat).format(date)));


            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // readLine drops line terminators, so each line is joined back with "\n". The JSON
            // parser ignores this whitespace.
            StringBuffer json = new StringBuffer(1024);
            try
            {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                try
                {
                    String tmp = "";
                    while ((tmp = reader.readLine()) != null)
                        json.append(tmp).append("\n");
                } finally
                {
                    // The reader is closed even if reading throws, and the outer finally
                    // disconnects the connection after that.
                    reader.close();
                }
            } finally
            {
                connection.disconnect();
            }

            // Returns null when the body is not the expected JSON or carries no weather code,
            // which leads to the error entry below.
            parsedResponse = parseDataToLocalJson(json.toString());
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        if (parsedResponse == null)
        {
            // The error entry carries the city, null temperatures, code 0 and the localized
            // weather_error text, so the listener still gets a displayable value.
            parsedResponse = LocationViewHolder.getWeatherJSON(mCity, null, null, 0, mContext.getResources().getString(R.string.weather_error));
        }

        // Called from doInBackground with either the parsed string or the error entry.
        mListener.onWeatherFound(parsedResponse);
        return null;
    }

    /**
     * This function would parse the fetched web-api result to meaningful string usable by the app
     *
     * @param response weather fetched
     * @return meaningful string containing the data
     */
    private String parseDataToLocalJson(String response)
    {
        String retVal = null;

        String currentTempC = null;
        String currentTempF = null;
        String currentWeatherCode = null;
        String currentWeatherDesc = null;

        CgUtils.showLog(TAG, response);

        try
        {
            // Every value sits under the top-level "data" object. Any missing key or wrong type
            // throws JSONException, caught below, and the result stays null.
            JSONObject root = new JSONObject(response).getJSONObject("data");
            JSONArray requestArray = root.getJSONArray("request");
            if (requestArray != null && requestArray.length() > 0)
            {
                JSONObject requestObject = requestArray.getJSONObject(0);
                String parsedCity = requestObject.getString("query");
            }

            // Responses with a current_condition block are read from it directly. Others fall back
            // to the hourly slots of the first day in "weather".
            if (root.has("current_condition"))
            {
                JSONArray currentWeatherArray = root.getJSONArray("current_condition");
                if (currentWeatherArray != null && currentWeatherArray.length() > 0)
                {

                    JSONObject currentWeatherObject = currentWeatherArray.getJSONObject(0);
                    currentTempC = currentWeatherObject.getString("temp_C");
                    currentTempF = currentWeatherObject.getString("temp_F");
                    currentWeatherCode = currentWeatherObject.getString("weatherCode");
                    JSONArray currentWeatherDescArray = currentWeatherObject.getJSONArray("weatherDesc");

                    if (currentWeatherDescArray != null && currentWeatherDescArray.length() > 0)
                    {
                        JSONObject weatherDescObject = currentWeatherDescArray.getJSONObject(0);
                        currentWeatherDesc = weatherDescObject.getString("value");
                    }
                }
            } else
            {
                JSONArray weatherArray = root.getJSONArray("weather");
                if (weatherArray != null && weatherArray.length() > 0)
                {
                    JSONObject weatherObject = weatherArray.getJSONObject(0);

                    JSONArray hourArray = weatherObject.getJSONArray("hourly");
                    if (hourArray != null && hourArray.length() > 0)
                    {
                        int hourArrayLength = hourArray.length();
                        // Starting at -100 means any reading above -100 °F replaces it. If every
                        // reading is -100 or lower, slot 0 is kept.
                        int maxHeat = -100;
                        int maxHeatPos = 0;
                        for (int index = 0; index < hourArrayLength; index++)
                        {
                            JSONObject hourObject = hourArray.getJSONObject(index);
                            int highestTemp = hourObject.getInt("tempF");
                            // The strict > keeps the earliest slot on a tie. For example, tempF
                            // values 70, 82, 82 select index 1.
                            if (highestTemp > maxHeat)
                            {
                                maxHeat = highestTemp;
                                maxHeatPos = index;
                            }
                        }

                        // Reads Celsius, Fahrenheit, code and description all from the same
                        // hottest slot, so they describe one moment.
                        JSONObject hourObject = hourArray.getJSONObject(maxHeatPos);
                        currentTempC = hourObject.getString("tempC");
                        currentTempF = hourObject.getString("tempF");
                        currentWeatherCode = hourObject.getString("weatherCode");
                        JSONArray currentWeatherDescArray = hourObject.getJSONArray("weatherDesc");

                        if (currentWeatherDescArray != null && currentWeatherDescArray.length() > 0)
                        {
                            JSONObject weatherDescObject = currentWeatherDescArray.getJSONObject(0);
                            currentWeatherDesc = weatherDescObject.getString("value");
                        }
                    }

                }
            }

            CgUtils.showLog(TAG, "--> " + mCity + "|" + currentTempC + "|" + currentTempF + "|" + currentWeatherCode + "|" + currentWeatherDesc);
            // A result is built only when a code was found. A digits-only code is parsed and
            // anything else becomes 0: "113" gives 113, while "n/a" gives 0.
            if (!TextUtils.isEmpty(currentWeatherCode))
                retVal = LocationViewHolder.getWeatherJSON(mCity, currentTempC, currentTempF, TextUtils.isDigitsOnly(currentWeatherCode) ? Integer.parseInt(currentWeatherCode) : 0, currentWeatherDesc);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return retVal;
    }
}
