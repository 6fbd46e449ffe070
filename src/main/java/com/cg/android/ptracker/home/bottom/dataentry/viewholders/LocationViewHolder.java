/*
 * Drives the location and weather row of the data entry list and holds helpers that pack and read
 * its weather record. The record is a JSON string with the keys location, tempC, tempF,
 * weatherCode and weatherDesc. getWeatherJSON writes it, and setWeatherForCity, setWeatherIcon,
 * getLocationDescription and getLocationIconImageName each parse it again on their own.
 * setWeatherCity first calls setDefaultState, which hides both layouts, and then shows the data
 * part with a city name. setWeatherForCity hides the progress bar, shows the icon and fills the
 * texts. Icons map a weather code to a drawable through getWeatherIconResourceId, and
 * AsyncLoadWeatherIcon resolves them off the main thread.
 */
package com.cg.android.ptracker.home.bottom.dataentry.viewholders;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.uiutils.CgEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationViewHolder extends AbstractDataEntryItemViewHolder {

    /**
     * Log tag passed to CgUtils.showLog.
     */
    final static String TAG = LocationViewHolder.class.getSimpleName();

    /**
     * The empty layout is hidden by setDefaultState, and no method in this class makes it visible
     * again.
     */
    public LinearLayout locationEmptyLayout;
    public ImageView locationIcon;
    public CgEditText locationEditText;

    //Layout, populated with data after getting location
    public LinearLayout locationDataLayout;
    /**
     * setWeatherForCity hides this only after the JSON string parses; a string that fails to parse
     * leaves it in whatever state it had.
     */
    public ContentLoadingProgressBar progress;
    public ImageButton weatherIcon;
    public LinearLayout weatherDetailLayout;
    public TextView weatherDetail;
    public TextView weatherLocation;

    public static LocationViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot false lets the RecyclerView attach the row itself.
        View view = inflater.inflate(R.layout.data_entry_item_location, parent, false);
        LocationViewHolder locationViewHolder = new LocationViewHolder(view);
        return locationViewHolder;
    }

    public LocationViewHolder(View itemView) {
        super(itemView);

        locationEmptyLayout = (LinearLayout) itemView.findViewById(R.id.location_empty_layout);
        locationIcon = (ImageView) itemView.findViewById(R.id.location_img);
        locationEditText = (CgEditText) itemView.findViewById(R.id.location_edit_text);
        locationDataLayout = (LinearLayout) itemView.findViewById(R.id.location_data_layout);
        progress = (ContentLoadingProgressBar) itemView.findViewById(R.id.progressbar);
        weatherIcon = (ImageButton) itemView.findViewById(R.id.weather_icon);
        weatherDetailLayout = (LinearLayout) itemView.findViewById(R.id.weather_detail);
        weatherDetail = (TextView) itemView.findViewById(R.id.weather_detail_title);
        weatherLocation = (TextView) itemView.findViewById(R.id.weather_detail_subtitle);
    }


    /**
     * The edit text and both weather texts get the typeface; the weather icon has no text.
     */
    public void setFont(Typeface typeface) {
        locationEditText.setTypeface(typeface);
        weatherDetail.setTypeface(typeface);
        weatherLocation.setTypeface(typeface);
    }


    /**
     * Hides both the empty layout and the data layout, so neither shows until a caller makes one
     * visible.
     */
    public void setDefaultState() {
        locationEmptyLayout.setVisibility(View.GONE);
        locationDataLayout.setVisibility(View.GONE);
    }

    /**
     * Resets through setDefaultState first so the empty layout is gone, then shows the data and
     * detail layouts with only the city filled. The progress bar, icon and description keep their
     * earlier states.
     */
    public void setWeatherCity(String city) {
        setDefaultState();
        locationDataLayout.setVisibility(View.VISIBLE);
        weatherDetailLayout.setVisibility(View.VISIBLE);
        weatherLocation.setText(city);
    }

    /**
     * Order matters inside the try. The progress bar and icon switch as soon as the string parses,
     * so a later missing "location" or "weatherDesc" key still leaves the icon visible but stops
     * before the description text is set. Any failure is caught here and only logged.
     */
    public void setWeatherForCity(Context context, String weatherJsonData) {


        try {
            CgUtils.showLog(TAG, weatherJsonData);
            JSONObject jsonObject = new JSONObject(weatherJsonData);

            progress.setVisibility(View.GONE);
            weatherIcon.setVisibility(View.VISIBLE);
            setWeatherIcon(weatherIcon, weatherJsonData);
            weatherLocation.setText(jsonObject.getString("location"));

            StringBuilder weatherDescBuilder = new StringBuilder();

            // The temperature is added only when both units are present; otherwise the description
            // stands alone.
            if (jsonObject.has("tempF") && jsonObject.has("tempC")) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                int selectedTemperatureUnit = sharedPref.getInt("selected_temperature_unit", 0);

                // 0 selects Fahrenheit, anything else Celsius
                if (selectedTemperatureUnit == 0)
                {
                    // Example: {"tempF":"72","tempC":"22","weatherDesc":"Clear"} with unit 0
                    // builds "72", then the degree string, a space and "Clear".
                    weatherDescBuilder.append(jsonObject.getString("tempF"));
                    weatherDescBuilder.append(context.getResources().getString(R.string.degree));
                }
                else {
                    weatherDescBuilder.append(jsonObject.getString("tempC"));
                    weatherDescBuilder.append(context.getResources().getString(R.string.degree));
                }

                weatherDescBuilder.append(" ");
            }

            weatherDescBuilder.append(jsonObject.getString("weatherDesc"));
            weatherDetail.setText(weatherDescBuilder.toString());

        } catch (Exception e) {
            e.printStackTrace();
            CgUtils.showLog(TAG, "One or more fields not found in the JSON data");
        }
    }

    /**
     * The string is parsed again here. If parsing fails or there is no weatherCode, the code stays
     * 0, which has no case in getWeatherIconResourceId and so yields weather_unknown.
     */
    public static void setWeatherIcon(ImageView imageView, String weatherJsonData) {

        int weatherCode = 0;

        try {
            JSONObject jsonObject = new JSONObject(weatherJsonData);
            weatherCode = jsonObject.getInt("weatherCode");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The drawable is resolved in an AsyncTask and set later, so the image view can show its
        // previous drawable until the task finishes.
        new AsyncLoadWeatherIcon(imageView.getContext(), imageView, weatherCode).execute();
    }

    /**
     * Produces the record that the readers in this class expect, with each argument under its own
     * key. The string is returned even if a put fails, holding only the keys added before the
     * failure.
     */
    public static String getWeatherJSON(String location, String tempC, String
            tempF, int weatherCode, String weatherDesc) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("location", location);
            jsonObject.put("tempC", tempC);
            jsonObject.put("tempF", tempF);
            jsonObject.put("weatherCode", weatherCode);
            jsonObject.put("weatherDesc", weatherDesc);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();

    }

    /**
     * Despite the name, returns the "weatherDesc" value. It returns null when the string does not
     * parse or the key is missing.
     */
    public static String getLocationDescription(String jsonData) {

        String locationDescription = null;

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            locationDescription = jsonObject.getString("weatherDesc");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return locationDescription;

    }

    /**
     * Returns the full resource name of the icon chosen for the stored weatherCode, in the
     * package:type/entry form that Resources.getResourceName gives. It returns null when the JSON
     * step fails.
     */
    public static String getLocationIconImageName(Context context, String jsonData) {

        String locationIconImageName = null;

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int weatherCode = jsonObject.getInt("weatherCode");
            int iconId = getWeatherIconResourceId(weatherCode);
            locationIconImageName = context.getResources().getResourceName(iconId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return locationIconImageName;
    }

    /**
     * Pure mapping from code to drawable id. Several codes can share one drawable, and one
     * drawable can appear in two groups, as weather_24 does for 185 and for 362. Example: 296
     * falls in the group with 263 and yields weather_11, while 0 or any unlisted code yields
     * weather_unknown.
     */
    public static int getWeatherIconResourceId(int weatherCode) {

        int weatherIconId;

        // Maps weather condition codes to icon drawables
        switch (weatherCode) {

            case 113:
                weatherIconId = R.drawable.weather_06;
                break;

            case 116:
                weatherIconId = R.drawable.weather_04;
                break;

            case 119:
                weatherIconId = R.drawable.weather_01;
                break;

            case 122:
                weatherIconId = R.drawable.weather_55;
                break;

            case 143:
                weatherIconId = R.drawable.weather_31;
                break;

            case 176:
            case 284:
            case 299:
            case 302:
            case 359:
                weatherIconId = R.drawable.weather_15;
                break;

            case 179:
            case 335:
            case 338:
                weatherIconId = R.drawable.weather_23;
                break;

            case 185:
                weatherIconId = R.drawable.weather_24;
                break;

            case 200:
                weatherIconId = R.drawable.weather_29;
                break;

            case 227:
            case 230:
                weatherIconId = R.drawable.weather_34;
                break;

            case 248:
            case 260:
                weatherIconId = R.drawable.weather_35;
                break;

            case 263:
            case 266:
            case 293:
            case 296:
                weatherIconId = R.drawable.weather_11;
                break;


            case 281:
            case 311:
            case 353:
                weatherIconId = R.drawable.weather_12;
                break;


            case 305:
            case 308:
            case 314:
            case 356:
                weatherIconId = R.drawable.weather_16;
                break;

            case 317:
            case 323:
            case 326:
            case 329:
            case 332:
                weatherIconId = R.drawable.weather_21;
                break;

            case 320:
            case 350:
            case 365:
            case 371:
                weatherIconId = R.drawable.weather_25;
                break;

            case 362:
            case 368:
            case 374:
            case 377:
                weatherIconId = R.drawable.weather_24;
                break;

            case 386:
            case 389:
                weatherIconId = R.drawable.weather_17;
                break;

            case 392:
                weatherIconId = R.drawable.weather_28;
                break;

            case 395:
                weatherIconId = R.drawable.weather_27;
                break;

            default:
                weatherIconId = R.drawable.weather_unknown;
                break;
        }
        return weatherIconId;
    }

    /**
     * Holds the context, the target view and the code, so the lookup can run in doInBackground and
     * the result can reach the view on completion. Being static, it keeps no reference to an outer
     * holder.
     */
    static class AsyncLoadWeatherIcon extends AsyncTask<Void, Void, Drawable> {

        Context context;
        ImageView imageView;
        int weatherCode;

        public AsyncLoadWeatherIcon(Context context, ImageView imageView, int weatherCode) {
            this.context = context;
            this.imageView = imageView;
            this.weatherCode = weatherCode;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            Resources resources = context.getResources();
            // Runs on the background thread and turns the code into an id through the same mapping
            // the rest of the class uses.
            Drawable drawable = resources.getDrawable(getWeatherIconResourceId(weatherCode));
            return drawable;
        }

        @Override
        protected void onPostExecute(final Drawable result) {
            super.onPostExecute(result);

            // The set is posted to the view's queue, so it runs on the UI thread after any work
            // already queued for that view.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageDrawable(result);
                }
            });

        }
    }

}
