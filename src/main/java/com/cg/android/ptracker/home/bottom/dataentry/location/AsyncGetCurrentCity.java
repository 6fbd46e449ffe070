/*
 * Finds the device's current city name and reports it to an OnCityFoundListener.
 * getLastKnownLocation picks the most accurate last fix among enabled providers, and
 * autoSearchCity turns it into a place name with an English Geocoder. The listener is called from
 * doInBackground with a null city when there is no fix, no address or a geocoder IOException.
 */
package com.cg.android.ptracker.home.bottom.dataentry.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.imageutils.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AsyncGetCurrentCity extends AsyncTask<Void, Void, Void>
{
    static final String TAG = AsyncGetCurrentCity.class.getSimpleName();
    Context context;
    OnCityFoundListener mListener;

    public AsyncGetCurrentCity(Context context, OnCityFoundListener mListener)
    {
        this.context = context;
        this.mListener = mListener;

    }

    @Override
    protected Void doInBackground(Void... params)
    {
        String city = autoSearchCity(context);
        // The listener is called here rather than in onPostExecute, so it runs wherever
        // doInBackground runs. The city it receives may be null.
        if (mListener != null)
            mListener.onCityFound(city);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);
    }

    /**
     * Finds the current city, or the sub-admin area when no city is known
     *
     * @param context
     * @return city or sub-admin area
     */
    public static String autoSearchCity(Context context)
    {
        Location location = getLastKnownLocation(context);
        CgUtils.showLog(TAG, "location::provider::" + location);
        String cityName = null;

        if (location != null)
        {
            // Locale.ENGLISH keeps the returned place names in English whatever the device locale
            // is.
            Geocoder gcd = new Geocoder(context, Locale.ENGLISH);
            List<Address> addresses = null;
            CgUtils.showLog(TAG, "location::" + location);
            try
            {
                // Asks for at most one result. An IOException leaves addresses null, so the method
                // returns null.
                addresses = gcd.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            if (addresses != null && addresses.size() > 0)
            {
                cityName = addresses.get(0).getLocality();
                // Some addresses have no locality. The sub-admin area is used then, and the result
                // stays null if that is missing too.
                if (cityName == null)
                    cityName = addresses.get(0).getSubAdminArea();
            }
            return cityName;
        }
        return cityName;
    }


    static Location getLastKnownLocation(Context context)
    {
        LocationManager mLocationManager = null;
        Location l = null;
        try
        {

            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only the providers that are currently enabled.
            List<String> providers = mLocationManager.getProviders(true);
            Location bestLocation = null;

            for (String provider : providers)
            {
                l = mLocationManager.getLastKnownLocation(provider);
                if (l == null)
                {
                    continue;
                }
                // getAccuracy is an error radius in metres, so the smallest one wins: a 20 m fix
                // beats a 500 m fix. On a tie the provider checked first is kept.
                if (bestLocation == null
                        || l.getAccuracy() < bestLocation.getAccuracy())
                {
                    bestLocation = l;
                }
            }
            l = bestLocation;
        } catch (SecurityException e)
        {
            e.printStackTrace();
            // Without location permission the lookup throws SecurityException. l is reset here so
            // that a fix read before the throw is not returned.
            l = null;
        }
        return l;
    }
}
