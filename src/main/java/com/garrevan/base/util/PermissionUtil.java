/*
 * Wraps Android runtime-permission checks and requests, tagging each request with a fixed code so
 * the activity's onRequestPermissionsResult can tell them apart. These methods only start a
 * request; the user's answer arrives later in that callback.
 */
package com.garrevan.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

public class PermissionUtil {

    /**
     * Request codes 1 to 4, returned to onRequestPermissionsResult.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    public static final int REQUEST_OTHER_PERMISSON = 2;
    public static final int REQUEST_READ_PHONE_STATE_PERMISSON = 3;
    public static final int ACCESS_COARSE_LOCATION_PERMISSON = 4;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    /**
     * Only write permission is checked, but when it is missing both read and write are requested.
     */
    public static void verifyStoragePermissions(@NonNull Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Returns true only when the permission is granted; it never prompts the user.
     */
    public static boolean checkPermission(Context context, String permisson){
        return context.checkCallingOrSelfPermission(permisson) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Any permission passed here is requested under code 2.
     */
    public static void requestPermission(Activity activity, String permisson){
        ActivityCompat.requestPermissions(
                activity,
                new String[]{permisson},
                REQUEST_OTHER_PERMISSON
        );
    }

    /**
     * Requests whatever permission is passed, under code 3.
     */
    public static void requestReadPhoneStatePermission(Activity activity, String permisson){
        ActivityCompat.requestPermissions(
                activity,
                new String[]{permisson},
                REQUEST_READ_PHONE_STATE_PERMISSON
        );
    }

    public static void requestAccessCoarseLocationPermission(Activity activity){
        ActivityCompat.requestPermissions(
                activity,
                new String[]{"android.permission.ACCESS_COARSE_LOCATION"},
                ACCESS_COARSE_LOCATION_PERMISSON
        );
    }

}
