/*
 * Holds one process-wide PermissionManager, created lazily with double-checked locking on a
 * volatile field, which owns a PermissionHelper for package use. Only the first caller's context
 * is used, reduced to its application context.
 */
package com.zalbezo.permission;

import android.content.Context;

public class PermissionManager {

    private static volatile PermissionManager instance;
    private PermissionHelper helper;

    public static PermissionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager(context);
                }
            }
        }
        return instance;
    }

    private PermissionManager(Context context) {
        helper = new PermissionHelper(context.getApplicationContext());
    }

    PermissionHelper getHelper() {
        return helper;
    }
}
