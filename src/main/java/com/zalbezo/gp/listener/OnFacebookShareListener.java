/*
 * Outcome of a Facebook share: success, cancellation, or an error message.
 */
package com.zalbezo.gp.listener;

public interface OnFacebookShareListener {
    void onSuccess();
    void onCancel();
    void onError(String error);
}
