/*
 * Stand-in for the IronSource rewarded-video ad network (an ad service, not served here), with
 * only the members that IronSourceManager calls.
 */
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }
}
