/*
 * Wraps ContextCompat.checkSelfPermission and Fragment.requestPermissions for one permission at a
 * time: camera, reading external storage or coarse location.
 */
package com.cg.android.ptracker.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Checks and requests the runtime permissions of the photo, music and location features. Requests
 * go through the fragment, whose onRequestPermissionsResult receives the answer.
 */
public class PermissionUtils {

    public static boolean checkCameraPermission(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    public static void requestCameraPermission(Fragment fragment, int requestCode) {
        // The request code comes back unchanged to the fragment's result callback, so the caller
        // picks it to tell its requests apart.
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    public static boolean checkReadDataPermission(Context context) {
        return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void requestReadDataPermission(Fragment fragment, int requestCode) {
        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
    }

    public static boolean checkNormalLocationPermission(Context context) {
        return granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestNormalLocationPermission(Fragment fragment, int requestCode) {
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }

    private static boolean granted(Context context, String permission) {
        // Anything but PERMISSION_GRANTED gives false, whether the permission was denied or never
        // asked for.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
