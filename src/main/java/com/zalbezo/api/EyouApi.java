/*
 * Opens the SDK server's customer-service page in whatever app handles the URL. The URL is built
 * from the base URL, the im path and the player's query parameters.
 */
package com.zalbezo.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.listener.OnIMLoadingListener;
import com.zalbezo.tool.ZalbeZoUtil;

public class EyouApi {
    private static final String IM_PATH = "v2/service/im.php?";
    private static EyouApi instance;

    public static EyouApi getInstance() {
        if (instance == null) {
            synchronized (EyouApi.class) {
                if (instance == null) {
                    instance = new EyouApi();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the customer-service page for this player; onFaile when nothing can open it.
     */
    public void showIM(Activity activity, String serverId, String roleId, String uid, OnIMLoadingListener listener) {
        // Parameters come in playerParams order: game_id, server_id, role_id, uid.
        String url = ApiConfig.getInstance(activity).getBaseUrl() + IM_PATH
                + ZalbeZoUtil.spliceParam(EyouSDK.playerParams(activity, serverId, roleId, uid));
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // Counted as success once the intent is handed over; only a missing handler is caught,
            // and other exceptions reach the caller.
            listener.onSuccess();
        } catch (ActivityNotFoundException e) {
            listener.onFaile();
        }
    }
}
