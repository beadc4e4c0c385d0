/*
 * Stand-in for Google Play Billing 4, which only talks to the Play Store app (not here).
 * Only the members that this app calls; see BillingClient for how the stand-in answers.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Connects at once. Details are given for any asked sku, priced in the
 * default locale's currency. A launched flow ends USER_CANCELED: nothing is paid, unless a test
 * called payNextFlow, which makes the next flow buy its sku. No purchase is owned until a flow
 * pays or a test calls addOwnedPurchase; consuming removes it. Answers arrive on the main thread.
 */
public class BillingClient {
    private static BillingClient latest;
    private final PurchasesUpdatedListener listener;
    private final String packageName;
    private final List<Purchase> owned = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean payNext;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
        this.packageName = context.getPackageName();
        latest = this;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** For tests only: the next flow of the client built last buys its sku. */
    public static void payNextFlow() {
        latest.payNext = true;
    }

    /** For tests only: the player of the client built last owns this purchase. */
    public static Purchase addOwnedPurchase(String sku, String accountId, String profileId) {
        Purchase purchase = new Purchase(latest.packageName, sku, UUID.randomUUID().toString(), new AccountIdentifiers(accountId, profileId));
        latest.owned.add(purchase);
        return purchase;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Never calls onBillingServiceDisconnected, which Play Billing calls when the Play Store
     * service drops.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers OK even after endConnection, unlike Play Billing, which gives SERVICE_DISCONNECTED
     * when not connected; the other queries behave the same way.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        String currency;
        try {
            // A default locale with no country has no currency, so getInstance throws and the stub
            // prices in USD.
            currency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            currency = "USD";
        }
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, currency));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * Ignores skuType and lists every owned purchase, whereas Play Billing lists only purchases of
     * the asked type.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = new ArrayList<>(owned);
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<>();
        if (payNext) {
            payNext = false;
            Purchase purchase = new Purchase(packageName, params.skuDetails.getSku(), UUID.randomUUID().toString(),
                    new AccountIdentifiers(params.accountId, params.profileId));
            owned.add(purchase);
            bought.add(purchase);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (bought.isEmpty()) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove(purchase);
                code = BillingResponseCode.OK;
                break;
            }
        }
        final BillingResult result = new BillingResult(code);
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Checks nothing, unlike Play Billing, whose build throws IllegalArgumentException without
         * a listener or without enablePendingPurchases.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }
}
