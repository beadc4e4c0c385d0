/*
 * Wraps the IronSource rewarded-video calls behind one shared instance. init registers the reward
 * listener and then starts the SDK with the app key from string resources. The host activity
 * forwards its resume and pause. showRewardVideo stores the activity, server, role, uid and ad id
 * in fields, then shows that placement if a video is ready. When the SDK reports a reward, the
 * listener reads those fields back and sends an ad_reward track event, so the event always carries
 * what the latest showRewardVideo call stored.
 */
package com.zalbezo.ironsourcesdk;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.tool.LogUtil;
import com.zalbezo.tool.MResource;

/**
 * Rewarded videos. A reward is reported to the SDK server's track endpoint as "ad_reward" with
 * the player and the placement that was shown.
 */
public class IronSourceManager {
    private static IronSourceManager instance;
    private Activity activity;
    private String serverId;
    private String roleId;
    private String uid;
    private String adId;

    /**
     * Creates the instance lazily on first use; the class lock guards the creation step.
     */
    public static IronSourceManager getInstance() {
        if (instance == null) {
            synchronized (IronSourceManager.class) {
                if (instance == null) {
                    instance = new IronSourceManager();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        // The listener is registered before IronSource.init, so it is already in place once the
        // SDK starts.
        IronSource.setRewardedVideoListener(rewardedVideoListener);
        // The key is the string resource named ironsource_app_key in the app's package; MResource
        // gives 0 when it is missing, and getString(0) then throws.
        IronSource.init(activity, activity.getString(MResource.getIdByName(activity, "string", "ironsource_app_key")));
    }

    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    public void showRewardVideo(Activity activity, String serverId, String roleId, String uid, String adId) {
        this.activity = activity;
        this.serverId = serverId;
        this.roleId = roleId;
        this.uid = uid;
        this.adId = adId;
        // When no video is ready nothing is shown or tracked, yet the fields above have already
        // been overwritten.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo(adId);
        } else {
            LogUtil.d("rewarded video not available: " + adId);
        }
    }

    private final RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            LogUtil.d("rewarded: " + placement.getPlacementName());
            // The reported ad id is the stored adId, not the placement name the SDK passes in.
            EyouSDK.getInstance().track(activity, serverId, roleId, uid, "ad_id", adId, "ad_reward");
        }
    };
}
