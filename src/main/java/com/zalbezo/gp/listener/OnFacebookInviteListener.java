/*
 * Outcome of a Facebook invite: request id and recipients, cancel, or error.
 */
package com.zalbezo.gp.listener;

import java.util.List;

public interface OnFacebookInviteListener {
    void onSuccess(String requestId, List<String> recipients);
    void onCancel();
    void onError(String error);
}
