/*
 * Sends debug messages to Logcat under the single tag ZalbeZoSDK.
 */
package com.zalbezo.tool;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "ZalbeZoSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
