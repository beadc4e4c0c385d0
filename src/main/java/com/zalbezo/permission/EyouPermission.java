/*
 * Entry point for the storage-permission flow. A lazily created shared instance checks whether the
 * storage group is already granted, then either reports success at once or opens a
 * PermissionDialog that runs the request.
 */
package com.zalbezo.permission;

import android.Manifest;
import android.app.Activity;

import com.zalbezo.gp.listener.OnPermissionListener;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

public class EyouPermission {

    private static EyouPermission instance;
    private static OnPermissionListener onPermissionListener;
    private Activity mActivity;
    private PermissionDialog startSelectionDialog;


    public static EyouPermission init() {
        if (instance == null) {
            synchronized (EyouPermission.class) {
                if (instance == null) {
                    instance = new EyouPermission();
                }
            }
        }
        return instance;
    }


    public void showPermissionDialog(Activity activity, OnPermissionListener listener) {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Already granted: the listener's onSuccess runs synchronously and no dialog appears.
        if (XXPermissions.isGranted(activity, Permission.Group.STORAGE)) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            if (listener != null) {
                // With no listener nothing is shown. The PermissionDialog constructor displays
                // itself, and only the most recent one is kept here.
                startSelectionDialog = new PermissionDialog(activity, listener, permissions);
            }
        }
    }


}
