/*
 * Opens the Google Play purchase screen for an order the server has accepted, and runs on the UI
 * thread after SkuQueryCallback posts it there. It builds the flow from the sku details and
 * currency that SkuQueryCallback stored on the manager. The server order id becomes the account
 * id, and the currency, "$" and amount become the profile id. It then only logs the launch result.
 */
package com.zalbezo.pay;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.zalbezo.tool.LogUtil;

class BillingFlowRunnable implements Runnable {
    final SkuQueryCallback skuQueryCallback;

    BillingFlowRunnable(SkuQueryCallback skuQueryCallback) {
        this.skuQueryCallback = skuQueryCallback;
    }
    @Override
    public void run() {
        LogUtil.d("repadload2 " + skuQueryCallback.eyOrderId);
        // For example, currency "EUR" and amount "9.99" give the profile id "EUR$9.99", which
        // submitOrderInfo and handleVerifyResponse later split on "$".
        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuQueryCallback.payOrderCallback.manager.skuDetails)
                .setObfuscatedAccountId(skuQueryCallback.eyOrderId)
                .setObfuscatedProfileId(skuQueryCallback.payOrderCallback.manager.currencyCode + "$" + skuQueryCallback.amount)
                .build();
        //下单
        BillingResult billingResult = skuQueryCallback.payOrderCallback.manager.billingClient.launchBillingFlow(skuQueryCallback.payOrderCallback.activity, billingFlowParams);
        LogUtil.d("billingResult1" + billingResult.getResponseCode());
        LogUtil.d("billingResult1" + billingResult.getDebugMessage());
        LogUtil.d("currency_code" + skuQueryCallback.payOrderCallback.manager.currencyCode);
    }
}
