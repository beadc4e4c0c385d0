/*
 * Thin package-private wrapper over ActivityCompat. One method reports and logs whether a
 * rationale should be shown, and the other starts a request whose result reaches the activity's
 * onRequestPermissionsResult with the given request code.
 */
package com.zalbezo.permission;

import android.app.Activity;
import android.util.Log;

import androidx.core.app.ActivityCompat;

class PermissionRequester {
    boolean shouldShowRationale(Activity activity, String permission) {
        final boolean shouldShowRational = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        Log.i("AcpService", "shouldShowRational = " + shouldShowRational);
        return shouldShowRational;
    }
    void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
