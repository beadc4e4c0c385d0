/*
 * Stand-in for Google Play Billing 4, which only talks to the Play Store app (not here).
 * Only the members that this app calls; see BillingClient for how the stand-in answers.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public final class Purchase {
    private final String packageName;
    private final String sku;
    private final String purchaseToken;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String packageName, String sku, String purchaseToken, AccountIdentifiers accountIdentifiers) {
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.accountIdentifiers = accountIdentifiers;
    }

    public String getPackageName() {
        return packageName;
    }

    public ArrayList<String> getSkus() {
        // Always exactly one sku.
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Never null here; Play Billing returns null when no ids were set.
     */
    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    @Override
    public String toString() {
        return "Purchase{" + sku + ", " + purchaseToken + "}";
    }
}
