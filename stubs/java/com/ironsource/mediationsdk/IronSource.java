/*
 * Stand-in for the IronSource rewarded-video ad network (an ad service, not served here), with
 * only the members that IronSourceManager calls.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * A video is available once the SDK is initialised with an app key. Showing one plays it out at
 * once: the listener hears the reward for its placement on the main thread.
 */
public class IronSource {
    private static RewardedVideoListener listener;
    private static boolean initialized;

    public static void init(Activity activity, String appKey) {
        initialized = appKey != null && !appKey.isEmpty();
    }

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static boolean isRewardedVideoAvailable() {
        return initialized;
    }

    public static void showRewardedVideo(final String placementName) {
        if (!isRewardedVideoAvailable()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdRewarded(new Placement(placementName));
            }
        });
    }
}
