/*
 * onSuccess when every requested permission is granted, otherwise onFail.
 */
package com.zalbezo.gp.listener;

public interface OnPermissionListener {
    void onSuccess();
    void onFail();
}
