/*
 * Receives the Facebook user's info as JSON, or an error message.
 */
package com.zalbezo.gp.listener;

import org.json.JSONObject;

public interface OnFacebookUserInfoistener {
    void onSuccess(JSONObject userInfo);
    void onError(String error);
}
