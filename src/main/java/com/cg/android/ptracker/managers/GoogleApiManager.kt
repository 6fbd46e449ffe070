package com.cg.android.ptracker.managers

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.util.Log
import com.cg.android.ptracker.executor.DefaultExecutorSupplier
import java.io.IOException
import java.util.Locale

/**
 * Finds the zip (postal) code of the device's location: the most recent last known location of
 * the enabled location providers, turned into an address by the platform's [Geocoder].
 */
object GoogleApiManager {

    private val TAG = GoogleApiManager::class.java.simpleName

    /**
     * Receives the result of [findUserLocation]. Either method may be called on a background
     * thread.
     */
    interface GoogleApiManagerInterface {
        fun onSuccessfulResult(zipcode: String)

        fun onFailedResult()
    }

    /**
     * Looks up the zip code of the user's current location in the background. Without the fine
     * location permission, without a known location, or when the location has no postal code,
     * the failure callback is called instead.
     *
     * @param context any context; only its application context is kept
     * @param googleApiManagerInterface callback for the zip code or the failure
     */
    fun findUserLocation(context: Context, googleApiManagerInterface: GoogleApiManagerInterface) {
        val applicationContext = context.applicationContext

        if (!PermissionManager.checkFineLocationPermission(applicationContext)) {
            googleApiManagerInterface.onFailedResult()
            return
        }

        // The geocoder does blocking network i/o, so the lookup never runs on the caller's thread.
        DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute {
            val zipcode = findZipcodeOfLastKnownLocation(applicationContext)
            if (zipcode != null) {
                googleApiManagerInterface.onSuccessfulResult(zipcode)
            } else {
                googleApiManagerInterface.onFailedResult()
            }
        }
    }

    /**
     * @return the postal code of the last known location, or null if there is none
     */
    private fun findZipcodeOfLastKnownLocation(context: Context): String? {
        val location = findLastKnownLocation(context) ?: return null

        if (!Geocoder.isPresent()) {
            Log.w(TAG, "No geocoder service on this device")
            return null
        }

        return try {
            val geocoder = Geocoder(context, Locale.getDefault())
            @Suppress("DEPRECATION")
            val addresses: List<Address>? = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            addresses
                    ?.firstOrNull { !it.postalCode.isNullOrBlank() }
                    ?.postalCode
                    ?.trim()
        } catch (e: IOException) {
            // No network, or the geocoder service is unavailable.
            Log.w(TAG, "Geocoder lookup failed", e)
            null
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Invalid location for the geocoder", e)
            null
        }
    }

    /**
     * The newest of the last known locations of all enabled providers (GPS, network, passive).
     */
    private fun findLastKnownLocation(context: Context): Location? {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                ?: return null

        var bestLocation: Location? = null
        try {
            for (provider in locationManager.getProviders(true)) {
                val location = locationManager.getLastKnownLocation(provider) ?: continue
                if (bestLocation == null || location.time > bestLocation.time) {
                    bestLocation = location
                }
            }
        } catch (e: SecurityException) {
            // The permission was revoked between the check and the query.
            Log.w(TAG, "Location permission missing", e)
            return null
        }

        return bestLocation
    }
}
