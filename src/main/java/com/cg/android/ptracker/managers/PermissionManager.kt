/*
 * Centralises Android runtime-permission work: each check method asks ContextCompat whether one or
 * more manifest permissions are granted, and each request method passes a permission array and a
 * caller-chosen request code to the private requestPermission. requestPermission forwards the
 * request to an Activity or a Fragment. The grant result never returns here; it arrives in the
 * caller's onRequestPermissionsResult under that request code. Request codes and permission names
 * are shared object state filled in by the init block.
 */
package com.cg.android.ptracker.managers

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionManager {

    /**
     * These codes only identify which callback answers which request; most of them can be read
     * from outside but changed only here.
     */
    var REQUEST_CODE_FOR_CAMERA_VIDEO: Int = 0
        private set

    @JvmField
    var REQUEST_CODE_FOR_CAMERA: Int = 0

    @JvmField
    var REQUEST_CODE_FOR_GALLERY: Int = 0

    var PERMISSION_REQUEST_CODE_CAMERA: Int = 0
        private set

    var PERMISSION_REQUEST_CODE_CAMERA_VIDEO: Int = 0
        private set

    /**
     * This is the only code that init leaves alone, so it keeps the value 1.
     */
    var REQUEST_PERMISSION_CODE: Int = 1
        private set

    var REQUEST_CODE_FOR_CALENDAR: Int = 0
        private set
    var PERMISSION_REQUEST_CODE_READ_GALLERY: Int = 0
        private set
    var PERMISSION_REQUEST_CODE_WRITE_GALLERY: Int = 0
        private set
    var MUSIC_PERMISSION_RESULT_CODE: Int = 0
        private set
    var WEATHER_PERMISSION_RESULT_CODE: Int = 0
        private set
    var CONTACT_PERMISSION_RESULT_CODE: Int = 0
        private set


    /**
     * These start empty and init replaces them with Manifest.permission constants; init runs on
     * first access to the object, so the methods below always pass the Manifest names.
     */
    internal var PERMISSION_CAMERA = ""
        private set
    internal var PERMISSION_READ_CONTACTS = ""
        private set
    internal var PERMISSION_READ_DATA = ""
        private set
    internal var PERMISSION_WRITE_DATA = ""
        private set
    internal var PERMISSION_LOCATION = ""
        private set
    internal var PERMISSION_LOCATION_GPS = ""
        private set
    internal var PERMISSION_READ_CALENDAR = ""
        private set
    internal var PERMISSION_WRITE_CALENDAR = ""
        private set

    /**
     * Runs once, on first use of PermissionManager; every code it assigns has a distinct value,
     * also distinct from REQUEST_PERMISSION_CODE, so a shared callback can branch on the code
     * alone.
     */
    init {
        REQUEST_CODE_FOR_CALENDAR = 2


        MUSIC_PERMISSION_RESULT_CODE = 3
        WEATHER_PERMISSION_RESULT_CODE = 4
        CONTACT_PERMISSION_RESULT_CODE = 5

        REQUEST_CODE_FOR_CAMERA = 795
        REQUEST_CODE_FOR_CAMERA_VIDEO = 796
        REQUEST_CODE_FOR_GALLERY = 797

        PERMISSION_REQUEST_CODE_CAMERA = 1234
        PERMISSION_REQUEST_CODE_CAMERA_VIDEO = 3456
        PERMISSION_REQUEST_CODE_READ_GALLERY = 2345
        PERMISSION_REQUEST_CODE_WRITE_GALLERY = 9876

        PERMISSION_CAMERA = Manifest.permission.CAMERA
        PERMISSION_READ_CONTACTS = Manifest.permission.READ_CONTACTS
        PERMISSION_READ_DATA = Manifest.permission.READ_EXTERNAL_STORAGE
        PERMISSION_WRITE_DATA = Manifest.permission.WRITE_EXTERNAL_STORAGE
        PERMISSION_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        PERMISSION_LOCATION_GPS = Manifest.permission.ACCESS_FINE_LOCATION
        PERMISSION_READ_CALENDAR = Manifest.permission.READ_CALENDAR
        PERMISSION_WRITE_CALENDAR = Manifest.permission.WRITE_CALENDAR
    }


    /**
     * Gives true only when the permission is already held; a denied permission and one never asked
     * for both give false.
     */
    private fun checkPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The Activity takes precedence when both targets are given; when both are null, no request is
     * made and no callback follows.
     */
    private fun requestPermission(activity: Activity?, fragment: Fragment?, permissionArray: Array<String>, requestCode: Int) {
        if (activity != null)
            ActivityCompat.requestPermissions(activity, permissionArray, requestCode)
        else if (fragment != null)
            fragment.requestPermissions(permissionArray, requestCode)
    }

    fun checkMusicPermission(context: Context): Boolean {
        return checkPermission(context, PERMISSION_READ_DATA)
    }

    fun requestMusicPermission(activity: Activity, requestCode: Int) {
        requestPermission(activity, null, arrayOf(PERMISSION_READ_DATA), requestCode)
    }

    fun checkContactPermission(context: Context): Boolean {
        return checkPermission(context, PERMISSION_READ_CONTACTS)
    }

    fun requestContactPermission(activity: Activity, requestCode: Int) {
        requestPermission(activity, null, arrayOf(PERMISSION_READ_CONTACTS), requestCode)
    }

    /**
     * Camera use also requires both storage permissions, so all three must be granted; this
     * matches the array that requestCameraPermission asks for.
     */
    fun checkCameraPermission(context: Context): Boolean {
        return checkPermission(context, PERMISSION_CAMERA) && checkReadDataPermission(context)
                && checkWriteDataPermission(context)
    }

    /**
     * All three permissions are requested in one call; the callback's grantResults follow this
     * array order.
     */
    fun requestCameraPermission(activity: Activity, requestCode: Int) {
        requestPermission(activity, null, arrayOf(PERMISSION_CAMERA, PERMISSION_WRITE_DATA, PERMISSION_READ_DATA), requestCode)
    }

    fun requesExportPermission(activity: Activity, requestCode: Int) {
        requestPermission(activity, null, arrayOf(PERMISSION_WRITE_DATA, PERMISSION_READ_DATA), requestCode)
    }

    /**
     * With this Fragment overload, the result goes to the fragment's own
     * onRequestPermissionsResult instead of its activity's.
     */
    fun requestCameraPermission(fragment: Fragment, requestCode: Int) {
        requestPermission(null, fragment, arrayOf(PERMISSION_CAMERA, PERMISSION_WRITE_DATA, PERMISSION_READ_DATA), requestCode)
    }

    /**
     * Gives true only when both the read and the write calendar permission are granted.
     */
    fun checkCalendarPermission(context: Context): Boolean {
        return checkPermission(context, PERMISSION_READ_CALENDAR) && checkPermission(context, PERMISSION_WRITE_CALENDAR)
    }

    fun requestCalendarPermission(activity: Activity, requestCode: Int) {
        requestPermission(activity, null, arrayOf(PERMISSION_READ_CALENDAR, PERMISSION_WRITE_CALENDAR), requestCode)
    }

    fun checkReadDataPermission(context: Context): Boolean {
        return checkPermission(context, PERMISSION_READ_DATA)
    }

    fun requestReadDataPermission(activity: Activity, requestCode: Int) {
        requestPermission(activity, null, arrayOf(PERMISSION_READ_DATA), requestCode)
    }

    fun requestReadDataPermission(fragment: Fragment, requestCode: Int) {
        requestPermission(null, fragment, arrayOf(PERMISSION_READ_DATA), requestCode)
    }

    fun checkWriteDataPermission(context: Context): Boolean {
        return checkPermission(context, PERMISSION_WRITE_DATA)
    }

    fun requestWriteDataPermission(activity: Activity, requestCode: Int) {
        requestPermission(activity, null, arrayOf(PERMISSION_WRITE_DATA), requestCode)
    }

    fun requestWriteDataPermission(fragment: Fragment, requestCode: Int) {
        requestPermission(null, fragment, arrayOf(PERMISSION_WRITE_DATA), requestCode)
    }

    fun checkNormalLocationPermission(context: Context): Boolean {
        return checkPermission(context, PERMISSION_LOCATION)
    }

    fun requestNormalLocationPermission(activity: Activity, requestCode: Int) {
        requestPermission(activity, null, arrayOf(PERMISSION_LOCATION), requestCode)
    }

    fun requestNormalLocationPermission(fragment: Fragment, requestCode: Int) {
        requestPermission(null, fragment, arrayOf(PERMISSION_LOCATION), requestCode)
    }

    fun checkFineLocationPermission(context: Context): Boolean {
        return checkPermission(context, PERMISSION_LOCATION_GPS)
    }

    fun requestFineLocationPermission(activity: Activity, requestCode: Int) {
        requestPermission(activity, null, arrayOf(PERMISSION_LOCATION_GPS), requestCode)
    }

    fun requestFineLocationPermission(fragment: Fragment, requestCode: Int) {
        requestPermission(null, fragment, arrayOf(PERMISSION_LOCATION_GPS), requestCode)
    }

    /**
     * Only a fully mounted volume counts as writable; read-only media gives false.
     */
    val isExternalStorageWritable: Boolean
        get() {
            val state = Environment.getExternalStorageState()
            return Environment.MEDIA_MOUNTED == state
        }

    /**
     * Read-only media also counts here, so storage can be readable while isExternalStorageWritable
     * is false.
     */
    val isExternalStorageReadable: Boolean
        get() {
            val state = Environment.getExternalStorageState()
            return Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state
        }
}
