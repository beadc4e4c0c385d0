/*
 * Two-way result callback: onSuccess carries no data and onError carries a message string.
 */
package com.zalbezo.sdkactivity.payback;

public interface PayCallback {
    void onSuccess();
    void onError(String message);

}
