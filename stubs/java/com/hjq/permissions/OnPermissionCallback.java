/*
 * Stand-in for XXPermissions, which no registry here serves: a small working replacement with
 * only the members that this app calls.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /**
     * Some or all of the asked permissions were granted; allGranted tells which.
     */
    void onGranted(List<String> permissions, boolean allGranted);

    /**
     * None was granted; doNotAskAgain when the system will not ask for one of them again.
     */
    void onDenied(List<String> permissions, boolean doNotAskAgain);
}
