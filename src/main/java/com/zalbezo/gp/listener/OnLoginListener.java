/*
 * Gets the uid after login, or a failure message from the server or the transport.
 */
package com.zalbezo.gp.listener;

public interface OnLoginListener {
    void onLoginSuccessful(String uid);
    void onLoginFailed(String mLoginBackMsg);
}
