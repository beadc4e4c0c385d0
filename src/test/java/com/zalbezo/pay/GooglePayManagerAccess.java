/*
 * Hands tests the BillingClient held by the GooglePayManager singleton, reading its field from the
 * same package.
 */
package com.zalbezo.pay;

import com.android.billingclient.api.BillingClient;

/** Lets tests ask the game's billing client what the player owns. */
public final class GooglePayManagerAccess {
    public static BillingClient client() {
        return GooglePayManager.getInstance().billingClient;
    }
}
