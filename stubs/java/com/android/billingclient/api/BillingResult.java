/*
 * Stand-in for Google Play Billing 4, which only talks to the Play Store app (not here).
 * Only the members that this app calls; see BillingClient for how the stand-in answers.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Always empty, unlike Play Billing's error explanations.
     */
    public String getDebugMessage() {
        return "";
    }
}
