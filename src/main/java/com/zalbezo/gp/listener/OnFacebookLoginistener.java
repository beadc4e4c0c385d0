/*
 * Outcome of a Facebook login: success, cancellation, or an error message.
 */
package com.zalbezo.gp.listener;

public interface OnFacebookLoginistener {
    void onSuccess();
    void onCancel();
    void onError(String error);
}
