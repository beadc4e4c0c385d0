/*
 * Receives the SkuDetails found by a Google Play product query.
 */
package com.zalbezo.gp.listener;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface OnMoreSkuDetailsListener {
    void querySuccess(List<SkuDetails> skuDetailsList);
}
