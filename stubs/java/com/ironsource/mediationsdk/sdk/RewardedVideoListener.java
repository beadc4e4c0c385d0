/*
 * Stand-in for the IronSource rewarded-video ad network (an ad service, not served here), with
 * only the members that IronSourceManager calls.
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.model.Placement;

public interface RewardedVideoListener {
    void onRewardedVideoAdRewarded(Placement placement);
}
