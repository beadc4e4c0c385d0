/*
 * Handles the sku details answer for a server-created order. It records the price currency on the
 * manager and in preferences, keeps the first detail on the manager, and posts BillingFlowRunnable
 * to the UI thread to open the purchase screen.
 */
package com.zalbezo.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalbezo.tool.LogUtil;
import com.zalbezo.tool.SharedPreferencesUtils;

import java.util.List;

class SkuQueryCallback implements SkuDetailsResponseListener {
    final PayOrderCallback payOrderCallback;
    final String eyOrderId;
    final String amount;

    SkuQueryCallback(PayOrderCallback payOrderCallback, String eyOrderId, String amount) {
        this.payOrderCallback = payOrderCallback;
        this.eyOrderId = eyOrderId;
        this.amount = amount;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        LogUtil.d("querypurchases 准备开始查询商品详情");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Only the first detail is used. A failed result opens nothing; an empty or null list
            // (an unknown or inactive sku) reports the failure.
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                // The currency comes from Play's price for the sku, e.g. "EUR", not from the game.
                // It becomes the part of the profile id before "$".
                payOrderCallback.manager.currencyCode = skuDetailsList.get(0).getPriceCurrencyCode();
                SharedPreferencesUtils.setParam(payOrderCallback.activity, "currency_code",  payOrderCallback.manager.currencyCode);

                payOrderCallback.manager.skuDetails = skuDetailsList.get(0);
                // The runnable reads skuDetails and currencyCode from the manager when it runs, so
                // it uses whatever values they hold at that time.
                payOrderCallback.activity.runOnUiThread(new BillingFlowRunnable(this));
            } else {
                payOrderCallback.manager.notifyFailure();
            }
        }
    }
}
