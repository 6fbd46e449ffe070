/*
 * Fetches one day's weather for a location from a weather HTTP API and copies it into a
 * DailyEntryWeather. Each public entry point builds a URL from the location and the entry's date,
 * downloads the body with processAPICall, then parses it into that same object. One path uses the
 * forecast endpoint and the other the past-weather endpoint. Calls are synchronous and block on
 * network I/O. A failed download or parse leaves the entry as it was, or only partly filled if
 * parsing stopped midway.
 */
package com.cg.android.ptracker.managers

import com.cg.android.ptracker.AppConstants
import com.cg.android.ptracker.model.DailyEntryWeather
import com.cg.android.ptracker.utils.SLUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

object WeatherManager {
    //WEATHER API
    // The base URL is a setting (AppConstants.weatherApiBaseUrl), read on each call.
    private val WORLD_WEATHER_ONLINE_PREMIUM_FORECAST_WEATHER_API_URL_FORMAT get() = AppConstants.weatherApiBaseUrl() + "/premium/v1/weather.ashx?q=%s&format=json&num_of_days=%d&key=%s&date=%s"
    /**
     * Placeholders in order are location, API key and date; unlike the forecast format there is no
     * day count.
     */
    private val WORLD_WEATHER_ONLINE_PREMIUM_PAST_WEATHER_API_URL_FORMAT get() = AppConstants.weatherApiBaseUrl() + "/premium/v1/past-weather.ashx?q=%s&format=json&key=%s&date=%s"

    private val FORECAST_API_KEY = "YOUR_FORECAST_API_KEY"
    private val PAST_API_KEY = "YOUR_PAST_API_KEY"

    //JSON NAMES
    private val CURRENT_CONDITION_KEY = "current_condition"
    private val WEATHER_DESCRIPTION_KEY = "weatherDesc"
    private val WEATHER_CODE = "weatherCode"
    private val TEMP_F = "temp_F"
    private val TEMP_C = "temp_C"

    private val JSON_MAX_F = "maxtempF"
    private val JSON_MIN_F = "mintempF"

    private val JSON_MAX_C = "maxtempC"
    private val JSON_MIN_C = "mintempC"

    /**
     * Fills dailyWeather with the current condition's code and description plus the day's maximum
     * temperatures.
     */
    fun populatePresentAndFutureWeatherFromLocation(location: String, dailyWeather: DailyEntryWeather) {
        val url = buildPresentAndFutureUrl(location, dailyWeather.date)
        requestWeatherData(url, dailyWeather)
    }

    /**
     * Fills dailyWeather from the past-weather endpoint, taking description and code from one
     * hourly entry.
     */
    fun populatePastWeatherFromLocation(location: String, dailyWeather: DailyEntryWeather) {
        val url = buildPastUrl(location, dailyWeather.date)
        requestPasstWeatherData(url, dailyWeather)
    }

    private fun buildPresentAndFutureUrl(location: String, date: Date): String {

        // num_of_days is fixed at 1, and the date is formatted with the yyyy-MM-dd pattern.
        val url = String.format(WORLD_WEATHER_ONLINE_PREMIUM_FORECAST_WEATHER_API_URL_FORMAT, location,
                1,
                FORECAST_API_KEY,
                SLUtils.dateString(date, "yyyy-MM-dd"))
        // Spaces anywhere in the URL, location included, become underscores, so "New York" is sent
        // as q=New_York.
        return url.replace(' ', '_')
    }

    private fun buildPastUrl(location: String, date: Date): String {

        val url = String.format(WORLD_WEATHER_ONLINE_PREMIUM_PAST_WEATHER_API_URL_FORMAT, location,
                PAST_API_KEY,
                SLUtils.dateString(date, "yyyy-MM-dd"))
        return url.replace(' ', '_')
    }

    /**
     * Returns the response body, or an empty string when opening or reading throws; the caller's
     * JSON parse then fails and nothing is written.
     */
    private fun processAPICall(url: String): String {
        var urlConnection: HttpURLConnection? = null
        var reader: BufferedReader? = null

        var forecastJsonStr = ""

        try {

            val requestUrl = URL(url)
            urlConnection = requestUrl.openConnection() as HttpURLConnection

            // Read the input stream into a String
            val inputStream = urlConnection.inputStream
            reader = BufferedReader(InputStreamReader(inputStream))


            val builder = StringBuffer()
            // readLines drops line breaks, so the body is rejoined without them; JSON parsing is
            // unaffected.
            for (line in reader.readLines()) {
                builder.append(line)
            }
            forecastJsonStr = builder.toString()
        } catch (e: Exception) {
            // If the code didn't successfully get the forecast data, there's no point in attempting
            // to parse it.
        } finally {
            // Runs on both success and failure; a close error is ignored so it cannot replace the
            // result.
            urlConnection?.disconnect()
            try {
                reader?.close()
            } catch (e: IOException) {

            }

        }

        return forecastJsonStr
    }

    private fun requestPasstWeatherData(url: String, dailyWeather: DailyEntryWeather) {

        val jsonString = processAPICall(url)

        try {
            val data = JSONObject(jsonString).getJSONObject("data")
            // getJSONArray throws JSONException instead of returning null when "request" is
            // absent, so a missing key ends in the catch.
            if (data.getJSONArray("request") != null) {

                val weather = data.getJSONArray("weather")

                //hourly
                val hourly = weather.getJSONObject(0).getJSONArray("hourly")
                // Description and code both come from index 4 of the first day's hourly array; a
                // shorter array throws before any field is set.
                val weatherType = hourly.getJSONObject(4).getJSONArray(WEATHER_DESCRIPTION_KEY).getJSONObject(0).getString("value")
                dailyWeather.weatherTypeName = weatherType
                dailyWeather.weatherCode = Integer.parseInt(hourly.getJSONObject(4).getString(WEATHER_CODE))

                val max_F = weather.getJSONObject(0).getString(JSON_MAX_F)
                dailyWeather.tempF = max_F

                val max_C = weather.getJSONObject(0).getString(JSON_MAX_C)
                dailyWeather.tempC = max_C
            }
        } catch (e: JSONException) {
        } catch (e: NullPointerException) {
        }

    }

    private fun requestWeatherData(url: String, dailyWeather: DailyEntryWeather) {

        val jsonString = processAPICall(url)
        try {
            val data = JSONObject(jsonString).getJSONObject("data")
            if (data.getJSONArray("request") != null) {

                val weather = data.getJSONArray("weather").getJSONObject(0)

                //current
                val current = data.getJSONArray(CURRENT_CONDITION_KEY).getJSONObject(0)
                val weatherType = current.getJSONArray(WEATHER_DESCRIPTION_KEY)
                // Fields are set one at a time, so if a later lookup throws, the code and
                // temperatures already written stay while weatherTypeName keeps its old value.
                dailyWeather.weatherCode = Integer.parseInt(current.getString(WEATHER_CODE))

                val max_F = weather.getString(JSON_MAX_F)
                dailyWeather.tempF = max_F

                val max_C = weather.getString(JSON_MAX_C)
                dailyWeather.tempC = max_C

                val value = weatherType.getJSONObject(0).getString("value")
                dailyWeather.weatherTypeName = value
            }
        } catch (e: JSONException) {
        } catch (e: NullPointerException) {
        }

    }
}
