/*
 * Passes the rationale check for one permission straight to ActivityCompat for the given activity.
 */
package com.priradex.ane.fun;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionsCompat {
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
