/*
 * A package-private type built from a Context; its constructor keeps nothing.
 */
package com.zalbezo.permission;

import android.content.Context;

class PermissionHelper {
    PermissionHelper(Context context) {
    }
}
