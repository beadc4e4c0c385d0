/*
 * Outcome of a Google Play purchase: success or failure, with no details.
 */
package com.zalbezo.gp.listener;

public interface OnGooglePayListener {
    void onSuccess();
    void onFaile();
}
